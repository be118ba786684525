/*
 * Builds a payload of header value 11, a four-byte item id and one quantity byte, copied straight
 * out of the buffer. ItemInfoCountRequest has the same layout under header value 12.
 */
package app.iteminfo.connect;

import HD.screen.iteminfo.connect.ItemInfoConnect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.util.TextUtil;

public class ItemInfoQuantityRequest
implements ItemInfoConnect {
    public int itemId;
    public int quantity;

    public ItemInfoQuantityRequest(int itemId, int quantity) {
        this.itemId = itemId;
        this.quantity = quantity;
    }

    @Override
    public byte[] getData() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = TextUtil.writeByteHeader(byteArrayOutputStream, 11);
        dataOutputStream.writeInt(this.itemId);
        // Only the low 8 bits of quantity survive, so 256 is sent as 0 and -1 as 255.
        dataOutputStream.writeByte(this.quantity);
        // The bytes are copied before any flush or close, so each write must already be in the
        // buffer at this point.
        byte[] bytes = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        dataOutputStream.close();
        return bytes;
    }
}
