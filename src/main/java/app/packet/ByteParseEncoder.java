/*
 * Encodes a one-byte argument. Byte.parseByte rejects out-of-range text instead of wrapping it, so
 * "200" throws and encode returns null.
 */
package app.packet;

import app.io.PrefixedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * The ranking type as one byte; values outside -128..127 make encode return null.
 */
public class ByteParseEncoder extends PacketEncoder {
	@Override
	public byte[] encode(String command) {
		try {
			String[] parts = splitFields(command, 1);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			dos.writeByte(Byte.parseByte(parts[0]));
			byte[] result = baos.toByteArray();
			baos.close();
			dos.close();
			return result;
		} catch (Exception e) {
			// Also reached when the argument is empty, because the field stays null and parseByte
			// throws, or when the argument holds two fields.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public byte getCode() {
		return 40;
	}
}
