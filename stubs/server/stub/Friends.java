// Stand-in for the game's server: friends, friend requests and the block list.
package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each role's friends and block list, as app/reward/FriendScreen, app/friend/FriendMenu and
 * app/game/NetHandlerRegistry.FriendRequestHandler write and read them. A request goes to the other
 * player, who accepts or declines; the stand-in's own players ({@link Social#folk}) accept at once.
 * <pre>
 * -94                      -> 162 byte n, n x friend in the world (record), byte m, m x UTF name (the others)
 * -96 byte 1, UTF name     (a request) -> 160 byte 1, byte: 0 sent, 1 no such player in the world,
 *                             2 own list full, 3 their list full, 4 friends already, 6 their friends
 *                             feature still locked (below level {@link #level}); the other player
 *                             gets 160 byte 2, int code, int code, UTF name, byte level
 * -96 byte 3, byte 0|1, UTF name (the answer: 0 accept) -> the asker gets 160 byte 3, byte 0|1, UTF name
 * -15 UTF name             -> 241 byte 0, record (a friend now), or byte 1 (not one)
 * -95 UTF name             (no answer) the friend is removed from the list
 * -38 byte 0               -> 218 byte 0, byte n, n x UTF (the block list)
 * -38 byte 1, UTF name     -> 218 byte 1, byte: 0 blocked, 1 list full, 2 blocked already, 3 no such role
 * -38 byte 2, UTF name     (no answer) unblocked
 * -32 byte 1               -> 224 byte 1, int n, n x record: the other players on the map
 * -7  UTF name             -> 249 byte 0, UTF name, byte profession, byte level, UTF map, UTF "",
 *                             byte k, k x int look, boolean online; or byte 1 (not in the world)
 * -9  byte 0|2, UTF name     (go to a friend) -> 247 byte: 0 gone (the hero stands beside the
 *                             friend; the map follows as 27), 1 not a friend, 2 the friend is not in
 *                             the world, 3 no {@link #CRYSTAL} in the bag (members go free)
 * record: UTF name, byte profession, byte level, UTF map name, UTF "", byte k, k x int look
 * </pre>
 */
public class Friends {
	/** The item going to a friend uses up. */
	public static final String CRYSTAL = "时空水晶";
	/** Friends (and blocked names) a role may keep. */
	public volatile int limit = 20;
	/** The level the friends feature opens at (the client's FeatureUnlock threshold 1). */
	public volatile int level = 4;

	private final Game game;
	private final Map<Roles.Role, List<Roles.Role>> friends = new HashMap<>();
	private final Map<Roles.Role, List<String>> blocked = new HashMap<>();
	/** Open requests: asked -> the roles that asked. */
	private final Map<Roles.Role, List<Roles.Role>> asked = new HashMap<>();

	public Friends(Game game) {
		this.game = game;
		game.commands.put(-94, this::list);
		SubCommands friend = SubCommands.of(game, -96);
		friend.subs.put(1, this::request);
		friend.subs.put(3, this::answer);
		game.commands.put(-15, this::added);
		game.commands.put(-95, this::remove);
		SubCommands block = SubCommands.of(game, -38);
		block.subs.put(0, this::blockList);
		block.subs.put(1, this::block);
		block.subs.put(2, this::unblock);
		SubCommands.of(game, -32).subs.put(1, this::nearby);
		game.commands.put(-7, this::info);
		game.commands.put(-9, this::go);
	}

	/** The role's friends (a copy). */
	public synchronized List<Roles.Role> of(Roles.Role role) {
		return new ArrayList<>(friends.computeIfAbsent(role, r -> new ArrayList<>()));
	}

	/** The names the role blocked (a copy). */
	public synchronized List<String> blockedBy(Roles.Role role) {
		return new ArrayList<>(blocked.computeIfAbsent(role, r -> new ArrayList<>()));
	}

	/** Makes two roles friends of each other. */
	public synchronized void befriend(Roles.Role a, Roles.Role b) {
		List<Roles.Role> fa = friends.computeIfAbsent(a, r -> new ArrayList<>());
		List<Roles.Role> fb = friends.computeIfAbsent(b, r -> new ArrayList<>());
		if (!fa.contains(b)) {
			fa.add(b);
		}
		if (!fb.contains(a)) {
			fb.add(a);
		}
	}

	/** One player (a client's or the stand-in's own) asks another to be friends, as -96 1 does. */
	public int request(World.Hero from, String name) {
		World.Hero to = game.social.hero(name);
		int result;
		synchronized (this) {
			List<Roles.Role> mine = friends.computeIfAbsent(from.role, r -> new ArrayList<>());
			if (to == null || to == from || !online(to)) {
				result = 1;
			} else if (mine.contains(to.role)) {
				result = 4;
			} else if (mine.size() >= limit) {
				result = 2;
			} else if (friends.computeIfAbsent(to.role, r -> new ArrayList<>()).size() >= limit) {
				result = 3;
			} else if (to.role.level < level && to.role.reincarnation == 0) {
				result = 6;
			} else {
				result = 0;
				List<Roles.Role> waiting = asked.computeIfAbsent(to.role, r -> new ArrayList<>());
				if (!waiting.contains(from.role)) {
					waiting.add(from.role);
				}
			}
		}
		game.social.send(from, 160, out -> {
			out.writeByte(1);
			out.writeByte(result);
		});
		if (result == 0) {
			if (game.social.folk.contains(to)) {
				answer(to, from.role.name, true);
			} else {
				game.social.send(to, 160, out -> {
					out.writeByte(2);
					out.writeInt(from.code);
					out.writeInt(from.code);
					out.writeUTF(from.role.name);
					out.writeByte(from.role.level);
				});
			}
		}
		return result;
	}

	/** A player answers the request of the role of this name, as -96 3 does. */
	public void answer(World.Hero who, String asker, boolean accept) {
		World.Hero from = game.social.hero(asker);
		synchronized (this) {
			List<Roles.Role> waiting = asked.computeIfAbsent(who.role, r -> new ArrayList<>());
			if (from == null || !waiting.remove(from.role)) {
				return;
			}
			if (accept) {
				befriend(who.role, from.role);
			}
		}
		game.social.send(from, 160, out -> {
			out.writeByte(3);
			out.writeByte(accept ? 0 : 1);
			out.writeUTF(who.role.name);
		});
	}

	private boolean online(World.Hero h) {
		return game.social.folk.contains(h) || game.social.conn(h) != null;
	}

	/** The record of a role as the friend lists carry it. */
	void record(DataOutputStream out, World.Hero h) throws IOException {
		out.writeUTF(h.role.name);
		out.writeByte(h.role.profession);
		out.writeByte(h.role.level);
		out.writeUTF(h.area == game.world.start ? "妖精平原" : "地图" + h.area.id);
		out.writeUTF("");
		out.writeByte(h.role.look.length);
		for (int v : h.role.look) {
			out.writeInt(v);
		}
	}

	private void list(Conn conn, DataInputStream in) throws IOException {
		World.Hero me = game.world.playing(conn);
		if (me == null) {
			return;
		}
		List<World.Hero> on = new ArrayList<>();
		List<String> off = new ArrayList<>();
		for (Roles.Role r : of(me.role)) {
			World.Hero h = game.world.hero(r);
			if (h != null && online(h)) {
				on.add(h);
			} else {
				off.add(r.name);
			}
		}
		conn.send(162, out -> {
			out.writeByte(on.size());
			for (World.Hero h : on) {
				record(out, h);
			}
			out.writeByte(off.size());
			for (String n : off) {
				out.writeUTF(n);
			}
		});
	}

	private void request(Conn conn, DataInputStream in) throws IOException {
		String name = in.readUTF();
		World.Hero me = game.world.playing(conn);
		if (me != null) {
			request(me, name);
		}
	}

	private void answer(Conn conn, DataInputStream in) throws IOException {
		int answer = in.readByte();
		String name = in.readUTF();
		World.Hero me = game.world.playing(conn);
		if (me != null) {
			answer(me, name, answer == 0);
		}
	}

	private void added(Conn conn, DataInputStream in) throws IOException {
		String name = in.readUTF();
		World.Hero me = game.world.playing(conn);
		World.Hero h = game.social.hero(name);
		if (me == null) {
			return;
		}
		boolean friend = h != null && of(me.role).contains(h.role);
		conn.send(241, out -> {
			out.writeByte(friend ? 0 : 1);
			if (friend) {
				record(out, h);
			}
		});
	}

	private void remove(Conn conn, DataInputStream in) throws IOException {
		String name = in.readUTF();
		World.Hero me = game.world.playing(conn);
		if (me == null) {
			return;
		}
		synchronized (this) {
			friends.computeIfAbsent(me.role, r -> new ArrayList<>()).removeIf(r -> r.name.equals(name));
		}
	}

	private void blockList(Conn conn, DataInputStream in) throws IOException {
		World.Hero me = game.world.playing(conn);
		if (me == null) {
			return;
		}
		List<String> names = blockedBy(me.role);
		conn.send(218, out -> {
			out.writeByte(0);
			out.writeByte(names.size());
			for (String n : names) {
				out.writeUTF(n);
			}
		});
	}

	private void block(Conn conn, DataInputStream in) throws IOException {
		String name = in.readUTF();
		World.Hero me = game.world.playing(conn);
		if (me == null) {
			return;
		}
		int result;
		synchronized (this) {
			List<String> list = blocked.computeIfAbsent(me.role, r -> new ArrayList<>());
			if (game.roles.named(name) == null) {
				result = 3;
			} else if (list.contains(name)) {
				result = 2;
			} else if (list.size() >= limit) {
				result = 1;
			} else {
				result = 0;
				list.add(name);
			}
		}
		conn.send(218, out -> {
			out.writeByte(1);
			out.writeByte(result);
		});
	}

	private void unblock(Conn conn, DataInputStream in) throws IOException {
		String name = in.readUTF();
		World.Hero me = game.world.playing(conn);
		if (me == null) {
			return;
		}
		synchronized (this) {
			blocked.computeIfAbsent(me.role, r -> new ArrayList<>()).remove(name);
		}
	}

	private void nearby(Conn conn, DataInputStream in) throws IOException {
		World.Hero me = game.world.playing(conn);
		if (me == null) {
			return;
		}
		List<World.Hero> near = new ArrayList<>();
		for (World.Hero h : game.world.heroes()) {
			if (h != me && h.area == me.area && online(h)) {
				near.add(h);
			}
		}
		conn.send(224, out -> {
			out.writeByte(1);
			out.writeInt(near.size());
			for (World.Hero h : near) {
				record(out, h);
			}
		});
	}

	private void info(Conn conn, DataInputStream in) throws IOException {
		String name = in.readUTF();
		World.Hero h = game.social.hero(name);
		boolean on = h != null && online(h);
		conn.send(249, out -> {
			out.writeByte(on ? 0 : 1);
			if (on) {
				record(out, h);
				out.writeBoolean(true);
			}
		});
	}

	private void go(Conn conn, DataInputStream in) throws IOException {
		in.readByte();
		String name = in.readUTF();
		World.Hero me = game.world.playing(conn);
		World.Hero to = game.social.hero(name);
		if (me == null) {
			return;
		}
		int result;
		if (to == null || !of(me.role).contains(to.role)) {
			result = 1;
		} else if (!online(to)) {
			result = 2;
		} else {
			synchronized (me.role) {
				Items.Item crystal = null;
				for (Items.Item i : me.role.bag) {
					if (CRYSTAL.equals(i.name)) {
						crystal = i;
					}
				}
				if (me.role.vip > 0) {
					result = 0;
				} else if (crystal == null) {
					result = 3;
				} else {
					result = 0;
					if (--crystal.xpValue <= 0) {
						me.role.bag.remove(crystal);
					}
				}
			}
			Items.number(me.role);
		}
		conn.send(247, out -> out.writeByte(result));
		if (result == 0) {
			World.Area a;
			synchronized (game.world) {
				me.area = to.area;
				me.col = to.col;
				me.row = to.row + 1 < to.area.rows - 1 && !to.area.blocked[to.row + 1][to.col] ? to.row + 1 : to.row;
				a = me.area;
			}
			conn.send(27, out -> {
				out.writeByte(a.type);
				out.writeInt(a.id);
				out.writeByte(a.cols);
				out.writeByte(a.rows);
				out.writeByte(a.sheet);
				out.writeByte(me.col);
				out.writeByte(me.row);
			});
		}
	}
}
