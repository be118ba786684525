// Stand-in for the game's server: the arena (竞技赛), the plunder field (掠夺场), the tournament (角斗场) and its shop.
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
 * The arena screens of app/arena (EventMenu's tabs) and the HUD's contest banner (app/ui/RewardWidget).
 * Two fields, kind 0 the arena and kind 1 the plunder field: a role that enters stays "Ready" and earns
 * every {@link #TICK} ms (the arena money and prestige, the plunder field points and prestige), paid
 * out when it leaves; a won challenge raises its level by one and takes 70% of the loser's unpaid
 * earnings. The stand-in's own players 林小雨 and 石头 stand in the arena, 白云 in the plunder field.
 * <pre>
 * -40                          -> 216 byte field (0 arena, 1 plunder, 3 none), int points, int points
 *                                 a tick, int money, int money a tick, int prestige, int prestige a
 *                                 tick, int 0 (earned so far and a tick)
 * -18 byte 1, byte kind        -> 238 byte 1, byte kind, long ms until the field opens (0: open)
 * -18 byte 0, int from, byte n, byte kind
 *                              -> 238 byte 0, byte m, m x team (int number, UTF name, int prestige,
 *                                 int points, int money, byte 0, byte members, members x (byte 7,
 *                                 7 x int look, byte job, short level, int 0), byte 0 a team / 1 a
 *                                 single fighter, byte level, byte 0): the field's teams from `from`
 * -19 byte team battle, byte kind
 *                              -> 237 byte 0 entered, 1 already in a field, 2 not the team's leader
 * -16                          -> 240 byte 0 left (earnings paid: money, prestige, tournament
 *                                 points), 1 in no field
 * -17 int number, byte kind    -> 239 byte 0 (then the duel, Battle.duel), 3 no such team, 4 it is
 *                                 fighting, 6 oneself, 7 not in the field, 8 a team of the other
 *                                 field, 9 a team more than 5 levels below
 * </pre>
 * The tournament (app/arena/ArenaScreen2, game/net/reply/BattleReply) and its shop
 * (TournamentShopScreen), paid in tournament points:
 * <pre>
 * -34 byte 1                   -> 222 byte 1, byte 0, int rank points, int points, int matches
 *                                 today, int most a day, long waiting since (0 not waiting), int 0,
 *                                 int level, byte 0, int matches left today
 * -34 byte 0 (match)           -> 222 byte 0, byte 0 waiting (then 222 byte 4 byte 1, 222 byte 1,
 *                                 and an opponent: 222 byte 2, long ms to accept), 2 waiting
 *                                 already, 3 no matches left today, 4 below level 10
 * -34 byte 2 (accept)          -> the duel against the opponent (222 byte 4, byte 0)
 * -34 byte 3 (decline, leave)  -> 222 byte 4, byte 0
 * -34 byte 6 (buying matches)  -> 222 byte 6, byte 0, byte matches one may still buy today, byte
 *                                 gems each ({@link #MATCH_GEMS}); byte 1 none left to buy
 * -34 byte 5, byte n (buy n)    -> 222 byte 5, byte 0 bought (then 222 byte 1), 1 too few gems,
 *                                 2 a wrong amount
 * 40                           -> 40 the hero's numbers and tournament record (ArenaScreen2.InfoReply)
 * 109 byte 0                   -> 109 byte 0, byte n, n x goods (as ShopListReply reads them), int
 *                                 points, short rank points
 * 109 byte 1, int id, byte n   -> 109 byte 1, byte 0 bought (Items.give), 1 no such goods, 2 too
 *                                 few points, 3 bag full, 4 rank points too low
 * 75 byte 20, int id           -> 75 byte 20, the goods' details as stub.Items answers sub 1
 * </pre>
 */
public class Arena {
	/** How often a Ready role earns (ms). */
	public static final long TICK = 5000;
	/** Tournament matches a day. */
	public static final int MATCHES = 5;
	/** Matches one may buy a day, and the gems each costs. */
	public static final int BUY_MOST = 5;
	public static final int MATCH_GEMS = 10;
	/** The tournament's lowest level. */
	public static final int TOURNAMENT_LEVEL = 10;

	/** A role standing in a field. */
	public static class Entry {
		public final Roles.Role role;
		public final int number;
		public final int kind;
		public final boolean teamBattle;
		public int level;
		/** Earnings carried over (taken from beaten roles). */
		public int money;
		public int points;
		public int prestige;
		public long since;

		Entry(Roles.Role role, int number, int kind, boolean teamBattle) {
			this.role = role;
			this.number = number;
			this.kind = kind;
			this.teamBattle = teamBattle;
			this.since = System.currentTimeMillis();
		}

		int ticks() {
			return (int) ((System.currentTimeMillis() - since) / TICK);
		}

		int moneyStep() {
			return kind == 0 ? 10 : 0;
		}

		int pointStep() {
			return kind == 1 ? 1 : 0;
		}

		int earnedMoney() {
			return money + ticks() * moneyStep();
		}

		int earnedPoints() {
			return points + ticks() * pointStep();
		}

		int earnedPrestige() {
			return prestige + ticks();
		}
	}

	/** A role's tournament record and points. */
	public static class Record {
		public int points;
		public int rankPoints;
		public int wins;
		public int losses;
		public int today;
		/** Matches bought today. */
		public int bought;
		public long waiting;
		public World.Hero opponent;
	}

	/** One of the tournament shop's goods. */
	public static class Goods {
		public final int id;
		public final int mode;
		public final int kind;
		public final String name;
		public final int icon;
		public final int price;
		public final int rank;

		Goods(int id, int mode, int kind, String name, int icon, int price, int rank) {
			this.id = id;
			this.mode = mode;
			this.kind = kind;
			this.name = name;
			this.icon = icon;
			this.price = price;
			this.rank = rank;
		}
	}

	private final Game game;
	public final Map<Roles.Role, Entry> entries = new LinkedHashMap<>();
	public final Map<Roles.Role, Record> records = new HashMap<>();
	public final List<Goods> goods = new ArrayList<>();
	/** Challenges under way: the challenger's connection and the entry it fights. */
	private final Map<Conn, Entry> challenges = new HashMap<>();
	/** Tournament matches under way. */
	private final Map<Conn, World.Hero> matches = new HashMap<>();
	private boolean folkEntered;

	public Arena(Game game) {
		this.game = game;
		goods.add(new Goods(1, 1, 1, "小红药", 1, 5, 0));
		goods.add(new Goods(2, 1, 2, "小蓝药", 2, 8, 0));
		goods.add(new Goods(3, 3, Items.SHARD_KIND, "灵魂碎片", Items.SHARD_ICON, 30, 20));
		game.commands.put(-40, this::banner);
		SubCommands field = SubCommands.of(game, -18);
		field.subs.put(1, this::status);
		field.subs.put(0, this::list);
		game.commands.put(-19, this::enter);
		game.commands.put(-16, this::leave);
		game.commands.put(-17, this::challenge);
		SubCommands tournament = SubCommands.of(game, -34);
		tournament.subs.put(1, (conn, in) -> room(conn));
		tournament.subs.put(0, this::match);
		tournament.subs.put(2, this::accept);
		tournament.subs.put(3, this::decline);
		tournament.subs.put(6, this::offer);
		tournament.subs.put(5, this::buyMatches);
		game.commands.put(40, this::info);
		SubCommands shop = SubCommands.of(game, 109);
		shop.subs.put(0, this::goods);
		shop.subs.put(1, this::buy);
		SubCommands.of(game, 75).subs.put(20, (conn, in) -> {
			int id = in.readInt();
			Items.Item item = null;
			for (Goods g : goods) {
				if (g.id == id) {
					item = Items.item(g.mode, g.kind, g.name, 1, g.price, g.icon);
				}
			}
			game.items.describe(conn, 20, item);
		});
		game.battle.won.add(this::won);
	}

	/** The stand-in's own players take their places once (they stand in the world by then). */
	private synchronized void folk() {
		if (folkEntered) {
			return;
		}
		folkEntered = true;
		List<World.Hero> folk = game.social.folk;
		for (int i = 0; i < folk.size(); i++) {
			World.Hero h = folk.get(i);
			entries.put(h.role, new Entry(h.role, h.code, i < 2 ? 0 : 1, false));
		}
	}

	private World.Hero hero(Roles.Role r) {
		for (World.Hero h : game.world.heroes()) {
			if (h.role == r) {
				return h;
			}
		}
		return null;
	}

	private synchronized Record record(Roles.Role r) {
		return records.computeIfAbsent(r, k -> new Record());
	}

	/** -40: the contest banner's numbers. */
	private void banner(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		folk();
		Entry e;
		synchronized (this) {
			e = entries.get(r);
		}
		conn.send(216, out -> {
			out.writeByte(e == null ? 3 : e.kind);
			out.writeInt(e == null ? 0 : e.earnedPoints());
			out.writeInt(e == null ? 0 : e.pointStep());
			out.writeInt(e == null ? 0 : e.earnedMoney());
			out.writeInt(e == null ? 0 : e.moneyStep());
			out.writeInt(e == null ? 0 : e.earnedPrestige());
			out.writeInt(e == null ? 0 : 1);
			out.writeInt(0);
		});
	}

	/** -18 1: whether the field is open (always). */
	private void status(Conn conn, DataInputStream in) throws IOException {
		int kind = in.readByte();
		conn.send(238, out -> {
			out.writeByte(1);
			out.writeByte(kind);
			out.writeLong(0);
		});
	}

	/** -18 0: a page of the field's teams. */
	private void list(Conn conn, DataInputStream in) throws IOException {
		int from = in.readInt();
		int n = in.readByte();
		int kind = in.readByte();
		folk();
		List<Entry> page = new ArrayList<>();
		synchronized (this) {
			int i = 0;
			for (Entry e : entries.values()) {
				if (e.kind == kind && i++ >= from && page.size() < n) {
					page.add(e);
				}
			}
		}
		conn.send(238, out -> {
			out.writeByte(0);
			out.writeByte(page.size());
			for (Entry e : page) {
				team(out, e);
			}
		});
	}

	private void team(DataOutputStream out, Entry e) throws IOException {
		List<Roles.Role> members = members(e);
		out.writeInt(e.number);
		out.writeUTF(e.role.name);
		out.writeInt(e.earnedPrestige());
		out.writeInt(e.earnedPoints());
		out.writeInt(e.earnedMoney());
		out.writeByte(0);
		out.writeByte(members.size());
		for (Roles.Role m : members) {
			out.writeByte(m.look.length);
			for (int v : m.look) {
				out.writeInt(v);
			}
			out.writeByte(m.profession);
			out.writeShort(m.level);
			out.writeInt(0);
		}
		out.writeByte(e.teamBattle ? 0 : 1);
		out.writeByte(e.level);
		out.writeByte(0);
	}

	/** The roles fighting for an entry: its role's team when it fights as one, else the role alone. */
	private List<Roles.Role> members(Entry e) {
		List<Roles.Role> list = new ArrayList<>();
		World.Hero h = e.teamBattle ? hero(e.role) : null;
		if (h != null) {
			for (World.Hero m : game.teams.members(h)) {
				list.add(m.role);
			}
		}
		if (list.isEmpty()) {
			list.add(e.role);
		}
		return list;
	}

	private int levels(Entry e) {
		int sum = 0;
		for (Roles.Role m : members(e)) {
			sum += m.level;
		}
		return sum;
	}

	/** -19: entering a field. */
	private void enter(Conn conn, DataInputStream in) throws IOException {
		boolean teamBattle = in.readByte() == 1;
		int kind = in.readByte();
		Roles.Role r = game.items.role(conn);
		World.Hero h = game.world.playing(conn);
		if (r == null || h == null) {
			return;
		}
		folk();
		List<World.Hero> team = game.teams.members(h);
		int result;
		synchronized (this) {
			if (entries.containsKey(r)) {
				result = 1;
			} else if (!team.isEmpty() && team.get(0) != h) {
				result = 2;
			} else {
				entries.put(r, new Entry(r, h.code, kind, teamBattle && !team.isEmpty()));
				result = 0;
			}
		}
		conn.send(237, out -> out.writeByte(result));
	}

	/** -16: leaving the field; the earnings are paid. */
	private void leave(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Entry e;
		synchronized (this) {
			e = entries.remove(r);
		}
		if (e != null) {
			synchronized (r) {
				r.money += e.earnedMoney();
				r.prestige += e.earnedPrestige();
			}
			Record rec = record(r);
			synchronized (this) {
				rec.points += e.earnedPoints();
			}
		}
		conn.send(240, out -> out.writeByte(e == null ? 1 : 0));
	}

	/** -17: a challenge of another team of the field. */
	private void challenge(Conn conn, DataInputStream in) throws IOException {
		int number = in.readInt();
		int kind = in.readByte();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Entry mine;
		Entry target = null;
		synchronized (this) {
			mine = entries.get(r);
			for (Entry e : entries.values()) {
				if (e.number == number) {
					target = e;
				}
			}
		}
		World.Hero other = target == null ? null : hero(target.role);
		int result;
		if (target == null || other == null) {
			result = 3;
		} else if (target == mine) {
			result = 6;
		} else if (mine == null) {
			result = 7;
		} else if (target.kind != mine.kind || target.kind != kind) {
			result = 8;
		} else if (game.battle.fighting(other)) {
			result = 4;
		} else if (mine.kind == 0 && levels(target) < levels(mine) - 5) {
			result = 9;
		} else {
			result = 0;
		}
		conn.send(239, out -> out.writeByte(result));
		if (result == 0) {
			synchronized (this) {
				challenges.put(conn, target);
			}
			if (game.battle.duel(conn, other) == null) {
				synchronized (this) {
					challenges.remove(conn);
				}
			}
		}
	}

	/** A won battle: a challenge raises the winner's level and takes the loser's earnings; a match counts. */
	private void won(Conn conn, Roles.Role role, List<Integer> beaten) throws IOException {
		synchronized (this) {
			Entry loser = challenges.remove(conn);
			Entry mine = entries.get(role);
			if (loser != null && mine != null && beaten.contains(loser.number)) {
				mine.level++;
				mine.money += loser.earnedMoney() * 7 / 10;
				mine.points += loser.earnedPoints() * 7 / 10;
				loser.money = 0;
				loser.points = 0;
				loser.since = System.currentTimeMillis();
			}
			World.Hero opponent = matches.remove(conn);
			if (opponent != null && beaten.contains(opponent.code)) {
				Record rec = record(role);
				rec.wins++;
				rec.points += 10;
				rec.rankPoints += 5;
			}
		}
	}

	/** 222 1: the role's tournament room. */
	private void room(Conn conn) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Record rec = record(r);
		synchronized (this) {
			conn.send(222, out -> {
				out.writeByte(1);
				out.writeByte(0);
				out.writeInt(rec.rankPoints);
				out.writeInt(rec.points);
				out.writeInt(rec.today);
				out.writeInt(MATCHES);
				out.writeLong(rec.waiting);
				out.writeInt(0);
				out.writeInt(r.level);
				out.writeByte(0);
				out.writeInt(Math.max(0, MATCHES + rec.bought - rec.today));
			});
		}
	}

	/** -34 6: how many matches may still be bought today, and their price. */
	private void offer(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Record rec = record(r);
		int left;
		synchronized (this) {
			left = BUY_MOST - rec.bought;
		}
		conn.send(222, out -> {
			out.writeByte(6);
			out.writeByte(left > 0 ? 0 : 1);
			if (left > 0) {
				out.writeByte(left);
				out.writeByte(MATCH_GEMS);
			}
		});
	}

	/** -34 5: matches bought for gems. */
	private void buyMatches(Conn conn, DataInputStream in) throws IOException {
		int n = in.readByte();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Record rec = record(r);
		int result;
		synchronized (r) {
			synchronized (this) {
				result = n < 1 || n > BUY_MOST - rec.bought ? 2 : r.gems < n * MATCH_GEMS ? 1 : 0;
				if (result == 0) {
					r.gems -= n * MATCH_GEMS;
					rec.bought += n;
				}
			}
		}
		conn.send(222, out -> {
			out.writeByte(5);
			out.writeByte(result);
		});
		if (result == 0) {
			room(conn);
		}
	}

	/** -34 0: waiting for a match; the stand-in's own players answer at once. */
	private void match(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		World.Hero h = game.world.playing(conn);
		if (r == null || h == null) {
			return;
		}
		Record rec = record(r);
		World.Hero opponent = null;
		int result;
		synchronized (this) {
			if (r.level < TOURNAMENT_LEVEL) {
				result = 4;
			} else if (rec.waiting != 0) {
				result = 2;
			} else if (rec.today >= MATCHES + rec.bought) {
				result = 3;
			} else {
				result = 0;
				rec.waiting = System.currentTimeMillis();
				for (World.Hero f : game.social.folk) {
					if (!game.battle.fighting(f) && (opponent == null || Math.abs(f.role.level - r.level) < Math.abs(opponent.role.level - r.level))) {
						opponent = f;
					}
				}
				rec.opponent = opponent;
			}
		}
		conn.send(222, out -> {
			out.writeByte(0);
			out.writeByte(result);
		});
		if (result != 0) {
			return;
		}
		conn.send(222, out -> {
			out.writeByte(4);
			out.writeByte(1);
		});
		room(conn);
		if (opponent != null) {
			conn.send(222, out -> {
				out.writeByte(2);
				out.writeLong(15000);
			});
		}
	}

	/** -34 2: the match is taken: the duel. */
	private void accept(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Record rec = record(r);
		World.Hero opponent;
		synchronized (this) {
			opponent = rec.opponent;
			rec.opponent = null;
			rec.waiting = 0;
			if (opponent != null) {
				rec.today++;
				rec.losses++;
				matches.put(conn, opponent);
			}
		}
		conn.send(222, out -> {
			out.writeByte(4);
			out.writeByte(0);
		});
		if (opponent != null && game.battle.duel(conn, opponent) == null) {
			synchronized (this) {
				matches.remove(conn);
			}
		}
	}

	/** -34 3: no match (declined, or leaving the queue). */
	private void decline(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Record rec = record(r);
		synchronized (this) {
			rec.waiting = 0;
			rec.opponent = null;
		}
		conn.send(222, out -> {
			out.writeByte(4);
			out.writeByte(0);
		});
		room(conn);
	}

	/** 40: the hero's numbers and tournament record, for the tournament's page. */
	private void info(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		World.Hero h = game.world.playing(conn);
		if (r == null || h == null) {
			return;
		}
		Record rec = record(r);
		int l = r.level;
		conn.send(40, out -> {
			out.writeUTF(r.name);
			out.writeByte(r.reincarnation + 1);
			out.writeByte(l);
			out.writeInt(r.exp);
			out.writeInt(r.nextExp);
			out.writeByte(r.profession);
			out.writeByte(l);
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(h.hp);
			out.writeInt(h.hpMax());
			out.writeInt(h.mp);
			out.writeInt(h.mpMax());
			for (int i = 0; i < 8; i++) {
				out.writeShort(5 + l);
			}
			out.writeInt(10 + 3 * l);
			out.writeInt(12 + 3 * l);
			out.writeInt(4 + 2 * l);
			out.writeInt(5 + 2 * l);
			out.writeInt(12 + 3 * l);
			out.writeInt(14 + 3 * l);
			out.writeInt(l);
			out.writeInt(5 + l);
			out.writeInt(5 + l);
			out.writeInt(5 + l);
			out.writeUTF(r.title);
			synchronized (this) {
				out.writeByte(Math.min(127, rec.rankPoints));
				out.writeByte(Math.min(127, rec.wins));
				out.writeByte(Math.min(127, rec.wins + rec.losses));
				out.writeByte(Math.min(127, rec.losses));
				out.writeByte(Math.min(127, rec.points));
				out.writeByte(Math.min(127, rec.today));
			}
			for (int i = 0; i < 9; i++) {
				out.writeInt(0);
			}
		});
	}

	/** 109 0: the tournament shop's goods and the role's points. */
	private void goods(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Record rec = record(r);
		conn.send(109, out -> {
			out.writeByte(0);
			out.writeByte(goods.size());
			for (Goods g : goods) {
				out.writeInt(g.id);
				out.writeUTF(g.name);
				out.writeUTF("");
				out.writeByte(g.mode);
				out.writeByte(g.kind);
				out.writeInt(0);
				out.writeShort(1);
				out.writeInt(g.icon);
				out.writeByte(1);
				out.writeByte(1);
				out.writeShort(0);
				out.writeByte(1);
				out.writeByte(0);
				out.writeUTF("");
				out.writeByte(0);
				// the price's currency (PurchaseDialog.setCurrency): 4, tournament points
				out.writeByte(4);
				out.writeInt(g.price);
				out.writeShort(g.rank);
			}
			synchronized (this) {
				out.writeInt(rec.points);
				out.writeShort(rec.rankPoints);
			}
		});
	}

	/** 109 1: buying goods with tournament points. */
	private void buy(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		int n = in.readByte() & 0xFF;
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Goods g = null;
		for (Goods x : goods) {
			if (x.id == id) {
				g = x;
			}
		}
		Record rec = record(r);
		int result;
		synchronized (this) {
			if (g == null || n <= 0) {
				result = 1;
			} else if (rec.rankPoints < g.rank) {
				result = 4;
			} else if (rec.points < g.price * n) {
				result = 2;
			} else if (r.bag.size() >= r.bagSize) {
				result = 3;
			} else {
				result = 0;
				rec.points -= g.price * n;
			}
		}
		if (result == 0) {
			game.items.give(conn, r, Items.item(g.mode, g.kind, g.name, n, g.price, g.icon));
		}
		conn.send(109, out -> {
			out.writeByte(1);
			out.writeByte(result);
		});
	}
}
