/*
 * Level-up frame animation that plays the up sound once, on its first refreshFrame call.
 */
package app.effect;

import app.sound.SoundManager;
import app.ui2.ArchiveReader;

/**
 * 等级提升时的特效
 */
public class LevelUpEffect extends FrameSprite {
    public boolean started;

    /**
     * 构造器
     *
     * @param reader       资源读取器
     * @param path         图片地址
     * @param frameCount   帧数
     * @param intervalTime 间隔
     */
    public LevelUpEffect(ArchiveReader reader, String path, int frameCount, int intervalTime) {
        super(reader, path, frameCount, intervalTime);
        SoundManager.loadSound("/res/music/up.wav", "up");
    }

    public LevelUpEffect(ArchiveReader imageLoader, String path, int frameCount, int intervalTime, boolean forward) {
        super(imageLoader, path, frameCount, intervalTime, forward);
        SoundManager.loadSound("/res/music/up.wav", "up");
    }

    /**
     * Overrides the inherited refreshFrame without calling super, so this call only triggers the
     * sound. started keeps it to one play per instance.
     */
    @Override
    public void refreshFrame() {
        if (!started) {
            started = true;
            SoundManager.playSound("up", 1);
        }
    }
}
