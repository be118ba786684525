// Stand-in for the game's server: the mines a role may work once licensed.
package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mines as app/reward/MiningScreen reads them. A mine is worked only while its licence runs
 * (days left); a licence is bought with a pay order (-8, stub.Recharge), which the WeChat stand-in
 * never pays. Each role starts with the first mine licensed ({@link #freeDays}); a mine is worked
 * once a day, and what it yields (its surface and deep ores) goes to the role's mailbox
 * (stub.Mail) and is counted in {@link Claim#mined}.
 * <pre>
 * -53 byte 0                 -> -53 byte 0, byte n, n x mine (int licence id, int 0, byte m, m x
 *                               ore, byte k, k x ore), byte n, n x (byte mine 1..n, byte working,
 *                               int licence days left)
 *     ore: int id, UTF name, UTF "", byte mode, byte kind, int price, short amount, int icon,
 *          byte 0, byte quality, short 0, byte 1, byte 0, UTF "", byte 0
 * -53 byte 1, int mine 1..n  -> -53 byte 1, byte 0, byte 1 (working now); byte 1 worked today
 *                               already; byte 2 not licensed
 * </pre>
 */
public class Mines {
	/** One mine: its licence (sold for real money) and what it yields on top and deep down. */
	public static class Mine {
		public final Recharge.Offer licence;
		public final List<Items.Item> surface = new ArrayList<>();
		public final List<Items.Item> deep = new ArrayList<>();

		Mine(Recharge.Offer licence) {
			this.licence = licence;
		}
	}

	/** A role's hold on one mine. */
	public static class Claim {
		public int days;
		public boolean working;
		public int mined;
	}

	private final Game game;
	public final List<Mine> mines = new ArrayList<>();
	public final Map<Roles.Role, Claim[]> claims = new HashMap<>();
	/** Licence days of the first mine a role starts with. */
	public int freeDays = 7;

	public Mines(Game game) {
		this.game = game;
		Mine copper = new Mine(new Recharge.Offer(871, "铜矿开采许可", 0, 1000, 4));
		copper.surface.add(Items.item(3, 1, "铁矿石", 5, 5, 4));
		copper.deep.add(Items.item(Items.STONE_MODE, Items.STONE_KIND, "圣光之石", 1, 50, Items.STONE_ICON));
		Mine gold = new Mine(new Recharge.Offer(872, "金矿开采许可", 0, 3000, 6));
		gold.surface.add(Items.item(3, 4, "金矿石", 3, 30, 6));
		gold.deep.add(Items.item(6, 1, "红宝石", 1, 200, 6));
		mines.add(copper);
		mines.add(gold);
		game.recharge.others.add(copper.licence);
		game.recharge.others.add(gold.licence);
		game.commands.put(-53, this::answer);
	}

	public synchronized Claim[] claims(Roles.Role r) {
		return claims.computeIfAbsent(r, k -> {
			Claim[] c = new Claim[mines.size()];
			for (int i = 0; i < c.length; i++) {
				c[i] = new Claim();
			}
			c[0].days = freeDays;
			return c;
		});
	}

	private void answer(Conn conn, DataInputStream in) throws IOException {
		int sub = in.readByte();
		Roles.Role r = game.items.role(conn);
		if (r == null) {
			return;
		}
		Claim[] c = claims(r);
		if (sub == 0) {
			conn.send(-53, out -> {
				out.writeByte(0);
				out.writeByte(mines.size());
				for (Mine m : mines) {
					out.writeInt(m.licence.id);
					out.writeInt(0);
					ores(out, m.surface);
					ores(out, m.deep);
				}
				synchronized (this) {
					out.writeByte(c.length);
					for (int i = 0; i < c.length; i++) {
						out.writeByte(i + 1);
						out.writeByte(c[i].working ? 1 : 0);
						out.writeInt(c[i].days);
					}
				}
			});
		} else if (sub == 1) {
			int index = in.readInt() - 1;
			int status;
			synchronized (this) {
				Claim claim = index >= 0 && index < c.length ? c[index] : null;
				status = claim == null || claim.days <= 0 ? 2 : claim.working ? 1 : 0;
				if (status == 0) {
					claim.working = true;
					claim.mined++;
				}
			}
			if (status == 0) {
				Mine m = mines.get(index);
				List<Items.Item> output = new ArrayList<>();
				for (Items.Item i : m.surface) {
					output.add(Items.item(i.mode, i.cost, i.name, i.xpValue, i.unitId, i.spriteOffset));
				}
				for (Items.Item i : m.deep) {
					output.add(Items.item(i.mode, i.cost, i.name, i.xpValue, i.unitId, i.spriteOffset));
				}
				game.mail.deliver(r, "矿山", "开采所得", m.licence.name, output);
			}
			conn.send(-53, out -> {
				out.writeByte(1);
				out.writeByte(status);
				if (status == 0) {
					out.writeByte(1);
				}
			});
		}
	}

	private static void ores(DataOutputStream out, List<Items.Item> ores) throws IOException {
		out.writeByte(ores.size());
		for (Items.Item i : ores) {
			out.writeInt(i.levelValue);
			out.writeUTF(i.name);
			out.writeUTF("");
			out.writeByte(i.mode);
			out.writeByte(i.cost);
			out.writeInt(i.unitId);
			out.writeShort(i.xpValue);
			out.writeInt(i.spriteOffset);
			out.writeByte(0);
			out.writeByte(i.rank2);
			out.writeShort(0);
			out.writeByte(1);
			out.writeByte(0);
			out.writeUTF("");
			out.writeByte(0);
		}
	}
}
