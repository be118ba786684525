// Stand-in for the game's server: PK mode and the battle order (J65, J66, part K).
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The PK (battle) mode of a role, as ui/menu/PkButton asks for it and
 * game/battle2/SceneController.BattleModeReply reads the answer.
 * <pre>
 * -43 (no fields)  -> 213 byte result (0 done, 1 the role's peerage is below 男爵), int the role's
 *                     code, boolean the mode now: each -43 turns the role's mode on or off
 * </pre>
 * The battle order of a role's side (app/battle/queue/SlotList, BattleTeamScreen), its seats 0..9
 * (two rows of five); the hero's seat is its rank in the battles it fights (11 + seat, Battle).
 * <pre>
 * -72 byte 1       -> -72 byte 1, byte n, n x (int code, UTF name, UTF job (the role's title; the
 *                     client skips it), int face (the hair look), byte level): the side's members
 * -72 byte 2, byte n, n x (int code, byte seat + 1)
 *                  -> -72 byte 2, byte result: 0 kept, 1 more than the side has, 2 a seat out of
 *                     1..10 or not a member, 3 a seat taken twice
 * </pre>
 */
public class Combat {
	/** The peerages from the lowest (TitlePanel's list): the mode needs 男爵 or above. */
	public static final List<String> PEERAGES = Arrays.asList("平民", "骑士", "勋爵", "男爵", "子爵", "伯爵", "侯爵", "公爵");
	private final Game game;

	public Combat(Game game) {
		this.game = game;
		game.commands.put(-43, this::pkMode);
		game.commands.put(-72, this::order);
	}

	/** The hero's rank in its battles: 11 + its seat in the battle order (seat 5 until one is set). */
	public int heroRank(World.Hero hero) {
		Integer seat = hero.role.order.get(hero.code);
		return 11 + (seat == null ? 5 : seat);
	}

	/** -72: the battle order's members, or a new order for them. */
	private void order(Conn conn, DataInputStream in) throws IOException {
		World.Hero hero = game.world.playing(conn);
		if (hero == null) {
			return;
		}
		Roles.Role role = hero.role;
		byte sub = in.readByte();
		if (sub == 1) {
			conn.send(-72, out -> {
				out.writeByte(1);
				out.writeByte(1);
				out.writeInt(hero.code);
				out.writeUTF(role.name);
				out.writeUTF(role.title);
				out.writeInt(role.look[1]);
				out.writeByte(role.level);
			});
		} else if (sub == 2) {
			int n = in.readByte();
			Map<Integer, Integer> order = new HashMap<>();
			int result = n > 1 ? 1 : 0;
			for (int i = 0; i < n && result == 0; i++) {
				int code = in.readInt();
				int seat = in.readByte() - 1;
				if (code != hero.code || seat < 0 || seat > 9) {
					result = 2;
				} else if (order.containsValue(seat)) {
					result = 3;
				} else {
					order.put(code, seat);
				}
			}
			if (result == 0) {
				role.order.clear();
				role.order.putAll(order);
			}
			int answer = result;
			conn.send(-72, out -> {
				out.writeByte(2);
				out.writeByte(answer);
			});
		}
	}

	/** -43: the playing role's PK mode is switched, if its peerage allows it. */
	private void pkMode(Conn conn, DataInputStream in) throws IOException {
		World.Hero hero = game.world.playing(conn);
		if (hero == null) {
			return;
		}
		Roles.Role role = hero.role;
		boolean allowed = PEERAGES.indexOf(role.knighthood) >= PEERAGES.indexOf("男爵");
		if (allowed) {
			role.pkMode = !role.pkMode;
		}
		conn.send(213, out -> {
			out.writeByte(allowed ? 0 : 1);
			out.writeInt(hero.code);
			out.writeBoolean(role.pkMode);
		});
	}
}
