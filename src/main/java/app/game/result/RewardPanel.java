/*
 * Draws the reward summary: a header image, counter rows for three reward kinds, and an optional
 * bonus tag beside the first row's number. Each row counts its shown number up one step per paint
 * toward a target. ResultScreen sets the targets and reads curValue to tell when counting is done.
 * Paint positions and draws rows 0 and 2 under the header.
 */
package app.game.result;

import app.digits.SymbolDigitDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class RewardPanel extends Widget {

	public TransformedImageItem bgImage;

	public ProgressRow[] rows;

	public BonusRow bonus;

	public RewardPanel(int x, int y, int anchor) {
		bgImage = new TransformedImageItem(loadImage("r_jiesuan.png", 12));
		rows = new ProgressRow[3];
		rows[0] = new ProgressRow("r_exp.png");
		rows[1] = new ProgressRow("r_jinbi.png");
		rows[2] = new ProgressRow("r_shengwang.png");
		int w = rows[0].width3;
		// Height reserves a 10-pixel gap after the header plus all three row heights, 40 pixels
		// each.
		int h = bgImage.height3 + 10 + rows[0].height3 + rows[1].height3 + rows[2].height3;
		posX = x;
		posY = y;
		width3 = w;
		height3 = h;
		this.anchor = anchor;
	}

	public void paint(BitmapGraphics g) {
		bgImage.position(getLeft(), getTop(), 20);
		rows[0].position(getLeft(), bgImage.getBottom() + 10, 20);
		rows[2].position(getLeft(), rows[0].getBottom(), 20);
		// The tag sits 16 pixels right of row 0's number and is vertically centred on it.
		if (bonus != null) {
			bonus.position(rows[0].countText.getRight() + 16, rows[0].countText.getMiddleY(), 6);
			bonus.paint(g);
		}

		bgImage.paint(g);
		rows[0].paint(g);
		rows[2].paint(g);
	}

	/**
	 * Shows a bracketed tag with an image and a signed value, so a value of 12 appears as +12.
	 * Width is the four parts plus 8 pixels of spacing. Paint pins the brackets to both ends, puts
	 * the image after the opening bracket, and places the value just before the closing bracket.
	 */
	public class BonusRow extends Widget {
		public TransformedImageItem openBracket;
		public TransformedImageItem closeBracket;
		public TransformedImageItem vipImage;
		public SymbolDigitDisplay valueText;

		public BonusRow(int value) {
			openBracket = new TransformedImageItem(loadImage("number_o_(.png", 8));
			closeBracket = new TransformedImageItem(loadImage("number_o_).png", 8));
			vipImage = new TransformedImageItem(loadImage("word_vip.png", 12));
			valueText = new SymbolDigitDisplay(TextUtil.concatInt("+", value));
			int w = openBracket.width3 + closeBracket.width3 + vipImage.width3 + valueText.width3 + 8;
			setBounds(posX, posY, w, valueText.height3, anchor);
		}

		public void paint(BitmapGraphics g) {
			openBracket.position(getLeft(), getMiddleY(), 6);
			openBracket.paint(g);
			closeBracket.position(getRight(), getMiddleY(), 10);
			closeBracket.paint(g);
			vipImage.position(openBracket.getRight(), getMiddleY(), 6);
			vipImage.paint(g);
			valueText.position(closeBracket.getLeft(), getMiddleY(), 10);
			valueText.paint(g);
		}
	}

	public class ProgressRow extends Widget {
		/** 图标 **/
		public GameImage icon;
		public TransformedImageItem midline;
		public SymbolDigitDisplay countText;

		/**
		 * curValue is the number shown, and maxValue is the target it climbs to.
		 */
		public int curValue;
		public int maxValue;

		public ProgressRow(String icon) {
			this.icon = loadImage(icon, 12);
			midline = new TransformedImageItem(loadImage("r_midline.png", 12));
			countText = new SymbolDigitDisplay(String.valueOf(0));
			int w = midline.width3;
			int h = 40;
			setBounds(0, 0, w, h, 20);
		}

		public void paint(BitmapGraphics g) {
			// The divider and icon align to the panel's left edge rather than the row's, while the
			// number sits 255 pixels into the row.
			midline.position(RewardPanel.this.getLeft(), getBottom(), 36);
			midline.paint(g);

			g.drawImageAnchored(icon, RewardPanel.this.getLeft() + 50, this.getBottom() - 7, 36);

			countText.position(this.getLeft() + 255, this.getBottom() - 7, 40);
			countText.paint(g);
			// Advances by one per paint, so a target of 120 needs 120 paints. A target below
			// curValue is never counted down to.
			if (curValue < maxValue) {
				curValue++;
				countText.setText(String.valueOf(curValue));
			}
		}
	}

}
