/*
 * Encodes six input fields as five writeUTF strings followed by one byte parsed from the last
 * field. The order of writes fixes the layout, so fields must arrive in that order. A byte outside
 * -128 to 127, or any other failure, returns null.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class MultiStringByteRecord extends PacketEncoder {

    @Override
    public byte[] encode(String packetInput) {
        try {
            String[] tmp = splitFields(packetInput, 6);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(byteArrayOutputStream);
            out.writeUTF(tmp[0]);
            out.writeUTF(tmp[1]);
            out.writeUTF(tmp[2]);
            out.writeUTF(tmp[3]);
            out.writeUTF(tmp[4]);
            out.writeByte(Byte.parseByte(tmp[5]));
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
        return (byte) 51;
    }
}
