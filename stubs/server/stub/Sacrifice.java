// Stand-in for the game's server: sacrifice and reforge at the priest (command -4), from each role's bag, mercenaries, money and gems.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The priest's sacrifice (app/ui/immolate/screen/SacrificeScreen and ImmolateScreen): a mercenary
 * is given up for a piece of equipment in the bag, which gains part of its numbers and one quality;
 * the piece last sacrificed to may then be reforged for gems, which rolls that gain again.
 * <pre>
 * -104 int id (a mercenary's details) -> 152 the mercenary's record (Sheets.writeRecord)
 * -4 byte 3, int id (the price)       -> 252 byte 3, byte 0, int money | byte 1 no such item
 * -4 byte 0, int npc, int id, int mercenary id
 *                                     -> 252 byte 0, byte 0, the piece before and after (int id,
 *                                        UTF name, int icon, byte quality each), int gems a
 *                                        reforge costs; or byte 1 no such NPC, 2 too far (more
 *                                        than 2 cells), 3 the NPC doesn't sacrifice, 4 no such
 *                                        item, 5 not equipment, 6 no such mercenary, 8 the
 *                                        mercenary's level below the piece's, 9 too little money,
 *                                        11 a locked mercenary, 13 the piece took {@link #MOST}
 *                                        sacrifices already
 * -4 byte 1, int npc (reforge the piece last sacrificed to)
 *                                     -> 252 byte 1, byte 0, the piece after (as above), int gems
 *                                        the next reforge costs; or 1, 2, 3 as above, 4 nothing to
 *                                        reforge, 5 too few gems
 * </pre>
 */
public class Sacrifice {
	/** The priest's function bit (app/npc/menu/NpcActionMenu function 2). */
	public static final int FUNCTION = 1 << 2;
	/** Money a sacrifice costs per level of the piece. */
	public static final int PRICE = 500;
	/** Gems a reforge costs. */
	public static final int REFORGE = 10;
	/** Most sacrifices one piece takes. */
	public static final int MOST = 3;

	/** What the sacrifices gave one piece. */
	static class Gain {
		int times;
		int attack;
		int defense;
		/** The mercenaries' numbers the gain is rolled from. */
		int attackPool;
		int defensePool;
	}

	private final Game game;
	private final Map<Items.Item, Gain> gains = new HashMap<>();
	/** The piece each role sacrificed to last (what a reforge acts on). */
	private final Map<Roles.Role, Items.Item> last = new HashMap<>();
	private final java.util.Random random = new java.util.Random();

	public Sacrifice(Game game) {
		this.game = game;
		game.commands.put(-104, this::details);
		SubCommands subs = SubCommands.of(game, -4);
		subs.subs.put(3, this::price);
		subs.subs.put(0, this::sacrifice);
		subs.subs.put(1, this::reforge);
	}

	/** -104: one mercenary's whole record. */
	private void details(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Roles.Mercenary m = mercenary(r, id);
		if (m != null) {
			conn.send(152, out -> Sheets.writeRecord(out, m));
		}
	}

	private static Roles.Mercenary mercenary(Roles.Role r, int id) {
		synchronized (r) {
			for (Roles.Mercenary m : r.mercenaries) {
				if (m.id == id) {
					return m;
				}
			}
		}
		return null;
	}

	/** Money a sacrifice to the piece costs. */
	static int price(Items.Item i) {
		return PRICE * i.maxLevel;
	}

	private void price(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Items.Item i = Items.find(r, in.readInt());
		conn.send(252, out -> {
			out.writeByte(3);
			out.writeByte(i == null ? 1 : 0);
			if (i != null) {
				out.writeInt(price(i));
			}
		});
	}

	/** 0 when the connection's hero stands by an NPC that sacrifices, else the refusal code. */
	private int priest(Conn conn, int code) {
		World.Hero h = game.world.playing(conn);
		Npcs.Npc npc = game.npcs.npc(code);
		if (h == null || npc == null || npc.map != h.area.id) {
			return 1;
		}
		if (Math.abs(npc.col - h.col) + Math.abs(npc.row - h.row) > 2) {
			return 2;
		}
		return (npc.functions & FUNCTION) == 0 ? 3 : 0;
	}

	private void sacrifice(Conn conn, DataInputStream in) throws IOException {
		int code = in.readInt();
		int id = in.readInt();
		int mercenaryId = in.readInt();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		int result = priest(conn, code);
		Items.Item before = null;
		Items.Item i = null;
		if (result == 0) {
			synchronized (r) {
				i = Items.find(r, id);
				if (i != null) {
					before = Items.copy(i);
					before.levelValue = i.levelValue;
				}
				result = sacrifice(r, i, mercenary(r, mercenaryId));
			}
		}
		int status = result;
		Items.Item was = before;
		Items.Item now = i;
		conn.send(252, out -> {
			out.writeByte(0);
			out.writeByte(status);
			if (status == 0) {
				write(out, was);
				write(out, now);
				out.writeInt(REFORGE);
			}
		});
	}

	/** Gives the mercenary up for the piece; returns the reply's code. */
	int sacrifice(Roles.Role r, Items.Item i, Roles.Mercenary m) {
		if (i == null) {
			return 4;
		}
		if (i.mode != 7) {
			return 5;
		}
		if (m == null) {
			return 6;
		}
		if (m.level < i.maxLevel) {
			return 8;
		}
		if (r.money < price(i)) {
			return 9;
		}
		if (m.locked) {
			return 11;
		}
		Gain g;
		synchronized (this) {
			g = gains.computeIfAbsent(i, k -> new Gain());
			if (g.times >= MOST) {
				return 13;
			}
			last.put(r, i);
		}
		r.money -= price(i);
		r.mercenaries.remove(m);
		g.times++;
		g.attackPool += m.attack / 2;
		g.defensePool += m.defense / 2;
		// the piece gains half the mercenary's numbers, where it has them, and one quality
		int attack = i.attack > 0 ? m.attack / 2 : 0;
		int defense = i.defense > 0 ? m.defense / 2 : 0;
		i.attack += attack;
		i.defense += defense;
		g.attack += attack;
		g.defense += defense;
		i.rank2 = Math.min(4, i.rank2 + 1);
		return 0;
	}

	private void reforge(Conn conn, DataInputStream in) throws IOException {
		int code = in.readInt();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		int result = priest(conn, code);
		Items.Item i = null;
		if (result == 0) {
			synchronized (r) {
				i = last.get(r);
				result = reforge(r, i);
			}
		}
		int status = result;
		Items.Item now = i;
		conn.send(252, out -> {
			out.writeByte(1);
			out.writeByte(status);
			if (status == 0) {
				write(out, now);
				out.writeInt(REFORGE);
			}
		});
	}

	/** Rolls the piece's gain from its sacrifices again, for gems; returns the reply's code. */
	int reforge(Roles.Role r, Items.Item i) {
		Gain g;
		synchronized (this) {
			g = i == null ? null : gains.get(i);
		}
		if (g == null || !r.bag.contains(i) && !r.equipped.contains(i)) {
			return 4;
		}
		if (r.gems < REFORGE) {
			return 5;
		}
		r.gems -= REFORGE;
		i.attack -= g.attack;
		i.defense -= g.defense;
		g.attack = i.attack > 0 ? random.nextInt(g.attackPool + 1) : 0;
		g.defense = i.defense > 0 ? random.nextInt(g.defensePool + 1) : 0;
		i.attack += g.attack;
		i.defense += g.defense;
		return 0;
	}

	/** A piece as 252 carries it. */
	private static void write(java.io.DataOutputStream out, Items.Item i) throws IOException {
		out.writeInt(i.levelValue);
		out.writeUTF(i.name);
		out.writeInt(i.spriteOffset);
		out.writeByte(i.rank2);
	}
}
