// Stand-in for the game's server: the world bosses' state, their fights and damage rankings.
package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The world bosses as app/evlavia/EvlaViaScreen asks for them (the client's worldbossinfo.dat,
 * handed out by the gateway, holds their texts, sections 1 to 6).
 * <pre>
 * -98 byte 0 -> 158 byte 0, int n, n x (byte boss id - 1, int health, byte level, int bonus,
 *               int 0, long time to rebirth (ms, 0 alive)), int the price in gems of new
 *               challenges ({@link #RESET_PRICE}), boolean challenges left today
 * -98 byte 2 -> 158 byte 2, byte 0 the day's challenges given back for the price, 1 too few gems
 * -98 byte 3 -> 158 byte 3, byte n, n x (int m, m x (UTF name, int damage, byte level, byte job,
 *               byte 0, int honour)), the damage each role has dealt the boss, most first
 * -98 byte 4 -> 158 byte 4, byte n, n x (byte type, byte 0 money / 1 gems, int damage x100, int
 *               price): the damage boosts on sale (app/evlavia/reward/BossBattleScreen), int the
 *               role's damage x100 now
 * -98 byte 5, byte type (a boost) -> 158 byte 5, byte 0 bought, or held already (the client then
 *               challenges), 1 too little money or too few gems
 * -98 byte 1, byte boss (0-based) -> 158 byte 1, byte 0 (then the fight: stub.Battle, the boss's
 *               avatar on the monsters' side), 1 not the team's leader, 2 fighting, 3 no challenges
 *               left today ({@link #CHALLENGES}), 4 the boss is dead or the role below level
 *               {@link #LEVEL}
 * </pre>
 * A won fight deals the avatar's health times the role's boost to the boss (its health, the role's
 * place in its ranking); a boss at 0 health is reborn an hour later. The boost is spent by the fight.
 */
public class WorldBoss {
	/** One boss: its health left and the damage each role has dealt it. */
	public static class Boss {
		public final int id;
		public final int level;
		public final int maxHealth;
		public int health;
		public long reborn;
		public final Map<Roles.Role, Integer> damage = new LinkedHashMap<>();

		public Boss(int id, int level, int maxHealth) {
			this.id = id;
			this.level = level;
			this.maxHealth = maxHealth;
			this.health = maxHealth;
		}
	}

	/** Challenges a role has a day. */
	public static final int CHALLENGES = 3;
	/** The gems that give a role its day's challenges back (EvlaViaScreen's reset button). */
	public static final int RESET_PRICE = 20;
	/** The level a role needs to fight a boss. */
	public static final int LEVEL = 20;
	/** The boosts on sale: type, 0 money / 1 gems, damage x100, price. */
	static final int[][] BOOSTS = {{1, 0, 150, 1000}, {2, 1, 200, 10}};

	private final Game game;
	public final List<Boss> bosses = new ArrayList<>();
	/** Each role's damage x100 for its next fight, and its challenges used. */
	public final Map<Roles.Role, Integer> boost = new java.util.HashMap<>();
	public final Map<Roles.Role, Integer> used = new java.util.HashMap<>();
	/** The fights under way: the connection and the boss fought. */
	private final Map<Conn, Boss> fights = new java.util.HashMap<>();

	public WorldBoss(Game game) {
		this.game = game;
		for (int i = 1; i <= 6; i++) {
			bosses.add(new Boss(i, 20 + 10 * (i - 1), 100_000 * i));
		}
		SubCommands sub = SubCommands.of(game, -98);
		sub.subs.put(0, (conn, in) -> state(conn));
		sub.subs.put(3, (conn, in) -> ranks(conn));
		sub.subs.put(4, (conn, in) -> boosts(conn));
		sub.subs.put(5, this::buy);
		sub.subs.put(1, this::challenge);
		sub.subs.put(2, (conn, in) -> reset(conn));
		game.battle.won.add(this::won);
	}

	private void boosts(Conn conn) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		int now;
		synchronized (this) {
			now = boost.getOrDefault(r, 100);
		}
		conn.send(158, out -> {
			out.writeByte(4);
			out.writeByte(BOOSTS.length);
			for (int[] b : BOOSTS) {
				out.writeByte(b[0]);
				out.writeByte(b[1]);
				out.writeInt(b[2]);
				out.writeInt(b[3]);
			}
			out.writeInt(now);
		});
	}

	private void buy(Conn conn, java.io.DataInputStream in) throws IOException {
		int type = in.readByte();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		int result = 1;
		for (int[] b : BOOSTS) {
			if (b[0] != type) {
				continue;
			}
			synchronized (this) {
				if (boost.getOrDefault(r, 100) >= b[2]) {
					// held already, from a buy whose fight was refused: not paid twice
					result = 0;
					break;
				}
			}
			synchronized (r) {
				if (b[1] == 0 ? r.money >= b[3] : r.gems >= b[3]) {
					if (b[1] == 0) {
						r.money -= b[3];
					} else {
						r.gems -= b[3];
					}
					result = 0;
				}
			}
			if (result == 0) {
				synchronized (this) {
					boost.put(r, b[2]);
				}
			}
		}
		int res = result;
		conn.send(158, out -> {
			out.writeByte(5);
			out.writeByte(res);
		});
		if (result == 0) {
			purse(conn, r);
		}
	}

	private void challenge(Conn conn, java.io.DataInputStream in) throws IOException {
		int index = in.readByte();
		Roles.Role r = game.items.role(conn);
		World.Hero h = game.world.playing(conn);
		if (r == null || h == null) {
			return;
		}
		List<World.Hero> team = game.teams.members(h);
		Boss b = index >= 0 && index < bosses.size() ? bosses.get(index) : null;
		int result;
		synchronized (this) {
			if (!team.isEmpty() && team.get(0) != h) {
				result = 1;
			} else if (game.battle.fighting(h)) {
				result = 2;
			} else if (used.getOrDefault(r, 0) >= CHALLENGES) {
				result = 3;
			} else if (b == null || b.health <= 0 || r.level < LEVEL) {
				result = 4;
			} else {
				result = 0;
				used.merge(r, 1, Integer::sum);
				fights.put(conn, b);
			}
		}
		conn.send(158, out -> {
			out.writeByte(1);
			out.writeByte(result);
		});
		if (result == 0) {
			int hp = Math.min(b.health, 40 + 2 * b.level);
			Battle.Kind avatar = new Battle.Kind(900 + b.id, "BOSS" + b.id, 43, b.level, hp, 0, 6 + b.level / 4, 2, 5, 5 * b.level, 0, 0, 0);
			if (game.battle.start(conn, avatar) == null) {
				synchronized (this) {
					fights.remove(conn);
				}
			}
		}
	}

	/** A won boss fight: the avatar's health, boosted, is dealt to the boss. */
	private void won(Conn conn, Roles.Role role, List<Integer> beaten) {
		synchronized (this) {
			Boss b = fights.remove(conn);
			if (b == null || !beaten.contains(900 + b.id)) {
				return;
			}
			int dealt = Math.min(b.health, Math.min(b.health, 40 + 2 * b.level) * boost.getOrDefault(role, 100) / 100);
			boost.remove(role);
			b.health -= dealt;
			b.damage.merge(role, dealt, Integer::sum);
			if (b.health <= 0) {
				b.reborn = System.currentTimeMillis() + 60 * 60 * 1000L;
			}
		}
	}

	/** -98 2: the day's challenges given back for {@link #RESET_PRICE} gems. */
	private void reset(Conn conn) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		int result = 1;
		synchronized (r) {
			if (r.gems >= RESET_PRICE) {
				r.gems -= RESET_PRICE;
				result = 0;
			}
		}
		if (result == 0) {
			synchronized (this) {
				used.remove(r);
			}
		}
		int res = result;
		conn.send(158, out -> {
			out.writeByte(2);
			out.writeByte(res);
		});
		if (result == 0) {
			purse(conn, r);
		}
	}

	/** 132: the money bar after a price paid (as stub.Items answers -124). */
	private static void purse(Conn conn, Roles.Role r) throws IOException {
		conn.send(132, out -> {
			out.writeInt((int) Math.min(Integer.MAX_VALUE, r.money));
			out.writeInt(r.gems);
		});
	}

	private void state(Conn conn) throws IOException {
		Roles.Role role = game.items.role(conn);
		if (role == null) {
			return;
		}
		synchronized (this) {
			long now = System.currentTimeMillis();
			conn.send(158, out -> {
				out.writeByte(0);
				out.writeInt(bosses.size());
				for (Boss b : bosses) {
					out.writeByte(b.id - 1);
					out.writeInt(b.health);
					out.writeByte(b.level);
					out.writeInt(b.level * 100);
					out.writeInt(0);
					out.writeLong(b.health > 0 ? 0 : Math.max(0, b.reborn - now));
				}
				out.writeInt(RESET_PRICE);
				out.writeBoolean(used.getOrDefault(role, 0) < CHALLENGES);
			});
		}
	}

	private void ranks(Conn conn) throws IOException {
		synchronized (this) {
			conn.send(158, out -> {
				out.writeByte(3);
				out.writeByte(bosses.size());
				for (Boss b : bosses) {
					List<Map.Entry<Roles.Role, Integer>> list = new ArrayList<>(b.damage.entrySet());
					list.sort((x, y) -> y.getValue() - x.getValue());
					out.writeInt(list.size());
					for (Map.Entry<Roles.Role, Integer> e : list) {
						out.writeUTF(e.getKey().name);
						out.writeInt(e.getValue());
						out.writeByte(e.getKey().level);
						out.writeByte(e.getKey().profession);
						out.writeByte(0);
						out.writeInt(e.getValue() / 100);
					}
				}
			});
		}
	}
}
