/*
 * Online reward dialog that asks the server for its reward list when it is built and lists the
 * rewards as prop cells. The RewardData constructor registers a reply handler under key 245 and
 * sends a request; the reply fills the slot list through fillSlots and sets loaded. Until then a
 * loading animation covers the dialog and blocks all touch input. When the countdown on the model
 * has run out, an extra button removes the dialog, sends a claim request under the same key and
 * shows a tip matching the result code. Only one handler can be registered for that key at a time.
 */
package app.reward;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.topmenu.OnlineRewardButton;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.prop.PropCell;

public class RewardDialog extends Screen2 {
	private OnlineRewardButton model;
	private RewardPanel panel;
	private boolean free;
	private LoadingAnimation popup;
	public RewardData rewardData;

	/**
	 * Replaces the slot list's cells with one PropCell per reward in list order; an empty reward
	 * list gives an empty array, so nothing is painted.
	 */
	public static void fillSlots(RewardDialog dialog, RewardData data) {
		RewardPanel.SlotList slots = dialog.panel.slots;
		Vector rewards = data.rewards;
		slots.cells = new PropCell[rewards.size()];
		for (int i = 0; i < slots.cells.length; i++) {
			Unit unit = (Unit) rewards.elementAt(i);
			slots.cells[i] = new PropCell();
			slots.cells[i].bindProp(unit);
		}
	}

	/**
	 * free must be set before the panel is built, because RewardPanel reads it to decide whether
	 * to add the claim button. The panel must exist before rewardData, because a failed request
	 * calls fillSlots at once, and fillSlots reads panel.slots.
	 */
	public RewardDialog(OnlineRewardButton model) {
		this.model = model;
		free = model.remainingMillis <= 0L;
		panel = new RewardPanel();
		popup = new LoadingAnimation();
		rewardData = new RewardData();
	}
	
	@Override
	public void onPaint(BitmapGraphics g) {
		UiHelper.drawDimBackground(g);
		panel.paint(g);
		if (popup != null) {
			popup.paint(g);
		}
		// The loading animation is dropped only once the reply has been parsed, or the request
		// failed to send; input stays blocked until then.
		if (popup != null && rewardData != null && rewardData.loaded) {
			popup=null;
		}
		
	}

	@Override
	public void onPointerPressed(int x, int y) {
		// Blocks touches while loading, which also keeps SlotList from handling touches before its
		// cells exist.
		if (popup != null) {
			return;
		}
		if (panel.contains(x, y)) {
			panel.pointerPressed(x, y);
		}
	}

	@Override
	public void onPointerDragged(int x, int y) {
		if (popup != null) {
			return;
		}
		panel.pointerDragged(x, y);
	}

	@Override
	public void onPointerReleased(int x, int y) {
		if (popup != null) {
			return;
		}
		panel.pointerReleased(x, y);
	}

	private class RewardPanel extends ItemPanel {
		public RewardPanel() {
			super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 240, 3);
			this.addButton(new RewardDialog.RewardPanel.CloseButton());
			// The claim button is added only when the countdown had already run out when the
			// dialog was built.
			if (RewardDialog.this.free) {
				this.addButton(new RewardDialog.RewardPanel.IncludeButton());
			}

			this.sideButton = new RewardDialog.RewardPanel.TitleBar();
			// slots is assigned by its field initializer, which runs before this constructor body
			// even though it is written below, so the footer is never null.
			this.footerWidget = this.slots;
		}

		private RewardDialog.RewardPanel.SlotList slots = new RewardDialog.RewardPanel.SlotList();

		private class IncludeButton extends FrameButton {
			private IncludeButton() {
			}

			@Override
			public GameImage createIcon() {
				return this.loadImage("word_include.png", 7);
			}

			@Override
			public void action() {
				SoundEffects.play((byte) 4, 1);
				// The dialog is removed before the request is sent; the reply handler only shows a
				// loading indicator and tips, so the result does not depend on the dialog.
				ScreenManager.removeScreen(RewardDialog.this);
				UiHelper.showLoading();

				try {
					NetReply reply = new IncludeButton.ClaimReply();
					GameMain.engineBridge.handlers.put(reply.getKey(), reply);
					GameMain.engineBridge.sendByteValue((byte) 245, (byte) 3);
				} catch (Exception p) {
					p.printStackTrace();
					// If sending fails, the loading indicator is closed here, because no reply
					// will arrive to close it.
					UiHelper.closeLoading();
				}

			}
			public class ClaimReply implements NetReply {
				@Override
				public String getKey() {
					return String.valueOf(245);
				}

				@Override
				public void readData(ByteArrayInputStream in) {
					// Unregisters itself first, so a later request under key 245 can register its
					// own handler.
					GameMain.engineBridge.handlers.remove(String.valueOf(245));
					UiHelper.closeLoading();

					try {
						PrefixedDataInput e = new PrefixedDataInput(in);
						byte state = e.readByte();
						// Only a reply whose first byte is 3 is read further; the long after the
						// result byte is read and ignored, and result codes outside 0 to 3 show no
						// tip.
						if (state == 3) {
							byte result = e.readByte();
							e.readLong();
							switch(result) {
								case 0:
									SoundEffects.play((byte) 6, 1);
									try {
										// A failure to send this follow-up command is only logged,
										// and the success tip is still shown.
										GameMain.engineBridge.sendCommand((byte) -100);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									TipManager.getInstance().showTip(null,"领取成功！");
									break;
								case 1:
									TipManager.getInstance().showTip(null, "领取失败！");
									break;
								case 2:
									TipManager.getInstance().showTip(null, "你已经领过了");
									break;
								case 3:
									TipManager.getInstance().showTip(null, "时间还没到");
							}
						}

						e.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}
		}

		private class CloseButton extends FrameButton {
			private CloseButton() {
			}

			@Override
			public GameImage createIcon() {
				return this.loadImage("word_close.png", 7);
			}

			@Override
			public void action() {
				SoundEffects.play((byte) 3, 1);
				ScreenManager.removeScreen(RewardDialog.this);
			}
		}

		private class SlotList extends Widget {
			private PropCell[] cells;

			public SlotList() {
				this.setBounds(posX, posY, 600, 128, anchor);
			}

			@Override
			public void paint(BitmapGraphics g) {
				if (this.cells != null) {
					for (int i = 0; i < this.cells.length; ++i) {
						// Cells are placed 100 pixels apart starting 50 pixels in, so six cells
						// fit the 600-pixel width with centres at 50 to 550.
						this.cells[i].position(this.getLeft() + 50 + i * 100, this.getTop(), 17);
						this.cells[i].paint(g);
					}

				}
			}

			@Override
			public void pointerPressed(int x, int y) {
				// Pushes at most one cell, the first one in array order that contains the point.
				for (int i = 0; i < this.cells.length; ++i) {
					PropCell cell = this.cells[i];
					if (cell.contains(x, y)) {
						cell.push(true);
						return;
					}
				}

			}

			@Override
			public void pointerDragged(int x, int y) {
			}

			@Override
			public void pointerReleased(int x, int y) {
				// Every cell is released whatever the point, so a press never stays pushed after
				// the finger lifts.
				for (int i = 0; i < this.cells.length; ++i) {
					PropCell cell = this.cells[i];
					cell.push(false);
				}

			}
		}

		private class TitleBar extends Widget {
			private TransformedImageItem icon;
			private RichText label;

			public TitleBar() {
				this.setBounds(posX, posY, 240, 40, anchor);
				this.icon = new TransformedImageItem(this.loadImage("icon_online_reward.png", 6));
				this.label = new RichText(UiHelper.font28Plain, "在线奖励");
				this.label.baseColor = 16777215;
			}

			@Override
			public void paint(BitmapGraphics g) {
				this.icon.position(this.getLeft(), this.getMiddleY(), 6);
				this.icon.paint(g);
				// The label sits 8 pixels to the right of the icon, vertically centred on it.
				this.label.position(this.icon.getRight() + 8, this.icon.getMiddleY(), 6);
				this.label.paint(g);
			}
		}
	}

	public class RewardData
	{
		Vector rewards = new Vector();
		boolean loaded;

		public RewardData() {
			try {
				NetReply reply = new RewardDataReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				// The reply arrives later through the registered handler, which sets loaded and
				// fills the slots.
				GameMain.engineBridge.sendByteValue((byte) 245, (byte) 2);
			} catch (Exception ex) {
				ex.printStackTrace();
				// Marks the data as loaded with an empty list so the loading animation is
				// dismissed even though no request went out.
				loaded = true;
				fillSlots(RewardDialog.this, this);
			}
		}

		private class RewardDataReply implements NetReply {
			RewardDataReply() {
			}

			@Override
			public String getKey() {
				return String.valueOf(245);
			}

			@Override
			public void readData(ByteArrayInputStream in) {
				GameMain.engineBridge.handlers.remove(String.valueOf(245));
				try {
					PrefixedDataInput dis = new PrefixedDataInput(in);
					byte cmd = dis.readByte();
					if (cmd == 2) {
						// The count is read as a signed byte, so values above 127 read as negative
						// and no entries are parsed.
						byte count = dis.readByte();
						for (int i = 0; i < count; i++) {
							Unit prop = null;
							byte mode = dis.readByte();
							byte cost = dis.readByte();
							String label = dis.readUTF();
							// Masks to 0 to 255 so the byte is read as unsigned; maxLevel is read
							// the same way.
							int capacity = (int) dis.readByte()&255;
							int spriteId = dis.readInt();
							byte penalty = dis.readByte();
							int maxLevel = (int) dis.readByte()&255;
							// Entries with mode 7 carry extra unit stats that must be read in
							// exactly this order to keep the stream aligned with the next entry;
							// other entries get a plain Unit.
							if (mode == 7) {
								prop = new UnitData();
								((UnitData) prop).team = dis.readByte();
								((UnitData) prop).rank = dis.readByte();
								((UnitData) prop).hp = dis.readShort();
								((UnitData) prop).maxHp = dis.readShort();
								((UnitData) prop).attack = dis.readShort();
								((UnitData) prop).defense = dis.readShort();
								((UnitData) prop).speed = dis.readShort();
								((UnitData) prop).range = dis.readShort();
								((UnitData) prop).cost2 = dis.readShort();
								((UnitData) prop).cooldown = dis.readShort();
								((UnitData) prop).radius = dis.readShort();
								((UnitData) prop).width = dis.readShort();
								((UnitData) prop).height = dis.readShort();
								((UnitData) prop).offsetX = dis.readShort();
								((UnitData) prop).offsetY = dis.readShort();
								((UnitData) prop).spawnDelay = dis.readShort();
								((UnitData) prop).kind = dis.readByte();
								((UnitData) prop).damage = dis.readShort();
								((UnitData) prop).healing = dis.readShort();
							}
							if (prop == null) {
								prop = new Unit();
							}
							prop.name = label;
							prop.cost = cost;
							prop.mode = mode;
							prop.xpValue = capacity;
							prop.spriteOffset = spriteId;
							prop.rank2 = penalty;
							prop.maxLevel = maxLevel;
							prop.updateImage();
							rewards.addElement(prop);
						}
					}
					dis.close();
					// loaded is set only after the whole reply parses; an exception while reading
					// leaves it false and the slots unfilled.
					loaded=true;
					fillSlots(RewardDialog.this, RewardData.this);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
