/*
 * Builds the payload for a request carrying one item id. TextUtil.toBytes takes the stream
 * returned by writeByteHeader for header value 18, the id and the buffer, and its result is
 * returned.
 */
package app.iteminfo.connect;

import HD.screen.iteminfo.connect.ItemInfoConnect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.util.TextUtil;

public class ItemInfoNoticeRequest
implements ItemInfoConnect {
    public int itemId;

    public ItemInfoNoticeRequest(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public byte[] getData() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // No other request class in this package uses header value 18.
        return TextUtil.toBytes(TextUtil.writeByteHeader(byteArrayOutputStream, 18), this.itemId, byteArrayOutputStream);
    }
}
