// Stand-in for the game's server: each role's tasks, daily tasks and their progress.
package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tasks of each role, as app/screen/TaskScreen, app/dailytask (DailyTaskView, TaskPanel,
 * ServerPanel, RewardDialog) and app/game/NetHandlerRegistry (89, the HUD's task list) write and
 * read them. Tasks are the stand-in's own catalogue ({@link #CATALOGUE}); a role starts with the
 * main line's first task taken, sees the main and side tasks of its level, and four daily tasks
 * that a reset deals again. Each time the hero is put on a map (23) its taken tasks go out as 89.
 * A taken task counts the monsters of the role's won battles until it has its number; then
 * it may be handed in for its rewards.
 * <pre>
 * 82  byte 1                 -> 82 byte 1, int n, n x (UTF title, byte type 1 main 2 side, short
 *                               level, UTF key, int zone 0, short column, short row): the tasks the
 *                               role may take (its level or lower, not taken, not done)
 * 82  byte 2, UTF key        -> 82 byte 2, task block (status 1)
 * 82  byte 3, UTF key        -> 82 byte 3, byte: 0 the hero goes to the task's giver (23 follows),
 *                               1 no such task, 2 a task that can't be reached (another map)
 * -73 byte 3                 -> 183 byte 3, int n, n x (UTF key, UTF title, byte level), short
 *                               done today, short daily most: the role's daily tasks on offer
 * -73 byte 4, UTF key        -> 183 byte 4, byte 0 and task block (status 1), or byte 1 (no such)
 * -73 byte 5, UTF key        -> 183 byte 5, byte 0 taken (and 89 puts it on the HUD list), 1 refused
 *                               (taken already, or MOST_OPEN tasks open)
 * -73 byte 0                 -> 183 byte 0, int gem cost, byte resets left today
 * -73 byte 1                 -> 183 byte 1, byte resets left today
 * -73 byte 2                 -> 183 byte 2, byte: 0 new daily tasks dealt, 1 no resets left, 2 too
 *                               few gems
 * -119 byte 2, UTF key       -> 137 task block (status 2 in progress, 3 done) of a taken task
 * 88  byte 1, UTF key, bytes -> 88 byte 1, byte: 0 the hero goes to the giver (23 follows), 1 not
 *                               taken
 * -106 UTF key               -> 150 byte 0 given up (the task may be taken again), 1 not taken
 * 87  byte page 3, int 0, UTF key, byte chosen extra
 *                            -> 87 byte 3, byte: 0 handed in (UTF title, int exp, int money,
 *                               int 0, UTF "", byte n, n x (UTF item, int count, byte 0, byte 0),
 *                               byte 0, UTF key), 2 not done yet, 4 not taken, 5 the bag is full
 * 87 (pushed)                byte 1, byte 0, UTF key, UTF title: a side task taken at its giver's
 *                               talk (-123); the client asks 89 for its line
 * 89  UTF key                -> 89 the line of a taken task (below)
 * -13                        (a task's dialog closed: RewardDialog, TaskPanel) no answer
 * 75  byte 7, int level, byte row, int unit's id (a reward's details, app/dailytask/RewardScreen)
 *                            -> 75 byte 7, the details of an item of the unit's kind, as stub.Items
 *                               answers sub 27
 * 89 (pushed)                byte icon kind 1..4, byte 5, UTF title, UTF key, byte have, byte
 *                               need, boolean done
 * -47 (after each placing of the hero)
 *                            -> 209 byte n, n x (int column, int row, byte state, int code): the
 *                               map's NPCs that give the role tasks (SceneController.itemTable):
 *                               3 one of theirs done (to hand in), 1 one to take, 2 one under way
 * -123 int code (an NPC's 对话) -> the role's done tasks of this giver handed in (87 3 each) and the
 *                               first it may take taken (87 1); then 133 int code, byte n, n x UTF
 *                               line: its tasks the role has (text, target have/need) or may take
 *                               (title, text), else 你好！; byte 0 for an NPC not on the hero's map
 * task block: byte status, byte 3, int level, UTF giver, UTF text, UTF title, UTF "", byte 0,
 *   boolean false, boolean false, int gems, int money, int exp, int prestige, UTF "", byte n,
 *   n x unit (choose one), byte n, n x unit (all), byte 1, UTF target, UTF "", byte need, byte have
 * unit: int id (mode << 8 | sub-kind), byte mode, UTF name, int icon, byte 1, byte count 1, byte 1
 * </pre>
 */
public class Tasks {
	/** Daily tasks a role may have open at once. */
	public static final int MOST_OPEN = 3;
	/** Daily tasks handed in that count toward the day's most (the label in DailyTaskView). */
	public static final int DAILY_MOST = 10;
	public static final int RESETS = 2;
	public static final int RESET_GEMS = 10;

	/** One task of the catalogue; its giver is one of the map's NPCs (stub.Npcs), the cell beside it where "go" puts the hero. */
	public static class Task {
		public final String key;
		public final String title;
		/** 1 main, 2 side, 3 daily. */
		public final int type;
		public final int level;
		public final String giver;
		public final int giverCol;
		public final int giverRow;
		public final String text;
		/** The monster kind to beat (0 any) and how many. */
		public final int monster;
		public final String target;
		public final int need;
		public final int exp;
		public final int money;
		/** Item rewards: all of them, and one chosen of the extras. */
		public final Rewards.Thing[] items;
		public final Rewards.Thing[] extras;

		Task(String key, String title, int type, int level, String giver, int giverCol, int giverRow, String text,
				int monster, String target, int need, int exp, int money, Rewards.Thing[] items, Rewards.Thing[] extras) {
			this.key = key;
			this.title = title;
			this.type = type;
			this.level = level;
			this.giver = giver;
			this.giverCol = giverCol;
			this.giverRow = giverRow;
			this.text = text;
			this.monster = monster;
			this.target = target;
			this.need = need;
			this.exp = exp;
			this.money = money;
			this.items = items;
			this.extras = extras;
		}
	}

	public static final Map<String, Task> CATALOGUE = new LinkedHashMap<>();

	static {
		add(new Task("1_1", "初入妖精平原", 1, 1, "村长", 16, 11, "平原上的小妖精越来越多了，去击败它们吧。", Battle.FAIRY.id, "小妖精", 2,
				60, 100, new Rewards.Thing[] {Rewards.RED}, new Rewards.Thing[0]));
		add(new Task("2_1", "清剿草原狼", 2, 5, "村长", 16, 11, "草原狼袭击了过路的商队，去教训它们。", Battle.WOLF.id, "草原狼", 3, 150,
				120, new Rewards.Thing[] {Rewards.RED, Rewards.BLUE}, new Rewards.Thing[0]));
		add(new Task("2_3", "小妖精的宝物", 2, 8, "村长", 16, 11, "小妖精偷走了村里的宝物，把它们找回来。", Battle.FAIRY.id, "小妖精", 2, 90,
				60, new Rewards.Thing[] {Rewards.BLUE}, new Rewards.Thing[0]));
		add(new Task("2_2", "树精的低语", 2, 30, "药师", 10, 14, "森林深处的树精醒了。", Battle.TREANT.id, "树精", 2, 400, 300,
				new Rewards.Thing[] {Rewards.BLUE}, new Rewards.Thing[0]));
		add(new Task("3_1", "平原巡逻", 3, 10, "村长", 16, 11, "在平原上巡逻，击退遇到的怪物。", 0, "怪物", 2, 120, 80,
				new Rewards.Thing[0], new Rewards.Thing[] {Rewards.RED, Rewards.BLUE}));
		add(new Task("3_2", "狼群威胁", 3, 15, "村长", 16, 11, "草原狼又出现了。", Battle.WOLF.id, "草原狼", 2, 160, 90,
				new Rewards.Thing[] {Rewards.BLUE}, new Rewards.Thing[0]));
		add(new Task("3_3", "小妖精泛滥", 3, 12, "村长", 16, 11, "小妖精挤满了小路。", Battle.FAIRY.id, "小妖精", 3, 140, 70,
				new Rewards.Thing[] {Rewards.RED}, new Rewards.Thing[0]));
		add(new Task("3_4", "清理道路", 3, 18, "村长", 16, 11, "商队要出发了，清理道路上的怪物。", 0, "怪物", 3, 180, 100,
				new Rewards.Thing[0], new Rewards.Thing[] {Rewards.RED, Rewards.BLUE}));
		add(new Task("3_5", "森林边缘", 3, 20, "药师", 10, 14, "去森林边缘看看。", 0, "怪物", 1, 100, 60, new Rewards.Thing[] {Rewards.BLUE},
				new Rewards.Thing[0]));
		add(new Task("3_6", "猎人的委托", 3, 14, "村长", 16, 11, "猎人需要帮手。", Battle.WOLF.id, "草原狼", 1, 90, 50,
				new Rewards.Thing[] {Rewards.RED}, new Rewards.Thing[0]));
	}

	private static void add(Task t) {
		CATALOGUE.put(t.key, t);
	}

	/** A task a role has taken and how far it is. */
	public static class Taken {
		public final Task task;
		public int have;

		Taken(Task task) {
			this.task = task;
		}

		public boolean done() {
			return have >= task.need;
		}
	}

	/** What one role has of tasks. */
	public static class Book {
		public final Map<String, Taken> taken = new LinkedHashMap<>();
		public final List<String> done = new ArrayList<>();
		/** The daily tasks on offer now, and the deal they come from. */
		public final List<Task> daily = new ArrayList<>();
		public int deal;
		public int resetsLeft = RESETS;
		public int dailyDone;
	}

	private final Game game;
	private final Map<Roles.Role, Book> books = new HashMap<>();

	public Tasks(Game game) {
		this.game = game;
		game.commands.put(82, this::taskList);
		game.commands.put(-119, this::info);
		game.commands.put(88, this::transfer);
		game.commands.put(-106, this::giveUp);
		game.commands.put(87, this::reward);
		game.commands.put(89, this::line);
		game.commands.put(-47, (conn, in) -> givers(conn));
		game.commands.put(-123, this::talk);
		game.commands.put(-13, (conn, in) -> {
		});
		SubCommands.of(game, 75).subs.put(7, (conn, in) -> {
			in.readInt();
			in.readByte();
			int kind = in.readInt();
			Roles.Role role = role(conn);
			if (role != null) {
				game.items.describe(conn, 7, Items.ofKind(role, kind >> 8, kind & 0xFF));
			}
		});
		SubCommands daily = SubCommands.of(game, -73);
		daily.subs.put(3, (conn, in) -> dailyList(conn));
		daily.subs.put(4, this::dailyDetail);
		daily.subs.put(5, this::dailyAccept);
		daily.subs.put(0, (conn, in) -> resetCost(conn));
		daily.subs.put(1, (conn, in) -> resetsLeft(conn));
		daily.subs.put(2, (conn, in) -> reset(conn));
		game.battle.won.add(this::won);
		// the hero is put on a map (entering the world, after a battle, a transfer): its taken
		// tasks go to the HUD's list
		Game.Command place = game.commands.get(23);
		game.commands.put(23, (conn, in) -> {
			place.answer(conn, in);
			Roles.Role role = role(conn);
			if (role != null) {
				List<Taken> all;
				synchronized (this) {
					all = new ArrayList<>(book(role).taken.values());
				}
				for (Taken k : all) {
					record(conn, k);
				}
			}
		});
	}

	/** The role's tasks (made on first use, with its first deal of daily tasks). */
	public synchronized Book book(Roles.Role role) {
		Book b = books.get(role);
		if (b == null) {
			b = new Book();
			books.put(role, b);
			deal(b, role);
			// every role starts on the main line's first task
			Task first = CATALOGUE.get("1_1");
			b.taken.put(first.key, new Taken(first));
		}
		return b;
	}

	/** Deals the daily tasks of the role's level: four of the pool, from the next place each time. */
	private static void deal(Book b, Roles.Role role) {
		List<Task> pool = new ArrayList<>();
		for (Task t : CATALOGUE.values()) {
			if (t.type == 3 && t.level <= role.level + 5) {
				pool.add(t);
			}
		}
		b.daily.clear();
		for (int i = 0; i < Math.min(4, pool.size()); i++) {
			b.daily.add(pool.get((b.deal * 4 + i) % pool.size()));
		}
		b.deal++;
	}

	private Roles.Role role(Conn conn) {
		World.Hero h = game.world.playing(conn);
		return h == null ? null : h.role;
	}

	/** 82: the tasks the role may take (1), one of them (2), going to its giver (3). */
	private void taskList(Conn conn, DataInputStream in) throws IOException {
		Roles.Role role = role(conn);
		if (role == null) {
			return;
		}
		int sub = in.readByte();
		Book b = book(role);
		if (sub == 1) {
			List<Task> open = new ArrayList<>();
			synchronized (this) {
				for (Task t : CATALOGUE.values()) {
					if (t.type != 3 && t.level <= role.level && !b.taken.containsKey(t.key) && !b.done.contains(t.key)) {
						open.add(t);
					}
				}
			}
			conn.send(82, out -> {
				out.writeByte(1);
				out.writeInt(open.size());
				for (Task t : open) {
					out.writeUTF(t.title);
					out.writeByte(t.type);
					out.writeShort(t.level);
					out.writeUTF(t.key);
					// the giver's zone as TaskScreen names it (StageNames.getZoneName: the towns);
					// the givers stand on the plain, in none
					out.writeInt(0);
					out.writeShort(t.giverCol);
					out.writeShort(t.giverRow);
				}
			});
		} else if (sub == 2) {
			Task t = CATALOGUE.get(in.readUTF());
			if (t == null) {
				return;
			}
			conn.send(82, out -> {
				out.writeByte(2);
				block(out, t, 1, 0);
			});
		} else if (sub == 3) {
			Task t = CATALOGUE.get(in.readUTF());
			int result = t == null || t.type == 3 ? 1 : 0;
			conn.send(82, out -> {
				out.writeByte(3);
				out.writeByte(result);
			});
			if (result == 0) {
				toGiver(conn, t);
			}
		}
	}

	/** The hero stands beside the task's giver (on this map): it is put there as on entering (23). */
	private void toGiver(Conn conn, Task t) throws IOException {
		World.Hero h = game.world.playing(conn);
		synchronized (game.world) {
			h.col = t.giverCol;
			h.row = t.giverRow;
		}
		game.commands.get(23).answer(conn, null);
	}

	/** The task block the client reads into a game/mail/MailListing. */
	private void block(DataOutputStream out, Task t, int status, int have) throws IOException {
		out.writeByte(status);
		out.writeByte(3);
		out.writeInt(t.level);
		out.writeUTF(t.giver);
		out.writeUTF(t.text);
		out.writeUTF(t.title);
		out.writeUTF("");
		out.writeByte(0);
		out.writeBoolean(false);
		out.writeBoolean(false);
		out.writeInt(0);
		out.writeInt(t.money);
		out.writeInt(t.exp);
		out.writeInt(0);
		out.writeUTF("");
		units(out, t.extras);
		units(out, t.items);
		out.writeByte(1);
		out.writeUTF(t.target);
		out.writeUTF("");
		out.writeByte(t.need);
		out.writeByte(Math.min(have, t.need));
	}

	private static void units(DataOutputStream out, Rewards.Thing[] things) throws IOException {
		out.writeByte(things.length);
		for (Rewards.Thing t : things) {
			out.writeInt(t.mode << 8 | t.cost);
			out.writeByte(t.mode);
			out.writeUTF(t.name);
			out.writeInt(t.icon);
			out.writeByte(1);
			out.writeByte(1);
			out.writeByte(1);
		}
	}

	/** -73 3: the daily tasks on offer. */
	private void dailyList(Conn conn) throws IOException {
		Roles.Role role = role(conn);
		if (role == null) {
			return;
		}
		Book b = book(role);
		List<Task> offer;
		int done;
		synchronized (this) {
			offer = new ArrayList<>(b.daily);
			done = b.dailyDone;
		}
		conn.send(183, out -> {
			out.writeByte(3);
			out.writeInt(offer.size());
			for (Task t : offer) {
				out.writeUTF(t.key);
				out.writeUTF(t.title);
				out.writeByte(t.level);
			}
			out.writeShort(done);
			out.writeShort(DAILY_MOST);
		});
	}

	/** -73 4: one daily task, to take. */
	private void dailyDetail(Conn conn, DataInputStream in) throws IOException {
		Roles.Role role = role(conn);
		Task t = CATALOGUE.get(in.readUTF());
		boolean known = role != null && t != null && book(role).daily.contains(t);
		conn.send(183, out -> {
			out.writeByte(4);
			out.writeByte(known ? 0 : 1);
			if (known) {
				block(out, t, 1, 0);
			}
		});
	}

	/** -73 5: takes a daily task. */
	private void dailyAccept(Conn conn, DataInputStream in) throws IOException {
		Roles.Role role = role(conn);
		Task t = CATALOGUE.get(in.readUTF());
		Taken taken = role == null || t == null ? null : take(role, t);
		conn.send(183, out -> {
			out.writeByte(5);
			out.writeByte(taken != null ? 0 : 1);
		});
		if (taken != null) {
			record(conn, taken);
		}
	}

	/** The role takes the task, or null: not on offer, taken already, or too many open. */
	public synchronized Taken take(Roles.Role role, Task t) {
		Book b = book(role);
		if (b.taken.containsKey(t.key) || (t.type == 3 ? !b.daily.contains(t) : b.done.contains(t.key))) {
			return null;
		}
		int open = 0;
		for (Taken k : b.taken.values()) {
			if (k.task.type == 3) {
				open++;
			}
		}
		if (t.type == 3 && open >= MOST_OPEN) {
			return null;
		}
		Taken k = new Taken(t);
		b.taken.put(t.key, k);
		return k;
	}

	/** 89: the task's line on the HUD's list (a new one, or its progress). */
	private static void record(Conn conn, Taken k) throws IOException {
		conn.send(89, out -> {
			out.writeByte(k.task.type == 1 ? 1 : k.task.type == 2 ? 3 : 2);
			out.writeByte(5);
			out.writeUTF(k.task.title);
			out.writeUTF(k.task.key);
			out.writeByte(Math.min(k.have, k.task.need));
			out.writeByte(k.task.need);
			out.writeBoolean(k.done());
		});
	}

	private void resetCost(Conn conn) throws IOException {
		Roles.Role role = role(conn);
		if (role == null) {
			return;
		}
		int left = book(role).resetsLeft;
		conn.send(183, out -> {
			out.writeByte(0);
			out.writeInt(RESET_GEMS);
			out.writeByte(left);
		});
	}

	private void resetsLeft(Conn conn) throws IOException {
		Roles.Role role = role(conn);
		if (role == null) {
			return;
		}
		int left = book(role).resetsLeft;
		conn.send(183, out -> {
			out.writeByte(1);
			out.writeByte(left);
		});
	}

	/** -73 2: deals new daily tasks for gems. */
	private void reset(Conn conn) throws IOException {
		Roles.Role role = role(conn);
		if (role == null) {
			return;
		}
		Book b = book(role);
		int code;
		synchronized (this) {
			if (b.resetsLeft <= 0) {
				code = 1;
			} else if (role.gems < RESET_GEMS) {
				code = 2;
			} else {
				code = 0;
				role.gems -= RESET_GEMS;
				b.resetsLeft--;
				deal(b, role);
			}
		}
		conn.send(183, out -> {
			out.writeByte(2);
			out.writeByte(code);
		});
	}

	/** -119 (137) 2: a taken task's block. */
	private void info(Conn conn, DataInputStream in) throws IOException {
		Roles.Role role = role(conn);
		in.readByte();
		String key = in.readUTF();
		Taken k;
		synchronized (this) {
			k = role == null ? null : book(role).taken.get(key);
		}
		if (k == null) {
			// the client reads a block it can't parse as "任务信息异常" and closes its panel
			conn.send(137, out -> out.writeByte(-1));
			return;
		}
		conn.send(137, out -> block(out, k.task, k.done() ? 3 : 2, k.have));
	}

	/** 88 1: going to a taken task's giver. */
	private void transfer(Conn conn, DataInputStream in) throws IOException {
		Roles.Role role = role(conn);
		in.readByte();
		String key = in.readUTF();
		Taken k;
		synchronized (this) {
			k = role == null ? null : book(role).taken.get(key);
		}
		conn.send(88, out -> {
			out.writeByte(1);
			out.writeByte(k == null ? 1 : 0);
		});
		if (k != null) {
			toGiver(conn, k.task);
		}
	}

	/** -106: gives up a taken task. */
	private void giveUp(Conn conn, DataInputStream in) throws IOException {
		Roles.Role role = role(conn);
		String key = in.readUTF();
		boolean gone;
		synchronized (this) {
			gone = role != null && book(role).taken.remove(key) != null;
		}
		conn.send(150, out -> out.writeByte(gone ? 0 : 1));
	}

	/** 89: a taken task's line on the HUD's list. */
	private void line(Conn conn, DataInputStream in) throws IOException {
		Roles.Role role = role(conn);
		String key = in.readUTF();
		Taken k;
		synchronized (this) {
			k = role == null ? null : book(role).taken.get(key);
		}
		if (k != null) {
			record(conn, k);
		}
	}

	/** 87: hands a task in (page 3). */
	private void reward(Conn conn, DataInputStream in) throws IOException {
		Roles.Role role = role(conn);
		int page = in.readByte();
		in.readInt();
		String key = in.readUTF();
		if (role != null && page == 3) {
			handIn(conn, role, key, in.readByte());
		}
	}

	/** Hands the role's task in for its rewards (the chosen extra, or the first), answered as 87 3. */
	private void handIn(Conn conn, Roles.Role role, String key, int chosen) throws IOException {
		Book b = book(role);
		List<Rewards.Thing> got = new ArrayList<>();
		int result;
		Task t;
		synchronized (this) {
			Taken k = b.taken.get(key);
			t = k == null ? null : k.task;
			if (k == null) {
				result = 4;
			} else if (!k.done()) {
				result = 2;
			} else {
				for (Rewards.Thing i : t.items) {
					got.add(i);
				}
				if (t.extras.length > 0) {
					got.add(t.extras[chosen >= 0 && chosen < t.extras.length ? chosen : 0]);
				}
				int places;
				synchronized (role) {
					places = role.bag.size();
				}
				if (places + got.size() > role.bagSize) {
					result = 5;
				} else {
					result = 0;
					b.taken.remove(key);
					if (t.type == 3) {
						b.dailyDone++;
					} else {
						b.done.add(key);
					}
					for (Rewards.Thing i : got) {
						Rewards.give(role, i, 1);
					}
					synchronized (game.roles) {
						role.money += t.money;
						role.exp += t.exp;
					}
				}
			}
		}
		conn.send(87, out -> {
			out.writeByte(3);
			out.writeByte(result);
			if (result == 0) {
				out.writeUTF(t.title);
				out.writeInt(t.exp);
				out.writeInt(t.money);
				out.writeInt(0);
				out.writeUTF("");
				out.writeByte(got.size());
				for (Rewards.Thing item : got) {
					out.writeUTF(item.name);
					out.writeInt(1);
					out.writeByte(0);
					out.writeByte(0);
				}
				out.writeByte(0);
				out.writeUTF(key);
			}
		});
	}

	/** A battle won: each taken task counts the monsters it asks for, and the HUD hears of it. */
	private void won(Conn conn, Roles.Role role, List<Integer> monsters) throws IOException {
		List<Taken> changed = new ArrayList<>();
		synchronized (this) {
			for (Taken k : book(role).taken.values()) {
				if (k.done()) {
					continue;
				}
				int before = k.have;
				for (int kind : monsters) {
					if (k.task.monster == 0 || k.task.monster == kind) {
						k.have++;
					}
				}
				if (k.have != before) {
					changed.add(k);
				}
			}
		}
		for (Taken k : changed) {
			record(conn, k);
		}
	}

	/** The tasks of this giver that the role may take, in the catalogue's order. */
	private List<Task> open(Roles.Role role, String giver) {
		Book b = book(role);
		List<Task> open = new ArrayList<>();
		for (Task t : CATALOGUE.values()) {
			if (t.giver.equals(giver) && t.type != 3 && t.level <= role.level && !b.taken.containsKey(t.key) && !b.done.contains(t.key)) {
				open.add(t);
			}
		}
		return open;
	}

	/** -47: the NPCs of the hero's map in a task state for the role (209). */
	private void givers(Conn conn) throws IOException {
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		List<int[]> rows = new ArrayList<>();
		synchronized (this) {
			for (Npcs.Npc n : game.npcs.npcs) {
				if (n.map != h.area.id) {
					continue;
				}
				boolean done = false, under = false;
				for (Taken k : book(h.role).taken.values()) {
					done |= k.task.giver.equals(n.name) && k.done();
					under |= k.task.giver.equals(n.name) && !k.done();
				}
				int state = done ? 3 : !open(h.role, n.name).isEmpty() ? 1 : under ? 2 : 0;
				if (state > 0) {
					rows.add(new int[] {n.col, n.row, state, n.code});
				}
			}
		}
		conn.send(209, out -> {
			out.writeByte(rows.size());
			for (int[] r : rows) {
				out.writeInt(r[0]);
				out.writeInt(r[1]);
				out.writeByte(r[2]);
				out.writeInt(r[3]);
			}
		});
	}

	/** -123: what an NPC says to the role: its tasks the role has taken or may take, else a greeting. */
	private void talk(Conn conn, DataInputStream in) throws IOException {
		int code = in.readInt();
		World.Hero h = game.world.playing(conn);
		Npcs.Npc n = game.npcs.npc(code);
		List<String> lines = new ArrayList<>();
		if (h != null && n != null && n.map == h.area.id) {
			List<String> done = new ArrayList<>();
			List<Task> open;
			synchronized (this) {
				for (Taken k : book(h.role).taken.values()) {
					if (k.task.giver.equals(n.name) && k.done()) {
						done.add(k.task.key);
					}
				}
				open = open(h.role, n.name);
			}
			for (String key : done) {
				handIn(conn, h.role, key, 0);
			}
			if (!open.isEmpty() && take(h.role, open.get(0)) != null) {
				Task t = open.get(0);
				conn.send(87, out -> {
					out.writeByte(1);
					out.writeByte(0);
					out.writeUTF(t.key);
					out.writeUTF(t.title);
				});
			}
			synchronized (this) {
				for (Taken k : book(h.role).taken.values()) {
					if (k.task.giver.equals(n.name)) {
						lines.add(k.task.text);
						lines.add(k.task.target + " " + Math.min(k.have, k.task.need) + "/" + k.task.need);
					}
				}
				for (Task t : open(h.role, n.name)) {
					lines.add(t.title);
					lines.add(t.text);
				}
			}
			if (lines.isEmpty()) {
				lines.add("你好！");
			}
		}
		conn.send(133, out -> {
			out.writeInt(code);
			out.writeByte(lines.size());
			for (String l : lines) {
				out.writeUTF(l);
			}
		});
	}
}
