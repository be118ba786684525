package app.ui.hero;

import ui.frame.Widget;
import ui.level.Level1Item;
import app.graphics.BitmapGraphics;

public class CountBadge extends Widget
{
	public Level1Item text;

	public CountBadge(final int num) {
		this.text = new Level1Item();
		// Zero is shown as a symbol instead of the digit.
		if (num == 0) {
			this.text.setValue("\u221e");
		} else {
			this.text.setValue(String.valueOf(num));
		}
		// The badge takes its size from the text item after the value is set.
		super.setBounds(this.posX, this.posY, this.text.width3, this.text.height3, super.anchor);
	}

	@Override
	public void onLoaded() {
		if (this.text != null) {
			this.text.onLoaded();
		}
	}

	@Override
	public void paint(final BitmapGraphics g) {
		this.text.position(this.getMiddleX(), this.getMiddleY(), 3);
		this.text.paint(g);
	}
}
