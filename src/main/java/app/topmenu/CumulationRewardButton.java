/*
 * Top-menu entry that plays sound effect 4 and pushes a new RechargeRewardScreen on each press.
 */
package app.topmenu;

import game.ui.ImageCache;
import app.reward.RechargeRewardScreen;
import app.graphics.GameImage;
import game.ScreenManager;
import game.sound.SoundEffects;

public class CumulationRewardButton extends TopMenuButton {

	@Override
	public void action() {
		SoundEffects.play((byte) 4, 1);
		
		ScreenManager.pushScreen(new RechargeRewardScreen());
	}

	/**
	 * Both images are fetched once, when the TopMenuButton constructor wraps them.
	 */
	@Override
	public GameImage getIcon() {
		return ImageCache.acquireImage("topmenu_icon_cumulationreward.png",53);
	}

	@Override
	public GameImage getWord() {
		return ImageCache.acquireImage("topmenu_word_cumulationreward.png",53);
	}

}
