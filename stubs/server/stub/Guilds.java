// Stand-in for the game's server: guilds.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The guilds the world's roles found and join (J60, J61).
 */
public class Guilds {
	/** One guild. */
	public static class Guild {
		public final String name;
		public final List<Roles.Role> members = new ArrayList<>();

		public Guild(String name) {
			this.name = name;
		}
	}

	private final Game game;
	private final Map<String, Guild> guilds = new LinkedHashMap<>();

	public Guilds(Game game) {
		this.game = game;
	}

	/** The guild this role is in, or null. */
	public synchronized Guild of(Roles.Role role) {
		for (Guild g : guilds.values()) {
			if (g.members.contains(role)) {
				return g;
			}
		}
		return null;
	}

	/** The heroes of this hero's guild in the world, or an empty list. */
	public List<World.Hero> members(World.Hero hero) {
		Guild g = of(hero.role);
		List<World.Hero> list = new ArrayList<>();
		if (g == null) {
			return list;
		}
		for (World.Hero h : game.world.heroes()) {
			synchronized (this) {
				if (g.members.contains(h.role)) {
					list.add(h);
				}
			}
		}
		return list;
	}
}
