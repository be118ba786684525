/*
 * Callbacks to view details of, or act on, a consigned item.
 */
package HD.screen.exchange.inferface;

import game.data.mail.ConsignedProp;

public interface PropConsignConnect {

	public void detailed(ConsignedProp prop);

	public void defineAction(ConsignedProp prop);
}
