/*
 * Renders an inventory slot for a Unit. The constructor sets only the base image and bounds, and
 * setItem then builds the portrait, name plate, count and level badges and lock icon. paint places
 * everything relative to the base image, which moves one pixel while pressed, and skips parts that
 * are still null. The count and level badges are drawn only when a portrait exists.
 */
package ui.widget;

import app.digits.SymbolDisplay;
import game.unit.Unit;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.level.Level5Item;
import ui.pager.SelectableItem;

/**
 * Complete inventory item slot showing a portrait, quality frame name,
 * level badge, count badge, and optional lock icon
 */
public class ItemSlot extends SelectableItem {
    public TransformedImageItem baseIcon;
    public Unit item;
    public PortraitView portrait;
    public QualityFrame nameplate;
    public TransformedImageItem frame;
    public SymbolDisplay countLabel;
    public Level5Item levelLabel;
    public TransformedImageItem lockIcon;

    public ItemSlot(GameImage img) {
        this.baseIcon = new TransformedImageItem(img, 0, 0, 20);
        this.setBounds(this.posX, this.posY, this.baseIcon.width3, this.baseIcon.height3, this.anchor);
    }

    public void setItem(Unit item) {
        this.item = item;
        this.portrait = new PortraitView(item);
        this.nameplate = new QualityFrame(item);
        this.frame = new TransformedImageItem(loadImage("rect10.png", 5));
        // A count badge is built only when mode is not 7 and xpValue is above 1, so a single item
        // shows no number. For example, mode 2 with xpValue 3 shows 3.
        if (this.item.mode != 7 && item.xpValue > 1) {
            this.countLabel = new SymbolDisplay(String.valueOf(item.xpValue));
        }

        this.levelLabel = new Level5Item();
        this.levelLabel.setValue(String.valueOf(this.item.maxLevel));
        // The lock icon is created only when isActive returns true.
        if (this.item.isActive()) {
            this.lockIcon = new TransformedImageItem(loadImage("lock.png", 5));
        }

    }

    @Override
    public void paint(BitmapGraphics g) {
        if (this.pressed) {
            this.baseIcon.position(this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
        } else {
            this.baseIcon.position(this.getMiddleX(), this.getMiddleY(), 3);
        }

        // baseIcon is painted first, so the portrait, badges, name plate and lock icon all draw on
        // top of it.
        this.baseIcon.paint(g);
        if (this.portrait != null) {
            this.portrait.position(this.baseIcon.getMiddleX(), this.baseIcon.getMiddleY() + 8, 3);
            this.portrait.paint(g);
            if (this.countLabel != null && this.frame != null) {
                // The count frame is tucked 8px in from the portrait's right edge and 2px up from
                // its bottom, and the count is centred inside it.
                this.frame.position(this.portrait.getRight() - 8, this.portrait.getBottom() - 2, 40);
                this.frame.paint(g);
                this.countLabel.position(this.frame.getMiddleX(), this.frame.getMiddleY(), 3);
                this.countLabel.paint(g);
            }

            if (this.levelLabel != null) {
                this.levelLabel.position(this.baseIcon.getLeft() + 8, this.baseIcon.getTop() + 6, 20);
                this.levelLabel.paint(g);
            }
        }

        // The name plate hangs from 4px above the base image's bottom and is drawn after the
        // portrait, so it is on top wherever they meet.
        if (this.nameplate != null) {
            this.nameplate.position(this.baseIcon.getMiddleX(), this.baseIcon.getBottom() - 4, 33);
            this.nameplate.paint(g);
        }

        if (this.lockIcon != null) {
            this.lockIcon.position(this.baseIcon.getLeft() + 8, this.baseIcon.getTop() + 24, 20);
            this.lockIcon.paint(g);
        }

    }
}
