/*
 * Paints a divider centred on the widget with a shape box over it, a title above the box's centre
 * and a blinking subtitle below it.
 */
package app.feature;

import app.graphics.BitmapGraphics;
import app.prop.ui.Divider;
import game.ui.UiHelper;
import game.GameCanvas;
import ui.frame.ShapeWidget;
import ui.frame.Widget;

public class TitleBanner extends Widget {
	public ShapeWidget label;

	public Divider sprite;
	public String subtitle;
	public String title;
	public int frame;

	public TitleBanner(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
		this.sprite = new Divider(180);
		this.label = new ShapeWidget(this.sprite.width3, 40, -452984832);
	}

	@Override
	public void paint(BitmapGraphics g) {
		this.sprite.position(this.getMiddleX(), this.getMiddleY(), 3);
		this.sprite.paint(g);
		this.label.position(this.sprite.getMiddleX(), this.sprite.getMiddleY(), 3);
		this.label.paint(g);
		g.setFont(UiHelper.font24Plain);
		g.setColor(16776960);
		g.drawString(this.title, this.label.getMiddleX(), this.label.getMiddleY() - 4, 33);
		// Each paint advances frame, so the subtitle shows on frames 0–19 of every 40 and is
		// hidden on frames 20–39.
		g.setColor(16777215);
		// the subtitle blinks
		if (this.frame % 40 < 20)
			g.drawString(this.subtitle, this.label.getMiddleX(), this.label.getMiddleY() + 4, 17);
		// Restoring the default font keeps font24Plain from carrying into later painting.
		g.setFont(GameCanvas.font);
		++this.frame;
	}
}
