/*
 * Builds the payload for a request carrying one item id. TextUtil.toBytes takes the stream
 * returned by writeByteHeader for header value 22, the id and the buffer, and its result is
 * returned.
 */
package app.iteminfo.connect;

import HD.screen.iteminfo.connect.ItemInfoConnect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.util.TextUtil;

public class ItemInfoEquipRequest
implements ItemInfoConnect {
    public int itemId;

    public ItemInfoEquipRequest(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public byte[] getData() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // No other request class in this package uses header value 22.
        return TextUtil.toBytes(TextUtil.writeByteHeader(byteArrayOutputStream, 22), this.itemId, byteArrayOutputStream);
    }
}
