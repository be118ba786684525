package jobs;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import host.GameTestRunner;
import host.Host;
import stub.GameServer;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LExploreTest {
	private GameServer server;
	private Host host;

	@Test
	public void explore() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		WorldSteps.role(server, "hero", "勇者").level = 20;
		host = WorldSteps.enter(server, "hero");
		host.waitMs(1000);
		host.shot("/tmp/L/shots/world.png");
		System.out.println("SCREENS " + host.screens());
		for (String s : new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/L/taps.txt"))).trim().split(";")) {
			if (s.isEmpty()) continue;
			String[] p = s.split(",");
			host.tap(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
			host.waitMs(1500);
			host.shot("/tmp/L/shots/tap-" + p[0] + "-" + p[1] + ".png");
			System.out.println("SCREENS after " + s + ": " + host.screens());
		}
		System.out.println("ERRORS " + host.errors);
	}

	@After
	public void stop() {
		if (host != null) host.stop();
		if (server != null) server.stop();
	}
}
