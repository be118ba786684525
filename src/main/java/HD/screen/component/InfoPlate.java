/*
 * Draws a framed panel: a background plate, a 48-pixel translucent title strip with a row of
 * function buttons near its right end, and optional title, central, bottom-right and bottom-left
 * content. Every paint places each part relative to the plate, so moving the panel moves all of
 * it. A pointer press goes only to the first part that contains the point; releases and drags go
 * to every part. Setting a close listener puts a close button at the front of the button row, and
 * clearing the panel frees all the images it holds.
 */
package HD.screen.component;

import HD.connect.EventConnect;
import HD.ui.FunctionButtonArea;
import HD.ui.object.button.JButton;

import JObject.ImageObject;
import JObject.JObject_2;
import JObject.RgbObject;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.OutMedia;

public class InfoPlate extends JObject_2 {

	private Background plate;
	private ImageObject bottomBg;
	public RgbObject titleBg;
	private FunctionButtonArea btnArea;
	private EventConnect event;
	private JObject_2 bottom, lbottom, title, context;
	private CloseBtn closeBtn;

	public InfoPlate(int plate) {
		this(0, 0, plate, TOP | LEFT);
	}

	/**
	 * The plate is built first because the panel size, the strip width (plate width minus 2) and
	 * the button row height (the strip's 48) all come from it.
	 */
	public InfoPlate(int x, int y, int plate, int anchor) {
		this.plate = new Background(plate);
		// semi-transparent black title strip
		titleBg = new RgbObject(this.plate.getWidth() - 2, 48, 0xE5000000);
		btnArea = new FunctionButtonArea(titleBg.getHeight());
		initialization(x, y, this.plate.getWidth(), this.plate.getHeight(), anchor);
	}

	public InfoPlate(Image img, int plate) {
		this(img, 0, 0, plate, TOP | LEFT);
	}

	public InfoPlate(Image img, int x, int y, int plate, int anchor) {
		this.plate = new Background(img, plate);
		titleBg = new RgbObject(this.plate.getWidth() - 2, 48, 0xE5000000);
		btnArea = new FunctionButtonArea(titleBg.getHeight());
		initialization(x, y, this.plate.getWidth(), this.plate.getHeight(), anchor);
	}

	public InfoPlate(int width, int height) {
		this(0, 0, width, height, TOP | LEFT);
	}

	public InfoPlate(int x, int y, int width, int height, int anchor) {
		this.plate = new Background(width, height);
		titleBg = new RgbObject(this.plate.getWidth() - 2, 48, 0xE5000000);
		btnArea = new FunctionButtonArea(titleBg.getHeight());
		initialization(x, y, this.plate.getWidth(), this.plate.getHeight(), anchor);
	}

	/**
	 * Builds a new plate at the panel's current size and a new title strip to match its width. The
	 * button row is kept, and its height still matches because the strip stays 48 high.
	 */
	public void setBgImage(Image img) {
		if (this.plate != null) {
			this.plate.clear();
			this.plate = null;
		}
		plate = new Background(img, getWidth(), getHeight());
		titleBg = new RgbObject(this.plate.getWidth() - 2, 48, 0xE5000000);
	}

	public void setLine(Image img) {
		this.plate.setLine(img);
	}

	public void setTitle(JObject_2 title) {
		this.title = title;
	}

	public void setContext(JObject_2 context) {
		this.context = context;
	}

	/**
	 * Setting the bottom strip image also moves the central content, because paint centres it
	 * above this strip's top rather than the plate bottom.
	 */
	public void setBottomContext(JObject_2 bottom) {
		bottomBg = new ImageObject(getImage("strip7.png", 5));
		this.bottom = bottom;
	}

	public void setBottomContext(JObject_2 bottom, Image bg) {
		bottomBg = new ImageObject(bg);
		this.bottom = bottom;
	}

	public void setLeftBottomContext(JObject_2 lbottom) {
		this.lbottom = lbottom;
	}

	/**
	 * The close button is made once and reused. It is inserted at index 0 only when it is not
	 * already in the button row, so repeated calls never add a second copy. Each call replaces the
	 * listener.
	 */
	public void setOnCloseListener(EventConnect listener) {
		event = listener;
		if (closeBtn == null) {
			insertElementAt(closeBtn = new CloseBtn(), 0);
		} else if (btnArea.indexOf(closeBtn) == -1) {
			insertElementAt(closeBtn, 0);
		}
	}

	/**
	 * Parts are drawn back to front, and the title strip, buttons and title come last so they
	 * cover any content that reaches into the top. The strip's top sits 24 pixels below the
	 * plate's top.
	 */
	public void paint(Graphics g) {
		plate.position(getMiddleX(), getMiddleY(), VCENTER | HCENTER);
		plate.paint(g);
		titleBg.position(plate.getLeft(), plate.getTop() + 24, TOP | LEFT);
		btnArea.position(titleBg.getRight() - 24, titleBg.getMiddleY(), VCENTER | RIGHT);
		if (bottom != null) {
			bottomBg.position(plate.getRight(), plate.getBottom() - 8, BOTTOM | RIGHT);
			bottomBg.paint(g);
			bottom.position(bottomBg.getMiddleX(), bottomBg.getMiddleY(), VCENTER | HCENTER);
			bottom.paint(g);
		}
		if (context != null) {
			// The content is centred between the strip bottom and the bottom strip top, or the
			// plate bottom if there is no bottom strip. The shift applies to the whole difference.
			// For example, strip bottom 72 and bottom strip top 372 give 72 + (300 >> 1) = 222.
			context.position(plate.getMiddleX(), titleBg.getBottom()
					+ ((bottomBg != null ? bottomBg.getTop() : plate.getBottom()) - titleBg.getBottom() >> 1),
					VCENTER | HCENTER);
			context.paint(g);
		}
		if (lbottom != null) {
			lbottom.position(getLeft() + 24, plate.getBottom() - 8, BOTTOM | LEFT);
			lbottom.paint(g);
		}
		titleBg.paint(g);
		btnArea.paint(g);
		if (title != null) {
			title.position(titleBg.getLeft() + 24, titleBg.getMiddleY(), VCENTER | LEFT);
			title.paint(g);
		}
	}

	/**
	 * Buttons are tested first, so they win over a title or content that overlaps them. Parts that
	 * are null are skipped.
	 */
	public void pointerPressed(int x, int y) {
		if (btnArea != null && btnArea.contains(x, y)) {
			btnArea.pointerPressed(x, y);
		} else if (title != null && title.contains(x, y)) {
			title.pointerPressed(x, y);
		} else if (bottom != null && bottom.contains(x, y)) {
			bottom.pointerPressed(x, y);
		} else if (lbottom != null && lbottom.contains(x, y)) {
			lbottom.pointerPressed(x, y);
		} else if (context != null && context.contains(x, y)) {
			context.pointerPressed(x, y);
		}
	}

	/**
	 * Every part gets the release whatever the position, so a part that took the press can finish
	 * it even if the pointer moved off.
	 */
	public void pointerReleased(int x, int y) {
		if (btnArea != null) {
			btnArea.pointerReleased(x, y);
		}
		if (context != null) {
			context.pointerReleased(x, y);
		}
		if (title != null) {
			title.pointerReleased(x, y);
		}
		if (bottom != null) {
			bottom.pointerReleased(x, y);
		}
		if (lbottom != null) {
			lbottom.pointerReleased(x, y);
		}
	}

	public void pointerDragged(int x, int y) {
		if (btnArea != null) {
			btnArea.pointerDragged(x, y);
		}
		if (context != null) {
			context.pointerDragged(x, y);
		}
		if (title != null) {
			title.pointerDragged(x, y);
		}
		if (bottom != null) {
			bottom.pointerDragged(x, y);
		}
		if (lbottom != null) {
			lbottom.pointerDragged(x, y);
		}
	}

	/**
	 * Clears each image still held, then asks for garbage collection.
	 */
	protected void released() {
		if (bottomBg != null)
			bottomBg.clear();
		if (plate != null)
			plate.clear();
		if (titleBg != null)
			titleBg.clear();
		if (btnArea != null) {
			btnArea.clear();
		}
		if (title != null) {
			title.clear();
		}
		if (context != null) {
			context.clear();
		}
		if (bottom != null) {
			bottom.clear();
		}
		if (lbottom != null) {
			lbottom.clear();
		}
		System.gc();
	}

	public void addFunctionBtn(JButton button) {
		btnArea.addButton(button);
	}

	public void insertElementAt(JButton button, int index) {
		btnArea.insertElementAt(button, index);
	}

	public void removeFunctionBtn(JButton button) {
		btnArea.removeButton(button);
	}

	public void removeAllButtons() {
		btnArea.removeAllButtons();
	}

	/**
	 * Plays a sound effect, then calls whatever listener is set at click time, so a later
	 * setOnCloseListener call takes effect.
	 */
	private class CloseBtn extends GlassButton {

		public void action() {
			OutMedia.playVoice((byte) 3, 1);
			if (event != null) {
				event.action();
			}
		}

		public Image getWordImage() {
			return getImage("word_close.png", 7);
		}

	}
}
