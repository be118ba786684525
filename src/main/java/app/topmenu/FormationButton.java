/*
 * Top-menu entry that plays sound effect 4 and pushes a new SlotList screen on each press.
 */
package app.topmenu;

import app.battle.queue.SlotList;
import game.ui.ImageCache;
import app.graphics.GameImage;
import game.ScreenManager;
import game.sound.SoundEffects;

public class FormationButton extends TopMenuButton {

	@Override
	public void action() {
		SoundEffects.play((byte) 4, 1);
		
		ScreenManager.pushScreen(new SlotList());
	}

	/**
	 * Used only by the TopMenuButton constructor, which wraps the result once.
	 */
	@Override
	public GameImage getIcon() {
		return ImageCache.acquireImage("topmenu_icon_formation.png",53);
	}

	@Override
	public GameImage getWord() {
		return ImageCache.acquireImage("topmenu_word_formation.png",53);
	}

}
