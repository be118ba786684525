// Stand-in for the game's server: the holiday events it announces.
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The holiday events running now, which the server announces once to each connection when its hero
 * is first put on a map, as app/game/NetHandlerRegistry's ListReplyHandler reads them (it opens
 * app/screen/HolidayEventScreen). None run unless set: setting {@code ysj.stub.holidays}, events
 * separated by "|", or {@link #events}.
 * <pre>
 * 99 (pushed)                byte 1, int n, n x UTF event
 * </pre>
 */
public class Holidays {
	public final List<String> events = Collections.synchronizedList(new ArrayList<>());
	private final Set<Conn> told = ConcurrentHashMap.newKeySet();

	public Holidays(Game game) {
		String set = System.getProperty("ysj.stub.holidays", "");
		for (String e : set.split("\\|")) {
			if (!e.trim().isEmpty()) {
				events.add(e.trim());
			}
		}
		Game.Command place = game.commands.get(23);
		game.commands.put(23, (conn, in) -> {
			place.answer(conn, in);
			List<String> now;
			synchronized (events) {
				now = new ArrayList<>(events);
			}
			if (!now.isEmpty() && told.add(conn)) {
				conn.send(99, out -> {
					out.writeByte(1);
					out.writeInt(now.size());
					for (String e : now) {
						out.writeUTF(e);
					}
				});
			}
		});
	}

	public void closed(Conn conn) {
		told.remove(conn);
	}
}
