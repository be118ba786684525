/*
 * Draws two rotating gears and a title into a private 700x250 bitmap, then copies that bitmap,
 * scaled by 0.65, onto the target graphics at offset (30,30). The constructor creates the bitmap,
 * takes its drawing surface and prepares the scale matrix. On each paint, the images are loaded
 * again and each gear is drawn rotated about its own centre using the shared alpha. The offscreen
 * surface is then cleared. Neither angle is changed in this class.
 */
package ui.scene;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import ui.frame.Widget;

public class GearScreen extends Widget {
    public BitmapGraphics canvas;
    public GameImage title;
    public GameImage gear1;
    public GameImage gear2;
    public int gear1Angle;
    public int gear2Angle;
    public GameImage image;
    public Matrix matrix;
    public int offsetX;
    public int offsetY;

    public byte state;

    public int alpha = 255;

    public GearScreen() {
        image = GameMain.createBitmapImage(700, 250);
        canvas = GearScreen.this.image.onLoaded();
        gear2Angle = 360;
        matrix = new Matrix();
        matrix.setScale(0.65f, 0.65f);
    }

    @Override
    public void paint(BitmapGraphics graphics) {
        BitmapGraphics canvas = this.canvas;
        title = loadImage("title.png", 36);

            offsetX = 0;
            offsetY = 0;
            gear1 = loadImage("gear1.png", 36);
            gear2 = loadImage("gear2.png", 36);

        Paint paint = canvas.paint;

        paint.setAlpha(alpha);

        Canvas c = canvas.canvas;

        c.save();
        // The surface is translated to the gear's centre and rotated there. The bitmap is then
        // drawn at minus half its width and height, so it turns about its middle rather than its
        // corner.
        c.translate(offsetX + 205, offsetY + 118);
        c.rotate(gear1Angle);
        c.drawBitmap(gear1.pixels, -(gear1.width >> 1), -(gear1.height >> 1), paint);
        c.restore();


        c.save();
        c.translate(offsetX + 335, offsetY + 70);
        c.rotate(gear2Angle);
        c.drawBitmap(gear2.pixels, -(gear2.width >> 1), -(gear2.height >> 1), paint);
        c.restore();

        canvas.drawImageAnchored(title, offsetX, offsetY, 20);

        // The Paint belongs to the shared surface, so alpha goes back to full for whatever draws
        // next.
        paint.setAlpha(255);

            graphics.translate(30, 30);
            // The 700x250 bitmap is drawn through the 0.65 matrix, so it covers about 455x162
            // pixels from (30,30).
            graphics.drawImageWithMatrix(image, matrix);
            graphics.translate(-30, -30);

        // Cleared after copying so the next frame starts from an empty bitmap; otherwise gears
        // drawn at the old angles would remain.
        this.canvas.clear();
    }
}
