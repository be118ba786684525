// Stand-in for the game's server: fusing two mercenaries into a third (command -31, answered as 225).
package stub;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Mercenary fusion (app/fusion/screen/FusionScreen2, the top menu's Fuse): two hired mercenaries
 * of the kinds a recipe names (the client's fusion_table.dat, the same pairs as {@link #RECIPES})
 * become one of the recipe's result kind, for {@link #PRICE} money.
 * <pre>
 * -31 byte 3, int id, int id, int prop  -> 225 byte 3, int money the fusion costs
 * -31 byte 4, int id, int id, int prop  -> 225 byte 4, byte 0, the new mercenary's record
 *                                          (Sheets.writeRecord, without the second innate list);
 *                                          or byte 2 no such mercenary, 3 too little money,
 *                                          4 no recipe for the pair
 * -31 byte 1, int base, int material    (EvolveScreen) -> 225 byte 1, byte 0, int money the
 *                                          evolution costs; or 2 no such mercenary, 3 not of one
 *                                          kind, 4 evolved the most times already
 * -31 byte 2, int base, int material    -> 225 byte 2, byte 0, the base's record (a star more, the
 *                                          material gone), byte 0 (no skills won); or 2, 3, 4,
 *                                          5 too little money, 6 not of one star
 * -31 byte 8, int id  (RecallScreen)    -> 225 byte 8, byte 0, int gems a recall costs; or 2
 * -31 byte 7, int id                    -> 225 byte 7, byte 0, byte 0 (no skills to get back); or 2
 * -31 byte 6, int id                    -> 225 byte 6, byte 0, the record (its stars back to 0),
 *                                          byte 0; or 2 no such mercenary, 5 too few gems, 9 not
 *                                          above {@link #RECALL_STARS} stars
 * </pre>
 */
public class Fusion {
	public static final int PRICE = 1000;
	/** Evolutions a mercenary may have (its stars), money for each, stars a recall needs, its gems. */
	public static final int MOST_STARS = 5, EVOLVE_PRICE = 500, RECALL_STARS = 3, RECALL_GEMS = 50;
	/** Kind, kind, the kind they make, its name and profession. */
	public static final Object[][] RECIPES = {{10001, 10002, 10004, "达里安", 4}, {10002, 10003, 10005, "艾琳", 6}};

	private final Game game;

	public Fusion(Game game) {
		this.game = game;
		SubCommands c = SubCommands.of(game, -31);
		c.subs.put(3, (conn, in) -> {
			in.readInt();
			in.readInt();
			in.readInt();
			conn.send(225, out -> {
				out.writeByte(3);
				out.writeInt(PRICE);
			});
		});
		c.subs.put(4, this::fuse);
		c.subs.put(1, (conn, in) -> evolve(conn, in, false));
		c.subs.put(2, (conn, in) -> evolve(conn, in, true));
		c.subs.put(8, (conn, in) -> recall(conn, in, 8));
		c.subs.put(7, (conn, in) -> recall(conn, in, 7));
		c.subs.put(6, (conn, in) -> recall(conn, in, 6));
	}

	private static Roles.Mercenary hired(Roles.Role r, int id) {
		for (Roles.Mercenary m : r.mercenaries) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	/** -31 1 (the cost) and 2 (the evolution): the material, of the base's kind and stars, gives the base a star. */
	private void evolve(Conn conn, DataInputStream in, boolean doIt) throws IOException {
		int baseId = in.readInt();
		int materialId = in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Roles.Role r = h.role;
		int result;
		Roles.Mercenary base;
		int cost;
		synchronized (r) {
			base = hired(r, baseId);
			Roles.Mercenary material = hired(r, materialId);
			cost = base == null ? 0 : EVOLVE_PRICE * (base.stars + 1);
			if (base == null || material == null || base == material) {
				result = 2;
			} else if (base.kind != material.kind) {
				result = 3;
			} else if (base.stars >= MOST_STARS) {
				result = 4;
			} else if (doIt && base.stars != material.stars) {
				result = 6;
			} else if (doIt && r.money < cost) {
				result = 5;
			} else {
				result = 0;
				if (doIt) {
					r.money -= cost;
					r.mercenaries.remove(material);
					base.stars++;
					base.attack += 5;
					base.defense += 5;
				}
			}
		}
		conn.send(225, out -> {
			out.writeByte(doIt ? 2 : 1);
			out.writeByte(result);
			if (result == 0 && !doIt) {
				out.writeInt(cost);
			} else if (result == 0) {
				Sheets.writeRecord(out, base);
				out.writeByte(0);
			}
		});
	}

	/** -31 8 (the cost), 7 (the skills it gets back) and 6 (the recall): its stars go back to 0 for gems. */
	private void recall(Conn conn, DataInputStream in, int sub) throws IOException {
		int id = in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Roles.Role r = h.role;
		int result;
		Roles.Mercenary m;
		synchronized (r) {
			m = hired(r, id);
			if (m == null) {
				result = 2;
			} else if (sub != 6) {
				result = 0;
			} else if (m.stars <= RECALL_STARS) {
				result = 9;
			} else if (r.gems < RECALL_GEMS) {
				result = 5;
			} else {
				result = 0;
				r.gems -= RECALL_GEMS;
				m.attack -= 5 * m.stars;
				m.defense -= 5 * m.stars;
				m.stars = 0;
			}
		}
		conn.send(225, out -> {
			out.writeByte(sub);
			out.writeByte(result);
			if (result == 0) {
				if (sub == 8) {
					out.writeInt(RECALL_GEMS);
				} else if (sub == 7) {
					out.writeByte(0);
				} else {
					Sheets.writeRecord(out, m);
					out.writeByte(0);
				}
			}
		});
	}

	/** The recipe for two kinds (either order), or null. */
	static Object[] recipe(int a, int b) {
		for (Object[] r : RECIPES) {
			if ((Integer) r[0] == a && (Integer) r[1] == b || (Integer) r[0] == b && (Integer) r[1] == a) {
				return r;
			}
		}
		return null;
	}

	private void fuse(Conn conn, DataInputStream in) throws IOException {
		int first = in.readInt();
		int second = in.readInt();
		in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Roles.Role r = h.role;
		int result;
		Roles.Mercenary made = null;
		synchronized (r) {
			Roles.Mercenary a = null, b = null;
			for (Roles.Mercenary m : r.mercenaries) {
				if (m.id == first) {
					a = m;
				} else if (m.id == second) {
					b = m;
				}
			}
			Object[] recipe = a == null || b == null ? null : recipe(a.kind, b.kind);
			if (a == null || b == null) {
				result = 2;
			} else if (recipe == null) {
				result = 4;
			} else if (r.money < PRICE) {
				result = 3;
			} else {
				result = 0;
				r.money -= PRICE;
				r.mercenaries.remove(a);
				r.mercenaries.remove(b);
				made = new Roles.Mercenary((Integer) recipe[2], (String) recipe[3]);
				made.profession = (byte) (int) (Integer) recipe[4];
				made.level = (byte) Math.max(a.level, b.level);
				made.attack = (short) (a.attack + b.attack / 2);
				made.defense = (short) (a.defense + b.defense / 2);
				r.mercenaries.add(made);
			}
		}
		Roles.Mercenary m = made;
		conn.send(225, out -> {
			out.writeByte(4);
			out.writeByte(result);
			if (result == 0) {
				Sheets.writeRecord(out, m, false);
			}
		});
	}
}
