/*
 * Shows a non-cancelable form for changing an account password and runs the request over a fresh
 * server connection. A confirm click checks the fields and locks the screen with a progress
 * dialog. It then replaces the shared GameMain.engineBridge connection and registers a
 * ConnectResultReply holding a ChangePasswordEvent before connecting. That event registers
 * ChangePasswordReply and sends the request, and the reply reads the server's status byte. Every
 * UI change goes through postMessage to MessageHandler, one state or message string per Message.
 */
package app.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import game.net.reply.ConnectResultReply;
import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.loading.NetworkListener;
import app.render.PlayerPainter;
import app.net.SocketClient;
import app.res.LayoutIds;
import app.res.StyleIds;
import app.res.ViewIds;
import app.lobby.MainScene;
import app.util.TextUtil;
import netPack.NetReply;

public class ChangePasswordDialog implements OnClickListener {
	public LoginDialog parent;
	public View rootView;
	public Dialog dialog;

	public ProgressDialog progressDialog;
	public Activity activity;

	public LayoutInflater inflater;

	public EditText accountEdit, oldPasswordEdit, newPasswordEdit,
			confirmPasswordEdit;

	public Button confirmButton, returnButton;

	/**
	 * Built in the constructor, so it delivers to the Looper of the thread that created the
	 * dialog; every postMessage call depends on it existing.
	 */
	public Handler handler;

	public ChangePasswordDialog(Activity activity, LoginDialog loginDialog) {
		this.activity = activity;
		this.parent = loginDialog;
		inflater = LayoutInflater.from(activity);
		handler = new MessageHandler();
		// showDialog runs last because it needs inflater, and the listeners it installs post
		// through handler.
		showDialog();
	}

	/**
	 * Wraps one key/value pair in a Bundle so callers on other threads can still queue a UI
	 * change; MessageHandler acts only on the keys state and message.
	 */
	public void postMessage(String key, String value) {
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString(key, value);
		message.setData(data);
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View view) {
		if (view == confirmButton) {
			String account = TextUtil.readText(accountEdit);
			String oldPassword = TextUtil.readText(oldPasswordEdit);
			String newPassword = TextUtil.readText(newPasswordEdit);
			String confirmPassword = TextUtil.readText(confirmPasswordEdit);

			// Checks run in this order: account, then both new-password fields, then whether they
			// match, so only the first problem is toasted. The old password is sent as read, with
			// no check.
			if (account != null && !account.equals("")) {
				if (newPassword != null && !newPassword.equals("")
						&& confirmPassword != null
						&& !confirmPassword.equals("")) {
					if (!newPassword.equals(confirmPassword)) {
						postMessage("message", "两次密码不一致");
					} else {
						// The lock is queued before the connection work starts, so the progress
						// dialog covers the whole request.
						postMessage("state", "lock");
						SocketClient temp1 = GameMain.engineBridge;
						// Closing the old connection and clearing its table drops handlers left
						// from an earlier session before the new one starts.
						if (temp1 != null) {
							PlayerPainter.useFixed = true;
							temp1.close();
							GameMain.engineBridge.handlers.clear();
						}
						new NetworkListener();
						// engineBridge is read again here after the NetworkListener is built,
						// rather than reusing temp1, which was just closed.
						SocketClient engine = GameMain.engineBridge;
						NetReply reply = new ConnectResultReply(
								new ChangePasswordEvent(this, account,
										oldPassword, newPassword));
						// Registered before connect is called, so the table already holds the
						// reply when connecting begins.
						engine.handlers.put(reply.getKey(), reply);
						GameMain.engineBridge.connect(
								MainScene.serverPort, MainScene.channelName);
					}
				} else {
					postMessage("message", "密码不能为空");
				}
			} else {
				postMessage("message", "账号不能为空");
			}
		} else if (view == returnButton) {
			// Returning hides this form and reopens the login dialog held by parent.
			dialog.dismiss();
			parent.loginDialog.show();
		}
	}

	/**
	 * Each call inflates a new layout and builds a new Dialog, replacing every view field, so
	 * onClick compares against whichever buttons were bound last.
	 */
	public void showDialog() {
		rootView = inflater.inflate(LayoutIds.changepassword, null);

		this.accountEdit = (EditText) rootView
				.findViewById(ViewIds.changepassword_et_useraccount);

		this.oldPasswordEdit = (EditText) rootView
				.findViewById(ViewIds.changepassword_et_oldpassword);

		this.newPasswordEdit = (EditText) rootView
				.findViewById(ViewIds.changepassword_et_password);

		this.confirmPasswordEdit = (EditText) rootView
				.findViewById(ViewIds.changepassword_et_password_again);

		this.confirmButton = (Button) rootView
				.findViewById(ViewIds.changepassword_btn_confirm);
		this.confirmButton.setOnClickListener(this);
		this.returnButton = (Button) rootView
				.findViewById(ViewIds.changepassword_btn_return);
		this.returnButton.setOnClickListener(this);

		// Dialog
		dialog = new Dialog(activity, StyleIds.mydialog);
		dialog.setCancelable(false);// 设置点击屏幕Dialog不消失
		dialog.setContentView(rootView);
		dialog.show();
	}

	/*
	 * handler 处理ui
	 */
	public class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// For state, lock creates the single ProgressDialog once and reuses it, and unlock
			// hides it. login hides it and rebuilds the form, but only if a ProgressDialog was
			// ever created. exit closes the form and reopens login.
			String temp1 = data.getString("state");
			if (temp1 != null) {
				if (temp1.equals("lock")) {
					if (progressDialog == null) {
						progressDialog = ProgressDialog.show(activity, "",
								"请稍后…");
					} else {
						progressDialog.show();
					}
				} else if (temp1.equals("unlock")) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} else if (temp1.equals("login")) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						showDialog();
					}
				} else if (temp1.equals("exit")) {
					dialog.dismiss();
					parent.loginDialog.show();
				}
			}

			// Checked apart from state, so any Message carrying a message string shows it as a
			// long Toast.
			String temp2 = data.getString("message");
			if (temp2 != null) {
				Toast.makeText(activity, temp2, Toast.LENGTH_LONG).show();
			}
		}
	}

	public class ChangePasswordReply implements NetReply {
		@Override
		public String getKey() {
			// Key 14 matches the packet id 14 that ChangePasswordEvent sends.
			return String.valueOf(14);
		}

		@Override
		public void readData(ByteArrayInputStream is) {
			// Removes its own entry before parsing, so the table no longer holds it after the
			// first reply.
			GameMain.engineBridge.handlers.remove(getKey());
			postMessage("state", "unlock");
			try {
				DataInputStream dis = new PrefixedDataInput(is);
				// Status 0 reports success and posts exit, which returns to login. 1 and 2 report
				// a wrong password or an unknown account, and any other value shows a generic
				// account error; each failure leaves the form open.
				switch (dis.readByte()) {
				case 0:
					postMessage("message", "修改密码成功");
					postMessage("state", "exit");
					break;
				case 1:
					postMessage("message", "密码错误");
					postMessage("state", "unlock");
					break;
				case 2:
					postMessage("message", "该账号不存在");
					postMessage("state", "unlock");
					break;
				default:
					postMessage("message", "账号异常");
					postMessage("state", "unlock");
					break;
				}
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
