/*
 * Builds a payload of header value 6 and the title as a length-prefixed string. TextUtil.toBytes
 * then receives kind and the buffer and returns the bytes.
 */
package app.iteminfo.connect;

import HD.screen.iteminfo.connect.ItemInfoConnect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.io.PrefixedDataOutput;
import app.util.TextUtil;

public class ItemInfoTitleRequest
implements ItemInfoConnect {
    public int kind;
    public String title;

    public ItemInfoTitleRequest(String title, int kind) {
        this.title = title;
        this.kind = kind;
    }

    @Override
    public byte[] getData() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        PrefixedDataOutput prefixedDataOutput = TextUtil.writeByteHeader(byteArrayOutputStream, 6);
        // writeUTF puts a two-byte length before modified UTF-8, so a title longer than 65535
        // encoded bytes throws UTFDataFormatException.
        prefixedDataOutput.writeUTF(this.title);
        return TextUtil.toBytes(prefixedDataOutput, this.kind, byteArrayOutputStream);
    }
}
