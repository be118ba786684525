/*
 * Defines a grid entry that opens a DailyRewardScreen once feature 0 is unlocked.
 */
package app.ui.menu2;

import app.feature.FeatureUnlock;
import app.graphics.GameImage;
import app.reward.DailyRewardScreen;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ScreenManager;
import ui.widget.BattleSkillView;

public class RewardItem extends BattleSkillView {
    @Override
    public GameImage createLeftOverlay() {
        return loadImage("icon_reward.png", 20);
    }

    @Override
    public GameImage createRightOverlay() {
        return loadImage("word_everydayreward.png", 20);
    }

    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        // The sound plays either way; while the feature is locked, a tip with its level
        // requirement is shown and no screen is pushed.
        if (FeatureUnlock.isUnlocked(0)) {
            ScreenManager.pushScreen(new DailyRewardScreen());
        } else {
            TipManager.getInstance().showTip(null, FeatureUnlock.levelRequirement(0));
        }
    }
}
