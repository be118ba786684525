/*
 * A member-menu button whose action plays the sound and opens the SignInScreen with no state
 * check, unlike the bank and shop buttons; the two overrides supply its overlay images.
 */
package app.ui.menu;

import app.reward.SignInScreen;
import ui.widget.BattleSkillView;
import app.graphics.GameImage;
import game.sound.SoundEffects;
import game.ScreenManager;

public class CheckInButton extends BattleSkillView {

    public void action() {
        SoundEffects.play((byte) 4, 1);
        ScreenManager.pushScreen(new SignInScreen());
    }

    public GameImage createRightOverlay() {
        return loadImage("d_qiandao.png", 35);
    }

    public GameImage createLeftOverlay() {
        return loadImage("d_icon_chakan.png", 35);
    }
}
