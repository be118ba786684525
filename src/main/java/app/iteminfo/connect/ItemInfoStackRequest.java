/*
 * Builds the payload for a request carrying an item id and a slot. The buffer gets header value 8
 * and a four-byte id, and TextUtil.toBytes receives the slot and the buffer and returns the bytes.
 */
package app.iteminfo.connect;

import HD.screen.iteminfo.connect.ItemInfoConnect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.io.PrefixedDataOutput;
import app.util.TextUtil;

public class ItemInfoStackRequest
implements ItemInfoConnect {
    public int itemId;
    public int slot;

    public ItemInfoStackRequest(int itemId, int slot) {
        this.itemId = itemId;
        this.slot = slot;
    }

    @Override
    public byte[] getData() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        PrefixedDataOutput prefixedDataOutput = TextUtil.writeByteHeader(byteArrayOutputStream, 8);
        // The id goes out as four big-endian bytes, so 258 is written as 00 00 01 02.
        prefixedDataOutput.writeInt(this.itemId);
        return TextUtil.toBytes(prefixedDataOutput, this.slot, byteArrayOutputStream);
    }
}
