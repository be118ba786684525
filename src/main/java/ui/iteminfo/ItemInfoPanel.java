/*
 * Paints a DescribePanel over a dimmed background with a row of action buttons centered under it,
 * and routes pointer input between them. A press inside the panel goes to its list, a press on a
 * button pushes that button, and a press anywhere else sets closeRequested. The release that
 * follows either removes this screen and notifies closeListener, or fires a pushed button still
 * under the pointer and removes the screen.
 */
package ui.iteminfo;

import HD.connect.ItemInfoScreenEvent;

import game.ScreenManager;
import game.Screen2;
import game.ui.UiHelper;

import app.character.ui.DescribePanel;
import ui.button.ActionButton;
import app.graphics.BitmapGraphics;

import java.util.Vector;

public class ItemInfoPanel
extends Screen2 {
    /**
     * Hit-tested before the buttons on press; its list receives presses inside it and every
     * release.
     */
    public DescribePanel layer;
    /**
     * Set by a press that hits neither the panel nor any button; a release then removes the
     * screen.
     */
    public boolean closeRequested;
    /**
     * Drawn left to right in insertion order; ItemInfoScreen fills this before pushing the panel.
     */
    public Vector<ActionButton> items = new Vector<>();
    /**
     * Called with the release coordinates after an outside tap removes the screen; the null check
     * allows it to be unset.
     */
    public ItemInfoScreenEvent closeListener;

    public ItemInfoPanel(DescribePanel describePanel) {
        this.layer = describePanel;
    }

    @Override
    public void onPaint(BitmapGraphics graphics) {
        UiHelper.drawDimBackground(graphics);
        this.layer.paint(graphics);
        if (!this.items.isEmpty()) {
            // Sum of all button widths, used to center the row on the panel's middle.
            int totalWidth = 0;
            for (int i = 0; i < this.items.size(); ++i) {
                totalWidth += this.items.elementAt(i).width3;
            }
            int middleX = this.layer.getMiddleX();
            // With two buttons of width3 40 and middleX 120, totalWidth is 80 and startX is 2*4 +
            // (120 - 40) - 2 = 86.
            int startX = this.items.size() * 4 + (middleX - (totalWidth >> 1)) - 2;
            ActionButton actionButton = this.items.firstElement();
            // The first button sits 4 pixels below the panel's bottom, and every later button
            // copies its top.
            actionButton.position(startX, this.layer.getBottom() + 4, 20);
            actionButton.paint(graphics);
            // Buttons are laid out in a row below the panel, 4 pixels apart
            for (int i = 1; i < this.items.size(); ++i) {
                ActionButton nextButton = this.items.elementAt(i);
                nextButton.position(actionButton.getRight() + 4, actionButton.getTop(), 20);
                nextButton.paint(graphics);
                actionButton = nextButton;
            }
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
        this.layer.pointerDragged(x, y);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // The panel is tested first, so a button overlapping it can't be pressed in the shared
        // area.
        if (this.layer.contains(x, y)) {
            this.layer.list.pointerPressed(x, y);
        } else {
            for (int i = 0; i < this.items.size(); ++i) {
                ActionButton actionButton = this.items.elementAt(i);
                if (!actionButton.contains(x, y)) continue;
                actionButton.push(true);
                // Returning on the first hit keeps closeRequested false, so the release acts on
                // the button instead of closing.
                return;
            }
            this.closeRequested = true;
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.closeRequested) {
            ScreenManager.removeScreen(this);
            if (this.closeListener != null) {
                this.closeListener.closeAction(x, y);
            }
        } else {
            for (int i = 0; i < this.items.size(); ++i) {
                ActionButton actionButton = this.items.elementAt(i);
                // A button acts only if it was pushed on press and the release is still inside it,
                // so sliding off before releasing cancels.
                if (actionButton.pressed && actionButton.contains(x, y)) {
                    actionButton.action();
                    ScreenManager.removeScreen(this);
                }
                // Every button is un-pushed after each release, including after one has acted and
                // removed the screen.
                actionButton.push(false);
            }
        }
        // The list gets every release, even one that closes the screen, to pair with any press it
        // received.
        this.layer.list.pointerReleased(x, y);
    }
}
