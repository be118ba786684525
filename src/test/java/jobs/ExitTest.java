/*
 * Starts the client with no server and presses Back twice. The first time it cancels and checks
 * that drawing goes on; the second time it confirms and checks the exit status, the finishing
 * activity and the killed process.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Process;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

import host.ExitTrap;
import host.GameTestRunner;
import host.Host;
import ysj.main.GameActivity;

/**
 * Back opens the exit dialog; cancel keeps the game going, confirm ends the program. The real
 * exit path runs: ExitTrap turns its System.exit into an exception the host reports as exitStatus.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitTest {
	private Host host;

	@Test
	public void backAsksBeforeExit() throws Exception {
		// Port 0 gets a free port, and the socket closes when the try block ends, so the gateway
		// points at a local port with nothing listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("ysj.gateway", "127.0.0.1:" + socket.getLocalPort());
		}
		// Installed before the host starts so that any `System.exit` from the game is caught.
		ExitTrap.install();
		host = new Host(System.out).start();
		host.waitMs(1000);

		host.key("BACK");
		assertTrue("exit dialog", host.topDialog() instanceof AlertDialog);
		host.button("negative");
		assertNull(host.topDialog());
		// A frame count that grows over one second shows the game loop still runs after the
		// cancel.
		int frames = host.frames;
		host.waitMs(1000);
		assertTrue("frames drawn after cancel", host.frames > frames);
		assertTrue(host.loop().isAlive());
		assertFalse(GameActivity.instance.isFinishing());
		assertNull(host.exitStatus);

		host.key("BACK");
		host.button("positive");
		assertEquals(Integer.valueOf(0), host.exitStatus);
		assertTrue(GameActivity.instance.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(host.ended);
	}

	@After
	public void stop() {
		// Removed first so that later tests get the normal `System.exit` back, even if stopping
		// the host fails.
		ExitTrap.remove();
		if (host != null) {
			host.stop();
		}
	}
}
