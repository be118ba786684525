// Stand-in for the game's server: the workshop's enhancing (command 124), from each role's bag and money.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Enhancing equipment in the workshop (app/screen/furnace/events/EnhanceScreen2): a piece takes a
 * base stone and money, gains attack and defence, and goes up one enhance level, at most
 * {@link #MAX}. Stones are bag items of mode 25, sub-kind 77..80.
 * <pre>
 * 124 byte 0                    -> 124 byte 0, byte assist slots open, byte slots, byte currency
 *                                  (0 money), int price of the next slot
 * 124 byte 1, int id            -> 124 byte 1, byte 0, int cost, byte stone level (1..4), byte 5,
 *                                  5 x short stones needed per quality, 6 x short attack, defence,
 *                                  magic, invincible, avoid, hit; or byte 1 no such item,
 *                                  2 not equipment, 3 an accessory
 * 124 byte 3, int id, byte n, n x (int stone id, byte amount)
 *                               -> 124 byte 3, byte 0 enhanced (stones and cost spent), 1 no such
 *                                  equipment, 2 at the top level, 3 no such stone, 4 wrong amount,
 *                                  5 no base stone of the piece's level, 6 too little money
 * 124 byte 4, int id (advance: what may be fed to the piece; EnhanceScreen)
 *                               -> 124 byte 4, byte 0, int n, n x int id (bag equipment worn in
 *                                  the same place); or byte 1 no such item, 2 not equipment,
 *                                  3 an accessory
 * 124 byte 5, int id, int material id
 *                               -> 124 byte 5, byte 0, boolean the material is enhanced (its
 *                                  enhancement may overwrite the piece's), int chance (0..100),
 *                                  int icon and int id of the aid stone (0, 0: none in the bag),
 *                                  the piece's details now and after (Items.describe); or 1, 2, 3
 * 124 byte 6, int id, int material id, int aid id, boolean overwrite
 *                               -> 124 byte 6, byte 0, int id (the piece one level up, with half
 *                                  the material's attack and defence; the material and one aid
 *                                  stone used up, {@link #ADVANCE} a level paid); or 1 no such
 *                                  item, 2 not equipment, 3 an accessory, 4 too little money,
 *                                  5 the material or aid stone doesn't fit
 * </pre>
 */
public class Workshop {
	/** Highest enhance level. */
	public static final int MAX = 10;
	/** Assist slots and the price of opening one. */
	public static final int SLOTS = 3;
	public static final int SLOT_PRICE = 1000;
	/** Money an advance costs per level of the piece. */
	public static final int ADVANCE = 300;
	/** The aid stone an advance takes (mode 25, sub-kind). */
	public static final int AID = 77;

	private final Game game;

	public Workshop(Game game) {
		this.game = game;
		SubCommands subs = SubCommands.of(game, 124);
		subs.subs.put(0, this::locks);
		subs.subs.put(1, this::info);
		subs.subs.put(3, this::enhance);
		subs.subs.put(4, this::candidates);
		subs.subs.put(5, this::preview);
		subs.subs.put(6, this::advance);
	}

	/** 0 when the piece may advance, else the reply's refusal code. */
	private static int advanceable(Items.Item i) {
		return i == null ? 1 : i.mode != 7 ? 2 : i.kind >= 20 ? 3 : 0;
	}

	/** Bag equipment worn in the same place as the piece, itself left out. */
	private static List<Items.Item> materials(Roles.Role r, Items.Item piece) {
		List<Items.Item> list = new ArrayList<>();
		synchronized (r) {
			for (Items.Item m : r.bag) {
				if (m != piece && m.mode == 7 && Sheets.slot(m.kind) == Sheets.slot(piece.kind)) {
					list.add(m);
				}
			}
		}
		return list;
	}

	private static Items.Item aid(Roles.Role r) {
		synchronized (r) {
			for (Items.Item s : r.bag) {
				if (s.mode == 25 && s.cost == AID) {
					return s;
				}
			}
		}
		return null;
	}

	/** The piece as it would be after taking the material. */
	private static Items.Item advanced(Items.Item piece, Items.Item material) {
		Items.Item after = Items.equipment(piece.kind, piece.name, piece.maxLevel + 1, piece.attack + material.attack / 2,
				piece.defense + material.defense / 2, piece.damage, piece.healing);
		after.spriteOffset = piece.spriteOffset;
		after.rank2 = piece.rank2;
		after.rank = piece.rank;
		return after;
	}

	private void candidates(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Items.Item i = piece(r, in.readInt());
		int result = advanceable(i);
		List<Items.Item> list = result == 0 ? materials(r, i) : new ArrayList<>();
		conn.send(124, out -> {
			out.writeByte(4);
			out.writeByte(result);
			if (result == 0) {
				out.writeInt(list.size());
				for (Items.Item m : list) {
					out.writeInt(m.levelValue);
				}
			}
		});
	}

	private void preview(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Items.Item i = piece(r, in.readInt());
		Items.Item m = piece(r, in.readInt());
		int result = advanceable(i) != 0 ? advanceable(i) : m == null ? 1 : advanceable(m);
		Items.Item aid = aid(r);
		conn.send(124, out -> {
			out.writeByte(5);
			out.writeByte(result);
			if (result == 0) {
				out.writeBoolean(m.enhanced > 0);
				out.writeInt(Math.min(100, 100 * m.maxLevel / Math.max(1, i.maxLevel)));
				out.writeInt(aid == null ? 0 : aid.spriteOffset);
				out.writeInt(aid == null ? 0 : aid.levelValue);
				Items.describe(out, i);
				Items.describe(out, advanced(i, m));
			}
		});
	}

	private void advance(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		int id = in.readInt();
		int materialId = in.readInt();
		int aidId = in.readInt();
		boolean overwrite = in.readBoolean();
		int result;
		synchronized (r) {
			result = advance(r, piece(r, id), piece(r, materialId), Items.find(r, aidId), overwrite);
		}
		conn.send(124, out -> {
			out.writeByte(6);
			out.writeByte(result);
			if (result == 0) {
				out.writeInt(id);
			}
		});
	}

	/** Feeds the material and an aid stone to the piece; returns the reply's code. */
	static int advance(Roles.Role r, Items.Item i, Items.Item m, Items.Item aid, boolean overwrite) {
		if (advanceable(i) != 0) {
			return advanceable(i);
		}
		if (m == null || m == i || !r.bag.contains(m) || m.mode != 7 || Sheets.slot(m.kind) != Sheets.slot(i.kind)
				|| aid == null || aid.mode != 25 || aid.cost != AID) {
			return 5;
		}
		if (r.money < ADVANCE * i.maxLevel) {
			return 4;
		}
		r.money -= ADVANCE * i.maxLevel;
		Items.Item after = advanced(i, m);
		i.maxLevel = after.maxLevel;
		i.attack = after.attack;
		i.defense = after.defense;
		if (overwrite) {
			i.enhanced = m.enhanced;
		}
		r.bag.remove(m);
		if (--aid.xpValue <= 0) {
			r.bag.remove(aid);
		}
		Items.number(r);
		return 0;
	}

	/** The piece's enhance level. */
	static int level(Items.Item i) {
		return i.enhanced;
	}

	/** Money one enhance of the piece costs. */
	static int cost(Items.Item i) {
		return 200 * (level(i) + 1);
	}

	/** Base stone level (1..4) the piece's next enhance takes. */
	static int stoneLevel(Items.Item i) {
		return Math.min(4, level(i) / 3 + 1);
	}

	private Items.Item piece(Roles.Role r, int id) {
		synchronized (r) {
			List<Items.Item> all = new ArrayList<>(r.bag);
			all.addAll(r.equipped);
			for (Items.Item i : all) {
				if (i.levelValue == id) {
					return i;
				}
			}
		}
		return null;
	}

	private void locks(Conn conn, DataInputStream in) throws IOException {
		if (game.items.role(conn) == null) {
			return;
		}
		conn.send(124, out -> {
			out.writeByte(0);
			out.writeByte(1);
			out.writeByte(SLOTS);
			out.writeByte(0);
			out.writeInt(SLOT_PRICE);
		});
	}

	private void info(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Items.Item i = piece(r, in.readInt());
		int result = i == null ? 1 : i.mode != 7 ? 2 : i.kind >= 20 ? 3 : 0;
		conn.send(124, out -> {
			out.writeByte(1);
			out.writeByte(result);
			if (result == 0) {
				out.writeInt(cost(i));
				out.writeByte(stoneLevel(i));
				out.writeByte(5);
				for (int q = 0; q < 5; q++) {
					out.writeShort(10 << q);
				}
				// what one enhance adds at the lowest quality
				out.writeShort(i.attack > 0 ? 2 : 0);
				out.writeShort(i.defense > 0 ? 2 : 0);
				out.writeShort(0);
				out.writeShort(0);
				out.writeShort(1);
				out.writeShort(1);
			}
		});
	}

	private void enhance(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Items.Item i = piece(r, in.readInt());
		int n = in.readByte();
		int[] ids = new int[n];
		int[] amounts = new int[n];
		for (int k = 0; k < n; k++) {
			ids[k] = in.readInt();
			amounts[k] = in.readByte();
		}
		int result;
		synchronized (r) {
			result = enhance(r, i, ids, amounts);
		}
		conn.send(124, out -> {
			out.writeByte(3);
			out.writeByte(result);
		});
	}

	/** Spends the stones and money and raises the piece; returns the reply's code. */
	static int enhance(Roles.Role r, Items.Item i, int[] ids, int[] amounts) {
		if (i == null || i.mode != 7) {
			return 1;
		}
		if (level(i) >= MAX) {
			return 2;
		}
		Items.Item[] stones = new Items.Item[ids.length];
		boolean base = false;
		for (int k = 0; k < ids.length; k++) {
			for (Items.Item s : r.bag) {
				if (s.levelValue == ids[k] && s.mode == 25 && s.cost >= 77 && s.cost <= 80) {
					stones[k] = s;
				}
			}
			if (stones[k] == null) {
				return 3;
			}
			if (amounts[k] < 1 || amounts[k] > stones[k].xpValue) {
				return 4;
			}
			base |= stones[k].cost == 76 + stoneLevel(i);
		}
		if (!base) {
			return 5;
		}
		if (r.money < cost(i)) {
			return 6;
		}
		r.money -= cost(i);
		for (int k = 0; k < stones.length; k++) {
			stones[k].xpValue -= amounts[k];
			if (stones[k].xpValue <= 0) {
				r.bag.remove(stones[k]);
			}
		}
		Items.number(r);
		int bonus = ids.length;
		if (i.attack > 0) {
			i.attack += 2 * bonus;
		}
		if (i.defense > 0) {
			i.defense += 2 * bonus;
		}
		i.enhanced++;
		return 0;
	}
}
