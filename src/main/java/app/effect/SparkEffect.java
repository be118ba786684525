/*
 * Plays the nbs frame animation once at a fixed point. run advances the FrameAnimation until it
 * reports finished, paint draws the current frame until then, and isEnd returns that same flag.
 */
package app.effect;

import app.graphics.BitmapGraphics;
import app.ui2.ArchiveReader;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;

/**
 * 技能图标帧动画效果
 */
public class SparkEffect implements EffectConnect, ShowConnect, RunConnect {
    /** 帧动画 */
    public FrameAnimation sprite;
    /** 层叠 */
    public int sortYValue;

    public int x;
    public int y;

    /**
     * 构造器
     *
     * @param reader 资源读取器
     * @param x     坐标
     * @param y     坐标
     */
    public SparkEffect(ArchiveReader reader, int x, int y) {
        // 4帧动画
        sprite = new FrameAnimation(reader, "nbs", 4, 4);
        this.x = x;
        this.y = y;
        // The sort value starts at the drawing y and can later be changed through setSortY,
        // separately from setY.
        sortYValue = y;
    }

    @Override
    public byte getFrame() {
        return sprite.frame;
    }

    @Override
    public int getSortY() {
        return sortYValue;
    }

    @Override
    public boolean isEnd() {
        return sprite.finished;
    }

    @Override
    public void paint(BitmapGraphics g, int cameraX, int cameraY) {
        if (!sprite.finished) {
            // Drawing stops as soon as the animation is finished, even if paint is still called.
            g.drawImageAnchored(sprite.frames[sprite.frame], x - cameraX, y - cameraY, 33);
        }
    }

    @Override
    public void run() {
        if (!sprite.finished) {
            // The animation advances only through run; paint never changes it.
            sprite.nextFrame();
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
    public void setFrame(byte frame) {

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
    public void setRoleDirect(byte direct) {

    }

    @Override
    public void addEffect(byte action) {
    }

    @Override
    public void setAddEffect(byte effectType) {
    }

    @Override
    public void setX(int x) {
        this.x = x;
    }

    @Override
    public void setY(int y) {
        this.y = y;
    }

    @Override
    public void setSortY(int sortY) {
        sortYValue = sortY;
    }

    @Override
    public int getX() {
        // getX and getY return 0, not the position set through the constructor or through setX and
        // setY.
        return 0;
    }

    @Override
    public int getY() {
        return 0;
    }
}
