// Stand-in for the game's server: the hero's sheet, equipment, skills and buffs (part G, J24-J34).
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What each role has on its character sheet, as the client's character screens write and read it:
 * app/career/ui/HeroScreen with app/game/RoleDetail and ui/hud/panel/PortraitPanel (-128, -36, 41,
 * 43, 30, 31, 64), app/screen/BuffStatusScreen (55).
 * <pre>
 * -128 (nothing)            -> 128 byte level, byte n mercenaries (int id, byte m, m x int look,
 *                              byte in battle, byte 0), n x byte stars
 * -36 byte 0|1, int role    -> 220 byte 0, the role's record (below), or byte 1: no such role
 * 41  (nothing)             -> 41 the bag: int 0, int 0, byte 0, byte n, n x item (below)
 * 43  UTF role name         -> 43 byte 0, UTF name, byte level, byte profession, 14 x short
 *                              (attributes), byte 6, 6 x worn slot (byte 0 empty | byte 1, byte
 *                              slot, byte kind, UTF name, int price, byte refine, byte bound, byte
 *                              holes, byte level, byte strengthen, byte quality, int id, byte
 *                              enhance, 14 x short bonus, short weight, short durability)
 * 30  int bag position      -> 30 byte 0 worn (a piece worn there goes back to the bag), byte 0;
 *                              1 no such item, 2 not equipment, 3 level too low, 5 bag full
 * 31  byte slot             -> 31 byte 0 taken off into the bag, 2 nothing worn there, 3 bag full
 * 64  byte 0 | byte 1, int role
 *                           -> 64 byte 0|1, int 0 (no fashions)
 * role record: int column, int row, UTF peerage, UTF name, int code, byte profession, int
 *   mercenary places, int 0, UTF "", byte quality, byte reincarnation, int weight, int 0, int
 *   attack, int defense, int evasion, int accuracy, byte 0, 10 x short (strength, agility, stamina,
 *   intellect, luck, spirit, 0, 0, 0, 0), 6 x int (attack, attack, defense, defense, magic, magic),
 *   8 x short 0, 8 x int 0, byte sex, byte hair, byte clothes, byte weapon, int level, int hp, int
 *   mp, int exp, int money, byte 0, byte 0, short 0 (skills), byte 0, int hp max, 12 x short
 *   (the six attributes, 0 ...), byte level
 * item: byte position, int id, UTF name, UTF text, byte mode, byte cost, int price, short amount,
 *   int icon, byte bound, byte quality, short 0, byte level, byte 0, UTF "", byte 0; then for mode 7:
 *   byte 0, byte 0, 14 x short bonus, byte kind, short 0, short 0, byte 0
 * </pre>
 * A new role's bag holds a wooden sword, a cloth armour and an iron helmet for level 10. The
 * numbers grow with the level and with what is worn.
 * <pre>
 * 55  byte 0                -> 55 byte 0, int life essence left, int magic essence left
 * 55  byte 1                -> 55 byte 1, byte n, n x (byte potion 3..6, long ms left)
 * 55  byte 2                -> 55 byte 2, byte experience rate, long ms left
 * 55  byte 3                -> 55 byte 3, byte n, n x (byte talisman: prop of table 2, long ms left)
 * </pre>
 * Times left are counted from the end times kept here, so they run down between asks; buffs whose
 * time is up are dropped.
 */
public class Sheets {
	/** One role's sheet. */
	public static class Sheet {
		/** Life and magic essence left (buff type 0); a new role gets some. */
		public int lifeEssence = 1000;
		public int magicEssence = 500;
		/** Potion buff (3..6) -> end time in ms. */
		public final Map<Integer, Long> potions = new LinkedHashMap<>();
		/** Experience rate and its end time; a new role has double experience for an hour. */
		public int expRate = 2;
		public long expEnd = System.currentTimeMillis() + 3600_000L;
		/** Talisman (prop of table 2) -> end time in ms. */
		public final Map<Integer, Long> talismans = new LinkedHashMap<>();
		/** What is worn, by slot (0 weapon, 1 helmet, 2 armour, 3 off hand, 4 boots, 5 accessory). */
		public final Roles.Item[] worn = new Roles.Item[6];
	}

	/** Bag places. */
	public static final int BAG = 40;

	private final Game game;
	private final Map<Roles.Role, Sheet> sheets = new HashMap<>();

	public Sheets(Game game) {
		this.game = game;
		game.commands.put(55, this::buffs);
		game.commands.put(-128, this::mercenaries);
		game.commands.put(-36, this::record);
		game.commands.putIfAbsent(41, this::bag);
		game.commands.put(43, this::worn);
		game.commands.put(30, this::equip);
		game.commands.put(31, this::takeOff);
		game.commands.put(64, this::fashions);
	}

	/** The role's sheet, made on first use (with the new role's gear in its bag). */
	public synchronized Sheet sheet(Roles.Role role) {
		Sheet s = sheets.get(role);
		if (s == null) {
			s = new Sheet();
			sheets.put(role, s);
			Roles.Item sword = gear(1001, "木剑", 1, 1);
			sword.bonus[6] = 5;
			Roles.Item armour = gear(1002, "布甲", 16, 1);
			armour.bonus[8] = 4;
			armour.bonus[3] = 2;
			Roles.Item helmet = gear(1003, "铁盔", 14, 10);
			helmet.bonus[8] = 6;
			role.items.add(sword);
			role.items.add(armour);
			role.items.add(helmet);
		}
		return s;
	}

	/** A piece of equipment (mode 7) of this kind, for this level. */
	public static Roles.Item gear(int id, String name, int kind, int level) {
		Roles.Item i = new Roles.Item(id, name, (byte) 7);
		i.kind = (byte) kind;
		i.level = level;
		i.price = 10 * level;
		i.icon = id % 100;
		i.weight = 2;
		return i;
	}

	/** The slot a kind of equipment is worn in, or -1 (the client's ResourceHelper.getCategoryLevel). */
	public static int slot(int kind) {
		if (kind >= 1 && kind <= 9) {
			return 0;
		}
		if (kind >= 10 && kind <= 13) {
			return 3;
		}
		if (kind == 14 || kind == 15) {
			return 1;
		}
		if (kind == 16 || kind == 17) {
			return 2;
		}
		if (kind == 18 || kind == 19) {
			return 4;
		}
		if (kind >= 20 && kind <= 23) {
			return 5;
		}
		return -1;
	}

	/** A bonus (0..13, as Item.bonus) of all that is worn. */
	static int worn(Sheet s, int bonus) {
		int sum = 0;
		for (Roles.Item i : s.worn) {
			if (i != null) {
				sum += i.bonus[bonus];
			}
		}
		return sum;
	}

	/** The role's fourteen attributes (Item.bonus order): its level's, and what it wears. */
	public synchronized int[] attributes(Roles.Role role) {
		Sheet s = sheet(role);
		int l = role.level;
		int[] base = {10 + 2 * l, 8 + 2 * l, 8 + 2 * l, 10 + 2 * l, 5 + l, 5 + l, 10 + 3 * l, 8 + 2 * l, 5 + 2 * l, 4 + l, 20 + l, 10 + l, 5, 5};
		for (int b = 0; b < base.length; b++) {
			base[b] += worn(s, b);
		}
		return base;
	}

	private Roles.Role playing(Conn conn) {
		World.Hero h = game.world.playing(conn);
		return h == null ? null : h.role;
	}

	/** -128: the hero's mercenaries (none yet). */
	private void mercenaries(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		sheet(r);
		int level = r.level;
		conn.send(128, out -> {
			out.writeByte(level);
			out.writeByte(0);
		});
	}

	/** -36: a role's record (the hero's own; others are not known here). */
	private void record(Conn conn, DataInputStream in) throws IOException {
		in.readByte();
		int code = in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null || h.code != code) {
			conn.send(220, out -> out.writeByte(1));
			return;
		}
		Roles.Role r = h.role;
		int[] a = attributes(r);
		synchronized (this) {
			conn.send(220, out -> {
				out.writeByte(0);
				out.writeInt(h.col);
				out.writeInt(h.row);
				out.writeUTF(r.knighthood);
				out.writeUTF(r.name);
				out.writeInt(h.code);
				out.writeByte(r.profession);
				out.writeInt(3 + r.level / 10);
				out.writeInt(0);
				out.writeUTF("");
				out.writeByte(0);
				out.writeByte(r.reincarnation);
				int weight = 0;
				for (Roles.Item i : sheet(r).worn) {
					weight += i == null ? 0 : i.weight;
				}
				out.writeInt(weight);
				out.writeInt(0);
				out.writeInt(a[6]);
				out.writeInt(a[8]);
				out.writeInt(a[11]);
				out.writeInt(a[10]);
				out.writeByte(0);
				short[] shorts = {(short) a[0], (short) a[1], (short) a[3], (short) a[2], (short) a[5], (short) a[4], 0, 0, 0, 0};
				for (short v : shorts) {
					out.writeShort(v);
				}
				int[] ranges = {a[6], a[6], a[8], a[8], a[7], a[7]};
				for (int v : ranges) {
					out.writeInt(v);
				}
				for (int i = 0; i < 8; i++) {
					out.writeShort(0);
				}
				for (int i = 0; i < 8; i++) {
					out.writeInt(0);
				}
				out.writeByte(1);
				out.writeByte(r.look[2]);
				out.writeByte(r.look[1]);
				out.writeByte(r.look[3]);
				out.writeInt(r.level);
				out.writeInt(h.hp);
				out.writeInt(h.mp);
				out.writeInt(r.exp);
				out.writeInt((int) r.money);
				out.writeByte(0);
				out.writeByte(0);
				out.writeShort(0);
				out.writeByte(0);
				out.writeInt(h.hpMax());
				for (int i = 0; i < 12; i++) {
					out.writeShort(i < 6 ? a[i] : 0);
				}
				out.writeByte(r.level);
			});
		}
	}

	/** 41: the hero's bag. */
	private void bag(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		synchronized (this) {
			sheet(r);
			List<Roles.Item> items = new ArrayList<>(r.items);
			conn.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(0);
				out.writeByte(items.size());
				for (int p = 0; p < items.size(); p++) {
					Roles.Item i = items.get(p);
					out.writeByte(p);
					out.writeInt(i.id);
					out.writeUTF(i.name);
					out.writeUTF(i.intro);
					out.writeByte(i.mode);
					out.writeByte(i.cost);
					out.writeInt(i.price);
					out.writeShort(i.amount);
					out.writeInt(i.icon);
					out.writeByte(i.bound);
					out.writeByte(i.quality);
					out.writeShort(0);
					out.writeByte(i.level);
					out.writeByte(0);
					out.writeUTF("");
					out.writeByte(0);
					if (i.mode == 7) {
						out.writeByte(0);
						out.writeByte(0);
						for (short b : i.bonus) {
							out.writeShort(b);
						}
						out.writeByte(i.kind);
						out.writeShort(0);
						out.writeShort(0);
						out.writeByte(0);
					}
				}
			});
		}
	}

	/** 43: what the hero wears. */
	private void worn(Conn conn, DataInputStream in) throws IOException {
		in.readUTF();
		Roles.Role r = playing(conn);
		if (r == null) {
			conn.send(43, out -> out.writeByte(1));
			return;
		}
		int[] a = attributes(r);
		synchronized (this) {
			Roles.Item[] worn = sheet(r).worn.clone();
			conn.send(43, out -> {
				out.writeByte(0);
				out.writeUTF(r.name);
				out.writeByte(r.level);
				out.writeByte(r.profession);
				for (int v : a) {
					out.writeShort(v);
				}
				out.writeByte(worn.length);
				for (int slot = 0; slot < worn.length; slot++) {
					Roles.Item i = worn[slot];
					if (i == null) {
						out.writeByte(0);
						continue;
					}
					out.writeByte(1);
					out.writeByte(slot);
					out.writeByte(i.kind);
					out.writeUTF(i.name);
					out.writeInt(i.price);
					out.writeByte(0);
					out.writeByte(i.bound);
					out.writeByte(0);
					out.writeByte(i.level);
					out.writeByte(0);
					out.writeByte(i.quality);
					out.writeInt(i.id);
					out.writeByte(0);
					for (short b : i.bonus) {
						out.writeShort(b);
					}
					out.writeShort(i.weight);
					out.writeShort(i.durability);
				}
			});
		}
	}

	/** 30: the hero puts on the equipment at this bag position. */
	private void equip(Conn conn, DataInputStream in) throws IOException {
		int pos = in.readInt();
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		int result;
		synchronized (this) {
			Sheet s = sheet(r);
			Roles.Item i = pos >= 0 && pos < r.items.size() ? r.items.get(pos) : null;
			if (i == null) {
				result = 1;
			} else if (i.mode != 7 || slot(i.kind) < 0) {
				result = 2;
			} else if (i.level > r.level) {
				result = 3;
			} else {
				int slot = slot(i.kind);
				r.items.remove(pos);
				if (s.worn[slot] != null) {
					r.items.add(s.worn[slot]);
				}
				s.worn[slot] = i;
				result = 0;
			}
		}
		conn.send(30, out -> {
			out.writeByte(result);
			if (result == 0) {
				out.writeByte(0);
			}
		});
	}

	/** 31: the hero takes off what is worn in this slot. */
	private void takeOff(Conn conn, DataInputStream in) throws IOException {
		int slot = in.readByte();
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		int result;
		synchronized (this) {
			Sheet s = sheet(r);
			if (slot < 0 || slot >= s.worn.length || s.worn[slot] == null) {
				result = 2;
			} else if (r.items.size() >= BAG) {
				result = 3;
			} else {
				r.items.add(s.worn[slot]);
				s.worn[slot] = null;
				result = 0;
			}
		}
		conn.send(31, out -> out.writeByte(result));
	}

	/** 64: the fashions owned (0) and worn (1); the stand-in has none. */
	private void fashions(Conn conn, DataInputStream in) throws IOException {
		int type = in.readByte();
		if (type == 0 || type == 1) {
			conn.send(64, out -> {
				out.writeByte(type);
				out.writeInt(0);
			});
		}
	}

	/** The sheet of the hero a connection plays, or null. */
	Sheet sheet(Conn conn) {
		World.Hero h = game.world.playing(conn);
		return h == null ? null : sheet(h.role);
	}

	/** The (key, ms left) of the timed buffs still running; the ended ones are dropped. */
	private static List<long[]> running(Map<Integer, Long> ends, long now) {
		List<long[]> left = new ArrayList<>();
		ends.values().removeIf(end -> end <= now);
		for (Map.Entry<Integer, Long> e : ends.entrySet()) {
			left.add(new long[] {e.getKey(), e.getValue() - now});
		}
		return left;
	}

	/** 55: one kind of the hero's buffs. */
	private void buffs(Conn conn, DataInputStream in) throws IOException {
		int type = in.readByte();
		Sheet s = sheet(conn);
		if (s == null) {
			return;
		}
		long now = System.currentTimeMillis();
		synchronized (this) {
			switch (type) {
				case 0: {
					int life = s.lifeEssence;
					int magic = s.magicEssence;
					conn.send(55, out -> {
						out.writeByte(0);
						out.writeInt(life);
						out.writeInt(magic);
					});
					break;
				}
				case 1:
				case 3: {
					List<long[]> left = running(type == 1 ? s.potions : s.talismans, now);
					conn.send(55, out -> {
						out.writeByte(type);
						out.writeByte(left.size());
						for (long[] b : left) {
							out.writeByte((int) b[0]);
							out.writeLong(b[1]);
						}
					});
					break;
				}
				case 2: {
					int rate = s.expRate;
					long left = Math.max(0, s.expEnd - now);
					conn.send(55, out -> {
						out.writeByte(2);
						out.writeByte(rate);
						out.writeLong(left);
					});
					break;
				}
				default:
					break;
			}
		}
	}
}
