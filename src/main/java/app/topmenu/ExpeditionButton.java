/*
 * Top-menu entry that plays sound effect 4 and pushes a new ExpeditionScene each time it is
 * pressed.
 */
package app.topmenu;

import game.ui.ImageCache;
import app.battle.deploy.ExpeditionScene;
import app.graphics.GameImage;
import game.ScreenManager;
import game.sound.SoundEffects;

public class ExpeditionButton extends TopMenuButton {

	@Override
	public void action() {
		SoundEffects.play((byte) 4, 1);
		
		ScreenManager.pushScreen(
			new ExpeditionScene());
	}

	/**
	 * Fetched once, while the TopMenuButton constructor builds the icon item.
	 */
	@Override
	public GameImage getIcon() {
		return ImageCache.acquireImage("topmenu_icon_expedition.png",53);
	}

	@Override
	public GameImage getWord() {
		return ImageCache.acquireImage("topmenu_word_expedition.png",53);
	}

}
