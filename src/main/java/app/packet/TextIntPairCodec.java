/*
 * Encodes packet code 4 as a UTF string followed by two integers taken from the second field. The
 * first integer is written as an int and the second as a byte. Parse failures make encode return
 * null.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class TextIntPairCodec extends PacketEncoder {
	@Override
	public byte[] encode(String command) {
		try {
			String[] parts = splitFields(command, 2);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			dos.writeUTF(parts[0]);
			// Example: "20,260" writes int 20, then byte 260 keeps only its low 8 bits, 4.
			int[] pair = parseIntPair(parts[1]);
			dos.writeInt(pair[0]);
			dos.writeByte(pair[1]);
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
	 * Fills two slots split at commas and parses both. Empty input or a missing second value
	 * leaves a null slot that parseInt rejects. A second comma overruns the array.
	 */
	public final int[] parseIntPair(String input) {
		String[] tokens = new String[2];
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
		int[] result = new int[2];
		for (int i = 0; i < 2; i++)
			result[i] = Integer.parseInt(tokens[i]);
		return result;
	}

	@Override
	public byte getCode() {
		return 4;
	}
}
