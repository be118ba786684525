/*
 * Draws one selectable inventory slot: a base frame, the icon of the Unit given to setProp, that
 * unit's xpValue as a count, and an optional selection mark. The mark exists only between
 * choiceInit and choiceClear. While it is absent, select does nothing and hasSelected reports
 * false. paint places every layer relative to the base frame, so the frame is positioned first on
 * each call.
 */
package app.battle.deploy;

import HD.connect.PropShellConnect;

import game.unit.Unit;
import ui.pager.SelectableItem;
import app.ui.widget.HitArea;
import app.digits.ColonDigitDisplay;
import ui.frame.TransformedImageItem;
import app.graphics.BitmapGraphics;

public class ItemView extends SelectableItem implements PropShellConnect {

    public ColonDigitDisplay countLabel;
    public Unit prop;
    public TransformedImageItem baseIcon;
    /**
     * Null outside choice mode; its checked flag holds the selection state.
     */
    public HitArea selectionMark;
    public TransformedImageItem itemIcon;

    public ItemView() {
        this.baseIcon = new TransformedImageItem(loadImage("rect5.png", 5));
        // The slot takes the base frame's size, so hit tests match the drawn frame.
        setBounds(this.posX, this.posY, this.baseIcon.width3, this.baseIcon.height3, this.anchor);
    }

    public void setProp(Unit item) {
        this.prop = item;
        this.itemIcon = new TransformedImageItem(item.image);
        // The count text is taken from xpValue once, here. Later xpValue changes only affect
        // whether paint shows it, not the digits.
        this.countLabel = new ColonDigitDisplay(String.valueOf(item.xpValue), 0, 0, 20);
    }

    public void choiceClear() {
        this.selectionMark = null;
    }

    public void choiceInit() {
        this.selectionMark = new HitArea(16, 16, 16, 16);
    }

    public void select(boolean selectMode) {
        if (this.selectionMark != null) {
            this.selectionMark.checked = selectMode;
        }
    }

    public Unit getProp() {
        return this.prop;
    }

    public boolean hasSelected() {
        return this.selectionMark != null ? this.selectionMark.checked : false;
    }

    public void paint(BitmapGraphics g) {
        // A pressed slot draws its frame one pixel right and down, and the icon, count and mark
        // move with it because they are placed from the frame.
        if (this.pressed) {
            this.baseIcon.position(getMiddleX() + 1, getMiddleY() + 1, 3);
        } else {
            this.baseIcon.position(getMiddleX(), getMiddleY(), 3);
        }
        this.baseIcon.paint(g);
        if (this.itemIcon != null) {
            this.itemIcon.position(this.baseIcon.getMiddleX() - 2, this.baseIcon.getMiddleY() - 2, 3);
            this.itemIcon.paint(g);
        }
        // prop is non-null whenever countLabel is, since setProp sets both. An xpValue of zero or
        // below hides the count.
        if (this.countLabel != null && this.prop.xpValue > 0) {
            this.countLabel.position(this.baseIcon.getRight() - 8, this.baseIcon.getBottom() - 8, 40);
            this.countLabel.paint(g);
        }
        if (this.selectionMark != null) {
            this.selectionMark.position(this.baseIcon.getRight() - 8, this.baseIcon.getTop() + 3, 24);
            this.selectionMark.paint(g);
        }
    }
}
