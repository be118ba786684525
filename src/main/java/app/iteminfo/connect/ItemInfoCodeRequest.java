/*
 * Builds a payload holding header value 4, the two-byte code and a trailing 0 byte.
 * ItemInfoShortRequest uses the same header and code layout but writes 1 and an amount where this
 * class writes the 0.
 */
package app.iteminfo.connect;

import HD.screen.iteminfo.connect.ItemInfoConnect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.util.TextUtil;

public class ItemInfoCodeRequest
implements ItemInfoConnect {
    public short code;

    public ItemInfoCodeRequest(short code) {
        this.code = code;
    }

    @Override
    public byte[] getData() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = TextUtil.writeByteHeader(byteArrayOutputStream, 4);
        dataOutputStream.writeShort(this.code);
        dataOutputStream.writeByte(0);
        // The bytes are copied before anything is flushed or closed, so this relies on the header
        // stream passing each write straight into the buffer.
        byte[] bytes = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        dataOutputStream.close();
        return bytes;
    }
}
