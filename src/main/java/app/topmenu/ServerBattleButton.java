/*
 * Top-menu entry that plays sound effect 4 and pushes a new ServerBattleScreen on each press.
 */
package app.topmenu;

import game.ui.ImageCache;
import app.serverbattle.ServerBattleScreen;
import app.graphics.GameImage;
import game.ScreenManager;
import game.sound.SoundEffects;

public class ServerBattleButton extends TopMenuButton {

	@Override
	public void action() {
		SoundEffects.play((byte) 4, 1);
		
		ScreenManager.pushScreen(new ServerBattleScreen());
	}

	/**
	 * Wrapped once by the TopMenuButton constructor.
	 */
	@Override
	public GameImage getIcon() {
		return ImageCache.acquireImage("topmenu_icon_serverbattle.png",53);
	}

	@Override
	public GameImage getWord() {
		return ImageCache.acquireImage("topmenu_word_serverbattle.png",53);
	}

}
