/*
 * Pops up a titled description in a fixed-width tiled frame centered over a dimmed screen, with
 * the title above a divider line and the wrapped text below it. A press and a release that both
 * land outside the frame close it.
 */
package app.character.ui;

import app.graphics.BitmapGraphics;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.tiles.TiledBox;

public class ItemInfoPanel extends Screen2 {
    public RichText detailLabel;
    public RichText titleLabel;
    public TransformedImageItem frame;
    public TransformedImageItem divider;
    public boolean dismissArmed;

    public ItemInfoPanel(String title, String description) {
        // Wraps at 432 px, which leaves 24 px on each side of the 480 px frame and matches the
        // divider's 24 px inset.
        this.detailLabel = new RichText(UiHelper.font18Plain, description, 432, 4);
        this.detailLabel.baseColor = 0xffffff;
        // Frame height is the text height plus 72, but never below 120: text 30 px high gives 120,
        // and text 200 px high gives 272.
        TiledBox box = new TiledBox(ImageCache.acquireImage("rect5.png", 5), 480, Math.max(120, this.detailLabel.height3 + 72));
        this.frame = new TransformedImageItem(box.image);
        this.titleLabel = new RichText(UiHelper.font22Plain, title);
        this.titleLabel.baseColor = 0xffffff;
        this.divider = new TransformedImageItem(ImageCache.acquireImage("line13.png", 5));
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);
        this.frame.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.frame.paint(g);
        this.divider.position(this.frame.getLeft() + 24, this.frame.getTop() + 50, 20);
        this.divider.paint(g);
        // Title and text are placed against the divider, 8 px above and 8 px below it, so the
        // divider must be positioned first.
        this.titleLabel.position(this.divider.getLeft(), this.divider.getTop() - 8, 36);
        this.titleLabel.paint(g);
        this.detailLabel.position(this.divider.getLeft(), this.divider.getBottom() + 8, 20);
        this.detailLabel.paint(g);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        this.dismissArmed = !this.frame.contains(x, y);
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.dismissArmed && !this.frame.contains(x, y)) {
            ScreenManager.removeScreen(this);
        }
    }
}
