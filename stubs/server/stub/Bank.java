// Stand-in for the game's server: each role's bank (the items it keeps out of its bag).
package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bank as app/bank/storage/BankStorageScreen (deposit from the bag) and WarehouseScreen,
 * app/prop/ui/ShopDialog (the bank's contents, withdraw) read and write it. A role has one bank,
 * whatever bank index (0 from the member menu, the NPC's code at a banker) the client sends.
 * <pre>
 * -84 (nothing: the bank screen opened or closed)   no answer
 * -87 int bank, int item id (deposit) -> 169 byte 0 (the bag's stack moved into the bank), 1 bank
 *                                        full or no such item
 * -88 int bank (contents)             -> 168 int money, byte bank size, byte n, n x item (byte
 *                                        place, int id, UTF name, byte mode, short amount, int icon,
 *                                        byte bound, byte quality, byte level, byte slot, UTF owner,
 *                                        UTF name, short price; equipment (mode 7) then the block
 *                                        of reply 41's record)
 * -86 int bank, int item id (withdraw) -> 170 byte 0 (back in the bag), 1 bag full or no such item
 * -14 int bank (tidy)                 -> 242 byte 0 (sorted by mode and sub-kind)
 * 67  byte 0 (the mercenaries kept at the bank, app/bank/storage/TroopPanel)
 *                                     -> 67 byte 0, byte 0, int kept, int places, int n, n x (long
 *                                        id, int level, byte profession, UTF name, byte m, m x int
 *                                        look, byte stars, boolean locked)
 * 67  byte 2, int id (a mercenary of the role's into the bank)
 *                                     -> 67 byte 2, byte 0 kept, 1 no such mercenary, 2 no place
 *                                        left, 3 it fights or is out on an expedition
 * 67  byte 3, long id (a kept one back to the role) -> 67 byte 3, byte 0 back, 1 no such, 2 the
 *                                        role's places are full
 * 67  byte 1, long id (a kept one's or the role's own mercenary's details: TroopPanel, and a long
 *                                        press in app/battle/deploy) -> 67 byte 1, byte 0, int kind,
 *                                        UTF name, byte n, n x int look, 6 x int (5 + level), UTF "",
 *                                        UTF profession, byte quality, byte stars, int 0, int 0,
 *                                        int attack, int defense, 2 x int 0, 7 x short 0, 9 x int 0,
 *                                        byte 0, byte 0, short 0, byte 0, short defense, short 0,
 *                                        short 0, short evasion, short 0, short accuracy, byte level,
 *                                        4 x int 0, byte 0 (wears nothing); byte 1, byte 1: no such
 * </pre>
 */
public class Bank {
	/** A role's bank. */
	public static class Vault {
		public final List<Items.Item> items = new ArrayList<>();
		public int size;
		/** Mercenaries kept here, and how many may be. */
		public final List<Roles.Mercenary> troops = new ArrayList<>();
		public int troopPlaces = 10;
	}

	private final Game game;
	public final Map<Roles.Role, Vault> vaults = new HashMap<>();
	/** Places in a new role's bank. */
	public int startSize = 12;
	/** Places one bank extension (stub.Lottery's special shop) adds, and the most a bank has. */
	public static final int STEP = 6;
	public static final int MOST = 48;

	public Bank(Game game) {
		this.game = game;
		game.commands.put(-84, (conn, in) -> {
		});
		game.commands.put(-87, this::deposit);
		game.commands.put(-88, this::contents);
		game.commands.put(-86, this::withdraw);
		game.commands.put(-14, this::tidy);
		SubCommands troops = SubCommands.of(game, 67);
		troops.subs.put(0, this::troops);
		troops.subs.put(1, this::troop);
		troops.subs.put(2, this::keep);
		troops.subs.put(3, this::takeBack);
	}

	/** The role's bank, made on first use. */
	public synchronized Vault vault(Roles.Role r) {
		Vault v = vaults.get(r);
		if (v == null) {
			v = new Vault();
			v.size = startSize;
			vaults.put(r, v);
		}
		return v;
	}

	/** -87: a bag stack into the bank. */
	private void deposit(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		in.readInt();
		int id = in.readInt();
		if (r == null) {
			return;
		}
		Vault v = vault(r);
		int result = 1;
		synchronized (r) {
			Items.Item i = Items.find(r, id);
			if (i != null && v.items.size() < v.size) {
				r.bag.remove(i);
				v.items.add(i);
				Items.number(r);
				result = 0;
			}
		}
		int answer = result;
		conn.send(169, out -> out.writeByte(answer));
	}

	/** -88: what the bank holds. */
	private void contents(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		in.readInt();
		if (r == null) {
			return;
		}
		Vault v = vault(r);
		List<Items.Item> list;
		synchronized (r) {
			list = new ArrayList<>(v.items);
		}
		conn.send(168, out -> {
			out.writeInt((int) Math.min(Integer.MAX_VALUE, r.money));
			out.writeByte(v.size);
			out.writeByte(list.size());
			for (int n = 0; n < list.size(); n++) {
				write(out, n, list.get(n));
			}
		});
	}

	/** One bank item as WarehouseScreen's StockReply reads it. */
	private static void write(DataOutputStream out, int place, Items.Item i) throws IOException {
		out.writeByte(place);
		out.writeInt(i.levelValue);
		out.writeUTF(i.name);
		out.writeByte(i.mode);
		out.writeShort(i.xpValue);
		out.writeInt(i.spriteOffset);
		out.writeByte(i.colorR);
		out.writeByte(i.rank2);
		out.writeByte(i.maxLevel);
		out.writeByte(i.slot);
		out.writeUTF(i.description);
		out.writeUTF(i.name);
		out.writeShort(i.posY);
		if (i.mode == 7) {
			out.writeByte(i.team);
			out.writeByte(i.rank);
			out.writeShort(i.hp);
			out.writeShort(i.maxHp);
			out.writeShort(i.attack);
			out.writeShort(i.defense);
			out.writeShort(i.speed);
			out.writeShort(i.range);
			out.writeShort(i.cost2);
			out.writeShort(i.cooldown);
			out.writeShort(i.radius);
			out.writeShort(i.width);
			out.writeShort(i.height);
			out.writeShort(i.offsetX);
			out.writeShort(i.offsetY);
			out.writeShort(i.spawnDelay);
			out.writeByte(i.kind);
		}
	}

	/** -86: a bank item back into the bag. */
	private void withdraw(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		in.readInt();
		int id = in.readInt();
		if (r == null) {
			return;
		}
		Vault v = vault(r);
		int result = 1;
		synchronized (r) {
			for (Items.Item i : v.items) {
				if (i.levelValue == id && r.bag.size() < r.bagSize) {
					v.items.remove(i);
					r.bag.add(i);
					Items.number(r);
					result = 0;
					break;
				}
			}
		}
		int answer = result;
		conn.send(170, out -> out.writeByte(answer));
	}

	/** -14: the bank sorted by mode and sub-kind. */
	private void tidy(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		in.readInt();
		if (r == null) {
			return;
		}
		Vault v = vault(r);
		synchronized (r) {
			v.items.sort((a, b) -> a.mode != b.mode ? a.mode - b.mode : a.cost - b.cost);
		}
		conn.send(242, out -> out.writeByte(0));
	}

	/** 67 0: the mercenaries kept at the bank. */
	private void troops(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Vault v = vault(r);
		List<Roles.Mercenary> list;
		synchronized (r) {
			list = new ArrayList<>(v.troops);
		}
		conn.send(67, out -> {
			out.writeByte(0);
			out.writeByte(0);
			out.writeInt(list.size());
			out.writeInt(v.troopPlaces);
			out.writeInt(list.size());
			for (Roles.Mercenary m : list) {
				out.writeLong(m.id);
				out.writeInt(m.level);
				out.writeByte(m.profession);
				out.writeUTF(m.name);
				out.writeByte(m.look.length);
				for (int l : m.look) {
					out.writeInt(l);
				}
				out.writeByte(m.stars);
				out.writeBoolean(m.locked);
			}
		});
	}

	private static Roles.Mercenary find(List<Roles.Mercenary> list, long id) {
		for (Roles.Mercenary m : list) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	/** 67 2: one of the role's mercenaries into the bank. */
	private void keep(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Vault v = vault(r);
		int result;
		synchronized (r) {
			Roles.Mercenary m = find(r.mercenaries, id);
			result = m == null ? 1 : v.troops.size() >= v.troopPlaces ? 2 : m.inBattle || m.team != -1 ? 3 : 0;
			if (result == 0) {
				r.mercenaries.remove(m);
				v.troops.add(m);
			}
		}
		conn.send(67, out -> {
			out.writeByte(2);
			out.writeByte(result);
		});
	}

	/** 67 3: a kept mercenary back to the role. */
	private void takeBack(Conn conn, DataInputStream in) throws IOException {
		long id = in.readLong();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Vault v = vault(r);
		int result;
		synchronized (r) {
			Roles.Mercenary m = find(v.troops, id);
			result = m == null ? 1 : r.mercenaries.size() >= r.mercenaryPlaces ? 2 : 0;
			if (result == 0) {
				v.troops.remove(m);
				r.mercenaries.add(m);
			}
		}
		conn.send(67, out -> {
			out.writeByte(3);
			out.writeByte(result);
		});
	}

	/** 67 1: a kept mercenary's, or one of the role's own, details. */
	private void troop(Conn conn, DataInputStream in) throws IOException {
		long id = in.readLong();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Roles.Mercenary found;
		synchronized (r) {
			found = find(vault(r).troops, id);
			if (found == null) {
				found = find(r.mercenaries, id);
			}
		}
		Roles.Mercenary m = found;
		conn.send(67, out -> {
			out.writeByte(1);
			out.writeByte(m == null ? 1 : 0);
			if (m == null) {
				return;
			}
			out.writeInt(m.kind);
			out.writeUTF(m.name);
			out.writeByte(m.look.length);
			for (int l : m.look) {
				out.writeInt(l);
			}
			for (int i = 0; i < 6; i++) {
				out.writeInt(5 + m.level);
			}
			out.writeUTF("");
			out.writeUTF(Sheets.PROFESSIONS[Math.max(0, Math.min(Sheets.PROFESSIONS.length - 1, m.profession))]);
			out.writeByte(m.quality);
			out.writeByte(m.stars);
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(m.attack);
			out.writeInt(m.defense);
			out.writeInt(0);
			out.writeInt(0);
			for (int i = 0; i < 7; i++) {
				out.writeShort(0);
			}
			for (int i = 0; i < 9; i++) {
				out.writeInt(0);
			}
			out.writeByte(0);
			out.writeByte(0);
			out.writeShort(0);
			out.writeByte(0);
			for (int v : m.growth) {
				out.writeShort(v);
			}
			out.writeByte(m.level);
			for (int i = 0; i < 4; i++) {
				out.writeInt(0);
			}
			out.writeByte(0);
		});
	}
}
