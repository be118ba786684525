/*
 * Top-menu entry that plays sound effect 4 and pushes a new FusionScreen built with argument 0 on
 * each press.
 */
package app.topmenu;

import game.ui.ImageCache;
import app.fusion.screen.FusionScreen;
import app.graphics.GameImage;
import game.ScreenManager;
import game.sound.SoundEffects;

public class FusionButton extends TopMenuButton {

	@Override
	public void action() {
		SoundEffects.play((byte) 4, 1);
		
		ScreenManager.pushScreen(new FusionScreen(0));
	}

	/**
	 * Wrapped once by the TopMenuButton constructor.
	 */
	@Override
	public GameImage getIcon() {
		return ImageCache.acquireImage("topmenu_icon_fusion.png",53);
	}

	@Override
	public GameImage getWord() {
		return ImageCache.acquireImage("topmenu_word_fusion.png",53);
	}

}
