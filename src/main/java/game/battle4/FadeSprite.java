/*
 * Renders one image into an off-screen bitmap once, at construction, and each paint draws that
 * cached bitmap at the widget's top-left. While the owner has set fading, every paint first lowers
 * alpha by fadeStep; once alpha drops below 10 it is pinned to zero and finished is set for the
 * owner to poll.
 */
package game.battle4;

import android.graphics.Paint;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class FadeSprite extends Widget {
    public boolean finished;           // 动画是否结束
    public TransformedImageItem part;
    public boolean fading;             // 是否启用淡出
    public short alpha = 0xFF;         // 透明度
    public short fadeStep = 10;        // 淡出速度
    public GameImage image;

    public FadeSprite(String pngFileName, int gameId) {
        this.part = new TransformedImageItem(loadImage(pngFileName, gameId));
        this.setBounds(this.posX, this.posY, this.part.width3, this.part.height3, 20);
        this.image = GameMain.createBitmapImage(this.width3, this.height3);
        // The image is drawn into the bitmap only here, so paint never sees later changes to part.
        BitmapGraphics graphics = this.image.onLoaded();
        this.part.position(this.getLeft(), this.getMiddleY(), 6);
        this.part.paint(graphics);
    }

    // 绘制淡出动画
    @Override
    public void paint(BitmapGraphics g) {
        if (this.fading) {
            if (this.alpha > 11) {
                // With the defaults, alpha goes 255, 245, … 15, 5 and then 0, so the fade lasts 25
                // paints.
                this.alpha = (short) (this.alpha - this.fadeStep);
            }
            if (this.alpha < 10) {
                this.alpha = 0;
                this.finished = true;    // 淡出结束
            }
            Paint paint = g.paint;
            paint.setAlpha(this.alpha);
            g.drawImageAnchored(this.image, this.getLeft(), this.getTop(), 20);
            // The Paint belongs to the graphics object, so alpha is put back to opaque for
            // whatever is drawn next.
            paint.setAlpha(0xFF);
        } else {
            g.drawImageAnchored(this.image, this.getLeft(), this.getTop(), 20);
        }
    }
}
