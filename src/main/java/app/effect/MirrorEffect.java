/*
 * Shows a mirror image and, once the caller sets frame to 1, a short light animation over it. run
 * plays the mirror sound on its first call. After that it acts only while frame is 1, running the
 * light and counting calls. After six such calls frame becomes 2 and the effect ends. setX and
 * setY keep the light's position equal to the mirror's.
 */
package app.effect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.sound.SoundManager;
import app.ui2.ArchiveReader;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;

/**
 * 镜子特效
 */
public class MirrorEffect implements EffectConnect, ShowConnect, RunConnect {

    /** 当前帧 */
    public byte frame;
    /** 镜子图片 */
    public GameImage mirrorImage;
    /** 层叠 */
    public int sortYValue;
    /** 光效果 */
    public Animation light;
    /** 坐标 */
    public int x;
    /** 坐标 */
    public int y;
    /** 耗时 计数*/
    public int elapsed;
    /** 是否结束标记 */
    public boolean finished;
    /** 声音是否播放 */
    public boolean soundPlayed;

    /**
     * 构造器
     *
     * @param reader 资源读取器
     * @param type  镜子类型
     * @param x     绘图位置
     * @param y     绘图位置
     */
    public MirrorEffect(ArchiveReader reader, byte type, int x, int y) {
        // 光效中心偏移
        byte[][] offsets = {{4, 6}, {4, 13}, {4, 23}};
        // type 0 or 1 selects the mirror image; any other value leaves mirrorImage null.
        if (type == 0) {
            mirrorImage = reader.getEntry("mirror0.png");
        } else if (type == 1) {
            mirrorImage = reader.getEntry("mirror1.png");
        }
        // 光动画
        light = new Animation(reader, "light", 3, 1, offsets);
        // 初始化
        light.posX = x;
        light.posY = y;
        this.x = x;
        this.y = y;

        // 音效加载
        SoundManager.loadSound("/res/music/mirror.wav", "mirror");
    }

    @Override
    public byte getFrame() {
        return frame;
    }

    @Override
    public int getSortY() {
        return sortYValue;
    }

    @Override
    public boolean isEnd() {
        return finished;
    }

    @Override
    public void paint(BitmapGraphics g, int cameraX, int cameraY) {
        g.drawImageAnchored(mirrorImage, x - cameraX, y - cameraY, 20);
        // The light is drawn only in frame 1, so frames 0 and 2 show the mirror alone.
        if (frame == 1) {
            // 光特效
            light.paint(g, cameraX, cameraY);
        }
    }

    @Override
    public void run() {
        if (!soundPlayed) {
            soundPlayed = true;
            SoundManager.playSound("mirror", 1);
        }
        // Until setFrame sets frame to 1, run does nothing after the first sound, so the effect
        // cannot end on its own.
        if (frame == 1) {
            elapsed++;
            light.run();
            // elapsed counts only frame-1 runs, so the light gets six run calls before the effect
            // finishes.
            if (elapsed >= 6) {
                frame = 2;
                finished = true;
            }
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public byte getType() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getWidth() {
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
    public void setAnchor(int anchor) {

    }

    @Override
    public void setSpeed(int speed) {

    }

    @Override
    public void setAngle(int angle) {

    }

    @Override
    public void setTurn(byte turn) {

    }

    @Override
    public int getX() {
        // getX and getY return 0 rather than the stored position.
        return 0;
    }

    @Override
    public int getY() {
        return 0;
    }

    @Override
    public void setRoleDirect(byte direct) {

    }

    @Override
    public void addEffect(byte effect) {
    }

    @Override
    public void setAddEffect(byte effect) {
    }


    @Override
    public void setFrame(byte frame) {
        this.frame = frame;
    }

    @Override
    public void setX(int x) {
        this.x = x;
        light.posX = x;
    }

    @Override
    public void setY(int y) {
        this.y = y;
        light.posY = y;
    }

    @Override
    public void setSortY(int sortY) {
        this.sortYValue = sortY;
    }
}
