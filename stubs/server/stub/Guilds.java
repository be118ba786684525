// Stand-in for the game's server: guilds.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The guilds the world's roles found and join, as app/guild/GuildWindow,
 * app/guild/invite/apply/GuildScreen and app/guild/GuildCreateScreen write and read them. The
 * stand-in's own players lead a guild of their own ({@link #FOLK_GUILD}); they accept whoever
 * applies while it has room.
 * <pre>
 * -76                       -> 180 byte 1 (no guild), or byte 0, UTF name, int level, int 0,
 *                              int members, int most members, UTF notice, UTF motto, UTF leader,
 *                              byte territories (GuildWindow shows them in this sense), int n, n x
 *                              UTF member, int n, n x UTF applicant,
 *                              int n, n x (UTF name, int 0, boolean in the world, and when in the
 *                              world: short level, byte rank, byte 0, byte constellation, int
 *                              rights (bit 0 answers applications, bit 4 edits), UTF position)
 * -77 byte 4                -> 179 byte 4, int n, n x (UTF name, byte level, int members, int most
 *                              members, byte place, UTF leader)
 * -77 byte 3, UTF guild     -> 179 byte 3, byte: 0 applied (the stand-in's own guild takes the
 *                              role at once), 1 refused (already in a guild), 2 no such guild,
 *                              3 the guild is full
 * -77 byte 5 (the leader's GuildWindow, ApplyListScreen)
 *                           -> 179 byte 5, byte 0, int n, n x applicant (UTF name, UTF ms applied,
 *                              UTF job, UTF name, UTF reincarnations, UTF level); byte 2 no guild
 * -77 byte 6, UTF name, byte 0 take / 1 turn away
 *                           -> 179 byte 6, byte: 0 done, 1 no such applicant, 2 no guild, 3 not
 *                              the leader, 4 the guild is full
 * -77 byte 2, UTF name (oneself: leave; another: the leader puts a member out)
 *                           -> 179 byte 2, byte: 0 done, 1 no guild, 2 not the leader, 3 no such
 *                              member, 4 the leader can't leave
 * -77 byte 0, UTF name (the leader invites) -> 179 byte 0, byte: 0 sent (145 byte 24 to the
 *                              invitee: UTF inviter, int guild place, UTF guild, int members, int 0,
 *                              int most, UTF motto, UTF notice, byte level, int n, n x UTF member,
 *                              int n, n x UTF applicant), 1 no guild, 2 not the leader, 3 not in the
 *                              world, 4 the guild is full, 5 already in a guild
 * -77 byte 1, int guild place, UTF guild (the invitee takes it)
 *                           -> 179 byte 1, byte: 0 joined, 1 no such guild, 2 already in a guild,
 *                              3 the guild is full
 * -75 byte 6 (the leader's GuildPanel, GuildAuthorizePanel)
 *                           -> 181 byte 6, byte 0, int n, n x position (UTF name, int rank, int
 *                              rights); 1 no guild, 2 not the leader
 * -75 byte 7, byte n, n x position (new ones) | byte 10, byte n, n x position (all, edited) |
 *     byte 8, byte n, n x UTF name (deleted: their holders are 会员 again)
 *                           -> 181 byte 7 | 10 | 8, byte: 0 done, 1 no guild, 2 not the leader, and
 *                              for 10: 3 a rank not 2..20, 4 no such position, 5 会长's changed; for
 *                              8: 3 会长 or 会员
 * -75 byte 2, UTF member, UTF position (the leader appoints)
 *                           -> 181 byte 2, byte: 0 done, 1 no guild, 2 not the leader, 3 no such
 *                              position (or 会长), 4 no such member
 * -75 byte 4, UTF text (the leader's GuildIntroScreen: the guild's introduction, 180's first text)
 * -75 byte 9, UTF text (the leader's GuildInfoScreen: its motto, 180's second text)
 *                           -> 181 byte 4 | 9, byte: 0 changed, 1 no guild, 2 not the leader
 * -78 int item, UTF name, UTF motto
 *                           -> 178 byte: 0 founded (the item {@link #STONE} is used up), 1 no
 *                              such item in the bag, 2 already in a guild, 3 no name, 4 the
 *                              name is taken
 * </pre>
 * The hero's own guild (app/sprite2/PlayerStatusHandler into RoleSprite's guildInfo: its head
 * label, and the rights GuildPanel2 checks) is pushed after the hero is placed (23) and whenever
 * the role's guild changes (founding, joining):
 * <pre>
 * 145 byte 25, UTF guild (empty: no guild), UTF position, int rights ({@link #LEADER_RIGHTS} for
 *     the leader, 0 for a member; bit 6 sends another member's guard home), int 0
 * </pre>
 */
public class Guilds {
	/** One guild. */
	public static class Guild {
		public final String name;
		public Roles.Role leader;
		public final List<Roles.Role> members = new ArrayList<>();
		public final List<String> applicants = new ArrayList<>();
		/** When each applicant applied (ms). */
		public final Map<String, Long> applied = new HashMap<>();
		public String motto = "";
		public String notice = "";
		public int level = 1;
		public int most = 20;
		/** Territories held. */
		public int territories;
		/** Positions by name: rank and rights (180's member records); 会长 and 会员 always. */
		public final Map<String, int[]> positions = new LinkedHashMap<>();
		/** The members' positions other than 会员 (the leader's is 会长). */
		public final Map<Roles.Role, String> posts = new HashMap<>();

		public Guild(String name, Roles.Role leader) {
			this.name = name;
			this.leader = leader;
			members.add(leader);
			positions.put("会长", new int[] {1, 0x1F});
			positions.put("会员", new int[] {2, 0});
		}

		/** A member's position: 会长 for the leader, else its post or 会员. */
		public String post(Roles.Role r) {
			return r == leader ? "会长" : posts.getOrDefault(r, "会员");
		}
	}

	/** The item founding a guild uses up. */
	public static final String STONE = "盟约之石";
	/** The stand-in's own players' guild. */
	public static final String FOLK_GUILD = "天涯阁";
	/** The leader's rights in 145 25: the member list's (0x1F) and bit 6, sending guards home. */
	public static final int LEADER_RIGHTS = 0x1F | 64;

	private final Game game;
	private final Map<String, Guild> guilds = new LinkedHashMap<>();

	public Guilds(Game game) {
		this.game = game;
		game.commands.put(-76, this::info);
		SubCommands guild = SubCommands.of(game, -77);
		guild.subs.put(4, this::list);
		guild.subs.put(3, this::apply);
		guild.subs.put(5, this::applicants);
		guild.subs.put(6, this::answer);
		guild.subs.put(2, this::leave);
		guild.subs.put(0, this::invite);
		guild.subs.put(1, this::join);
		SubCommands texts = SubCommands.of(game, -75);
		texts.subs.put(4, (conn, in) -> text(conn, 4, in.readUTF()));
		texts.subs.put(9, (conn, in) -> text(conn, 9, in.readUTF()));
		texts.subs.put(6, (conn, in) -> positions(conn));
		for (int sub : new int[] {7, 10, 8}) {
			texts.subs.put(sub, (conn, in) -> editPositions(conn, in, sub));
		}
		texts.subs.put(2, this::appoint);
		game.commands.put(-78, this::found);
		Game.Command place = game.commands.get(23);
		game.commands.put(23, (conn, in) -> {
			place.answer(conn, in);
			World.Hero me = game.world.playing(conn);
			if (me != null) {
				tell(conn, me.role);
			}
		});
	}

	/** 145 25: this role's guild, position and rights, or an empty name for none. */
	public void tell(Conn conn, Roles.Role r) throws IOException {
		Guild g = of(r);
		boolean leads = g != null && g.leader == r;
		conn.send(145, out -> {
			out.writeByte(25);
			out.writeUTF(g == null ? "" : g.name);
			out.writeUTF(g == null ? "" : g.post(r));
			out.writeInt(leads ? LEADER_RIGHTS : g == null ? 0 : g.positions.get(g.post(r))[1]);
			out.writeInt(0);
		});
	}

	/** Founds a guild led by this role; returns it. */
	public synchronized Guild found(String name, Roles.Role leader) {
		Guild g = new Guild(name, leader);
		guilds.put(name, g);
		return g;
	}

	/** The guild of this name, or null. */
	public synchronized Guild named(String name) {
		return guilds.get(name);
	}

	/** The guild this role is in, or null. */
	public synchronized Guild of(Roles.Role role) {
		for (Guild g : guilds.values()) {
			if (g.members.contains(role)) {
				return g;
			}
		}
		return null;
	}

	/** The heroes of this hero's guild in the world, or an empty list. */
	public List<World.Hero> members(World.Hero hero) {
		Guild g = of(hero.role);
		List<World.Hero> list = new ArrayList<>();
		if (g == null) {
			return list;
		}
		for (World.Hero h : game.world.heroes()) {
			synchronized (this) {
				if (g.members.contains(h.role)) {
					list.add(h);
				}
			}
		}
		return list;
	}

	private boolean folk(Roles.Role r) {
		for (World.Hero h : game.social.folk) {
			if (h.role == r) {
				return true;
			}
		}
		return false;
	}

	private boolean inWorld(Roles.Role r) {
		World.Hero h = game.world.hero(r);
		return h != null && (folk(r) || game.social.conn(h) != null);
	}

	private void info(Conn conn, DataInputStream in) throws IOException {
		World.Hero me = game.world.playing(conn);
		if (me == null) {
			return;
		}
		Guild g = of(me.role);
		if (g == null) {
			conn.send(180, out -> out.writeByte(1));
			return;
		}
		List<Roles.Role> members;
		List<String> applicants;
		synchronized (this) {
			members = new ArrayList<>(g.members);
			applicants = new ArrayList<>(g.applicants);
		}
		conn.send(180, out -> {
			out.writeByte(0);
			out.writeUTF(g.name);
			out.writeInt(g.level);
			out.writeInt(0);
			out.writeInt(members.size());
			out.writeInt(g.most);
			out.writeUTF(g.notice);
			out.writeUTF(g.motto);
			out.writeUTF(g.leader.name);
			out.writeByte(g.territories);
			out.writeInt(members.size());
			for (Roles.Role r : members) {
				out.writeUTF(r.name);
			}
			out.writeInt(applicants.size());
			for (String a : applicants) {
				out.writeUTF(a);
			}
			out.writeInt(members.size());
			for (Roles.Role r : members) {
				boolean on = inWorld(r);
				out.writeUTF(r.name);
				out.writeInt(0);
				out.writeBoolean(on);
				if (on) {
					int[] position = g.positions.get(g.post(r));
					out.writeShort(r.level);
					out.writeByte(position[0]);
					out.writeByte(0);
					out.writeByte(r.constellation);
					out.writeInt(position[1]);
					out.writeUTF(g.post(r));
				}
			}
		});
	}

	private void list(Conn conn, DataInputStream in) throws IOException {
		List<Guild> all;
		synchronized (this) {
			all = new ArrayList<>(guilds.values());
		}
		conn.send(179, out -> {
			out.writeByte(4);
			out.writeInt(all.size());
			for (int i = 0; i < all.size(); i++) {
				Guild g = all.get(i);
				out.writeUTF(g.name);
				out.writeByte(g.level);
				out.writeInt(g.members.size());
				out.writeInt(g.most);
				out.writeByte(i + 1);
				out.writeUTF(g.leader.name);
			}
		});
	}

	private void apply(Conn conn, DataInputStream in) throws IOException {
		String name = in.readUTF();
		World.Hero me = game.world.playing(conn);
		if (me == null) {
			return;
		}
		int result;
		synchronized (this) {
			Guild g = guilds.get(name);
			if (of(me.role) != null) {
				result = 1;
			} else if (g == null) {
				result = 2;
			} else if (g.members.size() >= g.most) {
				result = 3;
			} else {
				result = 0;
				if (folk(g.leader)) {
					g.members.add(me.role);
				} else if (!g.applicants.contains(me.role.name)) {
					g.applicants.add(me.role.name);
					g.applied.put(me.role.name, System.currentTimeMillis());
				}
			}
		}
		conn.send(179, out -> {
			out.writeByte(3);
			out.writeByte(result);
		});
		if (result == 0) {
			tell(conn, me.role);
		}
	}

	/** 145 25 to the client playing this role, if any. */
	private void tell(Roles.Role r) throws IOException {
		World.Hero h = game.world.hero(r);
		Conn c = h == null ? null : game.social.conn(h);
		if (c != null) {
			tell(c, r);
		}
	}

	private void applicants(Conn conn, DataInputStream in) throws IOException {
		World.Hero me = game.world.playing(conn);
		if (me == null) {
			return;
		}
		Guild g = of(me.role);
		List<Roles.Role> list = new ArrayList<>();
		Map<String, Long> at;
		synchronized (this) {
			for (String a : g == null ? List.<String>of() : g.applicants) {
				Roles.Role r = game.roles.named(a);
				if (r != null) {
					list.add(r);
				}
			}
			at = g == null ? Map.of() : new HashMap<>(g.applied);
		}
		conn.send(179, out -> {
			out.writeByte(5);
			out.writeByte(g == null ? 2 : 0);
			if (g == null) {
				return;
			}
			out.writeInt(list.size());
			for (Roles.Role r : list) {
				out.writeUTF(r.name);
				out.writeUTF(String.valueOf(at.getOrDefault(r.name, 0L)));
				out.writeUTF(String.valueOf(r.profession));
				out.writeUTF(r.name);
				out.writeUTF(String.valueOf(r.reincarnation));
				out.writeUTF(String.valueOf(r.level));
			}
		});
	}

	private void answer(Conn conn, DataInputStream in) throws IOException {
		String name = in.readUTF();
		boolean take = in.readByte() == 0;
		World.Hero me = game.world.playing(conn);
		if (me == null) {
			return;
		}
		Roles.Role r = game.roles.named(name);
		int result;
		synchronized (this) {
			Guild g = of(me.role);
			result = g == null ? 2 : g.leader != me.role ? 3 : !g.applicants.contains(name) ? 1
					: take && (r == null || of(r) != null) ? 1 : take && g.members.size() >= g.most ? 4 : 0;
			if (result == 0) {
				g.applicants.remove(name);
				g.applied.remove(name);
				if (take) {
					g.members.add(r);
				}
			}
		}
		conn.send(179, out -> {
			out.writeByte(6);
			out.writeByte(result);
		});
		if (result == 0 && take) {
			tell(r);
		}
	}

	private void leave(Conn conn, DataInputStream in) throws IOException {
		String name = in.readUTF();
		World.Hero me = game.world.playing(conn);
		if (me == null) {
			return;
		}
		Roles.Role r = name.equals(me.role.name) ? me.role : game.roles.named(name);
		int result;
		synchronized (this) {
			Guild g = of(me.role);
			result = g == null ? 1 : r != me.role && g.leader != me.role ? 2 : r == null || !g.members.contains(r) ? 3
					: r == g.leader ? 4 : 0;
			if (result == 0) {
				g.members.remove(r);
				g.posts.remove(r);
			}
		}
		conn.send(179, out -> {
			out.writeByte(2);
			out.writeByte(result);
		});
		if (result == 0) {
			tell(r);
		}
	}

	private void invite(Conn conn, DataInputStream in) throws IOException {
		String name = in.readUTF();
		World.Hero me = game.world.playing(conn);
		if (me == null) {
			return;
		}
		World.Hero other = game.social.hero(name);
		Conn to = other == null ? null : game.social.conn(other);
		Guild g;
		int result;
		int place;
		List<String> members = new ArrayList<>();
		List<String> applicants;
		synchronized (this) {
			g = of(me.role);
			place = new ArrayList<>(guilds.values()).indexOf(g) + 1;
			result = g == null ? 1 : g.leader != me.role ? 2 : other != null && of(other.role) != null ? 5 : to == null ? 3
					: g.members.size() >= g.most ? 4 : 0;
			if (g != null) {
				g.members.forEach(m -> members.add(m.name));
			}
			applicants = g == null ? List.of() : new ArrayList<>(g.applicants);
		}
		conn.send(179, out -> {
			out.writeByte(0);
			out.writeByte(result);
		});
		if (result == 0) {
			to.send(145, out -> {
				out.writeByte(24);
				out.writeUTF(me.role.name);
				out.writeInt(place);
				out.writeUTF(g.name);
				out.writeInt(members.size());
				out.writeInt(0);
				out.writeInt(g.most);
				out.writeUTF(g.motto);
				out.writeUTF(g.notice);
				out.writeByte(g.level);
				out.writeInt(members.size());
				for (String m : members) {
					out.writeUTF(m);
				}
				out.writeInt(applicants.size());
				for (String a : applicants) {
					out.writeUTF(a);
				}
			});
		}
	}

	/** -75 4 and 9: the leader rewrites the guild's introduction or motto. */
	private void text(Conn conn, int sub, String text) throws IOException {
		World.Hero me = game.world.playing(conn);
		if (me == null) {
			return;
		}
		int result;
		synchronized (this) {
			Guild g = of(me.role);
			result = g == null ? 1 : g.leader != me.role ? 2 : 0;
			if (result == 0 && sub == 4) {
				g.notice = text;
			} else if (result == 0) {
				g.motto = text;
			}
		}
		conn.send(181, out -> {
			out.writeByte(sub);
			out.writeByte(result);
		});
	}

	/** The guild this connection's hero leads, or null; result 1 no guild, 2 not the leader. */
	private Guild led(Conn conn, int[] result) {
		World.Hero me = game.world.playing(conn);
		Guild g = me == null ? null : of(me.role);
		result[0] = g == null ? 1 : g.leader != me.role ? 2 : 0;
		return result[0] == 0 ? g : null;
	}

	/** -75 6: the guild's positions. */
	private void positions(Conn conn) throws IOException {
		int[] result = new int[1];
		Map<String, int[]> list;
		synchronized (this) {
			Guild g = led(conn, result);
			list = g == null ? Map.of() : new LinkedHashMap<>(g.positions);
		}
		conn.send(181, out -> {
			out.writeByte(6);
			out.writeByte(result[0]);
			if (result[0] == 0) {
				out.writeInt(list.size());
				for (Map.Entry<String, int[]> e : list.entrySet()) {
					out.writeUTF(e.getKey());
					out.writeInt(e.getValue()[0]);
					out.writeInt(e.getValue()[1]);
				}
			}
		});
	}

	/** -75 7 (add), 10 (edit all), 8 (delete): the guild's positions. */
	private void editPositions(Conn conn, DataInputStream in, int sub) throws IOException {
		int n = in.readByte();
		Map<String, int[]> sent = new LinkedHashMap<>();
		for (int k = 0; k < n; k++) {
			sent.put(in.readUTF(), sub == 8 ? null : new int[] {in.readInt(), in.readInt()});
		}
		int[] result = new int[1];
		synchronized (this) {
			Guild g = led(conn, result);
			for (Map.Entry<String, int[]> e : g == null ? Map.<String, int[]>of().entrySet() : sent.entrySet()) {
				int[] was = g.positions.get(e.getKey());
				int[] now = e.getValue();
				if (sub == 8 && (e.getKey().equals("会长") || e.getKey().equals("会员"))) {
					result[0] = 3;
				} else if (sub == 10 && was == null) {
					result[0] = 4;
				} else if (sub == 10 && e.getKey().equals("会长") && (now[0] != was[0] || now[1] != was[1])) {
					result[0] = 5;
				} else if (sub == 10 && !e.getKey().equals("会长") && (now[0] < 2 || now[0] > 20)) {
					result[0] = 3;
				}
			}
			if (g != null && result[0] == 0) {
				for (Map.Entry<String, int[]> e : sent.entrySet()) {
					if (sub == 8) {
						g.positions.remove(e.getKey());
						g.posts.values().removeIf(e.getKey()::equals);
					} else {
						g.positions.put(e.getKey(), e.getValue());
					}
				}
			}
		}
		conn.send(181, out -> {
			out.writeByte(sub);
			out.writeByte(result[0]);
		});
	}

	/** -75 2: the leader gives a member a position. */
	private void appoint(Conn conn, DataInputStream in) throws IOException {
		String name = in.readUTF();
		String post = in.readUTF();
		Roles.Role r = game.roles.named(name);
		int[] result = new int[1];
		synchronized (this) {
			Guild g = led(conn, result);
			if (g != null) {
				result[0] = !g.positions.containsKey(post) || post.equals("会长") ? 3 : r == null || r == g.leader || !g.members.contains(r) ? 4 : 0;
				if (result[0] == 0) {
					g.posts.put(r, post);
				}
			}
		}
		conn.send(181, out -> {
			out.writeByte(2);
			out.writeByte(result[0]);
		});
		if (result[0] == 0) {
			tell(r);
		}
	}

	private void join(Conn conn, DataInputStream in) throws IOException {
		in.readInt();
		String name = in.readUTF();
		World.Hero me = game.world.playing(conn);
		if (me == null) {
			return;
		}
		int result;
		synchronized (this) {
			Guild g = guilds.get(name);
			result = g == null ? 1 : of(me.role) != null ? 2 : g.members.size() >= g.most ? 3 : 0;
			if (result == 0) {
				g.members.add(me.role);
				g.applicants.remove(me.role.name);
			}
		}
		conn.send(179, out -> {
			out.writeByte(1);
			out.writeByte(result);
		});
		if (result == 0) {
			tell(conn, me.role);
		}
	}

	private void found(Conn conn, DataInputStream in) throws IOException {
		int item = in.readInt();
		String name = in.readUTF().trim();
		String motto = in.readUTF();
		World.Hero me = game.world.playing(conn);
		if (me == null) {
			return;
		}
		Items.Item stone = Items.find(me.role, item);
		int result;
		synchronized (this) {
			if (stone == null || !STONE.equals(stone.name)) {
				result = 1;
			} else if (of(me.role) != null) {
				result = 2;
			} else if (name.isEmpty()) {
				result = 3;
			} else if (guilds.containsKey(name)) {
				result = 4;
			} else {
				result = 0;
				found(name, me.role).motto = motto;
			}
		}
		if (result == 0) {
			synchronized (me.role) {
				if (--stone.xpValue <= 0) {
					me.role.bag.remove(stone);
				}
			}
			Items.number(me.role);
		}
		conn.send(178, out -> out.writeByte(result));
		if (result == 0) {
			tell(conn, me.role);
		}
	}
}
