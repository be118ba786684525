/*
 * Lays out the bottom bar: a background image, a TopBar anchored to the right, and a ButtonGroup
 * centred in the space to the TopBar's left. Presses reach the buttons only when inside them,
 * while every release is forwarded so the group can clear its pressed state.
 */
package ui.bottombar;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.prop.ui.TopBar;
import ui.frame.Widget;

public class BottomPanel extends Widget {
    public ButtonGroup buttons;
    public GameImage background = loadImage("bottom_area.png", 5);
    public TopBar sideBar = new TopBar();

    public BottomPanel(ButtonGroup buttons) {
        this.buttons = buttons;
        setBounds(this.posX, this.posY, this.background.width, this.background.height, this.anchor);
    }

    @Override // ui.frame.Widget
    public void onLoaded() {
        // Drops the background reference and forwards onLoaded to both children.
        this.background = null;
        if (this.buttons != null) {
            this.buttons.onLoaded();
        }
        if (this.sideBar != null) {
            this.sideBar.onLoaded();
        }
    }

    @Override // ui.frame.Widget
    public void paint(BitmapGraphics g) {
        g.drawImageAnchored(this.background, getLeft(), getTop(), 20);
        this.sideBar.position(getRight() - 8, getTop() + 10, 24);
        this.sideBar.paint(g);
        // Half the width left of the side bar; e.g. panel left 0 and side bar left 400 give 200,
        // so the buttons are placed at x 176.
        int centerXOffset = (this.sideBar.getLeft() - getLeft()) >> 1;
        this.buttons.position((getLeft() + centerXOffset) - 24, getBottom() - 28, 33);
        this.buttons.paint(g);
    }

    @Override // ui.frame.Widget
    public void pointerPressed(int pointerX, int pointerY) {
        if (this.buttons.contains(pointerX, pointerY)) {
            this.buttons.pointerPressed(pointerX, pointerY);
        }
    }

    @Override // ui.frame.Widget
    public void pointerReleased(int pointerX, int pointerY) {
        this.buttons.pointerReleased(pointerX, pointerY);
    }
}
