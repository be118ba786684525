/*
 * Holds the BagScreen so its single ElixirGuide step can read the item list and forward taps to
 * it; completion ends through NewHandProgress.end.
 */
package newhand.elixir;

import d.r.newhand.NewHandScreen;
import newhand.state.NewHandProgress;
import app.craft.BagScreen;

public class ElixirGuideScene extends NewHandScreen {

    public BagScreen game;

    public ElixirGuideScene(BagScreen game) {
        this.game = game;

        // 添加精华引导步骤
        ElixirGuide elixirGuide = new ElixirGuide(this);
        steps.addElement(elixirGuide);
    }

    @Override
    public void onComplete() {
        // 结束精华引导
        NewHandProgress.end(this);
    }
}
