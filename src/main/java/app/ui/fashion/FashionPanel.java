/*
 * Runs an equipment panel: three item slots along the top, a header below the panel's bottom edge
 * holding a title, a divider and a paged card list, and an Edit/Confirm button beside the header.
 * Touches arrive through the panel's pointer methods, which route them to the buttons, the
 * header's card list or the slots; a press only acts if the release lands on the same target. Long
 * presses are timed in paint, not by a thread: a timer made on press opens a FusionScreenHandler
 * after 700 ms, so paint must keep being called while the pointer is held. Equip, unload and hide
 * requests go to listener, which may be null.
 */
package app.ui.fashion;

import HD.layout.LayoutEventConnect;
import HD.screen.figure.area.comprehensive.component.FashionPanelEventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.pager.CardGrid;
import ui.pager.PagerView;
import ui.pager.SelectableItem;
import game.team.ScaledSprite;
import app.ui.paged.BlockSlot;
import app.ui.widget.HitArea;
import ui.button.ActionButton;
import ui.status.widget.ItemSlot;
import app.shop2.FusionScreenHandler;
import app.shop2.PropData;
import game.ScreenManager;
import app.util.TextUtil;

import java.util.Vector;

import ysj.main.GameActivity;

public class FashionPanel extends Widget {

	/**
	 * 事件接口
	 */
	public FashionPanelEventConnect listener;
	/**
	 * 头部容器
	 */
	public FashionHeader header;
	/**
	 * 装备槽
	 */
	public ItemSlot[] slots;
	/**
	 * 装备卸载标签
	 */
	public HitArea[] slotMarks;
	/**
	 * 操作按钮
	 */
	public ActionButton actionButton;
	/**
	 * Optional second button drawn at the action button's left edge; the panel never assigns it
	 * itself, and every use checks it for null.
	 */
	public ActionButton sideButton;
	/**
	 * 定时器
	 */
	public PressTimer press;
	/**
	 * 装备编辑状态
	 */
	public boolean editing;

	public FashionPanel() {
		// 容器
		setBounds(posX, posY, 320, 290, anchor);
		header = new FashionHeader();

		// 装备槽
		slots = new ItemSlot[] { //
				new ItemSlot(loadImage("word_cargo_title_9.png", 7), (byte) 5), //
				new ItemSlot(loadImage("word_cargo_title_10.png", 7), (byte) 1), //
				new ItemSlot(loadImage("word_cargo_title_13.png", 7), (byte) 4), //
		};
		// One HitArea per slot, index-aligned with slots, so paint and the pointer handlers use
		// the same i for both arrays.
		slotMarks = new HitArea[slots.length];
		for (int i = 0; i < slotMarks.length; i++) {
			slotMarks[i] = new HitArea();
		}

		// 装备编辑按钮
		actionButton = new EditButton();
		// 平台对象须已初始化
		if (GameActivity.instance == null) {
			throw new NullPointerException();
		}
	}

	/**
	 * Counts touches on the buttons even outside the panel's own bounds, since paint places them
	 * beside the header, below the panel.
	 */
	@Override
	public boolean contains(int x, int y) {
		if (actionButton.contains(x, y)) {
			return true;
		} else if (sideButton != null && sideButton.contains(x, y)) {
			return true;
		}
		return super.contains(x, y);
	}

	public ItemSlot getSlot(int index) {
		// Returns null instead of throwing for an index outside 0 to slots.length - 1, so -1 or 3
		// give null.
		if (index >= 0 && index < slots.length) {
			return slots[index];
		}
		return null;
	}

	@Override
	public void paint(BitmapGraphics g) {
		// Splits width3 into equal columns and centres each slot in its column, shifted 12 px
		// left; if width3 were 300, sw is 100 and ho 50, so slot 1 sits at getLeft() + 138.
		int sw = width3 / slots.length;
		int ho = sw >> 1;
		for (int i = 0; i < slots.length; i++) {
			slots[i].position(i * sw + getLeft() - 12 + ho, getTop(), 17);
			slots[i].paint(g);
		}
		// Layout is recomputed every frame, so the header and buttons follow the panel wherever it
		// is positioned.
		header.position(getLeft(), getBottom() + 4, 36);
		header.paint(g);
		actionButton.position(header.getRight(), header.getTop(), 24);
		actionButton.paint(g);
		if (sideButton != null) {
			sideButton.position(this.actionButton.getLeft(), this.actionButton.getMiddleY(), 10);
			sideButton.paint(g);
		}
		// Removal marks are drawn only in edit mode; pointerPressed likewise only tests them then.
		if (editing) {
			for (int i = 0; i < slotMarks.length; i++) {
				slotMarks[i].position(slots[i].getRight(), slots[i].getTop() + 10, 3);
				slotMarks[i].paint(g);
			}
		}
		// Fires once, after more than 700 ms of holding an occupied slot; clearing pressed stops
		// the later release from also sending unloadEvent.
		if (press != null && !press.done && System.currentTimeMillis() - press.startTime > 700) {
			press.done = true;
			ScreenManager.pushScreen(new FusionScreenHandler(press.slot.data));
			press.slot.pressed = false;
		}
	}

	/**
	 * 定时器
	 */
	public class PressTimer {
		/**
		 * 起始时间
		 */
		public long startTime = System.currentTimeMillis();
		/**
		 * 时间完成
		 */
		public boolean done;
		/**
		 * 装备槽
		 */
		public ItemSlot slot;

		/**
		 * startTime is taken here, so the 700 ms window starts at the press.
		 */
		public PressTimer(ItemSlot slot) {
			this.slot = slot;
		}

	}

	@Override
	public void pointerDragged(int x, int y) {
		// Drags always go to the card list, so its pages keep scrolling even if the finger leaves
		// it.
		header.equipList.pointerDragged(x, y);
	}

	@Override
	public void pointerPressed(int x, int y) {
		// Buttons take priority, and the early returns keep one press from also hitting the header
		// or a slot.
		if (actionButton.contains(x, y)) {
			// 编辑按钮
			actionButton.push(true);
			return;
		} else if (sideButton != null && sideButton.contains(x, y)) {
			sideButton.push(true);
			return;
		}

		// 点击时装列表
		if (header.contains(x, y)) {
			header.pointerPressed(x, y);
			return;
		}
		// 装备槽
		for (int i = 0; i < slots.length; i++) {
			// In edit mode a slot's mark is tested before the slot; the break means at most one
			// mark or slot is pressed per touch.
			if (editing && slotMarks[i].contains(x, y)) {
				slotMarks[i].pressed = true;
				break;
			} else if (slots[i].contains(x, y)) {
				slots[i].pressed = true;
				// Only an occupied slot starts a long-press timer; an empty one is marked pressed
				// but does nothing on release.
				if (slots[i].data != null) {
					press = new PressTimer(slots[i]);
				}
				break;
			}
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		// Forwarded first and unconditionally, so the list clears its own pressed state wherever
		// the release lands.
		header.equipList.pointerReleased(x, y);
		// 编辑按钮
		if (actionButton.pressed && actionButton.contains(x, y)) {
			// action() may replace actionButton with the other button type, so the push(false)
			// below resets the new instance.
			actionButton.action();
		} else if (sideButton != null && sideButton.pressed && sideButton.contains(x, y)) {
			sideButton.action();
		}
		actionButton.push(false);
		if (sideButton != null)
			sideButton.push(false);

		// 装备槽
		for (int i = 0; i < slots.length; i++) {
			if (slotMarks[i].pressed && slotMarks[i].contains(x, y)) {
				// Toggles the mark; the checked flags reach listener.hide when Confirm is tapped.
				slotMarks[i].checked = !slotMarks[i].checked;
			} else if (slots[i].pressed && slots[i].contains(x, y)) {
				ItemSlot item = slots[i];
				if (item.data != null && listener != null) {
					// Reached only for a short tap, since a completed long press has already
					// cleared pressed.
					listener.unloadEvent(item.level);
				}
			}
			// 重置
			slotMarks[i].pressed = false;
			slots[i].pressed = false;
		}
		// Dropping the timer here cancels a long press released before 700 ms.
		press = null;
	}

	/**
	 * Rebuilds the card list in item order: items fill the current page until it reports full,
	 * then go to the next existing page, and a new CardGrid sized like the pager is appended once
	 * existing pages run out. An empty vector just leaves the grid reset.
	 */
	public void setItems(Vector<PropData> items) {
		FashionHeader.EquipList grid = header.equipList;
		grid.grid.reset();
		// 查找空位
		Vector pages = grid.grid.pages;
		int pg_index = 0;

		for (int i = 0; i < items.size(); i++) {
			PropData data = (PropData) items.elementAt(i);
			CardGrid pt = (CardGrid) pages.elementAt(pg_index);
			// 有空位，不翻页
			if (!pt.full) {
				pt.addItem(data);
			} else {
				// The next page gets the item without its own full check; that check happens when
				// the following item arrives.
				pg_index++;
				// 有空位，翻页
				if (pg_index < pages.size()) {
					CardGrid next = (CardGrid) pages.elementAt(pg_index);
					next.addItem(data);
				} else {
					// 没有空位，创建
					CardGrid next = new CardGrid(grid.grid.width3, grid.grid.height3, 4, 2);
					next.addItem(data);
					grid.grid.addPage(next);
				}
			}
		}
	}

	/**
	 * 头部容器
	 */
	public class FashionHeader extends Widget {
		public TransformedImageItem title;
		public TransformedImageItem divider;

		public EquipList equipList;

		public FashionHeader() {
			// 容器大小
			setBounds(posX, posY, 320, 184, anchor);

			title = new TransformedImageItem(loadImage("word_fusionlist.png", 7));
			divider = new TransformedImageItem(loadImage("line5.png", 5));

			equipList = new EquipList();
		}

		@Override
		public void paint(BitmapGraphics g) {
			divider.position(getLeft(), getTop() + 28, 20);
			divider.paint(g);

			// Places the title just above the divider, inset 12 px from its left edge.
			TextUtil.placeAtTop(divider, -2, title, divider.getLeft() + 12, 36);
			title.paint(g);

			// The list starts 16 px left of the divider and is 24 px wider than the header.
			equipList.position(divider.getLeft() - 16, divider.getBottom(), 20);
			equipList.paint(g);
		}

		@Override
		public void pointerDragged(int x, int y) {
			// 传递事件
			equipList.pointerDragged(x, y);
		}

		@Override
		public void pointerPressed(int x, int y) {
			// Only presses inside the list are forwarded; drags and releases always pass through,
			// so a press can end outside.
			if (equipList.contains(x, y)) {
				// 传递事件
				equipList.pointerPressed(x, y);
			}
		}

		@Override
		public void pointerReleased(int x, int y) {
			// 传递事件
			equipList.pointerReleased(x, y);
		}

		/**
		 * 装备列表内部类
		 */
		public class EquipList extends Widget {
			public PagerView grid;
			public HoldTimer holdTimer;

			/**
			 * 装备列表
			 */
			public EquipList() {
				setBounds(posX, posY, 320 + 24, 184 - 28, anchor);

				grid = new PagerView(width3, height3);
				grid.listener = new EquipTouchListener();
				// 添加卡片
				grid.addPage(new CardGrid(grid.width3, grid.height3, 4, 2));
			}

			/**
			 * 长按合成
			 */
			@Override
			public void paint(BitmapGraphics g) {
				grid.position(getLeft(), getBottom(), 36);
				grid.paint(g);
				// Same 700 ms hold pattern as the slots, but opens the fusion screen for the
				// card's target.
				if (holdTimer != null && !holdTimer.done && System.currentTimeMillis() - holdTimer.startTime > 700) {
					holdTimer.done = true;
					ScreenManager.pushScreen(new FusionScreenHandler(holdTimer.item.target));
					holdTimer.item.pressed = false;
				}
			}

			@Override
			public void pointerDragged(int x, int y) {
				grid.pointerDragged(x, y);
			}

			@Override
			public void pointerPressed(int x, int y) {
				if (grid.contains(x, y)) {
					// 传递事件
					grid.pointerPressed(x, y);

					// push(true)
					SelectableItem item = grid.itemAt(x, y);
					if (item != null) {
						item.push(true);
						// Every item the pager returns is cast to BlockSlot, so pages must only
						// hold BlockSlot cards.
						BlockSlot card = (BlockSlot) item;
						// A card without a target still highlights but starts no long press.
						if (card.hasTarget()) {
							holdTimer = new HoldTimer(card);
						}
					}

				}
			}

			@Override
			public void pointerReleased(int x, int y) {
				// 传递事件
				grid.pointerReleased(x, y);
				// Releasing before 700 ms discards the timer, cancelling the long press.
				holdTimer = null;
			}

			/**
			 * 事件接口内部类
			 */
			public class EquipTouchListener implements LayoutEventConnect {

				/**
				 * Single taps do nothing here; equipping needs a double tap.
				 */
				@Override
				public void onceTouch(SelectableItem item) {

				}

				@Override
				public void twiceTouch(SelectableItem item) {
					// Reads the pager's selected item instead of the argument and sends its
					// target's propCode as an equip request.
					BlockSlot card = (BlockSlot) header.equipList.grid.selectedItem;
					if (card != null && card.hasTarget()) {
						if (listener != null) {
							listener.equipEvent(card.target.propCode);
						}
					}
				}

			}

			/**
			 * 卡片定时器
			 */
			public class HoldTimer {
				public long startTime = System.currentTimeMillis();
				public boolean done;
				public BlockSlot item;

				public HoldTimer(BlockSlot item) {
					this.item = item;
				}

			}

		}

	}

	/**
	 * 编辑按钮
	 */
	public class EditButton extends ScaledSprite {

		@Override
		public GameImage createPrimaryFrame() {
			return loadImage("frame_button1.png", 5);
		}

		@Override
		public GameImage createOverlayFrame() {
			return loadImage("frame_button1_light.png", 5);
		}

		@Override
		public GameImage createSecondaryFrame() {
			return loadImage("word_editor.png", 7);
		}

		public EditButton() {
			// 容器
			super(64, 40, 0.5f);
		}

		/**
		 * Notifies the listener, enters edit mode and swaps itself for a Confirm button, which
		 * paint and the pointer handlers pick up through actionButton.
		 */
		@Override
		public void action() {
			// 事件
			if (listener != null) {
				listener.getHide();
			}
			// 更换为结束按钮
			editing = true;
			actionButton = new ConfirmButton();
		}
	}

	/**
	 * 确定按钮
	 */
	public class ConfirmButton extends ScaledSprite {

		@Override
		public GameImage createPrimaryFrame() {
			return loadImage("frame_button1.png", 5);
		}

		@Override
		public GameImage createOverlayFrame() {
			return loadImage("frame_button1_light.png", 5);
		}

		@Override
		public GameImage createSecondaryFrame() {
			return loadImage("word_confirm.png", 7);
		}

		public ConfirmButton() {
			// 容器
			super(64, 40, 0.5f);
		}

		/**
		 * Hands every mark, checked or not, to the listener, then leaves edit mode and swaps back
		 * to Edit; checked flags are not cleared here, so they carry into the next edit session.
		 */
		@Override
		public void action() {
			// 事件
			if (listener != null) {
				listener.hide(slotMarks);
			}
			// 更换为编辑按钮
			editing = false;
			actionButton = new EditButton();
		}
	}

}
