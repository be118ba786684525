// Stand-in for the game's server: the workshop's enhancing, advancing, refining and gem removal (command 124), from each role's bag, money and gems.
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
 * 124 byte 2 (open the next assist slot) -> 124 byte 2, byte 0 opened ({@link #SLOT_PRICE} money
 *                                  paid), 1 all open, 2 too little money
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
 *                                  enhancement may overwrite the piece's), int money it costs,
 *                                  int icon and int id of the aid stone (0, 0: none in the bag),
 *                                  the piece's details now and after (Items.describe); or 1, 2, 3
 * 124 byte 6, int id, int material id, int aid id, boolean overwrite
 *                               -> 124 byte 6, byte 0, int id (the piece one level up, with half
 *                                  the material's attack and defence; the material and one aid
 *                                  stone used up, {@link #ADVANCE} a level paid); or 1 no such
 *                                  item, 2 not equipment, 3 an accessory, 4 too little money,
 *                                  5 the material or aid stone doesn't fit
 * 124 byte 7, int id (refine: RefineScreen)
 *                               -> 124 byte 7, byte 0, int gems a reform costs, int gems a quench
 *                                  costs, int gems the first locked line adds (each further lock
 *                                  doubles it); or byte 1 no such item, 2 not equipment
 * 124 byte 8, int id, byte n, n x byte locked line (reform: new kinds for the other lines)
 * 124 byte 9, int id, byte 0 gems | 1 圣光之石 (one, and one a locked line), byte n, n x byte
 *                                  locked line (quench: new values)
 *                               -> 124 byte 8|9, byte 0, byte n, n x line (the result, kept until
 *                                  accepted); or byte 1 no such item, 2 not equipment, 3 no lines,
 *                                  4 too few gems, 6 no 圣光之石 (the stone's quench gives more)
 * 124 byte 10, int id (accept the result)
 *                               -> 124 byte 10, byte 0 the lines now the piece's, 2 not equipment,
 *                                  3 no result waiting
 *   line (DescribePanel's type 9, CompositeProp): UTF "", byte 1, byte 1, byte attribute type,
 *   short value, byte 0. A new piece has two (Items.equipment): attack and hit on weapons,
 *   defence and evasion on armour.
 * 124 byte 11, int hammer id, int id, byte socket (take a gem out: GemDismantleScreen; a 解石锤,
 *                                  mode 25 sub-kind {@link #HAMMER}, from the bag)
 *                               -> 124 byte 11, byte 0 the gem back in the bag (its bonus off the
 *                                  piece, the socket free, one use of the hammer spent), 1 no such
 *                                  item, 2 not equipment, 3 bag full, 4 no hammer, 5 no gem in
 *                                  that socket (sockets count as the 75 details list them: gems
 *                                  set first)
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
	/** The gem hammer (mode 25, sub-kind; PropMenuScreen opens GemDismantleScreen for it). */
	public static final int HAMMER = 104;
	/** Gems a reform and a quench cost, and what the first locked line adds. */
	public static final int REFORM = 5;
	public static final int QUENCH = 3;
	public static final int LOCK = 2;
	/** Attribute kinds a reform picks from: for weapons, for armour. */
	static final int[] WEAPON_KINDS = {1, 3, 6, 9, 11, 15};
	static final int[] ARMOUR_KINDS = {2, 4, 5, 7, 8, 12};

	/** Assist slots each role has open (one at first). */
	private final java.util.Map<Roles.Role, Integer> open = new java.util.HashMap<>();
	/** Refine results not yet accepted, by piece. */
	private final java.util.Map<Items.Item, int[]> results = new java.util.HashMap<>();
	private final java.util.Random random = new java.util.Random();

	private final Game game;

	public Workshop(Game game) {
		this.game = game;
		SubCommands subs = SubCommands.of(game, 124);
		subs.subs.put(0, this::locks);
		subs.subs.put(1, this::info);
		subs.subs.put(2, this::openSlot);
		subs.subs.put(3, this::enhance);
		subs.subs.put(4, this::candidates);
		subs.subs.put(5, this::preview);
		subs.subs.put(6, this::advance);
		subs.subs.put(7, this::refineInfo);
		subs.subs.put(8, (conn, in) -> refine(conn, in, 8));
		subs.subs.put(9, (conn, in) -> refine(conn, in, 9));
		subs.subs.put(10, this::accept);
		subs.subs.put(11, this::dismantle);
	}

	/** One refine line as DescribePanel's type 9 (CompositeProp) reads it. */
	static void line(java.io.DataOutputStream o, int type, int value) throws IOException {
		o.writeUTF("");
		o.writeByte(1);
		o.writeByte(1);
		o.writeByte(type);
		o.writeShort(value);
		o.writeByte(0);
	}

	/** Gems a lock on n lines adds: nothing, then LOCK, doubling with each further one. */
	static int lockCost(int n) {
		return n <= 0 ? 0 : LOCK << (n - 1);
	}

	private void refineInfo(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Items.Item i = piece(r, in.readInt());
		int result = i == null ? 1 : i.mode != 7 ? 2 : 0;
		conn.send(124, out -> {
			out.writeByte(7);
			out.writeByte(result);
			if (result == 0) {
				out.writeInt(REFORM);
				out.writeInt(QUENCH);
				out.writeInt(LOCK);
			}
		});
	}

	/** 8 (reform) and 9 (quench): the result goes back and waits to be accepted. */
	private void refine(Conn conn, DataInputStream in, int sub) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Items.Item i = piece(r, in.readInt());
		boolean stone = sub == 9 && in.readByte() == 1;
		int n = in.readByte();
		java.util.Set<Integer> locked = new java.util.HashSet<>();
		for (int k = 0; k < n; k++) {
			locked.add((int) in.readByte());
		}
		int result;
		int[] lines = null;
		synchronized (r) {
			result = i == null ? 1 : refusal(r, i, sub == 8, stone, locked.size());
			if (result == 0) {
				lines = refine(r, i, sub == 8, stone, locked);
			}
		}
		int[] rolled = lines;
		conn.send(124, out -> {
			out.writeByte(sub);
			out.writeByte(result);
			if (result == 0) {
				out.writeByte(rolled.length / 2);
				for (int k = 0; k + 1 < rolled.length; k += 2) {
					line(out, rolled[k], rolled[k + 1]);
				}
			}
		});
	}

	/** 0 when the piece may be refined so, else the reply's refusal code. */
	static int refusal(Roles.Role r, Items.Item i, boolean reform, boolean stone, int locks) {
		if (i.mode != 7) {
			return 2;
		}
		if (i.lines.length == 0) {
			return 3;
		}
		if (stone) {
			Items.Item holy = holy(r);
			return holy == null || holy.xpValue < locks + 1 ? 6 : 0;
		}
		return r.gems < (reform ? REFORM : QUENCH) + lockCost(locks) ? 4 : 0;
	}

	private static Items.Item holy(Roles.Role r) {
		for (Items.Item s : r.bag) {
			if (s.mode == Items.STONE_MODE && s.cost == Items.STONE_KIND) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Rolls new kinds (reform) or values (quench) for the piece's unlocked lines, paying gems (or
	 * 圣光之石 for the stone's quench, whose values come out higher); the result waits for
	 * {@link #accept}. The piece must pass {@link #refusal}.
	 */
	int[] refine(Roles.Role r, Items.Item i, boolean reform, boolean stone, java.util.Set<Integer> locked) {
		if (stone) {
			Items.take(r, holy(r), locked.size() + 1);
		} else {
			r.gems -= (reform ? REFORM : QUENCH) + lockCost(locked.size());
		}
		int[] lines = i.lines.clone();
		int[] kinds = i.kind < 10 ? WEAPON_KINDS : ARMOUR_KINDS;
		int most = 2 * i.maxLevel + 3;
		for (int k = 0; k + 1 < lines.length; k += 2) {
			if (locked.contains(k / 2)) {
				continue;
			}
			if (reform) {
				lines[k] = kinds[random.nextInt(kinds.length)];
			} else {
				lines[k + 1] = 1 + random.nextInt(most) + (stone ? most / 2 : 0);
			}
		}
		synchronized (results) {
			results.put(i, lines);
		}
		return lines;
	}

	private void accept(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Items.Item i = piece(r, in.readInt());
		int[] lines;
		synchronized (results) {
			lines = i == null ? null : results.remove(i);
		}
		int result = i == null || i.mode != 7 ? 2 : lines == null ? 3 : 0;
		if (result == 0) {
			i.lines = lines;
		}
		conn.send(124, out -> {
			out.writeByte(10);
			out.writeByte(result);
		});
	}

	private void dismantle(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		int hammerId = in.readInt();
		int id = in.readInt();
		int socket = in.readByte();
		int result;
		synchronized (r) {
			result = dismantle(r, Items.find(r, hammerId), piece(r, id), socket);
		}
		conn.send(124, out -> {
			out.writeByte(11);
			out.writeByte(result);
		});
	}

	/** Takes the gem out of the socket back into the bag; returns the reply's code. */
	static int dismantle(Roles.Role r, Items.Item hammer, Items.Item i, int socket) {
		if (i == null) {
			return 1;
		}
		if (i.mode != 7) {
			return 2;
		}
		if (hammer == null || hammer.mode != 25 || hammer.cost != HAMMER) {
			return 4;
		}
		if (socket < 0 || socket >= i.inlaid.length) {
			return 5;
		}
		int gem = i.inlaid[socket];
		Items.Item stack = null;
		for (Items.Item s : r.bag) {
			if (s.mode == 6 && s.cost == gem && s.xpValue < Items.STACK) {
				stack = s;
			}
		}
		if (stack == null && r.bag.size() >= r.bagSize) {
			return 3;
		}
		if (stack != null) {
			stack.xpValue++;
		} else {
			stack = Items.item(6, gem, gem == 1 ? "红宝石" : "蓝宝石", 1, 200, gem == 1 ? 6 : 7);
			stack.colorR = 8;
			r.bag.add(stack);
		}
		int[] left = new int[i.inlaid.length - 1];
		for (int k = 0, j = 0; k < i.inlaid.length; k++) {
			if (k != socket) {
				left[j++] = i.inlaid[k];
			}
		}
		i.inlaid = left;
		i.rank++;
		if (gem == 1) {
			i.attack -= Items.GEM_BONUS;
		} else {
			i.defense -= Items.GEM_BONUS;
		}
		Items.take(r, hammer, 1);
		Items.number(r);
		return 0;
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
				out.writeInt(ADVANCE * i.maxLevel);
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

	private synchronized int open(Roles.Role r) {
		return open.getOrDefault(r, 1);
	}

	private void locks(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		int n = open(r);
		conn.send(124, out -> {
			out.writeByte(0);
			out.writeByte(n);
			out.writeByte(SLOTS);
			out.writeByte(0);
			out.writeInt(SLOT_PRICE);
		});
	}

	/** 124 2: the next assist slot opened for money. */
	private void openSlot(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		int result;
		synchronized (r) {
			int n = open(r);
			result = n >= SLOTS ? 1 : r.money < SLOT_PRICE ? 2 : 0;
			if (result == 0) {
				r.money -= SLOT_PRICE;
				synchronized (this) {
					open.put(r, n + 1);
				}
			}
		}
		conn.send(124, out -> {
			out.writeByte(2);
			out.writeByte(result);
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
