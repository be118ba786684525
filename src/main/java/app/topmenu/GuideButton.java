/*
 * Top-menu entry that plays sound effect 4 and pushes a new DailyMissionScreen on each press.
 */
package app.topmenu;

import game.ui.ImageCache;
import app.dailymission.DailyMissionScreen;
import app.graphics.GameImage;
import game.ScreenManager;
import game.sound.SoundEffects;

public class GuideButton extends TopMenuButton {

	@Override
	public void action() {
		SoundEffects.play((byte) 4, 1);
		
		ScreenManager.pushScreen(new DailyMissionScreen());
	}

	/**
	 * Wrapped once by the TopMenuButton constructor.
	 */
	@Override
	public GameImage getIcon() {
		return ImageCache.acquireImage("topmenu_icon_guide.png",53);
	}

	@Override
	public GameImage getWord() {
		return ImageCache.acquireImage("topmenu_word_guide.png",53);
	}

}
