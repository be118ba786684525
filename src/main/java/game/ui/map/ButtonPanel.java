/*
 * Lays out action buttons in a grid of three columns, filling each row from right to left, and
 * routes taps to them. The locate button is present from construction, and the battle button is
 * added or removed on demand. A press marks only the first button under the pointer, and the
 * release runs the action of each marked button still under it.
 */
package game.ui.map;

import HD.ui.map.uiinterface.UIConnect;

import app.graphics.BitmapGraphics;

import ui.button.ActionButton;

import ui.frame.Widget;

import java.util.Vector;

public class ButtonPanel extends Widget implements UIConnect {
	public Vector<ActionButton> buttons;
	public int columns;
	public SimpleBattleButton battleButton;

	public ButtonPanel(int centerX, int centerY, int align) {
		this.buttons = new Vector<>();

		this.buttons.add(new LocateButton());

		// The size is computed once, from the button count at this point: one button gives 48 by
		// 48 (one column, one row). Buttons added later do not change it, but contains tests each
		// button on its own.
		int panelWidth = Math.min(144, this.buttons.size() * 48);
		this.columns = 3;
		int panelHeight = this.buttons.size() / this.columns;
		if (this.buttons.size() % this.columns != 0)
			panelHeight++;
		panelHeight *= 48;

		this.posX = centerX;
		this.posY = centerY;
		this.width3 = panelWidth;
		this.height3 = panelHeight;
		this.anchor = align;
	}

	public void addBattleButton() {
		if (this.battleButton == null) {
			this.battleButton = new SimpleBattleButton();
			this.buttons.add(this.battleButton);
		}
	}

	public void removeBattleButton() {
		if (this.battleButton != null) {
			this.buttons.remove(this.battleButton);
			this.battleButton = null;
		}
	}

	@Override
	public boolean contains(int x, int y) {
		for (int i = 0; i < this.buttons.size(); i++) {
			if (((ActionButton) this.buttons.elementAt(i)).contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void paint(BitmapGraphics gc) {
		for (int i = 0; i < this.buttons.size(); i++) {
			ActionButton button = (ActionButton) this.buttons.elementAt(i);

			// Button i sits in column i % 3, counted leftwards from the right edge, and in row i /
			// 3; for i = 4 that is x = right - 72, y = top + 72.
			int x = getRight() - 24 - i % this.columns * 48;
			int y = getTop() + 24;
			button.position(x, y + i / this.columns * 48, 3);
			button.paint(gc);
		}
	}

	@Override
	public void pointerPressed(int x, int y) {
		for (int i = 0; i < this.buttons.size(); i++) {
			ActionButton button = (ActionButton) this.buttons.elementAt(i);
			if (button.contains(x, y)) {
				button.push(true);
				break;
			}
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		for (int i = 0; i < this.buttons.size(); i++) {
			ActionButton button = (ActionButton) this.buttons.elementAt(i);
			if ((button.pressed) && (button.contains(x, y)))
				button.action();
			button.push(false);
		}
	}
}
