/*
 * Shows the chat overlay and builds and sends chat packets. Paint does first-frame layout,
 * restores the last tab or opens a whisper, and keeps the scroll bar in step with the message
 * list. Touches are routed to the tab bar, the action buttons, the list or the input field. The
 * static draftText is shared by the input field, inserted items and sendMessage, and is cleared
 * after each send. On the world channel (32), sending first asks the server for the price and
 * shows a confirmation dialog; only confirming it calls sendMessage.
 */
package app.chat;

import HD.screen.connect.MiniPackEventConnect;
import HD.ui.chat.ChatConnect;

import android.text.InputFilter;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import lib.draw.filter.ColorFilter;
import app.io.PrefixedDataOutput;
import ui.iteminfo.ItemInfoScreen;
import app.iteminfo.connect.ItemInfoTitleRequest;
import app.loading.GameMain;
import app.loading.WordFilter;
import app.net.SocketClient;
import app.prop.ui.ItemScreen;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.screen.InputScene;
import app.screen.PanelScreen;
import app.sprite2.ProgressBar;
import app.ui.widget.HitArea;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle2.BattleScene;
import game.net.reply.StateReply;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.menu.AbstractFrameButton;
import game.ui.menu.AbstractMenuButton;
import game.ui.menu.ChatIconType1Button;
import game.ui.menu.ChatIconType2Button;
import game.ui.menu.ChatIconType3Button;
import game.ui.menu.ChatIconType4Button;
import game.ui.menu.ChatIconType6Button;
import game.ui.menu.ExitButton;
import game.unit.Unit;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.dialog.MessageDialog;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.input.BottomInputBar;
import ui.input.EditorKeyListener;
import ui.panel.HeaderPanel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

import ysj.main.GameActivity;

public class ChatScreen extends Widget {
	/**
	 * Draft text shared by every instance; sendMessage reads it and resets it to "" after each
	 * send attempt.
	 */
	public static String draftText = "";
	/**
	 * Whisper recipient used on channel 2. An empty value makes sendMessage send channel 1 instead
	 * and write " " as the trailing target.
	 */
	public static String whisperTarget = "";
	/**
	 * Items inserted into the draft, kept in parallel texts/values/labels lists. It is null until
	 * the first insert and is set back to null after every send.
	 */
	public TextTable messageQueue;
	public HeaderPanel frame = new HeaderPanel();
	public GameImage titleImage;
	public ActionBar actionBar;
	public ChatPanel messageList;
	public FaceBar faceBar;
	public ProgressBar scrollBar;
	public TransformedImageItem titleBar;
	public ChatInputField inputField;
	public ArchiveReader context;
	/**
	 * When non-null at first paint, the screen opens straight into a whisper to this name through
	 * the list's touch handler.
	 */
	public String privateTarget;
	/**
	 * Guards the one-time height stretch in paint, which needs the title bar to be positioned
	 * first.
	 */
	public boolean layoutDone;

	public ChatScreen() {
		this.titleImage = this.loadImage("title_liaotian.png", 30);
		this.actionBar = new ActionBar(this.frame.getBarRight() - 40, this.frame.getBarBottom() - 48, 10);
		(this.messageList = new ChatPanel(this.frame.getBarLeft() + 40 + 0, this.frame.getBarBottom() + 10 + 0, 870,
				350, 3, new ChatListener())).font = UiHelper.font24Plain;
		this.faceBar = new FaceBar(this.frame.getBarLeft() + 210, this.frame.getBarBottom() + 6, 36);
		// A blank 960x74 image filled black and passed through ColorFilter.tint becomes the strip
		// behind the input field and action buttons.
		GameImage shade = GameImage.createBlank(960, 74);
		BitmapGraphics g = shade.onLoaded();
		g.setColor(0);
		g.fillRect(0, 0, shade.width, shade.height);
		this.titleBar = new TransformedImageItem(ColorFilter.tint(shade, 229, 0, 0, 0));
		this.inputField = new ChatInputField(this.frame.getLeft() + 28, this.frame.getBottom() - 65, 680,
				(UiHelper.font24Plain.height + 2) * 2, 20);
	}

	@Override
	public void paint(BitmapGraphics g) {
		this.frame.paint(g);
		g.drawImageAnchored(this.titleImage, this.frame.getLeft() + 10, this.frame.getBarBottom() - 5, 36);
		// When the frame reaches below the screen, the strip is pinned 20 px above the screen
		// bottom so the input stays visible.
		if (this.frame.getBottom() > GameCanvas.screenHeight) {
			this.titleBar.position(this.frame.getLeft(), GameCanvas.screenHeight - 20, 36);
		} else {
			this.titleBar.position(this.frame.getLeft(), this.frame.getBottom() - 16, 36);
		}

		// The action bar, list, tab bar and input field are placed relative to the title bar each
		// frame, so the title bar must be positioned before them.
		this.actionBar.position(this.titleBar.getRight() - 30, this.titleBar.getMiddleY(), 10);
		this.messageList.position(this.frame.getBarLeft() + 50, this.frame.getBarBottom() + 10, 20);
		this.faceBar.position(this.frame.getBarLeft() + 210, this.frame.getBarBottom() - 11, 36);
		this.inputField.position(this.titleBar.getLeft() + 28, this.titleBar.getMiddleY(), 6);
		if (!this.layoutDone) {
			this.layoutDone = true;
			// the message list stretches down to the input bar
			int messageListHeight = this.titleBar.getTop() - this.messageList.getTop();
			// Keeps left, top and width but replaces the height. For example, a list top of 120
			// and a title bar top of 500 give a list 380 px tall.
			this.messageList.setBounds(this.messageList.getLeft(), this.messageList.getTop(), this.messageList.width3,
					messageListHeight, 20);
			if (this.privateTarget != null) {
				// Sets pendingType to 1, which is the index of the whisper tab in faceBar.buttons.
				InputScene.pendingType = 1;
				this.messageList.touchHandler.ClickPrivate(this.privateTarget);
			}
		}

		this.titleBar.paint(g);
		// First-frame tab restore runs only when no privateTarget was given, because ClickPrivate
		// has already selected the whisper tab. pendingType is used as an index into
		// faceBar.buttons. This is the only place where selected is first set outside selectFace,
		// and FaceBar.pointerReleased needs it to be non-null.
		if (!this.faceBar.initialized) {
			this.faceBar.initialized = true;
			if (this.privateTarget == null) {
				this.inputField.updateTargetWidth();
				if (InputScene.initialized) {
					this.faceBar.selectFace(InputScene.pendingType);
				} else {
					this.faceBar.selected = (AbstractMenuButton) this.faceBar.buttons.firstElement();
					this.faceBar.selected.action();
				}
			}
		}

		this.faceBar.paint(g);
		this.messageList.paint(g);
		if (this.scrollBar == null) {
			// Created lazily after the first-frame setBounds, so it gets the stretched list height
			// rather than the constructor's 350.
			this.scrollBar = new ProgressBar(this.frame.getRight() - 5, this.frame.getTop() + 32,
					this.messageList.height3, 24);
		}

		this.scrollBar.position(this.messageList.getRight() + 5, this.messageList.getTop(), 20);
		ProgressBar bar = this.scrollBar;
		int listTop = this.messageList.getTop();
		int firstItemTop = this.messageList.bubbles.isEmpty() ? this.messageList.getTop()
				: ((RichTextLine) this.messageList.bubbles.firstElement()).getTop();
		// Scroll offset is 0 when the list is empty or the content fits. For example, a list top
		// of 100, a first bubble top of 40 and a total height of 600 against a view of 300 give an
		// offset of 60.
		int scrollOffset = this.messageList.bubbles.isEmpty()
				|| this.messageList.totalHeight <= this.messageList.height3 ? 0
						: this.messageList.getTop()
								- ((RichTextLine) this.messageList.bubbles.firstElement()).getTop();
		bar.layout(listTop, firstItemTop, this.messageList.totalHeight, this.messageList.height3, scrollOffset);
		this.scrollBar.paint(g);
		this.actionBar.paint(g);
		this.inputField.paint(g);
	}

	@Override
	public void pointerDragged(int x, int y) {
		this.messageList.pointerDragged(x, y);
		// Restarts the scroll bar only when the drag is inside the list. The list still receives
		// every drag.
		if (this.messageList.contains(x, y) && this.scrollBar != null) {
			this.scrollBar.start();
		}
	}

	@Override
	public void pointerPressed(int x, int y) {
		if (this.faceBar.contains(x, y)) {
			this.faceBar.pointerPressed(x, y);
		} else if (this.messageList.channel != 64 && this.actionBar.contains(x, y)) {
			this.actionBar.pointerPressed(x, y);
		} else if (this.messageList.contains(x, y)) {
			if (this.scrollBar != null) {
				this.scrollBar.start();
			}

			this.messageList.pointerPressed(x, y);
		} else if (this.inputField.contains(x, y)) {
			this.inputField.pointerPressed(x, y);
		}

	}

	@Override
	public void pointerReleased(int x, int y) {
		// Release goes to every child, not just the one under the finger, so each can clear its
		// own pressed flags.
		this.faceBar.pointerReleased(x, y);
		this.actionBar.pointerReleased(x, y);
		this.messageList.pointerReleased(x, y);
		this.inputField.pointerReleased(x, y);
	}

	/**
	 * Packet layout: a channel byte, the masked text as UTF, an item-count byte, then for each
	 * item its text (UTF), value (int) and label byte, and on channel 2 a trailing whisper target.
	 * An empty or null draft sends nothing and leaves the state untouched.
	 */
	public static void sendMessage(ChatScreen screen) {
		if (screen == null) {
			throw null;
		} else if (!(draftText == null || draftText.length() == 0)) {
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				DataOutputStream out = new PrefixedDataOutput(buffer);
				// Channel 0 is sent as 1, and so is channel 2 with no whisper target. For example,
				// whispering with whisperTarget "" writes channel byte 1 but still appends " " at
				// the end, because that check uses messageList.channel.
				if (screen.messageList.channel == 2) {
					if (whisperTarget.length() == 0) {
						out.writeByte(1);
					} else {
						out.writeByte(screen.messageList.channel);
					}
				} else if (screen.messageList.channel == 0) {
					out.writeByte(1);
				} else {
					out.writeByte(screen.messageList.channel);
				}

				String masked = WordFilter.mask(draftText);
				// If WordFilter.mask returns null, a single "*" is sent so the UTF field is never
				// null.
				if (masked == null) {
					masked = "*";
				}

				out.writeUTF(masked);
				if (screen.messageQueue == null) {
					out.writeByte(0);
				} else {
					// The count is written as a byte. InsertEventListener keeps the queue at 9
					// entries at most.
					out.writeByte(screen.messageQueue.count());

					for (int index = 0; index < screen.messageQueue.count(); ++index) {
						out.writeUTF(screen.messageQueue.getText(index));
						out.writeInt(screen.messageQueue.getValue(index));
						TextTable queue = screen.messageQueue;
						// Each label is stored as a decimal string and narrowed to a byte. Missing
						// labels are sent as 0.
						out.writeByte(!queue.labels.isEmpty() && index < queue.labels.size()
								? (int) (byte) Integer.parseInt((String) queue.labels.elementAt(index)) : 0);
					}
				}

				if (screen.messageList.channel == 2) {
					if (whisperTarget.length() > 0) {
						out.writeUTF(whisperTarget);
					} else {
						out.writeUTF(" ");
					}
				}

				byte[] packet = buffer.toByteArray();
				buffer.close();
				out.close();
				// The packet goes out under opcode -101 through the shared engine bridge.
				GameMain.engineBridge.sendPacket((byte) -101, packet);
			} catch (IOException e) {
				e.printStackTrace();
				// On an IOException the queue is dropped and execution falls through, so the draft
				// and input field are cleared even though nothing was sent.
				screen.messageQueue = null;
			}
			draftText = "";
			screen.inputField.setDraft("");
			screen.messageQueue = null;
		}
	}

	@Override
	public void onLoaded() {
		this.frame.onLoaded();
		this.actionBar.onLoaded();
		this.messageList.onLoaded();
		this.faceBar.onLoaded();
		this.inputField.onLoaded();
	}

	/**
	 * Row of channel tabs. Each button is built with the message list and, when acted on, switches
	 * the list's channel. Button order matters, because pendingType and selectFace use indexes
	 * into this vector.
	 */
	public class FaceBar extends Widget {
		public Vector buttons;
		public AbstractMenuButton selected;
		/**
		 * Set by ChatScreen.paint the first time the bar is painted, so the tab restore happens
		 * once per screen.
		 */
		public boolean initialized;

		public FaceBar(int x, int y, int anchor) {
			this.posX = x;
			this.posY = y;
			this.width3 = 800;
			this.height3 = 64;
			this.anchor = anchor;
			this.buttons = new Vector();
			ChatIconType1Button type1Button = new ChatIconType1Button(ChatScreen.this.messageList);
			this.buttons.addElement(type1Button);
			ChatIconType2Button type2Button = new ChatIconType2Button(ChatScreen.this.messageList);
			this.buttons.addElement(type2Button);
			ChatIconType3Button type3Button = new ChatIconType3Button(ChatScreen.this.messageList);
			this.buttons.addElement(type3Button);
			ChatIconType4Button type4Button = new ChatIconType4Button(ChatScreen.this.messageList);
			this.buttons.addElement(type4Button);
			ChatIconType6Button type6Button = new ChatIconType6Button(ChatScreen.this.messageList);
			this.buttons.addElement(type6Button);
			ExitButton exitButton = new ExitButton(ChatScreen.this.messageList);
			this.buttons.addElement(exitButton);
		}

		@Override
		public void onLoaded() {
			for (int index = 0; index < this.buttons.size(); ++index) {
				((AbstractMenuButton) this.buttons.elementAt(index)).onLoaded();
			}

		}

		@Override
		public void paint(BitmapGraphics g) {
			for (int index = 0; index < this.buttons.size(); ++index) {
				final AbstractMenuButton button = (AbstractMenuButton) this.buttons.elementAt(index);
				// Tabs are laid out 119 px apart from the bar's left edge, all on its bottom line.
				button.position(index * 119 + this.getLeft(), this.getBottom(), 36);
				button.paint(g);
			}
		}

		@Override
		public void pointerPressed(int x, int y) {
			for (int index = 0; index < this.buttons.size(); ++index) {
				final AbstractMenuButton button = (AbstractMenuButton) this.buttons.elementAt(index);
				if (button.contains(x, y)) {
					button.pressed = true;
					break;
				}
			}

		}

		@Override
		public void pointerReleased(int x, int y) {
			for (int index = 0; index < this.buttons.size(); ++index) {
				final AbstractMenuButton button = (AbstractMenuButton) this.buttons.elementAt(index);
				// A tab acts only if the press started on it, the release ends on it, and it is
				// not already the selected tab (pressed3). Every button's pressed flag is cleared,
				// whether or not it acted.
				if (button.pressed && button.contains(x, y) && !button.pressed3) {
					// Assumes selected was set earlier by the first-paint restore or by
					// selectFace. Otherwise this dereference would fail.
					this.selected.pressed3 = false;
					this.selected = button;
					button.action();
					// remember the chosen tab for the next time the screen opens
					switch (this.selected.panel.channel)
					{
					case 0:
					case 1: InputScene.pendingType = 0; break;
					case 2: InputScene.pendingType = 1; break;
					case 4: InputScene.pendingType = 2; break;
					case 8: InputScene.pendingType = 3; break;
					case 32: InputScene.pendingType = 4; break;
					}
				}

				button.pressed = false;
			}

		}

		/**
		 * Selects a tab by index, without touch input. Re-selecting the current tab (pressed3 set)
		 * does nothing, so its action is not repeated.
		 */
		public void selectFace(int index) {
			final AbstractMenuButton button = (AbstractMenuButton) this.buttons.elementAt(index);
			if (!button.pressed3) {
				if (this.selected != null) {
					this.selected.pressed3 = false;
				}

				this.selected = button;
				button.action();
			}

		}
	}

	/**
	 * Send and insert-item buttons. Send sits at the right edge and insert sits 95 px to its left,
	 * because paint subtracts index*95 from the bar's right.
	 */
	public class ActionBar extends Widget {
		public Vector buttons;

		public ActionBar(int x, int y, int anchor) {
			this.posX = x;
			this.posY = y;
			this.width3 = 200;
			this.height3 = 44;
			this.anchor = anchor;
			this.buttons = new Vector();
			// context is still null here, because this constructor runs in ChatScreen's field
			// setup before context is ever assigned. The button constructors shown ignore the
			// argument.
			SendAction sendAction = new SendAction(ChatScreen.this.context);
			this.buttons.addElement(sendAction);
			InsertWordAction insertAction = new InsertWordAction(ChatScreen.this.context);
			this.buttons.addElement(insertAction);
		}

		@Override
		public void onLoaded() {
			for (int index = 0; index < this.buttons.size(); ++index) {
				((AbstractFrameButton) this.buttons.elementAt(index)).onLoaded();
			}

		}

		@Override
		public void paint(BitmapGraphics g) {
			for (int index = 0; index < this.buttons.size(); ++index) {
				final AbstractFrameButton button = (AbstractFrameButton) this.buttons.elementAt(index);
				button.position(this.getRight() - index * 95, this.getMiddleY(), 10);
				button.paint(g);
			}

		}

		@Override
		public void pointerPressed(int x, int y) {
			for (int index = 0; index < this.buttons.size(); ++index) {
				final AbstractFrameButton button = (AbstractFrameButton) this.buttons.elementAt(index);
				if (button.contains(x, y)) {
					button.pressed = true;
					break;
				}
			}

		}

		@Override
		public void pointerReleased(int x, int y) {
			for (int index = 0; index < this.buttons.size(); ++index) {
				final AbstractFrameButton button = (AbstractFrameButton) this.buttons.elementAt(index);
				// A button acts only when both the press and the release land on it. Every pressed
				// flag is reset afterward.
				if (button.pressed && button.contains(x, y)) {
					button.action();
				}

				button.pressed = false;
			}

		}
	}

	/**
	 * Tappable draft display: the target label on the left, then the wrapped draftText. Tapping
	 * opens a BottomInputBar whose result reaches CommandHandler.
	 */
	public class ChatInputField extends Widget {
		public final ChatScreen screen = ChatScreen.this;
		public TargetLabel targetLabel;
		public RichText richText;
		/**
		 * Starts at -1 so the first paint always records the current channel.
		 */
		public int lastChannel = -1;
		public CommandHandler commandHandler;
		public boolean pressed;

		public ChatInputField(int x, int y, int width, int height, int anchor) {
			this.posX = x;
			this.posY = y;
			this.width3 = width;
			this.height3 = height;
			this.anchor = anchor;
			this.targetLabel = new TargetLabel(x, y, height, 20);
			this.commandHandler = new CommandHandler();
			(this.richText = new RichText(2, UiHelper.font24Plain, ChatScreen.draftText)).baseColor = 16777215;
		}

		@Override
		public void onLoaded() {
			this.targetLabel.onLoaded();
		}

		@Override
		public void paint(BitmapGraphics g) {
			g.setFont(UiHelper.font24Plain);
			this.targetLabel.position(this.getLeft(), this.getMiddleY(), 6);
			this.targetLabel.paint(g);
			g.setClip(this.getLeft(), this.getTop(), this.width3, this.height3);
			g.setColor(16777215);
			// A change into or out of channel 2 changes the label width, which depends on the
			// whisper target text. The draft is re-wrapped to fit the new width.
			if (this.lastChannel != ChatScreen.this.messageList.channel) {
				if (this.lastChannel == 2 || ChatScreen.this.messageList.channel == 2) {
					this.setDraft(ChatScreen.draftText);
				}

				this.lastChannel = ChatScreen.this.messageList.channel;
			}

			// A single line is centred vertically. Wrapped text is drawn from the top edge so the
			// extra lines grow downward.
			if (this.richText.lines.size() <= 1) {
				this.richText.position(this.getLeft() + this.targetLabel.width3 + 6, this.getMiddleY(), 6);
			} else {
				this.richText.position(this.getLeft() + this.targetLabel.width3 + 6, this.getTop(), 20);
			}

			this.richText.paint(g);
			g.setFont(GameCanvas.font);
			// Restores the default font and a full-screen clip, so widgets painted later are not
			// clipped to the field.
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}

		@Override
		public void pointerPressed(int x, int y) {
			if (this.contains(x, y)) {
				this.pressed = true;
			}

		}

		@Override
		public void pointerReleased(int x, int y) {
			if (this.pressed && this.contains(x, y)) {
				if (ChatScreen.this.messageList.channel != 64) {
					CommandHandler handler = this.commandHandler;
					if (ChatScreen.draftText.length() > 0) {
						// Prefills the editor with the current draft when there is one, with a
						// 50-character limit. The two listener types receive the same
						// CommandHandler.
						new BottomInputBar(ChatScreen.draftText, "输入想要发表的内容", 50, new NameInputListener(handler));
					} else {
						new BottomInputBar(null, "输入想要发表的内容", 50, new SecondaryNameInputListener(handler));
					}
				} else {
					// Channel 64 does not accept typing. A centred message box is pushed instead,
					// and it removes itself when tapped.
					ScreenManager.pushScreen(
							ChatScreen.this.new MenuEntry("系统功能，您不能输入！", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3));
				}
			}

			this.pressed = false;
		}

		/**
		 * Stores the text globally and re-wraps it into the space right of the label. For example,
		 * a 680 px field with a 40 px label wraps to 634 px, and three lines give a height of
		 * 3*(font height + line gap).
		 */
		public void setDraft(String text) {
			ChatScreen.draftText = text;
			RichText richText = this.richText;
			int left = this.getLeft() + this.targetLabel.width3 + 6;
			int middleY = this.getMiddleY();
			int width = this.width3 - (this.targetLabel.width3 + 6);
			int lineCount = (richText.lines = richText.wrapText(text, width)).size();
			int height = (richText.font.height + richText.lineGap) * lineCount;
			richText.posX = left;
			richText.posY = middleY;
			richText.width3 = width;
			richText.height3 = height;
			richText.anchor = 6;
		}

		public void updateTargetWidth() {
			TargetLabel label = this.targetLabel;
			// The label reads "to " + whisperTarget + ":". Its width is the sum of each
			// character's width in font24Plain, stored in cachedWidth for TargetLabel.paint.
			label.text = TextUtil.appendStrings(TextUtil.newBuilderFrom("to "), ChatScreen.whisperTarget, ":");
			int textLength = label.text.length();
			label.cachedWidth = 0;

			for (byte charIndex = 0; charIndex < textLength; ++charIndex) {
				int charWidth = UiHelper.font24Plain.charWidth(label.text.charAt(charIndex));
				label.cachedWidth += charWidth;
			}

		}

		public class CommandHandler extends Screen2 {
			public final ChatInputField inputField = ChatInputField.this;

			// "open test mode" / "close test mode" toggle the test.cfg flag file instead of being sent
			public void handleCommand(String command) {
				if (command.equals("open test mode")) {
					try {
						// Creates an empty test.cfg in the app's private files through
						// Context.openFileOutput, in mode 0. The deleteFile call below removes it
						// again.
						GameActivity.instance.openFileOutput("test.cfg", 0).close();
						Toast.makeText(GameActivity.instance, "开启测试模式", 1).show();
					} catch (IOException e) {
						Toast.makeText(GameActivity.instance, "开启测试模式发生异常", 1).show();
						e.printStackTrace();
					}
				} else if (command.equals("close test mode")) {
					GameActivity.instance.deleteFile("test.cfg");
					Toast.makeText(GameActivity.instance, "关闭测试模式", 1).show();
				} else {
					ChatScreen.draftText = command;
					ChatScreen.this.inputField.setDraft(command);
				}

			}
		}

		/**
		 * Channel icon plus, on a whisper with a known target, the "to name:" text. width3 is
		 * recomputed every frame, and ChatInputField uses it to offset the draft.
		 */
		public class TargetLabel extends Widget {
			public String text = "";
			public int cachedChannel = -1;
			public int cachedWidth;
			public GameImage icon;
			public int iconWidth;

			public TargetLabel(int x, int y, int height, int anchor) {
				this.posX = x;
				this.posY = y;
				this.width3 = 4;
				this.height3 = height;
				this.anchor = anchor;
			}

			@Override
			public void paint(BitmapGraphics g) {
				// The icon is reloaded only when the channel changes. Unlisted channels use icon
				// 1, and channels 0 and 256 both map to icon 0.
				if (this.cachedChannel != ChatScreen.this.messageList.channel) {
					int iconType = 1;
					switch (ChatScreen.this.messageList.channel) {
					case 0:
						iconType = 0;
						break;
					case 2:
						iconType = 2;
						break;
					case 4:
						iconType = 3;
						break;
					case 8:
						iconType = 4;
						break;
					case 16:
						iconType = 5;
						break;
					case 32:
						iconType = 6;
						break;
					case 64:
						iconType = 7;
						break;
					case 128:
						iconType = 8;
						break;
					case 256:
						iconType = 0;
					}

					StringBuilder builder = TextUtil.newBuilderFrom("chat_icon_type_");
					this.icon = ChatScreen.this.loadImage(builder.append(iconType).append(".png").toString(), 30);
					String channelName = "";
					switch (ChatScreen.this.messageList.channel) {
					case 1:
						channelName = "『普通』";
						break;
					case 2:
						channelName = "『密语』";
						break;
					case 4:
						channelName = "『队伍』";
						break;
					case 8:
						channelName = "『公会』";
						break;
					case 16:
						channelName = "『区域』";
						break;
					case 32:
						channelName = "『世界』";
						break;
					case 64:
						channelName = "『系统』";
						break;
					case 256:
						channelName = "『号角』";
						break;
					case 1024:
						channelName = "『公告』";
					}

					channelName.length();
					this.iconWidth = 0;
					if (this.icon != null) {
						this.iconWidth = this.icon.width;
					}

					this.width3 = this.iconWidth + this.cachedWidth;
					this.cachedChannel = ChatScreen.this.messageList.channel;
				}

				int color = 16777215;
				switch (ChatScreen.this.messageList.channel) {
				case 1024:
					color = 16776960;
					break;
				case 2:
					color = 12211667;
					break;
				case 4:
					color = 6970061;
					break;
				case 8:
					color = 64154;
					break;
				case 16:
					color = 15569185;
					break;
				case 64:
				case 256:
					color = 16763955;
					break;
				case 32:
					color = 16711680;
				default:
				}

				g.setColor(color);
				if (this.icon != null) {
					g.drawImageAnchored(this.icon, this.getLeft(), this.getMiddleY(), 6);
				}

				// The width is reset to the icon width every frame and grows by cachedWidth only
				// when the "to name:" text is actually drawn.
				this.width3 = this.iconWidth;
				g.setFont(UiHelper.font24Plain);
				if (ChatScreen.this.messageList.channel == 2 && ChatScreen.whisperTarget.length() > 0) {
					this.width3 += this.cachedWidth;
					g.drawString(this.text, this.posX + this.iconWidth + 2,
							this.getMiddleY() - UiHelper.font24Plain.height / 2 - 2, 20);
				}

			}
		}
	}

	public class SendAction extends AbstractFrameButton {
		public SendAction(ArchiveReader context) {
		}

		@Override
		public GameImage createIcon() {
			return ChatScreen.this.loadImage("word_fasong.png", 30);
		}

		@Override
		public void action() {
			SoundEffects.play(SoundEffects.SFX_OPEN, 1);
			// World chat (32) sends nothing yet. It registers SendResultCallback under its key,
			// shows the loading indicator and sends request byte -6 with value 1. The reply
			// decides between the confirmation and the not-enough-gold dialogs.
			if (ChatScreen.this.messageList.channel == 32) {
				// world chat costs gold: ask the server for the price first
				SocketClient client = GameMain.engineBridge;
				NetReply reply = new SendResultCallback();
				client.handlers.put(reply.getKey(), reply);
				UiHelper.showLoading();

				try {
					GameMain.engineBridge.sendByteValue((byte) -6, (byte) 1);
				} catch (IOException e) {
					e.printStackTrace();
					// If the request cannot be written, the callback is unregistered and the
					// loading indicator is closed, so no reply is left waiting.
					client.handlers.remove(reply.getKey());
					UiHelper.closeLoading();
				}
			} else {
				ChatScreen.sendMessage(ChatScreen.this);
			}

		}

		public class SendConfirmDialog extends PanelScreen {
			public SendConfirmDialog(int amount) {
				this.amount = amount;
				new HitArea();
				this.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			}

			@Override
			public String getMessage() {
				StringBuffer strbuff = new StringBuffer();
				strbuff.append("\u00A4ffffff").append("\u300e");
				strbuff.append("\u00A4ff0000").append("世界");
				strbuff.append("\u00A4ffffff").append("\u300f").append("发送");
				strbuff.append("需消耗").append("\u00A4FFD700").append(this.amount + "金币").append("\u00A4ffffff");
				strbuff.append("确定要发送吗？");
				return strbuff.toString();
			}

			@Override
			public void onPaint(BitmapGraphics graphics) {
				super.onPaint(graphics);
			}

			@Override
			public void cancel() {
				ScreenManager.removeScreen(this);
			}

			@Override
			public void confirm() {
				ScreenManager.removeScreen(this);
				// Removing the dialog before sending means the send happens with the dialog
				// already gone.
				ChatScreen.sendMessage(ChatScreen.this);
			}

			public int amount;
		}

		public class SendResultCallback extends StateReply {
			@Override
			public void onLoaded() {
				UiHelper.closeLoading();
				// Only reply kind 1 is handled. first is the price, and when it is at most second
				// the user is offered the send. For example, a price of 10 with 50 gives the
				// confirmation, while 10 with 5 gives the not-enough message.
				if (this.kind == 1) {
					if (this.first <= this.second) {
						ScreenManager.pushScreen(SendAction.this.new SendConfirmDialog(this.first));
					} else {
						ScreenManager.pushScreen(SendAction.this.new NotEnoughCoinsScreen(this.first));
					}
				}

			}
		}

		public class NotEnoughCoinsScreen extends Screen2 {
			public MessageDialog dialog;
			public NotEnoughCoinsScreen(int amount) {
				StringBuffer message = new StringBuffer();
				message.append("\u00A4ffffff").append("您的金币不足");
				message.append("\u00A4F3F317").append(amount);
				message.append("\u00A4ffffff").append("个，不能使用世界聊天！");
				this.dialog = new MessageDialog(message.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3) {
					@Override
					public void action() {
						SoundEffects.play(SoundEffects.SFX_OPEN, 1);
						ScreenManager.removeScreen(NotEnoughCoinsScreen.this);
					}
				};
			}

			@Override
			public void onPaint(BitmapGraphics graphics) {
				this.dialog.paint(graphics);
			}

			@Override
			public void onPointerPressed(int x, int y) {
				if (this.dialog.contains(x, y)) {
					this.dialog.pointerPressed(x, y);
				}

			}

			@Override
			public void onPointerReleased(int x, int y) {
				this.dialog.pointerReleased(x, y);
			}
		}
	}

	public class InsertWordAction extends AbstractFrameButton {
		public InsertWordAction(ArchiveReader context) {
		}

		@Override
		public GameImage createIcon() {
			return ChatScreen.this.loadImage("word_charu.png", 30);
		}

		@Override
		public void action() {
			SoundEffects.play(SoundEffects.SFX_OPEN, 1);
			// Opens the item picker. A confirmed item comes back through
			// InsertEventListener.confirmEvent.
			ItemScreen itemScreen = new ItemScreen();
			itemScreen.eventConnect = new InsertEventListener();
			ScreenManager.pushScreen(itemScreen);
		}

		public class InsertEventListener implements MiniPackEventConnect {
			@Override
			public void confirmEvent(Unit item) {
				ChatScreen screen = ChatScreen.this;
				String label = item.name;
				int count = item.levelValue;
				byte penalty = item.rank2;
				if (screen.messageQueue == null) {
					screen.messageQueue = new TextTable();
				}

				// at most 9 inserted items: drop the ones no longer present in the draft
				if (screen.messageQueue.count() >= 9) {
					TextTable queue = screen.messageQueue;
					if (queue != null) {
						int index = queue.count();
						while (--index >= 0) {
							String text = screen.messageQueue.getText(index);
							if (ChatScreen.draftText.indexOf(text) >= 0) {
								continue;
							}
							// values is removed by index, texts by the first equal string, and
							// labels by index when present, so the three lists stay aligned.
							screen.messageQueue.removeValue(index);
							TextTable texts = screen.messageQueue;
							if (!texts.texts.isEmpty()) {
								texts.texts.removeElement(text);
							}
							TextTable labels = screen.messageQueue;
							if (!labels.labels.isEmpty() && index < labels.labels.size()) {
								labels.labels.removeElementAt(index);
							}
						}
					}
				}

				if (screen.messageQueue.count() < 9) {
					TextTable queue = screen.messageQueue;
					Vector values = queue.values;
					boolean duplicate = false;
					if (values != null && !values.isEmpty()) {
						for (int index = 0; index < queue.values.size(); index++) {
							// Duplicates are detected by levelValue, not by name. A second item
							// with the same value is ignored, even if its name differs.
							if (Integer.parseInt((String) queue.values.elementAt(index)) == count) {
								duplicate = true;
								break;
							}
						}
					}

					if (!duplicate) {
						// The item is appended to all three lists and to the draft as "[name]".
						// That text is what the 9-item cleanup later searches the draft for.
						String text = "[" + label + "]";
						screen.messageQueue.texts.addElement(text);
						screen.messageQueue.values.addElement(String.valueOf(count));
						screen.messageQueue.labels.addElement(String.valueOf(penalty));
						String draft = ChatScreen.draftText = TextUtil.appendStrings(new StringBuilder(),
								ChatScreen.draftText, text);
						screen.inputField.setDraft(draft);
					}
				}
			}

			@Override
			public void exitEvent() {
			}
		}
	}

	public class ChatListener implements ChatConnect {
		public final ChatScreen screen = ChatScreen.this;
		public long lastTime;
		public InputHandler inputHandler = new InputHandler();

		@Override
		public void ClickItemInfo(String name, int instId) {
			ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoTitleRequest(name, instId)));
		}

		@Override
		public void ClickPrivate(String roleName) {
			if (roleName == null) {
				roleName = " ";
			}

			// 如果点击用户昵称就是自己，直接返回
			if (roleName.equals(BattleScene.gameData.name)) {
				return;
			}

			FaceBar bar = ChatScreen.this.faceBar;
			if (bar != null) {
				// Tab index 1 is the whisper tab, matching pendingType 1 in FaceBar.
				bar.selectFace(1);
			}

			ChatScreen.whisperTarget = roleName;
			ChatScreen.this.inputField.updateTargetWidth();
			InputHandler handler = inputHandler;
			if (handler == null) {
				throw null;
			}

			int chatinput = LayoutIds.chatinput;
			int chatEditText = ViewIds.chatEditText;
			ChatSendListener chatSendListener = new ChatSendListener(handler);

			// Replaces any current overlay views with the inflated chatinput layout before looking
			// up its EditText.
			GameActivity.clearViews();
			LinearLayout layout = (LinearLayout) GameActivity.instance.getLayoutInflater().inflate(chatinput, null);
			GameActivity.addView(layout);
			EditText editText = (EditText) GameActivity.instance.findViewById(chatEditText);
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			editText.setHint("请输入聊天内容！");
			// Input is capped at 50 characters. IME option 6 is EditorInfo.IME_ACTION_DONE.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
			editText.setImeOptions(6);
			((InputMethodManager) GameActivity.instance.getSystemService("input_method"))
					.showSoftInput(editText, 0);

			// The same listener handles both the IME action and key events, passing the text on to
			// ChatSendListener.
			EditorKeyListener keyListener = new EditorKeyListener(editText, chatSendListener);
			editText.setOnEditorActionListener(keyListener);
			editText.setOnKeyListener(keyListener);
		}

		@Override
		public void ClickNpcInfo(final int npcId) {
		}

		public class InputHandler extends Screen2 {
			public final ChatListener listener = ChatListener.this;
		}
	}

	/**
	 * Modal one-button message screen. Tapping the button removes the whole screen from
	 * ScreenManager.
	 */
	public class MenuEntry extends Screen2
	{
		public MenuEntry.MenuButton button;

		public MenuEntry(String text, int x, int y, int anchor) {
			this.button = new MenuEntry.MenuButton(text, x, y, anchor);
		}

		@Override
		public void onPaint(BitmapGraphics g) {
			this.button.paint(g);
		}

		@Override
		public void onPointerPressed(int x, int y) {
			this.button.pointerPressed(x, y);
		}

		@Override
		public void onPointerReleased(int x, int y) {
			this.button.pointerReleased(x, y);
		}

		@Override
		public void onLoaded() {
			this.button.onLoaded();
		}

		public class MenuButton extends MessageDialog {
			public MenuButton(String text, int x, int y, int anchor) {
				super(text, x, y, anchor);
			}

			@Override
			public void action() {
				ScreenManager.removeScreen(MenuEntry.this);
			}
		}
	}

}
