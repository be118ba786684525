// Stand-in for the game's server: the guild stations (their depots, war on them).
package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A guild's station is the map it holds ({@link Travel#holders}, by map id: founding a base makes
 * it); the station's code, which the client sends, is that map's id, or the id of the map object
 * there that the client's object menu was opened on (the rift a base is founded at). On a held map
 * that object also offers (92, {@link #functions}) the depot (13) to the holding guild's members
 * and war (14) to other guilds' roles. Each guild has one depot, as
 * app/guild/GuildDepotScreen's tabs write and read it: DepotScreen (storing from the bag),
 * GuildWarehouseScreen and GuildBuildPanel (taking out), GuildDepotScreen2 (the treasury). Only the
 * holding guild's members use a station. Every answer is 181: the sub-command echoed, then a result
 * (1 no such station, 3 another guild's station, 4 the role has no guild).
 * <pre>
 * -75 byte 12, int station        -> 181 byte 12, byte 0, int station, byte places, byte n, n x
 *                                    item (reply 41's record, its place first)
 * -75 byte 14, int station, int item id (store from the bag)
 *                                 -> 181 byte 14, byte 0 stored, 5 no such item, 6 the depot full
 * -75 byte 15, int station, int item id (take into the bag)
 *                                 -> 181 byte 15, byte 0 taken, 5 no such item, 6 the bag full
 * -75 byte 16, int station        -> 181 byte 16, byte 0, int money, byte n, n x (byte 0 in or 1
 *                                    out, UTF role, int amount, long time): the latest last
 * -75 byte 13, int station, int amount (above 0 in from the role's money, below 0 out to it)
 *                                 -> 181 byte 13, byte 0 done, 5 too little money (the role's
 *                                    when putting in, the treasury's when taking out)
 * -75 byte 17                    -> 181 byte 17, byte n, n x (int map, byte the map's type, UTF
 *                                    its name, byte the guild's level, byte and byte the map's
 *                                    levels from and to, as Travel's destinations there): the
 *                                    role's guild's stations (app/guild/GuildMenuScreen), none
 *                                    without a guild
 * </pre>
 * War on another guild's station, as app/guild/WarDeclarePanel asks for it (a guild's leader
 * declares; the money is the role's; the war itself, fought the next day, is not kept here):
 * <pre>
 * -6 byte 2, int station          -> 250 byte 1, int {@link #warPrice}, int 0, int the role's money,
 *                                    int 0
 * -75 byte 19, int station        -> 181 byte 19, byte 0 declared (the price paid), 1 no such
 *                                    station, 4 no guild, 5 too little money, 6 not the guild's
 *                                    leader, 7 declared already (or the guild's own station)
 * </pre>
 * The guard menu (function 11 of the same object, offered with the depot) lists the guild's
 * guards (app/guild/GuildPanel2, app/guild/GuildBuildPage) and its injured ones
 * (app/guild/GuardPanel); a guard is one of a member's mercenaries standing at the station, kept
 * in {@link #guards} (it leaves its owner's mercenaries while it stands there; nothing here
 * injures one yet). Every answer is 232: the sub-command echoed, then a result, where 1 is no
 * such station and 3 another guild's station, and having no guild is 6 for 1, 5 for 2 and 6, 4
 * for the rest; a guard record is int id (the mercenary's), UTF name, byte profession, UTF owner,
 * byte k, k x int looks, byte level, long ms until revived.
 * <pre>
 * -24 byte 3, int station         -> 232 byte 3, and the rest as 13 below, listing every guard
 * -24 byte 13, int station        -> 232 byte 13, byte 0, int n, n x guard
 * -24 byte 1, int station, int mercenary (one of the role's, set to guard the station)
 *                                 -> 232 byte 1, byte 0, 4 no such mercenary, 5 the guild has
 *                                    {@link #guardsMost} guards
 * -24 byte 2, int station, int guard (back to its owner, the role)
 *                                 -> 232 byte 2, byte 0, 4 the role's mercenaries are full, 6 no
 *                                    such guard, 7 another member's guard
 * -24 byte 5, int station, int guard (by the guild's leader: back to its owner)
 *                                 -> 232 byte 5, byte 0, 5 no such guard, 6 not the leader, 8 the
 *                                    owner's mercenaries are full
 * -24 byte 4 or 14, int station, int guard
 *                                 -> 232 byte 4|14, byte 0, the guard's details (below); 5 no
 *                                    such guard
 * -24 byte 15, int station        -> 232 byte 15, byte 0, int gems reviving the injured costs
 *                                    ({@link #reviveGems} each); 5 none injured
 * -24 byte 16, int station        -> 232 byte 16, byte 0 revived (the gems paid), 5 none
 *                                    injured, 6 too few gems
 * </pre>
 * The guild's leader sorts guards into teams (app/guild/GuildTeamScreen, GuildBuildPage), kept in
 * {@link #teams}; the stand-in names a new team 第N队 with the lowest free N; a team's state is 0
 * (1 would be in battle: the war is not fought here).
 * <pre>
 * -24 byte 8, int station         -> 232 byte 8, byte 0, byte n, n x (UTF name, byte state, byte
 *                                    m, m x (int id, UTF name, byte level, UTF owner, byte k, k x
 *                                    int looks, byte level, long ms until revived))
 * -24 byte 9, int station, UTF team
 *                                 -> 232 byte 9, byte 0, UTF name, byte state, byte m, m x the
 *                                    guard's details; 6 no such team
 * -24 byte 6, int station, short n, n x int guard
 *                                 -> 232 byte 6, byte 0 a team made, 4 no such guard, 6 not the
 *                                    leader, 7 {@link #teamsMost} teams already, 8 above 10 guards
 * -24 byte 7, int station, UTF team
 *                                 -> 232 byte 7, byte 0 the team given up, 5 not the leader, 6
 *                                    in battle, 9 no such team
 * </pre>
 * A guard's details: int id, UTF owner, UTF guild, long ms until revived, int kind, UTF name,
 * byte k, k x int looks, 6 x short (attributes), UTF "", UTF profession name, byte quality, byte
 * stars, int 0, int 0, short attack, short defense, 9 x short 0, 9 x int 0, byte 0 (skills), 6 x
 * short (defense, 0, 0, evasion, 0, accuracy), byte level, 4 x int 0.
 */
public class GuildStations {
	/** A guild's depot. */
	public static class Depot {
		public final List<Items.Item> items = new ArrayList<>();
		public int places = 20;
		public long money;
		public final List<Entry> ledger = new ArrayList<>();
	}

	/** One move of the treasury's money. */
	public static class Entry {
		public final int type;
		public final String role;
		public final int amount;
		public final long time;

		public Entry(int type, String role, int amount, long time) {
			this.type = type;
			this.role = role;
			this.amount = amount;
			this.time = time;
		}
	}

	/** A guard at a guild's station: one of a member's mercenaries. */
	public static class Guard {
		public final Roles.Mercenary mercenary;
		public final String owner;
		/** When an injured guard is revived (ms); 0 when it is not injured. */
		public long injuredUntil;

		public Guard(Roles.Mercenary mercenary, String owner) {
			this.mercenary = mercenary;
			this.owner = owner;
		}
	}

	/** A team of a guild's guards. */
	public static class Team {
		public final String name;
		public int state;
		public final List<Guard> members = new ArrayList<>();

		public Team(String name) {
			this.name = name;
		}
	}

	/** Each guild's guards, by guild name. */
	public final Map<String, List<Guard>> guards = new ConcurrentHashMap<>();
	/** Each guild's teams of guards, by guild name. */
	public final Map<String, List<Team>> teams = new ConcurrentHashMap<>();
	/** Guards a guild may have; teams it may have; gems reviving one injured guard costs. */
	public int guardsMost = 20;
	public int teamsMost = 5;
	public int reviveGems = 10;

	/** Ledger entries sent at most. */
	public static final int LEDGER = 20;
	/** What declaring war on a station costs. */
	public int warPrice = 1000;
	/** The stations each guild declared war on. */
	public final Map<String, List<Integer>> wars = new ConcurrentHashMap<>();

	private final Game game;
	/** Each guild's depot, by guild name. */
	public final Map<String, Depot> depots = new ConcurrentHashMap<>();

	public GuildStations(Game game) {
		this.game = game;
		SubCommands depot = SubCommands.of(game, -75);
		depot.subs.put(12, this::contents);
		depot.subs.put(14, this::store);
		depot.subs.put(15, this::take);
		depot.subs.put(16, this::treasury);
		depot.subs.put(13, this::money);
		depot.subs.put(19, this::declare);
		depot.subs.put(17, (conn, in) -> stations(conn));
		SubCommands.of(game, -6).subs.put(2, this::warPrice);
		SubCommands guard = SubCommands.of(game, -24);
		guard.subs.put(13, (conn, in) -> guards(conn, in, 13));
		guard.subs.put(3, (conn, in) -> guards(conn, in, 3));
		guard.subs.put(1, this::dispatch);
		guard.subs.put(2, (conn, in) -> withdraw(conn, in, 2));
		guard.subs.put(5, (conn, in) -> withdraw(conn, in, 5));
		guard.subs.put(4, (conn, in) -> details(conn, in, 4));
		guard.subs.put(14, (conn, in) -> details(conn, in, 14));
		guard.subs.put(15, (conn, in) -> revive(conn, in, 15));
		guard.subs.put(16, (conn, in) -> revive(conn, in, 16));
		guard.subs.put(8, this::teamList);
		guard.subs.put(9, this::team);
		guard.subs.put(6, this::makeTeam);
		guard.subs.put(7, this::giveUpTeam);
	}

	/** The guild's depot, made on first use. */
	public Depot depot(String guild) {
		return depots.computeIfAbsent(guild, k -> new Depot());
	}

	/** Function bits a base object on this map offers the hero: 13 the depot, 14 war. */
	public int functions(World.Hero h, World.Area area) {
		String holder = game.travel.holders.get(area.id);
		Guilds.Guild g = game.guilds.of(h.role);
		if (holder == null || g == null) {
			return 0;
		}
		return holder.equals(g.name) ? 1 << 13 | 1 << 11 : 1 << 14;
	}

	/** The map a station code names: a map object's map, else the code itself. */
	private int station(int code) {
		for (MapObjects.Thing t : game.mapObjects.things) {
			if (t.id == code) {
				return t.area.id;
			}
		}
		return code;
	}

	/** Answers 181 with the check's result when the role may not use the station; else null. */
	private Depot depot(Conn conn, int sub, Roles.Role r, int station) throws IOException {
		Guilds.Guild g = r == null ? null : game.guilds.of(r);
		String holder = game.travel.holders.get(station(station));
		int result = g == null ? 4 : holder == null ? 1 : !holder.equals(g.name) ? 3 : 0;
		if (result == 0) {
			return depot(g.name);
		}
		conn.send(181, out -> {
			out.writeByte(sub);
			out.writeByte(result);
		});
		return null;
	}

	/** -75 17: the maps the role's guild holds. */
	private void stations(Conn conn) throws IOException {
		World.Hero h = game.world.playing(conn);
		Guilds.Guild g = h == null ? null : game.guilds.of(h.role);
		List<Travel.Destination> held = new ArrayList<>();
		for (Travel.Destination d : game.travel.destinations) {
			boolean listed = held.stream().anyMatch(o -> o.area == d.area);
			if (g != null && !listed && g.name.equals(game.travel.holders.get(d.area.id))) {
				held.add(d);
			}
		}
		conn.send(181, out -> {
			out.writeByte(17);
			out.writeByte(held.size());
			for (Travel.Destination d : held) {
				out.writeInt(d.area.id);
				out.writeByte(d.area.type);
				out.writeUTF(d.name);
				out.writeByte(g.level);
				out.writeByte(d.minLevel);
				out.writeByte(d.maxLevel);
			}
		});
	}

	private void contents(Conn conn, DataInputStream in) throws IOException {
		int station = in.readInt();
		Depot d = depot(conn, 12, game.items.role(conn), station);
		if (d == null) {
			return;
		}
		List<Items.Item> list;
		synchronized (d) {
			list = new ArrayList<>(d.items);
		}
		conn.send(181, out -> {
			out.writeByte(12);
			out.writeByte(0);
			out.writeInt(station);
			out.writeByte(d.places);
			out.writeByte(list.size());
			for (Items.Item i : list) {
				i.write(out);
			}
		});
	}

	private void store(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		Depot d = depot(conn, 14, r, in.readInt());
		int id = in.readInt();
		if (d == null) {
			return;
		}
		int result;
		synchronized (r) {
			synchronized (d) {
				Items.Item i = Items.find(r, id);
				if (i == null) {
					result = 5;
				} else if (d.items.size() >= d.places) {
					result = 6;
				} else {
					r.bag.remove(i);
					d.items.add(i);
					number(d);
					Items.number(r);
					result = 0;
				}
			}
		}
		conn.send(181, out -> {
			out.writeByte(14);
			out.writeByte(result);
		});
	}

	private void take(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		Depot d = depot(conn, 15, r, in.readInt());
		int id = in.readInt();
		if (d == null) {
			return;
		}
		int result = 5;
		synchronized (r) {
			synchronized (d) {
				for (Items.Item i : d.items) {
					if (i.levelValue == id) {
						if (r.bag.size() >= r.bagSize) {
							result = 6;
						} else {
							d.items.remove(i);
							r.bag.add(i);
							number(d);
							Items.number(r);
							result = 0;
						}
						break;
					}
				}
			}
		}
		int answer = result;
		conn.send(181, out -> {
			out.writeByte(15);
			out.writeByte(answer);
		});
	}

	private void treasury(Conn conn, DataInputStream in) throws IOException {
		Depot d = depot(conn, 16, game.items.role(conn), in.readInt());
		if (d == null) {
			return;
		}
		List<Entry> list;
		long money;
		synchronized (d) {
			list = new ArrayList<>(d.ledger.subList(Math.max(0, d.ledger.size() - LEDGER), d.ledger.size()));
			money = d.money;
		}
		conn.send(181, out -> {
			out.writeByte(16);
			out.writeByte(0);
			out.writeInt((int) Math.min(Integer.MAX_VALUE, money));
			out.writeByte(list.size());
			for (Entry e : list) {
				out.writeByte(e.type);
				out.writeUTF(e.role);
				out.writeInt(e.amount);
				out.writeLong(e.time);
			}
		});
	}

	private void money(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		Depot d = depot(conn, 13, r, in.readInt());
		int amount = in.readInt();
		if (d == null) {
			return;
		}
		int result;
		synchronized (r) {
			synchronized (d) {
				if (amount > 0 ? r.money < amount : d.money < -(long) amount) {
					result = 5;
				} else {
					r.money -= amount;
					d.money += amount;
					d.ledger.add(new Entry(amount > 0 ? 0 : 1, r.name, Math.abs(amount),
							System.currentTimeMillis()));
					result = 0;
				}
			}
		}
		conn.send(181, out -> {
			out.writeByte(13);
			out.writeByte(result);
		});
	}

	/** -6 2: what a war costs, and the money the role has. */
	private void warPrice(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		in.readInt();
		if (r == null) {
			return;
		}
		long money = r.money;
		conn.send(250, out -> {
			out.writeByte(1);
			out.writeInt(warPrice);
			out.writeInt(0);
			out.writeInt((int) Math.min(money, Integer.MAX_VALUE));
			out.writeInt(0);
		});
	}

	/** -75 19: the role's guild declares war on the station. */
	private void declare(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		int station = station(in.readInt());
		Guilds.Guild g = r == null ? null : game.guilds.of(r);
		String holder = game.travel.holders.get(station);
		int result;
		if (g == null) {
			result = 4;
		} else if (holder == null) {
			result = 1;
		} else if (g.leader != r) {
			result = 6;
		} else {
			List<Integer> declared = wars.computeIfAbsent(g.name, k -> new ArrayList<>());
			synchronized (r) {
				synchronized (declared) {
					if (declared.contains(station) || holder.equals(g.name)) {
						result = 7;
					} else if (r.money < warPrice) {
						result = 5;
					} else {
						r.money -= warPrice;
						declared.add(station);
						result = 0;
					}
				}
			}
		}
		conn.send(181, out -> {
			out.writeByte(19);
			out.writeByte(result);
		});
	}

	/** -24 3: the guards of the role's guild at its station; 13: the injured ones. */
	private void guards(Conn conn, DataInputStream in, int sub) throws IOException {
		Roles.Role r = game.items.role(conn);
		int result = check(r, in.readInt(), 4);
		List<Guard> list = new ArrayList<>();
		long now = System.currentTimeMillis();
		if (result == 0) {
			List<Guard> all = guards(game.guilds.of(r));
			synchronized (all) {
				for (Guard x : all) {
					if (sub == 3 || x.injuredUntil > now) {
						list.add(x);
					}
				}
			}
		}
		conn.send(232, out -> {
			out.writeByte(sub);
			out.writeByte(result);
			if (result != 0) {
				return;
			}
			out.writeInt(list.size());
			for (Guard x : list) {
				out.writeInt(x.mercenary.id);
				out.writeUTF(x.mercenary.name);
				out.writeByte(x.mercenary.profession);
				out.writeUTF(x.owner);
				writeLooks(out, x);
				out.writeByte(x.mercenary.level);
				out.writeLong(Math.max(0, x.injuredUntil - now));
			}
		});
	}

	/** 0 when the role's guild holds the station a code names, else 1 no station, 3 another guild's, or noGuild. */
	private int check(Roles.Role r, int code, int noGuild) {
		Guilds.Guild g = r == null ? null : game.guilds.of(r);
		String holder = game.travel.holders.get(station(code));
		return g == null ? noGuild : holder == null ? 1 : !holder.equals(g.name) ? 3 : 0;
	}

	/** The guild's guards, made on first use. */
	public List<Guard> guards(Guilds.Guild g) {
		return guards.computeIfAbsent(g.name, k -> new ArrayList<>());
	}

	/** The guild's teams, made on first use. */
	public List<Team> teams(Guilds.Guild g) {
		return teams.computeIfAbsent(g.name, k -> new ArrayList<>());
	}

	private static Guard guard(List<Guard> all, int id) {
		for (Guard x : all) {
			if (x.mercenary.id == id) {
				return x;
			}
		}
		return null;
	}

	private static void answer(Conn conn, int sub, int result) throws IOException {
		conn.send(232, out -> {
			out.writeByte(sub);
			out.writeByte(result);
		});
	}

	/** -24 1: one of the role's mercenaries goes to guard the station. */
	private void dispatch(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		int result = check(r, in.readInt(), 6);
		int id = in.readInt();
		if (result == 0) {
			List<Guard> all = guards(game.guilds.of(r));
			synchronized (all) {
				synchronized (r) {
					Roles.Mercenary m = null;
					for (Roles.Mercenary x : r.mercenaries) {
						if (x.id == id) {
							m = x;
						}
					}
					if (m == null) {
						result = 4;
					} else if (all.size() >= guardsMost) {
						result = 5;
					} else {
						r.mercenaries.remove(m);
						m.inBattle = false;
						all.add(new Guard(m, r.name));
					}
				}
			}
		}
		answer(conn, 1, result);
	}

	/** -24 2: the role takes its guard back; 5: the guild's leader sends a guard back to its owner. */
	private void withdraw(Conn conn, DataInputStream in, int sub) throws IOException {
		Roles.Role r = game.items.role(conn);
		int result = check(r, in.readInt(), sub == 2 ? 5 : 4);
		int id = in.readInt();
		if (result == 0) {
			Guilds.Guild g = game.guilds.of(r);
			List<Guard> all = guards(g);
			synchronized (all) {
				Guard x = guard(all, id);
				Roles.Role owner = x == null ? null : x.owner.equals(r.name) ? r : game.roles.named(x.owner);
				if (x == null) {
					result = sub == 2 ? 6 : 5;
				} else if (sub == 2 && owner != r) {
					result = 7;
				} else if (sub == 5 && g.leader != r) {
					result = 6;
				} else if (owner != null && owner.mercenaries.size() >= owner.mercenaryPlaces) {
					result = sub == 2 ? 4 : 8;
				} else {
					all.remove(x);
					for (Team t : teams(g)) {
						t.members.remove(x);
					}
					if (owner != null) {
						synchronized (owner) {
							owner.mercenaries.add(x.mercenary);
						}
					}
				}
			}
		}
		answer(conn, sub, result);
	}

	/** -24 4 and 14: a guard's details. */
	private void details(Conn conn, DataInputStream in, int sub) throws IOException {
		Roles.Role r = game.items.role(conn);
		int result = check(r, in.readInt(), 4);
		int id = in.readInt();
		Guard x = null;
		Guilds.Guild g = result == 0 ? game.guilds.of(r) : null;
		if (g != null) {
			List<Guard> all = guards(g);
			synchronized (all) {
				x = guard(all, id);
			}
		}
		if (x == null) {
			answer(conn, sub, result == 0 ? 5 : result);
			return;
		}
		Guard guard = x;
		conn.send(232, out -> {
			out.writeByte(sub);
			out.writeByte(0);
			details(out, guard, g.name);
		});
	}

	/** A guard's details, as app/guild/GuildPanel2.GuildInfoReply reads them. */
	private static void details(DataOutputStream out, Guard x, String guild) throws IOException {
		Roles.Mercenary m = x.mercenary;
		out.writeInt(m.id);
		out.writeUTF(x.owner);
		out.writeUTF(guild);
		out.writeLong(Math.max(0, x.injuredUntil - System.currentTimeMillis()));
		out.writeInt(m.kind);
		out.writeUTF(m.name);
		writeLooks(out, x);
		for (int i = 0; i < 6; i++) {
			out.writeShort(5 + m.level);
		}
		out.writeUTF("");
		out.writeUTF(Sheets.PROFESSIONS[Math.max(0, Math.min(Sheets.PROFESSIONS.length - 1, m.profession))]);
		out.writeByte(m.quality);
		out.writeByte(m.stars);
		out.writeInt(0);
		out.writeInt(0);
		out.writeShort(m.attack);
		out.writeShort(m.defense);
		for (int i = 0; i < 9; i++) {
			out.writeShort(0);
		}
		for (int i = 0; i < 9; i++) {
			out.writeInt(0);
		}
		out.writeByte(0);
		for (short g : m.growth) {
			out.writeShort(g);
		}
		out.writeByte(m.level);
		for (int i = 0; i < 4; i++) {
			out.writeInt(0);
		}
	}

	private static void writeLooks(DataOutputStream out, Guard x) throws IOException {
		out.writeByte(x.mercenary.look.length);
		for (int v : x.mercenary.look) {
			out.writeInt(v);
		}
	}

	/** -24 15: what reviving the injured guards costs; 16: revive them. */
	private void revive(Conn conn, DataInputStream in, int sub) throws IOException {
		Roles.Role r = game.items.role(conn);
		int result = check(r, in.readInt(), 4);
		int cost = 0;
		if (result == 0) {
			List<Guard> all = guards(game.guilds.of(r));
			long now = System.currentTimeMillis();
			synchronized (all) {
				synchronized (r) {
					List<Guard> injured = new ArrayList<>();
					for (Guard x : all) {
						if (x.injuredUntil > now) {
							injured.add(x);
						}
					}
					cost = reviveGems * injured.size();
					if (injured.isEmpty()) {
						result = 5;
					} else if (sub == 16 && r.gems < cost) {
						result = 6;
					} else if (sub == 16) {
						r.gems -= cost;
						for (Guard x : injured) {
							x.injuredUntil = 0;
						}
					}
				}
			}
		}
		int answer = result;
		int gems = cost;
		conn.send(232, out -> {
			out.writeByte(sub);
			out.writeByte(answer);
			if (answer == 0 && sub == 15) {
				out.writeInt(gems);
			}
		});
	}

	/** -24 8: the guild's teams. */
	private void teamList(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		int result = check(r, in.readInt(), 4);
		List<Team> list = new ArrayList<>();
		if (result == 0) {
			List<Team> all = teams(game.guilds.of(r));
			synchronized (guards(game.guilds.of(r))) {
				list.addAll(all);
			}
		}
		long now = System.currentTimeMillis();
		conn.send(232, out -> {
			out.writeByte(8);
			out.writeByte(result);
			if (result != 0) {
				return;
			}
			out.writeByte(list.size());
			for (Team t : list) {
				out.writeUTF(t.name);
				out.writeByte(t.state);
				out.writeByte(t.members.size());
				for (Guard x : t.members) {
					out.writeInt(x.mercenary.id);
					out.writeUTF(x.mercenary.name);
					out.writeByte(x.mercenary.level);
					out.writeUTF(x.owner);
					writeLooks(out, x);
					out.writeByte(x.mercenary.level);
					out.writeLong(Math.max(0, x.injuredUntil - now));
				}
			}
		});
	}

	private static Team team(List<Team> all, String name) {
		for (Team t : all) {
			if (t.name.equals(name)) {
				return t;
			}
		}
		return null;
	}

	/** -24 9: one team with its guards' details. */
	private void team(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		int result = check(r, in.readInt(), 4);
		String name = in.readUTF();
		Guilds.Guild g = result == 0 ? game.guilds.of(r) : null;
		Team t = null;
		List<Guard> members = new ArrayList<>();
		if (g != null) {
			synchronized (guards(g)) {
				t = team(teams(g), name);
				if (t != null) {
					members.addAll(t.members);
				}
			}
		}
		if (t == null) {
			answer(conn, 9, result == 0 ? 6 : result);
			return;
		}
		Team team = t;
		conn.send(232, out -> {
			out.writeByte(9);
			out.writeByte(0);
			out.writeUTF(team.name);
			out.writeByte(team.state);
			out.writeByte(members.size());
			for (Guard x : members) {
				details(out, x, g.name);
			}
		});
	}

	/** -24 6: the leader makes a team of guards. */
	private void makeTeam(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		int result = check(r, in.readInt(), 5);
		int[] ids = new int[in.readShort()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = in.readInt();
		}
		Guilds.Guild g = result == 0 ? game.guilds.of(r) : null;
		if (g != null) {
			List<Guard> all = guards(g);
			synchronized (all) {
				List<Team> list = teams(g);
				Team t = null;
				if (g.leader != r) {
					result = 6;
				} else if (list.size() >= teamsMost) {
					result = 7;
				} else if (ids.length > 10) {
					result = 8;
				} else {
					for (int n = 1; t == null; n++) {
						if (team(list, "第" + n + "队") == null) {
							t = new Team("第" + n + "队");
						}
					}
					for (int id : ids) {
						Guard x = guard(all, id);
						if (x == null) {
							result = 4;
						} else if (!t.members.contains(x)) {
							t.members.add(x);
						}
					}
				}
				if (result == 0) {
					list.add(t);
				}
			}
		}
		answer(conn, 6, result);
	}

	/** -24 7: the leader gives a team up. */
	private void giveUpTeam(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		int result = check(r, in.readInt(), 4);
		String name = in.readUTF();
		Guilds.Guild g = result == 0 ? game.guilds.of(r) : null;
		if (g != null) {
			synchronized (guards(g)) {
				Team t = team(teams(g), name);
				if (g.leader != r) {
					result = 5;
				} else if (t == null) {
					result = 9;
				} else if (t.state == 1) {
					result = 6;
				} else {
					teams(g).remove(t);
				}
			}
		}
		answer(conn, 7, result);
	}

	/** Sets each depot item's place to its place in the list. */
	private static void number(Depot d) {
		for (int i = 0; i < d.items.size(); i++) {
			d.items.get(i).databaseId = i;
		}
	}
}
