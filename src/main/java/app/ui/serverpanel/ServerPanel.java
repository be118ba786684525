/*
 * A notice panel drawn beside the server list. It paints a frame image, a header image inset 38
 * pixels and a 345 by 329 scroll panel, and forwards pointer drags, presses and releases to that
 * scroll panel. moveTo keeps the scroll panel at the same offset from the panel's origin.
 */
package app.ui.serverpanel;

import game.ui.RichText;
import game.ui.UiHelper;

import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public class ServerPanel extends Widget {
    public GameImage frameImage;
    public GameImage afficheImage;
    public RichText label;
    public VerticalScrollPanel list;
    public boolean visible;

    public ServerPanel(int x, int y) {
        this.visible = true;
        this.frameImage = loadImage("frame1.png", 36);
        this.afficheImage = loadImage("affiche.png", 36);
        this.posX = x;
        this.posY = y;
        this.width3 = 415;
        this.height3 = 449;
        this.anchor = 20;
        // The scroll area sits 38 pixels right of and 105 pixels below the panel's origin, inside
        // the 415 by 449 frame.
        this.list = new VerticalScrollPanel(x + 38, y + 105, 345, 329, 20);
        // The label wraps to the scroll panel's width and uses white text.
        this.label = new RichText(UiHelper.font16Plain, "", this.list.width3, 6);
        this.label.baseColor = 16777215;
    }

    public void moveTo(int x, int y) {
        this.posX = x;
        this.posY = y;
        // This moves the scroll panel through position() with the same 38 and 105 offsets used in
        // the constructor.
        this.list.position(this.posX + 38, this.posY + 105, 20);
    }

    @Override
    public void paint(BitmapGraphics bitmapGraphics) {
        // Hiding the panel skips drawing only; the pointer handlers below still forward events.
        if (this.visible) {
            bitmapGraphics.drawImageAnchored(this.frameImage, getLeft(), getTop(), 20);
            bitmapGraphics.drawImageAnchored(this.afficheImage, getLeft() + 38, getTop() + 20, 20);
            this.list.paint(bitmapGraphics);
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        this.list.pointerDragged(x, y);
    }

    @Override
    public void pointerPressed(int x, int y) {
        // Only presses are limited to the scroll area. Drags and releases are always forwarded, so
        // a gesture that leaves the area still ends in the panel.
        if (this.list.contains(x, y)) {
            this.list.pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        this.list.pointerReleased(x, y);
    }
}
