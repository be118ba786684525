/*
 * Sends a single UTF string as packet code 22 and first registers a ListReplyHandler under key
 * "254" in GameMain.engineBridge.handlers. The handler unregisters itself on its first readData
 * call. It acts only on a reply whose leading byte is 22, reading an int count and then that many
 * name, int and byte records. Each record becomes one label in a ListScreen, which is pushed onto
 * ScreenManager. The screen closes when a press lands outside its background panel. Registration
 * happens even when the encoding that follows fails.
 */
package app.packet;

import app.graphics.BitmapGraphics;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import game.ui.RichText;
import game.ui.UiHelper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.ShapeWidget;
import ui.frame.VerticalScrollPanel;

public class ReplyingTextCodec extends PacketEncoder {
	@Override
	public byte[] encode(String command) {
		// register the handler for the server's answer before the request goes out
		NetReply reply = new ListReplyHandler();
		GameMain.engineBridge.handlers.put(reply.getKey(), reply);
		try {
			String[] parts = splitFields(command, 1);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(baos);
			dos.writeUTF(parts[0]);
			byte[] result = baos.toByteArray();
			baos.close();
			dos.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public byte getCode() {
		return 22;
	}

	public class ListReplyHandler implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(254);
		}

		@Override
		public void readData(ByteArrayInputStream stream) {
			// Removing the entry first makes this a one-shot handler; it is gone even when the
			// code byte does not match or reading throws.
			GameMain.engineBridge.handlers.remove(String.valueOf(254));
			DataInputStream dis = new PrefixedDataInput(stream);
			try {
				byte code = dis.readByte();
				// A reply carrying any other code is consumed without effect and no screen is
				// shown.
				if (code == ReplyingTextCodec.this.getCode()) {
					ListScreen screen = new ListScreen();
					int count = dis.readInt();
					for (int i = 0; i < count; i++) {
						String name = dis.readUTF();
						int id = dis.readInt();
						// readByte is signed, so the level shown lies in -128..127.
						int level = dis.readByte();
						screen.addEntry(name, id, level);
					}
					ScreenManager.pushScreen(screen);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class ListScreen extends Screen2 {
			/**
			 * Outer panel; presses outside it close the screen.
			 */
			public ShapeWidget background;
			/**
			 * Scrolling panel that holds the labels; it is built 48 narrower and 32 shorter than
			 * the background.
			 */
			public VerticalScrollPanel backButton;
			public ListScreen() {
				// Built from half the screen width, two thirds of the screen height and a fixed
				// color value.
				this.background = new ShapeWidget(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight * 2 / 3,
						-1308622848);
				this.backButton = new VerticalScrollPanel(background.width3 - 48, background.height3 - 32);
			}

			public void addEntry(String name, int id, int level) {
				// Each label joins the name, id and level with fixed separator text in a 24-size
				// plain font, drawn in white.
				RichText label = new RichText(UiHelper.font24Plain, name + "    \u7f16\u53f7\uff1a" + id + "    \u7b49\u7ea7\uff1a"
						+ level);
				label.baseColor = 0xFFFFFF;
				this.backButton.addChild(label);
			}

			@Override
			public void onPointerPressed(int x, int y) {
				// Presses inside the scroll panel go to it, presses outside the background close
				// the screen, and presses in the margin between them do nothing.
				if (this.backButton.contains(x, y))
					this.backButton.pointerPressed(x, y);
				else if (!this.background.contains(x, y))
					ScreenManager.removeScreen(this);
			}

			@Override
			public void onPointerReleased(int x, int y) {
				this.backButton.pointerReleased(x, y);
			}

			@Override
			public void onPaint(BitmapGraphics graphics) {
				// Both panels are re-placed on every paint, the background at the screen's middle
				// point and the scroll panel at the background's middle, so they follow
				// screen-size changes.
				this.background.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
				this.background.paint(graphics);
				this.backButton.position(this.background.getMiddleX(), this.background.getMiddleY(), 3);
				this.backButton.paint(graphics);
			}

			@Override
			public void onPointerDragged(int x, int y) {
				this.backButton.pointerDragged(x, y);
			}
		}
	}
}
