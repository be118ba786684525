// Stand-in for the game's server: the world bosses' state and damage rankings (J70, the list only).
package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The world bosses as app/evlavia/EvlaViaScreen asks for them (the client's worldbossinfo.dat,
 * handed out by the gateway, holds their texts, sections 1 to 6).
 * <pre>
 * -98 byte 0 -> 158 byte 0, int n, n x (byte boss id - 1, int health, byte level, int bonus,
 *               int 0, long time to rebirth (ms, 0 alive)), int players on line, boolean the
 *               role may challenge (level 20 or more)
 * -98 byte 3 -> 158 byte 3, byte n, n x (int m, m x (UTF name, int damage, byte level, byte job,
 *               byte 0, int honour)), the damage each role has dealt the boss, most first
 * </pre>
 */
public class WorldBoss {
	/** One boss: its health left and the damage each role has dealt it. */
	public static class Boss {
		public final int id;
		public final int level;
		public final int maxHealth;
		public int health;
		public long reborn;
		public final Map<Roles.Role, Integer> damage = new LinkedHashMap<>();

		public Boss(int id, int level, int maxHealth) {
			this.id = id;
			this.level = level;
			this.maxHealth = maxHealth;
			this.health = maxHealth;
		}
	}

	private final Game game;
	public final List<Boss> bosses = new ArrayList<>();

	public WorldBoss(Game game) {
		this.game = game;
		for (int i = 1; i <= 6; i++) {
			bosses.add(new Boss(i, 20 + 10 * (i - 1), 100_000 * i));
		}
		SubCommands sub = SubCommands.of(game, -98);
		sub.subs.put(0, (conn, in) -> state(conn));
		sub.subs.put(3, (conn, in) -> ranks(conn));
	}

	private void state(Conn conn) throws IOException {
		Roles.Role role = game.items.role(conn);
		if (role == null) {
			return;
		}
		int players = game.server.pushes.clients().size();
		synchronized (this) {
			long now = System.currentTimeMillis();
			conn.send(158, out -> {
				out.writeByte(0);
				out.writeInt(bosses.size());
				for (Boss b : bosses) {
					out.writeByte(b.id - 1);
					out.writeInt(b.health);
					out.writeByte(b.level);
					out.writeInt(b.level * 100);
					out.writeInt(0);
					out.writeLong(b.health > 0 ? 0 : Math.max(0, b.reborn - now));
				}
				out.writeInt(players);
				out.writeBoolean(role.level >= 20);
			});
		}
	}

	private void ranks(Conn conn) throws IOException {
		synchronized (this) {
			conn.send(158, out -> {
				out.writeByte(3);
				out.writeByte(bosses.size());
				for (Boss b : bosses) {
					List<Map.Entry<Roles.Role, Integer>> list = new ArrayList<>(b.damage.entrySet());
					list.sort((x, y) -> y.getValue() - x.getValue());
					out.writeInt(list.size());
					for (Map.Entry<Roles.Role, Integer> e : list) {
						out.writeUTF(e.getKey().name);
						out.writeInt(e.getValue());
						out.writeByte(e.getKey().level);
						out.writeByte(e.getKey().profession);
						out.writeByte(0);
						out.writeInt(e.getValue() / 100);
					}
				}
			});
		}
	}
}
