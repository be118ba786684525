// Stand-in for the game's server: the GM console's commands.
package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The GM console (app/labels/GameMenu): every command goes out as -2 with the command's code byte,
 * then its encoder's fields (app/packet) after their length (a short), written below as the fields. A command is obeyed when the sender's role has a GM level
 * above 10 ({@link Roles.Role#gm}, or a role named in the setting {@code ysj.stub.gm}, a
 * comma-separated list of role names, which counts as level 99); 提升权限 (1) needs above 20.
 * Others' commands and those naming no role are dropped, as the console shows nothing for them.
 * <pre>
 * -2 byte 1, UTF role, byte level            the role's GM level
 * -2 byte 2, UTF role, int money             money added
 * -2 byte 3, UTF role, int exp               experience added (levels up as battles do)
 * -2 byte 4, UTF role, int n, byte 1|2       gems added (1) or recharge points (2, not kept)
 * -2 byte 10, UTF role, int prestige         prestige added
 * -2 byte 32, UTF role                       -> 254 byte 32, UTF role, int 0, byte 0, byte n,
 *                                               n x bag item (app/game/NetHandlerRegistry.ItemListHandler)
 * -2 byte 33, UTF role, int item             -> 254 byte 33, byte -2, byte 0 and the item's
 *                                               description (DescribePanel: 2 entries, type 10
 *                                               UTF text, type 5 byte level), or byte 1: no such item
 * </pre>
 */
public class Gm {
	private final Game game;

	Gm(Game game) {
		this.game = game;
		game.commands.put(-2, this::command);
	}

	private int level(Roles.Role r) {
		String named = System.getProperty("ysj.stub.gm", "");
		for (String n : named.split(",")) {
			if (n.trim().equals(r.name)) {
				return 99;
			}
		}
		return r.gm;
	}

	private void command(Conn conn, DataInputStream in) throws IOException {
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		int code = in.readByte();
		in.readShort();
		int gm = level(h.role);
		if (gm <= 10 || code == 1 && gm <= 20) {
			System.out.println("stand-in game server: GM command " + code + " refused, " + h.role.name + " has GM level " + gm);
			return;
		}
		Roles.Role r = game.roles.named(in.readUTF());
		if (r == null) {
			return;
		}
		switch (code) {
		case 1:
			r.gm = in.readByte();
			break;
		case 2:
			synchronized (game.roles) {
				r.money += in.readInt();
			}
			break;
		case 3:
			int exp = in.readInt();
			synchronized (game.roles) {
				r.exp += exp;
				while (r.exp >= r.nextExp && r.level < 127) {
					r.exp -= r.nextExp;
					r.level++;
					r.nextExp = 100 * r.level;
				}
			}
			break;
		case 4:
			int n = in.readInt();
			if (in.readByte() == 1) {
				synchronized (game.roles) {
					r.gems += n;
				}
			}
			break;
		case 10:
			synchronized (game.roles) {
				r.prestige += in.readInt();
			}
			break;
		case 32:
			List<Items.Item> bag;
			synchronized (r) {
				bag = new ArrayList<>(r.bag);
			}
			conn.send(254, out -> {
				out.writeByte(32);
				out.writeUTF(r.name);
				out.writeInt(0);
				out.writeByte(0);
				out.writeByte(bag.size());
				for (Items.Item item : bag) {
					bagItem(out, item);
				}
			});
			break;
		case 33:
			int id = in.readInt();
			Items.Item found = null;
			synchronized (r) {
				for (Items.Item item : r.bag) {
					if (item.levelValue == id) {
						found = item;
					}
				}
			}
			Items.Item item = found;
			conn.send(254, out -> {
				out.writeByte(33);
				out.writeByte(-2);
				out.writeByte(item == null ? 1 : 0);
				if (item != null) {
					out.writeByte(2);
					out.writeByte(10);
					out.writeUTF(item.name + (item.intro.isEmpty() ? "" : "\n" + item.intro));
					out.writeByte(5);
					out.writeByte(item.maxLevel);
				}
			});
			break;
		default:
			System.out.println("stand-in game server: GM command " + code + " is not kept");
		}
	}

	/** One item as NetHandlerRegistry.ItemListHandler (254, 32) reads it. */
	private static void bagItem(DataOutputStream out, Items.Item i) throws IOException {
		out.writeByte(i.databaseId);
		out.writeInt(i.levelValue);
		out.writeUTF(i.name);
		out.writeUTF(i.intro);
		out.writeByte(i.mode);
		out.writeByte(i.cost);
		out.writeInt(i.unitId);
		out.writeByte(i.xpValue);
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
			out.writeByte(i.flag);
		}
	}
}
