/*
 * Holds rows of item cells and shows one row at a time, clipped to its bounds. A horizontal drag
 * of more than 8 pixels starts animations on the current row and its neighbour and queues the
 * neighbour in pending. The owning screen steps the current row each frame and swaps in the queued
 * row once the current one reaches phase -1. Pointer input is ignored while the current row is
 * animating.
 */
package app.game.result.widget;

import battle.menu.ui.MenuRow;
import app.graphics.BitmapGraphics;
import game.GameCanvas;
import ui.frame.Widget;

import java.util.Vector;

public class SwipeList extends Widget {

	/** 当前页*/
	public MenuRow current;
	/**
	 * All rows in order; the drag handlers use indexOf(current) as the page position.
	 */
	public Vector items;
	/** 缓存页 **/
	public Vector pending;

	/** 一行只能显示perRow个道具  */
	public byte perRow = 5;
	public short itemWidth;

	public int downX;
	public int downY;
	public boolean swiping;
	
	public SwipeList(int itemWidth, int x, int y, int ac) {
		items = new Vector();// 存储多个一行内容的页
		pending = new Vector();
		this.itemWidth = (short) itemWidth;
		posX = x;
		posY = y;
		// With 5 per row and the 100-pixel item width ItemBar passes, the width is 4*100+95 = 495.
		int w = (perRow - 1) * itemWidth + 95;
		int h = 119;
		posX = x;
		posY = y;
		width3 = w;
		height3 = h;
		anchor = ac;
	}
	
	public void onLoaded() {
		for (int i = 0; i < items.size(); i++) {
			((MenuRow) items.elementAt(i)).onLoaded();
		}
		items.removeAllElements();
	}
	
	/**
	 * Lays out the last row centred, gives it phase 1, and sets its two slots at the list's left
	 * edge and one row width further. At least one row must exist.
	 */
	public void showLast() {
		MenuRow last = (MenuRow) items.lastElement();
		last.layoutCentered();
		last.phase = 1;
		last.setSlot(getLeft(), 1);
		last.setSlot(getLeft() + last.width3, 2);
		last.position(getLeft(), getMiddleY(), 6);
	}
	
	public boolean isIdle() {
		return current.phase == -1;
	}
	
	public void paint(BitmapGraphics g) {
		g.setClip(getLeft(), getTop(), width3, height3);
		if (current != null) {
			current.position(getLeft(), getMiddleY(), 6);
			current.setSlot(getLeft(), 1);
			current.setSlot(getLeft() + current.width3, 2);
			current.paint(g);
		}
		// Restores the full-screen clip so later drawing is not cut off.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	public void pointerDragged(int x, int y) {
		if (!isIdle()) {
			return;
		}
		if (swiping) {
			return;
		}
		// The swipe decision is made once per press, because swiping stays set until the next
		// press. On the first or last page swiping is still set, so the release only deselects.
		if (Math.abs(x - downX) > 8) {
			swiping = true;
			if (x < downX) {
				//向左拖
				if (items.indexOf(current) == items.size() - 1) {
					//如果是最后一页，什么也不做，等待拖回来
					return;
				}

				// For a leftward drag, current gets phase 0 and the next row gets phase 1, with
				// the next row waiting in pending.
				current.phase = 0;
				current.prepareAnimation();
				pending.removeAllElements();

				MenuRow next = (MenuRow) items.elementAt(items.indexOf(current) + 1);
				next.phase = 1;
				next.prepareAnimation();
				pending.addElement(next);

			} else if (x > downX) {
				//向右拖
				if (items.indexOf(current) == 0) {
					//如果是第一页，什么也不做，等待拖回来
					return;
				}

				// A rightward drag mirrors this, using phases 3 and 2 and the previous row.
				current.phase = 3;
				current.prepareAnimation();
				pending.removeAllElements();

				MenuRow prev = (MenuRow) items.elementAt(items.indexOf(current) - 1);
				prev.phase = 2;
				prev.prepareAnimation();
				pending.addElement(prev);

			}
		}
		if (downY >= current.getTop()) {
			current.getBottom();
		}
	}
	
	public void pointerPressed(int x, int y) {
		if (!isIdle()) {
			return;
		}
		downX = x;
		downY = y;
		swiping = false;
		current.pointerPressed(x, y);
	}

	public void pointerReleased(int x, int y) {
		if (!isIdle()) {
			return;
		}
		// A release after a swipe only clears the selection, so a drag never activates a cell.
		if (swiping) {
			current.deselectAll();
		} else {
			current.pointerReleased(x, y);
		}
	}
}
