/*
 * Opens a shop screen for one item type and lets the player buy that item. The constructor
 * registers ShopListReply under key "148" and sends the list request. The reply parses every shop
 * record into a Unit, keeps the record matching this panel's itemCodes pair in selectedItem and
 * sets loaded. The next onPaint removes the panel and shows either a PurchaseDialog or a limit
 * tip. The dialog's BuyAmountConnect sends buy requests, and BuyResultReply reports the outcome
 * and may chain further batches.
 */
package app.reward;

import HD.connect.EventConnect;
import HD.screen.connect.PropAmountsConnect;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.prop.ui.PurchaseDialog;
import app.resources.ResourceHelper;
import game.Screen2;
import game.ScreenManager;
import game.GameCanvas;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import netPack.NetReply;

/**
 * Shows a loading animation until the shop list arrives, then hands off to a purchase dialog or a
 * tip.
 */
public class ShopPanel extends Screen2 {
	/**
	 * Painted over the dim background on each frame while the panel is on screen.
	 */
	public LoadingAnimation overlay;
	/**
	 * Written by ShopListReply on the network side and read by onPaint.
	 */
	public boolean loaded;
	/**
	 * Stays null when no record matches this type's pair or the type has no entry in itemCodes.
	 */
	public Unit selectedItem;
	/**
	 * Called after every successful purchase, if set.
	 */
	public EventConnect purchaseListener;
	/**
	 * Indexes itemCodes and chooses the tips and batching rules used in onPaint, action and
	 * BuyResultReply.
	 */
	public int type;
	// (mode, cost) pair of the shop item offered for each panel type
	public final byte[][] itemCodes = new byte[][] { { 25, 5 }, { 25, 16 }, { 25, 17 }, { 25, 6 }, { 25, 52 }, { 25, 53 }, { 25, 63 }, { 25, 64 }, { 25, 71 }, { 25, 110 } };

	/**
	 * The handler is stored before the request is sent, so an early reply finds it; (byte) -108 is
	 * 148 unsigned, the same value as the handler key.
	 */
	public ShopPanel(int type) {
		this.type = type;
		this.overlay = new LoadingAnimation();
		try {
			NetReply reply = new ShopListReply();
			GameMain.engineBridge.handlers.put(reply.getKey(), reply);
			GameMain.engineBridge.sendByteValue((byte) -108, (byte) 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPaint(BitmapGraphics graphics) {
		UiHelper.drawDimBackground(graphics);
		if (this.overlay != null) {
			this.overlay.paint(graphics);
		}

		// The panel removes itself on the first paint after loading; with no matching item it
		// closes silently.
		if (this.loaded) {
			ScreenManager.removeScreen(this);
			if (this.selectedItem != null) {
				// A record with level 0 cannot be bought; types 0, 3 and 5 show the capacity-limit
				// tip, type 8 shows nothing and the rest show the quantity-limit tip.
				if (this.selectedItem.level > 0) {
					// The dialog is centred, because >> 1 halves the screen size.
					PurchaseDialog detailPanel = new PurchaseDialog(this.selectedItem, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
					// colorG holds the rarity byte from the record, so 1 selects currency 1 and
					// any other value selects currency 0.
					if (this.selectedItem.colorG != 1) {
						detailPanel.setCurrency((byte) 0);
					} else {
						detailPanel.setCurrency((byte) 1);
					}

					// levelValue holds the int read first from the record, and the buy request
					// sends it as the item id.
					detailPanel.amountsConnect = new BuyAmountConnect(this.selectedItem.levelValue);
					ScreenManager.pushScreen(detailPanel);
				} else if (this.type == 0 || this.type == 3 || this.type == 5) {
					TipManager.getInstance().showTip(null, "扩充容量已达上限");
				} else if (this.type != 8) {
					TipManager.getInstance().showTip(null, "数量已达上限");
				}
			}
		}

	}

	/**
	 * Parses the shop list; the read order must match the reply layout exactly.
	 */
	public class ShopListReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(148);
		}

		@Override
		public void readData(ByteArrayInputStream inputStream) {
			try {
				PrefixedDataInput PrefixedDataInput = new PrefixedDataInput(inputStream);
				byte status = PrefixedDataInput.readByte();
				// Any other status skips parsing, so loaded stays false and the overlay remains.
				if (status == 0) {
					PrefixedDataInput.readUTF();
					byte byNum = PrefixedDataInput.readByte();
					// A negative count makes this allocation throw; the catch below handles it and
					// loaded stays false.
					Unit[] propInfo = new Unit[byNum];

					for (int i = 0; i < byNum; ++i) {
						Object dataInfo = null;
						int count = PrefixedDataInput.readInt();
						String label = PrefixedDataInput.readUTF();
						byte mode = PrefixedDataInput.readByte();
						// Masking with 255 makes the byte unsigned, so a raw -1 becomes 255.
						int cost = PrefixedDataInput.readByte() & 255;
						// Only the low 8 bits of the short are kept, so level falls in 0..255.
						int level = PrefixedDataInput.readShort() & 255;
						int spriteId = PrefixedDataInput.readInt();
						byte bonus = PrefixedDataInput.readByte();
						byte penalty = PrefixedDataInput.readByte();
						int maxLevel = PrefixedDataInput.readByte() & 255;
						byte slot = PrefixedDataInput.readByte();
						String ownerName = PrefixedDataInput.readUTF();
						byte rarity = PrefixedDataInput.readByte();
						int posX = PrefixedDataInput.readInt();
						String name = PrefixedDataInput.readUTF();
						// Only mode 7 records carry this extra stats block, and its fields are
						// read in this order; other modes become a plain Unit.
						if (mode == 7) {
							UnitData propsInfo = new UnitData();
							propsInfo.team = PrefixedDataInput.readByte();
							propsInfo.rank = PrefixedDataInput.readByte();
							propsInfo.hp = PrefixedDataInput.readShort();
							propsInfo.maxHp = PrefixedDataInput.readShort();
							propsInfo.attack = PrefixedDataInput.readShort();
							propsInfo.defense = PrefixedDataInput.readShort();
							propsInfo.speed = PrefixedDataInput.readShort();
							propsInfo.range = PrefixedDataInput.readShort();
							propsInfo.cost2 = PrefixedDataInput.readShort();
							propsInfo.cooldown = PrefixedDataInput.readShort();
							propsInfo.radius = PrefixedDataInput.readShort();
							propsInfo.width = PrefixedDataInput.readShort();
							propsInfo.height = PrefixedDataInput.readShort();
							propsInfo.offsetX = PrefixedDataInput.readShort();
							propsInfo.offsetY = PrefixedDataInput.readShort();
							propsInfo.spawnDelay = PrefixedDataInput.readShort();
							propsInfo.kind = PrefixedDataInput.readByte();
							dataInfo = propsInfo;
						}

						if (dataInfo == null) {
							dataInfo = new Unit();
						}

						((Unit) dataInfo).levelValue = count;
						((Unit) dataInfo).name = label;
						((Unit) dataInfo).mode = mode;
						((Unit) dataInfo).cost = cost;
						((Unit) dataInfo).level = level;
						((Unit) dataInfo).spriteOffset = spriteId;
						((Unit) dataInfo).colorR = bonus;
						((Unit) dataInfo).rank2 = penalty;
						((Unit) dataInfo).maxLevel = maxLevel;
						((Unit) dataInfo).colorG = rarity;
						((Unit) dataInfo).posX = posX;
						((Unit) dataInfo).intro = name;
						((Unit) dataInfo).slot = slot;
						((Unit) dataInfo).description = ownerName;
						((Unit) dataInfo).updateImage();
						// Each record takes its slot in server order, and the first match below
						// wins.
						propInfo[i] = (Unit) dataInfo;
					}

					// These trailing fields are read and discarded.
					PrefixedDataInput.readInt();
					PrefixedDataInput.readInt();
					PrefixedDataInput.readShort();
					// When type is outside the table, selectedItem stays null.
					if (ShopPanel.this.type < ShopPanel.this.itemCodes.length) {
						byte[] codes = ShopPanel.this.itemCodes[ShopPanel.this.type];

						for (int i = 0; i < byNum; ++i) {
							if (propInfo[i].mode == codes[0] && propInfo[i].cost == codes[1]) {
								ShopPanel.this.selectedItem = propInfo[i];
								break;
							}
						}
					}

					ShopPanel.this.loaded = true;
				}

				PrefixedDataInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The handler is removed even after an exception, so a later request can register
			// under the same key.
			GameMain.engineBridge.handlers.remove(String.valueOf(148));
		}
	}

	/**
	 * Receives the chosen amount from the purchase dialog and turns it into buy requests for one
	 * item id.
	 */
	public class BuyAmountConnect implements PropAmountsConnect {
		public int itemId;
		/**
		 * Units still to request after the current batch.
		 */
		private int remaining;

		public BuyAmountConnect(int itemId) {
			this.itemId = itemId;
		}

		@Override
		public void detailed(Unit detailedView) {
		}

		/**
		 * Registers the result handler, then sends opcode -108 with the payload byte 1, the int
		 * item id and a short amount.
		 */
		public final void sendBuy(int amount) {
			try {
				NetReply reply = new BuyResultReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				DataOutputStream dataOutputStream = new PrefixedDataOutput(outputStream);
				dataOutputStream.writeByte(1);
				dataOutputStream.writeInt(this.itemId);
				dataOutputStream.writeShort(amount);
				byte[] data = outputStream.toByteArray();
				outputStream.close();
				dataOutputStream.close();
				GameMain.engineBridge.sendPacket((byte) -108, data);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void action(int amount) {
			UiHelper.showLoading();
			// Every other type sends the whole amount in one request.
			if (ShopPanel.this.type != 0 && ShopPanel.this.type != 5) {
				this.sendBuy(amount);
			} else if (amount > 99) {
				// these types send amounts above 99 as requests of at most 99, one after another
				this.remaining = amount - 99;
				// For example, 250 sends 99 now and leaves 151; the following replies send 99 and
				// then 52, which brings remaining to 0.
				this.sendBuy(99);
			} else {
				this.sendBuy(amount);
			}

		}

		/**
		 * Closes the loading indicator, plays a sound and shows a tip for the result code, then
		 * starts the next batch if any remains.
		 */
		public class BuyResultReply implements NetReply {
			@Override
			public String getKey() {
				return String.valueOf(148);
			}

			@Override
			public void readData(ByteArrayInputStream inputStream) {
				UiHelper.closeLoading();

				try {
					PrefixedDataInput PrefixedDataInput = new PrefixedDataInput(inputStream);
					byte status = PrefixedDataInput.readByte();
					// Result codes 1 to 4 show error tips; code 0 is success.
					if (status == 1) {
						switch (PrefixedDataInput.readByte()) {
							case 0:
								SoundEffects.play((byte) 6, 1);
								ResourceHelper.resetState();
								// Two ints follow a success; they are read and ignored.
								PrefixedDataInput.readInt();
								PrefixedDataInput.readInt();
								if (ShopPanel.this.purchaseListener != null) {
									ShopPanel.this.purchaseListener.action();
								}
								if (ShopPanel.this.type == 8) {
									TipManager.getInstance().showTip(null, "你的邪恶值降低了！");
								}
								break;
							case 1:
								SoundEffects.play((byte) 0, 1);
								TipManager.getInstance().showTip(null, "商品不存在");
								break;
							case 2:
								SoundEffects.play((byte) 0, 1);
								TipManager.getInstance().showTip(null, "索要商品数量错误");
								break;
							case 3:
								SoundEffects.play((byte) 0, 1);
								TipManager.getInstance().showTip(null, "您的宝石不够了，充值送宝石哦！");
								break;
							case 4:
								SoundEffects.play((byte) 0, 1);
								TipManager.getInstance().showTip(null, "您的金币不足！");
						}
					}

					PrefixedDataInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				GameMain.engineBridge.handlers.remove(String.valueOf(148));
				// The next batch is sent after any reply, whatever its result code.
				if (BuyAmountConnect.this.remaining > 0) {
					int next = Math.min(99, BuyAmountConnect.this.remaining);
					BuyAmountConnect.this.remaining -= next;
					// Shown again because it was closed at the start of this method.
					UiHelper.showLoading();
					BuyAmountConnect.this.sendBuy(next);
				}
			}
		}
	}
}
