// Stand-in for the game's server: the rankings of the roles on this world.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToLongFunction;

/**
 * The rankings app/reward/RankScreen reads, worked out from the roles of this world each time they
 * are asked for.
 * <pre>
 * 127 byte type 1..6         -> 127 byte 0, byte type, then
 *   1 power, 2 level, 3 wealth, 4 prestige: int n, n x (byte 1 the asking role 0 another, UTF name,
 *     short 0, int 0, int 0, int 0, int 0, int value, byte profession, UTF guild ""), int the asking
 *     role's place (1 the first) or -1 when it is not listed
 *   5 guilds: int 0 (no guilds here), int -1
 *   6 the tower (TowerRewardScreen): as 1..4, the value the best floor (Tower)
 *                            -> 127 byte 1 for any other type (the client's "排行榜异常")
 * </pre>
 * Values: power = level x 120 + prestige x 2 + reincarnation x 1000; level = reincarnation x 1000 +
 * level (the client shows "level [n转]"); wealth = money; prestige. The first {@link #LISTED} are
 * listed, the greater first, ties by name.
 */
public class Ranks {
	public static final int LISTED = 20;

	private final Game game;

	public Ranks(Game game) {
		this.game = game;
		game.commands.put(127, this::rank);
	}

	/** A role's value on a ranking (1..4, 6). */
	public static long value(int type, Roles.Role r) {
		switch (type) {
			case 1: return r.level * 120L + r.prestige * 2L + r.reincarnation * 1000L;
			case 2: return r.reincarnation * 1000L + r.level;
			case 3: return r.money;
			case 4: return r.prestige;
			case 6: return r.towerFloor;
			default: return 0;
		}
	}

	/** The roles of this world in the order of a ranking (1..4, 6). */
	public List<Roles.Role> order(int type) {
		List<Roles.Role> all = game.roles.everyone();
		ToLongFunction<Roles.Role> v = r -> value(type, r);
		all.sort(Comparator.comparingLong(v).reversed().thenComparing(r -> r.name));
		return all;
	}

	private void rank(Conn conn, DataInputStream in) throws IOException {
		int type = in.readByte();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		if (type < 1 || type > 6) {
			conn.send(127, out -> out.writeByte(1));
			return;
		}
		List<Roles.Role> order = type == 5 ? new ArrayList<>() : order(type);
		List<Roles.Role> listed = order.subList(0, Math.min(LISTED, order.size()));
		int place = listed.indexOf(h.role);
		conn.send(127, out -> {
			out.writeByte(0);
			out.writeByte(type);
			out.writeInt(listed.size());
			for (Roles.Role r : listed) {
				out.writeByte(r == h.role ? 1 : 0);
				out.writeUTF(r.name);
				out.writeShort(0);
				out.writeInt(0);
				out.writeInt(0);
				out.writeInt(0);
				out.writeInt(0);
				out.writeInt((int) Math.min(Integer.MAX_VALUE, value(type, r)));
				out.writeByte(r.profession);
				out.writeUTF("");
			}
			out.writeInt(place < 0 ? -1 : place + 1);
		});
	}
}
