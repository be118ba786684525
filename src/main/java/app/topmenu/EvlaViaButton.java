package app.topmenu;

import game.ui.ImageCache;
import app.evlavia.EvlaViaPanel;
import app.graphics.GameImage;
import game.ScreenManager;
import game.sound.SoundEffects;

/**
 * Pushes a new EvlaViaPanel on each press, after the sound all top-menu buttons play.
 */
public class EvlaViaButton extends TopMenuButton {

	@Override
	public void action() {
		SoundEffects.play((byte) 4, 1);
		
		ScreenManager.pushScreen(new EvlaViaPanel());
	}

	@Override
	public GameImage getIcon() {
		return ImageCache.acquireImage("topmenu_icon_evlavia.png",53);
	}

	@Override
	public GameImage getWord() {
		return ImageCache.acquireImage("topmenu_word_evlavia.png",53);
	}

}
