// Stand-in for the game's server: PK mode, challenges and duels, the battle order.
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
 * Other roles on the map (the stand-in's own players, Social.folk, and other clients' heroes) are shown
 * and talked to like NPCs (Npcs: 22, -66, 28); their function bits are the challenge (14) and PK (16).
 * A role fighting a battle has state 4 (in 22 and its record, Battle 29): its menu offers watching (116, Battle).
 * A challenge a stand-in's player gets is taken at once while it is idle; another client is asked.
 * <pre>
 * 66 byte 1, int code  -> 66 byte 1, byte result: 0 asked, 1 not in the world, 2 not within 2 cells,
 *                         3 fighting; then, from the one challenged, 66 byte 3, byte 0, int its code
 *                         (taken) or byte 3, byte 1 (refused); another client gets 66 byte 2, int code
 * 66 byte 3, byte answer, int challenger code (an answer) -> to the challenger: 66 byte 3, byte answer
 *                         [, int code]
 * -125 int code        (a challenge taken) -> the duel: Battle.duel, its record 110 ...
 * -44 int code (PK)    -> 212 byte reason: 1 no such role, 2 its PK mode is off, 3 not within 2 cells,
 *                         4 fighting, 7 its peerage below 骑士, 9 the attacker's below 骑士; 0, then
 *                         the duel
 * </pre>
 */
public class Combat {
	/** The function bits (app/npc/menu/DialogTask) of another role: challenge and PK. */
	public static final int PLAYER_FUNCTIONS = 1 << 14 | 1 << 16;
	/** The peerages from the lowest (TitlePanel's list): the mode needs 男爵 or above. */
	public static final List<String> PEERAGES = Arrays.asList("平民", "骑士", "勋爵", "男爵", "子爵", "伯爵", "侯爵", "公爵");
	private final Game game;

	public Combat(Game game) {
		this.game = game;
		game.commands.put(-43, this::pkMode);
		game.commands.put(-72, this::order);
		game.commands.put(66, this::challenge);
		game.commands.put(-125, (conn, in) -> game.battle.duel(conn, other(in.readInt())));
		game.commands.put(-44, this::pk);
	}

	/** The role in the world with this code (played now, or one of the stand-in's own), or null. */
	public World.Hero other(int code) {
		for (World.Hero h : game.world.heroes()) {
			if (h.code == code && present(h)) {
				return h;
			}
		}
		return null;
	}

	/** Whether a role stands in the world now: a client plays it, or it is one of the stand-in's own. */
	public boolean present(World.Hero h) {
		return game.social.folk.contains(h) || game.world.players().containsValue(h);
	}

	/** Whether two roles stand on one map within 2 cells of each other. */
	static boolean near(World.Hero a, World.Hero b) {
		return a.area == b.area && Math.abs(a.col - b.col) + Math.abs(a.row - b.row) <= 2;
	}

	/** A role's record as the client reads another role (RoleSprite.readState, type 0: a player). */
	public static byte[] record(World.Hero h, boolean fighting) throws IOException {
		Roles.Role r = h.role;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(h.code);
		out.writeByte(0);
		out.writeShort(0);
		out.writeUTF(r.name);
		out.writeByte(r.reincarnation);
		out.writeUTF("");
		out.writeUTF("");
		out.writeInt(0);
		out.writeBoolean(r.pkMode);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(r.look.length);
		for (int part : r.look) {
			out.writeInt(part);
		}
		out.writeByte(r.level);
		out.writeShort(h.hp);
		out.writeShort(h.hpMax());
		out.writeShort(h.mp);
		out.writeShort(h.mpMax());
		out.writeByte(fighting ? 4 : 0);
		out.writeByte(0);
		out.writeByte(0);
		return bytes.toByteArray();
	}

	/** 66: a challenge, or the answer to one. */
	private void challenge(Conn conn, DataInputStream in) throws IOException {
		World.Hero hero = game.world.playing(conn);
		if (hero == null) {
			return;
		}
		int sub = in.readByte();
		if (sub == 1) {
			World.Hero other = other(in.readInt());
			int result = other == null || other == hero ? 1 : !near(hero, other) ? 2
					: game.battle.fighting(other) || game.battle.fighting(hero) ? 3 : 0;
			conn.send(66, out -> {
				out.writeByte(1);
				out.writeByte(result);
			});
			if (result == 0) {
				if (game.social.conn(other) == null) {
					// one of the stand-in's own players: it takes the challenge while idle
					conn.send(66, out -> {
						out.writeByte(3);
						out.writeByte(0);
						out.writeInt(other.code);
					});
				} else {
					game.social.send(other, 66, out -> {
						out.writeByte(2);
						out.writeInt(hero.code);
					});
				}
			}
		} else if (sub == 3) {
			int answer = in.readByte();
			World.Hero challenger = other(in.readInt());
			if (challenger != null) {
				game.social.send(challenger, 66, out -> {
					out.writeByte(3);
					out.writeByte(answer);
					if (answer == 0) {
						out.writeInt(hero.code);
					}
				});
			}
		}
	}

	/** -44: a PK attack on another role; the duel starts if the rules allow it. */
	private void pk(Conn conn, DataInputStream in) throws IOException {
		World.Hero hero = game.world.playing(conn);
		if (hero == null) {
			return;
		}
		World.Hero other = other(in.readInt());
		int knight = PEERAGES.indexOf("骑士");
		int reason = other == null || other == hero ? 1 : !other.role.pkMode ? 2 : !near(hero, other) ? 3
				: game.battle.fighting(other) ? 4 : PEERAGES.indexOf(hero.role.knighthood) < knight ? 9
				: PEERAGES.indexOf(other.role.knighthood) < knight ? 7 : 0;
		conn.send(212, out -> out.writeByte(reason));
		if (reason == 0) {
			game.battle.duel(conn, other);
		}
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
