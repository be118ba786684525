/*
 * Shows a level badge and two icon-with-count cards in one row, all filled from a single
 * AttachRecord. Nothing is drawn until initSkills has created the parts. paint then puts the badge
 * at the left, the intensify card at the right, and the special-skill card to the left of the
 * intensify card.
 */
package app.ui.hero;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;
import game.mail.AttachRecord;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.Widget;

public class SkillPanel extends Widget
{
    public class IconStat extends Widget
    {
        public RichText valueText;
        public GameImage icon;
        
        /**
         * Each card has a fixed 64 by 40 size. Its text is "x/y", or "--/--" whenever y is 0,
         * whatever x is.
         */
        public IconStat(final GameImage icon, final int x, final int y) {
            this.setBounds(this.posX, this.posY, 64, 40, this.anchor);
            this.icon = icon;
            String text = TextUtil.concatWithInts(x, "/", y);
            if (y == 0) {
                text = "--/--";
            }
            (this.valueText = new RichText(UiHelper.font16Plain, text)).baseColor = 16777215;
        }
        
        @Override
        public void onLoaded() {
            if (this.valueText != null) {
                this.valueText.onLoaded();
            }
        }
        
        @Override
        public void paint(final BitmapGraphics g) {
            g.drawImageAnchored(this.icon, this.getLeft(), this.getTop(), 20);
            this.valueText.position(this.getRight(), this.getBottom(), 40);
            this.valueText.paint(g);
        }
    }
	
    public CountBadge levelBadge;
    public IconStat specialSkillCard;
    public IconStat intensifyCard;
    
    public SkillPanel(final int width, final int height) {
        this.setBounds(this.posX, this.posY, width, height, this.anchor);
    }
    
    public void initSkills(final AttachRecord attachRecord) {
        this.levelBadge = new CountBadge(attachRecord.amount);
        // The special-skill card shows category/itemId and the intensify card shows rank/price.
        this.specialSkillCard = new IconStat(ImageCache.acquireImage("j_word_specialskill_small.png", 7), attachRecord.category, attachRecord.itemId);
        this.intensifyCard = new IconStat(ImageCache.acquireImage("j_word_intensify.png", 7), attachRecord.rank, attachRecord.price);
    }
    
    @Override
    public void paint(final BitmapGraphics g) {
        if (this.levelBadge != null) {
            this.levelBadge.position(this.getLeft() + 16, this.getMiddleY(), 6);
            this.levelBadge.paint(g);
            if (this.intensifyCard != null) {
                this.intensifyCard.position(this.getRight() - 16, this.levelBadge.getMiddleY() - 4, 10);
                this.intensifyCard.paint(g);
            }
            if (this.specialSkillCard != null) {
                // This placement reads intensifyCard's left edge, so it relies on intensifyCard
                // being set, which initSkills does together with this card.
                this.specialSkillCard.position(this.intensifyCard.getLeft() - 16, this.levelBadge.getMiddleY() - 4, 10);
                this.specialSkillCard.paint(g);
            }
        }
    }
}
