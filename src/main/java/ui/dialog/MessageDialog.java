/*
 * Builds a one-button message box from a Divider panel, a RichText message laid out inside it, a
 * translucent backdrop behind the text, and an OK button at the panel's bottom middle. The
 * backdrop is generated once at construction by filling a blank image and rewriting its alpha, and
 * its size follows the laid-out text. Release over the still-pushed OK button plays a sound and
 * calls the abstract action.
 */
package ui.dialog;

import android.graphics.Bitmap;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import game.sound.SoundEffects;
import app.prop.ui.Divider;
import app.prop.ui.FrameButton;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.button.ActionButton;

import javax.microedition.lcdui.Font;

public abstract class MessageDialog extends Widget {
    public Divider panel2;
    public ActionButton confirmButton;
    public RichText messageText;
    public TransformedImageItem background;

    public MessageDialog(String message, int x, int y, int anchor) {
        super();

        Divider container = new Divider(176);
        this.panel2 = container;
        this.panel2.posX = x;
        this.panel2.posY = y;
        this.panel2.anchor = anchor;

        // The button depends on the panel's position set just above, since it takes the panel's
        // middle X and sits 8 px above the panel's bottom.
        this.confirmButton = new OkButton(this.panel2.getMiddleX(),
                this.panel2.getBottom() - 8,
                33);
        Font font = UiHelper.font22Plain;
        // The text is inset by a sixteenth of the panel width and given three quarters of that
        // width, so a panel 320 wide gives left + 20 and a text width of 240. In textY,
        // subtraction binds tighter than the shift, so a top of 100 and a button top of 300 give
        // 100 + 100 + 8 = 208.
        int textX = this.panel2.getLeft() + (this.panel2.width3 >> 4);
        int textY = this.panel2.getTop() + (this.confirmButton.getTop() - this.panel2.getTop() >> 1) + 8;
        int textWidth = 3 * this.panel2.width3 / 4;

        this.messageText = new RichText(font, message, textX, textY, textWidth, 6, 4);
        this.messageText.baseColor = 16777215;

        int bgWidth = this.panel2.width3;
        // The backdrop height follows the laid-out message, leaving 24 px of total padding around
        // the text.
        int bgHeight = this.messageText.height3 + 24;
        GameImage bgImage = GameImage.createBlank(bgWidth, bgHeight);
        BitmapGraphics bg = bgImage.onLoaded();
        bg.setColor(0);
        bg.fillRect(0, 0, bgWidth, bgHeight);

        // The filled image is copied out as ARGB ints so that the alpha of each pixel can be
        // rewritten.
        Bitmap sourceBitmap = bgImage.pixels;
        int pixelCount = sourceBitmap.getWidth() * sourceBitmap.getHeight();
        int[] pixels = new int[pixelCount];

        sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0,
                sourceBitmap.getWidth(), sourceBitmap.getHeight());

        // Give every pixel a fixed alpha of 0xE5 so the backdrop is slightly translucent.
        for (int i = 0; i < pixels.length; i++) {
            // By operator precedence this is (pixel & 0xFFFFFF) | (229 << 24), so the RGB bits of
            // the fill are kept.
            pixels[i] = pixels[i] & 16777215 | 229 << 24;
        }

        // The edited array is turned into a new ARGB_8888 bitmap, because changes to the int array
        // do not reach the source bitmap.
        Bitmap processedBitmap = Bitmap.createBitmap(pixels, sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        GameImage processedImage = new GameImage(processedBitmap);

        // The backdrop is placed at the panel's middle X and the text's middle Y, with anchor 3.
        int bgX = this.panel2.getMiddleX();
        int bgY = this.messageText.getMiddleY();
        this.background = new TransformedImageItem(processedImage, bgX, bgY, 3);

        int w = this.panel2.width3;
        int h = this.panel2.height3;
        this.posX = x;
        this.posY = y;
        this.width3 = w;
        this.height3 = h;
        this.anchor = anchor;
    }

    @Override
    public void paint(BitmapGraphics g) {
        // The backdrop is drawn after the panel and button and before the text, so the message
        // sits on top of the translucent layer.
        this.panel2.paint(g);
        this.confirmButton.paint(g);
        this.background.paint(g);
        this.messageText.paint(g);
    }

    @Override
    public void pointerPressed(int x, int y) {
        if (this.confirmButton.contains(x, y)) {
            this.confirmButton.push(true);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        // The button fires only when the press began on it and the release is still over it; it is
        // unpushed afterwards in every case.
        if (this.confirmButton.pressed && this.confirmButton.contains(x, y)) {
            this.confirmButton.action();
        }

        this.confirmButton.push(false);
    }

    public abstract void action();

    public class OkButton extends FrameButton {
        public OkButton(int x, int y, int anchor) {
            super();
            this.posX = x;
            this.posY = y;
            this.anchor = anchor;
        }

        @Override
        public void action() {
            // The sound plays before control passes to the dialog's action hook.
            SoundEffects.play((byte) 4, 1);
            MessageDialog.this.action();
        }

        @Override
        public GameImage createIcon() {
            return MessageDialog.this.loadImage("word_confirm.png", 7);
        }
    }
}
