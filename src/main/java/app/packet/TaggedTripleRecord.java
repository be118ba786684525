/*
 * Encodes four input fields as a string, a byte parsed from the second field, then two more
 * strings. Because the byte sits between strings, a bad byte value aborts before the last two are
 * written, and encode returns null.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class TaggedTripleRecord extends PacketEncoder {

    @Override
    public byte[] encode(String packetInput) {
        try {
            String[] tmp = splitFields(packetInput, 4);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(byteArrayOutputStream);
            out.writeUTF(tmp[0]);
            // Byte.parseByte accepts only -128 to 127, so "255" fails here.
            out.writeByte(Byte.parseByte(tmp[1]));
            out.writeUTF(tmp[2]);
            out.writeUTF(tmp[3]);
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
        return (byte) 50;
    }
}
