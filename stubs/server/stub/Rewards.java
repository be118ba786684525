// Stand-in for the game's server: VIP privileges, sign-ins, daily and online rewards (J75, J76).
package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * What each role has signed in and claimed, as app/ui/menu/MemberMenuScreen, app/reward/SignInScreen,
 * app/reward/DailyRewardScreen, app/topmenu/OnlineRewardButton and app/reward/RewardDialog write
 * and read it. Days are the stand-in's calendar days ({@link #today}).
 * <pre>
 * 23 (the hero is put on a map; after the world's answer), for a role with a VIP level:
 *                            -> 145 byte 44, byte VIP level, long the privilege's end (ms)
 * 98  byte 0                 -> 98 byte 0, byte make-up cost in gems, byte today (0 the month's
 *                               first day), int days of the month, n x (byte 1 signed 0 not, byte 1,
 *                               UTF item, byte mode, byte id, short count, byte 1, byte 0)
 * 98  byte 1, byte day       -> 98 byte 1, byte: 0 signed (the day's item goes to the bag),
 *                               2 signed already, 4 no privilege (VIP level 1 or less, or 99),
 *                               5 not today
 * 98  byte 2, byte day       -> 98 byte 2, byte: 0 made up (gems spent), 2 signed already, 3 too
 *                               few gems, 4 no privilege, 5 not a past day
 * -11 byte 0                 -> 245 byte 0, boolean claimed today, byte days claimed, int 7,
 *                               7 x reward (byte 1 item: byte mode, byte id, UTF name, byte count,
 *                               int icon, byte quality, byte 1; byte 3 money: int amount, int icon;
 *                               byte 2 gems: int amount, int icon)
 * -11 byte 1                 -> 245 byte 1, byte: 0 the day's reward claimed, 2 claimed today
 *                               already, 1 all seven claimed
 * -100                       -> 156 long ms until the next online reward, byte 1 (0 when all are
 *                               claimed: the button goes)
 * -11 byte 2                 -> 245 byte 2, byte n, n x (byte mode, byte id, UTF name, byte count,
 *                               int icon, byte quality, byte 1): the next online reward
 * -11 byte 3                 -> 245 byte 3, byte: 0 claimed, 2 all claimed, 3 not yet; long ms
 *                               left
 * </pre>
 * Items are the battle's potions (Battle.ITEMS; mode 3, id as the client's prop_baseinfo.dat has
 * them). Online rewards wait {@link #onlineWaits} from entering the world or the last claim.
 */
public class Rewards {
	/** Gems a past day's make-up sign-in costs. */
	public static final int MAKE_UP_GEMS = 5;
	/** The seven days of the daily login reward: item id (0 for money, -1 for gems), amount. */
	public static final int[][] DAILY = {{1, 2}, {0, 200}, {2, 2}, {0, 500}, {-1, 5}, {1, 5}, {-1, 20}};
	/** The online rewards in turn: item id, count. */
	public static final int[][] ONLINE = {{1, 1}, {2, 1}, {1, 3}};

	/** What a role has had. */
	public static class Record {
		public final TreeSet<Integer> signed = new TreeSet<>();
		public int dailyClaimed;
		public LocalDate dailyDay;
		public int onlineClaimed;
		public long onlineFrom;
	}

	/** Waits (ms) before each online reward; tests may shorten them. */
	public long[] onlineWaits = {60_000, 300_000, 900_000};
	/** The stand-in's calendar day. */
	public LocalDate today = LocalDate.now();

	private final Game game;
	private final Map<Roles.Role, Record> records = new HashMap<>();

	public Rewards(Game game) {
		this.game = game;
		game.commands.put(98, this::signIn);
		game.commands.put(-100, (conn, in) -> onlineTime(conn));
		SubCommands daily = SubCommands.of(game, -11);
		daily.subs.put(0, (conn, in) -> dailyList(conn));
		daily.subs.put(1, (conn, in) -> dailyClaim(conn));
		daily.subs.put(2, (conn, in) -> onlineList(conn));
		daily.subs.put(3, (conn, in) -> onlineClaim(conn));
		Game.Command place = game.commands.get(23);
		game.commands.put(23, (conn, in) -> {
			place.answer(conn, in);
			Roles.Role role = role(conn);
			if (role != null) {
				record(role);
			}
			if (role != null && role.vip > 0) {
				long end = today.plusDays(30).toEpochDay() * 86_400_000L;
				conn.send(145, out -> {
					out.writeByte(44);
					out.writeByte(role.vip);
					out.writeLong(end);
				});
			}
		});
	}

	public synchronized Record record(Roles.Role role) {
		return records.computeIfAbsent(role, r -> {
			Record k = new Record();
			k.onlineFrom = System.currentTimeMillis();
			return k;
		});
	}

	private Roles.Role role(Conn conn) {
		World.Hero h = game.world.playing(conn);
		return h == null ? null : h.role;
	}

	/** VIP levels 2, 3 may sign in (the member menu lists sign-in for them alone). */
	private static boolean privileged(Roles.Role role) {
		return role.vip > 1 && role.vip != 99;
	}

	/** The item a day of the month gives for signing in. */
	private static int[] dayItem(int day) {
		return new int[] {day % 2 == 0 ? 1 : 2, 1 + day % 3};
	}

	private void signIn(Conn conn, DataInputStream in) throws IOException {
		Roles.Role role = role(conn);
		if (role == null) {
			return;
		}
		int sub = in.readByte();
		Record k = record(role);
		int todayIndex = today.getDayOfMonth() - 1;
		if (sub == 0) {
			int days = today.lengthOfMonth();
			TreeSet<Integer> signed;
			synchronized (this) {
				signed = new TreeSet<>(k.signed);
			}
			conn.send(98, out -> {
				out.writeByte(0);
				out.writeByte(MAKE_UP_GEMS);
				out.writeByte(todayIndex);
				out.writeInt(days);
				for (int d = 0; d < days; d++) {
					out.writeByte(signed.contains(d) ? 1 : 0);
					int[] it = dayItem(d);
					Battle.Item item = Battle.ITEMS.get(it[0]);
					out.writeByte(1);
					out.writeUTF(item.name);
					out.writeByte(item.kind);
					out.writeByte(item.id);
					out.writeShort(it[1]);
					out.writeByte(1);
					out.writeByte(0);
				}
			});
			return;
		}
		int day = in.readByte();
		int result;
		synchronized (this) {
			if (!privileged(role)) {
				result = 4;
			} else if (k.signed.contains(day)) {
				result = 2;
			} else if (sub == 1 ? day != todayIndex : day < 0 || day >= todayIndex) {
				result = 5;
			} else if (sub == 2 && role.gems < MAKE_UP_GEMS) {
				result = 3;
			} else {
				result = 0;
				if (sub == 2) {
					role.gems -= MAKE_UP_GEMS;
				}
				k.signed.add(day);
				int[] it = dayItem(day);
				game.battle.bag(role).merge(it[0], it[1], Integer::sum);
			}
		}
		conn.send(98, out -> {
			out.writeByte(sub);
			out.writeByte(result);
		});
	}

	private static void item(DataOutputStream out, int id, int count) throws IOException {
		Battle.Item item = Battle.ITEMS.get(id);
		out.writeByte(item.kind);
		out.writeByte(item.id);
		out.writeUTF(item.name);
		out.writeByte(count);
		out.writeInt(item.icon);
		out.writeByte(item.quality);
		out.writeByte(1);
	}

	private void dailyList(Conn conn) throws IOException {
		Roles.Role role = role(conn);
		if (role == null) {
			return;
		}
		Record k = record(role);
		boolean claimedToday;
		int claimed;
		synchronized (this) {
			claimedToday = today.equals(k.dailyDay);
			claimed = k.dailyClaimed;
		}
		conn.send(245, out -> {
			out.writeByte(0);
			out.writeBoolean(claimedToday);
			out.writeByte(claimed);
			out.writeInt(DAILY.length);
			for (int[] d : DAILY) {
				if (d[0] > 0) {
					out.writeByte(1);
					item(out, d[0], d[1]);
				} else {
					out.writeByte(d[0] == 0 ? 3 : 2);
					out.writeInt(d[1]);
					out.writeInt(d[0] == 0 ? 3 : 4);
				}
			}
		});
	}

	private void dailyClaim(Conn conn) throws IOException {
		Roles.Role role = role(conn);
		if (role == null) {
			return;
		}
		Record k = record(role);
		int result;
		synchronized (this) {
			if (today.equals(k.dailyDay)) {
				result = 2;
			} else if (k.dailyClaimed >= DAILY.length) {
				result = 1;
			} else {
				result = 0;
				int[] d = DAILY[k.dailyClaimed];
				if (d[0] > 0) {
					game.battle.bag(role).merge(d[0], d[1], Integer::sum);
				} else if (d[0] == 0) {
					synchronized (game.roles) {
						role.money += d[1];
					}
				} else {
					role.gems += d[1];
				}
				k.dailyClaimed++;
				k.dailyDay = today;
			}
		}
		conn.send(245, out -> {
			out.writeByte(1);
			out.writeByte(result);
		});
	}

	/** Ms until the next online reward (0: it may be claimed), or -1 when all are claimed. */
	private synchronized long onlineLeft(Record k) {
		if (k.onlineClaimed >= ONLINE.length) {
			return -1;
		}
		return Math.max(0, k.onlineFrom + onlineWaits[k.onlineClaimed] - System.currentTimeMillis());
	}

	private void onlineTime(Conn conn) throws IOException {
		Roles.Role role = role(conn);
		if (role == null) {
			return;
		}
		long left = onlineLeft(record(role));
		conn.send(156, out -> {
			out.writeLong(Math.max(0, left));
			out.writeByte(left < 0 ? 0 : 1);
		});
	}

	private void onlineList(Conn conn) throws IOException {
		Roles.Role role = role(conn);
		if (role == null) {
			return;
		}
		Record k = record(role);
		int next;
		synchronized (this) {
			next = k.onlineClaimed;
		}
		conn.send(245, out -> {
			out.writeByte(2);
			if (next >= ONLINE.length) {
				out.writeByte(0);
			} else {
				out.writeByte(1);
				item(out, ONLINE[next][0], ONLINE[next][1]);
			}
		});
	}

	private void onlineClaim(Conn conn) throws IOException {
		Roles.Role role = role(conn);
		if (role == null) {
			return;
		}
		Record k = record(role);
		long left = onlineLeft(k);
		int result;
		synchronized (this) {
			if (left < 0) {
				result = 2;
			} else if (left > 0) {
				result = 3;
			} else {
				result = 0;
				int[] o = ONLINE[k.onlineClaimed];
				game.battle.bag(role).merge(o[0], o[1], Integer::sum);
				k.onlineClaimed++;
				k.onlineFrom = System.currentTimeMillis();
			}
		}
		long after = onlineLeft(k);
		conn.send(245, out -> {
			out.writeByte(3);
			out.writeByte(result);
			out.writeLong(Math.max(0, after));
		});
	}
}
