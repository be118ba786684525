// Stand-in for the game's server: each role's achievements.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The achievements app/reward/AchievementScreen reads: their names and targets come from the
 * client's achievement.dat (stubs/server/files, served by the gateway), their progress from the
 * role: group 1 its level, group 2 its money, group 3 the battles it has won.
 * <pre>
 * -46 byte 0                 -> 210 byte 0, int n, n x (int id, boolean reward taken), int 3,
 *                               3 x (int group, int value)
 * -46 byte 1, int id         -> 210 byte 1, int n, n x reward item (int count, UTF name, UTF "",
 *                               byte mode, byte id, int 0, short count, int icon, byte 0, byte 0,
 *                               short 0, byte 1, byte 0, UTF "", byte 0)
 * -46 byte 2, int id         -> 210 byte 2, byte: 0 taken (the items go to the bag), 1 no such
 *                               achievement, 3 taken already, 4 not reached yet
 * </pre>
 */
public class Achievements {
	/** One achievement: its group, target and reward (the file's ids). */
	public static class Goal {
		public final int id;
		public final int group;
		public final long target;
		public final Rewards.Thing reward;
		public final int count;

		Goal(int id, int group, long target, Rewards.Thing reward, int count) {
			this.id = id;
			this.group = group;
			this.target = target;
			this.reward = reward;
			this.count = count;
		}
	}

	public static final Map<Integer, Goal> GOALS = new LinkedHashMap<>();

	static {
		for (Goal g : new Goal[] {new Goal(101, 1, 10, Rewards.RED, 5), new Goal(102, 1, 20, Rewards.BLUE, 5),
				new Goal(103, 1, 40, Rewards.RUBY, 1), new Goal(201, 2, 1000, Rewards.BREAD, 3),
				new Goal(202, 2, 100000, Rewards.RUBY, 2), new Goal(301, 3, 1, Rewards.RED, 2),
				new Goal(302, 3, 10, Rewards.RUBY, 1)}) {
			GOALS.put(g.id, g);
		}
	}

	private final Game game;
	private final Map<Roles.Role, Set<Integer>> taken = new HashMap<>();
	private final Map<Roles.Role, Integer> won = new HashMap<>();

	public Achievements(Game game) {
		this.game = game;
		SubCommands sub = SubCommands.of(game, -46);
		sub.subs.put(0, (conn, in) -> list(conn));
		sub.subs.put(1, this::rewards);
		sub.subs.put(2, this::claim);
		game.battle.won.add((conn, role, monsters) -> {
			synchronized (this) {
				won.merge(role, 1, Integer::sum);
			}
		});
	}

	/** The role's value for a group: 1 level, 2 money, 3 battles won. */
	public synchronized long value(Roles.Role role, int group) {
		switch (group) {
			case 1: return role.level;
			case 2: return role.money;
			default: return won.getOrDefault(role, 0);
		}
	}

	public synchronized Set<Integer> taken(Roles.Role role) {
		return taken.computeIfAbsent(role, r -> new HashSet<>());
	}

	private Roles.Role role(Conn conn) {
		World.Hero h = game.world.playing(conn);
		return h == null ? null : h.role;
	}

	private void list(Conn conn) throws IOException {
		Roles.Role role = role(conn);
		if (role == null) {
			return;
		}
		Set<Integer> t = new HashSet<>(taken(role));
		long[] values = {value(role, 1), value(role, 2), value(role, 3)};
		conn.send(210, out -> {
			out.writeByte(0);
			out.writeInt(GOALS.size());
			for (Goal g : GOALS.values()) {
				out.writeInt(g.id);
				out.writeBoolean(t.contains(g.id));
			}
			out.writeInt(3);
			for (int group = 1; group <= 3; group++) {
				out.writeInt(group);
				out.writeInt((int) Math.min(Integer.MAX_VALUE, values[group - 1]));
			}
		});
	}

	private void rewards(Conn conn, DataInputStream in) throws IOException {
		Goal g = GOALS.get(in.readInt());
		conn.send(210, out -> {
			out.writeByte(1);
			out.writeInt(g == null ? 0 : 1);
			if (g != null) {
				out.writeInt(g.count);
				out.writeUTF(g.reward.name);
				out.writeUTF("");
				out.writeByte(g.reward.mode);
				out.writeByte(g.reward.cost);
				out.writeInt(0);
				out.writeShort(g.count);
				out.writeInt(g.reward.icon);
				out.writeByte(0);
				out.writeByte(0);
				out.writeShort(0);
				out.writeByte(1);
				out.writeByte(0);
				out.writeUTF("");
				out.writeByte(0);
			}
		});
	}

	private void claim(Conn conn, DataInputStream in) throws IOException {
		Roles.Role role = role(conn);
		Goal g = GOALS.get(in.readInt());
		if (role == null) {
			return;
		}
		int result;
		synchronized (this) {
			Set<Integer> t = taken(role);
			if (g == null) {
				result = 1;
			} else if (t.contains(g.id)) {
				result = 3;
			} else if (value(role, g.group) < g.target) {
				result = 4;
			} else {
				result = 0;
				t.add(g.id);
				Rewards.give(role, g.reward, g.count);
			}
		}
		conn.send(210, out -> {
			out.writeByte(2);
			out.writeByte(result);
		});
	}
}
