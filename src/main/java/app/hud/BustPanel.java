/*
 * Draws one selectable character bust made of several parts: a red or blue back plate, a rotating
 * halo while selected, the face from the figure's data, and an optional mercenary word, battle
 * icon and star overlay. The constructor builds the fixed parts and calls refreshIcons for the
 * optional ones. paint places every part relative to the plate or bust, so only the panel's own
 * position has to be set from outside.
 */
package app.hud;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui.widget.FaceWidget;
import game.effect.StarEffect;
import game.mail.BaseStats;
import ui.frame.RotatingImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.pager.SelectableItem;

public class BustPanel extends SelectableItem {

    public TransformedImageItem mercenaryWord;
    public RotatingImage halo;
    public TransformedImageItem backPlate;
    public TransformedImageItem battleIcon;
    public FaceWidget bust;
    public StarEffect overlay;

    public boolean isBlue;
    public boolean selected;

    public FigureInfo figure;
    public BaseStats statusSource;

    public BustPanel(FigureInfo figureInfo, boolean isBlue, int width, int height) {

        this.figure = figureInfo;

        this.isBlue = isBlue;

        // Index 2 of the figure's stats is the half-body entry that FigureInfo documents.
        bust = new FaceWidget(figureInfo.stats[2], false);

        backPlate = new TransformedImageItem(loadImage(isBlue ? "bust_back_blue.png" : "bust_back_red.png",
                5));

        GameImage illumination = loadImage("bust_back_halo.png", 4);

        // The halo rotates around its centre, at half the image width and height.
        halo = new RotatingImage(illumination, 0, 15, illumination.width >> 1, illumination.height >> 1);

        // Only figures with a positive count get a star overlay, and paint skips it while it stays
        // null.
        if (figureInfo.count > 0) {
            overlay = new StarEffect(figureInfo.count, (byte) 0);
        }

        refreshIcons();

        setBounds(posX, posY, width, height, anchor);
    }


    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;

        // Unselected busts are drawn grayed, and the same flag decides whether paint shows the
        // halo.
        if (selected) {
            bust.setGray(false);
        } else {
            bust.setGray(true);
        }

    }

    /**
     * Can be called again after isBlue or figure.kind change. Each icon is created only when it is
     * missing and is dropped when its condition fails: red panels get the mercenary word, and kind
     * 1 gets the battle icon.
     */
    public void refreshIcons() {
        if (!isBlue) {
            if (mercenaryWord == null)
                mercenaryWord = new TransformedImageItem(loadImage("word_mercenary.png", 7));
        } else {
            mercenaryWord = null;
        }

        if (figure.kind == 1) {
            if (battleIcon == null)
                battleIcon = new TransformedImageItem(loadImage("battle_icon.png", 6));
        } else {
            battleIcon = null;
        }
    }

    @Override
    public void paint(BitmapGraphics g) {
        // A pressed bust shifts its plate one pixel right and down, and the halo and face follow
        // because they are placed from the plate.
        if (pressed) {
            backPlate.position(getMiddleX() + 1, getMiddleY() + 17, 3);
        } else {
            backPlate.position(getMiddleX(), getMiddleY() + 16, 3);
        }

        backPlate.paint(g);

        if (selected) {
            halo.position(backPlate.getMiddleX() - 4, backPlate.getMiddleY() - 4, 3);
            halo.paint(g);
        }

        bust.position(backPlate.getMiddleX() - 4, backPlate.getMiddleY() - 4, 3);
        bust.paint(g);

        if (mercenaryWord != null) {
            // With a battle icon present, the word moves 8 pixels right and the icon is pinned to
            // the word's left edge.
            if (battleIcon != null) {
                mercenaryWord.position(bust.getMiddleX() + 8, bust.getTop() -4, 17);
                battleIcon.position(mercenaryWord.getLeft(), mercenaryWord.getMiddleY(), 10);
                battleIcon.paint(g);
            } else {
                mercenaryWord.position(bust.getMiddleX(), bust.getTop() - 4, 17);
            }

            mercenaryWord.paint(g);
        }


        if (overlay != null) {
            overlay.position(bust.getLeft(), bust.getBottom(), 36);
            overlay.paint(g);
        }

    }

    @Override
    public void onLoaded() {
        Widget part;
        part = backPlate;
        if (part != null) {
            part.onLoaded();
        }
        part = halo;
        if (part != null) {
            part.onLoaded();
        }
        part = bust;
        if (part != null) {
            part.onLoaded();
        }
    }
}
