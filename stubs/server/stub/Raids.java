// Stand-in for the game's server: the raids of the world boss panel's second tab.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The raids as app/evlavia/EvlaViaBattleScreen asks for them. They share command 46 with the
 * auction house (stub.Auction): a 46 0 with nothing after the sub-command is the raids' list.
 * <pre>
 * 46 byte 0            -> 46 byte 0, byte 0, byte n, n x (byte id, byte 1 open | 0 closed, UTF name,
 *                         short wins a day ({@link #MOST}), short the role's wins, byte stages,
 *                         stages x (byte 0 not reached | 1 to claim | 2 claimed, byte wins it asks,
 *                         byte 1, 1 x (byte item mode, byte item kind, short count, byte level 1)))
 * 46 byte 1, byte id   -> 46 byte 1, byte 0 (then the fight: stub.Battle, the raid's keeper),
 *                         2 no wins left today, 3 closed (the raid before it not yet won),
 *                         4 in a team, 1 fighting or no such raid
 * 46 byte 2, byte id, byte stage -> 46 byte 2, byte 0, byte id, byte stage, byte mode, byte kind,
 *                         int count (the reward, into the bag), or byte 1 not reached or claimed
 * </pre>
 * A won fight counts one win in the raid; a raid opens once the one before has been won.
 */
public class Raids {
	static final String[] NAMES = {"哥布林巢穴", "石像鬼神殿", "冰霜洞窟", "暗影城堡", "烈焰深渊"};
	/** Wins a raid counts a day. */
	public static final int MOST = 5;
	/** The wins each stage's box asks for. */
	static final int[] STAGES = {1, 3, 5};

	private final Game game;
	/** Each role's wins in each raid (index id - 1). */
	public final Map<Roles.Role, int[]> wins = new HashMap<>();
	/** Each role's boxes claimed, as id * 10 + stage. */
	public final Map<Roles.Role, Set<Integer>> claimed = new HashMap<>();
	/** The fights under way: the connection and the raid's id. */
	private final Map<Conn, Integer> fights = new HashMap<>();

	public Raids(Game game) {
		this.game = game;
		SubCommands sub = SubCommands.of(game, 46);
		Game.Command auction = sub.subs.get(0);
		sub.subs.put(0, (conn, in) -> {
			if (in.available() == 0) {
				list(conn);
			} else {
				auction.answer(conn, in);
			}
		});
		sub.subs.put(1, this::challenge);
		sub.subs.put(2, this::claim);
		game.battle.won.add(this::won);
	}

	/** The reward of a raid's stage: item mode, kind, name, count, price, icon. */
	private static Items.Item reward(int id, int stage) {
		Items.Item i;
		if (stage == 0) {
			i = Items.item(1, 1, "小红药", 2 * id, 10, 1);
		} else if (stage == 1) {
			i = Items.item(Items.STONE_MODE, Items.STONE_KIND, "圣光之石", id, 50, Items.STONE_ICON);
		} else {
			i = Items.item(6, 1, "红宝石", 1, 200, 6);
			i.colorR = 8;
		}
		return i;
	}

	private synchronized int[] wins(Roles.Role r) {
		return wins.computeIfAbsent(r, k -> new int[NAMES.length]);
	}

	private synchronized boolean open(Roles.Role r, int id) {
		return id == 1 || wins(r)[id - 2] > 0;
	}

	private synchronized int stage(Roles.Role r, int id, int stage) {
		if (wins(r)[id - 1] < STAGES[stage]) {
			return 0;
		}
		return claimed.getOrDefault(r, new HashSet<>()).contains(id * 10 + stage) ? 2 : 1;
	}

	private void list(Conn conn) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		synchronized (this) {
			int[] w = wins(r);
			conn.send(46, out -> {
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(NAMES.length);
				for (int id = 1; id <= NAMES.length; id++) {
					out.writeByte(id);
					out.writeByte(open(r, id) ? 1 : 0);
					out.writeUTF(NAMES[id - 1]);
					out.writeShort(MOST);
					out.writeShort(w[id - 1]);
					out.writeByte(STAGES.length);
					for (int s = 0; s < STAGES.length; s++) {
						Items.Item i = reward(id, s);
						out.writeByte(stage(r, id, s));
						out.writeByte(STAGES[s]);
						out.writeByte(1);
						out.writeByte(i.mode);
						out.writeByte(i.cost);
						out.writeShort(i.xpValue);
						out.writeByte(1);
					}
				}
			});
		}
	}

	private void challenge(Conn conn, DataInputStream in) throws IOException {
		int id = in.readByte();
		Roles.Role r = game.items.role(conn);
		World.Hero h = game.world.playing(conn);
		if (r == null || h == null) {
			return;
		}
		List<World.Hero> team = game.teams.members(h);
		int result;
		synchronized (this) {
			if (id < 1 || id > NAMES.length || game.battle.fighting(h)) {
				result = 1;
			} else if (team.size() > 1) {
				result = 4;
			} else if (!open(r, id)) {
				result = 3;
			} else if (wins(r)[id - 1] >= MOST) {
				result = 2;
			} else {
				result = 0;
				fights.put(conn, id);
			}
		}
		conn.send(46, out -> {
			out.writeByte(1);
			out.writeByte(result);
		});
		if (result == 0) {
			Battle.Kind keeper = new Battle.Kind(950 + id, NAMES[id - 1] + "守卫", 43, 3 * id, 60 + 30 * id, 0, 8 + 3 * id, 2 + id, 5, 30 * id, 20 * id, 0, 0);
			if (game.battle.start(conn, keeper) == null) {
				synchronized (this) {
					fights.remove(conn);
				}
			}
		}
	}

	/** A won raid fight counts one win in the raid. */
	private void won(Conn conn, Roles.Role role, List<Integer> beaten) {
		synchronized (this) {
			Integer id = fights.remove(conn);
			if (id != null && beaten.contains(950 + id)) {
				wins(role)[id - 1]++;
			}
		}
	}

	private void claim(Conn conn, DataInputStream in) throws IOException {
		int id = in.readByte();
		int stage = in.readByte();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		boolean ok;
		synchronized (this) {
			ok = id >= 1 && id <= NAMES.length && stage >= 0 && stage < STAGES.length && stage(r, id, stage) == 1;
			if (ok) {
				claimed.computeIfAbsent(r, k -> new HashSet<>()).add(id * 10 + stage);
			}
		}
		if (!ok) {
			conn.send(46, out -> {
				out.writeByte(2);
				out.writeByte(1);
			});
			return;
		}
		Items.Item i = reward(id, stage);
		game.items.give(conn, r, i);
		conn.send(46, out -> {
			out.writeByte(2);
			out.writeByte(0);
			out.writeByte(id);
			out.writeByte(stage);
			out.writeByte(i.mode);
			out.writeByte(i.cost);
			out.writeInt(i.xpValue);
		});
	}
}
