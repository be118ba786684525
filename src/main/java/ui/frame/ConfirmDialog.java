/*
 * Shows a two-choice dialog: a background box split into a left confirm half and a right cancel
 * half, with a selector box behind the chosen half and a text label centred in each half. paint
 * lays out every part around the dialog's middle on each call, so the button rectangles that the
 * pointer methods hit-test are the ones from the last paint. A press followed by a release inside
 * the same button updates the selection through select and then calls the listener's confirm or
 * cancel.
 */
package ui.frame;

import HD.screen.connect.ConfirmAndCancelEventConnect;
import game.ui.RichText;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;

public class ConfirmDialog extends Widget {
    public ShapeWidget background;
    public ConfirmAndCancelEventConnect listener;
    public RichText noLabel;
    public TransformedImageItem noButton;
    public RichText yesLabel;
    public TransformedImageItem yesButton;
    public ShapeWidget selector;
    public boolean yesSelected = true;

    /**
     * Each button is half the dialog's width and its full height. The selector is 8 pixels
     * narrower and 4 pixels shorter than a half, which leaves a margin around it.
     */
    public ConfirmDialog(String yesText, String noText, int w, int h) {
        setBounds(this.posX, this.posY, w, h, this.anchor);
        this.background = new ShapeWidget(this.width3, this.height3, 1056964608);
        this.yesButton = new TransformedImageItem(null, this.background.width3 >> 1, this.background.height3);
        this.noButton = new TransformedImageItem(null, this.background.width3 >> 1, this.background.height3);
        this.selector = new ShapeWidget((this.width3 / 2) - 8, this.height3 - 4, 1073709056);
        this.yesLabel = new RichText(UiHelper.font14Plain, yesText);
        this.yesLabel.baseColor = 16777215;
        this.noLabel = new RichText(UiHelper.font14Plain, noText);
        this.noLabel.baseColor = 8750469;
    }

    /**
     * Swaps the two label colours and effect modes so the chosen label gets mode 0 and the other
     * gets mode 3, then restarts both labels' effect ticks.
     */
    public void select(boolean yes) {
        this.yesSelected = yes;
        this.yesLabel.effectMode = yes ? 0 : 3;
        int noColor = 8750469;
        this.yesLabel.baseColor = yes ? 16777215 : 8750469;
        this.yesLabel.effectTick = 0;
        this.noLabel.effectMode = !yes ? 0 : 3;
        if (!yes) {
            noColor = 16777215;
        }
        this.noLabel.baseColor = noColor;
        this.noLabel.effectTick = 0;
    }

    @Override // ui.frame.Widget
    public void paint(BitmapGraphics g) {
        this.background.position(getMiddleX(), getMiddleY(), 3);
        this.background.paint(g);
        this.yesButton.position(getMiddleX(), getMiddleY(), 10);
        this.yesButton.paint(g);
        this.noButton.position(getMiddleX(), getMiddleY(), 6);
        this.noButton.paint(g);
        // The selector's inner edge sits 4 pixels from the middle. With width 200 the selector is
        // 92 wide and spans middle−96 to middle−4, or the mirror of that, leaving a 4-pixel margin
        // on both sides of the half.
        if (this.yesSelected) {
            this.selector.position(getMiddleX() - 4, getMiddleY(), 10);
        } else {
            this.selector.position(getMiddleX() + 4, getMiddleY(), 6);
        }
        this.selector.paint(g);
        // Each label is centred on the middle of its own half, a quarter of the dialog's width
        // from the dialog's centre.
        this.yesLabel.position(getMiddleX() - (this.width3 / 4), getMiddleY(), 3);
        this.yesLabel.paint(g);
        this.noLabel.position(getMiddleX() + (this.width3 / 4), getMiddleY(), 3);
        this.noLabel.paint(g);
    }

    @Override // ui.frame.Widget
    public void pointerPressed(int px, int py) {
        if (this.yesButton.contains(px, py)) {
            this.yesButton.pressed = true;
        } else if (this.noButton.contains(px, py)) {
            this.noButton.pressed = true;
        }
    }

    @Override // ui.frame.Widget
    public void pointerReleased(int px, int py) {
        if (this.yesButton.pressed && this.yesButton.contains(px, py)) {
            select(true);
            if (this.listener != null) {
                this.listener.confirm();
            }
        } else if (this.noButton.pressed && this.noButton.contains(px, py)) {
            select(false);
            if (this.listener != null) {
                this.listener.cancel();
            }
        }
        // Both flags are cleared on every release, so a new press is needed before the next
        // action.
        this.yesButton.pressed = false;
        this.noButton.pressed = false;
    }
}
