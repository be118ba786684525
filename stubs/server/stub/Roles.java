// Stand-in for the game's server: the roles of each account, on this world and on merged ones.
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The roles each account has, made by the clients' create requests, as app/ui/role
 * (RoleCreateModule, DeleteCharacterEvent), game/role/create/RoleCreateScene and
 * app2/RoleSelectScreen write and read them. Roles live on this world (the one the game server
 * runs) or on a world merged into it, whose roles the account may move here.
 * <pre>
 * 13  (nothing)                          -> 13 int n, n x role block (below)
 * 10  byte hair 1..8, byte outfit 1..8, byte constellation 0..11, UTF name, byte profession
 *                                        -> 10 byte: 0 created, 1 bad hair, 2 bad outfit,
 *                                           3 bad constellation, 4 illegal name (empty, or not
 *                                           only letters, digits and CJK, as the client checks),
 *                                           5 name taken (on this world)
 * 11  UTF name, UTF password ("")        -> 11 byte: 0 deleted, 1 refused (no such role, or a
 *                                           password that is not empty)
 * -90 byte 0, UTF name (RoleCreateModule: a locked role's name)
 *                                        -> 166 byte 0, byte: 0 the name is this role's alone,
 *                                           1 another role here has it
 * -90 byte 1, UTF name, UTF new name     -> 166 byte 1, byte: 0 renamed and unlocked, 1 the new
 *                                           name is taken, 2 no such locked role
 * -90 byte 2 (RoleSelectScreen)          -> 166 byte 2, int n, n x UTF: the merged worlds where
 *                                           the account has roles
 * -90 byte 3, UTF world                  -> 166 byte 3, int n, n x role block: its roles there
 * -90 byte 0, UTF name (RoleSelectScreen: a role on a merged world)
 *                                        -> 166 byte 0, byte: 0 free here, 1 taken here
 * -90 byte 4, UTF world, UTF name, UTF new name
 *                                        -> 166 byte 4, byte: 0 moved here under the new name,
 *                                           1 the new name is taken here, 2 no such role there
 * role block: short length, then UTF name, byte reincarnation, byte profession, byte level,
 *   byte vip, int exp, int next-level exp, int prestige, int pk, UTF knighthood, int activity,
 *   int logins, short length + (byte constellation, byte n, n x byte title, byte profession,
 *   byte race, byte n, n x int look), boolean locked, UTF title
 * </pre>
 * Sub-command 0 of -90 is asked by both screens: a name with a locked role here is the
 * RoleCreateModule's question, any other the RoleSelectScreen's. Names are unique on this world
 * only; the worlds merged in may repeat them (hence the rename on moving).
 */
public class Roles {
	/** The client's own tables (RoleCreateScene hairIds, outfitIds): the look codes of choice 1..8. */
	static final int[] HAIR = {11, 13, 15, 17, 9, 19, 21, 23};
	static final int[] OUTFIT = {11, 13, 17, 15, 9, 19, 21, 23};

	/** The level a new role starts at: the setting ysj.stub.level (default 1), to try what asks for levels. */
	static final byte START_LEVEL = (byte) Math.max(1, Math.min(127, Integer.getInteger("ysj.stub.level", 1)));

	/** One role. */
	public static class Role {
		public String name;
		public byte reincarnation;
		public byte profession = 2;
		public byte level = START_LEVEL;
		public byte vip;
		public int exp;
		public int nextExp = 100 * START_LEVEL;
		public int prestige;
		/** The best floor of the tower climbed (stub.Tower). */
		public int towerFloor;
		/** Money won in battles. */
		public long money;
		public int pk;
		public String knighthood = "";
		/** PK (battle) mode on (Combat, -43). */
		public boolean pkMode;
		/** The battle order (Combat, -72): member code to seat 0..9. */
		public final java.util.Map<Integer, Integer> order = new java.util.HashMap<>();
		public int activity;
		public int logins;
		public byte constellation;
		/** body, clothes, hair, weapon, wings, head, helmet (EffectAnimation's seven parts). */
		public int[] look = {1, 11, 11, 0, 0, 0, 0};
		/** Must be renamed before it can be played (RoleCard's unlock button). */
		public boolean locked;
		/** Shown with the lock. */
		public String title = "";
		/** GM level (stub.Gm): above 10 the GM console's commands are obeyed, above 20 also 提升权限. */
		public byte gm;
		/** The settings menu's switches (Config): friends 1, trade 4, team 5 allowed. */
		public int settings = 1 << 1 | 1 << 4 | 1 << 5;
		/** Gems, the second money (stub.Items). */
		public int gems;
		/** Honor points, the honor shop's money (stub.Shops). */
		public int honor;
		/** The bag (stub.Items.Item, the fields of reply 41's record), in bag order; lock: this role. */
		public final List<Items.Item> bag = new ArrayList<>();
		/** How many items the bag holds. */
		public int bagSize = 40;
		/** The equipment worn (Item.kind its place); lock: this role. */
		public final List<Items.Item> equipped = new ArrayList<>();
		/** The temporary backpack: what came while the bag was full (stub.Items.give); lock: this role. */
		public final List<Items.Item> backpack = new ArrayList<>();
		/** The mercenaries hired (stub.Sheets), in the order hired; lock: this role. */
		public final List<Mercenary> mercenaries = new ArrayList<>();
		/** How many mercenaries the role may have. */
		public int mercenaryPlaces = 5;

		public Role(String name) {
			this.name = name;
			Items.starter(this);
		}
	}

	/** A role's mercenary, as the mercenary screens read it (stub.Sheets hires and lists them). */
	public static class Mercenary {
		/** Apart from the heroes' codes (World, from 1001). */
		private static int nextId = 500001;
		public final int id;
		/** Its kind: the client's mercenary table (10000.., 20000..). */
		public int kind;
		public String name;
		public byte profession = 1;
		public byte level = 1;
		public int exp;
		/** Stars (refine) and quality. */
		public byte stars;
		public byte quality;
		public int[] look = {1, 11, 11, 0, 0, 0, 0};
		/** Fights beside the hero (MercenaryPanel's deploy). */
		public boolean inBattle;
		/** The expedition team it is out with (stub.Expeditions), or -1. */
		public int team = -1;
		public boolean locked;
		public short attack = 20;
		public short defense = 10;
		public short evasion = 5;
		public short accuracy = 5;
		/** Its growth: strength, constitution, spirit, wisdom, agility, luck (reshaped: stub.Appearance). */
		public short[] growth = {10, 10, 10, 10, 10, 10};
		/** The equipment it wears (stub.Items, 37 and 38); lock: its role. */
		public final List<Items.Item> equipped = new ArrayList<>();

		public Mercenary(int kind, String name) {
			synchronized (Mercenary.class) {
				this.id = nextId++;
			}
			this.kind = kind;
			this.name = name;
		}
	}

	/** The world name of this server's roles. */
	public static final String HERE = "";

	private final Game game;
	/** account -> world ("" this one) -> roles, in the order made. */
	private final Map<String, Map<String, List<Role>>> roles = new LinkedHashMap<>();

	public Roles(Game game) {
		this.game = game;
		game.commands.put(13, this::list);
		game.commands.put(10, this::create);
		game.commands.put(11, this::delete);
		SubCommands merge = SubCommands.of(game, -90);
		merge.subs.put(0, this::check);
		merge.subs.put(1, this::unlock);
		merge.subs.put(2, this::worlds);
		merge.subs.put(3, this::worldRoles);
		merge.subs.put(4, this::move);
	}

	/** Gives the account a role on a world ({@link #HERE} this one); returns it for its data. */
	public synchronized Role add(String account, String world, String name) {
		Role r = new Role(name);
		roles(account, world).add(r);
		return r;
	}

	/** The account's roles on a world ({@link #HERE} this one), a copy. */
	public synchronized List<Role> rolesOf(String account, String world) {
		return new ArrayList<>(roles(account, world));
	}

	/** Every role on this world, a copy (rankings). */
	public synchronized List<Role> everyone() {
		List<Role> all = new ArrayList<>();
		for (Map<String, List<Role>> worlds : roles.values()) {
			all.addAll(worlds.getOrDefault(HERE, new ArrayList<>()));
		}
		return all;
	}

	/** The account's role of this name on this world, or null. */
	public synchronized Role role(String account, String name) {
		for (Role r : roles(account, HERE)) {
			if (r.name.equals(name)) {
				return r;
			}
		}
		return null;
	}

	/** The role of this name on this world, whichever account holds it, or null. */
	/** The role of this name on this world, whichever account has it, or null. */
	public synchronized Role named(String name) {
		for (Map<String, List<Role>> worlds : roles.values()) {
			for (Role r : worlds.getOrDefault(HERE, new ArrayList<>())) {
				if (r.name.equals(name)) {
					return r;
				}
			}
		}
		return null;
	}

	private List<Role> roles(String account, String world) {
		return roles.computeIfAbsent(account, a -> new LinkedHashMap<>()).computeIfAbsent(world, w -> new ArrayList<>());
	}

	/** How many roles on this world have this name, leaving one out. */
	private int holders(String name, Role except) {
		int n = 0;
		for (Map<String, List<Role>> worlds : roles.values()) {
			for (Role r : worlds.getOrDefault(HERE, new ArrayList<>())) {
				if (r != except && r.name.equals(name)) {
					n++;
				}
			}
		}
		return n;
	}

	private String account(Conn conn) {
		String a = game.accounts.loggedIn(conn);
		if (a == null) {
			System.out.println("stand-in game server: roles asked before logging in");
		}
		return a;
	}

	/** 13: the account's roles here. */
	private void list(Conn conn, DataInputStream in) throws IOException {
		String account = account(conn);
		if (account == null) {
			return;
		}
		List<Role> list = rolesOf(account, HERE);
		conn.send(13, out -> blocks(out, list));
	}

	private synchronized void blocks(DataOutputStream out, List<Role> list) throws IOException {
		out.writeInt(list.size());
		for (Role r : list) {
			ByteArrayOutputStream inner = new ByteArrayOutputStream();
			DataOutputStream i = new DataOutputStream(inner);
			i.writeByte(r.constellation);
			i.writeByte(0);
			i.writeByte(r.profession);
			i.writeByte(0);
			i.writeByte(r.look.length);
			for (int part : r.look) {
				i.writeInt(part);
			}
			ByteArrayOutputStream block = new ByteArrayOutputStream();
			DataOutputStream b = new DataOutputStream(block);
			b.writeUTF(r.name);
			b.writeByte(r.reincarnation);
			b.writeByte(r.profession);
			b.writeByte(r.level);
			b.writeByte(r.vip);
			b.writeInt(r.exp);
			b.writeInt(r.nextExp);
			b.writeInt(r.prestige);
			b.writeInt(r.pk);
			b.writeUTF(r.knighthood);
			b.writeInt(r.activity);
			b.writeInt(r.logins);
			b.writeShort(inner.size());
			inner.writeTo(b);
			b.writeBoolean(r.locked);
			b.writeUTF(r.title);
			out.writeShort(block.size());
			block.writeTo(out);
		}
	}

	/** The client's own rule (RoleCreateScene.NameInputButton): letters, digits and CJK only. */
	static boolean legal(String name) {
		if (name.isEmpty()) {
			return false;
		}
		for (char ch : name.toCharArray()) {
			if (!(ch >= '0' && ch <= '9' || ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z' || ch >= 0x4E00 && ch < 0xE76C)) {
				return false;
			}
		}
		return true;
	}

	/** 10: create a role here. */
	private void create(Conn conn, DataInputStream in) throws IOException {
		int hair = in.readByte();
		int outfit = in.readByte();
		int constellation = in.readByte();
		String name = in.readUTF();
		byte profession = in.readByte();
		String account = account(conn);
		if (account == null) {
			return;
		}
		int result;
		synchronized (this) {
			if (hair < 1 || hair > HAIR.length) {
				result = 1;
			} else if (outfit < 1 || outfit > OUTFIT.length) {
				result = 2;
			} else if (constellation < 0 || constellation > 11) {
				result = 3;
			} else if (!legal(name)) {
				result = 4;
			} else if (holders(name, null) > 0) {
				result = 5;
			} else {
				Role r = add(account, HERE, name);
				r.profession = profession;
				r.constellation = (byte) constellation;
				r.look = new int[] {1, OUTFIT[outfit - 1], HAIR[hair - 1], 0, 0, 0, 0};
				result = 0;
			}
		}
		conn.send(10, out -> out.writeByte(result));
	}

	/** 11: delete a role here. */
	private void delete(Conn conn, DataInputStream in) throws IOException {
		String name = in.readUTF();
		String password = in.readUTF();
		String account = account(conn);
		if (account == null) {
			return;
		}
		int result;
		synchronized (this) {
			Role r = role(account, name);
			if (r == null || !password.isEmpty()) {
				result = 1;
			} else {
				roles(account, HERE).remove(r);
				result = 0;
			}
		}
		conn.send(11, out -> out.writeByte(result));
	}

	private Role locked(String account, String name) {
		for (Role r : roles(account, HERE)) {
			if (r.locked && r.name.equals(name)) {
				return r;
			}
		}
		return null;
	}

	/** -90 0: is the name free (for the account's locked role of that name, or for a role moving in). */
	private void check(Conn conn, DataInputStream in) throws IOException {
		String name = in.readUTF();
		String account = account(conn);
		if (account == null) {
			return;
		}
		int result;
		synchronized (this) {
			result = holders(name, locked(account, name)) > 0 ? 1 : 0;
		}
		conn.send(166, out -> {
			out.writeByte(0);
			out.writeByte(result);
		});
	}

	/** -90 1: rename the account's locked role and unlock it. */
	private void unlock(Conn conn, DataInputStream in) throws IOException {
		String name = in.readUTF();
		String newName = in.readUTF();
		String account = account(conn);
		if (account == null) {
			return;
		}
		int result;
		synchronized (this) {
			Role r = locked(account, name);
			if (r == null) {
				result = 2;
			} else if (!legal(newName) || holders(newName, r) > 0) {
				result = 1;
			} else {
				r.name = newName;
				r.locked = false;
				r.title = "";
				result = 0;
			}
		}
		conn.send(166, out -> {
			out.writeByte(1);
			out.writeByte(result);
		});
	}

	/** -90 2: the merged worlds where the account has roles. */
	private void worlds(Conn conn, DataInputStream in) throws IOException {
		String account = account(conn);
		if (account == null) {
			return;
		}
		List<String> names = new ArrayList<>();
		synchronized (this) {
			for (Map.Entry<String, List<Role>> e : roles.computeIfAbsent(account, a -> new LinkedHashMap<>()).entrySet()) {
				if (!e.getKey().equals(HERE) && !e.getValue().isEmpty()) {
					names.add(e.getKey());
				}
			}
		}
		conn.send(166, out -> {
			out.writeByte(2);
			out.writeInt(names.size());
			for (String n : names) {
				out.writeUTF(n);
			}
		});
	}

	/** -90 3: the account's roles on a merged world. */
	private void worldRoles(Conn conn, DataInputStream in) throws IOException {
		String world = in.readUTF();
		String account = account(conn);
		if (account == null) {
			return;
		}
		List<Role> list = world.equals(HERE) ? new ArrayList<>() : rolesOf(account, world);
		conn.send(166, out -> {
			out.writeByte(3);
			blocks(out, list);
		});
	}

	/** -90 4: move a role from a merged world here, under a name free here. */
	private void move(Conn conn, DataInputStream in) throws IOException {
		String world = in.readUTF();
		String name = in.readUTF();
		String newName = in.readUTF();
		String account = account(conn);
		if (account == null) {
			return;
		}
		int result;
		synchronized (this) {
			Role r = null;
			if (!world.equals(HERE)) {
				for (Role o : roles(account, world)) {
					if (o.name.equals(name)) {
						r = o;
					}
				}
			}
			if (r == null) {
				result = 2;
			} else if (!legal(newName) || holders(newName, null) > 0) {
				result = 1;
			} else {
				roles(account, world).remove(r);
				r.name = newName;
				roles(account, HERE).add(r);
				result = 0;
			}
		}
		conn.send(166, out -> {
			out.writeByte(4);
			out.writeByte(result);
		});
	}
}
