/*
 * Encodes packet code 45 as a byte count followed by that many entries. Each entry is a
 * comma-separated pair, written as an int then a short. The entry count is taken from the raw
 * input before the superclass split runs.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class IntShortListCodec extends PacketEncoder {
	@Override
	public byte[] encode(String input) {
		try {
			char[] chars = input.toCharArray();
			int tokenCount = 0;
			// Counts each space plus one more when the last character is not a space. For example,
			// "1,2 3,4" has one space and ends in a digit, giving 2.
			for (int i = 0; i < chars.length; i++) {
				if (chars[i] == ' ')
					tokenCount++;
				else if (i == chars.length - 1)
					tokenCount++;
			}
			String[] entries = splitFields(input, tokenCount);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			// Only the low 8 bits of the count reach the stream, so 256 entries would be sent as a
			// count of 0.
			dos.writeByte(tokenCount);
			for (int i = 0; i < tokenCount; i++) {
				String[] entry = splitFields(entries[i]);
				dos.writeInt(Integer.parseInt(entry[0]));
				// Short.parseShort accepts only -32768..32767; anything else throws, and encode
				// returns null.
				dos.writeShort(Short.parseShort(entry[1]));
			}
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
	 * Splits one entry at commas into at most two slots. A slot with no text after its comma stays
	 * null, and a second comma overruns the array.
	 */
	public final String[] splitFields(String input) {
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
		return tokens;
	}

	@Override
	public byte getCode() {
		return 45;
	}
}
