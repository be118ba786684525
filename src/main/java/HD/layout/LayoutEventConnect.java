/*
 * Callbacks distinguishing a single touch from a double touch on an item.
 */
package HD.layout;

import ui.pager.SelectableItem;

public interface LayoutEventConnect {

	public void onceTouch(SelectableItem item);

	public void twiceTouch(SelectableItem item);
}
