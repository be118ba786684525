package ui.button.state;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.GameCanvas;
import ui.button.ActionButton;
import ui.tiles.TiledBox;

public abstract class IconButton extends ActionButton {
	public TiledBox icon;

	/**
	 * The constructor calls createIcon(), so overrides run before subclass field initialisers and
	 * must not rely on them.
	 */
	public IconButton(int x, int y, int width, int height, int anchor) {
		this.posX = x;
		this.posY = y;
		this.width3 = width;
		this.height3 = height;
		this.anchor = anchor;

		icon = new TiledBox(createIcon(), 0, 0, width, height, 20);
		icon.mode = anchor;
	}

	public void paint(BitmapGraphics g) {
		if (pressed) {
			// While pressed, draws the bare icon image with transform 4 instead of painting the
			// box.
			GameCanvas.flipper.drawImage(g, icon.image, getLeft(), getTop(), 4);
		}
		else {
			icon.position(getLeft(), getTop(), 20);
			icon.paint(g);
		}
	}

	public abstract GameImage createIcon();

}
