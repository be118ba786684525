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
	public static void sendFusionRequest(FusionScreen2 fusion1, BaseStats mercenary1,
			BaseStats mercenary2, Unit prop) {
		try {
			ByteArrayOutputStream byte_output1 = new ByteArrayOutputStream();
			DataOutputStream data_output1 = new PrefixedDataOutput(byte_output1);
			// Sub-command 0x03 only asks for the cost; 0x04 in FusionConfirmAction performs the
			// fusion with the same layout.
			data_output1.writeByte(0x03);
			data_output1.writeInt(mercenary1.id);
			data_output1.writeInt(mercenary2.id);

			// The payload is the sub-command byte, the two mercenary ids, then the prop's count,
			// or 0 when no prop is chosen. The server reads these in this order.
			data_output1.writeInt(prop == null ? 0 : prop.levelValue);
			try {
				byte[] data = byte_output1.toByteArray();
				GameMain.engineBridge.sendPacket((byte) 225, data);
				byte_output1.close();
				data_output1.close();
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

	public boolean done;
	public ButtonTray menu;
	public GameImage titleImage;
	public RichText hintLabel;
	public RecipeTable fusionRecords;
	public ScreenEventConnect eventConnect;
	public FusionListLoader mercenaryLoader;
	public SkillDataLoader skillLoader;

	public FusionScreen2(ScreenEventConnect eventConnect, int posX, int posY,
			int width, int height, int anchor) {
		this.eventConnect = eventConnect;
		this.posX = posX;
		this.posY = posY;
		this.width3 = width;
		this.height3 = height;
		this.anchor = anchor;
		// Building the screen registers the reply handler and both loaders, which send their list
		// requests straight away.
		this.titleImage = loadImage("screen_title_fusion_larger.png", 5);
		itemPanel = new ItemListPanel();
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
		NetReply fusionReply;
		// The handler is stored under the key "225", the same packet id that both requests use.
		// Cost replies (0x03) and fusion results (0x04) therefore all arrive in FusionResultReply,
		// and any earlier handler under that key is replaced.
		GameMain.engineBridge.handlers.put((fusionReply = new FusionResultReply())
				.getKey(), fusionReply);
	}

	public class FusionResultReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(225);
		}

		@Override
		public void readData(ByteArrayInputStream byte_input1) {
			try {
				DataInputStream data_input1 = new PrefixedDataInput(byte_input1);
				byte type1 = data_input1.readByte();
				// The reply's first byte echoes the sub-command of the request it answers.
				if (type1 == 0x03) {
					int amount1 = data_input1.readInt();
					FusionSlotsPanel.FusionNeedTitle needpanel = fusionPanel.needTitle;
					needpanel.amount = amount1;
					needpanel.needIcon.setValue(amount1);
				} else if (type1 == 0x04) {
					// A status byte follows the 0x04 sub-command. Only 0x00 carries a mercenary
					// record, and its fields must be read in exactly the server's order. One
					// misread field shifts every field after it.
					switch (data_input1.readByte()) {
					case 0x00: {
						PlayerStats mercenary1 = new PlayerStats();
						mercenary1.id = data_input1.readInt();
						mercenary1.maxHp = data_input1.readInt();
						mercenary1.name = data_input1.readUTF();
						// Counts read with readByte are signed, so at most 127 fit. A larger count
						// reads as negative, the array allocation throws, and the whole reply ends
						// in the catch below.
						byte abilityCount = data_input1.readByte();
						int[] abilities1 = new int[abilityCount];
						for (int i2 = 0; i2 < abilityCount; i2++)
							abilities1[i2] = data_input1.readInt();
						mercenary1.values = abilities1;
						mercenary1.minAtk = data_input1.readInt();
						mercenary1.maxAtk = data_input1.readInt();
						mercenary1.minDef = data_input1.readInt();
						mercenary1.maxDef = data_input1.readInt();
						mercenary1.minMag = data_input1.readInt();
						mercenary1.maxMag = data_input1.readInt();
						mercenary1.title = data_input1.readUTF();
						mercenary1.type = ResourceHelper.professionNameToId(data_input1.readUTF());
						mercenary1.quality = data_input1.readByte();
						mercenary1.maxCount = data_input1.readByte();
						mercenary1.weight = data_input1.readInt();
						mercenary1.volume = data_input1.readInt();
						mercenary1.attack = data_input1.readInt();
						mercenary1.defense = data_input1.readInt();
						mercenary1.evasion = data_input1.readInt();
						mercenary1.accuracy = data_input1.readInt();
						mercenary1.strength = data_input1.readShort();
						mercenary1.agility = data_input1.readShort();
						mercenary1.vitality = data_input1.readShort();
						mercenary1.intellect = data_input1.readShort();
						mercenary1.hpBonus = data_input1.readShort();
						mercenary1.mpBonus = data_input1.readShort();
						mercenary1.dodgeBonus = data_input1.readShort();
						// These nine stats arrive as ints but are stored as shorts. Values outside
						// -32768..32767 wrap instead of being clamped.
						mercenary1.critBonus = (short) data_input1.readInt();
						mercenary1.fireRes = (short) data_input1.readInt();
						mercenary1.waterRes = (short) data_input1.readInt();
						mercenary1.windRes = (short) data_input1.readInt();
						mercenary1.earthRes = (short) data_input1.readInt();
						mercenary1.holyRes = (short) data_input1.readInt();
						mercenary1.darkRes = (short) data_input1.readInt();
						mercenary1.poisonRes = (short) data_input1.readInt();
						mercenary1.stunRes = (short) data_input1.readInt();
						byte learnedCount = data_input1.readByte();
						for (int i2 = 0; i2 < learnedCount; i2++) {
							ItemAttribute learned = SkillInfo.skillRegistry.getSkill(data_input1.readShort());
							if (learned != null)
								learned.visible = true;
						}
						byte ownedCount = data_input1.readByte();
						for (int i2 = 0; i2 < ownedCount; i2++) {
							ItemAttribute skill1 = SkillInfo.skillRegistry.getSkill(data_input1.readShort());
							skill1.kind = data_input1.readByte();
							skill1.minValue = data_input1.readInt();
							skill1.maxValue = data_input1.readInt();
							// Masking with 0xff reads the slot as unsigned, 0..255, so a slot byte
							// of 0xC8 becomes 200 rather than -56.
							skill1.durability = (short) (data_input1.readByte() & 0xff);
							mercenary1.skills.addElement(skill1);
						}
						short innateCount = data_input1.readShort();
						for (int i2 = 0; i2 < innateCount; i2++) {
							ItemAttribute skill1 = SkillInfo.skillRegistry.getSkill(data_input1.readShort());
							skill1.kind = 1;
							// Innate skills are all set to grade 1, but those of type 7, 8 or 9
							// are left out of the skill list.
							if (skill1.group != 7 && skill1.group != 8 && skill1.group != 9)
								mercenary1.skills.addElement(skill1);
						}
						// The map is keyed by the skill id as a string, so bonus entries below
						// find skills already in the list and add to their grade.
						Hashtable skillMap = new Hashtable();
						for (int i2 = 0; i2 < mercenary1.skills.size(); i2++) {
							ItemAttribute skill1 = (ItemAttribute) mercenary1.skills.elementAt(i2);
							skillMap.put(String.valueOf(skill1.id), skill1);
						}
						byte bonusCount = data_input1.readByte();
						for (int i2 = 0; i2 < bonusCount; i2++) {
							short skillId = data_input1.readShort();
							byte gradeBonus = data_input1.readByte();
							byte slot1 = data_input1.readByte();
							ItemAttribute skill1 = (ItemAttribute) skillMap.get(String.valueOf(skillId));
							if (skill1 == null) {
								skill1 = SkillInfo.skillRegistry.getSkill(skillId);
								skillMap.put(String.valueOf(skillId), skill1);
							}
							// The bonus adds to the current grade instead of replacing it: an
							// owned skill at grade 2 with a bonus of 1 ends at grade 3.
							skill1.kind += gradeBonus;
							skill1.durability = (short) (slot1 & 0xff);
							// Append only skills not yet in the list, so a bonus on an owned skill
							// does not list it twice.
							if (mercenary1.skills.indexOf(skill1) == -1)
								mercenary1.skills.addElement(skill1);
						}
						mercenary1.baseArmor = data_input1.readShort();
						mercenary1.baseResist = data_input1.readShort();
						mercenary1.baseCrit = data_input1.readShort();
						mercenary1.baseDodge = data_input1.readShort();
						mercenary1.baseSpeed = data_input1.readShort();
						mercenary1.baseHit = data_input1.readShort();
						mercenary1.level = data_input1.readByte();
						mercenary1.reqLevel = data_input1.readInt();
						mercenary1.reqStrength = data_input1.readInt();
						mercenary1.reqAgility = data_input1.readInt();
						mercenary1.reqIntellect = data_input1.readInt();
						mercenary1.refineLevel = data_input1.readByte();
						// Reset clears both fusion slots and the prop, then reloads both lists
						// from the server before the result card is shown.
						FusionScreen2.this.reset();
						ResourceHelper.resetState();
						ScreenManager.pushScreen(new MercenaryCardScreen(mercenary1));
						break;
					}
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
				data_input1.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The loading indicator closes after every reply on this key, including replies that
			// failed to parse.
			UiHelper.closeLoading();
		}
	}

	public class MercenaryCardScreen extends Screen2 {
		public RepairInfoPanel card;
		public PlayerStats mercenary;
		public boolean moved;

		public MercenaryCardScreen(PlayerStats info1) {
			this.mercenary = info1;
			card = new RepairInfoPanel(info1);
		}

		@Override
		public void onPointerPressed(int screen_x1, int screen_y1) {
			// A press on the item list arms it. A press outside the card marks that a dismiss has
			// started.
			ScaledView itemList1 = card.itemList;
			if (itemList1.collideWish(screen_x1, screen_y1))
				itemList1.pressed = true;
			else if (!card.collideWish(screen_x1, screen_y1))
				moved = true;
		}

		@Override
		public void onPaint(BitmapGraphics graphics) {
			// The card is centred on the screen again on every paint, anchor 3.
			card.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			card.paint(graphics);
		}

		@Override
		public void onPointerReleased(int screen_x1, int screen_y1) {
			ScaledView itemList1 = card.itemList;
			// Details open only if the press and the release were both on the item list.
			if (itemList1.pressed && itemList1.collideWish(screen_x1, screen_y1))
				ScreenManager.pushScreen(new InfoScreen(mercenary));
			else if (moved) {
				// The card closes only when both the press and the release fall outside it.
				if (!card.collideWish(screen_x1, screen_y1))
					ScreenManager.removeScreen(this);
			}
			itemList1.pressed = false;
		}
	}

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
			// The list leaves 28 px at the bottom of the panel for the title and divider line.
			list = new VerticalList(width3, height3 - 28);
			line = new TransformedImageItem(loadImage("line7.png", 5));
			title = new TransformedImageItem(loadImage("word_mercenary_list.png", 7));
			detailText = new ProgressBar(list.height3 - 24);
			TiledBox frameimg = new TiledBox(loadImage("r.png", 5), list.width3 - 4, 36 * 2);
			frame = frameimg.image;
		}

		@Override
		public void paint(BitmapGraphics graphics) {
			list.position(getMiddleX(), getTop(), 17);
			list.paint(graphics);
			title.position(getLeft() + 24, getBottom(), 36);
			title.paint(graphics);
			TextUtil.placeAtTop(title, -4, line, getMiddleX(), 33);
			line.paint(graphics);
			if (list.okIcon() == false) {
				detailText.position(list.getRight() + 16, list.getMiddleY(), 3);
				detailText.layout(list.getTop(), list.sortBuckets().getTop(),
						list.content.contentHeight, list.height3, list.onUpdate());
				detailText.paint(graphics);
			}
			// A press held longer than 750 ms opens the mercenary's details
			if (System.currentTimeMillis() - lastClickTime > 750L) {
				LockedMercenarySlot selected1 = selected;
				if (selected1 != null && selected1.pressed) {
					ScreenManager.pushScreen(new CharacterInfoScreen(selected1.info.id));
					selected1.pressed = false;
					selected = null;
				}
			}
		}

		@Override
		public void pointerDragged(int screen_x1, int screen_y1) {
			list.pointerDragged(screen_x1, screen_y1);
			if (list.content.dragging)
				detailText.start();
			// Dragging past the threshold cancels the pending press, so scrolling never opens
			// details or places a mercenary.
			if (list.content.isBeyondDragThreshold(screen_y1)) {
				SelectableItem elem = selected;
				if (elem != null)
					elem.pressed = false;
			}
		}

		@Override
		public void pointerPressed(int screen_x1, int screen_y1) {
			if (list.collideWish(screen_x1, screen_y1)) {
				list.pointerPressed(screen_x1, screen_y1);
				LockedMercenarySlot elem = (LockedMercenarySlot) list.content.findChildAt(
						screen_x1, screen_y1);
				if (elem != null) {
					lastClickTime = System.currentTimeMillis();
					selected = elem;
					elem.pressed = true;
				}
			}
		}

		@Override
		public void pointerReleased(int screen_x1, int screen_y1) {
			list.pointerReleased(screen_x1, screen_y1);
			LockedMercenarySlot elem = (LockedMercenarySlot) list.content.findChildAt(
					screen_x1, screen_y1);
			// A tap counts only if press and release land on the same row.
			if (elem != null && elem == selected && elem.pressed) {
				elem.pressed = false;
				SoundEffects.play((byte) 4, 1);
				// Taps are ignored while both slots are full or when the mercenary already sits in
				// a slot, which keeps one mercenary out of both slots.
				if (!fusionPanel.allSlotsFilled() && !elem.locked) {
					BaseStats mercenary1 = elem.info;
					if (mercenary1 != null) {
						// Put the mercenary into the first empty fusion slot
						for (int i1 = 0; i1 < fusionPanel.slots.length; i1++) {
							if (fusionPanel.slots[i1].item == null) {
								fusionPanel.slots[i1].setItem(mercenary1);
								break;
							}
						}
						elem.locked = true;
						// The cost is requested as soon as the second slot fills, with whatever
						// prop is selected at that moment.
						if (fusionPanel.allSlotsFilled()) {
							BaseStats info1 = fusionPanel.slots[0].item;
							BaseStats info2 = fusionPanel.slots[1].item;
							Unit prop1 = fusionPanel.propSlot.getProp();
							sendFusionRequest(FusionScreen2.this, info1, info2, prop1);
						}
					}
				}
			}
			// The timer also restarts on release, so a leftover pressed flag cannot trigger the
			// long press straight away.
			lastClickTime = System.currentTimeMillis();
		}
	}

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
			// The lock marks a mercenary that currently sits in a fusion slot.
			if (locked) {
				lockIcon.position(getLeft() + 4, getTop() + 4, 20);
				lockIcon.paint(graphics);
			}
		}
	}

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
				// The leading int of skill.dat is skipped, and a short skill count follows. Each
				// record must be read field by field in file order.
				dataStream.readInt();
				short skillCount = dataStream.readShort();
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
			// Both handlers are registered before command 151 is sent, so a fast reply cannot
			// arrive unhandled.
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
			public void onBattleInfo(PlayerStats info1) {
				mercenaries.addElement(info1);
				// pending counts outstanding per-mercenary replies. The rows are built only when
				// the last one arrives, in arrival order, and then the handler unregisters itself.
				if (--pending <= 0) {
					MercenaryListPanel panel1 = mercenaryPanel;
					Vector list1 = mercenaries;
					for (int i1 = 0; i1 < list1.size(); i1++) {
						PlayerStats info2 = (PlayerStats) list1.elementAt(i1);
						ItemPanel slot = new LockedMercenarySlot(panel1.frame);
						slot.bindItem(info2);
						panel1.list.onBattleInfo(slot);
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
			public void readData(ByteArrayInputStream byte_input1) {
				try {
					DataInputStream data_input1 = new PrefixedDataInput(byte_input1);
					Vector list1 = new Vector();
					byte b1 = data_input1.readByte();
					// The count is a signed byte. At zero or below no per-mercenary requests are
					// sent and the loader is marked ready at once, because otherwise ready would
					// never be set.
					pending = data_input1.readByte();
					for (int i1 = 0; i1 < pending; i1++) {
						PlayerStats info = new PlayerStats();
						info.locked = (data_input1.readByte() == 1);
						info.id = data_input1.readInt();
						info.maxHp = data_input1.readInt();
						info.name = data_input1.readUTF();
						info.level = data_input1.readByte();
						info.refineLevel = data_input1.readByte();
						info.type = ResourceHelper.professionNameToId(data_input1.readUTF());
						info.quality = data_input1.readByte();
						b1 = data_input1.readByte();
						int[] abilities1 = new int[b1];
						for (int i2 = 0; i2 < b1; i2++)
							abilities1[i2] = data_input1.readInt();
						info.values = abilities1;
						info.baseSpeed = data_input1.readShort();
						info.baseHit = data_input1.readShort();
						info.baseArmor = data_input1.readShort();
						info.baseDodge = data_input1.readShort();
						list1.addElement(info);
					}
					data_input1.close();
					if (pending > 0) {
						for (int i3 = 0; i3 < list1.size(); i3++) {
							PlayerStats info1 = (PlayerStats) list1.elementAt(i3);
							// Each listed mercenary triggers its own request, and each answer
							// comes back through MercenaryReplyHandler.
							BattleSetupReply.sendRequest(info1.id);
						}
					} else
						ready = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				// This handler answers one list reply only; it is removed even when parsing fails.
				GameMain.engineBridge.handlers.remove(String.valueOf(151));
			}
		}
	}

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
				// The key joins mode and cost, for example mode 2 and cost 500 give "2&500". Only
				// the first tool seen for each key is kept.
				Hashtable modeCostMap1 = new Hashtable();
				for (int i1 = 0; i1 < fusionRecords.recipes.size(); i1++) {
					FusionRecipe record1 = (FusionRecipe) fusionRecords.recipes.elementAt(i1);
					if (record1 != null && record1.tool != null) {
						String key1 = (int) record1.tool.mode + "&" + record1.tool.cost;
						if (!modeCostMap1.containsKey(key1))
							modeCostMap1.put(key1, record1.tool);
					}
				}
				Vector orderedUnits = new Vector();
				// Only units in bucket 5 whose mode and cost match a recipe tool are offered as
				// fusion props.
				Vector nonFusion1 = buckets[5];
				for (int i2 = 0; i2 < nonFusion1.size(); i2++) {
					Unit e = (Unit) nonFusion1.elementAt(i2);
					String key2 = (int) e.mode + "&" + e.cost;
					if (modeCostMap1.containsKey(key2))
						orderedUnits.add(e);
				}
				for (int i3 = 0; i3 < orderedUnits.size(); i3++) {
					Unit prop1 = (Unit) orderedUnits.elementAt(i3);
					PropSlot item = new PropSlot();
					PropView prop2 = new PropView(prop1);
					prop2.setValue(true);
					item.propView = prop2;
					itemPanel.list.onBattleInfo((Widget) item);
				}
				FusionListLoader.this.loaded = true;
			}
		}
	}

	/**
	 * Reset sets done back to false and builds new loaders, which send their requests again, so
	 * finish() stays false until both lists have loaded anew.
	 */
	public void reset() {
		done = false;
		eventConnect.reload();
		mercenaryPanel.list.removeAll();
		for (int i1 = 0; i1 < fusionPanel.slots.length; i1++) {
			ItemCard slot = fusionPanel.slots[i1];
			slot.clean();
		}
		fusionPanel.propSlot.propView = null;
		// Clear the cost as well, so a new pair does not show the previous pair's price.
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
		// done latches true once both loaders have finished, and finish() reports that.
		if (done == false && skillLoader != null && skillLoader.ready
				&& mercenaryLoader != null && mercenaryLoader.loaded)
			done = true;
	}

	@Override
	public void pointerDragged(int screen_x1, int screen_y1) {
		itemPanel.list.pointerDragged(screen_x1, screen_y1);
		mercenaryPanel.pointerDragged(screen_x1, screen_y1);
	}

	@Override
	public void pointerPressed(int screen_x1, int screen_y1) {
		// Presses go to one panel only, checked in this order: item list, mercenary list, menu,
		// fusion slots.
		if (itemPanel.collideWish(screen_x1, screen_y1)) {
			if (itemPanel.list.collideWish(screen_x1, screen_y1))
				itemPanel.list.pointerPressed(screen_x1, screen_y1);
		} else if (mercenaryPanel.collideWish(screen_x1, screen_y1))
			mercenaryPanel.pointerPressed(screen_x1, screen_y1);
		else if (menu.collideWish(screen_x1, screen_y1))
			menu.pointerPressed(screen_x1, screen_y1);
		else if (fusionPanel.collideWish(screen_x1, screen_y1))
			fusionPanel.pointerPressed(screen_x1, screen_y1);
	}

	@Override
	public void pointerReleased(int screen_x1, int screen_y1) {
		// Releases go to every panel; each one acts only on parts it marked as pressed.
		itemPanel.list.pointerReleased(screen_x1, screen_y1);
		mercenaryPanel.pointerReleased(screen_x1, screen_y1);
		fusionPanel.pointerReleased(screen_x1, screen_y1);
		menu.pointerReleased(screen_x1, screen_y1);
	}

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
			for (int i1 = 0; i1 < slots.length; i1++)
				slots[i1] = new ItemCard(slotImage);
			needTitle = new FusionNeedTitle();
			fusionButton = new FusionButton();
			propSlot = new PropSlot();
		}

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
		 * True only when both slots hold a mercenary; an empty slot array would also count as
		 * full.
		 */
		public boolean allSlotsFilled() {
			for (int i1 = 0; i1 < slots.length; i1++) {
				ItemCard slot = slots[i1];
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

		@Override
		public void pointerPressed(int screen_x1, int screen_y1) {
			// Press priority is the fusion button, then the prop slot, then the first fusion slot
			// hit.
			if (fusionButton.buttonOn.collideWish(screen_x1, screen_y1)) {
				fusionButton.pressed = true;
				return;
			}
			if (propSlot.collideWish(screen_x1, screen_y1)) {
				propSlot.pressed = true;
				return;
			}
			for (int i1 = 0; i1 < slots.length; i1++) {
				if (!slots[i1].collideWish(screen_x1, screen_y1))
					continue;
				slots[i1].pressed = true;
				break;
			}
		}

		@Override
		public void pointerReleased(int screen_x1, int screen_y1) {
			if (fusionButton.pressed
					&& fusionButton.buttonOn.collideWish(screen_x1, screen_y1)) {
				fusionButton.action();
			} else if (propSlot.pressed && propSlot.collideWish(screen_x1, screen_y1)) {
				// Tapping the prop slot removes the chosen prop; the cost is requested again when
				// both slots are filled.
				propSlot.propView = null;
				if (allSlotsFilled())
					sendFusionRequest(FusionScreen2.this, slots[0].item, slots[1].item, null);
			} else {
				for (int i1 = 0; i1 < slots.length; i1++) {
					if (slots[i1].pressed && slots[i1].collideWish(screen_x1, screen_y1)) {
						ItemCard slot = slots[i1];
						if (slot.item != null) {
							// Unlock the mercenary in the list before emptying its slot
							BaseStats info1 = slot.item;
							for (int i2 = 0; i2 < mercenaryPanel.list.content.childCount(); i2++) {
								LockedMercenarySlot elem = (LockedMercenarySlot) mercenaryPanel.list
										.getChild(i2);
								// Identity comparison works because the slot was filled with the
								// very BaseStats object held by this list row.
								if (elem.info == info1) {
									elem.locked = false;
									break;
								}
							}
							slots[i1].clean();
						}
					}
					// Every slot's pressed flag is cleared on each release, whether or not that
					// slot was hit.
					slots[i1].pressed = false;
				}
			}
			fusionButton.pressed = false;
			propSlot.pressed = false;
		}
	}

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

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			BaseStats info1 = fusionPanel.slots[0].item;
			BaseStats info2 = fusionPanel.slots[1].item;
			if (info1 == null || info2 == null) {
				TipManager.getInstance().showTip(null, "请先选择用于融合的佣兵");
				return;
			} else
				ScreenManager.pushScreen(new FusionConfirmDialog(info1, info2,
						fusionPanel.propSlot.getProp(), fusionPanel.needTitle.amount));
		}

		@Override
		public boolean collideWish(int px, int py) {
			return buttonOn.collideWish(px, py);
		}

		@Override
		public void paint(BitmapGraphics graphics) {
			// The pressed look uses the off image moved down and right by 1 px.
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

			@Override
			public void onItemSelected(PropShellConnect item) {
				SoundEffects.play((byte) 4, 1);
				// Choosing an item replaces any earlier prop, and the cost is requested again only
				// when both slots are filled.
				if (item.getProp() != null) {
					PropView prop1 = new PropView(item.getProp());
					prop1.selected = true;
					prop1.setValue(true);
					fusionPanel.propSlot.propView = prop1;
					if (fusionPanel.allSlotsFilled()) {
						BaseStats info1 = fusionPanel.slots[0].item;
						BaseStats info2 = fusionPanel.slots[1].item;
						Unit prop2 = fusionPanel.propSlot.getProp();
						sendFusionRequest(FusionScreen2.this, info1, info2, prop2);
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
		public void pointerDragged(int screen_x1, int screen_y1) {
			list.pointerDragged(screen_x1, screen_y1);
		}

		@Override
		public void pointerPressed(int screen_x1, int screen_y1) {
			if (list.collideWish(screen_x1, screen_y1))
				list.pointerPressed(screen_x1, screen_y1);
		}

		@Override
		public void pointerReleased(int screen_x1, int screen_y1) {
			list.pointerReleased(screen_x1, screen_y1);
		}
	}

	public class ExplainMenuAction extends SwitchButton {
		public ExplainMenuAction() {
			label.setText("说明");
		}

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			try {
				TextDocument doc = new TextDocument(GameMain.openInputFile("explain.dat"));
				String text_content = doc.getBracketSection("佣兵融合");
				// '$' marks a line break in this text, the same marker used in the dialog title.
				text_content = doc.replaceLineBreaks(text_content, String.valueOf('$'));
				ScreenManager.pushScreen(new ItemDetailPanel(text_content, 480, 320));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public class FusionTableMenuAction extends SwitchButton {
		public FusionTableMenuAction() {
			label.setText("融合表");
		}

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			EventConnect quitNotification = new EventConnect() {
				@Override
				public void action() {
					ScreenManager.pushScreen(new FusionScreen(0));
				}
			};
			// eventConnect must also be a Screen2 or this cast throws. The screen is removed
			// before the table is shown, and the back action opens a new FusionScreen instead of
			// returning here.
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
				ByteArrayOutputStream byte_output1 = new ByteArrayOutputStream();
				DataOutputStream data_output1 = new PrefixedDataOutput(byte_output1);
				data_output1.writeByte(0x04);
				data_output1.writeInt(first.id);
				data_output1.writeInt(second.id);
				data_output1.writeInt(prop == null ? 0 : prop.levelValue);
				try {
					byte[] data = byte_output1.toByteArray();
					GameMain.engineBridge.sendPacket((byte) 225, data);
					byte_output1.close();
					data_output1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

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
		public String getTitleY() {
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

		@Override
		public void okIcon() {
			// The dialog closes first; the fusion packet is sent by the progress screen's onFinish
			// action, not here.
			ScreenManager.removeScreen(this);
			ProgressScreen scene1 = new ProgressScreen("正在融合中...",
					GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			scene1.onFinish = new FusionConfirmAction(first, second, prop);
			ScreenManager.pushScreen(scene1);
		}

		@Override
		public void closeIcon() {
			ScreenManager.removeScreen(this);
		}
	}
}
