/*
 * Shows a rounded bar with a title image and a stepper that adjusts an amount between 1 and
 * maxAmount. The inner AmountStepper writes straight into the outer amount field, so the stepper
 * and the control share one value, clamped on each step. Presses in the middle of the stepper,
 * away from its 28-pixel ends, fire the optional listener instead; other presses inside the
 * stepper go to the stepper itself.
 */
package exchange.ui;

import HD.connect.EventConnect;

import app.ui.paged.Stepper;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import app.graphics.BitmapGraphics;

public class AmountControl extends Widget {
    public ShapeWidget bar;
    public EventConnect listener;
    public int maxAmount;
    /**
     * Starts at 1; onDecrease never lets it fall below 1, and onIncrease caps it at maxAmount, so
     * with maxAmount 5 and amount 5 an increase leaves 5.
     */
    public int amount = 1;
    public Stepper stepper = new AmountStepper(160);
    public TransformedImageItem title = new TransformedImageItem(loadImage("word_exchange_amount.png", 7));

    public class AmountStepper extends Stepper {
        public AmountStepper(int width) {
            super(width);
        }

        @Override // app.ui.paged.Stepper
        public void onIncrease() {
            AmountControl.this.amount = Math.min(AmountControl.this.maxAmount, AmountControl.this.amount + 1);
        }

        @Override // app.ui.paged.Stepper
        public void onDecrease() {
            AmountControl.this.amount = Math.max(1, AmountControl.this.amount - 1);
        }

        @Override // app.ui.paged.Stepper
        public int getValue() {
            return AmountControl.this.amount;
        }
    }

    public AmountControl(int maxAmount) {
        setBounds(this.posX, this.posY, 272, 28, this.anchor);
        this.maxAmount = maxAmount;
        this.bar = new ShapeWidget(this.width3, this.height3, 1289397609);
        this.bar.shape = 1;
        this.bar.cornerX = 20;
        this.bar.cornerY = 20;
    }

    @Override // ui.frame.Widget
    public void paint(BitmapGraphics g) {
        this.bar.position(getLeft(), getTop(), 20);
        this.bar.paint(g);
        this.title.position(getLeft() + 16, getMiddleY(), 6);
        this.title.paint(g);
        this.stepper.position(getLeft() + 104, getMiddleY() + 1, 6);
        this.stepper.paint(g);
    }

    @Override // ui.frame.Widget
    public void pointerPressed(int pointerX, int pointerY) {
        // The listener fires only when it exists and the pointer lies strictly inside the stepper,
        // more than 28 pixels from its left and right edges; e.g. a stepper spanning x 100 to 260
        // fires for x 129 to 231. Any other press inside the stepper is handed to it.
        if (this.listener == null || pointerX <= this.stepper.getLeft() + 28 || pointerX >= this.stepper.getRight() - 28 || pointerY <= this.stepper.getTop() || pointerY >= this.stepper.getBottom()) {
            if (this.stepper.contains(pointerX, pointerY)) {
                this.stepper.pointerPressed(pointerX, pointerY);
                return;
            }
            return;
        }
        this.listener.action();
    }

    @Override // ui.frame.Widget
    public void pointerReleased(int pointerX, int pointerY) {
        // Release is forwarded unconditionally, even when the press landed outside the stepper.
        this.stepper.pointerReleased(pointerX, pointerY);
    }
}
