/*
 * Wraps a RichText built from the given font, text and width and sets its base colour.
 */
package dialog.ui;

import game.ui.RichText;

import javax.microedition.lcdui.Font;

public class DialogText
{
    public RichText textView;
    public DialogText(final String text, final Font font, final int width) {
        this.textView = new RichText(font, text, width, 2);
        this.textView.baseColor = 16777215;
    }
}
