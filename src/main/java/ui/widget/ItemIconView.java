package ui.widget;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

/**
 * Icon widget for item slots with optional badge overlays
 * Displays a transformed image with an optional top-left badge and bottom-right badge
 */
public class ItemIconView extends Widget {
    public Widget topBadge;
    public Widget bottomBadge;
    public TransformedImageItem icon;

    public ItemIconView(GameImage img, int size) {
        this.icon = new TransformedImageItem(img, 0, 0, 20);
        // Width comes from the image but height from size. The icon itself is not scaled to fit.
        this.setBounds(this.posX, this.posY, img.width, size, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        this.icon.position(this.getMiddleX(), this.getMiddleY(), 3);
        this.icon.paint(g);
        if (this.topBadge != null) {
            // Badges are placed relative to the icon, not the bounds, and can extend past them;
            // the top badge starts 4px above the icon. Painted after the icon, they draw over it.
            this.topBadge.position(this.icon.getLeft() + 16, this.icon.getTop() - 4, 36);
            this.topBadge.paint(g);
        }

        if (this.bottomBadge != null) {
            this.bottomBadge.position(this.icon.getRight() - 16, this.icon.getBottom() + 4, 24);
            this.bottomBadge.paint(g);
        }
    }
}
