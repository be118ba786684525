/*
 * Writes the 16-bit-prefixed forms that PrefixedDataInput reads back: a short length or count,
 * then the raw bytes or the big-endian ints.
 */
package app.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PrefixedDataOutput extends DataOutputStream {
	public PrefixedDataOutput(OutputStream buffer) {
		super(buffer);
	}

	public final void writeBytes(byte[] data) throws IOException {
		// The 32767 limit keeps the length a positive short, so a signed or an unsigned reading of
		// the prefix agrees.
		if (data.length > 32767) {
			throw new IOException();
		}
		writeShort(data.length);
		write(data);
	}

	public final void writeIntArray(int[] arr) throws IOException {
		writeShort(arr.length);
		for (int i = 0; i < arr.length; i++) {
			writeInt(arr[i]);
		}
	}
}
