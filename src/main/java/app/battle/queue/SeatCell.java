/*
 * Draws one numbered seat of the battle queue as three layers, each placed at the cell's centre:
 * the frame image, the seat number, then the seated character's card. The card is an inner class
 * that reads the enclosing cell's frame and role, so assigning role on the cell is what changes
 * the name, level and mercenary marker the card shows. The cell takes its size from the frame
 * image it is given.
 */
package app.battle.queue;

import HD.battle.connect.RoleConnect;

import app.digits.SignedNumber;
import app.graphics.BitmapGraphics;
import app.ui.widget.FaceWidget;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.level.Level6Item;

/**
 * One seat in the battle queue. It draws a frame image, a number label built from number, and a
 * SeatItem on top.
 */
public class SeatCell
extends Widget {
    public TransformedImageItem frame;
    public SeatItem info;
    public SignedNumber numberLabel;
    public RoleConnect role;

    public SeatCell(TransformedImageItem image, int x, int y, int anchor, int number) {
        int width = image.width3;
        int height = image.height3;
        this.posX = x;
        this.posY = y;
        this.width3 = width;
        this.height3 = height;
        this.anchor = anchor;
        this.frame = image;
        // The seat number becomes a fixed label that nothing here changes after construction.
        this.numberLabel = new SignedNumber("" + number);
        // Every cell starts with a card, while role is still null.
        this.info = new SeatItem();
    }

    @Override
    public void paint(BitmapGraphics g) {
        this.frame.position(this.getMiddleX(), this.getMiddleY(), 3);
        this.frame.paint(g);
        this.numberLabel.position(this.getMiddleX(), this.getMiddleY(), 3);
        this.numberLabel.paint(g);
        Widget widget = this.info;
        // The card is painted last so it covers the number, and it is skipped whenever info is
        // null.
        if (widget != null) {
            widget.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.info.paint(g);
        }
    }

    public class SeatItem extends Widget {
        /** The cell this item was made for: its role travels with the item when it is dragged. */
        public SeatCell owner = SeatCell.this;
        public FaceWidget levelBadge;
        public TransformedImageItem mercIcon;
        public RichText nameLabel;
        public TransformedImageItem avatarFrame = new TransformedImageItem(loadImage("headframe.png", 12));
        public Level6Item levelText;
        public TransformedImageItem nameBar = new TransformedImageItem(loadImage("name_bar.png", 5));

        public SeatItem() {
            this.nameLabel = new RichText(UiHelper.font14Plain, " ");
            this.nameLabel.effectMode = 1;
            this.nameLabel.baseColor = 16777215;
            this.nameLabel.textColor = 0;
            this.levelText = new Level6Item();
            int x = this.posX;
            int y = this.posY;
            Widget widget = SeatCell.this.frame;
            // The card takes the enclosing frame's size, so the frame must already be assigned
            // when the card is built; the outer constructor sets frame before creating it.
            this.setBounds(x, y, widget.width3, widget.height3, this.anchor);
        }

        /**
         * Loads the enclosing cell's frame together with the badge, name bar and mercenary icon,
         * each only when it exists.
         */
        @Override
        public void onLoaded() {
            Widget widget = SeatCell.this.frame;
            if (widget != null) {
                widget.onLoaded();
            }
            widget = this.levelBadge;
            if (widget != null) {
                widget.onLoaded();
            }
            widget = this.nameBar;
            if (widget != null) {
                widget.onLoaded();
            }
            widget = this.mercIcon;
            if (widget != null) {
                widget.onLoaded();
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            // The avatar, name and level are drawn only once levelBadge has been assigned; until
            // then only the mercenary marker can appear.
            if (this.levelBadge != null) {
                this.avatarFrame.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.avatarFrame.paint(g);
                // The badge sits 14 pixels above the avatar's centre, and the name bar sits 18
                // pixels up from the avatar's bottom edge.
                this.levelBadge.position(this.avatarFrame.getMiddleX(), this.avatarFrame.getMiddleY() - 14, 3);
                this.levelBadge.paint(g);
                this.nameBar.position(this.avatarFrame.getMiddleX(), this.avatarFrame.getBottom() - 18, 33);
                this.nameBar.paint(g);
                this.nameLabel.setText(SeatCell.this.role != null ? SeatCell.this.role.getName() : " ");
                this.nameLabel.position(this.nameBar.getMiddleX(), this.nameBar.getMiddleY(), 3);
                this.nameLabel.paint(g);
                // A level of 0 or less shows no number at all.
                if (SeatCell.this.role != null && SeatCell.this.role.getLevel() > 0) {
                    this.levelText.setValue(String.valueOf(SeatCell.this.role.getLevel()));
                    this.levelText.position(this.levelBadge.getLeft() + 6, this.levelBadge.getTop(), 17);
                    this.levelText.paint(g);
                }
            }
            if (SeatCell.this.role != null && SeatCell.this.role.isMer()) {
                // The mercenary word image is loaded on the first paint that needs it and is kept
                // for later frames.
                if (this.mercIcon == null) {
                    this.mercIcon = new TransformedImageItem(loadImage("word_mercenary.png", 7));
                }
                // Its vertical place follows levelText's last position, which moves only when a
                // positive level has been drawn.
                this.mercIcon.position(SeatCell.this.frame.getRight() - 3, this.levelText.getBottom() + 3, 36);
                this.mercIcon.paint(g);
            }
        }
    }
}
