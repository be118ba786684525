// Stand-in for the game's server: the lottery (tickets, free tickets, draws) and the special shop
// that sells the tickets.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * The lottery as app/hud/LotteryScreen reads it, and the special shop as app/reward/ShopPanel
 * reads it. Tickets are bag items (mode 25, kind 16); a draw takes one and pays the prize of the
 * cell it stops on into the role's money, gems or bag. The special shop also sells the bank's
 * extension (mode 25, kind 53, WarehouseScreen's 扩展容量): it adds {@link Bank#STEP} places to
 * the role's bank at once, up to {@link Bank#MOST}; and the bag's (mode 25, kind 5, BagScreen's
 * 扩充背包): {@link #BAG_STEP} places, up to {@link #BAG_MOST}. Their stock in the list is the
 * extensions the role has left (0: the client's 扩充容量已达上限).
 * <pre>
 * 84 byte 1                  -> 84 byte 1, byte n, n x prize (byte kind: 2 money, 3 gems, 4 red
 *                               potions, 5 blue potions, then int amount; 6 nothing), int 0,
 *                               int tickets
 * 84 byte 2                  -> 84 byte 2, byte free tickets left today
 * 84 byte 3                  -> 84 byte 3, byte 0, int tickets, byte free left (one taken); byte 1
 *                               none left today
 * 84 byte 8, int draws       -> 84 byte 8, byte 0, int draws, draws x (byte 0, byte cell, prize);
 *                               too few tickets: 84 byte 8, byte 0, int draws, byte 2
 * -108 byte 0                -> -108 byte 0, UTF "", byte n, n x good (int id, UTF name, byte
 *                               mode, byte kind, short stock, int icon, byte 0, byte quality, byte
 *                               1, byte 0, UTF "", byte currency 1 gems / 0 money, int price, UTF
 *                               ""), int 0, int 0, short 0
 * -108 byte 1, int id, short amount
 *                            -> -108 byte 1, byte 0, int 0, int 0 (bought); 1 no such good, 2
 *                               wrong amount (or the bank at its most), 3 too few gems, 4 too
 *                               little money
 * </pre>
 */
public class Lottery {
	/** The prizes of the board's cells: kind and amount. */
	public static final int[][] PRIZES = {{2, 100}, {3, 5}, {4, 3}, {5, 3}, {2, 500}, {6, 0}, {3, 20}, {4, 10}};

	private final Game game;
	public Random random = new Random();
	/** Roles that took today's free ticket. */
	public final Set<Roles.Role> freeTaken = new HashSet<>();
	/** The special shop: a ticket for gems, a ticket for money, the bank's and the bag's extensions for gems. */
	public final Shops.Shop special = new Shops.Shop("特殊商店");
	/** Each good's currency as ShopPanel reads it: 1 gems, 0 money. */
	public final int[] currency = {1, 0, 1, 1};
	/**
	 * Places one bag extension adds (a row of the bag's page), and the most a bag has: the client
	 * reads the bag's size as one unsigned byte (41).
	 */
	public static final int BAG_STEP = 7;
	public static final int BAG_MOST = 255;

	public Lottery(Game game) {
		this.game = game;
		special.goods.add(new Shops.Good(Items.item(25, 16, "抽奖券", 1, 10, 13), 10, 99));
		special.goods.add(new Shops.Good(Items.item(25, 17, "金币抽奖券", 1, 1000, 13), 1000, 99));
		special.goods.add(new Shops.Good(Items.item(25, 53, "仓库扩展", 1, 20, 14), 20, 99));
		special.goods.add(new Shops.Good(Items.item(25, 5, "背包扩展", 1, 20, 14), 20, 99));
		game.commands.put(84, this::lottery);
		game.commands.put(-108, this::shop);
	}

	/** The role's tickets (bag items of mode 25, kind 16). Caller holds the role. */
	static int tickets(Roles.Role r) {
		int n = 0;
		for (Items.Item i : r.bag) {
			if (i.mode == 25 && i.cost == 16) {
				n += i.xpValue;
			}
		}
		return n;
	}

	private void lottery(Conn conn, DataInputStream in) throws IOException {
		int sub = in.readByte();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		if (sub == 1) {
			int tickets;
			synchronized (r) {
				tickets = tickets(r);
			}
			conn.send(84, out -> {
				out.writeByte(1);
				out.writeByte(PRIZES.length);
				for (int[] p : PRIZES) {
					out.writeByte(p[0]);
					if (p[0] != 6) {
						out.writeInt(p[1]);
					}
				}
				out.writeInt(0);
				out.writeInt(tickets);
			});
		} else if (sub == 2) {
			boolean left = !taken(r);
			conn.send(84, out -> {
				out.writeByte(2);
				out.writeByte(left ? 1 : 0);
			});
		} else if (sub == 3) {
			boolean took;
			synchronized (this) {
				took = freeTaken.add(r);
			}
			int tickets;
			synchronized (r) {
				if (took) {
					Shops.put(r, special.goods.get(0).item, 1, 0);
				}
				tickets = tickets(r);
			}
			conn.send(84, out -> {
				out.writeByte(3);
				out.writeByte(took ? 0 : 1);
				if (took) {
					out.writeInt(tickets);
					out.writeByte(0);
				}
			});
		} else if (sub == 8) {
			int draws = in.readInt();
			int[] cells = new int[Math.max(0, draws)];
			boolean enough;
			synchronized (r) {
				enough = draws > 0 && tickets(r) >= draws;
				if (enough) {
					take(r, draws);
					for (int d = 0; d < draws; d++) {
						cells[d] = random.nextInt(PRIZES.length);
						pay(r, PRIZES[cells[d]]);
					}
				}
			}
			conn.send(84, out -> {
				out.writeByte(8);
				out.writeByte(0);
				out.writeInt(draws);
				if (!enough) {
					out.writeByte(2);
					return;
				}
				for (int c : cells) {
					out.writeByte(0);
					out.writeByte(c);
					out.writeByte(PRIZES[c][0]);
					if (PRIZES[c][0] != 6) {
						out.writeInt(PRIZES[c][1]);
					}
				}
			});
		}
	}

	private synchronized boolean taken(Roles.Role r) {
		return freeTaken.contains(r);
	}

	/** Takes n tickets out of the bag. Caller holds the role. */
	private static void take(Roles.Role r, int n) {
		for (Items.Item i : r.bag.toArray(new Items.Item[0])) {
			if (n > 0 && i.mode == 25 && i.cost == 16) {
				int t = Math.min(n, i.xpValue);
				i.xpValue -= t;
				n -= t;
				if (i.xpValue == 0) {
					r.bag.remove(i);
				}
			}
		}
		Items.number(r);
	}

	/** Pays a prize. Caller holds the role. */
	private static void pay(Roles.Role r, int[] prize) {
		switch (prize[0]) {
			case 2:
				r.money += prize[1];
				break;
			case 3:
				r.gems += prize[1];
				break;
			case 4:
				Shops.put(r, Items.item(1, 1, "小红药", 1, 10, 1), prize[1], 10);
				break;
			case 5:
				Shops.put(r, Items.item(1, 2, "小蓝药", 1, 12, 2), prize[1], 12);
				break;
			default:
				break;
		}
	}

	/** A good's stock for the role: the extensions it has left for the bank's and the bag's, else the shop's. */
	private int stock(Roles.Role r, Shops.Good g) {
		if (g.item.mode == 25 && g.item.cost == 53) {
			return (Bank.MOST - game.bank.vault(r).size) / Bank.STEP;
		}
		if (g.item.mode == 25 && g.item.cost == 5) {
			synchronized (r) {
				return (BAG_MOST - r.bagSize) / BAG_STEP;
			}
		}
		return g.stock;
	}

	private void shop(Conn conn, DataInputStream in) throws IOException {
		int sub = in.readByte();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		if (sub == 0) {
			conn.send(-108, out -> {
				out.writeByte(0);
				out.writeUTF("");
				synchronized (special) {
					out.writeByte(special.goods.size());
					for (int n = 0; n < special.goods.size(); n++) {
						Shops.Good g = special.goods.get(n);
						Items.Item i = g.item;
						out.writeInt(i.levelValue);
						out.writeUTF(i.name);
						out.writeByte(i.mode);
						out.writeByte(i.cost);
						out.writeShort(stock(r, g));
						out.writeInt(i.spriteOffset);
						out.writeByte(0);
						out.writeByte(i.rank2);
						out.writeByte(1);
						out.writeByte(0);
						out.writeUTF("");
						out.writeByte(currency[n]);
						out.writeInt(g.price);
						out.writeUTF("");
					}
				}
				out.writeInt(0);
				out.writeInt(0);
				out.writeShort(0);
			});
		} else if (sub == 1) {
			int id = in.readInt();
			int amount = in.readShort();
			int status;
			synchronized (special) {
				Shops.Good g = special.good(id);
				boolean gems = g != null && currency[special.goods.indexOf(g)] == 1;
				long cost = g == null ? 0 : (long) g.price * amount;
				Bank.Vault vault = game.bank.vault(r);
				boolean extension = g != null && g.item.mode == 25 && g.item.cost == 53;
				boolean bag = g != null && g.item.mode == 25 && g.item.cost == 5;
				synchronized (r) {
					status = g == null ? 1 : amount <= 0 || amount > stock(r, g) ? 2 : gems && cost > r.gems ? 3
							: !gems && cost > r.money ? 4 : extension || bag ? 0 : Shops.put(r, g.item, amount, 0) ? 0 : 2;
					if (status == 0 && extension) {
						vault.size += Bank.STEP * amount;
					}
					if (status == 0 && bag) {
						r.bagSize += BAG_STEP * amount;
					}
					if (status == 0) {
						if (gems) {
							r.gems -= (int) cost;
						} else {
							r.money -= cost;
						}
						g.stock -= amount;
					}
				}
			}
			conn.send(-108, out -> {
				out.writeByte(1);
				out.writeByte(status);
				if (status == 0) {
					out.writeInt(0);
					out.writeInt(0);
				}
			});
		}
	}
}
