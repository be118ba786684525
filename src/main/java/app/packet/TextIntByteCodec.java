/*
 * Encodes packet code 43 as a UTF string followed by an int and a byte. The int and byte are cut
 * from the second field at one comma. Malformed numbers make encode return null.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class TextIntByteCodec extends PacketEncoder {
	@Override
	public byte[] encode(String input) {
		try {
			String[] parts = splitFields(input, 2);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			dos.writeUTF(parts[0]);
			// Example: a second field of "500,3" writes int 500 then byte 3.
			String[] sub = splitFields(parts[1]);
			dos.writeInt(Integer.parseInt(sub[0]));
			dos.writeByte(Integer.parseInt(sub[1]));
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
	 * Splits at commas into two slots. A missing value after the comma leaves a null slot that
	 * parseInt rejects, and a second comma overruns the array.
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
		return 43;
	}
}
