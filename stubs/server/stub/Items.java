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
 * -124 (nothing)               -> 132 int money, int gems (the money bar, ResourceHelper)
 * -28 (sort the bag)           -> 228 byte 0 (stacks of one kind joined, sorted by mode and sub-kind)
 * 30  int id (equip)           -> 30 byte: 0 worn (what was worn in its slot goes to the bag; then
 *                                 byte 0),
 *                                 1 no such item, 2 not equipment, 3 level too low, 5 bag full
 * 37  int id, int mercenary (one of the role's mercenaries puts a bag piece on: HeroScreen)
 *                              -> 37 byte: 0 worn (what it wore in that place goes to the bag; then
 *                                 byte 0), 2 no such item, 3 not equipment, 4 no such mercenary,
 *                                 6 its level too low
 * 38  byte place, int mercenary (takes off what it wears there)
 *                              -> 38 byte: 0 into the bag, 2 nothing worn there, 3 no such
 *                                 mercenary, 4 bag full
 * 56  int id, int target code  (use one; PropMenuScreen, UseItemScreen)
 *                              -> 56 byte 0, byte mode; medicine and food (1, 2): byte 0, byte
 *                                 level, short hp, short hp max, short mp, short mp max, byte left;
 *                                 or byte 1 busy (in a battle), 2 can't be used, 3 no such item;
 *                                 then 145 type 14, the hero's HP and MP (as World sends it)
 * 57  (whom a medicine may go to: PropMenuScreen's last one, UseItemScreen)
 *                              -> 57 byte 1, the hero (int code, UTF name, byte 7, 7 x int look,
 *                                 short hp, short hp max, short mp, short mp max, byte level),
 *                                 byte 0 (mercenaries keep no HP here)
 * 51  int id (discard)         -> 51 byte 0 dropped, 1 no such item
 * 54  int id, short n (split)  -> 54 int: the new stack's id, 0 when the stack is not above n or
 *                                 the bag is full
 * 44  byte 0, int id (seal)    -> 44 byte 0, byte 0, int stones needed (byte 0, byte 1: no seal)
 * 44  byte 1, int id (unseal)  -> 44 byte 1, byte: 0 unsealed (the stones spent), 1 not sealed,
 *                                 2 not equipment, 3 too few 圣光之石
 * -54 int id, int 1, UTF text  (megaphone: one used up) -> 202 to every client (Pushes.broadcast)
 * 96  byte 8 (quick slots: what may go in them)
 *                              -> 96 byte 8, byte 0, int n, n x (byte mode, int sub-kind)
 * 96  byte 9, byte mode, int sub-kind (use one of that kind from a quick slot)
 *                              -> 96 byte 9, byte 0, boolean none left (byte 1: none to use)
 * 75  byte 1, int id (item details, ItemInfoScreen; a bag or worn item)
 *                              -> 75 byte 1, byte 0, byte n, n x (byte type, fields) as
 *                                 app/character/ui/DescribePanel reads them (byte 1, byte 2: none)
 * 75  byte 2, byte place (a worn item's details) -> the same, with byte 2
 * 75  byte 27, byte mode, byte sub-kind, int 0 (an item of a kind, from a reward list: the role's
 *                                 own of that kind, else the first the stand-in made,
 *                                 {@link #ofKind}) -> the same, with byte 27
 * 75  byte 5 (a trade partner's item), 9 (the mall's), 10 (the bank's), 22 (a reincarnation
 *     reward), 23 (the tower shop's), 24 (a tower reward), 28 (the recharge shop's), int id; byte 3
 *     (an NPC shop's good), 8 (a dungeon box's), 13 (a mail's attachment), 21 (an achievement
 *     reward), int, int id: any item the stand-in made, by its id -> the same, with that byte
 * 75  byte 11, int mercenary, byte place (what one of the role's mercenaries wears there)
 *                              -> the same, with byte 11
 * 75  byte 14, byte day (the 7-day login reward's item) -> the same, with byte 14
 * 75  byte 17, int place (an item in the guild's depot: GuildWarehouseScreen)
 *                              -> 75 byte 17, byte 0 and the details; 1 no guild, 3 nothing there
 * 59  int piece id, int gem id (InlayScreen: a gem into a free socket of a piece in the bag)
 *                              -> 59 byte 0 set (the gem used up, a socket filled, its bonus on
 *                                 the piece), 1 refused (no such pair, no free socket)
 * -99 int id, int tool id (RepairScreen: one use of a repair tool on a worn or bag piece)
 *                              -> 157 byte: 0 mended by {@link #REPAIR} (one use spent, not yet
 *                                 whole), 1 whole now (or already)
 * 32  (pushed on entering the world, and when an item comes while the bag is full: the temporary
 *                                 backpack) byte n, n x (int id, UTF name, byte mode, int icon,
 *                                 short amount, UTF text, byte level, byte place, UTF owner,
 *                                 byte quality)
 * 126 int id (take from the temporary backpack)
 *                              -> 126 byte: 0 moved into the bag, 1 bag full, 2 no such item
 * 34  (give up the temporary backpack: all its items are dropped)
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
		/** What the item menu offers (PropMenuScreen.ActionBar): 1 equip, 2 use, 8 inlay, 16 sealed. */
		public int colorR;
		/** Quality (colour of the name). */
		public int rank2;
		public int posY;
		/** Level needed. */
		public int maxLevel = 1;
		public int slot;
		/** Times the workshop enhanced it (stub.Workshop). */
		public int enhanced;
		/** Owner text. */
		public String description = "";
		public int active;

		// Equipment (mode 7) only: the block that follows on the wire, as UnitData reads it.
		public int team;
		/** Free gem sockets (InlayScreen lists pieces with some). */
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
		/** Gems set in its sockets, by sub-kind (1 red, 2 blue); replaced, never changed in place. */
		public int[] inlaid = {};
		/** Its refine lines (stub.Workshop), pairs of attribute type and value; replaced, never changed in place. */
		public int[] lines = {};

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
	/** The first item made of each kind (mode << 8 | sub-kind), for 75 sub 27. */
	private static final java.util.Map<Integer, Item> KINDS = new java.util.HashMap<>();

	/** A new item with an id of its own. */
	public static synchronized Item item(int mode, int cost, String name, int amount, int price, int icon) {
		Item i = new Item();
		KINDS.putIfAbsent(mode << 8 | cost, i);
		i.levelValue = nextId++;
		i.mode = mode;
		i.cost = cost;
		i.name = name;
		i.xpValue = amount;
		i.unitId = price;
		i.spriteOffset = icon;
		MADE.add(i);
		return i;
	}

	/**
	 * A new piece of equipment, with its wear. Kind: 1..9 weapons (the bag's first tab), others
	 * armour (its second); the kind also says where it is worn, as the client's
	 * ResourceHelper.getCategoryLevel reads it (1..9 weapon, 10..13 off hand, 14..15 helmet,
	 * 16..17 armour, 18..19 boots, 20..23 accessory).
	 */
	public static Item equipment(int kind, String name, int level, int attack, int defense, int wear, int wearMax) {
		Item i = item(7, kind, name, 1, 100 * level, 20 + (kind < 10 ? 1 : kind < 14 ? 5 : kind < 16 ? 2 : kind < 18 ? 3 : kind < 20 ? 4 : 6));
		i.colorR = 1;
		i.kind = kind;
		i.maxLevel = level;
		i.attack = attack;
		i.defense = defense;
		i.damage = wear;
		i.healing = wearMax;
		if (kind < 20) {
			i.lines = kind < 10 ? new int[] {1, 2 * level + 1, 6, level + 1} : new int[] {2, 2 * level + 1, 5, level + 1};
		}
		return i;
	}

	/**
	 * Mode and sub-kind of 圣光之石, the stone that unseals equipment (PropMenuScreen's seal dialog), as
	 * the client's prop_baseinfo.dat has it, and its icon.
	 */
	public static final int STONE_MODE = 3;
	public static final int STONE_KIND = 2;
	public static final int STONE_ICON = 5;
	/** 灵魂碎片 (rewards of missions and dungeons, the tournament shop): a material of its own kind, with the souls' icon. */
	public static final int SHARD_KIND = 5;
	public static final int SHARD_ICON = 30;
	/** How many stones a seal takes. */
	public static final int SEAL_STONES = 2;
	/** Most of one kind in a stack. */
	public static final int STACK = 99;
	/** Wear one use of a repair tool mends. */
	public static final int REPAIR = 40;

	/** What a new role starts with: a few items of each kind the item screens act on. */
	static void starter(Roles.Role r) {
		r.money = 5000;
		r.gems = 100;
		r.honor = 100;
		r.bag.add(usable(item(1, 1, "小红药", 5, 10, 1), "恢复少量体力"));
		r.bag.add(usable(item(1, 2, "小蓝药", 3, 10, 2), "恢复少量魔力"));
		r.bag.add(usable(item(2, 1, "烤面包", 4, 8, 3), "香喷喷的面包，恢复体力"));
		r.bag.add(item(3, 1, "铁矿石", 10, 5, 4));
		r.bag.add(item(STONE_MODE, STONE_KIND, "圣光之石", 3, 50, STONE_ICON));
		Item ruby = item(6, 1, "红宝石", 3, 200, 6);
		ruby.colorR = 8;
		r.bag.add(ruby);
		Item sapphire = item(6, 2, "蓝宝石", 2, 200, 7);
		sapphire.colorR = 8;
		r.bag.add(sapphire);
		r.bag.add(usable(item(25, 67, "小喇叭", 5, 20, 8), "向全服玩家喊话"));
		r.bag.add(usable(item(25, 2, "修理锤", 3, 30, 9), "修理装备的耐久"));
		r.bag.add(usable(item(25, Workshop.HAMMER, "解石锤", 3, 30, 12), "从装备上拆下宝石"));
		r.bag.add(item(25, 77, "初级强化石", 5, 20, 10));
		r.bag.add(item(25, 78, "中级强化石", 2, 40, 11));
		Item sword = equipment(1, "铁剑", 1, 12, 0, 30, 100);
		sword.rank = 2;
		r.bag.add(sword);
		r.bag.add(equipment(16, "皮甲", 1, 0, 10, 100, 100));
		r.bag.add(equipment(15, "铁盔", 10, 0, 8, 100, 100));
		Item sealed = equipment(2, "封印之斧", 1, 20, 0, 100, 100);
		sealed.colorR |= 16;
		r.bag.add(sealed);
		SoulStones.starter(r);
		r.bag.add(item(25, Shops.TOKENS[0][0], Shops.TOKEN_NAMES[0], 10, 10, Shops.TOKENS[0][1]));
		r.equipped.add(equipment(14, "布帽", 1, 0, 4, 20, 80));
		r.equipped.add(equipment(18, "草鞋", 1, 0, 3, 50, 80));
		for (Item i : r.bag) {
			i.posY = Math.max(1, i.unitId / 2);
		}
		number(r);
	}

	private static Item usable(Item i, String intro) {
		i.colorR = 2;
		i.intro = intro;
		return i;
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
		game.commands.put(-124, this::purse);
		game.commands.put(-28, this::sort);
		game.commands.put(30, this::equip);
		game.commands.put(37, this::equipMercenary);
		game.commands.put(38, this::takeOffMercenary);
		game.commands.put(56, this::use);
		game.commands.put(57, this::targets);
		game.commands.put(51, this::discard);
		game.commands.put(54, this::split);
		game.commands.put(44, this::seal);
		game.commands.put(-54, this::megaphone);
		SubCommands slots = SubCommands.of(game, 96);
		slots.subs.put(8, this::slotList);
		slots.subs.put(9, this::slotUse);
		SubCommands details = SubCommands.of(game, 75);
		details.subs.put(1, this::details);
		details.subs.put(2, this::wornDetails);
		details.subs.put(27, this::kindDetails);
		game.commands.put(126, this::take);
		game.commands.put(-99, this::repair);
		game.commands.put(59, this::inlay);
		game.commands.put(34, this::giveUp);
		for (int sub : new int[] {5, 9, 10, 22, 23, 24, 28}) {
			details.subs.put(sub, (conn, in) -> describe(conn, sub, made(in.readInt())));
		}
		for (int sub : new int[] {3, 8, 13, 21}) {
			details.subs.put(sub, (conn, in) -> {
				in.readInt();
				describe(conn, sub, made(in.readInt()));
			});
		}
		details.subs.put(11, this::mercenaryWorn);
		details.subs.put(17, this::depotDetails);
		details.subs.put(14, (conn, in) -> {
			int day = in.readByte();
			Rewards.Thing t = day >= 0 && day < Rewards.DAILY_ITEMS.length ? Rewards.DAILY_ITEMS[day] : null;
			describe(conn, 14, t == null ? null : item(t.mode, t.cost, t.name, Rewards.DAILY[day], 10, t.icon));
		});
	}

	/**
	 * Gives the role an item: into the bag, or, while the bag is full, into the temporary backpack,
	 * which then goes to the client (32). For the answers that hand out items (loot, shops, mail).
	 */
	public void give(Conn conn, Roles.Role r, Item i) throws IOException {
		boolean full;
		synchronized (r) {
			full = r.bag.size() >= r.bagSize;
			if (full) {
				r.backpack.add(i);
			} else {
				r.bag.add(i);
				number(r);
			}
		}
		if (full && conn != null) {
			backpack(conn, r);
		}
	}

	/** 32: the temporary backpack, when it holds anything. */
	void backpack(Conn conn, Roles.Role r) throws IOException {
		List<Item> list;
		synchronized (r) {
			list = new ArrayList<>(r.backpack);
		}
		if (list.isEmpty()) {
			return;
		}
		conn.send(32, out -> {
			out.writeByte(list.size());
			for (Item i : list) {
				out.writeInt(i.levelValue);
				out.writeUTF(i.name);
				out.writeByte(i.mode);
				out.writeInt(i.spriteOffset);
				out.writeShort(i.xpValue);
				out.writeUTF(i.intro);
				out.writeByte(i.maxLevel);
				out.writeByte(i.slot);
				out.writeUTF(i.description);
				out.writeByte(i.rank2);
			}
		});
	}

	/** Attack a red gem adds, defence a blue one (gems of sub-kind 1 and 2). */
	public static final int GEM_BONUS = 5;

	/** 59: a gem into a free socket of a piece of equipment in the bag. */
	private void inlay(Conn conn, DataInputStream in) throws IOException {
		int pieceId = in.readInt();
		int gemId = in.readInt();
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		int result = 1;
		synchronized (r) {
			Item piece = find(r, pieceId);
			Item gem = find(r, gemId);
			if (piece != null && gem != null && piece.mode == 7 && gem.mode == 6 && piece.rank > 0) {
				piece.rank--;
				piece.inlaid = java.util.Arrays.copyOf(piece.inlaid, piece.inlaid.length + 1);
				piece.inlaid[piece.inlaid.length - 1] = gem.cost;
				if (gem.cost == 1) {
					piece.attack += GEM_BONUS;
				} else {
					piece.defense += GEM_BONUS;
				}
				take(r, gem, 1);
				result = 0;
			}
		}
		int code = result;
		conn.send(59, out -> out.writeByte(code));
	}

	/** -99: one use of a repair tool on a piece of equipment, worn or in the bag. */
	private void repair(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		int toolId = in.readInt();
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		int result = 1;
		synchronized (r) {
			Item piece = find(r, id);
			for (Item i : r.equipped) {
				if (i.levelValue == id) {
					piece = i;
				}
			}
			Item tool = find(r, toolId);
			if (piece != null && tool != null && piece.damage < piece.healing) {
				piece.damage = Math.min(piece.healing, piece.damage + REPAIR);
				take(r, tool, 1);
				result = piece.damage < piece.healing ? 0 : 1;
			}
		}
		int code = result;
		conn.send(157, out -> out.writeByte(code));
	}

	/** 126: one item from the temporary backpack into the bag. */
	private void take(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		int result = 2;
		synchronized (r) {
			for (Item i : new ArrayList<>(r.backpack)) {
				if (i.levelValue == id) {
					if (r.bag.size() >= r.bagSize) {
						result = 1;
					} else {
						r.backpack.remove(i);
						r.bag.add(i);
						number(r);
						result = 0;
					}
				}
			}
		}
		int code = result;
		conn.send(126, out -> out.writeByte(code));
	}

	/** 34: the temporary backpack is given up. */
	private void giveUp(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		synchronized (r) {
			r.backpack.clear();
		}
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

	/** -124: money and gems. */
	private void purse(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		conn.send(132, out -> {
			out.writeInt((int) Math.min(Integer.MAX_VALUE, r.money));
			out.writeInt(r.gems);
		});
	}

	/** -28: stacks of one kind joined (up to {@link #STACK}), then the bag sorted by mode and sub-kind. */
	private void sort(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		synchronized (r) {
			List<Item> joined = new ArrayList<>();
			for (Item i : r.bag) {
				Item into = null;
				for (Item j : joined) {
					if (i.mode != 7 && j.mode == i.mode && j.cost == i.cost && j.name.equals(i.name) && j.colorR == i.colorR
							&& j.xpValue < STACK) {
						into = j;
					}
				}
				if (into == null) {
					joined.add(i);
				} else {
					int n = Math.min(STACK - into.xpValue, i.xpValue);
					into.xpValue += n;
					i.xpValue -= n;
					if (i.xpValue > 0) {
						joined.add(i);
					}
				}
			}
			joined.sort((a, b) -> a.mode != b.mode ? a.mode - b.mode : a.cost - b.cost);
			r.bag.clear();
			r.bag.addAll(joined);
			number(r);
		}
		conn.send(228, out -> out.writeByte(0));
	}

	/** 30: wears a piece of equipment from the bag; what was worn at its place goes back. */
	private void equip(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		int result;
		synchronized (r) {
			Item i = find(r, id);
			if (i == null) {
				result = 1;
			} else if (i.mode != 7) {
				result = 2;
			} else if (i.maxLevel > r.level) {
				result = 3;
			} else {
				result = 0;
				r.bag.remove(i);
				for (Item worn : new ArrayList<>(r.equipped)) {
					if (Sheets.slot(worn.kind) == Sheets.slot(i.kind)) {
						r.equipped.remove(worn);
						r.bag.add(worn);
					}
				}
				r.equipped.add(i);
				number(r);
			}
		}
		conn.send(30, out -> {
			out.writeByte(result);
			if (result == 0) {
				// the character sheet (app/career/ui/HeroScreen) reads a state byte after success
				out.writeByte(0);
			}
		});
	}

	/** Every item the stand-in made, for the details of one in a list the client was sent (75). */
	private static final List<Item> MADE = new ArrayList<>();

	/** The item the stand-in made with this id (now), or null. */
	static synchronized Item made(int id) {
		for (Item i : MADE) {
			if (i.levelValue == id) {
				return i;
			}
		}
		return null;
	}

	/** 75 17: an item of the role's guild's depot, by its place. */
	private void depotDetails(Conn conn, DataInputStream in) throws IOException {
		int place = in.readInt();
		Roles.Role r = role(conn);
		Guilds.Guild g = r == null ? null : game.guilds.of(r);
		Item found = null;
		if (g != null) {
			GuildStations.Depot d = game.guildStations.depot(g.name);
			synchronized (d) {
				for (Item i : d.items) {
					found = i.databaseId == place ? i : found;
				}
			}
		}
		Item item = found;
		conn.send(75, out -> {
			out.writeByte(17);
			out.writeByte(g == null ? 1 : item == null ? 3 : 0);
			if (item != null) {
				describe(out, item);
			}
		});
	}

	/** 75 11: what a mercenary wears at a place. */
	private void mercenaryWorn(Conn conn, DataInputStream in) throws IOException {
		int code = in.readInt();
		int place = in.readByte();
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		Item found = null;
		synchronized (r) {
			Roles.Mercenary m = mercenary(r, code);
			for (Item i : m == null ? List.<Item>of() : m.equipped) {
				if (Sheets.slot(i.kind) == place) {
					found = i;
				}
			}
		}
		describe(conn, 11, found);
	}

	private static Roles.Mercenary mercenary(Roles.Role r, int id) {
		for (Roles.Mercenary m : r.mercenaries) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	/** 37: a mercenary puts on a bag piece. */
	private void equipMercenary(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		int code = in.readInt();
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		int result;
		synchronized (r) {
			Item i = find(r, id);
			Roles.Mercenary m = mercenary(r, code);
			result = i == null ? 2 : i.mode != 7 ? 3 : m == null ? 4 : i.maxLevel > m.level ? 6 : 0;
			if (result == 0) {
				r.bag.remove(i);
				for (Item worn : new ArrayList<>(m.equipped)) {
					if (Sheets.slot(worn.kind) == Sheets.slot(i.kind)) {
						m.equipped.remove(worn);
						r.bag.add(worn);
					}
				}
				m.equipped.add(i);
				number(r);
			}
		}
		conn.send(37, out -> {
			out.writeByte(result);
			if (result == 0) {
				out.writeByte(0);
			}
		});
	}

	/** 38: a mercenary takes off what it wears in a place. */
	private void takeOffMercenary(Conn conn, DataInputStream in) throws IOException {
		int place = in.readByte();
		int code = in.readInt();
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		int result;
		synchronized (r) {
			Roles.Mercenary m = mercenary(r, code);
			Item worn = null;
			for (Item i : m == null ? List.<Item>of() : m.equipped) {
				if (Sheets.slot(i.kind) == place) {
					worn = i;
				}
			}
			result = m == null ? 3 : worn == null ? 2 : r.bag.size() >= r.bagSize ? 4 : 0;
			if (result == 0) {
				m.equipped.remove(worn);
				r.bag.add(worn);
				number(r);
			}
		}
		conn.send(38, out -> out.writeByte(result));
	}

	/** 56: uses one of the item on the target (medicine and food on the hero). */
	private void use(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		in.readInt();
		Roles.Role r = role(conn);
		World.Hero h = game.world.playing(conn);
		if (r == null || h == null) {
			return;
		}
		if (game.battle.fight(conn) != null) {
			conn.send(56, out -> out.writeByte(1));
			return;
		}
		Item i;
		int left;
		synchronized (r) {
			i = find(r, id);
			if (i == null || (i.colorR & 2) == 0 || (i.mode != 1 && i.mode != 2)) {
				int result = i == null ? 3 : 2;
				conn.send(56, out -> out.writeByte(result));
				return;
			}
			take(r, i, 1);
			left = i.xpValue;
		}
		if (i.mode == 1 && i.cost == 2) {
			h.mp = Math.min(h.mpMax(), h.mp + 30);
		} else {
			h.hp = Math.min(h.hpMax(), h.hp + (i.mode == 1 ? 50 : 30));
		}
		conn.send(56, out -> {
			out.writeByte(0);
			out.writeByte(i.mode);
			out.writeByte(0);
			out.writeByte(r.level);
			out.writeShort(h.hp);
			out.writeShort(h.hpMax());
			out.writeShort(h.mp);
			out.writeShort(h.mpMax());
			out.writeByte(left);
		});
		status(conn, h);
	}

	/** 57: the roles a medicine may be used on, each as PropMenuScreen.RosterReply reads it. */
	private void targets(Conn conn, DataInputStream in) throws IOException {
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Roles.Role r = h.role;
		conn.send(57, out -> {
			out.writeByte(1);
			out.writeInt(h.code);
			out.writeUTF(r.name);
			out.writeByte(r.look.length);
			for (int part : r.look) {
				out.writeInt(part);
			}
			out.writeShort(h.hp);
			out.writeShort(h.hpMax());
			out.writeShort(h.mp);
			out.writeShort(h.mpMax());
			out.writeByte(r.level);
			out.writeByte(0);
		});
	}

	/** 145 type 14: the hero's HP and MP, which the HUD shows (as World sends it on entering). */
	static void status(Conn conn, World.Hero h) throws IOException {
		conn.send(145, out -> {
			out.writeByte(14);
			out.writeInt(h.code);
			out.writeShort(h.hp);
			out.writeShort(h.hpMax());
			out.writeShort(h.mp);
			out.writeShort(h.mpMax());
			out.writeByte(h.role.level);
		});
	}

	/** Takes n of a stack; an emptied stack leaves the bag. */
	static void take(Roles.Role r, Item i, int n) {
		synchronized (r) {
			i.xpValue -= n;
			if (i.xpValue <= 0) {
				r.bag.remove(i);
				number(r);
			}
		}
	}

	/** 51: drops a stack. */
	private void discard(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		boolean dropped;
		synchronized (r) {
			Item i = find(r, id);
			dropped = i != null && r.bag.remove(i);
			number(r);
		}
		conn.send(51, out -> out.writeByte(dropped ? 0 : 1));
	}

	/** 54: splits n off a stack into a new one. */
	private void split(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		int n = in.readShort();
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		int made = 0;
		synchronized (r) {
			Item i = find(r, id);
			if (i != null && n > 0 && i.xpValue > n && r.bag.size() < r.bagSize) {
				Item part = copy(i);
				part.xpValue = n;
				i.xpValue -= n;
				r.bag.add(r.bag.indexOf(i) + 1, part);
				number(r);
				made = part.levelValue;
			}
		}
		int code = made;
		conn.send(54, out -> out.writeInt(code));
	}

	/** A copy of an item with an id of its own. */
	static Item copy(Item from) {
		Item i = item(from.mode, from.cost, from.name, from.xpValue, from.unitId, from.spriteOffset);
		int id = i.levelValue;
		try {
			for (java.lang.reflect.Field f : Item.class.getFields()) {
				f.set(i, f.get(from));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		i.levelValue = id;
		return i;
	}

	/** 44: a sealed piece of equipment: what unsealing costs (0), or unsealing it (1). */
	private void seal(Conn conn, DataInputStream in) throws IOException {
		int sub = in.readByte();
		int id = in.readInt();
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		int result;
		synchronized (r) {
			Item i = find(r, id);
			if (i == null || i.mode != 7) {
				result = 2;
			} else if ((i.colorR & 16) == 0) {
				result = 1;
			} else if (sub == 0) {
				result = 0;
			} else if (stones(r) < SEAL_STONES) {
				result = 3;
			} else {
				result = 0;
				int need = SEAL_STONES;
				for (Item s : new ArrayList<>(r.bag)) {
					if (need > 0 && s.mode == STONE_MODE && s.cost == STONE_KIND) {
						int n = Math.min(need, s.xpValue);
						need -= n;
						take(r, s, n);
					}
				}
				i.colorR &= ~16;
			}
		}
		conn.send(44, out -> {
			out.writeByte(sub);
			out.writeByte(sub == 0 && result != 0 ? 1 : result);
			if (sub == 0 && result == 0) {
				out.writeInt(SEAL_STONES);
			}
		});
	}

	private static int stones(Roles.Role r) {
		int n = 0;
		for (Item s : r.bag) {
			if (s.mode == STONE_MODE && s.cost == STONE_KIND) {
				n += s.xpValue;
			}
		}
		return n;
	}

	/** -54: a megaphone is used up and its text goes to every client. */
	private void megaphone(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		in.readInt();
		String text = in.readUTF();
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		synchronized (r) {
			Item i = find(r, id);
			if (i == null || i.mode != 25 || i.cost != 67) {
				return;
			}
			take(r, i, 1);
		}
		game.server.pushes.broadcast(r.name, 1, text, 1);
	}

	/** 96 sub 8: the kinds that may go into a quick slot (what the bag holds that can be used). */
	private void slotList(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		List<int[]> kinds = new ArrayList<>();
		synchronized (r) {
			for (Item i : r.bag) {
				if ((i.mode == 1 || i.mode == 2) && kinds.stream().noneMatch(k -> k[0] == i.mode && k[1] == i.cost)) {
					kinds.add(new int[] {i.mode, i.cost});
				}
			}
		}
		conn.send(96, out -> {
			out.writeByte(8);
			out.writeByte(0);
			out.writeInt(kinds.size());
			for (int[] k : kinds) {
				out.writeByte(k[0]);
				out.writeInt(k[1]);
			}
		});
	}

	/** 96 sub 9: uses one item of a kind from a quick slot on the hero. */
	private void slotUse(Conn conn, DataInputStream in) throws IOException {
		int mode = in.readByte();
		int kind = in.readInt();
		Roles.Role r = role(conn);
		World.Hero h = game.world.playing(conn);
		if (r == null || h == null) {
			return;
		}
		Item use = null;
		boolean none;
		synchronized (r) {
			for (Item i : r.bag) {
				if (use == null && i.mode == mode && i.cost == kind && (i.mode == 1 || i.mode == 2)) {
					use = i;
				}
			}
			if (use != null) {
				take(r, use, 1);
			}
			none = use == null || r.bag.stream().noneMatch(i -> i.mode == mode && i.cost == kind);
		}
		if (use == null) {
			conn.send(96, out -> {
				out.writeByte(9);
				out.writeByte(1);
			});
			return;
		}
		if (mode == 1 && kind == 2) {
			h.mp = Math.min(h.mpMax(), h.mp + 30);
		} else {
			h.hp = Math.min(h.hpMax(), h.hp + (mode == 1 ? 50 : 30));
		}
		conn.send(96, out -> {
			out.writeByte(9);
			out.writeByte(0);
			out.writeBoolean(none);
		});
		status(conn, h);
	}

	/** 75 sub 1: the details of a bag, worn or temporary backpack item. */
	private void details(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		Item found;
		synchronized (r) {
			found = find(r, id);
			List<Item> others = new ArrayList<>(r.equipped);
			others.addAll(r.backpack);
			for (Item i : others) {
				if (i.levelValue == id) {
					found = i;
				}
			}
		}
		describe(conn, 1, found);
	}

	/** 75 sub 2: the details of the item worn at a place. */
	private void wornDetails(Conn conn, DataInputStream in) throws IOException {
		int place = in.readByte();
		Roles.Role r = role(conn);
		if (r == null) {
			return;
		}
		Item found = null;
		synchronized (r) {
			for (Item i : r.equipped) {
				if (Sheets.slot(i.kind) == place) {
					found = i;
				}
			}
		}
		describe(conn, 2, found);
	}

	/** 75 sub 27: the details of an item of a kind (a reward list's). */
	private void kindDetails(Conn conn, DataInputStream in) throws IOException {
		int mode = in.readByte();
		int cost = in.readByte() & 0xFF;
		Roles.Role r = role(conn);
		if (r != null) {
			describe(conn, 27, ofKind(r, mode, cost));
		}
	}

	/** An item of this kind: the role's own (bag or worn), else the first the stand-in made, or null. */
	static Item ofKind(Roles.Role r, int mode, int cost) {
		synchronized (r) {
			List<Item> own = new ArrayList<>(r.bag);
			own.addAll(r.equipped);
			for (Item i : own) {
				if (i.mode == mode && i.cost == cost) {
					return i;
				}
			}
		}
		synchronized (Items.class) {
			return KINDS.get(mode << 8 | cost);
		}
	}

	/**
	 * 75: the description entries DescribePanel reads: 1 name and icon, 5 level needed, 3 attack
	 * and defence, 4 wear, 11 medicine, 10 text.
	 */
	void describe(Conn conn, int sub, Item i) throws IOException {
		conn.send(75, out -> {
			out.writeByte(sub);
			if (i == null) {
				out.writeByte(2);
				return;
			}
			out.writeByte(0);
			describe(out, i);
		});
	}

	/** An item's details as app/character/ui/DescribePanel reads them: byte n, n x (byte type, fields). */
	static void describe(DataOutputStream out, Item i) throws IOException {
		List<Conn.Body> entries = new ArrayList<>();
		entries.add(o -> {
			o.writeByte(1);
			o.writeUTF(i.name);
			o.writeInt(i.spriteOffset);
			o.writeByte(i.rank2);
			o.writeByte(i.mode);
			if (i.mode == 7) {
				o.writeByte(i.rank);
			}
		});
		entries.add(o -> {
			o.writeByte(5);
			o.writeByte(i.maxLevel);
		});
		if (i.mode == 7) {
			if (i.attack != 0) {
				entries.add(o -> attribute(o, 1, i.attack));
			}
			if (i.defense != 0) {
				entries.add(o -> attribute(o, 2, i.defense));
			}
			entries.add(o -> {
				o.writeByte(4);
				o.writeShort(i.damage);
				o.writeShort(i.healing);
			});
			// the sockets: each gem set (with its bonus), then the free ones
			for (int gem : i.inlaid) {
				entries.add(o -> {
					o.writeByte(6);
					o.writeUTF(gem == 1 ? "红宝石" : "蓝宝石");
					o.writeByte(1);
					o.writeByte(gem == 1 ? 1 : 2);
					o.writeShort(GEM_BONUS);
					o.writeByte(0);
				});
			}
			for (int k = 0; k < i.rank; k++) {
				entries.add(o -> {
					o.writeByte(6);
					o.writeUTF("");
				});
			}
			int[] lines = i.lines;
			for (int k = 0; k + 1 < lines.length; k += 2) {
				int type = lines[k];
				int value = lines[k + 1];
				entries.add(o -> {
					o.writeByte(9);
					Workshop.line(o, type, value);
				});
			}
		}
		if (i.mode == 1) {
			entries.add(o -> {
				o.writeByte(11);
				o.writeByte(i.cost == 2 ? 2 : 1);
			});
		}
		if (!i.intro.isEmpty()) {
			entries.add(o -> {
				o.writeByte(10);
				o.writeUTF(i.intro);
			});
		}
		out.writeByte(entries.size());
		for (Conn.Body e : entries) {
			e.write(out);
		}
	}

	private static void attribute(DataOutputStream o, int type, int value) throws IOException {
		o.writeByte(3);
		o.writeByte(type);
		o.writeShort(value);
		o.writeShort(0);
		o.writeInt(0);
	}
}
