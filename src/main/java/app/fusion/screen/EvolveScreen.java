/*
 * Builds the screen where the player picks two mercenaries and merges one into the other. Opening
 * it registers the handler for reply 225 and creates an EvolveData, which requests the mercenary
 * list (command 0x97) and then one detail request per mercenary; when every detail has arrived,
 * the list panel is filled and `ready` is set, which paint turns into `done`. Tapping list cells
 * fills the two material slots; once both are filled, packet 0xe1 with sub-id 1 asks the server
 * for the cost, and the reply shows it in the material title. The evolve button opens a confirm
 * dialog, then a progress screen whose finish action sends sub-id 2. A successful reply resets the
 * screen and shows the new mercenary in a ResultDialog.
 */
package app.fusion.screen;

import HD.connect.EventConnect;
import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import app.character.ui.ItemPanel;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.prop.ui.Divider;
import app.reward.CharacterInfoScreen;
import app.reward.InfoScreen;
import app.reward.InsufficientFundsScreen;
import app.reward.ProgressScreen;
import app.reward.RepairInfoPanel;
import app.resources.ResourceHelper;
import app.screen.PanelScreen;
import app.util.TextUtil;
import app.sprite2.ProgressBar;
import game.effect.ScienceEffect;
import game.effect2.TipManager;
import game.mail.BaseStats;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import game.net.reply.BattleSetupReply;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.SkillInfo;
import game.ui.TextDocument;
import game.ui.UiHelper;
import game.Screen2;
import game.ScreenManager;
import game.GameCanvas;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import ui.tiles.TiledBox;
import ui.widget.ItemCard;
import ui.widget.ItemIconView;
import ui.widget.MoneyLabel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import netPack.NetReply;

import ysj.main.GameActivity;

/**
 * Root widget of the screen: owns the three panels and the current EvolveData, and sends every
 * pointer event to them.
 */
public class EvolveScreen extends Widget implements Screen {

	/**
	 * Set on the first paint after data.ready becomes true and returned by finish(); reset()
	 * clears it.
	 */
	public boolean done;

	public ScreenEventConnect events;

	public GameImage titleImage;

	public ExplainPanel explainPanel; // 进化说明
	public MercenaryListPanel listPanel; // 佣兵列表
	public MaterialPanel materialPanel; // 佣兵台

	/**
	 * Loading state for the current visit; reset() replaces it, which also sends the list request
	 * again.
	 */
	public EvolveData data;

	public EvolveScreen(ScreenEventConnect events, int x, int y, int width, int height, int anchor) {
		posX = x;
		posY = y;
		width3 = width;
		height3 = height;
		this.anchor = anchor;

		this.events = events;

		titleImage = loadImage("screen_title_evolution_larger.png", 5);

		explainPanel = new ExplainPanel();
		listPanel = new MercenaryListPanel(296, 328);
		materialPanel = new MaterialPanel();

		data = new EvolveData();
		// Registered once for the life of the screen under key "225". It serves both the cost
		// check (sub-id 1) and the evolve result (sub-id 2), and nothing here removes it.
		NetReply replyEvolve = new EvolveReplyHandler();
		GameMain.engineBridge.handlers.put(replyEvolve.getKey(), replyEvolve);
	}

	/**
	 * Returns the screen to its empty state after a successful evolve: clears the list cells, both
	 * slots and the shown cost, then builds a new EvolveData so the changed roster is fetched
	 * again.
	 */
	public void reset() {
		done = false;
		events.reload();
		listPanel.scrollList.removeAll();
		for (int i = 0; i < materialPanel.slots.length; i++)
			materialPanel.slots[i].clean();
		// stage holds the last cost the server quoted and is passed to the confirm dialog, so it
		// is zeroed together with the label.
		materialPanel.title.stage = 0;
		materialPanel.title.titleText.setValue(0);

		data = new EvolveData();
	}

	@Override
	public boolean finish() {
		return done;
	}

	/**
	 * 绘制
	 */
	@Override
	public void paint(BitmapGraphics g) {
		// Layout is recomputed on every frame. The three panels share a top 112 pixels below the
		// screen top: the explanation is at the right, the list at the left and the material panel
		// in the centre.
		g.drawImageAnchored(titleImage, getLeft() + 128, getTop() + 54, Graphics.HCENTER | Graphics.VCENTER);

		explainPanel.position(getRight() - 16, getTop() + 112, Graphics.RIGHT | Graphics.TOP);
		explainPanel.paint(g);

		listPanel.position(getLeft() + 16, getTop() + 112, Graphics.LEFT | Graphics.TOP);
		listPanel.paint(g);

		materialPanel.position(getMiddleX(), getTop() + 112, Graphics.HCENTER | Graphics.TOP);
		materialPanel.paint(g);

		// Loading finishes inside network handlers, which only set data.ready; the flag is
		// promoted here, so finish() reports true from the next paint onward.
		if (!done && data != null && data.ready)
			done = true;
	}

	@Override
	public void pointerDragged(int x, int y) {
		explainPanel.pointerDragged(x, y);
		listPanel.pointerDragged(x, y);
	}

	@Override
	public void pointerPressed(int x, int y) {
		// A press goes to one panel only, tested in the order explanation, list, material.
		// Releases, by contrast, go to all three, so a press state can be cleared even if the
		// finger ends over another panel.
		if (explainPanel.contains(x, y)) {

			if (explainPanel.textBox.contains(x, y))
				explainPanel.textBox.pointerPressed(x, y);
		} else if (listPanel.contains(x, y)) {

			listPanel.pointerPressed(x, y);
		} else if (materialPanel.contains(x, y)) {

			materialPanel.pointerPressed(x, y);
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		explainPanel.textBox.pointerReleased(x, y);
		listPanel.pointerReleased(x, y);
		materialPanel.pointerReleased(x, y);
	}

	/**
	 * Holds one visit's loading state. Its constructor starts the request chain, and the two inner
	 * handlers update pendingReplies, mercenaries and ready as the replies arrive.
	 */
	public class EvolveData {

		/**
		 * Set once the list cells are built, or at once when the server reports no mercenaries.
		 */
		public boolean ready;
		/**
		 * Set from the count in the list reply; each detail reply decrements it, and reaching zero
		 * triggers the list build.
		 */
		public int pendingReplies; // 尚未收到回复的 BattleInfo 个数
		// 保存雇佣兵数据的容器
		public Vector mercenaries = new Vector();

		/**
		 * Reads skill.dat into a local table, registers the detail and list handlers, then sends
		 * the list command.
		 */
		public EvolveData() {
			Hashtable tablePlayerSkills = new Hashtable(); // 玩家的技能数据

			try {
				DataInputStream dis = new PrefixedDataInput(GameMain.openInputFile("skill.dat"));

				// The leading int is read and discarded. A short record count follows, then fixed
				// records whose fields must be read in exactly this order.
				dis.readInt();
				int count = dis.readShort();
				for (int i = 0; i < count; i++) {
					ItemAttribute skillAttribute = new ItemAttribute();
					skillAttribute.id = dis.readShort();
					skillAttribute.rank = dis.readByte();
					skillAttribute.tier = dis.readByte();
					skillAttribute.group = dis.readByte();
					skillAttribute.value = dis.readUTF();
					skillAttribute.cost = dis.readShort();
					skillAttribute.text = dis.readUTF();
					// weight is not stored in the file and is set to 1 for every record.
					skillAttribute.weight = 1;
					skillAttribute.enabled = dis.readBoolean();

					// Keyed by the id as text, so a later record with the same id replaces the
					// earlier one.
					tablePlayerSkills.put(String.valueOf(skillAttribute.id), skillAttribute);
				}
				dis.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// 处理雇佣兵详细信息
			NetReply replyMercenaryLoad = new MercenaryLoadHandler();
			GameMain.engineBridge.handlers.put(replyMercenaryLoad.getKey(), replyMercenaryLoad);
			try {

				// 处理雇佣兵列表信息（包括雇佣兵ID、名字）
				NetReply replyMercenaryList = new MercenaryListReply();
				GameMain.engineBridge.handlers.put(replyMercenaryList.getKey(), replyMercenaryList);

				// 发送获取雇佣兵列表
				GameMain.engineBridge.sendCommand((byte) 0x97);// 请求获得雇佣兵列表

			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Parses the roster reply and turns it into one detail request per mercenary; it removes
		 * itself after one reply.
		 */
		public class MercenaryListReply implements NetReply {

			public MercenaryListReply() {
			}

			@Override
			public String getKey() {
				// String.valueOf of the int 0x97 yields "151".
				return String.valueOf(0x97);
			}

			@Override
			public void readData(ByteArrayInputStream buffer) {
				try {
					DataInputStream in = new PrefixedDataInput(buffer);
					// -----------开始解析数据----------------
					Vector v = new Vector(); // 临时容器
					// 开始接收雇佣兵列表信息。包括数量
					in.readByte(); // 结果
					// Read as a signed byte, so the loop runs only for counts from 0 to 127.
					pendingReplies = in.readByte(); // 雇佣兵数量
					// 需要一个雇佣兵一个雇佣兵的解析
					for (int i = 0; i < pendingReplies; i++) {
						// These records are used only for their ids; the cells shown later are
						// built from the detail replies.
						PlayerStats merc = new PlayerStats();

						// Only the byte value 1 counts as locked.
						merc.locked = in.readByte() == 1;
						merc.id = in.readInt();
						merc.maxHp = in.readInt();
						merc.name = in.readUTF();
						merc.level = in.readByte();
						merc.refineLevel = in.readByte(); // 精炼等级
						// The profession arrives as text and is stored as a numeric id.
						merc.type = ResourceHelper.professionNameToId(in.readUTF());
						merc.quality = in.readByte();
						int count2 = in.readByte();
						int[] values = new int[count2];
						for (int j = 0; j < count2; ++j)
							values[j] = in.readInt();
						merc.values = values;
						merc.baseSpeed = in.readShort();
						merc.baseHit = in.readShort();
						merc.baseArmor = in.readShort();
						merc.baseDodge = in.readShort();

						v.addElement(merc);
					}

					in.close();
					// 开始批量请求
					if (pendingReplies > 0) {
						for (int i = 0; i < v.size(); i++) {
							PlayerStats merc1 = (PlayerStats) v.elementAt(i);
							BattleSetupReply.sendRequest(merc1.id);
						}
					} else {
						ready = true;
					}

				}

				catch (IOException ex) {
					ex.printStackTrace();
				}

				// 删除过期连接
				String connectionKey = String.valueOf(0x97);
				GameMain.engineBridge.handlers.remove(connectionKey);
			}

		}

		/**
		 * Collects detail replies until pendingReplies reaches zero, then fills the list panel in
		 * one pass.
		 */
		public class MercenaryLoadHandler extends BattleSetupReply {

			public MercenaryLoadHandler() {
			}

			@Override
			public void onBattleInfo(PlayerStats merc) {
				// Appended in arrival order, so the list shows mercenaries in the order their
				// replies arrive.
				mercenaries.addElement(merc);

				// 全部回复收到后填充列表
				if (--pendingReplies <= 0) {
					MercenaryListPanel list = listPanel;
					for (int i = 0; i < mercenaries.size(); i++) {
						PlayerStats item = (PlayerStats) mercenaries.elementAt(i);
						// Every cell shares the list panel's single rowBackground image.
						ItemPanel panel = new MercenaryCell(list.rowBackground);
						panel.bindItem(item);
						list.scrollList.addChild(panel);
					}

					ready = true;

					// Removed only after the last expected reply, so each earlier reply still
					// reaches this handler.
					String connectionKey = getKey();
					GameMain.engineBridge.handlers.remove(connectionKey);
				}

			}
		}
	}

	/**
	 * 进化说明
	 * 
	 *
	 */
	public class ExplainPanel extends Widget {

		public VerticalScrollPanel textBox;

		public TransformedImageItem title;
		public TransformedImageItem line;

		public ProgressBar scrollBar;

		/**
		 * Loads the text for the section whose name is given by the literal in explain.dat and
		 * puts it, as one rich-text block, into the scroll box.
		 */
		public ExplainPanel() {
			setBounds(posX, posY, 296, 328, anchor);

			// The box is 28 pixels shorter than the panel, which leaves room for the title and
			// divider line drawn at the bottom.
			textBox = new VerticalScrollPanel(getMiddleX(), getTop(), width3, height3 - 28, Graphics.HCENTER | Graphics.TOP);
			line = new TransformedImageItem(loadImage("line7.png", 5));
			title = new TransformedImageItem(loadImage("word_explain.png", 7));
			// The scroll bar is five-sevenths of the box height; for example, a 300-pixel box
			// gives 1500 / 7 = 214 pixels.
			scrollBar = new ProgressBar(textBox.height3 * 5 / 7);

			try {
				TextDocument document = new TextDocument(GameMain.openInputFile("explain.dat"));

				String text = document.getBracketSection("佣兵进化");

				// Line breaks become '$', the same break marker that getMessage writes into its
				// rich text.
				text = document.replaceLineBreaks(text, String.valueOf('$'));

				RichText richText = new RichText(UiHelper.font18Plain, text, textBox.width3, 4);
				richText.baseColor = 0xffffff;

				textBox.addChild(richText);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void paint(BitmapGraphics g) {
			textBox.position(getMiddleX(), getTop(), Graphics.HCENTER | Graphics.TOP);
			textBox.paint(g);

			// 进化说明
			title.position(getRight() - 24, getBottom(), Graphics.RIGHT | Graphics.BOTTOM);
			title.paint(g);
			line.position(getMiddleX(), title.getTop() - 4, Graphics.HCENTER | Graphics.BOTTOM);
			line.paint(g);

			// The layout reads getFirstChild(), so the bar is drawn only when the box has content.
			if (!textBox.isEmpty()) {
				scrollBar.position(textBox.getRight() + 8, textBox.getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
				scrollBar.layout(textBox.getTop(), textBox.getFirstChild().getTop(), textBox.contentHeight,
						textBox.height3, textBox.getScrollOffset());
				scrollBar.paint(g);
			}
		}

		@Override
		public void pointerDragged(int x, int y) {
			textBox.pointerDragged(x, y);

			// The bar is started only while the box reports an active drag.
			if (textBox.dragging)
				scrollBar.start();
		}

		@Override
		public void pointerPressed(int x, int y) {
			if (textBox.contains(x, y))

				textBox.pointerPressed(x, y);
		}

		@Override
		public void pointerReleased(int x, int y) {
			textBox.pointerReleased(x, y);
		}
	}

	/**
	 * Holds the two mercenaries picked for evolving, the quoted cost and the evolve button. Slot 0
	 * becomes the base and slot 1 the material.
	 */
	public class MaterialPanel extends Widget {

		public ItemCard[] slots;
		public MaterialTitle title;
		public ScienceEffect arrow;

		public EvolveButton evolveButton;

		public MaterialPanel() {
			setBounds(posX, posY, 296, 328, anchor);

			// Both slots share one 89 by 112 tiled background image.
			GameImage image = new TiledBox(loadImage("r.png", 5), 89, 112).image;
			arrow = new ScienceEffect();

			slots = new ItemCard[2];
			for (int i = 0; i < slots.length; i++) {
				slots[i] = new ItemCard(image);
			}

			title = new MaterialTitle();
			evolveButton = new EvolveButton();
		}

		/**
		 * True only when every slot holds an item, which with two slots means both are filled.
		 */
		public boolean isFull() {
			for (int i = 0; i < slots.length; i++)
				if (slots[i].item == null)
					return false;

			return true;
		}

		@Override
		public void paint(BitmapGraphics g) {
			arrow.position(getMiddleX(), getTop() + 64, Graphics.HCENTER | Graphics.VCENTER);
			arrow.paint(g);

			// The slots are mirrored 32 pixels in from the left and right edges, with the arrow
			// effect centred between them 64 pixels below the top.
			slots[0].position(getLeft() + 32, getTop(), Graphics.LEFT | Graphics.TOP);
			slots[0].paint(g);

			slots[1].position(getRight() - 32, getTop(), Graphics.RIGHT | Graphics.TOP);
			slots[1].paint(g);

			// The cost title is placed 24 pixels below slot 0, and the button is anchored 16
			// pixels above the panel bottom.
			title.position(getMiddleX(), slots[0].getBottom() + 24, Graphics.HCENTER | Graphics.TOP);
			title.paint(g);

			evolveButton.position(getMiddleX(), getBottom() - 16, Graphics.HCENTER | Graphics.BOTTOM);
			evolveButton.paint(g);
		}

		@Override
		public void pointerPressed(int x, int y) {
			// Only one target is marked per press: the button if it is hit, otherwise the first
			// slot containing the point.
			if (evolveButton.blackOnImage.contains(x, y)) {
				evolveButton.pressed = true;
			} else {
				for (int i = 0; i < slots.length; i++) {
					if (slots[i].contains(x, y)) {
						slots[i].pressed = true;
						break;
					}
				}
			}
		}

		@Override
		public void pointerReleased(int x, int y) {
			// A tap needs both the press and the release on the same target; otherwise only the
			// pressed flags are cleared.
			if (evolveButton.pressed && evolveButton.blackOnImage.contains(x, y))
				evolveButton.action();
			else
				for (int i = 0; i < slots.length; i++) {
					if (slots[i].pressed && slots[i].contains(x, y)) {
						// Tapping a filled slot empties it. The matching list cell is found by
						// identity and unmarked so it can be picked again, and the quoted cost is
						// cleared because the pair no longer exists.
						if (slots[i].item != null) {
							// 将勾选状态还原
							MercenaryListPanel list = listPanel;
							BaseStats item = slots[i].item;
							for (int j = 0; j < list.scrollList.content.childCount(); j++) {
								MercenaryCell cell = (MercenaryCell) list.scrollList.getChild(j);
								if (cell.info == item) {
									cell.inSlot = false;
									break;
								}
							}

							slots[i].clean();
							materialPanel.title.stage = 0;
							materialPanel.title.titleText.setValue(0);
						}
					}
					// Cleared for every slot, hit or not, so a press dragged off a slot leaves
					// nothing armed.
					slots[i].pressed = false;
				}

			evolveButton.pressed = false;
		}

		@Override
		public void pointerDragged(int x, int y) {

		}

		/**
		 * Shows the cost the server quoted for the current pair; stage keeps the same number as an
		 * int for the confirm dialog.
		 */
		public class MaterialTitle extends Widget {

			public ItemIconView titleBar;
			public MoneyLabel titleText;

			public int stage;

			public MaterialTitle() {
				titleBar = new ItemIconView(loadImage("line7.png", 5), 56);
				titleText = new MoneyLabel(0);

				titleBar.topBadge = new TransformedImageItem(loadImage("word_title_evolution_need.png", 7));
				// The money label is the bar's bottom badge, so setValue on titleText changes what
				// the bar shows.
				titleBar.bottomBadge = titleText;

				setBounds(posX, posY, titleBar.width3, titleBar.height3, anchor);
			}

			@Override
			public void paint(BitmapGraphics g) {
				titleBar.position(getMiddleX(), getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
				titleBar.paint(g);
			}
		}

		/**
		 * Checks that both slots are filled and opens the confirm dialog; its hit area is the "on"
		 * image.
		 */
		public class EvolveButton extends ActionButton {

			public TransformedImageItem blackOnImage, blackOffImage;
			public TransformedImageItem wordImage;

			public EvolveButton() {
				this.blackOnImage = new TransformedImageItem(loadImage("black_button_on.png", 5));
				this.blackOffImage = new TransformedImageItem(loadImage("black_button_off.png", 5));

				wordImage = new TransformedImageItem(loadImage("word_evolution.png", 7));

				setBounds(posX, posY, blackOnImage.width3, blackOnImage.height3, anchor);
			}

			@Override
			public void action() {
				// The sound plays before the check, so it also plays when the press is refused.
				SoundEffects.play(SoundEffects.SFX_OPEN, 1);

				MaterialPanel materialPanel = EvolveScreen.this.materialPanel;
				BaseStats a = materialPanel.slots[0].item;
				BaseStats b = materialPanel.slots[1].item;
				// Both slots are required; with one missing, a tip is shown and no dialog opens.
				if (a == null || b == null) {
					TipManager.getInstance().showTip(null, "请先选择用于进化的佣兵");
					return;
				}

				ScreenManager.pushScreen(new EvolveConfirmDialog(a, b, materialPanel.title.stage));

			}

			@Override
			public boolean contains(int x, int y) {
				return blackOnImage.contains(x, y);
			}

			@Override
			public void paint(BitmapGraphics g) {
				// While pressed, the "off" image is drawn one pixel right and down. In both
				// branches the word image is placed 8 pixels right of centre and then drawn last,
				// on top.
				if (pressed) {
					{
						blackOffImage.position(getMiddleX() + 1, getMiddleY() + 1, Graphics.HCENTER | Graphics.VCENTER);
						blackOffImage.paint(g);
						TextUtil.placeAtMiddleY(blackOffImage, Graphics.HCENTER | Graphics.VCENTER, wordImage, blackOffImage.getMiddleX() + 8, Graphics.HCENTER | Graphics.VCENTER);
					}
				} else {
					blackOnImage.position(getMiddleX(), getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
					blackOnImage.paint(g);
					TextUtil.placeAtMiddleY(blackOnImage, Graphics.HCENTER | Graphics.VCENTER, wordImage, blackOnImage.getMiddleX() + 8, Graphics.HCENTER | Graphics.VCENTER);
				}

				wordImage.paint(g);
			}
		}
	}

	/**
	 * 进化确认对话框
	 * 
	 *
	 */
	public class EvolveConfirmDialog extends PanelScreen {

		/**
		 * base and material come from slots 0 and 1. cost is used only in the message text;
		 * confirm sends only the two ids.
		 */
		public BaseStats base, material;
		public int cost;

		public EvolveConfirmDialog(BaseStats base, BaseStats material, int cost) {
			this.base = base;
			this.material = material;
			this.cost = cost;

			// The dialog is centred on the screen; >> 1 halves the width and height.
			layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER
					| Graphics.VCENTER);
		}

		@Override
		public void cancel() {
			ScreenManager.removeScreen(this);
		}

		@Override
		public void confirm() {
			// The dialog is removed before the progress screen is pushed, so the progress screen
			// ends up on top of the evolve screen.
			ScreenManager.removeScreen(this);

			ProgressScreen progress = new ProgressScreen("正在进化中...", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			// The actual evolve packet is sent by this action, which is handed to the progress
			// screen as its onFinish.
			progress.onFinish = new SubmitEvolveAction(base, material);
			ScreenManager.pushScreen(progress);
		}

		@Override
		public String getMessage() {
			return TextUtil.newStringBuffer("请确认是否进化佣兵")
					.append(TextUtil.newStringBuilder('\u00a4')
							.append(ResourceHelper.getHexColorById(base.type)).toString())
					.append(base.name).append('\u00a4').append("ffffff").append("？").append('$')
					.append('\u00a4').append("ff0000").append("进化前请先卸载佣兵的全部装备。")
					.append('\u00a4').append("ffffff").append('$')
					.append("消耗：")
					.append('\u00a4')
					.append("FFD700")
					.append(cost + " 金币")

					.toString();
		}

	}

	/**
	 * Sends the evolve command: packet 0xe1, sub-id 2, then the base id and the material id. The
	 * reply arrives at EvolveReplyHandler, since 0xe1 is 225.
	 */
	public class SubmitEvolveAction implements EventConnect {

		public BaseStats base;
		public BaseStats material;

		public SubmitEvolveAction(BaseStats base, BaseStats material) {
			this.base = base;
			this.material = material;
		}

		@Override
		public void action() {
			try {

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DataOutputStream dos = new PrefixedDataOutput(out);

				// The layout is the same as the cost check sent from the list panel, except for
				// the sub-id byte.
				dos.writeByte(2);
				dos.writeInt(base.id);
				dos.writeInt(material.id);

				try {
					// The bytes are taken before the streams are closed. The inner catch covers
					// the send, and the outer catch covers the writes.
					byte[] byteData = out.toByteArray();
					GameMain.engineBridge.sendPacket((byte) 0xe1, byteData);
					// 关闭流
					out.close();
					dos.close();

				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public class MercenaryListPanel extends Widget {

		public VerticalList scrollList;
		public TransformedImageItem line;
		public TransformedImageItem title;

		public ProgressBar scrollBar;

		public MercenaryListPanel(int width, int height) {
			setBounds(posX, posY, width, height, anchor);

			// As in the explanation panel, 28 pixels at the bottom are kept for the title and
			// line.
			scrollList = new VerticalList(width3, height3 - 28);
			line = new TransformedImageItem(loadImage("line7.png", 5));
			title = new TransformedImageItem(loadImage("word_mercenary_list.png", 7));

			scrollBar = new ProgressBar(scrollList.height3 - 24);

			// Built once and shared by every MercenaryCell, at 4 pixels narrower than the list and
			// 72 pixels tall.
			rowBackground = new TiledBox(loadImage("r.png", 5), scrollList.width3 - 4, 72).image;
		}

		@Override
		public void pointerDragged(int x, int y) {
			scrollList.pointerDragged(x, y);

			if (scrollList.content.dragging)
				scrollBar.start();

			// Once a drag passes the list's threshold, the pending cell is unpressed. The release
			// then selects nothing, and the long-press check in paint does not fire.
			if (scrollList.content.isBeyondDragThreshold(y)) {
				if (selectedCell != null)
					selectedCell.pressed = false;
			}
		}

		/**
		 * Time of the last press or release; paint compares it with the current time to detect a
		 * 750 ms long press.
		 */
		public long pressTime;
		public MercenaryCell selectedCell;

		@Override
		public void pointerPressed(int x, int y) {
			if (scrollList.contains(x, y)) {

				scrollList.pointerPressed(x, y);

				// Every child added to the list is a MercenaryCell, so the cast holds; null means
				// the press hit no cell.
				MercenaryCell selected = (MercenaryCell) scrollList.content.findChildAt(x, y);
				if (selected != null) {
					pressTime = System.currentTimeMillis();
					selectedCell = selected;
					selectedCell.pressed = true;
				}
			}
		}

		@Override
		public void pointerReleased(int x, int y) {
			scrollList.pointerReleased(x, y);

			MercenaryCell selected = (MercenaryCell) scrollList.content.findChildAt(x, y);
			// The release counts as a tap only if it lands on the cell that was pressed and that
			// cell is still pressed, that is, not cancelled by a drag or a long press.
			if (selected != null && selected == selectedCell && selectedCell.pressed) {

				selectedCell.pressed = false;

				SoundEffects.play(SoundEffects.SFX_OPEN, 1);

				// Runs at most once; break skips the remaining steps when the pick cannot be used.
				do {
					// Ignored when both slots are taken or this cell is already in a slot, so one
					// mercenary can never fill both slots.
					if (materialPanel.isFull() || selectedCell.inSlot)
						break;

					BaseStats bs = ((MercenaryCell) selectedCell).info;

					if (bs == null)
						break;

					// 加到一个 空闲的 ItemCard 中
					MaterialPanel materialPanel = EvolveScreen.this.materialPanel;
					// Fills the first empty slot, so the first pick becomes the base in slot 0 and
					// the second becomes the material.
					for (int i = 0; i < materialPanel.slots.length; i++) {
						if (materialPanel.slots[i].item == null) {
							materialPanel.slots[i].setItem(bs);
							break;
						}
					}

					selectedCell.inSlot = true;

					// As soon as the pair is complete, sub-id 1 with both ids is sent. The reply
					// either sets the shown cost or shows an error tip.
					if (materialPanel.isFull()) {
						BaseStats a = materialPanel.slots[0].item;
						BaseStats b = materialPanel.slots[1].item;

						try {

							ByteArrayOutputStream out = new ByteArrayOutputStream();
							DataOutputStream dos = new PrefixedDataOutput(out);

							dos.writeByte(1);
							dos.writeInt(a.id);
							dos.writeInt(b.id);

							try {
								byte[] bt = out.toByteArray();
								GameMain.engineBridge.sendPacket((byte) 0xe1, bt);
								// 关闭流
								out.close();
								dos.close();

							} catch (IOException ex) {
								ex.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} while (false);
			}
			// Refreshed on every release; after a tap the cell is no longer pressed, so the
			// long-press check cannot fire.
			pressTime = System.currentTimeMillis();
		}

		@Override
		public void paint(BitmapGraphics g) {
			scrollList.position(getMiddleX(), getTop(), Graphics.HCENTER | Graphics.TOP);
			scrollList.paint(g);

			title.position(getLeft() + 24, getBottom(), Graphics.LEFT | Graphics.BOTTOM);
			title.paint(g);
			line.position(getMiddleX(), title.getTop() - 4, Graphics.HCENTER | Graphics.BOTTOM);
			line.paint(g);

			if (!scrollList.isEmpty()) {
				scrollBar.position(scrollList.getRight() + 16, scrollList.getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
				scrollBar.layout(scrollList.getTop(), scrollList.getFirstChild().getTop(), scrollList.content.contentHeight, scrollList.height3, scrollList.getScrollOffset());
				scrollBar.paint(g);
			}

			// Long press is detected while painting. For example, a press at t=1000 opens the info
			// screen on the first frame after t=1750, and clearing the selection stops the later
			// release from also filling a slot.
			if (System.currentTimeMillis() - pressTime > 750) {
				if (selectedCell != null && selectedCell.pressed) {
					ScreenManager.pushScreen(new CharacterInfoScreen(selectedCell.info.id));
					selectedCell.pressed = false;
					selectedCell = null;
				}
			}
		}

		public GameImage rowBackground;
	}

	/**
	 * List row for one mercenary. While inSlot is set, a lock icon is drawn 4 pixels in from the
	 * top-left corner.
	 */
	public class MercenaryCell extends ItemPanel {

		public TransformedImageItem lockIcon;
		/**
		 * Set when the cell fills a slot and cleared when that slot is tapped empty.
		 */
		public boolean inSlot; // 已放入佣兵台的标记

		public MercenaryCell(GameImage background) {
			super(background);

			lockIcon = new TransformedImageItem(loadImage("lock.png", 5));
		}

		@Override
		public void paint(BitmapGraphics g) {
			super.paint(g);

			if (inSlot) {
				lockIcon.position(getLeft() + 4, getTop() + 4, Graphics.LEFT | Graphics.TOP);
				lockIcon.paint(g);
			}
		}
	}

	/**
	 * Shows the evolved mercenary's card and, when the reply listed rewards, a reward list stacked
	 * below it. A tap outside the card closes the dialog.
	 */
	public class ResultDialog extends Screen2 {

		public PlayerStats mercenary; // 佣兵
		public ResultItemList itemList;

		public RepairInfoPanel mercenaryCard;

		public ResultDialog(PlayerStats mercenary, Vector results) {
			this.mercenary = mercenary;

			mercenaryCard = new RepairInfoPanel(mercenary);
			// itemList stays null when there are no rewards, and onPaint picks its layout on that.
			if (!results.isEmpty())
				itemList = new ResultItemList(results);
		}

		@Override
		public void onPaint(BitmapGraphics g) {

			UiHelper.drawDimBackground(g);

			// 当没奖品时
			if (itemList == null) {
				mercenaryCard.position((GameCanvas.screenWidth >> 1), (GameCanvas.screenHeight >> 1),
						Graphics.HCENTER | Graphics.VCENTER);
				mercenaryCard.paint(g);
			} else {
				// The card and the list are centred as one block. For a 480-pixel screen, a
				// 200-pixel card and a 100-pixel list: 240 - (316 >> 1) = 82, so the list starts
				// at 298 and ends at 398.
				mercenaryCard.position((GameCanvas.screenWidth >> 1), (GameCanvas.screenHeight >> 1)
						- ((mercenaryCard.height3 + itemList.height3 + 16) >> 1), Graphics.HCENTER | Graphics.TOP);
				mercenaryCard.paint(g);

				itemList.position(mercenaryCard.getMiddleX(), mercenaryCard.getBottom() + 16, Graphics.HCENTER
						| Graphics.TOP);
				itemList.paint(g);
			}

		}

		/**
		 * Armed by a press outside the card; a release that is also outside the card closes the
		 * dialog.
		 */
		public boolean closeArmed;

		@Override
		public void onPointerPressed(int x, int y) {
			// Reset on every press so that an earlier press cannot close the dialog.
			closeArmed = false;
			if (mercenaryCard.itemList.contains(x, y))
				mercenaryCard.itemList.pressed = true;
			else if (!mercenaryCard.contains(x, y))
				closeArmed = true;
		}

		@Override
		public void onPointerReleased(int x, int y) {
			// A tap on the card's item list opens the full info screen for the new mercenary.
			if (mercenaryCard.itemList.pressed && mercenaryCard.itemList.contains(x, y))
				ScreenManager.pushScreen(new InfoScreen(mercenary));
			else if (closeArmed && !mercenaryCard.contains(x, y))
				ScreenManager.removeScreen(this);

			mercenaryCard.itemList.pressed = false;
		}

		public class ResultItemList extends Widget {

			public ResultItemEntry[] items;

			public int totalHeight; // 列表总高

			public Divider background;

			public ResultItemList(Vector results) {
				items = new ResultItemEntry[results.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = new ResultItemEntry((ItemAttribute) results.elementAt(i));
				}

				// Adds a 4-pixel gap before every entry except the first; three 40-pixel entries
				// give 40 + 44 + 44 = 128.
				for (int i = 0; i < items.length; i++) {
					totalHeight += items[i].height3 + (i > 0 ? 4 : 0);
				}

				// The background is 48 pixels taller than the entries, and entries are centred in
				// it, leaving 24 pixels above and below.
				background = new Divider(totalHeight + 48);

				setBounds(posX, posY, background.width3, background.height3, anchor);
			}

			@Override
			public void paint(BitmapGraphics g) {
				background.position(getMiddleX(), getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
				background.paint(g);

				// The first entry starts half the total height above the centre, and each
				// following entry starts 4 pixels below the previous one.
				int top = background.getMiddleY() - (totalHeight >> 1);
				for (int i = 0; i < items.length; i++) {
					if (i == 0)
						items[i].position(background.getMiddleX(), top, Graphics.HCENTER | Graphics.TOP);
					else
						items[i]
								.position(background.getMiddleX(), items[i - 1].getBottom() + 4, Graphics.HCENTER
										| Graphics.TOP);
					items[i].paint(g);
				}
			}

			public class ResultItemEntry extends SelectableItem {

				public RichText index; // 名称和唯一性
				public RichText text;

				public ResultItemEntry(ItemAttribute attr) {

					Font font = UiHelper.font16Style3;
					StringBuilder txt = new StringBuilder();
					// The header is the attribute's value with a FFFF00 colour code, followed by a
					// tag when the enabled flag is set.
					TextUtil.appendWithChar(txt, attr.value, '\u00a4', "FFFF00");
					txt.append(attr.enabled ? "[唯一]" : "");
					index = new RichText(font, txt.toString());
					index.baseColor = 0xa39480;

					font = UiHelper.font14Plain;
					text = new RichText(font, attr.text);
					text.baseColor = 0xffffff;

					// The height is both text blocks plus a 4-pixel gap; the body is anchored to
					// the bottom, so the gap lands between them.
					setBounds(posX, posY, width3, index.height3 + text.height3 + 4, anchor);
				}

				@Override
				public void paint(BitmapGraphics g) {
					index.position(getMiddleX(), getTop(), Graphics.HCENTER | Graphics.TOP);
					index.paint(g);

					text.position(getMiddleX(), getBottom(), Graphics.HCENTER | Graphics.BOTTOM);
					text.paint(g);
				}

			}
		}
	}

	/**
	 * Handles both server answers to packet 0xe1. The first byte selects the cost check (1) or the
	 * evolve result (2), and a second byte is the result code.
	 */
	public class EvolveReplyHandler implements NetReply {

		@Override
		public String getKey() {
			return String.valueOf(225); // 进化回复信息
		}

		@Override
		public void readData(ByteArrayInputStream buffer) {
			PlayerStats temp;
			try {
				DataInputStream input = new PrefixedDataInput(buffer);
				byte msgId = input.readByte();
				if (msgId == 1) { // 验证进化佣兵
					byte ret = input.readByte();
					// Code 0 is followed by the cost as an int. It is stored both in stage, which
					// feeds the confirm dialog, and in the label.
					if (ret == 0) {
						// 需求金币
						MaterialPanel materialPanel = EvolveScreen.this.materialPanel;
						MaterialPanel.MaterialTitle title = materialPanel.title;

						int cost = input.readInt();
						title.stage = cost;
						title.titleText.setValue(cost);

					} else {

						// Codes 1 to 4 share their tip texts with the matching codes of sub-id 2;
						// any other code shows a generic tip.
						switch (ret) {
						case 1:
							TipManager.getInstance().showTip(null, "进化佣兵异常");
							break;
						case 2:
							TipManager.getInstance().showTip(null, "佣兵数据异常");
							break;
						case 3:
							TipManager.getInstance().showTip(null, "不同种佣兵不可进行进化");
							break;
						case 4:
							TipManager.getInstance().showTip(null, "该佣兵进化次数已达上限");
							break;
						default:
							TipManager.getInstance().showTip(null, "未知异常");
							break;
						}

					}
				} else if (msgId == 2) { // 进化佣兵
					byte ret = input.readByte();
					switch (ret) {
					case 0: // 成功
						// The new mercenary is parsed field by field. The order must match the
						// sender exactly, because each read consumes bytes and one misplaced read
						// shifts every later field.
						temp = new PlayerStats();

						temp.id = input.readInt();
						// 新增佣兵的基础属性
						temp.maxHp = input.readInt();
						temp.name = input.readUTF();
						int valueCount = input.readByte();
						int[] values = new int[valueCount];

						for (int j = 0; j < valueCount; ++j) {
							values[j] = input.readInt();
						}
						temp.values = values;

						temp.minAtk = input.readInt();
						temp.maxAtk = input.readInt();
						temp.minDef = input.readInt();
						temp.maxDef = input.readInt();
						temp.minMag = input.readInt();
						temp.maxMag = input.readInt();

						temp.title = input.readUTF();
						int classId = ResourceHelper.professionNameToId(input.readUTF());
						temp.type = (byte) classId;
						temp.quality = (byte) input.readByte();
						temp.grade = (byte) input.readByte();
						temp.weight = input.readInt();
						temp.volume = input.readInt();

						temp.attack = input.readInt();
						temp.defense = input.readInt();
						temp.evasion = input.readInt();
						temp.accuracy = input.readInt();

						temp.baseStrength = input.readShort();
						temp.baseAgility = input.readShort();
						temp.baseVitality = input.readShort();
						temp.baseIntellect = input.readShort();
						temp.dexterity = input.readShort();
						temp.baseLuck = input.readShort();
						// 佣兵属性：意志
						temp.wisdom = input.readShort();
						// These arrive as ints and keep only their low 16 bits.
						temp.critBonus = (short) input.readInt();
						temp.fireRes = (short) input.readInt();
						temp.waterRes = (short) input.readInt();
						temp.windRes = (short) input.readInt();
						temp.earthRes = (short) input.readInt();
						temp.holyRes = (short) input.readInt();
						temp.darkRes = (short) input.readInt();
						temp.poisonRes = (short) input.readInt();
						temp.stunRes = (short) input.readInt();
						// Each id in this block is read and passed to copySkill, but the copies
						// are not added to temp.
						int byteCount = input.readByte();

						for (int j = 0; j < byteCount; ++j) {
							ItemAttribute visibleSkill = SkillInfo.copySkill(input.readShort());
							if (visibleSkill != null)
								visibleSkill.visible = true;
						}

						// Each owned skill carries its kind, value range and durability. The
						// durability byte is masked with 255, so a raw -56 becomes 200.
						int ownedCount = input.readByte();

						for (int j = 0; j < ownedCount; ++j) {
							ItemAttribute owned = SkillInfo.copySkill(input.readShort());
							owned.kind = input.readByte();
							owned.minValue = input.readInt();
							owned.maxValue = input.readInt();
							owned.durability = (short) (input.readByte() & 255);
							temp.skills.addElement(owned);
						}

						// The count here is a short. Skills whose group is 7, 8 or 9 are read but
						// left out of the list.
						int shortCount = input.readShort();

						int i;
						ItemAttribute skill;
						for (i = 0; i < shortCount; ++i) {
							skill = SkillInfo.copySkill(input.readShort());
							skill.kind = 1;
							if (skill.group != 7 && skill.group != 8 && skill.group != 9) {
								temp.skills.addElement(skill);
							}
						}

						// Indexes the skills collected so far by id, so the next block can update
						// them in place.
						Hashtable skillTable = new Hashtable();

						for (i = 0; i < temp.skills.size(); ++i) {
							skill = (ItemAttribute) temp.skills.elementAt(i);
							skillTable.put(String.valueOf(skill.id), skill);
						}

						byteCount = input.readByte();

						// Each entry adds kindDelta to an existing skill's kind or creates the
						// skill. A skill is appended only if indexOf does not find it already in
						// the list.
						for (i = 0; i < byteCount; ++i) {
							short skillId = input.readShort();
							byte kindDelta = input.readByte();
							byte durability = input.readByte();
							skill = (ItemAttribute) skillTable.get(String.valueOf(skillId));
							if (skill == null) {
								skill = SkillInfo.copySkill(skillId);
								skillTable.put(String.valueOf(skillId), skill);
							}

							skill.kind += kindDelta;
							skill.durability = (short) (durability & 255);
							if (temp.skills.indexOf(skill) == -1) {
								temp.skills.addElement(skill);
							}
						}

						shortCount = input.readShort();

						for (i = 0; i < shortCount; ++i) {
							short extraId = input.readShort();
							skill = SkillInfo.copySkill(extraId);
							skill.kind = 1;
							if (skill.group != 7 && skill.group != 8 && skill.group != 9) {
								temp.skills.addElement(skill);
							}

							skillTable.put(String.valueOf(extraId), skill);
						}

						temp.baseArmor = input.readShort();
						temp.baseResist = input.readShort();
						temp.baseCrit = input.readShort();
						temp.baseDodge = input.readShort();
						temp.baseSpeed = input.readShort();
						temp.baseHit = input.readShort();
						temp.level = (byte) input.readByte();
						temp.reqLevel = input.readInt();
						temp.reqStrength = input.readInt();
						temp.reqAgility = input.readInt();
						temp.reqIntellect = input.readInt();
						temp.refineLevel = input.readByte();
						Vector rewards = new Vector();
						// Signed byte count followed by int ids; any id for which copySkill
						// returns null is dropped from the rewards.
						byte length = input.readByte();
						GameActivity.log(">>>>>>>>>>>>>>>>>>>>>>>>>>length:" + length);
						for (i = 0; i < length; i++) {
							int skillId = input.readInt();
							GameActivity.log(">>>>>>>serical:" + skillId);
							ItemAttribute rewardItem = SkillInfo.copySkill(skillId);
							if (rewardItem != null) {
								rewards.add(rewardItem);
							}
						}

						// The screen is reset before the result is pushed, so the list and slots
						// reload with the changed roster while the dialog is shown.
						reset();

						ResourceHelper.resetState();
						ScreenManager.pushScreen(new ResultDialog(temp, rewards));
						break;
					case 1: // 异常情况
						TipManager.getInstance().showTip(null, "进化佣兵异常");
						break;
					case 2: // 佣兵数据异常
						TipManager.getInstance().showTip(null, "佣兵数据异常");
						break;
					case 3: // 不同种佣兵不可进行进化
						TipManager.getInstance().showTip(null, "不同种佣兵不可进行进化");
						break;
					case 4: // 该佣兵进化次数已达上限
						TipManager.getInstance().showTip(null, "该佣兵进化次数已达上限");
						break;
					case 5:// 金币不够
						// Code 5 opens the insufficient-funds screen instead of a tip.
						ScreenManager.pushScreen(new InsufficientFundsScreen(0));
						break;
					case 6: // 不同星阶佣兵不可进化
						TipManager.getInstance().showTip(null, "不同星阶的佣兵不可作为材料进化");
						break;
					case 7: // 进化失败
						TipManager.getInstance().showTip(null, "进化失败");
						break;
					case 8: // 佣兵身上还有未卸载的装备
						TipManager.getInstance().showTip(null, "佣兵身上还有未卸载的装备");
						break;
					case 9: // 新手教官不可进化
						TipManager.getInstance().showTip(null, "新手教官不可进化");
						break;
					case 10: // 佣兵身上还有未卸载的时装
						TipManager.getInstance().showTip(null, "佣兵身上还有未卸载的时装");
						break;
					default:
						TipManager.getInstance().showTip(null, "进化发生未知异常");
					}
				}

				input.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Runs after every reply, including failed parses, so the loading state opened for the
			// request is always closed.
			UiHelper.closeLoading();

		}
	}

}
