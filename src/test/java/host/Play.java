package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The program's start (README): the game in its host, playing the commands read from standard
 * input. It is a Robolectric test run by main() through JUnit, since Robolectric builds its Android
 * sandbox around a test. System.exit from the game (the exit dialog) ends it, as on a device.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Play {

	@Test
	public void play() throws IOException {
		// The app's files are kept between starts, as on a device: its data folder (new and empty in
		// each sandbox) becomes a link to the folder of the setting ysj.data, target/play-data by default.
		Path data = RuntimeEnvironment.getApplication().getDataDir().toPath();
		Path kept = Files.createDirectories(Paths.get(System.getProperty("ysj.data", "target/play-data")).toAbsolutePath());
		try (Stream<Path> made = Files.list(data)) {
			for (Path p : (Iterable<Path>) made::iterator) {
				if (Files.notExists(kept.resolve(p.getFileName()))) {
					Files.move(p, kept.resolve(p.getFileName()));
				}
			}
		}
		try (Stream<Path> left = Files.walk(data)) {
			left.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		Files.createSymbolicLink(data, kept);
		// The stand-in for the game's server (stubs/server), in the sandbox with the host, which hands it
		// the "server" lines: its gateway at the port of the gateway setting, its game server on a free one.
		String gateway = System.getProperty("ysj.gateway");
		Host host = new Host(System.out);
		host.server = new stub.GameServer().start(Integer.parseInt(gateway.substring(gateway.lastIndexOf(':') + 1)), 0);
		host.start();
		host.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	public static void main(String[] args) throws Exception {
		// The gateway setting the client reads (app.network.ConnectTask): this machine, where the
		// stand-in for the game's server listens.
		if (System.getProperty("ysj.gateway") == null) {
			System.setProperty("ysj.gateway", "127.0.0.1:14999");
		}
		Result result = new JUnitCore().run(Play.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// The game loop thread does not end by itself.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
