// Stand-in for the game's server: what it knows, built from what clients send.
package stub;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's state, shared by its listeners (lock: this object). The gateway keeps the server
 * list and the files it sent; the game server's parts add accounts, roles, items, money, mail ...
 */
public class State {
	/** One entry of the server list (reply 11), as session/RoomListReply reads it. */
	public static class Server {
		public final int id;
		public final String name;
		/** Two digits, as app/ui/serverlist/ServerItem.applyStatus reads them: tens 1 old-area, 8 hard, 9 maintenance; units 1 new, 2 test. */
		public final int status;
		public boolean open;
		public final String host;
		public final int port;
		public final int capacity;
		/** Players in this world now (the game server counts them as roles enter and leave). */
		public int online;

		public Server(int id, String name, int status, boolean open, String host, int port, int capacity) {
			this.id = id;
			this.name = name;
			this.status = status;
			this.open = open;
			this.host = host;
			this.port = port;
			this.capacity = capacity;
		}

		/** Percent of the capacity in use: the client shows up to 10 as smooth, up to 50 crowded, above full. */
		public int load() {
			return online * 100 / capacity;
		}
	}

	public final List<Server> servers = new ArrayList<>();
	/** The gateway's notice shown beside the server list, one line each. */
	public final List<String> notice = new ArrayList<>();
	/** Names of the resource files the gateway sent, in order. */
	public final List<String> sent = new ArrayList<>();

	/** The worlds of this stand-in: all on its game server; the second one is closed for maintenance. */
	public synchronized void openServers(String host, int gamePort) {
		servers.clear();
		servers.add(new Server(1, "一区 本机", 1, true, host, gamePort, 100));
		servers.add(new Server(2, "二区 维护", 90, false, host, gamePort, 100));
		notice.clear();
		notice.add("本机测试服务器");
		notice.add("一区开放，二区维护中。");
	}

	public synchronized void sent(String file) {
		sent.add(file);
	}

	public synchronized List<String> sent() {
		return new ArrayList<>(sent);
	}
}
