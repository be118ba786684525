/*
 * Plays twelve numbered light frames once. Each paint draws the current frame anchored at the
 * widget's bottom centre, and the frame advances every second paint. Once the last frame has been
 * shown for its two paints, finished is set, and that frame keeps being drawn.
 */
package game.battle4;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;
import ui.frame.Widget;

public class FrameAnimation extends Widget {
    public GameImage[] frames;        // 帧图像数组
    public byte frame;                // 当前帧索引
    public byte tick;                 // 计时器
    public boolean finished;          // 动画是否播放完毕

    public FrameAnimation() {
        this.frames = new GameImage[12];

        // 加载所有帧图像（mislight1.png ~ mislight12.png）
        for (int index = 0; index < this.frames.length; ++index) {
            this.frames[index] = this.loadImage(TextUtil.newBuilderFrom("mislight").append(index + 1).append(".png").toString(), 40);
        }

        // Bounds take the first frame's size, so the first frame must have loaded.
        this.setBounds(this.posX, this.posY, this.frames[0].width, this.frames[0].height, this.anchor);
    }

    // 绘制当前帧，播放一次后自动结束
    @Override
    public void paint(BitmapGraphics g) {
        g.drawImageAnchored(this.frames[this.frame], this.getMiddleX(), this.getBottom(), 33);
        if (this.tick < 1) {
            ++this.tick;
        } else {
            this.tick = 0;
            // Trace: frame 11 is reached on paint 22, and finished is set on paint 24.
            if (this.frame < this.frames.length - 1) {
                ++this.frame;                 // 下一帧
            } else if (this.frame >= this.frames.length - 1) {
                this.finished = true;         // 播放完毕
            }
        }
    }
}
