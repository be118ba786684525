/*
 * Shows a MessageBox as a screen of its own and, while clickable is true, answers any press by
 * calling ScreenManager.pushScreen with null.
 */
package game.touch;

import app.graphics.BitmapGraphics;

import game.Screen2;
import game.ScreenManager;

public class MessagePopup extends Screen2 {
    public MessageBox messageBox;

    public boolean clickable = true;

    public MessagePopup(String text, int x, int y, int width, int height, int anchor) {
        this.messageBox = new MessageBox(text, x, y, width, height, anchor);
    }

    @Override
    public void onLoaded() {}

    @Override
    public void onPaint(BitmapGraphics g) {
        this.messageBox.paint(g);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // With clickable set to false, presses are ignored.
        if (!this.clickable)
            return;
        ScreenManager.pushScreen(null);
    }
}
