/*
 * Two independent flags for a cell: pressed marks a touch in progress on it and selected marks it
 * as chosen; Carousel reads and sets both during taps.
 */
package ui.pager;

import ui.frame.Widget;

public abstract class SelectableItem extends Widget
{
    public boolean selected;
    public boolean pressed;

    public void setSelected(boolean value)
    {
        selected = value;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public boolean ispush()
    {
        return pressed;
    }

    public void push(boolean value)
    {
        pressed = value;
    }
}
