// Stand-in for the game's server: the player-against-player side of combat (J65, part K).
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The PK (battle) mode of a role, as ui/menu/PkButton asks for it and
 * game/battle2/SceneController.BattleModeReply reads the answer.
 * <pre>
 * -43 (no fields)  -> 213 byte result (0 done, 1 the role's peerage is below 男爵), int the role's
 *                     code, boolean the mode now: each -43 turns the role's mode on or off
 * </pre>
 */
public class Combat {
	/** The peerages from the lowest (TitlePanel's list): the mode needs 男爵 or above. */
	public static final List<String> PEERAGES = Arrays.asList("平民", "骑士", "勋爵", "男爵", "子爵", "伯爵", "侯爵", "公爵");
	private final Game game;

	public Combat(Game game) {
		this.game = game;
		game.commands.put(-43, this::pkMode);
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
