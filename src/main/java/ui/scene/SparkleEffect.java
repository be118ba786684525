/*
 * Scatters 200 sparkle particles over a rectangle and keeps them cycling. Each Sparkle stays
 * hidden until a random delay of 1000 to 20000 ms has passed since its startTime. It then plays
 * four frames, advancing one frame every fourth paint call, and sets finished after the last. The
 * outer paint draws every particle and rearms any finished one with a new delay, a fresh start
 * time, frame 0 and a random spot inside the rectangle, so the effect never stops on its own.
 */
package ui.scene;

import app.graphics.BitmapGraphics;
import game.ui.UiTextUtil;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class SparkleEffect extends Widget {
    // 精灵集合
    public Sparkle[] particles;

    public SparkleEffect(int x, int y, int width, int height, int anchor) {
        this.posX = x;
        this.posY = y;
        this.width3 = width;
        this.height3 = height;
        this.anchor = anchor;
        // The rectangle fields are set first because getLeft and getTop, used to scatter the
        // particles, read them.
        particles = new Sparkle[200];
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new Sparkle();
            particles[i].duration = UiTextUtil.randomInRange(1000, 20000);
            particles[i].startTime = System.currentTimeMillis();
            particles[i].finished = false;
            particles[i].position(getLeft() + UiTextUtil.randomInRange(0, width3),
                    getTop() + UiTextUtil.randomInRange(0, height3), 3);
        }
    }

    @Override
    public void paint(BitmapGraphics canvas) {
        for (int i = 0; i < particles.length; i++) {
            particles[i].paint(canvas);
            if (particles[i].finished) {
                particles[i].duration = UiTextUtil.randomInRange(1000, 20000);
                particles[i].startTime = System.currentTimeMillis();
                particles[i].finished = false;
                // frameTick is already 0 when finished is set, so only frameIndex needs rewinding.
                particles[i].frameIndex = 0;
                particles[i].position(
                        getLeft() + UiTextUtil.randomInRange(0, width3),
                        getTop() + UiTextUtil.randomInRange(0, height3), 3);
            }
        }
    }

    // 单个闪烁粒子
    public class Sparkle extends Widget {
        // 持续时间, 开始时间
        public long duration, startTime;
        // 是否播放完成
        public boolean finished;
        // 当前帧索引
        public byte frameIndex;
        // 帧刷新间隔计数器
        public byte frameTick;
        // 动画帧
        public TransformedImageItem[] frames;

        public Sparkle() {
            frames = new TransformedImageItem[4];
            for (int i = 0; i < frames.length; i++) {
                // Each of the 200 particles loads its own four frames, zhuanzhu0.png to
                // zhuanzhu3.png.
                frames[i] = new TransformedImageItem(loadImage("zhuanzhu" + i + ".png", 22));
            }
            startTime = System.currentTimeMillis();
            setBounds(posX, posY, frames[0].width3, frames[0].height3, anchor);
        }

        @Override
        public void paint(BitmapGraphics canvas) {
            // Nothing is drawn while the elapsed time is within duration; the frame sequence
            // starts only after the delay has passed.
            if (System.currentTimeMillis() - startTime > duration) {
                frames[frameIndex].position(getMiddleX(), getMiddleY(), 3);
                frames[frameIndex].paint(canvas);
                // frameTick counts 0 to 3, so each frame is shown for four paint calls and a full
                // burst takes 16 calls. On the 16th call, the last frame sets finished instead of
                // advancing.
                if (frameTick < 3) {
                    byte tick = frameTick;
                    frameTick = (byte) (tick + 1);
                } else {
                    frameTick = 0;
                    if (frameIndex < frames.length - 1) {
                        byte index = frameIndex;
                        frameIndex = (byte) (index + 1);
                    } else {
                        finished = true;
                    }
                }
            }
        }
    }
}
