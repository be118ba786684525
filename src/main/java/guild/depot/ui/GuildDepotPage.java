/*
 * Draws one building card and turns a completed tap into a callback: pointerPressed records
 * whether the press landed inside, and pointerReleased fires callback only if that press and the
 * release both fall within the card.
 */
package guild.depot.ui;

import HD.connect.EventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.ui.RichText;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.level.Level6Item;

/**
 * One building of the guild's building list (app/guild/GuildMenuScreen): its card background, name,
 * level range and size; a tap runs the callback.
 */
public class GuildDepotPage extends Widget {
    public TransformedImageItem background;
    public DepotInfo guildData;
    public RichText titleLabel;
    public RichText hintLabel;
    public Level6Item valueText;
    public EventConnect callback;
    public boolean pressed;

    public GuildDepotPage(GameImage background) {
        this.background = new TransformedImageItem(background);
        // The widget takes the background's size with anchor 20 (TOP|LEFT), so bounds match the
        // image.
        this.setBounds(this.posX, this.posY, this.background.width3, this.background.height3, 20);
    }

    @Override
    public void paint(BitmapGraphics g) {
        // Background first so the labels paint over it; title and value sit 24 px in from the left
        // and right edges.
        this.background.position(this.getLeft(), this.getTop(), 20);
        this.background.paint(g);
        if (this.titleLabel != null) {
            this.titleLabel.position(this.getLeft() + 24, this.getMiddleY(), 6);
            this.titleLabel.paint(g);
        }
        if (this.hintLabel != null) {
            this.hintLabel.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.hintLabel.paint(g);
        }
        if (this.valueText != null) {
            this.valueText.position(this.getRight() - 24, this.getMiddleY(), 10);
            this.valueText.paint(g);
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        this.pressed = this.contains(x, y);
    }

    @Override
    public void pointerReleased(int x, int y) {
        // Pressing inside, dragging out and releasing outside fires nothing; pressed is then
        // cleared either way.
        if (this.pressed && this.contains(x, y) && this.callback != null) {
            this.callback.action();
        }
        this.pressed = false;
    }
}
