/*
 * Fixed-height 24 px panel that draws its icon at the left edge, a line decoration at the
 * bottom-right corner, and an optional widget above that line.
 */
package exchange.ui;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

// 带连线装饰的面板。
// 左侧图标，右下角连线装饰，其上可显示 extraIcon。
public class LinePanel extends Widget {

	public Widget extraIcon;// 可为 null，绘制在连线装饰上方

	public TransformedImageItem leftIcon;

	public TransformedImageItem lineIcon;// 右侧连线装饰

	public LinePanel(GameImage frameImage, int width) {
		// The width is supplied by the caller, while the height is always 24.
		leftIcon = new TransformedImageItem(frameImage, 0, 0, 20);
		lineIcon = new TransformedImageItem(loadImage("line4.png", 5));
		setBounds(posX, posY, width, 24, anchor);
	}

	@Override
	public void paint(BitmapGraphics g) {
		leftIcon.position(getLeft(), getMiddleY(), 6);
		leftIcon.paint(g);

		lineIcon.position(getRight(), getBottom(), 40);
		lineIcon.paint(g);

		if (extraIcon != null) {
			// extraIcon is centred horizontally on the line decoration and sits 3 px above its
			// top.
			extraIcon.position(lineIcon.getMiddleX(), lineIcon.getTop() - 3, 33);
			extraIcon.paint(g);
		}
	}
}
