/*
 * Shows a dialog in which the user picks an amount for a unit, then confirms or cancels it. The
 * dialog draws a Banner background and lays a DialogContent over it. The content holds a
 * ValueSelector, a label reading "amount/xpValue", and cancel and confirm buttons; each button
 * plays a sound and calls the enclosing dialog's abstract onCancel or onConfirm. Pointer events
 * pass from the dialog to the content and from there to the selector or a button. getValue reads
 * the selector's current amount.
 */
package app.prop.ui;

import app.digits.HexDigitDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.unit.Unit;
import ui.button.ActionButton;
import ui.frame.Widget;

public abstract class ConfirmDialog extends Widget {
   public Banner background;
   public DialogContent content;
   /**
    * Optional; it stays null unless assigned from outside, and paint skips it while null.
    */
   public RichText badge;

   public ConfirmDialog(Unit unit) {
      this.background = new Banner();
      this.content = new ConfirmDialog.DialogContent(unit);
      // The dialog takes its size from the banner's width3 and height3, so it is exactly as large
      // as its background.
      this.setBounds(this.posX, this.posY, this.background.width3, this.background.height3, this.anchor);
   }

   public int getValue() {
      return this.content.selector.amount;
   }

   @Override
   public void paint(BitmapGraphics graphics) {
      // The background is placed on every paint before anything else, because the content and the
      // badge are both positioned from the background's coordinates.
      this.background.position(this.getMiddleX(), this.getMiddleY(), 3);
      this.background.paint(graphics);
      if (this.content != null) {
         this.content.position(this.background.getMiddleX(), this.background.getMiddleY(), 3);
         this.content.paint(graphics);
      }

      if (this.badge != null) {
         // The badge sits 32 px right of and 16 px below the background's top-left corner.
         this.badge.position(this.background.getLeft() + 32, this.background.getTop() + 16, 20);
         this.badge.paint(graphics);
      }

   }

   @Override
   public void pointerDragged(int x, int y) {
      // Drags go to the selector without a bounds check, so a drag that moves outside the dialog
      // still reaches it.
      this.content.selector.pointerDragged(x, y);
   }

   @Override
   public void pointerPressed(int x, int y) {
      // Only presses inside the content are forwarded, but releases always are. A button pressed
      // inside and released outside therefore still has its pushed state cleared.
      if (this.content.contains(x, y)) {
         this.content.pointerPressed(x, y);
      }

   }

   @Override
   public void pointerReleased(int x, int y) {
      this.content.pointerReleased(x, y);
   }

   public abstract void onCancel();

   public abstract void onConfirm();

   public class DialogContent extends Widget {
      public ValueSelector selector;
      public HexDigitDisplay titleLabel;
      public ActionButton confirmButton;
      public ActionButton cancelButton;

      public DialogContent(Unit unit) {
         // The selector is created first because the label's initial text reads selector.amount.
         // For example, amount 1 with xpValue 10 gives "1/10".
         this.selector = new ConfirmDialog.DialogContent.ValueSelector(unit);
         this.titleLabel = new HexDigitDisplay(this.selector.amount + "/" + unit.xpValue);
         this.confirmButton = new ConfirmDialog.DialogContent.ConfirmButton();
         this.cancelButton = new ConfirmDialog.DialogContent.CancelButton();
         // The content has a fixed 670 by 96 size, independent of the banner.
         this.setBounds(this.posX, this.posY, 670, 96, this.anchor);
      }

      @Override
      public void onLoaded() {
         if (this.selector != null) {
            this.selector.onLoaded();
         }

         if (this.titleLabel != null) {
            this.titleLabel.onLoaded();
         }

         if (this.confirmButton != null) {
            this.confirmButton.onLoaded();
         }

         if (this.cancelButton != null) {
            this.cancelButton.onLoaded();
         }

      }

      @Override
      public void paint(BitmapGraphics graphics) {
         // The selector goes at the content's bottom-left. The label is placed relative to the
         // selector, 96 px left of its right edge and 8 px above its top, so the selector must be
         // positioned before it.
         this.selector.position(this.getLeft(), this.getBottom(), 36);
         this.selector.paint(graphics);
         this.titleLabel.position(this.selector.getRight() - 96, this.selector.getTop() - 8, 40);
         this.titleLabel.paint(graphics);
         // Cancel sits at the content's right edge. Confirm is placed 24 px left of cancel at the
         // same middle height, which needs cancel positioned first.
         this.cancelButton.position(this.getRight(), this.getMiddleY(), 10);
         this.cancelButton.paint(graphics);
         this.confirmButton.position(this.cancelButton.getLeft() - 24, this.cancelButton.getMiddleY(), 10);
         this.confirmButton.paint(graphics);
      }

      @Override
      public void pointerDragged(int x, int y) {
         this.selector.pointerDragged(x, y);
      }

      @Override
      public void pointerPressed(int x, int y) {
         // The checks run in the order selector, cancel, confirm, and only the first hit receives
         // the press. A button press only marks the button pushed; its action waits for the
         // release.
         if (this.selector.contains(x, y)) {
            this.selector.pointerPressed(x, y);
         } else if (this.cancelButton.contains(x, y)) {
            this.cancelButton.push(true);
         } else if (this.confirmButton.contains(x, y)) {
            this.confirmButton.push(true);
         }

      }

      @Override
      public void pointerReleased(int x, int y) {
         // A button acts only if it was pushed by the earlier press and the release is still
         // inside it. Both buttons are then unpushed whatever happened, so a press dragged off a
         // button does nothing.
         this.selector.pointerReleased(x, y);
         if (this.cancelButton.pressed && this.cancelButton.contains(x, y)) {
            this.cancelButton.action();
         } else if (this.confirmButton.pressed && this.confirmButton.contains(x, y)) {
            this.confirmButton.action();
         }

         this.confirmButton.push(false);
         this.cancelButton.push(false);
      }

      public class CancelButton extends FrameButton {
         @Override
         public void action() {
            // Plays sound id 3 before handing control to the dialog's onCancel.
            SoundEffects.play((byte)3, 1);
            ConfirmDialog.this.onCancel();
         }

         @Override
         public GameImage createIcon() {
            return this.loadImage("word_cancel.png", 7);
         }
      }

      public class ConfirmButton extends FrameButton {
         @Override
         public void action() {
            // Plays sound id 4, then calls onConfirm. Releasing a button does not change the
            // selector's amount, so getValue returns the chosen amount inside onConfirm.
            SoundEffects.play((byte)4, 1);
            ConfirmDialog.this.onConfirm();
         }

         @Override
         public GameImage createIcon() {
            return this.loadImage("word_confirm.png", 7);
         }
      }

      public class ValueSelector extends AmountSelector {
         public Unit data;

         public ValueSelector(Unit data) {
            // The selector is built with 1 and xpValue - 1, for example 1 and 9 for a unit whose
            // xpValue is 10.
            super(1, data.xpValue - 1);
            this.data = data;
         }

         /**
          * Each of the four selector callbacks rebuilds the label from the current amount, keeping
          * the "amount/xpValue" text in step with the selector. For example, the label reads
          * "4/10" after moving to 4.
          */
         @Override
         public void onWheelDragged() {
            DialogContent.this.titleLabel.setText(this.amount + "/" + this.data.xpValue);
         }

         @Override
         public void onDecrement() {
            DialogContent.this.titleLabel.setText(this.amount + "/" + this.data.xpValue);
         }

         @Override
         public void onIncrement() {
            DialogContent.this.titleLabel.setText(this.amount + "/" + this.data.xpValue);
         }

         @Override
         public void onWheelPressed() {
            DialogContent.this.titleLabel.setText(this.amount + "/" + this.data.xpValue);
         }
      }
   }
}
