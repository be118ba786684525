/*
 * Top-menu entry that plays sound effect 4 and pushes a new OfflineScreen on each press.
 */
package app.topmenu;

import game.ui.ImageCache;
import app.reward.OfflineScreen;
import app.graphics.GameImage;
import game.ScreenManager;
import game.sound.SoundEffects;

public class OfflineBattleButton extends TopMenuButton {

	@Override
	public void action() {
		SoundEffects.play((byte) 4, 1);
		
		ScreenManager.pushScreen(new OfflineScreen());
	}

	/**
	 * Loaded with 20 as the second argument, unlike the caption, which uses 53.
	 */
	@Override
	public GameImage getIcon() {
		return ImageCache.acquireImage("icon_offline_battle.png",20);
	}

	@Override
	public GameImage getWord() {
		return ImageCache.acquireImage("topmenu_word_offlinebattle.png",53);
	}

}
