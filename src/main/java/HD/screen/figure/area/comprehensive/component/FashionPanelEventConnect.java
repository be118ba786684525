/*
 * Callbacks to equip or unload a slot, hide buttons, and delete an item by id.
 */
package HD.screen.figure.area.comprehensive.component;

import app.ui.widget.HitArea;

public interface FashionPanelEventConnect {

	public void equipEvent(int position);
	public void unloadEvent(int position);
	public void hide(HitArea[] buttons);
	public void getHide();
	public void delete(int equipID);
}
