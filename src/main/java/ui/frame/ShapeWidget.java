/*
 * Paints a filled rectangle, filled rounded rectangle, outlined rectangle or outlined rounded
 * rectangle in one colour, chosen by shape, which starts at 0. drawWidth starts equal to the width
 * but is the width actually painted, so it can differ from the bounds.
 */
package ui.frame;

import android.graphics.Paint;
import android.graphics.RectF;
import app.graphics.BitmapGraphics;

public class ShapeWidget extends Widget {
    public int color;
    public int cornerX;
    public int cornerY;
    public int drawWidth;
    public byte shape;

    public ShapeWidget(int w, int h, int color) {
        this.posX = 0;
        this.posY = 0;
        this.width3 = w;
        this.height3 = h;
        this.anchor = 20;
        this.drawWidth = w;
        this.color = color;
    }

    @Override // ui.frame.Widget
    public void paint(BitmapGraphics g) {
        int left = getLeft();
        int top = getTop();
        g.paint.setColor(this.color);
        switch (this.shape) {
            case 0:
                g.fillRect(left, top, this.drawWidth, this.height3);
                break;
            case 1:
                // Corner radii left at 0 default to a tenth of the bounds' width and height, with
                // a minimum of 1. For example, 200 by 30 gives radii of 20 and 3.
                g.fillRoundRect(left, top, this.drawWidth, this.height3, this.cornerX == 0 ? Math.max(1, this.width3 / 10) : this.cornerX, this.cornerY == 0 ? Math.max(1, this.height3 / 10) : this.cornerY);
                break;
            case 2:
                g.strokeRect(left, top, this.drawWidth, this.height3);
                break;
            case 3:
                int rx = this.cornerX == 0 ? Math.max(1, this.width3 / 10) : this.cornerX;
                int ry = this.cornerY == 0 ? Math.max(1, this.height3 / 10) : this.cornerY;
                // The shared paint is switched to stroke only for this draw and set back to fill
                // afterwards.
                g.paint.setStyle(Paint.Style.STROKE);
                g.canvas.drawRoundRect(new RectF(left, top, this.drawWidth + left, this.height3 + top), rx, ry, g.paint);
                g.paint.setStyle(Paint.Style.FILL);
                break;
        }
        // Resets the shared paint colour to -1 so later draws don't inherit this shape's colour.
        // Shape values outside 0 to 3 draw nothing but still reach this line.
        g.paint.setColor(-1);
    }
}
