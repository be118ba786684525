/*
 * Encodes three space-separated fields, for example "hero 3 1000": a name, then a byte whose text
 * parseByte checks against -128..127, then an int.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Player name, skill id as a byte, then the experience as an int.
 */
public class StringByteIntEncoder extends PacketEncoder {
	@Override
	public byte[] encode(String command) {
		try {
			String[] parts = splitFields(command, 3);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			dos.writeUTF(parts[0]);
			dos.writeByte(Byte.parseByte(parts[1]));
			dos.writeInt(Integer.parseInt(parts[2]));
			byte[] result = baos.toByteArray();
			baos.close();
			dos.close();
			return result;
		} catch (Exception e) {
			// Out-of-range values, missing fields or a fourth field all end here and give null.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public byte getCode() {
		return 12;
	}
}
