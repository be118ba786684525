/*
 * Hosts the game as the one activity whose static fields (instance, gameView, rootLayout,
 * messageHandler) other classes reach directly. onCreate starts TapTap login when no access token
 * is held, builds messageHandler to turn postMessage codes into toasts, dialogs or the
 * certification screen, and on the first creation in a process measures the screen and builds
 * rootLayout around a GameView. onPause releases the music and clears contentAttached; the next
 * onStart, onRestart or onResume then restarts game input, clears graphics state, reattaches
 * rootLayout and plays music. Key callbacks turn hardware keys into game key values and pointer
 * events, and static helpers manage assets, URLs, overlay views and the message list.
 */
package ysj.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.taptap.sdk.TapLoginHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import text.mapping.table.CharMapper;

import app.game2.ExitClickListener;
import app.game2.GameView;
import app.game2.NoopClickListener;
import app.loading.GameMain;
import app.network.ConnectTask;
import app.pay.LoginResultHandler;
import app.pay.WxPayHandler;
import app.sound.MusicPlayer;

import game.GameCanvas;
import game.Launcher;

public class GameActivity extends Activity {

	public static GameActivity instance;
	public static GameView gameView;
	public static Launcher gameInput;
	/**
	 * Defaults used until the first onCreate measures the display.
	 */
	public static int screenWidth = 1200;
	public static int screenHeight = 800;
	public static FrameLayout rootLayout;
	/**
	 * Created as a WxPayHandler and cast back to it in onCreate and MainActivity.
	 */
	public static ConnectTask game = new WxPayHandler();
	/**
	 * Lets only one of onStart, onRestart and onResume redo the setup after each onPause.
	 */
	public static boolean contentAttached;
	public static int scaleX;
	public static int versionCode;
	public static String versionName;
	public static String token;
	public static boolean flag;
	/**
	 * Static, so the views are built once per process even if the activity is created again.
	 */
	public static boolean initialized;
	/**
	 * Holds entries added by addMessage, which caps its size.
	 */
	public static Vector messages = new Vector();

	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The login callback wraps the WxPayHandler cast from game; login starts only when
		// TapLoginHelper has no current access token.
		if (game != null) {
			WxPayHandler wxPayHandler = (WxPayHandler)game;
			TapLoginHelper.init(this, "YOUR_TAPTAP_CLIENT_ID");
			if (TapLoginHelper.getCurrentAccessToken() == null) {
				TapLoginHelper.registerLoginCallback(new LoginResultHandler(wxPayHandler));
				TapLoginHelper.startTapLogin(this, "public_profile");
			}
		}
		// Set before messageHandler exists, because its dialogs and toasts use instance as their
		// context.
		instance = this;
		messageHandler = new Handler() {
			public void handleMessage(Message message) {
				super.handleMessage(message);
				// Codes: 0 and 1 show a long toast, 2 shows an OK dialog that exits, 3 offers
				// certify or exit, 4 opens CertificationActivity, and 5 shows a dialog that exits;
				// any other code is ignored.
				switch (message.what) {
					default:
						break;
					case 0:
						String toastText = message.getData().getString("message");
						Toast.makeText(GameActivity.this , toastText , Toast.LENGTH_LONG).show();
						break;
					case 1:
						String instanceToastText = message.getData().getString("message");
						Toast.makeText(GameActivity.instance , instanceToastText , Toast.LENGTH_LONG).show();
						break;

					case 2:
						String exitText = message.getData().getString("message");
						new AlertDialog.Builder(GameActivity.instance).setCancelable(false).setTitle("提示").setMessage(exitText).setPositiveButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								GameActivity.exitGame();
							}
						}).show();
						break;

					case 3:
						String certifyText = message.getData().getString("message");
						new AlertDialog.Builder(GameActivity.instance).setCancelable(false).setTitle("提示").setMessage(certifyText).setPositiveButton("认证" , new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog , int which) {
								// Only sets the flags; opening the certification screen is done by
								// message code 4.
								CertificationActivity.allowCertify = false;
								CertificationActivity.certifyRequested = true;
				            }
						}).setNegativeButton("退出" , new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog , int which) {
								GameActivity.exitGame();
				            }
						}).show();
						break;

					case 4:
						Intent intent = new Intent(GameActivity.instance , CertificationActivity.class);
						GameActivity.instance.startActivity(intent);
						break;
					case 5:
						AlertDialog.Builder dialog = new AlertDialog.Builder(GameActivity.this).setTitle("提示").setMessage("您未满十八岁，暂时无法登录游戏").setPositiveButton("确定" , new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog , int which) {
								GameActivity.exitGame();
				            }
						});
						dialog.setCancelable(false);
						dialog.show();
						break;
				}

			}

		};
		// 6 is SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN.
		this.getWindow().getDecorView().setSystemUiVisibility(6);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (!initialized) {
			initialized = true;
			// Width is the display's reported width, while height comes from getRealSize, the full
			// physical size.
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Point point = new Point();
			windowManager.getDefaultDisplay().getRealSize(point);
			screenHeight = point.y;
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionCode = packageInfo.versionCode;
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException ex) {
				ex.printStackTrace();
			}
			Rect bounds = new Rect(0, 0, screenWidth, screenHeight);
			rootLayout = new FrameLayout(this);
			gameView = new GameView(this);
			gameInput = new Launcher();
			// The GameView is the first child; removeChild and removeView do nothing while it is
			// the only child, and clearViews keeps it.
			rootLayout.addView(gameView);
			setContentView(rootLayout);
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed so the system volume does not change.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		}
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog texts go through GameMain.soundBank's map when it is set, else the
			// literals are used.
			CharMapper mapper = GameMain.soundBank;
			String title = "提示";
			String text = "是否退出游戏";
			String confirm = "确定";
			String cancel = "取消";
			if (mapper != null) {
				title = mapper.map("提示");
				text = mapper.map("是否退出游戏");
				confirm = mapper.map("确定");
				cancel = mapper.map("取消");
			}
			new AlertDialog.Builder(instance).setTitle(title).setMessage(text).setPositiveButton(confirm , new ExitClickListener())
					.setNegativeButton(cancel , new NoopClickListener()).show();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		// Without a view or its mouse, keys are left unhandled.
		if (gameView == null) {
			return false;
		}
		if (gameView.getMouse() == null) {
			return false;
		}
		// By Android key code: 11, 7, 12, 13, 9 and 15 are the digit keys 4, 0, 5, 6, 2 and 8, 0
		// is KEYCODE_UNKNOWN, and 23 is DPAD_CENTER, which presses the pointer at the mouse
		// position scaled by GameView.scaleX and scaleY. Each direction sets mouse.button to a
		// value from 1 to 4.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DEL : gameView.graphics.keyPressed(8192); break;
		case 11 : gameView.graphics.keyPressed(262144); break;
		case 7 : gameView.graphics.keyPressed(512); break;
		case 0 : gameView.graphics.keyPressed(4096); break;
		case 24 : gameView.graphics.keyPressed(keyCode); break;
		case 25 : gameView.graphics.keyPressed(keyCode); break;
		case 23 : gameView.getMouse().pressed = true; gameView.graphics.pointerPressed((int)(gameView.getMouse().x * GameView.scaleX) , (int)(gameView.getMouse().y * GameView.scaleY)); break;		
		case 12 : gameView.graphics.keyPressed(32768); break;
		case 13 : gameView.graphics.keyPressed(524288); break;
		case 9 : gameView.graphics.keyPressed(65536); break;
		case 15 : gameView.graphics.keyPressed(131072); break;
		case KeyEvent.KEYCODE_DPAD_UP : gameView.getMouse().button = 1; break;
		case KeyEvent.KEYCODE_DPAD_DOWN : gameView.getMouse().button = 2; break;
		case KeyEvent.KEYCODE_DPAD_LEFT : gameView.getMouse().button = 3; break;
		case KeyEvent.KEYCODE_DPAD_RIGHT : gameView.getMouse().button = 4; break;
		}
		
		// After DPAD_CENTER sets pressed, a drag at the same scaled point is also sent.
		if (gameView.getMouse().pressed) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				gameView.graphics.pointerDragged((int)(gameView.getMouse().x * GameView.scaleX) , (int)(gameView.getMouse().y * GameView.scaleY));
			}		
		}
		
		// Every other key is reported as handled too.
		return true;
	}

	public boolean onKeyUp(int keyCode , KeyEvent event) {
		// Back returns false without calling super, so Activity's default back action does not
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		if (gameView == null) {
			return false;
		}
		if (gameView.getMouse() == null) {
			return false;
		}
		// Mirrors onKeyDown; volume keys reach here and pass their own key code, and each
		// direction resets mouse.button to 0.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DEL : gameView.graphics.keyReleased(8192); break;
		case 11 : gameView.graphics.keyReleased(262144); break;
		case 7 : gameView.graphics.keyReleased(512); break;
		case 0 : gameView.graphics.keyReleased(4096); break;
		case 24 : gameView.graphics.keyReleased(keyCode); break;
		case 25 : gameView.graphics.keyReleased(keyCode); break;
		case 12 : gameView.graphics.keyReleased(32768); break;
		case 13 : gameView.graphics.keyReleased(524288); break;
		case 9 : gameView.graphics.keyReleased(65536); break;
		case 15 : gameView.graphics.keyReleased(131072); break;
		case 23 : gameView.graphics.pointerReleased((int)(gameView.getMouse().x * GameView.scaleX) , (int)(gameView.getMouse().y * GameView.scaleY)); break;		
		case KeyEvent.KEYCODE_DPAD_UP : gameView.getMouse().button = 0; break;
		case KeyEvent.KEYCODE_DPAD_DOWN : gameView.getMouse().button = 0; break;
		case KeyEvent.KEYCODE_DPAD_LEFT : gameView.getMouse().button = 0; break;
		case KeyEvent.KEYCODE_DPAD_RIGHT : gameView.getMouse().button = 0; break;
		}
		// Every release that gets this far adds an empty entry and clears the pressed flag.
		addMessage("");
		gameView.getMouse().pressed = false;
		
		return true;
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		getApplication();
	}

	public void onPause() {
		super.onPause();
		// The player is stopped, released and nulled, and contentAttached is cleared so the next
		// start or resume rebuilds.
		if (MusicPlayer.player != null) {
			MusicPlayer.player.stop();
			MusicPlayer.player.reset();
			MusicPlayer.player.release();
			MusicPlayer.player = null;
		}
		contentAttached = false;
	}

	public void onResume() {
		super.onResume();
		if (!contentAttached) {
			// Design dimensions are truncated to int before starting input.
			gameInput.start((int)GameView.designWidth , (int)GameView.designHeight , true);
			gameView.getGraphics().clearState();
			setContentView(rootLayout);
			MusicPlayer.playMusic(-1);
			contentAttached = true;
		}
	}

	public void onRestart() {
		super.onRestart();
		if (!contentAttached) {
			gameInput.start((int)GameView.designWidth , (int)GameView.designHeight , true);
			gameView.getGraphics().clearState();
			setContentView(rootLayout);
			MusicPlayer.playMusic(-1);
			contentAttached = true;
		}
	}

	public void onStart() {
		super.onStart();
		if (!contentAttached) {
			gameInput.start((int)GameView.designWidth , (int)GameView.designHeight , true);
			gameView.getGraphics().clearState();
			setContentView(rootLayout);
			MusicPlayer.playMusic(-1);
			contentAttached = true;
		}
	}

	public void onStop() {
		super.onStop();
		// Replacing the content with a blank view detaches rootLayout until a start or resume sets
		// it again.
		setContentView(new BlankView(this));
	}

	public class BlankView extends View {
		public BlankView(Context context) {
			super(context);
		}
	}

	public static void log(String message) {
		if (message == null) {
			return;
		}
		Log.i("moveber",message);
	}

	public static void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
		instance.startActivity(intent);
	}

	public static InputStream openAsset(String name) throws IOException {
		AssetManager assets = instance.getAssets();
		// A leading slash is dropped, so "/img/a.png" opens "img/a.png"; an empty name throws
		// StringIndexOutOfBoundsException.
		if (name != null && name.charAt(0) == '/') {
			name = name.substring(1, name.length());
		}
		return assets.open(name);
	}

	public static void addMessage(String message) {
		if (messages == null) {
			messages = new Vector();
		}
		// Example: with GameCanvas.screenHeight 800 the cap is 40, so the 41st add clears the list
		// and leaves one entry.
		if (messages.size() >= (GameCanvas.screenHeight / 20)) {
			messages.removeAllElements();
		}
		messages.addElement(message);
	}

	public static void exitGame() {
		// Finishes the activity, then kills this process.
		instance.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public static void addView(View view) {
		// A view that is already a child is not added twice.
		if (rootLayout.indexOfChild(view) == -1) {
			rootLayout.addView(view);
		}
	}

	public static void removeChild(int location) {
		// Nothing is removed while only one child remains.
		if (rootLayout.getChildCount() < 2) {
			return;
		}
		rootLayout.removeViewAt(location);
	}

	public static void removeView(View view) {
		if (rootLayout.getChildCount() < 2) {
			return;
		}
		rootLayout.removeView(view);
	}

	public static void clearViews() {
		int childCount = rootLayout.getChildCount();
		// remove from the end so the remaining indices stay valid; the first child is kept
		for (int i = childCount - 1; i >= 1; i--) {
			rootLayout.removeViewAt(i);
		}
	}

	/**
	 * Null until the first onCreate; postMessage before then throws NullPointerException.
	 */
	public static Handler messageHandler;

	/**
	 * Callable from any thread; message.what selects the action in messageHandler's switch.
	 */
	public static void postMessage(int what , String key , String value) {
		Message message = new Message();
		message.what = what;
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		message.setData(bundle);
		messageHandler.sendMessage(message);
	}

	public static ConnectTask getGame() {
		return game;
	}
}
