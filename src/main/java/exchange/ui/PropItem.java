/*
 * Trade list entry that adds a quantity label and an expiry countdown to a CargoItem of width 288.
 * expireTime is treated as the milliseconds remaining when the item was built. Paint subtracts the
 * time elapsed since createdTime to get the time left. The selection callbacks do nothing, and
 * hasSelected always returns false, so these entries never report a selection.
 */
package exchange.ui;

import HD.connect.PropShellConnect;

import app.digits.XDigitDisplay;
import app.graphics.BitmapGraphics;
import app.util.TextUtil;
import exchange.data.ExchangeItemInfo;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import game.unit.Unit;
import ui.frame.ShapeWidget;
import ui.frame.Widget;

// 交易道具物品项。
// 在 CargoItem 基础上添加数量显示与到期倒计时面板。
public class PropItem extends CargoItem implements PropShellConnect {

	public long createdTime;// 创建时间，用于计算倒计时

	public XDigitDisplay clockIcon;// 数量显示（"x" + 数量）

	public ExpiryPanel expiryPanel;// 到期倒计时面板

	public class ExpiryPanel extends Widget {

		public ShapeWidget background;

		public RichText timeLabel;

		public ExpiryPanel(String text) {
			background = new ShapeWidget(56, 16, 0x66c0c0c0);
			background.shape = 1;
			background.cornerX = 20;
			background.cornerY = 20;

			timeLabel = new RichText(UiHelper.font14Style3, text);
			timeLabel.baseColor = 0x00ffffff;
		}

		@Override
		public void paint(BitmapGraphics g) {
			background.position(getMiddleX(), getMiddleY(), 3);
			background.paint(g);

			timeLabel.position(background.getMiddleX(), background.getMiddleY(), 3);
			timeLabel.paint(g);
		}
	}

	public PropItem(ExchangeItemInfo item) {
		super(item, 288);

		String timeText = UiTextUtil.formatHoursMinutes(item.expireTime);
		// A zero or negative expiry shows the expired text instead of a formatted time.
		if (item.expireTime <= 0L) {
			timeText = "\u5df2\u8fc7\u671f";
		}
		expiryPanel = new ExpiryPanel(timeText);

		// This is the baseline that paint subtracts from the current time.
		createdTime = System.currentTimeMillis();

		// Builds text such as "x5" for an xpValue of 5.
		String digits = TextUtil.newBuilderFrom("x").append(item.image.xpValue).toString();
		clockIcon = new XDigitDisplay(digits);
	}

	@Override
	public Unit getProp() {
		return cargo.image;
	}

	@Override
	public void choiceInit() {
	}

	@Override
	public void choiceClear() {
	}

	@Override
	public boolean hasSelected() {
		return false;
	}

	@Override
	public void select(boolean selected) {
	}

	@Override
	public void paint(BitmapGraphics g) {
		super.paint(g);

		// 剩余时间不足一分钟时，每次重绘都刷新倒计时标签。
		long timeLeft = cargo.expireTime - (System.currentTimeMillis() - createdTime);
		if (timeLeft < 60000L) {
			if (timeLeft <= 0L) {
				expiryPanel.timeLabel.setText("\u5df2\u8fc7\u671f");
			} else {
				expiryPanel.timeLabel.setText(UiTextUtil.formatHoursMinutes(timeLeft));
			}
		}

		// The quantity text sits 8 px to the right of the price text.
		clockIcon.position(priceText.getRight() + 8, priceText.getMiddleY(), 6);
		clockIcon.paint(g);

		// The countdown is centred under the item image, overlapping its bottom 12 px.
		expiryPanel.position(propView.getMiddleX(), propView.getBottom() - 12, 33);
		expiryPanel.paint(g);
	}
}
