/*
 * Shows a description as wrapped text in a scrollable list inside a tiled frame, drawn centered
 * over a dimmed screen, with a scroll bar beside the list. Presses and drags go to the list, and a
 * press and a release that both land outside the frame remove the screen.
 */
package app.character.ui;

import app.graphics.BitmapGraphics;
import app.sprite2.ProgressBar;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.tiles.TiledBox;

public class ItemDetailPanel extends Screen2 {
    public VerticalScrollPanel itemList;
    public ProgressBar scrollBar;
    public TransformedImageItem frame;
    public boolean dismissArmed;

    public ItemDetailPanel(String description, int width, int height) {
        TiledBox box = new TiledBox(ImageCache.acquireImage("rect14.png", 5), width, height);
        this.frame = new TransformedImageItem(box.image);
        // The list is inset 48 px from the frame in each dimension, the text wraps to the list's
        // width, and the bar is 5/7 of the list's height: a height of 400 gives a 352 px list and
        // a 251 px bar.
        this.itemList = new VerticalScrollPanel(this.frame.width3 - 48, this.frame.height3 - 48);
        RichText text = new RichText(UiHelper.font18Plain, description, this.itemList.width3, 4);
        text.baseColor = 0xffffff;
        this.itemList.addChild(text);
        this.scrollBar = new ProgressBar(this.itemList.height3 * 5 / 7);
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);
        this.frame.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.frame.paint(g);
        this.itemList.position(this.frame.getMiddleX(), this.frame.getMiddleY(), 3);
        this.itemList.paint(g);
        // Skipped while the list reports empty, since the bar's layout reads getFirstChild().
        if (!this.itemList.isEmpty()) {
            this.scrollBar.position(this.itemList.getRight() + 8, this.itemList.getMiddleY(), 3);
            this.scrollBar.layout(this.itemList.getTop(), this.itemList.getFirstChild().getTop(), this.itemList.contentHeight, this.itemList.height3, this.itemList.getScrollOffset());
            this.scrollBar.paint(g);
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Armed only when the press starts outside the frame; the release must also be outside for
        // the screen to close.
        this.dismissArmed = !this.frame.contains(x, y);
        if (this.itemList.contains(x, y)) {
            this.itemList.pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.dismissArmed && !this.frame.contains(x, y)) {
            ScreenManager.removeScreen(this);
        }
        // Forwarded even when the screen was just removed, so the list always sees the end of a
        // press.
        this.itemList.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        this.itemList.pointerDragged(x, y);
        if (this.itemList.dragging) {
            this.scrollBar.start();
        }
    }
}
