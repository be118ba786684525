/*
 * Runs the login panel. showLoginView builds the dialog and fills it from accounts kept in
 * SettingStore. The login button points GameMain.engineBridge at the host and port held in
 * MainScene, registers a ConnectResultReply wrapping a LoginStateReply, and starts the client on a
 * new thread. LoginStateReply posts "login", and then LoginHandler reads the inputs and
 * sendLoginRequest sends them. The server's answer comes back through the eventConnect hook set in
 * the constructor and is handled by login, which on success saves accounts and enters role
 * creation. sendState posts UI work to LoginHandler; its "lock" and "unlock" states show and hide
 * a progress dialog.
 */
package app.account;

import HD.connect.InputStreamEventConnect;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import netPack.NetReply;

import app.game2.SessionInfo;
import app.loading.GameMain;
import app.game.NetHandlerRegistry;
import game.net.reply.ConnectResultReply;
import game.ui.UiHelper;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.data.SettingStore;
import app.net.SocketClient;
import app.res.LayoutIds;
import app.res.StyleIds;
import app.res.ViewIds;
import app2.QueueScene;
import app.lobby.MainScene;
import app.ui.role.RoleCreateModule;
import game.ScreenManager;
import app.util.TextUtil;
import ysj.main.CertificationActivity;
import ysj.main.GameActivity;

/**
 * 登录面板
 */
public class LoginDialog implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener
{
	public Activity activity;
	
	/**
	 * Scene whose resetState runs before each login attempt and whose beginModule is entered by
	 * role creation after a successful login.
	 */
	public MainScene stateCallback;
	
	public LayoutInflater inflater;
	
	/**
	 * Bound to the Looper of the thread that runs the constructor, which is where every sendState
	 * message is handled.
	 */
	public Handler stateHandler;
	
	/** 登录面板 */
	public Dialog loginDialog;
	
	public View loginView;
	
	/** 登录 */
	public Button loginButton;
	
	/** 注册 */
	public Button registerButton;
	
	/** 修改密码 */
	public Button changePasswordButton;
	
	/** 返回 */
	public Button backButton;
	
	/** 忘记密码 */
	public Button forgetPasswordButton;
	
	/** 账号输入框 */
	public EditText accountInput;
	
	/** 密码输入框 */
	public EditText passwordInput;
	
	/**
	 * Its checked state is mirrored into the SAVE_PASSWORD setting by the listener in
	 * showLoginView, and onLoginSuccess reads it to decide whether the password is kept.
	 */
	public CheckBox savePasswordBox;
	
	// 进度条
	public ProgressDialog progressDialog;
	
	/**
	 * Keys of savedPasswords in enumeration order, used as the popup adapter's array so
	 * onItemClick can index it by position.
	 */
	public String[] savedAccounts;
	
	/**
	 * Maps each account to its password, loaded from the numbered GAME_ACCOUNT/GAME_PASSWORD slots
	 * and written back in full after each successful login; an empty string means the password was
	 * not saved.
	 */
	public Hashtable<String, String> savedPasswords;
	
	/**
	 * Set by the login button; while false, a "login" state reopens the panel instead of sending
	 * credentials, and cancelling closes the connection.
	 */
	public boolean loginRequested;
	
	public ListPopupWindow accountPopup;
	
	/**
	 * 构造函数
	 */
	public LoginDialog(Activity activity, MainScene callback)
	{
		this.activity = activity;
		this.stateCallback = callback;
		this.inflater = LayoutInflater.from(activity);
		this.stateHandler = new LoginHandler();
		// Assigns this instance's listener on the shared input handler, so login result streams
		// are routed to login below.
		NetHandlerRegistry.inputHandler.eventConnect = new InputStreamEventConnect()
		{
			@Override
			public void action(InputStream input)
			{
				login(input);
			}
		};
	}
	
	/**
	 * 登录回调
	 */
	private void login(InputStream input)
	{
		// Reads one status byte from the reply and picks an outcome; the unlock at the end runs
		// even after an exception, so the progress dialog is hidden either way.
		try
		{
			PrefixedDataInput stream = new PrefixedDataInput(input);
			byte state = stream.readByte();
			GameActivity.log("state == " + state);
			switch (state)
			{
			// 0 is success. A pending accountMerger entry is sent only if its slot 3 account
			// equals the account just logged in, and it is removed after the send attempt;
			// otherwise it stays for a later login.
			case 0:
				// 成功
				if (SettingStore.hasKey("accountMerger"))
				{
					// 本地账号迁移
					String target = null;
					String source = null;
					boolean merging = false;
					try
					{
						target = SettingStore.getString("accountMerger", 1);
						source = SettingStore.getString("accountMerger", 2);
						String account = SettingStore.getString("accountMerger", 3);
						SettingStore.getString("accountMerger", 4);
						merging = MainScene.statusText.equals(account);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					if (merging)
					{
						try
						{
							// Packs the two merge strings with writeUTF and sends them as packet
							// -10.
							ByteArrayOutputStream cache = new ByteArrayOutputStream();
							DataOutputStream output = new PrefixedDataOutput(cache);
							output.writeUTF(target);
							output.writeUTF(source);
							byte[] data = cache.toByteArray();
							cache.close();
							output.close();
							GameMain.engineBridge.sendPacket((byte) -10, data);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						SettingStore.remove("accountMerger");
					}
				}
				onLoginSuccess();
				break;
			// 1 means the player is queued: the panel closes and a QueueScene, kept in
			// GameMain.fontRef, is pushed.
			case 1:
				// 进入等待队列
				sendState("message", "进入等待队列！");
				loginDialog.dismiss();
				GameMain.fontRef = new QueueScene();
				ScreenManager.pushScreen(GameMain.fontRef);
				break;
			case 2:
				// 已在别处登录
				sendState("message", "您的账号已在别处登陆");
				break;
			// 3 clears every stored login key, so the next showLoginView finds no last account and
			// no saved slots.
			case 3:
				// 账户不存在
				sendState("message", "账户不存在！");
				SettingStore.remove("LAST_GAME_ACCOUNT");
				SettingStore.remove("LAST_GAME_PASSWORD");
				SettingStore.remove("GAME_ACCOUNT");
				SettingStore.remove("GAME_PASSWORD");
				SettingStore.remove("LOGIN_AUTO");
				SettingStore.remove("SAVE_PASSWORD");
				break;
			case 4:
				// 密码错误
				sendState("message", "密码错误！");
				break;
			// 5 means activation is needed; GameActivateReply sends the request and, on success,
			// repeats the login.
			case 5:
				// 激活码
				new GameActivateReply().sendActivate();
				break;
			case 6:
				// 账户已冻结
				sendState("message", "您的账号已冻结，请联系客服");
				break;
			default:
				break;
			}
			stream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		sendState("state", "unlock");
	}
	
	/**
	 * Wraps one key/value pair in a Bundle for LoginHandler, so callers on other threads can drive
	 * the UI; the key "state" carries lock, unlock or login, and the key "message" carries toast
	 * text.
	 */
	public void sendState(String type, String desc)
	{
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString(type, desc);
		message.setData(bundle);
		stateHandler.sendMessage(message);
	}
	
	/**
	 * 显示登录面板
	 */
	public void showLoginView()
	{
		// 获取界面
		loginView = inflater.inflate(LayoutIds.login, null);
		accountInput = (EditText) loginView.findViewById(ViewIds.txt_username);
		passwordInput = (EditText) loginView.findViewById(ViewIds.txt_password);
		loginButton = (Button) loginView.findViewById(ViewIds.denglu);
		loginButton.setOnClickListener(LoginDialog.this);
		registerButton = (Button) loginView.findViewById(ViewIds.zhuce);
		registerButton.setOnClickListener(LoginDialog.this);
		changePasswordButton = (Button) loginView.findViewById(ViewIds.xiugai);
		changePasswordButton.setOnClickListener(LoginDialog.this);
		backButton = (Button) loginView.findViewById(ViewIds.fanhui);
		backButton.setOnClickListener(LoginDialog.this);
		forgetPasswordButton = (Button) loginView.findViewById(ViewIds.btnforgetpassword);
		forgetPasswordButton.setOnClickListener(LoginDialog.this);
		savePasswordBox = (CheckBox) loginView.findViewById(ViewIds.checkbox_save);
		// The save-password choice is stored at once as the SAVE_PASSWORD flag, which is read back
		// further down when the panel is next shown.
		savePasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					SettingStore.putInt("SAVE_PASSWORD", 1, 1);
				}
				else
				{
					SettingStore.remove("SAVE_PASSWORD");
				}
			}
		});
		// 显示界面
		loginDialog = new Dialog(activity, StyleIds.mydialog);
		// Neither the back key nor a touch outside closes the panel.
		loginDialog.setCancelable(false);
		loginDialog.setCanceledOnTouchOutside(false);
		loginDialog.setOnCancelListener(this);
		loginDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			// Any loading indicator is cleared once the panel is actually on screen.
			@Override
			public void onShow(DialogInterface dialog)
			{
				UiHelper.closeLoading();
			}
		});
		loginDialog.setContentView(loginView);
		// onTouch checks touches on the account field to open the saved-account popup.
		accountInput.setOnTouchListener(this);
		
		Window window = loginDialog.getWindow();
		window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// 获得设备宽度
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = activity.getWindowManager();
		Display display = manager.getDefaultDisplay();
		display.getMetrics(metrics);
		window.setAttributes(loginDialog.getWindow().getAttributes());
		
		// 显示保存的账号数据
		savedPasswords = new Hashtable<String, String>();
		// Reads numbered slots from 1 and stops at the first missing or empty account or missing
		// password; for example, accounts in slots 1 and 2 with nothing in slot 3 yield two
		// entries.
		if (SettingStore.hasKey("GAME_ACCOUNT") && SettingStore.hasKey("GAME_PASSWORD"))
		{
			int i = 1;
			while (true)
			{
				String account = SettingStore.getString("GAME_ACCOUNT", i);
				String password = SettingStore.getString("GAME_PASSWORD", i);
				if (account != null && !account.equals("") && password != null)
				{
					savedPasswords.put(account, password);
					i++;
				}
				else
				{
					break;
				}
			}
		}
		// Hashtable enumeration order is not defined, so the popup order can differ from the
		// stored slot order.
		savedAccounts = new String[savedPasswords.size()];
		int i = 0;
		for (Enumeration<String> e = savedPasswords.keys(); e.hasMoreElements();)
		{
			savedAccounts[i] = e.nextElement();
			i++;
		}
		accountPopup = new ListPopupWindow(activity);
		accountPopup.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, savedAccounts));
		accountPopup.setAnchorView(accountInput);
		accountPopup.setModal(true);
		accountPopup.setOnItemClickListener(this);
		accountPopup.setBackgroundDrawable(new ColorDrawable(0xffc0c0c0));
		
		// The last account and password prefill the inputs only when both are non-empty, and they
		// are copied into MainScene for a later login.
		String account = SettingStore.getString("LAST_GAME_ACCOUNT", 1);
		String password = SettingStore.getString("LAST_GAME_PASSWORD", 1);
		boolean save = SettingStore.hasKey("SAVE_PASSWORD");
		savePasswordBox.setChecked(save);
		if (account != null && !account.equals("") && password != null && !password.equals(""))
		{
			MainScene.statusText = account;
			MainScene.errorText = password;
			accountInput.setText(MainScene.statusText);
			passwordInput.setText(MainScene.errorText);
		}
		
		loginDialog.show();
	}
	
	/**
	 * Handles sendState bundles; a bundle may carry both a state and a message, and both are acted
	 * on.
	 */
	public class LoginHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle data = msg.getData();
			
			String state = data.getString("state");
			if (state != null)
			{
				if (state.equals("lock"))
				{
					// lock shows the shared progress dialog, creating it on first use, and starts
					// a thread that posts unlock after 5000 ms so the dialog cannot stay up if no
					// reply arrives; each lock starts its own timer.
					if (progressDialog == null)
						progressDialog = ProgressDialog.show(activity, "", "请稍后…");
					else
						progressDialog.show();
					// 倒计时开门
					new Thread()
					{
						@Override
						public void run()
						{
							try
							{
								Thread.sleep(5000);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							sendState("state", "unlock");
						}
					}.start();
				}
				else if (state.equals("unlock"))
				{
					if (progressDialog != null)
						progressDialog.dismiss();
				}
				else if (state.equals("login"))
				{
					// login is ignored unless an earlier lock has created progressDialog. With
					// loginRequested set, it sends the typed credentials and closes the panel;
					// without it, it reopens the panel.
					if (progressDialog != null)
					{
						if (loginRequested)
						{
							String account = TextUtil.readText(accountInput);
							String password = TextUtil.readText(passwordInput);
							// Both fields must be non-empty; otherwise only a toast is shown and
							// the panel stays open.
							if (account != null && !account.equals("") && password != null && !password.equals(""))
							{
								MainScene.statusText = account;
								MainScene.errorText = password;
								sendState("state", "lock");
								sendLoginRequest(MainScene.statusText, MainScene.errorText);
								loginDialog.dismiss();
							}
							else
							{
								Toast.makeText(activity, "请先输入账号及密码", Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							showLoginView();
						}
					}
				}
			}
			String message = data.getString("message");
			if (message != null)
			{
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Queues lock before login, so progressDialog exists when the login branch checks for it.
	 */
	public void lockAndLogin()
	{
		sendState("state", "lock");
		sendState("state", "login");
	}
	
	/**
	 * Hides the popup and progress dialog, and closes engineBridge unless the login button was
	 * pressed.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		UiHelper.closePopup();
		sendState("state", "unlock");
		if (!loginRequested)
			GameMain.engineBridge.close();
		loginDialog.dismiss();
	}
	
	@Override
	public void onClick(View button)
	{
		if (button == loginButton)
		{
			// The reply is registered before the client thread starts, so the connect result has a
			// handler when it arrives; the host comes from MainScene.serverPort and the port from
			// MainScene.channelName.
			loginRequested = true;
			stateCallback.resetState();
			String host = MainScene.serverPort;
			String port = MainScene.channelName;
			
			UiHelper.showLoading();
			sendState("state", "lock");
			SocketClient client = GameMain.engineBridge;
			NetReply reply = new ConnectResultReply(new LoginStateReply(this));
			client.handlers.put(reply.getKey(), reply);
			client.host = host;
			client.port = port;
			new Thread(client).start();
		}
		else if (button == registerButton)
		{
			// The register, change-password and forget-password dialogs each receive this
			// instance, and the panel is dismissed behind them.
			new RegisterDialog(activity, this);
			loginDialog.dismiss();
		}
		else if (button == changePasswordButton)
		{
			new ChangePasswordDialog(activity, this);
			loginDialog.dismiss();
		}
		else if (button == backButton)
		{
			UiHelper.closePopup();
			loginDialog.dismiss();
			sendState("state", "unlock");
		}
		else if (button == forgetPasswordButton)
		{
			new ForgetPasswordDialog(activity, this);
			loginDialog.dismiss();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position indexes savedAccounts, the same array the adapter was built with.
		String account = savedAccounts[position];
		accountInput.setText(account);
		passwordInput.setText(savedPasswords.get(account));
		accountPopup.dismiss();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only an ACTION_UP within the right compound drawable's width from the field's right edge
		// opens the popup and consumes the event; for example, a 300 px field with a 40 px
		// drawable reacts to x ≥ 260.
		if (event.getAction()==MotionEvent.ACTION_UP && event.getX()>=accountInput.getWidth()-accountInput.getCompoundDrawables()[2].getBounds().width())
		{
			accountPopup.show();
			return true;
		}
		return false;
	}
	
	/**
	 * 游戏激活回调
	 */
	public class GameActivateReply implements NetReply
	{
		/**
		 * Registers itself under key "4" before sending packet 4 with an empty UTF string, so the
		 * answer reaches readData.
		 */
		public void sendActivate()
		{
			try
			{
				GameMain.engineBridge.handlers.put(getKey(), GameActivateReply.this);
				ByteArrayOutputStream cache = new ByteArrayOutputStream();
				DataOutputStream output = new PrefixedDataOutput(cache);
				output.writeUTF("");
				byte[] data = cache.toByteArray();
				GameMain.engineBridge.sendPacket((byte) 4, data);
				cache.close();
				output.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public String getKey()
		{
			return String.valueOf(4);
		}
		
		@Override
		public void readData(ByteArrayInputStream data)
		{
			// 0 repeats the login with the credentials in MainScene, and 1 shows a failure toast;
			// the key "4" handler is removed afterwards, even after an exception.
			try
			{
				DataInputStream input = new PrefixedDataInput(data);
				byte state = input.readByte();
				switch (state)
				{
				case 0:
					// 成功
					sendLoginRequest(MainScene.statusText, MainScene.errorText);
					break;
				case 1:
					// 失败
					sendState("message", "游戏激活失败！");
					break;
				default:
					break;
				}
				input.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			GameMain.engineBridge.handlers.remove(String.valueOf(4));
		}
	}
	
	/**
	 * Packet 1 holds the account, the password, then an int that is 98 when GameActivity.game is
	 * set and 0 otherwise.
	 */
	public void sendLoginRequest(String account, String password)
	{
		try
		{
			ByteArrayOutputStream cache = new ByteArrayOutputStream();
			DataOutputStream output = new PrefixedDataOutput(cache);
			output.writeUTF(account);
			output.writeUTF(password);
			if (GameActivity.game != null)
				output.writeInt(98);
			else
				output.writeInt(0);
			byte[] data = cache.toByteArray();
			cache.close();
			output.close();
			GameMain.engineBridge.sendPacket((byte) 1, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the account, keeps or blanks its password according to the checkbox, rewrites the
	 * saved slots, enters role creation and records the server.
	 */
	public final void onLoginSuccess()
	{
		SettingStore.putString("LAST_GAME_ACCOUNT", MainScene.statusText, 1);
		if (savePasswordBox.isChecked())
		{
			SettingStore.putString("LAST_GAME_PASSWORD", MainScene.errorText, 1);
			savedPasswords.put(MainScene.statusText, MainScene.errorText);
		}
		else
		{
			SettingStore.putString("LAST_GAME_PASSWORD", "", 1);
			savedPasswords.put(MainScene.statusText, "");
		}
		// Slots are rewritten from 1 in enumeration order, so an account's slot number can change
		// between logins.
		int i = 1;
		for (Enumeration<String> e = savedPasswords.keys(); e.hasMoreElements();)
		{
			String account = e.nextElement();
			SettingStore.putString("GAME_ACCOUNT", account, i);
			SettingStore.putString("GAME_PASSWORD", savedPasswords.get(account), i);
			i++;
		}
		new RoleCreateModule(stateCallback).enter(stateCallback.beginModule);
		sendState("message", "登录成功");
		SettingStore.putString("LAST_SERVER", MainScene.serverHost, 1);
		// After the certification flow, the SessionInfo fields are sent as packet -42; the flag is
		// cleared first, so a later login does not send them again.
		if (CertificationActivity.fromCertificationIntent)
		{
			CertificationActivity.fromCertificationIntent = false;
			if (SessionInfo.instance == null)
				SessionInfo.instance = new SessionInfo();
			SessionInfo instance = SessionInfo.instance;
			try
			{
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				DataOutputStream output = new PrefixedDataOutput(data);
				output.writeByte(1);
				output.writeUTF(instance.account);
				output.writeUTF(instance.password);
				output.writeUTF(instance.nickname);
				output.writeUTF(instance.sessionId);
				output.writeByte(instance.state);
				output.writeUTF(instance.avatar);
				try
				{
					byte[] buffer = data.toByteArray();
					GameMain.engineBridge.sendPacket((byte) -42, buffer);
					data.close();
					output.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
