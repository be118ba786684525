/*
 * Shows a non-cancelable password reset form that identifies the account by name, identity
 * document and account, then sets a new password over a fresh server connection. A confirm click
 * checks each field in turn and locks the screen. It then closes and clears any existing
 * GameMain.engineBridge connection and registers a ConnectResultReply holding a
 * ForgetPasswordEvent before connecting. That event registers ForgetPasswordReply under key 214
 * and sends the request. All UI changes pass through postMessage to MessageHandler.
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

public class ForgetPasswordDialog implements OnClickListener {
	public LoginDialog parent;

	public View rootView;
	public Dialog dialog;

	public ProgressDialog progressDialog;
	public Activity activity;

	public LayoutInflater inflater;

	public EditText nameEdit, idCardEdit, accountEdit, passwordEdit;

	public Button confirmButton, returnButton;

	public Handler handler;

	public ForgetPasswordDialog(Activity activity, LoginDialog loginDialog) {
		this.activity = activity;
		this.parent = loginDialog;
		inflater = LayoutInflater.from(activity);
		// The handler must exist before showDialog wires the buttons, because every click outcome
		// is posted through it.
		handler = new MessageHandler();
		showDialog();
	}

	/**
	 * Queues a single key/value pair; MessageHandler acts only on the keys state and message.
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
			String name = TextUtil.readText(nameEdit);
			String idCard = TextUtil.readText(idCardEdit);
			String account = TextUtil.readText(accountEdit);
			String password = TextUtil.readText(passwordEdit);

			// Checks run name, document, account, then password, so only the first empty field is
			// toasted and nothing is sent.
			if (name != null && !name.equals("")) {
				if (idCard != null && !idCard.equals("")) {
					if (account != null && !account.equals("")) {
						if (password != null && !password.equals("")) {
							postMessage("state", "lock");
							SocketClient temp1 = GameMain.engineBridge;
							// Closing the old connection and clearing its table drops handlers
							// left from any earlier request before a new session starts.
							if (temp1 != null) {
								PlayerPainter.useFixed = true;
								temp1.close();
								GameMain.engineBridge.handlers.clear();
							}
							new NetworkListener();
							// Read afresh after the NetworkListener is built instead of reusing
							// temp1, which was closed above.
							SocketClient engine = GameMain.engineBridge;
							NetReply reply = new ConnectResultReply(
									new ForgetPasswordEvent(this, name, idCard,
											account, password));
							// Registered before connect is called, so the table already holds the
							// reply when connecting begins.
							engine.handlers.put(reply.getKey(), reply);
							GameMain.engineBridge.connect(
									MainScene.serverPort, MainScene.channelName);
						} else {
							postMessage("message", "密码不能为空");
						}
					} else {
						postMessage("message", "账号不能为空");
					}
				} else {
					postMessage("message", "证件不能为空");
				}
			} else {
				postMessage("message", "姓名不能为空");
			}
		} else if (view == returnButton) {
			// Returning hides this form and reopens the login dialog held by parent.
			dialog.dismiss();
			parent.loginDialog.show();
		}
	}

	/**
	 * Each call inflates a fresh layout and Dialog and rewires all view fields; onClick compares
	 * against whichever buttons were bound last.
	 */
	public void showDialog() {
		rootView = inflater.inflate(LayoutIds.forgetpassword, null);

		this.nameEdit = (EditText) rootView
				.findViewById(ViewIds.forgetpassword_et_name);

		this.idCardEdit = (EditText) rootView
				.findViewById(ViewIds.forgetpassword_et_idcard);

		this.accountEdit = (EditText) rootView
				.findViewById(ViewIds.forgetpassword_et_account);

		this.passwordEdit = (EditText) rootView
				.findViewById(ViewIds.forgetpassword_et_password);

		this.confirmButton = (Button) rootView
				.findViewById(ViewIds.forgetpassword_btn_confirm);
		this.confirmButton.setOnClickListener(this);
		this.returnButton = (Button) rootView
				.findViewById(ViewIds.forgetpassword_btn_return);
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
			// lock creates the ProgressDialog once and reuses it later. login rebuilds the form
			// only when a ProgressDialog has existed, and exit leaves for the login dialog.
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

			// Checked apart from state, so a Message holding a message string shows it as a long
			// Toast.
			String temp2 = data.getString("message");
			if (temp2 != null) {
				Toast.makeText(activity, temp2, Toast.LENGTH_LONG).show();
			}
		}
	}

	public class ForgetPasswordReply implements NetReply {
		@Override
		public String getKey() {
			// Key 214 pairs with packet byte -42 sent by ForgetPasswordEvent, since -42 is 214
			// minus 256 as a signed byte.
			return String.valueOf(214);
		}

		@Override
		public void readData(ByteArrayInputStream is) {
			try {
				// Unlock is posted before parsing, so the progress dialog clears even if the read
				// throws.
				postMessage("state", "unlock");
				DataInputStream dis = new PrefixedDataInput(is);
				byte func = dis.readByte();
				// Only function byte 3, the value ForgetPasswordEvent writes first, is parsed. For
				// any other value, or a status outside 0 to 2, no message is shown and the form
				// stays open behind the cleared lock.
				if (func == 3) {
					switch (dis.readByte()) {
					// Status 0 reports a successful reset and posts exit; 1 reports mismatched
					// details and 2 an unknown account, both keeping the form open.
					case 0:
						postMessage("message", "密码重置成功");
						postMessage("state", "exit");
						break;
					case 1:
						postMessage("message", "信息不匹配");
						postMessage("state", "unlock");
						break;
					case 2:
						postMessage("message", "账号不存在");
						postMessage("state", "unlock");
						break;
					}
				}
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
