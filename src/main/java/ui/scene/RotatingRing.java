/*
 * Draws six ring and glow layers, each centred on a point along one ray from a fixed centre near
 * the top right of the screen. Each layer's distance along the ray is a percentage of a base
 * length, set by its delay. updatePositions recomputes every position from angle and radius. It
 * runs once in the constructor, so later changes to angle or radius appear only after calling it
 * again. Painting happens only while visible is set, using alpha.
 */
package ui.scene;

import android.graphics.Canvas;
import android.graphics.Paint;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import math.trig.Trig;
import game.GameCanvas;
import ui.frame.Widget;

// 旋转光圈效果
public class RotatingRing extends Widget {
    // 光圈图片组
    public RingItem[] items;
    // 当前角度
    public int angle;
    // 半径, 旋转速度, 透明度
    public int radius = 100, speed = 1, alpha = 255;
    // 角度变化步长
    public int stepSize = 1;
    // 中心坐标
    public int centerX, centerY;
    // 显示标记
    public boolean visible;
    // 角度偏移量
    public int offset;

    // 构造函数
    public RotatingRing() {
        centerX = GameCanvas.screenWidth - 10;
        centerY = 120;
        items = new RingItem[6];
        items[0] = new RingItem(loadImage("huan2.png", 36));
        items[1] = new RingItem(loadImage("guang2.png", 36));
        items[2] = new RingItem(loadImage("huan1.png", 36));
        items[3] = new RingItem(loadImage("guang1.png", 36));
        items[4] = new RingItem(loadImage("huan0.png", 36));
        items[5] = new RingItem(loadImage("guang0.png", 36));
        items[0].delay = 0;
        items[1].delay = 5;
        items[2].delay = 15;
        items[3].delay = 35;
        items[4].delay = 65;
        items[5].delay = 100;
        updatePositions();
    }

    // 计算径向偏移量
    public final int computeOffset(int delay) {
        // The extra length grows by 6% of radius per degree up to 180 and shrinks symmetrically
        // beyond it. With radius 100, angle 90 or 270 gives extra 540. A delay of 35 then places
        // the layer at (100+540)*35/100 = 224. At angle 0 the extra is 0, so a delay of 100 gives
        // 100.
        int extra = radius * ((angle <= 180 ? angle * 6 : (180 - (angle - 180)) * 6)) / 100;
        return (radius + extra) * delay / 100;
    }

    // 更新所有元素位置
    public final void updatePositions() {
        for (int i = 0; i < items.length; i++) {
            // Each layer shares the same angle and differs only in distance, so all six line up
            // along one ray.
            items[i].x = centerX + Trig.cosScaled(angle, computeOffset(items[i].delay));
            items[i].y = centerY + Trig.sinScaled(angle, computeOffset(items[i].delay));
        }
    }

    @Override
    public void paint(BitmapGraphics canvas) {
        if (visible) {
            Paint paint = canvas.paint;
            paint.setAlpha(alpha);
            for (int i = 0; i < items.length; i++) {
                RingItem item = items[i];
                Canvas c = canvas.canvas;
                c.save();
                // Each layer is drawn centred on its stored point by offsetting half the image
                // size after translating.
                c.translate(item.x, item.y);
                GameImage image = item.image;
                c.drawBitmap(image.pixels, -(image.width >> 1), -(image.height >> 1), paint);
                c.restore();
            }
            // The alpha is restored to full because the Paint is shared with later drawing.
            paint.setAlpha(255);
        }
    }
}
