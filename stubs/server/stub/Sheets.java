// Stand-in for the game's server: the hero's sheet, equipment, skills and buffs.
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
 * What each role has on its character sheet, as the client's character screens write and read it:
 * app/career/ui/HeroScreen with app/game/RoleDetail and ui/hud/panel/PortraitPanel (-128, -36, 41,
 * 43, 31, 64; its equip 30 is stub.Items'), app/screen/BuffStatusScreen (55).
 * <pre>
 * -128 (nothing)            -> 128 byte level, byte n mercenaries (int id, byte m, m x int look,
 *                              byte in battle, byte 0), n x byte stars
 * -105 (nothing)            -> 151 byte 0, byte n, n x mercenary (below)
 * (a battle won, a 草原狼 beaten; shown after the next 19 or 23, back on the map)
 *                           -> 39 int price 0, byte mercenaries, byte places, byte mercenaries,
 *                              byte places, boolean 0, mercenary record (BattleSetupReply's):
 *                              one offers to join (HireScreen)
 * 45  byte 0                -> 45 byte 0 hired, 1 nothing offered, 4 no place left, then
 *                              47 byte places, byte n, n x (byte fights, int id, UTF name, byte
 *                              level, byte stars, UTF "", UTF profession name, int exp, int 0,
 *                              byte n, n x int look, 16 x short, byte 0, 6 x short): the camp and
 *                              the one offered (app/reward/MercenaryScreen)
 * 48  (nothing)             -> the offer is refused (no answer)
 * -127 (nothing)            -> 129 byte mercenaries fighting, byte most that may fight
 *                              (mostInBattle, 3)
 * -103 int id               -> 153 byte 0 it now fights (or no longer), 1 the most already fight,
 *                              2 one of its kind fights already, 3 no such mercenary; no answer
 *                              for the one just hired (HireScreen sends it to fight, expecting none)
 * -102 int id               -> 154 byte 0, int id dismissed | byte 1 no such mercenary
 * mercenary: byte locked, int id, int kind, UTF name, byte level, byte stars, UTF profession
 *   name, byte quality, byte n, n x int look, short attack, short defense, short evasion,
 *   short accuracy
 * -36 byte 0|1, int role    -> 220 byte 0, the role's record (below), or byte 1: no such role;
 *                              the role may be one of the hero's mercenaries (its id)
 * 43  UTF role name         -> 43 byte 0, UTF name, byte level, byte profession, 14 x short
 *                              (attributes), byte 6, 6 x worn slot (byte 0 empty | byte 1, byte
 *                              slot, byte kind, UTF name, int price, byte refine, byte bound, byte
 *                              holes, byte level, byte strengthen, byte quality, int id, byte
 *                              enhance, 14 x short bonus (attack 7th, defense 9th), short
 *                              wear, short wear most)
 * 36  int mercenary id      -> 36 byte 0, UTF name, UTF profession name, byte level, 14 x short
 *                              (attributes as 43's bonus: attack 7th, defense 9th, accuracy 11th,
 *                              evasion 12th), byte n, n x worn piece (int id, UTF name, byte
 *                              quality, byte level, int price, byte enhance, byte 0, short wear,
 *                              byte flags, byte holes, 14 x short bonus as 43's, byte kind, short 0,
 *                              short wear most; Mercenary.equipped, stub.Items 37 and 38) | byte 1: not
 *                              one of the hero's
 * 31  byte slot             -> 31 byte 0 taken off into the bag, 2 nothing worn there, 3 bag full
 * 64  byte 0 | byte 1, int role
 *                           -> 64 byte 0|1, int 0 (no fashions)
 * -35 (nothing)            -> 221 byte jobs, byte most jobs, byte life skills, byte most life
 *                              skills, int prestige
 * 69  (nothing)             -> 69 byte n, n x learnt job but the current (byte id, byte level, UTF
 *                              name, int 0, int 0, short points, short level needed, short most
 *                              level, short 0); byte n, n x job to take up (byte id, UTF name,
 *                              short level needed, short 0); byte n, n x locked job (byte id, UTF
 *                              name, byte level needed, byte order, short level needed, short 0);
 *                              the current job (as a learnt one)
 * -89 byte 0                -> 167 byte 0, int job points
 * -89 byte 1, byte job, int points
 *                           -> 167 byte 1, byte 0 spent on the job's level, 1 not learnt, 2 too
 *                              few points, 3 past the most level
 * -89 byte 2, byte job      -> 167 byte 2, byte 0, int gems to forget it | byte 1 (the current job)
 * -89 byte 3, byte job      -> 167 byte 3, byte 0 forgotten, 1 cannot, 2 too few gems
 * 78  byte job              -> 78 byte 0 now the role's job (learnt if new), 1 locked or unknown,
 *                              2 already the most jobs
 * 125 byte 0                -> 125 byte 0, byte n, n x life skill (byte id, byte level, int
 *                              progress, int progress to the next level)
 * 95  (nothing)             -> 95 short 0 (no formula counts)
 * 123 int trainer (NPC code)
 *                           -> 123 int trainer, UTF "", byte n, n x (int skill, short skill (its
 *                              skill.dat entry), int price in gold): the trainer's skills not
 *                              learnt yet
 * 122 int trainer, int skill, byte 0
 *                           -> 122 byte 0 learnt (the gold paid; then 132 int money, int gems),
 *                              1 not taught here, 2 learnt already, 3 too little gold
 * 120 (the skill screen is up; no answer)
 * 77  UTF role name         -> 77 byte 0, int rank, byte 0, UTF rank name, byte 0, byte 0, int 0,
 *                              then byte 1, byte 0, UTF next rank, byte 0, byte 0, int prestige it
 *                              needs | byte 0 (the highest rank)
 * 96  byte 3                -> 96 byte 3, byte 0 risen a rank (the prestige paid), 10 the highest
 *                              already, 11 too little prestige
 * 79  (nothing)             -> 79 byte n, n x rune (short id, byte m, m x short slot now in force,
 *                              byte 1, boolean unlocked): the client's rune.dat runes
 * 108 byte 1, short rune    -> 108 byte 1, byte 0, int gems to unlock it | byte 1 no such rune
 * 108 byte 2, short rune    -> 108 byte 2, byte 0 unlocked (gems paid), 1 no such rune, 2 too
 *                              few gems
 * role record (as app/reward/CharacterInfoScreen reads it): int gems, int money, UTF peerage,
 *   UTF name, int code, byte profession, int mercenary places, int level, UTF "", byte quality,
 *   byte reincarnation, int exp, int exp to the next level, int hp, int hp max, int mp, int mp
 *   max, byte 7, 7 x int look, 10 x short (attack, magic attack, defense, magic defense,
 *   critical %, 0, accuracy, evasion, 0, 0), 6 x int (strength, stamina, spirit, intellect,
 *   agility, luck), 8 x short 0, 4 x int (earth, water, fire, wind), 4 x int 0, byte jobs, byte
 *   most jobs, byte 0, byte 0, int 0, int prestige, int 0, int 0, int 0, byte 0, byte 0, short n,
 *   n x short skill learnt, byte 0, int hp max, 12 x short (the six attributes, 0 ...), byte level
 * </pre>
 * The bag and what is worn are the role's ({@link Roles.Role#bag}, {@link Roles.Role#equipped},
 * stub.Items); the numbers grow with the level and with what is worn.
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
		/** Jobs learnt (id -> job level), the role's own job among them; points to spend on them. */
		public final Map<Integer, Integer> jobs = new LinkedHashMap<>();
		public int jobPoints = 3;
		/** Runes unlocked (rune.dat ids). */
		public final java.util.Set<Integer> runes = new java.util.LinkedHashSet<>();
		/** Skills learnt (skill.dat ids). */
		public final java.util.Set<Integer> skills = new java.util.LinkedHashSet<>();
		/** Life skills (id 11..15 -> {level, progress}); a new role knows the first (11). */
		public final Map<Integer, int[]> lifeSkills = new LinkedHashMap<>();
		/** Element attributes raised at reincarnations (stub.Reincarnation): wind, fire, water, earth. */
		public final int[] elements = new int[4];
		/** Reincarnation rewards claimed (their ids); zodiac souls won so far. */
		public final java.util.Set<Integer> rebirthRewards = new java.util.HashSet<>();
		public int soulsWon;
		/** The spirit attached (stub.Spirits). */
		public final Spirits.Spirit spirit = new Spirits.Spirit();
	}

	private final Game game;
	private final Map<Roles.Role, Sheet> sheets = new HashMap<>();

	public Sheets(Game game) {
		this.game = game;
		game.commands.put(55, this::buffs);
		game.commands.put(-128, this::mercenaries);
		game.commands.put(-105, this::mercenaryList);
		game.commands.put(45, this::hire);
		game.commands.put(48, this::refuse);
		game.commands.put(-127, this::inBattleCount);
		game.commands.put(-103, this::deploy);
		game.commands.put(-102, this::dismiss);
		game.battle.won.add(this::offer);
		for (int map : new int[] {19, 23}) {
			Game.Command given = game.commands.get(map);
			game.commands.put(map, (conn, in) -> {
				given.answer(conn, in);
				showOffer(conn);
			});
		}
		game.commands.put(-36, this::record);
		game.commands.put(43, this::worn);
		game.commands.put(36, this::mercenaryWorn);
		game.commands.put(31, this::takeOff);
		game.commands.put(64, this::fashions);
		game.commands.put(-35, this::careerPoints);
		game.commands.put(69, this::jobs);
		game.commands.put(78, this::changeJob);
		game.commands.put(125, this::lifeSkills);
		game.commands.put(95, (conn, in) -> conn.send(95, out -> out.writeShort(0)));
		game.commands.put(123, this::teachable);
		game.commands.put(122, this::learn);
		game.commands.put(120, (conn, in) -> { });
		game.commands.put(79, this::runes);
		game.commands.put(77, this::peerage);
		SubCommands.of(game, 96).subs.put(3, this::riseRank);
		SubCommands rune = SubCommands.of(game, 108);
		rune.subs.put(1, this::runePrice);
		rune.subs.put(2, this::unlockRune);
		SubCommands points = SubCommands.of(game, -89);
		points.subs.put(0, this::jobPoints);
		points.subs.put(1, this::spendPoints);
		points.subs.put(2, this::forgetCost);
		points.subs.put(3, this::forget);
	}

	/**
	 * Jobs one may take up at once; a job's most level; the jobs open to all (1..5; 6..10 need a
	 * level; 11..15 are the life skills), as ResourceHelper.getProfessionName names them.
	 */
	public static final int MOST_JOBS = 3;
	public static final int MOST_JOB_LEVEL = 10;
	public static final int OPEN_JOBS = 5;
	public static final int JOBS = 10;

	/** The role's sheet, made on first use. */
	public synchronized Sheet sheet(Roles.Role role) {
		Sheet s = sheets.get(role);
		if (s == null) {
			s = new Sheet();
			s.jobs.put((int) role.profession, 1);
			s.lifeSkills.put(11, new int[] {1, 0});
			sheets.put(role, s);
		}
		return s;
	}

	/** The level a job needs: none for the open ones, then 10 more for each. */
	public static int jobLevelNeeded(int job) {
		return job <= OPEN_JOBS ? 1 : 10 * (job - OPEN_JOBS);
	}

	/** The slot a kind of equipment is worn in, or -1 (the client's ResourceHelper.getCategoryLevel). */
	public static int slot(int kind) {
		if (kind >= 1 && kind <= 9) {
			return 0;
		}
		if (kind >= 10 && kind <= 13) {
			return 3;
		}
		if (kind == 14 || kind == 15) {
			return 1;
		}
		if (kind == 16 || kind == 17) {
			return 2;
		}
		if (kind == 18 || kind == 19) {
			return 4;
		}
		if (kind >= 20 && kind <= 23) {
			return 5;
		}
		return -1;
	}

	/** The piece worn in this slot, or null. */
	public static Items.Item worn(Roles.Role r, int slot) {
		synchronized (r) {
			for (Items.Item i : r.equipped) {
				if (slot(i.kind) == slot) {
					return i;
				}
			}
		}
		return null;
	}

	/**
	 * The role's fourteen attributes (strength, agility, intellect, stamina, spirit, luck, attack,
	 * magic attack, defense, magic defense, accuracy, evasion, critical, resilience): its level's,
	 * with the attack and defense of what it wears.
	 */
	public int[] attributes(Roles.Role role) {
		return attributes(role, role.level, role.reincarnation);
	}

	/** The numbers at a level after so many reincarnations (each adds 10 to the first six), with what is worn. */
	public int[] attributes(Roles.Role role, int l, int reincarnation) {
		int[] a = {10 + 2 * l, 8 + 2 * l, 8 + 2 * l, 10 + 2 * l, 5 + l, 5 + l, 10 + 3 * l, 8 + 2 * l, 5 + 2 * l, 4 + l, 20 + l, 10 + l, 5, 5};
		for (int i = 0; i < 6; i++) {
			a[i] += 10 * reincarnation;
		}
		synchronized (role) {
			for (Items.Item i : role.equipped) {
				a[6] += i.attack;
				a[8] += i.defense;
			}
		}
		return a;
	}

	private Roles.Role playing(Conn conn) {
		World.Hero h = game.world.playing(conn);
		return h == null ? null : h.role;
	}

	/** -128: the hero's mercenaries. */
	private void mercenaries(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		List<Roles.Mercenary> list;
		synchronized (r) {
			list = new ArrayList<>(r.mercenaries);
		}
		int level = r.level;
		conn.send(128, out -> {
			out.writeByte(level);
			out.writeByte(list.size());
			for (Roles.Mercenary m : list) {
				out.writeInt(m.id);
				out.writeByte(m.look.length);
				for (int l : m.look) {
					out.writeInt(l);
				}
				out.writeByte(m.inBattle ? 1 : 0);
				out.writeByte(0);
			}
			for (Roles.Mercenary m : list) {
				out.writeByte(m.stars);
			}
		});
	}

	/** -105: the hero's mercenaries with their numbers. */
	private void mercenaryList(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		List<Roles.Mercenary> list;
		synchronized (r) {
			list = new ArrayList<>(r.mercenaries);
		}
		conn.send(151, out -> {
			out.writeByte(0);
			out.writeByte(list.size());
			for (Roles.Mercenary m : list) {
				writeMercenary(out, m);
			}
		});
	}

	/** A mercenary as 151 and 39 carry it. */
	static void writeMercenary(DataOutputStream out, Roles.Mercenary m) throws IOException {
		out.writeByte(m.locked ? 1 : 0);
		out.writeInt(m.id);
		out.writeInt(m.kind);
		out.writeUTF(m.name);
		out.writeByte(m.level);
		out.writeByte(m.stars);
		out.writeUTF(PROFESSIONS[Math.max(0, Math.min(PROFESSIONS.length - 1, m.profession))]);
		out.writeByte(m.quality);
		out.writeByte(m.look.length);
		for (int l : m.look) {
			out.writeInt(l);
		}
		out.writeShort(m.attack);
		out.writeShort(m.defense);
		out.writeShort(m.evasion);
		out.writeShort(m.accuracy);
	}

	/** How many mercenaries may fight beside the hero at once. */
	public int mostInBattle = 3;

	/** -127: how many mercenaries fight, of how many may. */
	private void inBattleCount(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		int n = 0;
		synchronized (r) {
			for (Roles.Mercenary m : r.mercenaries) {
				n += m.inBattle ? 1 : 0;
			}
		}
		int fighting = n;
		conn.send(129, out -> {
			out.writeByte(fighting);
			out.writeByte(mostInBattle);
		});
	}

	/** -103 int id: a mercenary goes to fight, or stays back if it fights. */
	private void deploy(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		int status = 3;
		synchronized (r) {
			Roles.Mercenary m = mercenary(r, id);
			if (m != null && m.inBattle) {
				m.inBattle = false;
				status = 0;
			} else if (m != null) {
				int n = 0;
				boolean sameKind = false;
				for (Roles.Mercenary o : r.mercenaries) {
					if (o.inBattle) {
						n++;
						sameKind |= o.kind == m.kind;
					}
				}
				status = n >= mostInBattle ? 1 : sameKind ? 2 : 0;
				m.inBattle = status == 0;
			}
		}
		boolean joined;
		synchronized (this) {
			joined = Integer.valueOf(id).equals(joining.remove(r));
		}
		int answer = status;
		if (!joined) {
			conn.send(153, out -> out.writeByte(answer));
		}
	}

	/** -102 int id: a mercenary is dismissed. */
	private void dismiss(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		boolean gone;
		synchronized (r) {
			Roles.Mercenary m = mercenary(r, id);
			gone = m != null && r.mercenaries.remove(m);
		}
		conn.send(154, out -> {
			out.writeByte(gone ? 0 : 1);
			if (gone) {
				out.writeInt(id);
			}
		});
	}

	static Roles.Mercenary mercenary(Roles.Role r, int id) {
		for (Roles.Mercenary m : r.mercenaries) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	/** A mercenary's whole record, as the client's BattleSetupReply.parseBattleInfo reads it. */
	static void writeRecord(DataOutputStream out, Roles.Mercenary m) throws IOException {
		writeRecord(out, m, true);
	}

	/** The record; without the second innate list as app/fusion/screen/FusionScreen2 reads it. */
	static void writeRecord(DataOutputStream out, Roles.Mercenary m, boolean secondInnate) throws IOException {
		out.writeInt(m.id);
		out.writeInt(m.kind);
		out.writeUTF(m.name);
		out.writeByte(m.look.length);
		for (int l : m.look) {
			out.writeInt(l);
		}
		for (int i = 0; i < 6; i++) {
			out.writeInt(attribute(m));
		}
		out.writeUTF("");
		out.writeUTF(PROFESSIONS[Math.max(0, Math.min(PROFESSIONS.length - 1, m.profession))]);
		out.writeByte(m.quality);
		out.writeByte(m.level);
		out.writeInt(m.exp);
		out.writeInt(0);
		out.writeInt(life(m));
		out.writeInt(life(m));
		out.writeInt(magic(m));
		out.writeInt(magic(m));
		short[] shorts = {m.attack, 0, m.defense, 0, m.accuracy, m.evasion, 0};
		for (short v : shorts) {
			out.writeShort(v);
		}
		for (int i = 0; i < 9; i++) {
			out.writeInt(0);
		}
		out.writeByte(0);
		out.writeByte(0);
		out.writeShort(0);
		out.writeByte(0);
		if (secondInnate) {
			out.writeShort(0);
		}
		for (short g : m.growth) {
			out.writeShort(g);
		}
		out.writeByte(m.level);
		for (int i = 0; i < 4; i++) {
			out.writeInt(0);
		}
		out.writeByte(m.stars);
	}

	/** A mercenary's six attributes (each the same), its most life and magic: its level's, as its sheet (-36) shows them. */
	static int attribute(Roles.Mercenary m) {
		return 5 + m.level;
	}

	static int life(Roles.Mercenary m) {
		return 80 + 20 * m.level;
	}

	static int magic(Roles.Mercenary m) {
		return 40 + 10 * m.level;
	}

	/** Profession names by id, as the client's ResourceHelper.professionNameToId reads them. */
	static final String[] PROFESSIONS = {"", "旅行者", "战士", "圣骑士", "游侠", "魔法师", "牧师", "术士"};

	/** Mercenaries that offer to join after a won battle, in turn. */
	static final Object[][] OFFERS = {{10001, "阿伦", 1, 1}, {10002, "贝拉", 2, 2}, {10003, "卡洛", 3, 3}};
	/** The mercenary each hero is offered and has not answered yet. */
	private final Map<Roles.Role, Roles.Mercenary> offers = new HashMap<>();
	/** The mercenary each hero has just hired: HireScreen sends it to fight (-103) with no handler for 153. */
	private final Map<Roles.Role, Integer> joining = new HashMap<>();

	/** Roles whose offer is made and not yet shown: it is shown once the hero is back on the map. */
	private final java.util.Set<Roles.Role> due = new java.util.HashSet<>();

	/** After a won battle where a 草原狼 was beaten, a mercenary offers to join, unless one is waiting for an answer. */
	private void offer(Conn conn, Roles.Role r, List<Integer> monsters) throws IOException {
		if (!monsters.contains(Battle.WOLF.id)) {
			return;
		}
		synchronized (this) {
			if (offers.containsKey(r)) {
				return;
			}
			int count;
			synchronized (r) {
				count = r.mercenaries.size();
			}
			Object[] o = OFFERS[count % OFFERS.length];
			Roles.Mercenary m = new Roles.Mercenary((Integer) o[0], (String) o[1]);
			m.profession = (byte) (int) (Integer) o[2];
			// quality 3: a soul body (stub.Spirits attaches those)
			m.quality = (byte) (int) (Integer) o[3];
			m.level = r.level;
			offers.put(r, m);
			due.add(r);
		}
	}

	/** Back on the map (19 or 23 after the battle): the offer made is shown (39). */
	private void showOffer(Conn conn) throws IOException {
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		Roles.Mercenary m;
		synchronized (this) {
			if (!due.remove(r)) {
				return;
			}
			m = offers.get(r);
		}
		int count;
		synchronized (r) {
			count = r.mercenaries.size();
		}
		int places = r.mercenaryPlaces;
		conn.send(39, out -> {
			out.writeInt(0);
			out.writeByte(count);
			out.writeByte(places);
			out.writeByte(count);
			out.writeByte(places);
			out.writeBoolean(false);
			writeRecord(out, m);
		});
	}

	/** 45 byte 0: take the mercenary offered. */
	private void hire(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		int status;
		synchronized (this) {
			Roles.Mercenary m = offers.get(r);
			synchronized (r) {
				if (m == null) {
					status = 1;
				} else if (r.mercenaries.size() >= r.mercenaryPlaces) {
					status = 4;
				} else {
					r.mercenaries.add(m);
					offers.remove(r);
					joining.put(r, m.id);
					status = 0;
				}
			}
		}
		conn.send(45, out -> out.writeByte(status));
		if (status == 4) {
			full(conn, r);
		}
	}

	/**
	 * 47: the camp is full. The mercenaries and the one offered, as app/reward/MercenaryScreen
	 * reads them; that screen gives the offer up or opens the shop for more places.
	 */
	private void full(Conn conn, Roles.Role r) throws IOException {
		List<Roles.Mercenary> camp;
		synchronized (this) {
			synchronized (r) {
				camp = new ArrayList<>(r.mercenaries);
			}
			if (offers.get(r) != null) {
				camp.add(offers.get(r));
			}
		}
		int places = r.mercenaryPlaces;
		conn.send(47, out -> {
			out.writeByte(places);
			out.writeByte(camp.size());
			for (Roles.Mercenary m : camp) {
				out.writeByte(m.inBattle ? 1 : 0);
				out.writeInt(m.id);
				out.writeUTF(m.name);
				out.writeByte(m.level);
				out.writeByte(m.stars);
				out.writeUTF("");
				out.writeUTF(PROFESSIONS[Math.max(0, Math.min(PROFESSIONS.length - 1, m.profession))]);
				out.writeInt(m.exp);
				out.writeInt(0);
				out.writeByte(m.look.length);
				for (int l : m.look) {
					out.writeInt(l);
				}
				for (int i = 0; i < 4; i++) {
					out.writeShort(5 + m.level);
				}
				out.writeShort(m.attack);
				out.writeShort(m.attack);
				out.writeShort(m.defense);
				out.writeShort(m.defense);
				out.writeShort(0);
				out.writeShort(0);
				for (int i = 0; i < 6; i++) {
					out.writeShort(0);
				}
				out.writeByte(0);
				for (int i = 0; i < 6; i++) {
					out.writeShort(0);
				}
			}
		});
	}

	/** 48: the mercenary offered is refused. */
	private void refuse(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = playing(conn);
		if (r != null) {
			synchronized (this) {
				offers.remove(r);
				due.remove(r);
			}
		}
	}

	/** -36: a role's record (the hero's own; others are not known here). */
	private void record(Conn conn, DataInputStream in) throws IOException {
		in.readByte();
		int code = in.readInt();
		World.Hero h = game.world.playing(conn);
		Roles.Mercenary hired = null;
		if (h != null && h.code != code) {
			synchronized (h.role) {
				hired = mercenary(h.role, code);
			}
		}
		if (h == null || h.code != code && hired == null) {
			conn.send(220, out -> out.writeByte(1));
			return;
		}
		if (hired != null) {
			mercenaryRecord(conn, h, hired);
			return;
		}
		Roles.Role r = h.role;
		int[] a = attributes(r);
		List<Integer> learnt;
		int[] elements;
		int jobs;
		synchronized (this) {
			Sheet sheet = sheet(r);
			learnt = new ArrayList<>(sheet.skills);
			elements = sheet.elements.clone();
			jobs = sheet.jobs.size();
		}
		{
			conn.send(220, out -> {
				out.writeByte(0);
				out.writeInt(r.gems);
				out.writeInt((int) r.money);
				out.writeUTF(r.knighthood);
				out.writeUTF(r.name);
				out.writeInt(h.code);
				out.writeByte(r.profession);
				out.writeInt(3 + r.level / 10);
				out.writeInt(r.level);
				out.writeUTF("");
				out.writeByte(0);
				out.writeByte(r.reincarnation);
				out.writeInt(r.exp);
				out.writeInt(r.nextExp);
				out.writeInt(h.hp);
				out.writeInt(h.hpMax());
				out.writeInt(h.mp);
				out.writeInt(h.mpMax());
				out.writeByte(r.look.length);
				for (int part : r.look) {
					out.writeInt(part);
				}
				short[] shorts = {(short) a[6], (short) a[7], (short) a[8], (short) a[9], (short) a[12], 0, (short) a[10], (short) a[11], 0, 0};
				for (short v : shorts) {
					out.writeShort(v);
				}
				int[] six = {a[0], a[3], a[4], a[2], a[1], a[5]};
				for (int v : six) {
					out.writeInt(v);
				}
				for (int i = 0; i < 8; i++) {
					out.writeShort(0);
				}
				for (int i = 3; i >= 0; i--) {
					out.writeInt(elements[i]);
				}
				for (int i = 0; i < 4; i++) {
					out.writeInt(0);
				}
				out.writeByte(jobs);
				out.writeByte(MOST_JOBS);
				out.writeByte(0);
				out.writeByte(0);
				out.writeInt(0);
				out.writeInt(r.prestige);
				out.writeInt(0);
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(0);
				out.writeByte(0);
				out.writeShort(learnt.size());
				for (int k : learnt) {
					out.writeShort(k);
				}
				out.writeByte(0);
				out.writeInt(h.hpMax());
				for (int i = 0; i < 12; i++) {
					out.writeShort(i < 6 ? a[i] : 0);
				}
				out.writeByte(r.level);
			});
		}
	}

	/** -36 for one of the hero's mercenaries: the role record with its numbers. */
	private void mercenaryRecord(Conn conn, World.Hero h, Roles.Mercenary m) throws IOException {
		conn.send(220, out -> {
			out.writeByte(0);
			out.writeInt(0);
			out.writeInt(0);
			out.writeUTF("");
			out.writeUTF(m.name);
			out.writeInt(m.id);
			out.writeByte(m.profession);
			out.writeInt(0);
			out.writeInt(m.level);
			out.writeUTF("");
			out.writeByte(m.quality);
			out.writeByte(0);
			out.writeInt(m.exp);
			out.writeInt(0);
			out.writeInt(life(m));
			out.writeInt(life(m));
			out.writeInt(magic(m));
			out.writeInt(magic(m));
			out.writeByte(m.look.length);
			for (int part : m.look) {
				out.writeInt(part);
			}
			short[] shorts = {m.attack, 0, m.defense, 0, 0, 0, m.accuracy, m.evasion, 0, 0};
			for (short v : shorts) {
				out.writeShort(v);
			}
			for (int i = 0; i < 6; i++) {
				out.writeInt(attribute(m));
			}
			for (int i = 0; i < 8; i++) {
				out.writeShort(0);
			}
			for (int i = 0; i < 8; i++) {
				out.writeInt(0);
			}
			for (int i = 0; i < 4; i++) {
				out.writeByte(0);
			}
			for (int i = 0; i < 5; i++) {
				out.writeInt(0);
			}
			out.writeByte(0);
			out.writeByte(0);
			out.writeShort(0);
			out.writeByte(0);
			out.writeInt(life(m));
			for (int i = 0; i < 12; i++) {
				out.writeShort(i < 6 ? attribute(m) : 0);
			}
			out.writeByte(m.level);
		});
	}

	/** 43: what the hero wears. */
	private void worn(Conn conn, DataInputStream in) throws IOException {
		in.readUTF();
		Roles.Role r = playing(conn);
		if (r == null) {
			conn.send(43, out -> out.writeByte(1));
			return;
		}
		int[] a = attributes(r);
		{
			Items.Item[] worn = new Items.Item[6];
			for (int slot = 0; slot < worn.length; slot++) {
				worn[slot] = worn(r, slot);
			}
			conn.send(43, out -> {
				out.writeByte(0);
				out.writeUTF(r.name);
				out.writeByte(r.level);
				out.writeByte(r.profession);
				for (int v : a) {
					out.writeShort(v);
				}
				out.writeByte(worn.length);
				for (int slot = 0; slot < worn.length; slot++) {
					Items.Item i = worn[slot];
					if (i == null) {
						out.writeByte(0);
						continue;
					}
					out.writeByte(1);
					out.writeByte(slot);
					out.writeByte(i.kind);
					out.writeUTF(i.name);
					out.writeInt(i.unitId);
					out.writeByte(0);
					out.writeByte(i.colorR);
					out.writeByte(0);
					out.writeByte(i.maxLevel);
					out.writeByte(i.rank);
					out.writeByte(i.rank2);
					out.writeInt(i.levelValue);
					out.writeByte(0);
					for (int b = 0; b < 14; b++) {
						out.writeShort(b == 6 ? i.attack : b == 8 ? i.defense : 0);
					}
					out.writeShort(i.damage);
					out.writeShort(i.healing);
				}
			});
		}
	}

	/** 36: what one of the hero's mercenaries wears. */
	private void mercenaryWorn(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		Roles.Mercenary m;
		List<Items.Item> worn;
		synchronized (r) {
			m = mercenary(r, id);
			worn = m == null ? List.of() : new ArrayList<>(m.equipped);
		}
		if (m == null) {
			conn.send(36, out -> out.writeByte(1));
			return;
		}
		conn.send(36, out -> {
			out.writeByte(0);
			out.writeUTF(m.name);
			out.writeUTF(PROFESSIONS[Math.max(0, Math.min(PROFESSIONS.length - 1, m.profession))]);
			out.writeByte(m.level);
			for (int b = 0; b < 14; b++) {
				out.writeShort(b == 6 ? m.attack : b == 8 ? m.defense : b == 10 ? m.accuracy : b == 11 ? m.evasion : 0);
			}
			out.writeByte(worn.size());
			for (Items.Item i : worn) {
				out.writeInt(i.levelValue);
				out.writeUTF(i.name);
				out.writeByte(i.rank2);
				out.writeByte(i.maxLevel);
				out.writeInt(i.unitId);
				out.writeByte(i.enhanced);
				out.writeByte(0);
				out.writeShort(i.damage);
				out.writeByte(i.colorR);
				out.writeByte(i.rank);
				for (int b = 0; b < 14; b++) {
					out.writeShort(b == 6 ? i.attack : b == 8 ? i.defense : 0);
				}
				out.writeByte(i.kind);
				out.writeShort(0);
				out.writeShort(i.healing);
			}
		});
	}

	/** 31: the hero takes off what is worn in this slot. */
	private void takeOff(Conn conn, DataInputStream in) throws IOException {
		int slot = in.readByte();
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		int result;
		synchronized (r) {
			Items.Item i = worn(r, slot);
			if (i == null) {
				result = 2;
			} else if (r.bag.size() >= r.bagSize) {
				result = 3;
			} else {
				r.equipped.remove(i);
				r.bag.add(i);
				Items.number(r);
				result = 0;
			}
		}
		conn.send(31, out -> out.writeByte(result));
	}

	private static String jobName(int job) {
		String[] names = {"", "旅行者", "战士", "圣骑士", "游侠", "魔法师", "牧师", "术士", "财宝猎人", "战术家", "游荡者"};
		return job > 0 && job < names.length ? names[job] : "";
	}

	/** A learnt job's block (69). */
	private static void learnt(DataOutputStream out, int job, int level) throws IOException {
		out.writeByte(job);
		out.writeByte(level);
		out.writeUTF(jobName(job));
		out.writeInt(0);
		out.writeInt(0);
		out.writeShort(level);
		out.writeShort(jobLevelNeeded(job));
		out.writeShort(MOST_JOB_LEVEL);
		out.writeShort(0);
	}

	/** -35: the career figures. */
	private void careerPoints(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		int jobs;
		int lifeSkills;
		synchronized (this) {
			jobs = sheet(r).jobs.size();
			lifeSkills = sheet(r).lifeSkills.size();
		}
		int prestige = r.prestige;
		conn.send(221, out -> {
			out.writeByte(jobs);
			out.writeByte(MOST_JOBS);
			out.writeByte(lifeSkills);
			out.writeByte(2);
			out.writeInt(prestige);
		});
	}

	/** The peerage ranks (Role.knighthood, "" none) and the prestige each one costs. */
	public static final String[] RANKS = {"", "男爵", "子爵", "伯爵", "侯爵", "公爵", "亲王"};
	public static final int[] RANK_PRESTIGE = {0, 100, 300, 800, 2000, 5000, 10000};

	static int rank(Roles.Role r) {
		return Math.max(0, java.util.Arrays.asList(RANKS).indexOf(r.knighthood));
	}

	/** 77: the role's rank and what the next one needs. */
	private void peerage(Conn conn, DataInputStream in) throws IOException {
		in.readUTF();
		Roles.Role r = playing(conn);
		if (r == null) {
			conn.send(77, out -> out.writeByte(1));
			return;
		}
		int rank = rank(r);
		conn.send(77, out -> {
			out.writeByte(0);
			out.writeInt(rank);
			out.writeByte(0);
			out.writeUTF(rank == 0 ? "无" : RANKS[rank]);
			out.writeByte(0);
			out.writeByte(0);
			out.writeInt(0);
			if (rank + 1 < RANKS.length) {
				out.writeByte(1);
				out.writeByte(0);
				out.writeUTF(RANKS[rank + 1]);
				out.writeByte(0);
				out.writeByte(0);
				out.writeInt(RANK_PRESTIGE[rank + 1]);
			} else {
				out.writeByte(0);
			}
		});
	}

	/** 96 3: the role rises a rank for prestige. */
	private void riseRank(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		int result;
		synchronized (this) {
			int rank = rank(r);
			if (rank + 1 >= RANKS.length) {
				result = 10;
			} else if (r.prestige < RANK_PRESTIGE[rank + 1]) {
				result = 11;
			} else {
				r.prestige -= RANK_PRESTIGE[rank + 1];
				r.knighthood = RANKS[rank + 1];
				result = 0;
			}
		}
		conn.send(96, out -> {
			out.writeByte(3);
			out.writeByte(result);
		});
	}

	/** The client's rune.dat runes: id -> {gems to unlock, its slots ...}. */
	public static final Map<Integer, int[]> RUNES = new LinkedHashMap<>();
	static {
		RUNES.put(1, new int[] {20, 1, 2});
		RUNES.put(2, new int[] {50, 3, 4});
		RUNES.put(3, new int[] {500, 5, 6});
	}

	/** 79: the runes, unlocked or not; an unlocked rune's slots are in force. */
	private void runes(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		java.util.Set<Integer> open;
		synchronized (this) {
			open = new java.util.HashSet<>(sheet(r).runes);
		}
		conn.send(79, out -> {
			out.writeByte(RUNES.size());
			for (Map.Entry<Integer, int[]> e : RUNES.entrySet()) {
				boolean unlocked = open.contains(e.getKey());
				out.writeShort(e.getKey());
				int[] rune = e.getValue();
				out.writeByte(unlocked ? rune.length - 1 : 0);
				for (int i = 1; unlocked && i < rune.length; i++) {
					out.writeShort(rune[i]);
				}
				out.writeByte(1);
				out.writeBoolean(unlocked);
			}
		});
	}

	/** 108 1: what unlocking a rune costs. */
	private void runePrice(Conn conn, DataInputStream in) throws IOException {
		int[] rune = RUNES.get((int) in.readShort());
		conn.send(108, out -> {
			out.writeByte(1);
			if (rune == null) {
				out.writeByte(1);
			} else {
				out.writeByte(0);
				out.writeInt(rune[0]);
			}
		});
	}

	/** 108 2: unlocks a rune for gems. */
	private void unlockRune(Conn conn, DataInputStream in) throws IOException {
		int id = in.readShort();
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		int result;
		synchronized (this) {
			int[] rune = RUNES.get(id);
			Sheet s = sheet(r);
			if (rune == null) {
				result = 1;
			} else if (s.runes.contains(id)) {
				result = 0;
			} else if (r.gems < rune[0]) {
				result = 2;
			} else {
				r.gems -= rune[0];
				s.runes.add(id);
				result = 0;
			}
		}
		conn.send(108, out -> {
			out.writeByte(2);
			out.writeByte(result);
		});
	}

	/** What the trainers teach (skill.dat id -> price in gold), the client's skill.dat costs. */
	public static final Map<Integer, Integer> TAUGHT = new LinkedHashMap<>();
	static {
		TAUGHT.put(101, 50);
		TAUGHT.put(102, 80);
		TAUGHT.put(103, 120);
		TAUGHT.put(104, 300);
		TAUGHT.put(105, 1000);
	}

	/** 123: what the trainer still has to teach the hero. */
	private void teachable(Conn conn, DataInputStream in) throws IOException {
		int trainer = in.readInt();
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		Map<Integer, Integer> left = new LinkedHashMap<>();
		synchronized (this) {
			Sheet s = sheet(r);
			for (Map.Entry<Integer, Integer> e : TAUGHT.entrySet()) {
				if (!s.skills.contains(e.getKey())) {
					left.put(e.getKey(), e.getValue());
				}
			}
		}
		conn.send(123, out -> {
			out.writeInt(trainer);
			out.writeUTF("");
			out.writeByte(left.size());
			for (Map.Entry<Integer, Integer> e : left.entrySet()) {
				out.writeInt(e.getKey());
				out.writeShort(e.getKey());
				out.writeInt(e.getValue());
			}
		});
	}

	/** 122: the hero learns a skill for gold. */
	private void learn(Conn conn, DataInputStream in) throws IOException {
		in.readInt();
		int skill = in.readInt();
		in.readByte();
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		int result;
		synchronized (this) {
			Sheet s = sheet(r);
			Integer price = TAUGHT.get(skill);
			if (price == null) {
				result = 1;
			} else if (s.skills.contains(skill)) {
				result = 2;
			} else if (r.money < price) {
				result = 3;
			} else {
				r.money -= price;
				s.skills.add(skill);
				result = 0;
			}
		}
		conn.send(122, out -> out.writeByte(result));
		if (result == 0) {
			// the money bar after the price (as stub.Items answers -124); SkillScreen shows its
			// money less the price on 122, so this comes after
			conn.send(132, out -> {
				out.writeInt((int) Math.min(Integer.MAX_VALUE, r.money));
				out.writeInt(r.gems);
			});
		}
	}

	/** 125: the life skills. */
	private void lifeSkills(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		synchronized (this) {
			Map<Integer, int[]> skills = new LinkedHashMap<>(sheet(r).lifeSkills);
			conn.send(125, out -> {
				out.writeByte(0);
				out.writeByte(skills.size());
				for (Map.Entry<Integer, int[]> e : skills.entrySet()) {
					out.writeByte(e.getKey());
					out.writeByte(e.getValue()[0]);
					out.writeInt(e.getValue()[1]);
					out.writeInt(100 * e.getValue()[0]);
				}
			});
		}
	}

	/** 69: the jobs learnt, open and locked, and the current one. */
	private void jobs(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		synchronized (this) {
			Sheet s = sheet(r);
			int current = r.profession;
			Map<Integer, Integer> jobs = new LinkedHashMap<>(s.jobs);
			conn.send(69, out -> {
				out.writeByte(jobs.size() - (jobs.containsKey(current) ? 1 : 0));
				for (Map.Entry<Integer, Integer> e : jobs.entrySet()) {
					if (e.getKey() != current) {
						learnt(out, e.getKey(), e.getValue());
					}
				}
				List<Integer> open = new ArrayList<>();
				List<Integer> locked = new ArrayList<>();
				for (int j = 1; j <= JOBS; j++) {
					if (!jobs.containsKey(j)) {
						(jobLevelNeeded(j) <= r.level ? open : locked).add(j);
					}
				}
				out.writeByte(open.size());
				for (int j : open) {
					out.writeByte(j);
					out.writeUTF(jobName(j));
					out.writeShort(jobLevelNeeded(j));
					out.writeShort(0);
				}
				out.writeByte(locked.size());
				for (int i = 0; i < locked.size(); i++) {
					int j = locked.get(i);
					out.writeByte(j);
					out.writeUTF(jobName(j));
					out.writeByte(jobLevelNeeded(j));
					out.writeByte(i);
					out.writeShort(jobLevelNeeded(j));
					out.writeShort(0);
				}
				learnt(out, current, jobs.getOrDefault(current, 1));
			});
		}
	}

	/** 78: the role takes up a job (learning it when new). */
	private void changeJob(Conn conn, DataInputStream in) throws IOException {
		int job = in.readByte();
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		int result;
		synchronized (this) {
			Sheet s = sheet(r);
			if (job < 1 || job > JOBS || jobLevelNeeded(job) > r.level) {
				result = 1;
			} else if (!s.jobs.containsKey(job) && s.jobs.size() >= MOST_JOBS) {
				result = 2;
			} else {
				s.jobs.putIfAbsent(job, 1);
				r.profession = (byte) job;
				result = 0;
			}
		}
		conn.send(78, out -> out.writeByte(result));
	}

	/** -89 0: the job points to spend. */
	private void jobPoints(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		int points;
		synchronized (this) {
			points = sheet(r).jobPoints;
		}
		conn.send(167, out -> {
			out.writeByte(0);
			out.writeInt(points);
		});
	}

	/** -89 1: job points spent on a learnt job's level. */
	private void spendPoints(Conn conn, DataInputStream in) throws IOException {
		int job = in.readByte();
		int points = in.readInt();
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		int result;
		synchronized (this) {
			Sheet s = sheet(r);
			Integer level = s.jobs.get(job);
			if (level == null) {
				result = 1;
			} else if (points < 0 || points > s.jobPoints) {
				result = 2;
			} else if (level + points > MOST_JOB_LEVEL) {
				result = 3;
			} else {
				s.jobs.put(job, level + points);
				s.jobPoints -= points;
				result = 0;
			}
		}
		conn.send(167, out -> {
			out.writeByte(1);
			out.writeByte(result);
		});
	}

	/** Gems to forget a job: 10 for each of its levels. */
	static int forgetCost(int level) {
		return 10 * level;
	}

	/** -89 2: what forgetting a job costs (the current one cannot be). */
	private void forgetCost(Conn conn, DataInputStream in) throws IOException {
		int job = in.readByte();
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		Integer level;
		synchronized (this) {
			level = job == r.profession ? null : sheet(r).jobs.get(job);
		}
		conn.send(167, out -> {
			out.writeByte(2);
			if (level == null) {
				out.writeByte(1);
			} else {
				out.writeByte(0);
				out.writeInt(forgetCost(level));
			}
		});
	}

	/** -89 3: forgets a job for gems; its spent points come back. */
	private void forget(Conn conn, DataInputStream in) throws IOException {
		int job = in.readByte();
		Roles.Role r = playing(conn);
		if (r == null) {
			return;
		}
		int result;
		synchronized (this) {
			Sheet s = sheet(r);
			Integer level = job == r.profession ? null : s.jobs.get(job);
			if (level == null) {
				result = 1;
			} else if (r.gems < forgetCost(level)) {
				result = 2;
			} else {
				r.gems -= forgetCost(level);
				s.jobs.remove(job);
				s.jobPoints += level - 1;
				result = 0;
			}
		}
		conn.send(167, out -> {
			out.writeByte(3);
			out.writeByte(result);
		});
	}

	/** 64: the fashions owned (0) and worn (1); the stand-in has none. */
	private void fashions(Conn conn, DataInputStream in) throws IOException {
		int type = in.readByte();
		if (type == 0 || type == 1) {
			conn.send(64, out -> {
				out.writeByte(type);
				out.writeInt(0);
			});
		}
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
