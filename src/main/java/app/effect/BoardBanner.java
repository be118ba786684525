/*
 * Title banner fixed near the top of the screen. The constructor loads four images (the middle one
 * twice), lays them edge to edge and centres the row horizontally, and paint draws them with the
 * title over them. It has no animation: run does nothing, isEnd is always false, and paint ignores
 * the camera offsets, so the banner stays put until its owner removes it.
 */
package app.effect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import game.GameCanvas;

public class BoardBanner implements EffectConnect, ShowConnect{
	/**
	 * The constructor reads this to place the pieces, and paint reads it for the title, so
	 * changing it later moves only the title.
	 */
	public int top = 15;
	public String title;
	public BoardPiece[] p;
	public class BoardPiece{
		public GameImage image;
		public int left;
		public int top;


		public BoardPiece(GameImage image, int left, int top){
			this.image = image;
			this.left = left;
			this.top = top;
		}
	}
	public BoardBanner(ArchiveReader reader, String title){
		this.title = title;
		GameImage[] images = new GameImage[4];
		images[0] = reader.getEntry("board0.png");
		images[1] =  reader.getEntry("board1.png");
		images[2] = reader.getEntry("board1.png");
		images[3] = reader.getEntry("board2.png");
		int bannerWidth = 0;
		for (int i = 0; i < 4; i++) {
			bannerWidth += images[i].width;
		}
		// Half the screen width minus half the total width, e.g. widths 20+30+30+20 = 100 on a
		// 240-wide screen give left 70 and pieces at 70, 90, 120 and 150.
		int left = (GameCanvas.screenWidth >> 1) - (bannerWidth >> 1);
		p = new BoardPiece[4];
		int off = 0;
		for (int i = 0; i < p.length; i++) {
			p[i] = new BoardPiece(images[i], left + off, top);
			off += images[i].width;
		}
		
	}
	@Override
	public int getX() {
		return 0;
	}

	@Override
	public int getY() {
		return 0;
	}

	@Override
	public void setX(int x) {
		
	}

	@Override
	public void setY(int y) {
		
	}

	@Override
	public byte getFrame() {
		return 0;
	}

	@Override
	public byte getType() {
		return 0;
	}

	@Override
	public void setFrame(byte frame) {
		
	}

	@Override
	public void setAddEffect(byte ae) {
		
	}

	@Override
	public void addEffect(byte ae) {
		
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void setSpeed(int speed) {
		
	}

	@Override
	public void setAngle(int angle) {
		
	}

	@Override
	public void setRoleDirect(byte dir) {
		
	}

	@Override
	public void setTurn(byte turn) {
		
	}

	@Override
	public void run() {
		
	}

	@Override
	public int getCenterX() {
		return 0;
	}

	@Override
	public int getCenterY() {
		return 0;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public boolean isEnd() {
		return false;
	}

	@Override
	public int getSortY() {
		return 0;
	}

	@Override
	public void setSortY(int y) {
		
	}

	@Override
	public void setAnchor(int anchor) {
		
	}

	@Override
	public void paint(BitmapGraphics g, int xOffset, int yOffset) {
		for (int i = 0; i < p.length; i++) {
			g.drawImageAnchored(p[i].image, p[i].left, p[i].top, 20);
		}
		// The title is drawn in black at the screen's mid x, 4 pixels below top.
		g.setColor(0x000000);
		g.drawString(title, GameCanvas.screenWidth >> 1, top + 4, 17);
		
	}

}
