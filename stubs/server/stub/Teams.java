// Stand-in for the game's server: teams of players.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The teams the world's roles form, as app/npc/menu/NpcActionMenu (team function),
 * app/minimap/TeamPanel and game/battle2/SceneController (TeamJoinReply, TeamKickReply) and
 * game/party/PartyRoster write and read them. A role joins the team of the player it asks (who
 * leads a new one if it had none); the stand-in's own players take anyone while there is room.
 * <pre>
 * 80  int code (join that player's team)
 *                   -> to each member: 80 int leader, int joiner; or to the asker 80 int 0, byte:
 *                      1 no such player, 2 not in front of you (more than 3 cells), 3 already in a
 *                      team, 4 the team is full ({@link #most})
 * 81  byte 0, int own code (leave) | byte 1, int code (the leader removes a member)
 *                   -> to each member and the one who left: 81 byte 0, int leader, int member,
 *                      byte 0|1; or 81 byte 1 (not in a team) | byte 2 (not the leader)
 * -69               -> 187 UTF "", UTF the role's name, byte 0, byte 0 (no team banner)
 * </pre>
 * A team of one is no team: when the last member but the leader leaves it is gone.
 */
public class Teams {
	/** Members a team may have. */
	public volatile int most = 5;

	private final Game game;
	/** Each team, its leader first. */
	private final List<List<World.Hero>> teams = new ArrayList<>();

	public Teams(Game game) {
		this.game = game;
		game.commands.put(80, this::join);
		game.commands.put(81, this::leave);
		game.commands.put(-69, this::banner);
	}

	/** The team this hero is in, its leader first (a copy), or an empty list. */
	public synchronized List<World.Hero> members(World.Hero hero) {
		List<World.Hero> t = team(hero);
		return t == null ? new ArrayList<>() : new ArrayList<>(t);
	}

	private List<World.Hero> team(World.Hero hero) {
		for (List<World.Hero> t : teams) {
			if (t.contains(hero)) {
				return t;
			}
		}
		return null;
	}

	private void join(Conn conn, DataInputStream in) throws IOException {
		int code = in.readInt();
		World.Hero me = game.world.playing(conn);
		if (me != null) {
			join(me, game.combat.other(code));
		}
	}

	/** A player asks to join another's team (80); returns the result the asker gets (0 joined). */
	public int join(World.Hero me, World.Hero leader) {
		int result;
		List<World.Hero> team = null;
		synchronized (this) {
			if (leader == null || leader == me || (game.social.conn(leader) == null && !game.social.folk.contains(leader))) {
				result = 1;
			} else if (leader.area != me.area || Math.abs(leader.col - me.col) + Math.abs(leader.row - me.row) > 3) {
				result = 2;
			} else if (team(me) != null) {
				result = 3;
			} else {
				team = team(leader);
				if (team != null && team.size() >= most) {
					result = 4;
				} else {
					result = 0;
					if (team == null) {
						team = new ArrayList<>();
						team.add(leader);
						teams.add(team);
					}
					team.add(me);
					team = new ArrayList<>(team);
				}
			}
		}
		if (result != 0) {
			game.social.send(me, 80, out -> {
				out.writeInt(0);
				out.writeByte(result);
			});
			return result;
		}
		int lead = team.get(0).code;
		for (World.Hero h : team) {
			game.social.send(h, 80, out -> {
				out.writeInt(lead);
				out.writeInt(me.code);
			});
		}
		return result;
	}

	private void leave(Conn conn, DataInputStream in) throws IOException {
		int type = in.readByte();
		int code = in.readInt();
		World.Hero me = game.world.playing(conn);
		if (me == null) {
			return;
		}
		World.Hero gone = type == 0 ? me : game.combat.other(code);
		List<World.Hero> told;
		int lead;
		int result;
		synchronized (this) {
			List<World.Hero> team = team(me);
			if (team == null || gone == null || !team.contains(gone)) {
				result = 1;
				told = null;
				lead = 0;
			} else if (type == 1 && team.get(0) != me) {
				result = 2;
				told = null;
				lead = 0;
			} else {
				result = 0;
				told = new ArrayList<>(team);
				lead = team.get(0).code;
				team.remove(gone);
				if (team.size() <= 1 || gone.code == lead) {
					teams.remove(team);
				}
			}
		}
		if (result != 0) {
			conn.send(81, out -> out.writeByte(result));
			return;
		}
		for (World.Hero h : told) {
			game.social.send(h, 81, out -> {
				out.writeByte(0);
				out.writeInt(lead);
				out.writeInt(gone.code);
				out.writeByte(type);
			});
		}
	}

	private void banner(Conn conn, DataInputStream in) throws IOException {
		World.Hero me = game.world.playing(conn);
		if (me == null) {
			return;
		}
		conn.send(187, out -> {
			out.writeUTF("");
			out.writeUTF(me.role.name);
			out.writeByte(0);
			out.writeByte(0);
		});
	}
}
