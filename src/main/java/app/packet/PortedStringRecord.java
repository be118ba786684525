/*
 * Encodes a string followed by a short, a second string and another short. The input is split into
 * two fields, and the first is written as it is. The second is broken by splitTriple into three
 * comma-separated parts, whose first and last are parsed as ints and written with writeShort. Any
 * exception makes encode return null.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class PortedStringRecord extends PacketEncoder {

    @Override
    public byte[] encode(String packetInput) {
        try {
            String[] tmp = splitFields(packetInput, 2);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(byteArrayOutputStream);
            out.writeUTF(tmp[0]);
            // tmp is reused for the three sub-fields, so the first top-level field has to be
            // written before this reassignment.
            tmp = splitTriple(tmp[1]);
            out.writeShort(Integer.parseInt(tmp[0]));
            out.writeUTF(tmp[1]);
            out.writeShort(Integer.parseInt(tmp[2]));
            byte[] tmpByte = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            out.close();
            return tmpByte;
        } catch (Exception e) { 
            e.printStackTrace(); 
            return null; 
        } 

    } 

    // Splits a comma-separated value into three fields.
    public final String[] splitTriple(String value) { 
        String[] fieldList = new String[3]; 
        char[] valueChars = value.toCharArray(); 
        StringBuffer fieldValue = new StringBuffer(); 
        byte loopCounter = 0; 
        for (int i = 0; i < valueChars.length; i++) { 
            if (valueChars[i] == ',') { 
                // Nothing bounds this index, so a fourth comma throws
                // ArrayIndexOutOfBoundsException. Missing trailing parts stay null, so "7,abc"
                // returns ["7", "abc", null].
                fieldList[loopCounter] = fieldValue.toString(); 
                fieldValue = new StringBuffer(); 
                loopCounter++; 
            } else { 
                fieldValue.append(valueChars[i]); 
                if (i == valueChars.length - 1) { 
                    fieldList[loopCounter] = fieldValue.toString(); 
                } 
            } 
        } 
        return fieldList; 
    }

    @Override
    public byte getCode(){
        return (byte) 26;
    }
}
