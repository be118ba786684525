/*
 * Runs the furnace refine screen: the player slots one piece of equipment, sees its attribute
 * lines, may lock some of them, and asks the server to reform the attribute types or quench the
 * values with gems or a holy-light stone. Every operation goes out on packet 124 with a leading
 * type byte (7 fetches base costs, 8 reforms, 9 quenches, 10 accepts a result), and all replies
 * are read by one RefineReply; packet 75 loads the attribute list and command 41 loads the bag. A
 * successful reform or quench fills the right-hand list and pushes a ConfirmDialog; accepting
 * sends type 10 and then type 7 again. The outer screen holds the shared state: slotX, slotY and
 * baseValue from the type 7 reply, the bag in itemList, and RefinePanel.selectedSlots, whose
 * sorted indices travel with every type 8 or 9 request. Pointer input is ignored until the bag
 * reply clears popup.
 */
package app.screen.furnace.events;

import HD.screen.connect.MiniPackEventConnect;
import HD.screen.connect.Screen;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.screen.PanelScreen;
import app.prop.ui.ButtonTray;
import app.prop.ui.FrameButton;
import app.prop.ui.IconButton;
import app.reward.InsufficientFundsScreen;
import game.effect.ScienceEffect;
import game.net.reply.ItemListReply;
import game.newhand.ArrowAnimation;
import ui.pager.SelectableItem;
import app.character.ui.DescribePanel;
import app.character.ui.ItemDetailPanel;
import app.character.ui.MiniPackDialog;
import describe.attr.CompositeProp;
import ui.widget.GemLabel;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import app.ui.widget.HitArea;
import ui.button.state.SwitchButton;
import ui.tiles.TiledBar;
import ui.tiles.TiledBox;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import ui.frame.TiledFrame;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.resources.ResourceHelper;
import game.sound.SoundEffects;
import app.sprite2.ProgressBar;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

/**
 * 熔炉事件：淬炼界面
 * 
 */
public class RefineScreen extends Widget implements Screen {

	public GameImage titleImage;
	/* 熔炉装备格子状态栏 */
	public RefinePanel refinePanel;
	/* 使用说明按钮 */
	public ButtonTray helpPanel;

	/**
	 * Owner screen; its furnaceData is read when RefinePanel is built and overwritten when a new
	 * item is picked, so a rebuilt screen starts with the last chosen item.
	 */
	public FurnaceScreen parentScreen;
	public RichText hintLabel;

	// 等待弹出层
	public LoadingAnimation popup;

	/* 熔炉背包 */
	public Vector<Unit> itemList;
	
	/** 装备的两项基础数值，以及锁定词条时的加成基数 */
	public int slotX;
	/**
	 * slotX and slotY are the unlocked gem costs for reform and gem quench from the type 7 reply;
	 * baseValue is the input to computeBonus, which raises both costs as lines are locked.
	 */
	public int slotY;
	public int baseValue;

	/**
	 * Confirmation popup shown before an operation whose no-reminder toggle is off; confirm()
	 * writes the same bytes the buttons send directly when the toggle is on, so both layouts must
	 * change together.
	 */
	public class RefineAction extends PanelScreen {
		/** 0改造 1宝石淬炼 2圣光之石淬炼 */
		public int actionType;
		/**
		 * Written only into the type 9 packet: 0 for a gem quench, 1 for a holy-light stone
		 * quench; reform never sends it.
		 */
		public int stoneFlag;
		public String description;
		public int itemId;

		public RefineAction() {}

		@Override
		public String getMessage() {
			return description;
		}

		/**
		 * Types 0 and 1 put the gem cost in a coloured span of the text; type 2 ignores the stone
		 * argument and uses fixed text. Any other type leaves description null. The popup is laid
		 * out centred on the screen, at half width and half height with anchor 3.
		 */
		public RefineAction(int type, int stone, int itemId) {
			actionType = type;
			this.itemId = itemId;
			switch (type) {
			case 0:
				description = new StringBuilder("改造武器需消耗").append("\u00a46666cc")
						.append(stone + "宝石").append('$').append("\u00a4ffff00")
						.append("改造：重置武器属性的类型").toString();
				break;
			case 1:
				description = new StringBuilder("淬炼武器需消耗").append("\u00a46666cc")
						.append(stone + "宝石").append('$').append("\u00a4ffff00")
						.append("淬炼：重置武器属性的数值").toString();
				stoneFlag = 0;
				break;
			case 2:
				description = "淬炼武器需消耗\u00a4A020F0圣光之石$\u00a4ffff00淬炼：有极大可能重置出更高的数值";
				stoneFlag = 1;
				break;
			}

			super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
					3);
		}

		/**
		 * The popup is removed first, then the loading indicator is shown; RefineReply closes it
		 * when the answer arrives. Reform packet: byte 8, int item id, a count byte, then each
		 * locked index in ascending order; the quench packet adds the stoneFlag byte after the id.
		 * With no locks the count is 0 and no indices follow.
		 */
		@Override
		public void confirm() {
			// 关闭窗口
			ScreenManager.removeScreen(this);

			switch (actionType) {
			case 0:
				UiHelper.showLoading();
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					DataOutputStream os = new PrefixedDataOutput(bos);
					os.writeByte(8);
					os.writeInt(itemId);
					// Locks are read when the player confirms, not when the popup opened.
					byte[] locked = RefinePanel.toSortedBytes(refinePanel);
					os.writeByte(locked.length);
					for (int i = 0; i < locked.length; i++) {
						os.writeByte(locked[i]);
					}
					try {
						GameMain.engineBridge.sendPacket((byte) 124, bos.toByteArray());
						bos.close();
						os.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				break;
			case 1:
			case 2:
				UiHelper.showLoading();
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					DataOutputStream os = new PrefixedDataOutput(bos);
					os.writeByte(9);
					os.writeInt(itemId);
					os.writeByte(stoneFlag);
					byte[] locked = RefinePanel.toSortedBytes(refinePanel);
					os.writeByte(locked.length);
					for (int i = 0; i < locked.length; i++) {
						os.writeByte(locked[i]);
					}
					try {
						GameMain.engineBridge.sendPacket((byte) 124, bos.toByteArray());
						bos.close();
						os.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				break;
			}
		}

		@Override
		public void cancel() {
			ScreenManager.removeScreen(this);
		}
	}

	/** 捕获服务器端的刷新属性值信息，并展示淬炼结果和纠正淬炼属性列表和属性值 */
	public class RefineReply implements NetReply {
		/**
		 * Registered by the constructor under "124", the packet id the requests use, so replies to
		 * types 7 to 10 all reach this handler.
		 */
		@Override
		public String getKey() {
			return String.valueOf(124);
		}

		/**
		 * Reads the echoed type byte, then a status byte where 0 means success and the other
		 * values choose a tip. closeLoading runs after the try, so the indicator closes on any
		 * reply, including unknown types and read failures.
		 */
		@Override
		public void readData(ByteArrayInputStream data) {
			try {
				PrefixedDataInput is = new PrefixedDataInput(data);
				byte type = is.readByte();
				switch (type) {
				case 7:
					byte subType = is.readByte();
					switch (subType) {
					case 0:
						// 获取该装备的基础属性值
						slotX = is.readInt();
						slotY = is.readInt();
						baseValue = is.readInt();
						// Costs start from the unlocked values with a stone count of 1; locking
						// lines later adds computeBonus to both.
						refinePanel.operationPanel.setSlotValues(slotX, slotY, 1);
						break;
					case 1:
						TipManager.getInstance().showTip(null, "道具不存在");
						break;
					case 2:
						TipManager.getInstance().showTip(null, "只有装备可以精粹");
						break;
					}
					break;
				case 8:
					byte modifyResultType = is.readByte();
					switch (modifyResultType) {
					case 0:
						// 显示结果
						ResourceHelper.resetState();
						VerticalScrollPanel rightList = refinePanel.equipmentPanel.rightList;
						// The result list is rebuilt from scratch: a count byte precedes the
						// CompositeProp records, and a count that reads as negative adds no lines.
						rightList.removeAllChildren();

						byte optionsSize = is.readByte();
						for (int i = 0; i < optionsSize; i++) {
							CompositeProp cp = new CompositeProp();
							cp.read(is);
							AttributeLine ann = new AttributeLine(cp.describe());
							rightList.addChild(ann);
						}

						// Keeping or dropping the new lines is left to ConfirmDialog, which makes
						// the operation panel invisible when it is built.
						ScreenManager.pushScreen(new ConfirmDialog());
						break;

					case 1:
						TipManager.getInstance().showTip(null, "道具不足");
						break;
					case 2:
						TipManager.getInstance().showTip(null, "只有装备可以改造");
						break;
					case 3:
						TipManager.getInstance().showTip(null, "该物品不可改造");
						break;
					case 4:
						// Status 4 opens the insufficient-funds screen instead of showing a tip.
						ScreenManager.pushScreen(new InsufficientFundsScreen(1));
						break;
					case 5:
						TipManager.getInstance().showTip(null, "改造失败");
						break;
					default:
						TipManager.getInstance().showTip(null, "未知错误");
					}
					break;
				case 9:
					// Quench success has the same layout as reform success; status 6 is the
					// holy-light stone shortage.
					subType = is.readByte();
					switch (subType) {
					case 0:
						// 显示结果
						ResourceHelper.resetState();
						VerticalScrollPanel rightList = refinePanel.equipmentPanel.rightList;
						rightList.removeAllChildren();

						byte optionsSize = is.readByte();
						for (int i = 0; i < optionsSize; i++) {
							CompositeProp cp = new CompositeProp();
							cp.read(is);
							AttributeLine ann = new AttributeLine(cp.describe());
							rightList.addChild(ann);
						}

						ScreenManager.pushScreen(new ConfirmDialog());
						break;
					case 1:
						TipManager.getInstance().showTip(null, "道具不足");
						break;
					case 2:
						TipManager.getInstance().showTip(null, "只有装备可以淬炼");
						break;
					case 3:
						TipManager.getInstance().showTip(null, "该物品不可淬炼");
						break;
					case 4:
						ScreenManager.pushScreen(new InsufficientFundsScreen(1));
						break;
					case 5:
						TipManager.getInstance().showTip(null, "淬炼失败");
						break;
					case 6:
						TipManager.getInstance().showTip(null, "圣光之石不足");
						break;
					default:
						TipManager.getInstance().showTip(null, "未知错误");
					}
					break;
				case 10:
					subType = is.readByte();
					switch (subType) {
					// Success of an accept: the left list is reloaded from whatever item is in the
					// slot now, so it shows the kept lines; an empty slot skips the reload.
					case 0:
						UnitData furnaceItem = (UnitData) refinePanel.itemSlot.slotView.getProp();
						if (furnaceItem != null) {
							refinePanel.equipmentPanel.loadItems(furnaceItem);
						}
						break;
					case 1:
						TipManager.getInstance().showTip(null, "圣光之石不足");
						break;
					case 2:
						TipManager.getInstance().showTip(null, "只有装备可以淬炼");
						break;
					case 3:
						TipManager.getInstance().showTip(null, "该物品不可淬炼");
						break;
					default:
						TipManager.getInstance().showTip(null, "未知错误");
					}
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			UiHelper.closeLoading();
		}
	}

	/**
	 * 待淬炼装备的格子，点击后打开背包选择装备
	 * 
	 */
	public class ItemSlot extends SelectableItem {
		/**
		 * Holds the press flag and the item view; ItemSlot only positions and decorates it.
		 */
		public PropSlot slot;
		public TransformedImageItem badge;
		public Widget subLabel;
		public PropView propView;

		/**
		 * The image passed in becomes a badge drawn on the slot's top edge; the bounds take the
		 * slot's size.
		 */
		public ItemSlot(GameImage titleImage) {
			slot = new PropSlot();
			this.badge = new TransformedImageItem(titleImage, 0, 0, 20);
			setBounds(posX, posY, slot.width3, slot.height3, anchor);
		}

		@Override
		public void push(boolean pushed) {
			slot.pressed = pushed;
		}

		public Unit getProp() {
			return slot.getProp();
		}

		@Override
		public boolean ispush() {
			return slot.pressed;
		}

		/**
		 * The slot is centred in this item, and while it is pressed the badge and hint move one
		 * pixel right and down. The hint (subLabel) is drawn only until setEquipment gives the
		 * slot a propView.
		 */
		@Override
		public void paint(BitmapGraphics g) {
			slot.position(getMiddleX(), getMiddleY(), 3);
			slot.paint(g);

			if (badge != null) {
				if (slot.pressed) {
					badge.position(slot.getMiddleX() + 1, slot.getTop() + 1, 3);
				} else {
					badge.position(slot.getMiddleX(), slot.getTop(), 3);
				}
				badge.paint(g);
			}

			if (propView == null && subLabel != null) {
				if (slot.pressed) {
					subLabel.position(slot.getMiddleX() + 1, slot.getMiddleY() + 1, 3);
				} else {
					subLabel.position(slot.getMiddleX(), slot.getMiddleY(), 3);
				}
				subLabel.paint(g);
			}
		}
	}

	/**
	 * 属性词条，加锁时显示锁定底色和锁图标
	 * 
	 */
	public class AttributeLine extends SelectableItem {

		/**
		 * lockSlot and lockBadge are set and cleared together by EquipmentListPanel; a non-null
		 * lockSlot means the line is locked, and paint relies on lockBadge being set at the same
		 * time.
		 */
		public ui.frame.ShapeWidget lockSlot;
		public TransformedImageItem lockBadge;
		public RichText textLabel;

		/**
		 * Fixed 224 by 28 box, the width of the lists it goes into, with green text drawn from the
		 * left edge and centred vertically.
		 */
		public AttributeLine(String attr) {
			setBounds(posX, posY, 224, 28, anchor);
			textLabel = new RichText(UiHelper.font20Plain, attr);
			textLabel.baseColor = 0x00ff00;
		}

		@Override
		public void paint(BitmapGraphics g) {
			if (lockSlot != null) {
				lockSlot.position(getMiddleX(), getMiddleY(), 3);
				lockSlot.paint(g);
				lockBadge.position(getRight(), getMiddleY(), 10);
				lockBadge.paint(g);
			}
			textLabel.position(getLeft(), getMiddleY(), 6);
			textLabel.paint(g);
		}
	}

	/**
	 * Modal step after a successful reform or quench: it draws its ConfirmPanel where the
	 * operation panel sits and passes touches to both attribute lists so they still scroll. The
	 * lists get raw pointer events here rather than going through EquipmentListPanel, so locks
	 * cannot be toggled while the dialog is open.
	 */
	public class ConfirmDialog extends Screen2 {
		public ConfirmPanel confirmPanel = new ConfirmPanel();

		public ConfirmDialog() {
			refinePanel.operationPanel.visible = false;
		}

		@Override
		public void onPaint(BitmapGraphics g) {
			// Top-left of the hidden operation panel, used with the outer screen's anchor, so the
			// confirm panel takes that panel's place.
			final int x = refinePanel.operationPanel.getLeft();
			final int y = refinePanel.operationPanel.getTop();

			confirmPanel.position(x, y, RefineScreen.this.anchor);
			confirmPanel.paint(g);
		}

		@Override
		public void onLoaded() {
			// Only here and at field initialisation is OperationPanel.visible set to true.
			refinePanel.operationPanel.visible = true;
		}

		@Override
		public void onPointerPressed(int x, int y) {
			confirmPanel.pointerPressed(x, y);

			refinePanel.equipmentPanel.leftList.pointerPressed(x, y);
			refinePanel.equipmentPanel.rightList.pointerPressed(x, y);
		}

		@Override
		public void onPointerReleased(int x, int y) {
			confirmPanel.pointerReleased(x, y);

			refinePanel.equipmentPanel.leftList.pointerReleased(x, y);
			refinePanel.equipmentPanel.rightList.pointerReleased(x, y);
		}

		@Override
		public void onPointerDragged(int x, int y) {
			refinePanel.equipmentPanel.leftList.pointerDragged(x, y);
			refinePanel.equipmentPanel.rightList.pointerDragged(x, y);
		}

		/**
		 * 确认或者取消淬炼的面板
		 * 
		 */
		public class ConfirmPanel extends Widget {

			public RichText hintLabel;
			public FrameButton cancelButton;
			public FrameButton confirmButton;

			/**
			 * Same 280 by 240 size as OperationPanel. The field cancelButton holds a
			 * ConfirmButton, drawn bottom-left, and confirmButton holds a CancelButton, drawn
			 * bottom-right; what each does follows its class, not its field name.
			 */
			public ConfirmPanel() {
				setBounds(posX, posY, 280, 240, anchor);
				hintLabel = new RichText(UiHelper.font18Plain,
						"是否接受本次淬炼的结果？$\u00a4ffff00小贴士：退出界面同样视为取消本次淬炼",
						width3 - 40, 4);
				hintLabel.baseColor = 0xffffff;

				cancelButton = new ConfirmButton();

				confirmButton = new CancelButton();
			}

			@Override
			public void paint(BitmapGraphics g) {
				hintLabel.position(getMiddleX(), getTop() + 24, 17);
				hintLabel.paint(g);

				// 确定、取消纯文字按钮
				cancelButton.position(getLeft() + 24, getBottom() - 32, 36);
				cancelButton.paint(g);
				confirmButton.position(getRight() - 24, getBottom() - 32, 40);
				confirmButton.paint(g);
			}

			@Override
			public void pointerPressed(int x, int y) {
				if (cancelButton.contains(x, y)) {
					cancelButton.pressed = true;
				} else if (confirmButton.contains(x, y)) {
					confirmButton.pressed = true;
				}
			}

			/**
			 * A button fires only if it was marked pressed and the release is still over it; both
			 * flags are then cleared, so a press dragged off does nothing.
			 */
			@Override
			public void pointerReleased(int x, int y) {
				if (cancelButton.pressed && cancelButton.contains(x, y)) {
					cancelButton.action();
				} else if (confirmButton.pressed && confirmButton.contains(x, y)) {
					confirmButton.action();
				}

				cancelButton.pressed = false;
				confirmButton.pressed = false;
			}

			/**
			 * Accepts the result shown: closes the dialog, then sends type 10 (accept) and type 7
			 * (fetch base costs) for the slotted item, in that order, and RefineReply handles both
			 * replies. With no item in the slot it only closes the dialog.
			 */
			public class ConfirmButton extends FrameButton {

				@Override
				public GameImage createIcon() {
					return loadImage("word_confirm.png", 7);
				}

				@Override
				public void action() {
					SoundEffects.play((byte) 4, 1);
					ScreenManager.removeScreen(ConfirmDialog.this);

					UnitData itemData = (UnitData) refinePanel.itemSlot.slotView.getProp();
					if (itemData == null) {
						return;
					}

					// 接受本次结果，再重新获取属性列表和基础数值
					UiHelper.showLoading();
					try {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						DataOutputStream os = new PrefixedDataOutput(bos);
						os.writeByte(10);
						os.writeInt(itemData.levelValue);
						try {
							GameMain.engineBridge.sendPacket((byte) 124, bos.toByteArray());
							bos.close();
							os.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}

					UiHelper.showLoading();
					try {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						DataOutputStream os = new PrefixedDataOutput(bos);
						// The type 7 reply resets the displayed costs to the unlocked values with
						// a stone count of 1.
						os.writeByte(7);
						os.writeInt(itemData.levelValue);
						try {
							GameMain.engineBridge.sendPacket((byte) 124, bos.toByteArray());
							bos.close();
							os.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}

			/**
			 * Drops the result by closing the dialog only; nothing is sent, and the right list
			 * keeps the rejected lines until the next result replaces them.
			 */
			public class CancelButton extends FrameButton {

				@Override
				public GameImage createIcon() {
					return loadImage("word_cancel.png", 7);
				}

				@Override
				public void action() {
					SoundEffects.play((byte) 3, 1);

					ScreenManager.removeScreen(ConfirmDialog.this);
				}

			}
		}
	}

	/** 帮助按钮 */
	public class HelpButton extends SwitchButton {
		public HelpButton() {
			label.setText("说明");
		}

		/**
		 * Opens a 400 by 240 detail panel with fixed help text on how refining works.
		 */
		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(new ItemDetailPanel(
									"一、淬炼属性项$1、每次淬炼都会同时刷新所有属性项。$2、武器类装备上不会出现防御性属性，防具上也不会出现攻击性属性。$3、行动率类加成只可能出现在脚部装备上。$4、可能出现多项一样的属性项。$"
											+ "二、淬炼属性值$1、刷新属性值会根据装备等级得到相应强化。$2、使用圣光之石淬炼会额外强化属性值。",
									400, 240));
		}
	}

	/** 载入背包中可选的装备 */
	public class ItemListLoader extends ItemListReply {
		/**
		 * Appends buckets 0 and 1 of the reply to itemList, the list the bag picker shows; each
		 * element is cast to UnitData, so any other type throws. Items are added to whatever
		 * itemList already holds. Clearing popup lets pointer input through.
		 */
		@Override
		public void onLoaded() {
			Vector<Unit> bowsItems = buckets[0];
			Vector<Unit> bladesItems = buckets[1];

			for (int i = 0; i < bowsItems.size(); i++) {
				UnitData itemData = (UnitData) bowsItems.elementAt(i);
				itemList.add(itemData);
			}

			for (int i = 0; i < bladesItems.size(); i++) {
				UnitData itemData = (UnitData) bladesItems.elementAt(i);
				itemList.add(itemData);
			}

			popup = null;
		}
	}

	/**
	 * Order matters: parentScreen is set before RefinePanel is built because RefinePanel reads
	 * parentScreen.furnaceData, and the 124 handler is registered before RefinePanel can send its
	 * type 7 request. popup blocks input until ItemListLoader runs; if sending command 41 throws,
	 * popup is cleared at once so the screen still responds.
	 */
	public RefineScreen(FurnaceScreen parent, int left, int top, int width, int height, int anchor) {
		this.posX = left;
		this.posY = top;
		this.width3 = width;
		this.height3 = height;
		this.anchor = anchor;

		this.parentScreen = parent;

		NetReply apply = new RefineReply();
		GameMain.engineBridge.handlers.put(apply.getKey(), apply);

		titleImage = loadImage("screen_title_quench_larger.png", 5);

		refinePanel = new RefinePanel();
		helpPanel = new ButtonTray();
		helpPanel.addButton(new HelpButton());

		itemList = new Vector<Unit>();
		hintLabel = new RichText(UiHelper.font18Plain, "小贴士：点击词条可锁定，锁定的词条不会进行改造或淬炼");
		hintLabel.baseColor = 0xffff00;

		// 等待弹出
		popup = new LoadingAnimation();

		// 请求背包物品
		NetReply applyItemList = new ItemListLoader();
		GameMain.engineBridge.handlers.put(applyItemList.getKey(), applyItemList);

		try {
			GameMain.engineBridge.sendCommand((byte) 41);
		} catch (Exception ex) {
			ex.printStackTrace();
			popup = null;
		}
	}

	/**
	 * Children are placed at fixed offsets from this widget's edges on every frame; the loading
	 * animation is drawn last, over everything else.
	 */
	@Override
	public void paint(BitmapGraphics g) {
		g.drawImageAnchored(titleImage, getLeft() + 128, getTop() + 54, 3);

		refinePanel.position(getMiddleX(), getTop() + 116, 17);
		refinePanel.paint(g);

		helpPanel.position(getRight() - 16, getTop() + 96, 40);
		helpPanel.paint(g);

		hintLabel.position(getMiddleX() - 24, getTop() + 84, 33);
		hintLabel.paint(g);

		if (popup != null) {
			popup.paint(g);
		}
	}

	/**
	 * While popup is set, meaning the bag has not loaded, all pointer input is ignored; the press
	 * and release handlers below apply the same guard.
	 */
	@Override
	public void pointerDragged(int x, int y) {
		if (popup != null) {
			return;
		}

		refinePanel.pointerDragged(x, y);
		helpPanel.pointerDragged(x, y);
	}

	@Override
	public void pointerPressed(int x, int y) {
		if (popup != null) {
			return;
		}

		// A press goes only to the first child that contains it.
		if (refinePanel.contains(x, y)) {
			refinePanel.pointerPressed(x, y);
		} else if (helpPanel.contains(x, y)) {
			helpPanel.pointerPressed(x, y);
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		if (popup != null) {
			return;
		}

		// A release goes to every sub-panel whatever its position, because each acts only on a
		// widget it marked pressed and still contains the point, and each clears its own press
		// state, so presses that end outside are reset too.
		refinePanel.itemSlot.pointerReleased(x, y);
		refinePanel.operationPanel.pointerReleased(x, y);
		refinePanel.equipmentPanel.pointerReleased(x, y);

		helpPanel.pointerReleased(x, y);
	}

	@Override
	public boolean finish() {
		return true;// let it die directly
	}

	/**
	 * 装备淬炼界面的主面板：EquipmentInfoPanel + EquipmentListPanel + OperationPanel
	 * 
	 * selectedSlots 记录被锁定的词条序号
	 * 
	 */
	public class RefinePanel extends Widget {

		public EquipmentInfoPanel itemSlot;
		public EquipmentListPanel equipmentPanel;
		public OperationPanel operationPanel;

		/**
		 * Indices into leftList's children of the locked lines, in the order they were clicked;
		 * loadItems empties it, and its size sets the cost bonus and the stone count.
		 */
		public Vector<Integer> selectedSlots = new Vector<Integer>();

		/**
		 * Sub-panels are created before the furnaceData check because setEquipment and loadItems
		 * use them. With a remembered item the panel shows it, requests its attribute lines on
		 * packet 75 and its base costs with type 7 on packet 124; with none it stays empty until
		 * the player picks one.
		 */
		public RefinePanel() {
			setBounds(posX, posY, 904, 320, anchor);
			itemSlot = new EquipmentInfoPanel();
			equipmentPanel = new EquipmentListPanel();
			operationPanel = new OperationPanel();

			// 刷新界面
			UnitData itemData = parentScreen.furnaceData;

			if (itemData != null) {
				itemSlot.setEquipment(itemData);

				equipmentPanel.loadItems(itemData);

				// 请求该装备的基础数值
				UiHelper.showLoading();
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					DataOutputStream os = new PrefixedDataOutput(bos);
					os.writeByte(7);
					os.writeInt(itemData.levelValue);
					try {
						GameMain.engineBridge.sendPacket((byte) 124, bos.toByteArray());
						bos.close();
						os.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		/**
		 * Returns 0 when times is 0 or less, baseValue for 1, and doubles once per further lock:
		 * with baseValue 5 and times 3 the loop goes 5, 10, 20 and returns 20.
		 */
		public final int computeBonus(int times) {
			int base = 0;
			for (int i = 0; i < times; i++) {
				if (i == 0) {
					base = baseValue;
				} else {
					base = base * 2;
				}
			}

			return base;
		}

		/**
		 * Info panel at the top-left, attribute lists against the right edge, and operation
		 * buttons 92 pixels below the info panel's top.
		 */
		@Override
		public void paint(BitmapGraphics g) {
			itemSlot.position(getLeft(), getTop(), 20);
			itemSlot.paint(g);

			equipmentPanel.position(getRight(), getTop(), 24);
			equipmentPanel.paint(g);

			operationPanel.position(getLeft(), getTop() + 92, 20);
			operationPanel.paint(g);
		}

		@Override
		public void pointerDragged(int x, int y) {
			itemSlot.pointerDragged(x, y);
			operationPanel.pointerDragged(x, y);
			equipmentPanel.pointerDragged(x, y);
		}

		@Override
		public void pointerPressed(int x, int y) {
			if (itemSlot.contains(x, y)) {
				itemSlot.pointerPressed(x, y);
			} else if (operationPanel.contains(x, y)) {
				operationPanel.pointerPressed(x, y);
			} else if (equipmentPanel.contains(x, y)) {
				equipmentPanel.pointerPressed(x, y);
			}
		}

		@Override
		public void pointerReleased(int x, int y) {
			itemSlot.pointerReleased(x, y);
			operationPanel.pointerReleased(x, y);
			equipmentPanel.pointerReleased(x, y);
		}

		/** 取出锁定的词条序号，按从小到大排序 */
		public static byte[] toSortedBytes(RefinePanel rp) {
			final int length = rp.selectedSlots.size();
			byte[] indices = new byte[length];
			for (int i = 0; i < length; i++) {
				indices[i] = ((Integer) rp.selectedSlots.elementAt(i)).byteValue();
			}

			// 排序
			for (int i = 1; i < length; i++) {
				for (int j = 0; j < length - 1; j++) {
					if (indices[j] > indices[j + 1]) {
						byte temp = indices[j];
						indices[j] = indices[j + 1];
						indices[j + 1] = temp;
					}
				}
			}
			return indices;
		}

		/**
		 * 操作按钮
		 * 
		 */
		public class OperationPanel extends Widget {

			/**
			 * ConfirmDialog sets this false while a result is pending; paint then draws nothing,
			 * but the pointer handlers do not check it.
			 */
			public boolean visible = true;
			/**
			 * One 72-pixel-high frame, repositioned and drawn once for each of the three rows.
			 */
			public TiledFrame frame;

			public ReformButton reformButton;
			public QuenchButton quenchButton;
			public SpecialQuenchButton specialButton;

			public GemLabel slotGemA;
			public GemLabel slotGemB;
			public RichText useLabel;
			public RichText stoneLabel;
			public RichText reminderLabel;

			/**
			 * A checked toggle skips the confirmation popup for its row; each flips on a press and
			 * release inside it, next to the reminder label.
			 */
			public HitArea reformToggle;
			public HitArea quenchToggle;
			public HitArea specialToggle;

			/**
			 * Last gem costs given to setSlotValues; reform and gem quench pass them to their
			 * confirmation popups.
			 */
			public int slotLevelA;
			public int slotLevelB;

			public OperationPanel() {
				setBounds(posX, posY, 280, 240, anchor);
				frame = new TiledFrame(loadImage("frame3.png", 5), width3, 72);

				reformButton = new ReformButton();
				quenchButton = new QuenchButton();
				specialButton = new SpecialQuenchButton();

				slotGemA = new GemLabel(0);
				slotGemB = new GemLabel(0);

				useLabel = new RichText(UiHelper.font18Plain, "");
				useLabel.baseColor = 0xffffff;
				stoneLabel = new RichText(UiHelper.font18Plain, "");
				stoneLabel.baseColor = 0xffffff;

				reminderLabel = new RichText(UiHelper.font16Plain, "不在提醒");
				reminderLabel.baseColor = 0xc0c0c0;

				reformToggle = new HitArea(28, 28);
				quenchToggle = new HitArea(28, 28);
				specialToggle = new HitArea(28, 28);
			}

			/**
			 * 设置该装备对应的格子数值
			 * 
			 * @param boltSlot
			 *            决定改造花费的宝石数量
			 * @param quenchSlot
			 *            决定淬炼花费的宝石数量
			 * @param stone
			 *            决定用了多少圣光之石
			 */
			public void setSlotValues(int boltSlot, int quenchSlot, int stone) {
				// Called with the unlocked costs and 1 by the type 7 reply, and with costs raised
				// by computeBonus and a stone count of locks plus 1 when a line is locked or
				// unlocked. useLabel first gets its text here and stoneLabel is replaced by a new
				// purple label on each call, so the third row's cost text is blank until the first
				// call.
				slotLevelA = boltSlot;
				slotLevelB = quenchSlot;

				slotGemA.setValue(boltSlot);
				slotGemB.setValue(quenchSlot);
				this.useLabel.setText("使用");
				stoneLabel = new RichText(UiHelper.font18Style2,
						"圣光之石x" + stone);
				stoneLabel.baseColor = 0xa020f0;
			}

			/**
			 * The frame is drawn at the top, middle and bottom of the panel; in each row the
			 * button sits 24 pixels in from the frame's left, its cost above and the reminder
			 * label below to its right, then the toggle after the label. reminderLabel is a single
			 * object moved to each row in turn.
			 */
			@Override
			public void paint(BitmapGraphics g) {
				if (!visible) {
					return;
				}

				// 改造
				frame.position(getMiddleX(), getTop(), 17);
				frame.paint(g);
				reformButton.position(frame.getLeft() + 24, frame.getMiddleY(), 6);
				reformButton.paint(g);
				slotGemA.position(reformButton.getRight() + 8, reformButton.getMiddleY() - 4,
						36);
				slotGemA.paint(g);
				reminderLabel.position(reformButton.getRight() + 8, reformButton.getMiddleY() + 4,
						20);
				reminderLabel.paint(g);
				reformToggle.position(reminderLabel.getRight() + 8, reminderLabel.getMiddleY(), 6);
				reformToggle.paint(g);

				// 宝石淬炼
				frame.position(getMiddleX(), getMiddleY(), 3);
				frame.paint(g);
				quenchButton.position(frame.getLeft() + 24, frame.getMiddleY(), 6);
				quenchButton.paint(g);
				slotGemB.position(quenchButton.getRight() + 8, quenchButton.getMiddleY() - 4,
						36);
				slotGemB.paint(g);
				reminderLabel.position(quenchButton.getRight() + 8, quenchButton.getMiddleY() + 4,
						20);
				reminderLabel.paint(g);
				quenchToggle.position(reminderLabel.getRight() + 8, reminderLabel.getMiddleY(), 6);
				quenchToggle.paint(g);

				// 圣光之石淬炼
				frame.position(getMiddleX(), getBottom(), 33);
				frame.paint(g);
				specialButton.position(frame.getLeft() + 24, frame.getMiddleY(), 6);
				specialButton.paint(g);
				useLabel.position(specialButton.getRight() + 8, specialButton.getMiddleY() - 4,
						36);
				useLabel.paint(g);
				stoneLabel.position(useLabel.getRight(), useLabel.getMiddleY(), 6);
				stoneLabel.paint(g);
				reminderLabel.position(specialButton.getRight() + 8, specialButton.getMiddleY() + 4,
						20);
				reminderLabel.paint(g);
				specialToggle.position(reminderLabel.getRight() + 8, reminderLabel.getMiddleY(), 6);
				specialToggle.paint(g);
			}

			@Override
			public void pointerPressed(int x, int y) {
				if (reformButton.contains(x, y)) {
					reformButton.pressed = true;
				} else if (quenchButton.contains(x, y)) {
					quenchButton.pressed = true;
				} else if (specialButton.contains(x, y)) {
					specialButton.pressed = true;
				} else if (reformToggle.contains(x, y)) {
					reformToggle.pressed = true;
				} else if (quenchToggle.contains(x, y)) {
					quenchToggle.pressed = true;
				} else if (specialToggle.contains(x, y)) {
					specialToggle.pressed = true;
				}
			}

			@Override
			public void pointerReleased(int x, int y) {
				// A button action or toggle flip happens only for the widget that was pressed and
				// is still under the pointer; all six pressed flags are then cleared.
				if (reformButton.pressed && reformButton.contains(x, y)) {
					reformButton.action();
				} else if (quenchButton.pressed && quenchButton.contains(x, y)) {
					quenchButton.action();
				} else if (specialButton.pressed && specialButton.contains(x, y)) {
					specialButton.action();
				} else if (reformToggle.pressed && reformToggle.contains(x, y)) {
					reformToggle.checked = !reformToggle.checked;
				} else if (quenchToggle.pressed && quenchToggle.contains(x, y)) {
					quenchToggle.checked = !quenchToggle.checked;
				} else if (specialToggle.pressed && specialToggle.contains(x, y)) {
					specialToggle.checked = !specialToggle.checked;
				}

				reformButton.pressed = false;
				quenchButton.pressed = false;
				specialButton.pressed = false;

				reformToggle.pressed = false;
				quenchToggle.pressed = false;
				specialToggle.pressed = false;
			}

			/**
			 * 圣光之石淬炼
			 * 
			 */
			public class SpecialQuenchButton extends IconButton {

				public ScienceEffect effect = new ScienceEffect();

				/**
				 * Every packet identifies the item by its levelValue field. With the toggle
				 * unchecked a RefineAction of type 2 asks first; when checked, type 9 with stone
				 * flag 1 is sent at once, the same bytes RefineAction.confirm writes for type 2.
				 */
				@Override
				public void action() {
					SoundEffects.play((byte) 4, 1);

					// This is the same leftList.isEmpty() check that hides the list scroll bar in
					// paint. While it holds, nothing is sent.
					if (refinePanel.equipmentPanel.leftList.isEmpty()) {
						return;
					}

					UnitData refineItem = (UnitData) refinePanel.itemSlot.slotView.getProp();
					if (refineItem == null) {
						return;
					}

					if (!specialToggle.checked) {
						// 弹出确认界面
						ScreenManager.pushScreen(outerPanel().outerScreen()
								.new RefineAction(2, 0, refineItem.levelValue));
					} else {
						// 不需要提示，直接发送指令
						RefineScreen screen = outerPanel().outerScreen();
						screen.new RefineAction();
						UiHelper.showLoading();
						try {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							DataOutputStream os = new PrefixedDataOutput(bos);
							os.writeByte(9);
							os.writeInt(refineItem.levelValue);
							os.writeByte(1);
							byte[] locked = RefinePanel.toSortedBytes(screen.refinePanel);
							os.writeByte(locked.length);
							for (int i = 0; i < locked.length; i++) {
								os.writeByte(locked[i]);
							}
							try {
								GameMain.engineBridge.sendPacket((byte) 124, bos.toByteArray());
								bos.close();
								os.close();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}

				@Override
				public GameImage createIcon() {
					return loadImage("function_icon_quench.png", 5);
				}

				@Override
				public void paint(BitmapGraphics g) {
					// The effect is drawn first, 32 pixels left of centre, so the icon drawn by
					// super.paint sits on top of it.
					effect.position(getMiddleX() - 32, getMiddleY(), 3);
					effect.paint(g);

					super.paint(g);
				}
			}

			/**
			 * 宝石淬炼
			 * 
			 */
			public class QuenchButton extends IconButton {

				public ScienceEffect effect = new ScienceEffect();

				/**
				 * Same guards as the stone button; the popup shows slotLevelB as the gem cost, and
				 * the direct packet is type 9 with stone flag 0, matching RefineAction.confirm for
				 * type 1.
				 */
				@Override
				public void action() {
					SoundEffects.play((byte) 4, 1);

					if (refinePanel.equipmentPanel.leftList.isEmpty()) {
						return;
					}

					UnitData refineItem = (UnitData) refinePanel.itemSlot.slotView.getProp();
					if (refineItem == null) {
						return;
					}

					if (!quenchToggle.checked) {
						// 弹出确认界面
						ScreenManager.pushScreen(outerPanel().outerScreen().new RefineAction(1,
								slotLevelB, refineItem.levelValue));
					} else {
						// 不需要提示，直接发送指令
						RefineScreen screen = outerPanel().outerScreen();
						screen.new RefineAction();
						UiHelper.showLoading();
						try {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							DataOutputStream os = new PrefixedDataOutput(bos);
							os.writeByte(9);
							os.writeInt(refineItem.levelValue);
							os.writeByte(0);
							byte[] locked = RefinePanel.toSortedBytes(screen.refinePanel);
							os.writeByte(locked.length);
							for (int i = 0; i < locked.length; i++) {
								os.writeByte(locked[i]);
							}
							try {
								GameMain.engineBridge.sendPacket((byte) 124, bos.toByteArray());
								bos.close();
								os.close();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}

				@Override
				public GameImage createIcon() {
					return loadImage("function_icon_quench.png", 5);
				}

				@Override
				public void paint(BitmapGraphics g) {
					effect.position(getMiddleX() - 32, getMiddleY(), 3);
					effect.paint(g);

					super.paint(g);
				}
			}

			/**
			 * 改造
			 * 
			 */
			public class ReformButton extends IconButton {

				public ScienceEffect effect = new ScienceEffect();

				/**
				 * The popup shows slotLevelA as the gem cost; the direct packet is type 8 with no
				 * stone byte, matching RefineAction.confirm for type 0.
				 */
				@Override
				public void action() {
					SoundEffects.play((byte) 4, 1);

					// With no attribute lines shown nothing is sent or asked.
					if (refinePanel.equipmentPanel.leftList.isEmpty()) {
						return;
					}

					UnitData refineItem = (UnitData) refinePanel.itemSlot.slotView.getProp();
					if (refineItem == null) {
						return;
					}

					if (!reformToggle.checked) {
						// 弹出确认界面
						ScreenManager.pushScreen(outerPanel().outerScreen()
								.new RefineAction(0, slotLevelA, refineItem.levelValue));
					} else {
						// 不需要提示，直接发送指令
						RefineScreen screen = outerPanel().outerScreen();
						screen.new RefineAction();
						UiHelper.showLoading();
						try {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							DataOutputStream os = new PrefixedDataOutput(bos);
							os.writeByte(8);
							os.writeInt(refineItem.levelValue);
							byte[] locked = RefinePanel.toSortedBytes(screen.refinePanel);
							os.writeByte(locked.length);
							for (int i = 0; i < locked.length; i++) {
								os.writeByte(locked[i]);
							}
							try {
								GameMain.engineBridge.sendPacket((byte) 124, bos.toByteArray());
								bos.close();
								os.close();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}

				@Override
				public GameImage createIcon() {
					return loadImage("function_icon_reform.png", 5);
				}

				@Override
				public void paint(BitmapGraphics g) {
					effect.position(getMiddleX() - 32, getMiddleY(), 3);
					effect.paint(g);

					super.paint(g);
				}
			}

			/**
			 * Lets the button classes reach the enclosing RefinePanel and, through outerScreen,
			 * the screen needed to build a RefineAction.
			 */
			final RefinePanel outerPanel() {
				return RefinePanel.this;
			}
		}

		/**
		 * 淬炼前后的属性列表，左侧词条可点击加锁
		 * 
		 */
		public class EquipmentListPanel extends Widget {
			/**
			 * Both notices are set only when the item has no attribute entries at all, and each
			 * loadItems clears them.
			 */
			public RichText emptyNotice;
			public RichText unusableNotice;
			/**
			 * Left-list line under the last press; a lock toggles only when the release hits this
			 * same line.
			 */
			public Widget selectedChild;
			/**
			 * One frame drawn twice, for the left column and the right column.
			 */
			public TiledFrame frame;
			public TransformedImageItem titleBox;
			public TransformedImageItem valueTitle;// 数值
			public TransformedImageItem resultTitle;// 结果

			public VerticalScrollPanel leftList;
			public ProgressBar leftBar;
			public VerticalScrollPanel rightList;
			public ProgressBar rightBar;

			public ArrowAnimation arrow;

			public EquipmentListPanel() {
				setBounds(posX, posY, 584, 328, anchor);

				frame = new TiledFrame(loadImage("rect14.png", 5), 264, height3 - 32);

				TiledBar strip = new TiledBar(loadImage("rect9.png", 5), 160);

				titleBox = new TransformedImageItem(strip.image);

				valueTitle = new TransformedImageItem(loadImage("word_title_value.png", 7));
				resultTitle = new TransformedImageItem(loadImage("word_title_result.png", 7));

				// The 264-wide frame leaves lists 224 wide, the width of an AttributeLine; each
				// scroll bar spans five sevenths of its list's height in integer arithmetic, so a
				// 248-high list gets a 177-pixel bar.
				leftList = new VerticalScrollPanel(frame.width3 - 40, frame.height3 - 48);

				leftList.gap = 6;

				leftBar = new ProgressBar(leftList.height3 * 5 / 7);

				rightList = new VerticalScrollPanel(frame.width3 - 40, frame.height3 - 48);

				rightList.gap = 6;

				rightBar = new ProgressBar(rightList.height3 * 5 / 7);

				arrow = new ArrowAnimation();
			}

			/**
			 * 请求并绘制装备属性值列表
			 */
			public void loadItems(UnitData furnaceData) {
				// 清空复选框状态
				selectedSlots.removeAllElements();
				// Lines are rebuilt unlocked, so the locks are cleared with them; the notices are
				// reset so an earlier empty item's message does not linger.
				emptyNotice = null;
				unusableNotice = null;

				leftList.removeAllChildren();
				rightList.removeAllChildren();

				// One-shot handler: it removes itself from the handler table on the first 75
				// reply, and the next loadItems registers a fresh one under the same key.
				NetReply apply = new NetReply() {
					@Override
					public String getKey() {
						return String.valueOf(75);
					}

					@Override
					public void readData(ByteArrayInputStream data) {
						GameMain.engineBridge.handlers.remove(String.valueOf(75));

						try {
							PrefixedDataInput is = new PrefixedDataInput(data);
							byte type = is.readByte();
							switch (type) {
							case 1:
								byte subType = is.readByte();
								switch (subType) {
								case 0:
									leftList.removeAllChildren();

									DescribePanel dp = new DescribePanel(is, 0);

									// Only type 9 entries without a special part become lines, so
									// a left-list index counts shown lines, not positions in
									// type9Items.
									for (int i = 0; i < dp.type9Items.size(); i++) {
										CompositeProp cp = (CompositeProp) dp.type9Items.elementAt(i);
										if (cp.special == null) {
											AttributeLine ann = new AttributeLine(cp.describe());
											leftList.addChild(ann);
										}
									}

									// 没有属性时显示提示
									if (dp.type9Items.isEmpty()) {
										emptyNotice = new RichText(UiHelper.font16Plain, "没有任何属性");
										emptyNotice.baseColor = 0xc0c0c0;

										unusableNotice = new RichText(UiHelper.font16Plain, "不可淬炼");
										unusableNotice.baseColor = 0xc0c0c0;
									}
									break;
								case 1:
									TipManager.getInstance().showTip(null, "物品信息错误");
									break;
								}
							}

							is.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// Runs after the try, so a failed parse also closes the loading indicator.
						UiHelper.closeLoading();
					}
				};
				GameMain.engineBridge.handlers.put(apply.getKey(), apply);

				// 发送请求指令
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					DataOutputStream os = new PrefixedDataOutput(bos);
					// Request: byte 1 and then the item's levelValue, on packet 75.
					os.writeByte(1);
					os.writeInt(furnaceData.levelValue);
					try {
						GameMain.engineBridge.sendPacket((byte) 75, bos.toByteArray());
						bos.close();
						os.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void paint(BitmapGraphics g) {
				// The left column is anchored bottom-left; frame and titleBox are then reused for
				// the right column anchored bottom-right, with two arrows meeting between them.
				frame.position(getLeft(), getBottom(), 36);
				frame.paint(g);

				titleBox.position(frame.getLeft(), frame.getTop() - 2, 36);
				titleBox.paint(g);
				valueTitle.position(titleBox.getLeft() + 24, titleBox.getMiddleY(), 6);
				valueTitle.paint(g);

				leftList.position(frame.getMiddleX(), frame.getMiddleY(), 3);
				leftList.paint(g);

				// A scroll bar is laid out only when its list has a first child to measure from.
				if (!leftList.isEmpty()) {
					leftBar.position(leftList.getRight() + 8, leftList.getMiddleY(), 3);
					leftBar.layout(leftList.getTop(), leftList.getFirstChild().getTop(),
							leftList.contentHeight, leftList.height3, leftList.getScrollOffset());
					leftBar.paint(g);
				}

				if (emptyNotice != null) {
					emptyNotice.position(frame.getMiddleX(), frame.getMiddleY(), 3);
					emptyNotice.paint(g);
				}

				// 箭头朝右
				arrow.position(getMiddleX(), frame.getMiddleY() - 4, 33);
				arrow.paint(g);
				arrow.position(getMiddleX(), frame.getMiddleY() + 4, 17);
				arrow.paint(g);

				frame.position(getRight(), getBottom(), 40);
				frame.paint(g);

				titleBox.position(frame.getLeft(), frame.getTop() - 2, 36);
				titleBox.paint(g);
				resultTitle.position(titleBox.getLeft() + 24, titleBox.getMiddleY(), 6);
				resultTitle.paint(g);

				rightList.position(frame.getMiddleX(), frame.getMiddleY(), 3);
				rightList.paint(g);

				if (!rightList.isEmpty()) {
					rightBar.position(rightList.getRight() + 8, rightList.getMiddleY(), 3);
					rightBar.layout(rightList.getTop(), rightList.getFirstChild().getTop(),
							rightList.contentHeight, rightList.height3, rightList.getScrollOffset());
					rightBar.paint(g);
				}

				if (unusableNotice != null) {
					unusableNotice.position(frame.getMiddleX(), frame.getMiddleY(), 3);
					unusableNotice.paint(g);
				}
			}

			@Override
			public void pointerDragged(int x, int y) {
				leftList.pointerDragged(x, y);
				// A bar's animation starts only while its list reports dragging.
				if (leftList.dragging) {
					leftBar.start();
				}

				rightList.pointerDragged(x, y);
				if (rightList.dragging) {
					rightBar.start();
				}
			}

			@Override
			public void pointerPressed(int x, int y) {
				// Both lists see every press so they can scroll; only the left list records a line
				// that may be locked.
				leftList.pointerPressed(x, y);
				rightList.pointerPressed(x, y);

				if (leftList.contains(x, y)) {
					selectedChild = leftList.findChildAt(x, y);
				}
			}

			@Override
			public void pointerReleased(int x, int y) {
				leftList.pointerReleased(x, y);
				rightList.pointerReleased(x, y);

				if (leftList.contains(x, y)) {
					// modify it about state if press down same item and resleaed;
					if (selectedChild == null) {
						return;
					}

					Widget child = leftList.findChildAt(x, y);
					if (selectedChild != child) {
						return;
					}

					// Every left-list child is an AttributeLine added by loadItems; the index is
					// cast to byte for the packet.
					AttributeLine at = (AttributeLine) child;
					byte element = (byte) leftList.children3.indexOf(at);
					RefinePanel panel = refinePanel;
					// Unlock: the index is removed by value (Integer equality, first match) and
					// costs are worked out again from the new count. With baseValue 5, slotX 10
					// and slotY 12, going from two locks to one gives computeBonus(1) = 5, so
					// costs 15 and 17 and a stone count of 2.
					if (at.lockSlot != null) {
						at.lockSlot = null;
						at.lockBadge = null;

						Integer e = new Integer(element);
						panel.selectedSlots.remove(e);

						// 对属性值处理
						int value = panel.computeBonus(panel.selectedSlots.size());
						panel.operationPanel.setSlotValues(slotX + value, slotY + value,
								panel.selectedSlots.size() + 1);
					} else {
						// 防止全选中
						if (panel.selectedSlots.size() >= panel.equipmentPanel.leftList
								.childCount() - 1) {
							return;
						}

						at.lockSlot = new ui.frame.ShapeWidget(at.width3 + 12, at.height3, 0x4ccccccc);
						at.lockBadge = new TransformedImageItem(ImageCache
								.acquireImage("lock.png", 5));

						// 插入数据有3个：1.复选框，2.记录select，3.刷新属性值
						panel.selectedSlots.add(new Integer(element));
						// With baseValue 5, slotX 10 and slotY 12, a second lock gives
						// computeBonus(2) = 10, so costs 20 and 22 and a stone count of 3.
						int value = panel.computeBonus(panel.selectedSlots.size());
						panel.operationPanel.setSlotValues(slotX + value, slotY + value,
								panel.selectedSlots.size() + 1);
					}
				} else {
					// A release outside the left list drops the candidate line.
					selectedChild = null;
				}
			}
		}

		/**
		 * Top-left strip with the chosen item's slot, name and level; tapping the slot opens the
		 * bag so another item can be chosen.
		 */
		public class EquipmentInfoPanel extends Widget {
			public ItemSlot slotView;
			public TransformedImageItem divider;
			public RichText nameLabel;
			public RichText levelLabel;
			public TransformedImageItem stripImage;

			/**
			 * The slot's badge is the equipment title image and its hint label shows until an item
			 * is set; the bounds take the strip image's width and a height of 80.
			 */
			public EquipmentInfoPanel() {
				slotView = new ItemSlot(loadImage("word_title_equipment.png", 7));
				RichText label = new RichText(UiHelper.font16Plain, "点击");
				label.baseColor = 0xc0c0c0;
				slotView.subLabel = label;

				divider = new TransformedImageItem(loadImage("line7.png", 5));

				nameLabel = new RichText(UiHelper.font20Style3, "名称：");
				nameLabel.baseColor = 0xffffff;
				levelLabel = new RichText(UiHelper.font16Style3, "装备等级：");
				levelLabel.baseColor = 0xffffff;

				TiledBox frame = new TiledBox(loadImage("strip3.png", 5), 272, 96);
				stripImage = new TransformedImageItem(frame.image);

				setBounds(posX, posY, stripImage.width3, 80, anchor);
			}

			/**
			 * One PropView is shared by ItemSlot and its PropSlot, and setting it hides the hint
			 * label. The name is preceded by the quality colour code from ResourceHelper, and the
			 * level line shows maxLevel.
			 */
			public void setEquipment(UnitData item) {
				PropView view = slotView.propView = new PropView(item);
				slotView.slot.propView = view;
				nameLabel.setText(new StringBuilder("名称：\u00a4")
						.append(ResourceHelper.getColorHexByQuality(item.mode, item.rank2)).append(item.name)
						.toString());
				levelLabel.setText(new StringBuilder("装备等级：").append(item.maxLevel).toString());
			}

			@Override
			public void paint(BitmapGraphics g) {
				stripImage.position(getMiddleX(), getMiddleY(), 3);
				stripImage.paint(g);

				slotView.position(getLeft() + 16, getTop(), 20);
				slotView.paint(g);

				levelLabel.position(slotView.getRight() + 8, slotView.getBottom(), 36);
				levelLabel.paint(g);

				nameLabel.position(levelLabel.getLeft(), levelLabel.getTop() - 8, 36);
				nameLabel.paint(g);

				divider.position(getMiddleX(), slotView.getBottom() + 12, 17);
				divider.paint(g);
			}

			@Override
			public void pointerDragged(int x, int y) {
				// do nothing;
			}

			@Override
			public void pointerPressed(int x, int y) {
				if (slotView.contains(x, y)) {
					slotView.slot.pressed = true;
				}
			}

			@Override
			public void pointerReleased(int x, int y) {
				// The bag picker opens only for a press that began and ended on the slot; the
				// press flag is cleared either way.
				if (slotView.slot.pressed && slotView.contains(x, y)) {
					// On a choice that is a UnitData: show it, store it in
					// parentScreen.furnaceData, load its lines (which clears the locks) and
					// request its base costs with type 7. Closing the picker does nothing.
					MiniPackEventConnect connect = new MiniPackEventConnect() {
						@Override
						public void confirmEvent(Unit item) {
							if (!(item instanceof UnitData)) {
								return;
							}
							UnitData equipment = (UnitData) item;
							// 显示淬炼装备
							RefinePanel.this.itemSlot.setEquipment(equipment);
							parentScreen.furnaceData = equipment;

							refinePanel.equipmentPanel.loadItems(equipment);

							// 请求该装备的基础数值
							UiHelper.showLoading();
							try {
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								DataOutputStream os = new PrefixedDataOutput(bos);
								os.writeByte(7);
								os.writeInt(equipment.levelValue);
								try {
									GameMain.engineBridge.sendPacket((byte) 124, bos.toByteArray());
									bos.close();
									os.close();
								} catch (IOException ex) {
									ex.printStackTrace();
								}
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}

						@Override
						public void exitEvent() {}
					};

					// The picker lists itemList, which ItemListLoader fills from the bag reply.
					MiniPackDialog miniPack = new MiniPackDialog("选择需要淬炼的装备", itemList);
					miniPack.listener = connect;
					ScreenManager.pushScreen(miniPack);
				}

				slotView.slot.pressed = false;
			}
		}

		/**
		 * Used by the operation buttons to build RefineAction popups and to reach the screen's
		 * RefinePanel.
		 */
		final RefineScreen outerScreen() {
			return RefineScreen.this;
		}
	}
}
