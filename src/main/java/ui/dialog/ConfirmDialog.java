/*
 * Builds a two-button dialog sized to a Divider panel, with confirm and cancel buttons near the
 * panel's bottom. pointerPressed pushes the button under the pointer. pointerReleased fires that
 * button only if it is still pushed and still under the pointer, then clears both buttons. Each
 * button plays a sound effect and then calls the dialog's abstract onConfirm or onCancel hook.
 */
package ui.dialog;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.ShapeWidget;
import ui.frame.Widget;
import game.sound.SoundEffects;
import app.prop.ui.Divider;
import app.prop.ui.FrameButton;
import ui.button.ActionButton;

/**
 * A panel with a confirm and a cancel button. Subclasses decide what each does: confirm calls
 * onConfirm and cancel calls onCancel.
 */
public abstract class ConfirmDialog extends Widget {
    public ShapeWidget tooltip;
    public Divider panel;
    public ActionButton confirmButton;
    public ActionButton cancelButton;

    public ConfirmDialog(int x, int y, int anchor) {
        super();

        Divider panel = new Divider(168);
        this.panel = panel;
        this.panel.posX = x;
        this.panel.posY = y;
        this.panel.anchor = anchor;

        // The panel must be positioned before this point, because both buttons are placed from its
        // middle and bottom: with a middle X of 200 and a bottom of 300, confirm sits at (184,
        // 292) and cancel at (216, 292).
        this.confirmButton = new ConfirmButton(this.panel.getMiddleX() - 16, this.panel.getBottom() - 8, 40);
        this.cancelButton = new CancelButton(this.panel.getMiddleX() + 16, this.panel.getBottom() - 8, 36);

        // The dialog takes the size of its panel.
        int w = this.panel.width3;
        int h = this.panel.height3;
        this.posX = x;
        this.posY = y;
        this.width3 = w;
        this.height3 = h;
        this.anchor = anchor;
    }

    /**
     * Forwards the loaded notification to the panel and to both buttons, skipping any that is
     * null.
     */
    @Override
    public void onLoaded() {
        Widget panelRef = this.panel;
        if (panelRef != null) {
            panelRef.onLoaded();
        }

        Widget confirmRef = this.confirmButton;
        if (confirmRef != null) {
            confirmRef.onLoaded();
        }

        Widget cancelRef = this.cancelButton;
        if (cancelRef != null) {
            cancelRef.onLoaded();
        }
    }

    /**
     * Returns the point halfway between the dialog's top and the confirm button's top, which is
     * where paint puts the tooltip: a top of 100 and a button top of 180 give a delta of 80 and a
     * result of 140.
     */
    public int getSeparatorY() {
        int delta = this.confirmButton.getTop() - this.getTop();
        return this.getTop() + (delta >> 1);
    }

    @Override
    public void paint(BitmapGraphics g) {
        this.panel.paint(g);
        this.confirmButton.paint(g);
        this.cancelButton.paint(g);
        // The tooltip is repositioned on every paint, so it follows the panel if the panel moves.
        if (this.tooltip != null) {
            this.tooltip.position(this.panel.getMiddleX(), this.getSeparatorY(), 3);
            this.tooltip.paint(g);
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        // Confirm is tested first, so where the two hit areas overlap only confirm is pushed.
        if (this.confirmButton.contains(x, y)) {
            this.confirmButton.push(true);
        } else if (this.cancelButton.contains(x, y)) {
            this.cancelButton.push(true);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        // A press that started elsewhere, or that slid off the button, fires nothing, because the
        // button must be both pressed and under the pointer.
        if (this.confirmButton.pressed && this.confirmButton.contains(x, y)) {
            this.confirmButton.action();
        } else if (this.cancelButton.pressed && this.cancelButton.contains(x, y)) {
            this.cancelButton.action();
        }

        // Both buttons are unpushed on every release, so no pushed state carries into the next
        // press.
        this.confirmButton.push(false);
        this.cancelButton.push(false);
    }

    public abstract void onCancel();

    public abstract void onConfirm();

    public class CancelButton extends FrameButton {
        public CancelButton(int x, int y, int anchor) {
            super();
            this.posX = x;
            this.posY = y;
            this.anchor = anchor;
        }

        @Override
        public void action() {
            SoundEffects.play((byte) 3, 1);
            ConfirmDialog.this.onCancel();
        }

        @Override
        public GameImage createIcon() {
            return ConfirmDialog.this.loadImage("word_cancel.png", 7);
        }
    }

    public class ConfirmButton extends FrameButton {
        public ConfirmButton(int x, int y, int anchor) {
            super();
            this.posX = x;
            this.posY = y;
            this.anchor = anchor;
        }

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            ConfirmDialog.this.onConfirm();
        }

        @Override
        public GameImage createIcon() {
            return ConfirmDialog.this.loadImage("word_confirm.png", 7);
        }
    }
}
