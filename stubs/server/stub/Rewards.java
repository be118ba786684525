// Stand-in for the game's server: sign-ins, daily and online rewards.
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
 * (the VIP level a role signs in with is its Roles.Role.vip, which stub.Shops tells the client)
 * 98  byte 0                 -> 98 byte 0, byte make-up cost in gems, byte today (0 the month's
 *                               first day), int days of the month, n x (byte 1 signed 0 not, byte 1,
 *                               UTF item, byte mode, byte id, short count, byte 1, byte 0)
 * 98  byte 1, byte day       -> 98 byte 1, byte: 0 signed (the day's items go to the bag),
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
 * Items ({@link Thing}) go into the role's bag (stub.Items); their mode and id are those of the
 * client's prop_baseinfo.dat (served by the gateway). Online rewards wait {@link #onlineWaits} from
 * entering the world or the last claim.
 */
public class Rewards {
	/** Gems a past day's make-up sign-in costs. */
	public static final int MAKE_UP_GEMS = 5;
	/** A kind of item a reward gives: mode and id as the client's prop table keys them. */
	public static class Thing {
		public final int mode;
		public final int cost;
		public final String name;
		public final int icon;

		Thing(int mode, int cost, String name, int icon) {
			this.mode = mode;
			this.cost = cost;
			this.name = name;
			this.icon = icon;
		}
	}

	public static final Thing RED = new Thing(1, 1, "小红药", 1);
	public static final Thing BLUE = new Thing(1, 2, "小蓝药", 2);
	public static final Thing BREAD = new Thing(2, 1, "烤面包", 3);
	public static final Thing RUBY = new Thing(6, 1, "红宝石", 6);
	/** The seven days of the daily login reward: an item (null for money, or for gems when the
	 * amount is negative) and its amount. */
	public static final Thing[] DAILY_ITEMS = {RED, null, BLUE, null, null, RUBY, null};
	public static final int[] DAILY = {2, 200, 2, 500, -5, 1, -20};
	/** The online rewards in turn, one of each. */
	public static final Thing[] ONLINE = {RED, BLUE, BREAD};

	/** Puts count of a kind of item into the role's bag (stub.Items): onto its stack, or a new one. */
	public static void give(Roles.Role role, Thing t, int count) {
		synchronized (role) {
			for (Items.Item i : role.bag) {
				if (i.mode == t.mode && i.cost == t.cost) {
					i.xpValue += count;
					return;
				}
			}
			role.bag.add(Items.item(t.mode, t.cost, t.name, count, 10, t.icon));
		}
		Items.number(role);
	}

	/** How many of a kind of item the role's bag holds. */
	public static int count(Roles.Role role, Thing t) {
		synchronized (role) {
			int n = 0;
			for (Items.Item i : role.bag) {
				if (i.mode == t.mode && i.cost == t.cost) {
					n += i.xpValue;
				}
			}
			return n;
		}
	}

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

	/** The item a day of the month (0 the first) gives for signing in, and how many. */
	public static Thing dayItem(int day) {
		return day % 2 == 0 ? RED : BLUE;
	}

	public static int dayCount(int day) {
		return 1 + day % 3;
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
					Thing t = dayItem(d);
					out.writeByte(1);
					out.writeUTF(t.name);
					out.writeByte(t.mode);
					out.writeByte(t.cost);
					out.writeShort(dayCount(d));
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
				give(role, dayItem(day), dayCount(day));
			}
		}
		conn.send(98, out -> {
			out.writeByte(sub);
			out.writeByte(result);
		});
	}

	private static void item(DataOutputStream out, Thing t, int count) throws IOException {
		out.writeByte(t.mode);
		out.writeByte(t.cost);
		out.writeUTF(t.name);
		out.writeByte(count);
		out.writeInt(t.icon);
		out.writeByte(1);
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
			for (int i = 0; i < DAILY.length; i++) {
				if (DAILY_ITEMS[i] != null) {
					out.writeByte(1);
					item(out, DAILY_ITEMS[i], DAILY[i]);
				} else {
					out.writeByte(DAILY[i] > 0 ? 3 : 2);
					out.writeInt(Math.abs(DAILY[i]));
					out.writeInt(DAILY[i] > 0 ? 3 : 4);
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
				int d = k.dailyClaimed;
				if (DAILY_ITEMS[d] != null) {
					give(role, DAILY_ITEMS[d], DAILY[d]);
				} else if (DAILY[d] > 0) {
					synchronized (game.roles) {
						role.money += DAILY[d];
					}
				} else {
					role.gems -= DAILY[d];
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
				item(out, ONLINE[next], 1);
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
				give(role, ONLINE[k.onlineClaimed], 1);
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
