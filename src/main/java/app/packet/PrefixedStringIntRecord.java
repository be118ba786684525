/*
 * Encodes a fixed zero byte, then the first field as a writeUTF string and the second parsed as a
 * four-byte int. The zero byte is written unconditionally, so every successful result starts with
 * it. Parse or write failures return null.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class PrefixedStringIntRecord extends PacketEncoder {

    @Override
    public byte[] encode(String packetInput) {
        try {
            String[] tmp = splitFields(packetInput, 2);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(byteArrayOutputStream);
            out.writeByte(0);
            out.writeUTF(tmp[0]);
            // A non-numeric second field throws here after the earlier writes, but encode then
            // returns null, not those bytes.
            out.writeInt(Integer.parseInt(tmp[1]));
            byte[] tmpByte = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            out.close();
            return tmpByte;
        } catch (Exception e) { 
            e.printStackTrace(); 
            return null; 
        } 

    } 

    @Override
    public byte getCode(){
        return (byte) 30;
    }
}
