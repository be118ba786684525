/*
 * A GridBase of rows x cols PropSlot cells, each 82 wide and 78 high. addItem wraps a Unit in a
 * PropView and puts it into the first slot without one, deselecting each slot it passes.
 * clearCells empties every slot but keeps the slots.
 */
package ui.pager;

import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import game.unit.Unit;

public class ItemGrid extends GridBase
{
    public boolean full;  // 是否满单位

	public ItemGrid(int width, int height, int rows, int cols)
	{
		super(width, height, rows, cols, 78, 82);
		for (int i = 0; i < rows * cols; i++)
		{
			addCell(new PropSlot());  // 添加空位
		}
	}

    public void addItem(Unit unit)
	{
		int size = cells.size();
		int i;
		for (i = 0; i < size; i++)
		{
			PropSlot slot = (PropSlot) cells.elementAt(i);
			slot.selected = false;
			if (!slot.hasProp())
			{
				slot.propView = new PropView(unit);
                break;  // 为格子添加道具
            }
		}
        // full is set only when the item went into the slot at the last index.
        if (i == size - 1)
        {
            full = true;
        }
    }

	public void clearCells()
	{
		for (int i = 0; i < cells.size(); i++)
		{
			PropSlot slot = (PropSlot) cells.elementAt(i);
			if (slot != null)
			{
				slot.propView = null;  // 移除格子含道具
			}
		}
        full = false;
    }
}
