/*
 * Shows one side of a trade confirmation: a scrolling grid of item cells above a footer with a
 * money icon, a count and a confirmed or unconfirmed status. The flag passed to the constructor
 * sets the mirroring: the grid aligns to the left or right edge, and the footer's icon, count,
 * status and hint swap sides. A tap that ends on the same grid cell passes that cell's Unit to
 * listener, while a drag past the threshold cancels the pending tap. setConfirmed and
 * removeItemById change the footer and the grid from outside.
 */
package app.trade.confirm;

import HD.connect.PropEventConnect;

import app.digits.SymbolDisplay;
import app.graphics.BitmapGraphics;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import ui.frame.GridScrollPanel;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.prop.PropCell;

public class TradeConfirmPanel extends Widget{
	
	public ConfirmBody confirmBody;
	public ConfirmItemList itemList;
	public PropEventConnect listener;//事件监听句柄
	/**
	 * True puts the grid at the left edge; the same value is passed to the footer as rightAligned.
	 */
	public boolean checked;
	
	public void setConfirmed(boolean confirmed) {
		confirmBody.confirmed=confirmed;
		// Confirmed status uses green 0xff00 and unconfirmed uses white; the text is replaced on
		// each call.
		if(confirmed)
		{
			confirmBody.statusText.setText("\u5df2\u786e\u8ba4");
			confirmBody.statusText.baseColor=0xff00;
		}else{
			confirmBody.statusText.setText("\u672a\u786e\u8ba4");
			confirmBody.statusText.baseColor=0xffffff;
		}
	}
	
	@Override
	public boolean contains(int x,int y){
		// The hit area is the union of the grid and the footer rather than the full bounds.
		return itemList.contains(x, y)||confirmBody.contains(x, y);
	}
	
	/**
	 * Linear search by the prop's levelValue: only the first matching cell is removed and the loop
	 * stops there. Nothing changes when no cell matches.
	 */
	public void removeItemById(int id){
		PropCell cel;
		for(int i=0;i<itemList.childCount();i++){
			cel=(PropCell) itemList.getChild(i);
			if(cel.prop.levelValue==id){//与id一致
				if(!itemList.children2.isEmpty())
					itemList.children2.removeElement(cel);
				break;
			}
		}
	}
	
	public TradeConfirmPanel(boolean cb) {
		this.checked=cb;
		itemList=new ConfirmItemList(280,288);
		confirmBody=new ConfirmBody(cb);
		// Width is the footer's 420. Height overlaps grid and footer by 8 pixels, e.g. 288 + 72 -
		// 8 = 352.
		setBounds(posX, posY, confirmBody.width3, itemList.height3+confirmBody.height3-8, anchor);
	}

	@Override
	public void pointerDragged(int x, int y) {
		itemList.pointerDragged(x, y);
	}

	@Override
	public void pointerPressed(int x, int y) {
		if (itemList.contains(x, y))
			itemList.pointerPressed(x, y);
	}

	@Override
	public void pointerReleased(int x, int y) {
		itemList.pointerReleased(x, y);
	}
	
	@Override
	public void paint(BitmapGraphics g) {		
		
		// anchors: 20 = top|left, 24 = top|right, 33 = bottom|hcenter
		if(checked){
			itemList.position(getLeft(), getTop(), 20);
		}else{
			itemList.position(getRight(), getTop(), 24);
		}				
		itemList.paint(g);	
		
		// With the grid at top 0 and height 352, the 72-high footer spans 280 to 352 and covers
		// the grid's last 8 pixels.
		confirmBody.position(getMiddleX(), getBottom(), 33);
		confirmBody.paint(g);
	}
	
	public class ConfirmItemList extends GridScrollPanel{
		
		public PropCell pendingItem;
		public ProgressBar arrow;
		
		public ConfirmItemList(int w, int h) {
			super(w, h);
			columnGap=4;
			rowGap=12;
			// The scroll indicator is 24 pixels shorter than the grid, e.g. 264 for the 288-high
			// grid.
			arrow=new ProgressBar(height3-24);
		}

		@Override
		public void paint(BitmapGraphics g) {			
			super.paint(g);
			// The indicator is drawn only while isEmpty() is false.
			if(!isEmpty()){
				arrow.position(getRight()+2, getMiddleY(), 3);
				// Indicator layout takes the viewport top, the first child's current top, the
				// total content height, the view height and the scroll offset.
				arrow.layout(getTop(), getFirstChild().getTop(), getContentHeight(), height3, getScrollOffset());
				arrow.paint(g);
			}
		}
		
		@Override
		public void pointerDragged(int x, int y) {
			super.pointerDragged(x, y);
			// Once the drag passes the threshold, the pending tap is cancelled, so a later release
			// over the cell does nothing.
			if(isBeyondDragThreshold(y))
			{
				if(pendingItem != null){
					pendingItem.push(false);
					pendingItem=null;
				}
			}			
			if(dragging)
			{
				arrow.start();
			}
		}
		
		@Override
		public void pointerPressed(int x, int y) {
			super.pointerPressed(x, y);
			// A cell is hit-tested and shown pressed only when dragging is true after the
			// superclass has handled the press.
			if(dragging){
				pendingItem=(PropCell) findChildAt(x, y);
				if(pendingItem != null){
					pendingItem.push(true);
				}
			}			
		}

		@Override
		public void pointerReleased(int x, int y) {
			super.pointerReleased(x, y);
			if(pendingItem != null){
				// A tap counts only if the cell is still pressed and the release is inside it. The
				// listener then receives the cell's Unit, and a null listener just skips that
				// call.
				if(pendingItem.pressed&&pendingItem.contains(x, y))					
				{
					SoundEffects.play((byte) 4, 1);
					pendingItem.push(false); 	
					Unit cel=pendingItem.prop;
					if (listener!=null)		//事件监听句柄
						listener.action(cel);
					pendingItem=null;
				}
				
				// Any other release only clears the pressed look.
				if(pendingItem != null)
					pendingItem.push(false);
			}			
		}
		
	}
	
	public class ConfirmBody extends Widget{
		public int count;		
		public boolean confirmed;
		/**
		 * Mirrors the footer: true puts the money icon and the count near the right edge with the
		 * status at right, false does the reverse.
		 */
		public boolean rightAligned;
		public TransformedImageItem lineIcon;
		public TransformedImageItem moneyIcon;
		public SymbolDisplay countText;
		public RichText statusText,hintText;
		
		@Override
		public void onLoaded() {
			if(countText!=null)
				countText.onLoaded();
		}

		public ConfirmBody(boolean right) {
			rightAligned=right;
			lineIcon=new TransformedImageItem(loadImage("line11.png", 5));//分割线
			moneyIcon=new TransformedImageItem(loadImage("icon_money.png", 6));
			countText=new SymbolDisplay("0", 0, 0, 20);
			
			statusText=new RichText(UiHelper.font22Plain, "\u672a\u786e\u8ba4");
			statusText.baseColor=16777215;
			hintText=new RichText(UiHelper.font22Plain, "");
			hintText.baseColor=16777215;		
			setBounds(posX, posY, 420, 72, anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {		
			lineIcon.position(getMiddleX(), getMiddleY(), 3);
			lineIcon.paint(g);
			if(rightAligned){
				// place the money icon against the divider line
				TextUtil.placeAtMiddleY(lineIcon, -2, moneyIcon, getRight()-16, 40);
				moneyIcon.paint(g);
				// The count is rebuilt from count on each paint and placed 16 pixels from the
				// money icon, on the side facing the panel's centre.
				countText.setTextAt(String.valueOf(count), moneyIcon.getLeft()-16, moneyIcon.getMiddleY(), 10);
				countText.paint(g);
				
				statusText.position(getRight()-24, lineIcon.getBottom()+4, 24);
				statusText.paint(g);
				// The hint sits 128 pixels in from the edge opposite the status text.
				hintText.position(getLeft()+128, lineIcon.getBottom()+4, 17);
				hintText.paint(g);
			}else{
				TextUtil.placeAtMiddleY(lineIcon, -2, moneyIcon, getLeft()+16, 36);
				moneyIcon.paint(g);
				countText.setTextAt(String.valueOf(count), moneyIcon.getRight()+16, moneyIcon.getMiddleY(), 6);
				countText.paint(g);
				
				statusText.position(getLeft()+24, lineIcon.getBottom()+4, 20);
				statusText.paint(g);
				hintText.position(getRight()-128, lineIcon.getBottom()+4, 17);
				hintText.paint(g);
			}
		}
		
	}
	
}
