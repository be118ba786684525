package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.account.LoginDialog;
import app.loading.NetworkListener;
import app.lobby.MainScene;
import app.res.ViewIds;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;

/**
 * From the login dialog, register (a name already taken and two different passwords are
 * refused; a new one registers and comes back filled in), change the password (a wrong old one is
 * refused), reset it with the name and id number of the account's real-name check (other ones are
 * refused), and log in with the last one. Each confirm closes the link an earlier 登录 opened, on
 * purpose: no disconnect dialog comes.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountDialogsTest {
	private GameServer server;
	private Host host;

	@Test
	public void registerChangeForgetThenLogin() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.accounts.register("alice", "secret1");
		host = AccountSteps.toServerList(server);
		LoginDialog login = AccountSteps.openLogin(host);
		// 登录 with empty fields connects, then refuses; each confirm below closes that connection on
		// purpose, which raises no disconnect dialog (once the list's refresh has cleared dataReady)
		host.click("denglu");
		AccountSteps.waitToast(host, 0, "请先输入账号及密码");
		assertTrue("list refreshed", host.waitUntil(() -> !MainScene.dataReady, 10000));
		AccountSteps.waitDialog(host, ViewIds.txt_username);
		Thread[] filledOn = new Thread[1];
		login.passwordInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				filledOn[0] = Thread.currentThread();
			}
		});

		// register
		host.click("zhuce");
		AccountSteps.waitDialog(host, ViewIds.registered_et_username);
		register("alice", "p1", "p1", "该账号已经存在");
		register("dave", "p1", "p2", "两次密码不一致");
		register("dave", "p1", "p1", "注册成功");
		AccountSteps.waitDialog(host, ViewIds.txt_username);
		// filled in on the UI thread (the reply runs on the game thread, where a view of a dialog
		// that is up throws)
		assertTrue("password filled in", host.waitUntil(() -> "p1".equals(login.passwordInput.getText().toString()), 5000));
		assertEquals("dave", login.accountInput.getText().toString());
		assertEquals(Looper.getMainLooper().getThread(), filledOn[0]);
		assertEquals("p1", server.answers.accounts.account("dave").password);

		// change password
		host.click("xiugai");
		AccountSteps.waitDialog(host, ViewIds.changepassword_et_useraccount);
		change("dave", "bad", "p2", "密码错误");
		change("dave", "p1", "p2", "修改密码成功");
		AccountSteps.waitDialog(host, ViewIds.txt_username);
		assertEquals("p2", server.answers.accounts.account("dave").password);

		// forgot password: the name and id number of dave's real-name check
		server.answers.realName.certify("dave", "李四", AccountSteps.ADULT_ID);
		host.click("btnforgetpassword");
		AccountSteps.waitDialog(host, ViewIds.forgetpassword_et_name);
		forget("王五", "dave", "信息不匹配");
		forget("李四", "nobody", "账号不存在");
		forget("李四", "dave", "密码重置成功");
		AccountSteps.waitDialog(host, ViewIds.txt_username);
		assertEquals("p3", server.answers.accounts.account("dave").password);
		for (Object screen : host.screens()) {
			assertFalse("disconnect dialog " + host.screens(), screen instanceof NetworkListener.DisconnectDialog);
		}

		host.text("txt_username", "dave");
		host.text("txt_password", "p3");
		host.click("denglu");
		assertTrue("logged in", host.waitUntil(() -> server.answers.accounts.online().contains("dave"), 10000));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	private void register(String account, String password, String again, String toast) {
		AccountSteps.waitDialog(host, ViewIds.registered_et_username);
		int from = AccountSteps.toasts(host).size();
		host.text("registered_et_username", account);
		host.text("registered_et_password", password);
		host.text("registered_et_password_again", again);
		host.click("registered_btn_registered");
		AccountSteps.waitToast(host, from, toast);
	}

	private void change(String account, String old, String password, String toast) {
		AccountSteps.waitDialog(host, ViewIds.changepassword_et_useraccount);
		int from = AccountSteps.toasts(host).size();
		host.text("changepassword_et_useraccount", account);
		host.text("changepassword_et_oldpassword", old);
		host.text("changepassword_et_password", password);
		host.text("changepassword_et_password_again", password);
		host.click("changepassword_btn_confirm");
		AccountSteps.waitToast(host, from, toast);
	}

	private void forget(String name, String account, String toast) {
		AccountSteps.waitDialog(host, ViewIds.forgetpassword_et_name);
		int from = AccountSteps.toasts(host).size();
		host.text("forgetpassword_et_name", name);
		host.text("forgetpassword_et_idcard", AccountSteps.ADULT_ID);
		host.text("forgetpassword_et_account", account);
		host.text("forgetpassword_et_password", "p3");
		host.click("forgetpassword_btn_confirm");
		AccountSteps.waitToast(host, from, toast);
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
