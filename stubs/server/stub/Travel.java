// Stand-in for the game's server: going from map to map (return to town).
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Moving the hero to another map, as the client's world code asks for it and reads it:
 * ui/menu/BackToTownButton -> app/ui/mainmenu/button/LogoutDialog (-50), and the map data reply
 * (27, app/lobby/RoleCreateScreen), after which the client loads the map (19) and asks to be put on
 * it (23), as on entering the world.
 * <pre>
 * -50 (return to town)       -> 27 the town's map data, the hero at the town's gate; refused
 *                               (no answer) while the hero fights
 * -25 (app/reward/GuildInfoDialog: who holds the hero's area)
 *                            -> 231 byte 1, UTF guild name (a guild holds the map); byte 0 (none)
 * </pre>
 * The areas' own texts are the client's file areainfo.dat, which the gateway hands out
 * (stubs/server/files).
 */
public class Travel {
	private final Game game;
	/** The town roles return to: map 2, type 3 (sent by the server; the client names it from its own table). */
	public final World.Area town = town();

	/** The guild that holds each map (by map id), as founding a base makes it. */
	public final Map<Integer, String> holders = new ConcurrentHashMap<>();

	public Travel(Game game) {
		this.game = game;
		game.commands.put(-50, this::home);
		game.commands.put(-25, this::holder);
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
