/*
 * Drives an equipment-enhancement screen: the player picks a piece of equipment, a preview from
 * the server fills in the material slots and two result panels, and pressing the enhance button
 * sends the request and handles its result. On construction the screen registers two network reply
 * handlers and asks for the item list, and it ignores input until that list arrives. Two maps of
 * the loaded items are shared by the nested panels: one keyed by id and one holding the candidates
 * the server allows. All requests are sub-typed packets 124, and answers come back through
 * EnhanceReply, which updates the panels in place.
 */
package app.screen.furnace.events;

import HD.connect.EventConnect;
import HD.screen.connect.MiniPackEventConnect;
import HD.screen.connect.Screen;

import app.game.ModalPanel;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.iteminfo.connect.ItemInfoInspectRequest;
import app.loading.GameMain;
import app.prop.ui.IconButton;
import app.reward.InsufficientFundsScreen;
import app.resources.ResourceHelper;
import app.sprite2.ProgressBar;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import app.character.ui.DescribePanel;
import app.character.ui.MiniPackDialog;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;
import game.effect.BoomEffect;
import game.effect.ScienceEffect;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.net.reply.ItemListReply;
import game.newhand.ArrowAnimation;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.ShapeWidget;
import ui.frame.TiledFrame;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.pager.SelectableItem;
import ui.tiles.TiledBar;
import ui.tiles.TiledBox;
import ui.widget.MoneyLabel;

import netPack.NetReply;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Root widget of the enhancement screen. It owns the shared item tables and the single
 * EnhanceLayout, and it forwards pointer events to that layout only after the item list has
 * loaded.
 */
public class EnhanceScreen extends Widget implements Screen {
	/**
	 * One-shot callback, set by EnhanceLayout only when the furnace already holds equipment.
	 * RefreshPropListTask runs it once after the list loads and then nulls it.
	 */
	public EventConnect refreshListener;
	/**
	 * Source of the preselected equipment through furnaceData; the equipment picker also writes
	 * the newly chosen equipment back into it.
	 */
	public FurnaceScreen enhanceData;
	/**
	 * Loaded items keyed by String.valueOf(levelValue). It is rebuilt by each list load, and an id
	 * seen twice keeps the later entry.
	 */
	public Hashtable propMap;
	/**
	 * Items the server reported as candidates for the make-material slot. Reply 4 with status 0
	 * refills it, taking only ids that are present in propMap.
	 */
	public Vector propList;
	public GameImage background;
	public EnhanceLayout layout;
	/**
	 * While this is non-null, all three pointer handlers return at once, so input stays blocked.
	 * It is cleared when the item list loads, or straight away if sending the list command throws.
	 */
	public LoadingAnimation popup;

	/**
	 * The order of steps matters. enhanceData has to be set before EnhanceLayout is built, because
	 * that constructor reads furnaceData, and both reply handlers are registered before command 41
	 * is sent so that the answer finds them.
	 */
	public EnhanceScreen(FurnaceScreen furnace, int x, int y, int width, int height, int anchor) {
		super();
		posX = x;
		posY = y;
		width3 = width;
		height3 = height;
		this.anchor = anchor;
		enhanceData = furnace;
		// EnhanceReply answers every packet-124 request made anywhere on this screen.
		NetReply reply = new EnhanceReply();
		GameMain.engineBridge.handlers.put(reply.getKey(), reply);
		propMap = new Hashtable();
		propList = new Vector();
		background = loadImage("screen_title_advanced_larger.png", 5);
		layout = new EnhanceLayout();
		popup = new LoadingAnimation();
		NetReply refreshReply = new RefreshPropListTask();
		GameMain.engineBridge.handlers.put(refreshReply.getKey(), refreshReply);

		try {
			// If the list command fails, popup is nulled so that input is not blocked forever
			// waiting for a reply that will not come.
			GameMain.engineBridge.sendCommand((byte)41);
		} catch (Exception e) {
			e.printStackTrace();
			popup = null;
		}

	}

	/**
	 * The layout is positioned again on every frame, relative to this widget's centre and top,
	 * before it is painted.
	 */
	public void paint(BitmapGraphics g) {
		g.drawImageAnchored(background, getLeft() + 128, getTop() + 54, 3);
		layout.position(getMiddleX(), getTop() + 116, 17);
		layout.paint(g);
		if (popup != null) {
			popup.paint(g);
		}

	}

	public void pointerDragged(int x, int y) {
		if (popup != null) {
			return;
		}
		layout.pointerDragged(x, y);
	}

	public void pointerPressed(int x, int y) {
		if (popup != null) {
			return;
		}
		if (layout.contains(x, y)) {
			layout.pointerPressed(x, y);
		}
	}

	public void pointerReleased(int x, int y) {
		if (popup != null) {
			return;
		}
		layout.pointerReleased(x, y);
	}

	/**
	 * Always returns true.
	 */
	public boolean finish() {
		return true;
	}

	/**
	 * Full-screen popup that shows the item produced by a successful enhancement. It asks for the
	 * item list again and then finds the item whose levelValue equals propId. Until that item is
	 * found, detailImage stays null, and painting and input do nothing.
	 */
	public class EnhanceDetailPopup extends Screen2 {
		public int propId;
		public TransformedImageItem frame;
		public ShapeWidget shade;
		public ShapeWidget valueBox;
		public RichText propInfo;
		public TransformedImageItem detailImage;
		/**
		 * Set when a press lands outside the frame. The popup closes only if the release is also
		 * outside the frame.
		 */
		public boolean dismissArmed;
		public BoomEffect statsView;
		public TransformedImageItem cover;

		/**
		 * Registers a list reply bound to propId, sends the same list command as the screen, and
		 * shows the loading indicator, which onLoaded closes.
		 */
		public EnhanceDetailPopup(int propId) {
			super();
			this.propId = propId;
			TiledBox box = new TiledBox(ImageCache.acquireImage("rect5.png", 5), 320, 200);
			frame = new TransformedImageItem(box.image);
			statsView = new BoomEffect();
			cover = new TransformedImageItem(ImageCache.acquireImage("get_prop_title.png", 5));
			shade = new ShapeWidget(64, 64, -1308622848);
			NetReply reply = new LoadPropListTask(propId);
			GameMain.engineBridge.handlers.put(reply.getKey(), reply);

			try {
				GameMain.engineBridge.sendCommand((byte)41);
			} catch (Exception e) {
				e.printStackTrace();
			}

			UiHelper.showLoading();
		}

		/**
		 * A press on the item image marks it pressed. A press elsewhere inside the frame clears
		 * the dismiss flag.
		 */
		public void onPointerPressed(int x, int y) {
			if (detailImage == null) {
				return;
			} else {
				dismissArmed = false;
				if (detailImage.contains(x, y)) {
					detailImage.pressed = true;
				} else if (!frame.contains(x, y)) {
					dismissArmed = true;
				}

			}
		}

		/**
		 * Press and release on the image open the item-info screen for propId, while press and
		 * release outside the frame remove this popup. Both flags are reset whatever happens, so a
		 * gesture that starts in one place and ends in another does nothing.
		 */
		public void onPointerReleased(int x, int y) {
			if (detailImage == null) {
				return;
			}
			if (detailImage.pressed && detailImage.contains(x, y)) {
				ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoInspectRequest(propId)));
			} else if (dismissArmed && !frame.contains(x, y)) {
				ScreenManager.removeScreen(this);
			}
			detailImage.pressed = false;
			dismissArmed = false;
		}

		/**
		 * Layers are built outward from the centred frame: title, shade box with a border, the
		 * effect behind the item image, then the name box near the bottom edge of the frame.
		 */
		public void onPaint(BitmapGraphics g) {
			if (detailImage == null) {
				return;
			}
			frame.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			frame.paint(g);
			cover.position(frame.getMiddleX(), frame.getTop() + 16, 17);
			cover.paint(g);
			shade.position(frame.getMiddleX(), frame.getMiddleY() + 8, 3);
			shade.paint(g);
			g.setColor(16777215);
			g.strokeRect(shade.getLeft(), shade.getTop(), shade.width3, shade.height3);
			detailImage.position(shade.getMiddleX(), shade.getMiddleY(), 3);
			statsView.position(detailImage.getMiddleX(), detailImage.getMiddleY(), 3);
			statsView.paint(g);
			detailImage.paint(g);
			valueBox.position(detailImage.getMiddleX(), frame.getBottom() - 16, 33);
			valueBox.paint(g);
			propInfo.position(valueBox.getMiddleX(), valueBox.getMiddleY(), 3);
			propInfo.paint(g);
		}

		/**
		 * Item-list reply used by the popup. Besides rebuilding the screen's propMap, it displays
		 * the entry whose id matches the new item.
		 */
		public class LoadPropListTask extends ItemListReply {
			public int propId;

			public LoadPropListTask(int propId) {
				super();
				this.propId = propId;
			}

			/**
			 * Same filtering as RefreshPropListTask. Every entry of the first bucket is kept, plus
			 * entries of the second bucket whose kind is below 20.
			 */
			public void onLoaded() {
				UiHelper.closeLoading();
				propMap.clear();

				Vector first = buckets[0];
				Vector second = buckets[1];

				int i;
				UnitData prop;
				for (i = 0; i < first.size(); ++i) {
					prop = (UnitData) first.elementAt(i);
					// If the id appears in both buckets, showProp runs twice and the second entry
					// replaces what the first displayed.
					propMap.put(String.valueOf(prop.levelValue), prop);
					if (prop.levelValue == propId) {
						showProp(prop);
					}
				}

				// only entries of a kind below 20 are offered from the second list
				for (i = 0; i < second.size(); ++i) {
					prop = (UnitData) second.elementAt(i);
					if (prop.kind < 20) {
						propMap.put(String.valueOf(prop.levelValue), prop);
						if (prop.levelValue == propId) {
							showProp(prop);
						}
					}
				}

			}
		}

		/**
		 * Building the name text, its box and the image here is what makes onPaint and the pointer
		 * handlers start working, since all three wait for detailImage.
		 */
		public void showProp(UnitData prop) {
			prop.updateImage();
			propInfo = new RichText(UiHelper.font18Plain, prop.name);
			propInfo.effectMode = 3;
			propInfo.baseColor = ResourceHelper.getColorByQuality(prop.mode, prop.rank2);
			propInfo.textColor = 16777215;
			// The box is sized from the text. A name 100 wide and 20 high gives a 164 by 28 box.
			valueBox = new ShapeWidget(propInfo.width3 + 64, propInfo.height3 + 8, 1711276032);
			valueBox.shape = 1;
			detailImage = new TransformedImageItem(prop.image);
			statsView.playing = true;
		}
	}

	/**
	 * Holds the enhance button, the value returned by the preview and a status line. canUpgrade
	 * and descLabel are set by the preview reply.
	 */
	public class StonePanel extends Widget {
		public RichText descLabel;
		public MoneyLabel gaugeBar;
		/**
		 * Comes from the preview reply. When true, the button first asks whether the material's
		 * attribute should overwrite the equipment's.
		 */
		public boolean canUpgrade;
		public EnhanceButton button;

		public StonePanel() {
			super();
			setBounds(posX, posY, 288, 72, anchor);
			button = new EnhanceButton();
			gaugeBar = new MoneyLabel(0);
		}

		/**
		 * The status text is chosen again on every frame from the current slots, so it follows
		 * slot changes without a reply. It is drawn only after a preview has created descLabel.
		 */
		public void paint(BitmapGraphics g) {
			button.position(getMiddleX() - 16, getBottom(), 40);
			button.paint(g);
			gaugeBar.position(getMiddleX() + 16, button.getMiddleY() - 4, 36);
			gaugeBar.paint(g);
			if (descLabel != null) {
				if (layout.equipPanel.materialList.makeMaterial.getProp() != null && layout.equipPanel.materialList.aidMaterial.getProp() != null) {
					Unit equip = layout.equipPanel.selectedProp();
					// The threshold is strict. For example, maxLevel 89 gives the can-enhance text
					// and 90 gives the limit-reached text; a null selection also gives the limit
					// text.
					if (equip != null && equip.maxLevel < 90) {
						descLabel.setText("可以强化！！");
						descLabel.baseColor = 65280;
					} else {
						descLabel.setText("已达上限！！");
						descLabel.baseColor = 16736512;
					}
				} else {
					descLabel.setText("材料不足！！");
					descLabel.baseColor = 16711680;
				}

				descLabel.position(gaugeBar.getLeft(), button.getMiddleY() + 4, 20);
				descLabel.paint(g);
			}

		}

		public void pointerPressed(int x, int y) {
			if (button.contains(x, y)) {
				button.pressed = true;
			}

		}

		public void pointerReleased(int x, int y) {
			if (button.pressed && button.contains(x, y)) {
				button.action();
			}

			button.pressed = false;
		}

		public class EnhanceButton extends IconButton {
			public ScienceEffect icon = new ScienceEffect();

			public EnhanceButton() {
				super();
			}

			/**
			 * Checks run in order: equipment first, then both materials. Only when all three are
			 * present does it either open the overwrite question or send the request straight
			 * away.
			 */
			public void action() {
				SoundEffects.play((byte)4, 1);
				Unit equip = layout.equipPanel.selectedProp();
				Unit makeProp = layout.equipPanel.materialList.makeMaterial.getProp();
				Unit aidProp = layout.equipPanel.materialList.aidMaterial.getProp();
				if (equip == null) {
					TipManager.getInstance().showTip(null, "请先确定需强化的装备！");
				} else if (makeProp == null || aidProp == null) {
					TipManager.getInstance().showTip(null, "材料不足！");
				} else if (canUpgrade) {
					// Passes the three levelValue ids to the confirmation screen, which sends the
					// request with its own flag.
					ScreenManager.pushScreen(new OverwriteAttrPanel(equip.levelValue, makeProp.levelValue, aidProp.levelValue));
				} else {
					UiHelper.showLoading();
					try {
						// Request layout: sub-type byte 6, the equipment id, the make-material id
						// and the aid-material id as ints, then a boolean that is false here,
						// meaning no overwrite.
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						DataOutputStream output = new PrefixedDataOutput(buffer);
						output.writeByte(6);
						output.writeInt(equip.levelValue);
						output.writeInt(makeProp.levelValue);
						output.writeInt(aidProp.levelValue);
						output.writeBoolean(false);
						try {
							byte[] data = buffer.toByteArray();
							GameMain.engineBridge.sendPacket((byte) 124, data);
							buffer.close();
							output.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			public GameImage createIcon() {
				return loadImage("function_icon_advanced.png", 5);
			}

			public void paint(BitmapGraphics g) {
				icon.position(getMiddleX() - 32, getMiddleY(), 3);
				icon.paint(g);
				super.paint(g);
			}
		}
	}

	/**
	 * Scrollable help panel. Its text is loaded once from a data file, and a scroll gauge appears
	 * only when the text is taller than the box.
	 */
	public class InfoPanel extends Widget {
		public TransformedImageItem titleIcon;
		public TransformedImageItem stoneIcon;
		public ProgressBar gauge;
		public TransformedImageItem dividerIcon;
		public VerticalScrollPanel descBox;

		/**
		 * The box is 8 pixels larger than the panel on each axis. The scroll area is 8 narrower
		 * and 32 shorter, which leaves room for the title.
		 */
		public InfoPanel() {
			super();
			setBounds(posX, posY, 288, 224, anchor);
			GameImage strip = loadImage("strip3.png", 5);
			TiledBox box = new TiledBox(strip, width3 + 8, height3 + 8);
			stoneIcon = new TransformedImageItem(box.image);
			descBox = new VerticalScrollPanel(width3 - 8, height3 - 32);
			Font font = UiHelper.font18Plain;
			StringBuffer text = new StringBuffer();
			String line = "";
			Vector lines = new Vector();

			int i;
			// If reading fails, the exception is printed and the lines read so far are still used.
			// An empty or missing file leaves the panel with empty text.
			try {
				InputStream file = GameMain.openInputFile("advancedInfo.dat");
				InputStream input = new PrefixedDataInput(file);
				InputStreamReader reader = new InputStreamReader(input);
				BufferedReader lineReader = new BufferedReader(reader);

				while(true) {
					line = lineReader.readLine();
					if (line == null) {
						input.close();
						lineReader.close();
						break;
					}

					lines.addElement(line.trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// lines are joined with '$' as the line separator of the rich text
			for(i = 0; i < lines.size(); ++i) {
				text.append((String)lines.elementAt(i));
				if (i < lines.size() - 1) {
					text.append('$');
				}
			}

			line = text.toString();
			RichText description = new RichText(font, line, descBox.width3, 4);
			description.baseColor = 16777215;
			descBox.addChild(description);
			// The gauge is six sevenths of the scroll height, using integer division. A 224-high
			// panel has a 192-high box, and 192 × 6 / 7 gives 164.
			i = descBox.height3 * 6 / 7;
			gauge = new ProgressBar(i);
			GameImage image = loadImage("word_title_stoneglance.png", 7);
			titleIcon = new TransformedImageItem(image);
			image = loadImage("line13.png", 5);
			dividerIcon = new TransformedImageItem(image);
		}

		public void paint(BitmapGraphics g) {
			stoneIcon.position(getMiddleX(), getMiddleY(), 3);
			stoneIcon.paint(g);
			titleIcon.position(getLeft(), getTop(), 20);
			titleIcon.paint(g);
			dividerIcon.position(getMiddleX(), titleIcon.getBottom() + 2, 17);
			dividerIcon.paint(g);
			descBox.position(getLeft(), getBottom() - 4, 36);
			descBox.paint(g);
			// The gauge receives the box top, the content top, the content height, the visible
			// height and the scroll offset, so it can place its thumb.
			if (descBox.isOverflowing()) {
				gauge.position(descBox.getRight() + 6, descBox.getMiddleY(), 6);
				gauge.layout(descBox.getTop(), descBox.getFirstChild().getTop(), descBox.contentHeight, descBox.height3, descBox.getScrollOffset());
				gauge.paint(g);
			}

		}

		/**
		 * The gauge is started only while the scroll panel reports an active drag.
		 */
		public void pointerDragged(int x, int y) {
			descBox.pointerDragged(x, y);
			if (descBox.dragging) {
				gauge.start();
			}

		}

		public void pointerPressed(int x, int y) {
			if (descBox.contains(x, y)) {
				descBox.pointerPressed(x, y);
			}

		}

		public void pointerReleased(int x, int y) {
			descBox.pointerReleased(x, y);
		}
	}

	/**
	 * Material slot that shows a grayscale placeholder image while it is empty.
	 */
	public class ItemSlot extends ItemSlotBase {
		public ItemSlot(GameImage title, GameImage placeholder) {
			super(title);
			overlayLabel = new TransformedImageItem(GameImage.grayscale(placeholder), 0, 0, 20);
		}

		/**
		 * Sets xpValue to 1 on the new Unit built from prop, not on prop itself, before wrapping
		 * it for display.
		 */
		public void setProp(Unit prop) {
			Unit copy = new Unit(prop);
			copy.xpValue = 1;
			propSprite = new PropView(copy);
			pushButton.propView = propSprite;
		}
	}

	/**
	 * Selectable slot built around a PropSlot button. The button holds the view, and getProp reads
	 * the item back through it.
	 */
	public class ItemSlotBase extends SelectableItem {
		public PropView propSprite;
		public PropSlot pushButton = new PropSlot();
		public Widget overlayLabel;
		public TransformedImageItem nameLabel;

		public ItemSlotBase(GameImage title) {
			super();
			nameLabel = new TransformedImageItem(title, 0, 0, 20);
			setBounds(posX, posY, pushButton.width3, pushButton.height3, anchor);
		}

		public void setProp(Unit prop) {
			propSprite = new PropView(prop);
			pushButton.propView = propSprite;
		}

		public void clearProp() {
			propSprite = null;
			pushButton.propView = null;
		}

		/**
		 * Reads the item from the button rather than from propSprite. setProp and clearProp keep
		 * the two in step.
		 */
		public Unit getProp() {
			return pushButton.getProp();
		}

		public boolean ispush() {
			return pushButton.pressed;
		}

		/**
		 * While the button is pressed, the title and the placeholder are drawn one pixel right and
		 * down, which gives a pushed-in look.
		 */
		public void paint(BitmapGraphics g) {
			pushButton.position(getMiddleX(), getMiddleY(), 3);
			pushButton.paint(g);
			if (nameLabel != null) {
				if (pushButton.pressed) {
					nameLabel.position(pushButton.getMiddleX() + 1, pushButton.getTop() + 1, 3);
				} else {
					nameLabel.position(pushButton.getMiddleX(), pushButton.getTop(), 3);
				}

				nameLabel.paint(g);
			}

			// The placeholder or hint is drawn only while no item is set.
			if (propSprite == null && overlayLabel != null) {
				if (pushButton.pressed) {
					overlayLabel.position(pushButton.getMiddleX() + 1, pushButton.getMiddleY() + 1, 3);
				} else {
					overlayLabel.position(pushButton.getMiddleX(), pushButton.getMiddleY(), 3);
				}

				overlayLabel.paint(g);
			}

		}

		public void push(boolean pressed) {
			pushButton.pressed = pressed;
		}
	}

	/**
	 * Arranges four panels and routes input to them: equipment with materials, the two result
	 * panels, the enhance button and the help text.
	 */
	public class EnhanceLayout extends Widget {
		public EquipPanel equipPanel;
		public ResultPanel resultPanel;
		public InfoPanel infoPanel;
		public StonePanel stonePanel;

		public EnhanceLayout() {
			super();
			setBounds(posX, posY, 904, 320, anchor);
			equipPanel = new EquipPanel();
			resultPanel = new ResultPanel();
			infoPanel = new InfoPanel();
			stonePanel = new StonePanel();
			// The value is captured once, when the layout is built. Later changes to furnaceData
			// do not change this listener.
			final UnitData furnaceData = enhanceData.furnaceData;
			if (furnaceData != null) {
				// preselect the equipment once the prop list has been loaded
				refreshListener = new EventConnect() {
					public void action() {
						equipPanel.showEquip(furnaceData);
						// Requests the candidate list (sub-type 4) for the preselected equipment,
						// exactly as choosing equipment by hand does.
						int propId = furnaceData.levelValue;
						UiHelper.showLoading();
						try {
							ByteArrayOutputStream buffer = new ByteArrayOutputStream();
							DataOutputStream output = new PrefixedDataOutput(buffer);
							output.writeByte(4);
							output.writeInt(propId);
							try {
								byte[] data = buffer.toByteArray();
								GameMain.engineBridge.sendPacket((byte) 124, data);
								buffer.close();
								output.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};
			}

		}

		/**
		 * Empties both material slots and drops both result panels, resetting their show flags so
		 * that new panels are positioned again on their first paint.
		 */
		public void resetPanels() {
			equipPanel.materialList.makeMaterial.clearProp();
			equipPanel.materialList.aidMaterial.clearProp();
			resultPanel.leftDialog = null;
			resultPanel.rightDialog = null;
			resultPanel.leftShown = false;
			resultPanel.rightShown = false;
		}

		/**
		 * The panels are positioned on every frame: equipment and results from the left edge, the
		 * button panel and the help panel from the right edge.
		 */
		public void paint(BitmapGraphics g) {
			equipPanel.position(getLeft(), getTop(), 20);
			equipPanel.paint(g);
			resultPanel.position(getLeft() + 8, getTop() + 92, 20);
			resultPanel.paint(g);
			stonePanel.position(getRight(), getTop(), 24);
			stonePanel.paint(g);
			infoPanel.position(getRight(), getBottom(), 40);
			infoPanel.paint(g);
		}

		public void pointerDragged(int x, int y) {
			equipPanel.materialList.pointerDragged(x, y);
			stonePanel.pointerDragged(x, y);
			infoPanel.pointerDragged(x, y);
			ResultPanel result = resultPanel;
			if (result.leftDialog != null) {
				result.leftDialog.pointerDragged(x, y);
			}

			if (result.rightDialog != null) {
				result.rightDialog.pointerDragged(x, y);
			}

		}

		/**
		 * Only the first panel that contains the point gets the press, in the order equipment,
		 * button, help, results.
		 */
		public void pointerPressed(int x, int y) {
			if (equipPanel.contains(x, y)) {
				equipPanel.pointerPressed(x, y);
			} else if (stonePanel.contains(x, y)) {
				stonePanel.pointerPressed(x, y);
			} else if (infoPanel.contains(x, y)) {
				if (infoPanel.descBox.contains(x, y)) {
					infoPanel.descBox.pointerPressed(x, y);
				}
			} else if (resultPanel.contains(x, y)) {
				resultPanel.pointerPressed(x, y);
			}

		}

		/**
		 * Every panel receives the release whether or not it was pressed. This lets each one clear
		 * its own pressed flags.
		 */
		public void pointerReleased(int x, int y) {
			equipPanel.pointerReleased(x, y);
			stonePanel.pointerReleased(x, y);
			infoPanel.descBox.pointerReleased(x, y);
			resultPanel.pointerReleased(x, y);
		}

		/**
		 * Holds the make-material slot and the aid slot. The aid slot is filled only by the
		 * preview reply.
		 */
		public class MaterialPanel extends Widget {
			public ItemSlot makeMaterial;
			public ItemSlot aidMaterial;

			public MaterialPanel() {
				super();
				makeMaterial = new ItemSlot(loadImage("make_word_material.png", 7), loadImage("3997697.png", 2));
				aidMaterial = new ItemSlot(loadImage("word_title_aid.png", 7), loadImage("429.png", 2));
				setBounds(posX, posY, 184, aidMaterial.height3, anchor);
			}

			public void paint(BitmapGraphics g) {
				makeMaterial.position(getLeft(), getTop(), 20);
				makeMaterial.paint(g);
				aidMaterial.position(makeMaterial.getRight() + 16, makeMaterial.getMiddleY(), 6);
				aidMaterial.paint(g);
			}

			public void pointerPressed(int x, int y) {
				if (aidMaterial.contains(x, y)) {
					aidMaterial.pushButton.pressed = true;
				} else if (makeMaterial.contains(x, y)) {
					makeMaterial.pushButton.pressed = true;
				}

			}

			/**
			 * A press and release on the make slot opens a picker over propList, but only when
			 * equipment is selected. A release on the aid slot only clears the pressed flags.
			 */
			public void pointerReleased(int x, int y) {
				if (!aidMaterial.pushButton.pressed || !aidMaterial.contains(x, y)) {
					if (makeMaterial.pushButton.pressed && makeMaterial.contains(x, y)) {
						ItemSlot slot = makeMaterial;
						SoundEffects.play((byte)4, 1);
						if (slot == makeMaterial) {
							if (layout.equipPanel.selectedProp() != null) {
								PackItemListener listener = new PackItemListener(EnhanceScreen.this, this);
								MiniPackDialog dialog = new MiniPackDialog("选择需要进阶的装备", propList);
								dialog.listener = listener;
								ScreenManager.pushScreen(dialog);
							} else {
								TipManager.getInstance().showTip(null, "请先选择需要强化的装备");
							}
						}
					}
				}

				makeMaterial.pushButton.pressed = false;
				aidMaterial.pushButton.pressed = false;
			}
		}

		/**
		 * Two result panels that share one frame and one value box, each drawn twice per frame.
		 * Their contents are read from the preview reply by loadDialogs.
		 */
		public class ResultPanel extends Widget {
			public TiledFrame frame;
			public TransformedImageItem valueBox;
			public TransformedImageItem valueLabel;
			public TransformedImageItem resultLabel;
			public ArrowAnimation progress;
			public DescribePanel leftDialog;
			public DescribePanel rightDialog;
			public boolean leftShown;
			public boolean rightShown;

			public ResultPanel() {
				super();
				setBounds(posX, posY, 584, 240, anchor);
				frame = new TiledFrame(loadImage("rect14.png", 5), 264, height3 - 32);
				TiledBar bar = new TiledBar(loadImage("rect9.png", 5), 160);
				valueBox = new TransformedImageItem(bar.image);
				valueLabel = new TransformedImageItem(loadImage("word_title_value.png", 7));
				resultLabel = new TransformedImageItem(loadImage("word_title_result.png", 7));
				progress = new ArrowAnimation();
			}

			/**
			 * Reads both panels one after the other from the same stream, so the left panel has to
			 * be read first. The default font is switched to the smaller one while they are built
			 * and then restored.
			 */
			public void loadDialogs(PrefixedDataInput input) {
				leftDialog = null;
				rightDialog = null;
				leftShown = false;
				rightShown = false;
				DescribePanel.defaultFont = UiHelper.font16Plain;
				leftDialog = new DescribePanel(input, frame.width3 - 16, frame.height3 - 16);
				leftDialog.hidden = true;
				rightDialog = new DescribePanel(input, frame.width3 - 16, frame.height3 - 16);
				rightDialog.hidden = true;
				DescribePanel.defaultFont = UiHelper.font18Plain;
			}

			public void paint(BitmapGraphics g) {
				frame.position(getLeft(), getBottom(), 36);
				frame.paint(g);
				valueBox.position(frame.getRight(), frame.getTop() - 2, 40);
				valueBox.paint(g);
				valueLabel.position(valueBox.getMiddleX(), valueBox.getMiddleY(), 3);
				valueLabel.paint(g);
				// The panel is positioned only on its first paint, while leftShown is false. After
				// that it keeps its own position.
				if (leftDialog != null) {
					if (!leftShown) {
						leftShown = true;
						leftDialog.position(frame.getMiddleX(), frame.getMiddleY(), 3);
					}

					leftDialog.paint(g);
				}

				// The arrow is drawn twice, once ending 4 pixels above the frame centre and once
				// starting 4 pixels below it.
				progress.position(getMiddleX(), frame.getMiddleY() - 4, 33);
				progress.paint(g);
				progress.position(getMiddleX(), frame.getMiddleY() + 4, 17);
				progress.paint(g);
				// The same frame and value box are moved to the right edge and painted again for
				// the result side, so their left-side positions do not last past this point.
				frame.position(getRight(), getBottom(), 40);
				frame.paint(g);
				valueBox.position(frame.getRight(), frame.getTop() - 2, 40);
				valueBox.paint(g);
				resultLabel.position(valueBox.getMiddleX(), valueBox.getMiddleY(), 3);
				resultLabel.paint(g);
				if (rightDialog != null) {
					if (!rightShown) {
						rightShown = true;
						rightDialog.position(frame.getMiddleX(), frame.getMiddleY(), 3);
					}

					rightDialog.paint(g);
				}

			}

			public void pointerDragged(int x, int y) {
				if (leftDialog != null) {
					leftDialog.pointerDragged(x, y);
				}

				if (rightDialog != null) {
					rightDialog.pointerDragged(x, y);
				}

			}

			public void pointerPressed(int x, int y) {
				if (leftDialog != null) {
					leftDialog.list.pointerPressed(x, y);
				}

				if (rightDialog != null) {
					rightDialog.list.pointerPressed(x, y);
				}

			}

			public void pointerReleased(int x, int y) {
				if (leftDialog != null) {
					leftDialog.list.pointerReleased(x, y);
				}

				if (rightDialog != null) {
					rightDialog.list.pointerReleased(x, y);
				}

			}
		}

		/**
		 * Shows the selected equipment with its name and level and hosts the material slots.
		 * Tapping the slot opens a picker over every loaded item.
		 */
		public class EquipPanel extends Widget {
			public RichText nameLabel;
			public RichText levelLabel;
			public MaterialPanel materialList;
			public ItemSlotBase equipSlot;
			public TransformedImageItem divider;
			public TransformedImageItem background;

			public EquipPanel() {
				super();
				equipSlot = new ItemSlotBase(loadImage("word_title_equipment.png", 7));
				RichText hint = new RichText(UiHelper.font16Plain, "点击");
				hint.baseColor = 12632256;
				equipSlot.overlayLabel = hint;
				divider = new TransformedImageItem(loadImage("line9.png", 5));
				nameLabel = new RichText(UiHelper.font20Style3, "名称：");
				nameLabel.baseColor = 16777215;
				levelLabel = new RichText(UiHelper.font16Style3, "装备等级：");
				levelLabel.baseColor = 16777215;
				background = new TransformedImageItem(new TiledBox(loadImage("strip3.png", 5), divider.width3, 96).image);
				materialList = new MaterialPanel();
				setBounds(posX, posY, background.width3, 80, anchor);
			}

			/**
			 * The name is coloured by quality: the hex colour follows the ¤ marker in the text, as
			 * it does in the overwrite prompt.
			 */
			public void showEquip(UnitData equip) {
				equipSlot.setProp(equip);
				nameLabel.setText(TextUtil.newBuilderFrom("名称：¤").append(ResourceHelper.getColorHexByQuality(equip.mode, equip.rank2)).append(equip.name).toString());
				levelLabel.setText(TextUtil.newBuilderFrom("装备等级：").append(equip.maxLevel).toString());
			}

			/**
			 * The cast holds because equipSlot is only filled through showEquip, which takes
			 * UnitData.
			 */
			public UnitData selectedProp() {
				return (UnitData)equipSlot.getProp();
			}

			public void paint(BitmapGraphics g) {
				background.position(getMiddleX(), getMiddleY(), 3);
				background.paint(g);
				equipSlot.position(getLeft() + 16, getTop(), 20);
				equipSlot.paint(g);
				levelLabel.position(equipSlot.getRight() + 8, equipSlot.getBottom(), 36);
				levelLabel.paint(g);
				nameLabel.position(levelLabel.getLeft(), levelLabel.getTop() - 8, 36);
				nameLabel.paint(g);
				materialList.position(background.getLeft() + 440, equipSlot.getMiddleY(), 3);
				materialList.paint(g);
				divider.position(getMiddleX(), equipSlot.getBottom() + 12, 17);
				divider.paint(g);
			}

			public void pointerDragged(int x, int y) {
				materialList.pointerDragged(x, y);
			}

			public void pointerPressed(int x, int y) {
				if (equipSlot.contains(x, y)) {
					equipSlot.pushButton.pressed = true;
				} else if (materialList.contains(x, y)) {
					materialList.pointerPressed(x, y);
				}

			}

			/**
			 * A release on the pressed equipment slot builds the picker from propMap's values.
			 * Hashtable enumeration gives no fixed order.
			 */
			public void pointerReleased(int x, int y) {
				if (equipSlot.pushButton.pressed && equipSlot.contains(x, y)) {
					MiniPackEventConnect listener = new MiniPackEventConnect() {
						public void confirmEvent(Unit prop) {
							// Picks that are not UnitData are ignored. That keeps the cast in
							// selectedProp valid.
							if (!(prop instanceof UnitData)) {
								return;
							}
							UnitData equip = (UnitData)prop;
							equipPanel.showEquip(equip);
							// The choice is written back to the furnace, and both material slots
							// are emptied, because they belong to the previous equipment.
							enhanceData.furnaceData = equip;
							materialList.aidMaterial.clearProp();
							materialList.makeMaterial.clearProp();
							int propId = equip.levelValue;
							UiHelper.showLoading();
							try {
								ByteArrayOutputStream buffer = new ByteArrayOutputStream();
								DataOutputStream output = new PrefixedDataOutput(buffer);
								output.writeByte(4);
								output.writeInt(propId);
								try {
									byte[] data = buffer.toByteArray();
									GameMain.engineBridge.sendPacket((byte) 124, data);
									buffer.close();
									output.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						public void exitEvent() {
						}
					};
					Vector<Unit> props = new Vector<Unit>();
					Enumeration elements = propMap.elements();
					while (elements.hasMoreElements()) {
						props.add((Unit)elements.nextElement());
					}
					MiniPackDialog dialog = new MiniPackDialog("选择需要进阶的装备", props);
					dialog.listener = listener;
					ScreenManager.pushScreen(dialog);
				}

				// The material panel always gets the release after the equipment slot, and the
				// equipment slot's pressed flag is then cleared.
				materialList.pointerReleased(x, y);
				equipSlot.pushButton.pressed = false;
			}
		}
	}

	/**
	 * Modal screen that asks whether the material's attribute should overwrite the equipment's. It
	 * keeps the three ids for the request it sends.
	 */
	public class OverwriteAttrPanel extends Screen2 {
		public OverwriteConfirmDialog dialog;
		public int itemId;
		public int primaryId;
		public int secondaryId;

		public OverwriteAttrPanel(int itemId, int primaryId, int secondaryId) {
			super();
			this.itemId = itemId;
			this.primaryId = primaryId;
			this.secondaryId = secondaryId;
			dialog = new OverwriteConfirmDialog();
		}

		public void onPaint(BitmapGraphics g) {
			dialog.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			dialog.paint(g);
		}

		public void onPointerPressed(int x, int y) {
			dialog.pointerPressed(x, y);
		}

		public void onPointerReleased(int x, int y) {
			dialog.pointerReleased(x, y);
		}

		/**
		 * Both answers remove this screen and send the enhance request; only the final boolean
		 * differs. Closing sends nothing.
		 */
		public class OverwriteConfirmDialog extends ModalPanel {
			public OverwriteConfirmDialog() {
				super("¤ffff00是否使用材料上的特质属性覆盖原有的特质属性？$覆盖之后原装备的特质属性将消失");
			}

			public void onClose() {
				ScreenManager.removeScreen(OverwriteAttrPanel.this);
			}

			/**
			 * Yes sends sub-type 6 with the overwrite flag set to true.
			 */
			public void onLeftButton() {
				ScreenManager.removeScreen(OverwriteAttrPanel.this);
				UiHelper.showLoading();
				try {
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					DataOutputStream output = new PrefixedDataOutput(buffer);
					output.writeByte(6);
					output.writeInt(itemId);
					output.writeInt(primaryId);
					output.writeInt(secondaryId);
					output.writeBoolean(true);
					try {
						byte[] data = buffer.toByteArray();
						GameMain.engineBridge.sendPacket((byte) 124, data);
						buffer.close();
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			public GameImage leftButtonIcon() {
				return loadImage("word_yes.png", 7);
			}

			public GameImage centerButtonIcon() {
				return loadImage("word_no.png", 7);
			}

			/**
			 * No still enhances, with the overwrite flag set to false.
			 */
			public void onCenterButton() {
				ScreenManager.removeScreen(OverwriteAttrPanel.this);
				UiHelper.showLoading();
				try {
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					DataOutputStream output = new PrefixedDataOutput(buffer);
					output.writeByte(6);
					output.writeInt(itemId);
					output.writeInt(primaryId);
					output.writeInt(secondaryId);
					output.writeBoolean(false);
					try {
						byte[] data = buffer.toByteArray();
						GameMain.engineBridge.sendPacket((byte) 124, data);
						buffer.close();
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles every packet-124 answer. The first byte selects the sub-type and the second byte is
	 * a status, where 0 means success and other values show a tip.
	 */
	public class EnhanceReply implements NetReply {
		public EnhanceReply() {
			super();
		}

		/**
		 * The key matches the packet number used by every request on this screen, so all their
		 * answers arrive here.
		 */
		public String getKey() {
			return String.valueOf(124);
		}

		/**
		 * For each sub-type, the success fields are read only after status 0, so failure answers
		 * carry no further data.
		 */
		public void readData(ByteArrayInputStream stream) {
			try {
				PrefixedDataInput input = new PrefixedDataInput(stream);
				byte type = input.readByte();
				// 4: candidate list, 5: enhancement preview, 6: enhancement result
				switch(type) {
				case 4:
					switch(input.readByte()) {
					case 0:
						layout.resetPanels();
						propList.removeAllElements();
						// The count is followed by that many int ids. Ids missing from propMap are
						// skipped, so propList can end up shorter than count.
						int count = input.readInt();

						for(int i = 0; i < count; ++i) {
							int id = input.readInt();
							UnitData prop = (UnitData)propMap.get(String.valueOf(id));
							if (prop != null) {
								propList.addElement(prop);
							}
						}
						break;
					case 1:
						TipManager.getInstance().showTip(null, "道具不存在");
						break;
					case 2:
						TipManager.getInstance().showTip(null, "只有装备可以进阶");
						break;
					case 3:
						TipManager.getInstance().showTip(null, "该物品不可进阶");
						break;
					default:
						TipManager.getInstance().showTip(null, "未知错误");
						break;
					}
					break;
				case 5:
					switch(input.readByte()) {
					case 0:
						boolean canUpgrade = input.readBoolean();
						int value = input.readInt();
						int spriteId = input.readInt();
						int materialId = input.readInt();
						// An aid material is created only when both the sprite id and the material
						// id are non-zero. Otherwise the aid slot keeps what it had.
						if (spriteId != 0 && materialId != 0) {
							Unit material = new Unit();
							material.spriteOffset = spriteId;
							material.levelValue = materialId;
							material.updateImage();
							layout.equipPanel.materialList.aidMaterial.setProp(material);
						}

						// This has to run after the four fixed fields, because the two panels are
						// read from the rest of the same stream.
						layout.resultPanel.loadDialogs(input);
						layout.stonePanel.canUpgrade = canUpgrade;
						layout.stonePanel.gaugeBar.setValue(value);
						// Starts as empty text, and StonePanel.paint sets the real message on
						// every frame. Creating it is what makes the status line visible.
						layout.stonePanel.descLabel = new RichText(UiHelper.font20Plain, "");
						layout.stonePanel.descLabel.baseColor = 65280;
						break;
					case 1:
						TipManager.getInstance().showTip(null, "道具不存在");
						break;
					case 2:
						TipManager.getInstance().showTip(null, "只有装备可以进阶");
						break;
					case 3:
						TipManager.getInstance().showTip(null, "该物品不可进阶");
						break;
					default:
						TipManager.getInstance().showTip(null, "未知错误");
						break;
					}
					break;
				case 6:
					switch(input.readByte()) {
					case 0:
						// After success, the equipment, labels, value, status and result panels
						// are all cleared before the popup for the new item is pushed. The popup's
						// id is the last int in the packet.
						layout.equipPanel.equipSlot.clearProp();
						layout.equipPanel.nameLabel.setText("名称：");
						layout.equipPanel.levelLabel.setText("装备等级：");
						layout.stonePanel.gaugeBar.setValue(0);
						layout.stonePanel.descLabel = null;
						layout.resetPanels();
						ResourceHelper.resetState();
						int propId = input.readInt();
						ScreenManager.pushScreen(new EnhanceDetailPopup(propId));
						break;
					case 1:
						TipManager.getInstance().showTip(null, "道具不存在");
						break;
					case 2:
						TipManager.getInstance().showTip(null, "只有装备可以进阶");
						break;
					case 3:
						TipManager.getInstance().showTip(null, "该物品不可进阶");
						break;
					case 4:
						// Status 4 opens the shop screen instead of a tip.
						ScreenManager.pushScreen(new InsufficientFundsScreen(0));
						break;
					case 5:
						TipManager.getInstance().showTip(null, "进阶材料不匹配");
						break;
					case 6:
						TipManager.getInstance().showTip(null, "进阶材料等级不匹配");
						break;
					case 7:
						TipManager.getInstance().showTip(null, "材料不足");
						break;
					case 8:
						TipManager.getInstance().showTip(null, "背包空间不足");
						break;
					default:
						TipManager.getInstance().showTip(null, "未知错误");
						break;
					}
					break;
				}

				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs after any sub-type, unknown ones included, and also after an exception, so the
			// loading indicator never stays open.
			UiHelper.closeLoading();
		}
	}

	/**
	 * The first item-list answer for the screen. It fills propMap, runs the pending preselection
	 * and unlocks input.
	 */
	public class RefreshPropListTask extends ItemListReply {
		public RefreshPropListTask() {
			super();
		}

		public void onLoaded() {
			UiHelper.closeLoading();
			propMap.clear();
			Vector first = buckets[0];
			Vector second = buckets[1];

			int i;
			UnitData prop;
			for (i = 0; i < first.size(); ++i) {
				prop = (UnitData) first.elementAt(i);
				propMap.put(String.valueOf(prop.levelValue), prop);
			}

			// only entries of a kind below 20 are offered from the second list
			for (i = 0; i < second.size(); ++i) {
				prop = (UnitData) second.elementAt(i);
				if (prop.kind < 20) {
					propMap.put(String.valueOf(prop.levelValue), prop);
				}
			}

			// The listener is nulled after it runs, so a later list load does not repeat the
			// preselection.
			if (refreshListener != null) {
				refreshListener.action();
				refreshListener = null;
			}

			// Clearing popup is what lets the pointer handlers pass events to the layout.
			popup = null;

		}
	}
}
