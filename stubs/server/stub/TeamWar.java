// Stand-in for the game's server: the cross-server team contest.
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The teams entered in the cross-server contest and the battles between them, as the client's
 * app/serverbattle/ServerBattleScreen (game/team/RankScreen), game/team/BattleScreen, TeamScene,
 * WarScreen and SeasonWarScreen write and read them. All answers are 186; a team is a role's mercenaries.
 * <pre>
 * -70 byte 9                 -> 186 byte 9, byte 0 and the role's team (below) | byte 1 no team
 * -70 byte 6, int from, int to -> 186 byte 6, int n, n x team ranked from..to
 * -70 byte 2, UTF name, byte n, n x (int mercenary id, byte slot 1..10)
 *                            -> 186 byte 2, byte 0 entered (ranked last) | 1 refused (no member,
 *                               more than 5, not the role's mercenary) | 2 the role has a team
 * -70 byte 3                 -> 186 byte 3, byte 0 disbanded | 1 no team
 * -70 byte 4, UTF tag        -> 186 byte 4, byte 0 fought (the stronger team wins; a winner
 *                               ranked below takes the loser's rank; a record is kept) | 1 no own
 *                               team | 2 no such team | 3 the own team
 * -70 byte 8, UTF tag, int from, int to -> 186 byte 8, byte 0, int n, n x record (newest first)
 *                               | byte 1 no such team
 * -70 byte 7, UTF tag, int index -> 186 byte 7, byte 0 | 1 no such team | 2 no such record
 * -70 byte 12, int from, int to -> 186 byte 12, byte 0, int n, n x record of all teams' battles
 *                               (the finals' list, newest first)
 * -70 byte 13, int index     -> 186 byte 13, byte 0 | 2 no such record
 * -70 byte 11, byte 0 day | 1 week -> 186 byte 11, byte n ranks, n x (byte rank, byte m, m x item
 *                               record (reply 41's, without its bag place)): the prizes per rank
 * team: UTF tag, int 0, UTF server, UTF leader, UTF name, byte n, n x (byte locked, int id,
 *   UTF name, byte level, UTF profession, int kind, byte stars, byte m, m x int look, short
 *   attack, short defense, short evasion, short accuracy), int level, int rank, int 0, int wins,
 *   int losses
 * record: int 0, UTF server, UTF server, UTF team, UTF team, UTF tag, UTF tag, UTF leader,
 *   UTF leader, long time, byte 0, byte result (1 the challenger won), two sides of byte n,
 *   n x (UTF name, byte level, int kind, byte stars, byte m, m x int look)
 * </pre>
 */
public class TeamWar {
	/** A team entered in the contest; its rank is its place in {@link #teams} plus one. */
	public static class Team {
		private static int nextTag = 1;
		public final String tag;
		public final String server;
		public final Roles.Role owner;
		public final String name;
		public final List<Roles.Mercenary> members = new ArrayList<>();
		public int level = 1;
		public int wins;
		public int losses;
		/** The battles it fought, newest first. */
		public final List<Record> records = new ArrayList<>();

		public Team(String server, Roles.Role owner, String name) {
			synchronized (Team.class) {
				this.tag = "T" + nextTag++;
			}
			this.server = server;
			this.owner = owner;
			this.name = name;
		}

		/** The sum of its members' levels and fighting values. */
		public int strength() {
			int s = 0;
			for (Roles.Mercenary m : members) {
				s += m.level + m.attack + m.defense + m.evasion + m.accuracy;
			}
			return s;
		}
	}

	/** One battle: the challenger (left) against the challenged. */
	public static class Record {
		public final Team left;
		public final Team right;
		public final long time = System.currentTimeMillis();
		public final boolean leftWon;

		Record(Team left, Team right, boolean leftWon) {
			this.left = left;
			this.right = right;
			this.leftWon = leftWon;
		}
	}

	private final Game game;
	/** The teams in rank order (lock: this). */
	public final List<Team> teams = new ArrayList<>();
	/** All battles fought, newest first (lock: this). */
	public final List<Record> records = new ArrayList<>();
	/** The prizes of ranks 1, 2, 3 ...: [0] the day's, [1] the week's (lock: this). */
	public final List<List<List<Items.Item>>> prizes = new ArrayList<>();

	public TeamWar(Game game) {
		this.game = game;
		SubCommands sub = SubCommands.of(game, -70);
		sub.subs.put(9, (conn, in) -> own(conn));
		sub.subs.put(6, this::list);
		sub.subs.put(2, this::enter);
		sub.subs.put(3, (conn, in) -> disband(conn));
		sub.subs.put(4, this::challenge);
		sub.subs.put(8, this::records);
		sub.subs.put(7, this::detail);
		sub.subs.put(12, this::allRecords);
		sub.subs.put(13, this::allDetail);
		sub.subs.put(11, this::prizes);
		for (int week = 1; week <= 2; week++) {
			List<List<Items.Item>> ranks = new ArrayList<>();
			ranks.add(List.of(Items.item(6, 1, "红宝石", 3 * week, 200, 6), Items.item(Items.STONE_MODE, Items.STONE_KIND, "圣光之石", 5 * week, 50, Items.STONE_ICON)));
			ranks.add(List.of(Items.item(6, 1, "红宝石", 2 * week, 200, 6)));
			ranks.add(List.of(Items.item(6, 2, "蓝宝石", week, 200, 7)));
			prizes.add(ranks);
		}
	}

	private Roles.Role role(Conn conn) {
		World.Hero h = game.world.playing(conn);
		return h == null ? null : h.role;
	}

	public synchronized Team teamOf(Roles.Role role) {
		for (Team t : teams) {
			if (t.owner == role) {
				return t;
			}
		}
		return null;
	}

	private synchronized Team byTag(String tag) {
		for (Team t : teams) {
			if (t.tag.equals(tag)) {
				return t;
			}
		}
		return null;
	}

	private void own(Conn conn) throws IOException {
		Team t = teamOf(role(conn));
		conn.send(186, out -> {
			out.writeByte(9);
			out.writeByte(t == null ? 1 : 0);
			if (t != null) {
				writeTeam(out, t);
			}
		});
	}

	private void list(Conn conn, DataInputStream in) throws IOException {
		int from = Math.max(1, in.readInt());
		int to = in.readInt();
		List<Team> window = new ArrayList<>();
		synchronized (this) {
			for (int rank = from; rank <= to && rank <= teams.size(); rank++) {
				window.add(teams.get(rank - 1));
			}
		}
		conn.send(186, out -> {
			out.writeByte(6);
			out.writeInt(window.size());
			for (Team t : window) {
				writeTeam(out, t);
			}
		});
	}

	private void enter(Conn conn, DataInputStream in) throws IOException {
		Roles.Role role = role(conn);
		String name = in.readUTF();
		int n = in.readByte();
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			ids.add(in.readInt());
			in.readByte();
		}
		int result;
		if (role == null) {
			return;
		}
		synchronized (this) {
			if (teamOf(role) != null) {
				result = 2;
			} else {
				Team t = new Team(game.server.state.servers.get(0).name, role, name);
				synchronized (role) {
					for (Roles.Mercenary m : role.mercenaries) {
						if (ids.contains(m.id)) {
							t.members.add(m);
						}
					}
				}
				result = t.members.isEmpty() || t.members.size() != ids.size() || ids.size() > 5 ? 1 : 0;
				if (result == 0) {
					teams.add(t);
				}
			}
		}
		conn.send(186, out -> {
			out.writeByte(2);
			out.writeByte(result);
		});
	}

	private void disband(Conn conn) throws IOException {
		Roles.Role role = role(conn);
		boolean removed;
		synchronized (this) {
			removed = teams.remove(teamOf(role));
		}
		conn.send(186, out -> {
			out.writeByte(3);
			out.writeByte(removed ? 0 : 1);
		});
	}

	private void challenge(Conn conn, DataInputStream in) throws IOException {
		Roles.Role role = role(conn);
		String tag = in.readUTF();
		int result;
		synchronized (this) {
			Team own = teamOf(role);
			Team other = byTag(tag);
			if (own == null) {
				result = 1;
			} else if (other == null) {
				result = 2;
			} else if (other == own) {
				result = 3;
			} else {
				result = 0;
				boolean won = own.strength() > other.strength();
				Record r = new Record(own, other, won);
				own.records.add(0, r);
				records.add(0, r);
				other.records.add(0, r);
				Team winner = won ? own : other;
				Team loser = won ? other : own;
				winner.wins++;
				loser.losses++;
				int w = teams.indexOf(winner);
				int l = teams.indexOf(loser);
				if (w > l) {
					teams.set(l, winner);
					teams.set(w, loser);
				}
			}
		}
		conn.send(186, out -> {
			out.writeByte(4);
			out.writeByte(result);
		});
	}

	private void records(Conn conn, DataInputStream in) throws IOException {
		Team t = byTag(in.readUTF());
		int from = Math.max(0, in.readInt());
		int to = in.readInt();
		List<Record> page = new ArrayList<>();
		if (t != null) {
			synchronized (this) {
				for (int i = from; i < to && i < t.records.size(); i++) {
					page.add(t.records.get(i));
				}
			}
		}
		conn.send(186, out -> {
			out.writeByte(8);
			out.writeByte(t == null ? 1 : 0);
			if (t != null) {
				out.writeInt(page.size());
				for (Record r : page) {
					writeRecord(out, r);
				}
			}
		});
	}

	private void detail(Conn conn, DataInputStream in) throws IOException {
		Team t = byTag(in.readUTF());
		int index = in.readInt();
		int result;
		synchronized (this) {
			result = t == null ? 1 : index < 0 || index >= t.records.size() ? 2 : 0;
		}
		conn.send(186, out -> {
			out.writeByte(7);
			out.writeByte(result);
		});
	}

	private void allRecords(Conn conn, DataInputStream in) throws IOException {
		int from = Math.max(0, in.readInt());
		int to = in.readInt();
		List<Record> page = new ArrayList<>();
		synchronized (this) {
			for (int i = from; i < to && i < records.size(); i++) {
				page.add(records.get(i));
			}
		}
		conn.send(186, out -> {
			out.writeByte(12);
			out.writeByte(0);
			out.writeInt(page.size());
			for (Record r : page) {
				writeRecord(out, r);
			}
		});
	}

	private void allDetail(Conn conn, DataInputStream in) throws IOException {
		int index = in.readInt();
		int result;
		synchronized (this) {
			result = index < 0 || index >= records.size() ? 2 : 0;
		}
		conn.send(186, out -> {
			out.writeByte(13);
			out.writeByte(result);
		});
	}

	private void prizes(Conn conn, DataInputStream in) throws IOException {
		int week = in.readByte() == 1 ? 1 : 0;
		List<List<Items.Item>> ranks;
		synchronized (this) {
			ranks = prizes.get(week);
		}
		conn.send(186, out -> {
			out.writeByte(11);
			out.writeByte(ranks.size());
			for (int rank = 0; rank < ranks.size(); rank++) {
				out.writeByte(rank + 1);
				out.writeByte(ranks.get(rank).size());
				for (Items.Item i : ranks.get(rank)) {
					// the item record less its leading bag place
					ByteArrayOutputStream record = new ByteArrayOutputStream();
					i.write(new DataOutputStream(record));
					out.write(record.toByteArray(), 1, record.size() - 1);
				}
			}
		});
	}

	private void writeTeam(DataOutputStream out, Team t) throws IOException {
		List<Roles.Mercenary> members;
		int rank;
		synchronized (this) {
			members = new ArrayList<>(t.members);
			rank = teams.indexOf(t) + 1;
		}
		out.writeUTF(t.tag);
		out.writeInt(0);
		out.writeUTF(t.server);
		out.writeUTF(t.owner.name);
		out.writeUTF(t.name);
		out.writeByte(members.size());
		for (Roles.Mercenary m : members) {
			out.writeByte(m.locked ? 1 : 0);
			out.writeInt(m.id);
			out.writeUTF(m.name);
			out.writeByte(m.level);
			out.writeUTF(Sheets.PROFESSIONS[Math.max(0, Math.min(Sheets.PROFESSIONS.length - 1, m.profession))]);
			out.writeInt(m.kind);
			out.writeByte(m.stars);
			out.writeByte(m.look.length);
			for (int l : m.look) {
				out.writeInt(l);
			}
			out.writeShort(m.attack);
			out.writeShort(m.defense);
			out.writeShort(m.evasion);
			out.writeShort(m.accuracy);
		}
		out.writeInt(t.level);
		out.writeInt(rank);
		out.writeInt(0);
		out.writeInt(t.wins);
		out.writeInt(t.losses);
	}

	private static void writeRecord(DataOutputStream out, Record r) throws IOException {
		out.writeInt(0);
		out.writeUTF(r.left.server);
		out.writeUTF(r.right.server);
		out.writeUTF(r.left.name);
		out.writeUTF(r.right.name);
		out.writeUTF(r.left.tag);
		out.writeUTF(r.right.tag);
		out.writeUTF(r.left.owner.name);
		out.writeUTF(r.right.owner.name);
		out.writeLong(r.time);
		out.writeByte(0);
		out.writeByte(r.leftWon ? 1 : 0);
		for (Team side : new Team[] {r.left, r.right}) {
			out.writeByte(side.members.size());
			for (Roles.Mercenary m : side.members) {
				out.writeUTF(m.name);
				out.writeByte(m.level);
				out.writeInt(m.kind);
				out.writeByte(m.stars);
				out.writeByte(m.look.length);
				for (int l : m.look) {
					out.writeInt(l);
				}
			}
		}
	}
}
