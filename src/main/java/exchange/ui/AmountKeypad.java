/*
 * Provides a 3-by-4 on-screen number pad for typing an amount. Each KeyButton carries a
 * KeyListener tied to its key name; pressing marks a button, and releasing over it runs the
 * listener, which edits the shared input buffer and reports the parsed, clamped value to the
 * AmountControlEventConnect listener through setNumber, or calls confirm. parseAmount turns the
 * buffer into an int no greater than maxAmount, rewriting the buffer when it clamps. Nothing is
 * typed while that listener is null.
 */
package exchange.ui;

import HD.connect.EventConnect;
import HD.screen.exchange.inferface.AmountControlEventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;
import game.ui.ImageCache;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.tiles.TiledBox;

public class AmountKeypad extends Widget {
    /**
     * Order sets the grid: index i goes to row i/3, so the keys read 1-2-3, 4-5-6, 7-8-9, then
     * clear, 0, confirm. Each name is also the image file loaded for its key.
     */
    public final String[] keyNames = {"code_1", "code_2", "code_3", "code_4", "code_5", "code_6", "code_7", "code_8", "code_9", "code_c", "code_0", "code_confirm"};
    public TransformedImageItem background = new TransformedImageItem(new TiledBox(ImageCache.acquireImage("rect14.png", 5), 300, 288).image);
    public KeyButton[] keys = new KeyButton[this.keyNames.length];
    /**
     * Upper bound for typed values; at its default of 0 any digit clamps to 0.
     */
    public int maxAmount;
    /**
     * Digits typed so far; it is replaced rather than emptied on clear and on clamping.
     */
    public StringBuffer input;
    public AmountControlEventConnect listener;

    public class KeyButton extends ActionButton {
        public EventConnect listener;
        public String keyName;
        public GameImage image;

        public KeyButton(String key) {
            super();
            this.keyName = key;
            this.image = loadImage(this.keyName + ".png", 44);
            setBounds(this.posX, this.posY, this.image.width, this.image.height, this.anchor);
        }

        @Override // ui.button.ActionButton
        public void action() {
            if (this.listener != null) {
                this.listener.action();
            }
        }

        @Override // ui.button.ActionButton, ui.frame.Widget
        public void paint(BitmapGraphics g) {
            // A pressed key draws one pixel right and down.
            if (this.pressed) {
                g.drawImageAnchored(this.image, getMiddleX() + 1, getMiddleY() + 1, 3);
            } else {
                g.drawImageAnchored(this.image, getMiddleX(), getMiddleY(), 3);
            }
        }
    }

    public class KeyListener implements EventConnect {
        public String keyName;

        public KeyListener(String key) {
            this.keyName = key;
        }

        @Override // HD.connect.EventConnect
        public void action() {
            // With no listener the key press is dropped entirely, so the input stays unchanged.
            if (AmountKeypad.this.listener != null) {
                if (this.keyName.equals("code_1")) {
                    AmountKeypad.this.input.append(1);
                    AmountKeypad.this.listener.setNumber(AmountKeypad.this.parseAmount());
                } else if (this.keyName.equals("code_2")) {
                    AmountKeypad.this.input.append(2);
                    AmountKeypad.this.listener.setNumber(AmountKeypad.this.parseAmount());
                } else if (this.keyName.equals("code_3")) {
                    AmountKeypad.this.input.append(3);
                    AmountKeypad.this.listener.setNumber(AmountKeypad.this.parseAmount());
                } else if (this.keyName.equals("code_4")) {
                    AmountKeypad.this.input.append(4);
                    AmountKeypad.this.listener.setNumber(AmountKeypad.this.parseAmount());
                } else if (this.keyName.equals("code_5")) {
                    AmountKeypad.this.input.append(5);
                    AmountKeypad.this.listener.setNumber(AmountKeypad.this.parseAmount());
                } else if (this.keyName.equals("code_6")) {
                    AmountKeypad.this.input.append(6);
                    AmountKeypad.this.listener.setNumber(AmountKeypad.this.parseAmount());
                } else if (this.keyName.equals("code_7")) {
                    AmountKeypad.this.input.append(7);
                    AmountKeypad.this.listener.setNumber(AmountKeypad.this.parseAmount());
                } else if (this.keyName.equals("code_8")) {
                    AmountKeypad.this.input.append(8);
                    AmountKeypad.this.listener.setNumber(AmountKeypad.this.parseAmount());
                } else if (this.keyName.equals("code_9")) {
                    AmountKeypad.this.input.append(9);
                    AmountKeypad.this.listener.setNumber(AmountKeypad.this.parseAmount());
                } else if (this.keyName.equals("code_0")) {
                    // Zero is ignored on an empty buffer, so the amount never gains a leading
                    // zero.
                    if (AmountKeypad.this.input.length() > 0) {
                        AmountKeypad.this.input.append(0);
                        AmountKeypad.this.listener.setNumber(AmountKeypad.this.parseAmount());
                    }
                } else if (this.keyName.equals("code_c")) {
                    // Clearing leaves an empty buffer, which parseAmount cannot parse, so the
                    // listener is told 1.
                    AmountKeypad.this.input = new StringBuffer();
                    AmountKeypad.this.input.append("");
                    AmountKeypad.this.listener.setNumber(AmountKeypad.this.parseAmount());
                } else if (this.keyName.equals("code_confirm")) {
                    // Confirm sends no number; the listener keeps whatever setNumber last
                    // reported.
                    AmountKeypad.this.listener.confirm();
                }
            }
        }
    }

    public AmountKeypad() {
        for (int i = 0; i < this.keys.length; i++) {
            this.keys[i] = new KeyButton(this.keyNames[i]);
            this.keys[i].listener = new KeyListener(this.keys[i].keyName);
        }
        this.input = new StringBuffer();
        this.input.append("");
        setBounds(this.posX, this.posY, this.background.width3, this.background.height3, this.anchor);
    }

    /**
     * Parses the whole buffer. Example with maxAmount 50: input "5" then 7 gives "57", which
     * exceeds 50, so the buffer becomes "50" and 50 is returned; a further 3 makes "503" and
     * clamps to 50 again. Any parse failure, such as an empty buffer or digits beyond the int
     * range, returns 1 and leaves the buffer as it was.
     */
    public int parseAmount() {
        try {
            int amount = Integer.parseInt(this.input.toString());
            if (amount > this.maxAmount) {
                this.input = new StringBuffer(String.valueOf(this.maxAmount));
                return this.maxAmount;
            }
            return amount;
        } catch (Exception e) {
            return 1;
        }
    }

    @Override // ui.frame.Widget
    public void paint(BitmapGraphics g) {
        this.background.position(getLeft(), getTop(), 20);
        this.background.paint(g);
        for (int i = 0; i < this.keys.length; i++) {
            Widget widget = this.keys[i];
            // Columns start at middleX - 96 (middleX - 144 + 48) and rows are 68 pixels apart from
            // top + 42; e.g. index 10, code_0, sits in row 3 at top + 246.
            int cyclicOffset = TextUtil.cyclicOffset(i, 3, 96, (getMiddleX() - 144) + 48);
            widget.position(cyclicOffset, (getTop() + 8 + 34) + ((i / 3) * 68), 3);
            this.keys[i].paint(g);
        }
    }

    @Override // ui.frame.Widget
    public void pointerPressed(int pointerX, int pointerY) {
        // Only the first key under the pointer is marked; nothing fires until release.
        for (int i = 0; i < this.keys.length; i++) {
            if (this.keys[i].contains(pointerX, pointerY)) {
                this.keys[i].pressed = true;
                return;
            }
        }
    }

    @Override // ui.frame.Widget
    public void pointerReleased(int pointerX, int pointerY) {
        // A key fires only if it was pressed and the release is still inside it; every key's
        // pressed flag is then cleared, so sliding off a key cancels it.
        for (int i = 0; i < this.keys.length; i++) {
            if (this.keys[i].pressed && this.keys[i].contains(pointerX, pointerY)) {
                this.keys[i].action();
            }
            this.keys[i].pressed = false;
        }
    }
}
