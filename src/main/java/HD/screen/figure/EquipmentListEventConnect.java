/*
 * Callbacks for single versus double touch on a named panel.
 */
package HD.screen.figure;

import app.hud.NamedPanel;

public interface EquipmentListEventConnect {

	public void onceTouch(NamedPanel select);

	public void twiceTouch(NamedPanel select);
}
