// Stand-in for the game's server: turn-based battles against monsters on the map.
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Battles of a hero against monsters, as the client's battle code writes and reads them:
 * game/battle2/SceneController.BattleRecordReply and game/battle/data/BattleRecord (the start),
 * app/battle/BattleScene and its replies, app3/MercenaryFrame (the round scripts), the menus
 * (battle/ui/menu, app/battle/itemmenu: TargetSelectScreen, SiteSelectScreen, MagicSelectMenu,
 * BattleItemMenu) and app/game/result/ResultScreen. A battle starts when the hero has walked
 * {@link #encounterSteps} steps (20) on a map with {@link #encounters}, or from {@link #start}.
 * <pre>
 * start       -> 110 battle record (below): after {@link #encounterSteps} steps (20, World) on a map
 *                with {@link #encounters}, or {@link #start}; the client puts up its battle scene
 * 110 (the battle scene is up)
 *             -> 117 script with no actions, the HP/MP of every unit
 * 112 (a script has played)
 *             -> 111 byte seconds 30, boolean skills, boolean items (the bag is not empty),
 *                boolean escape: the round's prompt; or, once the battle is over, its end (below)
 * 111 the turn: byte 0 (nothing, the countdown ran out) | 2 (escape) | 15 (defend)
 *                | 31, int target (attack) | -11, byte flag (auto: attack the first monster)
 *                | -10, int item id, int target (item: one of the bag's potions used up)
 *                | byte skill id, byte level, int target, byte target type (skill or magic: 7, 18, 20, 26)
 *             -> 115 int code, byte 1 (the hero is ready); 112 the round's script
 * 116 int code (watch the battle this role fights; app/npc/menu/NpcActionMenu.NpcWatchFunction)
 *             -> 110 battle record (without the watcher: the client opens it as a spectator), then
 *                112 each round's script played so far; later rounds go to the watcher too (112),
 *                and the battle's end as 27 map info (the watcher's own map); not fought: no answer
 * 117         -> 117 script with no actions, the HP/MP of every unit (a watcher's catching up)
 * 118         -> 27 map info (a watcher leaves)
 * 29 int code, byte state (4 fighting, 0 not): to the other clients when a battle starts and ends;
 *                the roles part of 22 and a role's record carry the state too (Npcs, Combat)
 * 42          -> 42 byte n, n x (short skill id, UTF name, short 0, byte level, short MP cost,
 *                byte 0, short 0, short 0), byte 0, int 0 (spirit bonus), int 0 (magic defence)
 * 72          -> 72 byte n, n x (int item id, byte mode 1 (medicine: own side), byte sub-kind, UTF name,
 *                byte count, int icon, byte quality): the potions in the role's bag (Items)
 * -49 byte 1, UTF, UTF, int n, n x UTF | byte 3, byte, byte | byte 4 [UTF]: the client's battle
 *                error report, printed
 * end, won:   208 byte 2 (site 1, the hero's, won: its result screen); 142 int exp, long ms of extra
 *             experience left (Sheets), int gold; 139 int prestige;
 *             140 per drop (int item id, byte 1, UTF name, int count, byte quality, byte count), each
 *             given as any item (Items.give: the bag, or the temporary backpack, sent when the map is back: 23);
 *             27 map info; 145 byte 3, int code, byte level, short hp, short hp max, short mp,
 *             short mp max per level gained, and 145 byte 6 (the level-up dialog): int level before, 8 x int
 *             (HP, MP, attack, defense, magic, 0, speed, 0) before, int level, the same 8 after
 * end, lost:  208 byte 1 (site 0, the monsters', won); 76 map info with the map's start as where the hero
 *             comes back to (HP a tenth)
 * end, escaped: 27 map info
 * map info (27, 76): byte map type, int map id, byte columns, byte rows, byte tile sheet,
 *   byte column, byte row (as World's 27)
 * battle record: byte type 1, byte terrain (1 grass), byte 0, byte n, n x unit, n x short 0
 *   unit: int code, byte race (profession), byte job (0 hero, 1 monster), byte form 0,
 *   byte 7, 7 x int look (the hero: its world look; a monster: body 7..58), byte 0, int role id (the hero's
 *   code, a monster's kind), byte 0, byte reincarnation, byte level, byte kind (0 hero; 1 monster,
 *   then byte 0), int act (stand: 9 camp 0, 14 camp 1), byte rank (1..10 camp 0, 11..20 camp 1; the hero: 11 + its seat in the battle order, Combat),
 *   byte camp, byte 0, byte 0, int hp, int mp, int hp max, int mp max, UTF name, UTF title,
 *   byte 0 skills
 * script: byte n, n x (byte type, fields), byte m, m x (int code, int hp, int mp)
 *   31 attack, 7 focused strike: boolean false, byte weapon, int attacker, int target, byte style
 *     (0 hit, 1 critical, 2 miss), byte variant (0 hit, 1 dodged, 2 defended), int damage,
 *     boolean dead, byte 0, int 0
 *   18 fire, 20 ice: byte level, byte 0, int caster, byte 1, int target, byte style (0, 1
 *     critical), byte 0, int damage, boolean dead, byte 0
 *   26 recovery: byte kind (1 the spell, 3 red potion, 4 blue potion), byte 0, int caster, byte 1,
 *     int target, int amount
 *   15 defend, -1 escaped, -2 escape failed: int code
 * </pre>
 * Damage, MP and healing are worked out here from the units' numbers; the hero's HP and MP, level,
 * experience and money go back into the world's hero and its role.
 */
public class Battle {
	/** A kind of monster. */
	public static class Kind {
		public final int id;
		public final String name;
		/** The battle look's body (7..58). */
		public final int body;
		public final int level;
		public final int hp;
		public final int mp;
		public final int attack;
		public final int defense;
		public final int speed;
		public final int exp;
		public final int gold;
		/** The item it may leave (0 none) and the chance in percent. */
		public final int drop;
		public final int dropChance;

		public Kind(int id, String name, int body, int level, int hp, int mp, int attack, int defense, int speed, int exp, int gold, int drop, int dropChance) {
			this.id = id;
			this.name = name;
			this.body = body;
			this.level = level;
			this.hp = hp;
			this.mp = mp;
			this.attack = attack;
			this.defense = defense;
			this.speed = speed;
			this.exp = exp;
			this.gold = gold;
			this.drop = drop;
			this.dropChance = dropChance;
		}
	}

	public static final Kind FAIRY = new Kind(101, "小妖精", 35, 1, 40, 10, 9, 2, 7, 12, 6, 1, 30);
	public static final Kind WOLF = new Kind(102, "草原狼", 39, 2, 60, 0, 12, 3, 10, 18, 9, 1, 20);
	public static final Kind TREANT = new Kind(103, "树精", 43, 3, 95, 20, 10, 7, 4, 26, 14, 2, 40);

	/**
	 * A potion, by the sub-kind of the bag's medicine (mode 1): restores HP (kind 3) or MP (kind 4),
	 * as the recovery script names them.
	 */
	public static class Item {
		public final int id;
		public final String name;
		public final int kind;
		public final int amount;
		public final int icon;
		public final int quality;

		Item(int id, String name, int kind, int amount, int icon, int quality) {
			this.id = id;
			this.name = name;
			this.kind = kind;
			this.amount = amount;
			this.icon = icon;
			this.quality = quality;
		}
	}

	public static final Map<Integer, Item> ITEMS = new LinkedHashMap<>();

	static {
		ITEMS.put(1, new Item(1, "红药水", 3, 60, 1, 1));
		ITEMS.put(2, new Item(2, "蓝药水", 4, 40, 2, 1));
	}

	/** A skill or spell the heroes know (42), by the client's skill ids and names (game/ui/SkillInfo). */
	public static class Spell {
		public final int id;
		public final String name;
		public final int mp;
		public final int level;

		Spell(int id, String name, int mp, int level) {
			this.id = id;
			this.name = name;
			this.mp = mp;
			this.level = level;
		}
	}

	public static final Map<Integer, Spell> SPELLS = new LinkedHashMap<>();

	static {
		SPELLS.put(7, new Spell(7, "凝神一击", 5, 1));
		SPELLS.put(18, new Spell(18, "爆炎", 8, 1));
		SPELLS.put(20, new Spell(20, "冰晶", 12, 1));
		SPELLS.put(26, new Spell(26, "恢复", 10, 1));
	}

	/** One side's fighter. */
	public static class Unit {
		public final int code;
		public final String name;
		public final int camp;
		public final int rank;
		public final int[] look;
		public final int race;
		public final int level;
		/** The monster's kind, null for the hero. */
		public final Kind kind;
		public int hp;
		public int mp;
		public int hpMax;
		public int mpMax;
		public int attack;
		public int defense;
		public int magic;
		public int speed;
		public boolean defending;
		/** A role on the monsters' side (a duel, Combat): written as a role, its kind only gives its numbers. */
		public boolean role;

		Unit(int code, String name, int camp, int rank, int[] look, int race, int level, Kind kind) {
			this.code = code;
			this.name = name;
			this.camp = camp;
			this.rank = rank;
			this.look = look;
			this.race = race;
			this.level = level;
			this.kind = kind;
		}

		public boolean alive() {
			return hp > 0;
		}

		void write(DataOutputStream out) throws IOException {
			out.writeInt(code);
			out.writeByte(race);
			out.writeByte(kind == null || role ? 0 : 1);
			out.writeByte(0);
			out.writeByte(look.length);
			for (int part : look) {
				out.writeInt(part);
			}
			out.writeByte(0);
			out.writeInt(kind == null || role ? code : kind.id);
			out.writeByte(0);
			out.writeByte(0);
			out.writeByte(level);
			if (kind == null || role) {
				out.writeByte(0);
			} else {
				out.writeByte(1);
				out.writeByte(0);
			}
			out.writeInt(camp == 0 ? 9 : 14);
			out.writeByte(rank);
			out.writeByte(camp);
			out.writeByte(0);
			out.writeByte(0);
			out.writeInt(hp);
			out.writeInt(mp);
			out.writeInt(hpMax);
			out.writeInt(mpMax);
			out.writeUTF(name);
			out.writeUTF("");
			out.writeByte(0);
		}
	}

	/** How a battle ended. */
	public enum End { WON, LOST, ESCAPED }

	/** One battle: the hero (camp 1, the lower right side) against monsters (camp 0, whose charge comes back from the upper left). */
	public static class Fight {
		public final Conn conn;
		public final World.Hero hero;
		public final Unit self;
		/** The hero first, then the monsters. */
		public final List<Unit> units = new ArrayList<>();
		public int round;
		/** True while the client is choosing its turn (after 111 went out). */
		public boolean choosing;
		/** Set once the battle is decided; its end goes out on the next 112. */
		public End end;
		/** The scripts of the rounds fought, as sent (112): a watcher gets them when it comes (116). */
		public final List<byte[]> rounds = new ArrayList<>();
		/** The connections watching this battle. */
		public final List<Conn> watchers = new java.util.concurrent.CopyOnWriteArrayList<>();

		Fight(Conn conn, World.Hero hero, Unit self) {
			this.conn = conn;
			this.hero = hero;
			this.self = self;
			units.add(self);
		}

		public List<Unit> monsters() {
			return units.subList(1, units.size());
		}

		public Unit unit(int code) {
			for (Unit u : units) {
				if (u.code == code) {
					return u;
				}
			}
			return null;
		}

		Unit firstMonster() {
			for (Unit m : monsters()) {
				if (m.alive()) {
					return m;
				}
			}
			return null;
		}

		void record(DataOutputStream out) throws IOException {
			out.writeByte(1);
			out.writeByte(1);
			out.writeByte(0);
			out.writeByte(units.size());
			for (Unit u : units) {
				u.write(out);
			}
			for (int i = 0; i < units.size(); i++) {
				out.writeShort(0);
			}
		}
	}

	/** One round's scripts, as app3/MercenaryFrame.readScripts reads them. */
	static class Script {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		int count;

		DataOutputStream add(int type) throws IOException {
			count++;
			out.writeByte(type);
			return out;
		}

		void write(DataOutputStream to, List<Unit> units) throws IOException {
			to.writeByte(count);
			bytes.writeTo(to);
			to.writeByte(units.size());
			for (Unit u : units) {
				to.writeInt(u.code);
				to.writeInt(u.hp);
				to.writeInt(u.mp);
			}
		}
	}

	/**
	 * The command of the battle record: the world scene's game/battle2/SceneController.BattleRecordReply
	 * reads it (key 110) and puts up the battle scene, which then sends 110 itself.
	 */
	public static final int START = 110;

	private final Game game;
	/** Rolls for damage, critical hits, misses, escapes, encounters and drops; a test may seed it. */
	public Random random = new Random();
	/** Steps on a map with encounters before monsters come; 0 or less: none. */
	public volatile int encounterSteps = 12;
	/** The monsters met on each map, by map id. */
	public final Map<Integer, List<Kind>> encounters = new HashMap<>();
	private final Map<Conn, Fight> fights = new HashMap<>();
	/** Told of each battle the hero wins, with the kinds of the monsters beaten (tasks count them). */
	public final List<Won> won = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** A listener of won battles. */
	public interface Won {
		void won(Conn conn, Roles.Role role, List<Integer> monsters) throws IOException;
	}
	private final Map<World.Hero, Integer> steps = new HashMap<>();
	private int nextMonster = 900001;

	public Battle(Game game) {
		this.game = game;
		encounters.put(1, Arrays.asList(FAIRY, WOLF, TREANT));
		game.commands.put(110, this::ready);
		game.commands.put(112, this::next);
		game.commands.put(111, this::turn);
		game.commands.put(116, this::watch);
		game.commands.put(117, this::state);
		game.commands.put(118, this::leave);
		game.commands.put(42, this::spells);
		game.commands.put(72, this::items);
		game.commands.put(-49, this::report);
	}

	/** The battle the connection's hero is in, or null. */
	public synchronized Fight fight(Conn conn) {
		return fights.get(conn);
	}

	/** The potions in the role's bag: its medicine (mode 1) of a sub-kind in {@link #ITEMS}. */
	public static List<Items.Item> potions(Roles.Role role) {
		List<Items.Item> list = new ArrayList<>();
		synchronized (role) {
			for (Items.Item i : role.bag) {
				if (i.mode == 1 && ITEMS.containsKey(i.cost)) {
					list.add(i);
				}
			}
		}
		return list;
	}

	synchronized void closed(Conn conn) {
		Fight f = fights.remove(conn);
		if (f != null) {
			try {
				fighting(f.hero, false);
			} catch (IOException e) {
				System.out.println("stand-in game server: " + e);
			}
		}
		for (Fight w : fights.values()) {
			w.watchers.remove(conn);
		}
	}

	/** The battle this connection watches, or null. */
	public synchronized Fight watched(Conn conn) {
		for (Fight f : fights.values()) {
			if (f.watchers.contains(conn)) {
				return f;
			}
		}
		return null;
	}

	/** 29 to the other clients: the hero is fighting (state 4) or not (0). */
	void fighting(World.Hero hero, boolean fighting) throws IOException {
		for (Map.Entry<Conn, World.Hero> p : game.world.players().entrySet()) {
			if (p.getValue() != hero) {
				p.getKey().send(29, out -> {
					out.writeInt(hero.code);
					out.writeByte(fighting ? 4 : 0);
				});
			}
		}
	}

	/** 116: the battle the role of this code fights is watched: its record and the rounds so far. */
	private void watch(Conn conn, DataInputStream in) throws IOException {
		int code = in.readInt();
		World.Hero h = game.world.playing(conn);
		Fight f = null;
		List<byte[]> rounds;
		synchronized (this) {
			for (Fight g : fights.values()) {
				if (g.hero.code == code && g.conn != conn) {
					f = g;
				}
			}
			if (h == null || f == null || fights.containsKey(conn) || watched(conn) != null) {
				return;
			}
			rounds = new ArrayList<>(f.rounds);
			f.watchers.add(conn);
		}
		Fight fight = f;
		conn.send(START, fight::record);
		for (byte[] round : rounds) {
			conn.send(112, out -> out.write(round));
		}
	}

	/** The hero took a step: after enough steps on a map with encounters, monsters come. */
	void stepped(Conn conn, World.Hero hero) throws IOException {
		List<Kind> kinds;
		synchronized (this) {
			kinds = encounters.get(hero.area.id);
			if (kinds == null || encounterSteps <= 0 || fights.containsKey(conn)) {
				return;
			}
			int n = steps.getOrDefault(hero, 0) + 1;
			if (n < encounterSteps) {
				steps.put(hero, n);
				return;
			}
			steps.put(hero, 0);
		}
		Kind[] met = new Kind[1 + random.nextInt(3)];
		for (int i = 0; i < met.length; i++) {
			met[i] = kinds.get(random.nextInt(kinds.size()));
		}
		start(conn, met);
	}

	/** Starts a battle of the role's hero (played on some connection) against these monsters; null if it is not playing. */
	public Fight start(Roles.Role role, Kind... kinds) throws IOException {
		for (Conn c : game.server.pushes.clients()) {
			World.Hero h = game.world.playing(c);
			if (h != null && h.role == role) {
				return start(c, kinds);
			}
		}
		return null;
	}

	/** Starts a battle of the connection's hero against these monsters (the record goes out as {@link #START}). */
	public Fight start(Conn conn, Kind... kinds) throws IOException {
		World.Hero h = game.world.playing(conn);
		if (h == null || kinds.length == 0 || kinds.length > 5) {
			return null;
		}
		Fight f;
		synchronized (this) {
			if (fights.containsKey(conn)) {
				return null;
			}
			f = new Fight(conn, h, heroUnit(h, 1, game.combat.heroRank(h), null));
			int[] ranks = {5, 3, 7, 1, 9};
			for (int i = 0; i < kinds.length; i++) {
				Kind k = kinds[i];
				Unit m = new Unit(nextMonster++, k.name, 0, ranks[i], new int[] {k.body, 0, 0, 0, 0, 0, 0}, 0, k.level, k);
				m.hp = m.hpMax = k.hp;
				m.mp = m.mpMax = k.mp;
				m.attack = k.attack;
				m.defense = k.defense;
				m.magic = k.attack;
				m.speed = k.speed;
				f.units.add(m);
			}
			fights.put(conn, f);
		}
		Fight fight = f;
		conn.send(START, fight::record);
		fighting(h, true);
		return fight;
	}

	/**
	 * A duel (Combat): the connection's hero against another role, which fights on the monsters' side
	 * from its own numbers (its kind gives the experience of beating it: 10 a level).
	 */
	public Fight duel(Conn conn, World.Hero other) throws IOException {
		World.Hero h = game.world.playing(conn);
		if (h == null || other == null || other == h) {
			return null;
		}
		Fight f;
		synchronized (this) {
			if (fights.containsKey(conn)) {
				return null;
			}
			Roles.Role o = other.role;
			Kind k = new Kind(other.code, o.name, 0, o.level, other.hpMax(), other.mpMax(), 10 + 3 * o.level, 4 + 2 * o.level,
					8 + o.level, 10 * o.level, 0, 0, 0);
			Unit foe = heroUnit(other, 0, game.combat.heroRank(other) - 10, k);
			foe.role = true;
			f = new Fight(conn, h, heroUnit(h, 1, game.combat.heroRank(h), null));
			f.units.add(foe);
			fights.put(conn, f);
		}
		Fight fight = f;
		conn.send(START, fight::record);
		fighting(h, true);
		return fight;
	}

	/** A role's fighter, from its level and its HP and MP now. */
	private static Unit heroUnit(World.Hero h, int camp, int rank, Kind kind) {
		Roles.Role r = h.role;
		Unit u = new Unit(h.code, r.name, camp, rank, r.look.clone(), r.profession, r.level, kind);
		u.hpMax = h.hpMax();
		u.mpMax = h.mpMax();
		u.hp = Math.min(h.hp, u.hpMax);
		u.mp = Math.min(h.mp, u.mpMax);
		u.attack = 10 + 3 * r.level;
		u.defense = 4 + 2 * r.level;
		u.magic = 12 + 3 * r.level;
		u.speed = 8 + r.level;
		return u;
	}

	/** Whether this hero is fighting now (its own battle, or another's duel against it). */
	public synchronized boolean fighting(World.Hero hero) {
		for (Fight f : fights.values()) {
			if (f.hero == hero || f.unit(hero.code) != null) {
				return true;
			}
		}
		return false;
	}

	/** 110: the battle scene is up; the state of every unit goes back. */
	private void ready(Conn conn, DataInputStream in) throws IOException {
		state(conn, in);
	}

	/** 117: the state of every unit, as a script with no actions. */
	private void state(Conn conn, DataInputStream in) throws IOException {
		Fight f = fight(conn) != null ? fight(conn) : watched(conn);
		if (f == null) {
			return;
		}
		Script s = new Script();
		conn.send(117, out -> s.write(out, f.units));
	}

	/** 112: the last script has played: the next round's prompt, or the battle's end. */
	private void next(Conn conn, DataInputStream in) throws IOException {
		Fight f = fight(conn);
		if (f == null) {
			return;
		}
		if (f.end != null) {
			end(conn, f);
			return;
		}
		boolean items;
		synchronized (this) {
			if (f.choosing) {
				return;
			}
			f.choosing = true;
			f.round++;
			items = !potions(f.hero.role).isEmpty();
		}
		conn.send(111, out -> {
			out.writeByte(30);
			out.writeBoolean(true);
			out.writeBoolean(items);
			out.writeBoolean(true);
		});
	}

	/** The hero's choice for a round. */
	static class Choice {
		int action;
		int target;
		int item;
	}

	/** 111: the hero's turn; the round is fought and its script goes back. */
	private void turn(Conn conn, DataInputStream in) throws IOException {
		Choice c = new Choice();
		c.action = in.readByte();
		if (c.action == 31) {
			c.target = in.readInt();
		} else if (c.action == -10) {
			c.item = in.readInt();
			c.target = in.readInt();
		} else if (c.action == -11) {
			in.readByte();
		} else if (c.action != 0 && c.action != 2 && c.action != 15) {
			in.readByte();
			c.target = in.readInt();
			in.readByte();
		}
		Fight f = fight(conn);
		if (f == null) {
			return;
		}
		Script s;
		synchronized (this) {
			if (!f.choosing) {
				return;
			}
			f.choosing = false;
		}
		conn.send(115, out -> {
			out.writeInt(f.self.code);
			out.writeByte(1);
		});
		byte[] script;
		synchronized (this) {
			s = round(f, c);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			s.write(new DataOutputStream(bytes), f.units);
			script = bytes.toByteArray();
			f.rounds.add(script);
		}
		conn.send(112, out -> out.write(script));
		for (Conn w : f.watchers) {
			w.send(112, out -> out.write(script));
		}
	}

	/** One round: defending first, then the hero and the monsters by speed. */
	Script round(Fight f, Choice c) throws IOException {
		Script s = new Script();
		Unit self = f.self;
		if (c.action == -11) {
			Unit m = f.firstMonster();
			c.action = 31;
			c.target = m == null ? 0 : m.code;
		}
		if (c.action == 15) {
			self.defending = true;
			s.add(15).writeInt(self.code);
		}
		List<Unit> order = new ArrayList<>(f.units);
		order.sort((a, b) -> b.speed - a.speed);
		for (Unit u : order) {
			if (f.end != null || !u.alive()) {
				continue;
			}
			if (u == self) {
				act(f, s, c);
			} else if (self.alive()) {
				hit(s, 31, u, self, 100, true);
			}
			decide(f);
		}
		for (Unit u : f.units) {
			u.defending = false;
		}
		return s;
	}

	private void decide(Fight f) {
		if (f.end != null) {
			return;
		}
		if (!f.self.alive()) {
			f.end = End.LOST;
		} else if (f.firstMonster() == null) {
			f.end = End.WON;
		}
	}

	/** The hero's action. */
	private void act(Fight f, Script s, Choice c) throws IOException {
		Unit self = f.self;
		Unit target = f.unit(c.target);
		Spell spell = SPELLS.get(c.action);
		if (spell != null && self.mp < spell.mp) {
			spell = null;
			c.action = 31;
		}
		if (c.action == 31 || c.action == 7 || c.action == 18 || c.action == 20) {
			if (target == null || target.camp == self.camp || !target.alive()) {
				target = f.firstMonster();
			}
			if (target == null) {
				return;
			}
		}
		switch (c.action) {
			case 31:
				hit(s, 31, self, target, 100, true);
				break;
			case 7:
				self.mp -= spell.mp;
				hit(s, 7, self, target, 150, false);
				break;
			case 18:
			case 20:
				self.mp -= spell.mp;
				magic(s, c.action, spell, self, target, c.action == 18 ? 150 : 200);
				break;
			case 26:
				if (target == null || !target.alive()) {
					target = self;
				}
				self.mp -= spell.mp;
				recover(s, 1, self, target, self.magic * 2, true);
				break;
			case -10: {
				Items.Item held = Items.find(f.hero.role, c.item);
				if (held == null || !potions(f.hero.role).contains(held)) {
					return;
				}
				Item item = ITEMS.get(held.cost);
				if (target == null || target.camp != self.camp || !target.alive()) {
					target = self;
				}
				Items.take(f.hero.role, held, 1);
				recover(s, item.kind, self, target, item.amount, item.kind == 3);
				break;
			}
			case 2: {
				int top = 0;
				for (Unit m : f.monsters()) {
					if (m.alive()) {
						top = Math.max(top, m.level);
					}
				}
				int chance = Math.max(10, Math.min(95, 60 + 5 * (self.level - top)));
				if (random.nextInt(100) < chance) {
					s.add(-1).writeInt(self.code);
					f.end = End.ESCAPED;
				} else {
					s.add(-2).writeInt(self.code);
				}
				break;
			}
			default:
				// 0 (the countdown ran out), 15 (defending, done first) and unknown skills: nothing
				break;
		}
	}

	/** A blow (31 attack, 7 focused strike): power in percent of the attack; misses 5 in 100 if it may. */
	private void hit(Script s, int type, Unit a, Unit t, int power, boolean mayMiss) throws IOException {
		int style = 0;
		int variant = t.defending ? 2 : 0;
		int damage = 0;
		if (mayMiss && random.nextInt(100) < 5) {
			style = 2;
			variant = 1;
		} else {
			damage = Math.max(1, a.attack * power / 100 * (90 + random.nextInt(21)) / 100 - t.defense / 2);
			if (random.nextInt(100) < 10) {
				style = 1;
				damage = damage * 3 / 2;
			}
			if (t.defending) {
				damage = Math.max(1, damage / 2);
			}
			t.hp = Math.max(0, t.hp - damage);
		}
		DataOutputStream o = s.add(type);
		o.writeBoolean(false);
		o.writeByte(a.look[3] & 0xff);
		o.writeInt(a.code);
		o.writeInt(t.code);
		o.writeByte(style);
		o.writeByte(variant);
		o.writeInt(damage);
		o.writeBoolean(!t.alive());
		o.writeByte(0);
		o.writeInt(0);
	}

	/** A damage spell on one target (18 fire, 20 ice): power in percent of the caster's magic. */
	private void magic(Script s, int type, Spell spell, Unit a, Unit t, int power) throws IOException {
		int damage = Math.max(1, a.magic * power / 100 * (90 + random.nextInt(21)) / 100 - t.defense / 3);
		int style = 0;
		if (random.nextInt(100) < 10) {
			style = 1;
			damage = damage * 3 / 2;
		}
		t.hp = Math.max(0, t.hp - damage);
		DataOutputStream o = s.add(type);
		o.writeByte(spell.level);
		o.writeByte(0);
		o.writeInt(a.code);
		o.writeByte(1);
		o.writeInt(t.code);
		o.writeByte(style);
		o.writeByte(0);
		o.writeInt(damage);
		o.writeBoolean(!t.alive());
		o.writeByte(0);
	}

	/** Recovery (26): kind 1 the spell, 3 a red potion (HP), 4 a blue potion (MP). */
	private void recover(Script s, int kind, Unit a, Unit t, int amount, boolean hp) throws IOException {
		int gained;
		if (hp) {
			gained = Math.min(amount, t.hpMax - t.hp);
			t.hp += gained;
		} else {
			gained = Math.min(amount, t.mpMax - t.mp);
			t.mp += gained;
		}
		DataOutputStream o = s.add(26);
		o.writeByte(kind);
		o.writeByte(0);
		o.writeInt(a.code);
		o.writeByte(1);
		o.writeInt(t.code);
		o.writeInt(gained);
	}

	/** The battle is over and its last script has played: results, rewards, back to the map. */
	private void end(Conn conn, Fight f) throws IOException {
		World.Hero h = f.hero;
		Roles.Role r = h.role;
		int exp = 0;
		int gold = 0;
		int prestige = 0;
		List<Item> drops = new ArrayList<>();
		List<Integer> levels = new ArrayList<>();
		synchronized (this) {
			if (fights.get(conn) != f) {
				return;
			}
			fights.remove(conn);
			for (Conn w : f.watchers) {
				World.Hero wh = game.world.playing(w);
				if (wh != null) {
					w.send(27, out -> mapInfo(out, wh));
				}
			}
			f.watchers.clear();
			h.hp = f.self.hp;
			h.mp = f.self.mp;
			if (f.end == End.WON) {
				for (Unit m : f.monsters()) {
					exp += m.kind.exp;
					gold += m.kind.gold;
					prestige++;
					if (m.kind.drop != 0 && random.nextInt(100) < m.kind.dropChance) {
						drops.add(ITEMS.get(m.kind.drop));
					}
				}
				synchronized (game.roles) {
					r.money += gold;
					r.prestige += prestige;
					r.exp += exp;
					while (r.exp >= r.nextExp && r.level < 127) {
						r.exp -= r.nextExp;
						r.level++;
						r.nextExp = 100 * r.level;
						levels.add((int) r.level);
					}
				}
				if (!levels.isEmpty()) {
					h.hp = h.hpMax();
					h.mp = h.mpMax();
				}
			} else if (f.end == End.LOST) {
				h.hp = Math.max(1, h.hpMax() / 10);
				h.col = h.area.startCol;
				h.row = h.area.startRow;
			}
		}
		if (f.end == End.WON) {
			int e = exp;
			int g = gold;
			int p = prestige;
			Sheets.Sheet sheet = game.sheets.sheet(r);
			long bonus;
			synchronized (game.sheets) {
				bonus = sheet.expRate > 1 ? Math.max(0, sheet.expEnd - System.currentTimeMillis()) : 0;
			}
			conn.send(208, out -> out.writeByte(2));
			conn.send(142, out -> {
				out.writeInt(e);
				out.writeLong(bonus);
				out.writeInt(g);
			});
			conn.send(139, out -> out.writeInt(p));
			for (Item item : drops) {
				Items.Item given = Items.item(1, item.id, item.name, 1, 10, item.icon);
				given.colorR = 2;
				given.rank2 = item.quality;
				game.items.give(null, r, given);
				conn.send(140, out -> {
					out.writeInt(item.id);
					out.writeByte(1);
					out.writeUTF(item.name);
					out.writeInt(1);
					out.writeByte(item.quality);
					out.writeByte(1);
				});
			}
			conn.send(27, out -> mapInfo(out, h));
			List<Integer> beaten = new ArrayList<>();
			for (Unit m : f.monsters()) {
				beaten.add(m.kind.id);
			}
			for (Won w : won) {
				w.won(conn, r, beaten);
			}
			for (int level : levels) {
				conn.send(145, out -> {
					out.writeByte(3);
					out.writeInt(h.code);
					out.writeByte(level);
					out.writeShort(h.hp);
					out.writeShort(h.hpMax());
					out.writeShort(h.mp);
					out.writeShort(h.mpMax());
				});
				// the level-up dialog (app/reward/LevelUpDialog): the numbers before and after
				conn.send(145, out -> {
					out.writeByte(6);
					for (int l : new int[] {level - 1, level}) {
						out.writeInt(l);
						for (int v : new int[] {100 + 20 * l, 50 + 10 * l, 10 + 3 * l, 4 + 2 * l, 12 + 3 * l, 0, 8 + l, 0}) {
							out.writeInt(v);
						}
					}
				});
			}
		} else if (f.end == End.LOST) {
			conn.send(208, out -> out.writeByte(1));
			conn.send(76, out -> mapInfo(out, h));
		} else {
			conn.send(27, out -> mapInfo(out, h));
		}
		fighting(h, false);
	}

	private static void mapInfo(DataOutputStream out, World.Hero h) throws IOException {
		World.Area a = h.area;
		out.writeByte(a.type);
		out.writeInt(a.id);
		out.writeByte(a.cols);
		out.writeByte(a.rows);
		out.writeByte(a.sheet);
		out.writeByte(h.col);
		out.writeByte(h.row);
	}

	/** 118: a watcher leaves the battle; the map it is on goes back. */
	private void leave(Conn conn, DataInputStream in) throws IOException {
		World.Hero h = game.world.playing(conn);
		if (h == null || fight(conn) != null) {
			return;
		}
		Fight f = watched(conn);
		if (f != null) {
			f.watchers.remove(conn);
		}
		conn.send(27, out -> mapInfo(out, h));
	}

	/** 42: the skills and spells the hero knows, with their MP cost. */
	private void spells(Conn conn, DataInputStream in) throws IOException {
		conn.send(42, out -> {
			out.writeByte(SPELLS.size());
			for (Spell sp : SPELLS.values()) {
				out.writeShort(sp.id);
				out.writeUTF(sp.name);
				out.writeShort(0);
				out.writeByte(sp.level);
				out.writeShort(sp.mp);
				out.writeByte(0);
				out.writeShort(0);
				out.writeShort(0);
			}
			out.writeByte(0);
			out.writeInt(0);
			out.writeInt(0);
		});
	}

	/** 72: the potions in the hero's bag. */
	private void items(Conn conn, DataInputStream in) throws IOException {
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		List<Items.Item> held = potions(h.role);
		conn.send(72, out -> {
			out.writeByte(held.size());
			for (Items.Item item : held) {
				out.writeInt(item.levelValue);
				out.writeByte(item.mode);
				out.writeByte(item.cost);
				out.writeUTF(item.name);
				out.writeByte(item.xpValue);
				out.writeInt(item.spriteOffset);
				out.writeByte(item.rank2);
			}
		});
	}

	/** -49: the client's report of a battle it could not set up or play; printed. */
	private void report(Conn conn, DataInputStream in) throws IOException {
		int kind = in.readByte();
		StringBuilder b = new StringBuilder("stand-in game server: client battle report " + kind + ":");
		if (kind == 1) {
			b.append(' ').append(in.readUTF()).append(' ').append(in.readUTF());
			for (int n = in.readInt(); n > 0; n--) {
				b.append("\n  at ").append(in.readUTF());
			}
		} else if (kind == 3) {
			b.append(" units sent ").append(in.readByte()).append(", built ").append(in.readByte());
		} else if (kind == 4 && in.available() > 0) {
			b.append(' ').append(in.readUTF());
		}
		System.out.println(b);
	}
}
