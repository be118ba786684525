/*
 * Draws a name strip with an optional name text and badge placed relative to it; both are set from
 * outside and are skipped while null.
 */
package app.hud;

import app.graphics.BitmapGraphics;
import game.effect.WordEffect;
import game.ui.RichText;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class NamePanel extends Widget {
    public TransformedImageItem nameStrip;
    public RichText nameText;
    public WordEffect badge;

    public int textColor = 0xFFFFFF;

    public NamePanel() {
        nameStrip = new TransformedImageItem(loadImage("name_strip.png", 5));
        setBounds(posX, posY, nameStrip.width3, nameStrip.height3, anchor);
    }

    @Override
    public void onLoaded() {
        nameStrip.onLoaded();
    }

    @Override
    public void paint(BitmapGraphics g) {
        nameStrip.position(getLeft(), getTop(), 20);
        nameStrip.paint(g);


        if (nameText != null) {
            // The text starts 30 pixels in from the strip's left edge, at its vertical middle.
            nameText.position(nameStrip.getLeft() + 30, nameStrip.getMiddleY(), 6);
            nameText.paint(g);
        }

        if (badge != null) {

            // The badge sits 52 pixels in from the strip's right edge and 18 below its middle.
            badge.position(nameStrip.getRight() - 52, nameStrip.getMiddleY() + 18, 33);
            badge.paint(g);
        }

    }
}
