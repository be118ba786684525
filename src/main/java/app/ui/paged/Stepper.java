/*
 * Shows a number between a minus and a plus button and leaves the value to subclasses: the label
 * is refreshed from getValue on every paint, and the buttons call onDecrease and onIncrease. Input
 * follows a press-then-release cycle. Pressing arms at most one button, minus first, and releasing
 * runs that button's action only if it was armed and still contains the point, then disarms both.
 * No scaling is applied, so pointer coordinates are used as given.
 */
package app.ui.paged;

import app.loading.GameMain;
import app.digits.SymbolDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.GameCanvas;
import game.sound.SoundEffects;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public abstract class Stepper extends Widget {
    public ActionButton minusButton = new MinusButton();
    public ActionButton plusButton = new PlusButton();
    public SymbolDisplay label = new SymbolDisplay();

    public abstract int getValue();

    public abstract void onDecrease();

    public abstract void onIncrease();

    public Stepper(int width) {
        // The height comes from the minus button, which the field initialisers have already built.
        setBounds(this.posX, this.posY, width, this.minusButton.height3, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        // Buttons are re-anchored to the current edges on every paint, so moving or resizing the
        // widget needs no extra step.
        this.minusButton.position(getLeft(), getMiddleY(), 6);
        this.minusButton.paint(g);
        this.plusButton.position(getRight(), getMiddleY(), 10);
        this.plusButton.paint(g);
        this.label.setText(String.valueOf(getValue()));
        this.label.position(getMiddleX(), getMiddleY(), 3);
        this.label.paint(g);
    }

    @Override
    public void pointerPressed(int x, int y) {
        if (this.minusButton.contains(x, y)) {
            this.minusButton.push(true);
        } else if (this.plusButton.contains(x, y)) {
            this.plusButton.push(true);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        ActionButton actionButton = this.minusButton;
        if (actionButton.pressed && actionButton.contains(x, y)) {
            this.minusButton.action();
        } else {
            ActionButton actionButton2 = this.plusButton;
            if (actionButton2.pressed && actionButton2.contains(x, y)) {
                this.plusButton.action();
            }
        }
        this.minusButton.push(false);
        this.plusButton.push(false);
    }

    public class MinusButton extends ActionButton {
        public TransformedImageItem icon = new TransformedImageItem(loadImage("amount_minus_small.png", 5));

        public MinusButton() {
            TransformedImageItem transformedImageItem = this.icon;
            setBounds(this.posX, this.posY, transformedImageItem.width3, transformedImageItem.height3, this.anchor);
        }

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            Stepper.this.onDecrease();
        }

        @Override
        public void paint(BitmapGraphics g) {
            // While pressed, the minus icon moves 2 pixels left and the plus icon 2 pixels right,
            // each toward the outer side of the widget.
            if (this.pressed) {
                this.icon.position(getMiddleX() - 2, getMiddleY(), 3);
            } else {
                this.icon.position(getMiddleX(), getMiddleY(), 3);
            }
            this.icon.paint(g);
        }
    }

    public class PlusButton extends ActionButton {
        public TransformedImageItem icon;

        public PlusButton() {
            GameImage img = loadImage("amount_plus_small.png", 5);
            // The plus icon is the asset drawn into a fresh bitmap of equal size through
            // GameCanvas.flipper with mode 1, as PagedView does for its next arrow.
            GameImage clone = GameMain.createBitmapImage(img.width, img.height);
            GameCanvas.flipper.drawImage(clone.onLoaded(), img, 0, 0, 1);
            this.icon = new TransformedImageItem(clone, 0, 0, 20);
            TransformedImageItem transformedImageItem = this.icon;
            setBounds(this.posX, this.posY, transformedImageItem.width3, transformedImageItem.height3, this.anchor);
        }

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            Stepper.this.onIncrease();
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
