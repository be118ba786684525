/*
 * Encodes packet code 48 from exactly three fields. Each field holds a comma-separated pair that
 * is written as a byte then an int, giving three byte/int pairs in field order. No count or string
 * goes out with them.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class ThreeEntryCodec extends PacketEncoder {
	@Override
	public byte[] encode(String input) {
		try {
			String[] outer = splitFields(input, 3);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			// Example: fields "1,100", "2,200" and "3,300" write 1, 100, 2, 200, 3, 300 as byte,
			// int, byte, int, byte, int.
			String[] part0 = splitFields(outer[0]);
			dos.writeByte(Byte.parseByte(part0[0]));
			dos.writeInt(Integer.parseInt(part0[1]));
			String[] part1 = splitFields(outer[1]);
			dos.writeByte(Byte.parseByte(part1[0]));
			dos.writeInt(Integer.parseInt(part1[1]));
			String[] part2 = splitFields(outer[2]);
			dos.writeByte(Byte.parseByte(part2[0]));
			dos.writeInt(Integer.parseInt(part2[1]));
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
	 * Splits one pair at commas into two slots. A missing value leaves a null slot, which
	 * Byte.parseByte or Integer.parseInt rejects. A second comma overruns the array.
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
		return 48;
	}
}
