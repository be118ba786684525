// Stand-in for the game's server: the challenge tower, its rewards and its shop.
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tower the NPC 塔守 opens (function 29: app/tower/reward/TowerPanel, TowerRewardScreen and
 * ShopScreen). Each challenge fights the next floor's monsters (stub.Battle); a won floor raises the
 * role's floor, its best ({@link Roles.Role#towerFloor}, ranked by 127 type 6) and its tower points
 * (the floor's number), which the tower shop takes. A role has {@link #FREE} challenges a day and may
 * buy {@link #BUYS} more for {@link #PRICE} gems each.
 * <pre>
 * 94 byte 2               -> 94 byte 2, int points now, int points won, int floor (as
 *                            TowerRewardScreen labels them), byte free, byte used, byte most
 *                            bought, byte bought
 * 94 byte 7               -> 94 byte 7, byte 3, 3 x (byte rank, byte n, n x item (ItemListReply's
 *                            record less its place byte)): the rewards of the best three
 * 94 byte 1 (challenge)   -> 94 byte 1, byte 0 (then the battle), 1 fighting, 2 in a team, 3 no
 *                            challenges left
 * 94 byte 3               -> 94 byte 3, int price (the confirm dialog); 94 byte 4 (buy)
 *                         -> 94 byte 4, byte 0 bought, 1 no more today, 2 too few gems
 * 94 byte 8               -> 94 byte 8, int floor needed, int best, int floor jumped to, byte mode,
 *                            byte kind, int amount (the item a jump takes: 圣光之石)
 * 94 byte 9 (jump)        -> 94 byte 9, byte 0 jumped (the client then challenges), 1 best below
 *                            {@link #JUMP_FROM}, 2 too few stones, 3 jumped already, 4 no challenges
 * 94 byte 5               -> 94 byte 5, byte n, n x goods (item record, byte 0, int points), int points
 * 94 byte 6, int id, byte n -> 94 byte 6, byte 0 bought (Items.give), 1 no such goods, 2 too few
 *                            points, 3 bag full
 * </pre>
 */
public class Tower {
	public static final int FREE = 3;
	public static final int BUYS = 2;
	public static final int PRICE = 10;
	public static final int JUMP_FROM = 20;
	public static final int JUMP_STONES = 2;
	/** The tower keeper's function bit (DialogTask 29). */
	public static final int TOWER = 1 << 29;

	/** A role's place in the tower. */
	public static class Climb {
		public int floor;
		public int points;
		/** The points won in all, spent or not. */
		public int won;
		public int used;
		public int bought;
		public boolean jumped;
		/** The floor fought now, 0 none. */
		public int fighting;
	}

	private final Game game;
	public final Map<Roles.Role, Climb> climbs = new HashMap<>();
	public final List<Items.Item> goods = new ArrayList<>();

	public Tower(Game game) {
		this.game = game;
		game.npcs.npcs.add(new Npcs.Npc(509, 1, "塔守", 16, 15, 1, TOWER));
		goods.add(Items.item(1, 1, "小红药", 1, 1, 1));
		goods.add(Items.item(1, 2, "小蓝药", 1, 2, 2));
		goods.add(Items.item(Items.STONE_MODE, Items.STONE_KIND, "圣光之石", 1, 20, Items.STONE_ICON));
		SubCommands t = SubCommands.of(game, 94);
		t.subs.put(2, this::status);
		t.subs.put(7, this::rewards);
		t.subs.put(1, this::challenge);
		t.subs.put(3, (conn, in) -> conn.send(94, out -> {
			out.writeByte(3);
			out.writeInt(PRICE);
		}));
		t.subs.put(4, this::buy);
		t.subs.put(8, this::jumpInfo);
		t.subs.put(9, this::jump);
		t.subs.put(5, this::goods);
		t.subs.put(6, this::sell);
		game.battle.won.add(this::won);
	}

	public synchronized Climb climb(Roles.Role r) {
		return climbs.computeIfAbsent(r, k -> new Climb());
	}

	private void status(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Climb c = climb(r);
		synchronized (this) {
			conn.send(94, out -> {
				out.writeByte(2);
				out.writeInt(c.points);
				out.writeInt(c.won);
				out.writeInt(c.floor);
				out.writeByte(FREE);
				out.writeByte(c.used);
				out.writeByte(BUYS);
				out.writeByte(c.bought);
			});
		}
	}

	private void rewards(Conn conn, DataInputStream in) throws IOException {
		conn.send(94, out -> {
			out.writeByte(7);
			out.writeByte(3);
			for (int rank = 1; rank <= 3; rank++) {
				out.writeByte(rank);
				List<Items.Item> items = new ArrayList<>();
				items.add(Items.item(Items.STONE_MODE, Items.STONE_KIND, "圣光之石", 4 - rank, 20, Items.STONE_ICON));
				items.add(Items.item(1, 1, "小红药", 10 * (4 - rank), 10, 1));
				out.writeByte(items.size());
				for (Items.Item i : items) {
					record(out, i);
				}
			}
		});
	}

	/** An item as ItemListReply writes it, less its place byte. */
	static void record(DataOutputStream out, Items.Item i) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		i.write(new DataOutputStream(b));
		byte[] record = b.toByteArray();
		out.write(record, 1, record.length - 1);
	}

	private void challenge(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		World.Hero h = game.world.playing(conn);
		if (r == null || h == null) {
			return;
		}
		Climb c = climb(r);
		int result;
		int floor;
		synchronized (this) {
			floor = c.floor + 1;
			if (game.battle.fighting(h)) {
				result = 1;
			} else if (game.teams.members(h).size() > 1) {
				result = 2;
			} else if (c.used >= FREE + c.bought) {
				result = 3;
			} else {
				result = 0;
				c.used++;
				c.fighting = floor;
			}
		}
		conn.send(94, out -> {
			out.writeByte(1);
			out.writeByte(result);
		});
		if (result == 0) {
			Battle.Kind[] kinds = new Battle.Kind[Math.min(5, 1 + floor / 3)];
			Battle.Kind[] all = {Battle.FAIRY, Battle.WOLF, Battle.TREANT};
			for (int i = 0; i < kinds.length; i++) {
				kinds[i] = all[(floor - 1 + i) % all.length];
			}
			if (game.battle.start(conn, kinds) == null) {
				synchronized (this) {
					c.fighting = 0;
				}
			}
		}
	}

	/** A won battle: the floor fought is climbed. */
	private void won(Conn conn, Roles.Role role, List<Integer> beaten) {
		synchronized (this) {
			Climb c = climbs.get(role);
			if (c == null || c.fighting == 0) {
				return;
			}
			c.floor = c.fighting;
			c.points += c.fighting;
			c.won += c.fighting;
			c.fighting = 0;
			role.towerFloor = Math.max(role.towerFloor, c.floor);
		}
	}

	private void buy(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Climb c = climb(r);
		int result;
		synchronized (this) {
			synchronized (r) {
				if (c.bought >= BUYS) {
					result = 1;
				} else if (r.gems < PRICE) {
					result = 2;
				} else {
					result = 0;
					r.gems -= PRICE;
					c.bought++;
				}
			}
		}
		conn.send(94, out -> {
			out.writeByte(4);
			out.writeByte(result);
		});
	}

	private void jumpInfo(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		conn.send(94, out -> {
			out.writeByte(8);
			out.writeInt(JUMP_FROM);
			out.writeInt(r.towerFloor);
			out.writeInt(Math.max(1, r.towerFloor - 10));
			out.writeByte(Items.STONE_MODE);
			out.writeByte(Items.STONE_KIND);
			out.writeInt(JUMP_STONES);
		});
	}

	private void jump(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Climb c = climb(r);
		int result;
		synchronized (this) {
			synchronized (r) {
				int stones = 0;
				for (Items.Item i : r.bag) {
					if (i.mode == Items.STONE_MODE && i.cost == Items.STONE_KIND) {
						stones += i.xpValue;
					}
				}
				if (r.towerFloor < JUMP_FROM) {
					result = 1;
				} else if (stones < JUMP_STONES) {
					result = 2;
				} else if (c.jumped) {
					result = 3;
				} else if (c.used >= FREE + c.bought) {
					result = 4;
				} else {
					result = 0;
					c.jumped = true;
					c.floor = Math.max(c.floor, r.towerFloor - 11);
					int left = JUMP_STONES;
					for (Items.Item i : new ArrayList<>(r.bag)) {
						if (left > 0 && i.mode == Items.STONE_MODE && i.cost == Items.STONE_KIND) {
							int n = Math.min(left, i.xpValue);
							i.xpValue -= n;
							left -= n;
							if (i.xpValue == 0) {
								r.bag.remove(i);
							}
						}
					}
					Items.number(r);
				}
			}
		}
		conn.send(94, out -> {
			out.writeByte(9);
			out.writeByte(result);
		});
	}

	private void goods(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Climb c = climb(r);
		conn.send(94, out -> {
			out.writeByte(5);
			out.writeByte(goods.size());
			for (Items.Item g : goods) {
				record(out, g);
				out.writeByte(0);
				out.writeInt(g.unitId);
			}
			synchronized (this) {
				out.writeInt(c.points);
			}
		});
	}

	private void sell(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		int n = in.readByte() & 0xFF;
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Items.Item g = null;
		for (Items.Item x : goods) {
			if (x.levelValue == id) {
				g = x;
			}
		}
		Climb c = climb(r);
		int result;
		synchronized (this) {
			if (g == null || n <= 0) {
				result = 1;
			} else if (c.points < g.unitId * n) {
				result = 2;
			} else if (r.bag.size() >= r.bagSize) {
				result = 3;
			} else {
				result = 0;
				c.points -= g.unitId * n;
			}
		}
		if (result == 0) {
			game.items.give(conn, r, Items.item(g.mode, g.cost, g.name, n, g.unitId, g.spriteOffset));
		}
		conn.send(94, out -> {
			out.writeByte(6);
			out.writeByte(result);
		});
	}
}
