// Stand-in for the game's server: the healer's restore of HP and MP for money (commands -92, -91).
package stub;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An NPC with the restore function (Npcs: 药师) opens app/screen/StatusScreen, which asks what a
 * full restore costs ({@link #PRICE} money a point missing) and then restores.
 * <pre>
 * -92 int npc   -> 164 short hp, short hp most, short cost, short mp, short mp most, short cost,
 *                  int money (what may be spent)
 * -91 int npc   -> 165 UTF name, short hp gained, short mp gained, UTF "" (both -1: too little
 *                  money, nothing restored); then 145 type 14 (Items.status)
 * -83           (ui/restore/RestoreDialog closed, after its restore or cancelled) no answer
 * </pre>
 */
public class Healing {
	public static final int PRICE = 1;

	private final Game game;

	public Healing(Game game) {
		this.game = game;
		game.commands.put(-92, this::price);
		game.commands.put(-91, this::restore);
		game.commands.put(-83, (conn, in) -> {
		});
	}

	private void price(Conn conn, DataInputStream in) throws IOException {
		in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		int hp = h.hp, mp = h.mp;
		long money = h.role.money;
		conn.send(164, out -> {
			out.writeShort(hp);
			out.writeShort(h.hpMax());
			out.writeShort((h.hpMax() - hp) * PRICE);
			out.writeShort(mp);
			out.writeShort(h.mpMax());
			out.writeShort((h.mpMax() - mp) * PRICE);
			out.writeInt((int) money);
		});
	}

	private void restore(Conn conn, DataInputStream in) throws IOException {
		in.readInt();
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		Roles.Role r = h.role;
		int hp, mp;
		synchronized (r) {
			hp = h.hpMax() - h.hp;
			mp = h.mpMax() - h.mp;
			if (r.money >= (long) (hp + mp) * PRICE) {
				r.money -= (long) (hp + mp) * PRICE;
				h.hp = h.hpMax();
				h.mp = h.mpMax();
			} else {
				hp = -1;
				mp = -1;
			}
		}
		int gainedHp = hp, gainedMp = mp;
		conn.send(165, out -> {
			out.writeUTF(r.name);
			out.writeShort(gainedHp);
			out.writeShort(gainedMp);
			out.writeUTF("");
		});
		if (gainedHp >= 0) {
			Items.status(conn, h);
		}
	}
}
