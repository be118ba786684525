/*
 * Draws a two-sided battle board: a frame 48 pixels wider than the screen and 192 high, a line
 * panel and a versus image stacked on the frame's centre, and two entry rows placed 128 pixels
 * either side of the widget's centre. Callers fill the rows' entries, and paint recomputes every
 * position from the current middle, so moving the widget moves all parts with it.
 */
package game.battle;

import app.battle.ui.FlyingLinePanel;
import app.battle.ui.ItemRow;
import app.battle.ui.SelectionFrame;
import app.graphics.BitmapGraphics;
import game.GameCanvas;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class BattlePanel extends Widget {
	//屏幕布局组件
	public SelectionFrame board;
	public ItemRow leftButton;
	public ItemRow rightButton;
	public TransformedImageItem versusIcon;
	public FlyingLinePanel progressBar;

	public BattlePanel() {
		this.board = new SelectionFrame(GameCanvas.screenWidth+48, 192, -1089400559);

		this.leftButton = new ItemRow((byte) 0);
		this.rightButton = new ItemRow((byte) 1);

		this.versusIcon = new TransformedImageItem(loadImage("vs.png", 12));

		this.progressBar = new FlyingLinePanel(this.board.width3, this.board.height3);

		// The widget takes the frame's size, so the middle used in paint matches the frame's
		// footprint.
		setBounds(this.posX, this.posY, this.board.width3, this.board.height3, this.anchor);
	}

	@Override
	public void paint(BitmapGraphics g) {
		this.board.position(getMiddleX(), getMiddleY(), 3);
		this.board.paint(g);

		this.progressBar.position(this.board.getMiddleX(), this.board.getMiddleY(), 3);
		this.progressBar.paint(g);
		this.versusIcon.position(this.board.getMiddleX(), this.board.getMiddleY(), 3);
		this.versusIcon.paint(g);

		this.leftButton.position(getMiddleX() - 128, getMiddleY(), 2 | 8);
		this.leftButton.paint(g);
		this.rightButton.position(getMiddleX() + 128, getMiddleY(), 4 | 2);
		this.rightButton.paint(g);
	}
}
