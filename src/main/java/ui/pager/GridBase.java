/*
 * Base for a page of cells laid out in a grid. It holds at most rows x columns SelectableItem
 * cells, centres the whole cells that fit within its bounds, and on each paint places every cell
 * at its grid slot before drawing it.
 */
package ui.pager;

import app.util.TextUtil;
import app.graphics.BitmapGraphics;
import ui.frame.Widget;

import java.util.Vector;

// 分页组件
public class GridBase extends Widget
{
    public Vector cells;
    public int columns;
    public int rows;
    public int cellWidth;
    public int cellHeight;
    public int offsetX, offsetY;  // 基于格子的偏移

    /**
     * Cell size is passed height first, then width; CardGrid's 70, 78 gives cells 78 wide and 70
     * high.
     */
    public GridBase(int w, int h, int rows_in, int cols_in, int cellheight, int cellwidth)
    {
        setBounds(posX, posY, w, h, anchor);
        columns = cols_in;
        rows = rows_in;
        cellWidth = cellwidth;
        cellHeight = cellheight;
        cells = new Vector();
        // Half of the width left over after whole cells, so the cells sit centred: width 300 with
        // cell width 78 leaves 300 - 3x78 = 66, giving 33.
        offsetX = (width3 - width3 / cellWidth * cellWidth) >> 1;  // 居中余量
        offsetY = (height3 - height3 / cellHeight * cellHeight) >> 1;  // 居中余量
    }

    public void addCell(SelectableItem e)
    {
        // Cells added beyond rows x columns are silently ignored.
        if (cells.size() < columns * rows)
        {
            cells.addElement(e);  // 添加单元
        }
    }

    public void clearCells()
    {
        if (cells != null)
        {
            cells.removeAllElements();
        }
    }

    public void paint(BitmapGraphics g)
    {
        int size = cells.size();
        for (int i = 0; i < size; i++)
        {
            SelectableItem item = (SelectableItem) cells.elementAt(i);
            int x = getLeft() + offsetX + (cellWidth >> 1);
            // The row is i / rows, so rows acts as the number of cells per row: with rows 2, cells
            // 0 and 1 share the first row and cells 2 and 3 sit one cellHeight lower.
            item.position(TextUtil.cyclicOffset(i, rows, cellWidth, x), getTop() + offsetY + (cellHeight >> 1) + i / rows * cellHeight, 3);
            item.paint(g);
        }
    }

    public void onLoaded()
    {
        if (cells != null)
        {
            for (int i = 0; i < cells.size(); i++)
            {
                SelectableItem item = (SelectableItem) cells.elementAt(i);
                if (item != null)
                {
                    item.onLoaded();
                }
            }
            cells.removeAllElements();
        }
    }
}
