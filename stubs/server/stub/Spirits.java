// Stand-in for the game's server: spirit attachment (command -113).
package stub;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Spirit attachment, as app/career/ui/SpiritScreen (the character sheet's 附灵 tab) reads and
 * writes it: a hired mercenary of quality 3 (a soul body) is attached to the hero, leaving the
 * mercenary list while attached. The feature opens from level {@link #OPEN_LEVEL} for
 * {@link #OPEN_PRESTIGE} prestige. The spirit has a level (raised for prestige), eighteen
 * attribute rows raised for money up to {@link #POINTS} a level, and {@link #SLOTS} trait slots,
 * the first open, the others unlocked for gems from a spirit level; traits are skill.dat entries.
 * Every answer is -113 (143 to the client): byte 0, byte sub, fields; or byte error (1 bad data,
 * 2 no such mercenary, 4 not a soul body, 5 nothing attached, 6 too little prestige, 7 the most
 * level, 8 too little money, 11 all slots open, 12 too few gems, 13 no such trait, 14 slot
 * locked, 15 the same trait fitted, 16 a unique trait fitted, 17 the spirit's level too low).
 * <pre>
 * 99            -> 99 byte 0 open | 1 to unlock for prestige | 2 level too low, byte level needed,
 *                  int prestige needed
 * 98            -> 98 (opened, the prestige paid)
 * 0             -> 0 short level, short most level, 18 x short row, short row most, int money a
 *                  point, byte slots, slots x short (-1 locked, 0 open, trait), boolean attached
 *                  [, the mercenary's record (Sheets.writeRecord)]
 * 1 int id      -> 1 (attached; one attached before goes back to the list)
 * 2             -> 2 (back to the list)
 * 97            -> 97 int prestige for the next level;   3 -> 3 (risen a level, paid)
 * 4 18 x short  -> 4 (rows raised, paid)
 * 5             -> 5 int gems for the next slot;         6 -> 6 (unlocked, paid)
 * 7             -> 7 int n, n x (int trait, boolean unique, boolean locked: the level too low)
 * 8 byte slot, short trait -> 8 (fitted)
 * </pre>
 */
public class Spirits {
	public static final int OPEN_LEVEL = 10, OPEN_PRESTIGE = 100, MOST_LEVEL = 10, ROWS = 18, POINTS = 10, MONEY_A_POINT = 20,
			SLOTS = 4, SLOT_GEMS = 50;
	/** Traits (skill.dat ids): the spirit level each needs, and whether only one may be fitted. */
	public static final int[][] TRAITS = {{201, 1, 0}, {202, 1, 0}, {203, 2, 0}, {204, 3, 1}};

	/** A role's spirit (in its Sheets.Sheet). */
	public static class Spirit {
		public boolean open;
		public int level = 1;
		public final short[] rows = new short[ROWS];
		/** -1 locked, 0 open, else the trait fitted. */
		public final int[] slots = {0, -1, -1, -1};
		public Roles.Mercenary attached;
	}

	private final Game game;

	public Spirits(Game game) {
		this.game = game;
		game.commands.put(-113, this::answer);
	}

	/** Prestige for the spirit's next level. */
	public static int levelCost(int level) {
		return 50 * level;
	}

	/** The spirit level a slot needs, and its gems. */
	public static int slotLevel(int slot) {
		return 2 * slot;
	}

	private void answer(Conn conn, DataInputStream in) throws IOException {
		int sub = in.readByte();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Roles.Role r = h.role;
		Spirit s = game.sheets.sheet(r).spirit;
		int error;
		int value = 0;
		synchronized (r) {
			if (sub == 99) {
				int state = s.open ? 0 : r.level < OPEN_LEVEL ? 2 : 1;
				conn.send(-113, out -> {
					out.writeByte(0);
					out.writeByte(99);
					out.writeByte(state);
					out.writeByte(OPEN_LEVEL);
					out.writeInt(OPEN_PRESTIGE);
				});
				return;
			}
			if (sub == 0) {
				state(conn, r, s);
				return;
			}
			if (sub == 98) {
				error = s.open ? 1 : r.level < OPEN_LEVEL ? 2 : r.prestige < OPEN_PRESTIGE ? 6 : 0;
				if (error == 0) {
					r.prestige -= OPEN_PRESTIGE;
					s.open = true;
				}
			} else if (!s.open) {
				error = 1;
			} else if (sub == 1) {
				int id = in.readInt();
				Roles.Mercenary m = null;
				for (Roles.Mercenary each : r.mercenaries) {
					if (each.id == id) {
						m = each;
					}
				}
				error = m == null ? 2 : m.quality != 3 ? 4 : 0;
				if (error == 0) {
					r.mercenaries.remove(m);
					m.inBattle = false;
					if (s.attached != null) {
						r.mercenaries.add(s.attached);
					}
					s.attached = m;
				}
			} else if (s.attached == null) {
				error = 5;
			} else if (sub == 2) {
				r.mercenaries.add(s.attached);
				s.attached = null;
				error = 0;
			} else if (sub == 97 || sub == 3) {
				value = levelCost(s.level);
				error = s.level >= MOST_LEVEL ? 7 : sub == 3 && r.prestige < value ? 6 : 0;
				if (error == 0 && sub == 3) {
					r.prestige -= value;
					s.level++;
				}
			} else if (sub == 4) {
				short[] added = new short[ROWS];
				int total = 0;
				error = 0;
				for (int i = 0; i < ROWS; i++) {
					added[i] = in.readShort();
					total += added[i];
					if (added[i] < 0 || s.rows[i] + added[i] > POINTS * s.level) {
						error = 1;
					}
				}
				if (error == 0 && r.money < (long) total * MONEY_A_POINT) {
					error = 8;
				}
				if (error == 0) {
					r.money -= (long) total * MONEY_A_POINT;
					for (int i = 0; i < ROWS; i++) {
						s.rows[i] += added[i];
					}
				}
			} else if (sub == 5 || sub == 6) {
				int slot = 0;
				while (slot < SLOTS && s.slots[slot] != -1) {
					slot++;
				}
				value = SLOT_GEMS * slot;
				error = slot == SLOTS ? 11 : s.level < slotLevel(slot) ? 17 : sub == 6 && r.gems < value ? 12 : 0;
				if (error == 0 && sub == 6) {
					r.gems -= value;
					s.slots[slot] = 0;
				}
			} else if (sub == 7) {
				conn.send(-113, out -> {
					out.writeByte(0);
					out.writeByte(7);
					out.writeInt(TRAITS.length);
					for (int[] t : TRAITS) {
						out.writeInt(t[0]);
						out.writeBoolean(t[2] == 1);
						out.writeBoolean(s.level < t[1]);
					}
				});
				return;
			} else if (sub == 8) {
				int slot = in.readByte();
				int trait = in.readShort();
				int[] t = null;
				for (int[] each : TRAITS) {
					if (each[0] == trait) {
						t = each;
					}
				}
				boolean fitted = false;
				for (int i = 0; i < SLOTS; i++) {
					fitted |= i != slot && s.slots[i] == trait;
				}
				error = t == null ? 13 : slot < 0 || slot >= SLOTS || s.slots[slot] == -1 ? 14 : fitted ? (t[2] == 1 ? 16 : 15)
						: s.level < t[1] ? 17 : 0;
				if (error == 0) {
					s.slots[slot] = trait;
				}
			} else {
				error = 1;
			}
		}
		int cost = value;
		int result = error;
		conn.send(-113, out -> {
			out.writeByte(result);
			if (result == 0) {
				out.writeByte(sub);
				if (sub == 97 || sub == 5) {
					out.writeInt(cost);
				}
			}
		});
	}

	/** 0: the whole state. */
	private void state(Conn conn, Roles.Role r, Spirit s) throws IOException {
		conn.send(-113, out -> {
			out.writeByte(0);
			out.writeByte(0);
			out.writeShort(s.level);
			out.writeShort(MOST_LEVEL);
			for (short v : s.rows) {
				out.writeShort(v);
			}
			out.writeShort(POINTS * s.level);
			out.writeInt(MONEY_A_POINT);
			out.writeByte(SLOTS);
			for (int t : s.slots) {
				out.writeShort(t);
			}
			out.writeBoolean(s.attached != null);
			if (s.attached != null) {
				Sheets.writeRecord(out, s.attached);
			}
		});
	}
}
