// Stand-in for the game's server: teams of players.
package stub;

import java.util.ArrayList;
import java.util.List;

/**
 * The teams the world's roles form (J58): each a leader and its members, in the order they joined.
 */
public class Teams {
	private final Game game;
	/** Each team, its leader first. */
	private final List<List<World.Hero>> teams = new ArrayList<>();

	public Teams(Game game) {
		this.game = game;
	}

	/** The team this hero is in, its leader first (a copy), or an empty list. */
	public synchronized List<World.Hero> members(World.Hero hero) {
		for (List<World.Hero> t : teams) {
			if (t.contains(hero)) {
				return new ArrayList<>(t);
			}
		}
		return new ArrayList<>();
	}
}
