/*
 * One equipment slot row: a tiled background, a flash highlight while pressed, and either the
 * equipped item's portrait, value label and star rating or, without a portrait, the slot caption.
 * EquipmentPanel creates six of these and drives pressed. portrait, valueLabel, rightIcon and
 * source are set from outside.
 */
package app.hud;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.prop.ui.StarRating;
import app.resources.ResourceHelper;
import game.effect.ColorCycler;
import game.effect.RectFlashEffect;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.UnitData;
import game.GameCanvas;
import ui.frame.TiledImage;
import ui.frame.Widget;
import ui.pager.SelectableItem;

public class NamedPanel extends SelectableItem {

    public RichText secondaryLabel;
    public StarRating rightIcon;

    public RectFlashEffect gauge;
    public ColorCycler dataProvider;
    public RichText valueLabel;
    public GameImage portrait;
    public TiledImage background;
    public UnitData source;
    public String text;
    public byte category;

    public NamedPanel(String text, byte category) {
        this.text = text;
        this.category = category;
        background = new TiledImage(loadImage("rect3.png", 5), 256);
        // The highlight is 2 pixels narrower and 6 pixels taller than the background, and paint
        // centres it 2 pixels up and left of the background's middle.
        gauge = new RectFlashEffect(background.width3 - 2, background.height3 + 6);

        dataProvider = new ColorCycler();

        setBounds(posX, posY, background.width3, background.height3, anchor);
    }

    @Override
    public void onLoaded() {
        Widget part;
        part = background;
        if (part != null) {
            part.onLoaded();
        }
        part = gauge;
        if (part != null) {
            part.onLoaded();
        }
        part = rightIcon;
        if (part != null) {
            part.onLoaded();
        }
    }

    @Override
    public void paint(BitmapGraphics g) {
        background.position(getLeft(), getTop(), 20);
        background.paint(g);
        if (pressed) {
            gauge.position(background.getMiddleX() - 2, background.getMiddleY() - 2, 3);
            gauge.paint(g);
        }
        // A non-null portrait requires valueLabel and rightIcon to be set as well, since both are
        // used here without checks.
        if (portrait != null) {
            g.drawImageAnchored(portrait, background.getLeft() + 32, background.getMiddleY() - 4, 3);

            // For items that ResourceHelper flags as special, the label colour advances one step
            // of the cycler on each paint.
            if (ResourceHelper.isSpecialItem(source)) {
                valueLabel.baseColor = dataProvider.nextColor();
            }

            valueLabel.position(background.getLeft() + 60, background.getMiddleY() - 2, 6);
            valueLabel.paint(g);

            rightIcon.position(background.getRight() - 12, background.getMiddleY() - 1, 10);
            rightIcon.paint(g);


        } else {
            g.setColor(9606291);

            g.setFont(UiHelper.font20Plain);

            g.drawString(text, background.getMiddleX() - 1, background.getMiddleY() - 4 - (UiHelper.font20Plain.height >> 1),
                    17);

            // The canvas font is put back after the caption so that later drawing with g uses it
            // again.
            g.setFont(GameCanvas.font);
        }

    }
}
