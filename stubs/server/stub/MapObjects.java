// Stand-in for the game's server: the objects of a map that the hero acts on (veins, a rift).
package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Map objects with functions, as the client's world code asks for them and reads the answers:
 * game/touch/PathWalker (92) -> battle2/MapView's reply 92 -> app/battle/ui2/ObjectMenu, whose slots
 * (app/battle/ui2/ItemSlot) send 93, -80 and -24; game/battle2/SceneController reads 93, MapView 176.
 * <pre>
 * 92  int id (the hero stands by the object, turned to it: the turn came as a step, 20, onto the
 *                               object's cell, which is undone)
 *                            -> 92 int: the object's function bits (1 gather, 3 teleport, 10 found
 *                               a guild base, 12 attack), 0 when it is not on the hero's map or not
 *                               within 2 cells
 * 93  int id (gather)        -> 93 byte 0, UTF item name, byte count, int icon, int exp, byte
 *                               quality (the item goes into the bag); byte 1 gathered out, 2 too
 *                               far away, 4 the bag full
 * -81 byte 0, int soil id (plant: farm/plant/PlantScreen, a patch of soil's function 2)
 *                            -> 175 byte 0, byte 0, int the role's code, then 90 the plant (a
 *                               seed, an item named ...种子, used up; the plant is ripe after
 *                               {@link #growMillis}, and then gathered, 93, which removes it, 91);
 *                               or byte 0, byte 1 no such soil, 2 too far away, 3 no soil, 4 no
 *                               seed, 6 already planted; a plant that is not ripe offers nothing
 *                               (92: 0)
 * -74 byte 0, int rift id, int item id (found the hero's guild's base at a rift with a
 *                               {@link Guilds#STONE}: game/battle3/BattleScene lists the bag's
 *                               items of mode {@link #STONE_MODE})
 *                            -> 182 byte 0, byte 0, int the role's code (founded: the stone used
 *                               up, the guild holds the map, Travel.holders; also to the others
 *                               on the map); or byte 0, byte 1 no such rift, 2 too far away, 3 the
 *                               object is no rift, 4 no such stone, 5 the guild has a base, 6 no
 *                               guild, 8 another guild holds the map
 * -80 int id (teleport)      -> 176 byte 1, then 27 with the destination's map (Travel.move);
 *                               byte 0 when the object doesn't teleport or is too far away
 * -24 byte 12, int id (attack its guardians)
 *                            -> a battle (Battle.start, 110) against them; nothing when the
 *                               object has none or is too far away
 * </pre>
 * They go to the client with the cells in view (22, Travel.writeObjects) as records of type 8
 * (byte 8, int id, byte image: an entry of the client's object.dat, byte column, byte row), herbs
 * as type 4 (the same, then byte column, byte row where it is touched, byte 0 not blocking). Function
 * bits: 1 gather, 2 plant, 3 teleport, 10 found a guild base (where a guild holds the map also 13 its
 * depot or 14 war, GuildStations), 12 attack. Patches of soil are type 6
 * (as type 8), plants type 7 (as type 4, without the last byte, then UTF owner, long ms until ripe,
 * UTF the seed's name, byte 1). Each
 * vein holds {@link Thing#stock} gathers, shared by every role. On the plain: a vein (301) and a
 * rift to the town (303) where a guild may found its base, two herbs (311, 312), two patches of soil (321, 322); in the town a vein
 * guarded by two 树精 (302).
 */
public class MapObjects {
	public static final int GATHER = 1;
	public static final int TELEPORT = 3;
	public static final int ATTACK = 12;
	public static final int FOUND = 10;
	public static final int PLANT = 2;
	/** How long a plant takes to ripen. */
	public long growMillis = 60000;
	private int nextPlant = 401;
	/** Mode of the item a guild base is founded with (game/battle3/BattleScene lists mode 38). */
	public static final int STONE_MODE = 38;

	/** One object. */
	public static class Thing {
		public final int id;
		/** 8 an object with a menu, 4 a herb (gathered at once). */
		public int type = 8;
		public final World.Area area;
		public final int image;
		public final int col;
		public final int row;
		/** Function bits (1 &lt;&lt; GATHER ...). */
		public final int functions;
		/** What a gather gives: name, icon (itemicon) and experience. */
		public String yield = "水晶矿";
		public int icon = 21;
		public int exp = 5;
		/** Gathers left. */
		public int stock;
		/** Where a teleport goes. */
		public World.Area to;
		public int toCol;
		public int toRow;
		/** Who guards it (an attack fights them). */
		public Battle.Kind[] guardians = {};
		/** A plant (type 7): who planted it, what, and when it is ripe (ms since the epoch). */
		public String owner = "";
		public String seed = "";
		public long ripe;
		/** A patch of soil (type 6): the plant on it, or null. */
		public Thing plant;

		public Thing(int id, World.Area area, int image, int col, int row, int functions) {
			this.id = id;
			this.area = area;
			this.image = image;
			this.col = col;
			this.row = row;
			this.functions = functions;
		}
	}

	private final Game game;
	public final List<Thing> things = new ArrayList<>();
	/** The map each guild founded its base on. */
	public final Map<Guilds.Guild, World.Area> bases = new HashMap<>();

	public MapObjects(Game game) {
		this.game = game;
		game.commands.put(92, this::functions);
		game.commands.put(93, this::gather);
		game.commands.put(-80, this::teleport);
		SubCommands.of(game, -24).subs.put(12, this::attack);
		SubCommands.of(game, -74).subs.put(0, this::base);
		SubCommands.of(game, -81).subs.put(0, this::plant);
		World.Area plain = game.world.start;
		World.Area town = game.travel.town;
		Thing vein = add(new Thing(301, plain, 4, 8, 14, 1 << GATHER));
		vein.stock = 2;
		Thing rift = add(new Thing(303, plain, 5, 19, 14, 1 << TELEPORT | 1 << FOUND));
		rift.to = town;
		rift.toCol = town.startCol;
		rift.toRow = town.startRow;
		for (int[] h : new int[][] {{311, 5, 10}, {312, 4, 12}}) {
			Thing herb = add(new Thing(h[0], plain, 6, h[1], h[2], 1 << GATHER));
			herb.type = 4;
			herb.yield = "月光草";
			herb.icon = 22;
			herb.stock = 1;
		}
		for (int[] f : new int[][] {{321, 16, 17}, {322, 17, 17}}) {
			add(new Thing(f[0], plain, 7, f[1], f[2], 1 << PLANT)).type = 6;
		}
		Thing guarded = add(new Thing(302, town, 4, 18, 17, 1 << GATHER | 1 << ATTACK));
		guarded.stock = 2;
		guarded.guardians = new Battle.Kind[] {Battle.TREANT, Battle.TREANT};
	}

	private Thing add(Thing t) {
		things.add(t);
		return t;
	}

	/** The objects on these cells of a map. */
	public List<Thing> in(int map, int col, int row, int width, int height) {
		List<Thing> in = new ArrayList<>();
		for (Thing t : things) {
			if (t.area.id == map && t.col >= col && t.col < col + width && t.row >= row && t.row < row + height) {
				in.add(t);
			}
		}
		return in;
	}

	/** One object's record in 22. */
	public static void write(DataOutputStream out, Thing t) throws IOException {
		out.writeByte(t.type);
		out.writeInt(t.id);
		out.writeByte(t.image);
		out.writeByte(t.col);
		out.writeByte(t.row);
		if (t.type == 4) {
			// where it is touched (its own cell), and 0: roles walk through it
			out.writeByte(t.col);
			out.writeByte(t.row);
			out.writeByte(0);
		} else if (t.type == 7) {
			out.writeByte(t.col);
			out.writeByte(t.row);
			out.writeUTF(t.owner);
			out.writeLong(Math.max(0, t.ripe - System.currentTimeMillis()));
			out.writeUTF(t.seed);
			out.writeByte(1);
		}
	}

	/** The object of this id on the hero's map, or null. */
	private Thing on(World.Hero h, int id) {
		for (Thing t : things) {
			if (t.id == id && t.area == h.area) {
				return t;
			}
		}
		return null;
	}

	private static boolean near(World.Hero h, Thing t) {
		return Math.abs(t.col - h.col) + Math.abs(t.row - h.row) <= 2;
	}

	/** 92: what the object offers. */
	private void functions(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Thing t = on(h, id);
		synchronized (game.world) {
			// the client turns to the object with the same 20 as a step: the hero stays where it was
			if (t != null && h.col == t.col && h.row == t.row) {
				h.col = h.fromCol;
				h.row = h.fromRow;
			}
		}
		int bits = t != null && near(h, t) && (t.type != 7 || t.ripe <= System.currentTimeMillis()) ? t.functions : 0;
		if ((bits & 1 << FOUND) != 0) {
			bits |= game.guildStations.functions(h, t.area);
		}
		int answer = bits;
		conn.send(92, out -> out.writeInt(answer));
	}

	/** 93: one gather from a vein. */
	private void gather(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Thing t = on(h, id);
		if (t == null || (t.functions & 1 << GATHER) == 0 || !near(h, t)) {
			conn.send(93, out -> out.writeByte(2));
			return;
		}
		Roles.Role r = h.role;
		int result;
		synchronized (this) {
			synchronized (r) {
				result = t.stock <= 0 ? 1 : r.bag.size() >= r.bagSize ? 4 : 0;
			}
			if (result == 0) {
				t.stock--;
			}
		}
		if (result != 0) {
			conn.send(93, out -> out.writeByte(result));
			return;
		}
		game.items.give(conn, r, Items.item(3, 3, t.yield, 1, 8, t.icon));
		r.exp += t.exp;
		if (t.type == 7) {
			synchronized (this) {
				things.remove(t);
				for (Thing soil : things) {
					if (soil.plant == t) {
						soil.plant = null;
					}
				}
			}
		}
		conn.send(93, out -> {
			out.writeByte(0);
			out.writeUTF(t.yield);
			out.writeByte(1);
			out.writeInt(t.icon);
			out.writeInt(t.exp);
			out.writeByte(1);
		});
		if (t.type == 7) {
			conn.send(91, out -> out.writeInt(t.id));
		}
	}

	/** -81 sub 0: a seed from the bag into a patch of soil. */
	private void plant(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Thing soil = on(h, id);
		Roles.Role r = h.role;
		Items.Item seed = null;
		synchronized (r) {
			for (Items.Item i : r.bag) {
				if (i.name.endsWith("种子")) {
					seed = i;
				}
			}
		}
		Thing plant = null;
		int result;
		synchronized (this) {
			if (soil == null) {
				result = 1;
			} else if (soil.type != 6) {
				result = 3;
			} else if (!near(h, soil)) {
				result = 2;
			} else if (seed == null) {
				result = 4;
			} else if (soil.plant != null) {
				result = 6;
			} else {
				result = 0;
				plant = new Thing(nextPlant++, soil.area, 8, soil.col, soil.row, 1 << GATHER);
				plant.type = 7;
				plant.owner = r.name;
				plant.seed = seed.name;
				plant.yield = seed.name.substring(0, seed.name.length() - 2);
				plant.icon = 23;
				plant.stock = 1;
				plant.ripe = System.currentTimeMillis() + growMillis;
				soil.plant = plant;
				things.add(plant);
			}
		}
		if (result != 0) {
			conn.send(175, out -> {
				out.writeByte(0);
				out.writeByte(result);
			});
			return;
		}
		synchronized (r) {
			if (--seed.xpValue <= 0) {
				r.bag.remove(seed);
			}
		}
		Items.number(r);
		Thing grown = plant;
		conn.send(175, out -> {
			out.writeByte(0);
			out.writeByte(0);
			out.writeInt(h.code);
		});
		conn.send(90, out -> write(out, grown));
	}

	/** -80: through a rift. */
	private void teleport(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Thing t = on(h, id);
		boolean goes = t != null && t.to != null && near(h, t) && game.battle.fight(conn) == null;
		conn.send(176, out -> out.writeByte(goes ? 1 : 0));
		if (goes) {
			game.travel.move(conn, h, t.to, t.toCol, t.toRow);
		}
	}

	/** -74 sub 0: found the guild's base at a rift. */
	private void base(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		int item = in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Thing t = on(h, id);
		Guilds.Guild guild = game.guilds.of(h.role);
		Items.Item stone = Items.find(h.role, item);
		int result;
		synchronized (this) {
			String holder = game.travel.holders.get(h.area.id);
			if (guild == null) {
				result = 6;
			} else if (t == null) {
				result = 1;
			} else if ((t.functions & 1 << FOUND) == 0) {
				result = 3;
			} else if (!near(h, t)) {
				result = 2;
			} else if (stone == null || !Guilds.STONE.equals(stone.name)) {
				result = 4;
			} else if (bases.containsKey(guild)) {
				result = 5;
			} else if (holder != null && !holder.equals(guild.name)) {
				result = 8;
			} else {
				result = 0;
				bases.put(guild, h.area);
				guild.territories++;
				game.travel.holders.put(h.area.id, guild.name);
			}
		}
		if (result != 0) {
			conn.send(182, out -> {
				out.writeByte(0);
				out.writeByte(result);
			});
			return;
		}
		synchronized (h.role) {
			if (--stone.xpValue <= 0) {
				h.role.bag.remove(stone);
			}
		}
		Items.number(h.role);
		for (Map.Entry<Conn, World.Hero> e : game.world.players().entrySet()) {
			if (e.getValue().area == h.area) {
				e.getKey().send(182, out -> {
					out.writeByte(0);
					out.writeByte(0);
					out.writeInt(h.code);
				});
			}
		}
	}

	/** -24 sub 12: attack the object's guardians. */
	private void attack(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Thing t = on(h, id);
		if (t != null && t.guardians.length > 0 && near(h, t)) {
			game.battle.start(conn, t.guardians);
		}
	}
}
