// Stand-in for the game's server: mail between players, with items attached, and mail to the GM.
package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each role's mailbox, as app/mail/MailManageScreen, app/mail/MailView, game/mail/MailDetail,
 * app/mail/attach/ComposeScreen and app/screen/GmMailDialog write and read it. Items attached leave
 * the sender's bag ({@link Roles.Role#bag}) and go into the receiver's when taken.
 * <pre>
 * 97                          -> 97 byte n, n x (int id, UTF sender, UTF subject, long time)
 * -120 int id                 -> 136 byte 0, UTF sender, UTF subject, UTF body, long time, byte n,
 *                                n x attachment; or byte 1 (no such mail)
 * -118 int mail, int item     -> 138 byte: 0 taken into the bag, 1 no such mail, 2 the bag is full,
 *                                3 no such attachment
 * -41 byte n, n x int id      -> 215 byte: 0 deleted, 1 one of them was not there
 * -122 UTF to, UTF subject, UTF body, short n, n x int item id
 *                             -> 134 byte: 0 sent, 1 no such role (or oneself, or an item not in the
 *                                bag), 2 items need a member (vip), 3 more than {@link #attachLimit}
 *                                items; mail to "Master" goes to the GM ({@link #gm})
 * attachment: int id, UTF name, byte mode, short amount, int icon, byte bound, byte quality,
 *   short posY, byte level, byte slot, UTF owner, and for mode 7: byte team, byte rank, 14 shorts
 *   (hp ... spawnDelay), byte kind
 * </pre>
 */
public class Mail {
	/** One mail. */
	public static class Letter {
		public final int id;
		public final String sender;
		public final String subject;
		public final String body;
		public final long time;
		public final List<Items.Item> items = new ArrayList<>();

		public Letter(int id, String sender, String subject, String body, long time) {
			this.id = id;
			this.sender = sender;
			this.subject = subject;
			this.body = body;
			this.time = time;
		}
	}

	/** The GM's name as the contact-GM dialog addresses it. */
	public static final String GM = "Master";
	/** Items one mail may carry. */
	public volatile int attachLimit = 5;

	private final Game game;
	private final Map<Roles.Role, List<Letter>> boxes = new HashMap<>();
	/** What players wrote to the GM. */
	public final List<Letter> gm = new ArrayList<>();
	private int nextId = 1;

	public Mail(Game game) {
		this.game = game;
		game.commands.put(97, this::list);
		game.commands.put(-120, this::read);
		game.commands.put(-118, this::take);
		game.commands.put(-41, this::delete);
		game.commands.put(-122, this::send);
	}

	/** The role's mailbox (a copy), newest last. */
	public synchronized List<Letter> box(Roles.Role role) {
		return new ArrayList<>(boxes.computeIfAbsent(role, r -> new ArrayList<>()));
	}

	/** Delivers a mail to a role; returns it. */
	public synchronized Letter deliver(Roles.Role to, String sender, String subject, String body, List<Items.Item> items) {
		Letter l = new Letter(nextId++, sender, subject, body, System.currentTimeMillis());
		l.items.addAll(items);
		boxes.computeIfAbsent(to, r -> new ArrayList<>()).add(l);
		return l;
	}

	private synchronized Letter letter(Roles.Role role, int id) {
		for (Letter l : boxes.computeIfAbsent(role, r -> new ArrayList<>())) {
			if (l.id == id) {
				return l;
			}
		}
		return null;
	}

	private Roles.Role role(Conn conn) {
		World.Hero h = game.world.playing(conn);
		return h == null ? null : h.role;
	}

	private void list(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		List<Letter> box = box(r);
		conn.send(97, out -> {
			out.writeByte(box.size());
			for (Letter l : box) {
				out.writeInt(l.id);
				out.writeUTF(l.sender);
				out.writeUTF(l.subject);
				out.writeLong(l.time);
			}
		});
	}

	private void read(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		Letter l = letter(r, id);
		List<Items.Item> items = new ArrayList<>();
		if (l != null) {
			synchronized (this) {
				items.addAll(l.items);
			}
		}
		conn.send(136, out -> {
			out.writeByte(l == null ? 1 : 0);
			if (l == null) {
				return;
			}
			out.writeUTF(l.sender);
			out.writeUTF(l.subject);
			out.writeUTF(l.body);
			out.writeLong(l.time);
			out.writeByte(items.size());
			for (Items.Item i : items) {
				attachment(out, i);
			}
		});
	}

	static void attachment(DataOutputStream out, Items.Item i) throws IOException {
		out.writeInt(i.levelValue);
		out.writeUTF(i.name);
		out.writeByte(i.mode);
		out.writeShort(i.xpValue);
		out.writeInt(i.spriteOffset);
		out.writeByte(i.colorR);
		out.writeByte(i.rank2);
		out.writeShort(i.posY);
		out.writeByte(i.maxLevel);
		out.writeByte(i.slot);
		out.writeUTF(i.description);
		if (i.mode == 7) {
			out.writeByte(i.team);
			out.writeByte(i.rank);
			for (int v : new int[] {i.hp, i.maxHp, i.attack, i.defense, i.speed, i.range, i.cost2, i.cooldown, i.radius,
					i.width, i.height, i.offsetX, i.offsetY, i.spawnDelay}) {
				out.writeShort(v);
			}
			out.writeByte(i.kind);
		}
	}

	private void take(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		int item = in.readInt();
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		int result;
		synchronized (this) {
			Letter l = letter(r, id);
			Items.Item found = null;
			if (l != null) {
				for (Items.Item i : l.items) {
					if (i.levelValue == item) {
						found = i;
					}
				}
			}
			if (l == null) {
				result = 1;
			} else if (found == null) {
				result = 3;
			} else {
				synchronized (r) {
					if (r.bag.size() >= r.bagSize) {
						result = 2;
					} else {
						result = 0;
						l.items.remove(found);
						r.bag.add(found);
					}
				}
			}
		}
		if (result == 0) {
			Items.number(r);
		}
		conn.send(138, out -> out.writeByte(result));
	}

	private void delete(Conn conn, DataInputStream in) throws IOException {
		int n = in.readByte() & 0xFF;
		int[] ids = new int[n];
		for (int i = 0; i < n; i++) {
			ids[i] = in.readInt();
		}
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		boolean all = true;
		synchronized (this) {
			List<Letter> box = boxes.computeIfAbsent(r, x -> new ArrayList<>());
			for (int id : ids) {
				Letter l = letter(r, id);
				if (l == null) {
					all = false;
				} else {
					box.remove(l);
				}
			}
		}
		boolean ok = all;
		conn.send(215, out -> out.writeByte(ok ? 0 : 1));
	}

	private void send(Conn conn, DataInputStream in) throws IOException {
		String to = in.readUTF();
		String subject = in.readUTF();
		String body = in.readUTF();
		int n = in.readShort();
		int[] ids = new int[Math.max(n, 0)];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = in.readInt();
		}
		Roles.Role from = role(conn);
		if (from == null) {
			return;
		}
		int result;
		if (GM.equals(to)) {
			synchronized (this) {
				gm.add(new Letter(nextId++, from.name, subject, body, System.currentTimeMillis()));
			}
			result = 0;
		} else {
			Roles.Role target = game.roles.named(to);
			List<Items.Item> items = new ArrayList<>();
			for (int id : ids) {
				Items.Item i = Items.find(from, id);
				if (i != null) {
					items.add(i);
				}
			}
			if (target == null || target == from || items.size() < ids.length) {
				result = 1;
			} else if (ids.length > attachLimit) {
				result = 3;
			} else if (ids.length > 0 && from.vip == 0) {
				result = 2;
			} else {
				synchronized (from) {
					from.bag.removeAll(items);
				}
				Items.number(from);
				deliver(target, from.name, subject, body, items);
				result = 0;
			}
		}
		conn.send(134, out -> out.writeByte(result));
	}
}
