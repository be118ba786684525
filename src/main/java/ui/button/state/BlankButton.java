/*
 * Abstract action button whose paint draws nothing, so subclasses supply only action().
 */
package ui.button.state;

import app.graphics.BitmapGraphics;
import ui.button.ActionButton;

public abstract class BlankButton extends ActionButton {

    public void paint(BitmapGraphics g) {}
}
