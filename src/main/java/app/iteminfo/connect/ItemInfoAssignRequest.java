/*
 * Builds the payload for a request carrying an item id, a quantity and a slot. The buffer gets
 * header value 7, then a four-byte id and one quantity byte, and TextUtil.toBytes is handed the
 * slot and the buffer to return the bytes.
 */
package app.iteminfo.connect;

import HD.screen.iteminfo.connect.ItemInfoConnect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.io.PrefixedDataOutput;
import app.util.TextUtil;

public class ItemInfoAssignRequest
implements ItemInfoConnect {
    public int itemId;
    public int quantity;
    public int slot;

    public ItemInfoAssignRequest(int itemId, int quantity, int slot) {
        this.itemId = itemId;
        this.quantity = quantity;
        this.slot = slot;
    }

    @Override
    public byte[] getData() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        PrefixedDataOutput prefixedDataOutput = TextUtil.writeByteHeader(byteArrayOutputStream, 7);
        prefixedDataOutput.writeInt(this.itemId);
        // writeByte keeps only the low 8 bits, so a quantity of 300 goes out as 44.
        prefixedDataOutput.writeByte(this.quantity);
        return TextUtil.toBytes(prefixedDataOutput, this.slot, byteArrayOutputStream);
    }
}
