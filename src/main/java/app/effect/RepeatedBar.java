package app.effect;

import app.graphics.BitmapGraphics;
import game.GameCanvas;

/**
 * 可变长条（多个图片拼接而成）
 */
public class RepeatedBar {
    /** 左侧图片（固定）*/
    public ImageSlice leftPart;
    /** 中间图片（重复平铺） */
    public ImageSlice middlePart;
    /** 右侧图片（固定）*/
    public ImageSlice rightPart;

    /** 中间块数量 */
    public int count;
    /** 空余尺寸 */
    public int remainder;
    /** 中间长度 */
    public int gapWidth;

    /**
     * 构造器
     *
     * @param left   左侧部分
     * @param middle 中间部分
     * @param right  右侧部分
     * @param width  整体宽度
     */
    public RepeatedBar(ImageSlice left, ImageSlice middle, ImageSlice right, int width) {
        this.leftPart = left;
        this.middlePart = middle;
        this.rightPart = right;
        // Example: width 100 with ends of 10 each and a middle of 16 gives gap 80, count 6 and
        // remainder 0. A gap of 85 gives count 6 and remainder 5.
        gapWidth = width - leftPart.width - rightPart.width;
        count = gapWidth / middlePart.width + 1;
        remainder = gapWidth - gapWidth / middlePart.width * middlePart.width;
    }

    /**
     * 绘图
     *
     * @param graphics  图形上下文
     * @param x         X坐标
     * @param y         Y坐标
     * @param alphaMask 透明度
     */
    public void draw(BitmapGraphics graphics, int x, int y, int alphaMask) {
        // 绘制左侧
        leftPart.draw(graphics, x, y, alphaMask);

        // After the loop the clip is set to the whole screen, which discards any clip the caller
        // had set.
        for (int i = 0; i < count; i++) {
            // Only the last tile is clipped, to remainder pixels wide. When the gap divides
            // evenly, it is clipped to zero width.
            if (i == count - 1) {
                // 按剩余尺寸截取，多余部分隐藏
                graphics.setClip(leftPart.width + x + i * middlePart.width, y, remainder, middlePart.image.height);
            }
            // 中间块叠加
            middlePart.draw(graphics, leftPart.width + x + i * middlePart.width, y, alphaMask);
        }

        // 恢复裁切
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // 绘制右侧
        rightPart.draw(graphics, x + leftPart.width + gapWidth, y, alphaMask);
    }
}
