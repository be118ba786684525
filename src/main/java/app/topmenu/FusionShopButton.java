/*
 * Top-menu entry that plays sound effect 4 and pushes a new ShopScreen from app.shop2 on each
 * press.
 */
package app.topmenu;

import game.ui.ImageCache;
import app.shop2.ShopScreen;
import app.graphics.GameImage;
import game.ScreenManager;
import game.sound.SoundEffects;

public class FusionShopButton extends TopMenuButton {

	@Override
	public void action() {
		SoundEffects.play((byte) 4, 1);
		
		ScreenManager.pushScreen(new ShopScreen());
	}

	/**
	 * Wrapped once by the TopMenuButton constructor.
	 */
	@Override
	public GameImage getIcon() {
		return ImageCache.acquireImage("topmenu_icon_fusionshop.png",53);
	}

	@Override
	public GameImage getWord() {
		return ImageCache.acquireImage("topmenu_word_fusionshop.png",53);
	}

}
