/*
 * Draws one image at a settable alpha, where 0 skips drawing entirely; ResourceUpdateScreen lowers
 * alpha each frame to fade it out.
 */
package app.lobby;

import android.graphics.Paint;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class AlphaSprite extends Widget {

	public int alpha = 255;
	public GameImage image;
	public boolean visible = true;

	public AlphaSprite(GameImage image) {
		this.image = image;
	}

	/**
	 * 按当前透明度绘制图片，不检查 visible；绘制后恢复画笔透明度
	 */
	public void drawWithAlpha(BitmapGraphics g) {
		if (alpha > 0) {
			Paint p = g.paint;
			p.setAlpha(alpha);
			g.drawImageAnchored(image, 0, 0, 20);
			// The Paint belongs to g, so without resetting it to opaque every later draw would
			// inherit this alpha.
			p.setAlpha(255);
		}
	}

	@Override
	public void paint(BitmapGraphics g) {
		if (visible && alpha > 0) {
			Paint p = g.paint;
			p.setAlpha(alpha);
			g.drawImageAnchored(image, 0, 0, 20);
			p.setAlpha(255);
		}
	}
}
