/*
 * Shows a shop that asks the server for a listing under opcode 0xC0, sorts each received unit into
 * one of five category vectors plus an "all" vector, and displays the chosen category as paged
 * cells beside a category bar. Building ShopData registers the listing reply and sends the first
 * request, while a ShopLoader separately fetches a prestige number under 0xDD for the label at the
 * top. The first reply byte selects the flow: 0 is the listing, 1 and 2 fill and open the reset
 * dialog, 3 is the reset result and 4 is the purchase result. A successful reset or purchase calls
 * loadShop to empty the vectors and request again. BuyDialog stores the chosen unit in the shared
 * reply before sending, so the purchase-result handler can pick its message by currency type.
 */
package app.shop;

import HD.connect.PropShellConnect;
import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import app.iteminfo.connect.ItemInfoNoticeRequest;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import app.prop.ui.ButtonTray;
import app.prop.ui.CountLabel;
import app.resources.ResourceHelper;
import app.reward.InsufficientFundsScreen;
import app.screen.PanelScreen;
import app.ui.paged.PagedListScreen;
import app.ui.paged.PagedView;
import app.util.TextUtil;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import game.GameCanvas;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.button.state.SwitchButton;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.prop.PropCell;
import ui.status.widget.ToggleButton;
import ui.widget.GemLabel;
import ui.widget.MoneyLabel;
import ui.widget.PrestigeLabel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

/**
 * 商店主屏幕类
 * 提供商店功能，包括商品分类浏览、购买和重置功能
 */
public class ShopScreen extends Widget implements Screen {

	// 分页指示器
	public ScrollList scrollList;
	
	// 按钮组与声望显示
	public ButtonTray buttons;
	/**
	 * Despite its name this is a PrestigeLabel, and RefreshReply writes the prestige number into
	 * it; the ResetButton inside buttons is what actually starts a reset.
	 */
	public PrestigeLabel resetButton;
	
	// 商品面板
	public ItemPanel itemPanel;
	
	// 分类栏
	public CategoryBar categoryBar;
	
	// 标题图像
	public GameImage titleImage;
	
	// 重置确认对话框
	public ResetDialog resetDialog;
	
	// 商店数据
	public ShopData data;
	
	// 完成标志
	public boolean finished;
	
	// 弹出文本
	public RichText popup;

	/**
	 * 构造商店屏幕
	 */
	public ShopScreen(ScreenEventConnect up, int px, int py, int pw, int ph, int pos) {
		
		posX = px;
		posY = py;
		width3 = pw;
		height3 = ph;
		anchor = pos;
		titleImage = loadImage("screen_title_mysticshop_larger.png", 5);
		categoryBar = new CategoryBar(260, 272);
		itemPanel = new ItemPanel();
		// ScrollList reads its page index and count from itemPanel, so itemPanel must be built
		// before it.
		scrollList = new ScrollList(itemPanel);
		resetButton = new PrestigeLabel(0);
		resetDialog = new ResetDialog();
		buttons = new ButtonTray();
		buttons.addButton(new ResetButton());
		// ShopData is built after the bar, panel and dialog because its constructor sends the
		// first listing request, and the reply handler reaches all three through this screen.
		data = new ShopData();
		// The loader is not kept; its constructor alone registers the one-shot 0xDD handler and
		// sends the prestige request.
		new ShopLoader();
	}

	/**
	 * 更新商品计数
	 */
	public static void updateCounts(ShopScreen screen, ShopData shopData) {
		// Runs once for every parsed listing entry, so badges grow as entries arrive. The "all"
		// badge shows shopData.count, the number the server announced, rather than
		// categories[5].size(). For a listing of 3 entries, after the first entry it already reads
		// 3 while the other badges show 0 or 1.
		VerticalList categories = screen.categoryBar;
		((CategoryButton) categories.getChild(0)).setCount(shopData.categories[0].size(),0);
		((CategoryButton) categories.getChild(1)).setCount(shopData.categories[1].size(),0);
		((CategoryButton) categories.getChild(2)).setCount(shopData.categories[2].size(),0);
		((CategoryButton) categories.getChild(3)).setCount(shopData.categories[3].size(),0);
		((CategoryButton) categories.getChild(4)).setCount(shopData.categories[4].size(),0);
		((CategoryButton) categories.getChild(5)).setCount(shopData.count,0);
		// The first time counts arrive and nothing is selected, the last button ("all") becomes
		// the selection and is drawn highlighted.
		if (screen.categoryBar.selected == null) {
			screen.categoryBar.selected = (CategoryButton) screen.categoryBar.lastChild();
			screen.categoryBar.selected.setSelected2(true);
		}
		// The selected category's panel is rebuilt on every call, so the visible list keeps up
		// with each newly parsed entry.
		screen.categoryBar.selected.action();
	}

	/**
	 * Reports true only after a listing reply has been processed and at least one paint has run
	 * since then.
	 */
	public boolean finish() {
		return this.finished;
	}
	
	public void paint(BitmapGraphics g) {

		g.drawImageAnchored(titleImage, getLeft() + 128, getTop() + 54, 3);
		// A popup is created only when the server refused the listing, and it then replaces the
		// whole body under the title.
		if (popup != null) {
			popup.position(getMiddleX(), getMiddleY(), 3);
			popup.paint(g);
		} else {
			// The category bar is placed first because the item panel's x position and the page
			// indicator's position are both computed from the bar's bounds.
			categoryBar.position(getLeft(), getTop() +112, 20);
			categoryBar.paint(g);
			itemPanel.position(categoryBar.getRight() + 8, getTop() + 112, 20);
			itemPanel.paint(g);
			if (resetButton != null) {
				resetButton.position(getLeft() + 288, getTop() + 96, 36);
				resetButton.paint(g);
			}
			scrollList.position(categoryBar.getMiddleX() - 8, categoryBar.getBottom() + 8, 17);
			scrollList.paint(g);
			buttons.position(getRight() - 16, getTop() + 96, 40);
			buttons.paint(g);
		}
		// finished is raised here, inside paint, so the screen counts as done only after a frame
		// has been drawn with the loaded data.
		if (!finished && data != null && data.loaded) {
			finished = true;
		}
	}

	/**
	 * Drags go to every region whatever the pointer position, so a drag that leaves a region still
	 * reaches the widget that started it.
	 */
	public void pointerDragged(int px, int py) {
		scrollList.pointerDragged(px, py);
		categoryBar.pointerDragged(px, py);
		itemPanel.pageGrid.pointerDragged(px, py);
		buttons.pointerDragged(px, py);
	}

	/**
	 * A press goes only to the first region containing the point, checked in this order, so the
	 * page indicator wins where regions overlap.
	 */
	public void pointerPressed(int px, int py) {
		if (scrollList.contains(px, py)) {
			scrollList.pointerPressed(px, py);
		} else if (categoryBar.contains(px, py)) {
			categoryBar.pointerPressed(px, py);
		} else if (itemPanel.contains(px, py)) {
			itemPanel.pageGrid.pointerPressed(px, py);
		} else if (buttons.contains(px, py)) {
			buttons.pointerPressed(px, py);
		}
	}

	/**
	 * Releases go to every region so each one can clear its pressed state even when the pointer
	 * ends outside it.
	 */
	public void pointerReleased(int px, int py) {
		scrollList.pointerReleased(px, py);
		categoryBar.pointerReleased(px, py);
		itemPanel.pageGrid.pointerReleased(px, py);
		buttons.pointerReleased(px, py);
	}

	/**
	 * 加载商店数据
	 */
	public static void loadShop(ShopScreen screen) {
		// Fresh vectors drop all previously listed units. count is left alone because the next
		// listing overwrites it.
		screen.data.categories = new Vector[6];
		for (int i = 0; i < screen.data.categories.length; i++) {
			screen.data.categories[i] = new Vector();
		}
		try {
			// This is the same request ShopData's constructor sends, and it is answered by the
			// ShopReply already registered there.
			GameMain.engineBridge.sendByteValue((byte)0xC0,(byte) 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		ResourceHelper.resetState();
		// A new loader is needed because RefreshReply removes itself after one reply; this
		// re-reads prestige, which a purchase may have changed.
		screen.new ShopLoader(); 
	}

	/**
	 * 分页指示器内部类
	 * 显示并切换商品面板的页码
	 */
	public class ScrollList extends PagedView {

		public PagedListScreen target;

		public ScrollList(PagedListScreen target) {
			super(200);
			this.target = target;
		}

		/**
		 * With no target the indicator reports page 0 of a single page, and the previous/next
		 * handlers do nothing.
		 */
		@Override
		public int getCurrentPage() {
			if (target == null) {
				return 0;
			}
			return target.pageIndex;
		}

		@Override
		public int onUpdate() {
			if (target == null) {
				return 1;
			}
			return target.pageCount();
		}

		@Override
		public void onPrevious() {
			if (target == null) {
				return;
			}
			target.previousPage();
		}

		@Override
		public void onNext() {
			if (target == null) {
				return;
			}
			target.nextPage();
		}
	}
	
	/**
	 * 分类栏内部类
	 * 管理商店左侧的分类按钮列表
	 */
	public class CategoryBar extends VerticalList {

		public CategoryButton selected;
		
		public CategoryBar(int width, int height) {
			super(0, 0, width, height, 20);
			// Each button's index matches a data.categories slot: weapons 0, armour 1, consumables
			// 2, materials 3, special 4, and all 5.
			String[] label = {"武器","防具","消耗品","材料","特殊","全部"};
			Font font = Font.getFont(1, 22);
			super.addChild(new CategoryButton(font,label[0], 0));
			super.addChild(new CategoryButton(font,label[1], 1));
			super.addChild(new CategoryButton(font,label[2], 2));
			super.addChild(new CategoryButton(font,label[3], 3));
			super.addChild(new CategoryButton(font,label[4], 4));
			super.addChild(new CategoryButton(font,label[5], 5));
		}
		
		/**
		 * Once a drag passes the content's threshold, every button loses its pressed mark, so a
		 * scroll can never end as a tap.
		 */
		public void pointerDragged(int px, int py) {
			this.content.pointerDragged(px, py);
			if (this.content.isBeyondDragThreshold(py)) {
				for (int i = 0; i < this.content.children3.size(); i++) {
					((CategoryButton)this.content.children3.elementAt(i)).pressed = false;
				}
			}
		}
		
		/**
		 * A button is marked pressed only when content reports dragging after handling the press,
		 * and the release logic acts only on a pressed button.
		 */
		public void pointerPressed(int px, int py) {
			this.content.pointerPressed(px, py);
			if (this.content.dragging) {
				CategoryButton button = (CategoryButton) this.content.findChildAt(px, py);
				if (button != null) {
					button.pressed = true;
				}
			}

			
		}
		
		/**
		 * The selection changes only when the pointer stayed within the drag threshold, the button
		 * under the release was pressed, and it is not already selected. Tapping the current
		 * selection again does nothing. Every pressed mark is cleared at the end in all cases.
		 */
		public void pointerReleased(int px, int py) {
			this.content.pointerReleased(px, py);
			this.movementFlag = true;
			if (!this.content.isBeyondDragThreshold(py)) {
				CategoryButton button = (CategoryButton) this.content.findChildAt(px, py);
				if (button != null && button.pressed) {
					if (selected != button) {
						if (selected != null) {
							selected.pressed = false;
							selected.setSelected2(false);
						}					
						button.setSelected2(true);
						selected = button;
						button.action();
					}
				}
			}
			Vector children = this.content.children3;
			int size = children.size();
			for (int i = 0; i < size; i++) {
				((CategoryButton)children.elementAt(i)).pressed = false;
			}
		}

	}

	/**
	 * 分类按钮内部类
	 * 表示商店左侧的一个分类选项
	 */
	public class CategoryButton extends CountLabel {
		
		public int categoryIndex;
		
		public CategoryButton(Font font, String text, int index) {
			super(font, text);
			categoryIndex = index;
		}
		
		/**
		 * Wraps each unit of this button's category in a new ItemEntry and hands the whole list to
		 * the panel; for example, tapping "all" after a 3-entry listing yields 3 cells.
		 */
		public void action() {
			itemPanel.items.removeAllElements();
			Vector category = data.categories[categoryIndex];
			Vector items = new Vector();
			for (int i = 0; i < category.size(); i++) {
			    Unit prop = (Unit) category.elementAt(i);
				items.addElement(new ItemEntry(prop));
			}		
			itemPanel.setItems(items);

		}
		
	}
	
	/**
	 * 商品数据内部类
	 * 加载商店商品列表数据
	 */
	public class ShopData {
		/**
		 * Set after any flag-0 reply, whether it was a listing or a refusal, and read by paint to
		 * raise finished.
		 */
		public boolean loaded;
		/**
		 * Slots 0 to 4 hold units by category; slot 5 receives every parsed unit.
		 */
		public Vector[] categories;
		/**
		 * Kept as a field because BuyDialog writes the pending unit into reply.item before sending
		 * a purchase.
		 */
		public ShopReply reply;
		public int count;
		
	    /**
	     * 商店回复处理器
	     * 处理服务器返回的商店数据
	     */
	    public class ShopReply implements NetReply {

			public String getKey() {
				return String.valueOf(0xC0);//192
			}

			/**
			 * The unit of the last purchase sent; only the "insufficient resources" branch of the
			 * purchase result reads it.
			 */
			public Unit item;
			
			public void readData(ByteArrayInputStream ins) {
				try {
				    PrefixedDataInput dis = new PrefixedDataInput(ins);
				    // The first byte selects the flow: 0 listing, 1 reset cost, 2 reset count and
				    // dialog, 3 reset result, 4 purchase result. Any other value is read and
				    // ignored.
				    byte flag = dis.readByte();
				    switch (flag) {
				    case 0: {
				        byte status = dis.readByte();
				        switch (status) {
				        case 0: {
				            // The entry count is read unsigned, so a byte of 0xC8 means 200
				            // entries rather than -56. It is stored both as the loop bound and as
				            // ShopData.count.
				            int len = ShopData.this.count = dis.readByte() & 0xff;
				            for (int i = 0; i < len; i++) {

				                int count = dis.readInt();
				                String label = dis.readUTF();
				                String name = dis.readUTF();
				                byte mode = dis.readByte();
				                // cost and maxLevel are masked to 0–255, while bonus, penalty,
				                // slot and active keep their signed byte values.
				                int cost = dis.readByte() & 0xff;
				                int type = dis.readInt();
				                short capacity = dis.readShort();
				                int spriteId = dis.readInt();
				                byte bonus = dis.readByte();
				                byte penalty = dis.readByte();
				                // A short that is read and discarded keeps the stream aligned with
				                // the next field.
				                dis.readShort();
				                int maxLevel = dis.readByte() & 0xff;
				                byte slot = dis.readByte();
				                String ownerName = dis.readUTF();
				                byte active = dis.readByte();		 
				            	Unit unit;
				                // mode picks the category and the record shape. Modes 1, 2 and 33
				                // go to consumables, 3 and 9 go to materials, and 7 carries extra
				                // stats and is placed by kind. Any other mode goes to special.
				                switch (mode) {
				                case 1:
				                case 2:
				                case 33:
				                    unit = new Unit();
				                    categories[2].addElement(unit);
				                    break;
				                case 3:
				                case 9:				                    				                    
				                    unit = new Unit();
				                    categories[3].addElement(unit);
				                    break;
				                case 7:				                    
				                    // For mode 7 a UnitData is built and 35 more bytes follow
				                    // before the rarity byte: 3 bytes (team, rank, kind) and 16
				                    // shorts, read in exactly this order.
				                    UnitData deployData = new UnitData();
				                    unit = deployData;
				                    deployData.team = dis.readByte();
				                    deployData.rank = dis.readByte();	                    
				                    deployData.hp = dis.readShort();
				                    deployData.maxHp = dis.readShort();
				                    deployData.attack = dis.readShort();
				                    deployData.defense = dis.readShort();
				                    deployData.speed = dis.readShort();
				                    deployData.range = dis.readShort();
				                    deployData.cost2 = dis.readShort();
				                    deployData.cooldown = dis.readShort();				                    
				                    deployData.radius = dis.readShort();
				             		                    
				                    deployData.width = dis.readShort();
				                    deployData.height = dis.readShort();
				                    deployData.offsetX = dis.readShort();
				                    deployData.offsetY = dis.readShort();
				                    deployData.spawnDelay = dis.readShort();
				                    deployData.kind = dis.readByte();
				                    deployData.damage = dis.readShort();
				                    deployData.healing = dis.readShort();
				                    
									// Kinds 1–9 go to weapons and 10–23 to armour. Any other kind
									// is added to no category vector, yet the unit still lands in
									// slot 5 and appears under "all".
									switch (deployData.kind) {
									case 1:
									case 2:
									case 3:
									case 4:
									case 5:
									case 6:
									case 7:
									case 8:
									case 9:
					                    categories[0].addElement(deployData);					                    
										break;
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 20:
									case 21:
									case 22:
									case 23:
					                    categories[1].addElement(deployData);					                    
										break;
									}
									
									break;
				                default:				                    				                    
				                    unit = new Unit();
				                    categories[4].addElement(unit);
				                    break;
				                }
				                // These two fields come after the mode-specific block in every
				                // record, which is why they are read only here. colorG selects the
				                // currency in ItemEntry, BuyDialog and the purchase-failure
				                // branch: 0 gold, 1 gems, 2 prestige.
				                byte rarity = dis.readByte();
				                int posX = dis.readInt();
				                // levelValue holds the record's leading int; this is the id sent
				                // back in a purchase and used to request item details.
				                unit.levelValue = count;
				                unit.name = label;
				                unit.name = name;
				                unit.mode = mode;
				                unit.cost = cost;
				                unit.unitId = type;
				                unit.xpValue = capacity;
				                unit.spriteOffset = spriteId;
				                unit.colorR = bonus;
				                unit.rank2 = penalty;
				                unit.maxLevel = maxLevel;
				                unit.slot = slot;
				                unit.description = ownerName;
				                unit.active = active;
				                unit.colorG = rarity;
				                unit.posX = posX; // 价格
				                categories[5].addElement(unit);
				                // Recounting after every entry means a listing of n entries
				                // rebuilds the selected category's panel n times.
				                updateCounts(ShopScreen.this, ShopData.this);				                  
				            }
				            break;
				        }
				        default: {
				            // A non-zero status carries a message. When it is empty, status 1 uses
				            // a level-too-low text and status 2 a feature-not-open text, while
				            // other statuses keep the empty string.
				            String str = dis.readUTF();
				            if (str == null || str.equals("")) {
				                switch (status) {
				                case 1: {
				                    str = "您的等级不足，该功能尚未解锁";
				                    break;
				                }
				                case 2: {
				                    str = "该功能尚未开启";
				                    break;
				                }
				                }
				            }
				            // Setting popup makes paint show only the title and this message from
				            // now on.
				            popup = new RichText(UiHelper.font24Style3, str);
				            popup.baseColor = 0xcccccc;
				            break;
				        }
				        }
				        data.loaded = true;
				        break;
				    }
				    case 1: {
						// Flag 1 carries the reset gem cost. ResetButton requests it before the
						// count, so the cost is already in place when flag 2 opens the dialog,
						// provided the replies return in that order.
						int cost = dis.readInt();
						resetDialog.gems = cost;
						break;
					}
				    case 2: {
						// The remaining reset count is read unsigned, then the dialog is centred
						// on the screen and pushed.
						int count = dis.readByte() & 0xff;
						resetDialog.resetTimes = count;
						resetDialog.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
						ScreenManager.pushScreen(resetDialog);
						break;
					}
				    case 3: {
				    	// Reset result 0 plays a sound and reloads the listing. 1 means today's
				    	// resets are used up, 2 opens the gem-shortage screen, and any other value
				    	// shows a generic failure tip.
				    	int result = dis.readByte();
				    	if (result == 0) {
				    		SoundEffects.play((byte)6,1);
				    		loadShop(ShopScreen.this);
						} else if (result == 1) {
				    		TipManager.getInstance().showTip(null, "您今日的刷新次数已耗尽");
						} else if (result == 2) {
				    		ScreenManager.pushScreen(new InsufficientFundsScreen(1));							
						} else {
				    		TipManager.getInstance().showTip(null, "刷新失败！");
						}
						break;
					}
				    case 4: {
				    	// Purchase result 0 reloads after the success tip, 1 says the item no
				    	// longer exists, 2 depends on the stored unit's currency, and 3 reports a
				    	// full bag. Any other value shows nothing.
				    	int result = dis.readByte();
				    	if (result == 0) {
				    		SoundEffects.play((byte)6,1);
				    		TipManager.getInstance().showTip(null, "购买成功！");
				    		loadShop(ShopScreen.this);
						} else if (result == 1) {
				    		TipManager.getInstance().showTip(null, "该物品不存在，请刷新列表");
						} else if (result == 2) {
							if (item != null) {
					    		// item is the Unit stored by BuyDialog.confirm before sending.
					    		// Rarity 0 and 1 open the matching insufficient-funds screen, 2
					    		// shows the prestige tip, and any other rarity shows nothing.
					    		switch (item.colorG) {
								case 0:
									ScreenManager.pushScreen(new InsufficientFundsScreen(0));	
									break;
								case 1:
									ScreenManager.pushScreen(new InsufficientFundsScreen(1));	
									break;
								case 2:
						    		TipManager.getInstance().showTip(null, "您的声望不足");
									break;
								}								
							} else {
					    		TipManager.getInstance().showTip(null, "资源不足无法购买该物品");
							}
						} else if (result == 3) {
				    		TipManager.getInstance().showTip(null, "您的背包满了");
						}
						break;
					}
				    }
				    dis.close();
				    
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Runs after every flag and even after an exception, closing the loading indicator
				// opened by ResetButton or either dialog's confirm.
				UiHelper.closeLoading();
			}
	    	
	    }

	    /**
	     * 构造商店数据
	     */
	    public ShopData() {
	    	categories = new Vector[6];
			for (int i = 0; i < categories.length; i++) {
				categories[i] = new Vector();
			}
			reply = new ShopReply();
			try {				
				// The reply is registered before the request is sent so that the response finds
				// its handler.
				GameMain.engineBridge.registerReply(reply);
				GameMain.engineBridge.sendByteValue((byte)0xC0,(byte) 0);
			} catch (Exception ex) {
				 ex.printStackTrace();
			}
	    }
	}
	
    /**
     * 声望加载器内部类
     * 请求声望值并更新显示
     */
    public class ShopLoader {
    	
    	public class RefreshReply implements NetReply {

			public String getKey() {
				return String.valueOf(0xDD);
			}

			public void readData(ByteArrayInputStream ins) {
				// The handler removes itself before parsing, so each 0xDD reply is handled once
				// and every new request needs a fresh ShopLoader.
				GameMain.engineBridge.handlers.remove(String.valueOf(0xDD));
				try {
					PrefixedDataInput dis = new PrefixedDataInput(ins);
					// The four leading bytes are skipped; only the int after them is used.
					dis.readByte();
					dis.readByte();
					dis.readByte();
					dis.readByte();
					int prestige = dis.readInt(); //声望
					resetButton.numberText.setText(String.valueOf(prestige));
					// The width is recomputed from the icon, a 4-pixel gap and the new text while
					// position and anchor are kept; an icon 20 wide with text 30 wide gives 54.
					resetButton.setBounds(resetButton.posX, resetButton.posY, resetButton.icon.width3 + 4 + resetButton.numberText.width3, 24, resetButton.anchor);
					dis.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
	    	
	    }
	    
	    public ShopLoader() {
			try {				
				NetReply reply = new RefreshReply();
				// The handler goes straight into the map under its key, "221", before the command
				// is sent.
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				GameMain.engineBridge.sendCommand((byte) 0xDD);
			} catch (Exception ex) {
				 ex.printStackTrace();
			}
	    }
	}
	
    /**
     * 重置按钮内部类
     * 提供重置商店的按钮
     */
    public class ResetButton extends SwitchButton {

    	public ResetButton() {
			super();
			label.setText("重置");
		}

		/**
		 * Sends subcommand 1 (reset cost) and then 2 (remaining resets); the second reply opens
		 * the ResetDialog. Each reply closes the loading indicator.
		 */
		public void action() {
			SoundEffects.play((byte)4,1);
			try {
				UiHelper.showLoading();
				GameMain.engineBridge.sendByteValue((byte) 0xC0,(byte) 1);
				GameMain.engineBridge.sendByteValue((byte) 0xC0,(byte) 2);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
    	
    }
    
    /**
     * 商品项内部类
     * 显示商店中的一个商品条目
     */
	public class ItemEntry extends Widget implements PropShellConnect {
		
		public PropCell propView;
		public Widget iconView;
		/**
		 * The price label is chosen by colorG: 1 gives gems, 2 gives prestige, and 0 or any other
		 * value gives money. Each label shows the price stored in posX.
		 */
		public ItemEntry(Unit item) {
			super();
			propView = new PropCell();
			propView.bindProp(item);
			switch (item.colorG) {
			case 1:
				iconView = new GemLabel(item.posX);
				break;
			case 2:
				iconView = new PrestigeLabel(item.posX);
				break;			
			default:
				iconView = new MoneyLabel(item.posX);
				break;
			}
			// The entry's height is the cell plus the price label plus an 8-pixel gap, and its
			// width is the cell's width.
			this.setBounds(posX, posY, propView.width3, propView.height3 + iconView.getHeight() + 8, anchor);
		}
		
		public void push(boolean p) {
			propView.push(p);
		}
		
		/**
		 * Does nothing until choiceInit has given the cell a choice, or after choiceClear has
		 * removed it.
		 */
		public void select(boolean p) {
			if (propView.choice != null) {
				propView.choice.checked = p;
			}
		}
		public void choiceInit() {
			propView.choiceInit();
		}
		public void choiceClear() {
			propView.choice = null;			
		}
		public boolean hasSelected() {
			return propView.hasSelected();
		}
		public boolean ispush() {
			return propView.pressed;
		}
		public Unit getProp() {
			return propView.prop;
		}
		/**
		 * The cell hangs from the entry's top middle, and the price label sits at the entry's
		 * bottom, centred under the cell.
		 */
		public void paint(BitmapGraphics g) {
			propView.position(getMiddleX(), getTop(), 17);
			propView.paint(g);
			iconView.position(propView.getMiddleX(), getBottom(), 33);
			iconView.paint(g);
		}
	}
	
	/**
	 * 物品面板内部类
	 * 显示商店中的商品列表
	 */
	public class ItemPanel extends PagedListScreen {

		public ItemPanel() {
			super(0, 0, 680, 328, 20);
		}

		/**
		 * Entries without a unit are ignored. Otherwise an item-info screen is opened for the
		 * unit's levelValue, with a single buy button that carries the same unit.
		 */
		public void onConnect(PropShellConnect next) {
			if (next.getProp() != null) {
				ActionButton[] btns = { new BuyButton(next.getProp()) };
				ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoNoticeRequest(next.getProp().levelValue),
						btns));
			}
		}

		public int pageSize() {
			return 14;
		}

	}
		
	/**
	 * 购买按钮内部类
	 * 提供购买商品的功能
	 */
	public class BuyButton extends ToggleButton {

		public Unit prop;
		
		public BuyButton(Unit prop) {
			super();
			this.prop = prop;
		}
		
		/**
		 * Nothing is sent here; the purchase goes out only when the BuyDialog is confirmed.
		 */
		public void action() {
			SoundEffects.play((byte)4,1);
			ScreenManager.pushScreen(new BuyDialog(prop));
		}

		public GameImage createLabel() {
			return loadImage("button_word_buy.png",5);
		} 
		
	}
	
	/**
	 * 重置对话框内部类
	 * 确认和执行重置操作的对话框
	 */
	public class ResetDialog extends PanelScreen {

		public int resetTimes, gems;

	    /**
	     * 执行重置操作
	     */
	    public void confirm() {
	    	// The dialog removes itself before sending subcommand 3; the outcome arrives as flag 3
	    	// in ShopReply.
	    	ScreenManager.removeScreen(this);
	    	try {
	    		UiHelper.showLoading();
				GameMain.engineBridge.sendByteValue((byte) 0xC0,(byte) 3);
			} catch (Exception ex) {
				 ex.printStackTrace();
			}
	    }

		public void cancel() {
			ScreenManager.removeScreen(this);
		}

		/**
		 * A ¤ followed by six hex digits sets the colour of the following text. With gems 50, the
		 * cost reads "¤6666cc50宝石¤ffffff", then the reset count is shown in yellow.
		 */
		public String getMessage() {
			StringBuffer sb = TextUtil.concatToBuffer("重置需", "\u00a46666cc");
			sb.append(gems + "宝石");
			sb.append("\u00a4ffffff");
			TextUtil.appendAll(sb, "，需要重置吗？",'$',"今日还可重置","\u00a4ffff00");
			sb.append(resetTimes);
			sb.append("\u00a4ffffff");
			sb.append("次！");
			return sb.toString();
		}
	}
	
	/**
	 * 购买对话框内部类
	 * 确认和执行购买操作的对话框
	 */
	public class BuyDialog extends PanelScreen {

		public Unit prop;
		public BuyDialog(Unit prop) {
			super();
			this.prop = prop;
			super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		}

	    /**
	     * 执行购买操作
	     */
	    public void confirm() {
	    	ScreenManager.removeScreen(this);
	    	try {
	    		UiHelper.showLoading();
	    		// The unit is stored before sending so that result 2 can choose a
	    		// currency-specific message. A later purchase overwrites it.
	    		data.reply.item = this.prop;
				ByteArrayOutputStream outs = new ByteArrayOutputStream();
				DataOutputStream dos = new PrefixedDataOutput(outs);
				// The packet is subcommand byte 4 followed by the unit's levelValue as an int, 5
				// bytes in all, sent under opcode 0xC0.
				dos.writeByte(4);
				dos.writeInt(prop.levelValue);
				try {
					// This local array shadows the screen's data field inside this block only.
					byte[] data = outs.toByteArray();
					GameMain.engineBridge.sendPacket((byte) 0xC0,data);
					outs.close();
					dos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}		
	    }

		public void cancel() {
			ScreenManager.removeScreen(this);
		}

		/**
		 * The name is coloured from mode and rank2. The price colour and currency word follow
		 * colorG, so colorG 1 with posX 30 gives "¤6666cc30宝石". Values other than 0–2 give white
		 * text and no currency word.
		 */
		public String getMessage() {
	    	StringBuffer sb = TextUtil.newStringBuffer("商品名称：");
    		sb.append('\u00a4')
    		.append(ResourceHelper.getColorHexByQuality(prop.mode, prop.rank2))
    		.append(prop.name)
    		.append('$');
    		sb.append("商品价格：");
	        sb.append('\u00a4');
	        switch (prop.colorG) {
			case 0:
		        sb.append("FFD700");
				break;
			case 1:
		        sb.append("6666cc");
				break;
			case 2:
		        sb.append("dda0dd");
				break;
			default:
		        sb.append("ffffff");
				break;
			}
	        sb.append(prop.posX);
	        switch (prop.colorG) {
			case 0:
		        sb.append("金币");
				break;
			case 1:
		        sb.append("宝石");
				break;
			case 2:
		        sb.append("声望");
				break;
			default:
				break;
			}
			return sb.toString();
		}
	
	
	}
	
	
	
}
