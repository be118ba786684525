/*
 * Shows a critical-hit animation at a fixed point. The constructor picks a frame set by skillId.
 * run steps the FrameAnimation and plays the baoji sound on the first step. paint draws the
 * current frame until the animation reports finished, and isEnd returns that same flag. getX and
 * getY return 0, so the stored position is used only by paint.
 */
package app.effect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.sound.SoundManager;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;

/**
 * 暴击图标效果，按类型加载不同的帧序列
 */
public class CriticalEffect2 implements EffectConnect, ShowConnect, RunConnect {
    /** 帧动画 */
    public FrameAnimation sprite;
    /** 层叠 */
    public int sortY;
    public int posX;
    public int posY;
    /** 声音是否播放 */
    public boolean soundPlayed;
    public byte[] frameIndexes;

    /**
     * 构造器
     *
     * @param reader  资源读取器
     * @param posX    坐标
     * @param posY    坐标
     * @param skillId 技能
     */
    public CriticalEffect2(ArchiveReader reader, int posX, int posY, int skillId) {
        // skillId must be 0, 1 or 2. Any other value leaves sprite null, and every method that
        // reads sprite then fails.
        switch (skillId) {
            case 2:
                // Case 2 passes the base name "icen" with 8 and 3 to FrameAnimation and leaves
                // frameIndexes null.
                sprite = new FrameAnimation(reader, "icen", 8, 3);
                break;
            case 1:
                // Case 1 uses image 0 followed by images 6 to 12, eight frames in all.
                frameIndexes = new byte[]{0, 6, 7, 8, 9, 10, 11, 12};
                GameImage[] images = new GameImage[frameIndexes.length];
                for (int i = 0; i < images.length; i++) {
                    // Each entry name is "icen", then the index number, then ".png", so index 6
                    // gives icen6.png.
                    images[i] = reader.getEntry(TextUtil.newBuilderFrom("icen").append(frameIndexes[i]).append(".png").toString());
                }
                sprite = new FrameAnimation(images, 3);
                break;
            case 0:
                // Case 0 uses image 0 followed by images 9 to 12, five frames in all, with the
                // same 3 passed to FrameAnimation as in case 1.
                frameIndexes = new byte[]{0, 9, 10, 11, 12};
                images = new GameImage[frameIndexes.length];
                for (int i = 0; i < images.length; i++) {
                    images[i] = reader.getEntry(TextUtil.newBuilderFrom("icen").append(frameIndexes[i]).append(".png").toString());
                }
                sprite = new FrameAnimation(images, 3);
                break;
        }
        this.posX = posX;
        this.posY = posY;
        // The sound is registered under the key baoji, which run uses to play it.
        SoundManager.loadSound("/res/music/baoji.wav", "baoji");
    }

    @Override
    public byte getFrame() {
        return sprite.frame;
    }

    @Override
    public int getSortY() {
        return sortY;
    }

    @Override
    public boolean isEnd() {
        return sprite.finished;
    }

    @Override
    public void paint(BitmapGraphics g, int cameraX, int cameraY) {
        // Once the animation is finished nothing is drawn, even if painting continues.
        if (!sprite.finished) {
            g.drawImageAnchored(sprite.frames[sprite.frame], posX - cameraX, posY - cameraY, 33);
        }
    }

    @Override
    public void run() {
        if (!sprite.finished) {
            sprite.nextFrame();
            // soundPlayed limits the sound to the first run that advances a frame.
            if (!soundPlayed) {
                soundPlayed = true;
                SoundManager.playSound("baoji", 1);
            }
        }
    }

    @Override
    public void setSortY(int sortY) {
        this.sortY = sortY;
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
    public void reset() {

    }

    @Override
    public void setRoleDirect(byte _motion) {

    }

    @Override
    public void addEffect(byte action) {
    }

    @Override
    public void setX(int _x) {
        posX = _x;
    }

    @Override
    public void setY(int _y) {
        posY = _y;
    }

    @Override
    public void setAddEffect(byte addEffect) {
    }
}
