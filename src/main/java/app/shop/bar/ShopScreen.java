/*
 * Runs a shop screen. The constructor builds the title, a six-tab category bar, a 14-slot paged
 * item list and its pager, then creates ShopData, which registers a reply handler and sends packet
 * 60 carrying the session's shopType. When the reply arrives, the item records are split into six
 * category vectors, populate sorts each one by databaseId, updates the tab counts, selects a tab
 * and fills the list. Tapping an item opens a PurchaseDialog whose BuyListener sends packet 61;
 * BuyReply then shows the result and may drop the item. paint sets the finished flag once the data
 * has loaded.
 */
package app.shop.bar;

import HD.connect.PropShellConnect;
import HD.screen.connect.PropAmountsConnect;
import HD.screen.connect.Screen;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.iteminfo.connect.ItemInfoBindRequest;
import app.loading.GameMain;
import app.net.SocketClient;
import app.prop.ui.CountLabel;
import app.prop.ui.PurchaseDialog;
import app.resources.ResourceHelper;
import app.ui.paged.PagedListScreen;
import app.ui.paged.PagedView;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import game.ScreenManager;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.pager.SelectableItem;
import ui.prop.PropCell;
import ui.widget.MoneyLabel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

public class ShopScreen extends Widget implements Screen {

	/**
	 * Returned by finish(); paint turns it on only after ShopDataReply has set shopData.loaded.
	 */
	protected boolean finished;
		protected ShopScreen2 session;	
		protected GameImage titleImage;
		protected CategoryBar categoryBar;
		protected ItemList itemList;
		protected ShopScrollBar scrollBar;


		/**
		 * Created last in the constructor because its reply fills categoryBar and itemList, and
		 * its request reads session.shopType, so those fields must already be set.
		 */
		protected ShopData shopData;
		
		public ShopScreen(ShopScreen2 shopScreen1,int x,int y,int width,int height,int anchor){
			this.posX = x;
			this.posY = y;
			this.width3 = width;
			this.height3 = height;
			this.anchor = anchor;
			this.session = shopScreen1;
			titleImage = loadImage("screen_title_shop_larger.png", 5);
			categoryBar = new CategoryBar(260, 272);
			itemList = new ItemList();
			scrollBar = new ShopScrollBar(itemList);
			shopData = new ShopData();
		}

		/**
		 * Tab i stands for shopData.categories[i]; selectedTab is null until populate or a release
		 * picks one.
		 */
		protected class CategoryBar extends VerticalList{
			public CategoryTab selectedTab;
			protected CategoryBar(int width , int height){
				super(0, 0, width, height, 20);
				String[] tabName = new String[]{"武器","防具","消耗品","材料","特殊","全部"};
				Font font = Font.getFont(1, 22);
				super.addChild(new CategoryTab(font,tabName[0],0));
				super.addChild(new CategoryTab(font,tabName[1],1));
				super.addChild(new CategoryTab(font,tabName[2],2));
				super.addChild(new CategoryTab(font,tabName[3],3));
				super.addChild(new CategoryTab(font,tabName[4],4));
				super.addChild(new CategoryTab(font,tabName[5],5));
			}
			
			/**
			 * Assumes exactly six children and six category vectors in the same order; each tab's
			 * count is the current size of its vector.
			 */
			protected void updateCounts(ShopData shopData){
				((CategoryTab)this.getChild(0)).setCount(shopData.categories[0].size(),0);
				((CategoryTab)this.getChild(1)).setCount(shopData.categories[1].size(),0);
				((CategoryTab)this.getChild(2)).setCount(shopData.categories[2].size(),0);
				((CategoryTab)this.getChild(3)).setCount(shopData.categories[3].size(),0);
				((CategoryTab)this.getChild(4)).setCount(shopData.categories[4].size(),0);	
				((CategoryTab)this.getChild(5)).setCount(shopData.categories[5].size(),0);
			}
			
			@Override
			public void pointerDragged(int x, int y) {
				this.content.pointerDragged(x, y);
				// A drag past the threshold cancels the pending tap on the pressed tab.
				if (this.content.isBeyondDragThreshold(y)) {
					for (int i = 0; i < this.content.children3.size(); i++) {
						((CategoryTab)this.content.children3.elementAt(i)).pressed = false;
					}
					return;
				} else {
					return;
				}
			}

			@Override
			public void pointerPressed(int x, int y) {
			    // A tab is marked pressed only while the content reports dragging; only pressed
			    // tabs can be selected on release.
			    this.content.pointerPressed(x, y);
			    if(this.content.dragging){
			    	SelectableItem item = (CategoryTab) this.content.findChildAt(x, y);
			    	if (item != null){
			    		item.pressed = true;
					}
					return;	        	
			    }

			}
			@Override
			public void pointerReleased(int x, int y) {
				// Selection happens only when the release stays inside the drag threshold and
				// lands on the tab marked on press; releasing on the tab already selected changes
				// nothing.
				this.content.pointerReleased(x, y);
				this.movementFlag = true;
				if (!this.content.isBeyondDragThreshold(y)) {
					CategoryTab selectedTab = (CategoryTab)this.content.findChildAt(x, y);
					if (selectedTab != null && selectedTab.pressed) {

						if (this.selectedTab != selectedTab) {
							
							if(this.selectedTab != null){
								this.selectedTab.pressed = false;
								this.selectedTab.setSelected2(false);
							}
							selectedTab.setSelected2(true);
							this.selectedTab = selectedTab;

							// Rebuilds the item list from the newly selected category.
							selectedTab.action();
						}
					}
				}
				// Clears every pressed flag, whatever the outcome, so the next gesture starts
				// clean.
				Vector children = this.content.children3;
				int size = children.size();
				for (int i = 0; i < size; i++) {
					CategoryTab selectedTab = (CategoryTab)children.elementAt(i);
					selectedTab.pressed = false;
				}
			}

			
		}
		
		
		protected class CategoryTab extends CountLabel{
			public int categoryIndex;	
			protected CategoryTab(Font font, String label , int index) {
				super(font, label);
		    	this.categoryIndex = index;
			}
			
			//响应页签点击事件，显示该分类下的物品
			protected void action() {
	            // The list is emptied first so cells from the previously shown category don't stay
	            // behind.
	            itemList.items.removeAllElements();
				Vector categoryList = shopData.categories[this.categoryIndex];
				Vector uiProps = new Vector();
				for (int i = 0; i < categoryList.size(); i++) {
					Unit prop = (Unit)categoryList.elementAt(i);
					ItemCell uiProp = new ItemCell();
					uiProp.icon.bindProp(prop);
					// The money label shows prop.posX, which ShopDataReply fills from the int read
					// just after the owner-name string of each record.
					uiProp.detailBar.setValue(prop.posX);
					uiProps.addElement(uiProp);
				}
				itemList.setItems(uiProps);
			}
		}
		//物品列表，显示相应分类的物品的信息 如：名称，价格
		protected class ItemList extends PagedListScreen{
			/**
			 * Fixed at 680x328; one page holds 14 cells.
			 */
			protected ItemList(){super(0,0, 680, 328, 20);}
			@Override
			public int pageSize() {return 14;}

			@Override
			public void onConnect(PropShellConnect paramPropShellConnect) {
				// Opens a purchase dialog centred on the shop, with a BuyListener bound to the
				// tapped prop.
				Unit prop = paramPropShellConnect.getProp();
				PurchaseDialog purchaseDialog = new PurchaseDialog(prop, ShopScreen.this.getMiddleX(), ShopScreen.this.getMiddleY(), 3);
			    purchaseDialog.amountsConnect = new BuyListener(prop);
				ScreenManager.pushScreen(purchaseDialog);
			}
			
			
			public void removeProp(Unit prop){
				//在商店的数据中删除。然后重新刷新页面。
				for (int i = 0; i < itemCount();i++) {
					// Matches by object identity, so the exact Unit from shopData must be passed;
					// if no cell matches, nothing changes.
					ItemCell itemCell = (ItemCell)this.getItem(i);
					if (itemCell.icon.prop == prop) {
						items.remove(itemCell);
						if (!this.pageGrid.children2.isEmpty()) {
							this.pageGrid.children2.removeElement(itemCell);
						}
						// When the removal empties the visible page but other items remain, it
						// steps back one page so an empty page is never left showing.
						if (this.pageGrid.isEmpty() && !items.isEmpty()) {
							this.previousPage();
						}
						// Removes the prop from every category, including categories[5], so both
						// its own tab count and the sixth tab's count drop.
						for (int j = 0; j < shopData.categories.length; j++) {
							shopData.categories[j].remove(itemCell.icon.prop);
						}
						categoryBar.updateCounts(shopData);
						return;
					}
				}
			}
		}
		/**
		 * Height is the icon, an 8-pixel gap, then the money label; paint places the label 8
		 * pixels under the icon to match.
		 */
		protected class ItemCell extends SelectableItem implements PropShellConnect{
			PropCell icon;
			MoneyLabel detailBar;
			protected ItemCell(){
				icon = new PropCell();
				detailBar = new MoneyLabel(0);
				this.setBounds(this.posX, this.posY, icon.width3, icon.height3 + 8 + detailBar.height3, this.anchor);
			}

			@Override
			public void onLoaded() {
				if(icon != null){
					icon.onLoaded();
				}
				if(detailBar != null){
					detailBar.onLoaded();
				}
			}
			
			
			@Override
			public void paint(BitmapGraphics graphic) {
				icon.position(getMiddleX(), getTop(), 17);
				icon.paint(graphic);
				detailBar.position(icon.getMiddleX(), icon.getBottom()+ 8, 17);
				detailBar.paint(graphic);
			}
			@Override
			public boolean ispush(){
				return icon.pressed;
			}
			
			@Override
			public void choiceInit() {
				icon.choiceInit();
			}
			@Override
			public void choiceClear(){
				// With choice null, select() does nothing until choiceInit() creates it again.
				icon.choice = null;
			}
			@Override
			public boolean hasSelected(){
				return icon.hasSelected();
			}
			@Override
			public void select(boolean select) {
				if (icon.choice != null) {
					icon.choice.checked = select;
				}
			}
			@Override
			public void push(boolean b) {
				icon.push(b);
			}
		
			@Override
			public Unit getProp() {
				return icon.prop;
			}
			
		}
		//点击购买按钮
			protected class BuyListener implements PropAmountsConnect	 {
			protected Unit prop;	
			protected BuyListener(Unit prop) {
				this.prop = prop;
			}
			@Override
			public void action(int count) {
				SoundEffects.play((byte)4, 1);
				try {
			        UiHelper.showLoading();
			        SocketClient socketClient = GameMain.engineBridge;
			        BuyReply reply = new BuyReply(prop, count);
			        // The reply handler is stored under key "61" before the packet is sent, so the
			        // response finds it.
			        socketClient.handlers.put(reply.getKey(), reply);

					ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
					// Payload: int shopType, int levelValue of the item, short count, then a
					// trailing zero byte; the server must read the same layout.
					DataOutputStream dataOutput = new PrefixedDataOutput(byteStream);
					dataOutput.writeInt(session.shopType);
					dataOutput.writeInt(prop.levelValue);
					dataOutput.writeShort(count);
					dataOutput.writeByte(0);
					byte[] data = byteStream.toByteArray();

					byteStream.close();
					dataOutput.close();
					GameMain.engineBridge.sendPacket((byte) 61, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void detailed(Unit prop) {
				// Looks the item up by the same shopType and levelValue pair that the purchase
				// request sends.
				ItemInfoScreen i = new ItemInfoScreen(new ItemInfoBindRequest(session.shopType, prop.levelValue));
				ScreenManager.pushScreen(i);
			}
			
			protected class BuyReply implements NetReply { 
				
				private Unit prop;
				protected int amount;

				public BuyReply(Unit prop, int count) {
					this.prop = prop;
					// Only the low 8 bits are kept, so a count of 300 would show as 44; the value
					// is used only in the success tip.
					this.amount = count & 0xFF;
				}
				
				@Override
				public String getKey() {
					// Must match the packet id 61 used by action(); readData removes the handler
					// under this same key.
					return String.valueOf((byte) 61);
				}

				@Override
				public void readData(ByteArrayInputStream paramByteArrayInputStream) {
					try {
						UiHelper.closeLoading();
						DataInputStream input = new PrefixedDataInput(paramByteArrayInputStream);
						int statusCode = input.readByte();
						switch (statusCode) {
						    case 0:
						        SoundEffects.play((byte) 6, 1);
						        ResourceHelper.resetState();
						        // Status 0 is followed by a byte read as 0–255, the new count
						        // stored into prop.level; because of the mask, the check below is
						        // true only when that byte is zero.
						        int itemCount = input.readByte() & 0xFF;
						        prop.level = itemCount & 0xFF;
						        if (itemCount <= 0) {
						            itemList.removeProp(prop);
						        }
						        // Each '¤' comes before a hex colour string: white around the
						        // brackets and the quality colour from ResourceHelper around the
						        // item name, followed by ×amount.
						        String hexColor = ResourceHelper.getColorHexByQuality(prop.mode, prop.rank2);
						        StringBuffer message = new StringBuffer()
						                .append("获得").append('¤').append("ffffff").append("『")
						                .append('¤').append(hexColor).append(prop.name)
						                .append('¤').append("ffffff").append("』×").append(amount);
						        TipManager tipManager = TipManager.getInstance();
						        tipManager.showTip(null, message.toString());
						        break;
						    case 1:
						        TipManager.getInstance().showTip(null, "目标人物不存在");
						        break;
						    case 2:
						        SoundEffects.play((byte) 0, 1);
						        TipManager.getInstance().showTip(null, "东西塞不下啦，记得及时扩充背包哟！");
						        break;
						    case 3:
						        SoundEffects.play((byte) 0, 1);
						        TipManager.getInstance().showTip(null, "您的金钱不足");
						        break;
						    case 4:
						        TipManager.getInstance().showTip(null, "距离太远");
						        break;
						    case 5:
						        TipManager.getInstance().showTip(null, "无商店功能");
						        break;
						    case 6:
						        // The item is reported as no longer on sale, so it is removed
						        // locally as well.
						        itemList.removeProp(prop);
						        TipManager.getInstance().showTip(null, "商品不存在");
						        break;
						    case 7:
						        TipManager.getInstance().showTip(null, "数量错误");
						        break;
						    case 8:
						        TipManager.getInstance().showTip(null, "添加道具失败");
						        break;
						    case 9:
						        SoundEffects.play((byte) 0, 1);
						        TipManager.getInstance().showTip(null, "您的宝石不够了，充值送宝石哦！");
						        break;
						    // Unknown status codes show nothing, but loading is still closed and
						    // the handler removed.
						    default:
						        break;
						}
						input.close();
					} catch (Exception localException) {
						localException.printStackTrace();
					}
					// Runs after the try block, so the handler is removed even when parsing
					// throws.
					GameMain.engineBridge.handlers.remove(String.valueOf((byte) 61));
				}
			}
		}

			/**
			 * With no list bound it reports page 0 of 1 and ignores next and previous.
			 */
			protected class ShopScrollBar extends PagedView{
				 
				PagedListScreen list;

				@Override
				public int getCurrentPage() {
					return list == null ? 0 : list.pageIndex;
				}

				@Override
				public int onUpdate() {
					return list == null ? 1 : list.pageCount();
				}

				@Override
				public void onNext() {
					if (list == null) {
						return;
					}
					list.nextPage();
				}

				@Override
				public void onPrevious() {
					if (list == null) {
						return;
					}
					list.previousPage();
				}
				protected ShopScrollBar(PagedListScreen itemList2) {
					super(200);
					this.list = itemList2;

				}
			}

			 protected class ShopData{
				 String shopName;
				 int itemCount;
				 boolean loaded = false;
				 /**
				  * Indexes 0–4 each take one group of items; index 5 receives every parsed item.
				  */
				 Vector[] categories = new Vector[6];
				 ShopData(){
				     for (int i = 0; i < categories.length; i++) {
				    	 categories[i] = new Vector();
				     }
						SocketClient socketClient = GameMain.engineBridge;
						ShopDataReply reply = new ShopDataReply();
						// Registered before sending so the reply under key "60" has a handler.
						socketClient.handlers.put(reply.getKey(), reply);
						try {
							ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
							DataOutputStream dataOut = new PrefixedDataOutput(byteArrayOutputStream);
							dataOut.writeInt(session.shopType);
							byte[] sendData = byteArrayOutputStream.toByteArray();
							dataOut.close();
							byteArrayOutputStream.close();
							GameMain.engineBridge.sendPacket((byte) 60, sendData);
						} catch (Exception e) {
							e.printStackTrace();
						}
				     return;
				 }

					
					protected class ShopDataReply implements NetReply
					{
						@Override
						public String getKey() 	{
							return String.valueOf((byte)60);
						}

						@Override
			        	public void readData(ByteArrayInputStream paramByteArrayInputStream){
							// Removes itself before parsing, so each handler answers only one
							// reply.
							GameMain.engineBridge.handlers.remove(getKey());
							try {
								DataInputStream dis = new PrefixedDataInput(paramByteArrayInputStream);
								shopName = dis.readUTF();
								// Read as a signed byte; a negative value makes the loop below run
								// zero times.
								itemCount = dis.readByte();
								for (int i = 0; i < itemCount; i++){
									Unit prop = null;
									int count = dis.readInt();
									String label = dis.readUTF();
									int mode = dis.readByte();
									int level = dis.readShort();
									int spriteId = dis.readInt() ;
				                    int bonus = dis.readByte();
				                    int penalty = dis.readByte();
				                    int maxLevel = dis.readByte() & 0xFF;
				                    int slot = dis.readByte();
				                    String ownerName = dis.readUTF();
				                    int posX = dis.readInt();
				                    String name = dis.readUTF();
									// Only mode 7 carries the extra UnitData fields, so the record
									// layout depends on mode, and any mismatch shifts every later
									// record.
									switch (mode) {
									case 1: 
									case 2: 
									case 33:
										prop = new Unit();
										categories[2].addElement(prop);
										break;
									case 3: 
									case 9: 
										prop = new Unit();
										categories[3].addElement(prop);
										break;
									case 7: 
										UnitData localUnitData = new UnitData();
										localUnitData.unitId = dis.readByte();
										localUnitData.team = dis.readByte();
										localUnitData.rank = dis.readByte();
										localUnitData.hp = dis.readShort();
										localUnitData.maxHp = dis.readShort();
										localUnitData.attack = dis.readShort();
										localUnitData.defense = dis.readShort();
										localUnitData.speed = dis.readShort();
										localUnitData.range = dis.readShort();
										localUnitData.cost2 = dis.readShort();
										localUnitData.cooldown = dis.readShort();
										localUnitData.radius = dis.readShort();					
										localUnitData.width = dis.readShort();
										localUnitData.height = dis.readShort();
										localUnitData.offsetX = dis.readShort();
										localUnitData.offsetY = dis.readShort();
										localUnitData.spawnDelay = dis.readShort();
				                        localUnitData.kind = dis.readByte();
										prop = localUnitData;
										// Kinds 1–9 go to categories[0] and kinds 10–23 to
										// categories[1]; any other kind lands only in
										// categories[5].
										switch (localUnitData.kind) {
										case 1 :
										case 2 :
										case 3 :
										case 4 :
										case 5 :
										case 6 :
										case 7 :
										case 8 :
										case 9 :
											categories[0].addElement(localUnitData);
											break;
										case 17: 
										case 20: 
										case 16: 
										case 19: 
										case 12: 
										case 13: 
										case 10: 
										case 14: 
										case 18: 
										case 22: 
										case 21: 
										case 11: 
										case 15:
										case 23:
											categories[1].addElement(localUnitData);
										break;
										}
										break;
									default:
										prop = new Unit();
										categories[4].addElement(prop);
										break;
								}
								prop.levelValue = count;
								prop.name = label;
								prop.mode = (byte) mode;
								// level arrives as a short but keeps only its low 8 bits, so 300
								// becomes 44.
								prop.level = (level & 0xFF);
				                prop.spriteOffset = spriteId;
				                prop.colorR = (byte) bonus;
				                prop.rank2 = (byte) penalty;
				                prop.maxLevel = maxLevel;
				                prop.posX = posX;
				                prop.intro = name;
				                prop.slot = (byte) slot;
				                prop.description = ownerName;
				                // Added to categories[5] whatever its mode, so the sixth tab
				                // counts every record.
				                categories[5].addElement(prop);
					        }
							dis.close();
					     	// loaded is set only after populate returns, so if parsing throws it
					     	// stays false and finished never turns on.
					     	populate(ShopScreen.this, ShopData.this);
					        loaded = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
			        }
		 }
			 }


		@Override
		public boolean finish() {
			return finished;
		}

		@Override
		public void paint(BitmapGraphics paramGraphics) {
			// Title centred at (128, 54); the bar and list start 112 pixels below the top, with
			// the list 8 pixels right of the bar and the pager 8 pixels under the bar.
			paramGraphics.drawImageAnchored(titleImage, getLeft() + 128, getTop() + 54, 3);

			categoryBar.position(getLeft(), getTop() + 112, 20);
			categoryBar.paint(paramGraphics);
			
			itemList.position(categoryBar.getRight()+8, getTop() + 112, 20);
			itemList.paint(paramGraphics);
			
			scrollBar.position(categoryBar.getMiddleX() - 8, categoryBar.getBottom() + 8, 17);
			scrollBar.paint(paramGraphics);
			if(!finished && shopData != null && shopData.loaded == true){
				finished = true;
			}
		}
		
		@Override
		public void pointerDragged(int paramInt1, int paramInt2) {
			// Drags go to both areas; each checks its own drag threshold.
			this.categoryBar.pointerDragged(paramInt1, paramInt2);
			this.itemList.pageGrid.pointerDragged(paramInt1, paramInt2);
		}

		@Override
		public void pointerPressed(int paramInt1, int paramInt2) {
			// A press goes to only the first area that contains it, checked in the order pager,
			// bar, list.
			if (this.scrollBar.contains(paramInt1, paramInt2)) {
				this.scrollBar.pointerPressed(paramInt1,paramInt2);
			} else if(this.categoryBar.contains(paramInt1, paramInt2)){
				this.categoryBar.pointerPressed(paramInt1,paramInt2);	
			} else if (this.itemList.contains(paramInt1, paramInt2)) {
				this.itemList.pageGrid.pointerPressed(paramInt1,paramInt2);
			}
		}

		@Override
		public void pointerReleased(int paramInt1, int paramInt2) {
			// Releases go to all three areas so each can clear its pressed state even if the
			// pointer left its bounds.
			this.scrollBar.pointerReleased(paramInt1, paramInt2);
			this.categoryBar.pointerReleased(paramInt1, paramInt2);
			this.itemList.pageGrid.pointerReleased(paramInt1, paramInt2);
		}
		
	    @Override
	    public void onLoaded(){
	        if (this.categoryBar != null) {
	        	this.categoryBar.onLoaded();
	        }
	        if (this.itemList != null) {
	        	this.itemList.onLoaded();
	        }
	    }
	    
	/**
	 * Rebuilds each category as a sorted copy, refreshes the tab counts, picks the sixth tab if
	 * none is selected yet, then fills the list from the selected tab; later calls keep the user's
	 * current tab.
	 */
	private static void populate(ShopScreen shopScreen,ShopData shopData){
		//各个类型下的道具先排序
		for(int i = 0;i<shopData.categories.length;i++){
			Vector oldCategory = shopData.categories[i];
			Vector newCategory = new Vector();
			if(! oldCategory.isEmpty()) {
				newCategory.addElement(oldCategory.firstElement());
			}
			// Binary insertion by databaseId in ascending order; equal ids go after the existing
			// ones, so arrival order is kept among ties.
			for (int j = 1; j < oldCategory.size();j++) {
				Unit p1 = (Unit)oldCategory.elementAt(j);
				int a = newCategory.size() - 1;
				int b = 0;
				int found = 0;
				int location = 0;
				int c;
				while (b <= a) {
					// Parsed as (b + a) >> 1, because + binds tighter than >>.
					location = b + a >> 1;
					c = ((Unit)newCategory.elementAt(location)).databaseId;
				    int id = p1.databaseId;
				    if (id < c) {
				    	a = location - 1;
				    	found = 1;
				    }else {
				    	b = location + 1;
				    	found = 0;
				    }
				}
				// found records the direction of the last comparison. Example: inserting 5 into
				// [3,7], first 5≥3 moves b to 1, then 5<7 sets found=1 at location 1, giving
				// [3,5,7].
				if(found != 0){
					newCategory.insertElementAt(oldCategory.elementAt(j), location);
				}else{
					newCategory.insertElementAt(oldCategory.elementAt(j), location+1);
				}
			}
			shopData.categories[i] = newCategory;
		}
		//各个页签的计数更新
		shopScreen.categoryBar.updateCounts(shopData);
		
		// The first load selects the last child, the tab for categories[5], which holds every
		// item.
		if(shopScreen.categoryBar.selectedTab == null){
			shopScreen.categoryBar.selectedTab = (CategoryTab)(shopScreen.categoryBar.lastChild());
			shopScreen.categoryBar.selectedTab.setSelected2(true);
		}
		shopScreen.categoryBar.selectedTab.action();
	}
}
