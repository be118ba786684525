package app.effect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app3.MathUtils;

/**
 * 图片段
 */
public class ImageSlice {
    /** 原图*/
    public GameImage image;
    /** 宽度*/
    public int width;

    /**
     * 构造器
     *
     * @param image 图片
     */
    public ImageSlice(GameImage image) {
        this.image = image;
        width = image.width;
        // Width is kept at 1 or more because RepeatedBar divides by it. Drawing still uses the
        // image's own width as the row length.
        if (width < 1) {
            width = 1;
        }
    }

    /**
     * 带透明度绘图
     *
     * @param g     图形上下文
     * @param x     X坐标
     * @param y     Y坐标
     * @param alpha 透明度
     */
    public void draw(BitmapGraphics g, int x, int y, int alpha) {
        int[] colors = MathUtils.applyAlphaMask(image, alpha);
        g.drawPixels(colors, 0, image.width, x, y, image.width, image.height, true);
    }
}
