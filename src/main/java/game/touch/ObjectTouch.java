/*
 * Starts walking toward a tapped map object as soon as it is built: the first connection in items
 * becomes the walker's pending action, and a path to the given cell is requested. When no route
 * results, or a route of length 2, and the object is one cell away, the action runs at once. Every
 * touch callback is empty.
 */
package game.touch;

import Object.ShowConnect;

import java.io.IOException;
import java.util.Vector;

import app.util.TextUtil;

import npc.touch.TouchBase;

public class ObjectTouch implements TouchBase {

	public Vector items;
	public PathWalker screen;

	public int cellRow;
	public int cellCol;

	public ObjectTouch(Vector items, PathWalker screen, int x, int y) {
		this.screen = screen;
		this.cellRow = x;
		this.cellCol = y;
		this.items = items;
		// Throws if items is empty, since element 0 is read unconditionally.
		ShowConnect tile = (ShowConnect) items.elementAt(0);
		this.screen.setTarget(cellRow, cellCol);// 设置目的地
		this.screen.pendingAction = tile;
		this.screen.startPath();
		if (this.screen.route == null || this.screen.route.length == 2) {
			switch (tile.getType()) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 13:
			case 15:
			case 16:
				// already next to the target: act on it at once
				int dx1 = Math.abs(screen.player.col - cellCol);
				int distance = TextUtil.distanceOffset(screen.player.row,
						cellRow, dx1);
				// Only a distance of exactly 1 triggers the action; the route is cleared before
				// turning toward the cell and handling the pending action.
				if (distance == 1) {
					try {
						screen.route = null;
						screen.stepDirection(cellRow, cellCol);
						screen.handleAction();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	public void pointerRealsed(int x, int y) {
	}

	public void pointerPressed(int x, int y) {
	}

	public void pointerDragged(int x, int y) {
	}

	public void run() {
	}

	public void setmark(byte mark) {
	}

	public void close() {
	}

}
