/*
 * Encodes the single field split from the input as one writeUTF string. Strings whose encoded form
 * exceeds 65535 bytes raise UTFDataFormatException, which is caught and printed, and encode then
 * returns null.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class PlainStringRecord extends PacketEncoder {

    @Override
    public byte[] encode(String packetInput) {
        try {
            String[] tmp = splitFields(packetInput, 1);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(byteArrayOutputStream);
            out.writeUTF(tmp[0]);
            // toByteArray returns a copy of the buffer taken at this point.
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
        return (byte) 32;
    }
}
