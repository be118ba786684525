/*
 * Shows a gear image rotating about its centre: the outer view is sized at twice the inner Gear's
 * width3 and height3 and centres the Gear on itself, and the Gear centres its rotation animation
 * one pixel right of its own middle. RotatingImage here is the imported ui.frame class, not the
 * one in this package.
 */
package app.sprites;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.RotatingImage;
import ui.frame.Widget;

// 齿轮视图 - 显示旋转的齿轮动画
public class GearView extends Widget {

	public class Gear extends Widget {
		public RotatingImage animation;

		public Gear(GameImage image, int frames, int speed) {
			this.animation = new RotatingImage(image, frames, speed,
					image.width >> 1, image.height >> 1);

			this.setBounds(0, 0, image.width, image.height, 20);
		}

		@Override
		public void paint(BitmapGraphics g) {
			animation.position(this.getMiddleX() + 1, this.getMiddleY(), 3);
			animation.paint(g);
		}

	}
	public Gear gear;

	public GearView() {
		this.gear = new Gear(this.loadImage("gear2.png", 32), 2, 10);

		this.setBounds(this.posX, this.posY, this.gear.width3
				+ this.gear.width3, this.gear.height3 + this.gear.height3,
				20);
	}

	@Override
	public void paint(BitmapGraphics g) {
		gear.position(this.getMiddleX(), this.getMiddleY(), 3);
		gear.paint(g);
	}
}
