/*
 * A small round indicator, 8x8 by default, that paints a white circle filled when pressed and only
 * outlined otherwise.
 */
package app.ui.widget;

import android.graphics.Paint;
import android.graphics.RectF;

import ui.pager.SelectableItem;

import app.graphics.BitmapGraphics;

public class CircleIndicator extends SelectableItem {
    public CircleIndicator() {
        this.posX = 0;
        this.posY = 0;
        this.width3 = 8;
        this.height3 = 8;
        this.anchor = 20;
    }

    public CircleIndicator(int width, int height) {
        // Only the size changes; position and anchor keep their current values.
        super.setBounds(this.posX, this.posY, width, height, this.anchor);
    }

    // Filled circle when pressed, outline otherwise
    @Override
    public void paint(BitmapGraphics g) {
        g.setColor(16777215);
        if (this.pressed) {
            g.paint.setStyle(Paint.Style.FILL);
            // A 360-degree sweep draws the full oval inscribed in the widget bounds.
            g.canvas.drawArc(new RectF((float) getLeft(), (float) getTop(), (float) (getLeft() + this.width3), (float) (getTop() + this.height3)), 360.0f, 360.0f, true, g.paint);
            return;
        }
        g.paint.setStyle(Paint.Style.STROKE);
        g.canvas.drawArc(new RectF((float) getLeft(), (float) getTop(), (float) (getLeft() + this.width3), (float) (getTop() + this.height3)), 360.0f, 360.0f, true, g.paint);
        // Restores FILL on the shared paint so later drawing is not left in stroke mode.
        g.paint.setStyle(Paint.Style.FILL);
    }
}
