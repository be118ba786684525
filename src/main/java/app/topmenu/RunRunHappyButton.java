/*
 * Top-menu entry that plays sound effect 4 and pushes a new RunGamePanel on each press.
 */
package app.topmenu;

import game.ui.ImageCache;
import app.reward.RunGamePanel;
import app.graphics.GameImage;
import game.ScreenManager;
import game.sound.SoundEffects;

public class RunRunHappyButton extends TopMenuButton {

	@Override
	public void action() {
		SoundEffects.play((byte) 4, 1);
		
		ScreenManager.pushScreen(new RunGamePanel());
	}

	/**
	 * Loaded with 20 as the second argument, unlike the caption, which uses 53.
	 */
	@Override
	public GameImage getIcon() {
		return ImageCache.acquireImage("icon_runrunhappy.png",20);
	}

	@Override
	public GameImage getWord() {
		return ImageCache.acquireImage("topmenu_word_runrunhappy.png",53);
	}

}
