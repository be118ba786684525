/*
 * Encodes packet code 24 as a UTF string followed by six values. Those six values are cut from the
 * second field at commas and written in a fixed order: byte, int, UTF, byte, byte, UTF.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class SixFieldCodec extends PacketEncoder {
	@Override
	public byte[] encode(String command) {
		try {
			String[] parts = splitFields(command, 2);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			dos.writeUTF(parts[0]);
			// Example: "1,200,abc,3,4,xyz" writes byte 1, int 200, "abc", bytes 3 and 4, then
			// "xyz".
			String[] fields = splitFieldsCount(parts[1], 6);
			dos.writeByte(Integer.parseInt(fields[0]));
			dos.writeInt(Integer.parseInt(fields[1]));
			dos.writeUTF(fields[2]);
			dos.writeByte(Integer.parseInt(fields[3]));
			dos.writeByte(Integer.parseInt(fields[4]));
			dos.writeUTF(fields[5]);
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
	 * Fills count slots split at commas. An empty field between two commas becomes "", and a
	 * trailing comma leaves the last slot null, which writeUTF rejects. More than count fields
	 * overrun the array.
	 */
	public final String[] splitFieldsCount(String input, int count) {
		String[] tokens = new String[count];
		byte idx = 0;
		StringBuffer buffer = new StringBuffer();
		char[] chars = input.toCharArray();
		for (int i = 0; i < chars.length; i++) {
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
		return tokens;
	}

	@Override
	public byte getCode() {
		return 24;
	}
}
