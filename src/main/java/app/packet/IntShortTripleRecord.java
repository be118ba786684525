/*
 * Encodes one input field holding three comma-separated integers as an int followed by two shorts.
 * encode takes the single field from splitFields and hands it to parseIntFields. It then writes
 * the three results in order. Any exception from splitting, parsing or writing is printed and null
 * is returned.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class IntShortTripleRecord extends PacketEncoder {

    @Override
    public byte[] encode(String packetInput) {
        try {
            String[] tmp = splitFields(packetInput, 1);
            int[] tmpInts;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(byteArrayOutputStream);
            tmpInts = parseIntFields(tmp[0]);
            out.writeInt(tmpInts[0]);
            // writeShort keeps only the low 16 bits, so 70000 is written as 4464 rather than
            // rejected.
            out.writeShort(tmpInts[1]);
            out.writeShort(tmpInts[2]);
            byte[] tmpByte = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            out.close();
            return tmpByte;
        } catch (Exception e) { 
            e.printStackTrace(); 
            return null; 
        } 

    } 

    // Splits a comma-separated value into three fields and parses each as an int.
    public final int[] parseIntFields(String value) { 
        int[] numValues = new int[3]; 
        String[] fields = new String[3]; 
        char[] numValueChars = value.toCharArray(); 
        StringBuffer numValue = new StringBuffer(); 
        // A fourth comma pushes this index to 3 and throws ArrayIndexOutOfBoundsException, which
        // encode turns into null.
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
        // Missing or empty fields fail here: "1,2" leaves fields[2] null and "1,,3" yields "", and
        // both raise NumberFormatException, while "1,2,3" gives [1, 2, 3].
        for (int i = 0; i < 3; i++) { 
            numValues[i] = Integer.parseInt(fields[i]); 
        } 
        return numValues; 
    }

    @Override
    public byte getCode(){
        return (byte) 5;
    }
}
