package HD.screen.iteminfo.connect;

import java.io.IOException;

/**
 * Builds the request body that asks the server for one item's details.
 */
public interface ItemInfoConnect {

	public byte[] getData() throws IOException;
}
