/*
 * Builds a payload of header value 27, then the item id and the slot as one byte each.
 * TextUtil.toBytes receives targetIndex and the buffer and returns the bytes.
 */
package app.iteminfo.connect;

import HD.screen.iteminfo.connect.ItemInfoConnect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.io.PrefixedDataOutput;
import app.util.TextUtil;

public class ItemInfoPlace
implements ItemInfoConnect {
    public int itemId;
    public int slot;
    public int targetIndex;

    /**
     * targetIndex keeps Java's default of 0 with this constructor, and getData still passes it on.
     */
    public ItemInfoPlace(int itemId, int slot) {
        this.itemId = itemId;
        this.slot = slot;
    }

    public ItemInfoPlace(int itemId, int slot, int targetIndex) {
        this.itemId = itemId;
        this.slot = slot;
        this.targetIndex = targetIndex;
    }

    @Override
    public byte[] getData() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        PrefixedDataOutput prefixedDataOutput = TextUtil.writeByteHeader(byteArrayOutputStream, 27);
        // Unlike the other id-carrying requests here, the id is written as a single byte, so ids
        // above 255 lose their high bits and 300 is sent as 44.
        prefixedDataOutput.writeByte(this.itemId);
        prefixedDataOutput.writeByte(this.slot);
        return TextUtil.toBytes(prefixedDataOutput, this.targetIndex, byteArrayOutputStream);
    }
}
