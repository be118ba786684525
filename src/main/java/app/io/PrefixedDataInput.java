/*
 * Reads length-prefixed byte arrays and counted lists of ints or byte arrays, on top of the
 * big-endian primitives of DataInputStream. readBytes16 and readBytes32 read an unsigned 16-bit or
 * a signed 32-bit length and pass it to readCounted, which collects exactly that many bytes. The
 * array readers take a signed 16-bit count; readBytesArray reads each element with readBytes16.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class PrefixedDataInput extends DataInputStream {
	public PrefixedDataInput(InputStream in) {
		super(in);
	}

	public final byte[] readBytes16() throws IOException {
		// Masking with 65535 makes the prefix unsigned, so a prefix of 0xFFFF gives 65535 rather
		// than -1.
		int length = readShort() & 65535;
		return readCounted(length);
	}

	public final byte[] readBytes32() throws IOException {
		int length = readInt();
		return readCounted(length);
	}

	private byte[] readCounted(int length) throws IOException {
		if (length < 0) {
			throw new IOException();
		}
		// Capping the buffer at 8192 means a large declared length allocates nothing up front; the
		// output grows only as bytes actually arrive.
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int n = read(chunk, 0, Math.min(remaining, chunk.length));
			// A stream that ends early throws EOFException instead of returning a short array.
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public final int[] readIntArray() throws IOException {
		// The count is a signed short, so prefixes of 0x8000 and above come out negative and are
		// rejected.
		int count = readShort();
		if (count < 0) {
			throw new IOException();
		}
		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			result[i] = readInt();
		}
		return result;
	}

	public final byte[][] readBytesArray() throws IOException {
		int count = readShort();
		if (count < 0) {
			throw new IOException();
		}
		byte[][] result = new byte[count][];
		for (int i = 0; i < count; i++) {
			result[i] = readBytes16();
		}
		return result;
	}
}
