/*
 * Lets the player pick an item to pair with the screen's unit for an inlay and sends that request
 * to the server. Construction registers a list reply and sends command 41; until that reply has
 * loaded, a loading animation is painted and all pointer input is ignored. The reply's onLoaded
 * filters bucket 5 into gems and builds the picker panel. Tapping a list cell without dragging
 * pushes an InlayPanel, whose confirm path writes two levelValue ints as packet 59. The handler
 * registered under the same key closes the loading indicator, removes the whole screen on a zero
 * status and fires onClose.
 */
package app.reward;

import HD.connect.EventConnect;

import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.iteminfo.connect.ItemInfoInspectRequest;
import app.net.SocketClient;
import app.prop.ui.Divider;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.resources.ResourceHelper;
import app.screen.PanelScreen;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import game.unit.UnitData;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.net.reply.ItemListReply;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.GridScrollPanel;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.prop.PropCell;

public class InlayScreen extends Screen2 {

	public Unit player;
	/**
	 * Non-null until the list reply has loaded; every pointer handler returns early while it is
	 * set, and onPaint draws it in place of the picker.
	 */
	public LoadingAnimation overlay;
	public InlayStarter starter;
	/**
	 * Stays null until PickerOpenTask.onLoaded runs, which is why input and painting go through
	 * the overlay check first.
	 */
	public GemPickerPanel picker;

	public InlayScreen(Unit unit) {
		player = unit;
		overlay = new LoadingAnimation();
		starter = new InlayStarter();
	}

	/**
	 * Paints before checking for the loaded reply, so the frame on which loading completes still
	 * shows the overlay and the picker appears from the next frame on.
	 */
	public void onPaint(BitmapGraphics graphics) {
		if (overlay == null) {
			picker.paint(graphics);
		} else {
			overlay.paint(graphics);
		}
		// Runs at most once, because overlay is cleared below, which also unblocks input; an empty
		// filtered list closes the screen with a tip instead of showing an empty picker.
		if (overlay != null && starter != null && starter.openTask.loaded) {
			if (starter.gems.isEmpty()) {
				ScreenManager.removeScreen(this);
				TipManager.getInstance().showTip(null, "没有可以镶嵌的装备");
			}
			overlay = null;
		}
	}

	public void onPointerPressed(int x, int y) {
		if (overlay != null) {
			return;
		}
		// Presses outside the picker are dropped, while drags and releases are always forwarded so
		// a gesture that leaves the panel still ends.
		if (picker.contains(x, y)) {
			picker.pointerPressed(x, y);
		}
	}

	public void onPointerReleased(int x, int y) {
		if (overlay != null) {
			return;
		}
		picker.pointerReleased(x, y);
	}

	public void onRemoved() {
		// picker is null if the screen is removed before the reply has loaded.
		if (picker != null) {
			picker.onLoaded();
		}
	}

	public void onPointerDragged(int x, int y) {
		if (overlay != null) {
			return;
		}
		picker.pointerDragged(x, y);
	}


	/**
	 * Confirmation dialog for one chosen item: a question naming the screen's unit and the chosen
	 * item in their quality colors, with detail, confirm and cancel buttons.
	 */
	public class InlayPanel extends Screen2 {
		public Unit player;
		public Unit gem;

		public Divider frame;
		public ActionButton buttons[];
		public RichText message;
		public ShapeWidget header;

		public InlayPanel(Unit unit, Unit selectedGem) {
			player = unit;
			gem = selectedGem;
			frame = new Divider(0xa8);
			buttons = new ActionButton[3];
			buttons[0] = new DetailButton();
			buttons[1] = new ConfirmButton();
			buttons[2] = new CancelButton();
			// Each name is preceded by '¤' and its quality color hex and followed by '¤' and
			// ffffff, the same markup the ConfirmDialog message string uses.
			StringBuffer text = new StringBuffer();
			text.append("是否将[");
			text.append('¤');
			text.append(ResourceHelper.getColorHexByQuality(unit.mode, unit.rank2));
			TextUtil.appendAll(text, unit.name, '¤', "ffffff", "]镶嵌到[");
			text.append('¤').append(ResourceHelper.getColorHexByQuality(selectedGem.mode, selectedGem.rank2)).append(selectedGem.name).append('¤').append("ffffff").append("]的凹槽中？");
			// The text is 14/16 of the frame width, e.g. 420 of 480 px; onPaint insets it by
			// width3 >> 4 (30 px), leaving equal side margins.
			message = new RichText(UiHelper.font22Plain, text.toString(), frame.width3 * 14 / 16, 4);
			message.baseColor = 0xffffff;
			header = new ShapeWidget(frame.width3, message.height3 + 24, 0xe5000000);
		}

		public void onPaint(BitmapGraphics graphics) {
			// Buttons are placed before the header and message because getButtonRowY reads
			// buttons[0].getTop(), which depends on that placement.
			frame.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			frame.paint(graphics);
			for (int i = 0; i < buttons.length; i++) {
				// Three buttons 96 px apart centered on the frame: with 3 buttons the first x is
				// middle - 144 + 48 = middle - 96, then middle and middle + 96.
				buttons[i].position(frame.getMiddleX() - (buttons.length * 96 >> 1) + 48 + i * 96, frame.getBottom() - 8, 33);
				buttons[i].paint(graphics);
			}

			header.position(frame.getMiddleX(), getButtonRowY(), 3);
			header.paint(graphics);
			message.position(frame.getLeft() + (frame.width3 >> 4), getButtonRowY() + 8, 6);
			message.paint(graphics);
		}

		public void onPointerPressed(int x, int y) {
			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i].contains(x, y)) {
					buttons[i].push(true);
					return;
				}
			}
		}

		/**
		 * Fires every button under the release point, even one not pressed by this gesture, then
		 * unpresses all of them.
		 */
		public void onPointerReleased(int x, int y) {
			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i].contains(x, y)) {
					buttons[i].action();
				}
				buttons[i].push(false);
			}
		}

		// vertical middle between the frame's top and the button row
		public int getButtonRowY() {
			// Subtraction binds tighter than >>, so the gap is halved: frame top 100 and button
			// top 300 give 200.
			return frame.getTop() + (buttons[0].getTop() - frame.getTop() >> 1);
		}

		/**
		 * The handler is registered before sending so the packet-59 reply finds it. The payload is
		 * the chosen item's levelValue followed by the screen unit's levelValue, and toByteArray
		 * is taken before the streams are closed.
		 */
		public void sendInlayRequest() {
			UiHelper.showLoading();
			SocketClient client = GameMain.engineBridge;
			NetReply instance = new InlayReplyHandler();
			client.handlers.put(instance.getKey(), instance);
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new PrefixedDataOutput(bytes);
				out.writeInt(gem.levelValue);
				out.writeInt(player.levelValue);
				byte data[] = bytes.toByteArray();
				out.close();
				bytes.close();
				GameMain.engineBridge.sendPacket((byte) 59, data);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		public void onRemoved() {
			if (frame != null) {
				frame.onLoaded();
			}
			if (header != null) {
				header.onLoaded();
			}
			if (buttons != null) {
				int i = 0;
				while (i < buttons.length) {
					buttons[i].onLoaded();
					i++;
				}
			}
		}


		public class CancelButton extends FrameButton {

			/**
			 * Plays sound 3 and pushes null to the screen manager, the same call ConfirmButton
			 * makes before choosing its path.
			 */
			public void action() {
				SoundEffects.play((byte) 3, 1);
				ScreenManager.pushScreen(null);
			}

			public GameImage createIcon() {
				return loadImage("word_cancel.png", 7);
			}

			public CancelButton() {
			}
		}


		public class ConfirmButton extends FrameButton {

			/**
			 * When the screen's unit reports isActive, a ConfirmDialog warning about the bound
			 * state comes first and only its confirm sends the request; otherwise it is sent at
			 * once.
			 */
			public void action() {
				SoundEffects.play((byte) 4, 1);
				ScreenManager.pushScreen(null);
				if (player.isActive()) {
					ScreenManager.pushScreen(new ConfirmDialog());
				} else {
					sendInlayRequest();
				}
			}

			public GameImage createIcon() {
				return loadImage("word_confirm.png", 7);
			}


			public class ConfirmDialog extends PanelScreen {

				/**
				 * The dialog removes itself before sending; cancel only closes it, so no request
				 * goes out.
				 */
				public void confirm() {
					ScreenManager.removeScreen(this);
					sendInlayRequest();
				}

				public void cancel() {
					ScreenManager.removeScreen(this);
				}

				public String getMessage() {
					return "¤ffff00镶嵌绑定状态的宝石，装备也会变为绑定状态$¤ffffff确定要镶嵌宝石吗？";
				}

				public ConfirmDialog() {
					super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
				}
			}


			public ConfirmButton() {
			}
		}


		public class DetailButton extends FrameButton {

			public void action() {
				SoundEffects.play((byte) 4, 1);
				// Inspects the chosen item by the same levelValue that the inlay request writes
				// first.
				ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoInspectRequest(gem.levelValue)));
			}

			public GameImage createIcon() {
				return loadImage("word_detailed.png", 7);
			}

			public DetailButton() {
			}
		}


		/**
		 * Registered per request under key "59", matching the packet code sent, and removes itself
		 * after handling one reply.
		 */
		public class InlayReplyHandler implements NetReply {

			public String getKey() {
				return "59";
			}

			/**
			 * A zero status byte means success: it removes the whole InlayScreen, not just this
			 * dialog, then runs onClose if set. Any other value only shows a failure tip and
			 * leaves the screens open. The handler is removed afterwards even if reading throws.
			 */
			public void readData(ByteArrayInputStream stream) {
				UiHelper.closeLoading();
				try {
					DataInputStream in = new PrefixedDataInput(stream);
					if (in.readByte() != 0) {
						TipManager.getInstance().showTip(null, "镶嵌宝石失败");
					} else {
						SoundEffects.play((byte) 6, 1);
						ScreenManager.removeScreen(InlayScreen.this);
						if (onClose != null) {
							onClose.action();
						}
					}
					in.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				GameMain.engineBridge.handlers.remove("59");
			}

			public InlayReplyHandler() {
			}
		}

	}

	/**
	 * Optional callback run after a successful inlay; null skips it.
	 */
	public EventConnect onClose;

	/**
	 * Panel of width 368 with a close button, a title, the screen unit's name and max level, and a
	 * scrolling list of the filtered items, width3 - 48 by 240, as its footer.
	 */
	public class GemPickerPanel extends ItemPanel {

		public GemPickerPanel(Unit unit, Vector gems) {
			super(368);
			addButton(new CloseButton());
			sideButton = new TitleLabel();
			setInfoWidget(new GemNameLabel(unit));
			footerWidget = new GemListWidget(unit, gems, width3 - 48, 240);
		}


		public class GemListWidget extends Widget {
			public Unit player;
			public GemScrollList list;


			/**
			 * Separates taps from scrolling: a press marks the cell under it, a drag past the
			 * threshold clears the mark, and only a release inside a still-pressed marked cell
			 * opens InlayPanel.
			 */
			public class GemScrollList extends GridScrollPanel {
				public PropCell selected;
				public ProgressBar bar;

				public void paint(BitmapGraphics graphics) {
					super.paint(graphics);
					// The bar is skipped on an empty list, where there is no first cell to measure
					// the scroll position from.
					if (!isEmpty()) {
						bar.position(getRight(), getMiddleY(), 3);
						bar.layout(getTop(), getFirstChild().getTop(), getContentHeight(), height3, getScrollOffset());
						bar.paint(graphics);
					}
				}

				public void pointerDragged(int x, int y) {
					super.pointerDragged(x, y);
					// Once the drag moves far enough the pending tap is cancelled, so scrolling
					// never opens the dialog.
					if (isBeyondDragThreshold(y) && selected != null) {
						selected.push(false);
						selected = null;
					}
					if (dragging) {
						bar.start();
					}
				}

				public void pointerPressed(int x, int y) {
					super.pointerPressed(x, y);
					// Selection happens only when the base class reports dragging after the press;
					// a null hit, such as a gap between cells, leaves nothing selected.
					if (dragging) {
						PropCell propcell = (PropCell) findChildAt(x, y);
						if ((selected = propcell) != null) {
							selected.push(true);
						}
					}
				}

				public void pointerReleased(int x, int y) {
					super.pointerReleased(x, y);
					if (selected != null && selected.pressed && selected.contains(x, y)) {
						SoundEffects.play((byte) 4, 1);
						selected.push(false);
						// The screen's unit and the chosen cell's prop become InlayPanel's player
						// and gem.
						ScreenManager.pushScreen(new InlayPanel(player, selected.prop));
						selected = null;
					}
				}

				public GemScrollList(int width, int height) {
					super(width, height);
					columnGap = 8;
					rowGap = 24;
					// The scroll bar is 24 px shorter than the list.
					bar = new ProgressBar(height3 - 24);
				}
			}


			public void onLoaded() {
				list.onLoaded();
			}

			public void paint(BitmapGraphics graphics) {
				list.position(getMiddleX(), getMiddleY(), 3);
				list.paint(graphics);
			}

			public void pointerDragged(int x, int y) {
				list.pointerDragged(x, y);
			}

			public void pointerPressed(int x, int y) {
				if (list.contains(x, y)) {
					list.pointerPressed(x, y);
				}
			}

			public void pointerReleased(int x, int y) {
				list.pointerReleased(x, y);
			}

			public GemListWidget(Unit unit, Vector gems, int width, int height) {
				// Keeps the current position and anchor, changing only the size.
				setBounds(posX, posY, width, height, anchor);
				player = unit;
				list = new GemScrollList(width3 - 28, height3);
				// One cell per filtered entry, in the order the reply listed them.
				for (int k = 0; k < gems.size(); k++) {
					PropCell cell = new PropCell();
					// Every element of gems must be a Unit.
					cell.bindProp((Unit) gems.elementAt(k));
					list.addChild(cell);
				}
			}
		}


		public class GemNameLabel extends Widget {
			public RichText label;

			public void paint(BitmapGraphics graphics) {
				label.position(getMiddleX(), getMiddleY(), 3);
				label.paint(graphics);
			}

			public GemNameLabel(Unit unit) {
				// Quality color prefix, then the name, " Lv." and maxLevel; the widget is sized to
				// this label.
				label = new RichText(UiHelper.font22Plain,
						TextUtil.newStringBuilder('¤').append(ResourceHelper.getColorHexByQuality(unit.mode, unit.rank2)).append(unit.name).append(" Lv.").append(unit.maxLevel).toString()
				);
				label.baseColor = 0xffffff;
				setBounds(posX, posY, label.width3, label.height3, anchor);
			}
		}


		public class TitleLabel extends Widget {

			public TransformedImageItem icon;
			public RichText label;

			public void paint(BitmapGraphics graphics) {
				icon.position(getLeft(), getMiddleY() + 4, 36);
				icon.paint(graphics);
				label.position(getRight(), getMiddleY(), 10);
				label.paint(graphics);
			}

			public TitleLabel() {
				icon = new TransformedImageItem(loadImage("thumbtack.png", 6));
				label = new RichText(UiHelper.font28Style3, "镶嵌宝石");
				label.baseColor = 0xffffff;
				// The width leaves 16 px between the icon at the left edge and the label at the
				// right edge.
				setBounds(posX, posY, icon.width3 + 16 + label.width3, label.height3, anchor);
			}
		}


		public class CloseButton extends FrameButton {

			public void action() {
				SoundEffects.play((byte) 3, 1);
				// Closes the whole inlay screen, not just the panel.
				ScreenManager.removeScreen(InlayScreen.this);
			}

			public GameImage createIcon() {
				return loadImage("word_close.png", 7);
			}

			public CloseButton() {
			}
		}

	}


	public class InlayStarter {
		public Vector gems;
		public PickerOpenTask openTask;

		public InlayStarter() {
			gems = new Vector();
			// The reply is registered before command 41 is sent, so the handler exists before any
			// reply can arrive.
			GameMain.engineBridge.registerReply(openTask = new PickerOpenTask());
			try {
				GameMain.engineBridge.sendCommand((byte) 41);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}


		public class PickerOpenTask extends ItemListReply {

			/**
			 * Keeps bucket 5 entries with mode 7, which are the only ones cast to UnitData, that
			 * also have rank above 0 and maxLevel at least the screen unit's: with the unit at 30,
			 * an entry at 40 is kept and one at 20 is dropped. The panel is built even when
			 * nothing passes, and onPaint then closes the screen.
			 */
			public void onLoaded() {
				Vector vector = buckets[5];
				for (int i = 0; i < vector.size(); i++) {
					Unit unit = ((Unit) vector.elementAt(i));
					if (unit.mode == 7) {
						UnitData unitdata = (UnitData) unit;
						if (unitdata.rank > 0 && unitdata.maxLevel >= InlayScreen.this.player.maxLevel) {
							gems.addElement(unitdata);
						}
					}
				}

				picker = new GemPickerPanel(player, gems);
				picker.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			}

			public PickerOpenTask() {
			}
		}


	}


}
