/*
 * Shows the player's items in a modal panel so one can be chosen, leaving out those whose database
 * ids match an optional exclusion vector. Building BagPanel builds BagContent, whose ItemRefresher
 * registers an ItemFilter reply and sends a request. When the reply loads, the filter drops
 * excluded items, refreshes the tab counts and selects the default tab, and that tab's addTab
 * fills the grid from the matching bucket. A first tap on a slot marks it and a second tap opens
 * its info screen, while ConfirmButton closes the screen and reports the marked item through
 * eventConnect.
 */
package app.prop.ui;

import HD.connect.PropShellConnect;
import HD.screen.connect.MiniPackEventConnect;
import game.effect.RectFlashEffect;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.unit.Unit;
import ui.pager.SelectableItem;
import ui.iteminfo.ItemInfoScreen;
import app.iteminfo.connect.ItemInfoInspectRequest;
import ui.prop.PropCell;
import game.net.reply.ItemListReply;
import game.ui.RichText;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.GridScrollPanel;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import app.loading.GameMain;
import game.sound.SoundEffects;
import app.sprite2.ProgressBar;

// 显示背包物品列表以选择一样物品, 可排除指定的物品
public class ItemScreen extends Screen2 {
	
	public BagPanel bagPanel;
	public MiniPackEventConnect eventConnect;
	
	public LoadingAnimation popup;
	
	/**
	 * Exclusion list of Unit objects, read only when the item reply loads; null or empty excludes
	 * nothing.
	 */
	public Vector items;
	
	public ItemScreen() {
		bagPanel= new BagPanel();
	}
	
	public ItemScreen(Vector exlude) {
		// items is set before BagPanel is built, because building it sends the request whose reply
		// reads items.
		items= exlude;
		bagPanel= new BagPanel();
	}

	/**
	 * onLoaded is forwarded down the whole panel tree when the screen is removed.
	 */
	@Override
	public void onRemoved() {
		bagPanel.onLoaded();
	}

	@Override
	public void onPointerPressed(int tx, int ty) {
		if(popup!= null) return;
		
		if(bagPanel.contains(tx, ty)) bagPanel.pointerPressed(tx, ty);
	}

	@Override
	public void onPointerDragged(int tx, int ty) {
		if(popup!= null) return;

		bagPanel.pointerDragged(tx, ty);
	}

	@Override
	public void onPointerReleased(int tx, int ty) {
		if(popup!= null) return;
		
		bagPanel.pointerReleased(tx, ty);
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		UiHelper.drawDimBackground(g);
		
		bagPanel.position(GameCanvas.screenWidth>> 1, GameCanvas.screenHeight>> 1, Graphics.HCENTER | Graphics.VCENTER);
		bagPanel.paint(g);
		
		if(popup!= null) {
			popup.paint(g);
			
			// popup is dropped once the item reply reports loaded. Until a refresher exists, it
			// counts as not loaded.
			BagPanel.BagContent.ItemRefresher refresher= bagPanel.content.refresher;
			boolean loaded= refresher== null ? false : refresher.filter.loaded;
			if(loaded) popup= null;
		}
	}
	
	// 物品选择面板
	public class BagPanel extends ItemPanel {
		
		public BagContent content;
		
		public BagPanel() {
			// 原始绘制宽高
			super(960, 640);
			content= new BagContent();
			// The hint sits at the header's left and BagContent is the footer, so ItemPanel
			// centres it between the header and the panel's bottom.
			sideButton= new SelectHint();
			footerWidget= content;
			
			super.addButton(new ExitButton());
			super.addButton(new ConfirmButton());
		}
		
		public class SelectHint extends Widget {
			
			public RichText hintLabel;
			public TransformedImageItem hintIcon= new TransformedImageItem(loadImage("thumbtack.png", 6));
			
			public SelectHint() {
				hintLabel= new RichText(UiHelper.font28Style3, "选择物品");
				hintLabel.baseColor= 0xFFFFFF;

				// The width is the label plus the icon plus a 16-pixel gap. paint anchors the icon
				// left and the label right, so the gap falls between them.
				setBounds(posX, posY, hintLabel.width3+ 16+ hintIcon.width3, hintLabel.height3, anchor);
			}

			@Override
			public void paint(BitmapGraphics g) {
				hintIcon.position(getLeft(), getMiddleY()+ 4, Graphics.BOTTOM | Graphics.LEFT);
				hintIcon.paint(g);
				
				hintLabel.position(getRight(), getMiddleY(), Graphics.RIGHT | Graphics.VCENTER);
				hintLabel.paint(g);
			}
		}
		
		public class BagContent extends Widget {
			
			public RectFlashEffect countLabel;
			
			public ItemGrid gridPanel;
			public ItemGridRefresh filterPanel;
			
			public ItemRefresher refresher;
			
			public BagContent() {
				// The content is 144 pixels shorter than the panel. The filter column is 252 wide,
				// and the grid takes the remaining width less 16.
				setBounds(posX, posY, BagPanel.this.width3, BagPanel.this.height3- 144, anchor);
				
				// One flash effect is shared by every ItemSlot and drawn over whichever slot is
				// marked.
				countLabel= new RectFlashEffect(88, 120);
				
				filterPanel= new ItemGridRefresh(252, height3);
				gridPanel= new ItemGrid(width3- filterPanel.width3- 16, height3);
				
				refresher= new ItemRefresher();
			}
			
			public class ItemGrid extends GridScrollPanel {
				
				/**
				 * selectedSlot is the slot last pressed. It is separate from selectedFlag, which
				 * records the marked choice.
				 */
				public ItemSlot selectedSlot;
				public ProgressBar tipBox;
				
				public ItemGrid(int width, int height) {
					super(width, height);
					super.columnGap= 2;
					tipBox= new ProgressBar(height3- 24);
				}

				/**
				 * Linear scan for the first child whose selectedFlag is set; it returns null if
				 * there is none, as when the grid is empty.
				 */
				private ItemSlot markedSlot() {
					int end= childCount();
					for(int i= 0; i< end; i++) if(((ItemSlot) getChild(i)).selectedFlag) return (ItemSlot) getChild(i);
					return null;
				}

				@Override
				public void pointerDragged(int tx, int ty) {
					super.pointerDragged(tx, ty);

					// Once a drag passes the threshold, the pressed look is cleared, so
					// pointerReleased sees the slot unpressed and the drag does not count as a
					// tap.
					if(isBeyondDragThreshold(ty)) if(selectedSlot!= null) selectedSlot.slotIcon.push(false);
					
					if(dragging) tipBox.start();
				}

				@Override
				public void pointerPressed(int tx, int ty) {
					super.pointerPressed(tx, ty);
					
					if(contains(tx, ty)) {
						// findChildAt can return null over gaps. In that case the old slot is
						// unpressed but selectedSlot still points at it.
						ItemSlot slot= (ItemSlot) findChildAt(tx, ty);
						
						if(selectedSlot!= null) selectedSlot.slotIcon.push(false);
						if(slot!= null) {
							selectedSlot= slot;
							selectedSlot.slotIcon.push(true);
						}
					}
				}

				@Override
				public void pointerReleased(int tx, int ty) {
					super.pointerReleased(tx, ty);

					if(selectedSlot!= null) {
						// A tap needs the slot still pressed (not cancelled by a drag) and the
						// release inside its bounds.
						if(selectedSlot.slotIcon.pressed) {
							if(selectedSlot.contains(tx, ty)) {
								SoundEffects.play((byte) 4, 1);
								
								// A tap on an already marked slot opens its info. The first tap
								// only marks it, clearing the flag on children below childCount().
								if(selectedSlot.selectedFlag) {
									Unit prop= selectedSlot.slotIcon.prop;
									ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoInspectRequest(prop.databaseId)));
								}
								else {
									int end= childCount(); 
									for(int i= 0; i< end; i++) ((ItemSlot) getChild(i)).selectedFlag= false;
									
									selectedSlot.selectedFlag= true;
								}
							}
						}
						
						// Cleared on every release that has a selectedSlot, whether or not it was
						// a tap.
						selectedSlot.slotIcon.push(false);
					}
				}

				@Override
				public void paint(BitmapGraphics g) {
					super.paint(g);
					
					// getFirstChild needs a non-empty grid, so the scroll indicator is skipped
					// when the grid is empty. It is laid out from the viewport top, the first
					// child's top, the content height, the viewport height and the scroll offset.
					if(!isEmpty()) {
						tipBox.position(getRight(), getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
						tipBox.layout(getTop(), getFirstChild().getTop(), getContentHeight(), height3, getScrollOffset());
						tipBox.paint(g);
					}
				}
				
			}
			
			// 用于物品显示的基本按钮
			public class ItemSlot extends SelectableItem implements PropShellConnect {

				public PropCell slotIcon;
				public boolean selectedFlag;
				
				public RectFlashEffect selectedIcon;
				
				public ItemSlot(Unit prop, RectFlashEffect flash) {
					selectedIcon= flash;
					slotIcon= new PropCell();
					slotIcon.bindProp(prop);

					setBounds(posX, posY, 96, slotIcon.height3+ 8, anchor);
				}

				/**
				 * Selection state is selectedFlag alone: hasSelected always returns false, and
				 * choiceClear, choiceInit and select do nothing.
				 */
				@Override
				public boolean isSelected() {
					return selectedFlag;
				}

				@Override
				public void choiceClear() {}

				@Override
				public void choiceInit() {}

				@Override
				public Unit getProp() {
					return slotIcon.prop;
				}

				@Override
				public boolean hasSelected() {
					return false;
				}

				@Override
				public boolean ispush() {
					return slotIcon.pressed;
				}

				@Override
				public void onLoaded() {
					if(slotIcon!= null) slotIcon.onLoaded();
				}
				
				@Override
				public void paint(BitmapGraphics g) {
					slotIcon.position(getMiddleX(), getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
					slotIcon.paint(g);
					
					if(selectedFlag) {
						if(slotIcon.pressed) selectedIcon.position(getMiddleX()+ 1, getMiddleY()+ 1, Graphics.HCENTER | Graphics.VCENTER);
						else selectedIcon.position(getMiddleX(), getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
						
						selectedIcon.paint(g);
					}
				}

				@Override
				public void push(boolean pressed) {
					slotIcon.push(pressed);
				}

				@Override
				public void select(boolean selected) {}

				@Override
				public void setSelected(boolean selected) {
					selectedFlag= selected;
				}
				
			}
			
			public class ItemGridRefresh extends ItemTabPanel {
				
				public ItemGridRefresh(int width, int height) {
					super(width, height);
				}
				
				@Override
				public void addTab(CountLabel label) {
					// 记录当前第一个可显示的格子
					Widget picked= null;
					if(!gridPanel.isEmpty()) picked= gridPanel.getFirstChild();
					
					// 当标签节点改变时 清除重置网格节点
					gridPanel.children2.removeAllElements();
					
					ItemListReply reply= refresher.filter;
					// The tab's index picks the reply bucket with the same index, and i is then
					// reused as the loop counter.
					int i= indexOf(label);
					Vector list= reply.buckets[i];
					for(i= 0; i< list.size(); i++) {
						// Every slot gets the shared flash effect. New slots start unflagged, so
						// rebuilding the grid drops any earlier mark.
						ItemSlot slot= new ItemSlot((Unit)list.elementAt(i), countLabel);
						gridPanel.addChild(slot);
					}

					// The new first child is placed where the old one was, so switching tabs keeps
					// the scroll position.
					if(picked!= null && !gridPanel.isEmpty()) gridPanel.layoutFirstAt(picked.getLeft(), picked.getTop(), Graphics.LEFT | Graphics.TOP);
				}
				
			}

			@Override
			public void paint(BitmapGraphics g) {
				filterPanel.position(getLeft(), getTop(), Graphics.LEFT | Graphics.TOP);
				filterPanel.paint(g);
				
				gridPanel.position(filterPanel.getRight(), getTop(), Graphics.LEFT | Graphics.TOP);
				gridPanel.paint(g);
			}

			@Override
			public void pointerDragged(int tx, int ty) {
				// Drags and releases reach both parts; presses go only to the part under the
				// point.
				filterPanel.pointerDragged(tx, ty);
				gridPanel.pointerDragged(tx, ty);
			}

			@Override
			public void pointerPressed(int tx, int ty) {
				if(filterPanel.contains(tx, ty)) filterPanel.pointerPressed(tx, ty);
				else {
					if(gridPanel.contains(tx, ty)) gridPanel.pointerPressed(tx, ty);
				}
			}

			@Override
			public void pointerReleased(int tx, int ty) {
				filterPanel.pointerReleased(tx, ty);
				gridPanel.pointerReleased(tx, ty);
			}

			public class ItemRefresher {
				
				public ItemFilter filter;

				public ItemRefresher() {
					filter= new ItemFilter();
					
					// The reply is registered before the request is sent, so its handler is in
					// place when the answer arrives. An exception from the send is printed and
					// otherwise ignored.
					GameMain.engineBridge.registerReply(filter);
					try {
						GameMain.engineBridge.sendCommand((byte) 41);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				// 物品列表数据, 加载后移除与排除列表中编号相同的物品
				public class ItemFilter extends ItemListReply {
					
					@Override
					public void onLoaded() {
						// Excluded items are matched only against bucket 5. Each match is removed
						// from buckets 0 through 5 by object equality, and the inner loop stops at
						// the first match for each excluded item. Example: excluding a unit with
						// databaseId 7 removes the first bucket-5 unit with id 7 from all six
						// buckets.
						Vector masks= buckets[5];
						
						if(items!= null && !items.isEmpty()) if(!masks.isEmpty()) for(int i= 0; i< items.size(); i++) {
							Unit prop= (Unit) items.elementAt(i);
							for(int j= 0; j< masks.size(); j++) {
								Unit cur= (Unit) masks.elementAt(j);
								
								if(cur.databaseId!= prop.databaseId) continue;
								
								int k= 0;
								super.buckets[k++].remove(cur);
								super.buckets[k++].remove(cur);
								super.buckets[k++].remove(cur);
								super.buckets[k++].remove(cur);
								super.buckets[k++].remove(cur);
								super.buckets[k++].remove(cur);
								break;
							}
						}
						
						BagContent content= outerContent();
						// filter is this same object, assigned in ItemRefresher's constructor.
						// Counts and the default tab are updated after filtering, so they reflect
						// the removals.
						content.filterPanel.updateCounts(filter);
						content.filterPanel.selectDefaultTab();
					}
					
				}

				private BagContent outerContent() {
					return BagContent.this;
				}
			}
			
		}

		private ItemScreen outerScreen() {
			return ItemScreen.this;
		}
		
		public class ExitButton extends FrameButton {

			@Override
			public void action() {
				// The screen is removed first, then the listener receives exitEvent; no item is
				// reported.
				SoundEffects.play((byte) 3, 1);
				
				ItemScreen screen= ItemScreen.this;
				ScreenManager.removeScreen(screen);
				
				if(screen.eventConnect!= null) screen.eventConnect.exitEvent();
			}

			@Override
			public GameImage createIcon() {
				return loadImage("word_close.png", 7);
			}
		}
		
		public class ConfirmButton extends FrameButton {

			@Override
			public void action() {
				SoundEffects.play((byte) 4, 1);
				
				ItemScreen screen= ItemScreen.this;
				BagContent.ItemSlot marked= BagPanel.this.content.gridPanel.markedSlot();
				// With a listener but no marked slot, a tip is shown and the screen stays open.
				// With no listener, the screen closes even when nothing is marked.
				if(screen.eventConnect!= null && marked== null) {
					TipManager.getInstance().showTip(null, "请先选择一样物品");
					return;
				}
				ScreenManager.removeScreen(screen);
				
				// exitEvent is sent before any confirm. The chosen item is the grid slot whose
				// selectedFlag is set.
				if(screen.eventConnect!= null) screen.eventConnect.exitEvent();
				
				BagPanel panel= BagPanel.this;
				ItemScreen owner= panel.outerScreen();
				
				if(owner.eventConnect!= null) {
					Unit selectionItem= null;
					if(marked!= null) selectionItem= marked.slotIcon.prop;
					
					if(selectionItem!= null) owner.eventConnect.confirmEvent(selectionItem);
					else TipManager.getInstance().showTip(null, "请先选择一样物品");
				}
			}

			@Override
			public GameImage createIcon() {
				return loadImage("word_confirm.png", 7);
			}
		}
	}
}
