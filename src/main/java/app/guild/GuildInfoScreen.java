/*
 * Shows a guild's notice text in a centred frame, with a side bar next to the scrolling text and a
 * row of buttons below a divider. The constructor builds the widgets and fills the notice. The
 * pointer handlers send presses and releases to the buttons, which either edit the notice or close
 * the screen. An edit sends the new text to the server, keeps it in pendingNotice and registers a
 * NoticeUpdateReply under key "181". Only when that reply reports success is the pending text
 * shown and copied into guildData.motto.
 */
package app.guild;

import AndroidInput.InputAction;

import android.widget.EditText;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.loading.WordFilter;
import app.prop.ui.FrameButton;
import app.sprite2.ProgressBar;
import battle2.BattleScene;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import guild.depot.ui.GuildInfo;
import guild.depot.ui.MemberInfo;
import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TiledFrame;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.input.InputDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class GuildInfoScreen extends Screen2 {
	public GuildInfo guildData;
	public TiledFrame frame;
	public TransformedImageItem divider;
	public Vector buttons;
	public ProgressBar noticeText;
	public VerticalScrollPanel noticeBox;
	/**
	 * Last text sent for an update. NoticeUpdateReply reads it on success. It stays null until the
	 * first edit and keeps its value afterwards.
	 */
	public String pendingNotice;

	public GuildInfoScreen(GuildInfo guildData) {
		this.guildData = guildData;
		this.frame = new TiledFrame(ImageCache.acquireImage("rect5.png", 5), 420, 400);
		this.divider = new TransformedImageItem(ImageCache.acquireImage("line7.png", 5));
		this.buttons = new Vector();
		this.noticeBox = new VerticalScrollPanel(this.frame.width3 - 48, this.frame.height3 - 104);
		// The bar is six sevenths of the notice panel's height, so a 280 px panel gives a 240 px
		// bar.
		this.noticeText = new ProgressBar(this.noticeBox.height3 * 6 / 7);
		MemberInfo member = guildData.getSlot(BattleScene.gameData.name);
		// The edit button is added only when the current player has a slot in the guild and bit 4
		// of that slot's score is set. Otherwise the close button is the only button.
		if (member != null && (member.score & 4) == 4) {
			this.buttons.addElement(new EditNoticeButton());
		}

		this.buttons.addElement(new CloseButton());
		this.setNotice(guildData.motto);
	}

	public final void setNotice(String notice) {
		// The panel is cleared first, so calling this again replaces the old notice instead of
		// adding to it.
		this.noticeBox.removeAllChildren();
		char[] chars = notice.toCharArray();

		for (int i = 0; i < chars.length; ++i) {
			if (chars[i] == '\n') {
				// Each newline becomes character 36 before the text reaches RichText, which wraps
				// it to the panel width.
				chars[i] = 36;
			}
		}

		String text = new String(chars);
		RichText label = new RichText(UiHelper.font18Plain, text, this.noticeBox.width3, 3);
		label.baseColor = 16777215;
		this.noticeBox.addChild(label);
	}

	public void onPointerPressed(int x, int y) {
		// Only the first button under the pointer is marked as pressed.
		for (int i = 0; i < this.buttons.size(); ++i) {
			ActionButton button = (ActionButton) this.buttons.elementAt(i);
			if (button.contains(x, y)) {
				button.push(true);
				break;
			}
		}

	}

	public void onPointerReleased(int x, int y) {
		for (int i = 0; i < this.buttons.size(); ++i) {
			ActionButton button = (ActionButton) this.buttons.elementAt(i);
			// A button fires only if it was pressed and the release also lands on it. push(false)
			// then runs for every button, so a press that is dragged off its button is dropped
			// without firing.
			if (button.pressed && button.contains(x, y)) {
				button.action();
			}

			button.push(false);
		}

	}

	public void onPaint(BitmapGraphics g) {
		this.frame.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		this.frame.paint(g);
		this.frame.paint(g);
		this.noticeBox.position(this.frame.getMiddleX(), this.frame.getTop() + 24, 17);
		this.noticeBox.paint(g);
		// The side bar is laid out and drawn only when noticeBox.isEmpty() returns false.
		if (!this.noticeBox.isEmpty()) {
			this.noticeText.position(this.noticeBox.getRight() + 4, this.noticeBox.getMiddleY(), 6);
			ProgressBar bar = this.noticeText;
			int top = this.noticeBox.getTop();
			// The first child's top moves as the text scrolls. The bar is laid out from it
			// together with the content height, the visible height and the scroll offset.
			int contentTop = this.noticeBox.getFirstChild().getTop();
			VerticalScrollPanel panel = this.noticeBox;
			bar.layout(top, contentTop, panel.contentHeight, panel.height3, panel.getScrollOffset());
			this.noticeText.paint(g);
		}

		this.divider.position(this.frame.getMiddleX(), this.frame.getBottom() - 72, 3);
		this.divider.paint(g);

		for (int i = 0; i < this.buttons.size(); ++i) {
			Widget button = (Widget) this.buttons.elementAt(i);
			// Buttons sit 88 px apart and centred on the divider. With two buttons, i=0 lands at
			// mid-88+0+44 = mid-44 and i=1 at mid+44. A single button lands exactly on mid.
			button.position(
					this.divider.getMiddleX()
							- (this.buttons.size() * 88 >> 1) + i * 88 + 44,
					this.divider.getBottom() + 4, 17);
			button.paint(g);
		}

	}

	public void onPointerDragged(int x, int y) {
	}

	/**
	 * Handles the server's answer to a notice edit. It is registered under key "181" just before
	 * the request is sent.
	 */
	public class NoticeUpdateReply implements NetReply {
		public String getKey() {
			return String.valueOf(181);
		}

		public void readData(ByteArrayInputStream stream) {
			// The handler removes its own registration first, so later packets with this key no
			// longer reach it.
			GameMain.engineBridge.handlers.remove(String.valueOf(181));

			try {
				DataInputStream input = new PrefixedDataInput(stream);
				int command = input.readByte();
				byte result = input.readByte();
				// Only command 9, the command EditNoticeButton writes, is acted on. Result 0
				// applies pendingNotice to the panel and to guildData.motto. Results 1 and 2 only
				// show a tip, and other codes are ignored.
				if (command == 9) {
					switch (result) {
					case 0:
						TipManager.getInstance().showTip(null, "修改公告成功");
						if (GuildInfoScreen.this.pendingNotice != null) {
							GuildInfoScreen.this.setNotice(GuildInfoScreen.this.pendingNotice);
							GuildInfoScreen.this.guildData.motto = GuildInfoScreen.this.pendingNotice;
						}
						break;
					case 1:
						TipManager.getInstance().showTip(null, "你还没有公会");
						break;
					case 2:
						TipManager.getInstance().showTip(null, "你的权限不足");
					}
				}

				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This call sits outside the try, so the loading indicator closes even when reading
			// the reply fails.
			UiHelper.closeLoading();
		}
	}

	public class EditNoticeButton extends FrameButton {
		public GameImage createIcon() {
			return this.loadImage("word_editor.png", 7);
		}

		public void action() {
			SoundEffects.play((byte) 4, 1);
			String initial = GuildInfoScreen.this.guildData.motto;
			// A null motto becomes an empty string, so the dialog starts from text in every case.
			if (initial == null || initial.equals("")) {
				initial = "";
			}

			// Input is capped at 100 characters.
			InputDialog dialog = new InputDialog(initial, "请输入公会简介，最多100个汉字", 100, new InputAction() {
				public void action(EditText text) {
					String notice = text.getText().toString();
					if (notice != null) {
						notice = notice.trim();
						// Input that is empty after trimming sends nothing. Other input is masked
						// by WordFilter, and the masked text is what gets stored and sent.
						if (!notice.equals("")) {
							notice = WordFilter.mask(notice);
							GuildInfoScreen.this.pendingNotice = notice;

							try {
								GuildInfoScreen.NoticeUpdateReply reply = GuildInfoScreen.this.new NoticeUpdateReply();
								// The handler is registered before the packet goes out, so an
								// early reply still finds it.
								GameMain.engineBridge.handlers.put(reply.getKey(), reply);
								ByteArrayOutputStream buffer = new ByteArrayOutputStream();
								DataOutputStream output = new PrefixedDataOutput(buffer);
								// The packet body is byte 9 as the command, then the notice in
								// modified UTF-8. It is sent as packet type -75.
								output.writeByte(9);
								output.writeUTF(notice);
								byte[] packet = buffer.toByteArray();
								buffer.close();
								output.close();
								GameMain.engineBridge.sendPacket((byte) -75, packet);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				}
			});
			// Multi-line input lets the notice contain newlines, which setNotice later replaces.
			dialog.editText.setSingleLine(false);
		}
	}

	public class CloseButton extends FrameButton {
		public GameImage createIcon() {
			return this.loadImage("word_close.png", 7);
		}

		public void action() {
			SoundEffects.play((byte) 3, 1);
			ScreenManager.removeScreen(GuildInfoScreen.this);
		}
	}
}
