/*
 * Timed spinner: start records the time, and the first paint more than duration milliseconds later
 * makes it visible. While it is showing, each paint draws one entry of a 15-step sequence over
 * four frames at the widget's centre. After the last step it resets, stops, hides and sets
 * finished, which finish reports.
 */
package game.battle4;

import HD.effect.connect.EffectConnect;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class SpinEffect extends Widget implements EffectConnect {
    public boolean running;               // 是否正在播放
    public GameImage[] frames;            // 旋转帧图像数组
    public byte[] sequence = new byte[]{0, 3, 0, 0, 3, 3, 2, 2, 2, 1, 1, 1, 1, 0, 0};  // 帧播放顺序
    public byte frameCount;               // 帧总数（15）
    public int frameIndex;                // 当前帧索引
    /**
     * The shown code never makes this negative, so the sequence steps on every paint.
     */
    public int delay;                     // 延迟计数
    public long startTime;                // 开始时间（毫秒）
    public long duration;                 // 持续时间（毫秒）
    public boolean finished;              // 是否播放完毕
    public boolean showing;               // 是否开始显示

    @Override
    public boolean finish() {
        return this.finished;
    }

    // duration: 多久后开始显示（毫秒）
    public SpinEffect(long duration) {
        this.duration = duration;
        this.frames = new GameImage[4];

        // 加载4帧旋转图像（zhuanzhu0.png ~ zhuanzhu3.png）
        for (int index = 0; index < this.frames.length; ++index) {
            // Sequence values index this array, so they must stay between 0 and 3.
            this.frames[index] = this.loadImage("zhuanzhu" + index + ".png", 22);
        }

        this.frameCount = (byte) this.sequence.length;

        // 设置边界（小尺寸，用于中心定位）
        this.setBounds(this.posX, this.posY, 10, 10, this.anchor);
    }

    // 开始播放旋转特效
    @Override
    public void start() {
        this.running = true;
        this.startTime = System.currentTimeMillis();
    }

    // 绘制旋转动画（达到时间后开始显示）
    @Override
    public void paint(BitmapGraphics g) {
        // 检查是否到达开始时间
        if (this.running && System.currentTimeMillis() - this.startTime > this.duration) {
            // Without start, running stays false and nothing is ever shown. Example: with a
            // duration of 500, the first paint after 500 ms have elapsed shows the spinner.
            this.showing = true;
        }

        if (this.showing) {
            // 按顺序播放4帧（0→3→0→0→3→3→2→2→2→1→1→1→1→0→0）
            g.drawImageAnchored(this.frames[this.sequence[this.frameIndex]], this.getMiddleX(), this.getMiddleY(), 3);

            if (this.running) {
                // 延迟计数
                if (this.delay < 0) {
                    ++this.delay;
                } else {
                    this.delay = 0;
                    if (this.frameIndex < this.frameCount - 1) {
                        ++this.frameIndex;    // 下一帧
                    } else {
                        // Index 14 is the last step, so a full run is visible for 15 paints.
                        this.frameIndex = 0;  // 回到第一帧
                        this.running = false; // 停止运行
                        this.finished = true;  // 标记完成
                        this.showing = false;
                    }
                }
            }
        }
    }
}
