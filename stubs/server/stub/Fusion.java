// Stand-in for the game's server: fusing two mercenaries into a third (command -31, answered as 225; part G, J34).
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
 * </pre>
 */
public class Fusion {
	public static final int PRICE = 1000;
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
