/*
 * Base for these digit widgets: subclasses store and measure text in setTextAt and re-measure in
 * place in setText. onLoaded does nothing.
 */
package app.digits;

import ui.frame.Widget;

public abstract class TextDisplay extends Widget {

	@Override
	public void onLoaded() {

	}

	public abstract void setTextAt(String text, int posX, int posY, int anchor);

	public abstract void setText(String text);
}
