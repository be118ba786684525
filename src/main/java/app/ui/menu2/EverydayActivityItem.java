/*
 * Defines a grid entry drawn with an activity icon and a word image that, when activated, plays
 * sound 4 and pushes a DailyActivityScreen on top.
 */
package app.ui.menu2;

import app.graphics.GameImage;
import app.reward.DailyActivityScreen;
import game.sound.SoundEffects;
import game.ScreenManager;
import ui.widget.BattleSkillView;

public class EverydayActivityItem extends BattleSkillView {
    @Override
    public GameImage createLeftOverlay() {
        return loadImage("icon_everydayactivity.png", 20);
    }

    @Override
    public GameImage createRightOverlay() {
        return loadImage("word_everydayactivity.png", 20);
    }

    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        ScreenManager.pushScreen(new DailyActivityScreen());
    }
}
