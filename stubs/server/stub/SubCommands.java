// Stand-in for the game's server: a command whose first byte picks a sub-command.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One command byte that carries sub-commands in its first byte, as the client writes them (e.g. -42,
 * the client's side of channel 214: 1 real-name check, 3 forgotten password, 7 entering the world).
 * Each part adds its sub-command's answer with {@link #of(Game, int)}.subs.put(SUB, ...).
 */
public class SubCommands implements Game.Command {
	public final int command;
	public final Map<Integer, Game.Command> subs = new ConcurrentHashMap<>();

	public SubCommands(int command) {
		this.command = command;
	}

	/** The sub-command table of this command on the game server, made on first use. */
	public static SubCommands of(Game game, int command) {
		synchronized (game.commands) {
			return (SubCommands) game.commands.computeIfAbsent(command, SubCommands::new);
		}
	}

	@Override
	public void answer(Conn conn, DataInputStream in) throws IOException {
		int sub = in.readByte();
		Game.Command c = subs.get(sub);
		if (c == null) {
			System.out.println("stand-in game server: no answer yet for command " + command + " sub " + sub);
			return;
		}
		c.answer(conn, in);
	}
}
