/*
 * Builds one row of the trade history list from an ExchangeRecord. It creates every widget once in
 * the constructor, then positions and draws them on each paint relative to the background.
 * Pressing the item slot opens an info screen for the item. Pressing the detail button passes the
 * record to the listener.
 */
package exchange.ui;

import HD.screen.exchange.inferface.ExchangeCargoRecordEventConnect;

import app.digits.SymbolDisplay;
import app.exchange.ui.ExchangeController;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.iteminfo.connect.ItemInfoPlace;
import app.prop.ui.FrameButton;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.pager.SelectableItem;
import ui.widget.GemLabel;
import ui.widget.MoneyLabel;
import game.ui.RichText;
import game.ui.UiHelper;
import exchange.data.ExchangeRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

// 交易记录列表项。
public class CargoRecordItem extends SelectableItem {

	/**
	 * Detail button on the right of the row; its action hands the row's record to the listener.
	 */
	public class DetailButton extends FrameButton {

		@Override
		public void action() {
			// listener 可能为 null，此时不做任何操作。
			if (listener != null) {
				listener.action(record);
			}
		}

		@Override
		public GameImage createIcon() {
			return loadImage("word_include.png", 7);
		}
	}

	public TransformedImageItem background;

	public PropSlot pressedButton;

	public RichText itemNameLabel;

	public ExchangeCargoRecordEventConnect listener;

	public ActionButton actionButton;

	public SymbolDisplay timeLabel;

	public ShapeWidget middlePanel;

	public RichText typeLabel;

	public Widget extraIcon;// GemLabel 或 MoneyLabel（根据分类），可为 null

	public ExchangeRecord record;

	public TransformedImageItem finishIcon;

	/**
	 * Assumes record.info.image is set, since the slot, name and value widgets all read from it.
	 */
	public CargoRecordItem(GameImage bgImage, ExchangeRecord record) {
		this.record = record;

		background = new TransformedImageItem(bgImage, 0, 0, 20);

		pressedButton = new PropSlot();
		PropView view = new PropView(record.info.image);
		view.setValue(false);
		view.setLocked(false);
		view.showCount = true;
		view.showStars = false;
		pressedButton.propView = view;

		itemNameLabel = new RichText(UiHelper.font18Style1, record.info.image.name);
		itemNameLabel.baseColor = 0x00ffffff;

		middlePanel = new ShapeWidget(184, 24, 0x4cc0c0c0);
		middlePanel.shape = 1;
		middlePanel.cornerX = 20;
		middlePanel.cornerY = 20;

		// The shown value is the larger of posX and posY times xpValue; for example, posX 3, posY
		// 5 and xpValue 10 give 50.
		int total = Math.max(record.info.image.posX, record.info.image.posY) * record.info.image.xpValue;
		// category：0 = 货币，1 = 宝石，其他值不显示
		byte category = ExchangeController.toCategoryIndex(record.info.image.colorG);
		// Category 0 gets a money label and category 1 gets a gem label; any other category leaves
		// extraIcon null, so paint skips it.
		if (category != 0) {
			if (category == 1) {
				extraIcon = new GemLabel(total);
			}
		} else {
			extraIcon = new MoneyLabel(total);
		}

		Date date = new Date(record.time);
		// The timestamp is read as epoch milliseconds and formatted with the default time zone.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		timeLabel = new SymbolDisplay(time);

		// Types 0 and 2 share one label text and colour, and type 1 has its own; any other type
		// gets an empty label with colour 0.
		String typeText = "";
		switch (record.type) {
		case 0:
			typeText = "\u51fa\u552e";
			break;
		case 1:
			typeText = "\u8d2d\u4e70";
			break;
		case 2:
			typeText = "\u51fa\u552e";
			break;
		}
		typeLabel = new RichText(UiHelper.font18Style1, typeText);
		switch (record.type) {
		case 0:
			typeLabel.baseColor = 0x000000ff;
			break;
		case 1:
			typeLabel.baseColor = 0x00ffff00;
			break;
		case 2:
			typeLabel.baseColor = 0x000000ff;
			break;
		default:
			typeLabel.baseColor = 0;
			break;
		}

		actionButton = new DetailButton();
		GameImage finishLabel = loadImage("word_finish.png", 7);
		finishIcon = new TransformedImageItem(finishLabel);

		// The row takes its width and height from the background image.
		setBounds(posX, posY, background.width3, background.height3, anchor);
	}

	@Override
	public void paint(BitmapGraphics g) {
		background.position(getMiddleX(), getMiddleY(), 3);
		background.paint(g);

		// The item slot sits 24 px inside the background's left edge.
		pressedButton.position(background.getLeft() + 24, background.getMiddleY() - 3, 6);
		pressedButton.paint(g);

		timeLabel.position(getRight() - 160, getMiddleY() + 6, 24);
		timeLabel.paint(g);

		typeLabel.position(getRight() - 160, getMiddleY() - 6, 40);
		typeLabel.paint(g);

		int leftBound = pressedButton.getRight();
		// The middle panel is centred halfway between the slot's right edge and the time label's
		// left edge; for example, 100 and 300 place it at x 200.
		int offset = (timeLabel.getLeft() - pressedButton.getRight()) / 2;
		middlePanel.position(leftBound + offset, background.getMiddleY(), 17);
		middlePanel.paint(g);

		itemNameLabel.position(middlePanel.getMiddleX(), middlePanel.getTop() - 6, 33);
		itemNameLabel.paint(g);

		if (extraIcon != null) {
			extraIcon.position(middlePanel.getMiddleX(), middlePanel.getMiddleY(), 3);
			extraIcon.paint(g);
		}

		int rightBound = timeLabel.getRight();
		int span = (background.getRight() - timeLabel.getRight()) / 2;
		if (record == null) {
			throw null;
		}
		// The detail button is centred in the gap between the time label and the background's
		// right edge.
		actionButton.position(rightBound + span, getMiddleY(), 3);
		actionButton.paint(g);
	}

	@Override
	public void pointerPressed(int x, int y) {
		// The slot is tested first, so where it overlaps the button, only the slot is pressed.
		if (pressedButton.contains(x, y)) {
			pressedButton.pressed = true;
		} else if (actionButton.contains(x, y)) {
			actionButton.push(true);
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		// An action runs only when release lands on the same widget that was pressed; both pressed
		// states are then cleared.
		if (pressedButton.pressed && pressedButton.contains(x, y)) {
			ScreenManager.pushScreen(new ItemInfoScreen(
					new ItemInfoPlace(record.info.image.mode, record.info.image.cost, record.info.image.unitId)));
		} else if (actionButton.pressed && actionButton.contains(x, y)) {
			actionButton.action();
		}
		pressedButton.pressed = false;
		actionButton.push(false);
	}
}
