// Stand-in for the game's server: the settings the server keeps for a role and gift codes.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The settings menu's switches the server keeps (app/ui/mainmenu/MainMenu.StateReply, the
 * friend, trade and team switches: bits 1, 4 and 5 of one int, kept in {@link Roles.Role#settings})
 * and gift codes (app/reward/ExchangeCodeScreen).
 * <pre>
 * 71 byte 0               -> 71 byte 0, int the role's setting bits
 * 71 byte 1, int bits     -> the bits are kept; 71 byte 1
 * -33 (0xdf) UTF code     -> -33 byte 0 (the code's money goes to the role; each role uses a code
 *                            once), 1 (no such code, or this role used it)
 * </pre>
 */
public class Config {
	/** Gift codes and the money each gives (tests may add more). */
	public final Map<String, Integer> codes = new LinkedHashMap<>();
	private final Map<Roles.Role, Set<String>> used = new LinkedHashMap<>();
	private final Game game;

	Config(Game game) {
		this.game = game;
		codes.put("GIFT2024", 500);
		codes.put("WELCOME", 200);
		game.commands.put(71, this::state);
		game.commands.put(-33, this::code);
	}

	private void state(Conn conn, DataInputStream in) throws IOException {
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		byte op = in.readByte();
		if (op == 0) {
			int bits = h.role.settings;
			conn.send(71, out -> {
				out.writeByte(0);
				out.writeInt(bits);
			});
		} else if (op == 1) {
			h.role.settings = in.readInt();
			conn.send(71, out -> out.writeByte(1));
		}
	}

	private void code(Conn conn, DataInputStream in) throws IOException {
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		String code = in.readUTF().toUpperCase();
		int result = 1;
		synchronized (this) {
			Integer money = codes.get(code);
			Set<String> done = used.computeIfAbsent(h.role, r -> new HashSet<>());
			if (money != null && done.add(code)) {
				synchronized (game.roles) {
					h.role.money += money;
				}
				result = 0;
			}
		}
		int r = result;
		conn.send(-33, out -> out.writeByte(r));
	}
}
