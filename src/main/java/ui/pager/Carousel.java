/*
 * A pager that moves horizontally as the user swipes. Pages are added in order: the first becomes
 * currentPage and the second its nextPage, and a row of dots shows which page is current. A press
 * starts a drag that moves currentPage with the finger. On release the carousel advances, goes
 * back, or, if the page stayed near the centre, treats the release as a tap on an item.
 */
package ui.pager;

import HD.layout.LayoutEventConnect;

import app.ui.widget.CircleIndicator;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import app.graphics.BitmapGraphics;
import ui.frame.Widget;

import java.util.Vector;

public class Carousel extends Widget
{
	public Vector pages;
	public GridBase prevPage;
	public GridBase currentPage;
	public GridBase nextPage;
	public PageDots dots;
	public boolean layoutDone;
	public boolean dragging;
	public int pressStartX, pressStartY;
	public int pressX;
	public LayoutEventConnect listener;
	public SelectableItem selectedItem;

	public Carousel(int w, int h)
	{
		posX = 0;
		posY = 0;
		width3 = w;
		height3 = h;
		anchor = 20;
		pages = new Vector();
		dots = new PageDots(w);  // 页面指示点
	}

	/**
	 * Only the first two pages added are tracked directly; later pages are reached through the
	 * pages list as the user swipes forward.
	 */
	public void addPage(GridBase p)
	{
		dots.items.addElement(new CircleIndicator());  // 添加页面指示点
		if (pages.isEmpty())
		{
			currentPage = p;
			dots.selectDot(0);  // 设置单页
		}
		else
		{
			if (nextPage == null)
			{
				nextPage = p;  // 预备下一页
			}
		}
		pages.addElement(p);  // 记录页面
	}

	public SelectableItem itemAt(int x, int y)
	{
		SelectableItem ret = null;
		if (currentPage == null)
		{
			return null;
		}
		for (int i = 0, j = currentPage.cells.size(); i < j; i++)
		{
			SelectableItem item = (SelectableItem) currentPage.cells.elementAt(i);
			if (item.contains(x, y))
			{
				ret = item;
				break;
			}
		}
		return ret;
	}

	public void paint(BitmapGraphics g)
	{
		if (currentPage != null)
		{
			g.setClip(getLeft(), getTop(), width3, height3);
			// The first paint after construction or a reset centres the page at once.
			if (!layoutDone)
			{
				layoutDone = true;
				currentPage.position(getMiddleX(), getMiddleY(), 3);  // 单一页面排列
			}
			if (!dragging)
			{
				if (currentPage != null)
				{
					// While no finger is down, the page's x is recomputed on each frame by
					// approachByShift from the carousel's middle and the page's current middle;
					// during a drag only the finger sets it.
					currentPage.position(UiTextUtil.approachByShift(getMiddleX(), currentPage.getMiddleX(), 2), getMiddleY(), 3);  // 水平偏移
				}
			}
			currentPage.paint(g);  // 渲染页面
			if (prevPage != null)
			{
				// prevPage is placed by its right edge 16 px left of currentPage, and nextPage by
				// its left edge 16 px right of it, so the neighbours move along with the current
				// page.
				prevPage.position(currentPage.getLeft() - 16, currentPage.getTop(), 24);  // 上一页放在左侧
				prevPage.paint(g);
			}
			if (nextPage != null)
			{
				nextPage.position(currentPage.getRight() + 16, currentPage.getTop(), 20);  // 下一页放在右侧
				nextPage.paint(g);
			}
            UiHelper.fillScreen(g);
		}
		if (dots != null)
		{
			dots.position(getMiddleX(), getBottom() - 8, 17);
			dots.paint(g);
		}
	}

	public void pointerDragged(int x, int y)
	{
		if (pages.size() > 1 && dragging)
		{
			if (currentPage != null)
			{
				// Moves the page by how far the pointer has moved since the last event, not since
				// the press, so pressX is updated after each move.
				int origX = currentPage.getLeft();
				origX += x - pressX;
				currentPage.position(origX, currentPage.getTop(), 20);  // 移动页面
				pressX = x;
			}
		}
		if (selectedItem != null)
		{
			// Moving more than 8 px on either axis from the press point clears the press and the
			// selection of selectedItem, which is the item chosen by an earlier tap.
			if (Math.abs(pressStartX - x) > 8 || Math.abs(pressStartY - y) > 8)
			{
				selectedItem.push(false);  // 解除按下单位
				selectedItem.setSelected(false);
			}
		}
	}

	public void pointerPressed(int x, int y)
	{
		pressX = x;
		pressStartX = x;
		pressStartY = y;
		dragging = true;  // 按住翻页
		SelectableItem selectItem = itemAt(x, y);  // 选中元素
		if (selectItem != null)
		{
			selectItem.push(true);
		}
	}

	public void pointerReleased(int x, int y)
	{
		if (dragging)
		{
			if (currentPage == null)
			{
				return;
			}
			dragging = false;
            // Worked case, with width 300 and the middle at x 150: a page centre below 50
            // advances, a centre above 250 goes back, and anything from 50 to 250 counts as a tap.
            // A swipe forward with no nextPage, or back with no prevPage, leaves all three page
            // pointers unchanged.
            if (pages.size() > 1 && currentPage.getMiddleX() < getMiddleX() - width3 / 3)
            {
                if (currentPage == null || nextPage == null)
                {
                    return;
                }
                prevPage = currentPage;
                currentPage = nextPage;
                dots.selectDot(pages.indexOf(nextPage));
                if (nextPage != pages.lastElement())
                {
                    nextPage = (GridBase) pages.elementAt(pages.indexOf(nextPage) + 1);
                }
                else
                {
                    nextPage = null;
                }
            }
            else if (pages.size() <= 1 || currentPage.getMiddleX() <= getMiddleX() + width3 / 3)
            {
                handleTap(x, y);  // 点触逻辑
                return;
            }
            else
            {
                if (currentPage == null || prevPage == null)
                {
                    return;
                }
                nextPage = currentPage;
                currentPage = prevPage;
                dots.selectDot(pages.indexOf(prevPage));
                if (prevPage != pages.firstElement())
                {
                    prevPage = (GridBase) pages.elementAt(pages.indexOf(prevPage) - 1);
                }
                else
                {
                    prevPage = null;
                }
            }
		}
	}

	/**
	 * A tap counts only when the item under the release point is still pressed, that is, the press
	 * began on it and dragging did not cancel it. Tapping an unselected item calls onceTouch and
	 * selects it; tapping the selected item calls twiceTouch. Either call needs less than 8 px of
	 * horizontal travel from the press. Tapping empty space clears the selection.
	 */
	public void handleTap(int x, int y)
	{
		SelectableItem selectItem = itemAt(x, y);  // 获取选中单位
		if (selectItem != null)
		{
			if (selectItem.ispush())
			{
				if (selectItem.isSelected())
				{
					if (listener != null)
					{
						if (Math.abs(x - pressStartX) < 8)
						{
							listener.twiceTouch(selectItem);  // 再次点击已选中单位
						}
					}
				}
				else
				{
					if (listener != null)
					{
						if (Math.abs(x - pressStartX) < 8)
						{
							listener.onceTouch(selectItem);  // 首次点击单位
						}
					}
					selectItem.setSelected(true);
					if (selectedItem != null && selectedItem != selectItem)
					{
						selectedItem.setSelected(false);
					}
				}
				selectedItem = selectItem;  // 切换选中
			}
			selectItem.push(false);
		}
		else
		{
			if (selectedItem != null)
			{
				selectedItem.push(false);
				selectedItem.setSelected(false);
				selectedItem = null;
			}
		}
	}

	/**
	 * Releases every page, the three page pointers, the dots and the selected item, then empties
	 * pages and sets dots to null; after that, paint skips the dots.
	 */
	public void onLoaded()
	{
		for (int i = 0; i < pages.size(); i++)
		{
			GridBase g = (GridBase) pages.elementAt(i);
			g.onLoaded();
		}
		pages.removeAllElements();
		if (prevPage != null)
		{
			prevPage.onLoaded();
		}
		if (currentPage != null)
		{
			currentPage.onLoaded();
		}
		if (nextPage != null)
		{
			nextPage.onLoaded();
		}
		dots.onLoaded();
		dots = null;
		if (selectedItem != null)
		{
			selectedItem.onLoaded();
		}
	}

	public class PageDots extends Widget
	{
		public Vector items;
		public int spacing = 32;

		public PageDots(int w)
		{
			posX = 0;
			posY = 0;
			width3 = w;
			height3 = 24;
            anchor = 20;
			items = new Vector();
		}

		public void onLoaded()
		{
			items.removeAllElements();
		}

		/**
		 * An index outside the dot list changes nothing; otherwise only dot i is left pressed.
		 */
		public void selectDot(int i)
		{
			if (i < items.size())
			{
				for (int j = 0; j < items.size(); j++)
				{
					CircleIndicator ci = (CircleIndicator) items.elementAt(j);
					ci.pressed = false;
					if (j == i)
					{
						ci.pressed = true;
					}
				}
			}
		}

		public void paint(BitmapGraphics g)
		{
			int size = items.size();
			for (int i = 0; i < size; i++)
			{
				CircleIndicator ci = (CircleIndicator) items.elementAt(i);
                // Centres the row on the widget: with 3 dots, spacing 32 and a middle x of 120,
                // the dots land at 88, 120 and 152.
                ci.position(getMiddleX() - ((size * spacing) >> 1) + (spacing >> 1) + spacing * i, getMiddleY(), 3);
				ci.paint(g);
			}
		}
	}
}
