// Stand-in for the game's server: soul stones (item mode 39), each holding a mercenary that the role hires (command 68).
package stub;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A soul stone's use in the bag (app/prop/ui/PropMenuScreen, item mode 39) opens
 * app/reward/MercenaryPage, which asks for the mercenary the stone holds and hires it into the
 * role's mercenaries ({@link Roles.Role#mercenaries}, as stub.Sheets lists them). A new role starts
 * with one stone of each kind in {@link #STONES}.
 * <pre>
 * 68 byte 0, int stone id -> 68 byte 0, byte 0, int price (gems), UTF name, byte n, n x int look,
 *                            6 x short (its attributes), UTF "", UTF profession, byte quality,
 *                            byte level, int exp,
 *                            int exp next, 11 x short, 9 x int, byte 0 (no skills), 6 x short,
 *                            byte level, 4 x byte 0, byte stone kind, byte level, byte mercenaries,
 *                            byte places; or byte 0, byte 1: no such stone
 * 68 byte 1, int stone id -> 68 byte 1, byte 0 hired (the stone used up, the price paid in gems),
 *                            1 no such stone, 3 no place left, 4 too few gems
 * </pre>
 */
public class SoulStones {
	public static final int MODE = 39;
	/** By stone kind 1, 2, 3: the mercenary's kind, name, profession, quality and price in gems. */
	static final Object[][] STONES = {{10004, "达恩", 2, 1, 0}, {10005, "艾琳", 5, 2, 60}, {10006, "格罗姆", 3, 2, 60}};

	private final Game game;

	public SoulStones(Game game) {
		this.game = game;
		SubCommands stones = SubCommands.of(game, 68);
		stones.subs.put(0, this::show);
		stones.subs.put(1, this::hire);
	}

	/** One stone of each kind, for a new role's bag (stub.Items.starter). */
	static void starter(Roles.Role r) {
		for (int kind = 1; kind <= STONES.length; kind++) {
			Items.Item i = Items.item(MODE, kind, STONES[kind - 1][1] + "之魂石", 1, 100, 30);
			i.colorR = 2;
			i.intro = "使用后可雇佣石中封印的佣兵";
			r.bag.add(i);
		}
	}

	/** The role's soul stone of this id, or null. */
	private static Items.Item stone(Roles.Role r, int id) {
		Items.Item i = Items.find(r, id);
		return i != null && i.mode == MODE && i.cost >= 1 && i.cost <= STONES.length ? i : null;
	}

	/** The mercenary a stone holds, at the role's level. */
	private static Roles.Mercenary held(Roles.Role r, Items.Item stone) {
		Object[] o = STONES[stone.cost - 1];
		Roles.Mercenary m = new Roles.Mercenary((Integer) o[0], (String) o[1]);
		m.profession = (byte) (int) (Integer) o[2];
		m.quality = (byte) (int) (Integer) o[3];
		m.level = r.level;
		return m;
	}

	/** 68 0: the mercenary the stone holds, with its price and the camp's places. */
	private void show(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Roles.Role r = h.role;
		Items.Item stone;
		int count;
		synchronized (r) {
			stone = stone(r, id);
			count = r.mercenaries.size();
		}
		if (stone == null) {
			conn.send(68, out -> {
				out.writeByte(0);
				out.writeByte(1);
			});
			return;
		}
		Roles.Mercenary m = held(r, stone);
		int price = (Integer) STONES[stone.cost - 1][4];
		int places = r.mercenaryPlaces;
		conn.send(68, out -> {
			out.writeByte(0);
			out.writeByte(0);
			out.writeInt(price);
			out.writeUTF(m.name);
			out.writeByte(m.look.length);
			for (int l : m.look) {
				out.writeInt(l);
			}
			for (int i = 0; i < 6; i++) {
				out.writeShort(Sheets.attribute(m));
			}
			out.writeUTF("");
			out.writeUTF(Sheets.PROFESSIONS[m.profession]);
			out.writeByte(m.quality);
			out.writeByte(m.level);
			out.writeInt(m.exp);
			out.writeInt(100 * m.level);
			out.writeShort(m.attack);
			out.writeShort(m.defense);
			out.writeShort(m.evasion);
			out.writeShort(m.accuracy);
			for (int i = 0; i < 7; i++) {
				out.writeShort(0);
			}
			for (int i = 0; i < 9; i++) {
				out.writeInt(0);
			}
			out.writeByte(0);
			for (short g : m.growth) {
				out.writeShort(g);
			}
			out.writeByte(m.level);
			for (int i = 0; i < 4; i++) {
				out.writeByte(0);
			}
			out.writeByte(stone.cost);
			out.writeByte(m.level);
			out.writeByte(count);
			out.writeByte(places);
		});
	}

	/** 68 1: the stone's mercenary joins the role, for the stone and its price in gems. */
	private void hire(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Roles.Role r = h.role;
		int status;
		synchronized (r) {
			Items.Item stone = stone(r, id);
			if (stone == null) {
				status = 1;
			} else if (r.mercenaries.size() >= r.mercenaryPlaces) {
				status = 3;
			} else if (r.gems < (Integer) STONES[stone.cost - 1][4]) {
				status = 4;
			} else {
				r.gems -= (Integer) STONES[stone.cost - 1][4];
				r.mercenaries.add(held(r, stone));
				if (--stone.xpValue <= 0) {
					r.bag.remove(stone);
					Items.number(r);
				}
				status = 0;
			}
		}
		conn.send(68, out -> {
			out.writeByte(1);
			out.writeByte(status);
		});
	}
}
