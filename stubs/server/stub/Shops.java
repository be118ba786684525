// Stand-in for the game's server: the NPC shops (buy and sell), their goods with prices and stock.
package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The NPC shops as app/shop/bar/ShopScreen2, ShopScreen and SellScreen write and read them. A shop
 * is keyed by the type the client sends (0 the member menu's shop, else the NPC's code); each keeps
 * its goods with price and stock, and buying and selling change the role's money
 * ({@link Roles.Role#money}) and bag ({@link Roles.Role#bag}).
 * <pre>
 * 63  (nothing)                        the shop opens or closes; no answer
 * 60  int shop                      -> 60 UTF shop name, byte n, n x good ({@link #writeGood})
 * 61  int shop, int good id, short amount, byte 0
 *                                   -> 61 byte status (0 bought, then byte stock left; 2 bag full,
 *                                      3 too little money, 6 no such good, 7 wrong amount)
 * 145 byte 18, byte member level, long card's end (ms)
 *                                      after the hero is placed (23), for a role with vip &gt; 0
 *                                      (a role without gets {@link #memberLevel}); then 145 byte 44
 *                                      with the same card, which shows the map's quick-battle
 *                                      button (game/ui/map/SimpleBattleButton) above level 2
 * Shop city (app/craft/MallScreen), goods for gems ({@link Roles.Role#gems}):
 * -30 (nothing)                     -> -30 UTF "", byte n, n x good (as 60, with a short price and
 *                                      no byte before the equipment block), int m, m x (int id,
 *                                      int price now) for goods on sale
 * -29 int good id, byte amount      -> -29 byte status (as 61; 9 too few gems)
 * -112 byte 2                       -> -112 byte 2, int gems a new list costs
 * -112 byte 3                       -> -112 byte 3, byte 0 (the next list of goods; 1 too few gems)
 * 62  int shop, int item id, short amount
 *                                   -> 62 byte status (0 sold; 5 no such item or too many); the
 *                                      sale pays the item's sell price (posY) each
 * The shop city's other tabs list goods as a record: reply 41's item record without its place,
 * the name again where 41 has the text, the equipment block without its last byte ({@link #record}).
 * Honor shop (app/shop/HonorShopScreen), goods for honor ({@link Roles.Role#honor}):
 * -63 byte 0                        -> 193 byte 0, byte n, n x (record, byte 3, int price), int honor
 * -63 byte 1, int id, byte amount   -> 193 byte 1, byte 0 bought, 1 no such good, 2 too little
 *                                      honor, 3 bag full
 * Exchange shop (app/shop/ExchangeShopScreen), goods for tokens: bag items of mode 25 and the
 * sub-kinds of {@link #TOKENS}, which the screen counts from 41 (a new role has ten of the first):
 * -20 byte 0                        -> 236 byte 0, byte n, n x (record, int the token's icon, int price)
 * -20 byte 1, int id                -> 236 byte 1, byte 0 exchanged, 1 no such good, 2 too few
 *                                      tokens, 3 bag full
 * Mystic shop (app/shop/ShopScreen): each role's {@link #MYSTIC_SIZE} goods of a pool, one of each,
 * for money (currency 0), gems (1) or prestige (2); a reset draws the next goods of the pool:
 * -64 byte 0                        -> 192 byte 0, byte 0, byte n, n x (record, byte currency, int price)
 * -64 byte 1                        -> 192 byte 1, int gems a reset costs ({@link #MYSTIC_RESET_GEMS})
 * -64 byte 2                        -> 192 byte 2, byte resets left ({@link #MYSTIC_RESETS} in all)
 * -64 byte 3                        -> 192 byte 3, byte 0 reset, 1 none left, 2 too few gems
 * -64 byte 4, int id                -> 192 byte 4, byte 0 bought (the good leaves the list), 1 no
 *                                      such good, 2 too little of its currency, 3 bag full
 * 75 byte 19 (honor), 25 (exchange), 18 (mystic), int id
 *                                   -> 75 as stub.Items answers sub 1, with the sub: a good's details
 * </pre>
 */
public class Shops {
	/** One good of a shop: the item it sells (its price in {@link #price}) and the stock left. */
	public static class Good {
		public final Items.Item item;
		public int price;
		public int stock;
		/** What the price is paid in, where a shop has more than one. */
		public int currency;

		public Good(Items.Item item, int price, int stock) {
			this.item = item;
			this.price = price;
			this.stock = stock;
		}

		public Good(Items.Item item, int price, int stock, int currency) {
			this(item, price, stock);
			this.currency = currency;
		}
	}

	/** One shop: a name and its goods. */
	public static class Shop {
		public final String name;
		public final List<Good> goods = new ArrayList<>();

		public Shop(String name) {
			this.name = name;
		}

		public synchronized Good good(int id) {
			for (Good g : goods) {
				if (g.item.levelValue == id) {
					return g;
				}
			}
			return null;
		}
	}

	private final Game game;
	/** The shop city's goods now (a new list turns the pool round), and its prices on sale. */
	public final Shop mall = new Shop("商城");
	public final Map<Integer, Integer> sale = new HashMap<>();
	/** The gems a new list of the shop city costs. */
	public int refreshCost = 10;
	private final List<Good> pool = new ArrayList<>();
	/**
	 * 时空水晶 (the NPC book's trips, a non-member's dungeon move, going to a friend): in every list
	 * of the shop city, where the client's 『时空水晶』不足 popup sends the player.
	 */
	private final Good crystal;
	private int turn;
	/** The member level a role without one gets on entering the world (setting ysj.stub.vip, 0 none). */
	public int memberLevel = Integer.getInteger("ysj.stub.vip", 1);
	/** Shop type -> shop; a type asked for the first time gets the general store's goods. */
	public final Map<Integer, Shop> shops = new HashMap<>();
	/** The exchange shop's tokens: sub-kind and icon (ExchangeShopScreen's CurrencyBar), and names. */
	static final int[][] TOKENS = {{106, 464}, {105, 463}, {146, 510}};
	static final String[] TOKEN_NAMES = {"金兑换券", "银兑换券", "铜兑换券"};
	/** The honor shop's goods, and the exchange shop's (the currency a token's sub-kind). */
	public final Shop honor = new Shop("荣誉商店");
	public final Shop exchange = new Shop("兑换商店");
	/** Goods a mystic shop list holds, the resets a role has and their price in gems. */
	public static final int MYSTIC_SIZE = 6;
	public static final int MYSTIC_RESETS = 3;
	public static final int MYSTIC_RESET_GEMS = 20;
	private final List<Good> mysticPool = new ArrayList<>();
	/** Each role's mystic list, and the resets it has used. */
	private final Map<Roles.Role, Shop> mystic = new HashMap<>();
	private final Map<Roles.Role, Integer> resets = new HashMap<>();

	public Shops(Game game) {
		this.game = game;
		game.commands.put(63, (conn, in) -> {
		});
		game.commands.put(60, this::list);
		game.commands.put(61, this::buy);
		game.commands.put(62, this::sell);
		pool.add(new Good(Items.item(1, 3, "大红药", 1, 50, 1), 5, 99));
		pool.add(new Good(Items.item(9, 2, "双倍经验卡", 1, 100, 8), 20, 99));
		pool.add(new Good(Items.item(3, 3, "强化石", 1, 80, 5), 15, 99));
		pool.add(new Good(Items.item(6, 3, "紫宝石", 1, 300, 6), 60, 99));
		pool.add(new Good(Items.equipment(5, "金戒指", 5, 8, 8, 100, 100), 120, 9));
		Items.Item c = Items.item(25, 30, Npcs.CRYSTAL, 1, 50, 25);
		c.intro = "传送时消耗的水晶";
		crystal = new Good(c, 5, 99);
		turn(0);
		game.commands.put(-30, this::mallList);
		game.commands.put(-29, this::mallBuy);
		game.commands.put(-112, this::mallRefresh);
		honor.goods.add(new Good(Items.equipment(3, "荣誉之剑", 10, 30, 0, 100, 100), 80, 99));
		honor.goods.add(new Good(Items.equipment(17, "荣誉战甲", 10, 0, 25, 100, 100), 60, 99));
		honor.goods.add(new Good(Items.item(1, 3, "大红药", 1, 50, 1), 5, 99));
		honor.goods.add(new Good(Items.item(3, 3, "强化石", 1, 80, 5), 10, 99));
		exchange.goods.add(new Good(Items.item(6, 1, "红宝石", 1, 200, 6), 5, 99, TOKENS[0][0]));
		exchange.goods.add(new Good(Items.item(9, 2, "双倍经验卡", 1, 100, 8), 3, 99, TOKENS[0][0]));
		exchange.goods.add(new Good(Items.item(6, 2, "蓝宝石", 1, 200, 7), 5, 99, TOKENS[1][0]));
		exchange.goods.add(new Good(Items.equipment(20, "兑换戒指", 5, 5, 5, 100, 100), 8, 99, TOKENS[2][0]));
		mysticPool.add(new Good(Items.equipment(4, "秘银匕首", 8, 25, 0, 100, 100), 2000, 1, 0));
		mysticPool.add(new Good(Items.item(6, 1, "红宝石", 1, 200, 6), 30, 1, 1));
		mysticPool.add(new Good(Items.item(9, 2, "双倍经验卡", 1, 100, 8), 50, 1, 2));
		mysticPool.add(new Good(Items.item(1, 2, "小蓝药", 5, 12, 2), 40, 1, 0));
		mysticPool.add(new Good(Items.item(3, 3, "强化石", 1, 80, 5), 10, 1, 1));
		mysticPool.add(new Good(Items.equipment(18, "疾风靴", 5, 0, 6, 100, 100), 1500, 1, 0));
		mysticPool.add(new Good(Items.item(25, 78, "中级强化石", 1, 40, 11), 20, 1, 1));
		mysticPool.add(new Good(Items.item(1, 1, "小红药", 5, 10, 1), 30, 1, 0));
		SubCommands honorShop = SubCommands.of(game, -63);
		honorShop.subs.put(0, (conn, in) -> honorList(conn));
		honorShop.subs.put(1, this::honorBuy);
		SubCommands exchangeShop = SubCommands.of(game, -20);
		exchangeShop.subs.put(0, (conn, in) -> exchangeList(conn));
		exchangeShop.subs.put(1, this::exchangeBuy);
		SubCommands mysticShop = SubCommands.of(game, -64);
		mysticShop.subs.put(0, (conn, in) -> mysticList(conn));
		mysticShop.subs.put(1, (conn, in) -> conn.send(192, out -> {
			out.writeByte(1);
			out.writeInt(MYSTIC_RESET_GEMS);
		}));
		mysticShop.subs.put(2, this::mysticResetsLeft);
		mysticShop.subs.put(3, this::mysticReset);
		mysticShop.subs.put(4, this::mysticBuy);
		SubCommands details = SubCommands.of(game, 75);
		details.subs.put(19, (conn, in) -> game.items.describe(conn, 19, item(honor, in.readInt())));
		details.subs.put(25, (conn, in) -> game.items.describe(conn, 25, item(exchange, in.readInt())));
		details.subs.put(18, (conn, in) -> {
			Roles.Role r = game.items.role(conn);
			if (r != null) {
				game.items.describe(conn, 18, item(mystic(r), in.readInt()));
			}
		});
		// after the hero is placed (World's 23), a member role is told its card (the member menu
		// holds the shop and the bank)
		Game.Command place = game.commands.get(23);
		game.commands.put(23, (conn, in) -> {
			place.answer(conn, in);
			Roles.Role r = game.items.role(conn);
			if (r != null && r.vip == 0) {
				r.vip = (byte) memberLevel;
			}
			if (r != null && r.vip > 0) {
				long end = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
				for (int type : new int[] {18, 44}) {
					conn.send(145, out -> {
						out.writeByte(type);
						out.writeByte(r.vip);
						out.writeLong(end);
					});
				}
			}
		});
	}

	/** The general store: medicine, food, materials, two pieces of equipment, seeds (MapObjects' soil) and 盟约之石. */
	public static Shop store(String name) {
		Shop s = new Shop(name);
		s.goods.add(new Good(Items.item(1, 1, "小红药", 1, 10, 1), 10, 99));
		s.goods.add(new Good(Items.item(1, 2, "小蓝药", 1, 12, 2), 12, 99));
		s.goods.add(new Good(Items.item(2, 1, "烤面包", 1, 8, 3), 8, 50));
		s.goods.add(new Good(Items.item(3, 1, "铁矿石", 1, 5, 4), 5, 20));
		s.goods.add(new Good(Items.equipment(1, "铜剑", 1, 15, 0, 100, 100), 300, 5));
		s.goods.add(new Good(Items.equipment(2, "布衣", 1, 0, 8, 100, 100), 200, 5));
		s.goods.add(new Good(Items.item(3, 9, "萝卜种子", 1, 5, 22), 5, 50));
		// 盟约之石 founds a guild (used from the bag: GuildCreateScreen) and a guild's base (MapObjects)
		Items.Item pact = Items.item(25, 69, Guilds.STONE, 1, 500, 23);
		pact.colorR = 2;
		pact.intro = "建立公会";
		s.goods.add(new Good(pact, 500, 9));
		s.goods.add(new Good(Items.item(MapObjects.STONE_MODE, 1, Guilds.STONE, 1, 500, 23), 500, 9));
		return s;
	}

	public synchronized Shop shop(int type) {
		return shops.computeIfAbsent(type, t -> store(t == 0 ? "随身商店" : "杂货店"));
	}

	/** 60: the shop's goods. */
	private void list(Conn conn, DataInputStream in) throws IOException {
		Shop s = shop(in.readInt());
		List<Good> goods;
		synchronized (s) {
			goods = new ArrayList<>(s.goods);
		}
		conn.send(60, out -> {
			out.writeUTF(s.name);
			out.writeByte(goods.size());
			for (Good g : goods) {
				writeGood(out, g);
			}
		});
	}

	/**
	 * A good as ShopScreen.ShopDataReply reads it: int id, UTF name, byte mode, short stock, int
	 * icon, byte bound, byte quality, byte level, byte slot, UTF owner, int price, UTF description;
	 * equipment (mode 7) then byte 0, byte team, byte strengthening, 14 shorts (hp ... spawn
	 * delay), byte place.
	 */
	static void writeGood(DataOutputStream out, Good g) throws IOException {
		Items.Item i = g.item;
		out.writeInt(i.levelValue);
		out.writeUTF(i.name);
		out.writeByte(i.mode);
		out.writeShort(g.stock);
		out.writeInt(i.spriteOffset);
		out.writeByte(i.colorR);
		out.writeByte(i.rank2);
		out.writeByte(i.maxLevel);
		out.writeByte(i.slot);
		out.writeUTF(i.description);
		out.writeInt(g.price);
		out.writeUTF(i.intro);
		if (i.mode == 7) {
			out.writeByte(0);
			out.writeByte(i.team);
			out.writeByte(i.rank);
			for (int v : new int[] {i.hp, i.maxHp, i.attack, i.defense, i.speed, i.range, i.cost2, i.cooldown, i.radius,
					i.width, i.height, i.offsetX, i.offsetY, i.spawnDelay}) {
				out.writeShort(v);
			}
			out.writeByte(i.kind);
		}
	}

	/** The shop city's list: four goods of the pool from the turn on, the second on sale at half price. */
	private synchronized void turn(int t) {
		turn = t;
		synchronized (mall) {
			mall.goods.clear();
			sale.clear();
			for (int i = 0; i < 4; i++) {
				Good g = pool.get((t + i) % pool.size());
				mall.goods.add(new Good(g.item, g.price, g.stock));
			}
			Good second = mall.goods.get(1);
			sale.put(second.item.levelValue, second.price / 2);
			mall.goods.add(crystal);
		}
	}

	/** -30: the shop city's goods, with the prices on sale. */
	private void mallList(Conn conn, DataInputStream in) throws IOException {
		List<Good> goods;
		Map<Integer, Integer> prices;
		synchronized (this) {
			goods = new ArrayList<>(mall.goods);
			prices = new HashMap<>(sale);
		}
		conn.send(-30, out -> {
			out.writeUTF("");
			out.writeByte(goods.size());
			for (Good g : goods) {
				Items.Item i = g.item;
				out.writeInt(i.levelValue);
				out.writeUTF(i.name);
				out.writeByte(i.mode);
				out.writeShort(g.stock);
				out.writeInt(i.spriteOffset);
				out.writeByte(i.colorR);
				out.writeByte(i.rank2);
				out.writeByte(i.maxLevel);
				out.writeByte(i.slot);
				out.writeUTF(i.description);
				out.writeShort(g.price);
				out.writeUTF(i.intro);
				if (i.mode == 7) {
					out.writeByte(i.team);
					out.writeByte(i.rank);
					for (int v : new int[] {i.hp, i.maxHp, i.attack, i.defense, i.speed, i.range, i.cost2, i.cooldown, i.radius,
							i.width, i.height, i.offsetX, i.offsetY, i.spawnDelay}) {
						out.writeShort(v);
					}
					out.writeByte(i.kind);
				}
			}
			out.writeInt(prices.size());
			for (Map.Entry<Integer, Integer> e : prices.entrySet()) {
				out.writeInt(e.getKey());
				out.writeInt(e.getValue());
			}
		});
	}

	/** -29: buys goods of the shop city for gems (the price on sale if there is one). */
	private void mallBuy(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		int amount = in.readByte();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		int status;
		synchronized (this) {
			Good g = mall.good(id);
			int price = g == null ? 0 : sale.getOrDefault(id, g.price);
			synchronized (r) {
				status = g == null ? 6 : amount <= 0 || amount > g.stock ? 7 : price * amount > r.gems ? 9 : put(r, g.item, amount, 0) ? 0 : 2;
				if (status == 0) {
					r.gems -= price * amount;
					g.stock -= amount;
				}
			}
		}
		conn.send(-29, out -> out.writeByte(status));
	}

	/** -112: 2 what a new list costs; 3 a new list for that many gems. */
	private void mallRefresh(Conn conn, DataInputStream in) throws IOException {
		int sub = in.readByte();
		Roles.Role r = game.items.role(conn);
		if (r == null || (sub != 2 && sub != 3)) {
			return;
		}
		if (sub == 2) {
			conn.send(-112, out -> {
				out.writeByte(2);
				out.writeInt(refreshCost);
			});
			return;
		}
		boolean paid;
		synchronized (r) {
			paid = r.gems >= refreshCost;
			if (paid) {
				r.gems -= refreshCost;
			}
		}
		if (paid) {
			turn(turn + 1);
		}
		conn.send(-112, out -> {
			out.writeByte(3);
			out.writeByte(paid ? 0 : 1);
		});
	}

	/** 61: buys an amount of a good: the money goes, the items come into the bag. */
	private void buy(Conn conn, DataInputStream in) throws IOException {
		Shop s = shop(in.readInt());
		int id = in.readInt();
		int amount = in.readShort();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		int status;
		int left = 0;
		synchronized (s) {
			Good g = s.good(id);
			synchronized (r) {
				status = g == null ? 6 : amount <= 0 || amount > g.stock ? 7 : (long) g.price * amount > r.money ? 3 : put(r, g.item, amount, g.price) ? 0 : 2;
				if (status == 0) {
					r.money -= (long) g.price * amount;
					g.stock -= amount;
					left = g.stock;
					if (g.stock <= 0) {
						s.goods.remove(g);
					}
				}
			}
		}
		int stock = left;
		conn.send(61, out -> {
			out.writeByte(status);
			if (status == 0) {
				out.writeByte(stock);
			}
		});
	}

	/**
	 * Puts an amount of a shop's item into the bag (on a stack of the same item, else in free
	 * places; equipment one a place); false, with the bag unchanged, if there is no room. Caller
	 * holds the role. Bought items sell back for half the price.
	 */
	static boolean put(Roles.Role r, Items.Item from, int amount, int price) {
		if (from.mode != 7) {
			for (Items.Item i : r.bag) {
				if (i.mode == from.mode && i.cost == from.cost && i.name.equals(from.name)) {
					i.xpValue += amount;
					return true;
				}
			}
		}
		int places = from.mode == 7 ? amount : 1;
		if (r.bag.size() + places > r.bagSize) {
			return false;
		}
		for (int n = 0; n < places; n++) {
			Items.Item i = from.mode == 7 ? Items.equipment(from.kind, from.name, from.maxLevel, from.attack, from.defense, from.damage, from.healing)
					: Items.item(from.mode, from.cost, from.name, amount, from.unitId, from.spriteOffset);
			i.posY = price / 2;
			i.colorR = from.colorR;
			i.intro = from.intro;
			r.bag.add(i);
		}
		Items.number(r);
		return true;
	}

	/** 62: sells an amount of a bag item for its sell price. */
	private void sell(Conn conn, DataInputStream in) throws IOException {
		in.readInt();
		int id = in.readInt();
		int amount = in.readShort();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		int status;
		synchronized (r) {
			Items.Item i = Items.find(r, id);
			status = i == null || amount <= 0 || amount > i.xpValue ? 5 : 0;
			if (status == 0) {
				// a member (but level 99) gets a tenth more, as the client shows it
				int price = r.vip > 0 && r.vip != 99 ? i.posY + i.posY / 10 : i.posY;
				r.money += (long) price * amount;
				i.xpValue -= amount;
				if (i.xpValue == 0) {
					r.bag.remove(i);
					Items.number(r);
				}
			}
		}
		conn.send(62, out -> out.writeByte(status));
	}

	/** A shop's good's item, or null. */
	private static Items.Item item(Shop s, int id) {
		Good g = s.good(id);
		return g == null ? null : g.item;
	}

	/** A good's record as the honor, exchange and mystic shops read it. */
	static void record(DataOutputStream out, Items.Item i) throws IOException {
		out.writeInt(i.levelValue);
		out.writeUTF(i.name);
		out.writeUTF(i.name);
		out.writeByte(i.mode);
		out.writeByte(i.cost);
		out.writeInt(i.unitId);
		out.writeShort(i.xpValue);
		out.writeInt(i.spriteOffset);
		out.writeByte(i.colorR);
		out.writeByte(i.rank2);
		out.writeShort(i.posY);
		out.writeByte(i.maxLevel);
		out.writeByte(i.slot);
		out.writeUTF(i.description);
		out.writeByte(i.active);
		if (i.mode == 7) {
			out.writeByte(i.team);
			out.writeByte(i.rank);
			for (int v : new int[] {i.hp, i.maxHp, i.attack, i.defense, i.speed, i.range, i.cost2, i.cooldown, i.radius,
					i.width, i.height, i.offsetX, i.offsetY, i.spawnDelay}) {
				out.writeShort(v);
			}
			out.writeByte(i.kind);
			out.writeShort(i.damage);
			out.writeShort(i.healing);
		}
	}

	/** -63 0: the honor shop's goods and the role's honor. */
	private void honorList(Conn conn) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		List<Good> goods;
		synchronized (honor) {
			goods = new ArrayList<>(honor.goods);
		}
		conn.send(193, out -> {
			out.writeByte(0);
			out.writeByte(goods.size());
			for (Good g : goods) {
				record(out, g.item);
				out.writeByte(3);
				out.writeInt(g.price);
			}
			out.writeInt(r.honor);
		});
	}

	/** -63 1: buys an amount of an honor shop good for honor. */
	private void honorBuy(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		int amount = in.readByte();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		int status;
		Good g = honor.good(id);
		synchronized (r) {
			status = g == null || amount <= 0 ? 1 : g.price * amount > r.honor ? 2 : put(r, g.item, amount, 0) ? 0 : 3;
			if (status == 0) {
				r.honor -= g.price * amount;
			}
		}
		conn.send(193, out -> {
			out.writeByte(1);
			out.writeByte(status);
		});
	}

	/** -20 0: the exchange shop's goods, each with its token's icon and price. */
	private void exchangeList(Conn conn) throws IOException {
		List<Good> goods;
		synchronized (exchange) {
			goods = new ArrayList<>(exchange.goods);
		}
		conn.send(236, out -> {
			out.writeByte(0);
			out.writeByte(goods.size());
			for (Good g : goods) {
				record(out, g.item);
				int icon = 0;
				for (int[] t : TOKENS) {
					if (t[0] == g.currency) {
						icon = t[1];
					}
				}
				out.writeInt(icon);
				out.writeInt(g.price);
			}
		});
	}

	/** -20 1: exchanges tokens from the bag for a good. */
	private void exchangeBuy(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		int status;
		Good g = exchange.good(id);
		synchronized (r) {
			int held = 0;
			for (Items.Item i : r.bag) {
				if (g != null && i.mode == 25 && i.cost == g.currency) {
					held += i.xpValue;
				}
			}
			status = g == null ? 1 : held < g.price ? 2 : put(r, g.item, 1, 0) ? 0 : 3;
			if (status == 0) {
				int due = g.price;
				for (Items.Item i : new ArrayList<>(r.bag)) {
					if (due > 0 && i.mode == 25 && i.cost == g.currency) {
						int n = Math.min(due, i.xpValue);
						i.xpValue -= n;
						due -= n;
						if (i.xpValue == 0) {
							r.bag.remove(i);
						}
					}
				}
				Items.number(r);
			}
		}
		conn.send(236, out -> {
			out.writeByte(1);
			out.writeByte(status);
		});
	}

	/** The role's mystic list: the pool's goods from its resets on, one of each. */
	private synchronized Shop mystic(Roles.Role r) {
		return mystic.computeIfAbsent(r, k -> {
			Shop s = new Shop("神秘商店");
			int from = resets.getOrDefault(r, 0) * MYSTIC_SIZE;
			for (int i = 0; i < MYSTIC_SIZE; i++) {
				Good g = mysticPool.get((from + i) % mysticPool.size());
				s.goods.add(new Good(g.item, g.price, 1, g.currency));
			}
			return s;
		});
	}

	/** -64 0: the role's mystic list. */
	private void mysticList(Conn conn) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Shop s = mystic(r);
		List<Good> goods;
		synchronized (s) {
			goods = new ArrayList<>(s.goods);
		}
		conn.send(192, out -> {
			out.writeByte(0);
			out.writeByte(0);
			out.writeByte(goods.size());
			for (Good g : goods) {
				record(out, g.item);
				out.writeByte(g.currency);
				out.writeInt(g.price);
			}
		});
	}

	/** -64 2: the resets the role has left. */
	private void mysticResetsLeft(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		int left;
		synchronized (this) {
			left = MYSTIC_RESETS - resets.getOrDefault(r, 0);
		}
		conn.send(192, out -> {
			out.writeByte(2);
			out.writeByte(left);
		});
	}

	/** -64 3: a new mystic list for gems, while resets are left. */
	private void mysticReset(Conn conn, DataInputStream in) throws IOException {
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		int status;
		synchronized (this) {
			synchronized (r) {
				int used = resets.getOrDefault(r, 0);
				status = used >= MYSTIC_RESETS ? 1 : r.gems < MYSTIC_RESET_GEMS ? 2 : 0;
				if (status == 0) {
					r.gems -= MYSTIC_RESET_GEMS;
					resets.put(r, used + 1);
					mystic.remove(r);
				}
			}
		}
		conn.send(192, out -> {
			out.writeByte(3);
			out.writeByte(status);
		});
	}

	/** -64 4: buys a good of the role's mystic list in its currency. */
	private void mysticBuy(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Shop s = mystic(r);
		int status;
		synchronized (s) {
			Good g = s.good(id);
			synchronized (r) {
				long held = g == null ? 0 : g.currency == 0 ? r.money : g.currency == 1 ? r.gems : r.prestige;
				status = g == null ? 1 : held < g.price ? 2 : put(r, g.item, g.item.xpValue, 0) ? 0 : 3;
				if (status == 0) {
					if (g.currency == 0) {
						r.money -= g.price;
					} else if (g.currency == 1) {
						r.gems -= g.price;
					} else {
						r.prestige -= g.price;
					}
					s.goods.remove(g);
				}
			}
		}
		conn.send(192, out -> {
			out.writeByte(4);
			out.writeByte(status);
		});
	}
}
