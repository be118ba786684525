package game;

import app.loading.GameMain;
import ysj.main.GameActivity;

/**
 * The MIDlet: the first start builds the game and hands it to the view, then starts the loop;
 * later starts resume it.
 */
public class Launcher {
	public GameMain main;

	public void start(int width, int height, boolean fullScreen) {
		if (this.main == null) {
			GameCanvas.screenWidth = (short) width;
			GameCanvas.screenHeight = (short) height;
			this.main = new GameMain();
			GameActivity.gameView.setGraphics(this.main);
			this.main.startLoop();
		} else {
			this.main.showNotify();
		}
	}
}
