// Stand-in for the game's server: trade between two players.
package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Trade between two roles in the world, as app/npc/menu/NpcActionMenu (trade function) asks for
 * it and app/reward/TradeScreen carries it. Each side puts items of its bag and an amount of money
 * in, both confirm, and the exchange moves them (into the bags with {@link Items#give}). The
 * stand-in's own players take every trade asked of them: each puts the first item of its bag in
 * and confirms when the other side does.
 * <pre>
 * 101 int code (trade with that player)
 *            -> 101 byte 0, int the partner's code (to both sides); or byte 1 no such player,
 *               3 not beside you (more than 3 cells), 5 one of the two trades already
 * 100 int id (put a bag item in)     -> to both: 100 byte 0, int owner, item record (as
 *                                       TradeScreen.AddItemReply reads it); or to the asker byte 1
 * 105 int id (take it out again)     -> to both: 105 byte 0, int owner, int id; or byte 1
 * 106 int amount (money put in)      -> to both: 106 byte 0, int owner, int amount; or byte 1
 *                                       (more than the role has)
 * 104 byte 1|0 (confirm, or not)     -> to both: 104 byte 0, int owner, byte 1|0
 * 102 (exchange, both confirmed)     -> to both: 102 byte 0 done, 1 your bag is too full, 2 the
 *                                       partner's is
 * 103 (leave the trade)              -> 103 to the partner
 * </pre>
 * Putting in or taking out items or money takes both confirmations back.
 */
public class Trade {
	/** One side of a trade. */
	public static class Side {
		public final World.Hero hero;
		public final List<Items.Item> items = new ArrayList<>();
		public int money;
		public boolean confirmed;

		Side(World.Hero hero) {
			this.hero = hero;
		}
	}

	/** A trade going on between two sides. */
	public static class Deal {
		public final Side a;
		public final Side b;

		Deal(World.Hero a, World.Hero b) {
			this.a = new Side(a);
			this.b = new Side(b);
		}

		Side side(World.Hero h) {
			return a.hero == h ? a : b;
		}

		Side other(World.Hero h) {
			return a.hero == h ? b : a;
		}
	}

	private final Game game;
	/** The trades going on. */
	public final List<Deal> deals = new ArrayList<>();

	public Trade(Game game) {
		this.game = game;
		game.commands.put(101, this::ask);
		game.commands.put(100, this::put);
		game.commands.put(105, this::takeOut);
		game.commands.put(106, this::money);
		game.commands.put(104, this::confirm);
		game.commands.put(102, this::exchange);
		game.commands.put(103, this::leave);
	}

	/** The trade this hero is in, or null. */
	public synchronized Deal deal(World.Hero h) {
		for (Deal d : deals) {
			if (d.a.hero == h || d.b.hero == h) {
				return d;
			}
		}
		return null;
	}

	private void ask(Conn conn, DataInputStream in) throws IOException {
		World.Hero me = game.world.playing(conn);
		World.Hero other = game.combat.other(in.readInt());
		if (me == null) {
			return;
		}
		int result;
		Deal deal = null;
		synchronized (this) {
			if (other == null || other == me) {
				result = 1;
			} else if (other.area != me.area || Math.abs(other.col - me.col) + Math.abs(other.row - me.row) > 3) {
				result = 3;
			} else if (deal(me) != null || deal(other) != null) {
				result = 5;
			} else {
				result = 0;
				deal = new Deal(me, other);
				deals.add(deal);
			}
		}
		if (result != 0) {
			conn.send(101, out -> out.writeByte(result));
			return;
		}
		conn.send(101, out -> {
			out.writeByte(0);
			out.writeInt(other.code);
		});
		game.social.send(other, 101, out -> {
			out.writeByte(0);
			out.writeInt(me.code);
		});
		if (game.social.folk.contains(other)) {
			Items.Item first;
			synchronized (other.role) {
				first = other.role.bag.isEmpty() ? null : other.role.bag.get(0);
			}
			if (first != null) {
				put(deal, other, first);
			}
		}
	}

	/** Sends a frame to both sides of a trade. */
	private void both(Deal d, int command, Conn.Body body) {
		game.social.send(d.a.hero, command, body);
		game.social.send(d.b.hero, command, body);
	}

	/** Both confirmations are taken back when what is offered changes. */
	private void unconfirm(Deal d) {
		for (Side s : new Side[] {d.a, d.b}) {
			if (s.confirmed) {
				s.confirmed = false;
				both(d, 104, out -> {
					out.writeByte(0);
					out.writeInt(s.hero.code);
					out.writeByte(0);
				});
			}
		}
	}

	private void put(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		World.Hero me = game.world.playing(conn);
		Deal d = me == null ? null : deal(me);
		Items.Item i = me == null ? null : Items.find(me.role, id);
		if (d == null || i == null || d.side(me).items.contains(i)) {
			conn.send(100, out -> out.writeByte(1));
			return;
		}
		put(d, me, i);
	}

	private void put(Deal d, World.Hero owner, Items.Item i) {
		synchronized (this) {
			d.side(owner).items.add(i);
		}
		unconfirm(d);
		both(d, 100, out -> {
			out.writeByte(0);
			out.writeInt(owner.code);
			record(out, i);
		});
	}

	/** An item as TradeScreen.AddItemReply reads it. */
	private static void record(DataOutputStream out, Items.Item i) throws IOException {
		out.writeInt(i.levelValue);
		out.writeUTF(i.name);
		out.writeByte(i.mode);
		out.writeShort(i.xpValue);
		out.writeInt(i.spriteOffset);
		out.writeByte(i.colorR);
		out.writeByte(i.rank2);
		out.writeShort(i.posY);
		out.writeByte(i.maxLevel);
		out.writeByte(i.slot);
		out.writeUTF(i.description);
		if (i.mode == 7) {
			out.writeByte(i.kind);
			out.writeByte(i.team);
			for (int v : new int[] {i.hp, i.maxHp, i.attack, i.defense, i.speed, i.range, i.cost2, i.cooldown, i.radius,
					i.width, i.height, i.offsetX, i.offsetY, i.spawnDelay}) {
				out.writeShort(v);
			}
			out.writeByte(i.rank);
		}
	}

	private void takeOut(Conn conn, DataInputStream in) throws IOException {
		int id = in.readInt();
		World.Hero me = game.world.playing(conn);
		Deal d = me == null ? null : deal(me);
		Items.Item gone = null;
		if (d != null) {
			synchronized (this) {
				for (Items.Item i : d.side(me).items) {
					if (i.levelValue == id) {
						gone = i;
					}
				}
				d.side(me).items.remove(gone);
			}
		}
		if (gone == null) {
			conn.send(105, out -> out.writeByte(1));
			return;
		}
		unconfirm(d);
		both(d, 105, out -> {
			out.writeByte(0);
			out.writeInt(me.code);
			out.writeInt(id);
		});
	}

	private void money(Conn conn, DataInputStream in) throws IOException {
		int amount = in.readInt();
		World.Hero me = game.world.playing(conn);
		Deal d = me == null ? null : deal(me);
		if (d == null || amount < 0 || amount > me.role.money) {
			conn.send(106, out -> out.writeByte(1));
			return;
		}
		d.side(me).money = amount;
		unconfirm(d);
		both(d, 106, out -> {
			out.writeByte(0);
			out.writeInt(me.code);
			out.writeInt(amount);
		});
	}

	private void confirm(Conn conn, DataInputStream in) throws IOException {
		boolean yes = in.readByte() != 0;
		World.Hero me = game.world.playing(conn);
		Deal d = me == null ? null : deal(me);
		if (d == null) {
			return;
		}
		confirm(d, me, yes);
		Side partner = d.other(me);
		if (yes && game.social.folk.contains(partner.hero) && !partner.confirmed) {
			confirm(d, partner.hero, true);
		}
	}

	private void confirm(Deal d, World.Hero who, boolean yes) {
		d.side(who).confirmed = yes;
		both(d, 104, out -> {
			out.writeByte(0);
			out.writeInt(who.code);
			out.writeByte(yes ? 1 : 0);
		});
	}

	private void exchange(Conn conn, DataInputStream in) throws IOException {
		World.Hero me = game.world.playing(conn);
		Deal d = me == null ? null : deal(me);
		if (d == null || !d.a.confirmed || !d.b.confirmed) {
			return;
		}
		int aRoom = room(d.a, d.b);
		int bRoom = room(d.b, d.a);
		synchronized (this) {
			deals.remove(d);
		}
		if (aRoom < 0 || bRoom < 0) {
			game.social.send(d.a.hero, 102, out -> out.writeByte(aRoom < 0 ? 1 : 2));
			game.social.send(d.b.hero, 102, out -> out.writeByte(bRoom < 0 ? 1 : 2));
			return;
		}
		move(d.a, d.b);
		move(d.b, d.a);
		both(d, 102, out -> out.writeByte(0));
	}

	/** Bag places the side has left after the exchange; below 0 when its bag is too full. */
	private static int room(Side s, Side from) {
		synchronized (s.hero.role) {
			return s.hero.role.bagSize - s.hero.role.bag.size() + s.items.size() - from.items.size();
		}
	}

	/** What one side put in goes to the other. */
	private void move(Side from, Side to) throws IOException {
		Roles.Role r = from.hero.role;
		for (Items.Item i : from.items) {
			synchronized (r) {
				r.bag.remove(i);
				Items.number(r);
			}
			game.items.give(game.social.conn(to.hero), to.hero.role, i);
		}
		long money = Math.min(from.money, r.money);
		r.money -= money;
		to.hero.role.money += money;
	}

	private void leave(Conn conn, DataInputStream in) {
		World.Hero me = game.world.playing(conn);
		Deal d = me == null ? null : deal(me);
		if (d == null) {
			return;
		}
		synchronized (this) {
			deals.remove(d);
		}
		game.social.send(d.other(me).hero, 103, out -> { });
	}
}
