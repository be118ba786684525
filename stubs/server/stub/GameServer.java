// Stand-in for the game's server: a plain program written from the client's own reading and writing
// code (app/net/SocketClient, app/io/PrefixedDataInput/Output), for running the client on this machine.
package stub;

import java.io.File;
import java.io.IOException;

/**
 * The stand-in for the game's server: two listeners on this machine, the gateway (version, resource
 * list and download, server list; {@link Gateway}) and the game server (account, roles, world ...;
 * {@link Game}). Its settings are the public fields, set before start(); what clients send builds
 * its {@link State}. Frames both ways: a 2-byte big-endian length, then a command byte and the
 * fields written with DataOutput.
 */
public class GameServer {
	/** The folder whose files the gateway lists (12) and sends (13 -> 8). */
	public File files;
	/** The client version on offer (14): a newer one than the client's makes it offer the update. */
	public volatile int version;
	public volatile String versionName;
	/** Where the newer client is downloaded from; empty offers no update. */
	public volatile String downloadUrl;
	/** The update must be taken (the client opens the address in the browser and exits). */
	public volatile boolean mandatory;
	/** The address the server list (11) gives for the game server. */
	public String host = "127.0.0.1";
	public final State state = new State();
	/** What the game server sends unasked (notices, broadcasts, heartbeat, kick ...). */
	public final Pushes pushes = new Pushes(this);
	/** Lines that have it do what a real server does by itself (the start command's "server" lines). */
	public final Console console = new Console(this);
	/** The game server's answers (its commands table, the real-name check). */
	public Game answers;
	private Listener gateway;
	private Listener game;

	/** Settings from system properties ysj.stub.files, ysj.stub.version, ysj.stub.versionName, ysj.stub.url. */
	public GameServer() {
		this(new File(System.getProperty("ysj.stub.files", "stubs/server/files")));
		version = Integer.getInteger("ysj.stub.version", 1);
		versionName = System.getProperty("ysj.stub.versionName", versionName);
		downloadUrl = System.getProperty("ysj.stub.url", downloadUrl);
		mandatory = Boolean.getBoolean("ysj.stub.mandatory");
	}

	public GameServer(File files) {
		this.files = files;
		this.version = 1;
		this.versionName = "1.0";
		this.downloadUrl = "http://127.0.0.1/client.apk";
	}

	/** Starts both listeners; port 0 takes a free one. */
	public GameServer start(int gatewayPort, int gamePort) throws IOException {
		game = new Listener("game", gamePort, answers = new Game(this));
		gateway = new Listener("gateway", gatewayPort, new Gateway(this));
		state.openServers(host, game.port);
		return this;
	}

	public int gatewayPort() {
		return gateway.port;
	}

	public int gamePort() {
		return game.port;
	}

	public void stop() {
		gateway.close();
		game.close();
	}

	/** java stub.GameServer [GATEWAY_PORT [GAME_PORT]] (defaults 14999, 15000); runs until killed. */
	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 14999,
				args.length > 1 ? Integer.parseInt(args[1]) : 15000);
		System.out.println("stand-in: gateway on port " + server.gatewayPort() + ", game server on port " + server.gamePort());
		Thread.currentThread().join();
	}
}
