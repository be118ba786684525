/*
 * A confirm dialog that paints a wrapped text label under its separator, on top of the dialog's
 * own painting. Its tooltip shape is sized to the label's height plus 24.
 */
package app.game;

import game.ui.RichText;
import game.ui.UiHelper;
import ui.dialog.ConfirmDialog;
import app.graphics.BitmapGraphics;
import ui.frame.ShapeWidget;

public abstract class RoleNameplate extends ConfirmDialog {
	public RichText label;
	
	public RoleNameplate(String label, int racialFoot, int footType, int height) {
		super(racialFoot, footType, height);
		// The label starts width3/16 in from the left and spans 14/16 of width3; with width3 320
		// that is x+20 and 280 wide.
		this.label = new RichText(UiHelper.font22Plain, label,
				this.getLeft() + (this.width3 >> 4), this.getSeparatorY() + 8, this.width3 * 14 / 16, 6, 4);
		this.label.baseColor = 16777215;
		this.label.getMiddleY();
		int height2 = this.label.height3 + 24;
		this.tooltip = new ShapeWidget(this.panel.width3, height2, -452984832);
	}

	@Override
	public void paint(BitmapGraphics canvasObj) {
		super.paint(canvasObj);
		this.label.paint(canvasObj);
	}
}
