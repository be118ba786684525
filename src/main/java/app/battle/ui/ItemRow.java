/*
 * Lays out RoleHeadInfo entries in a 420 by 192 panel, 84 pixels apart. They grow from the right
 * edge when position is 0 and from the left edge when it is 1.
 */
package app.battle.ui;

import app.map.rolecard.RoleHeadInfo;

import ui.frame.Widget;

import app.graphics.BitmapGraphics;

import java.util.Vector;

public class ItemRow extends Widget {

	public ItemRow(byte position) {
		this.position = position;
		this.items = new Vector<>();
		setBounds(posX, posY, 420, 192, anchor);
	}

	@Override
	public void paint(BitmapGraphics g) {
		int itemCount = items.size();
		// Up to five items share one row at the vertical middle. For any other position value the
		// items are painted without being placed.
		if (itemCount <= 5) {
			for (int i = 0; i < itemCount; ++i) {
				RoleHeadInfo item = items.elementAt(i);
				if (position == 0) {
					item.position(getRight() - 84 * i, getMiddleY(), 10);
				} else if (position == 1) {
					item.position(getLeft() + 84 * i, getMiddleY(), 6);
				}
				item.paint(g);
			}
		} else {
			// From six items on, indices 0 to 4 go on the upper row at a quarter of the height and
			// every later index on the lower row, in column i % 5: item 7 sits 168 pixels in from
			// the edge.
			for (int i = 0; i < itemCount; ++i) {
				RoleHeadInfo item = items.elementAt(i);
				int verticalPos;
				if (i < 5) {
					verticalPos = getTop() + height3 / 4;
				} else {
					verticalPos = getBottom() - height3 / 4;
				}

				if (position == 0) {
					item.position(getRight() - 84 * (i % 5), verticalPos, 10);
				} else if (position == 1) {
					item.position(getLeft() + 84 * (i % 5), verticalPos, 6);
				}
				item.paint(g);
			}
		}
	}

	public Vector<RoleHeadInfo> items;
	public byte position;
}
