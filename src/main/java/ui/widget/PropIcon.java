/*
 * Draws a unit's image centred in its bounds and rebuilds it lazily. When the held image is null,
 * paint asks the unit to update its image, tints it with ColorFilter if level is above 0, and then
 * resizes the bounds to fit.
 */
package ui.widget;

import game.unit.Unit;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import lib.draw.filter.ColorFilter;
import ui.frame.TransformedImageItem;
import ui.pager.SelectableItem;

/**
 * Item/prop icon renderer with optional color-filter tinting based on level
 */
public class PropIcon extends SelectableItem {
    public Unit data;
    public TransformedImageItem icon;
    public int level;

    public PropIcon(Unit item) {
        this.data = item;
        this.icon = new TransformedImageItem(this.data.image);
        this.setBounds(this.posX, this.posY, this.icon.width3, this.icon.height3, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (this.icon != null) {
            // This reload runs on every paint until updateImage produces a non-null image. level
            // is applied only during the reload, so it has no effect on an image that was already
            // present.
            if (this.icon.image == null) {
                this.data.updateImage();
                GameImage img = this.data.image;
                if (this.level > 0) {
                    img = ColorFilter.tint(this.data.image, this.level);
                }

                this.icon = new TransformedImageItem(img);
                this.setBounds(this.posX, this.posY, this.icon.width3, this.icon.height3, this.anchor);
            }

            this.icon.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.icon.paint(g);
        }
    }
}
