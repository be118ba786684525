/*
 * Encodes packet code 1 as a UTF string followed by one byte. The byte value is parsed from the
 * second field.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class TextByteCodec extends PacketEncoder {
	@Override
	public byte[] encode(String command) {
		try {
			String[] parts = splitFields(command, 2);
			// Only values above 127 are refused, returning null without writing anything. Negative
			// values pass, and writeByte keeps their low 8 bits.
			if (Integer.parseInt(parts[1]) > 127)
				return null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			dos.writeUTF(parts[0]);
			dos.writeByte(Integer.parseInt(parts[1]));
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
		return 1;
	}
}
