/*
 * Base screen that paints one content widget into an offscreen bitmap of the widget's size, then
 * draws that bitmap scaled by getScaleX and getScaleY and centered on a dimmed screen. Pointer
 * events go back through the same offset and scale before they reach the widget. Subclasses must
 * call initScale before setContent, because setContent computes the centering offsets from scaleX
 * and scaleY.
 */
package app.character.ui;

import android.graphics.Matrix;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import ui.frame.Widget;

public abstract class ScaledCanvas extends Screen2 {
    public float scaleY;
    public float scaleX;
    public GameImage canvasBitmap;
    public BitmapGraphics canvas;
    public Matrix scaleMatrix;
    public int offsetX;
    public int offsetY;
    public Widget content;

    public abstract float getScaleX();

    public abstract float getScaleY();

    public void setContent(Widget widget) {
        this.content = widget;
        // The bitmap size is taken from the widget once, at this point.
        GameImage bitmap = GameMain.createBitmapImage(widget.getWidth(), widget.getHeight());
        this.canvasBitmap = bitmap;
        this.canvas = bitmap.onLoaded();
        // Center the scaled content on the screen.
        this.offsetX = GameCanvas.screenWidth - ((int) (this.canvasBitmap.width * this.scaleX)) >> 1;
        this.offsetY = GameCanvas.screenHeight - ((int) (this.canvasBitmap.height * this.scaleY)) >> 1;
    }

    @Override
    public void onPointerPressed(int x, int y) {
        if (this.content != null) {
            // Inverse of the paint transform: with offsetX 240 and scale 1.0, a tap at x 640
            // reaches the widget at x 400, and at scale 0.5 the distance from the offset doubles.
            this.content.pointerPressed((int) ((float) (x - this.offsetX) / this.scaleX), (int) ((float) (y - this.offsetY) / this.scaleY));
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.content != null) {
            this.content.pointerReleased((int) ((float) (x - this.offsetX) / this.scaleX), (int) ((float) (y - this.offsetY) / this.scaleY));
        }
    }

    public void initScale() {
        this.scaleX = this.getScaleX();
        this.scaleY = this.getScaleY();
        this.scaleMatrix = new Matrix();
        this.scaleMatrix.setScale(this.scaleX, this.scaleY);
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);
        if (this.content != null) {
            // Draw the content into the offscreen bitmap, then blit it scaled.
            this.content.position(0, 0, 20);
            this.content.paint(this.canvas);
            g.translate(this.offsetX, this.offsetY);
            g.drawImageWithMatrix(this.canvasBitmap, this.scaleMatrix);
            // Undoing the translation leaves later drawing on g unaffected, and clearing the
            // offscreen canvas gives the next frame a blank start.
            g.translate(-this.offsetX, -this.offsetY);
            this.canvas.clear();
        }

    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (this.content != null) {
            this.content.pointerDragged((int) ((float) (x - this.offsetX) / this.scaleX), (int) ((float) (y - this.offsetY) / this.scaleY));
        }
    }
}
