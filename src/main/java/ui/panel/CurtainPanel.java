/*
 * Panel painting a curtain image tiled to 960 pixels wide, drawn from the panel's top-left corner.
 * The no-argument constructor centres it on screen at screen width, while the other uses width 960
 * at the given position.
 */
package ui.panel;

import app.graphics.BitmapGraphics;
import game.GameCanvas;
import ui.frame.TiledImage;
import ui.frame.Widget;

public class CurtainPanel extends Widget {

	public TiledImage curtain;
	
	public CurtainPanel(int x, int y, int anchor) {
		super();
		final int curtainWidth = 960;
		curtain = new TiledImage(loadImage("curtain.png", 5), curtainWidth);

		final int height = curtain.height3;
		this.posX = x;
		this.posY = y;
		this.width3 = curtainWidth;
		this.height3 = height;
		this.anchor = anchor;

	}
	
	
	public CurtainPanel() {
		super();
		curtain = new TiledImage(loadImage("curtain.png", 5), 960);

		final int height = curtain.height3;
		// The bounds take the screen width while the tiled image stays 960 pixels wide.
		setBounds(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, GameCanvas.screenWidth,
			height, 3);
	}

	public void paint(BitmapGraphics g) {
		curtain.position(this.getLeft(), this.getTop(), 20);
		curtain.paint(g);
	}

}
