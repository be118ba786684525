/*
 * Builds a scrolling list of text rows over a background of alternating strips. The three inner
 * row kinds are created through an EntryList instance, because each row takes its width from the
 * list and its height from the strip image, so one row fills one strip. Rows go into scrollList at
 * nextSlot. paint draws the strips, then the list and a scroll bar fitted to the list content and
 * scroll offset. Pointer events are passed on to scrollList.
 */
package app.ui.hero;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import game.mail.ItemAttribute;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;

public class EntryList extends Widget
{
	public class ProgressEntry extends Widget
	{
		public RichText nameText;
		public RichText progressText;
		public RichText statusText;
		
		/**
		 * The progress text picks its markup from val: for val=3, maxVal=5 the 3 gets its own
		 * colour markers and "/5" follows; for val=0, val=5 or any val above maxVal it is the
		 * plain "val/maxVal".
		 */
		public ProgressEntry(ItemAttribute itemAttribute, int val, int maxVal) {
			this.nameText = new RichText(UiHelper.font18Plain, TextUtil.newBuilderFrom("\u25cf  ").append(itemAttribute.value).toString());
			this.nameText.baseColor = 16777215;
			StringBuffer sb = new StringBuffer();
			if (val > 0 && val < maxVal) {
				// current value in red while not yet complete
				sb.append('\u00a4').append("ff0000").append(val).append('\u00a4').append("ffffff").append("/").append(maxVal);
			} else {
				sb.append(val + "/" + maxVal);
			}
			this.progressText = new RichText(UiHelper.font18Plain, sb.toString());
			this.progressText.baseColor = 16777215;
			// A zero value gives both the name and the progress text the same other baseColor.
			if (val == 0) {
				this.progressText.baseColor = 7829367;
				this.nameText.baseColor = 7829367;
			}
			// The status text exists only when the value is full and non-zero, so with maxVal 0
			// and val 0 no status is shown; paint checks it for null.
			if (val != 0 && val == maxVal) {
				(this.statusText = new RichText(UiHelper.font18Plain, "\u5df2\u6fc0\u6d3b")).baseColor = 65280;
			}
		
			this.setBounds(this.posX, this.posY, EntryList.this.width3, EntryList.this.stripTile.height, this.anchor);
		}
		
		@Override
		public void paint(final BitmapGraphics g) {
			this.nameText.position(this.getLeft() + 24, this.getMiddleY(), 6);
			this.nameText.paint(g);
			this.progressText.position(this.getRight() - 24, this.getMiddleY(), 10);
			this.progressText.paint(g);
			if (this.statusText != null) {
				this.statusText.position(this.getLeft() + 204, this.getMiddleY(), 10);
				this.statusText.paint(g);
			}
		}
	}

	public class TalentEntry extends Widget
	{
	    public RichText nameText;
	    public RichText talentText;
	    public TransformedImageItem icon;
	    
	    public TalentEntry(final ItemAttribute itemAttribute) {
	        this.nameText = new RichText(UiHelper.font18Plain, TextUtil.newBuilderFrom("\u25cf  ").append(itemAttribute.value).toString());
	        this.nameText.baseColor = 12368252;
	        // Only rank 1 gets the extra label; for other ranks talentText stays null and paint
	        // skips it.
	        if (itemAttribute.rank == 1) {
	            (this.talentText = new RichText(UiHelper.font16Plain, "(\u7279\u6b8a\u6280)")).baseColor = 16776960;
	        }
	        this.icon = new TransformedImageItem(this.loadImage("word_talent.png", 7));
	        this.setBounds(this.posX, this.posY, EntryList.this.width3, EntryList.this.stripTile.height, this.anchor);
	    }
	    
	    @Override
	    public void paint(final BitmapGraphics g) {
	        this.icon.position(this.getRight() - 24, this.getMiddleY(), 10);
	        this.icon.paint(g);
	        this.nameText.position(this.getLeft() + 24, this.getMiddleY(), 6);
	        this.nameText.paint(g);
	        if (this.talentText != null) {
	            this.talentText.position(this.getLeft() + 138, this.getMiddleY(), 6);
	            this.talentText.paint(g);
	        }
	    }
	}


	public class GrowthEntry extends Widget
	{
	    public TransformedImageItem icon;
	    public RichText nameText;
	    public RichText valueText;
	    
	    /**
	     * The name is the fixed bracketed label followed by growthStat, and the value is
	     * growthRate with a percent sign, so 15 shows as "15%".
	     */
	    public GrowthEntry(final String growthStat, final int growthRate) {
	        this.icon = new TransformedImageItem(this.loadImage("word_growth.png", 7));
	        (this.nameText = new RichText(UiHelper.font18Plain, TextUtil.concat("\u3010\u5c5e\u6027\u3011", growthStat))).baseColor = 16449520;
	        (this.valueText = new RichText(UiHelper.font18Plain, growthRate + "%")).baseColor = 16449520;
	        this.setBounds(this.posX, this.posY, EntryList.this.width3, EntryList.this.stripTile.height, this.anchor);
	    }
	    
	    @Override
	    public void paint(final BitmapGraphics g) {
	        this.icon.position(this.getRight() - 24, this.getMiddleY(), 10);
	        this.icon.paint(g);
	        this.nameText.position(this.getLeft() + 24, this.getMiddleY(), 6);
	        this.nameText.paint(g);
	        this.valueText.position(this.getLeft() + 192, this.getMiddleY(), 10);
	        this.valueText.paint(g);
	    }
	}
	
    public VerticalList scrollList;
    public ProgressBar scrollBar;
    /**
     * Index at which the next row is inserted; HeroPanel.addEntry inserts there and then
     * increments it, so rows keep the order they were added.
     */
    public int nextSlot;
    public GameImage stripTile;
    
    public EntryList(final int width, final int height) {
        this.posX = 0;
        this.posY = 0;
        this.width3 = width;
        this.height3 = height;
        this.anchor = 20;
        // The strip image must be loaded before the list is sized, since its height is the row
        // height.
        this.stripTile = super.loadImage("strip3.png", 5);
        final int rowHeight = this.stripTile.height;
        // The list height is cut down to whole rows: with height 248 and a strip height of 30,
        // rowCount is 8 and the list is 240 high, dropping the 8 spare pixels.
        final int rowCount = height / rowHeight;
        this.scrollList = new VerticalList(width, rowCount * rowHeight);
        // The scroll bar is built for the truncated list height, not the requested one.
        this.scrollBar = new ProgressBar(this.scrollList.height3);
    }
    
    @Override
    public void onLoaded() {
        if (this.scrollList != null) {
            this.scrollList.onLoaded();
        }
    }
    
    @Override
    public void paint(final BitmapGraphics g) {
        this.scrollList.position(super.getLeft(), super.getTop(), 20);
        // Shades every other row, starting with the first. The offsets are measured from the list
        // centre, so the strips span exactly rowCount rows of the list height.
        final int rowCount = this.scrollList.height3 / this.stripTile.height;
        // With 8 rows of 30, the first strip sits at middleY - 120, and rows 0, 2, 4 and 6 are
        // drawn at offsets -120, -60, 0 and +60.
        for (int row = 0; row < rowCount; ++row) {
            if (row % 2 == 0) {
                g.drawImageAnchored(this.stripTile, this.scrollList.getMiddleX(), this.scrollList.getMiddleY() - rowCount * this.stripTile.height / 2 + row * this.stripTile.height, 17);
            }
        }
        // The strips are drawn either way; the list and scroll bar only when isEmpty() is false.
        if (!this.scrollList.isEmpty()) {
            this.scrollList.paint(g);
            this.scrollBar.position(this.scrollList.getRight() - 15, this.scrollList.getMiddleY(), 6);
            // layout reads the first child's top, which exists here because the list is not empty.
            this.scrollBar.layout(this.scrollList.getTop(), this.scrollList.getFirstChild().getTop(), this.scrollList.content.contentHeight, this.scrollList.height3, this.scrollList.getScrollOffset());
            this.scrollBar.paint(g);
        }
    }
    
    @Override
    public void pointerDragged(final int x, final int y) {
        this.scrollList.pointerDragged(x, y);
        // The scroll bar is started only while the content reports a drag in progress, after
        // scrollList has handled the move.
        if (this.scrollList.content.dragging) {
            this.scrollBar.start();
        }
    }
    
    @Override
    public void pointerPressed(final int x, final int y) {
        // Presses outside the list are dropped, but releases are passed on wherever they land, so
        // a gesture that began inside still gets its release.
        if (this.scrollList.contains(x, y)) {
            this.scrollList.pointerPressed(x, y);
        }
    }
    
    @Override
    public void pointerReleased(final int x, final int y) {
        this.scrollList.pointerReleased(x, y);
    }
}
