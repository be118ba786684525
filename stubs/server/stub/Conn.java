// Stand-in for the game's server: one client connection and its frames.
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A client's connection. Frames as app/net/SocketClient has them: the client writes a 2-byte length
 * (PrefixedDataOutput.writeBytes), then the command byte and its fields; it reads a 2-byte unsigned
 * length and that many bytes, whose first is the command its reply handlers are keyed by.
 */
public class Conn {
	/** The fields of one reply, written with DataOutput. */
	public interface Body {
		void write(DataOutputStream out) throws IOException;
	}

	public final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	/** The client kind the lobby sends with its version and server list requests (14, 11). */
	public int channel;

	public Conn(Socket socket) {
		this.socket = socket;
		try {
			this.in = new DataInputStream(socket.getInputStream());
			this.out = socket.getOutputStream();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] read() throws IOException {
		byte[] frame = new byte[in.readUnsignedShort()];
		in.readFully(frame);
		return frame;
	}

	/** Sends one frame: the command byte, then the body's fields. */
	public synchronized void send(int command, Body body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeByte(command);
		body.write(data);
		if (bytes.size() > 0xFFFF) {
			throw new IOException("frame too long for the client: " + bytes.size());
		}
		DataOutputStream frame = new DataOutputStream(out);
		frame.writeShort(bytes.size());
		bytes.writeTo(frame);
		frame.flush();
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}
}
