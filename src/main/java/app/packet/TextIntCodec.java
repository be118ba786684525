/*
 * Encodes packet code 41 as a UTF string followed by an int parsed from the second field; a
 * non-numeric or out-of-range value makes encode return null.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class TextIntCodec extends PacketEncoder {
	@Override
    public byte[] encode(String command) {
		try {
			String[] parts = splitFields(command, 2);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			dos.writeUTF(parts[0]);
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
		return 41;
	}
}
