// Stand-in for the game's server: recharge packs, goods sold for real money, and their pay orders.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Recharge as app/recharge/RechargeScreen and PropShopScreen write and read it. A purchase makes a
 * pay order that the client hands to WeChat (app/pay/WxPayHandler); WeChat is a stand-in that
 * never pays (stubs/sdk), so every order stays unpaid and nothing is credited.
 * <pre>
 * -56 byte 0                 -> -56 byte 0, UTF "", byte n, n x pack (int id, UTF name, byte mode
 *                               34 gold / 35 gems, byte level, int icon, byte 0, byte quality, byte
 *                               1, int price in fen, UTF description), int 0, int 0, short 0
 * 83  byte 0                 -> 83 byte 0, byte n, n x good (int id, UTF name, byte mode, byte
 *                               kind, byte amount, int icon, byte 0, byte quality, byte 1, int
 *                               price in fen, UTF description, long time left in ms)
 * -23 byte 0                 -> -23 byte 0, int yuan paid so far (the recharge rewards' progress)
 * -8  UTF "b", int id, byte amount, short 0
 *                            -> -8 byte 0, UTF order, UTF name, int price, byte amount, UTF
 *                               "wx", byte 0, byte 0, int 0, int 2, UTF partner, UTF prepay id;
 *                               an unknown id: -8 byte 3
 * 99  (pushed)               byte 2: the first-recharge offer (app/screen/FirstRechargeScene), once
 *                               a connection when its hero is placed (World's 23) and the role has
 *                               paid nothing; only while {@link #firstRechargeOffer} is on
 * </pre>
 */
public class Recharge {
	/** A pack or good: what it is and its price in fen. */
	public static class Offer {
		public final int id;
		public final String name;
		public final int mode;
		public final int price;
		public final int icon;

		public Offer(int id, String name, int mode, int price, int icon) {
			this.id = id;
			this.name = name;
			this.mode = mode;
			this.price = price;
			this.icon = icon;
		}
	}

	/** A pay order: who asked for what; paid stays false (the WeChat stand-in never pays). */
	public static class Order {
		public final String number;
		public final Roles.Role role;
		public final Offer offer;
		public final int amount;
		public boolean paid;

		Order(String number, Roles.Role role, Offer offer, int amount) {
			this.number = number;
			this.role = role;
			this.offer = offer;
			this.amount = amount;
		}
	}

	private final Game game;
	/** Recharge packs (modes 34 and 35, at most seven of each). */
	public final List<Offer> packs = new ArrayList<>();
	/** Goods sold for real money (PropShopScreen). */
	public final List<Offer> goods = new ArrayList<>();
	/** Other things sold for real money through the same pay order (mine licences, stub.Mines). */
	public final List<Offer> others = new ArrayList<>();
	public final List<Order> orders = new ArrayList<>();
	/** Whether roles that have paid nothing are offered the first recharge (setting ysj.stub.firstrecharge). */
	public volatile boolean firstRechargeOffer = Boolean.getBoolean("ysj.stub.firstrecharge");
	private final Set<Conn> offered = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

	public Recharge(Game game) {
		this.game = game;
		packs.add(new Offer(801, "60宝石", 35, 600, 9));
		packs.add(new Offer(802, "300宝石", 35, 3000, 9));
		packs.add(new Offer(811, "1万金币", 34, 500, 10));
		packs.add(new Offer(812, "5万金币", 34, 2000, 10));
		goods.add(new Offer(851, "经验药水", 1, 300, 11));
		goods.add(new Offer(852, "坐骑礼包", 9, 1800, 12));
		game.commands.put(-56, (conn, in) -> conn.send(-56, out -> {
			out.writeByte(0);
			out.writeUTF("");
			out.writeByte(packs.size());
			for (Offer o : packs) {
				out.writeInt(o.id);
				out.writeUTF(o.name);
				out.writeByte(o.mode);
				out.writeByte(1);
				out.writeInt(o.icon);
				out.writeByte(0);
				out.writeByte(2);
				out.writeByte(1);
				out.writeInt(o.price);
				out.writeUTF("");
			}
			out.writeInt(0);
			out.writeInt(0);
			out.writeShort(0);
		}));
		game.commands.put(83, (conn, in) -> conn.send(83, out -> {
			out.writeByte(0);
			out.writeByte(goods.size());
			for (Offer o : goods) {
				out.writeInt(o.id);
				out.writeUTF(o.name);
				out.writeByte(o.mode);
				out.writeByte(1);
				out.writeByte(1);
				out.writeInt(o.icon);
				out.writeByte(0);
				out.writeByte(3);
				out.writeByte(1);
				out.writeInt(o.price);
				out.writeUTF("");
				out.writeLong(7L * 24 * 3600 * 1000);
			}
		}));
		game.commands.put(-8, this::order);
		Game.Command place = game.commands.get(23);
		game.commands.put(23, (conn, in) -> {
			place.answer(conn, in);
			Roles.Role r = game.items.role(conn);
			if (firstRechargeOffer && r != null && paid(r) == 0 && offered.add(conn)) {
				conn.send(99, out -> out.writeByte(2));
			}
		});
		game.commands.put(-23, (conn, in) -> {
			Roles.Role r = game.items.role(conn);
			if (r != null) {
				int paid = paid(r);
				conn.send(-23, out -> {
					out.writeByte(0);
					out.writeInt(paid);
				});
			}
		});
	}

	/** Yuan the role has paid (paid orders only). */
	public synchronized int paid(Roles.Role r) {
		int fen = 0;
		for (Order o : orders) {
			if (o.role == r && o.paid) {
				fen += o.offer.price * o.amount;
			}
		}
		return fen / 100;
	}

	public synchronized Offer offer(int id) {
		for (List<Offer> l : List.of(packs, goods, others)) {
			for (Offer o : l) {
				if (o.id == id) {
					return o;
				}
			}
		}
		return null;
	}

	/** -8: a pay order for a pack or good, handed back for the client to pay through WeChat. */
	private void order(Conn conn, DataInputStream in) throws IOException {
		in.readUTF();
		int id = in.readInt();
		int amount = in.readByte();
		in.readShort();
		Roles.Role r = game.items.role(conn);
		Offer o = offer(id);
		if (r == null || o == null || amount <= 0) {
			conn.send(-8, out -> out.writeByte(3));
			return;
		}
		Order order;
		synchronized (this) {
			order = new Order("YSJ" + (100000 + orders.size()), r, o, amount);
			orders.add(order);
		}
		conn.send(-8, out -> {
			out.writeByte(0);
			out.writeUTF(order.number);
			out.writeUTF(o.name);
			out.writeInt(o.price * amount);
			out.writeByte(amount);
			out.writeUTF("wx");
			out.writeByte(0);
			out.writeByte(0);
			out.writeInt(0);
			out.writeInt(2);
			out.writeUTF("partner");
			out.writeUTF("prepay-" + order.number);
		});
	}
}
