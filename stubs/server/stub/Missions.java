// Stand-in for the game's server: the seven-day missions of a new role.
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The seven-day missions (app/dailymission/DailyMissionScreen, offered by app/reward/GuideScreen).
 * A role's seven days start when it first enters the world; day n opens on its n-th day. Each day
 * has three missions: one done by going to it (the screen's goto reports it), reaching a level
 * (3 a day), and battles won (2 a day, stub.Achievements counts them). Rewards go to the mailbox
 * (stub.Mail); the week's reward is a mercenary (Roles.Role.mercenaries).
 * <pre>
 * 99 (pushed, while {@link #offer} is on (setting ysj.stub.guide=1), the first time a role is
 *                            placed (23) on a connection within its seven days) byte 4: the guide
 *                            (GuideScreen)
 * -52 byte 0, byte day     -> 204 byte 0, byte day, long now, long end of the seven days, int n,
 *                            n x (short id, UTF title, int target, int progress, boolean done,
 *                            boolean claimed, int m, m x item), boolean day claimed, int m, m x
 *                            item (the day's reward); on day 7 besides int target, int progress,
 *                            boolean claimed and the week's mercenary (as SoldierDetailQuery reads one)
 * -52 byte 1, short id     (a screen opened, by its mission id: 9 the map window, 22 the member
 *                            menu, 40 the buffs, 41 the bosses, 84 the tasks, 85 the NPC book; read,
 *                            no answer: none is a mission here, and the client reads none)
 * -52 byte 2, short id     -> 204 byte 2, byte 0 reported (done), 2 no such mission, 4 done already,
 *                            3 not done by going
 * -52 byte 3, short id     -> 204 byte 3, byte 0 claimed (mailed), 1 past the seven days, 2 no such
 *                            mission, 3 not done, 4 claimed already, 5 its day not open
 * -52 byte 4, byte day     -> 204 byte 4, byte 0 claimed, 1 past, 2 no such day, 3 not all done,
 *                            4 claimed already, 5 not open
 * -52 byte 5, byte 1       -> 204 byte 5, byte 0 claimed (the mercenary joins), 1 past, 3 not all
 *                            done, 4 claimed already
 * </pre>
 * Items are written as ItemListReply's record less its place byte (mode 7 never given here).
 */
public class Missions {
	public static final long DAY = 24L * 60 * 60 * 1000;
	static final int[] REPORTED = {2, 3, 14, 15, 33, 34, 42};
	static final int[] LEVELS = {4, 5, 6, 7, 8, 9, 10};
	static final int[] BATTLES = {12, 13, 16, 17, 23, 26, 27};

	/** One role's seven days. */
	public static class Week {
		public long start = System.currentTimeMillis();
		public final Set<Integer> reported = new HashSet<>();
		public final Set<Integer> claimed = new HashSet<>();
		public final Set<Integer> daysClaimed = new HashSet<>();
		public boolean weekClaimed;
	}

	private final Game game;
	public final Map<Roles.Role, Week> weeks = new HashMap<>();
	private final Set<Conn> told = ConcurrentHashMap.newKeySet();
	/** Whether entering the world offers the guide (off unless set: it covers the map). */
	public volatile boolean offer = "1".equals(System.getProperty("ysj.stub.guide"));

	public Missions(Game game) {
		this.game = game;
		SubCommands m = SubCommands.of(game, -52);
		m.subs.put(0, this::list);
		m.subs.put(1, (conn, in) -> in.readShort());
		m.subs.put(2, this::report);
		m.subs.put(3, this::claim);
		m.subs.put(4, this::claimDay);
		m.subs.put(5, this::claimWeek);
		Game.Command place = game.commands.get(23);
		game.commands.put(23, (conn, in) -> {
			place.answer(conn, in);
			Roles.Role r = game.items.role(conn);
			if (offer && r != null && today(week(r)) <= 7 && told.add(conn)) {
				conn.send(99, out -> out.writeByte(4));
			}
		});
	}

	public void closed(Conn conn) {
		told.remove(conn);
	}

	public synchronized Week week(Roles.Role r) {
		return weeks.computeIfAbsent(r, k -> new Week());
	}

	/** The role's day now (1 the first). */
	static int today(Week w) {
		return (int) ((System.currentTimeMillis() - w.start) / DAY) + 1;
	}

	/** The day of a mission, 0 none. */
	static int day(int id) {
		for (int d = 0; d < 7; d++) {
			if (REPORTED[d] == id || LEVELS[d] == id || BATTLES[d] == id) {
				return d + 1;
			}
		}
		return 0;
	}

	String title(int id) {
		int d = day(id);
		if (REPORTED[d - 1] == id) {
			return "前往第" + d + "日引导";
		}
		if (LEVELS[d - 1] == id) {
			return "等级达到" + 3 * d + "级";
		}
		return "战斗胜利" + 2 * d + "次";
	}

	int target(int id) {
		int d = day(id);
		return REPORTED[d - 1] == id ? 1 : LEVELS[d - 1] == id ? 3 * d : 2 * d;
	}

	int progress(Roles.Role r, Week w, int id) {
		int d = day(id);
		int p;
		if (REPORTED[d - 1] == id) {
			synchronized (this) {
				p = w.reported.contains(id) ? 1 : 0;
			}
		} else if (LEVELS[d - 1] == id) {
			p = r.level;
		} else {
			p = (int) game.achievements.value(r, 3);
		}
		return Math.min(p, target(id));
	}

	boolean done(Roles.Role r, Week w, int id) {
		return progress(r, w, id) >= target(id);
	}

	int[] missions(int day) {
		return new int[] {REPORTED[day - 1], LEVELS[day - 1], BATTLES[day - 1]};
	}

	static List<Items.Item> reward(int id) {
		List<Items.Item> l = new ArrayList<>();
		l.add(Items.item(1, 1, "小红药", 2 + day(id), 10, 1));
		return l;
	}

	static List<Items.Item> dayReward(int day) {
		List<Items.Item> l = new ArrayList<>();
		l.add(Items.item(3, Items.SHARD_KIND, "灵魂碎片", day, 30, Items.SHARD_ICON));
		return l;
	}

	static void items(DataOutputStream out, List<Items.Item> items) throws IOException {
		out.writeInt(items.size());
		for (Items.Item i : items) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			i.write(new DataOutputStream(b));
			byte[] record = b.toByteArray();
			out.write(record, 1, record.length - 1);
		}
	}

	private void list(Conn conn, DataInputStream in) throws IOException {
		int day = in.readByte();
		Roles.Role r = game.items.role(conn);
		if (r == null || day < 1 || day > 7) {
			return;
		}
		Week w = week(r);
		conn.send(204, out -> {
			out.writeByte(0);
			out.writeByte(day);
			out.writeLong(System.currentTimeMillis());
			out.writeLong(w.start + 7 * DAY);
			int[] ids = missions(day);
			out.writeInt(ids.length);
			for (int id : ids) {
				out.writeShort(id);
				out.writeUTF(title(id));
				out.writeInt(target(id));
				out.writeInt(progress(r, w, id));
				out.writeBoolean(done(r, w, id));
				synchronized (this) {
					out.writeBoolean(w.claimed.contains(id));
				}
				items(out, reward(id));
			}
			synchronized (this) {
				out.writeBoolean(w.daysClaimed.contains(day));
			}
			items(out, dayReward(day));
			if (day == 7) {
				int all = 0;
				for (int d = 1; d <= 7; d++) {
					for (int id : missions(d)) {
						all += done(r, w, id) ? 1 : 0;
					}
				}
				out.writeInt(21);
				out.writeInt(all);
				synchronized (this) {
					out.writeBoolean(w.weekClaimed);
				}
				mercenary(out, r);
			}
		});
	}

	/** The week's mercenary, as SoldierDetailQuery reads a mercenary. */
	private static void mercenary(DataOutputStream out, Roles.Role r) throws IOException {
		int level = Math.max(1, r.level);
		out.writeInt(10002);
		out.writeInt(100 + 20 * level);
		out.writeUTF("黛安");
		int[] look = {1, 12, 12, 0, 0, 0, 0};
		out.writeByte(look.length);
		for (int v : look) {
			out.writeInt(v);
		}
		for (int i = 0; i < 6; i++) {
			out.writeInt(10 + 2 * level + i);
		}
		out.writeUTF("");
		out.writeUTF("战士");
		out.writeByte(2);
		out.writeByte(level);
		out.writeInt(0);
		out.writeInt(100);
		out.writeInt(100 + 20 * level);
		out.writeInt(100 + 20 * level);
		out.writeInt(5);
		out.writeInt(5);
		for (int i = 0; i < 7; i++) {
			out.writeShort(5 + level);
		}
		for (int i = 0; i < 9; i++) {
			out.writeInt(0);
		}
		out.writeByte(0);
		out.writeByte(0);
		out.writeShort(0);
		out.writeByte(0);
		for (int i = 0; i < 6; i++) {
			out.writeShort(0);
		}
		out.writeByte(level);
		for (int i = 0; i < 4; i++) {
			out.writeInt(0);
		}
		out.writeByte(0);
	}

	private void report(Conn conn, DataInputStream in) throws IOException {
		int id = in.readShort();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Week w = week(r);
		int d = day(id);
		int result;
		synchronized (this) {
			if (d == 0) {
				result = 2;
			} else if (REPORTED[d - 1] != id) {
				result = 3;
			} else if (!w.reported.add(id)) {
				result = 4;
			} else {
				result = 0;
			}
		}
		conn.send(204, out -> {
			out.writeByte(2);
			out.writeByte(result);
		});
	}

	private void claim(Conn conn, DataInputStream in) throws IOException {
		int id = in.readShort();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Week w = week(r);
		int d = day(id);
		int result;
		synchronized (this) {
			if (today(w) > 7) {
				result = 1;
			} else if (d == 0) {
				result = 2;
			} else if (d > today(w)) {
				result = 5;
			} else if (w.claimed.contains(id)) {
				result = 4;
			} else if (!done(r, w, id)) {
				result = 3;
			} else {
				result = 0;
				w.claimed.add(id);
			}
		}
		if (result == 0) {
			game.mail.deliver(r, "七日引导", title(id), "任务奖励", reward(id));
		}
		conn.send(204, out -> {
			out.writeByte(3);
			out.writeByte(result);
		});
	}

	private void claimDay(Conn conn, DataInputStream in) throws IOException {
		int day = in.readByte();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Week w = week(r);
		int result;
		synchronized (this) {
			if (today(w) > 7) {
				result = 1;
			} else if (day < 1 || day > 7) {
				result = 2;
			} else if (day > today(w)) {
				result = 5;
			} else if (w.daysClaimed.contains(day)) {
				result = 4;
			} else {
				boolean all = true;
				for (int id : missions(day)) {
					all &= done(r, w, id);
				}
				result = all ? 0 : 3;
				if (all) {
					w.daysClaimed.add(day);
				}
			}
		}
		if (result == 0) {
			game.mail.deliver(r, "七日引导", "完成第" + day + "日所有任务", "任务奖励", dayReward(day));
		}
		conn.send(204, out -> {
			out.writeByte(4);
			out.writeByte(result);
		});
	}

	private void claimWeek(Conn conn, DataInputStream in) throws IOException {
		in.readByte();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Week w = week(r);
		int result;
		synchronized (this) {
			boolean all = true;
			for (int d = 1; d <= 7; d++) {
				for (int id : missions(d)) {
					all &= done(r, w, id);
				}
			}
			result = today(w) > 7 ? 1 : w.weekClaimed ? 4 : !all ? 3 : 0;
			if (result == 0) {
				w.weekClaimed = true;
			}
		}
		if (result == 0) {
			Roles.Mercenary m = new Roles.Mercenary(10002, "黛安");
			m.profession = 2;
			m.level = r.level;
			synchronized (r) {
				r.mercenaries.add(m);
			}
		}
		conn.send(204, out -> {
			out.writeByte(5);
			out.writeByte(result);
		});
	}
}
