// Stand-in for the game's server: entering the world, the map and the hero's data.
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
 * The world a role enters and the map it stands on, as the client's world code writes and reads
 * them: game/role/create/RoleCard and app/lobby/RoleCreateScreen (12, 70, 27), battle2/BattleScene
 * and battle2/MapView (19, 22, 23), game/battle2/SceneController (23), app/sprite2/PlayerStatusHandler
 * (145).
 * <pre>
 * 12  UTF role name          -> 12 int: the role's code, the id the world knows it by
 * 70  short screen width, short screen height
 *                            -> 27 byte map type, int map id, byte columns, byte rows, byte tile
 *                               sheet (0 map.png, 1 mapb.png), byte column, byte row (where the
 *                               role comes in)
 * -42 byte 7, int 1          (sent on entering; RealName answers)
 * 19  (map types 3 and 4, no cached copy)
 *                            -> 19 int length, map payload
 * 23  (the map is loaded)    -> 23 int code, byte column, byte row, byte direction 1..4, byte
 *                               layer, byte 0, long -1 (no time limit); then 145 type 14
 * 22  int map id, byte column, byte row, byte width, byte height (cells that came into view)
 *                            -> 22 int map id, the objects beyond the map's own (Travel: teleport
 *                               arrays), the roles on those cells (Npcs)
 * 145 byte 14, int code, short hp, short hp max, short mp, short mp max, byte level
 * 20  byte direction 1..4     (a step: the hero moves one cell unless it is blocked; no answer;
 *                               after Battle.encounterSteps steps monsters may come)
 * map payload: short columns, short rows, int n, n x cell (byte column, byte row, byte top tile,
 *   byte ground tile, byte flags: 0x10 blocked), int n, n x object (byte type 1, int id, byte
 *   image: entry of the client's object.dat, byte column, byte row)
 * </pre>
 * Tiles are 1-based indexes into the client's tile sheet (0 none). Maps of types 3 and 4 are sent
 * (19); the client reads other types from its file &lt;id&gt;.map (a short, then int length and
 * the same payload).
 */
public class World {
	/** One scenery object of a map. */
	public static class Thing {
		public final int image;
		public final int col;
		public final int row;

		public Thing(int image, int col, int row) {
			this.image = image;
			this.col = col;
			this.row = row;
		}
	}

	/** One map: its cells, its objects and where roles come in. */
	public static class Area {
		public final int id;
		public final int type;
		public final int sheet;
		public final int cols;
		public final int rows;
		public final int[][] ground;
		public final int[][] top;
		public final boolean[][] blocked;
		public final List<Thing> things = new ArrayList<>();
		public int startCol;
		public int startRow;

		public Area(int id, int type, int sheet, int cols, int rows) {
			this.id = id;
			this.type = type;
			this.sheet = sheet;
			this.cols = cols;
			this.rows = rows;
			this.ground = new int[rows][cols];
			this.top = new int[rows][cols];
			this.blocked = new boolean[rows][cols];
		}

		/** The payload of 19 and of the file &lt;id&gt;.map. */
		public byte[] payload() throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeShort(cols);
			out.writeShort(rows);
			out.writeInt(cols * rows);
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					out.writeByte(c);
					out.writeByte(r);
					out.writeByte(top[r][c]);
					out.writeByte(ground[r][c]);
					out.writeByte(blocked[r][c] ? 0x10 : 0);
				}
			}
			out.writeInt(things.size());
			for (int i = 0; i < things.size(); i++) {
				Thing t = things.get(i);
				out.writeByte(1);
				out.writeInt(i);
				out.writeByte(t.image);
				out.writeByte(t.col);
				out.writeByte(t.row);
			}
			return bytes.toByteArray();
		}
	}

	/** A role in the world: its code and where it stands. */
	public static class Hero {
		public final int code;
		public final Roles.Role role;
		public Area area;
		public int col;
		public int row;
		/** 1 down, 2 left, 3 right, 4 up. */
		public int direction = 1;
		/** Where the last step came from. */
		public int fromCol;
		public int fromRow;
		/** HP and MP now (battles spend them); full on entering. */
		public int hp;
		public int mp;

		Hero(int code, Roles.Role role) {
			this.code = code;
			this.role = role;
			this.hp = hpMax();
			this.mp = mpMax();
		}

		public int hpMax() {
			return hpMax(role.level, role.reincarnation);
		}

		public int mpMax() {
			return mpMax(role.level, role.reincarnation);
		}

		/** HP and MP most at a level after so many reincarnations (stub.Reincarnation). */
		public static int hpMax(int level, int reincarnation) {
			return 100 + 20 * level + 100 * reincarnation;
		}

		public static int mpMax(int level, int reincarnation) {
			return 50 + 10 * level + 50 * reincarnation;
		}
	}

	private final Game game;
	/** The map new roles come into. */
	public Area start = plain();
	private final Map<Roles.Role, Hero> heroes = new HashMap<>();
	/** The hero each connection plays. */
	private final Map<Conn, Hero> playing = new HashMap<>();
	private int nextCode = 1001;

	public World(Game game) {
		this.game = game;
		game.commands.put(12, this::enter);
		game.commands.put(70, this::screen);
		game.commands.put(19, this::pack);
		game.commands.put(23, this::place);
		game.commands.put(22, this::cells);
		game.commands.put(20, this::step);
	}

	/** 妖精平原 (map 1, type 3: sent by the server): grass with a path, a pond, trees and a house. */
	public static Area plain() {
		Area a = new Area(1, 3, 0, 40, 30);
		for (int r = 0; r < a.rows; r++) {
			for (int c = 0; c < a.cols; c++) {
				a.ground[r][c] = 1;
				if (r == 12 || c == 14) {
					a.ground[r][c] = 2;
				}
				if (r >= 4 && r <= 7 && c >= 22 && c <= 27) {
					a.ground[r][c] = 3;
					a.blocked[r][c] = true;
				}
				if (r == 0 || c == 0 || r == a.rows - 1 || c == a.cols - 1) {
					a.top[r][c] = 4;
					a.blocked[r][c] = true;
				}
			}
		}
		int[][] trees = {{5, 3}, {8, 4}, {18, 9}, {20, 15}, {6, 17}, {10, 18}, {30, 10}, {33, 20}};
		for (int[] t : trees) {
			a.things.add(new Thing(1, t[0], t[1]));
			a.blocked[t[1]][t[0]] = true;
		}
		a.things.add(new Thing(2, 9, 9));
		a.blocked[9][9] = true;
		a.blocked[9][10] = true;
		a.things.add(new Thing(3, 17, 14));
		a.blocked[14][17] = true;
		a.startCol = 12;
		a.startRow = 11;
		return a;
	}

	/** The role in the world, or null before it first entered. */
	public synchronized Hero hero(Roles.Role role) {
		return heroes.get(role);
	}

	/** The hero a connection plays, or null. */
	public synchronized Hero playing(Conn conn) {
		return playing.get(conn);
	}

	/** The heroes played now, by their connections (a copy). */
	public synchronized Map<Conn, Hero> players() {
		return new HashMap<>(playing);
	}

	/** Puts a role on the start map with no client behind it (the stand-in's own players), or finds it there. */
	public synchronized Hero put(Roles.Role role, int col, int row) {
		Hero h = heroes.get(role);
		if (h == null) {
			h = new Hero(nextCode++, role);
			h.area = start;
			h.col = col;
			h.row = row;
			heroes.put(role, h);
		}
		return h;
	}

	/** The connection ended: its hero is no longer played (it stays where it stood). */
	public synchronized void closed(Conn conn) {
		playing.remove(conn);
	}

	/** Every role in the world, played or not (a copy). */
	public synchronized List<Hero> heroes() {
		return new ArrayList<>(heroes.values());
	}

	/** 12: the logged-in account's role of this name enters; its code goes back. */
	private void enter(Conn conn, DataInputStream in) throws IOException {
		String name = in.readUTF();
		String account = game.accounts.loggedIn(conn);
		Roles.Role role = account == null ? null : game.roles.role(account, name);
		if (role == null) {
			System.out.println("stand-in game server: no role " + name + " to enter");
			return;
		}
		Hero h;
		synchronized (this) {
			h = heroes.get(role);
			if (h == null) {
				h = new Hero(nextCode++, role);
				h.area = start;
				h.col = start.startCol;
				h.row = start.startRow;
				heroes.put(role, h);
			}
			playing.put(conn, h);
		}
		int code = h.code;
		conn.send(12, out -> out.writeInt(code));
	}

	/** 70: the screen size; the map data of where the hero stands goes back. */
	private void screen(Conn conn, DataInputStream in) throws IOException {
		in.readShort();
		in.readShort();
		Hero h = playing(conn);
		if (h == null) {
			return;
		}
		Area a = h.area;
		conn.send(27, out -> {
			out.writeByte(a.type);
			out.writeInt(a.id);
			out.writeByte(a.cols);
			out.writeByte(a.rows);
			out.writeByte(a.sheet);
			out.writeByte(h.col);
			out.writeByte(h.row);
		});
	}

	/** 19: the map itself. */
	private void pack(Conn conn, DataInputStream in) throws IOException {
		Hero h = playing(conn);
		if (h == null) {
			return;
		}
		byte[] payload = h.area.payload();
		conn.send(19, out -> {
			out.writeInt(payload.length);
			out.write(payload);
		});
	}

	/** 23: the map is loaded; the hero is put on it and its status goes with it. */
	private void place(Conn conn, DataInputStream in) throws IOException {
		Hero h = playing(conn);
		if (h == null) {
			return;
		}
		conn.send(23, out -> {
			out.writeInt(h.code);
			out.writeByte(h.col);
			out.writeByte(h.row);
			out.writeByte(h.direction);
			out.writeByte(h.area.sheet);
			out.writeByte(0);
			out.writeLong(-1);
		});
		conn.send(145, out -> {
			out.writeByte(14);
			out.writeInt(h.code);
			out.writeShort(h.hp);
			out.writeShort(h.hpMax());
			out.writeShort(h.mp);
			out.writeShort(h.mpMax());
			out.writeByte(h.role.level);
		});
		game.items.backpack(conn, h.role);
	}

	/** 20: one step (1 down, 2 left, 3 right, 4 up) onto a free cell; it may meet monsters (Battle). */
	private void step(Conn conn, DataInputStream in) throws IOException {
		int direction = in.readByte();
		Hero h = playing(conn);
		if (h == null || game.battle.fight(conn) != null || direction < 1 || direction > 4) {
			return;
		}
		synchronized (this) {
			int col = h.col + (direction == 2 ? -1 : direction == 3 ? 1 : 0);
			int row = h.row + (direction == 1 ? 1 : direction == 4 ? -1 : 0);
			h.direction = direction;
			if (col < 0 || row < 0 || col >= h.area.cols || row >= h.area.rows || h.area.blocked[row][col]) {
				return;
			}
			// a step onto a plant is the client turning to it (its first tap shows its label, no 92)
			synchronized (game.mapObjects) {
				for (MapObjects.Thing t : game.mapObjects.things) {
					if (t.type == 7 && t.area == h.area && t.col == col && t.row == row) {
						return;
					}
				}
			}
			h.fromCol = h.col;
			h.fromRow = h.row;
			h.col = col;
			h.row = row;
		}
		game.battle.stepped(conn, h);
	}

	/** 22: what stands on the cells that came into view besides the map's own objects. */
	private void cells(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		int col = in.readByte() & 0xFF;
		int row = in.readByte() & 0xFF;
		int width = in.readByte() & 0xFF;
		int height = in.readByte() & 0xFF;
		Hero h = playing(conn);
		if (h == null) {
			return;
		}
		conn.send(22, out -> {
			out.writeInt(id);
			game.travel.writeObjects(out, id, col, row, width, height);
			game.npcs.writeRoles(out, id, col, row, width, height, h);
		});
	}
}
