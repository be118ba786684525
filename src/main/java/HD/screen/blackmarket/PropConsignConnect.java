/*
 * Callbacks to show details of, or act on, a consigned item.
 */
package HD.screen.blackmarket;

import game.data.mail.ConsignedProp;

public interface PropConsignConnect {

	public void detailed(ConsignedProp prop);

	public void defineAction(ConsignedProp prop);
}
