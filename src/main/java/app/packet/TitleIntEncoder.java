/*
 * Encodes a name and one int from two space-separated fields. For example, "hero 42" gives the
 * name hero and 42.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Player name, then the special equipment id as an int.
 */
public class TitleIntEncoder extends PacketEncoder {
	@Override
	public byte[] encode(String command) {
		try {
			String[] parts = splitFields(command, 2);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			dos.writeUTF(parts[0]);
			// A non-numeric or missing second field makes parseInt throw, and encode returns null
			// for it.
			dos.writeInt(Integer.parseInt(parts[1]));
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
		return 13;
	}
}
