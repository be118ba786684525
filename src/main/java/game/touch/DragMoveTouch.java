/*
 * Turns a touch drag on the map into walking: pixels become a map cell, the shared PathWalker gets
 * a path to it, and a cursor effect marks the goal. pointerDragged and run both go through
 * updateTile to fill tileKind and tileFlag. They compare these with the last target before calling
 * setTarget and startPath. When startPath leaves no route, stepByMark uses the mark from setmark
 * to either face a blocking connection found by isBlocked or try the neighbouring cell one tile
 * away.
 */
package game.touch;

import Object.ShowConnect;

import java.util.Enumeration;

import battle2.FloatingEffect;
import battle2.MapView;

import game.battle2.BattleScene;
import game.battle2.RoleSprite;
import game.battle2.SceneController;

import npc.touch.TouchBase;

import game.GameCanvas;

public class DragMoveTouch implements TouchBase {

	public MapView level;
	public BattleScene avatar;
	public PathWalker screen;
	public FloatingEffect cursor; // 寻路时显示的指针

	/**
	 * tileKind holds the cell's col and tileFlag its row, as last read by updateTile; both keep
	 * their old values if the lookup fails.
	 */
	public short tileKind, tileFlag;
	/**
	 * Last requested target: targetCol holds a row value and targetRow a col value, and every
	 * comparison with tileFlag and tileKind uses that same crossed order.
	 */
	public short targetCol, targetRow;
	public int pixelX, pixelY;

	public SceneController world;

	public DragMoveTouch( SceneController world, BattleScene avatar,
			PathWalker screen, MapView map2, int x, int y, int cellRow,
			int cellCol) {
		this.screen = screen;
		this.level = map2;
		this.avatar = avatar;
		// The row goes into targetCol and the column into targetRow, matching how pointerDragged
		// and stepByMark fill them later.
		targetCol = (short) cellRow;
		targetRow = (short) cellCol;
		this.pixelX = x;
		this.pixelY = y;
		this.world = world;
	}

	/**
	 * Maps a pixel to a cell with 48-pixel tiles and an offset of three: x=100, y=50 gives
	 * cells[4][5].
	 */
	public final void updateTile(int x, int y) {
		this.pixelX = x;
		this.pixelY = y;
		byte gridX = (byte) (3 + (y / 48));
		byte gridY = (byte) (3 + (x / 48));
		// The byte cast wraps for large coordinates (y of 6000 gives 3+125=128, which becomes
		// -128), so negative indexes are clamped to zero.
		if (gridX < 0)
			gridX = 0;
		if (gridY < 0)
			gridY = 0;
		// A missing or empty cells array throws here and the exception is swallowed, leaving
		// tileKind and tileFlag unchanged.
		try {
			if (gridX > this.level.cells.length - 1)
				gridX = (byte) (this.level.cells.length - 1);
			if (gridY > this.level.cells[0].length - 1)
				gridY = (byte) (this.level.cells[0].length - 1);
			tileKind = (short) (this.level.cells[gridX][gridY].col);
			tileFlag = (short) (this.level.cells[gridX][gridY].row);
		} catch (Exception e) {
		}
	}

	public void placeCursor(int row, int col) {
		if (cursor != null) {
			FloatingEffect s;
			cursor.visible = true;
			cursor.frame = 0;
			cursor.frameTick = 0;
			// Centres the cursor in the cell: row 2, col 3 gives the position (168, 120).
			cursor.setPosition(col * 48 + 24, row * 48 + 24);
			if (world.tasks != null) {
				if (!world.tasks.isEmpty()) {
					int index = -1;
					// an effect already at this spot is replaced by a fresh one at the front
					for (int i = world.tasks.size() - 1; i >= 0; i--) {
						s = (FloatingEffect) world.tasks.elementAt(i);
						if (s.posX == cursor.posX
								&& s.posY == cursor.posY) {
							s = new FloatingEffect(
									world.tasks);
							s.setPosition(cursor.posX, cursor.posY);
							world.tasks.removeElement(world.tasks
									.elementAt(i));
							world.tasks.insertElementAt(s, 0);
							s.alpha = 254;
							index = 0;
							break;
						}
					}
					// index stays -1 when no effect matched, so a new effect is inserted at the
					// front; every inserted effect gets alpha 254.
					if (index != 0) {
						s = new FloatingEffect(
								world.tasks);
						s.setPosition(cursor.posX, cursor.posY);
						s.alpha = 254;
						world.tasks.insertElementAt(s, 0);
					}
				} else {
					s = new FloatingEffect(
							world.tasks);
					s.setPosition(cursor.posX, cursor.posY);
					world.tasks.insertElementAt(s, 0);
					s.alpha = 254;
				}
			}
		}
	}

	public void pointerDragged(int x, int y) {
		updateTile(x, y);
		// Only a stopped avatar is redirected, and only when the finger has reached another cell,
		// so repeated drag events inside one cell don't restart the path.
		if (avatar.isStopped()) {
			if (tileFlag != targetCol || tileKind != targetRow) {
				targetCol = tileFlag;
				targetRow = tileKind;
				screen.setTarget(targetCol, targetRow);
				screen.startPath();
				placeCursor(tileFlag, tileKind);
				// stepByMark acts only if startPath left no route.
				stepByMark();
			}
		}
	}

	public void run() {
		if (avatar.isStopped()) {
			// Re-reads the cell under the stored pixel position, set by the constructor or the
			// last drag.
			updateTile(pixelX, pixelY);
			// Nothing happens when the target is the avatar's own cell.
			if (tileFlag != avatar.row || tileKind != avatar.col) {
				screen.setTarget(tileFlag, tileKind);
				screen.startPath();
				// A null route means no path was found, so the cursor is hidden instead of placed.
				if (screen.route != null) {
					placeCursor(tileFlag, tileKind);
				} else {
					if (cursor != null) {
						cursor.visible = false;
					}
				}
			}
		}
	}

	/**
	 * Direction mark from setmark; stepByMark handles 1 to 8 and does nothing for 0 or less.
	 */
	public byte moveMark;

	public void setmark(byte mark) {
		this.moveMark = mark;
	}

	public final void stepByMark() {
		if (avatar.isStopped() && screen.route == null) {
			if (moveMark > 0) {
				boolean add = false;
				if (moveMark > 0) {
					// Each pair of marks checks one isBlocked direction; on a blocking connection
					// the avatar's state is set to that direction and no step is tried.
					switch (moveMark) {
					case 1:
					case 2:
						if (isBlocked((byte) 5)) {
							avatar.setState(5);
							add = true;
						}
						break;
					case 3:
					case 4:
						if (isBlocked((byte) 6)) {
							avatar.setState(6);
							add = true;
						}
						break;
					case 5:
					case 6:
						if (isBlocked((byte) 8)) {
							avatar.setState(8);
							add = true;
						}
						break;
					case 7:
					case 8:
						if (isBlocked((byte) 7)) {
							avatar.setState(7);
							add = true;
						}
						break;
					}
				}
				if (!add) {
					RoleSprite cta = avatar;
					// The step is tried only when one more tile right and below still fits on
					// screen, after adding the map's spareCount and viewCol margins.
					if ((cta.drawX + 48) + level.spareCount < GameCanvas.screenWidth
							&& (cta.drawY + 48 + level.viewCol) < GameCanvas.screenHeight) {
						// Marks 2 and 5 probe one tile left, 3 and 8 one below, 4 and 7 one above,
						// 1 and 6 one right; any other mark reuses the tile from the last
						// updateTile.
						switch (moveMark) {
						case 2:
						case 5:
							updateTile(cta.drawX
									- 48, cta.drawY);
							break;
						case 3:
						case 8:
							updateTile(cta.drawX, cta.drawY
									+ 48);
							break;
						case 4:
						case 7:
							updateTile(cta.drawX, cta.drawY
									- 48);
							break;
						case 1:
						case 6:
							updateTile(cta.drawX
									+ 48, cta.drawY);
							break;
						}
						if (tileFlag != targetCol || tileKind != targetRow) {
							targetCol = tileFlag;
							targetRow = tileKind;
							screen.setTarget(tileFlag, tileKind);
							screen.startPath();
							placeCursor(tileFlag, tileKind);
						}
					}
				}
			}
		}
	}

	// looks for a blocking connection on the neighbouring cell in the given direction
	public final boolean isBlocked(byte direction) {
		// Directions 1 and 5 check the next row, 2 and 6 the previous column, 3 and 7 the next
		// column, 4 and 8 the previous row; any other value checks cell (0, 0).
		int dcol = 0;
		int drow = 0;
		switch (direction) {
		case 1:
		case 5:
			drow = avatar.row + 1;
			dcol = (avatar.col);
			break;
		case 2:
		case 6:
			drow = avatar.row;
			dcol = (avatar.col - 1);
			break;
		case 3:
		case 7:
			drow = avatar.row;
			dcol = (avatar.col + 1);
			break;
		case 4:
		case 8:
			drow = avatar.row - 1;
			dcol = (avatar.col);
			break;
		default:
		}
		// A connection matches if either its cld or obj end lies on that cell; the first match of
		// a listed type decides the result, and other types are skipped.
		for (Enumeration e = level.connects.elements(); e.hasMoreElements();) {
			ShowConnect connect = (ShowConnect) e.nextElement();
			if ((connect.getCldRow() == drow && connect.getCldCol() == dcol)
					|| (connect.getObjRow() == drow && connect.getObjCol() == dcol)) {
				switch (connect.getType()) {
				case 4:
				case 8:
				case 10:
				case 13:
				case 15:
					return true;
				// Type 5 also blocks, and calls tryInteract with its key when the avatar is not
				// already facing that direction.
				case 5:
					if (avatar.dir != direction)
						world
								.tryInteract(connect.getKey());
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Holds no resources of its own, so close and the press and release callbacks do nothing.
	 */
	public void close() {
	}

	public void pointerPressed(int x, int y) {
	}

	public void pointerRealsed(int x, int y) {
	}
}
