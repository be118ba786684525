/*
 * Defines a grid entry whose action plays sound 4 and pushes a FusionPanel; its word image is
 * loaded with 7 rather than the 20 used for its icon.
 */
package app.ui.menu2;

import app.fusion.screen.FusionPanel;
import app.graphics.GameImage;
import game.sound.SoundEffects;
import game.ScreenManager;
import ui.widget.BattleSkillView;

public class FusionTableItem extends BattleSkillView {
    @Override
    public GameImage createLeftOverlay() {
        return loadImage("icon_gonglue.png", 20);
    }

    @Override
    public GameImage createRightOverlay() {
        return loadImage("word_fusion_table.png", 7);
    }

    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        ScreenManager.pushScreen(new FusionPanel());
    }
}
