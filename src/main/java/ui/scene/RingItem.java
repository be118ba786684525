/*
 * One ring layer: the source image at double width and height, its drawn centre, and the delay
 * percentage RotatingRing uses for its distance.
 */
package ui.scene;

import app.graphics.GameImage;

public class RingItem {
    // 光圈图片
    public GameImage image;
    // 当前坐标
    public int x, y;
    // 延迟偏移（用于分层效果）
    public int delay;

    public RingItem(GameImage source) {
        image = GameImage.scaled(source, source.width << 1, source.height << 1);
    }
}
