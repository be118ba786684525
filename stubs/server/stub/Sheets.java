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
 * 43, 31, 64; its equip 30 is stub.Items'), app/screen/BuffStatusScreen (55).
 * <pre>
 * -128 (nothing)            -> 128 byte level, byte n mercenaries (int id, byte m, m x int look,
 *                              byte in battle, byte 0), n x byte stars
 * -36 byte 0|1, int role    -> 220 byte 0, the role's record (below), or byte 1: no such role
 * 43  UTF role name         -> 43 byte 0, UTF name, byte level, byte profession, 14 x short
 *                              (attributes), byte 6, 6 x worn slot (byte 0 empty | byte 1, byte
 *                              slot, byte kind, UTF name, int price, byte refine, byte bound, byte
 *                              holes, byte level, byte strengthen, byte quality, int id, byte
 *                              enhance, 14 x short bonus (attack 7th, defense 9th), short
 *                              wear, short wear most)
 * 31  byte slot             -> 31 byte 0 taken off into the bag, 2 nothing worn there, 3 bag full
 * 64  byte 0 | byte 1, int role
 *                           -> 64 byte 0|1, int 0 (no fashions)
 * role record: int column, int row, UTF peerage, UTF name, int code, byte profession, int
 *   mercenary places, int 0, UTF "", byte quality, byte reincarnation, int weight, int 0, int
 *   attack, int defense, int evasion, int accuracy, byte 7, 7 x int look, 10 x short (strength, agility, stamina,
 *   intellect, luck, spirit, 0, 0, 0, 0), 6 x int (attack, attack, defense, defense, magic, magic),
 *   8 x short 0, 8 x int 0, byte sex, byte hair, byte clothes, byte weapon, int level, int hp, int
 *   mp, int exp, int money, byte 0, byte 0, short 0 (skills), byte 0, int hp max, 12 x short
 *   (the six attributes, 0 ...), byte level
 * </pre>
 * The bag and what is worn are the role's ({@link Roles.Role#bag}, {@link Roles.Role#equipped},
 * stub.Items); the numbers grow with the level and with what is worn.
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
	}

	private final Game game;
	private final Map<Roles.Role, Sheet> sheets = new HashMap<>();

	public Sheets(Game game) {
		this.game = game;
		game.commands.put(55, this::buffs);
		game.commands.put(-128, this::mercenaries);
		game.commands.put(-36, this::record);
		game.commands.put(43, this::worn);
		game.commands.put(31, this::takeOff);
		game.commands.put(64, this::fashions);
	}

	/** The role's sheet, made on first use. */
	public synchronized Sheet sheet(Roles.Role role) {
		return sheets.computeIfAbsent(role, r -> new Sheet());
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

	/** The piece worn in this slot, or null. */
	public static Items.Item worn(Roles.Role r, int slot) {
		synchronized (r) {
			for (Items.Item i : r.equipped) {
				if (slot(i.kind) == slot) {
					return i;
				}
			}
		}
		return null;
	}

	/**
	 * The role's fourteen attributes (strength, agility, intellect, stamina, spirit, luck, attack,
	 * magic attack, defense, magic defense, accuracy, evasion, critical, resilience): its level's,
	 * with the attack and defense of what it wears.
	 */
	public int[] attributes(Roles.Role role) {
		int l = role.level;
		int[] a = {10 + 2 * l, 8 + 2 * l, 8 + 2 * l, 10 + 2 * l, 5 + l, 5 + l, 10 + 3 * l, 8 + 2 * l, 5 + 2 * l, 4 + l, 20 + l, 10 + l, 5, 5};
		synchronized (role) {
			for (Items.Item i : role.equipped) {
				a[6] += i.attack;
				a[8] += i.defense;
			}
		}
		return a;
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
		{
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
				out.writeInt(0);
				out.writeInt(0);
				out.writeInt(a[6]);
				out.writeInt(a[8]);
				out.writeInt(a[11]);
				out.writeInt(a[10]);
				out.writeByte(r.look.length);
				for (int part : r.look) {
					out.writeInt(part);
				}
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

	/** 43: what the hero wears. */
	private void worn(Conn conn, DataInputStream in) throws IOException {
		in.readUTF();
		Roles.Role r = playing(conn);
		if (r == null) {
			conn.send(43, out -> out.writeByte(1));
			return;
		}
		int[] a = attributes(r);
		{
			Items.Item[] worn = new Items.Item[6];
			for (int slot = 0; slot < worn.length; slot++) {
				worn[slot] = worn(r, slot);
			}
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
					Items.Item i = worn[slot];
					if (i == null) {
						out.writeByte(0);
						continue;
					}
					out.writeByte(1);
					out.writeByte(slot);
					out.writeByte(i.kind);
					out.writeUTF(i.name);
					out.writeInt(i.unitId);
					out.writeByte(0);
					out.writeByte(i.colorR);
					out.writeByte(0);
					out.writeByte(i.maxLevel);
					out.writeByte(i.rank);
					out.writeByte(i.rank2);
					out.writeInt(i.levelValue);
					out.writeByte(0);
					for (int b = 0; b < 14; b++) {
						out.writeShort(b == 6 ? i.attack : b == 8 ? i.defense : 0);
					}
					out.writeShort(i.damage);
					out.writeShort(i.healing);
				}
			});
		}
	}

	/** 31: the hero takes off what is worn in this slot. */
	private void takeOff(Conn conn, DataInputStream in) throws IOException {
		int slot = in.readByte();
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		int result;
		synchronized (r) {
			Items.Item i = worn(r, slot);
			if (i == null) {
				result = 2;
			} else if (r.bag.size() >= r.bagSize) {
				result = 3;
			} else {
				r.equipped.remove(i);
				r.bag.add(i);
				Items.number(r);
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
