/*
 * Shows a lamp above a target role that alternates between two images, then flashes an exclamation
 * image and ends. run advances a frame counter in the shared Blinker and drives a three-state
 * sequence. paint reads the Blinker to choose and place the images, and recomputes the position
 * from the target on every call. The sequence advances only on runs where the lamp shows image 1.
 */
package app.effect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import torleNia.FlipConnect;
import game.GameCanvas;

/**
 * 灯泡亮灯动画效果
 */
public class LampEffect implements EffectConnect, RunConnect, ShowConnect {
    /** 目标角色 */
    public BattleRoleConnect target;
    /** 当前方向 */
    public byte direction;
    /** 是否结束 */
    public boolean done;
    /** 闪烁状态 */
    public Blinker blink;
    /** 灯泡2帧动画 */
    public GameImage[] lampFrames;
    /** 叹号图片 */
    public GameImage exclaimImage;

    /**
     * 构造器
     *
     * @param reader    资源
     * @param target    目标角色
     * @param direction 方向0正向1副向
     */
    public LampEffect(ArchiveReader reader, BattleRoleConnect target, int direction) {
        this.target = target;
        this.direction = (byte) direction;
        lampFrames = new GameImage[2];
        lampFrames[0] = reader.getEntry("lamp0.png");
        lampFrames[1] = reader.getEntry("lamp1.png");
        exclaimImage = reader.getEntry("exclaim.png");
        // With period 2, the lamp image changes every third run.
        blink = new Blinker(2);
    }

    @Override
    public boolean isEnd() {
        return done;
    }

    @Override
    public void paint(BitmapGraphics graphics, int cameraX, int cameraY) {
        // Centres the lamp horizontally over the target using the width of image 0. The lamp sits
        // 28 pixels and the exclamation 43 pixels above the target's y.
        blink.iconX = target.getX() + (target.getWidth() - lampFrames[0].width) / 2;
        blink.iconY = target.getY();

        if (direction == 0) { // 正向位置
            graphics.drawImageAnchored(lampFrames[blink.frame], blink.iconX - cameraX, blink.iconY - cameraY - 28,
                    20);

            if (blink.showIcon) {
                graphics.drawImageAnchored(exclaimImage, blink.iconX - cameraX - 5, blink.iconY - cameraY - 43,
                        20);
            }
        } else { // 反面位置
            // In the other direction the lamp is drawn the same way. Only the exclamation changes:
            // it moves to x - 12 and is drawn through the canvas flipper with the direction value.
            graphics.drawImageAnchored(lampFrames[blink.frame], blink.iconX - cameraX, blink.iconY - cameraY - 28,
                    20);

            if (blink.showIcon) {
                FlipConnect flipper = GameCanvas.flipper;
                flipper.drawImage(graphics, exclaimImage, blink.iconX - cameraX - 12, blink.iconY - cameraY - 43, direction);
            }
        }
    }

    /**
     * 每帧刷新
     */
    @Override
    public void run() {
        // tick goes 1, 2, 3 and exceeds the period only on the third run. So runs 3 to 5 show
        // image 1, and run 6 wraps back to image 0.
        if (++blink.tick > blink.period) {
            blink.tick = 0;
            blink.frame++;
        }

        if (blink.frame >= lampFrames.length) {
            blink.frame = 0;
        }

        // The state machine below advances only during image-1 runs, three out of every six.
        if (blink.frame == 1) {
            switch (blink.state) {
                case 0:
                    // 等待
                    if (++blink.waitTimer >= 10) {
                        // State 0 needs ten image-1 runs, and the tenth falls on run 21.
                        blink.state = 1;
                    }
                    break;

                case 1:
                    // 显示叹号
                    blink.showIcon = true;
                    // The exclamation stays flagged for five image-1 runs. It is then hidden and
                    // stepCount is reset for state 2.
                    if (++blink.stepCount >= 5) {
                        blink.state = 2;
                        blink.showIcon = false;
                        blink.stepCount = 0;
                    }
                    break;

                case 2:
                    // 结束
                    if (blink.stepCount >= 1) {
                        // State 2 sets done on its second image-1 run; the first only raises
                        // stepCount from 0 to 1.
                        done = true;
                    }
                    ++blink.stepCount;
                    break;
            }
        }
    }

    @Override
    public void addEffect(byte effect) {
    }

    @Override
    public byte getType() {
        return 0;
    }

    @Override
    public byte getFrame() {
        return 0;
    }

    @Override
    public void setFrame(byte frame) {

    }

    @Override
    public void setX(int x) {
    }

    @Override
    public void setY(int y) {
    }

    @Override
    public void setAnchor(int _anchor) {

    }

    @Override
    public int getX() {
        return 0;
    }

    @Override
    public int getY() {
        return 0;
    }

    @Override
    public void setTurn(byte _turn) {
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getCenterX() {
        return 0;
    }

    @Override
    public int getCenterY() {
        return 0;
    }

    @Override
    public void setSpeed(int _speed) {
    }

    @Override
    public void setAngle(int _angle) {
    }

    @Override
    public void setSortY(int y) {

    }

    @Override
    public int getSortY() {
        return 0;
    }

    @Override
    public void reset() {

    }

    @Override
    public void setRoleDirect(byte _motion) {
    }

    @Override
    public void setAddEffect(byte _addEffect) {
    }

    /**
     * Counters and flags shared between run, which writes them, and paint, which reads them. paint
     * also refreshes iconX and iconY on every call.
     */
    public class Blinker {
        /** 帧计数器 */
        public byte tick;
        /** 更新间隔 */
        public byte period;
        /** 帧索引 */
        public byte frame;

        /** 状态机 */
        public byte state;
        /** 等待计数 */
        public byte waitTimer;
        /** 步骤计数 */
        public byte stepCount;

        /** 当前显示坐标 */
        public int iconX;
        public int iconY;
        /** 是否显示叹号 */
        public boolean showIcon;

        public Blinker(int period) {
            this.period = (byte) period;
        }
    }
}
