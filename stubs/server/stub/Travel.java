// Stand-in for the game's server: going from map to map (return to town).
package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Moving the hero to another map, as the client's world code asks for it and reads it:
 * ui/menu/BackToTownButton -> app/ui/mainmenu/button/LogoutDialog (-50), and the map data reply
 * (27, app/lobby/RoleCreateScreen), after which the client loads the map (19) and asks to be put on
 * it (23), as on entering the world.
 * <pre>
 * -50 (return to town)       -> 27 the town's map data, the hero at the town's gate; refused
 *                               (no answer) while the hero fights
 * -12 byte 0, int gate (app/reward/TeleportWindow: a teleport array's destinations)
 *                            -> 244 byte 0, byte status (0 the list, 1 no such array, 3 too far
 *                               away), then for 0: byte n, n x byte id (the destinations the role
 *                               has opened), byte m, m x (UTF name, byte id, int 0, int 0, byte
 *                               min level, byte max level, int cost)
 * -12 byte 1, int gate, byte id (teleport there)
 *                            -> 244 byte 1, byte status (0 done, 1 no such array, 3 too far
 *                               away, 5 not enough money, 6 no such destination); for 0 the cost
 *                               is paid and 27 follows with the destination's map
 * -25 (app/reward/GuildInfoDialog: who holds the hero's area)
 *                            -> 231 byte 1, UTF guild name (a guild holds the map); byte 0 (none)
 * </pre>
 * Teleport arrays are map objects of type 14 (battle2/MapView), sent with the cells in view (22);
 * the object's id is the array's. The areas' own texts are the client's file areainfo.dat, which the gateway hands out
 * (stubs/server/files).
 */
public class Travel {
	private final Game game;
	/** The town roles return to: map 2, type 3 (sent by the server; the client names it from its own table). */
	public final World.Area town = town();

	/** A teleport array: a type-14 object on a map. */
	public static class Gate {
		public final int id;
		public final World.Area area;
		public final int col;
		public final int row;

		public Gate(int id, World.Area area, int col, int row) {
			this.id = id;
			this.area = area;
			this.col = col;
			this.row = row;
		}
	}

	/** Where an array can send the hero. */
	public static class Destination {
		public final int id;
		public final String name;
		public final World.Area area;
		public final int col;
		public final int row;
		public final int minLevel;
		public final int maxLevel;
		public final int cost;

		public Destination(int id, String name, World.Area area, int col, int row, int minLevel, int maxLevel, int cost) {
			this.id = id;
			this.name = name;
			this.area = area;
			this.col = col;
			this.row = row;
			this.minLevel = minLevel;
			this.maxLevel = maxLevel;
			this.cost = cost;
		}
	}

	public final List<Gate> gates = new ArrayList<>();
	public final List<Destination> destinations = new ArrayList<>();
	/** The destinations each role has opened (all roles start with the first two). */
	private final Map<Roles.Role, Set<Integer>> opened = new HashMap<>();

	/** The guild that holds each map (by map id), as founding a base makes it. */
	public final Map<Integer, String> holders = new ConcurrentHashMap<>();

	public Travel(Game game) {
		this.game = game;
		game.commands.put(-50, this::home);
		game.commands.put(-25, this::holder);
		game.commands.put(-12, this::teleport);
		gates.add(new Gate(101, game.world.start, 20, 12));
		gates.add(new Gate(102, town, 15, 18));
		destinations.add(new Destination(1, "小镇", town, 15, 16, 1, 99, 100));
		destinations.add(new Destination(2, "平原", game.world.start, 16, 13, 1, 99, 50));
		destinations.add(new Destination(3, "深林", game.world.start, 30, 20, 20, 99, 500));
	}

	/** The destinations a role has opened. */
	public synchronized Set<Integer> opened(Roles.Role role) {
		return opened.computeIfAbsent(role, r -> new HashSet<>(Arrays.asList(1, 2)));
	}

	/** The objects part of 22: the teleport arrays and MapObjects' objects within the cells asked for. */
	public void writeObjects(DataOutputStream out, int map, int col, int row, int width, int height) throws IOException {
		List<Gate> in = new ArrayList<>();
		for (Gate g : gates) {
			if (g.area.id == map && g.col >= col && g.col < col + width && g.row >= row && g.row < row + height) {
				in.add(g);
			}
		}
		List<MapObjects.Thing> things = game.mapObjects.in(map, col, row, width, height);
		out.writeInt(in.size() + things.size());
		for (Gate g : in) {
			out.writeByte(14);
			out.writeInt(g.id);
			out.writeByte(3);
			out.writeByte(g.col);
			out.writeByte(g.row);
		}
		for (MapObjects.Thing t : things) {
			MapObjects.write(out, t);
		}
	}

	/** -12: a teleport array's list (0) or a teleport (1). */
	private void teleport(Conn conn, DataInputStream in) throws IOException {
		int sub = in.readByte();
		int id = in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Gate gate = null;
		for (Gate g : gates) {
			if (g.id == id && g.area == h.area) {
				gate = g;
			}
		}
		int status = gate == null ? 1 : Math.abs(gate.col - h.col) + Math.abs(gate.row - h.row) > 3 ? 3 : 0;
		if (sub == 0) {
			Set<Integer> open = opened(h.role);
			int answer = status;
			conn.send(244, out -> {
				out.writeByte(0);
				out.writeByte(answer);
				if (answer == 0) {
					out.writeByte(open.size());
					for (int o : open) {
						out.writeByte(o);
					}
					out.writeByte(destinations.size());
					for (Destination d : destinations) {
						out.writeUTF(d.name);
						out.writeByte(d.id);
						out.writeInt(0);
						out.writeInt(0);
						out.writeByte(d.minLevel);
						out.writeByte(d.maxLevel);
						out.writeInt(d.cost);
					}
				}
			});
			return;
		}
		int to = in.readByte();
		Destination dest = null;
		for (Destination d : destinations) {
			if (d.id == to && opened(h.role).contains(to)) {
				dest = d;
			}
		}
		if (status == 0 && dest == null) {
			status = 6;
		} else if (status == 0 && h.role.money < dest.cost) {
			status = 5;
		}
		int answer = status;
		conn.send(244, out -> {
			out.writeByte(1);
			out.writeByte(answer);
		});
		if (answer == 0) {
			h.role.money -= dest.cost;
			move(conn, h, dest.area, dest.col, dest.row);
		}
	}

	/** -25: the guild that holds the hero's map, if any. */
	private void holder(Conn conn, DataInputStream in) throws IOException {
		World.Hero h = game.world.playing(conn);
		String guild = h == null ? null : holders.get(h.area.id);
		conn.send(231, out -> {
			out.writeByte(guild == null ? 0 : 1);
			if (guild != null) {
				out.writeUTF(guild);
			}
		});
	}

	/** A walled square of paving with a fountain in the middle. */
	static World.Area town() {
		World.Area a = new World.Area(2, 3, 0, 30, 24);
		for (int r = 0; r < a.rows; r++) {
			for (int c = 0; c < a.cols; c++) {
				a.ground[r][c] = 2;
				if (r == 0 || c == 0 || r == a.rows - 1 || c == a.cols - 1) {
					a.top[r][c] = 4;
					a.blocked[r][c] = true;
				}
				if (r >= 10 && r <= 12 && c >= 14 && c <= 16) {
					a.ground[r][c] = 3;
					a.blocked[r][c] = true;
				}
			}
		}
		a.startCol = 15;
		a.startRow = 16;
		return a;
	}

	/** Puts the hero on a cell of another map and tells the client (27). */
	public void move(Conn conn, World.Hero h, World.Area area, int col, int row) throws IOException {
		synchronized (game.world) {
			h.area = area;
			h.col = col;
			h.row = row;
		}
		conn.send(27, out -> {
			out.writeByte(area.type);
			out.writeInt(area.id);
			out.writeByte(area.cols);
			out.writeByte(area.rows);
			out.writeByte(area.sheet);
			out.writeByte(col);
			out.writeByte(row);
		});
	}

	/** -50: back to town. */
	private void home(Conn conn, DataInputStream in) throws IOException {
		World.Hero h = game.world.playing(conn);
		if (h == null || game.battle.fight(conn) != null) {
			return;
		}
		move(conn, h, town, town.startCol, town.startRow);
	}
}
