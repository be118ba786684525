/*
 * Top-menu entry that plays sound effect 4 and pushes a new MiningScreen on each press.
 */
package app.topmenu;

import game.ui.ImageCache;
import app.reward.MiningScreen;
import app.graphics.GameImage;
import game.ScreenManager;
import game.sound.SoundEffects;

public class MineButton extends TopMenuButton {

	@Override
	public void action() {
		SoundEffects.play((byte) 4, 1);
		
		ScreenManager.pushScreen(new MiningScreen());
	}

	/**
	 * Wrapped once by the TopMenuButton constructor.
	 */
	@Override
	public GameImage getIcon() {
		return ImageCache.acquireImage("topmenu_icon_mine.png",53);
	}

	@Override
	public GameImage getWord() {
		return ImageCache.acquireImage("topmenu_word_mine.png",53);
	}

}
