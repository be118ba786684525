/*
 * A widget that waits delay milliseconds after its first paint and then drops its FrameSequence
 * bar with growing steps until the bar's bottom is at baseY + 3. It then starts the bar's frame
 * sequence there. Once the sequence reaches its last step, it moves the bar up to baseY, switches
 * to state 1 and holds it there. Its position method moves the bar, not this widget.
 */
package splash;

import app.graphics.BitmapGraphics;
import ui.frame.Widget;

//飘动横版类
//标题滑行模板
public class SlideBar extends Widget {
    public long startTime;
    public short delay;// 滑动延迟
    public FrameSequence bar;
    public int gap;
    public byte fallSpeed;// 横版下降速度
    public byte state;// 状态0下降1飘动
    public int baseY;// 坐标准线 结束点

    public SlideBar(int offsetX, int offsetY, int anchor, int pBaseY, String[] names, int frameCount) {
        this.gap = 10;
        this.fallSpeed = 12;
        this.baseY = pBaseY;
        this.bar = new FrameSequence(this.baseY + 3, names, frameCount);
        int width = this.bar.width3;
        int height = this.bar.height3;
        this.posX = offsetX;
        this.posY = offsetY;
        this.width3 = width;
        this.height3 = height;
        this.anchor = anchor;
    }

    // 主标题模板飘动效果对象构造
    public void onLoaded() {
        this.bar.onLoaded();
    }

    // 返回当前滑动条的右坐标
    public int getRight() {
        return this.bar.getRight();
    }

    // 主标题模板飘动效果绘制，静止横版继续保持绘制
    public void paint(BitmapGraphics graphics) {
        // The start time is set on the first paint, so delay counts from when painting begins, not
        // from construction.
        if (this.startTime == 0L)
            this.startTime = System.currentTimeMillis();
        if (System.currentTimeMillis() - this.startTime < this.delay)
            return;
        // The bar is drawn before it is moved, so each move shows on the next paint.
        this.bar.paint(graphics);
        switch (state) {
            case 0:
                if (this.bar.getBottom() < this.baseY + 3) {
                    // The step grows by fallSpeed every paint (10, 22, 34, ...). The last step is
                    // clamped so the bottom lands exactly on baseY + 3, which the equality test
                    // below and the sound trigger in FrameSequence need.
                    if (this.bar.getBottom() + this.gap > this.baseY + 3)
                        this.bar.position(this.bar.getMiddleX(), this.baseY + 3, 33);
                    else
                        this.bar.position(this.bar.getMiddleX(), this.bar.getBottom() + this.gap, 33);
                    this.gap += this.fallSpeed;
                } else if (this.bar.frameIndex == this.bar.frameOrder.length - 1) {
                    // 飘动动画播完，停在准线上
                    this.bar.position(this.bar.getMiddleX(), this.baseY, 33);
                    this.state = 1;
                }
                // Clearing idle starts the sequence. It is set again on each paint at that height,
                // but the bar sets idle back on its own only after finishing.
                if (this.bar.getBottom() == this.baseY + 3)
                    this.bar.idle = false;
                break;
            case 1:
                this.bar.position(this.bar.getMiddleX(), this.baseY, 33);
        }
    }

    // 横版滑动条绘制坐标修正
    public void position(int x, int y, int anchor) {
        this.bar.posX = x;
        this.bar.posY = y;
        this.bar.anchor = anchor;
    }
}
