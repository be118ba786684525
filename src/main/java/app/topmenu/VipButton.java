/*
 * Top-menu entry for member functions: after sound effect 4 it opens a new MemberMenuScreen,
 * unless both BattleScene.gameData.active and its reportBuffer are inactive, in which case it only
 * shows a tip.
 */
package app.topmenu;

import game.ui.ImageCache;
import app.ui.menu.MemberMenuScreen;
import game.effect2.TipManager;
import game.battle2.BattleScene;
import app.graphics.GameImage;
import game.ScreenManager;
import game.sound.SoundEffects;

public class VipButton extends TopMenuButton {

	@Override
	public void action() {
		SoundEffects.play((byte) 4, 1);
		
		BattleScene gameData = battle2.BattleScene.gameData;
		// Either one being active is enough to open the screen.
		if( !gameData.active
				&& !gameData.reportBuffer.isActive() ) {
			TipManager.getInstance().showTip(null,"您还不是会员，不可使用会员功能");
		} else {
			ScreenManager.pushScreen(new MemberMenuScreen());
		}
	}

	@Override
	public GameImage getIcon() {
		return ImageCache.acquireImage("topmenu_icon_vipfunction.png",53);
	}

	@Override
	public GameImage getWord() {
		return ImageCache.acquireImage("topmenu_word_vipfunction.png",53);
	}

}
