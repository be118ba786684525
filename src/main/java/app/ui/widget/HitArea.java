/*
 * A box 20x20 by default that paints a translucent fill, a border, and a check mark when checked
 * is true. Setting both hitWidth and hitHeight gives a touch area of that size centred on the
 * widget, independent of its painted size.
 */
package app.ui.widget;

import ui.pager.SelectableItem;

import app.graphics.BitmapGraphics;

public class HitArea extends SelectableItem {

    /**
     * When true, paint draws the check mark.
     */
    public boolean checked;

    // Custom hit box size; -1 falls back to the widget bounds
    public int hitWidth = -1;

    /**
     * Used together with hitWidth; if either is -1, the normal bounds are used.
     */
    public int hitHeight = -1;

    public HitArea() {
        super.setBounds(this.posX, this.posY, 20, 20, this.anchor);
    }

    public HitArea(int hitWidth, int hitHeight) {
        // The 20x20 painted size is kept; only the touch area changes.
        this();
        this.hitWidth = hitWidth;
        this.hitHeight = hitHeight;
    }

    public HitArea(int width, int height, int hitWidth, int hitHeight) {
        super.setBounds(this.posX, this.posY, width, height, this.anchor);
        this.hitWidth = hitWidth;
        this.hitHeight = hitHeight;
    }

    @Override
    public boolean contains(int x, int y) {
        // Edges are exclusive and sizes are halved by shifting. With hitWidth 40 and middleX 100,
        // x must lie strictly between 80 and 120; a hitWidth of 41 gives the same range.
        return (this.hitWidth == -1 || this.hitHeight == -1) ? super.contains(x, y) : x > getMiddleX() - (this.hitWidth >> 1) && x < getMiddleX() + (this.hitWidth >> 1) && y > getMiddleY() - (this.hitHeight >> 1) && y < getMiddleY() + (this.hitHeight >> 1);
    }

    @Override
    public void paint(BitmapGraphics g) {
        g.paint.setColor(-1073741825);
        g.fillRect(getLeft(), getTop(), this.width3, this.height3);
        g.paint.setColor(-1090519040);
        g.strokeRect(getLeft(), getTop(), this.width3, this.height3);
        if (this.checked) {
            // Check mark drawn as two thick strokes
            g.setColor(0);
            g.drawLine(getLeft() + 3, getMiddleY(), getMiddleX() - 2, getBottom() - 4);
            g.drawLine(getLeft() + 4, getMiddleY() - 1, getMiddleX() - 2, getBottom() - 5);
            g.drawLine(getLeft() + 5, getMiddleY() - 2, getMiddleX() - 2, getBottom() - 6);
            g.drawLine(getRight() - 5, getTop() + 5, getMiddleX() - 1, getBottom() - 4);
            g.drawLine(getRight() - 6, getTop() + 4, getMiddleX() - 1, getBottom() - 5);
            g.drawLine(getRight() - 7, getTop() + 3, getMiddleX() - 1, getBottom() - 6);
        }
        // Resets the shared paint colour to opaque white for later drawing.
        g.paint.setColor(-1);
    }
}
