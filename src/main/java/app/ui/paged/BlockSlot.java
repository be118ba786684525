/*
 * Draws a pressable slot tile: the block image, shifted one pixel right and down while pressed,
 * then an optional overlay image centred on it, then the flash badge on top while the item is
 * selected. The slot's bounds equal the block image's size, and target is only tested by
 * hasTarget, never read by painting.
 */
package app.ui.paged;

import app.graphics.BitmapGraphics;
import app.shop2.PropData;
import game.effect.RectFlashEffect;
import ui.frame.TransformedImageItem;
import ui.pager.SelectableItem;

public class BlockSlot extends SelectableItem {
    public TransformedImageItem blockImage;
    public PropData target;
    public TransformedImageItem overlay;
    public RectFlashEffect badge;

    public boolean hasTarget() {
        return this.target != null;
    }

    public BlockSlot() {
        this.blockImage = new TransformedImageItem(loadImage("block.png", 5));
        // The badge is sized from the block image, 2 pixels narrower and 6 taller, so it must be
        // built after blockImage.
        this.badge = new RectFlashEffect(this.blockImage.width3 - 2, this.blockImage.height3 + 6);
        TransformedImageItem transformedImageItem = this.blockImage;
        setBounds(this.posX, this.posY, transformedImageItem.width3, transformedImageItem.height3, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (this.pressed) {
            this.blockImage.position(getLeft() + 1, getTop() + 1, 20);
        } else {
            this.blockImage.position(getLeft(), getTop(), 20);
        }
        this.blockImage.paint(g);
        if (this.overlay != null) {
            TransformedImageItem transformedImageItem = this.blockImage;
            TransformedImageItem transformedImageItem2 = this.overlay;
            transformedImageItem2.position(transformedImageItem.getMiddleX(), this.blockImage.getMiddleY(), 3);
            this.overlay.paint(g);
        }
        if (this.selected) {
            TransformedImageItem transformedImageItem3 = this.blockImage;
            this.badge.position(transformedImageItem3.getMiddleX(), this.blockImage.getMiddleY(), 3);
            this.badge.paint(g);
        }
    }
}
