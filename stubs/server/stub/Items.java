// Stand-in for the game's server: each role's bag, equipment (with wear), gems and money.
package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The items of each role, as the client's item screens read and write them (app/craft/BagScreen,
 * app/prop/ui/PropMenuScreen, game/net/reply/ItemListReply ...). A role's bag is
 * {@link Roles.Role#bag}, its worn equipment {@link Roles.Role#equipped}; other parts' answers
 * (shops, trade, mail, the character sheet) read and change the same lists.
 * <pre>
 * 41  (nothing)                -> 41 int bag size, int items in the bag, byte bag size (the
 *                                 bag tabs' "n/size"), byte n, n x item record ({@link Item#write})
 * </pre>
 */
public class Items {
	/**
	 * One item: the fields of reply 41's item record, under the names game.unit.Unit (and, for
	 * equipment, game.unit.UnitData) gives them on the client (see Unit's javadoc).
	 */
	public static class Item {
		/** Bag position (record byte 1, unsigned). */
		public int databaseId;
		/** The item's own id, unique: requests send it back. */
		public int levelValue;
		/** Shown name. */
		public String name = "";
		/** Description; "" makes the client take its base-info text for (mode, cost). */
		public String intro = "";
		/** Kind of item: 1 medicine, 2 food, 3 material, 6 gem, 7 equipment, 9 goods, others special. */
		public int mode;
		/** Sub-kind within the mode (unsigned byte); with mode it keys the client's base info. */
		public int cost;
		/** Price. */
		public int unitId;
		/** Amount in the stack. */
		public int xpValue = 1;
		/** Icon number. */
		public int spriteOffset;
		/** Flags: 1 bound. */
		public int colorR;
		/** Quality (colour of the name). */
		public int rank2;
		public int posY;
		/** Level needed. */
		public int maxLevel = 1;
		public int slot;
		/** Owner text. */
		public String description = "";
		public int active;

		// Equipment (mode 7) only: the block that follows on the wire, as UnitData reads it.
		public int team;
		/** Strengthening level. */
		public int rank;
		public int hp;
		public int maxHp;
		public int attack;
		public int defense;
		public int speed;
		public int range;
		public int cost2;
		public int cooldown;
		public int radius;
		public int width;
		public int height;
		public int offsetX;
		public int offsetY;
		public int spawnDelay;
		/** Where it is worn (see {@link Items#equipment}). */
		public int kind;
		/** Wear: durability now, and its most. */
		public int damage;
		public int healing;
		public int flag;

		/** Writes the record as ItemListReply reads it. */
		public void write(DataOutputStream out) throws IOException {
			out.writeByte(databaseId);
			out.writeInt(levelValue);
			out.writeUTF(name);
			out.writeUTF(intro);
			out.writeByte(mode);
			out.writeByte(cost);
			out.writeInt(unitId);
			out.writeShort(xpValue);
			out.writeInt(spriteOffset);
			out.writeByte(colorR);
			out.writeByte(rank2);
			out.writeShort(posY);
			out.writeByte(maxLevel);
			out.writeByte(slot);
			out.writeUTF(description);
			out.writeByte(active);
			if (mode == 7) {
				out.writeByte(team);
				out.writeByte(rank);
				out.writeShort(hp);
				out.writeShort(maxHp);
				out.writeShort(attack);
				out.writeShort(defense);
				out.writeShort(speed);
				out.writeShort(range);
				out.writeShort(cost2);
				out.writeShort(cooldown);
				out.writeShort(radius);
				out.writeShort(width);
				out.writeShort(height);
				out.writeShort(offsetX);
				out.writeShort(offsetY);
				out.writeShort(spawnDelay);
				out.writeByte(kind);
				out.writeShort(damage);
				out.writeShort(healing);
				out.writeByte(flag);
			}
		}
	}

	private static int nextId = 5001;

	/** A new item with an id of its own. */
	public static synchronized Item item(int mode, int cost, String name, int amount, int price, int icon) {
		Item i = new Item();
		i.levelValue = nextId++;
		i.mode = mode;
		i.cost = cost;
		i.name = name;
		i.xpValue = amount;
		i.unitId = price;
		i.spriteOffset = icon;
		return i;
	}

	/**
	 * A new piece of equipment, with its wear; its kind says where it is worn, as the client's
	 * ResourceHelper.getCategoryLevel reads it (1..9 weapon, 10..13 off hand, 14..15 helmet,
	 * 16..17 armour, 18..19 boots, 20..23 accessory).
	 */
	public static Item equipment(int kind, String name, int level, int attack, int defense, int wear, int wearMax) {
		Item i = item(7, kind, name, 1, 100 * level, 20 + kind);
		i.kind = kind;
		i.maxLevel = level;
		i.attack = attack;
		i.defense = defense;
		i.damage = wear;
		i.healing = wearMax;
		return i;
	}

	/** What a new role starts with: a few items of each kind the item screens act on. */
	static void starter(Roles.Role r) {
		r.money = 5000;
		r.gems = 100;
		r.bag.add(item(1, 1, "小红药", 5, 10, 1));
		r.bag.add(item(1, 2, "小蓝药", 3, 10, 2));
		r.bag.add(item(2, 1, "烤面包", 4, 8, 3));
		r.bag.add(item(3, 1, "铁矿石", 10, 5, 4));
		r.bag.add(item(3, 2, "圣光之石", 6, 50, 5));
		r.bag.add(item(6, 1, "红宝石", 3, 200, 6));
		r.bag.add(item(6, 2, "蓝宝石", 2, 200, 7));
		r.bag.add(item(9, 1, "小喇叭", 5, 20, 8));
		r.bag.add(equipment(1, "铁剑", 1, 12, 0, 30, 100));
		r.bag.add(equipment(16, "皮甲", 1, 0, 10, 100, 100));
		r.bag.add(equipment(15, "铁盔", 10, 0, 8, 100, 100));
		r.equipped.add(equipment(14, "布帽", 1, 0, 4, 20, 80));
		r.equipped.add(equipment(18, "草鞋", 1, 0, 3, 50, 80));
		number(r);
	}

	/** Sets each bag item's position to its place in the list. */
	public static void number(Roles.Role r) {
		synchronized (r) {
			for (int i = 0; i < r.bag.size(); i++) {
				r.bag.get(i).databaseId = i;
			}
		}
	}

	/** The role's bag item of this id, or null. */
	public static Item find(Roles.Role r, int id) {
		synchronized (r) {
			for (Item i : r.bag) {
				if (i.levelValue == id) {
					return i;
				}
			}
		}
		return null;
	}

	private final Game game;

	public Items(Game game) {
		this.game = game;
		game.commands.put(41, this::bag);
	}

	/** The role the connection plays, or null. */
	Roles.Role role(Conn conn) {
		World.Hero h = game.world.playing(conn);
		return h == null ? null : h.role;
	}

	/** 41: the bag. */
	private void bag(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		List<Item> list;
		synchronized (r) {
			number(r);
			list = new ArrayList<>(r.bag);
		}
		conn.send(41, out -> {
			out.writeInt(r.bagSize);
			out.writeInt(list.size());
			out.writeByte(r.bagSize);
			out.writeByte(list.size());
			for (Item i : list) {
				i.write(out);
			}
		});
	}
}
