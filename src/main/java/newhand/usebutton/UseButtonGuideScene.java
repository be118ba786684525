/*
 * Holds the item menu screen so its single UseButtonGuide can reach the use button and forward
 * taps; completion ends the step through NewHandProgress.end.
 */
package newhand.usebutton;

import d.r.newhand.NewHandScreen;
import newhand.state.NewHandProgress;
import app.prop.ui.PropMenuScreen;

public class UseButtonGuideScene extends NewHandScreen {

    public PropMenuScreen game;

    public UseButtonGuideScene(PropMenuScreen game) {
        this.game = game;

        // 添加使用按钮引导步骤
        UseButtonGuide useButtonGuide = new UseButtonGuide(this);
        steps.addElement(useButtonGuide);
    }

    @Override
    public void onComplete() {
        // 结束使用按钮引导
        NewHandProgress.end(this);
    }
}
