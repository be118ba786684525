/*
 * Tutorial screen holding one BagGuide step; when the screen completes it passes itself to
 * NewHandProgress.end, which closes it and marks the step done.
 */
package newhand.bag;

import d.r.newhand.NewHandScreen;
import newhand.state.NewHandProgress;

public class BagGuideScene extends NewHandScreen {

    public BagGuideScene() {

        // 添加新手引导
        BagGuide bagGuide = new BagGuide(this);
        steps.addElement(bagGuide);
    }

    @Override
    public void onComplete() {
        // 结束背包引导
        NewHandProgress.end(this);
    }
}
