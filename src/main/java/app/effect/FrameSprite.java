package app.effect;

import app.ui2.ArchiveReader;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;

/**
 * 帧动画精灵
 */
public class FrameSprite extends Animation implements EffectConnect, ShowConnect, RunConnect {
    /**
     * 构造
     * @param imageLoader 加载器
     * @param path 资源路径
     * @param frameCount 帧数量
     */
    public FrameSprite(ArchiveReader imageLoader, String path, int frameCount) {
        // Every constructor passes its arguments straight to Animation and adds no state of its
        // own.
        super(imageLoader, path, frameCount);
    }

    /**
     * 构造
     * @param imageLoader 加载器
     * @param path 资源路径
     * @param frameCount 帧数量
     * @param interval 帧间隔
     */
    public FrameSprite(ArchiveReader imageLoader, String path, int frameCount, int interval) {
        super(imageLoader, path, frameCount, interval);
    }

    /**
     * 构造
     * @param imageLoader 加载器
     * @param path 资源路径
     * @param frameCount 帧数量
     * @param interval 帧间隔
     * @param offsets 中心偏移量
     */
    public FrameSprite(ArchiveReader imageLoader, String path, int frameCount, int interval, byte[][] offsets) {
        super(imageLoader, path, frameCount, interval, offsets);
    }

    /**
     * 构造
     * @param imageLoader 加载器
     * @param name 资源名
     * @param frameOrder 播放顺序
     * @param frameCount 帧数量
     * @param offsets 中心偏移量
     */
    public FrameSprite(ArchiveReader imageLoader, String name, byte[] frameOrder, int frameCount, byte[][] offsets) {
        super(imageLoader, name, frameOrder, frameCount, offsets);
    }

    /**
     * 构造
     * @param imageLoader 加载器
     * @param path 资源路径
     */
    public FrameSprite(ArchiveReader imageLoader, String path) {
        super(imageLoader, path);
    }


    /**
     * 构造
     * @param imageLoader 加载器
     * @param name 资源名
     * @param frameOrder 播放顺序
     * @param frameCount 帧数量
     */
    public FrameSprite(ArchiveReader imageLoader, String name, byte[] frameOrder, int frameCount) {
        // This constructor and the next take the same types in a different order. Which Animation
        // constructor runs depends on whether frameOrder comes before or after frameCount.
        super(imageLoader, name, frameOrder, frameCount);
    }

    /**
     * 构造
     * @param imageLoader 加载器
     * @param name 资源名
     * @param frameCount 帧数量
     * @param frameOrder 播放顺序
     */
    public FrameSprite(ArchiveReader imageLoader, String name, int frameCount, byte[] frameOrder) {
        super(imageLoader, name, frameCount, frameOrder);
    }

    /**
     * 构造
     * @param imageLoader 加载器
     * @param name 资源名
     * @param frames 帧数量
     * @param intervalTime 间隔
     * @param x X坐标
     * @param y Y坐标
     * @param w 宽度
     */
    public FrameSprite(ArchiveReader imageLoader, String name, int frames, int intervalTime, int x, int y, int w) {
        super(imageLoader, name, frames, intervalTime, x, y, w);
    }

    /**
     * 构造
     * @param imageLoader 加载器
     * @param name 资源名
     * @param frameCount 帧数量
     * @param frameInterval 帧间隔
     * @param forward 是否正向播放
     */
    public FrameSprite(ArchiveReader imageLoader, String name, int frameCount, int frameInterval, boolean forward) {
        super(imageLoader, name, frameCount, frameInterval, forward);
    }

    @Override
    public void reset() {
        // Only frame and tick are rewound. Any other playback state held by Animation is left as
        // it is.
        frame = 0;
        tick = 0;
    }

    @Override
    public byte getType() {
        return 0;
    }

    /**
     * Added effects, direction, speed and angle are accepted to satisfy the interfaces but are
     * ignored.
     */
    @Override
    public void addEffect(byte effect) {
    }

    @Override
    public void setAddEffect(byte effect) {
    }

    @Override
    public void setRoleDirect(byte direct) {
    }

    @Override
    public void setSpeed(int degree) {
    }

    @Override
    public void setAngle(int angle) {
    }
}
