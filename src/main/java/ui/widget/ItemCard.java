/*
 * Renders a card for a BaseStats entry. A new card has only its base image; setItem adds the stat
 * view, shadow, count badge, name strip and, for PlayerStats, a rank title, and clean sets all of
 * these back to null. paint places every part relative to the base image, which shifts one pixel
 * while pressed, and skips any part that is null, so it draws correctly both before setItem and
 * after clean.
 */
package ui.widget;

import app.game.ScaledView;
import app.resources.ResourceHelper;
import game.data.RankInfo;
import game.mail.BaseStats;
import game.mail.PlayerStats;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.level.Level5Item;
import ui.pager.SelectableItem;

/**
 * A compact item card showing a shadow, portrait, quality frame, level badge,
 * and rank title
 */
public class ItemCard extends SelectableItem {
    public BaseStats item;
    public TransformedImageItem baseIcon;
    public ScaledView propIcon;
    public TransformedImageItem shadow;
    public TransformedImageItem frame;
    public RichText qualityIcon;
    public Level5Item levelLabel;
    public RichText extraIcon;

    /**
     * The card's bounds come from the base image alone and setItem does not change them.
     */
    public ItemCard(GameImage img) {
        this.baseIcon = new TransformedImageItem(img, 0, 0, 20);
        this.setBounds(this.posX, this.posY, this.baseIcon.width3, this.baseIcon.height3, this.anchor);
    }

    public void setItem(BaseStats item) {
        this.item = item;
        this.propIcon = new ScaledView(item);
        this.shadow = new TransformedImageItem(loadImage("shadow.png", 5));
        // A count of zero or less builds no number badge.
        if (item.count > 0) {
            this.levelLabel = new Level5Item();
            this.levelLabel.setValue(String.valueOf(item.count));
        }

        this.frame = new TransformedImageItem(loadImage("rect11.png", 5));
        // The font depends on display width: a name wider than 10 units, say 12, uses font12Plain,
        // and a name of 10 or less uses font16Plain.
        if (UiTextUtil.countDisplayWidth(item.name) > 10) {
            this.qualityIcon = new RichText(UiHelper.font12Plain, item.name);
        } else {
            this.qualityIcon = new RichText(UiHelper.font16Plain, item.name);
        }

        this.qualityIcon.baseColor = ResourceHelper.getColorById(item.type);
        // Only PlayerStats get a rank title, and both its text and its colour are looked up from
        // maxHp.
        if (item instanceof PlayerStats) {
            PlayerStats playerItem = (PlayerStats)item;
            this.extraIcon = new RichText(UiHelper.font14Style3, RankInfo.getInstance().getTitle(playerItem.maxHp));
            this.extraIcon.baseColor = RankInfo.getInstance().getRgb(playerItem.maxHp);
        }

    }

    public void clean() {
        this.item = null;
        this.propIcon = null;
        this.shadow = null;
        this.frame = null;
        this.qualityIcon = null;
        this.levelLabel = null;
        this.extraIcon = null;
    }

    @Override
    public void paint(BitmapGraphics g) {
        // A pressed card moves one pixel right and down, and because every other part is placed
        // from baseIcon, they all move with it.
        if (this.pressed) {
            this.baseIcon.position(this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
        } else {
            this.baseIcon.position(this.getMiddleX(), this.getMiddleY(), 3);
        }

        // The frame is painted before baseIcon, so the base image covers whatever part of the
        // frame it overlaps.
        if (this.frame != null) {
            this.frame.position(this.baseIcon.getMiddleX(), this.baseIcon.getBottom() - 4, 33);
            this.frame.paint(g);
        }

        this.baseIcon.paint(g);
        if (this.propIcon != null) {
            this.propIcon.position(this.baseIcon.getMiddleX(), this.baseIcon.getMiddleY(), 3);
            // The shadow sits 2px above the stat view's bottom and is drawn first so it lies
            // beneath. setItem creates shadow together with propIcon, so it is set whenever
            // propIcon is.
            this.shadow.position(this.propIcon.getMiddleX(), this.propIcon.getBottom() - 2, 3);
            this.shadow.paint(g);
            this.propIcon.paint(g);
        }

        if (this.levelLabel != null) {
            this.levelLabel.position(this.baseIcon.getLeft() + 8, this.baseIcon.getTop() + 6, 20);
            this.levelLabel.paint(g);
        }

        if (this.extraIcon != null) {
            // The rank title goes 4px below the count badge when there is one, and otherwise 8px
            // below the base image's top.
            this.extraIcon.position(this.baseIcon.getLeft() + 6, this.levelLabel != null ? this.levelLabel.getBottom() + 4 : this.baseIcon.getTop() + 8, 20);
            this.extraIcon.paint(g);
        }

        // setItem creates frame and qualityIcon together, so the name is either centred in the
        // frame or not drawn at all.
        if (this.frame != null && this.qualityIcon != null) {
            this.qualityIcon.position(this.frame.getMiddleX(), this.frame.getMiddleY(), 3);
            this.qualityIcon.paint(g);
        }

    }
}
