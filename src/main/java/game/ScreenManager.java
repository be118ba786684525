package game;

import java.util.Vector;

import app.graphics.BitmapGraphics;

/**
 * The screen stack: the bottom screen is the scene, those above it its dialogs. Screens pushed from
 * any thread are attached by the loop (onLoaded) before they are painted; input goes to the top one,
 * under the same lock as the updates and the painting.
 */
public class ScreenManager extends GameCanvas {
	public static final Object lock = new Object();
	public static Vector screens = new Vector();
	public static Vector attaching = new Vector();
	/** The tip layer (TipManager's): painted over the stack, never given input. */
	public static Screen2 overlay;

	public ScreenManager(Screen2 root) {
		setRoot(root);
	}

	public static void pushScreen(Screen2 screen) {
		synchronized (lock) {
			if (screen == null) {
				// null closes the top dialog; the scene at the bottom stays, also while it is attaching.
				if (attaching.size() > (screens.isEmpty() ? 1 : 0)) {
					release((Screen2) attaching.lastElement());
				} else if (screens.size() > 1) {
					release((Screen2) screens.lastElement());
				}
				return;
			}
			if (!screens.contains(screen) && !attaching.contains(screen)) {
				attaching.addElement(screen);
			}
		}
	}

	public static void removeScreen(Screen2 screen) {
		synchronized (lock) {
			if (screens.contains(screen) || attaching.contains(screen)) {
				release(screen);
			}
		}
	}

	public static void setRoot(Screen2 screen) {
		synchronized (lock) {
			while (attaching.size() > 0) {
				release((Screen2) attaching.lastElement());
			}
			while (screens.size() > 0) {
				release((Screen2) screens.lastElement());
			}
			attaching.addElement(screen);
		}
	}

	/** The game starts over (after GameReset) at this screen: no screen of the reset game stays under it. */
	public static void replaceTop(Screen2 screen) {
		setRoot(screen);
	}

	private static void release(Screen2 screen) {
		attaching.removeElement(screen);
		screens.removeElement(screen);
		screen.onRemoved();
	}

	public static void setOverlay(Screen2 screen) {
		overlay = screen;
	}

	public static Screen2 getTop() {
		synchronized (lock) {
			return screens.isEmpty() ? null : (Screen2) screens.lastElement();
		}
	}

	public void update() {
		synchronized (lock) {
			while (attaching.size() > 0) {
				Screen2 screen = (Screen2) attaching.firstElement();
				attaching.removeElementAt(0);
				screen.onLoaded();
				screens.addElement(screen);
			}
			for (int i = 0; i < screens.size(); i++) {
				((Screen2) screens.elementAt(i)).onUpdate();
			}
		}
	}

	public void paint(BitmapGraphics g) {
		synchronized (lock) {
			for (int i = 0; i < screens.size(); i++) {
				((Screen2) screens.elementAt(i)).onPaint(g);
			}
			if (overlay != null) {
				overlay.onPaint(g);
			}
		}
		if (overlayScreen != null) {
			overlayScreen.paint(g);
		}
	}

	public void keyPressed(int key) {
		synchronized (lock) {
			Screen2 top = getTop();
			if (top != null) {
				top.onKeyPressed(key);
			}
		}
	}

	public void keyReleased(int key) {
		synchronized (lock) {
			Screen2 top = getTop();
			if (top != null) {
				top.onKeyReleased(key);
			}
		}
	}

	public void pointerPressed(int x, int y) {
		synchronized (lock) {
			Screen2 top = getTop();
			if (top != null) {
				top.onPointerPressed(x * 1000 / pointerScaleX, y * 1000 / pointerScaleY);
			}
		}
	}

	public void pointerDragged(int x, int y) {
		synchronized (lock) {
			Screen2 top = getTop();
			if (top != null) {
				top.onPointerDragged(x * 1000 / pointerScaleX, y * 1000 / pointerScaleY);
			}
		}
	}

	public void pointerReleased(int x, int y) {
		synchronized (lock) {
			Screen2 top = getTop();
			if (top != null) {
				top.onPointerReleased(x * 1000 / pointerScaleX, y * 1000 / pointerScaleY);
			}
		}
	}

	public void clearState() {
		keyState = 0;
	}
}
