/*
 * A GridBase of rows x cols BlockSlot cells, each 78 wide and 70 high, created empty. addItem puts
 * a PropData into the first slot that has no target, with the item's icon as overlay, and
 * deselects each slot it passes.
 */
package ui.pager;

import app.shop2.PropData;
import app.ui.paged.BlockSlot;
import ui.frame.TransformedImageItem;

public class CardGrid extends GridBase
{
    public boolean full;  // 是否满单位

    public CardGrid(int width, int height, int rows, int cols)
	{
		super(width, height, rows, cols, 70, 78);
		for (int i = 0; i < rows * cols; i++)
		{
			addCell(new BlockSlot());  // 添加空位
		}
	}

	public void addItem(PropData propData)
	{
		int size = cells.size();
		int i;
		for (i = 0; i < size; i++)
		{
			BlockSlot slot = (BlockSlot) cells.elementAt(i);
			slot.selected = false;
			if (!slot.hasTarget())
			{
				slot.target = propData;
				slot.overlay = new TransformedImageItem(propData.createIcon());
				break;  // 为格子添加道具
			}
		}
		// full is set only when the loop stopped at the final index, meaning the item went into
		// the last slot; clearCells resets it.
		if (i == size - 1)
		{
			full = true;
		}
	}

	public void clearCells()
	{
		for (int i = 0; i < cells.size(); i++)
		{
			BlockSlot slot = (BlockSlot) cells.elementAt(i);
			if (slot != null)
			{
                slot.target = null;
                slot.overlay = null;  // 移除格子含道具
			}
		}
        full = false;
    }
}
