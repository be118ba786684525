/*
 * Lays out a framed hero panel with the job title, the skill row, a divider and an entry list
 * stacked inside one frame image. Each paint places the frame against the panel's own bounds and
 * then positions each part relative to the frame or to the part above it, so the order of the
 * steps in paint matters. Touch input goes to the entry list, and addEntry lets callers append
 * growth rows to it.
 */
package app.ui.hero;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TiledImage;
import ui.frame.Widget;

public class HeroPanel extends Widget
{
	public GameImage divider;
	public TiledImage frame;
	public JobPanel jobPanel;
	public SkillPanel skillPanel;
	public EntryList entryList;
	
	public HeroPanel()
	{
		this.frame = new TiledImage(super.loadImage("rect4.png", 5), 300);
		this.jobPanel = new JobPanel();
		// Both inner widths are the frame width less 16, leaving room for the 8-pixel left inset
		// used in paint.
		this.skillPanel = new SkillPanel(this.frame.width3 - 16, 56);
		this.entryList = new EntryList(this.frame.width3 - 16, 248);
		
		this.divider = super.loadImage("line7.png", 5);
		super.setBounds(this.posX, this.posY, this.frame.width3, this.frame.height3 + 18, super.anchor);
	}
	
	@Override
	public void onLoaded() {
		if (this.frame != null) {
			this.frame.onLoaded();
		}
		if (this.jobPanel != null) {
			this.jobPanel.onLoaded();
		}
		if (this.skillPanel != null) {
			this.skillPanel.onLoaded();
		}
		if (this.entryList != null) {
			this.entryList.onLoaded();
		}
	}
	    
	public void addEntry(final String x, final int y) {
		final EntryList list = this.entryList;
		// GrowthEntry is an inner class of EntryList, so it is created through the list; rows
		// appear in the order addEntry is called.
		list.scrollList.insertChild(list.new GrowthEntry(x, y), list.nextSlot);
		++list.nextSlot;
	}
    
	@Override
	public void paint(final BitmapGraphics g) {
		this.frame.position(super.getLeft(), super.getBottom(), 36);
		this.frame.paint(g);
		this.jobPanel.position(this.frame.getLeft() + 8, this.frame.getTop() + 10, 36);
		this.jobPanel.paint(g);
		this.skillPanel.position(this.frame.getMiddleX(), this.frame.getTop() + 8, 17);
		this.skillPanel.paint(g);
		// The entry list is placed 8 pixels below the skill panel's bottom, so the skill panel
		// must be positioned first.
		this.entryList.position(this.frame.getLeft() + 8, this.skillPanel.getBottom() + 8, 20);
		this.entryList.paint(g);
		// The divider is drawn last, so it lies over the edge between the skill panel and the
		// entry list.
		g.drawImageAnchored(this.divider, this.skillPanel.getMiddleX(), this.skillPanel.getBottom(), 33);
	}
    
	@Override
	public void pointerDragged(final int x, final int y) {
		this.entryList.pointerDragged(x, y);
	}
	
	@Override
	public void pointerPressed(final int x, final int y) {
		final EntryList list = this.entryList;
		if (list.scrollList.contains(x, y)) {
			list.scrollList.pointerPressed(x, y);
		}
    }
    
	@Override
	public void pointerReleased(final int x, final int y) {
		this.entryList.scrollList.pointerReleased(x, y);
    }
}
