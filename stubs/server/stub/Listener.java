// Stand-in for the game's server: one listening socket and its client connections.
package stub;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/** Accepts clients on this machine; each gets a thread reading its frames and handing them to the handler. */
public class Listener {
	/** What a listener answers: one object for all its connections, which share the stand-in's state. */
	public interface Handler {
		/** A client connected (the client waits for command 0, the connect status). */
		void connected(Conn conn) throws IOException;

		/** One frame from the client: its command byte and the fields after it. */
		void command(Conn conn, int command, DataInputStream in) throws IOException;

		default void closed(Conn conn) {
		}
	}

	public final String name;
	public final int port;
	private final ServerSocket socket;
	private final Handler handler;

	public Listener(String name, int port, Handler handler) throws IOException {
		this.name = name;
		this.handler = handler;
		this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.port = socket.getLocalPort();
		Thread accept = new Thread(this::accept, "stand-in " + name);
		accept.setDaemon(true);
		accept.start();
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				Thread t = new Thread(() -> serve(new Conn(client)), "stand-in " + name + " " + client.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!socket.isClosed()) {
					System.out.println("stand-in " + name + ": " + e);
				}
			}
		}
	}

	private void serve(Conn conn) {
		try {
			handler.connected(conn);
			while (true) {
				byte[] frame = conn.read();
				if (frame.length == 0) {
					continue;
				}
				handler.command(conn, frame[0], new DataInputStream(new ByteArrayInputStream(frame, 1, frame.length - 1)));
			}
		} catch (EOFException | SocketException e) {
			// the client went away
		} catch (IOException e) {
			System.out.println("stand-in " + name + ": " + e);
		} finally {
			conn.close();
			handler.closed(conn);
		}
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}
}
