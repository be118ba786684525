/*
 * Builds a payload of header value 14 followed by the slot as one byte, copied out of the buffer.
 * ItemInfoSelectRequest has the same layout under header value 2.
 */
package app.iteminfo.connect;

import HD.screen.iteminfo.connect.ItemInfoConnect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.util.TextUtil;

public class ItemInfoToggleRequest
implements ItemInfoConnect {
    public int slot;

    public ItemInfoToggleRequest(int slot) {
        this.slot = slot;
    }

    @Override
    public byte[] getData() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = TextUtil.writeByteHeader(byteArrayOutputStream, 14);
        // Only the low 8 bits are kept, so a slot of 256 becomes 0 and -1 becomes 255.
        dataOutputStream.writeByte(this.slot);
        // The copy is taken before any flush or close, so the write must already be in the buffer.
        byte[] bytes = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        dataOutputStream.close();
        return bytes;
    }
}
