/*
 * Battle flash effect pinned to a role sprite. The constructor loads the frame animation and
 * registers its sound under the key that run later plays. The owner calls run each tick, which
 * starts the sound once and advances the animation. paint draws the current frame relative to the
 * role's objX and objY, minus the offsets stored by setsx and setsy, and isEnd reports the
 * animation's finished flag. Most other interface methods are empty or return zero or an empty
 * key.
 */
package game.battle4;

import Object.ShowConnect;

import app.effect.FrameAnimation;
import app.graphics.BitmapGraphics;
import app.sound.SoundManager;
import app.ui2.ArchiveReader;
import battle.RunConnect;
import battle.effect.EffectConnect;
import game.battle2.RoleSprite;

public class GlowEffect implements ShowConnect, RunConnect, EffectConnect {

    public RoleSprite map;
    public boolean started;
    /**
     * When true, isEnd keeps clearing the animation's finished flag, so the effect never reports
     * an end.
     */
    public boolean loop;
    public int x, y;  // 绘制偏移坐标
    public FrameAnimation animation;

    public GlowEffect(ArchiveReader reader, RoleSprite map, boolean loop) {
        this.map = map;

        // 加载发光特效帧动画
        this.animation = new FrameAnimation(reader, "baoguang", 5, 2);

        // 加载发光音效
        SoundManager.loadSound("/res/music/baoguang.wav", "baoguang");
        this.loop = loop;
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
    public void reset() {
    }

    @Override
    public void setTurn(byte turn) {
    }

    @Override
    public void setX(int x) {
    }

    @Override
    public void setY(int y) {
    }

    @Override
    public void paint(BitmapGraphics g) {
        // Uses the offsets last passed to setsx and setsy; both start at zero.
        paint(g, this.x, this.y);  // 调用带坐标的 paint 方法
    }

    @Override
    public boolean isEnd() {
        // Looping is enforced here rather than in run: each check resets finished before reading
        // it, so a looping effect always returns false.
        if (this.loop) {
            this.animation.finished = false;
        }
        return this.animation.finished;
    }

    @Override
    public void paint(BitmapGraphics g, int offsetX, int offsetY) {
        // Example: with objX 100, objY 50 and offsets 20 and 10, the frame is drawn at 92, 64.
        g.drawImageAnchored(
                this.animation.frames[this.animation.frame],
                this.map.objX + 12 - offsetX,
                this.map.objY - offsetY + 24,
                3
        );
    }

    @Override
    public void run() {
        // 第一次调用时播放音效
        if (!this.started) {
            // started makes the sound play on the first run only, however many times run is
            // called.
            this.started = true;
            SoundManager.playSound("baoguang", 2);
        }

        // 继续动画
        this.animation.nextFrame();
    }

    @Override
    public byte getType() {
        return 0;
    }

    @Override
    public short getCldCol() {
        return 0;
    }

    @Override
    public short getCldRow() {
        return 0;
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public byte getOffcol() {
        return 0;
    }

    @Override
    public byte getOffrow() {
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
    public byte getFrame() {
        return 0;
    }

    @Override
    public void setFrame(byte frame) {
    }

    @Override
    public void setSortY(int sortY) {
    }

    @Override
    public void setSpeed(int speed) {
    }

    @Override
    public void setAngle(int angle) {
    }

    @Override
    public void setAnchor(int anchor) {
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
    public int getObjCol() {
        return 0;
    }

    @Override
    public int getObjRow() {
        return 0;
    }

    @Override
    public int getmaxy() {
        return 0;
    }

    @Override
    public void setsx(int x) {
        this.x = x;
    }

    @Override
    public void setsy(int y) {
        this.y = y;
    }

}
