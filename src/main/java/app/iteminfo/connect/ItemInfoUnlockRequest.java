/*
 * Builds the payload for a request carrying one item id. TextUtil.toBytes takes the stream
 * returned by writeByteHeader for header value 20, the id and the buffer, and its result is
 * returned.
 */
package app.iteminfo.connect;

import HD.screen.iteminfo.connect.ItemInfoConnect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.util.TextUtil;

public class ItemInfoUnlockRequest
implements ItemInfoConnect {
    public int itemId;

    public ItemInfoUnlockRequest(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public byte[] getData() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // No other request class in this package uses header value 20.
        return TextUtil.toBytes(TextUtil.writeByteHeader(byteArrayOutputStream, 20), this.itemId, byteArrayOutputStream);
    }
}
