/*
 * Draws an inventory slot that may hold a PropView: the block image (nudged one pixel while
 * pressed), then the prop's shadow and view centred on it, an optional HitArea near the block's
 * top right corner, and the flash badge while selected. The HitArea exists only between choiceInit
 * and choiceClear; while it is absent, select is ignored and hasSelected returns false. getProp
 * reports the held view's prop, or null for an empty slot.
 */
package app.ui.paged;

import HD.connect.PropShellConnect;
import app.graphics.BitmapGraphics;
import app.ui.widget.HitArea;
import app.util.TextUtil;
import game.effect.RectFlashEffect;
import game.unit.Unit;
import ui.frame.TransformedImageItem;
import ui.pager.SelectableItem;

public class PropSlot extends SelectableItem implements PropShellConnect {
    public TransformedImageItem blockImage;
    public PropView propView;
    public HitArea selection;
    public TransformedImageItem shadowImage;
    public RectFlashEffect badge;

    @Override
    public void choiceClear() {
        this.selection = null;
    }

    @Override
    public void choiceInit() {
        this.selection = new HitArea(16, 16, 16, 16);
    }

    @Override // HD.connect.PropShellConnect
    public Unit getProp() {
        PropView propView = this.propView;
        if (propView != null) {
            return propView.prop;
        }
        return null;
    }

    /**
     * The HitArea's checked state is separate from the item's own selected flag, which only
     * controls the badge.
     */
    @Override
    public boolean hasSelected() {
        HitArea hitArea = this.selection;
        if (hitArea != null) {
            return hitArea.checked;
        }
        return false;
    }

    public boolean hasProp() {
        return this.propView != null;
    }

    public PropSlot() {
        this.blockImage = new TransformedImageItem(loadImage("block.png", 5));
        // The badge is sized the same way as in BlockSlot, 2 pixels narrower and 6 taller than the
        // block image.
        this.badge = new RectFlashEffect(this.blockImage.width3 - 2, this.blockImage.height3 + 6);
        this.shadowImage = new TransformedImageItem(loadImage("prop_shadow.png", 5));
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
        if (this.propView != null) {
            TransformedImageItem transformedImageItem = this.blockImage;
            TransformedImageItem transformedImageItem2 = this.shadowImage;
            int middleX = transformedImageItem.getMiddleX();
            // The shadow is positioned and painted before the prop view, so the prop draws over
            // it.
            TextUtil.placeAtMiddleY(transformedImageItem, 14, transformedImageItem2, middleX, 3);
            this.shadowImage.paint(g);
            PropView propView = this.propView;
            propView.position(transformedImageItem.getMiddleX(), this.blockImage.getMiddleY(), 3);
            propView.paint(g);
        }
        HitArea hitArea = this.selection;
        if (hitArea != null) {
            // The HitArea is repositioned on every paint, 2 pixels in from the block's right and
            // top edges, so it follows the slot when the slot moves.
            hitArea.position(this.blockImage.getRight() - 2, this.blockImage.getTop() + 2, 24);
            hitArea.paint(g);
        }
        if (this.selected) {
            TransformedImageItem transformedImageItem3 = this.blockImage;
            this.badge.position(transformedImageItem3.getMiddleX(), this.blockImage.getMiddleY(), 3);
            this.badge.paint(g);
        }
    }

    @Override
    public void select(boolean flag) {
        HitArea hitArea = this.selection;
        if (hitArea != null) {
            hitArea.checked = flag;
        }
    }
}
