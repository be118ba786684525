// Stand-in for the game's server: what the game server sends its clients unasked.
package stub;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The server's own messages to the clients of its game server, as app/game/NetHandlerRegistry reads
 * them (a test or the stand-in itself calls these; each goes to every connected client, a notice or a
 * broadcast to those playing a role in the world).
 * <pre>
 * 229 notice     byte type, UTF (unread), UTF text; type 2 adds byte seconds
 *                (1 announcement banner, 2 announcement and shutdown countdown up to 90 s, 3 rumour)
 * 202 broadcast  UTF sender, byte colour id (ResourceHelper.getHexColorById), UTF text,
 *                UTF colour of the text (6 hex digits), int repeat; shown "sender：text [repeat]"
 * 121 heartbeat  byte (read and dropped), every {@link #heartbeatSeconds} to each client
 * 3   kick       byte 1: the client shows the "illegal operation" notice; then the server closes
 * 214 prize      byte 11, byte n, n x item (see {@link Prize}): the prize popup (app/reward/MailDialog)
 * </pre>
 * The client reads a notice (229) and a broadcast (202) only in the world (their handlers add them to the
 * world's chat badge).
 * A shutdown (229 type 2) and a kick end the connections, as the messages say.
 */
public class Pushes {
	private final GameServer server;
	/** Seconds between heartbeats; 0 or less sends none. */
	public volatile int heartbeatSeconds = 10;
	/** Milliseconds between a kick and closing the connection, so the client reads the kick first. */
	public volatile int kickCloseMillis = 500;
	/** Heartbeats sent so far. */
	public final AtomicInteger beats = new AtomicInteger();
	private final Set<Conn> clients = new LinkedHashSet<>();

	public Pushes(GameServer server) {
		this.server = server;
	}

	/**
	 * One item of the prize popup, in the client's reading order (NetHandlerRegistry 214 sub 11 puts
	 * them into game.unit.Unit: id levelValue, name, description intro, grade cost, type unitId, count
	 * xpValue (shown "xN" above 1), icon spriteOffset (the itemicon.img entry ICON.png), quality rank2).
	 */
	public static class Prize {
		public int id;
		public String name;
		public String description;
		/** Kind 7 (a unit) carries a block of unit stats; it is sent as zeros here. */
		public byte kind = 1;
		public int grade = 1;
		public int type;
		public short count;
		public int icon;
		public byte bind;
		public byte quality;
		public short durability;
		public int enhance;
		public byte star;
		public String owner = "";
		public byte refine;

		public Prize(int id, String name, String description, int icon, int count, int quality) {
			this.id = id;
			this.name = name;
			this.description = description;
			this.type = id;
			this.icon = icon;
			this.count = (short) count;
			this.quality = (byte) quality;
		}

		void write(DataOutputStream out) throws IOException {
			out.writeInt(id);
			out.writeUTF(name);
			out.writeUTF(description);
			out.writeByte(kind);
			out.writeByte(grade);
			out.writeInt(type);
			out.writeShort(count);
			out.writeInt(icon);
			out.writeByte(bind);
			out.writeByte(quality);
			out.writeShort(durability);
			out.writeByte(enhance);
			out.writeByte(star);
			out.writeUTF(owner);
			out.writeByte(refine);
			if (kind == 7) {
				// team, rank, 14 shorts, kind, 2 shorts, flag
				out.write(new byte[2 + 14 * 2 + 1 + 2 * 2 + 1]);
			}
		}
	}

	/** A client of the game server connected: it gets the heartbeat from now on. */
	public void add(Conn conn) {
		synchronized (this) {
			clients.add(conn);
		}
		Thread beat = new Thread(() -> beat(conn), "stand-in heartbeat " + conn.socket.getPort());
		beat.setDaemon(true);
		beat.start();
	}

	public synchronized void remove(Conn conn) {
		clients.remove(conn);
	}

	public synchronized List<Conn> clients() {
		return new ArrayList<>(clients);
	}

	/**
	 * Sends one command to every client, its fields written by type: Byte, Short, Integer, Long,
	 * Boolean, String (UTF). Returns how many clients it reached.
	 */
	public int push(int command, Object... fields) {
		return push(clients(), command, fields);
	}

	/** The same to these clients. */
	private int push(List<Conn> to, int command, Object... fields) {
		return send(to, command, out -> {
			for (Object f : fields) {
				if (f instanceof Byte) {
					out.writeByte((Byte) f);
				} else if (f instanceof Short) {
					out.writeShort((Short) f);
				} else if (f instanceof Integer) {
					out.writeInt((Integer) f);
				} else if (f instanceof Long) {
					out.writeLong((Long) f);
				} else if (f instanceof Boolean) {
					out.writeBoolean((Boolean) f);
				} else if (f instanceof String) {
					out.writeUTF((String) f);
				} else {
					throw new IllegalArgumentException("field of type " + f.getClass());
				}
			}
		});
	}

	/** 229 type 1: the announcement banner. */
	public int notice(String text) {
		return push(playing(), 229, (byte) 1, "", text);
	}

	/** 229 type 3: a rumour bubble. */
	public int rumor(String text) {
		return push(playing(), 229, (byte) 3, "", text);
	}

	/** 229 type 2: the announcement and the countdown; after the seconds the server closes every connection. */
	public int shutdown(int seconds, String text) {
		int reached = push(playing(), 229, (byte) 2, "", text, (byte) seconds);
		later(seconds * 1000L, this::drop);
		return reached;
	}

	/** 202: a broadcast (the megaphone line), the sender in the colour of the id, the text in white. */
	public int broadcast(String sender, int colour, String text, int repeat) {
		return push(playing(), 202, sender, (byte) colour, text, "FFFFFF", repeat);
	}

	/** 3 type 1: the client is told it is cut off, then the server closes its connection. */
	public int kick() {
		List<Conn> all = clients();
		int reached = push(3, (byte) 1);
		later(kickCloseMillis, () -> all.forEach(Conn::close));
		return reached;
	}

	/** 214 sub 11: the prize popup with these items. */
	public int prize(Prize... items) {
		return send(214, out -> {
			out.writeByte(11);
			out.writeByte(items.length);
			for (Prize p : items) {
				p.write(out);
			}
		});
	}

	/** Closes every client connection: the client's side sees the connection lost. */
	public void drop() {
		for (Conn conn : clients()) {
			conn.close();
		}
	}

	/** The clients playing a role in the world (the stand-in's own players too). */
	private List<Conn> playing() {
		List<Conn> p = clients();
		p.retainAll(server.answers.world.players().keySet());
		return p;
	}

	private int send(int command, Conn.Body body) {
		return send(clients(), command, body);
	}

	private int send(List<Conn> to, int command, Conn.Body body) {
		int reached = 0;
		for (Conn conn : to) {
			try {
				conn.send(command, body);
				reached++;
			} catch (IOException e) {
				remove(conn);
			}
		}
		return reached;
	}

	private void beat(Conn conn) {
		while (true) {
			int seconds = heartbeatSeconds;
			try {
				Thread.sleep(seconds > 0 ? seconds * 1000L : 1000L);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				if (!clients.contains(conn)) {
					return;
				}
			}
			if (seconds > 0) {
				try {
					conn.send(121, out -> out.writeByte(0));
					beats.incrementAndGet();
				} catch (IOException e) {
					remove(conn);
					return;
				}
			}
		}
	}

	private static void later(long ms, Runnable r) {
		Thread t = new Thread(() -> {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				return;
			}
			r.run();
		}, "stand-in later");
		t.setDaemon(true);
		t.start();
	}
}
