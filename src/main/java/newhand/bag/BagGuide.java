/*
 * Shows a single full-screen step of the bag tutorial: a dimming mask, a framed panel centred on
 * screen and a block of text about usable items. init must build the text first, because the frame
 * is sized from the text's width3 and height3 plus 48 pixels. paint then centres the frame and
 * places the text at the frame's middle. A release anywhere ends the step through the owning scene
 * and saves tutorial screen 1 with the current progress step.
 */
package newhand.bag;

import HD.newhand.connect.NewHandConnect;

import app.graphics.BitmapGraphics;

import ui.frame.TiledFrame;

import game.newhand.NewHandState;
import newhand.state.NewHandProgress;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;

import game.GameCanvas;

public class BagGuide implements NewHandConnect {

    /**
     * Background frame, sized in init to the text plus a 48-pixel margin, so it can only be
     * created after text.
     */
    public TiledFrame sprite;

    public RichText text;

    // 遮罩像素
    public int[] snapshot;

    public boolean finished;

    public BagGuideScene scene;

    public BagGuide(BagGuideScene ns) {
        this.scene = ns;
    }

    @Override
    public void init() {

        // 创建提示文本
        text = new RichText(UiHelper.font24Plain, "    物品包括很多种类，能使用的物品基本包括“药水”、“料理”、以及一些特殊的物品。“药水”能够恢复人物的各种状态，比如“体力”、“魔力”。“料理”可以暂时提升人物的某些属性，在挑战高级敌人或者PK时是非常必要的东西。“药水”还能对队员及佣兵使用，效果都是一样的哦。", 480, 8);

        // 设置文本颜色（白色）
        text.baseColor = 0xffffff;

        // 创建精灵
        sprite = new TiledFrame(ImageCache.acquireImage("rect5.png", 5), text.width3 + 48, text.height3 + 48);

        // 创建遮罩像素
        snapshot = NewHandState.createMaskPixels();

        // Set unconditionally, so initFinish reports true as soon as init has run.
        finished = true;
    }

    @Override
    public void clear() {
        // 销毁精灵
        sprite.onLoaded();

        // 释放遮罩像素
        snapshot = null;
    }

    @Override
    public void paint(BitmapGraphics g) {
        // 渲染遮罩
        if (snapshot != null) {
            // Drawn only while snapshot is non-null; clear sets it to null, so the mask is no
            // longer drawn after the step is cleared.
            g.drawPixels(snapshot, 0, NewHandState.screenWidth, 0, 0,
                    NewHandState.screenWidth, NewHandState.screenHeight, true);
        }

        // 渲染精灵背景
        sprite.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        sprite.paint(g);

        // 渲染文本
        text.position(sprite.getMiddleX(), sprite.getMiddleY(), 3);
        text.paint(g);
    }

    @Override
    public void pointerReleased(int x, int y) {
        // 完成本步引导
        scene.removeStep(this);

        // 保存新手引导屏幕
        NewHandState.saveScreen((byte) 1, NewHandProgress.step);
    }

    @Override
    public void pointerDragged(int x, int y) {
    }

    @Override
    public void pointerPressed(int x, int y) {
    }

    @Override
    public boolean initFinish() {
        return finished;
    }

}
