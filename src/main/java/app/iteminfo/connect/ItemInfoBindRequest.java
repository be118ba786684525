/*
 * Builds the payload for a request carrying an item id and a slot. The buffer gets header value 3
 * and a four-byte id, and TextUtil.toBytes receives the slot and the buffer and returns the bytes.
 */
package app.iteminfo.connect;

import HD.screen.iteminfo.connect.ItemInfoConnect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.io.PrefixedDataOutput;
import app.util.TextUtil;

public class ItemInfoBindRequest
implements ItemInfoConnect {
    public int itemId;
    public int slot;

    public ItemInfoBindRequest(int itemId, int slot) {
        this.itemId = itemId;
        this.slot = slot;
    }

    @Override
    public byte[] getData() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        PrefixedDataOutput prefixedDataOutput = TextUtil.writeByteHeader(byteArrayOutputStream, 3);
        // writeInt emits the id big-endian in four bytes, so 258 becomes 00 00 01 02.
        prefixedDataOutput.writeInt(this.itemId);
        return TextUtil.toBytes(prefixedDataOutput, this.slot, byteArrayOutputStream);
    }
}
