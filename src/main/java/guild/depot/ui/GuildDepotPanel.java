package guild.depot.ui;

import app.game.RoleSprite;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.resources.ResourceHelper;
import game.mail.PlayerStats;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.pager.SelectableItem;

/**
 * A mercenary card: the card image with the bound hero's figure and name over it. A selected card
 * is drawn dimmed; a pressed one shifts by a pixel.
 */
public class GuildDepotPanel extends SelectableItem {
    public PlayerStats info;
    public TransformedImageItem card;
    /** Drawn over the card while pressed, when the card has its own pressed image. */
    public TransformedImageItem pressedCard;
    public RoleSprite figure;
    public RichText nameLabel;
    public ShapeWidget dim;

    /** A card that is only bound, never drawn (app/guild/GuardDialog's guard). */
    public GuildDepotPanel() {
    }

    public GuildDepotPanel(GameImage cardImage) {
        this.card = new TransformedImageItem(cardImage);
        setBounds(this.posX, this.posY, this.card.width3, this.card.height3, this.anchor);
        this.dim = new ShapeWidget(this.width3, this.height3, 0x99000000);
    }

    /** A card with its own image for the pressed state (app/guild's guard slots). */
    public GuildDepotPanel(GameImage cardImage, GameImage pressedImage) {
        this(cardImage);
        this.pressedCard = new TransformedImageItem(pressedImage);
    }

    public void bind(PlayerStats info) {
        this.info = info;
        // Clothes, hair and weapon (looks 1 to 3) pick the figure, as on the hero slots.
        this.figure = new RoleSprite(info.values[1], info.values[2], info.values[3]);
        this.nameLabel = new RichText(UiHelper.font16Plain, info.name);
        this.nameLabel.baseColor = ResourceHelper.getColorById(info.quality);
    }

    @Override
    public void paint(BitmapGraphics g) {
        int shift = this.pressed ? 1 : 0;
        this.card.position(getMiddleX() + shift, getMiddleY() + shift, 3);
        this.card.paint(g);
        if (this.pressed && this.pressedCard != null) {
            this.pressedCard.position(this.card.getMiddleX(), this.card.getMiddleY(), 3);
            this.pressedCard.paint(g);
        }
        if (this.figure != null) {
            this.figure.position(this.card.getMiddleX(), this.card.getMiddleY() - 8, 3);
            this.figure.paint(g);
        }
        if (this.nameLabel != null) {
            this.nameLabel.position(this.card.getMiddleX(), this.card.getBottom() - 4, 33);
            this.nameLabel.paint(g);
        }
        if (this.selected) {
            this.dim.position(this.card.getMiddleX(), this.card.getMiddleY(), 3);
            this.dim.paint(g);
        }
    }
}
