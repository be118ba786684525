/*
 * Bottom-menu entry whose press leads to the logout dialog; its icon is drawn by MenuButton.
 */
package ui.menu;

import app.graphics.GameImage;
import app.ui.mainmenu.button.LogoutDialog;
import battle2.BattleScene;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ScreenManager;

/**
 * 返回小镇按钮
 */
public class BackToTownButton extends MenuButton {
    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        // When the enabled flag is false, no screen is pushed and the player only sees a tip that
        // the feature is unavailable in battle.
        if (BattleScene.gameData.enabled) {
            ScreenManager.pushScreen(new LogoutDialog());
        } else {
            TipManager.getInstance().showTip(null, "战斗中该功能不可用");
        }
    }

    @Override
    public GameImage getIcon() {
        return ImageCache.acquireImage("word_backtown.png", 49);
    }
}
