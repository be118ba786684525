/*
 * Encodes a string followed by three bytes, an int and a byte. encode splits the input into two
 * fields and writes the first with writeUTF. It passes the second to parseIntFields, which must
 * yield exactly five comma-separated integers. A failure anywhere prints a stack trace and returns
 * null.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class StringMultiByteRecord extends PacketEncoder {

    @Override
    public byte[] encode(String packetInput) {
        try {
            String[] tmp = splitFields(packetInput, 2);
            int[] tmpInts;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(byteArrayOutputStream);
            out.writeUTF(tmp[0]);
            tmpInts = parseIntFields(tmp[1]);
            // writeByte keeps only the low 8 bits, so 300 is written as 44 and -1 as the byte
            // 0xFF.
            out.writeByte(tmpInts[0]);
            out.writeByte(tmpInts[1]);
            out.writeByte(tmpInts[2]);
            out.writeInt(tmpInts[3]);
            out.writeByte(tmpInts[4]);
            byte[] tmpByte = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            out.close();
            return tmpByte;
        } catch (Exception e) { 
            e.printStackTrace(); 
            return null; 
        } 

    } 

    // Splits a comma-separated value into five fields and parses each as an int.
    public final int[] parseIntFields(String value) { 
        int[] numValues = new int[5]; 
        String[] fields = new String[5]; 
        char[] numValueChars = value.toCharArray(); 
        StringBuffer numValue = new StringBuffer(); 
        // Six or more fields push this index past 4 and throw ArrayIndexOutOfBoundsException.
        byte loopCounter = 0; 
        for (int i = 0; i < numValueChars.length; i++) { 
            if (numValueChars[i] == ',') { 
                fields[loopCounter] = numValue.toString(); 
                numValue = new StringBuffer(); 
                loopCounter++; 
            } else { 
                numValue.append(numValueChars[i]); 
                if (i == numValueChars.length - 1) { 
                    fields[loopCounter] = numValue.toString(); 
                } 
            } 
        } 
        // Fewer than five fields leave null slots, and Integer.parseInt(null) throws
        // NumberFormatException, while "1,2,3,4,5" gives [1, 2, 3, 4, 5].
        for (int i = 0; i < 5; i++) { 
            numValues[i] = Integer.parseInt(fields[i]); 
        } 
        return numValues; 
    }

    @Override
    public byte getCode(){
        return (byte) 8;
    }
}
