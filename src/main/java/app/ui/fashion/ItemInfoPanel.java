/*
 * Shows a paged grid of items, starting with one ItemGrid page built with arguments 4 and 4,
 * centred on a 320x290 widget. Tapping or double-tapping a PropSlot that holds a unit opens an
 * ItemInfoScreen with one button, which passes that unit to itemInfoListener.
 */
package app.ui.fashion;

import HD.layout.LayoutEventConnect;
import HD.screen.figure.area.comprehensive.component.ItemInfoEventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;
import game.unit.Unit;
import ui.pager.ItemGrid;
import ui.pager.PagerView;
import ui.pager.SelectableItem;
import app.ui.paged.PropSlot;
import ui.button.ActionButton;
import ui.iteminfo.ItemInfoScreen;
import app.iteminfo.connect.ItemInfoInspectRequest;
import ui.status.widget.ToggleButton;
import game.ScreenManager;

public class ItemInfoPanel extends Widget {
	/**
	 * 查看物品事件接口
	 */
	public ItemInfoEventConnect itemInfoListener;
	/**
	 * 装备列表
	 */
	public PagerView list;

	public ItemInfoPanel() {
		// 容器
		setBounds(posX, posY, 320, 290, anchor);

		// 分页视图
		list = new PagerView(344, 312);
		list.addPage(new ItemGrid(list.width3, list.height3, 4, 4));
		list.listener = new ItemTouchListener();
	}

	/**
	 * 物品选择事件接口内部类
	 */
	public class ItemTouchListener implements LayoutEventConnect {

		@Override
		public void onceTouch(SelectableItem item) {
			// Other item types, and slots whose getProp() is null, are ignored.
			if (item instanceof PropSlot) {
				Unit temp = ((PropSlot) item).getProp();
				if (temp != null) {
					ActionButton[] btns = { new ItemInfoAction(temp) };
					ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoInspectRequest(temp.levelValue), btns));
				}
			}
		}

		@Override
		public void twiceTouch(SelectableItem item) {
			// A double tap behaves like a single tap, opening the info screen.
			onceTouch(item);
		}

	}

	/**
	 * 物品图鉴按钮
	 */
	public class ItemInfoAction extends ToggleButton {
		public Unit item;

		public ItemInfoAction(Unit item) {
			this.item = item;
		}

		@Override
		public GameImage createLabel() {
			return loadImage("ui_title_word_equipment_on.png", 5);
		}

		@Override
		public void action() {
			// With no listener set, the button does nothing when pressed.
			if (itemInfoListener != null) {
				itemInfoListener.action(item);
			}
		}

	}

	@Override
	public void paint(BitmapGraphics g) {
		list.position(getMiddleX(), getMiddleY(), 3);
		list.paint(g);
	}

	@Override
	public void pointerDragged(int x, int y) {
		list.pointerDragged(x, y);
	}

	@Override
	public void pointerPressed(int x, int y) {
		// Only presses inside the list are forwarded; drags and releases always pass through, so a
		// press can end outside it.
		if (list.contains(x, y)) {
			list.pointerPressed(x, y);
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		list.pointerReleased(x, y);
	}

}
