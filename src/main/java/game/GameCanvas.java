package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import app.graphics.GameScreen;
import app.net.SocketClient;
import engineModule.CanvasConnect;
import torleNia.FlipConnect;
import ysj.main.GameActivity;

/**
 * The canvas: screen metrics and drawing helpers shared by every screen, and the game loop. Each
 * tick hands the queued server replies to their handlers (under the screens' lock, so that no reply
 * is painted half-applied), runs the overlay, updates the screens and asks the view to redraw;
 * painting itself happens on the UI thread.
 */
public abstract class GameCanvas extends GameScreen implements Runnable {
	public static short screenWidth;
	public static short screenHeight;
	public static Font font;
	public static byte fontHeight;
	public static byte actionMode;
	public static int frameInterval = 50;
	public static FlipConnect flipper;
	public static CanvasConnect overlayScreen;
	/** Socket clients whose queued replies each tick dispatches. */
	public static Vector updaters = new Vector();
	/** Thousandths: game coordinates are screen pixels * 1000 / scale. */
	public static short pointerScaleX = 1000;
	public static short pointerScaleY = 1000;
	public static int keyState;
	public Thread loop;
	public boolean running;

	public static void log(String message) {
		GameActivity.log(message);
	}

	public synchronized void startLoop() {
		if (this.loop == null) {
			this.running = true;
			this.loop = new Thread(this, "game-loop");
			this.loop.start();
		}
	}

	public void run() {
		while (this.running) {
			long start = System.currentTimeMillis();
			try {
				synchronized (ScreenManager.lock) {
					for (int i = 0; i < updaters.size(); i++) {
						((SocketClient) updaters.elementAt(i)).dispatchPending();
					}
				}
				if (overlayScreen != null) {
					overlayScreen.run();
				}
				update();
				refresh();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			long wait = frameInterval - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 1 ? wait : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** One tick of the screens, on the loop thread. */
	public abstract void update();

	public void hideNotify() {
	}

	public void showNotify() {
	}
}
