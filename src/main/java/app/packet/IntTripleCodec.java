/*
 * Encodes packet code 21 from three fields. The first field is written as a UTF string. The second
 * is parsed as three comma-separated integers and written as an int followed by two bytes. The
 * third field is written as a final byte.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class IntTripleCodec extends PacketEncoder {
	@Override
	public byte[] encode(String command) {
		try {
			String[] parts = splitFields(command, 3);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			dos.writeUTF(parts[0]);
			// Example: a second field of "100,2,3" writes int 100 then bytes 2 and 3, each byte
			// keeping only its low 8 bits.
			int[] triplet = parseIntTriple(parts[1]);
			dos.writeInt(triplet[0]);
			dos.writeByte(triplet[1]);
			dos.writeByte(triplet[2]);
			dos.writeByte(Integer.parseInt(parts[2]));
			byte[] result = baos.toByteArray();
			baos.close();
			dos.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fills three slots split at commas, then parses each one. Fewer than three values leave a
	 * null slot that Integer.parseInt rejects, and a fourth value overruns the array; both end in
	 * a null encode result.
	 */
	public final int[] parseIntTriple(String input) {
		String[] tokens = new String[3];
		byte count = 0;
		StringBuffer buffer = new StringBuffer();
		char[] chars = input.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == ',') {
				tokens[count] = buffer.toString();
				buffer = new StringBuffer();
				count++;
			} else {
				buffer.append(chars[i]);
				if (i == chars.length - 1)
					tokens[count] = buffer.toString();
			}
		}
		int[] result = new int[3];
		for (int i = 0; i < 3; i++)
			result[i] = Integer.parseInt(tokens[i]);
		return result;
	}

	@Override
	public byte getCode() {
		return 21;
	}
}
