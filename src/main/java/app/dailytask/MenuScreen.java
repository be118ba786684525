/*
 * Builds a menu overlay for a role: two translucent black screen-wide bars, a grey label, an inner
 * text panel and a queue of string items that pollItem drains from the front. The constructor
 * sizes everything to the screen width, hides the team HUD and moves state from 0 to 1.
 */
package app.dailytask;

import game.battle2.RoleSprite;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import ui.frame.ShapeWidget;
import ui.frame.Widget;
import app.graphics.BitmapGraphics;
import app.minimap.TeamHud;

import java.util.Vector;

public class MenuScreen {

	public byte state = 0;

	// Model
	public RoleSprite host;
	public int width;

	// View
	public boolean visible, dirty;
	public ShapeWidget topBar;
	public ShapeWidget bottomBar;
	public RichText label;
	public TextPanel input;

	public Vector items;

	public MenuScreen(RoleSprite role) {
		host = role;
		// 0xd8000000 is ARGB with alpha 0xd8 (216 of 255), so each 72-pixel bar is black at about
		// 85% opacity.
		topBar = new ShapeWidget(GameCanvas.screenWidth, 72, 0xd8000000);
		bottomBar = new ShapeWidget(GameCanvas.screenWidth, 72, 0xd8000000);

		label = new RichText(UiHelper.font24Plain, "", GameCanvas.screenWidth - 80, 8);
		label.baseColor = 0xcccccc;
		input = new TextPanel(GameCanvas.screenWidth - 80);
		items = new Vector();
		TeamHud.visible = false;
		state = 1;

	}

	public class TextPanel extends Widget {

		public TextPanel(int maxWidth) {
			this.maxWidth = maxWidth;
		}

		public RichText textLabel;
		public char[] chars;
		public int offset;
		public byte kind;
		public boolean pressed;
		public boolean locked;
		public long stamp;
		public int maxWidth;
		public int color = 0xffffff;

		/**
		 * Bounds come from a label holding the full text s, and then the label text is set to "".
		 * chars still keeps all of s.
		 */
		public void setText(String s) {
			chars = s.toCharArray();

			textLabel = new RichText(UiHelper.font24Plain, s, maxWidth, 8);
			setBounds(this.posX, this.posY, textLabel.width3, textLabel.height3, this.anchor);
			color = 0xffffff;

			textLabel.setTextAndWidth("", maxWidth);
			textLabel.baseColor = color;
			offset = 0;
			pressed = false;
		}

		@Override
		public void paint(BitmapGraphics g) {
			if (textLabel != null) {
				textLabel.position(this.getLeft(), this.getTop(), 20);

				textLabel.baseColor = color;
				textLabel.paint(g);
			}
		}
	}

	/**
	 * Returns and removes the oldest item, or "" if the queue is empty. A non-String element would
	 * make the cast throw.
	 */
	public final String pollItem() {
		if (items.isEmpty()) {
			return "";
		}
		String item = (String) items.firstElement();
		items.remove(item);
		return item;
	}
}
