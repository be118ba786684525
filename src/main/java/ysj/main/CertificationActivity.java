/*
 * Collects a real name and an 18-character ID number, sends them to the game server as packet 214,
 * and reacts to the server's answer. onCreate binds the views and puts a CertificationReply for
 * this instance in GameMain.engineBridge.handlers under key "214", after removing any earlier
 * entry. The submit listener validates input, posts "lock" and sends the packet. The reply's
 * readData and the countdown thread post "message" and "state" bundles to StateHandler, which
 * shows toasts, drives the progress dialog and finishes the screen on success or timeout. The
 * static flags are also written by GameActivity's dialogs.
 */
package ysj.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;

import app.game.NetHandlerRegistry;
import app.loading.GameMain;
import app.lobby.MainScene;
import app.util.TextUtil;

import app.res.LayoutIds;
import app.res.ViewIds;

import netPack.NetReply;

public class CertificationActivity extends Activity {

	public EditText nameInput;
	public EditText idInput;
	public Button defineButton;
	public Button returnButton;
	
	public Handler handler;
	public ProgressDialog progressDialog;

	/**
	 * Starts true; GameActivity's certify dialog button sets it false and sets certifyRequested
	 * true.
	 */
	public static boolean allowCertify = true;
	/**
	 * Set in onCreate from the launching intent's "certification" extra, false when the extra is
	 * absent.
	 */
	public static boolean fromCertificationIntent;
	public static boolean certifyRequested;

	/**
	 * Wraps one key/value pair in a Message so code off the UI thread (the network reply, the
	 * countdown thread) can ask StateHandler for UI work; StateHandler reads the keys "state" and
	 * "message". The activity's handler must already be set by onCreate, or this throws
	 * NullPointerException.
	 */
	public static void postToHandler(CertificationActivity activity , String key , String value) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString(key,value);
		message.setData(bundle);
		activity.handler.sendMessage(message);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.certification);
		this.nameInput = (EditText)findViewById(ViewIds.etName);
		this.idInput = (EditText)findViewById(ViewIds.etID);
		this.defineButton = (Button)findViewById(ViewIds.ctaDefine);
		this.defineButton.setOnClickListener(new SubmitClickListener());
		this.returnButton = (Button)findViewById(ViewIds.ctaReturn);
		this.returnButton.setOnClickListener(new CancelClickListener());
		TextView thirdTip = (TextView)findViewById(ViewIds.tvWarning);
		Intent certificationIntent = getIntent();
		fromCertificationIntent = certificationIntent.getBooleanExtra("certification" , false);
		// The handler must exist before the reply is registered, because readData posts through
		// it.
		this.handler = new StateHandler();
		// 214 is the id of the real-name certification packet
		GameMain.engineBridge.handlers.remove(String.valueOf(214));
		// The new reply goes under the same key "214" that was just removed, so replies reach this
		// instance rather than an earlier screen.
		NetReply reply = new CertificationReply();
		GameMain.engineBridge.handlers.put(reply.getKey(), reply);
	}
	
	/**
	 * Checks run in order: session values from MainScene, then name, then ID; each failure posts a
	 * toast and returns before anything is sent.
	 */
	public class SubmitClickListener implements View.OnClickListener {
		public void onClick(View view) {
			String grade = MainScene.statusText;
			String serverId = MainScene.errorText;
			String name = TextUtil.readText(nameInput);
			String id = TextUtil.readText(idInput);
			// A null or empty session value makes the user log in to the game again.
			if (grade == null || serverId == null || grade.equals("") || serverId.equals("")) {
				postToHandler(CertificationActivity.this , "message" , "账号或密码异常，请重新登陆游戏");
				return;
			}
			if (name.equals("")) {
				postToHandler(CertificationActivity.this , "message" , "姓名不能为空");
				return;
			}
			if (id.equals("")) {
				postToHandler(CertificationActivity.this , "message" , "身份证不能为空");
				return;
			}
			// Only the length is checked: a 17-character ID stops here, while any 18 characters go
			// on to the server.
			if (id.length() != 18) {
				postToHandler(CertificationActivity.this , "message" , "身份证号码有误");
				return;
			}

			// Posted before sending, so the handler processes "lock" (dialog plus countdown) ahead
			// of any "unlock" the reply posts.
			CertificationActivity.postToHandler(CertificationActivity.this , "state" , "lock");
			try {
				ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
				// Payload order: byte 1, grade, serverId, name, id as UTF strings, then byte 0 and
				// the string "0".
				DataOutputStream dataOutputStream = new PrefixedDataOutput(arrayOutputStream);
				dataOutputStream.writeByte(1);
				dataOutputStream.writeUTF(grade);
				dataOutputStream.writeUTF(serverId);
				dataOutputStream.writeUTF(name);
				dataOutputStream.writeUTF(id);
				dataOutputStream.writeByte(Byte.parseByte("0"));
				dataOutputStream.writeUTF("0");
				byte[] arrayOfByte = arrayOutputStream.toByteArray();
				// (byte) 214, the certification packet id
				GameMain.engineBridge.sendPacket((byte) -42 , arrayOfByte);
				// A failure while closing is only printed; the packet has already been sent.
				try {
					arrayOutputStream.close();
					dataOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancelling ends the whole game, not just this screen.
	 */
	public class CancelClickListener implements View.OnClickListener {
		public void onClick(View view) {
			GameActivity.exitGame();
		}
	}

	/**
	 * Its key "214" matches the entry onCreate removes and replaces.
	 */
	public class CertificationReply implements NetReply {
		public String getKey() {
			return String.valueOf(214);
		}

		/**
		 * The status byte is read only when the first byte is 1; any other first byte shows no
		 * message. Statuses 0 and 9 mean success, 4 means timeout, 1 to 3 are field format errors,
		 * and anything else is a failure.
		 */
		public void readData(ByteArrayInputStream stream) {
			try {
				DataInputStream dataInputStream = new PrefixedDataInput(stream);
				byte result = dataInputStream.readByte();
				if(result == 1) {
					result = dataInputStream.readByte();
					switch (result) {
						case 0 :
							postToHandler(CertificationActivity.this , "message" , "实名认证成功");
							CertificationActivity.this.finish();
							new NetHandlerRegistry();
							break;

						// Statuses 1 to 3 leave the screen open so the user can correct the field;
						// the final "unlock" dismisses the dialog.
						case 1 :
							postToHandler(CertificationActivity.this , "message" , "姓名格式错误");
							break;
						case 2 :
							postToHandler(CertificationActivity.this , "message" , "身份证格式错误");
							break;
						case 3 :
							postToHandler(CertificationActivity.this , "message" , "手机号码格式错误");
							break;
						// Status 9 also has GameActivity show its message-5 dialog, whose only
						// button exits the game.
						case 9 :
							postToHandler(CertificationActivity.this , "message" , "实名认证成功");
							CertificationActivity.this.finish();
							new NetHandlerRegistry();
							GameActivity.postMessage(5 , "message" , "");
							break;

						case 4 :
							postToHandler(CertificationActivity.this , "message" , "认证超时，请重试");
							CertificationActivity.this.finish();
							new NetHandlerRegistry();
							break;
						default :
							postToHandler(CertificationActivity.this , "message" , "实名认证失败");
							break;
				    }
				}
				dataInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
		    }
		    // Posted on every path, even after finish() or an exception, so the dialog is
		    // dismissed and the countdown thread is interrupted.
		    postToHandler(CertificationActivity.this , "state" , "unlock");
		}
	}

	/**
	 * Created in onCreate, so it runs on the main thread; it handles the states lock, unlock,
	 * timeout and waitting, and turns any "message" value into a toast.
	 */
	public class StateHandler extends Handler {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			Bundle bundle = message.getData();
			String state = bundle.getString("state");
			if (state != null) {
				if(state.equals("lock")) {
					// The dialog is created once and reused by later submits.
					if(CertificationActivity.this.progressDialog == null) {
						CertificationActivity.this.progressDialog = ProgressDialog.show(CertificationActivity.this , "" , "请稍后…");
					} else {
						CertificationActivity.this.progressDialog.show();
					}
					// Each lock starts a new thread and stores it in countdownThread. Trace: the
					// first "waitting" shows 15s and drops countdown to 14; once the handler has
					// taken it to 0, the loop ends and posts "timeout".
					countdownThread = new Thread() {
						public void run() {
							// the countdown is decremented by the "waitting" state; a reply's
							// unlock interrupts the thread, which then ends without the timeout
							countdown = 15;
							while (countdown > 0) {
								try {
									Thread.sleep(1000L);
									postToHandler(CertificationActivity.this , "state" , "waitting");
								} catch (InterruptedException ex) {
									return;
								}
							}
							postToHandler(CertificationActivity.this , "state" , "timeout");
			           	    // Also toasts in GameActivity through its message code 0.
			           	    GameActivity.postMessage(0 , "message" , "认证超时，请稍后重试");
					    }
			        };
					countdownThread.start();
				} else if(state.equals("unlock")) {
					if(CertificationActivity.this.progressDialog != null) {
						CertificationActivity.this.progressDialog.dismiss();
					}
					if(countdownThread != null) {
						// Interrupting the sleeping thread makes it return without posting
						// "timeout".
						countdownThread.interrupt();
					}
				} else if(state.equals("timeout")) {
					CertificationActivity.this.finish();
					new NetHandlerRegistry();
				} else if(state.equals("waitting")) {
					// The dialog exists here, because "lock" creates it before starting the thread
					// that posts this state.
					CertificationActivity.this.progressDialog.setMessage(TextUtil.newBuilderFrom("请稍后...(").append(countdown).append("s)").toString());
					countdown--;
				}
			}
			String result = bundle.getString("message");
			if (result != null) {
				// GameActivity's context keeps the toast showing after this screen finishes, as it
				// does right after a success.
				Toast.makeText(GameActivity.instance , result , Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Set to 15 by the countdown thread, read by its loop, and decremented by the handler on each
	 * "waitting".
	 */
	public int countdown;
	/**
	 * The most recent countdown thread; "unlock" interrupts it.
	 */
	public Thread countdownThread;
	
	public void onDestroy() {
		super.onDestroy();
		Log.i("moveber" , ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>destroy");
	}

	/**
	 * Neither key callback calls super, so the Back key does not close this screen through
	 * Activity's default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

}
