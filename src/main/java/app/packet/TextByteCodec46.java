/*
 * Encodes packet code 46 as a UTF string followed by a byte. Byte.parseByte allows only -128..127,
 * so any other value throws and makes encode return null.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class TextByteCodec46 extends PacketEncoder {
	@Override
	public byte[] encode(String input) {
		try {
			String[] parts = splitFields(input, 2);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			dos.writeUTF(parts[0]);
			dos.writeByte(Byte.parseByte(parts[1]));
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
		return 46;
	}
}
