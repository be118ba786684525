/*
 * Top-menu entry whose press plays sound effect 4 and then pushes a fresh AchievementScreen on
 * every press.
 */
package app.topmenu;

import game.ui.ImageCache;
import app.reward.AchievementScreen;
import app.graphics.GameImage;
import game.ScreenManager;
import game.sound.SoundEffects;

public class AchievementButton extends TopMenuButton {

	@Override
	public void action() {
		SoundEffects.play((byte) 4, 1);
		
		ScreenManager.pushScreen(new AchievementScreen());
	}

	@Override
	public GameImage getIcon() {
		// Called from the TopMenuButton constructor, so the image is fetched once per button.
		return ImageCache.acquireImage("icon_server_achievement.png",20);
	}

	@Override
	public GameImage getWord() {
		return ImageCache.acquireImage("topmenu_word_achievement.png",53);
	}

}
