/*
 * Provides a page switcher with a previous button, a next button and a "current/total" label,
 * leaving the paging itself to subclasses through onPrevious, onNext, getCurrentPage and onUpdate,
 * which supplies the page total. Until setScale2 is called it paints straight onto the given
 * graphics; after that, every paint renders into an offscreen bitmap and draws that bitmap through
 * a scaling matrix. The pointer handlers map touches back into bitmap coordinates using the scale
 * and the offset stored by the last paint. Hit tests therefore only line up after a paint at the
 * current position.
 */
package app.ui.paged;

import android.graphics.Matrix;

import app.loading.GameMain;
import app.digits.HexDigitDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.GameCanvas;
import game.sound.SoundEffects;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public abstract class PagedView extends Widget {
    public ActionButton prevButton = new PrevButton();
    public ActionButton nextButton = new NextButton();
    public HexDigitDisplay pageLabel = new HexDigitDisplay();
    public GameImage pageImage;
    public BitmapGraphics canvas;
    public Matrix matrix;
    public float scaleX;
    public float scaleY;
    public int offsetX;
    public int offsetY;

    public abstract void onNext();

    public abstract void onPrevious();

    public abstract int onUpdate();

    public abstract int getCurrentPage();

    public PagedView(int width) {
        // Field initialisers run before this body, so prevButton already exists and the view can
        // take its height.
        setBounds(this.posX, this.posY, width, this.prevButton.height3, this.anchor);
    }

    /**
     * Sizes the offscreen bitmap from the current bounds plus 4 pixels of width, then resets the
     * bounds to that bitmap scaled. For example, width 100, height 30 and scales of 0.5 give a 104
     * by 30 bitmap and 52 by 15 bounds.
     */
    public void setScale2(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.pageImage = GameMain.createBitmapImage(this.width3 + 4, this.height3);
        this.canvas = this.pageImage.onLoaded();
        this.matrix = new Matrix();
        this.matrix.setScale(this.scaleX, this.scaleY);
        int newWidth = (int) (this.pageImage.width * scaleX);
        int newHeight = (int) (this.pageImage.height * scaleY);
        setBounds(this.posX, this.posY, newWidth, newHeight, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        GameImage gameImage = this.pageImage;
        if (gameImage == null) {
            this.prevButton.position(getLeft(), getMiddleY(), 6);
            this.prevButton.paint(g);
            this.nextButton.position(getRight(), getMiddleY(), 10);
            this.nextButton.paint(g);
            // getCurrentPage() is shown 1-based, and the total is at least 1, so an empty list reads
            // "1/1".
            this.pageLabel.setText((getCurrentPage() + 1) + "/" + Math.max(1, onUpdate()));
            this.pageLabel.position(getMiddleX(), getMiddleY(), 3);
            this.pageLabel.paint(g);
            return;
        }
        // Draw into the offscreen page image, then blit it scaled
        this.prevButton.position(2, gameImage.height >> 1, 6);
        this.prevButton.paint(this.canvas);
        ActionButton actionButton = this.nextButton;
        GameImage gameImage2 = this.pageImage;
        actionButton.position(gameImage2.width - 2, gameImage2.height >> 1, 10);
        this.nextButton.paint(this.canvas);
        this.pageLabel.setText((getCurrentPage() + 1) + "/" + Math.max(1, onUpdate()));
        HexDigitDisplay hexDigitDisplay = this.pageLabel;
        GameImage gameImage3 = this.pageImage;
        hexDigitDisplay.position(gameImage3.width >> 1, gameImage3.height >> 1, 3);
        this.pageLabel.paint(this.canvas);
        // The offset is stored for the pointer handlers, which subtract it before undoing the
        // scale.
        this.offsetX = getLeft();
        this.offsetY = getTop();
        g.translate(this.offsetX, this.offsetY);
        g.drawImageWithMatrix(this.pageImage, this.matrix);
        g.translate(-this.offsetX, -this.offsetY);
        // The bitmap canvas is cleared only after it has been drawn, so each paint rebuilds its
        // contents.
        this.canvas.clear();
    }

    @Override
    public void pointerPressed(int x, int y) {
        if (this.matrix != null) {
            // Screen to bitmap: with offset 100 and scale 0.5, x = 140 becomes (140 - 100) / 0.5 =
            // 80.
            x = (int) ((x - this.offsetX) / this.scaleX);
            y = (int) ((y - this.offsetY) / this.scaleY);
        }
        // Prev is tested first, so if both areas contain the point only prev is pushed.
        if (this.prevButton.contains(x, y)) {
            this.prevButton.push(true);
        } else if (this.nextButton.contains(x, y)) {
            this.nextButton.push(true);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        if (this.matrix != null) {
            x = (int) ((x - this.offsetX) / this.scaleX);
            y = (int) ((y - this.offsetY) / this.scaleY);
        }
        // An action fires only for a button that was pushed on press and still contains the
        // release point, so sliding off cancels it.
        ActionButton actionButton = this.prevButton;
        if (actionButton.pressed && actionButton.contains(x, y)) {
            this.prevButton.action();
        } else {
            ActionButton actionButton2 = this.nextButton;
            if (actionButton2.pressed && actionButton2.contains(x, y)) {
                this.nextButton.action();
            }
        }
        // Both buttons are released on every release, whether or not an action fired.
        this.prevButton.push(false);
        this.nextButton.push(false);
    }

    public class PrevButton extends ActionButton {
        public TransformedImageItem icon;

        public PrevButton() {
            this.icon = new TransformedImageItem(loadImage("arrowbtn.png", 5));
            TransformedImageItem transformedImageItem = this.icon;
            setBounds(this.posX, this.posY, transformedImageItem.width3, transformedImageItem.height3, this.anchor);
        }

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            // The prev button calls onPrevious.
            PagedView.this.onPrevious();
        }

        @Override
        public void paint(BitmapGraphics g) {
            if (this.pressed) {
                this.icon.position(getMiddleX() - 2, getMiddleY(), 3);
            } else {
                this.icon.position(getMiddleX(), getMiddleY(), 3);
            }
            this.icon.paint(g);
        }
    }

    public class NextButton extends ActionButton {
        public TransformedImageItem icon;

        public NextButton() {
            GameImage base = loadImage("arrowbtn.png", 5);
            // The next icon is the same arrow asset drawn into a new bitmap of equal size through
            // GameCanvas.flipper with mode 1, so no separate image file is loaded.
            GameImage rotated = GameMain.createBitmapImage(base.width, base.height);
            GameCanvas.flipper.drawImage(rotated.onLoaded(), base, 0, 0, 1);
            this.icon = new TransformedImageItem(rotated, 0, 0, 20);
            TransformedImageItem transformedImageItem = this.icon;
            setBounds(this.posX, this.posY, transformedImageItem.width3, transformedImageItem.height3, this.anchor);
        }

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            // The next button calls onNext.
            PagedView.this.onNext();
        }

        @Override
        public void paint(BitmapGraphics g) {
            if (this.pressed) {
                this.icon.position(getMiddleX() + 2, getMiddleY(), 3);
            } else {
                this.icon.position(getMiddleX(), getMiddleY(), 3);
            }
            this.icon.paint(g);
        }
    }
}
