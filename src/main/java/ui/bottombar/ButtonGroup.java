/*
 * Turns the images returned by a subclass's createItems into a row of RectButtons, one 124-pixel
 * slot per array entry, with one button marked selected and pulsing. A press picks the button
 * under the pointer as selected; the release, if still over it, moves the pulse to it and runs its
 * action.
 */
package ui.bottombar;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.prop.ui.RectButton;
import ui.frame.Widget;

public abstract class ButtonGroup extends Widget {
    public RectButton[] items;
    public RectButton selected;

    public abstract GameImage[] createItems();

    public ButtonGroup() {
        // createItems runs inside this constructor, before the subclass's own field initializers,
        // so it must not depend on them.
        GameImage[] bitmaps = createItems();
        this.items = new RectButton[bitmaps.length];
        for (int i = 0; i < this.items.length; i++) {
            // Null images leave empty slots that still take width; the first non-null one starts
            // selected.
            if (bitmaps[i] != null) {
                this.items[i] = new RectButton(bitmaps[i]);
                if (this.selected == null) {
                    this.selected = this.items[i];
                    this.items[i].pulsing = true;
                }
            }
        }
        setBounds(this.posX, this.posY, 124 * this.items.length, 54, this.anchor);
    }

    @Override // ui.frame.Widget
    public void onLoaded() {
        if (this.items != null) {
            for (int i = 0; i < this.items.length; i++) {
                if (this.items[i] != null) {
                    this.items[i].onLoaded();
                }
            }
        }
    }

    /**
     * index must name a non-null entry; the previous selection stops pulsing first.
     */
    public void selectIndex(int index) {
        if (this.selected != null) {
            this.selected.pulsing = false;
        }
        this.selected = this.items[index];
        this.selected.pulsing = true;
    }

    @Override // ui.frame.Widget
    public void paint(BitmapGraphics g) {
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i] != null) {
                // Slot i is centred at left + 62 + 124i; e.g. i 2 gives left + 310.
                this.items[i].position((getLeft() + 62) + (i * 124), getMiddleY(), 3);
                this.items[i].paint(g);
            }
        }
    }

    @Override // ui.frame.Widget
    public void pointerPressed(int pointerX, int pointerY) {
        int i = 0;
        while (true) {
            if (i >= this.items.length) {
                break;
            } else if (this.items[i] == null || !this.items[i].contains(pointerX, pointerY)) {
                i++;
            } else {
                this.items[i].pressed = true;
                // Selection changes on press even if the release then lands elsewhere; pulsing
                // only moves on a completed click.
                this.selected = this.items[i];
                break;
            }
        }
    }

    @Override // ui.frame.Widget
    public void pointerReleased(int pointerX, int pointerY) {
        if (this.selected != null) {
            // Only the selected button is tested, so a click completes only on the button that was
            // pressed.
            if (this.selected.pressed && this.selected.contains(pointerX, pointerY)) {
                for (int i = 0; i < this.items.length; i++) {
                    if (this.items[i] != null) {
                        this.items[i].pulsing = false;
                    }
                }
                this.selected.pulsing = true;
                this.selected.action();
            }
            this.selected.pressed = false;
        }
    }
}
