// Stand-in for the game's server: the operator's lines, to have it do what a real server does by itself.
package stub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lines of text that have the stand-in do what a real server does by itself, each through its
 * own calls (the start command hands it the lines of its input that begin with "server"):
 * <pre>
 * notice TEXT               the announcement banner to the roles playing (Pushes.notice)
 * broadcast SENDER TEXT     a broadcast line (Pushes.broadcast)
 * prize ITEM COUNT ...      the prize popup with these items (Pushes.prize)
 * kick                      every client is cut off (Pushes.kick)
 * shutdown SECONDS TEXT     the shutdown countdown to the roles playing, then every connection ends (Pushes.shutdown)
 * capacity N                the world takes N players, the others wait in the queue (Accounts.capacity)
 * lock ROLE [TITLE]         the role is locked until renamed, its name held by a role merged in too
 * merged WORLD              the roles of the accounts logged in stand on the merged world WORLD too
 * say PLAYER TEXT           a player in the world says TEXT on the normal channel (Social.say)
 * fight PLAYER              a player the stand-in keeps fights the plain's monsters (see {@link #fight})
 * give ITEM COUNT           the roles playing get items: a zodiac soul (白羊座之魂 ..., or 星座之魂 for
 *                           each of the twelve) or an element crystal (土元素水晶 ...) (Items.give)
 * prestige N                the roles playing have N prestige
 * </pre>
 */
public class Console {
	private final GameServer server;
	/** Milliseconds a player the stand-in keeps takes over each turn of its fight. */
	public volatile int turnMillis = 2000;

	public Console(GameServer server) {
		this.server = server;
	}

	/** Does what one line says; a line it can't do throws IllegalArgumentException. */
	public void line(String line) throws IOException {
		Game game = server.answers;
		String[] w = line.trim().split("\\s+", 3);
		String rest = w.length < 2 ? "" : line.trim().split("\\s+", 2)[1];
		switch (w[0]) {
			case "notice": server.pushes.notice(rest); break;
			case "broadcast": server.pushes.broadcast(w[1], 1, w[2], 1); break;
			case "prize": {
				String[] p = rest.split("\\s+");
				Pushes.Prize[] items = new Pushes.Prize[p.length / 2];
				for (int i = 0; i < items.length; i++) {
					items[i] = new Pushes.Prize(i + 1, p[2 * i], p[2 * i], i + 1, Integer.parseInt(p[2 * i + 1]), 1);
				}
				server.pushes.prize(items);
				break;
			}
			case "kick": server.pushes.kick(); break;
			case "shutdown": server.pushes.shutdown(Integer.parseInt(w[1]), w.length > 2 ? w[2] : ""); break;
			case "capacity": game.accounts.capacity(Integer.parseInt(w[1])); break;
			case "lock": lock(w[1], w.length > 2 ? w[2] : ""); break;
			case "merged":
				for (String account : game.accounts.online()) {
					for (Roles.Role r : game.roles.rolesOf(account, Roles.HERE)) {
						game.roles.add(account, w[1], r.name).level = r.level;
					}
				}
				break;
			case "say": game.social.say(hero(w[1]), 1, w[2], null); break;
			case "fight": fight(w[1]); break;
			case "give": {
				List<Items.Item> items = new ArrayList<>();
				for (int k = 0; k < 16; k++) {
					Items.Item i = k < 12 ? Reincarnation.soul(k, Integer.parseInt(w[2])) : Reincarnation.crystal(54 + k, Integer.parseInt(w[2]));
					if (i.name.equals(w[1]) || k < 12 && w[1].equals("星座之魂")) {
						items.add(i);
					}
				}
				if (items.isEmpty()) {
					throw new IllegalArgumentException("no item " + w[1]);
				}
				for (Map.Entry<Conn, World.Hero> p : playing().entrySet()) {
					for (Items.Item i : items) {
						game.items.give(p.getKey(), p.getValue().role, Items.copy(i));
					}
				}
				break;
			}
			case "prestige":
				for (World.Hero h : playing().values()) {
					h.role.prestige = Integer.parseInt(w[1]);
				}
				break;
			default: throw new IllegalArgumentException("unknown server line " + w[0]);
		}
	}

	/** The role is locked until renamed, as after a merge brought in another role of its name. */
	public void lock(String name, String title) {
		Roles.Role r = server.answers.roles.named(name);
		if (r == null) {
			throw new IllegalArgumentException("no role " + name);
		}
		r.locked = true;
		r.title = title;
		server.answers.roles.add(Social.FOLK_ACCOUNT, Roles.HERE, name);
	}

	/**
	 * A player the stand-in keeps fights the monsters of the plain: the stand-in logs in its account
	 * over a connection of its own, enters the world with it, and plays each turn on auto after
	 * {@link #turnMillis}, as a client would (so other clients see it fighting and may watch); the
	 * connection ends with the battle.
	 */
	public Battle.Fight fight(String player) throws IOException {
		Game game = server.answers;
		World.Hero h = hero(player);
		if (!game.social.folk.contains(h) || game.battle.fighting(h)) {
			throw new IllegalArgumentException(player + " is not a player the stand-in keeps, or is fighting");
		}
		game.accounts.register(Social.FOLK_ACCOUNT, "folk");
		game.accounts.account(Social.FOLK_ACCOUNT).activated = true;
		game.realName.certify(Social.FOLK_ACCOUNT, "张三", "110105198001010016");
		Conn c = new Conn(new Socket(InetAddress.getLoopbackAddress(), server.gamePort()));
		c.send(1, out -> {
			out.writeUTF(Social.FOLK_ACCOUNT);
			out.writeUTF(game.accounts.account(Social.FOLK_ACCOUNT).password);
			out.writeInt(0);
		});
		byte[] login = await(c, 1);
		if (login[1] != 0) {
			c.close();
			throw new IllegalArgumentException("the login of the stand-in's players refused (" + login[1] + "): one fights already?");
		}
		c.send(12, out -> out.writeUTF(player));
		await(c, 12);
		Battle.Fight f = game.battle.start(h.role, Battle.FAIRY, Battle.WOLF, Battle.TREANT);
		Thread t = new Thread(() -> play(c), "stand-in fight " + player);
		t.setDaemon(true);
		t.start();
		return f;
	}

	/** Plays the battle's client side: the scene up (110), each script played (112), each turn on auto (111). */
	private void play(Conn c) {
		try {
			while (true) {
				int command = c.read()[0] & 0xff;
				if (command == Battle.START) {
					c.send(110, out -> { });
				} else if (command == 117 || command == 112) {
					c.send(112, out -> { });
				} else if (command == 111) {
					Thread.sleep(turnMillis);
					c.send(111, out -> {
						out.writeByte(-11);
						out.writeByte(0);
					});
				} else if (command == 208) {
					// the end: what comes after it (rewards, the map) is read until the stand-in stops
					c.socket.setSoTimeout(1000);
				}
			}
		} catch (SocketTimeoutException e) {
			// the battle is over
		} catch (IOException | InterruptedException e) {
			System.out.println("stand-in fight: " + e);
		} finally {
			c.close();
		}
	}

	/** Reads frames until one of this command, which it returns. */
	private static byte[] await(Conn c, int command) throws IOException {
		while (true) {
			byte[] frame = c.read();
			if (frame.length > 0 && (frame[0] & 0xff) == command) {
				return frame;
			}
		}
	}

	private World.Hero hero(String name) {
		World.Hero h = server.answers.social.hero(name);
		if (h == null) {
			throw new IllegalArgumentException("no player " + name + " in the world");
		}
		return h;
	}

	/** The heroes the clients play (not the stand-in's own players), by their connections. */
	private Map<Conn, World.Hero> playing() {
		Map<Conn, World.Hero> p = server.answers.world.players();
		p.values().removeAll(server.answers.social.folk);
		return p;
	}
}
