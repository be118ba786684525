// Stand-in for the game's server: the fashion mall, whose clothes cost fashion coupons.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fashion mall as app/shop2/ShopScreen and PropData read it. Each role has fashion coupons
 * ({@link #coupons}); a bought outfit goes into the bag.
 * <pre>
 * 15 byte 0                  -> 15 byte 0, int n, n x outfit (int code, short 0, UTF name, byte
 *                               kind, int grade, byte 0, byte 0, boolean false, int 0, int price
 *                               in coupons), int coupons
 * 15 byte 1, int code        -> 15 byte 1, byte 0, int coupons left (bought); byte 1 no such
 *                               outfit; byte 2 too few coupons
 * </pre>
 */
public class Fashion {
	/** One outfit of the mall. */
	public static class Outfit {
		public final int code;
		public final String name;
		public final int price;

		public Outfit(int code, String name, int price) {
			this.code = code;
			this.name = name;
			this.price = price;
		}
	}

	private final Game game;
	public final List<Outfit> outfits = new ArrayList<>();
	/** Fashion coupons of each role; a role not here has {@link #startCoupons}. */
	public final Map<Roles.Role, Integer> coupons = new HashMap<>();
	public int startCoupons = 30;

	public Fashion(Game game) {
		this.game = game;
		outfits.add(new Outfit(901, "海军服", 10));
		outfits.add(new Outfit(902, "晚礼服", 15));
		outfits.add(new Outfit(903, "龙鳞甲", 40));
		game.commands.put(15, this::answer);
	}

	public synchronized int coupons(Roles.Role r) {
		return coupons.getOrDefault(r, startCoupons);
	}

	private void answer(Conn conn, DataInputStream in) throws IOException {
		int kind = in.readByte();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		if (kind == 0) {
			int left = coupons(r);
			conn.send(15, out -> {
				out.writeByte(0);
				out.writeInt(outfits.size());
				for (Outfit o : outfits) {
					out.writeInt(o.code);
					out.writeShort(0);
					out.writeUTF(o.name);
					out.writeByte(0);
					out.writeInt(1);
					out.writeByte(0);
					out.writeByte(0);
					out.writeBoolean(false);
					out.writeInt(0);
					out.writeInt(o.price);
				}
				out.writeInt(left);
			});
		} else if (kind == 1) {
			int code = in.readInt();
			Outfit o = null;
			for (Outfit x : outfits) {
				if (x.code == code) {
					o = x;
				}
			}
			int status;
			int left;
			synchronized (this) {
				left = coupons(r);
				status = o == null ? 1 : o.price > left ? 2 : 0;
				if (status == 0) {
					left -= o.price;
					coupons.put(r, left);
					synchronized (r) {
						r.bag.add(Items.item(9, 9, o.name, 1, 0, 8));
						Items.number(r);
					}
				}
			}
			int remaining = left;
			conn.send(15, out -> {
				out.writeByte(1);
				out.writeByte(status);
				if (status == 0) {
					out.writeInt(remaining);
				}
			});
		}
	}
}
