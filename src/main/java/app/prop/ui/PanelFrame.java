/*
 * Paints a panel background in four layers, back to front: a fill over the whole area, a second
 * fill over the top half, a 264-pixel-wide fill over the bottom half at the left edge, and a
 * corner image placed at that strip's right edge on the bottom line.
 */
package app.prop.ui;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.ShapeWidget;
import ui.frame.Widget;

public class PanelFrame extends Widget {
    public GameImage cornerImage;
    /**
     * 主背景
     */
    public ShapeWidget fullBackground;
    public ShapeWidget halfBackground;
    public ShapeWidget bottomBackground;

    public PanelFrame(int width, int height) {
        this.setBounds(this.posX, this.posY, width, height, this.anchor);
        this.cornerImage = this.loadImage("corner.png", 5);
        this.fullBackground = new ShapeWidget(width, height, -1728053248);
        // Both half fills use height >> 1, so an odd height rounds down, e.g. 301 gives 150.
        this.halfBackground = new ShapeWidget(width, height >> 1, -452984832);
        this.bottomBackground = new ShapeWidget(264, height >> 1, -452984832);
    }

    @Override
    public void onLoaded() {
        if (this.fullBackground != null) {
            this.fullBackground.onLoaded();
        }

        if (this.halfBackground != null) {
            this.halfBackground.onLoaded();
        }

        if (this.bottomBackground != null) {
            this.bottomBackground.onLoaded();
        }

    }

    @Override
    public void paint(BitmapGraphics g) {
        this.fullBackground.position(this.getLeft(), this.getTop(), 20);
        this.fullBackground.paint(g);
        this.halfBackground.position(this.getLeft(), this.getTop(), 20);
        this.halfBackground.paint(g);
        // The strip is placed from the panel's bottom edge, and the corner image reads the strip's
        // right edge, so the strip must be positioned before the corner is drawn.
        this.bottomBackground.position(this.getLeft(), this.getBottom(), 36);
        this.bottomBackground.paint(g);
        g.drawImageAnchored(this.cornerImage, this.bottomBackground.getRight(), this.getBottom(),
                36);
    }
}
