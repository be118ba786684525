/*
 * Encodes the two fields split from the input as a writeUTF string followed by a four-byte int
 * parsed from the second field. Any failure, such as a non-numeric count or a string too long for
 * writeUTF, is printed and makes encode return null.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class CountedStringRecord extends PacketEncoder {

    @Override
    public byte[] encode(String packetInput) {
        try {
            String[] tmp = splitFields(packetInput, 2);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(byteArrayOutputStream);
            out.writeUTF(tmp[0]);
            out.writeInt(Integer.parseInt(tmp[1]));
            // toByteArray returns a copy of the buffer as it stands at this point.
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
        return (byte) 33;
    }
}
