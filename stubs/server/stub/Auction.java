// Stand-in for the game's server: the auction house's lots (the black market of an NPC's menu).
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The lots of the auction house, as app/exchange/ui/ExchangeScreen asks for them. The NPC's black
 * market opens app/exchange/ui/ExchangeController, whose own code closes it on its first frame
 * ("交易所暂时关闭"); its list request still goes out and is answered from the lots kept here,
 * which the stand-in's own players (stub.Social's folk) put up.
 * <pre>
 * 46 byte 0, byte category (0 equipment, 1 props, 2 materials), int first, int count
 *    -> 46 byte 0, byte 0, int lots in the category, int n, n x (byte mode, short sub-kind, short
 *       0, int lot id, byte kind 1|2|4, byte currency 0 money|1 gems, int unit price, int amount,
 *       int total price)
 * </pre>
 */
public class Auction {
	/** One lot: an item of a seller's, its price and how many. */
	public static class Lot {
		public int id;
		public String seller;
		public Items.Item item;
		/** 1 equipment, 2 props, 4 materials (ExchangeController.toCategoryIndex). */
		public int kind;
		public int currency;
		public int price;
	}

	private final Game game;
	public final List<Lot> lots = new ArrayList<>();
	private int nextId = 1;

	public Auction(Game game) {
		this.game = game;
		SubCommands.of(game, 46).subs.put(0, this::list);
		put("林小雨", Items.equipment(1, "铁剑", 1, 12, 0, 100, 100), 1, 0, 150);
		put("石头", Items.item(3, 1, "铁矿石", 20, 5, 4), 4, 0, 6);
		put("白云", Items.item(1, 1, "小红药", 10, 10, 1), 2, 1, 2);
	}

	/** A seller's item put up for a unit price. */
	public synchronized Lot put(String seller, Items.Item item, int kind, int currency, int price) {
		Lot l = new Lot();
		l.id = nextId++;
		l.seller = seller;
		l.item = item;
		l.kind = kind;
		l.currency = currency;
		l.price = price;
		lots.add(l);
		return l;
	}

	private static int index(int kind) {
		return kind == 4 ? 2 : kind == 2 ? 1 : kind == 1 ? 0 : kind;
	}

	/** 46 0: a page of one category's lots. */
	private void list(Conn conn, DataInputStream in) throws IOException {
		int category = in.readByte();
		int first = in.readInt();
		int count = in.readInt();
		List<Lot> all = new ArrayList<>();
		synchronized (this) {
			for (Lot l : lots) {
				if (index(l.kind) == category) {
					all.add(l);
				}
			}
		}
		List<Lot> page = all.subList(Math.min(first, all.size()), Math.min(first + Math.max(count, 0), all.size()));
		conn.send(46, out -> {
			out.writeByte(0);
			out.writeByte(0);
			out.writeInt(all.size());
			out.writeInt(page.size());
			for (Lot l : page) {
				out.writeByte(l.item.mode);
				out.writeShort(l.item.cost);
				out.writeShort(0);
				out.writeInt(l.id);
				out.writeByte(l.kind);
				out.writeByte(l.currency);
				out.writeInt(l.price);
				out.writeInt(l.item.xpValue);
				out.writeInt(l.price * l.item.xpValue);
			}
		});
	}
}
