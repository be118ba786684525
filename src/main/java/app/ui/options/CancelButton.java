/*
 * A frame button that shows the cancel word image and, when its action fires, pushes a null screen
 * through ScreenManager.
 */
package app.ui.options;

import app.graphics.GameImage;
import app.prop.ui.FrameButton;

import game.ScreenManager;

public class CancelButton extends FrameButton {
    @Override
    public GameImage createIcon() {
        return loadImage("word_cancel.png", 7);
    }

    @Override
    public void action() {
        ScreenManager.pushScreen(null);
    }
}
