// Stand-in for the game's server: reincarnation and its rewards (command 74).
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Reincarnation, as app/reward/ReincarnationScreen and app/reward/RewardPage read and write it. The
 * NPC 转生使者 (stub.Npcs, function 28) opens the screen. A reincarnation takes money, prestige and
 * of each of the twelve zodiac souls (bag items of mode 9, sub-kind 70..81) as many as the count
 * it reaches; the role goes back to level 1 with its jobs reset, everything worn goes to the bag,
 * and each count adds to its numbers (Sheets.attributes, World.Hero.hpMax). Element crystals (mode
 * 9, sub-kind 66 earth, 67 wind, 68 fire, 69 water) may raise that element at the same time. A won
 * battle gives one zodiac soul, the signs in turn.
 * <pre>
 * 74 byte 0          -> 74 byte 0, byte 4, 4 x int (0, clothes, hair, weapon), now: byte level, byte
 *                       count, int hp most, int mp most, 6 x short (strength, stamina, spirit,
 *                       intellect, agility, luck), 4 x int (earth, water, fire, wind); after: the same
 *                       at level 1 and one count more; int money, int prestige, byte gems a percent,
 *                       byte percent a crystal, byte the crystals' most percent ({@link #CRYSTAL_MOST})
 * 74 byte 1, int crystal id (0 none), byte 1|0 gems raise the chance to 100
 *                    -> 74 byte 1, byte 0, byte 0 element raised | 1 not; or byte 1 the most counts
 *                       already, 2 too little money, 3 too little prestige, 4 too few gems, 5 zodiac
 *                       souls missing, 6 no room in the bag for what is worn
 * 74 byte 2          -> 74 byte 2, int n, n x reward (an item record as 41's, without its bag place)
 * 74 byte 3, int id  -> 74 byte 3, byte 0 the reward given, 1 its count not reached, 2 claimed
 *                       already, 3 bag full
 * </pre>
 */
public class Reincarnation {
	/** The most reincarnations (the client offers none past it either). */
	public static final int MOST = 5;
	/** Money and prestige for each count reached. */
	public static final int MONEY = 2000, PRESTIGE = 50;
	/** Crystals: chance each one adds, the most they reach, gems for each percent above that. */
	public static final int CRYSTAL_PERCENT = 10, CRYSTAL_MOST = 50, GEMS_PER_PERCENT = 2;
	/** Element raised on success. */
	public static final int ELEMENT = 10;
	public static final int SOUL_MODE = 9, SOUL_KIND = 70;
	public static final String[] SIGNS = {"白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎", "射手", "摩羯", "水瓶", "双鱼"};
	/** The rewards, one for each count (claimable once it is reached), by id. */
	public static final List<Items.Item> REWARDS = new ArrayList<>();

	static {
		String[] names = {"轮回之剑", "轮回之盔", "轮回之甲", "轮回之靴", "轮回之戒"};
		int[] kinds = {1, 14, 16, 18, 20};
		for (int i = 0; i < names.length; i++) {
			Items.Item r = Items.equipment(kinds[i], names[i], 1, i == 0 ? 30 : 0, i == 0 ? 0 : 15 + 5 * i, 100, 100);
			r.levelValue = 9001 + i;
			r.rank2 = 3;
			REWARDS.add(r);
		}
	}

	private final Game game;
	/** Whether an element is raised; may be seeded. */
	public Random random = new Random();

	public Reincarnation(Game game) {
		this.game = game;
		SubCommands c = SubCommands.of(game, 74);
		c.subs.put(0, this::info);
		c.subs.put(1, this::reincarnate);
		c.subs.put(2, this::rewards);
		c.subs.put(3, this::claim);
		game.battle.won.add(this::soul);
	}

	/** A zodiac soul of a sign (0..11). */
	public static Items.Item soul(int sign, int amount) {
		return Items.item(SOUL_MODE, SOUL_KIND + sign, SIGNS[sign] + "座之魂", amount, 0, 30);
	}

	/** An element crystal: 66 earth, 67 wind, 68 fire, 69 water. */
	public static Items.Item crystal(int kind, int amount) {
		return Items.item(SOUL_MODE, kind, new String[] {"土", "风", "火", "水"}[kind - 66] + "元素水晶", amount, 0, 44 + kind - 66);
	}

	/** The element (Sheet.elements: wind, fire, water, earth) a crystal raises. */
	static int element(int kind) {
		return new int[] {3, 0, 1, 2}[kind - 66];
	}

	/** A won battle gives one zodiac soul. */
	private void soul(Conn conn, Roles.Role r, List<Integer> monsters) throws IOException {
		Sheets.Sheet s = game.sheets.sheet(r);
		int sign;
		synchronized (game.sheets) {
			sign = s.soulsWon++ % SIGNS.length;
		}
		synchronized (r) {
			for (Items.Item i : r.bag) {
				if (i.mode == SOUL_MODE && i.cost == SOUL_KIND + sign && i.xpValue < Items.STACK) {
					i.xpValue++;
					return;
				}
			}
		}
		game.items.give(conn, r, soul(sign, 1));
	}

	/** 74 0: the role now and after one more reincarnation, and what it costs. */
	private void info(Conn conn, DataInputStream in) throws IOException {
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Roles.Role r = h.role;
		int[] elements = game.sheets.sheet(r).elements.clone();
		int count = r.reincarnation;
		conn.send(74, out -> {
			out.writeByte(0);
			out.writeByte(4);
			out.writeInt(0);
			out.writeInt(r.look[1]);
			out.writeInt(r.look[2]);
			out.writeInt(r.look[3]);
			numbers(out, r, r.level, count, elements);
			numbers(out, r, 1, count + 1, elements);
			out.writeInt(MONEY * (count + 1));
			out.writeInt(PRESTIGE * (count + 1));
			out.writeByte(GEMS_PER_PERCENT);
			out.writeByte(CRYSTAL_PERCENT);
			out.writeByte(CRYSTAL_MOST);
		});
	}

	private void numbers(DataOutputStream out, Roles.Role r, int level, int count, int[] elements) throws IOException {
		int[] a = game.sheets.attributes(r, level, count);
		out.writeByte(level);
		out.writeByte(count);
		out.writeInt(World.Hero.hpMax(level, count));
		out.writeInt(World.Hero.mpMax(level, count));
		for (int v : new int[] {a[0], a[3], a[4], a[2], a[1], a[5]}) {
			out.writeShort(v);
		}
		out.writeInt(elements[3]);
		out.writeInt(elements[2]);
		out.writeInt(elements[1]);
		out.writeInt(elements[0]);
	}

	/** 74 1: one reincarnation. */
	private void reincarnate(Conn conn, DataInputStream in) throws IOException {
		int crystalId = in.readInt();
		boolean raise = in.readByte() == 1;
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Roles.Role r = h.role;
		Sheets.Sheet s = game.sheets.sheet(r);
		int result;
		int raised = 1;
		int element = -1;
		synchronized (r) {
			int next = r.reincarnation + 1;
			Items.Item crystal = Items.find(r, crystalId);
			if (crystal != null && (crystal.mode != SOUL_MODE || crystal.cost < 66 || crystal.cost > 69)) {
				crystal = null;
			}
			int gems = raise && crystal != null ? (100 - CRYSTAL_MOST) * GEMS_PER_PERCENT : 0;
			if (r.reincarnation >= MOST) {
				result = 1;
			} else if (r.money < MONEY * next) {
				result = 2;
			} else if (r.prestige < PRESTIGE * next) {
				result = 3;
			} else if (r.gems < gems) {
				result = 4;
			} else if (!souls(r, next)) {
				result = 5;
			} else if (r.bag.size() + r.equipped.size() > r.bagSize) {
				result = 6;
			} else {
				result = 0;
				r.money -= MONEY * next;
				r.prestige -= PRESTIGE * next;
				r.gems -= gems;
				for (Items.Item i : new ArrayList<>(r.bag)) {
					if (i.mode == SOUL_MODE && i.cost >= SOUL_KIND && i.cost < SOUL_KIND + SIGNS.length) {
						i.xpValue -= next;
						if (i.xpValue <= 0) {
							r.bag.remove(i);
						}
					}
				}
				if (crystal != null) {
					int used = Math.min(crystal.xpValue, (CRYSTAL_MOST + CRYSTAL_PERCENT - 1) / CRYSTAL_PERCENT);
					int chance = Math.min(used * CRYSTAL_PERCENT, CRYSTAL_MOST) + (raise ? 100 - CRYSTAL_MOST : 0);
					crystal.xpValue -= used;
					if (crystal.xpValue <= 0) {
						r.bag.remove(crystal);
					}
					if (random.nextInt(100) < chance) {
						raised = 0;
						element = element(crystal.cost);
					}
				}
				r.bag.addAll(r.equipped);
				r.equipped.clear();
				r.reincarnation = (byte) next;
				r.level = 1;
				r.exp = 0;
				r.nextExp = 100;
			}
		}
		if (result == 0) {
			Items.number(r);
			synchronized (game.sheets) {
				if (element >= 0) {
					s.elements[element] += ELEMENT;
				}
				s.jobs.clear();
				s.jobs.put((int) r.profession, 1);
			}
			synchronized (game.world) {
				h.hp = h.hpMax();
				h.mp = h.mpMax();
			}
		}
		int done = raised;
		conn.send(74, out -> {
			out.writeByte(1);
			out.writeByte(result);
			if (result == 0) {
				out.writeByte(done);
			}
		});
	}

	/** Whether the bag holds so many of each zodiac soul. */
	private static boolean souls(Roles.Role r, int each) {
		int[] have = new int[SIGNS.length];
		for (Items.Item i : r.bag) {
			if (i.mode == SOUL_MODE && i.cost >= SOUL_KIND && i.cost < SOUL_KIND + SIGNS.length) {
				have[i.cost - SOUL_KIND] += i.xpValue;
			}
		}
		for (int n : have) {
			if (n < each) {
				return false;
			}
		}
		return true;
	}

	/** 74 2: the rewards. */
	private void rewards(Conn conn, DataInputStream in) throws IOException {
		conn.send(74, out -> {
			out.writeByte(2);
			out.writeInt(REWARDS.size());
			for (Items.Item i : REWARDS) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				i.write(new DataOutputStream(bytes));
				out.write(bytes.toByteArray(), 1, bytes.size() - 1);
			}
		});
	}

	/** 74 3: a reward claimed, once its count is reached. */
	private void claim(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Roles.Role r = h.role;
		Sheets.Sheet s = game.sheets.sheet(r);
		int index = id - REWARDS.get(0).levelValue;
		int result;
		boolean claimed;
		synchronized (game.sheets) {
			claimed = !s.rebirthRewards.add(id);
		}
		synchronized (r) {
			if (index < 0 || index >= REWARDS.size() || r.reincarnation <= index) {
				result = 1;
			} else if (claimed) {
				result = 2;
			} else if (r.bag.size() >= r.bagSize) {
				result = 3;
			} else {
				result = 0;
			}
		}
		if (result == 0) {
			Items.Item t = REWARDS.get(index);
			Items.Item given = Items.equipment(t.kind, t.name, t.maxLevel, t.attack, t.defense, t.damage, t.healing);
			given.rank2 = t.rank2;
			game.items.give(conn, r, given);
		} else if (!claimed) {
			synchronized (game.sheets) {
				s.rebirthRewards.remove(id);
			}
		}
		conn.send(74, out -> {
			out.writeByte(3);
			out.writeByte(result);
		});
	}
}
