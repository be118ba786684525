package app.craft;

import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

/**
 * The function bar's create tab (FunctionBarPanel.createEvent), opened on a formula when a tab is
 * given (CareerScreen's craft button). The tree holds no crafting requests, so it shows its title
 * in the panel and reports itself loaded at once.
 */
public class CraftScreen extends Widget implements Screen {
	public ScreenEventConnect parent;
	public int formula;
	public GameImage title;

	public CraftScreen(ScreenEventConnect parent, int x, int y, int width, int height, int anchor) {
		this(parent, x, y, width, height, anchor, 0);
	}

	public CraftScreen(ScreenEventConnect parent, int x, int y, int width, int height, int anchor, int formula) {
		setBounds(x, y, width, height, anchor);
		this.parent = parent;
		this.formula = formula;
		title = loadImage("screen_title_create_larger.png", 5);
	}

	public boolean finish() {
		return true;
	}

	public void paint(BitmapGraphics g) {
		g.drawImageAnchored(title, getLeft() + 128, getTop() + 54, 3);
	}

	public void pointerPressed(int x, int y) {
	}

	public void pointerDragged(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
	}
}
