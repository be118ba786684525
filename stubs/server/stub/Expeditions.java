// Stand-in for the game's server: expeditions of a role's mercenaries.
package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expeditions, as app/battle/deploy/ExpeditionScene, DeployScene and SkillShopScreen write and read
 * them. A role has a camp: its mercenaries (Roles.Role.mercenaries, two given when it has none), the expedition skills it has won and
 * its teams (one open to start with, up to three). A team is sent out with mercenaries and skills to
 * an area; when its time is up its loot and experience are collected, the loot taken into the bag
 * or given up. Every answer is -37's reply 219, starting with the sub-command's byte.
 * <pre>
 * -37 byte 0  -> byte 0, byte 0, byte max teams, byte skill places, byte hero places, byte open
 *                teams n, [int money, int prestige, int gems: the next team's price], n x team
 *                (long id, short place, short hero places open, short skill places open, long end
 *                ms, byte area, byte state 0 home 1 out 2 back, short k, k x hero, short s, s x
 *                skill (long id, UTF name, long 0, short icon, byte kind))
 * -37 byte 1  -> byte 1, byte 0, int n, n x hero, boolean out with a team; short s, s x (skill,
 *                boolean out with a team); byte a, a x area (UTF name, byte id, int level, int
 *                money a hero)
 * -37 byte 2, byte team, byte n, n x long hero, byte s, s x long skill, byte area
 *             -> byte 2, byte result: 0 out, 3 too little money, 5 a hero unknown or away, 6 no
 *                such area, 7 no such team, 9 no hero or more than the places, 10 already out,
 *                15 a skill unknown or away
 * -37 byte 7, long team -> byte 7, byte 0, int experience, short n, n x loot, boolean skill won
 *                [long id, UTF name, short icon], int bag used, int bag size; 7 no such team, 10
 *                still out
 * -37 byte 8, long team, short n, n x int loot id -> byte 8, byte 0, short n, n x loot left, int
 *                bag used, int bag size (what the bag has no room for stays)
 * -37 byte 9, long team -> byte 9, byte 0 (the loot left is given up)
 * -37 byte 3, byte team, byte area, byte place -> byte 3, int money, int prestige, int gems: the
 *                next team's price (every team's places are open, so only a team is unlocked)
 * -37 byte 4, byte team, byte area 0, byte place, byte 0 money and prestige or 1 gems -> byte 4,
 *                byte 0 the next team opened (the price paid), 1 not the next team (or all
 *                open), 2 too few gems, 3 too little money, 4 too little prestige
 * -37 byte 13 -> byte 13, byte 0, int skill places, int places open, short n, n x (skill, boolean
 *                out with a team): the skills won (SkillShopScreen)
 * -37 byte 16, long skill -> byte 16, byte 0 dropped, 1 unknown or out with a team
 * hero: long id, int reincarnation, byte profession, UTF name, byte 7, 7 x int look, byte level,
 *       int fighting power
 * loot: int id, UTF name, int icon, byte mode, short sub-kind, short amount, UTF text
 * </pre>
 * An expedition lasts {@link #MINUTES} minutes of the stand-in's clock a hero (setting
 * ysj.expedition.minutes); each hero comes back with the area's level x 10 experience.
 */
public class Expeditions {
	/** A mercenary's fighting power. */
	static int power(Roles.Mercenary m) {
		return m.level * 100;
	}

	/** An expedition skill won; kind 0 is common. */
	public static class Skill {
		public long id;
		public String name;
		public short icon;
		public byte kind;
		public int team = -1;
	}

	public static class Team {
		public final long id;
		public final int place;
		public int area;
		public long end;
		public final List<Roles.Mercenary> heroes = new ArrayList<>();
		public final List<Skill> skills = new ArrayList<>();
		/** Loot brought back and not yet taken. */
		public final List<Items.Item> loot = new ArrayList<>();

		Team(long id, int place) {
			this.id = id;
			this.place = place;
		}

		int state(long now) {
			return end == 0 ? 0 : end > now ? 1 : 2;
		}
	}

	public static class Camp {
		/** The role's own mercenaries (Roles.Role.mercenaries, stub.Sheets hires them). */
		public final List<Roles.Mercenary> mercenaries;
		public final List<Skill> skills = new ArrayList<>();
		public final List<Team> teams = new ArrayList<>();

		Camp(List<Roles.Mercenary> mercenaries) {
			this.mercenaries = mercenaries;
		}
	}

	/** An area a team goes to: name (as the client names the map of this id), id, level needed, money a hero. */
	static final Object[][] AREAS = {{"妖精平原", 1, 1, 100}, {"幻之森林", 5, 20, 500}};
	public static final int MAX_TEAMS = 3;
	public static final int HERO_PLACES = 4;
	public static final int SKILL_PLACES = 2;
	public static final int MINUTES = Integer.getInteger("ysj.expedition.minutes", 1);

	private final Game game;
	private final Map<Roles.Role, Camp> camps = new HashMap<>();
	private long nextId = 1;

	public Expeditions(Game game) {
		this.game = game;
		game.commands.put(-37, this::expedition);
	}

	/** The role's camp, made with one team at first; a role with fewer than two mercenaries is given 阿伦 and 贝拉 up to two. */
	public synchronized Camp camp(Roles.Role r) {
		Camp c = camps.get(r);
		if (c == null) {
			c = new Camp(r.mercenaries);
			synchronized (r) {
				String[] names = {"阿伦", "贝拉"};
				for (int i = 0; i < names.length && r.mercenaries.size() < names.length; i++) {
					Roles.Mercenary m = new Roles.Mercenary(10001 + i, names[i]);
					m.profession = (byte) (i + 1);
					m.level = 10;
					r.mercenaries.add(m);
				}
			}
			c.teams.add(new Team(nextId++, 0));
			camps.put(r, c);
		}
		return c;
	}

	private void expedition(Conn conn, DataInputStream in) throws IOException {
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Roles.Role r = h.role;
		int sub = in.readByte();
		synchronized (this) {
			Camp c = camp(r);
			switch (sub) {
				case 0:
					info(conn, c);
					break;
				case 1:
					roster(conn, c);
					break;
				case 2:
					send(conn, r, c, in);
					break;
				case 7:
					collect(conn, r, c, in.readLong());
					break;
				case 8:
					take(conn, r, c, in);
					break;
				case 9:
					Team t = team(c, in.readLong());
					if (t != null) {
						t.loot.clear();
					}
					conn.send(219, out -> {
						out.writeByte(9);
						out.writeByte(t == null ? 7 : 0);
					});
					break;
				case 3:
					conn.send(219, out -> {
						out.writeByte(3);
						for (int v : price(c)) {
							out.writeInt(v);
						}
					});
					break;
				case 4:
					unlock(conn, r, c, in);
					break;
				case 13:
					conn.send(219, out -> {
						out.writeByte(13);
						out.writeByte(0);
						out.writeInt(SKILL_PLACES * MAX_TEAMS);
						out.writeInt(SKILL_PLACES * MAX_TEAMS);
						out.writeShort(c.skills.size());
						for (Skill s : c.skills) {
							skill(out, s);
							out.writeBoolean(s.team != -1);
						}
					});
					break;
				case 16:
					long skillId = in.readLong();
					boolean gone = c.skills.removeIf(s -> s.id == skillId && s.team == -1);
					conn.send(219, out -> {
						out.writeByte(16);
						out.writeByte(gone ? 0 : 1);
					});
					break;
				default:
					conn.send(219, out -> {
						out.writeByte(sub);
						out.writeByte(1);
					});
			}
		}
	}

	/** The next team's price: money, prestige, gems. */
	private static int[] price(Camp c) {
		int n = c.teams.size();
		return new int[] {10000 * n, 100 * n, 50 * n};
	}

	/** 4: the next team opened for money and prestige, or for gems. */
	private void unlock(Conn conn, Roles.Role r, Camp c, DataInputStream in) throws IOException {
		int place = in.readByte();
		int area = in.readByte();
		in.readByte();
		boolean gems = in.readByte() == 1;
		int[] price = price(c);
		int result;
		synchronized (r) {
			if (area != 0 || place != c.teams.size() || place >= MAX_TEAMS) {
				result = 1;
			} else if (gems) {
				result = r.gems < price[2] ? 2 : 0;
			} else {
				result = r.money < price[0] ? 3 : r.prestige < price[1] ? 4 : 0;
			}
			if (result == 0) {
				if (gems) {
					r.gems -= price[2];
				} else {
					r.money -= price[0];
					r.prestige -= price[1];
				}
				c.teams.add(new Team(nextId++, place));
			}
		}
		conn.send(219, out -> {
			out.writeByte(4);
			out.writeByte(result);
		});
	}

	private static Team team(Camp c, long id) {
		for (Team t : c.teams) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	private static void hero(DataOutputStream out, Roles.Mercenary m) throws IOException {
		out.writeLong(m.id);
		out.writeInt(0);
		out.writeByte(m.profession);
		out.writeUTF(m.name);
		out.writeByte(m.look.length);
		for (int v : m.look) {
			out.writeInt(v);
		}
		out.writeByte(m.level);
		out.writeInt(power(m));
	}

	private static void skill(DataOutputStream out, Skill s) throws IOException {
		out.writeLong(s.id);
		out.writeUTF(s.name);
		out.writeLong(0);
		out.writeShort(s.icon);
		out.writeByte(s.kind);
	}

	private static void loot(DataOutputStream out, Items.Item i) throws IOException {
		out.writeInt(i.levelValue);
		out.writeUTF(i.name);
		out.writeInt(i.spriteOffset);
		out.writeByte(i.mode);
		out.writeShort(i.cost);
		out.writeShort(i.xpValue);
		out.writeUTF(i.intro);
	}

	private void info(Conn conn, Camp c) throws IOException {
		long now = System.currentTimeMillis();
		conn.send(219, out -> {
			out.writeByte(0);
			out.writeByte(0);
			out.writeByte(MAX_TEAMS);
			out.writeByte(SKILL_PLACES);
			out.writeByte(HERO_PLACES);
			out.writeByte(c.teams.size());
			if (c.teams.size() < MAX_TEAMS) {
				for (int v : price(c)) {
					out.writeInt(v);
				}
			}
			for (Team t : c.teams) {
				out.writeLong(t.id);
				out.writeShort(t.place);
				out.writeShort(HERO_PLACES);
				out.writeShort(SKILL_PLACES);
				out.writeLong(t.end);
				out.writeByte(t.area);
				out.writeByte(t.state(now));
				out.writeShort(t.heroes.size());
				for (Roles.Mercenary m : t.heroes) {
					hero(out, m);
				}
				out.writeShort(t.skills.size());
				for (Skill s : t.skills) {
					skill(out, s);
				}
			}
		});
	}

	private void roster(Conn conn, Camp c) throws IOException {
		conn.send(219, out -> {
			out.writeByte(1);
			out.writeByte(0);
			out.writeInt(c.mercenaries.size());
			for (Roles.Mercenary m : c.mercenaries) {
				hero(out, m);
				out.writeBoolean(m.team != -1);
			}
			out.writeShort(c.skills.size());
			for (Skill s : c.skills) {
				skill(out, s);
				out.writeBoolean(s.team != -1);
			}
			out.writeByte(AREAS.length);
			for (Object[] a : AREAS) {
				out.writeUTF((String) a[0]);
				out.writeByte((Integer) a[1]);
				out.writeInt((Integer) a[2]);
				out.writeInt((Integer) a[3]);
			}
		});
	}

	private void send(Conn conn, Roles.Role r, Camp c, DataInputStream in) throws IOException {
		int place = in.readByte();
		long[] heroIds = new long[in.readByte()];
		for (int i = 0; i < heroIds.length; i++) {
			heroIds[i] = in.readLong();
		}
		long[] skillIds = new long[in.readByte()];
		for (int i = 0; i < skillIds.length; i++) {
			skillIds[i] = in.readLong();
		}
		int areaId = in.readByte();
		Team team = null;
		for (Team t : c.teams) {
			if (t.place == place) {
				team = t;
			}
		}
		Object[] area = null;
		for (Object[] a : AREAS) {
			if ((Integer) a[1] == areaId) {
				area = a;
			}
		}
		List<Roles.Mercenary> heroes = new ArrayList<>();
		for (long id : heroIds) {
			for (Roles.Mercenary m : c.mercenaries) {
				if (m.id == id && (m.team == -1 || team != null && m.team == team.place)) {
					heroes.add(m);
				}
			}
		}
		List<Skill> skills = new ArrayList<>();
		for (long id : skillIds) {
			for (Skill s : c.skills) {
				if (s.id == id && (s.team == -1 || team != null && s.team == team.place)) {
					skills.add(s);
				}
			}
		}
		long price = area == null ? 0 : (long) (Integer) area[3] * heroes.size();
		int result;
		if (team == null) {
			result = 7;
		} else if (team.end != 0) {
			result = 10;
		} else if (area == null) {
			result = 6;
		} else if (heroIds.length == 0 || heroIds.length > HERO_PLACES) {
			result = 9;
		} else if (heroes.size() != heroIds.length) {
			result = 5;
		} else if (skills.size() != skillIds.length || skillIds.length > SKILL_PLACES) {
			result = 15;
		} else if (r.money < price) {
			result = 3;
		} else {
			result = 0;
			r.money -= price;
			for (Roles.Mercenary m : team.heroes) {
				m.team = -1;
			}
			for (Skill s : team.skills) {
				s.team = -1;
			}
			team.heroes.clear();
			team.skills.clear();
			for (Roles.Mercenary m : heroes) {
				m.team = team.place;
				team.heroes.add(m);
			}
			for (Skill s : skills) {
				s.team = team.place;
				team.skills.add(s);
			}
			team.area = areaId;
			team.end = System.currentTimeMillis() + MINUTES * 60_000L * heroes.size();
		}
		int answer = result;
		conn.send(219, out -> {
			out.writeByte(2);
			out.writeByte(answer);
		});
	}

	/** 7: a team back home; its heroes gain experience, the area's loot waits to be taken. */
	private void collect(Conn conn, Roles.Role r, Camp c, long id) throws IOException {
		Team t = team(c, id);
		int result = t == null ? 7 : t.state(System.currentTimeMillis()) == 1 ? 10 : t.end == 0 ? 1 : 0;
		if (result != 0) {
			conn.send(219, out -> {
				out.writeByte(7);
				out.writeByte(result);
			});
			return;
		}
		int level = 1;
		for (Object[] a : AREAS) {
			if ((Integer) a[1] == t.area) {
				level = (Integer) a[2];
			}
		}
		int exp = level * 10;
		for (Roles.Mercenary m : t.heroes) {
			m.exp += exp;
			while (m.exp >= m.level * 10) {
				m.exp -= m.level * 10;
				m.level++;
			}
		}
		t.loot.add(Items.item(3, 6, "兽皮", t.heroes.size(), 20, 3));
		t.loot.add(Items.item(3, 1, "铁矿石", level, 30, 4));
		Skill won = null;
		if (t.skills.isEmpty() && c.skills.size() < SKILL_PLACES * MAX_TEAMS) {
			won = new Skill();
			won.id = nextId++;
			won.name = "疾风";
			won.icon = 10;
			c.skills.add(won);
		}
		t.end = 0;
		Skill skill = won;
		conn.send(219, out -> {
			out.writeByte(7);
			out.writeByte(0);
			out.writeInt(exp);
			out.writeShort(t.loot.size());
			for (Items.Item i : t.loot) {
				loot(out, i);
			}
			out.writeBoolean(skill != null);
			if (skill != null) {
				out.writeLong(skill.id);
				out.writeUTF(skill.name);
				out.writeShort(skill.icon);
			}
			out.writeInt(r.bag.size());
			out.writeInt(r.bagSize);
		});
	}

	/** 8: the loot named goes into the bag while there is room. */
	private void take(Conn conn, Roles.Role r, Camp c, DataInputStream in) throws IOException {
		Team t = team(c, in.readLong());
		int[] ids = new int[in.readShort()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = in.readInt();
		}
		if (t == null) {
			conn.send(219, out -> {
				out.writeByte(8);
				out.writeByte(7);
			});
			return;
		}
		synchronized (r) {
			for (int id : ids) {
				for (Items.Item i : new ArrayList<>(t.loot)) {
					if (i.levelValue == id && r.bag.size() < r.bagSize) {
						t.loot.remove(i);
						r.bag.add(i);
					}
				}
			}
			Items.number(r);
		}
		conn.send(219, out -> {
			out.writeByte(8);
			out.writeByte(0);
			out.writeShort(t.loot.size());
			for (Items.Item i : t.loot) {
				loot(out, i);
			}
			out.writeInt(r.bag.size());
			out.writeInt(r.bagSize);
		});
	}
}
