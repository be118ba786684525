/*
 * Shows a screen that lets the player page through the mercenary entries matching the given ids,
 * pick one and request it from the server. The constructor reads the non-blank lines of
 * boss_example.dat, keeps those containing each id's key in bossIds order, and wraps each line in
 * a CreateRoleScreen. The arrows cycle the scene's selectedIndex, which the list, the confirm
 * message and the outgoing packet all share. Confirming opens ConfirmScene, which registers
 * RewardReply under key "233" and then sends packet 0xE9 (233) carrying the index. The reply
 * removes itself and closes the scene when the result byte is 0.
 */
package app.reward;

import HD.connect.EventConnect;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import netPack.NetReply;
import app.loading.GameMain;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.screen.PanelScreen;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.character.ui.CreateRoleScreen;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.data.MercenaryTable;
import game.data.RankInfo;
import game.mail.BaseStats;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.Screen2;
import game.ScreenManager;
import game.GameCanvas;
import ui.frame.Widget;
import ui.frame.TransformedImageItem;
import ui.button.ActionButton;

/**
 * 充值奖励佣兵选择界面
 */
public class BossChoiceScene extends Screen2 {

	/**
	 * Ids whose entries are listed, in display order; getMessage indexes it with selectedIndex.
	 */
	public int[] bossIds;

	public ChoicePanel panel;

	/**
	 * Position of the shown entry in list.items, starting at 0; both arrows move it with
	 * wrap-around.
	 */
	public int selectedIndex;

	public BossChoiceScene(int[] bossIds) {
		this.bossIds = bossIds;
		panel = new ChoicePanel();
		ChoicePanel.ChoiceList list = panel.list;

		// Holds every trimmed, non-blank line of the data file.
		Vector v = new Vector();

		String fileName = "boss_example.dat";

		InputStream is = null;
		try {
			is = GameMain.openInputFile(fileName);
			BufferedReader bis = new BufferedReader(new InputStreamReader(
					is));
			String line = null;
			while ((line = bis.readLine()) != null) {
				line = line.trim();
				if (!line.equals(""))
					v.addElement(line);
			}
		} catch (Exception err) {
			// A read error is only printed, so v keeps whatever lines were read before the
			// failure.
			err.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 按传入的编号顺序挑出对应的佣兵数据
		int x = 0;
		for (int i = 0; i < v.size(); i++) {
			String content = ((String) v.elementAt(i));
			// The key ends with '&', so id 12 gives a key ending "=12&", which does not match a
			// line holding "=123&".
			String boss = "\u7F16\u53F7=" + bossIds[x] + "&";
			// Only the current id is sought. With bossIds {5,3} and a file listing 3 before 5, the
			// 3 line is skipped while looking for 5, so the list ends up holding only 5.
			if (content.indexOf(boss) == -1) {
				continue;
			}
			CreateRoleScreen item = new CreateRoleScreen(content);
			list.items.addElement(item);
			x++;
			// Stops scanning once every id has an entry.
			if (x == bossIds.length) {
				break;
			}
		}

		// Shows the first entry, since selectedIndex is still 0 here.
		list.selected = (CreateRoleScreen) list.items
				.elementAt(selectedIndex);
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		panel.paint(g);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		panel.pointerPressed(x, y);
	}

	@Override
	public void onPointerReleased(int x, int y) {
		panel.pointerReleased(x, y);
	}

	@Override
	public void onPointerDragged(int x, int y) {
		panel.pointerDragged(x, y);
	}

	public class ChoicePanel extends ItemPanel {

		public ChoiceList list;

		public ChoicePanel() {
			super(880, 360);

			// The list is inset 48 from the panel's width3 and 96 from its height3.
			footerWidget = list = new ChoiceList(width3 - 48, height3 - 96);

			RichText richText = new RichText(UiHelper.font28Style3,
					" \u25CF \u5145\u503C\u5956\u52B1\u4F63\u5175\u9009\u62E9\u754C\u9762");
			richText.baseColor = 0xFFFFFF;
			sideButton = richText;
			// The panel's close action removes the whole choice scene, not just the panel.
			setEventConnect(new EventConnect() {
				@Override
				public void action() {
					ScreenManager.removeScreen(BossChoiceScene.this);
				}
			});
			addButton(new ConfirmButton());
		}

		public class ChoiceList extends Widget {
			public Vector items;

			public CreateRoleScreen selected;

			public LeftArrow leftArrow;
			public RightArrow rightArrow;

			public ChoiceList(int w, int h) {
				setBounds(posX, posY, w, h, anchor);

				items = new Vector();

				leftArrow = new LeftArrow();
				rightArrow = new RightArrow();
			}

			@Override
			public void paint(BitmapGraphics g) {
				// The selected entry is centred, and the arrows sit at the left and right edges at
				// mid height.
				if (selected != null) {
					selected.position(getMiddleX(), getMiddleY(), 3);
					selected.paint(g);
				}

				leftArrow.position(getLeft(), getMiddleY(), 6);
				leftArrow.paint(g);

				rightArrow.position(getRight(), getMiddleY(), 10);
				rightArrow.paint(g);

			}

			@Override
			public void pointerDragged(int x, int y) {
				if (selected != null) {
					selected.pointerDragged(x, y);
				}
			}

			@Override
			public void pointerPressed(int x, int y) {
				// A press only marks an arrow; its action waits for a release inside the same
				// arrow, so dragging off it cancels. The selected entry still receives every
				// event.
				if (leftArrow.contains(x, y)) {
					leftArrow.pressed = true;
				} else if (rightArrow.contains(x, y)) {
					rightArrow.pressed = true;
				}
				if (selected != null) {
					selected.pointerPressed(x, y);
				}
			}

			@Override
			public void pointerReleased(int x, int y) {
				if (leftArrow.pressed && leftArrow.contains(x, y)) {
					leftArrow.action();
				} else if (rightArrow.pressed && rightArrow.contains(x, y)) {
					rightArrow.action();
				}
				// Both flags are cleared on every release, so a press never carries over to the
				// next touch.
				leftArrow.pressed = false;
				rightArrow.pressed = false;
				if (selected != null) {
					selected.pointerReleased(x, y);
				}
			}

			public class RightArrow extends ActionButton {
				public TransformedImageItem image;

				public RightArrow() {
					image = new TransformedImageItem(loadImage(
							"big_arrow_right.png", 47));
					setBounds(posX, posY, image.width3, image.height3, anchor);
				}

				@Override
				public void action() {
					SoundEffects.play((byte) 4, 1);
					if (items.isEmpty()) {
						return;
					}
					// Wraps forward: with 3 items, index 2 becomes 0.
					if (getPanel().getScene().selectedIndex < items.size() - 1) {
						getPanel().getScene().selectedIndex++;
					} else {
						getPanel().getScene().selectedIndex = 0;
					}
					ChoiceList.this.selected = (CreateRoleScreen) items
							.elementAt(getPanel().getScene().selectedIndex);
					// Resets the scroll of the newly shown entry so it does not keep the previous
					// entry's offset.
					ChoiceList.this.selected.resetScroll();
				}

				@Override
				public void paint(BitmapGraphics g) {
					if (pressed) {
						// The pressed image moves 2 pixels right, the direction this arrow points.
						image.position(getMiddleX() + 2, getMiddleY(), 3);
					} else {
						image.position(getMiddleX(), getMiddleY(), 3);
					}
					image.paint(g);
				}
			}

			public class LeftArrow extends ActionButton {
				public TransformedImageItem image;

				public LeftArrow() {
					image = new TransformedImageItem(loadImage(
							"big_arrow_left.png", 47));
					setBounds(posX, posY, image.width3, image.height3, anchor);
				}

				@Override
				public void action() {
					SoundEffects.play((byte) 4, 1);
					if (items.isEmpty()) {
						return;
					}
					// Wraps backward: with 3 items, index 0 becomes 2.
					if (getPanel().getScene().selectedIndex > 0) {
						getPanel().getScene().selectedIndex--;
					} else {
						getPanel().getScene().selectedIndex = items.size() - 1;
					}
					ChoiceList.this.selected = (CreateRoleScreen) items
							.elementAt(getPanel().getScene().selectedIndex);
					ChoiceList.this.selected.resetScroll();
				}

				@Override
				public void paint(BitmapGraphics g) {
					if (pressed) {
						image.position(getMiddleX() - 2, getMiddleY(), 3);
					} else {
						image.position(getMiddleX(), getMiddleY(), 3);
					}
					image.paint(g);
				}
			}

			final ChoicePanel getPanel() {
				return ChoicePanel.this;
			}
		}

		final BossChoiceScene getScene() {
			return BossChoiceScene.this;
		}
	}

	public class ConfirmButton extends FrameButton {
		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			// Opens the dialog on top; the choice scene stays open until a successful reply closes
			// it.
			ScreenManager.pushScreen(new ConfirmScene());
		}

		@Override
		public GameImage createIcon() {
			return loadImage("word_confirm.png", 7);
		}
	}

	public class ConfirmScene extends PanelScreen {

		public ConfirmScene() {
			super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		}

		@Override
		public void cancel() {
			ScreenManager.removeScreen(this);
		}

		@Override
		public void confirm() {
			try {
				// The handler is registered before sending, so the reply has a receiver when it
				// arrives. Its key "233" equals the packet code 0xE9.
				NetReply reply = new RewardReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrefixedDataOutput dos = new PrefixedDataOutput(baos);
				// The payload is two bytes: sub-command 1, then the list index rather than the id.
				dos.writeByte(1);
				dos.writeByte(selectedIndex);
				try {
					byte[] bb = baos.toByteArray();
					GameMain.engineBridge.sendPacket((byte) 0xE9, bb);
					baos.close();
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
			// The dialog closes whether or not the send succeeded.
			ScreenManager.removeScreen(this);
		}

		@Override
		public String getMessage() {
			int bossId = bossIds[selectedIndex];

			StringBuffer sb = new StringBuffer();
			sb.append('\u00A4').append("FFFF00");
			sb.append("\u9009\u62E9").append('\u00A4').append(
					RankInfo.getInstance().getHexColor(bossId));
			sb.append("\u300E").append(
					RankInfo.getInstance().getTitle(bossId));
			sb.append("\u00B7");
			BaseStats boss = MercenaryTable.getInstance().getMercenary(
					bossId);
			if (boss != null) {
				sb.append(boss.name);
			} else {
				// Prints the literal "null" when the mercenary table has no entry for the id.
				sb.append("null");
			}
			sb.append("\u300F");

			sb.append('\u00A4').append("FFFF00");
			sb.append("\u6210\u4E3A\u4F60\u7684\u968F\u4ECE\uFF0C\u786E\u5B9A\u5417\uFF1F");
			return sb.toString();
		}

	}

	/**
	 * 处理领取结果的回应
	 */
	public class RewardReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(233);
		}

		@Override
		public void readData(ByteArrayInputStream is) {
			// Removed first, so the handler runs once and later 233 packets do not reach it.
			GameMain.engineBridge.handlers.remove(getKey());
			try {
				PrefixedDataInput input = new PrefixedDataInput(is);
				int commandList = input.readByte();
				// Only sub-command 1 is handled. A result of 0 shows success and closes the choice
				// scene; any other value shows failure and leaves the scene open for another try.
				if (commandList == 0x01) {
					int result = input.readByte();
					if (result != 0) {
						TipManager.getInstance().showTip(null, "\u9886\u53D6\u5931\u8D25");
					} else {
						TipManager.getInstance().showTip(null, "\u9886\u53D6\u6210\u529F");
						ScreenManager.removeScreen(BossChoiceScene.this);
					}
				}
				input.close();
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}
}
