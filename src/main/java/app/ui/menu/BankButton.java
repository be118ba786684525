package app.ui.menu;

import game.effect2.TipManager;
import app.bank.storage.BankScreen;
import ui.widget.BattleSkillView;
import battle2.BattleScene;
import app.graphics.GameImage;
import game.sound.SoundEffects;
import game.ScreenManager;

public class BankButton extends BattleSkillView {

    public void action() {
        // Plays the same click as the other member menu buttons.
        SoundEffects.play((byte) 4, 1);
        // The bank opens only when gameData.evoLevel (the role's state) is 0. Any other state shows the tip and does
        // nothing else.
        if (BattleScene.gameData.evoLevel == 0) {
            ScreenManager.pushScreen(new BankScreen());
        } else {
            TipManager.getInstance().showTip(null, "非空闲状态不可使用该功能");
        }
    }

    public GameImage createRightOverlay() {
        return loadImage("d_yinhang.png", 35);
    }

    public GameImage createLeftOverlay() {
        return loadImage("d_icon_yinhang.png", 35);
    }
}
