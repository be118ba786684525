/*
 * Shows a recharge screen: a tab column filters a grid of purchasable packs, and a side button
 * opens a popup listing each pack's rewards from a local data file. The pack list is requested
 * from the server when the screen is built. Network replies are put in the engine's handler table
 * under a key, parsed on arrival, then removed. The list reply fills three shared vectors in
 * RewardData, updates the tab counts and rebuilds the grid through the selected tab. Tapping a
 * cell opens a purchase dialog whose AmountSelector sends the order, and a successful result waits
 * in pendingResult until the next paint.
 */
package app.recharge;

import HD.screen.connect.PropAmountsConnect;
import HD.screen.recharge.screen.RechargeConnect;

import app.digits.DecimalNumber;
import app.digits.DecimalRollNumber;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.network.ServerEntry;
import app.prop.ui.ButtonTray;
import app.prop.ui.CountLabel;
import app.prop.ui.PurchaseDialog;
import app.lobby.MainScene;
import app.screen.functionbar.ItemListPanel;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import battle2.BattleScene;
import game.data.PropTable;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.TextDocument;
import game.ui.UiHelper;
import game.unit.Unit;
import session.RoomInfo;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.state.SwitchButton;
import ui.frame.GridScrollPanel;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import ui.prop.PropCell;
import ui.tiles.TiledBox;
import ui.frame.TiledFrame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

import ysj.main.GameActivity;

/**
 * 充值界面
 */
public class RechargeScreen extends Widget implements RechargeConnect {
	public TabBar tabBar;
	public ItemList itemList;
	public ButtonTray chargeButton;
	
	public GameImage titleImage;
	
	// 奖励列表是否已从服务器加载完成
	public boolean done;
	/**
	 * Set by the pay reply and consumed by paint on the next frame, so the result is handed on
	 * from the drawing pass rather than inside the reply parser.
	 */
	public ServerEntry pendingResult;
	
	// 类型 34 商品的划线原价（分）
	public int[] goldAmounts = new int[] { 500, 1000, 2000, 5000, 12500, 50000, 100000 };
	
	// 类型 35 商品的划线原价（分）
	public int[] gemAmounts = new int[] { 500, 1000, 2000, 5000, 12500, 50000, 100000 };
	
	/**
	 * Built last because its constructor already sends the list request; the reply later calls
	 * refreshTabs, which reads tabBar and itemList, so both must exist first.
	 */
	public RewardData rewardData;
	
	public RechargeScreen(int x, int y, int width, int height, int anchor) {
		posX = x;
		posY = y;
		width3 = width;
		height3 = height;
		this.anchor = anchor;
		titleImage = loadImage("screen_title_recharge_larger.png", 5);
		// The tab column sits 112 px below the top, and the grid starts at the tab column's right
		// edge at the same height.
		tabBar = new TabBar(getLeft(), getTop() + 112, 260, 320, 20);
		itemList = new ItemList(tabBar.getRight(), getTop() + 112, 680, 328, 20);
		chargeButton = new ButtonTray();
		chargeButton.addButton(new ChargeButton());
		rewardData = new RewardData();
	}

	@Override
	public boolean finish() {
		return done;
	}

	@Override
	public void paint(BitmapGraphics g) {
		g.drawImageAnchored(titleImage, getLeft() + 128, getTop() + 54, 3);
		tabBar.paint(g);
		itemList.paint(g);
		chargeButton.position(getRight() - 16, getTop() + 96, 40);
		chargeButton.paint(g);
		
		// Mirrors rewardData.loaded into done once; finish() then reports true from the frame
		// after the list reply was parsed.
		if (!done && rewardData != null) {
			if (rewardData.loaded) {
				done = true;
			}
		}
		
		// Cleared right after use so each server result is handed to onConnect exactly once.
		if (pendingResult != null) {
			GameActivity.game.onConnect(pendingResult, GameActivity.instance);
			pendingResult = null;
		}
	}

	@Override
	public void pointerDragged(int x, int y) {
		tabBar.pointerDragged(x, y);
		itemList.pointerDragged(x, y);
		chargeButton.pointerDragged(x, y);
	}

	@Override
	public void pointerPressed(int x, int y) {
		if (tabBar.contains(x, y)) {
			tabBar.pointerPressed(x, y);
		} else if (itemList.contains(x, y)) {
			itemList.pointerPressed(x, y);
		} else if (chargeButton.contains(x, y)) {
			chargeButton.pointerPressed(x, y);
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		tabBar.pointerReleased(x, y);
		itemList.pointerReleased(x, y);
		chargeButton.pointerReleased(x, y);
	}

	public class TabBar extends VerticalList {
		public ItemTab selectedTab;
		
		public TabBar(int x, int y, int width, int height, int anchor) {
			super(x, y, width, height, anchor);
			String[] labels = { "金币", "宝石", "全部" };
			Font f = Font.getFont(1, 22);
			super.addChild(new ItemTab(f, labels[0], 0));
			super.addChild(new ItemTab(f, labels[1], 1));
			super.addChild(new ItemTab(f, labels[2], 2));
		}
		
		@Override
		public void pointerDragged(int x, int y) {
			content.pointerDragged(x, y);
			if (content.isBeyondDragThreshold(y)) {
				for (int i = 0, s = content.children3.size(); i < s; i++) {
					((ItemTab) content.children3.elementAt(i)).pressed = false;
				}
			}
		}
		
		@Override
		public void pointerPressed(int x, int y) {
			// A tab is marked pressed only when the scroll content reports a drag has started from
			// this press.
			content.pointerPressed(x, y);
			if (content.dragging) {
				ItemTab tab = (ItemTab) content.findChildAt(x, y);
				if (tab != null) {
					tab.pressed = true;
				}
			}
		}
		
		@Override
		public void pointerReleased(int x, int y) {
			content.pointerReleased(x, y);
			movementFlag = true;
			// Selection happens only for a short gesture that ends over a tab still marked
			// pressed; the old tab is deselected first so exactly one tab shows as selected, and
			// action() rebuilds the grid for the new tab.
			if (!content.isBeyondDragThreshold(y)) {
				ItemTab item = (ItemTab) content.findChildAt(x, y);
				if (item != null && item.pressed) {
					if (selectedTab != null) {
						selectedTab.pressed = false;
						selectedTab.setSelected2(false);
					}
					item.setSelected2(true);
					selectedTab = item;
					selectedTab.action();
				}
			}
			// Pressed flags are reset on every release, whether or not a tab was chosen.
			for (int i = 0, s = content.children3.size(); i < s; i++) {
				ItemTab t = (ItemTab) content.children3.elementAt(i);
				t.pressed = false;
			}
		}
	}
	
	public class ItemTab extends CountLabel {
		public int tabIndex;
		
		public ItemTab(Font font, String text, int i) {
			super(font, text);
			tabIndex = i;
		}

		/**
		 * Rebuilds the grid from scratch: one ItemRow per entry of this tab's vector in
		 * rewardLists. The current price comes from prop.posX and the struck-through price from
		 * the array entry at prop.databaseId. Entries of any other mode get no prices and show an
		 * empty price label.
		 */
		public void action() {
			itemList.children2.removeAllElements();
			Vector propList = rewardData.rewardLists[tabIndex];
			for (int i = 0; i < propList.size(); i++) {
				Unit prop = (Unit) propList.elementAt(i);
				ItemRow row = new ItemRow();
				row.amountPanel.bindProp(prop);
				if (prop.mode == 34) {
					row.priceLabel.setPrices(prop.posX, goldAmounts[prop.databaseId]);
				} else if (prop.mode == 35) {
					row.priceLabel.setPrices(prop.posX, gemAmounts[prop.databaseId]);
				}
				itemList.addChild(row);
			}
		}
	}
	
	public class ChargeButton extends SwitchButton {
		public ChargeButton() {
			label.setText("充值礼包");
		}
		
		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			RewardPopup ex = new RewardPopup();
			ScreenManager.pushScreen(ex);
		}
	}
	
	public class RewardPopup extends Screen2 {
		public RichText titleLabel;
		public TransformedImageItem background;
		public VerticalScrollPanel rewardList;
		public ProgressBar scrollBar;
		public boolean pressed;
		
		public RewardPopup() {
			// The popup background is a 480x320 tiled box; the scroll list is 48 px narrower and
			// 88 px shorter, leaving room for the notice text and margins.
			GameImage image = RechargeScreen.this.loadImage("rect5.png", 5);
			TiledBox box = new TiledBox(image, 480, 320);
			background = new TransformedImageItem(box.image);
			rewardList = new VerticalScrollPanel(background.width3 - 48, background.height3 - 88);
			rewardList.gap = 4;
			scrollBar = new ProgressBar(rewardList.height3 * 6 / 7);
			titleLabel = new RichText(UiHelper.font18Plain, "注意：礼包将直接发放至聊天框下方的角色邮箱，请注意查收！", background.width3 - 48, 2);
			titleLabel.baseColor = 0xffff00;
			
			Vector rewardSummary = new Vector();
			try {
				TextDocument document = new TextDocument(GameMain.openInputFile("recharge_reward.dat"));
				// Looks up the section keyed "98" and falls back to the "-1" section when it is
				// absent. The trailing space added next is the final character, which the loop
				// treats as a group end, so the last group is flushed without losing a real
				// character.
				String reward = document.getBracketSection(String.valueOf(98));
				reward = (reward == null ? document.getBracketSection("-1") : reward) + " ";
				Vector line = new Vector();
				// 按 '&' 分组解析 {编号,等级,数量} 形式的奖励项
				char[] source = document.replaceLineBreaks(reward, "&").toCharArray();
				StringBuffer bf = new StringBuffer();
				String typeStr = "";
				String levelStr = "";
				String countStr = "";
				Vector items = new Vector();
				boolean headerRead = false;
				byte datatype = (byte) 0;
				for (int l = 0; l < source.length; l++) {
					if (source[l] == '{') {
						headerRead = true;
					} else if (source[l] != '&' && l != source.length - 1) {
						if (headerRead) {
							if (source[l] != ',' && source[l] != '}') {
								bf.append(source[l]);
							} else {
								// datatype counts commas inside the current braces: 0 fills the
								// id, 1 the level, 2 the count; a fourth field would leave all
								// three unchanged.
								switch (datatype) {
								case (byte) 0:
									typeStr = bf.toString();
									break;
								case (byte) 1:
									levelStr = bf.toString();
									break;
								case (byte) 2:
									countStr = bf.toString();
								}
								if (source[l] == '}') {
									// A non-numeric or missing field throws NumberFormatException,
									// which the IOException catch below does not handle, so the
									// constructor fails.
									int itemId = Integer.parseInt(typeStr);
									int itemLevel = Integer.parseInt(levelStr);
									int owner = Integer.parseInt(countStr);
									Unit prop = PropTable.getInstance().getPropInfo(itemId, itemLevel);
									prop.xpValue = owner;
									items.add(prop);
									typeStr = "";
									levelStr = "";
									countStr = "";
									datatype = (byte) 0;
								} else {
									datatype++;
								}
								bf = new StringBuffer();
							}
						}
					} else {
						Vector replicate = new Vector();
						for (int i = 0; i < items.size(); i++) {
							replicate.add(items.elementAt(i));
						}
						items.removeAllElements();
						rewardSummary.add(replicate);
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			
			// Pairs the i-th pack in rewardLists[1] with the i-th parsed group, so the file must
			// hold at least as many groups as that list has packs.
			for (int i = 0; i < rewardData.rewardLists[1].size(); i++) {
				Unit prop = (Unit) rewardData.rewardLists[1].elementAt(i);
				ItemListPanel listPanel = new ItemListPanel(prop.name,
						(Vector) rewardSummary.elementAt(i), background.width3 - 48);
				rewardList.addChild(listPanel);
			}
		}

		@Override
		public void onPaint(BitmapGraphics g) {
			background.position(RechargeScreen.this.getMiddleX(), RechargeScreen.this.getMiddleY(), 3);
			background.paint(g);
			titleLabel.position(background.getMiddleX(), background.getTop() + 20, 17);
			titleLabel.paint(g);
			rewardList.position(background.getMiddleX(), background.getBottom() - 24, 33);
			rewardList.paint(g);
			// The scroll bar is laid out from the list's top, first child's top, content height,
			// visible height and scroll offset, so it is skipped when the list has no children.
			if (!rewardList.isEmpty()) {
				scrollBar.position(rewardList.getRight() + 8, rewardList.getMiddleY(), 6);
				scrollBar.layout(rewardList.getTop(), rewardList.getFirstChild().getTop(),
						rewardList.contentHeight, rewardList.height3, rewardList.getScrollOffset());
				scrollBar.paint(g);
			}
		}

		@Override
		public void onPointerPressed(int x, int y) {
			if (rewardList.contains(x, y)) {
				rewardList.pointerPressed(x, y);
			} else {
				// A press outside both the list and the background arms closing; the popup closes
				// only if the release is also outside the background.
				if (!background.contains(x, y)) {
					pressed = true;
				}
			}
		}

		@Override
		public void onPointerReleased(int x, int y) {
			rewardList.pointerReleased(x, y);
			if (pressed && !background.contains(x, y)) {
				pressed = false;
				ScreenManager.removeScreen(this);
			}
		}

		@Override
		public void onPointerDragged(int x, int y) {
			rewardList.pointerDragged(x, y);
			if (rewardList.dragging) {
				scrollBar.start();
			}
		}
	}
	
	public class ItemList extends GridScrollPanel {
		public ItemRow selectedRow;
		public ProgressBar scrollBar;
		
		public ItemList(int x, int y, int width, int height, int anchor) {
			super(x, y, width, height, anchor);
			columnGap = 8;
			rowGap = 24;
			// The bar is 24 px shorter than the grid's visible height.
			scrollBar = new ProgressBar(height3 - 24);
		}

		@Override
		public void paint(BitmapGraphics g) {
			super.paint(g);
			if (!isEmpty()) {
				scrollBar.position(getRight(), getMiddleY(), 3);
				scrollBar.layout(getTop(), getFirstChild().getTop(),
						getContentHeight(), height3, getScrollOffset());
				scrollBar.paint(g);
			}
		}

		@Override
		public void pointerDragged(int x, int y) {
			super.pointerDragged(x, y);
			// Dragging past the threshold drops the pressed row, so releasing over it after
			// scrolling does not open a purchase.
			if (isBeyondDragThreshold(y)) {
				if (selectedRow != null) {
					selectedRow.amountPanel.push(false);
					selectedRow = null;
				}
			}
			if (dragging) {
				scrollBar.start();
			}
		}

		@Override
		public void pointerPressed(int x, int y) {
			super.pointerPressed(x, y);
			// A row is chosen only when the panel reports a drag started from this press; a press
			// over the gaps leaves selectedRow null.
			if (dragging) {
				ItemRow cell = (ItemRow) findChildAt(x, y);
				selectedRow = cell;
				if (cell != null) {
					cell.amountPanel.push(true);
				}
			}
		}

		@Override
		public void pointerReleased(int x, int y) {
			super.pointerReleased(x, y);
			// A purchase needs three things at release: a selected row, its cell still pressed,
			// and the release inside that row. The detailed button is removed from the dialog, and
			// the order is tied to the pack's levelValue, the first int of its list record.
			if (selectedRow != null
					&& selectedRow.amountPanel.pressed
					&& selectedRow.contains(x, y)) {
				SoundEffects.play((byte) 4, 1);
				selectedRow.amountPanel.push(false);
				Unit prop = selectedRow.amountPanel.prop;
				PurchaseDialog dialog = new PurchaseDialog(prop, RechargeScreen.this.getMiddleX(),
						RechargeScreen.this.getMiddleY(), 3);
				dialog.setCurrency((byte) 2);
				if (dialog.detailedButton != null) {
					dialog.container.removeItem(dialog.detailedButton);
					dialog.detailedButton = null;
				}
				AmountSelector dl = new AmountSelector(prop.levelValue);
				dialog.amountsConnect = dl;
				ScreenManager.pushScreen(dialog);
				selectedRow = null;
			}
			// Whatever happened, the pressed look is cleared and the selection dropped at release.
			if (selectedRow != null) {
				selectedRow.amountPanel.push(false);
				selectedRow = null;
			}
		}
	}
	
	public class ItemRow extends SelectableItem {
		public PropCell amountPanel;
		public PriceLabel priceLabel;
		
		public ItemRow() {
			amountPanel = new PropCell();
			priceLabel = new PriceLabel();
			// Height is the cell, an 8 px gap and the price label, matching the offsets used in
			// paint.
			setBounds(posX, posY, amountPanel.width3, amountPanel.height3 + 8 + priceLabel.height3, anchor);
		}

		@Override
		public boolean ispush() {
			return amountPanel.pressed;
		}

		@Override
		public void paint(BitmapGraphics g) {
			amountPanel.position(getMiddleX(), getTop(), 17);
			amountPanel.paint(g);
			priceLabel.position(amountPanel.getMiddleX(), amountPanel.getBottom() + 8, 17);
			priceLabel.paint(g);
		}

		@Override
		public void onLoaded() {
			if (amountPanel != null) {
				amountPanel.onLoaded();
			}
			if (priceLabel != null) {
				priceLabel.onLoaded();
			}
		}

		@Override
		public void push(boolean indent) {
			amountPanel.push(indent);
		}
		
		public class PriceLabel extends Widget {
			public TransformedImageItem coinIcon;
			public DecimalNumber goldPrice;
			public DecimalRollNumber gemPrice;
			
			public PriceLabel() {
				coinIcon = new TransformedImageItem(loadImage("rmb.png", 8));
				// Starts 32 px high with zero width until setPrices measures the text.
				setBounds(posX, posY, 0, 32, anchor);
			}
			
			// 价格以分为单位，显示为“元.分”
			public void setPrices(int gold, int gem) {
				// Prices are whole cents: 1250 gives "12." plus "50", so "12.50"; cents below 10
				// get a "0" prefix, so 905 shows as "9.05".
				String price = (gold / 100) + ".";
				int c = gold % 100;
				price += c > 9 ? String.valueOf(c) : TextUtil.concatInt("0", c);
				goldPrice = new DecimalNumber(price);
				// The second price is built only when it differs from the first; then it is drawn
				// above with a grey line through it, and the first is drawn at the bottom edge.
				if (gold != gem) {
					price = (gem / 100) + ".";
					c = gem % 100;
					price += c > 9 ? String.valueOf(c) : TextUtil.concatInt("0", c);
					gemPrice = new DecimalRollNumber(price);
				}
				// Width covers the coin icon, a 4 px gap and the first price only; the struck
				// price is right-aligned over the same box.
				setBounds(posX, posY, coinIcon.width3 + 4 + goldPrice.width3, height3, anchor);
			}

			@Override
			public void paint(BitmapGraphics g) {
				if (goldPrice != null) {
					coinIcon.position(getLeft(), getMiddleY(), 6);
					coinIcon.paint(g);
				} else {
					// Nothing is drawn until setPrices has run.
					return;
				}
				if (gemPrice != null) {
					goldPrice.position(getRight(), getBottom(), 40);
					goldPrice.paint(g);
					gemPrice.position(getRight(), getTop(), 24);
					gemPrice.paint(g);
					g.setColor(0xcccccc);
					// The strike line reaches 4 px past each side of the struck price and drops 4
					// px from left to right.
					g.drawLine(gemPrice.getLeft() - 4, gemPrice.getMiddleY() - 2, gemPrice.getRight() + 4, gemPrice.getMiddleY() + 2);
				} else {
					goldPrice.position(getRight(), getMiddleY(), 10);
					goldPrice.paint(g);
				}
			}

			@Override
			public void onLoaded() {
				// Only the first price is forwarded; the struck price gets no onLoaded call.
				if (goldPrice != null) {
					goldPrice.onLoaded();
				}
			}
		}
	}
	
	public class AmountSelector implements PropAmountsConnect {
		public int productId;
		
		public AmountSelector(int propId) {
			productId = propId;
		}
		
		@Override
		public void action(int amount) {
			// Registers the pay reply before sending, so a quick answer still finds its handler.
			// The payload is a one-character tag made from code 98, the product id as int, the
			// amount as one byte and a zero short; only the low 8 bits of amount are sent.
			try {
				UiHelper.showLoading();
				NetReply reply = new PayResultReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				PrefixedDataOutput out = new PrefixedDataOutput(byteOut);
				out.writeUTF(String.valueOf((char) 98));
				out.writeInt(productId);
				out.writeByte(amount);
				out.writeShort(0);
				byte[] data = byteOut.toByteArray();
				GameMain.engineBridge.sendPacket((byte) -8, data);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		@Override
		public void detailed(Unit prop) {
			// Finds the first grid row whose pack name matches; without a match the index stays 0.
			int index = 0;
			for (int i = 0; i < itemList.childCount(); i++) {
				ItemRow row = (ItemRow) itemList.getChild(i);
				if (row.amountPanel.prop.name.equals(prop.name)) {
					index = i;
					break;
				}
			}
			// The index is wrapped into 0..6 before choosing the text entry.
			ScreenManager.pushScreen(new AmountDialog(index % 7));
		}
		
		public class AmountDialog extends Screen2 {
			public TiledFrame dialogFrame;
			public VerticalScrollPanel closeButton;
			public ProgressBar scrollBar;
			
			public AmountDialog(int itemIndex) {
				dialogFrame = new TiledFrame(RechargeScreen.this.loadImage("rect5.png", 5),
						RechargeScreen.this.posX, RechargeScreen.this.posY, 296, 200, RechargeScreen.this.anchor);
				closeButton = new VerticalScrollPanel(dialogFrame.width3 - 48, dialogFrame.height3 - 72);
				scrollBar = new ProgressBar(closeButton.height3 * 3 / 4);
				try {
					TextDocument document = new TextDocument(GameMain.openInputFile("recharge_reward.dat"));
					String section = document.getBracketSection(String.valueOf(98));
					// Uses the "98" section when present, else "-1", and reads the entry keyed by
					// the wrapped item index as the dialog text.
					String key = document.getValue(String.valueOf(section == null ? -1 : 98), String.valueOf(itemIndex));
					RichText richText = new RichText(UiHelper.font18Plain, key, closeButton.width3, 2);
					richText.baseColor = 0xffffff;
					closeButton.addChild(richText);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			
			@Override
			public void onPaint(BitmapGraphics g) {
				dialogFrame.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
				dialogFrame.paint(g);
				closeButton.position(dialogFrame.getMiddleX(), dialogFrame.getMiddleY(), 3);
				closeButton.paint(g);
				if (!closeButton.isEmpty()) {
					scrollBar.position(closeButton.getRight() + 16, closeButton.getMiddleY(), 3);
					scrollBar.layout(closeButton.getTop(), closeButton.getFirstChild().getTop(),
							closeButton.contentHeight, closeButton.height3, closeButton.getScrollOffset());
					scrollBar.paint(g);
				}
			}

			@Override
			public void onPointerPressed(int x, int y) {
				// Any press outside the frame closes the dialog; presses inside scroll the text.
				if (!dialogFrame.contains(x, y)) {
					ScreenManager.removeScreen(this);
				} else {
					closeButton.pointerPressed(x, y);
				}
			}

			@Override
			public void onPointerReleased(int x, int y) {
				closeButton.pointerReleased(x, y);
			}

			@Override
			public void onPointerDragged(int x, int y) {
				closeButton.pointerDragged(x, y);
				if (closeButton.dragging) {
					scrollBar.start();
				}
			}
		}
		
		/**
		 * 接收服务器返回的充值下单结果
		 */
		public class PayResultReply implements NetReply {
			@Override
			public String getKey() {
				return String.valueOf(248);
			}

			@Override
			public void readData(ByteArrayInputStream stream) {
				// The loading indicator is closed first, so it goes away on every result,
				// including parse failures.
				UiHelper.closeLoading();
				try {
					PrefixedDataInput in = new PrefixedDataInput(stream);
					byte result = in.readByte();
					switch (result) {
					// On success the fixed-order fields before the id list are read and discarded
					// to reach it, and the ids are stored in pendingResult for paint to hand to
					// the game.
					case 0:
						ServerEntry back = new ServerEntry();
						RoomInfo roomInfo = (RoomInfo) UiHelper.cache.get(MainScene.serverHost);
						in.readUTF();
						in.readUTF();
						in.readInt();
						in.readByte();
						in.readUTF();
						in.readByte();
						in.readByte();
						in.readInt();
						String[] ids = new String[in.readInt()];
						for (int i = 0; i < ids.length; i++) {
							ids[i] = in.readUTF();
						}
						back.parts = ids;
						pendingResult = back;
						break;
					case 3:
						TipManager.getInstance().showTip(null, "充值功能暂未开放");
						break;
					case 1:
						TipManager.getInstance().showTip(null, "操作失败");
						break;
					case 2:
						TipManager.getInstance().showTip(null, "商品编号错误");
						break;
					default:
						TipManager.getInstance().showTip(null, "未知错误");
					}
					in.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The handler is removed outside the try, so it goes even when parsing throws.
				GameMain.engineBridge.handlers.remove(String.valueOf(248));
			}
		}
	}
	
	public class RewardData {
		public Vector[] rewardLists;
		public int rewardCount;
		public boolean loaded;
		
		public RewardData() {
			// Slot 0 holds mode 35 packs, slot 1 mode 34 packs, and slot 2 every pack in server
			// order.
			rewardLists = new Vector[3];
			for (int i = 0; i < rewardLists.length; i++) {
				rewardLists[i] = new Vector();
			}
			try {
				NetReply reply = new RewardListReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				GameMain.engineBridge.sendByteValue((byte) -56, (byte) 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		public class RewardListReply implements NetReply {
			@Override
			public String getKey() {
				return String.valueOf(200);
			}

			/**
			 * Skips a leading byte and string, then reads rewardCount records of fixed layout.
			 * Each mode 34 or 35 record gets the next index of its type as databaseId; other modes
			 * keep the default and only reach slot 2. Three trailing fields are read before the
			 * tabs are refreshed, and loaded is set only when all of this succeeds.
			 */
			@Override
			public void readData(ByteArrayInputStream stream) {
				try {
					PrefixedDataInput in = new PrefixedDataInput(stream);
					in.readByte();
					in.readUTF();
					rewardCount = in.readByte();
					int goldAmountId = 0;
					int gemAmountId = 0;
					for (int i = 0; i < rewardCount; i++) {
						int count = in.readInt();
						String label = in.readUTF();
						byte mode = in.readByte();
						byte level = in.readByte();
						int spriteId = in.readInt();
						byte bonus = in.readByte();
						byte penalty = in.readByte();
						// The byte is masked so values 128 to 255 stay positive instead of turning
						// negative.
						int maxLevel = in.readByte() & 0xff;
						int posX = in.readInt();
						String name = in.readUTF();
						Unit prop = new Unit();
						switch (mode) {
						case 34:
							prop.databaseId = goldAmountId;
							rewardLists[1].addElement(prop);
							goldAmountId++;
							break;
						case 35:
							prop.databaseId = gemAmountId;
							rewardLists[0].addElement(prop);
							gemAmountId++;
						}
						prop.levelValue = count;
						prop.name = label;
						prop.intro = name;
						prop.mode = mode;
						prop.level = level & 0xff;
						prop.spriteOffset = spriteId;
						prop.colorR = bonus;
						prop.rank2 = penalty;
						prop.posX = posX;
						prop.maxLevel = maxLevel;
						prop.updateImage();
						rewardLists[2].addElement(prop);
					}
					in.readInt();
					in.readInt();
					in.readShort();
					in.close();
					refreshTabs(RechargeScreen.this, RewardData.this);
					loaded = true;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				GameMain.engineBridge.handlers.remove(String.valueOf(200));
			}
		}
	}
	
	/**
	 * Tab 0 shows the size of slot 0, tab 1 the size of slot 1, and tab 2 the record count from
	 * the reply. If no tab was chosen yet, the last tab is selected; the selected tab then
	 * rebuilds the grid.
	 */
	public static void refreshTabs(RechargeScreen screen, RewardData rewardData) {
		VerticalList tabBar = screen.tabBar;
		ItemTab goldTab = (ItemTab) tabBar.getChild(0);
		goldTab.setCount(rewardData.rewardLists[0].size(), 0);
		ItemTab gemTab = (ItemTab) tabBar.getChild(1);
		gemTab.setCount(rewardData.rewardLists[1].size(), 0);
		ItemTab allTab = (ItemTab) tabBar.getChild(2);
		allTab.setCount(rewardData.rewardCount, 0);
		if (screen.tabBar.selectedTab == null) {
			screen.tabBar.selectedTab = (ItemTab) tabBar.lastChild();
			screen.tabBar.selectedTab.setSelected2(true);
		}
		screen.tabBar.selectedTab.action();
	}

	@Override
	public void onLoaded() {
		if (tabBar != null) {
			tabBar.onLoaded();
		}
		if (itemList != null) {
			itemList.onLoaded();
		}
	}
}
