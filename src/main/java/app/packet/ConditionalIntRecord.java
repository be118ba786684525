/*
 * Encodes a text input as a flag byte optionally followed by an int. The input is split into two
 * fields, and the first is parsed as a byte and written. The second is parsed and written only for
 * a flag of 1, so for any other flag it is never read and the result is one byte long. Any parse
 * or write failure makes encode return null.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class ConditionalIntRecord extends PacketEncoder {

    @Override
    public byte[] encode(String packetInput) {
        try {
            String[] tmp = splitFields(packetInput, 2);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(byteArrayOutputStream);
            // Byte.parseByte accepts only -128 to 127, so a flag of "200" throws here and encode
            // returns null.
            byte flag = Byte.parseByte(tmp[0]);
            out.writeByte(flag);
            // The int value is only written when the flag is 1.
            if (flag == 1) {
                out.writeInt(Integer.parseInt(tmp[1]));
            }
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
        return (byte) 54;
    }
}
