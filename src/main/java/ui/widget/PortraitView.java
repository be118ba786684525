/*
 * Draws a unit's PropIcon over a shadow image inside a fixed 80 by 48 box, whatever the icon's own
 * size.
 */
package ui.widget;

import game.unit.Unit;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

/**
 * Portrait display combining a prop icon with a shadow underneath
 */
public class PortraitView extends Widget {
    public PropIcon body;
    public GameImage shadowImage;

    public PortraitView(Unit item) {
        this.body = new PropIcon(item);
        this.shadowImage = loadImage("prop_shadow.png", 5);
        this.setBounds(this.posX, this.posY, 80, 48, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        // The shadow is painted first, centred 4px above the bottom, so the icon placed from 8px
        // above the bottom is drawn over it.
        g.drawImageAnchored(this.shadowImage, this.getMiddleX(), this.getBottom() - 4, 3);
        this.body.position(this.getMiddleX(), this.getBottom() - 8, 33);
        this.body.paint(g);
    }
}
