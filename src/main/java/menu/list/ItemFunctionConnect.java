/*
 * Menu entry contract: icon and word images, an action to run, and clear.
 */
package menu.list;

import app.graphics.GameImage;

public interface ItemFunctionConnect {
	public void clear();

	public GameImage getIcon();

	public GameImage getWord();

	public void action();
}
