/*
 * Encodes the argument with writeUTF. A space splits the argument into fields, so only a single
 * word is accepted.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * A single player name.
 */
public class TextEncoder extends PacketEncoder {
	@Override
	public byte[] encode(String command) {
		try {
			String[] parts = splitFields(command, 1);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			// writeUTF throws on the null field that an empty argument leaves, and encode then
			// returns null.
			dos.writeUTF(parts[0]);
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
		return 37;
	}
}
