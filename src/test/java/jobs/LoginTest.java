package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.account.LoginDialog;
import app.data.SettingStore;
import app.res.ViewIds;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;

/**
 * The login dialog offers the accounts an earlier session saved (the icon at the right of the
 * account field); an empty password is refused before anything is sent; a wrong password and an
 * unknown account show the code's messages (the unknown one also forgets the saved accounts); the
 * registered account, once activated, logs in (登录成功), and the dialog saves it with its password.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
	private GameServer server;
	private Host host;

	@Test
	public void savedAccountRefusalsThenLogin() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.accounts.register("alice", "secret1");
		server.answers.realName.certify("alice", "张三", AccountSteps.ADULT_ID);
		host = AccountSteps.toServerList(server);
		// what an earlier session saved (LoginDialog.onLoginSuccess)
		SettingStore.putString("GAME_ACCOUNT", "alice", 1);
		SettingStore.putString("GAME_PASSWORD", "secret1", 1);

		// pick the saved account from the list under the account field
		LoginDialog login = AccountSteps.openLogin(host);
		long now = SystemClock.uptimeMillis();
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, login.accountInput.getWidth() - 2, 10, 0);
		login.accountInput.dispatchTouchEvent(up);
		host.idle();
		assertTrue(login.accountPopup.isShowing());
		login.accountPopup.performItemClick(0);
		host.idle();
		assertEquals("alice", login.accountInput.getText().toString());
		assertEquals("secret1", login.passwordInput.getText().toString());

		// an empty password: refused, the dialog stays
		int toasts = AccountSteps.toasts(host).size();
		host.text("txt_password", "");
		host.click("denglu");
		AccountSteps.waitToast(host, toasts, "请先输入账号及密码");
		assertTrue(login.loginDialog.isShowing());
		assertTrue(server.answers.accounts.online().isEmpty());

		// a wrong password
		AccountSteps.waitDialog(host, ViewIds.txt_username);
		toasts = AccountSteps.toasts(host).size();
		host.text("txt_password", "wrong");
		host.click("denglu");
		AccountSteps.waitToast(host, toasts, "密码错误！");
		assertFalse(login.loginDialog.isShowing());

		// an unknown account: the saved accounts are forgotten
		AccountSteps.openLogin(host);
		toasts = AccountSteps.toasts(host).size();
		host.text("txt_username", "nobody");
		host.text("txt_password", "secret1");
		host.click("denglu");
		AccountSteps.waitToast(host, toasts, "账户不存在！");
		// forgotten by the reply after its toast is posted
		assertTrue("forgotten", host.waitUntil(() -> !SettingStore.hasKey("GAME_ACCOUNT"), 5000));

		// the registered account, which the game must activate first (5, 4, then 1 again), password saved
		server.answers.accounts.account("alice").activated = false;
		login = AccountSteps.openLogin(host);
		host.text("txt_username", "alice");
		host.text("txt_password", "secret1");
		host.click("checkbox_save");
		assertTrue(login.savePasswordBox.isChecked());
		host.click("denglu");
		assertTrue("logged in", host.waitUntil(() -> server.answers.accounts.online().contains("alice"), 10000));
		AccountSteps.waitToast(host, 0, "登录成功");
		assertEquals("alice", SettingStore.getString("LAST_GAME_ACCOUNT", 1));
		assertEquals("alice", SettingStore.getString("GAME_ACCOUNT", 1));
		assertEquals("secret1", SettingStore.getString("GAME_PASSWORD", 1));
		assertTrue(server.answers.accounts.account("alice").activated);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	@After
	public void stop() {
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
