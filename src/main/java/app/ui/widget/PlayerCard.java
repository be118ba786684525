/*
 * A selectable card that paints a 72x84 tiled frame. If it has player stats, it also paints that
 * player's figure and a "Lv.N" tag. With a null player, figure and levelText stay null and paint
 * draws only the frame.
 */
package app.ui.widget;

import game.mail.PlayerStats;
import ui.pager.SelectableItem;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import app.character.ui.CardFigure;
import ui.tiles.TiledBox;

import app.graphics.BitmapGraphics;

import ui.frame.TransformedImageItem;

public class PlayerCard extends SelectableItem {

    public TransformedImageItem frame;

    public CardFigure figure;

    public RichText levelText;

    public PlayerStats player;

    public PlayerCard(PlayerStats playerStats) {
        this.player = playerStats;
        this.frame = new TransformedImageItem(new TiledBox(ImageCache.acquireImage("r.png", 5), 72, 84).image);
        if (this.player != null) {
            this.figure = new CardFigure();
            this.figure.setData(this.player);
            // Builds a string such as "Lv.12".
            this.levelText = new RichText(UiHelper.font12Plain, new StringBuilder().insert(0, "Lv.").append(this.player.level).toString());
            this.levelText.effectMode = 3;
            this.levelText.baseColor = 16777215;
            this.levelText.textColor = 13421772;
        }
        // The card's size is copied from the frame image.
        super.setBounds(this.posX, this.posY, this.frame.width3, this.frame.height3, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        // Shift by one pixel while pressed
        if (this.pressed) {
            this.frame.position(getMiddleX() + 1, getMiddleY() + 1, 3);
        } else {
            this.frame.position(getMiddleX(), getMiddleY(), 3);
        }
        this.frame.paint(g);
        if (this.player != null) {
            // The figure is bottom-centred 4 px above the frame's bottom edge; the level tag is
            // inset 8 px from the frame's top-left corner.
            this.figure.position(this.frame.getMiddleX(), this.frame.getBottom() - 4, 33);
            this.figure.paint(g);
            this.levelText.position(this.frame.getLeft() + 8, this.frame.getTop() + 8, 20);
            this.levelText.paint(g);
        }
    }
}
