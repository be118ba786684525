/*
 * Shows a scrolling list of the player's active buffs, filled asynchronously from server replies.
 * The constructor registers a handler under key "55" with the shared socket client, then sends
 * four status requests and one more packet. Each reply is decoded by BuffStatusReply into
 * RawRecords, which are appended through BuffListMenu.addBuff. There BuffItem turns each record
 * into an icon, title, description and live countdown. onRemoved takes the handler out of the map
 * again.
 */
package app.screen;

import HD.connect.EventConnect;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import netPack.NetReply;

import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import game.data.PropTable;
import game.data.RawRecord;
import game.unit.Unit;
import ui.pager.SelectableItem;
import app.prop.ui.ItemPanel;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import ui.tiles.TiledBox;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.net.SocketClient;
import app.sprite2.ProgressBar;
import game.GameCanvas;
import game.ScreenManager;
import game.Screen2;

/**
 * 增益效果一览
 *
 */
public class BuffStatusScreen extends Screen2 {
	/**
	 * 弹窗界面
	 */
	public BuffListMenu menu = new BuffListMenu();

	public BuffStatusScreen() {
		try {
			SocketClient engineBridge = GameMain.engineBridge;
			NetReply reply = new BuffStatusReply();
			// Registered before any request is sent so no reply is missed; the key "55" must match
			// getKey() and the removal in onRemoved().
			engineBridge.handlers.put(reply.getKey(), reply);
			// There is one request per reply kind: these are the same four values readData
			// switches on, so the list fills from up to four separate replies.
			byte[] types = new byte[] { 0x00, 0x02, 0x01, 0x03 };
			for (int i = 0; i < 4; i++) {
				GameMain.engineBridge.sendByteValue((byte) 55, types[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This packet is kept in its own try so that an IOException from the buff requests above
		// does not stop it being sent; its payload is byte 1 then short 40.
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(os);
			dos.writeByte(1);
			dos.writeShort(40);
			try {
				byte[] data = os.toByteArray();
				GameMain.engineBridge.sendPacket((byte) -52, data);
				os.close();
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		menu.paint(g);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		// Presses outside the panel are ignored, but release and drag are always forwarded, so a
		// gesture that started inside still ends when the pointer leaves.
		if (menu.contains(x, y)) {
			menu.pointerPressed(x, y);
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		menu.pointerReleased(x, y);
	}

	@Override
	public void onPointerDragged(int x, int y) {
		menu.pointerDragged(x, y);
	}

	/**
	 * Decodes one reply per call: the first byte picks the layout, and each kind is stored with
	 * the flagA that BuffItem switches on. Kind 0 becomes flagA 0, kind 1 becomes flagA 2, kind 2
	 * becomes flagA 3, and kind 3 becomes flagA 1.
	 */
	public class BuffStatusReply implements NetReply {

		@Override
		public String getKey() {
			return String.valueOf(55);
		}

		@Override
		public void readData(ByteArrayInputStream bais) {
			try {
				DataInputStream dis = new PrefixedDataInput(bais);
				byte replyType = dis.readByte();
				Log.i("moveber", "replyType:" + replyType);
				switch (replyType) {
				case 0:
					// Two timers arrive in one reply and each becomes its own record, with flagB 1
					// or 2. The timer goes into count, not value, and a timer of zero or less adds
					// nothing.
					int expTime = dis.readInt();
					int magicTime = dis.readInt();
					if (expTime > 0) {
						RawRecord buff = new RawRecord();
						buff.flagA = (byte) 0;
						buff.flagB = 1;
						buff.count = expTime;
						menu.addBuff(buff);
					}
					if (magicTime > 0) {
						RawRecord buff = new RawRecord();
						buff.flagA = (byte) 0;
						buff.flagB = 2;
						buff.count = magicTime;
						menu.addBuff(buff);
					}
					break;
				case 1:
					// The reply holds count entries of (id byte, long time), and the id becomes
					// flagB. BuffItem only recognises ids 3 to 6, and entries whose time is zero
					// or less are skipped.
					byte count = dis.readByte();
					for (int i = 0; i < count; i++) {
						byte nid = dis.readByte();
						long time = dis.readLong();
						if (time > 0L) {
							RawRecord buff = new RawRecord();
							buff.flagA = (byte) 2;
							buff.flagB = nid;
							buff.value = time;
							menu.addBuff(buff);
						}
					}
					break;
				case 2:
					// The rate is stored in count and later printed as the experience multiplier,
					// so rate 2 reads as two-fold.
					byte rate = dis.readByte();
					long remainTime = dis.readLong();
					if (remainTime > 0L) {
						RawRecord buff = new RawRecord();
						buff.flagA = (byte) 3;
						buff.count = rate;
						buff.value = remainTime;
						menu.addBuff(buff);
					}
					break;
				case 3:
					// Like kind 1, but the key byte goes into count and is later looked up as a
					// type-2 prop for the icon, name and intro.
					byte fuLuCount = dis.readByte();
					for (int i = 0; i < fuLuCount; i++) {
						byte key = dis.readByte();
						long time = dis.readLong();
						if (time > 0L) {
							RawRecord fuLuBuff = new RawRecord();
							fuLuBuff.flagA = (byte) 1;
							fuLuBuff.count = key;
							fuLuBuff.value = time;
							menu.addBuff(fuLuBuff);
						}
					}
					break;
				}
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRemoved() {
		// Removes the key the constructor registered. Otherwise the map would keep holding the
		// reply object, and through it this screen and its menu.
		SocketClient engineBridge = GameMain.engineBridge;
		engineBridge.handlers.remove(String.valueOf(55));
	}

	public class BuffListMenu extends ItemPanel {
		public BuffListPanel panel;

		public BuffListMenu() {
			super(8, GameCanvas.screenHeight >> 1, 480, GameCanvas.screenHeight - 72, 6);
			panel = new BuffListPanel(width3 - 64, height3 - 92);
			footerWidget = panel;
			RichText titleLabel = new RichText(UiHelper.font22Style3, "当前增益状态一览表");
			titleLabel.baseColor = 0xffffff;
			sideButton = titleLabel;
			super.setEventConnect(new EventConnect() {

				@Override
				public void action() {
					ScreenManager.removeScreen(BuffStatusScreen.this);
				}
			});
		}

		/**
		 * Called from readData for each decoded record, so arrival order is display order. Every
		 * row shares the panel's background image.
		 */
		public void addBuff(RawRecord buff) {
			BuffItem buffItem = new BuffItem(panel.icon, buff);
			panel.entryList.addChild(buffItem);
		}

		public class BuffListPanel extends Widget {
			public GameImage icon;
			public BuffEntryList entryList;
			public RichText emptyLabel;

			public BuffListPanel(int width, int height) {
				setBounds(posX, posY, width, height, anchor);
				// The tiled box is built only for its image, which becomes the background of every
				// BuffItem and so fixes each row's size.
				TiledBox itemPanel = new TiledBox(loadImage("rect3.png", 5), width3, 64);
				icon = itemPanel.image;
				entryList = new BuffEntryList(width, height);
				emptyLabel = new RichText(UiHelper.font14Plain, "暂无任何增益效果");
				emptyLabel.baseColor = 0xc0c0c0;
			}

			@Override
			public void paint(BitmapGraphics g) {
				entryList.position(getMiddleX(), getMiddleY(), 3);
				entryList.paint(g);
				if (entryList.isEmpty()) {
					emptyLabel.position(getMiddleX(), getMiddleY(), 3);
					emptyLabel.paint(g);
				}
			}

			@Override
			public void pointerDragged(int x, int y) {
				entryList.pointerDragged(x, y);
			}

			@Override
			public void pointerPressed(int x, int y) {
				if (entryList.contains(x, y)) {
					entryList.pointerPressed(x, y);
				}
			}

			@Override
			public void pointerReleased(int x, int y) {
				entryList.pointerReleased(x, y);
			}

			public class BuffEntryList extends VerticalList {
				public BuffItem selected;
				public ProgressBar scrollBar = new ProgressBar(height3 - 24);

				public BuffEntryList(int width, int height) {
					super(width, height);
				}

				@Override
				public void pointerPressed(int x, int y) {
					// The content handles the press first. A row is marked pressed and remembered
					// in selected only when content reports dragging afterwards.
					content.pointerPressed(x, y);
					if (content.dragging) {
						BuffItem buffItem = (BuffItem) content.findChildAt(x, y);
						if (buffItem != null) {
							buffItem.pressed = true;
							selected = buffItem;
						}
					}
				}

				@Override
				public void pointerReleased(int x, int y) {
					// If the pointer moved past the drag threshold, the gesture was a scroll and
					// pressed was already cleared in pointerDragged. Otherwise the press state is
					// reset here.
					content.pointerReleased(x, y);
					movementFlag = true;
					if (!content.isBeyondDragThreshold(y)) {
						if (selected != null) {
							if (selected.pressed && selected.contains(x, y)) {
								RawRecord mail = selected.buff;
							}
							selected.pressed = false;
						}
					}
				}

				@Override
				public void pointerDragged(int x, int y) {
					content.pointerDragged(x, y);
					// Once movement passes the threshold, the row stops looking pressed, so a
					// scroll does not leave it highlighted.
					if (content.isBeyondDragThreshold(y) && selected != null) {
						selected.pressed = false;
					}
					if (content.dragging) {
						scrollBar.start();
					}
				}

				@Override
				public void paint(BitmapGraphics g) {
					super.paint(g);
					// getFirstChild() is dereferenced below, so the scroll bar is laid out and
					// drawn only when there is at least one row.
					if (!isEmpty()) {
						scrollBar.position(getRight() + 8, getMiddleY(), 6);
						scrollBar.layout(getTop(), getFirstChild().getTop(), content.contentHeight, height3,
								getScrollOffset());
						scrollBar.paint(g);
					}
				}
			}
		}
	}

	/**
	 * Each row is built from one RawRecord. The three switches in the constructor pick the icon,
	 * title and description separately, so they must agree on the meaning of flagA and flagB.
	 */
	public class BuffItem extends SelectableItem {
		/**
		 * 增益信息
		 */
		public RawRecord buff;
		/**
		 * 条目背景
		 */
		public TransformedImageItem icon;
		/**
		 * 增益图标
		 */
		public TransformedImageItem itemIcon;
		public ShapeWidget box;
		/**
		 * 标题
		 */
		public RichText titleLabel;
		/**
		 * 描述
		 */
		public RichText descLabel;
		/**
		 * 剩余时间
		 */
		public RichText timeLabel;
		/**
		 * 创建时间
		 */
		public long startTime;

		public BuffItem(GameImage g, RawRecord buff) {
			this.buff = buff;
			icon = new TransformedImageItem(g, 0, 0, 20);
			box = new ShapeWidget(50, 50, 0xbf000000);
			box.shape = 1;
			// The icon depends on the record kind. flagA 0 uses fixed images for flagB 1 and 2,
			// flagA 1 looks up a type-2 prop by count, flagA 2 maps flagB 3 to 6 onto fixed
			// type-25 props, and flagA 3 uses type-25 prop 4. Any other combination leaves the
			// image null.
			GameImage iconImage = null;
			switch (buff.flagA) {
			case 0:
				switch (buff.flagB) {
				case 1:
					iconImage = ImageCache.acquireImage("371.png", 2);
					break;
				case 2:
					iconImage = ImageCache.acquireImage("372.png", 2);
					break;
				}
				break;
			case 1:
				Unit username = PropTable.getInstance().getPropInfo(2, buff.count);
				if (username != null) {
					username.updateImage();
					iconImage = username.image;
				}
				break;
			case 2:
				username = null;
				switch (buff.flagB) {
				case 3:
					username = PropTable.getInstance().getPropInfo(25, 133);
					break;
				case 4:
					username = PropTable.getInstance().getPropInfo(25, 108);
					break;
				case 5:
					username = PropTable.getInstance().getPropInfo(25, 107);
					break;
				case 6:
					username = PropTable.getInstance().getPropInfo(25, 109);
					break;
				}
				if (username != null) {
					username.updateImage();
					iconImage = username.image;
				}
				break;
			case 3:
				username = PropTable.getInstance().getPropInfo(25, 4);
				if (username != null) {
					username.updateImage();
					iconImage = username.image;
				}
				break;
			}
			itemIcon = new TransformedImageItem(iconImage);
			// The title follows the same mapping and stays empty when nothing matches or the prop
			// lookup returns null.
			String titlePara = "";
			switch (buff.flagA) {
			case 0:
				switch (buff.flagB) {
				case 1:
					titlePara = "生命精华";
					break;
				case 2:
					titlePara = "魔力精华";
					break;
				}
				break;
			case 1:
				Unit username = PropTable.getInstance().getPropInfo(2, buff.count);
				if (username != null) {
					titlePara = username.name;
				}
				break;
			case 2:
				username = null;
				switch (buff.flagB) {
				case 3:
					username = PropTable.getInstance().getPropInfo(25, 133);
					break;
				case 4:
					username = PropTable.getInstance().getPropInfo(25, 108);
					break;
				case 5:
					username = PropTable.getInstance().getPropInfo(25, 107);
					break;
				case 6:
					username = PropTable.getInstance().getPropInfo(25, 109);
					break;
				}
				if (username != null) {
					titlePara = username.name;
				}
				break;
			case 3:
				username = PropTable.getInstance().getPropInfo(25, 4);
				if (username != null) {
					titlePara = username.name;
				}
				break;
			}
			titleLabel = new RichText(UiHelper.font20Style3, titlePara);
			titleLabel.baseColor = 0xffffff;
			// For flagA 0 the description shows the remaining amount from count, for flagA 1 and 2
			// it shows the prop's intro, and for flagA 3 it shows the multiplier from count. flagA
			// 0 with an unknown flagB yields null rather than an empty string.
			String descPara = "";
			switch (buff.flagA) {
			case 0:
				switch (buff.flagB) {
				case 1:
					descPara = ("剩余精华 ¤E3170D" + buff.count);
					break;
				case 2:
					descPara = ("剩余精华 ¤1E90FF" + buff.count);
					break;
				default:
					descPara = null;
					break;
				}
				break;
			case 1:
				Unit username = PropTable.getInstance().getPropInfo(2, buff.count);
				if (username != null) {
					descPara = username.intro;
				}
				break;
			case 2:
				username = null;
				switch (buff.flagB) {
				case 3:
					username = PropTable.getInstance().getPropInfo(25, 133);
					break;
				case 4:
					username = PropTable.getInstance().getPropInfo(25, 108);
					break;
				case 5:
					username = PropTable.getInstance().getPropInfo(25, 107);
					break;
				case 6:
					username = PropTable.getInstance().getPropInfo(25, 109);
					break;
				}
				if (username != null) {
					descPara = username.intro;
				}
				break;
			case 3:
				descPara = "战斗所得经验提升为原来的 " + buff.count + " 倍";
				break;
			}
			descLabel = new RichText(UiHelper.font16Plain, descPara);
			descLabel.baseColor = 0xffffff;
			timeLabel = new RichText(UiHelper.font16Style3, UiTextUtil.formatMinutesSeconds(buff.value));
			timeLabel.baseColor = 0xffffff;
			// The countdown is measured from when this row is built.
			startTime = System.currentTimeMillis();
			// The row is sized from the shared background image, 8 wider and 3 taller than it.
			setBounds(posX, posY, g.width + 8, g.height + 3, anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			// A pressed row draws its background one pixel right and one pixel lower than the
			// unpressed position, giving a pushed look.
			if (pressed) {
				icon.position(getMiddleX() + 1, getMiddleY(), 3);
			} else {
				icon.position(getMiddleX(), getMiddleY() - 1, 3);
			}
			icon.paint(g);
			box.position(getLeft() + 16, icon.getMiddleY() - 2, 6);
			box.paint(g);
			itemIcon.position(box.getMiddleX(), box.getMiddleY(), 3);
			itemIcon.paint(g);
			titleLabel.position(box.getRight() + 16, box.getMiddleY() - 2, 36);
			titleLabel.paint(g);
			descLabel.position(box.getRight() + 16, box.getMiddleY() + 6, 20);
			descLabel.paint(g);
			// value is a duration in milliseconds counted down against the wall clock; for
			// example, value 90000 after 30000 ms shows 60000. Only records with a positive value
			// get a countdown, and readData puts the flagA 0 timers in count instead.
			long passTime = System.currentTimeMillis() - startTime;
			long remainTime = buff.value - passTime;
			if (buff.value > 0L) {
				timeLabel.setText(UiTextUtil.formatMinutesSeconds(remainTime));
				timeLabel.position(getRight() - 20, box.getMiddleY() - 2, 40);
				timeLabel.paint(g);
			}
		}
	}

}
