// Stand-in for the game's server: the game server the client enters after choosing a server.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The game server (account, roles, world ...). On connect it sends 0 with status 0, as
 * game/net/reply/ConnectResultReply reads it (1 would be "connection overflow").
 * The answers live in {@link #commands}, keyed by the command byte (see survey/net-commands.tsv);
 * each part adds the ones its screens need, reading and writing the stand-in's {@link State}.
 */
public class Game implements Listener.Handler {
	/** One command's answer. */
	public interface Command {
		void answer(Conn conn, DataInputStream in) throws IOException;
	}

	public final GameServer server;
	public final Map<Integer, Command> commands = new HashMap<>();
	public final RealName realName;
	public final Accounts accounts;
	public final Roles roles = new Roles(this);
	public final World world = new World(this);
	public final Battle battle = new Battle(this);
	public final Combat combat = new Combat(this);
	public final Expeditions expeditions = new Expeditions(this);
	public final Config config = new Config(this);
	public final Gm gm = new Gm(this);
	public final Shops shops = new Shops(this);
	public final Recharge recharge = new Recharge(this);
	public final Fashion fashion = new Fashion(this);
	public final Mines mines = new Mines(this);
	public final Lottery lottery = new Lottery(this);
	public final Items items = new Items(this);
	public final Workshop workshop = new Workshop(this);
	public final Sacrifice sacrifice = new Sacrifice(this);
	public final Tasks tasks;
	public final Ranks ranks;
	public final Rewards rewards;
	public final Npcs npcs = new Npcs(this);
	public final Travel travel = new Travel(this);
	public final Teams teams = new Teams(this);
	public final Guilds guilds = new Guilds(this);
	public final Social social = new Social(this);
	public final Trade trade = new Trade(this);
	public final Friends friends = new Friends(this);
	public final Mail mail = new Mail(this);
	public final Sheets sheets = new Sheets(this);
	public final Reincarnation reincarnation = new Reincarnation(this);
	public final Spirits spirits = new Spirits(this);
	public final Appearance appearance = new Appearance(this);
	public final Healing healing = new Healing(this);
	public final Fusion fusion = new Fusion(this);
	public final Bank bank = new Bank(this);
	public final Auction auction = new Auction(this);
	public final AutoHang autoHang = new AutoHang(this);
	public final Dungeons dungeons = new Dungeons(this);
	public final WorldBoss worldBoss = new WorldBoss(this);
	public final Raids raids = new Raids(this);
	public final Arena arena = new Arena(this);
	public final Tower tower = new Tower(this);
	public final TeamWar teamWar = new TeamWar(this);
	public final Achievements achievements;
	public final Offline offline;
	public final Holidays holidays;
	public final GuildStations guildStations;
	public final MapObjects mapObjects;
	public final Missions missions;
	public final Tactics tactics;

	public Game(GameServer server) {
		this.server = server;
		// further answers: commands.put(ID, (conn, in) -> ...);
		// -42 carries sub-commands (1 real-name check ...): SubCommands.of(this, -42).subs.put(SUB, ...)
		realName = new RealName(this);
		accounts = new Accounts(this);
		tasks = new Tasks(this);
		ranks = new Ranks(this);
		rewards = new Rewards(this);
		achievements = new Achievements(this);
		offline = new Offline(this);
		holidays = new Holidays(this);
		guildStations = new GuildStations(this);
		mapObjects = new MapObjects(this);
		missions = new Missions(this);
		tactics = new Tactics(this);
		new SoulStones(this);
	}

	@Override
	public void connected(Conn conn) throws IOException {
		conn.send(0, out -> out.writeByte(0));
		server.pushes.add(conn);
	}

	@Override
	public void closed(Conn conn) {
		server.pushes.remove(conn);
		realName.closed(conn);
		accounts.closed(conn);
		world.closed(conn);
		battle.closed(conn);
		holidays.closed(conn);
		missions.closed(conn);
	}

	@Override
	public void command(Conn conn, int command, DataInputStream in) throws IOException {
		if (realName.stops(conn, command)) {
			return;
		}
		Command c = commands.get(command);
		if (c == null) {
			System.out.println("stand-in game server: no answer yet for command " + command);
			return;
		}
		c.answer(conn, in);
	}
}
