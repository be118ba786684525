/*
 * Draws an image rotated about a pivot at the widget's middle. The rotation advances by speed
 * degrees once every max+1 paints, and rotationSteps counts the advances. onLoaded drops the
 * image, after which paint neither draws nor counts.
 */
package ui.frame;

import android.graphics.Canvas;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public class RotatingImage extends Widget {
    public int angle;
    public int rotationSteps;
    public GameImage img;
    public int index;
    public int max;
    public int offsetX;
    public int offsetY;
    public int speed;

    public RotatingImage(GameImage img, int max, int speed, int offsetX, int offsetY) {
        this.img = img;
        this.max = max;
        this.speed = speed;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        setBounds(this.posX, this.posY, img.width, img.height, this.anchor);
    }

    @Override // ui.frame.Widget
    public void onLoaded() {
        this.img = null;
    }

    @Override // ui.frame.Widget
    public void paint(BitmapGraphics g) {
        if (this.img != null && this.img.pixels != null) {
            Canvas canvas = g.canvas;
            canvas.save();
            // The bitmap point (offsetX, offsetY) lands on the widget's middle and acts as the
            // pivot. The save and restore calls keep the rotation from affecting later draws.
            canvas.translate(getMiddleX(), getMiddleY());
            canvas.rotate(this.angle);
            canvas.drawBitmap(this.img.pixels, -this.offsetX, -this.offsetY, null);
            canvas.restore();
            // With max 2 and speed 30, the first two paints raise index to 2 and the third paint
            // resets it and sets angle to 30.
            if (this.index < this.max) {
                this.index++;
                return;
            }
            this.index = 0;
            this.angle = (this.angle + this.speed) % 360;
            this.rotationSteps++;
        }
    }
}
