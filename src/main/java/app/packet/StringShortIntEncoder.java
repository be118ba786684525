/*
 * Encodes three space-separated fields, such as "hero 120 5": a name, then a short whose text must
 * lie in -32768..32767, then an int.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Player name, rune id as a short, then the count as an int.
 */
public class StringShortIntEncoder extends PacketEncoder {
	@Override
	public byte[] encode(String command) {
		try {
			String[] parts = splitFields(command, 3);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			dos.writeUTF(parts[0]);
			// Short.parseShort rejects 40000 rather than wrapping it, so such input makes encode
			// return null.
			dos.writeShort(Short.parseShort(parts[1]));
			dos.writeInt(Integer.parseInt(parts[2]));
			byte[] result = baos.toByteArray();
			baos.close();
			dos.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public byte getCode() {
		return 11;
	}
}
