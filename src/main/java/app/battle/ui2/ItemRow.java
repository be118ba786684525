/*
 * Lays out a horizontal row of function slots, redraws them each frame, and turns a press followed
 * by a release on the same slot into that slot's action. A press only marks the slot it hits. A
 * release clears the marks, fires the one still marked and under the pointer, and records the
 * outcome in selected for the owning screen to read.
 */
package app.battle.ui2;

import app.battle.menu.MenuItem;
import ui.frame.Widget;
import app.graphics.BitmapGraphics;

import java.util.Enumeration;
import java.util.Vector;

public class ItemRow
  extends Widget
{
	/**
	 * Set true only when a release fired a slot's action; every press clears it.
	 */
	public boolean selected;
	public Vector items = new Vector();
	public int originX;
	public int originY;
	public int gap;

	public ItemRow(int ox, int oy, int g)
	{
		this.originX = ox;
		this.originY = oy;
		this.gap = g;
	}

	@Override
	public void onLoaded()
	{
		int n = this.items.size();
		for (int i = 0; i < n; i++)
		{
			ItemSlot it = (ItemSlot)this.items.elementAt(i);

			it.onLoaded();
		}
	}

	public int count()
	{
		return this.items.size();
	}

	@Override
	public void paint(BitmapGraphics g)
	{
		// Lay the slots out side by side, each overlapping the previous one by 20 pixels
		ItemSlot last = null;
		for (int i = 0; i < this.items.size(); i++)
		{
			ItemSlot s = (ItemSlot)this.items.elementAt(i);
			// Example: with a row left of 50 and a width3 of 100, the slot lefts come out as 40,
			// 120 and 200.
			if (i == 0)
			{
				s.setPosition(getLeft() - 10, getTop(), 20);
				s.widget.setLeft(getLeft() - 10);
			}
			else
			{
				int x = last.widget.getLeft();
				s.setPosition(x + s.width3 - 20, getTop(), 20);
				s.widget.setLeft(last.widget.getLeft() + s.width3 - 20);
			}
			last = s;
		}
		for (Enumeration e = this.items.elements(); e.hasMoreElements(); )
		{
			((ItemSlot)e.nextElement()).paint(g);
		}
	}

	@Override
	public void pointerPressed(int x, int y)
	{
		int n = this.items.size();
		for (int i = 0; i < n; i++)
		{
			MenuItem it = (MenuItem)this.items.elementAt(i);

			if (it.collide(x, y))
			{
				it.widget.pressed = true;
				break;
			}
		}
		this.selected = false;
	}

	@Override
	public void pointerReleased(int x, int y)
	{
		int n = this.items.size();
		for (int i = 0; i < n; i++)
		{
			MenuItem it = (MenuItem)this.items.elementAt(i);

			// Each slot visited loses its pressed mark, so a press that ends off its slot does
			// nothing. The loop stops at the first slot it fires.
			boolean wasPressed = it.widget.pressed;
			it.widget.pressed = false;
			if ((wasPressed) && (it.collide(x, y)))
			{
				it.action();
				this.selected = true;
				break;
			}
		}
	}
}
