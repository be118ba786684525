/*
 * Base for five-column player rows: it gives each row the 18-point plain font and the requested
 * size.
 */
package ui.playerlist;

import game.ui.UiHelper;
import javax.microedition.lcdui.Font;
import ui.frame.Widget;

public abstract class PlayerRowBase extends Widget {
	/** 五列内容相对行左边的横向偏移。 */
	public int[] columns;
	public Font font;

	public PlayerRowBase(int width, int height) {
		this.font = UiHelper.font18Plain;
		this.setBounds(this.posX, this.posY, width, height, this.anchor);
	}
}
