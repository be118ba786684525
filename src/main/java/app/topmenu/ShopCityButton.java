/*
 * Top-menu entry that plays sound effect 4 and pushes a new ShopScreen2 built with argument 0 on
 * each press.
 */
package app.topmenu;

import game.ui.ImageCache;
import app.shop.ShopScreen2;
import app.graphics.GameImage;
import game.ScreenManager;
import game.sound.SoundEffects;

public class ShopCityButton extends TopMenuButton {

	@Override
	public void action() {
		SoundEffects.play((byte) 4, 1);
		
		ScreenManager.pushScreen(new ShopScreen2(0));
	}

	/**
	 * Wrapped once by the TopMenuButton constructor.
	 */
	@Override
	public GameImage getIcon() {
		return ImageCache.acquireImage("topmenu_icon_shopcity.png",53);
	}

	@Override
	public GameImage getWord() {
		return ImageCache.acquireImage("topmenu_word_shopcity.png",53);
	}

}
