/*
 * Screen-centred curtain with a 960 by 74 PanelFrame label positioned once, at construction, 24
 * pixels below its top. onLoaded forwards to the label, then drops it; paint and getLabelBottom
 * need it.
 */
package ui.panel;

import app.prop.ui.PanelFrame;
import app.graphics.BitmapGraphics;
import game.GameCanvas;

public class LabelPanel extends CurtainPanel {

	public PanelFrame label;
	
	public LabelPanel() {
		super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
				3);
		label = new PanelFrame(960, 74);
		label.position(getLeft(), getTop() + 24, 20);
	}
	
	public void onLoaded() {
		if (label != null) {
			label.onLoaded();
			label = null;
		}
	}
	
	public int getLabelBottom() {
		return label.getBottom();
	}
	

	public void paint(BitmapGraphics g) {
		super.paint(g);
		label.paint(g);
	}
	
}
