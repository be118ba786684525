/*
 * Fixed-size price picker. The inner stepper moves selectedIndex through priceTable and reports
 * the price at that index. Paint lays out the background, label icon, stepper and optional middle
 * label within the panel bounds. Only presses inside the stepper reach it.
 */
package exchange.ui;

import app.graphics.BitmapGraphics;
import app.ui.paged.Stepper;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

// 拍卖价格选择面板：用一个数值步进控件改变 priceTable 中的下标。
public class PriceSelectPanel extends Widget {

	public TransformedImageItem priceIcon;// 图标

	public ShapeWidget background;// 价格背景框

	public Stepper slider;// 步进器

	public TransformedImageItem middleLabel; // 中间显示项,可为 null

	// 待选价格表
	public int[] priceTable = new int[] { 0 };

	// 当前所选价格的下标
	public int selectedIndex;

	/**
	 * The index is kept within 0 to priceTable.length - 1; for example, with three prices at index
	 * 2, an increase leaves the index at 2.
	 */
	public class PriceSlider extends Stepper {

		public PriceSlider(int width) {
			super(width);
		}

		@Override
		public void onIncrease() {
			if (selectedIndex < priceTable.length - 1) {
				selectedIndex++;
			}
		}

		@Override
		public void onDecrease() {
			if (selectedIndex > 0) {
				selectedIndex--;
			}
		}

		@Override
		public int getValue() {
			// priceTable must hold at least one entry, which the default single-zero table
			// satisfies.
			return priceTable[selectedIndex];
		}
	}

	public PriceSelectPanel() {
		setBounds(posX, posY, 272, 28, anchor);

		// The background uses the panel size, so setBounds must run before this line.
		background = new ShapeWidget(width3, height3, 0x4cdaa569);
		background.shape = 1;
		background.cornerX = 20;
		background.cornerY = 20;

		priceIcon = new TransformedImageItem(loadImage("word_exchange_singleprice.png", 7));

		slider = new PriceSlider(160);
	}

	@Override
	public void paint(BitmapGraphics g) {
		background.position(getLeft(), getTop(), 20);
		background.paint(g);

		priceIcon.position(getLeft() + 16, getMiddleY(), 6);
		priceIcon.paint(g);

		slider.position(getLeft() + 104, getMiddleY() + 1, 6);
		slider.paint(g);

		if (middleLabel != null) {
			int leftBound = priceIcon.getRight();
			// The middle label is centred in the gap between the icon's right edge and the
			// stepper's left edge.
			int offset = (slider.getLeft() - priceIcon.getRight()) / 2;
			middleLabel.position(leftBound + offset, getMiddleY(), 3);
			middleLabel.paint(g);
		}
	}

	@Override
	public void pointerPressed(int x, int y) {
		if (slider.contains(x, y)) {
			slider.pointerPressed(x, y);
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		// Release is forwarded wherever it lands, unlike press.
		slider.pointerReleased(x, y);
	}
}
