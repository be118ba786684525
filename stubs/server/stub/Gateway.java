// Stand-in for the game's server: the gateway the lobby talks to first.
package stub;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The gateway, as the lobby reads it (session/GameSession, app/lobby/ResourceUpdateScreen,
 * session/ZipListReply, loader/DataCache, session/RoomListReply).
 * <pre>
 * on connect   -> 0  byte status (0 connected)
 * 14 short kind -> 14 int versionCode, UTF versionName, UTF downloadUrl, boolean update, boolean mandatory
 * 12           -> 12 UTF (skipped by the client), short n, n x (UTF file name, int size)
 * 13 UTF name  -> 8 per chunk: UTF name, int chunks, int index, short length + bytes
 * 11 short kind -> 11 byte n, n x (int id, boolean open, UTF name, byte status, UTF host, int port,
 *                  int load, int online, UTF extra), UTF title, short lines, lines x UTF
 * </pre>
 */
public class Gateway implements Listener.Handler {
	/** Bytes per chunk (8): well inside the client's frame of at most 65535 bytes. */
	public static final int CHUNK = 4096;
	private final GameServer server;

	public Gateway(GameServer server) {
		this.server = server;
	}

	@Override
	public void connected(Conn conn) throws IOException {
		conn.send(0, out -> out.writeByte(0));
	}

	@Override
	public void command(Conn conn, int command, DataInputStream in) throws IOException {
		switch (command) {
			case 14: version(conn, in); break;
			case 12: fileList(conn); break;
			case 13: file(conn, in.readUTF()); break;
			case 11: serverList(conn, in); break;
			default: System.out.println("stand-in gateway: no answer for command " + command);
		}
	}

	private void version(Conn conn, DataInputStream in) throws IOException {
		conn.channel = in.readShort();
		String url = server.downloadUrl == null ? "" : server.downloadUrl;
		conn.send(14, out -> {
			out.writeInt(server.version);
			out.writeUTF(server.versionName);
			out.writeUTF(url);
			out.writeBoolean(!url.isEmpty());
			out.writeBoolean(server.mandatory);
		});
	}

	/** The files of the stand-in's folder; the size is what the client compares with the one it saved. */
	private void fileList(Conn conn) throws IOException {
		File[] files = files();
		conn.send(12, out -> {
			out.writeUTF("");
			out.writeShort(files.length);
			for (File f : files) {
				out.writeUTF(f.getName());
				out.writeInt((int) f.length());
			}
		});
	}

	private void file(Conn conn, String name) throws IOException {
		File file = null;
		for (File f : files()) {
			if (f.getName().equals(name)) {
				file = f;
			}
		}
		if (file == null) {
			System.out.println("stand-in gateway: no file " + name);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		int chunks = Math.max(1, (data.length + CHUNK - 1) / CHUNK);
		for (int i = 0; i < chunks; i++) {
			int index = i;
			int from = i * CHUNK;
			int length = Math.min(CHUNK, data.length - from);
			conn.send(8, out -> {
				out.writeUTF(name);
				out.writeInt(chunks);
				out.writeInt(index);
				out.writeShort(length);
				out.write(data, from, length);
			});
		}
		server.state.sent(name);
	}

	private void serverList(Conn conn, DataInputStream in) throws IOException {
		conn.channel = in.readShort();
		State state = server.state;
		synchronized (state) {
			conn.send(11, out -> {
				out.writeByte(state.servers.size());
				for (State.Server s : state.servers) {
					out.writeInt(s.id);
					out.writeBoolean(s.open);
					out.writeUTF(s.name);
					out.writeByte(s.status);
					out.writeUTF(s.host);
					out.writeInt(s.port);
					out.writeInt(s.load());
					out.writeInt(s.online);
					out.writeUTF("");
				}
				out.writeUTF("公告");
				out.writeShort(state.notice.size());
				for (String line : state.notice) {
					out.writeUTF(line);
				}
			});
		}
	}

	private File[] files() {
		File[] files = server.files.listFiles(File::isFile);
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}
}
