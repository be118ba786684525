/*
 * Encodes two input fields as a writeUTF string followed by a four-byte int parsed from the second
 * field. Any exception while parsing or writing is printed and encode returns null instead of a
 * partial array.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class NamedIntRecord extends PacketEncoder {

    @Override
    public byte[] encode(String packetInput) {
        try {
            String[] tmp = splitFields(packetInput, 2);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(byteArrayOutputStream);
            out.writeUTF(tmp[0]);
            // Integer.parseInt rejects decimals, so "1.5" makes encode return null.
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
        return (byte) 29;
    }
}
