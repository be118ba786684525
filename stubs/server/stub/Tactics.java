// Stand-in for the game's server: the tactic slots of the hero and its mercenaries (the sheet's 战术).
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The skills a role uses by itself in battle, one a slot, as app/reward/TacticView reads and sets them.
 * <pre>
 * 73 (nothing)               -> 73 byte 0, byte n, n x (short skill learnt (Sheets.Sheet#skills),
 *                               byte level 1, int 0, int 0, short 0), byte 0, short 0, short 0
 * -5 byte 0, int role        -> 251 byte 0, byte n, n x (byte upgrade step, byte skill, byte target
 *                               mode), byte m, m x int (0 an open slot, else the gems that open it)
 * -5 byte 1, int role, byte n, n x (byte upgrade step, byte skill, byte target mode)
 *                            -> 251 byte 1: kept, the skills the role has, no more than its open slots
 * -5 byte 2, int role        -> 251 byte 2, byte 0 the first closed slot opened (its gems paid), or
 *                               1 too few gems (or none left to open)
 * </pre>
 * role: the hero's code or one of its mercenaries' ids (their skills come with -104's record);
 * every role has 攻击 (31) and 防御 (15), as the client seeds them.
 */
public class Tactics {
	/** The slots a role has and the gems each costs to open (0: open from the start). */
	static final int[] COSTS = {0, 0, 50, 80, 120};
	/** The skills every role has. */
	static final int ATTACK = 31;
	static final int DEFEND = 15;

	/** One role's slots. */
	public static class Tactic {
		public final int[] costs = COSTS.clone();
		/** {upgrade step, skill, target mode}, in slot order. */
		public final List<int[]> entries = new ArrayList<>();
	}

	private final Game game;
	/** By the role's code or mercenary id. */
	private final Map<Integer, Tactic> tactics = new HashMap<>();

	public Tactics(Game game) {
		this.game = game;
		game.commands.put(73, this::skills);
		SubCommands sub = SubCommands.of(game, -5);
		sub.subs.put(0, this::load);
		sub.subs.put(1, this::save);
		sub.subs.put(2, this::open);
	}

	/** The slots of the playing hero's role or mercenary with this id, made on first use; null if none of its. */
	public Tactic tactic(World.Hero h, int id) {
		boolean own = h.code == id;
		synchronized (h.role) {
			for (Roles.Mercenary m : h.role.mercenaries) {
				own |= m.id == id;
			}
		}
		synchronized (this) {
			return own ? tactics.computeIfAbsent(id, k -> new Tactic()) : null;
		}
	}

	/** 73: the hero's learnt skills. */
	private void skills(Conn conn, DataInputStream in) throws IOException {
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		List<Integer> learnt;
		synchronized (game.sheets) {
			learnt = new ArrayList<>(game.sheets.sheet(h.role).skills);
		}
		conn.send(73, out -> {
			out.writeByte(0);
			out.writeByte(learnt.size());
			for (int s : learnt) {
				out.writeShort(s);
				out.writeByte(1);
				out.writeInt(0);
				out.writeInt(0);
				out.writeShort(0);
			}
			out.writeByte(0);
			out.writeShort(0);
			out.writeShort(0);
		});
	}

	private void load(Conn conn, DataInputStream in) throws IOException {
		World.Hero h = game.world.playing(conn);
		Tactic t = h == null ? null : tactic(h, in.readInt());
		if (t == null) {
			return;
		}
		List<int[]> entries;
		int[] costs;
		synchronized (this) {
			entries = new ArrayList<>(t.entries);
			costs = t.costs.clone();
		}
		conn.send(251, out -> {
			out.writeByte(0);
			out.writeByte(entries.size());
			for (int[] e : entries) {
				out.writeByte(e[0]);
				out.writeByte(e[1]);
				out.writeByte(e[2]);
			}
			out.writeByte(costs.length);
			for (int c : costs) {
				out.writeInt(c);
			}
		});
	}

	private void save(Conn conn, DataInputStream in) throws IOException {
		World.Hero h = game.world.playing(conn);
		int id = in.readInt();
		Tactic t = h == null ? null : tactic(h, id);
		if (t == null) {
			return;
		}
		java.util.Set<Integer> has = new java.util.HashSet<>();
		has.add(ATTACK);
		has.add(DEFEND);
		if (id == h.code) {
			synchronized (game.sheets) {
				has.addAll(game.sheets.sheet(h.role).skills);
			}
		}
		int n = in.readByte();
		synchronized (this) {
			int open = 0;
			for (int c : t.costs) {
				open += c == 0 ? 1 : 0;
			}
			t.entries.clear();
			for (int i = 0; i < n; i++) {
				int[] e = {in.readByte(), in.readUnsignedByte(), in.readByte()};
				if (has.contains(e[1]) && t.entries.size() < open) {
					t.entries.add(e);
				}
			}
		}
		conn.send(251, out -> out.writeByte(1));
	}

	private void open(Conn conn, DataInputStream in) throws IOException {
		World.Hero h = game.world.playing(conn);
		Tactic t = h == null ? null : tactic(h, in.readInt());
		if (t == null) {
			return;
		}
		int error = 1;
		synchronized (h.role) {
			synchronized (this) {
				for (int i = 0; i < t.costs.length; i++) {
					if (t.costs[i] > 0) {
						if (h.role.gems >= t.costs[i]) {
							h.role.gems -= t.costs[i];
							t.costs[i] = 0;
							error = 0;
						}
						break;
					}
				}
			}
		}
		int answer = error;
		conn.send(251, out -> {
			out.writeByte(2);
			out.writeByte(answer);
		});
	}
}
