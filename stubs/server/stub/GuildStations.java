// Stand-in for the game's server: the guild stations (their depots, war on them).
package stub;

import java.io.DataInputStream;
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
 * guards (app/guild/GuildPanel2) and its injured ones (app/guild/GuardPanel); a guard is one of a
 * member's mercenaries standing at the station, kept in {@link #guards} (nothing here places or
 * injures one yet):
 * <pre>
 * -24 byte 3, int station         -> 232 byte 3, and the rest as 13 below, listing every guard
 * -24 byte 13, int station        -> 232 byte 13, byte 0, int n, n x (int id, UTF name, byte
 *                                    profession, UTF owner, byte k, k x int looks, byte level,
 *                                    long ms until revived); or byte 1 no such station, 3 another
 *                                    guild's station, 4 no guild
 * </pre>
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

	/** A guard at a guild's station. */
	public static class Guard {
		public int id;
		public String name;
		public int profession;
		public String owner;
		/** Its looks, as a role's (body, outfit, hair ...). */
		public int[] looks = {1, 11, 11, 0, 0, 0, 0};
		public int level = 1;
		/** When an injured guard is revived (ms); 0 when it is not injured. */
		public long injuredUntil;
	}

	/** Each guild's guards, by guild name. */
	public final Map<String, List<Guard>> guards = new ConcurrentHashMap<>();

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
		SubCommands.of(game, -6).subs.put(2, this::warPrice);
		SubCommands.of(game, -24).subs.put(13, (conn, in) -> guards(conn, in, 13));
		SubCommands.of(game, -24).subs.put(3, (conn, in) -> guards(conn, in, 3));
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
		int station = station(in.readInt());
		Guilds.Guild g = r == null ? null : game.guilds.of(r);
		String holder = game.travel.holders.get(station);
		int result = g == null ? 4 : holder == null ? 1 : !holder.equals(g.name) ? 3 : 0;
		List<Guard> list = new ArrayList<>();
		long now = System.currentTimeMillis();
		if (result == 0) {
			List<Guard> all = guards.computeIfAbsent(g.name, k -> new ArrayList<>());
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
				out.writeInt(x.id);
				out.writeUTF(x.name);
				out.writeByte(x.profession);
				out.writeUTF(x.owner);
				out.writeByte(x.looks.length);
				for (int v : x.looks) {
					out.writeInt(v);
				}
				out.writeByte(x.level);
				out.writeLong(Math.max(0, x.injuredUntil - now));
			}
		});
	}

	/** Sets each depot item's place to its place in the list. */
	private static void number(Depot d) {
		for (int i = 0; i < d.items.size(); i++) {
			d.items.get(i).databaseId = i;
		}
	}
}
