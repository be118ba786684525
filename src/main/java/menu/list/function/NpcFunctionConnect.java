/*
 * NPC menu entry contract: icon and word images, an action to run, and clear.
 */
package menu.list.function;

import app.graphics.GameImage;

public interface NpcFunctionConnect {
	public void clear();

	public GameImage getIcon();

	public GameImage getWord();

	public void action();
}
