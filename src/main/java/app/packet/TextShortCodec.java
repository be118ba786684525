/*
 * Encodes packet code 49 as a UTF string followed by a short. Short.parseShort rejects values
 * outside -32768..32767, and encode then returns null.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class TextShortCodec extends PacketEncoder {
	@Override
	public byte[] encode(String input) {
		try {
			String[] parts = splitFields(input, 2);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			dos.writeUTF(parts[0]);
			dos.writeShort(Short.parseShort(parts[1]));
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
		return 49;
	}
}
