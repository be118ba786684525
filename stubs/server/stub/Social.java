// Stand-in for the game's server: the other players and chat between them.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The players a role meets: the roles of the other connected clients, and a few of the
 * stand-in's own players ({@link #folk}), each a role of an account it keeps like any other, standing on
 * the start map. Chat goes between them as app/chat/ChatScreen writes it and
 * app/game/NetHandlerRegistry.ChatReplyHandler reads it.
 * <pre>
 * -101 byte channel (1 normal, 2 whisper, 4 team, 8 guild, 16 area, 32 world), UTF text, byte n,
 *      n x (UTF item text, int item id, byte quality), and on channel 2 UTF target
 *                         -> 155 to each listener: byte channel, UTF sender, int sender code, UTF
 *                            text, byte n, n x (UTF item text, int id, byte quality)
 *      Normal and area chat reach the players on the sender's map, world chat everyone (it costs
 *      {@link #worldPrice} of the sender's money), whispers the target and the sender, team chat the
 *      team (Teams), guild chat the guild (Guilds). A whisper to a role that is not in the world, a
 *      team or guild message without one, and world chat without the money come back as system
 *      messages (channel 64).
 * -6   byte 1 (the price of world chat)
 *                         -> 250 byte 1, int price, int 0, int the sender's money, int 0
 * </pre>
 * The other players stand on the map as roles do (Npcs and Combat write them into 22 and -66 ->
 * 190); a hold on one talks to it (28), and the answer adds {@link #PLAYER_FUNCTIONS} (DialogTask's
 * bits: 11 private chat, 12 trade, 13 team, 15 friend) to Combat's.
 */
public class Social {
	/** One line said, as the server carried it. */
	public static class Said {
		public final int channel;
		public final String from;
		public final String to;
		public final String text;

		Said(int channel, String from, String to, String text) {
			this.channel = channel;
			this.from = from;
			this.to = to;
			this.text = text;
		}
	}

	/** What a hold on another player offers (DialogTask's bits). */
	public static final int PLAYER_FUNCTIONS = 1 << 11 | 1 << 12 | 1 << 13 | 1 << 15;

	/** Where the stand-in's own players stand, from where roles come in. */
	private static final int[][] PLACES = {{2, 0}, {0, 2}, {-1, 1}};

	/** The account that holds the stand-in's own players. */
	public static final String FOLK_ACCOUNT = "folk";

	private final Game game;
	/** The stand-in's own players, on the start map beside where roles come in. */
	public final List<World.Hero> folk = new ArrayList<>();
	/** Money world chat costs. */
	public volatile int worldPrice = 100;
	/** Everything said, in order. */
	public final List<Said> said = new ArrayList<>();

	public Social(Game game) {
		this.game = game;
		game.commands.put(-101, this::chat);
		SubCommands.of(game, -6).subs.put(1, this::worldPrice);
		String[] names = {"林小雨", "石头", "白云"};
		for (int i = 0; i < names.length; i++) {
			Roles.Role r = game.roles.add(FOLK_ACCOUNT, Roles.HERE, names[i]);
			r.level = (byte) (10 + 5 * i);
			r.profession = (byte) (1 + i);
			World.Hero h = game.world.put(r, game.world.start.startCol + PLACES[i][0], game.world.start.startRow + PLACES[i][1]);
			folk.add(h);
		}
		Guilds.Guild g = game.guilds.found(Guilds.FOLK_GUILD, folk.get(1).role);
		g.members.add(folk.get(0).role);
		g.motto = "天涯共此时。";
	}

	/** The hero of the role of this name in the world (played or the stand-in's own), or null. */
	public World.Hero hero(String name) {
		for (World.Hero h : game.world.heroes()) {
			if (h.role.name.equals(name)) {
				return h;
			}
		}
		return null;
	}

	/** The connection playing this hero, or null (one of the stand-in's own, or gone). */
	public Conn conn(World.Hero hero) {
		for (Map.Entry<Conn, World.Hero> e : game.world.players().entrySet()) {
			if (e.getValue() == hero && game.accounts.loggedIn(e.getKey()) != null) {
				return e.getKey();
			}
		}
		return null;
	}

	/** Sends a frame to the client playing this hero, if any; false when no one plays it. */
	public boolean send(World.Hero hero, int command, Conn.Body body) {
		Conn c = conn(hero);
		if (c == null) {
			return false;
		}
		try {
			c.send(command, body);
			return true;
		} catch (IOException e) {
			System.out.println("stand-in game server: " + hero.role.name + ": " + e);
			return false;
		}
	}

	/** -101: a line said on a channel. */
	private void chat(Conn conn, DataInputStream in) throws IOException {
		int channel = in.readByte();
		String text = in.readUTF();
		int n = in.readByte();
		String[] items = new String[Math.max(n, 0)];
		int[] ids = new int[items.length];
		byte[] qualities = new byte[items.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = in.readUTF();
			ids[i] = in.readInt();
			qualities[i] = in.readByte();
		}
		String to = channel == 2 ? in.readUTF() : null;
		World.Hero from = game.world.playing(conn);
		if (from == null) {
			return;
		}
		if (channel == 32) {
			synchronized (from.role) {
				if (from.role.money < worldPrice) {
					system(from, "金币不足，不能使用世界聊天！");
					return;
				}
				from.role.money -= worldPrice;
			}
		}
		say(from, channel, text, to, items, ids, qualities);
	}

	/** A line said by a hero (a client's or the stand-in's own) on a channel; to names the whisper's target. */
	public void say(World.Hero from, int channel, String text, String to) {
		say(from, channel, text, to, new String[0], new int[0], new byte[0]);
	}

	private void say(World.Hero from, int channel, String text, String to, String[] items, int[] ids, byte[] qualities) {
		List<World.Hero> hear = new ArrayList<>();
		switch (channel) {
		case 2: {
			World.Hero target = to == null ? null : hero(to.trim());
			if (target == null || (conn(target) == null && !folk.contains(target))) {
				system(from, "玩家" + (to == null ? "" : to.trim()) + "不在线。");
				return;
			}
			hear.add(target);
			if (target != from) {
				hear.add(from);
			}
			break;
		}
		case 4:
		case 8: {
			List<World.Hero> members = channel == 4 ? game.teams.members(from) : game.guilds.members(from);
			if (members.isEmpty()) {
				system(from, channel == 4 ? "你还没有队伍。" : "你还没有加入公会。");
				return;
			}
			hear.addAll(members);
			break;
		}
		case 32:
			hear.addAll(game.world.heroes());
			break;
		default:
			for (World.Hero h : game.world.heroes()) {
				if (h.area == from.area) {
					hear.add(h);
				}
			}
		}
		synchronized (said) {
			said.add(new Said(channel, from.role.name, to == null ? null : to.trim(), text));
		}
		for (World.Hero h : hear) {
			send(h, 155, out -> {
				out.writeByte(channel);
				out.writeUTF(from.role.name);
				out.writeInt(from.code);
				out.writeUTF(text);
				out.writeByte(items.length);
				for (int i = 0; i < items.length; i++) {
					out.writeUTF(items[i]);
					out.writeInt(ids[i]);
					out.writeByte(qualities[i]);
				}
			});
		}
	}

	/** A system line (channel 64) to one hero. */
	public void system(World.Hero to, String text) {
		send(to, 155, out -> {
			out.writeByte(64);
			out.writeUTF("系统");
			out.writeInt(0);
			out.writeUTF(text);
			out.writeByte(0);
		});
	}

	/** -6 1: what world chat costs, and the money the sender has. */
	private void worldPrice(Conn conn, DataInputStream in) throws IOException {
		World.Hero h = game.world.playing(conn);
		if (h == null) {
			return;
		}
		long money = h.role.money;
		conn.send(250, out -> {
			out.writeByte(1);
			out.writeInt(worldPrice);
			out.writeInt(0);
			out.writeInt((int) Math.min(money, Integer.MAX_VALUE));
			out.writeInt(0);
		});
	}

	/** What was said so far (a copy). */
	public List<Said> said() {
		synchronized (said) {
			return new ArrayList<>(said);
		}
	}
}
