// Stand-in for the game's server: auto-hang (the hero fights on the map by himself for a time).
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Auto-hang as app/ui/autowalk/AutoWalkPanel asks for it and reads the answers (-110 -> 146).
 * <pre>
 * -110 byte 0 (start)        -> 146 byte 0, byte 0, long ms of hang time left: started
 *                               146 byte 0, byte 1: no hang time left (the client offers to buy)
 *                               146 byte 0, byte 3: the hero is not idle (he fights)
 * -110 byte 1 (stop)         -> 146 byte 0, byte 2 (stopped; the time used is taken off), or
 *                               146 byte 0, byte 1 when the time ran out while hanging
 * </pre>
 * Every role has {@link #allowance} ms of hang time; the client sends 1 on entering the world and
 * when its countdown ends.
 */
public class AutoHang {
	private final Game game;
	/** The hang time a role starts with. */
	public long allowance = 2 * 60 * 60 * 1000L;
	/** Hang time left per role, and when the running hang started. */
	private final Map<Roles.Role, Long> left = new HashMap<>();
	private final Map<Roles.Role, Long> since = new HashMap<>();

	public AutoHang(Game game) {
		this.game = game;
		game.commands.put(-110, this::hang);
	}

	/** Hang time left for the role (ms). */
	public synchronized long left(Roles.Role role) {
		long l = left.getOrDefault(role, allowance);
		Long s = since.get(role);
		return s == null ? l : Math.max(0, l - (System.currentTimeMillis() - s));
	}

	public synchronized void setLeft(Roles.Role role, long ms) {
		left.put(role, ms);
		if (since.containsKey(role)) {
			since.put(role, System.currentTimeMillis());
		}
	}

	public synchronized boolean hanging(Roles.Role role) {
		return since.containsKey(role);
	}

	private void hang(Conn conn, DataInputStream in) throws IOException {
		int what = in.readByte();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Roles.Role role = h.role;
		int index;
		long time;
		synchronized (this) {
			time = left(role);
			if (what == 0) {
				index = game.battle.fight(conn) != null ? 3 : time <= 0 ? 1 : 0;
				if (index == 0) {
					left.put(role, time);
					since.put(role, System.currentTimeMillis());
				}
			} else {
				boolean was = since.remove(role) != null;
				left.put(role, time);
				index = was && time <= 0 ? 1 : 2;
			}
		}
		conn.send(146, out -> {
			out.writeByte(0);
			out.writeByte(index);
			if (index == 0) {
				out.writeLong(time);
			}
		});
	}
}
