package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.account.GuardianshipPanel;
import app.lobby.MainScene;
import app.lobby.StartupScene;
import app.menu.AccountButton;
import app.res.ViewIds;
import app.server.list.ServerListModule;
import app.ui.serverlist.ServerItem;
import host.ExitTrap;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import ysj.main.CertificationActivity;
import ysj.main.GameActivity;

/**
 * The guardianship button of the server list opens the guardianship page; an account without a
 * real-name check gets CertificationActivity after logging in; a malformed id number is refused, the
 * name and id number of an adult pass; a child's id number ends in the under-18 notice, which exits.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealNameTest {
	private GameServer server;
	private Host host;

	@Test
	public void adultPassesChildExits() throws Exception {
		ExitTrap.install();
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.accounts.register("adult01", "secret");
		server.answers.accounts.register("kid01", "secret");
		System.setProperty("ysj.gateway", "127.0.0.1:" + server.gatewayPort());
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		host = new Host(new PrintStream(new TeeOutputStream(System.out, printed), true, "UTF-8")).start();
		assertTrue("title", host.waitUntil(() -> top() instanceof StartupScene && MainScene.session.room.loaded
				&& (((StartupScene) top()).popup == null || ((StartupScene) top()).popup.alpha <= 0), 60000));
		host.tap(720, 600);
		MainScene lobby = (MainScene) host.screens().get(0);
		assertTrue("server rows", host.waitUntil(() -> lobby.beginModule instanceof ServerListModule && !MainScene.paused
				&& ((ServerListModule) lobby.beginModule).serverList.itemList.childCount() > 0, 20000));
		host.waitMs(500);

		// the guardianship button beside the server list opens the guardianship page
		for (Object item : lobby.itemList.items) {
			if (item instanceof GuardianshipPanel) {
				host.tap(((GuardianshipPanel) item).getMiddleX(), ((GuardianshipPanel) item).getMiddleY());
			}
		}
		assertTrue("guardianship page", host.waitUntil(() -> printed.toString().contains("act=android.intent.action.VIEW dat=http://www.studio.example/"), 5000));

		login("adult01");
		host.text("etName", "张三");
		String adult = id("110101", LocalDate.of(1990, 3, 7), "121");
		host.text("etID", adult.substring(0, 17) + (adult.charAt(17) == '0' ? "1" : "0"));
		int toasts = AccountSteps.toasts(host).size();
		host.click("ctaDefine");
		AccountSteps.waitToast(host, toasts, "身份证格式错误");
		assertTrue("malformed id refused", host.top() instanceof CertificationActivity);
		host.text("etID", adult);
		host.click("ctaDefine");
		AccountSteps.waitToast(host, toasts, "实名认证成功");
		assertTrue("back in the game", host.waitUntil(() -> host.top() == GameActivity.instance, 10000));
		assertTrue(server.answers.realName.passed("adult01"));
		// the role list (no roles yet) slid in and still: its account button takes taps
		RoleSteps.waitList(host, 0);
		// the replies stopped the wait's countdown: no timeout toast follows
		assertFalse("timeout after the pass", host.waitUntil(() -> AccountSteps.toasts(host).contains("认证超时，请稍后重试"), 16000));

		// a ten-year-old: the form passes, then the notice, whose button exits
		login("kid01");
		host.text("etName", "李小明");
		host.text("etID", id("310104", LocalDate.now().minusYears(10), "342"));
		host.click("ctaDefine");
		assertTrue("notice", host.waitUntil(() -> host.top() == GameActivity.instance && host.topDialog() instanceof AlertDialog, 10000));
		assertEquals("您未满十八岁，暂时无法登录游戏", shadowOf((AlertDialog) host.topDialog()).getMessage().toString());
		assertFalse(server.answers.realName.passed("kid01"));
		host.button("positive");
		assertEquals(Integer.valueOf(0), host.exitStatus);
	}

	/** Writes to two streams. */
	static class TeeOutputStream extends OutputStream {
		private final OutputStream a;
		private final OutputStream b;

		TeeOutputStream(OutputStream a, OutputStream b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public synchronized void write(int c) throws IOException {
			a.write(c);
			b.write(c);
		}

		@Override
		public synchronized void write(byte[] bytes, int off, int len) throws IOException {
			a.write(bytes, off, len);
			b.write(bytes, off, len);
		}
	}

	/** An 18-character id number: region, birth date, sequence and the check digit (weighted sum mod 11). */
	static String id(String region, LocalDate birth, String seq) {
		String s = region + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + seq;
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (s.charAt(i) - '0') * w[i];
		}
		return s + "10X98765432".charAt(sum % 11);
	}

	/** Logs in through the login dialog (from the server list, or the role list's account button) up to the certification screen. */
	private void login(String account) {
		MainScene lobby = (MainScene) host.screens().get(0);
		if (lobby.beginModule instanceof ServerListModule) {
			ServerItem row = (ServerItem) ((ServerListModule) lobby.beginModule).serverList.itemList.getChild(0);
			host.tap(row.getMiddleX(), row.getMiddleY());
		} else {
			for (Object item : lobby.itemList.items) {
				if (item instanceof AccountButton) {
					host.tap(((AccountButton) item).getMiddleX(), ((AccountButton) item).getMiddleY());
				}
			}
		}
		assertTrue("login dialog", host.waitUntil(() -> host.topDialog() != null
				&& host.topDialog().findViewById(ViewIds.txt_username) != null, 10000));
		host.text("txt_username", account);
		host.text("txt_password", "secret");
		host.click("denglu");
		assertTrue("certification", host.waitUntil(() -> host.top() instanceof CertificationActivity, 10000));
		// the login dialog's wait indicator (GameActivity's) closes
		assertTrue("no dialog", host.waitUntil(() -> host.topDialog() == null, 10000));
	}

	private Object top() {
		return host.screens().isEmpty() ? null : host.screens().get(host.screens().size() - 1);
	}

	@After
	public void stop() {
		ExitTrap.remove();
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
