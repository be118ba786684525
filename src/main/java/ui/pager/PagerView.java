/*
 * A Carousel whose added pages must be ItemGrid and which can be reset to a single emptied first
 * page.
 */
package ui.pager;

/**
 * 分页视图组件
 */
public class PagerView extends Carousel
{
    public PagerView(int w, int h)
	{
		super(w, h);
	}

	public void addPage(ItemGrid p)
	{
		super.addPage(p);
	}

	public void reset()
	{
		dots.items.removeAllElements();
		prevPage = null;
		currentPage = null;
		nextPage = null;
		if (!pages.isEmpty())
		{
			for (int i = 0; i < pages.size(); i++)
			{
				GridBase page = (GridBase) pages.elementAt(i);  // 清空页面内容
				page.clearCells();
			}
			// Re-adding the first page to the emptied list rebuilds one dot and makes that page
			// current again; all other pages are dropped, and setting layoutDone to false
			// recentres the page on the next paint.
			currentPage = (GridBase) pages.firstElement();
			pages.removeAllElements();
			addPage(currentPage);
		}
		layoutDone = false;
	}
}
