/*
 * Builds a payload of header value 4, the two-byte code, a 1 byte and the amount as one byte. It
 * matches ItemInfoCodeRequest up to the code, which instead ends with a single 0 byte.
 */
package app.iteminfo.connect;

import HD.screen.iteminfo.connect.ItemInfoConnect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.util.TextUtil;

public class ItemInfoShortRequest
implements ItemInfoConnect {
    public int amount;
    public short code;

    public ItemInfoShortRequest(short code, int amount) {
        this.code = code;
        this.amount = amount;
    }

    @Override
    public byte[] getData() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = TextUtil.writeByteHeader(byteArrayOutputStream, 4);
        dataOutputStream.writeShort(this.code);
        // This 1 byte is the one position where the layout departs from ItemInfoCodeRequest, which
        // writes 0 here.
        dataOutputStream.writeByte(1);
        // Only the low 8 bits of amount are sent, so 300 becomes 44.
        dataOutputStream.writeByte(this.amount);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        dataOutputStream.close();
        return bytes;
    }
}
