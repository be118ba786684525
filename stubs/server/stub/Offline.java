// Stand-in for the game's server: offline (AFK) battle time.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The offline battle time each role has, as app/reward/OfflineScreen reads and buys it.
 * <pre>
 * -51 byte 0                 -> 205 byte 0, 2 x time card (UTF name, byte mode 9, byte id, int icon,
 *                               byte 1, int price in gems), long offline time left (ms)
 * -51 byte 1, byte card 0..1 -> 205 byte 1, byte 0 and long time left (bought: gems spent, time
 *                               added), or byte 1 (too few gems)
 * -51 byte 2                 -> 205 byte 2, byte 0 (the role leaves to fight offline: the server
 *                               closes the connection, as the client's confirm says), or 1 (no time
 *                               left: "您没有权限进行离线挂机")
 * </pre>
 */
public class Offline {
	/** The two time cards: name, id, hours, price in gems. */
	public static final String[] NAMES = {"挂机卡(2小时)", "挂机卡(8小时)"};
	public static final int[] HOURS = {2, 8};
	public static final int[] PRICES = {20, 500};

	private final Game game;
	private final Map<Roles.Role, Long> left = new HashMap<>();
	/** Roles that went to fight offline. */
	public final Map<Roles.Role, Long> away = new HashMap<>();

	public Offline(Game game) {
		this.game = game;
		SubCommands sub = SubCommands.of(game, -51);
		sub.subs.put(0, (conn, in) -> status(conn));
		sub.subs.put(1, this::buy);
		sub.subs.put(2, (conn, in) -> start(conn));
	}

	public synchronized long left(Roles.Role role) {
		return left.getOrDefault(role, 0L);
	}

	private Roles.Role role(Conn conn) {
		World.Hero h = game.world.playing(conn);
		return h == null ? null : h.role;
	}

	private void status(Conn conn) throws IOException {
		Roles.Role role = role(conn);
		if (role == null) {
			return;
		}
		long ms = left(role);
		conn.send(205, out -> {
			out.writeByte(0);
			for (int i = 0; i < 2; i++) {
				out.writeUTF(NAMES[i]);
				out.writeByte(9);
				out.writeByte(10 + i);
				out.writeInt(8);
				out.writeByte(1);
				out.writeInt(PRICES[i]);
			}
			out.writeLong(ms);
		});
	}

	private void buy(Conn conn, DataInputStream in) throws IOException {
		Roles.Role role = role(conn);
		int card = in.readByte();
		if (role == null || card < 0 || card > 1) {
			return;
		}
		boolean bought;
		long ms;
		synchronized (this) {
			bought = role.gems >= PRICES[card];
			if (bought) {
				role.gems -= PRICES[card];
				left.merge(role, HOURS[card] * 3_600_000L, Long::sum);
			}
			ms = left(role);
		}
		conn.send(205, out -> {
			out.writeByte(1);
			out.writeByte(bought ? 0 : 1);
			if (bought) {
				out.writeLong(ms);
			}
		});
	}

	private void start(Conn conn) throws IOException {
		Roles.Role role = role(conn);
		if (role == null) {
			return;
		}
		long ms = left(role);
		conn.send(205, out -> {
			out.writeByte(2);
			out.writeByte(ms > 0 ? 0 : 1);
		});
		if (ms > 0) {
			synchronized (this) {
				away.put(role, System.currentTimeMillis());
			}
			conn.close();
		}
	}
}
