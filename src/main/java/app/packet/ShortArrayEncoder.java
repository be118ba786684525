/*
 * Encodes a name and a comma list of six numbers. The text splits on spaces into two fields,
 * parseInts splits the second field on commas, and each value is written as a short. A failed
 * parse or a wrong count makes encode return null.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Player name, then six comma-separated attributes (strength, constitution, spirit, wisdom,
 * agility, luck), each sent as a short.
 */
public class ShortArrayEncoder extends PacketEncoder {
	@Override
	public byte[] encode(String command) {
		try {
			String[] parts = splitFields(command, 2);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			dos.writeUTF(parts[0]);
			int[] values = parseInts(parts[1], 6);
			// writeShort keeps only the low 16 bits, so 70000 goes out as 4464.
			for (int i = 0; i < values.length; i++)
				dos.writeShort(values[i]);
			byte[] result = baos.toByteArray();
			baos.close();
			dos.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Splits on commas into count ints; a missing value fails parseInt. */
	public final int[] parseInts(String input, int count) {
		String[] tokens = new String[count];
		byte idx = 0;
		StringBuffer buffer = new StringBuffer();
		char[] chars = input.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// A trailing comma is harmless: "1,2,3,4,5,6," only raises idx to 6 without storing
			// anything, while a seventh value would overflow tokens.
			if (chars[i] == ',') {
				tokens[idx] = buffer.toString();
				buffer = new StringBuffer();
				idx++;
			} else {
				buffer.append(chars[i]);
				if (i == chars.length - 1)
					tokens[idx] = buffer.toString();
			}
		}
		int[] result = new int[count];
		for (int i = 0; i < count; i++)
			result[i] = Integer.parseInt(tokens[i]);
		return result;
	}

	@Override
	public byte getCode() {
		return 36;
	}
}
