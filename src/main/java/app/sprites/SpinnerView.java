/*
 * Shows a wheel that turns in bursts: the inner wheel's RotatingImage, pivoting at the image
 * centre, turns 30 degrees every second paint until 180 degrees are done, which takes six steps,
 * then pauses 2 seconds before the next burst. The outer view is sized at twice the wheel's width3
 * and height3 and centres the wheel on itself.
 */
package app.sprites;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

// 旋转器视图 - 显示旋转的轮子动画
public class SpinnerView extends Widget {

	public class SpinnerWheel extends Widget {
		public RotatingImage spinner;

		public SpinnerWheel(GameImage image, int delay, int speed) {
			this.spinner = new RotatingImage(image, delay, speed,
					(image.width >> 1), (image.height >> 1), 180, 2);

			this.setBounds(0, 0, image.width, image.height, 20);
		}

		// 绘制旋转的轮子
		@Override
		public void paint(BitmapGraphics g) {
			spinner.position(this.getMiddleX() + 1, this.getMiddleY(), 3);
			spinner.paint(g);
		}
	}
	public SpinnerWheel wheel;

	// 初始化旋转器视图
	public SpinnerView() {
		this.wheel = new SpinnerWheel(
				this.loadImage("14-0.png", 32), 1, 30);

		this.setBounds(this.posX, this.posY, this.wheel.width3
				+ this.wheel.width3, this.wheel.height3 + this.wheel.height3,
				20);
	}

	@Override
	public void paint(BitmapGraphics g) {
		wheel.position(this.getMiddleX(), this.getMiddleY(), 3);
		wheel.paint(g);
	}
}
