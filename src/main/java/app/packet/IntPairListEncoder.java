package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * A space-separated list of "int,int" entries, sent as a count byte and then the pairs, for
 * example "1,2 3,4" gives 2, 1, 2, 3, 4.
 */
public class IntPairListEncoder extends PacketEncoder {
	@Override
	public byte[] encode(String input) {
		try {
			char[] chars = input.toCharArray();
			int tokenCount = 0;
			// one entry per space, plus one if the text does not end with a space
			for (int i = 0; i < chars.length; i++) {
				if (chars[i] == ' ')
					tokenCount++;
				else if (i == chars.length - 1)
					tokenCount++;
			}
			String[] entries = splitFields(input, tokenCount);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			dos.writeByte(tokenCount);
			for (int i = 0; i < tokenCount; i++) {
				String[] entry = splitPair(entries[i]);
				dos.writeInt(Integer.parseInt(entry[0]));
				dos.writeInt(Integer.parseInt(entry[1]));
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

	/** Splits "a,b" on the comma; a missing second value stays null. */
	public final String[] splitPair(String input) {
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
		return 35;
	}
}
