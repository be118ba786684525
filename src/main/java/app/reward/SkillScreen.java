/*
 * Shows the skills a role can still learn and sends a learn request for the chosen one. The
 * constructor asks the server for the skill list, and a loading animation blocks input until the
 * reply is parsed. The reply is joined with local skill definitions, and populate turns each entry
 * into a cell inside SkillPanel's list. Confirming the study dialog sends a learn request, and a
 * success reply removes that skill's cell. Each reply handler is registered under its packet code
 * before the request is sent and removed once the reply has been read.
 */
package app.reward;

import android.util.Log;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.resources.ResourceHelper;
import app.screen.PanelScreen;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import game.effect.RectFlashEffect;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.mail.ItemAttribute;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.TextDocument;
import game.ui.UiHelper;
import netPack.NetReply;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import ui.tiles.TiledBar;
import ui.tiles.TiledBox;
import ui.widget.MoneyLabel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class SkillScreen extends Screen2 {

	/**
	 * While this is non-null, every pointer handler returns at once, so the panel ignores touches
	 * until the skill list has loaded.
	 */
	public LoadingAnimation loading;
	public SkillPanel panel;
	public SkillList list;
	public int roleId;

	public SkillScreen(int roleId) {
		this.roleId = roleId;
		this.loading = new LoadingAnimation();
		this.panel = new SkillPanel();
		this.list = new SkillList(roleId);
		// All three members are built before this call, so the SkillList request has already been
		// sent when the shared resource state is reset.
		ResourceHelper.resetState();
	}

	@Override
	public void onLoaded() {
		if (this.panel != null)
			this.panel.onLoaded();
		try {
			// A failure to send is only printed; the screen stays open.
			GameMain.engineBridge.sendCommand((byte) 120);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		this.panel.paint(g);
		if (this.loading != null)
			this.loading.paint(g);
		// The check runs after painting, so the animation is still drawn on the frame where
		// loading finishes and is dropped from the next frame on.
		if ((this.loading != null) && (this.list != null) && (this.list.loaded))
			this.loading = null;
	}

	@Override
	public void onPointerDragged(int x, int y) {
		if (this.loading != null)
			return;
		this.panel.pointerDragged(x, y);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		if (this.loading != null)
			return;
		// Presses outside the panel are dropped, but drags and releases always reach it so a
		// gesture that leaves the panel can still end.
		if (this.panel.contains(x, y))
			this.panel.pointerPressed(x, y);
	}

	@Override
	public void onPointerReleased(int x, int y) {
		if (this.loading != null)
			return;
		this.panel.pointerReleased(x, y);
	}

	/**
	 * One row of the learnable list: a frame image, a skill icon, the skill name and its cost,
	 * plus a flash effect drawn only while the row is the current selection.
	 */
	public class SkillCell extends SelectableItem {
		public TransformedImageItem frame = null;
		public TransformedImageItem icon = null;
		public RichText nameText = null;
		public MoneyLabel costLabel = null;
		public SkillScreen.SkillEntry entry = null;

		public boolean flashing = false;
		/**
		 * populate passes the same RectFlashEffect to every cell, so cells share one effect object
		 * and only the flashing cell positions and draws it.
		 */
		public RectFlashEffect flash = null;

		public SkillCell(SkillScreen.SkillEntry item, GameImage decor,
				RectFlashEffect flash) {
			this.entry = item;
			this.flash = flash;
			this.frame = new TransformedImageItem(decor, 0, 0, 20);
			// Rank 1 skills take the icon file from the id and the others from the cost field; for
			// example, id 15 with rank 1 loads "15.png", and cost 40 with rank 2 loads "40.png".
			if (item.attribute.rank == 1)
				this.icon = new TransformedImageItem(loadImage(
						item.attribute.id + ".png", 3));
			else
				this.icon = new TransformedImageItem(loadImage(
						item.attribute.cost + ".png", 3));
			this.nameText = new RichText(UiHelper.font20Plain,
					item.attribute.value);
			this.nameText.baseColor = 16777215;
			this.costLabel = new MoneyLabel(item.cost);
			// The cell is 10 pixels wider and 3 taller than the decor image, which leaves room
			// around the frame that paint centres 2 pixels low.
			this.setBounds(this.posX, this.posY, decor.width + 10,
					decor.height + 3, this.anchor);
		}

		@Override
		public void onLoaded() {
			if (this.costLabel != null)
				this.costLabel.onLoaded();
		}

		@Override
		public void paint(BitmapGraphics g) {
			// The icon, name and cost are placed relative to the frame rather than the cell: the
			// icon is 24 pixels in from the frame's left, the name starts 24 pixels right of the
			// icon's centre, and the cost starts 120 pixels in from the frame's right.
			this.frame.position(getMiddleX(), getMiddleY() + 2, 3);
			this.frame.paint(g);
			if (this.flashing) {
				this.flash.position(this.frame.getMiddleX() - 2,
						this.frame.getMiddleY() - 2, 3);
				this.flash.paint(g);
			}
			this.icon.position(this.frame.getLeft() + 24,
					this.frame.getMiddleY() - 2, 3);
			this.icon.paint(g);
			this.nameText.position(this.icon.getMiddleX() + 24,
					this.frame.getMiddleY() - 2, 6);
			this.nameText.paint(g);
			this.costLabel.position(this.frame.getRight() - 120,
					this.frame.getMiddleY() - 2, 6);
			this.costLabel.paint(g);
		}
	}

	public class SkillList {
		/**
		 * Holds the SkillEntry objects in the order the reply lists them, and populate creates the
		 * cells in this same order.
		 */
		public Vector entries = new Vector();
		public int stamp;
		/**
		 * Set once the reply has been handled or any step has failed, and SkillScreen.onPaint
		 * reads it to stop the loading animation.
		 */
		public boolean loaded;

		public SkillList(int roleId) {
			// Ask the server for the skills this role can learn
			try {
				// The handler is registered before the packet goes out, so a quick reply still
				// finds it under key "123".
				GameMain.engineBridge.handlers.put((new SkillListReply()).getKey(), new SkillListReply());
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new PrefixedDataOutput(bos);
				dos.writeInt(roleId);
				byte[] data = bos.toByteArray();
				bos.close();
				dos.close();
				GameMain.engineBridge.sendPacket((byte) 123, data);
			} catch (Exception e) {
				e.printStackTrace();
				// If the request cannot be sent, the flag is set right away so the screen does not
				// wait for a reply that will never come.
				loaded = true;
			}
		}

		public class SkillListReply implements NetReply {
			@Override
			public String getKey() {
				return String.valueOf((byte) 123);
			}

			@Override
			public void readData(ByteArrayInputStream bis) {
				// The handler removes itself before parsing, so a second reply with code 123 is
				// not handled by this list.
				GameMain.engineBridge.handlers.remove(String
						.valueOf((byte) 123));
				try {
					// Skill definitions from skill.dat, keyed by id
					Hashtable array = new Hashtable();
					DataInputStream dis;
					try {
						InputStream is = GameMain.openInputFile("skill.dat");
						dis = new PrefixedDataInput(is);
						// The leading int of skill.dat is skipped, and the short after it gives
						// the number of records.
						dis.readInt();
						int length = dis.readShort();
						for (int i = 0; i < length; i++) {
							ItemAttribute item = new ItemAttribute();
							item.id = dis.readShort();
							item.rank = dis.readByte();
							item.tier = dis.readByte();
							item.group = dis.readByte();
							item.value = dis.readUTF();
							item.cost = dis.readShort();
							item.text = dis.readUTF();
							item.weight = 1;
							item.enabled = dis.readBoolean();
							// Records are keyed by the decimal string of their short id, the same
							// form the reply's skill ids are turned into below.
							array.put(String.valueOf(item.id), item);
						}
						dis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					dis = new PrefixedDataInput(bis);
					// The reply starts with an int stamp and a UTF string that is read and
					// discarded, followed by a signed byte count of entries.
					stamp = dis.readInt();
					dis.readUTF();
					// The count is a signed byte, so the loop reads at most 127 entries, and a
					// negative count reads none.
					int length = dis.readByte();
					Log.i("moveber","length:"+length);
					for (int i = 0; i < length; i++) {
						SkillEntry item = new SkillEntry();
						item.skillId = dis.readInt();
						String key = String.valueOf(dis.readShort());
						// Hashtable.get returns null for an id that skill.dat did not list, which
						// leaves that entry's attribute null.
						item.attribute = ((ItemAttribute) array.get(key));
						item.cost = dis.readInt();
						entries.addElement(item);
					}
					dis.close();
					// Cells are created only after all entries are parsed, so the list is filled
					// in one pass.
					populate(SkillScreen.this, SkillList.this);
					// loaded is set after every entry is parsed and populate returns, or after a
					// failure, so the loading animation always ends and input is accepted.
					loaded = true;
				} catch (Exception e) {
					e.printStackTrace();
					loaded = true;
				}
			}
		}
	}



	/**
	 * Wraps each entry in a SkillCell that uses the learn view's shared frame image and flash
	 * effect, adds it to the list, then calls refresh so the first cell starts out selected.
	 */
	public static void populate(SkillScreen scr, SkillScreen.SkillList list) {
		for (int i = 0; i < list.entries.size(); i++) {
			SkillScreen.SkillEntry item = (SkillScreen.SkillEntry) list.entries
					.elementAt(i);
			SkillScreen.SkillCell cell = scr.new SkillCell(item,
					scr.panel.learnView.iconImage,
					scr.panel.learnView.iconEffect);
			scr.panel.learnView.skillList.addChild(cell);
		}
		scr.panel.refresh();
	}

	/**
	 * A single learnable skill from the reply: its server skill id, its cost, and the local
	 * definition found for it.
	 */
	public class SkillEntry {
		public ItemAttribute attribute;
		public int cost;
		public int skillId;
	}

/**
 * The framed panel for the screen. It has Close and Study buttons, a title image, and a
 * SkillLearnView footer that holds the skill list and the description pane.
 */
public class SkillPanel extends ItemPanel {

		/**
		 * This field initializer runs before the initializer block below, which is why
		 * footerWidget gets a built view; placed after the block, footerWidget would be assigned
		 * null.
		 */
		public SkillLearnView learnView = new SkillLearnView();

	{
		this.addButton(new CloseButton()); 
		this.addButton(new StudyButton());
		this.sideButton = new TransformedImageItem(
				loadImage("title_skillstudy.png", 5));
		this.footerWidget = this.learnView;
	}
		public SkillPanel() {
			super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
					420, 3);
		}

		/**
		 * When isEmpty() is false, the cell returned by getFirstChild() becomes flashing and
		 * selected, and its description is shown. This way Study always has a selection while
		 * cells exist.
		 */
		public void refresh() {
			SkillScreen.SkillPanel.SkillLearnView.SkillListView view = this.learnView.skillList;
			if (!view.isEmpty()) {
				Widget widget = view.getFirstChild();
				SkillScreen.SkillCell cell = (SkillScreen.SkillCell) widget;
				cell.flashing = true;
				String content = view.describeJob(cell.entry.attribute);
				this.learnView.showDescription(content);
				view.selected = cell;
			}
			// The info widget is rebuilt from ResourceHelper.mode on every refresh, even when the
			// list is empty.
			setInfoWidget(new MoneyLabel(
					ResourceHelper.mode));
		}

		public class CloseButton extends FrameButton {
			@Override
			public void action() {
				SoundEffects.play((byte) 3, 1);
				// Only this screen is removed; a confirm dialog already pushed on top of it is not
				// touched here.
				ScreenManager.removeScreen(SkillScreen.this);
			}

			@Override
			public GameImage createIcon() {
				return loadImage("word_close.png", 7);
			}
		}

		public class StudyButton extends FrameButton {
			@Override
			public void action() {
				SoundEffects.play((byte) 4, 1);
				SkillScreen.SkillPanel.SkillLearnView.SkillListView view = SkillScreen.SkillPanel.this.learnView.skillList;
				// selected is only read when isEmpty() is false. In that case refresh or a tap has
				// already set it.
				if (view.isEmpty())
					return;
				SkillScreen.SkillCell cell = view.selected;
				// The dialog keeps the entry of the cell selected at the moment of the tap, even
				// if the selection changes later.
				ScreenManager.pushScreen(new SkillScreen.SkillPanel.LearnConfirmDialog(
						cell.entry));
			}

			@Override
			public GameImage createIcon() {
				return loadImage("word_study.png", 7);
			}
		}

		/**
		 * Splits the footer area into the skill list on the left and the description pane on the
		 * right, and shows a placeholder text over the list while it has no cells.
		 */
		public class SkillLearnView extends Widget {
			public SkillScreen.SkillPanel.SkillLearnView.SkillListView skillList = null;
			public SkillScreen.SkillPanel.SkillLearnView.SkillDetailView detailView = null;
			public GameImage iconImage = null;
			public RectFlashEffect iconEffect = null;
			public RichText emptyText = null;

			public SkillLearnView() {
				// The view is 64 pixels narrower and 128 pixels shorter than the panel.
				this.setBounds(this.posX, this.posY, SkillPanel.this.width3 - 64,
						SkillPanel.this.height3 - 128, this.anchor);
				// Each half is (width >> 1) - 4 wide; for example, a view 356 wide gives two
				// halves of 174 with 8 pixels between them.
				this.skillList = new SkillScreen.SkillPanel.SkillLearnView.SkillListView(
						(this.width3 >> 1) - 4, this.height3);
				this.detailView = new SkillScreen.SkillPanel.SkillLearnView.SkillDetailView(
						(this.width3 >> 1) - 4, this.height3);
				GameImage decor = loadImage("rect3.png", 5);
				TiledBar bar = new TiledBar(decor, this.skillList.width3 - 10);
				// The frame image for every cell is a bar tiled to 10 pixels less than the list
				// width, so all rows share the same width.
				this.iconImage = bar.image;
				// The flash rectangle is 2 pixels narrower and 6 taller than the cell frame image.
				this.iconEffect = new RectFlashEffect(this.iconImage.width - 2,
						this.iconImage.height + 6);
				this.emptyText = new RichText(UiHelper.font16Plain,
						"\u6ca1\u6709\u53ef\u5b66\u4e60\u7684\u6280\u80fd");
				this.emptyText.baseColor = 12632256;
			}

			public void showDescription(String text) {
				SkillScreen.SkillPanel.SkillLearnView.SkillDetailView view = this.detailView;
				view.scroll.onLoaded();
				// The new text wraps at 32 pixels less than the detail pane width.
				RichText field = new RichText(UiHelper.font18Plain, text,
						view.width3 - 32, 4);
				field.baseColor = 16777215;
				view.scroll.addChild(field);
			}

			@Override
			public void paint(BitmapGraphics g) {
				// Anchor 6 pins the list by its left edge and anchor 10 pins the detail pane by
				// its right edge, both centred vertically on the view.
				this.skillList.position(getLeft(), getMiddleY(), 6);
				this.skillList.paint(g);
				this.detailView.position(getRight(), getMiddleY(), 10);
				this.detailView.paint(g);
				if (this.skillList.isEmpty()) {
					this.emptyText.position(this.skillList.getMiddleX(),
							this.skillList.getMiddleY(), 3);
					this.emptyText.paint(g);
				}
			}

			@Override
			public void pointerDragged(int x, int y) {
				this.skillList.pointerDragged(x, y);
				this.detailView.pointerDragged(x, y);
			}

			@Override
			public void pointerPressed(int x, int y) {
				// A press is sent only to the pane under the pointer, and the detail pane receives
				// it only when the pointer is also inside its scroll panel.
				if (this.skillList.contains(x, y))
					this.skillList.pointerPressed(x, y);
				else if (this.detailView.contains(x, y))
					if (this.detailView.scroll.contains(x, y))
						this.detailView.scroll.pointerPressed(x, y);
			}

			@Override
			public void pointerReleased(int x, int y) {
				// Releases go to both panes whatever the pointer position, so a drag that started
				// in one pane still ends there.
				this.skillList.pointerReleased(x, y);
				this.detailView.scroll.pointerReleased(x, y);
			}

			/**
			 * A scrolling list of SkillCell children. Drag, press and release are turned into
			 * taps: a tap on a pressed cell selects it and shows its description, while a drag
			 * past the threshold cancels pending presses.
			 */
			public class SkillListView extends VerticalList {
				public ProgressBar progress = new ProgressBar(this.height3 - 32);
				/**
				 * The cell whose entry the Study button sends; refresh, a tap, or a success reply
				 * that removes the selected cell sets it.
				 */
				public SkillScreen.SkillCell selected = null;

				public SkillListView(int width, int height) {
					super(width, height);
				}
				
				/**
				 * Looks up the section of jobinfo.dat named by the attribute's value, with line
				 * breaks replaced by '$'.
				 */
				public final String describeJob(ItemAttribute attribute){
					try {
						TextDocument document = new TextDocument(GameMain.openInputFile("jobinfo.dat"));
						String blue = document.getBlueSection(attribute.value);
						String right = document.replaceLineBreaks(blue, String.valueOf('$'));
						return right;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Any failure while reading or parsing gives an empty description instead of
					// an exception.
					return "";
				}

				@Override
				public void paint(BitmapGraphics g) {
					super.paint(g);
					// The scroll indicator is laid out from the first child's top, so it is
					// skipped when the list has no children.
					if (!isEmpty()) {
						this.progress.position(getLeft() - 4, getMiddleY(), 10);
						this.progress.layout(getTop(), getFirstChild().getTop(),
								this.content.contentHeight, this.height3,
								getScrollOffset());
						this.progress.paint(g);
					}
				}

				@Override
				public void pointerDragged(int x, int y) {
					this.content.pointerDragged(x, y);
					if (isEmpty())
						return;
					// Once a drag passes the threshold, every cell's pressed flag is cleared so
					// the later release is not read as a tap.
					if (this.content.isBeyondDragThreshold(y))
						for (int i = 0; i < contentHeight(); i++) {
							SkillScreen.SkillCell cell = (SkillScreen.SkillCell) getChild(i);
							cell.pressed = false;
						}
					if (this.content.dragging)
						this.progress.start();
				}

				@Override
				public void pointerPressed(int x, int y) {
					this.content.pointerPressed(x, y);
					if (isEmpty())
						return;
					// A cell is marked pressed only if the content reports dragging right after
					// the press.
					if (this.content.dragging) {
						SkillScreen.SkillCell cell = (SkillScreen.SkillCell) this.content
								.findChildAt(x, y);
						if (cell != null)
							cell.pressed = true;
					}
				}

				@Override
				public void pointerReleased(int x, int y) {
					this.content.pointerReleased(x, y);
					// snapPending is set before the isEmpty() check, so it also applies when the
					// list is empty.
					this.movementFlag = true;
					if (isEmpty())
						return;
					SkillScreen.SkillCell cell = (SkillScreen.SkillCell) this.content
							.findChildAt(x, y);
					if (cell != null) {
						// A tap counts only when the same cell was pressed earlier and the release
						// is still inside it; it then becomes the only flashing cell, and its
						// description is loaded.
						if ((cell.pressed) && (cell.contains(x, y))) {
							for (int j = 0; j < contentHeight(); j++) {
								SkillScreen.SkillCell other = (SkillScreen.SkillCell) getChild(j);
								other.flashing = false;
							}
							SoundEffects.play((byte) 4, 1);
							cell.flashing = true;
							String content = describeJob(cell.entry.attribute);
							SkillScreen.SkillPanel.SkillLearnView.this.showDescription(content);
							this.selected = cell;
						}
						// pressed is cleared whether or not the release counted as a tap.
						cell.pressed = false;
					}
				}
			}

			/**
			 * The description pane. A tiled background fills the pane, and a scroll panel centred
			 * on it holds the description text, with an indicator on the right while there is
			 * text.
			 */
			public class SkillDetailView extends Widget {
				public TransformedImageItem icon = null;
				public VerticalScrollPanel scroll = null;
				public ProgressBar progress = null;

				public SkillDetailView(int width, int height) {
					this.setBounds(this.posX, this.posY, width, height,
							this.anchor);
					GameImage decor = loadImage("rect14.png", 5);
					this.icon = new TransformedImageItem(new TiledBox(decor,
							this.width3, this.height3).image);
					// The scroll panel is 24 pixels narrower and 16 shorter than the background,
					// which leaves a margin inside the tiled box.
					this.scroll = new VerticalScrollPanel(
							this.icon.width3 - 24, this.height3 - 16);
					this.progress = new ProgressBar(this.scroll.height3 - 32);
				}

				@Override
				public void paint(BitmapGraphics g) {
					this.icon.position(getMiddleX(), getMiddleY(), 3);
					this.icon.paint(g);
					this.scroll.position(this.icon.getMiddleX(),
							this.icon.getMiddleY(), 3);
					this.scroll.paint(g);
					// The indicator needs the first child's top, so it is drawn only when the
					// scroll panel has content.
					if (!this.scroll.isEmpty()) {
						this.progress.position(this.scroll.getRight() + 2,
								this.scroll.getMiddleY(), 6);
						this.progress.layout(this.scroll.getTop(),
								this.scroll.getFirstChild().getTop(),
								this.scroll.contentHeight, this.scroll.height3,
								this.scroll.getScrollOffset());
						this.progress.paint(g);
					}
				}

				@Override
				public void pointerDragged(int x, int y) {
					this.scroll.pointerDragged(x, y);
					if (this.scroll.dragging)
						this.progress.start();
				}

				@Override
				public void pointerPressed(int x, int y) {
					if (this.scroll.contains(x, y))
						this.scroll.pointerPressed(x, y);
				}

				@Override
				public void pointerReleased(int x, int y) {
					this.scroll.pointerReleased(x, y);
				}
			}
		}

		/**
		 * A confirm dialog showing the skill name and cost. Confirm sends the learn request for
		 * its entry, and cancel just closes it.
		 */
		public class LearnConfirmDialog extends PanelScreen {
			public SkillScreen.SkillEntry entry = null;

			public LearnConfirmDialog(SkillScreen.SkillEntry entry) {
				this.entry = entry;
				super.layoutFirstAt(GameCanvas.screenWidth >> 1,
						GameCanvas.screenHeight >> 1, 3);
			}

			@Override
			public void confirm() {
				// The dialog closes before the request is sent, so it is gone even if sending
				// fails.
				ScreenManager.removeScreen(this);
				try {
					// Registered under key "122" before sending, so the reply finds a LearnReply
					// that holds this dialog's entry.
					GameMain.engineBridge.handlers.put((new LearnReply(
							this.entry)).getKey(), new LearnReply(this.entry));
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					DataOutputStream dos = new PrefixedDataOutput(bos);
					// The payload is the role id, the skill's server id and a zero byte, written
					// as int, int, byte.
					dos.writeInt(roleId);
					dos.writeInt(this.entry.skillId);
					dos.writeByte(0);
					byte[] data = bos.toByteArray();
					bos.close();
					dos.close();
					GameMain.engineBridge.sendPacket((byte) 122, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			
			@Override
			public void cancel() {
				ScreenManager.removeScreen(this);
			}

			@Override
			public String getMessage() {
				// The message joins the skill name and its cost with "¤"-prefixed codes placed
				// before and after each of them.
				StringBuffer buffer = TextUtil.concatToBuffer("学习技能『",
						"¤33A1C9");
				buffer.append(this.entry.attribute.value).append("¤FFFFFF")
						.append("』需要花费『").append("¤FFD700")
						.append(this.entry.cost + "金币").append("¤FFFFFF")
						.append("』");
				return buffer.toString();
			}

			/**
			 * Handles the learn result for one entry. On success it updates the shown amount and
			 * removes that entry's cell, and on the other codes it gives feedback.
			 */
			public class LearnReply implements NetReply {
				public SkillScreen.SkillEntry entry = null;

				public LearnReply(SkillScreen.SkillEntry item) {
					this.entry = item;
				}

				@Override
				public void readData(ByteArrayInputStream bis) {
					try {
						// The reply's first byte is the result code that picks the branch below.
						DataInputStream dis = new PrefixedDataInput(bis);
						byte type = dis.readByte();
						switch (type) {
						// Code 5 and any unknown code do nothing. Codes 1 and 2 show a tip. Codes
						// 3 and 4 push InsufficientFundsScreen with 0 and 1.
						case 5:
						default:
							break;
						case 0:
							SoundEffects.play((byte) 6, 1);
							TipManager.getInstance().showTip(null, "学习技能成功");
							// The shown amount becomes ResourceHelper.mode minus the cost; for
							// example, 500 with a cost of 120 shows 380.
							SkillScreen.SkillPanel.this.setInfoWidget(new MoneyLabel(
									ResourceHelper.mode
											- this.entry.cost));
							SkillScreen.SkillPanel.SkillLearnView.SkillListView view = SkillScreen.SkillPanel.this.learnView.skillList;
							SkillScreen.SkillEntry entry = this.entry;
							for (int i = 0; i < view.contentHeight(); i++) {
								SkillScreen.SkillCell cell = (SkillScreen.SkillCell) view
										.getChild(i);
								// Cells are matched by reference to the entry held by this reply,
								// so only the cell built from that same SkillEntry is removed.
								if (cell.entry == entry) {
									view.content.removeChild(cell);
									// If the removed cell was selected, the first remaining cell
									// is selected and described, which keeps Study working; an
									// emptied list leaves selected null.
									if (view.selected == cell) {
										view.selected = null;
										if (!view.isEmpty()) {
											SkillScreen.SkillCell next = (SkillScreen.SkillCell) view.getFirstChild();
											next.flashing = true;
											SkillScreen.SkillPanel.this.learnView.showDescription(
													view.describeJob(next.entry.attribute));
											view.selected = next;
										}
									}
									break;
								}
							}
							break;
						case 1:
							SoundEffects.play((byte) 0, 1);
							TipManager.getInstance().showTip(null, "这项技能不存在");
							break;
						case 2:
							SoundEffects.play((byte) 0, 1);
							TipManager.getInstance().showTip(null, "您已经习得该技能");
							break;
						case 3:
							SoundEffects.play((byte) 0, 1);
							ScreenManager.pushScreen(new InsufficientFundsScreen(0));
							break;
						case 4:
							SoundEffects.play((byte) 0, 1);
							ScreenManager.pushScreen(new InsufficientFundsScreen(1));
						}
						dis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Unlike the list reply, this handler removes itself after parsing, and it
					// does so even when parsing throws.
					GameMain.engineBridge.handlers.remove(String
							.valueOf((byte) 122));
				}

				@Override
				public String getKey() {
					return String.valueOf((byte) 122);
				}
			}
		}
	}
}
