/*
 * Draws four bird images circling a battle role for as long as the effect is kept. run turns every
 * bird 10 degrees per call and converts its angle to an offset. paint places each bird at the
 * role's position plus that offset. Both methods share the OrbitPoint array: run writes angle,
 * image and offset, and paint only reads them, so before the first run every offset is zero. The
 * debuff sound is loaded in the constructor and played once, on the first run.
 */
package app.effect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.sound.SoundManager;
import app.ui2.ArchiveReader;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import math.trig.Trig;

/**
 * 小鸟绕人效果，4个小鸟（0°90°180°270°）循环绕圈
 */
public class BirdEffect implements EffectConnect, ShowConnect, RunConnect {

    /** 目标角色*/
    public BattleRoleConnect role;
    /** 当前X坐标*/
    public int posX;
    /** 当前Y坐标*/
    public int posY;
    /** X偏移量*/
    public int offsetX;
    /** Y偏移量*/
    public int offsetY;
    /** 图片集 */
    public GameImage[] frames;
    /** 4个角度 */
    public OrbitPoint[] orbits;
    /** 音效开始 */
    public boolean started;

    public BirdEffect(ArchiveReader reader, BattleRoleConnect role, int offsetX, int offsetY) {
        this.role = role;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        frames = new GameImage[2];
        frames[0] = reader.getEntry("xiaoniao0.png");
        frames[1] = reader.getEntry("xiaoniao1.png");
        // 4个角度的点
        orbits = new OrbitPoint[4];
        for (int i = 0; i < orbits.length; i++) {
            orbits[i] = new OrbitPoint();
            // Start angles are 90, 180, 270 and 360 for i = 0..3, which puts the birds a quarter
            // turn apart.
            orbits[i].angle = 90 * (i + 1);
        }
        SoundManager.loadSound("/res/music/debuff.wav", "debuff");
    }

    @Override
    public int getX() {
        return posX;
    }

    @Override
    public int getY() {
        return posY;
    }

    @Override
    public void paint(BitmapGraphics g, int cameraX, int cameraY) {
        // The anchor point is recomputed from the role on every paint, so the birds follow the
        // role and any value given through setX or setY is replaced here.
        posX = role.getX() + offsetX;
        posY = role.getY() + offsetY;

        for (int i = 0; i < orbits.length; i++) {
            g.drawImageAnchored(frames[orbits[i].frameIndex], posX + orbits[i].dx - cameraX, posY + orbits[i].dy - cameraY, 3);
        }
    }

    @Override
    public void run() {
        // The started flag makes the sound play only on the first run of this instance.
        if (!started) {
            started = true;
            SoundManager.playSound("debuff", 3);
        }

        for (int i = 0; i < orbits.length; i++) {
            // 角度
            orbits[i].angle -= 10;
            // Angles fall by 10 and wrap from below zero to 360. A bird starting at 90 goes 80, 70
            // … 0, then 360, so each lap takes 37 runs.
            if (orbits[i].angle < 0) {
                orbits[i].angle = 360;
            }

            // Angles 0 to 179 pick image 0, and angles 180 to 360 pick image 1.
            if (orbits[i].angle < 180) {
                orbits[i].frameIndex = 0;
            } else {
                orbits[i].frameIndex = 1;
            }

            // 角度转坐标
            orbits[i].dx = Trig.cosScaled(orbits[i].angle, 20);
            // 20 is passed as the horizontal scale and 10 as the vertical one.
            orbits[i].dy = Trig.sinScaled(orbits[i].angle, 10);
        }
    }

    @Override
    public boolean isEnd() {
        // Always false, so the effect never reports its own end.
        return false;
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
    public void setTurn(byte turn) {

    }

    @Override
    public void setSpeed(int speed) {

    }

    @Override
    public void setFrame(byte frame) {

    }

    @Override
    public void setRoleDirect(byte direct) {

    }

    @Override
    public void setAngle(int angle) {

    }

    @Override
    public void setAddEffect(byte effect) {

    }

    @Override
    public byte getFrame() {
        return 0;
    }

    @Override
    public void addEffect(byte effect) {
    }

    /**
     * Per-bird state: run writes all four fields and paint reads the offset and image index.
     */
    @SuppressWarnings("unused")
    public class OrbitPoint {
        // 角度
        public int angle;
        // 坐标差
        public int dx;
        public int dy;
        // 使用哪个图片
        public byte frameIndex;
    }

    @Override
    public void setSortY(int sortY) {

    }

    @Override
    public int getSortY() {
        return 0;
    }

    @Override
    public void setX(int x) {
        posX = x;
    }

    @Override
    public void setY(int y) {
        posY = y;
    }
}
