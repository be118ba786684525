/*
 * Runs the mercenary fusion screen: the player moves two mercenaries from a scrolling list into
 * two fusion slots and may pick a prop from an item list. Once both slots are filled, a packet 225
 * sub-command 0x03 asks the server for the cost, and confirming sends sub-command 0x04. The reply
 * handler registered under key 225 shows the cost or the fusion result. Loading is asynchronous:
 * SkillDataLoader fetches the mercenary list (command 151) and then one detail reply per
 * mercenary, while FusionListLoader fetches items (command 41) and keeps the props that match
 * recipe tools. paint sets done once both loaders report ready, and reset clears the slots and
 * starts both loaders again.
 */
package app.fusion.screen;

import HD.connect.EventConnect;
import HD.connect.PropShellConnect;
import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import app.character.ui.ItemDetailPanel;
import app.character.ui.ItemPanel;
import app.game.ScaledView;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.prop.ui.ButtonTray;
import app.prop.ui.SelectableItemPanel;
import app.reward.CharacterInfoScreen;
import app.reward.InfoScreen;
import app.reward.InsufficientFundsScreen;
import app.reward.ProgressScreen;
import app.reward.RepairInfoPanel;
import app.resources.ResourceHelper;
import app.screen.PanelScreen;
import app.sprite2.ProgressBar;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import app.util.TextUtil;
import game.effect.ScienceEffect;
import game.effect2.TipManager;
import game.mail.BaseStats;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import game.net.reply.BattleSetupReply;
import game.net.reply.ItemListReply;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.SkillInfo;
import game.ui.TextDocument;
import game.ui.UiHelper;
import game.unit.Unit;
import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.button.state.SwitchButton;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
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
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class FusionScreen2 extends Widget implements Screen {
	// Sub-command 0x03 asks the server for the fusion cost of the selected pair
	public static void sendFusionRequest(FusionScreen2 screen, BaseStats first,
			BaseStats second, Unit prop) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new PrefixedDataOutput(bytes);
			out.writeByte(0x03);
			out.writeInt(first.id);
			out.writeInt(second.id);

			// A missing prop is sent as 0, so the server sees the same three-int layout with or
			// without a prop.
			out.writeInt(prop == null ? 0 : prop.levelValue);
			try {
				// The bytes are taken from the buffer before the streams are closed; closing first
				// would not change the array, but sending must not depend on the close succeeding.
				byte[] data = bytes.toByteArray();
				GameMain.engineBridge.sendPacket((byte) 225, data);
				bytes.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ItemListPanel itemPanel;
	public MercenaryListPanel mercenaryPanel;
	public FusionSlotsPanel fusionPanel;

	/**
	 * Set in paint once both loaders have finished, read by finish(), and cleared by reset().
	 */
	public boolean done;
	public ButtonTray menu;
	public GameImage titleImage;
	public RichText hintLabel;
	/**
	 * FusionListTask reads these recipes to decide which props appear in the item list.
	 */
	public RecipeTable fusionRecords;
	public ScreenEventConnect eventConnect;
	public FusionListLoader mercenaryLoader;
	public SkillDataLoader skillLoader;

	/**
	 * The panels and fusionRecords are created before the two loaders, because the loaders' reply
	 * handlers write into the panel lists and read the recipes.
	 */
	public FusionScreen2(ScreenEventConnect eventConnect, int posX, int posY,
			int width, int height, int anchor) {
		this.eventConnect = eventConnect;
		this.posX = posX;
		this.posY = posY;
		this.width3 = width;
		this.height3 = height;
		this.anchor = anchor;
		this.titleImage = loadImage("screen_title_fusion_larger.png", 5);
		itemPanel = new ItemListPanel();
		// 296 by 328, the same size the item and slot panels give themselves.
		mercenaryPanel = new MercenaryListPanel(148 * 2, 164 * 2);
		fusionPanel = new FusionSlotsPanel();
		menu = new ButtonTray();
		menu.addButton(new ExplainMenuAction());
		menu.addButton(new FusionTableMenuAction());
		hintLabel = new RichText(UiHelper.font18Plain, "");
		hintLabel.baseColor = 0xffff00;
		fusionRecords = new RecipeTable();
		skillLoader = new SkillDataLoader();
		mercenaryLoader = new FusionListLoader();
		// Registered under key "225", so both the cost reply (0x03) and the fusion result (0x04)
		// come to this handler.
		NetReply fusionReply;
		GameMain.engineBridge.handlers.put((fusionReply = new FusionResultReply())
				.getKey(), fusionReply);
	}

	/**
	 * Reads one sub-command byte and dispatches on it: 0x03 carries the cost, 0x04 carries a
	 * status byte and, on success, a full mercenary record.
	 */
	public class FusionResultReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(225);
		}

		@Override
		public void readData(ByteArrayInputStream data) {
			try {
				DataInputStream in = new PrefixedDataInput(data);
				byte subCommand = in.readByte();
				if (subCommand == 0x03) {
					int cost = in.readInt();
					// The cost goes into amount as well as the label, because FusionButton passes
					// amount to the confirm dialog; until a reply arrives the dialog shows 0.
					FusionSlotsPanel.FusionNeedTitle needTitle = fusionPanel.needTitle;
					needTitle.amount = cost;
					needTitle.needIcon.setValue(cost);
				} else if (subCommand == 0x04) {
					switch (in.readByte()) {
					// Success: the fields must be read in exactly the server's write order, since
					// a single missing or extra read shifts every later field.
					case 0x00: {
						PlayerStats mercenary = new PlayerStats();
						mercenary.id = in.readInt();
						mercenary.maxHp = in.readInt();
						mercenary.name = in.readUTF();
						// The ability count is one byte, followed by that many ints.
						byte abilityCount = in.readByte();
						int[] abilities = new int[abilityCount];
						for (int i = 0; i < abilityCount; i++)
							abilities[i] = in.readInt();
						mercenary.values = abilities;
						mercenary.minAtk = in.readInt();
						mercenary.maxAtk = in.readInt();
						mercenary.minDef = in.readInt();
						mercenary.maxDef = in.readInt();
						mercenary.minMag = in.readInt();
						mercenary.maxMag = in.readInt();
						mercenary.title = in.readUTF();
						mercenary.type = ResourceHelper.professionNameToId(in.readUTF());
						mercenary.quality = in.readByte();
						mercenary.maxCount = in.readByte();
						mercenary.weight = in.readInt();
						mercenary.volume = in.readInt();
						mercenary.attack = in.readInt();
						mercenary.defense = in.readInt();
						mercenary.evasion = in.readInt();
						mercenary.accuracy = in.readInt();
						// These bonuses come as shorts, while the crit bonus and resistances below
						// arrive as ints and are cast to short, which keeps only the low 16 bits.
						mercenary.strength = in.readShort();
						mercenary.agility = in.readShort();
						mercenary.vitality = in.readShort();
						mercenary.intellect = in.readShort();
						mercenary.hpBonus = in.readShort();
						mercenary.mpBonus = in.readShort();
						mercenary.dodgeBonus = in.readShort();
						mercenary.critBonus = (short) in.readInt();
						mercenary.fireRes = (short) in.readInt();
						mercenary.waterRes = (short) in.readInt();
						mercenary.windRes = (short) in.readInt();
						mercenary.earthRes = (short) in.readInt();
						mercenary.holyRes = (short) in.readInt();
						mercenary.darkRes = (short) in.readInt();
						mercenary.poisonRes = (short) in.readInt();
						mercenary.stunRes = (short) in.readInt();
						// Learned skills only switch on visibility in the registry entry; ids the
						// registry does not know are skipped.
						byte learnedCount = in.readByte();
						for (int i = 0; i < learnedCount; i++) {
							ItemAttribute learned = SkillInfo.skillRegistry.getSkill(in.readShort());
							if (learned != null)
								learned.visible = true;
						}
						// Each owned skill carries kind, a min/max pair and a durability byte;
						// unlike the loop above, this loop does not null-check, so the registry
						// must know every id.
						byte ownedCount = in.readByte();
						for (int i = 0; i < ownedCount; i++) {
							ItemAttribute skill = SkillInfo.skillRegistry.getSkill(in.readShort());
							skill.kind = in.readByte();
							skill.minValue = in.readInt();
							skill.maxValue = in.readInt();
							// Masking keeps the byte unsigned: a wire byte of 0xC8 becomes 200,
							// not -56.
							skill.durability = (short) (in.readByte() & 0xff);
							mercenary.skills.addElement(skill);
						}
						// Innate skills are forced to kind 1; those in groups 7, 8 and 9 are still
						// read, which keeps the stream aligned, but they are not added to the
						// list.
						short innateCount = in.readShort();
						for (int i = 0; i < innateCount; i++) {
							ItemAttribute skill = SkillInfo.skillRegistry.getSkill(in.readShort());
							skill.kind = 1;
							if (skill.group != 7 && skill.group != 8 && skill.group != 9)
								mercenary.skills.addElement(skill);
						}
						// Indexes the collected skills by their id as a decimal string, so that
						// the bonus entries below can find a skill that is already present without
						// scanning the Vector.
						Hashtable skillMap = new Hashtable();
						for (int i = 0; i < mercenary.skills.size(); i++) {
							ItemAttribute skill = (ItemAttribute) mercenary.skills.elementAt(i);
							skillMap.put(String.valueOf(skill.id), skill);
						}
						// Each bonus adds its grade to the skill's kind and overwrites its
						// durability: an owned skill with kind 1 and a bonus of 2 ends at 3. A
						// skill not yet collected is taken from the registry, and indexOf keeps it
						// from being appended twice.
						byte bonusCount = in.readByte();
						for (int i = 0; i < bonusCount; i++) {
							short skillId = in.readShort();
							byte gradeBonus = in.readByte();
							byte slotByte = in.readByte();
							ItemAttribute skill = (ItemAttribute) skillMap.get(String.valueOf(skillId));
							if (skill == null) {
								skill = SkillInfo.skillRegistry.getSkill(skillId);
								skillMap.put(String.valueOf(skillId), skill);
							}
							skill.kind += gradeBonus;
							skill.durability = (short) (slotByte & 0xff);
							if (mercenary.skills.indexOf(skill) == -1)
								mercenary.skills.addElement(skill);
						}
						// The base stats, requirements and refine level close the record, after
						// the skill lists.
						mercenary.baseArmor = in.readShort();
						mercenary.baseResist = in.readShort();
						mercenary.baseCrit = in.readShort();
						mercenary.baseDodge = in.readShort();
						mercenary.baseSpeed = in.readShort();
						mercenary.baseHit = in.readShort();
						mercenary.level = in.readByte();
						mercenary.reqLevel = in.readInt();
						mercenary.reqStrength = in.readInt();
						mercenary.reqAgility = in.readInt();
						mercenary.reqIntellect = in.readInt();
						mercenary.refineLevel = in.readByte();
						// reset empties the slots and lists and reloads both from the server, so
						// the consumed mercenaries drop out; the new mercenary's card is then
						// shown on top.
						FusionScreen2.this.reset();
						ResourceHelper.resetState();
						ScreenManager.pushScreen(new MercenaryCardScreen(mercenary));
						break;
					}
					// Every non-zero status shows a tip, except 0x03, which opens the
					// insufficient-funds screen; 0x04 also resets the ResourceHelper state before
					// its tip.
					case 0x01:
						TipManager.getInstance().showTip(null, "融合佣兵异常");
						break;
					case 0x02:
						TipManager.getInstance().showTip(null, "佣兵数据异常");
						break;
					case 0x03:
						ScreenManager.pushScreen(new InsufficientFundsScreen(0));
						break;
					case 0x04:
						ResourceHelper.resetState();
						TipManager.getInstance().showTip(null, "融合失败，请按正确的配方融合");
						break;
					case 0x06:
						TipManager.getInstance().showTip(null, "新手教官不可融合");
						break;
					case 0x05:
						TipManager.getInstance().showTip(null, "佣兵身上还有未卸载的装备");
						break;
					default:
						TipManager.getInstance().showTip(null, "融合发生未知异常");
						break;
					}
				}
				// Reached only when parsing succeeds; on an exception the stream is left to the
				// catch block.
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Placed after the try/catch so the loading overlay closes even when parsing throws or
			// the sub-command is unknown.
			UiHelper.closeLoading();
		}
	}

	/**
	 * Shows the freshly fused mercenary's RepairInfoPanel centred on screen. A tap inside its item
	 * list opens the full InfoScreen, and a press that starts outside the card and is released
	 * outside the card closes it.
	 */
	public class MercenaryCardScreen extends Screen2 {
		public RepairInfoPanel card;
		public PlayerStats mercenary;
		public boolean moved;

		public MercenaryCardScreen(PlayerStats info) {
			this.mercenary = info;
			card = new RepairInfoPanel(info);
		}

		/**
		 * A press outside the card sets moved, and nothing clears it again, so after one such
		 * press any later release outside the card closes the screen.
		 */
		@Override
		public void onPointerPressed(int x, int y) {
			ScaledView itemList = card.itemList;
			if (itemList.contains(x, y))
				itemList.pressed = true;
			else if (!card.contains(x, y))
				moved = true;
		}

		@Override
		public void onPaint(BitmapGraphics graphics) {
			// Re-centred on every frame, so the card follows changes in screen size.
			card.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			card.paint(graphics);
		}

		@Override
		public void onPointerReleased(int x, int y) {
			// The info screen opens only if the press began in the item list and the release lands
			// there too; the pressed flag is cleared in every case.
			ScaledView itemList = card.itemList;
			if (itemList.pressed && itemList.contains(x, y))
				ScreenManager.pushScreen(new InfoScreen(mercenary));
			else if (moved) {
				if (!card.contains(x, y))
					ScreenManager.removeScreen(this);
			}
			itemList.pressed = false;
		}
	}

	/**
	 * Scrolling list of LockedMercenarySlot entries. A short tap puts the mercenary into the first
	 * empty fusion slot and locks its entry, while holding a press for longer than 750 ms opens
	 * its character details. A scroll bar is drawn beside the list whenever the list has entries.
	 */
	public class MercenaryListPanel extends Widget {
		public VerticalList list;
		public TransformedImageItem line;
		public TransformedImageItem title;
		public LockedMercenarySlot selected;
		public ProgressBar detailText;
		public GameImage frame;
		public long lastClickTime;

		public MercenaryListPanel(int width, int height) {
			setBounds(posX, posY, width, height, anchor);
			// 28 px shorter than the panel, leaving room for the title image and divider line
			// drawn at the bottom.
			list = new VerticalList(width3, height3 - 28);
			line = new TransformedImageItem(loadImage("line7.png", 5));
			title = new TransformedImageItem(loadImage("word_mercenary_list.png", 7));
			detailText = new ProgressBar(list.height3 - 24);
			// One frame image is built here and shared by every slot that MercenaryReplyHandler
			// creates.
			TiledBox frameBox = new TiledBox(loadImage("r.png", 5), list.width3 - 4, 36 * 2);
			frame = frameBox.image;
		}

		@Override
		public void paint(BitmapGraphics graphics) {
			list.position(getMiddleX(), getTop(), 17);
			list.paint(graphics);
			title.position(getLeft() + 24, getBottom(), 36);
			title.paint(graphics);
			TextUtil.placeAtTop(title, -4, line, getMiddleX(), 33);
			line.paint(graphics);
			// getFirstChild is only called when the list has entries.
			if (list.isEmpty() == false) {
				detailText.position(list.getRight() + 16, list.getMiddleY(), 3);
				detailText.layout(list.getTop(), list.getFirstChild().getTop(),
						list.content.contentHeight, list.height3, list.getScrollOffset());
				detailText.paint(graphics);
			}
			// A press held longer than 750 ms opens the mercenary's details
			if (System.currentTimeMillis() - lastClickTime > 750L) {
				LockedMercenarySlot current = selected;
				if (current != null && current.pressed) {
					ScreenManager.pushScreen(new CharacterInfoScreen(current.info.id));
					current.pressed = false;
					selected = null;
				}
			}
		}

		@Override
		public void pointerDragged(int x, int y) {
			list.pointerDragged(x, y);
			// Starting the bar while the content is being dragged makes the scroll indicator
			// follow the drag.
			if (list.content.dragging)
				detailText.start();
			// Once a drag passes the threshold, the pending press is cancelled, so scrolling
			// counts as neither a tap nor a long press.
			if (list.content.isBeyondDragThreshold(y)) {
				SelectableItem elem = selected;
				if (elem != null)
					elem.pressed = false;
			}
		}

		@Override
		public void pointerPressed(int x, int y) {
			if (list.contains(x, y)) {
				list.pointerPressed(x, y);
				// The cast holds because the only children added to this list are
				// LockedMercenarySlot instances.
				LockedMercenarySlot elem = (LockedMercenarySlot) list.content.findChildAt(
						x, y);
				if (elem != null) {
					lastClickTime = System.currentTimeMillis();
					selected = elem;
					elem.pressed = true;
				}
			}
		}

		@Override
		public void pointerReleased(int x, int y) {
			list.pointerReleased(x, y);
			LockedMercenarySlot elem = (LockedMercenarySlot) list.content.findChildAt(
					x, y);
			// The release must land on the same entry that was pressed, with its press still
			// pending and not consumed by a drag or a long press.
			if (elem != null && elem == selected && elem.pressed) {
				elem.pressed = false;
				SoundEffects.play(SoundEffects.SFX_OPEN, 1);
				// Nothing happens when both slots are taken or when this mercenary is already
				// locked in a slot, so one mercenary cannot fill both slots.
				if (!fusionPanel.allSlotsFilled() && !elem.locked) {
					BaseStats mercenary = elem.info;
					if (mercenary != null) {
						// Put the mercenary into the first empty fusion slot
						for (int i = 0; i < fusionPanel.slots.length; i++) {
							if (fusionPanel.slots[i].item == null) {
								fusionPanel.slots[i].setItem(mercenary);
								break;
							}
						}
						// The lock is what later lets FusionSlotsPanel find this entry again and
						// release it when the slot is emptied.
						elem.locked = true;
						// The cost is requested as soon as the second slot fills, using whatever
						// prop is currently chosen.
						if (fusionPanel.allSlotsFilled()) {
							BaseStats first = fusionPanel.slots[0].item;
							BaseStats second = fusionPanel.slots[1].item;
							Unit prop = fusionPanel.propSlot.getProp();
							sendFusionRequest(FusionScreen2.this, first, second, prop);
						}
					}
				}
			}
			lastClickTime = System.currentTimeMillis();
		}
	}

	/**
	 * List entry that draws a lock icon over its top-left corner while its mercenary is sitting in
	 * a fusion slot.
	 */
	public class LockedMercenarySlot extends ItemPanel {
		public boolean locked;
		public TransformedImageItem lockIcon;

		public LockedMercenarySlot(GameImage frame) {
			super(frame);
			lockIcon = new TransformedImageItem(loadImage("lock.png", 5));
		}

		@Override
		public void paint(BitmapGraphics graphics) {
			super.paint(graphics);
			if (locked) {
				lockIcon.position(getLeft() + 4, getTop() + 4, 20);
				lockIcon.paint(graphics);
			}
		}
	}

	/**
	 * Reads skill.dat and then drives the two-stage mercenary download. MercenaryListReply parses
	 * the summaries, sets pending and requests details for each mercenary. MercenaryReplyHandler
	 * counts the detail replies down and, at zero, fills the mercenary list and sets ready.
	 */
	public class SkillDataLoader {
		public int pending;
		public boolean ready;
		public Vector mercenaries;

		public SkillDataLoader() {
			mercenaries = new Vector();
			Hashtable skills = new Hashtable();
			try {
				InputStream fileStream = GameMain.openInputFile("skill.dat");
				DataInputStream dataStream = new PrefixedDataInput(fileStream);
				// The leading int of the file is read only to move past it.
				dataStream.readInt();
				short skillCount = dataStream.readShort();
				// Each skill record holds a short id, three bytes, a UTF string, a short cost, a
				// UTF text and a boolean, in that order.
				for (int skillIndex = 0; skillIndex < skillCount; skillIndex++) {
					ItemAttribute skill = new ItemAttribute();
					skill.id = dataStream.readShort();
					skill.rank = dataStream.readByte();
					skill.tier = dataStream.readByte();
					skill.group = dataStream.readByte();
					skill.value = dataStream.readUTF();
					skill.cost = dataStream.readShort();
					skill.text = dataStream.readUTF();
					skill.weight = 1;
					skill.enabled = dataStream.readBoolean();
					skills.put(String.valueOf(skill.id), skill);
				}
				dataStream.close();
			} catch (Exception fileParseError) {
				fileParseError.printStackTrace();
			}
			// The detail handler is registered before command 151 goes out, so it is already in
			// place when the detail replies that the list triggers come back.
			NetReply mercenaryReply = new MercenaryReplyHandler();
			GameMain.engineBridge.handlers.put(mercenaryReply.getKey(), mercenaryReply);
			try {
				NetReply listReply = new MercenaryListReply();
				GameMain.engineBridge.handlers.put(listReply.getKey(), listReply);
				GameMain.engineBridge.sendCommand((byte) 151);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public class MercenaryReplyHandler extends BattleSetupReply {
			@Override
			public void onBattleInfo(PlayerStats stats) {
				mercenaries.addElement(stats);
				// Starting from the pending value set by the list reply, the list is built on the
				// reply that brings the count to zero; with pending 3, the third reply builds it.
				// Slots are added in arrival order, and the handler then unregisters itself.
				if (--pending <= 0) {
					MercenaryListPanel panel = mercenaryPanel;
					Vector received = mercenaries;
					for (int i = 0; i < received.size(); i++) {
						PlayerStats mercenary = (PlayerStats) received.elementAt(i);
						ItemPanel slot = new LockedMercenarySlot(panel.frame);
						slot.bindItem(mercenary);
						panel.list.addChild(slot);
					}
					ready = true;
					GameMain.engineBridge.handlers.remove(getKey());
				}
			}
		}

		public class MercenaryListReply implements NetReply {
			@Override
			public String getKey() {
				return String.valueOf(151);
			}

			@Override
			public void readData(ByteArrayInputStream data) {
				try {
					DataInputStream in = new PrefixedDataInput(data);
					Vector listed = new Vector();
					// This first byte is overwritten by each entry's ability count; the loop is
					// bounded by pending, which is read next.
					byte count = in.readByte();
					// pending is set before any detail request goes out, so the countdown in
					// MercenaryReplyHandler starts from the full number.
					pending = in.readByte();
					for (int i = 0; i < pending; i++) {
						PlayerStats info = new PlayerStats();
						// A byte of 1 means locked; any other value means unlocked.
						info.locked = (in.readByte() == 1);
						info.id = in.readInt();
						info.maxHp = in.readInt();
						info.name = in.readUTF();
						info.level = in.readByte();
						info.refineLevel = in.readByte();
						info.type = ResourceHelper.professionNameToId(in.readUTF());
						info.quality = in.readByte();
						count = in.readByte();
						int[] abilities = new int[count];
						for (int j = 0; j < count; j++)
							abilities[j] = in.readInt();
						info.values = abilities;
						info.baseSpeed = in.readShort();
						info.baseHit = in.readShort();
						info.baseArmor = in.readShort();
						info.baseDodge = in.readShort();
						listed.addElement(info);
					}
					in.close();
					// With no mercenaries, no detail reply would ever arrive, so ready is set here
					// directly.
					if (pending > 0) {
						for (int i = 0; i < listed.size(); i++) {
							PlayerStats info = (PlayerStats) listed.elementAt(i);
							BattleSetupReply.sendRequest(info.id);
						}
					} else
						ready = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The list handler is one-shot: it is removed after its reply even when reading
				// fails.
				GameMain.engineBridge.handlers.remove(String.valueOf(151));
			}
		}
	}

	/**
	 * Registers FusionListTask and sends command 41; when the items have loaded, the task fills
	 * the item panel with props that match recipe tools.
	 */
	public class FusionListLoader {
		public FusionListTask task;
		public boolean loaded;

		public FusionListLoader() {
			task = new FusionListTask();
			GameMain.engineBridge.registerReply(task);
			try {
				GameMain.engineBridge.sendCommand((byte) 41);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class FusionListTask extends ItemListReply {
			@Override
			public void onLoaded() {
				// Collects one tool per distinct "mode&cost" key from the recipes; for example, a
				// tool with mode 2 and cost 50 gives the key "2&50".
				Hashtable toolsByKey = new Hashtable();
				for (int i = 0; i < fusionRecords.recipes.size(); i++) {
					FusionRecipe recipe = (FusionRecipe) fusionRecords.recipes.elementAt(i);
					if (recipe != null && recipe.tool != null) {
						String key = recipe.tool.mode + "&" + recipe.tool.cost;
						if (!toolsByKey.containsKey(key))
							toolsByKey.put(key, recipe.tool);
					}
				}
				Vector orderedUnits = new Vector();
				// Units in bucket index 5 are kept only when their own mode and cost form a key
				// that one of the recipe tools has, and they are kept in bucket order.
				Vector bucket = buckets[5];
				for (int i = 0; i < bucket.size(); i++) {
					Unit e = (Unit) bucket.elementAt(i);
					String key = e.mode + "&" + e.cost;
					if (toolsByKey.containsKey(key))
						orderedUnits.add(e);
				}
				for (int i = 0; i < orderedUnits.size(); i++) {
					Unit unit = (Unit) orderedUnits.elementAt(i);
					PropSlot item = new PropSlot();
					PropView view = new PropView(unit);
					view.setValue(true);
					item.propView = view;
					itemPanel.list.addChild(item);
				}
				FusionListLoader.this.loaded = true;
			}
		}
	}

	/**
	 * Returns the screen to its loading state: it clears done and the slot contents, the prop and
	 * the cost, and empties both lists. New loaders then send fresh requests, and paint sets done
	 * again when both have finished.
	 */
	public void reset() {
		done = false;
		eventConnect.reload();
		mercenaryPanel.list.removeAll();
		for (int i = 0; i < fusionPanel.slots.length; i++) {
			ItemCard slot = fusionPanel.slots[i];
			slot.clean();
		}
		fusionPanel.propSlot.propView = null;
		fusionPanel.needTitle.amount = 0;
		fusionPanel.needTitle.needIcon.setValue(0);
		itemPanel.list.children2.removeAllElements();
		skillLoader = new SkillDataLoader();
		mercenaryLoader = new FusionListLoader();
	}

	@Override
	public boolean finish() {
		return done;
	}

	/**
	 * Lays out every panel on each frame relative to the screen's own bounds, then checks whether
	 * loading has finished.
	 */
	@Override
	public void paint(BitmapGraphics graphics) {
		graphics.drawImageAnchored(titleImage, getLeft() + 128, getTop() + 54, 3);
		itemPanel.position(getRight() - 16, getTop() + 112, 24);
		itemPanel.paint(graphics);
		mercenaryPanel.position(getLeft() + 16, getTop() + 112, 20);
		mercenaryPanel.paint(graphics);
		fusionPanel.position(getMiddleX(), getTop() + 112, 17);
		fusionPanel.paint(graphics);
		menu.position(getRight() - 16, getTop() + 96, 40);
		menu.paint(graphics);
		hintLabel.position(getMiddleX() - 32, getTop() + 60, 33);
		hintLabel.paint(graphics);
		// The completion check depends on drawing: done becomes true only during a paint call
		// after both the mercenary details and the item list are ready.
		if (done == false && skillLoader != null && skillLoader.ready
				&& mercenaryLoader != null && mercenaryLoader.loaded)
			done = true;
	}

	/**
	 * Drags go to both lists whatever the position, so a scroll continues even when the finger
	 * leaves the panel.
	 */
	@Override
	public void pointerDragged(int x, int y) {
		itemPanel.list.pointerDragged(x, y);
		mercenaryPanel.pointerDragged(x, y);
	}

	/**
	 * Presses go only to the first panel that contains the point, with the item panel checked
	 * first.
	 */
	@Override
	public void pointerPressed(int x, int y) {
		if (itemPanel.contains(x, y)) {
			if (itemPanel.list.contains(x, y))
				itemPanel.list.pointerPressed(x, y);
		} else if (mercenaryPanel.contains(x, y))
			mercenaryPanel.pointerPressed(x, y);
		else if (menu.contains(x, y))
			menu.pointerPressed(x, y);
		else if (fusionPanel.contains(x, y))
			fusionPanel.pointerPressed(x, y);
	}

	/**
	 * Releases go to every panel, so each can clear its own pressed state even when the finger was
	 * lifted elsewhere.
	 */
	@Override
	public void pointerReleased(int x, int y) {
		itemPanel.list.pointerReleased(x, y);
		mercenaryPanel.pointerReleased(x, y);
		fusionPanel.pointerReleased(x, y);
		menu.pointerReleased(x, y);
	}

	/**
	 * Holds the two mercenary slots, the prop slot, the cost line and the fusion button, and turns
	 * taps on them into placing, removing or confirming a fusion.
	 */
	public class FusionSlotsPanel extends Widget {
		public ItemCard[] slots;
		public FusionNeedTitle needTitle;
		public ScienceEffect header;
		public FusionButton fusionButton;
		public PropSlot propSlot;

		public FusionSlotsPanel() {
			setBounds(posX, posY, 148 * 2, 164 * 2, anchor);
			TiledBox slotFrame = new TiledBox(loadImage("r.png", 5), 89, 112);
			GameImage slotImage = slotFrame.image;
			header = new ScienceEffect();
			slots = new ItemCard[2];
			for (int i = 0; i < slots.length; i++)
				slots[i] = new ItemCard(slotImage);
			needTitle = new FusionNeedTitle();
			fusionButton = new FusionButton();
			propSlot = new PropSlot();
		}

		/**
		 * Divider line with a title image above it and the cost label below it; amount holds the
		 * last cost received from the server.
		 */
		public class FusionNeedTitle extends Widget {
			public ItemIconView titleLine;
			public MoneyLabel needIcon;
			public int amount;

			public FusionNeedTitle() {
				titleLine = new ItemIconView(loadImage("line7.png", 5), 28 * 2);
				needIcon = new MoneyLabel(0);
				titleLine.topBadge = new TransformedImageItem(loadImage(
						"word_title_fusion_need.png", 7));
				titleLine.bottomBadge = needIcon;
				setBounds(posX, posY, titleLine.width3, titleLine.height3, anchor);
			}

			@Override
			public void paint(BitmapGraphics graphics) {
				titleLine.position(getMiddleX(), getMiddleY(), 3);
				titleLine.paint(graphics);
			}
		}

		/**
		 * Stops at the first empty slot; with both slots set it returns true.
		 */
		public boolean allSlotsFilled() {
			for (int i = 0; i < slots.length; i++) {
				ItemCard slot = slots[i];
				if (slot.item == null)
					return false;
			}
			return true;
		}

		@Override
		public void paint(BitmapGraphics graphics) {
			header.position(getMiddleX(), getTop() + 112, 3);
			header.paint(graphics);
			slots[0].position(getLeft() + 32, getTop(), 20);
			slots[0].paint(graphics);
			slots[1].position(getRight() - 32, getTop(), 24);
			slots[1].paint(graphics);
			propSlot.position(getMiddleX(), getTop() + 208, 33);
			propSlot.paint(graphics);
			needTitle.position(getMiddleX(), getTop() + 215, 17);
			needTitle.paint(graphics);
			fusionButton.position(getMiddleX(), getBottom() - 16, 33);
			fusionButton.paint(graphics);
		}

		/**
		 * Only one control is marked per press, in priority order: the fusion button, then the
		 * prop slot, then the first slot under the point.
		 */
		@Override
		public void pointerPressed(int x, int y) {
			if (fusionButton.buttonOn.contains(x, y)) {
				fusionButton.pressed = true;
				return;
			}
			if (propSlot.contains(x, y)) {
				propSlot.pressed = true;
				return;
			}
			for (int i = 0; i < slots.length; i++) {
				if (!slots[i].contains(x, y))
					continue;
				slots[i].pressed = true;
				break;
			}
		}

		/**
		 * Each action needs the same control to have been pressed and the release to land inside
		 * it; all pressed flags are cleared at the end.
		 */
		@Override
		public void pointerReleased(int x, int y) {
			if (fusionButton.pressed
					&& fusionButton.buttonOn.contains(x, y)) {
				fusionButton.action();
			} else if (propSlot.pressed && propSlot.contains(x, y)) {
				// Tapping the prop slot removes the chosen prop; the cost is requested again when
				// both slots are filled.
				propSlot.propView = null;
				if (allSlotsFilled())
					sendFusionRequest(FusionScreen2.this, slots[0].item, slots[1].item, null);
			} else {
				for (int i = 0; i < slots.length; i++) {
					if (slots[i].pressed && slots[i].contains(x, y)) {
						ItemCard slot = slots[i];
						if (slot.item != null) {
							// Unlock the mercenary in the list before emptying its slot
							BaseStats mercenary = slot.item;
							// The list entry is found by reference identity with the object held
							// in the slot, so only the entry that filled this slot is unlocked.
							for (int j = 0; j < mercenaryPanel.list.content.childCount(); j++) {
								LockedMercenarySlot elem = (LockedMercenarySlot) mercenaryPanel.list
										.getChild(j);
								if (elem.info == mercenary) {
									elem.locked = false;
									break;
								}
							}
							slots[i].clean();
						}
					}
					// In this branch every slot's pressed flag is cleared, including slots the
					// release did not touch.
					slots[i].pressed = false;
				}
			}
			fusionButton.pressed = false;
			propSlot.pressed = false;
		}
	}

	/**
	 * Fusion button that draws the "off" image shifted by 1 px while pressed and the "on" image
	 * otherwise, with the label placed on whichever is shown.
	 */
	public class FusionButton extends ActionButton {
		public TransformedImageItem buttonOn;
		public TransformedImageItem buttonOff;
		public TransformedImageItem label;

		public FusionButton() {
			buttonOn = new TransformedImageItem(loadImage("black_button_on.png", 5));
			buttonOff = new TransformedImageItem(loadImage("black_button_off.png", 5));
			label = new TransformedImageItem(loadImage("word_fusion.png", 7));
			setBounds(posX, posY, buttonOn.width3, buttonOn.height3, anchor);
		}

		@Override
		public void onLoaded() {
			buttonOn.onLoaded();
			buttonOff.onLoaded();
			label.onLoaded();
		}

		/**
		 * Both slots must be filled; otherwise a tip is shown. The dialog receives the chosen prop
		 * and needTitle.amount, which stays 0 until a cost reply arrives.
		 */
		@Override
		public void action() {
			SoundEffects.play(SoundEffects.SFX_OPEN, 1);
			BaseStats first = fusionPanel.slots[0].item;
			BaseStats second = fusionPanel.slots[1].item;
			if (first == null || second == null) {
				TipManager.getInstance().showTip(null, "请先选择用于融合的佣兵");
				return;
			} else
				ScreenManager.pushScreen(new FusionConfirmDialog(first, second,
						fusionPanel.propSlot.getProp(), fusionPanel.needTitle.amount));
		}

		/**
		 * Hit-testing uses the "on" image's area, and FusionSlotsPanel tests the same image
		 * directly.
		 */
		@Override
		public boolean contains(int px, int py) {
			return buttonOn.contains(px, py);
		}

		@Override
		public void paint(BitmapGraphics graphics) {
			if (pressed) {
				buttonOff.position(getMiddleX() + 1, getMiddleY() + 1, 3);
				buttonOff.paint(graphics);
				TextUtil.placeAtMiddleY(buttonOff, 3, label, buttonOff.getMiddleX() + 8, 3);
			} else {
				buttonOn.position(getMiddleX(), getMiddleY(), 3);
				buttonOn.paint(graphics);
				TextUtil.placeAtMiddleY(buttonOn, 3, label, buttonOn.getMiddleX() + 8, 3);
			}
			label.paint(graphics);
		}
	}

	/**
	 * Panel on the right that shows the props FusionListTask loaded, with its title and divider
	 * line drawn beneath the list.
	 */
	public class ItemListPanel extends Widget {
		public ItemListView list;
		public TransformedImageItem line;
		public TransformedImageItem title;

		public ItemListPanel() {
			setBounds(posX, posY, 148 * 2, 164 * 2, anchor);
			list = new ItemListView(getMiddleX(), getTop(), width3, height3 - 28, 17);
			line = new TransformedImageItem(loadImage("line7.png", 5));
			title = new TransformedImageItem(loadImage("word_item_list.png", 7));
		}

		public class ItemListView extends SelectableItemPanel {
			public ItemListView(int posX, int posY, int width, int height, int anchor) {
				super(posX, posY, width, height, anchor);
				columnGap = 8;
				rowGap = 12;
			}

			/**
			 * Picking a prop replaces the one in the prop slot. If both mercenaries are already
			 * placed, the cost is requested again so that the request carries the new prop's
			 * levelValue.
			 */
			@Override
			public void onItemSelected(PropShellConnect item) {
				SoundEffects.play(SoundEffects.SFX_OPEN, 1);
				if (item.getProp() != null) {
					PropView view = new PropView(item.getProp());
					view.selected = true;
					view.setValue(true);
					fusionPanel.propSlot.propView = view;
					if (fusionPanel.allSlotsFilled()) {
						BaseStats first = fusionPanel.slots[0].item;
						BaseStats second = fusionPanel.slots[1].item;
						Unit prop = fusionPanel.propSlot.getProp();
						sendFusionRequest(FusionScreen2.this, first, second, prop);
					}
				}
			}
		}

		@Override
		public void paint(BitmapGraphics graphics) {
			list.position(getMiddleX(), getTop(), 17);
			list.paint(graphics);
			title.position(getRight() - 24, getBottom(), 40);
			title.paint(graphics);
			TextUtil.placeAtTop(title, -4, line, getMiddleX(), 33);
			line.paint(graphics);
		}

		@Override
		public void pointerDragged(int x, int y) {
			list.pointerDragged(x, y);
		}

		@Override
		public void pointerPressed(int x, int y) {
			if (list.contains(x, y))
				list.pointerPressed(x, y);
		}

		@Override
		public void pointerReleased(int x, int y) {
			list.pointerReleased(x, y);
		}
	}

	public class ExplainMenuAction extends SwitchButton {
		public ExplainMenuAction() {
			label.setText("说明");
		}

		@Override
		public void action() {
			SoundEffects.play(SoundEffects.SFX_OPEN, 1);
			try {
				// Loads the help text section for mercenary fusion and turns its line breaks into
				// '$', the same separator getMessage places between lines.
				TextDocument doc = new TextDocument(GameMain.openInputFile("explain.dat"));
				String text = doc.getBracketSection("佣兵融合");
				text = doc.replaceLineBreaks(text, String.valueOf('$'));
				ScreenManager.pushScreen(new ItemDetailPanel(text, 480, 320));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public class FusionTableMenuAction extends SwitchButton {
		public FusionTableMenuAction() {
			label.setText("融合表");
		}

		/**
		 * Removes this screen, which requires eventConnect to be a Screen2, and opens the fusion
		 * table. The table's back action pushes a new FusionScreen instead of returning to this
		 * one.
		 */
		@Override
		public void action() {
			SoundEffects.play(SoundEffects.SFX_OPEN, 1);
			EventConnect quitNotification = new EventConnect() {
				@Override
				public void action() {
					ScreenManager.pushScreen(new FusionScreen(0));
				}
			};
			ScreenManager.removeScreen((Screen2) eventConnect);
			FusionPanel panel = new FusionPanel();
			panel.backAction = quitNotification;
			ScreenManager.pushScreen(panel);
		}
	}

	// Sub-command 0x04 performs the fusion
	public class FusionConfirmAction implements EventConnect {
		public BaseStats first;
		public BaseStats second;
		public Unit prop;

		public FusionConfirmAction(BaseStats first, BaseStats second, Unit prop) {
			this.first = first;
			this.second = second;
			this.prop = prop;
		}

		@Override
		public void action() {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new PrefixedDataOutput(bytes);
				out.writeByte(0x04);
				out.writeInt(first.id);
				out.writeInt(second.id);
				out.writeInt(prop == null ? 0 : prop.levelValue);
				try {
					byte[] data = bytes.toByteArray();
					GameMain.engineBridge.sendPacket((byte) 225, data);
					bytes.close();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Confirmation dialog that names both mercenaries in their profession colours, warns that
	 * equipment must be removed first, and shows the cost it was given.
	 */
	public class FusionConfirmDialog extends PanelScreen {
		public BaseStats first;
		public BaseStats second;
		public Unit prop;
		public int cost;

		public FusionConfirmDialog(BaseStats mercenary1, BaseStats mercenary2,
				Unit prop, int cost) {
			first = mercenary1;
			second = mercenary2;
			this.prop = prop;
			this.cost = cost;
			layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		}

		@Override
		public String getMessage() {
			return TextUtil.newStringBuffer("是否进行佣兵融合<").append(
					TextUtil.newStringBuilder('\u00a4')
							.append(ResourceHelper.getHexColorById(first.type))
							.toString()).append(first.name).append("\u00a4ffffff")
					.append("+").append("\u00a4" + ResourceHelper.getHexColorById(second.type))
					.append(second.name).append("\u00a4ffffff>").append("？").append('$')
					.append("\u00a4ff0000").append("融合前请先卸载佣兵的全部装备。")
					.append("\u00a4ffffff").append('$').append("消耗：").append('\u00a4')
					.append("FFD700").append(cost + " 金币").toString();
		}

		/**
		 * The dialog is removed before the progress screen is pushed; the progress screen's
		 * onFinish sends the fusion packet, and the result handler later closes the loading
		 * display.
		 */
		@Override
		public void confirm() {
			ScreenManager.removeScreen(this);
			ProgressScreen progress = new ProgressScreen("正在融合中...",
					GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			progress.onFinish = new FusionConfirmAction(first, second, prop);
			ScreenManager.pushScreen(progress);
		}

		@Override
		public void cancel() {
			ScreenManager.removeScreen(this);
		}
	}
}
