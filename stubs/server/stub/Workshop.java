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
 * </pre>
 */
public class Workshop {
	/** Highest enhance level. */
	public static final int MAX = 10;
	/** Assist slots and the price of opening one. */
	public static final int SLOTS = 3;
	public static final int SLOT_PRICE = 1000;

	private final Game game;

	public Workshop(Game game) {
		this.game = game;
		SubCommands subs = SubCommands.of(game, 124);
		subs.subs.put(0, this::locks);
		subs.subs.put(1, this::info);
		subs.subs.put(3, this::enhance);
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
