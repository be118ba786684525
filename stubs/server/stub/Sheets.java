// Stand-in for the game's server: the hero's sheet, equipment, skills and buffs (part G, J24-J34).
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What each role has on its character sheet, as the client's character screens write and read it:
 * app/screen/BuffStatusScreen (55).
 * <pre>
 * 55  byte 0                -> 55 byte 0, int life essence left, int magic essence left
 * 55  byte 1                -> 55 byte 1, byte n, n x (byte potion 3..6, long ms left)
 * 55  byte 2                -> 55 byte 2, byte experience rate, long ms left
 * 55  byte 3                -> 55 byte 3, byte n, n x (byte talisman: prop of table 2, long ms left)
 * </pre>
 * Times left are counted from the end times kept here, so they run down between asks; buffs whose
 * time is up are dropped.
 */
public class Sheets {
	/** One role's sheet. */
	public static class Sheet {
		/** Life and magic essence left (buff type 0); a new role gets some. */
		public int lifeEssence = 1000;
		public int magicEssence = 500;
		/** Potion buff (3..6) -> end time in ms. */
		public final Map<Integer, Long> potions = new LinkedHashMap<>();
		/** Experience rate and its end time; a new role has double experience for an hour. */
		public int expRate = 2;
		public long expEnd = System.currentTimeMillis() + 3600_000L;
		/** Talisman (prop of table 2) -> end time in ms. */
		public final Map<Integer, Long> talismans = new LinkedHashMap<>();
	}

	private final Game game;
	private final Map<Roles.Role, Sheet> sheets = new HashMap<>();

	public Sheets(Game game) {
		this.game = game;
		game.commands.put(55, this::buffs);
	}

	/** The role's sheet, made on first use. */
	public synchronized Sheet sheet(Roles.Role role) {
		return sheets.computeIfAbsent(role, r -> new Sheet());
	}

	/** The sheet of the hero a connection plays, or null. */
	Sheet sheet(Conn conn) {
		World.Hero h = game.world.playing(conn);
		return h == null ? null : sheet(h.role);
	}

	/** The (key, ms left) of the timed buffs still running; the ended ones are dropped. */
	private static List<long[]> running(Map<Integer, Long> ends, long now) {
		List<long[]> left = new ArrayList<>();
		ends.values().removeIf(end -> end <= now);
		for (Map.Entry<Integer, Long> e : ends.entrySet()) {
			left.add(new long[] {e.getKey(), e.getValue() - now});
		}
		return left;
	}

	/** 55: one kind of the hero's buffs. */
	private void buffs(Conn conn, DataInputStream in) throws IOException {
		int type = in.readByte();
		Sheet s = sheet(conn);
		if (s == null) {
			return;
		}
		long now = System.currentTimeMillis();
		synchronized (this) {
			switch (type) {
				case 0: {
					int life = s.lifeEssence;
					int magic = s.magicEssence;
					conn.send(55, out -> {
						out.writeByte(0);
						out.writeInt(life);
						out.writeInt(magic);
					});
					break;
				}
				case 1:
				case 3: {
					List<long[]> left = running(type == 1 ? s.potions : s.talismans, now);
					conn.send(55, out -> {
						out.writeByte(type);
						out.writeByte(left.size());
						for (long[] b : left) {
							out.writeByte((int) b[0]);
							out.writeLong(b[1]);
						}
					});
					break;
				}
				case 2: {
					int rate = s.expRate;
					long left = Math.max(0, s.expEnd - now);
					conn.send(55, out -> {
						out.writeByte(2);
						out.writeByte(rate);
						out.writeLong(left);
					});
					break;
				}
				default:
					break;
			}
		}
	}
}
