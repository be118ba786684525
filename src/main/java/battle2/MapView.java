/*
 * Keeps a battle map's tile cells and its live map objects in step with the server. Map data comes
 * from a local .map file, a cached store record or a server pack; readCells fills mapCells and
 * readRecords fills the objects layer. A window of gridRows by gridCols cells follows the viewed
 * sprite through refreshView and shiftGrid, and each MapCell built with a row and column queues
 * itself in dirtyCells, which flushDirty turns into a server request and a copy from mapCells. The
 * reply handlers registered by the constructor add, update and remove entries in connects, which
 * the grid, hit-test and collection methods scan; dirtyCells must exist before any queued MapCell
 * is built.
 */
package battle2;

import Object.ShowConnect;

import app.sprites.Animator;
import app.sprites.ObjectFactory;
import app.reward.TeleportWindow;
import app.cellobj.BaseSprite;
import app.cellobj.BlankSprite;
import app.cellobj.CollectCell;
import app.cellobj.GateObject;
import app.cellobj.HarvestSprite;
import app.cellobj.NpcSprite;
import app.cellobj.SmokeSprite;
import app.ui.effects.SmokeBurst;
import app.tilemap.TileLayer;
import app.util.TextUtil;
import app.loading.GameMain;
import farm.plant.GrowthTimer;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.data.SettingStore;
import app.battle.ui2.ObjectMenu;
import app.net.SocketClient;
import app.sprite2.GameReset;
import render.Renderer;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import game.sprite.ResourceLoader;
import game.sprite.SortedConnectList;
import game.sprite.SpriteObject;
import game.GameCanvas;
import game.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import map.ViewConnect;
import map.mapcell.FormConnect;

import netPack.NetReply;

public class MapView {
  /**
   * Object id looked up by PlantReply when the server answers with a non-zero result, to open an
   * ObjectMenu for that object.
   */
  public int pendingId;
  /**
   * Scroll offsets in pixels; setOffset truncates them to a byte and clampScroll resets them to 0
   * at the map edges.
   */
  public int offsetX;
  public int offsetY;
  /**
   * Map column and row of the top-left slot of the cells window; setViewOrigin keeps them between
   * -3 and maxColOffset or maxRowOffset.
   */
  public int viewStartCol;
  public int viewStartRow;
  /**
   * Visible columns and rows: screen size over 48-pixel cells rounded up, capped at the map size.
   */
  public int viewCols;
  public int viewRows;
  public int mapCols;
  public int mapRows;
  /**
   * Window origin at the last shift; shiftGrid compares these with viewStartRow and viewStartCol
   * to tell how far the window moved.
   */
  public int lastRow;
  public int lastCol;
  /**
   * Whole-map cells indexed [row][col]; slots with no record in the map data stay null.
   */
  public MapCell[][] mapCells;
  /**
   * Per-cell object layer filled when records are read with the layer flag; the first record at a
   * cell is the slot's Tile and some types append later ones to its stack.
   */
  public Tile[][] objects;
  /**
   * Live map objects keyed by decimal object id, plus the special keys "caijinzhi", "caijin" and
   * "caijinchan" that several handlers test for.
   */
  public Hashtable connects;
  /**
   * Cells waiting for data, appended by the MapCell(row, col) constructor; flushDirty reads only
   * the first and last elements as corners of one rectangle.
   */
  public Vector dirtyCells;
  public SortedConnectList painter;
  public ViewConnect view;
  /**
   * Largest allowed view origin: map size minus visible size minus the three-cell border, used by
   * setViewOrigin and clampScroll.
   */
  public int maxRowOffset;
  public int maxColOffset;
  public SceneController game;
  /**
   * Type 16 objects taken out of connects by ObjectRemoveReply are kept here after being flagged
   * finished.
   */
  public Hashtable removedConnects;
  /**
   * Window size in cells, viewRows + 6 and viewCols + 6, stored as bytes.
   */
  public byte gridRows;
  public byte gridCols;
  /**
   * Area bytes loaded by loadArea; null for areas it does not know.
   */
  public byte[][] areaData;
  /**
   * Type 8 sprites collected by addSimpleObject.
   */
  public Vector watchList;
  /**
   * Sprite images keyed by the decimal image id; each adding path calls loadFrame once when the
   * key is missing.
   */
  public ResourceLoader imageCache;
  /**
   * The sliding window of cells around the view; slots outside the map stay null.
   */
  public MapCell[][] cells;
  /**
   * Tile images that MapCell.setTile selects with 1-based indexes.
   */
  public TileLayer tileSet;
  public int spareCount = 0;
  public int viewCol = 0;
  public Renderer renderer;

  /**
   * Sizes the view from the screen, then registers each reply handler in the bridge's handlers
   * table under its getKey value, so replies arriving later are routed to this instance.
   */
  public MapView(TileLayer tileset, int cols, int rows, int id) {
    this.tileSet = tileset;
    this.setMapSize(cols, rows);
    SocketClient s = GameMain.engineBridge;
    NetReply r = new MapRefreshReply();
    s.handlers.put(r.getKey(), r);
    s = GameMain.engineBridge;
    r = new ObjectAddReply();
    s.handlers.put(r.getKey(), r);
    s = GameMain.engineBridge;
    r = new ObjectRemoveReply();
    s.handlers.put(r.getKey(), r);
    s = GameMain.engineBridge;
    r = new PickupReply();
    s.handlers.put(r.getKey(), r);
    s = GameMain.engineBridge;
    r = new PlantReply();
    s.handlers.put(r.getKey(), r);
    s = GameMain.engineBridge;
    r = new TeleportReply();
    s.handlers.put(r.getKey(), r);
    s = GameMain.engineBridge;
    r = new ObjectUpdateReply();
    s.handlers.put(r.getKey(), r);
    s = GameMain.engineBridge;
    r = new ErrorReply();
    s.handlers.put(r.getKey(), r);
    s = GameMain.engineBridge;
    r = new MapPackReply();
    s.handlers.put(r.getKey(), r);
  }

  /**
   * Replaces the object layer with an empty rows-by-cols array and reads records with the layer
   * flag set; on an IOException the trace is printed and the records read so far stay in place.
   */
  public void readTiles(PrefixedDataInput reader, int rows, int cols) {
    try {
      this.objects = new Tile[rows][cols];
      this.readRecords(reader, true);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Only areas 2 and 9 to 13 have a "maparea<n>.map" file; any other value, including the -1
   * passed by loadCachedMap, just leaves areaData null.
   */
  public void loadArea(int area) {
    this.areaData = null;
    switch (area) {
      case 2:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13: {
        try {
          String url = "maparea" + area + ".map";
          PrefixedDataInput reader = new PrefixedDataInput(GameMain.openInputFile(url));
          this.areaData = reader.readBytesArray();
          reader.close();
        } catch (IOException ex) {
          ex.printStackTrace();
          break;
        }
      }
    }
  }

  /**
   * The file "<id>.map" starts with a short that is skipped, then a 32-bit length-prefixed block
   * holding column and row counts, the cell section and the object records, which must be read in
   * that order.
   */
  public void loadMap(int id) {
    String url = id + ".map";
    PrefixedDataInput r = new PrefixedDataInput(GameMain.openInputFile(url));
    try {
      r.readShort();
      byte[] data = r.readBytes32();
      PrefixedDataInput mapReader = new PrefixedDataInput(new ByteArrayInputStream(data));
      int cols = mapReader.readShort();
      int rows = mapReader.readShort();
      // A negative size jumps to the catch block, so mapCells and objects keep their previous
      // contents.
      if (cols < 0 || rows < 0) {
        throw new IOException();
      }
      this.mapCells = this.readCells(mapReader, rows, cols);
      this.readTiles(mapReader, rows, cols);
      mapReader.close();
      r.close();
      System.gc();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Clamps so that the three border slots may hang off the map. Example: 40 columns and 10 visible
   * give maxColOffset 27; a request for 30 becomes 27, whose visible columns 30 to 39 end at the
   * map edge, and -5 becomes -3, whose visible part starts at column 0.
   */
  public void setViewOrigin(int col, int row) {
    this.viewStartCol = col;
    this.viewStartRow = row;
    if (col < -3) {
      this.viewStartCol = -3;
    }
    if (row < -3) {
      this.viewStartRow = -3;
    }
    if (row > this.maxRowOffset) {
      this.viewStartRow = this.maxRowOffset;
    }
    if (col > this.maxColOffset) {
      this.viewStartCol = this.maxColOffset;
    }
  }

  /**
   * The byte casts wrap values outside -128 to 127, e.g. 200 becomes -56.
   */
  public void setOffset(int x, int y) {
    this.offsetX = (byte)x;
    this.offsetY = (byte)y;
  }

  /**
   * Centres the window on the viewed cell; with the view at column 20 and gridCols 16 the origin
   * column is 20 - 8 = 12.
   */
  public void refreshView() {
    int x = this.view.getCol() - (this.gridCols >> 1);
    int y = this.view.getRow() - (this.gridRows >> 1);
    this.setViewOrigin(x, y);
    // On the first call the window is built directly, each in-map slot's new MapCell queuing
    // itself, and lastRow and lastCol are set to the origin so shiftGrid sees no movement.
    if (this.cells == null) {
      if (this.dirtyCells == null) {
        this.dirtyCells = new Vector<MapCell>();
      }
      int row = 0;
      this.cells = new MapCell[this.gridRows][this.gridCols];
      while (row < this.gridRows) {
        for (int col = 0; col < this.gridCols; ++col) {
          int absRow = this.viewStartRow + row;
          int absCol = this.viewStartCol + col;
          if (absRow >= 0 && absCol >= 0 && absRow < this.mapRows && absCol < this.mapCols) {
            this.cells[row][col] = new MapCell(absRow, absCol);
          }
        }
        ++row;
      }
      this.lastRow = this.viewStartRow;
      this.lastCol = this.viewStartCol;
    }
    try {
      this.shiftGrid();
    } catch (Exception shiftError) {
      // After a failed shift the stored origin is resynchronised so the next call does not try to
      // repeat the same shift.
      shiftError.printStackTrace();
      this.lastRow = this.viewStartRow;
      this.lastCol = this.viewStartCol;
    }
  }

  /**
   * The record name depends on gameData.stateA 4 and matches the one MapPackReply writes; the
   * record holds the id it was saved for followed by a 32-bit length-prefixed map block.
   */
  public void loadCachedMap(int id) {
    String url = BattleScene.gameData.stateA == 4 ? "TowerMap" : "RadMap";
    if (SettingStore.hasKey(url)) {
      byte[] data = SettingStore.readRecord(url, 1);
      PrefixedDataInput reader = new PrefixedDataInput(new ByteArrayInputStream(data));
      try {
        int remoteId = reader.readInt();
        // A matching id loads the cached map and sends command 23; a mismatch, a read failure or a
        // missing record sends command 19 instead, the number MapPackReply is registered under,
        // and clears areaData.
        if (remoteId == id) {
          byte[] mapPayload = reader.readBytes32();
          this.loadMapData(new PrefixedDataInput(new ByteArrayInputStream(mapPayload)));
          GameMain.engineBridge.sendCommand((byte)23);
        } else {
          GameMain.engineBridge.sendCommand((byte)19);
          this.loadArea(-1);
        }
      } catch (IOException ex1) {
        try {
          GameMain.engineBridge.sendCommand((byte)19);
        } catch (IOException ex2) {
          ex2.printStackTrace();
        }
        this.loadArea(-1);
        ex1.printStackTrace();
      }
    } else {
      try {
        GameMain.engineBridge.sendCommand((byte)19);
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      this.loadArea(-1);
    }
  }

  /**
   * Each record is five bytes: column, row, front and back tile indexes, and a state byte. The
   * state is the high nibble unless the low nibble is 1, giving state 1, or 2, giving state 0;
   * e.g. 0x30 gives 3, 0x31 gives 1 and 0x32 gives 0.
   */
  public MapCell[][] readCells(PrefixedDataInput reader, int rows, int cols) {
    MapCell[][] cells = null;
    try {
      cells = new MapCell[rows][cols];
      int count = reader.readInt();
      for (int i = 0; i < count; ++i) {
        int col = reader.read() & 0xFF;
        int row = reader.read() & 0xFF;
        int top = reader.read() & 0xFF;
        int bottom = reader.read() & 0xFF;
        int stateByte = reader.read();
        int hi = stateByte >> 4 & 0xF;
        int lo = stateByte & 0xF;
        int stateType = hi;
        if (lo == 1) {
          stateType = lo;
        } else if (lo == 2) {
          stateType = 0;
        }
        // Coordinates are unsigned bytes, so only the upper bounds can be exceeded; such records
        // are skipped.
        if (row >= cells.length || col >= cells[row].length) continue;
        // The no-argument constructor is used so that loading does not queue every cell in
        // dirtyCells.
        MapCell entry = new MapCell();
        entry.row = row;
        entry.col = col;
        entry.setTile(top, bottom, stateType);
        cells[row][col] = entry;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return cells;
  }

  /**
   * Sends one request for the rectangle between the first and last queued cells, then clears the
   * queue, so the loop makes a single pass per call. Example: first cell at row 5, column 10 and
   * last at row 8, column 25 give width 16 and height 4.
   */
  public synchronized void flushDirty() {
    while (this.dirtyCells.size() > 0) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream w = new PrefixedDataOutput(bos);
      this.dirtyCells.size();
      int width = ((MapCell)this.dirtyCells.lastElement()).col - ((MapCell)this.dirtyCells.firstElement()).col + 1;
      int height = ((MapCell)this.dirtyCells.lastElement()).row - ((MapCell)this.dirtyCells.firstElement()).row + 1;
      try {
        // Request body: the hero's originX as an int, then column, row, width and height as single
        // bytes, sent as packet 22, the key MapRefreshReply is registered under.
        w.writeInt(this.game.hero.originX);
        w.writeByte(((MapCell)this.dirtyCells.firstElement()).col);
        w.writeByte(((MapCell)this.dirtyCells.firstElement()).row);
        w.writeByte(width);
        w.writeByte(height);
        byte[] packet = bos.toByteArray();
        GameMain.engineBridge.sendPacket((byte)22, packet);
        w.close();
        bos.close();
        // In hero states 0, 3 and 4 the rectangle is filled from the loaded mapCells here;
        // MapRefreshReply reads the cell section only in other states.
        if (this.game.hero.stateA == 0 || this.game.hero.stateA == 3 || this.game.hero.stateA == 4) {
          int baseX = ((MapCell)this.dirtyCells.firstElement()).col;
          int baseY = ((MapCell)this.dirtyCells.firstElement()).row;
          for (int z = 0; z < height; ++z) {
            for (int j = 0; j < width; ++j) {
              MapCell sourceCell = this.mapCells[z + baseY][j + baseX];
              int viewRow = sourceCell.row - this.viewStartRow;
              int viewCol = this.mapCells[z + baseY][j + baseX].col - this.viewStartCol;
              // Only cells that fall inside the current window are copied into it and marked on
              // the hero's map display.
              if (viewRow >= 0 && viewRow < this.gridRows && viewCol >= 0 && viewCol < this.gridCols) {
                this.cells[viewRow][viewCol] = this.mapCells[z + baseY][j + baseX];
                BattleScene.hero.markTile(this.cells[viewRow][viewCol].row, this.cells[viewRow][viewCol].col, this.cells[viewRow][viewCol].frontIndex, this.cells[viewRow][viewCol].backIndex);
              }
              if (this.objects[z + baseY][j + baseX] == null) continue;
              Tile t = this.objects[this.mapCells[z + baseY][j + baseX].row][this.mapCells[z + baseY][j + baseX].col];
              // Only object types 1, 2, 6 and 8 are turned into live objects here, together with
              // the tiles stacked on them; addSimpleObject skips ids already in connects.
              if (!(t.type == 1 || t.type == 2 || t.type == 6 || t.type == 8)) continue;
              this.addSimpleObject(t.imageId, t.objectId, t.rowIndex, t.colIndex, t.type);
              if (t.stack == null) continue;
              for (int k = 0; k < t.stack.size(); ++k) {
                Tile st = (Tile)t.stack.elementAt(k);
                this.addSimpleObject(st.imageId, st.objectId, st.rowIndex, st.colIndex, st.type);
              }
            }
          }
        }
      } catch (IOException err) {
        err.printStackTrace();
      }
      // Runs after an IOException too, so a failed send drops the queued cells.
      this.dirtyCells.removeAllElements();
    }
  }

  /**
   * Example: a 250-pixel-wide screen gives 250 / 48 = 5 with a remainder, so 6 visible columns and
   * a window 12 columns wide.
   */
  public void setMapSize(int cols, int rows) {
    this.mapCols = cols;
    this.mapRows = rows;
    this.viewCols = GameCanvas.screenWidth / 48;
    if (GameCanvas.screenWidth % 48 != 0) {
      this.viewCols = this.viewCols + 1;
    }
    if (this.viewCols > this.mapCols) {
      this.viewCols = this.mapCols;
    }
    this.viewRows = GameCanvas.screenHeight / 48;
    if (GameCanvas.screenHeight % 48 != 0) {
      this.viewRows = this.viewRows + 1;
    }
    if (this.viewRows > this.mapRows) {
      this.viewRows = this.mapRows;
    }
    // The cell buffer keeps three spare cells on each side of the visible area.
    this.gridCols = (byte)(this.viewCols + 6);
    this.gridRows = (byte)(this.viewRows + 6);
    // The object tables and the watch list are replaced, so objects from an earlier size are
    // dropped.
    this.connects = new Hashtable();
    this.removedConnects = new Hashtable();
    // With the origin at most this value, the last visible row is mapRows - 1 after skipping the
    // three-cell top border.
    this.maxRowOffset = this.mapRows - this.viewRows - 3;
    this.maxColOffset = this.mapCols - this.viewCols - 3;
    this.watchList = new Vector();
  }

  /**
   * Copies the state of the visible part of the window, skipping the three-cell border, and gives
   * 1 to slots outside the map; object marks are then applied through markOpenCells using the map
   * position of cells[3][3].
   */
  public byte[][] buildBlockGrid() {
    try {
      int row;
      byte[][] tempworld = new byte[this.viewRows][this.viewCols];
      for (row = 0; row < this.viewRows; ++row) {
        for (int col = 0; col < this.viewCols; ++col) {
          if (this.cells[row + 3][col + 3] == null) {
            tempworld[row][col] = 1;
            continue;
          }
          tempworld[row][col] = this.cells[row + 3][col + 3].state;
        }
      }
      this.markOpenCells(this.cells[3][3].row, this.cells[3][3].col, tempworld);
      return tempworld;
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Reads the same block that loadMap unwraps from its file, starting at the column and row
   * counts, and closes the reader when done.
   */
  public final void loadMapData(PrefixedDataInput reader) {
    try {
      int cols = reader.readShort();
      int rows = reader.readShort();
      if (cols < 0 || rows < 0) {
        throw new IOException();
      }
      this.mapCells = this.readCells(reader, rows, cols);
      this.readTiles(reader, rows, cols);
      reader.close();
      System.gc();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Clears type 4, 10, 13 and 15 object cells to 0 and sets the four cells of each type 16 burst
   * to 1. The bounds test skips row 0, column 0 and the last row, so those grid edges are never
   * written.
   */
  public byte[][] markBlockedCells(int originRow, int originCol, byte[][] grid) {
    Enumeration<ShowConnect> e = this.connects.elements();
    while (e.hasMoreElements()) {
      ShowConnect connect = e.nextElement();
      if (connect.getType() == 4) {
        int rows = connect.getCldRow() - originRow;
        int cols = connect.getCldCol() - originCol;
        if (rows <= 0 || cols <= 0 || rows >= grid.length - 1 || cols >= grid[0].length) continue;
        grid[rows][cols] = 0;
        continue;
      }
      if (connect.getType() == 10 || connect.getType() == 13 || connect.getType() == 15) {
        int rows = connect.getCldRow() - originRow;
        int cols = connect.getCldCol() - originCol;
        if (rows <= 0 || cols <= 0 || rows >= grid.length - 1 || cols >= grid[0].length) continue;
        grid[rows][cols] = 0;
        continue;
      }
      if (connect.getType() != 16) continue;
      // A type 16 entry is cast to SmokeBurst and read as four row and column offsets.
      SmokeBurst burst = (SmokeBurst)connect;
      short[] startX = burst.xOffsets;
      short[] startY = burst.yOffsets;
      this.markCell(grid, originRow, originCol, startY[0], startX[0]);
      this.markCell(grid, originRow, originCol, startY[1], startX[1]);
      this.markCell(grid, originRow, originCol, startY[2], startX[2]);
      this.markCell(grid, originRow, originCol, startY[3], startX[3]);
    }
    return grid;
  }

  /**
   * Computes the viewed object's pixel position relative to the window centre and drops the offset
   * that would scroll past an edge. Example: gridCols 16 puts the centre at 384 px; objx 200 with
   * offsetX -4 gives -188, below -144, the three-cell left border, so offsetX becomes 0.
   */
  public void clampScroll() {
    this.offsetX = this.view.getoffsetx();
    this.offsetY = this.view.getoffsety();
    int pixelCol = this.view.getobjx() + this.offsetX - (this.gridCols >> 1) * 48;
    int pixelRow = this.view.getobjy() + this.offsetY - (this.gridRows >> 1) * 48;
    if (pixelCol < -144 && this.offsetX < 0) {
      this.offsetX = 0;
    } else if (pixelCol <= -144 && this.offsetX > 0) {
      this.offsetX = 0;
    }
    if (pixelRow < -144 && this.offsetY < 0) {
      this.offsetY = 0;
    } else if (pixelRow <= -144 && this.offsetY > 0) {
      this.offsetY = 0;
    }
    // The right and bottom limits are maxColOffset and maxRowOffset in pixels, matching
    // setViewOrigin's cell clamp.
    if (pixelCol > this.maxColOffset * 48 && this.offsetX > 0) {
      this.offsetX = 0;
    } else if (pixelCol >= this.maxColOffset * 48 && this.offsetX < 0) {
      this.offsetX = 0;
    }
    if (pixelRow > this.maxRowOffset * 48 && this.offsetY > 0) {
      this.offsetY = 0;
    } else if (pixelRow >= this.maxRowOffset * 48 && this.offsetY < 0) {
      this.offsetY = 0;
    }
  }

  /**
   * Moves existing cells to their new slots after the origin changes, then fills the slots left
   * empty. Shifts of 6 or more rows or columns copy nothing, which also keeps the copy length
   * positive, so the whole window is rebuilt and queued.
   */
  public void shiftGrid() {
    int delta;
    synchronized (this) {
      // Taken before lastRow and lastCol are updated, so the fill loop runs only after a real
      // move.
      boolean moved = this.lastRow != this.viewStartRow || this.lastCol != this.viewStartCol;
      MapCell[][] shifted;
      if (this.lastRow != this.viewStartRow) {
        shifted = new MapCell[this.gridRows][this.gridCols];
        // Example: lastRow 10, new origin 12 and 16 rows give delta 2; rows 2 to 15 move to 0 to
        // 13 and rows 14 and 15 stay null.
        if (this.lastRow < this.viewStartRow) {
          delta = this.viewStartRow - this.lastRow;
          if (delta < 6) {
            System.arraycopy(this.cells, delta, shifted, 0, this.gridRows - delta);
          }
        } else if (this.lastRow > this.viewStartRow) {
          delta = this.lastRow - this.viewStartRow;
          if (delta < 6) {
            System.arraycopy(this.cells, 0, shifted, delta, this.gridRows - delta);
          }
        }
        this.lastRow = this.viewStartRow;
        this.cells = null;
        this.cells = shifted;
      }
      if (this.lastCol != this.viewStartCol) {
        shifted = new MapCell[this.gridRows][this.gridCols];
        this.copyShiftedCells(shifted);
        this.cells = null;
        this.cells = shifted;
      }
      // Slots exposed by the shift that lie inside the map get a new MapCell, which queues itself.
      for (int row = 0; moved && row < this.gridRows; ++row) {
        for (int col = 0; col < this.gridCols; ++col) {
          int absRow = this.viewStartRow + row;
          int absCol = this.viewStartCol + col;
          if (this.cells[row][col] == null && absRow >= 0 && absCol >= 0 && absRow < this.mapRows && absCol < this.mapCols) {
            this.cells[row][col] = new MapCell(absRow, absCol);
          }
        }
      }
    }
  }

  /**
   * No null check: slots outside the map hold null and throw here.
   */
  public byte cellType(int row, int col) {
    return this.cells[row][col].state;
  }

  /**
   * Each record is 8 bytes: a 4-byte id, column, row, a direction byte and an extra byte. Ids
   * missing from playersById are created here and also reported back to the server after the loop.
   */
  public static void applyObjectUpdates(MapView view, PrefixedDataInput reader) throws IOException {
    int total = reader.readInt();
    Vector<String> missingPlayerKeys = new Vector<String>();
    for (int i = 0; i < total; ++i) {
      byte[] buffer = new byte[8];
      reader.read(buffer);
      // The first four bytes hold the object id, most significant byte first.
      int objectId = 0;
      for (int k = 0; k < 4; ++k) {
        // Example: bytes 00 00 01 2C build the id 300.
        objectId = buffer[k] & 0xFF | objectId;
        if (k < 3) {
          objectId <<= 8;
        }
      }
      int col = buffer[4] & 0xFF;
      int row = buffer[5] & 0xFF;
      byte evoType = buffer[6];
      byte extra = buffer[7];
      if (!SceneController.playersById.containsKey(String.valueOf(objectId))) {
        missingPlayerKeys.addElement(String.valueOf(objectId));
      }
      SceneController scene = view.game;
      String key = String.valueOf(objectId);
      if (!SceneController.playersById.containsKey(key)) {
        // When the hero has flags set and the id belongs to its squad, the existing squad member
        // is reused: its cell and pixel position (cell times 48) and direction are set, and its
        // avatar is rebuilt only when the direction changes.
        if (scene.hero.flagMask > 0 && scene.hero.squad != null && scene.hero.squad.entries.containsKey(key)) {
          scene.hero.squad.getMemberByKey(key).col = col;
          scene.hero.squad.getMemberByKey(key).row = row;
          RoleSprite member = scene.hero.squad.getMemberByKey(key);
          if (member.dir != evoType) {
            member.dir = evoType;
            member.rebuildAvatar();
          }
          scene.hero.squad.getMemberByKey(key).objX = col * 48;
          scene.hero.squad.getMemberByKey(key).objY = row * 48;
          scene.hero.squad.getMemberByKey(key).faceDir = evoType;
          scene.hero.squad.getMemberByKey(key).auraImage = scene.shadowImage;
          SceneController.playersById.put(key, scene.hero.squad.getMemberByKey(key));
        } else {
          SceneController.playersById.put(key, new RoleSprite(objectId, row, col, evoType, true));
          scene.getPlayer(key).auraImage = scene.shadowImage;
        }
        scene.getPlayer(key).evoLevel = extra;
        // Extra values 0 and 1 mean no flying item; any other value builds a looping animation
        // from ObjectFactory.
        if (extra != 0 && extra != 1) {
          scene.getPlayer(key).setFlyingItem(new Animator(ObjectFactory.create(extra)));
          scene.getPlayer(key).flyingItem.sprite.looping = true;
        } else {
          scene.getPlayer(key).setFlyingItem((Animator)null);
        }
      } else if ((short)scene.getPlayer(key).roleType == 1 || (short)scene.getPlayer(key).roleType == 2) {
        scene.getPlayer(key).row = row;
        scene.getPlayer(key).col = col;
      }
    }
    // Packet -66 carries the byte header from TextUtil, the number of ids and each id as an int.
    if (!missingPlayerKeys.isEmpty()) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream w = TextUtil.writeByteHeader(bos, 1);
      w.writeInt(missingPlayerKeys.size());
      // The loop body is empty; each step writes the next id in the update clause.
      for (Enumeration<String> keys = missingPlayerKeys.elements(); keys.hasMoreElements(); w.writeInt(Integer.parseInt((String)keys.nextElement()))) {
      }
      byte[] data = bos.toByteArray();
      try {
        GameMain.engineBridge.sendPacket((byte)-66, data);
        w.close();
        bos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Column counterpart of the row shift in shiftGrid, copying each row's slots; shifts of 6 or
   * more copy nothing. Example: lastCol 4 and origin 6 copy slots 2 onward to slot 0, leaving the
   * two right-hand slots null.
   */
  public final void copyShiftedCells(MapCell[][] shifted) {
    int delta;
    if (this.lastCol < this.viewStartCol) {
      delta = this.viewStartCol - this.lastCol;
      if (delta < 6) {
        for (int row = 0; row < this.gridRows; ++row) {
          System.arraycopy(this.cells[row], this.viewStartCol - this.lastCol, shifted[row], 0, this.gridCols - (this.viewStartCol - this.lastCol));
        }
      }
    } else if ((delta = this.lastCol - this.viewStartCol) < 6) {
      for (int row = 0; row < this.gridRows; ++row) {
        System.arraycopy(this.cells[row], 0, shifted[row], this.lastCol - this.viewStartCol, this.gridCols - (this.lastCol - this.viewStartCol));
      }
    }
    // Updated even when nothing was copied, so later calls measure from the new origin.
    this.lastCol = this.viewStartCol;
  }

  /**
   * Type 4 sprites with tileKind 1 and collectable cells with kind 1 set their cell to 1, the
   * value buildBlockGrid gives slots outside the map, or to 0 when gameData.stateA is 18; other
   * such objects leave the grid alone. Each type 16 burst sets its four cells to 1.
   */
  public byte[][] markOpenCells(int originRow, int originCol, byte[][] grid) {
    Enumeration<ShowConnect> e = this.connects.elements();
    while (e.hasMoreElements()) {
      ShowConnect connect = e.nextElement();
      if (connect.getType() == 4) {
        boolean triggerable = ((NpcSprite)connect).tileKind == 1;
        if (!triggerable) continue;
        int localRow = connect.getCldRow() - originRow;
        int localCol = connect.getCldCol() - originCol;
        if (localRow <= 0 || localCol <= 0 || localRow >= grid.length - 1 || localCol >= grid[0].length) continue;
        if (BattleScene.gameData.stateA == 18) {
          grid[localRow][localCol] = 0;
          continue;
        }
        grid[localRow][localCol] = 1;
        continue;
      }
      if (connect.getType() == 10 || connect.getType() == 13 || connect.getType() == 15) {
        boolean gated = ((CollectCell)connect).kind == 1;
        if (!gated) continue;
        int localRow = connect.getCldRow() - originRow;
        int localCol = connect.getCldCol() - originCol;
        if (localRow <= 0 || localCol <= 0 || localRow >= grid.length - 1 || localCol >= grid[0].length) continue;
        if (BattleScene.gameData.stateA == 18) {
          grid[localRow][localCol] = 0;
          continue;
        }
        grid[localRow][localCol] = 1;
        continue;
      }
      if (connect.getType() != 16) continue;
      SmokeBurst burst = (SmokeBurst)connect;
      short[] startX = burst.xOffsets;
      short[] startY = burst.yOffsets;
      this.markCell(grid, originRow, originCol, startY[0], startX[0]);
      this.markCell(grid, originRow, originCol, startY[1], startX[1]);
      this.markCell(grid, originRow, originCol, startY[2], startX[2]);
      this.markCell(grid, originRow, originCol, startY[3], startX[3]);
    }
    return grid;
  }

  /**
   * Converts a map cell to grid coordinates relative to the origin, with the same edge limits as
   * the object checks above.
   */
  public final void markCell(byte[][] grid, int originRow, int originCol, short row, short col) {
    int localRow = row - originRow;
    int localCol = col - originCol;
    if (localRow > 0 && localCol > 0 && localRow < grid.length - 1 && localCol < grid[0].length) {
      grid[localRow][localCol] = 1;
    }
  }

  /**
   * An object covers rows objRow - offrow to objRow and columns objCol to objCol + offcol; one
   * that does not overlap the window is removed from connects as a side effect of the test.
   */
  public final boolean isConnectVisible(ShowConnect connect) {
    int rowEnd = connect.getObjRow();
    int rowStart = connect.getObjRow() - connect.getOffrow();
    int colStart = connect.getObjCol();
    int colEnd = connect.getObjCol() + connect.getOffcol();
    if (colEnd >= this.viewStartCol && rowEnd >= this.viewStartRow && rowStart < this.viewStartRow + this.gridRows && colStart < this.viewStartCol + this.gridCols) {
      return true;
    }
    this.connects.remove(connect.getKey());
    return false;
  }

  /**
   * Reports whether the cell holds something the player can act on, deciding on the first matching
   * object in the table's enumeration order. Type 4 and collectable objects count only with kind 1
   * and never in gameData.stateA 18; a type 14 object opens the teleport window and returns false;
   * a burst counts when any of its four cells match.
   */
  public boolean hasInteractableAt(int targetRow, int targetCol) {
    Enumeration<ShowConnect> e = this.connects.elements();
    while (e.hasMoreElements()) {
      ShowConnect connect = e.nextElement();
      if (connect.getType() == 4) {
        NpcSprite sprite = (NpcSprite)connect;
        if (targetRow == sprite.cldRow && targetCol == sprite.cldCol && connect.getType() == 4 && sprite.tileKind == 1) {
          return BattleScene.gameData.stateA != 18;
        }
        continue;
      }
      if (connect.getType() == 10 || connect.getType() == 13 || connect.getType() == 15) {
        CollectCell cell = (CollectCell)connect;
        if (targetRow != cell.row || targetCol != cell.col || !(cell.kind == 1)) continue;
        return BattleScene.gameData.stateA != 18;
      }
      if (connect.getType() == 14) {
        if (targetRow == connect.getObjRow() && targetCol == connect.getObjCol()) {
          // An active fight panel is reset as well, before the teleport window is pushed with the
          // object key as its id.
          if (this.game.fightPanel != null && this.game.fightPanel.active) {
            this.game.stopTouch();
            this.game.clearDialogState();
            this.game.fightPanel.reset();
          } else {
            this.game.stopTouch();
            this.game.clearDialogState();
          }
          ScreenManager.pushScreen(new TeleportWindow(Integer.parseInt(connect.getKey())));
          return false;
        }
        continue;
      }
      if (connect.getType() != 16) continue;
      SmokeBurst burst = (SmokeBurst)connect;
      short[] startX = burst.xOffsets;
      short[] startY = burst.yOffsets;
      if (!(startY[0] == targetRow && startX[0] == targetCol || startY[1] == targetRow && startX[1] == targetCol || startY[2] == targetRow && startX[2] == targetCol || startY[3] == targetRow && startX[3] == targetCol)) continue;
      return true;
    }
    return false;
  }

  /**
   * Does nothing when the id is already present. Type 6 becomes a HarvestSprite, type 17 a
   * SmokeSprite and every other type a plain BaseSprite, with type 8 also added to watchList;
   * constructors take column before row.
   */
  public void addSimpleObject(int imageId, int objectId, int rowIndex, int colIndex, int type) {
    if (!this.connects.containsKey(String.valueOf(objectId))) {
      BaseSprite sprite;
      String key = String.valueOf(objectId);
      String keyv = String.valueOf(imageId);
      SpriteObject base = (SpriteObject)this.imageCache.get(keyv);
      if (base == null) {
        this.imageCache.loadFrame(imageId);
        base = (SpriteObject)this.imageCache.get(keyv);
      }
      if (type == 6) {
        this.connects.put(key, new HarvestSprite(base, colIndex, rowIndex, key, type));
      } else if (type == 17) {
        this.connects.put(key, new SmokeSprite(base, colIndex, rowIndex, key, type));
      } else {
        sprite = new BaseSprite(base, colIndex, rowIndex, key, type);
        this.connects.put(key, sprite);
        if (type == 8 && this.watchList != null) {
          this.watchList.addElement(sprite);
        }
      }
    }
  }

  /**
   * Handles only types 4, 10, 13 and 15 and skips ids already present; NpcSprite takes column then
   * row, while CollectCell takes row then column.
   */
  public final void addDetailedObject(int imageId, int objectId, int colIndex, int rowIndex, int param1, int param2, int type, byte flag) {
    if (!this.connects.containsKey(String.valueOf(objectId))) {
      String key = String.valueOf(objectId);
      String keyv = String.valueOf(imageId);
      SpriteObject base = (SpriteObject)this.imageCache.get(keyv);
      if (base == null) {
        this.imageCache.loadFrame(imageId);
        base = (SpriteObject)this.imageCache.get(String.valueOf(imageId));
      }
      if (type == 4) {
        this.connects.put(key, new NpcSprite(base, colIndex, rowIndex, key, param1, param2, type, flag, this));
      } else if (type == 10 || type == 13 || type == 15) {
        this.connects.put(key, new CollectCell(base, rowIndex, colIndex, key, param1, param2, type, flag, this.imageCache, this));
      }
    }
  }

  /**
   * Appends the objects at a cell to result. Types 4, 10, 13 and 15 match on their cld position,
   * type 17 on its first cell and the rest on their object position. Type 6 matches accumulate,
   * while any other match ends the scan.
   */
  public void collectObjectsAt(Vector result, int targetRow, int targetCol) {
    Enumeration<ShowConnect> e = this.connects.elements();
    while (e.hasMoreElements()) {
      ShowConnect connect = e.nextElement();
      if (connect.getType() != 10 && connect.getType() != 4 && connect.getType() != 13 && connect.getType() != 15) {
        if (connect.getType() == 3 || connect.getType() == 7 || connect.getType() == 8) {
          if (connect.getObjRow() == targetRow && connect.getObjCol() == targetCol) {
            // A non-harvest match replaces any harvest objects gathered so far, so result holds
            // either type 6 objects or a single stopping match; type 5 and 16 matches are appended
            // without clearing.
            if (!result.isEmpty() && ((ShowConnect)result.elementAt(0)).getType() == 6) {
              result.removeAllElements();
            }
            result.addElement(connect);
            break;
          }
          continue;
        }
        if (connect.getType() == 6) {
          if (connect.getObjRow() == targetRow && connect.getObjCol() == targetCol) {
            result.addElement(connect);
          }
          continue;
        }
        if (connect.getType() == 5) {
          if (connect.getObjRow() != targetRow || connect.getObjCol() != targetCol) continue;
          result.addElement(connect);
          break;
        }
        if (connect.getType() == 17) {
          SmokeSprite cell2 = (SmokeSprite)connect;
          short[] mapCol = cell2.xs;
          if (cell2.ys[0] != targetRow || mapCol[0] != targetCol) continue;
          if (!result.isEmpty() && ((ShowConnect)result.elementAt(0)).getType() == 6) {
            result.removeAllElements();
          }
          result.addElement(connect);
          break;
        }
        if (connect.getType() != 16 || connect.getObjRow() != targetRow || connect.getObjCol() != targetCol) continue;
        result.addElement(connect);
        break;
      }
      if (connect.getCldRow() != targetRow || connect.getCldCol() != targetCol) continue;
      if (!result.isEmpty() && ((ShowConnect)result.elementAt(0)).getType() == 6) {
        result.removeAllElements();
      }
      result.addElement(connect);
      break;
    }
  }

  /**
   * Reads the same five-byte cell records as readCells and applies the same nibble rule, but
   * updates only cells already in the window. Example: viewStartRow 10 and a record row 12 update
   * window row 2; cells outside the window or null are skipped.
   */
  public static void updateCellsFromStream(MapView view, PrefixedDataInput reader) throws IOException {
    int count = reader.readInt();
    for (int i = 0; i < count; ++i) {
      int left = reader.read() & 0xFF;
      int top = reader.read() & 0xFF;
      int right = reader.read() & 0xFF;
      int bottom = reader.read() & 0xFF;
      int stateByte = reader.read();
      int hi = stateByte >> 4 & 0xF;
      int lo = stateByte & 0xF;
      int stateType = hi;
      if (lo == 1) {
        stateType = lo;
      } else if (lo == 2) {
        stateType = 0;
      }
      int viewRow = top - view.viewStartRow;
      int viewCol = left - view.viewStartCol;
      if (viewRow < 0 || viewRow >= view.gridRows || viewCol < 0 || viewCol >= view.gridCols || view.cells[viewRow][viewCol] == null) continue;
      view.cells[viewRow][viewCol].setTile(right, bottom, stateType);
      BattleScene.hero.markTile(top, left, right, bottom);
    }
  }

  /**
   * Clears the hero's markers and redraws them from the hero position, state, players, live
   * objects and item table.
   */
  public static void refreshMiniMap(MapView view) {
    BattleScene.hero.clearMarkers();
    BattleScene.hero.refreshView(view.game.hero.row, view.game.hero.col, view.game.hero.stateA, SceneController.playersById, view.connects.elements(), view.game.itemTable);
  }

  /**
   * Guards writes to the object layer; false when it has not been allocated or the cell is outside
   * it.
   */
  private boolean hasObjectSlot(int row, int col) {
    return this.objects != null && row >= 0 && row < this.objects.length && col >= 0 && col < this.objects[row].length;
  }

  /**
   * Reads a count, then per record a type byte, an int id and a body parsed by readRecord.
   */
  public final void readRecords(PrefixedDataInput reader, boolean preload) throws IOException {
    int count = reader.readInt();
    // Preloaded type 1 records are numbered in reading order.
    int nextId = 0;
    for (int i = 0; i < count; ++i) {
      int type = reader.read();
      int objectId = reader.readInt();
      // Example: preloaded type 1 records stored with ids 900, 5 and 77 get ids 0, 1 and 2; ids of
      // other types are kept.
      if (type == 1 && preload) {
        objectId = nextId;
        nextId++;
      }
      this.readRecord(reader, type, objectId, false, preload);
    }
  }

  /**
   * Reads one record body by type. Each case reads its whole body before checking for image id 0,
   * so skipped records leave the stream at the next record. With the layer flag, types 1, 2, 6, 8
   * and 17 stack onto an occupied slot while types 3 to 5, 7, 10, 13 and 15 replace it; types 9,
   * 14 and 16 go into connects whatever the flag.
   */
  public final void readRecord(PrefixedDataInput reader, int type, int objectId, boolean flag, boolean layer) throws IOException {
    switch (type) {
      case 1: 
      case 6: 
      case 8: 
      case 17: {
        int imageId = reader.read() & 0xFF;
        int colIndex = reader.read() & 0xFF;
        int rowIndex = reader.read() & 0xFF;
        if (imageId == 0) break;
        if (layer) {
          if (!this.hasObjectSlot(rowIndex, colIndex)) break;
          if (this.objects[rowIndex][colIndex] == null) {
            this.objects[rowIndex][colIndex] = new Tile();
            this.objects[rowIndex][colIndex].setData(imageId, objectId, rowIndex, colIndex, type, 0, 0, 0, 0, 0);
            break;
          }
          Tile t = new Tile();
          t.setData(imageId, objectId, rowIndex, colIndex, type, 0, 0, 0, 0, 0);
          Tile base = this.objects[rowIndex][colIndex];
          if (base.stack == null) {
            base.stack = new Vector();
          }
          base.stack.addElement(t);
          break;
        }
        this.addSimpleObject(imageId, objectId, rowIndex, colIndex, type);
        break;
      }
      // Type 2 adds a label and a level byte; a label is shown only for image ids 246 and 205,
      // prefixed with the level when it is positive.
      case 2: {
        int imageId = reader.read() & 0xFF;
        int colIndex = reader.read() & 0xFF;
        int rowIndex = reader.read() & 0xFF;
        String label = reader.readUTF();
        int level = reader.readByte();
        if (imageId == 0) break;
        if (layer) {
          if (!this.hasObjectSlot(rowIndex, colIndex)) break;
          if (this.objects[rowIndex][colIndex] == null) {
            this.objects[rowIndex][colIndex] = new Tile();
            this.objects[rowIndex][colIndex].setData(imageId, objectId, rowIndex, colIndex, type, 0, 0, 0, 0, 0);
            break;
          }
          Tile t = new Tile();
          t.setData(imageId, objectId, rowIndex, colIndex, type, 0, 0, 0, 0, 0);
          Tile base = this.objects[rowIndex][colIndex];
          if (base.stack == null) {
            base.stack = new Vector();
          }
          base.stack.addElement(t);
          break;
        }
        String key = String.valueOf(objectId);
        String keyv = String.valueOf(imageId);
        if (!this.connects.containsKey(key)) {
          SpriteObject base = (SpriteObject)this.imageCache.get(keyv);
          if (base == null) {
            GameMain.logMessage("\u5f02\u5e38\u65e0\u5bf9\u8c61\u53f7\uff1a" + keyv);
            this.imageCache.loadFrame(imageId);
            base = (SpriteObject)this.imageCache.get(keyv);
          }
          if (label == null || label.length() <= 0) {
            this.connects.put(key, new BaseSprite(base, colIndex, rowIndex, key, type));
            break;
          }
          if (imageId == 246 || imageId == 205) {
            if (level > 0 && !label.equals("\u5f02\u5e38\u7a7a\u95f4")) {
              label = "Lv" + level + " " + label;
            }
            // Name colour follows the level difference to the player.
            int color = level >= BattleScene.gameData.level - 2 && level <= BattleScene.gameData.level + 2 ? -12032 : (level >= BattleScene.gameData.level - 9 && level <= BattleScene.gameData.level - 3 ? -14745856 : (BattleScene.gameData.level + 3 < level || BattleScene.gameData.level + 4 > level ? (BattleScene.gameData.level + 5 <= level ? -3924421 : (level < BattleScene.gameData.level - 9 ? -6447715 : -684870)) : -684870));
            this.connects.put(key, new BaseSprite(base, colIndex, rowIndex, key, type, label, color));
            break;
          }
          this.connects.put(key, new BaseSprite(base, colIndex, rowIndex, key, type));
          break;
        }
        break;
      }
      // Type 3 records are read fully but only the layer path keeps them.
      case 3: {
        int colIndex = reader.read() & 0xFF;
        int rowIndex = reader.read() & 0xFF;
        reader.readUTF();
        reader.readByte();
        short hp = reader.readShort();
        if (layer) {
          if (!this.hasObjectSlot(rowIndex, colIndex)) break;
          this.objects[rowIndex][colIndex] = new Tile();
          this.objects[rowIndex][colIndex].setData(0, objectId, rowIndex, colIndex, type, hp, 0, 0, 0, 0);
          break;
        }
        String key = String.valueOf(objectId);
        this.connects.containsKey(key);
        break;
      }
      case 4: 
      case 7: 
      case 10: 
      case 13: 
      case 15: {
        int imageId = reader.readByte() & 0xFF;
        int colIndex = reader.readByte() & 0xFF;
        int rowIndex = reader.readByte() & 0xFF;
        int param1 = reader.readByte() & 0xFF;
        int param2 = reader.readByte() & 0xFF;
        // Only types 4, 10, 13 and 15 carry a sixth byte; type 7 instead has a text id, a long end
        // time, a name and a stage, and the name is cut before its first occurrence of the marker
        // text.
        byte travel = type == 4 || type == 10 || type == 13 || type == 15 ? reader.readByte() : 0;
        String petId = "";
        String petName = "";
        long endTime = 0L;
        byte stage = 1;
        if (type == 7) {
          petId = reader.readUTF();
          endTime = reader.readLong();
          petName = reader.readUTF();
          stage = reader.readByte();
          int idx = petName.indexOf("\u79cd\u5b50");
          if (idx != -1) {
            petName = petName.substring(0, idx);
          }
        }
        if (imageId == 0) break;
        if (layer) {
          if (!this.hasObjectSlot(rowIndex, colIndex)) break;
          this.objects[rowIndex][colIndex] = new Tile();
          this.objects[rowIndex][colIndex].setData(imageId, objectId, rowIndex, colIndex, type, 0, param1, param2, travel, 0);
          break;
        }
        if (type == 7) {
          String key = String.valueOf(objectId);
          String keyv = String.valueOf(imageId);
          if (!this.connects.containsKey(key)) {
            SpriteObject base = (SpriteObject)this.imageCache.get(keyv);
            if (base == null) {
              this.imageCache.loadFrame(imageId);
              base = (SpriteObject)this.imageCache.get(String.valueOf(imageId));
            }
            // A type 7 object at the same cell as the "caijinzhi" entry becomes that entry's link
            // instead of a separate table entry.
            if (type == 7) {
              if (!this.connects.containsKey("caijinzhi")) {
                this.connects.put(key, new NpcSprite(base, colIndex, rowIndex, key, param1, param2, type, travel, this, petName, petId, endTime, stage));
                break;
              }
              GateObject tmp = (GateObject)this.connects.get("caijinzhi");
              if (tmp.row != rowIndex || tmp.col != colIndex) {
                this.connects.put(key, new NpcSprite(base, colIndex, rowIndex, key, param1, param2, type, travel, this, petName, petId, endTime, stage));
                break;
              }
              tmp.link = new NpcSprite(base, colIndex, rowIndex, key, param1, param2, type, travel, this, petName, petId, endTime, stage);
              break;
            }
          }
          break;
        }
        this.addDetailedObject(imageId, objectId, colIndex, rowIndex, param1, param2, type, travel);
        break;
      }
      // The table key is the object id, while the BlankSprite gets the phase as its own key.
      case 5: {
        int phase = reader.readInt();
        int colIndex = reader.read() & 0xFF;
        int rowIndex = reader.read() & 0xFF;
        if (layer) {
          if (!this.hasObjectSlot(rowIndex, colIndex)) break;
          this.objects[rowIndex][colIndex] = new Tile();
          this.objects[rowIndex][colIndex].setData(0, objectId, rowIndex, colIndex, type, 0, 0, 0, 0, phase);
          break;
        }
        String keyv = String.valueOf(objectId);
        String phasev = String.valueOf(phase);
        this.connects.put(keyv, new BlankSprite(colIndex, rowIndex, phasev, type));
        break;
      }
      case 9: {
        String label = reader.readUTF();
        int lifeTime = reader.readInt();
        int bounceScale = reader.readInt();
        int imageId = reader.read() & 0xFF;
        int colIndex = reader.read() & 0xFF;
        int rowIndex = reader.read() & 0xFF;
        reader.readByte();
        if (imageId == 0) break;
        String key = String.valueOf(objectId);
        String keyv = String.valueOf(imageId);
        if (this.connects.containsKey(key)) break;
        SpriteObject base = (SpriteObject)this.imageCache.get(keyv);
        if (base == null) {
          this.imageCache.loadFrame(imageId);
          base = (SpriteObject)this.imageCache.get(String.valueOf(imageId));
        }
        // Type 9 bodies hold a label, life time, bounce scale, image, column and row, then a
        // skipped byte; only type 9 and 16 objects receive the flag argument.
        this.connects.put(key, new SmokeBurst(base, colIndex, rowIndex, key, type, label, bounceScale, lifeTime, this, imageId, flag));
        break;
      }
      case 14: {
        int imageId = reader.read() & 0xFF;
        int colIndex = reader.read() & 0xFF;
        int rowIndex = reader.read() & 0xFF;
        if (imageId == 0) break;
        // Type 14 objects become plain sprites through addSimpleObject, which hasInteractableAt
        // treats as teleport points.
        this.addSimpleObject(imageId, objectId, rowIndex, colIndex, type);
        break;
      }
      case 16: {
        int param1 = reader.read() & 0xFF;
        String label = reader.readUTF();
        int param2 = reader.read() & 0xFF;
        int param3 = reader.read() & 0xFF;
        reader.readByte();
        reader.readByte();
        if (param1 == 0) break;
        String key = String.valueOf(objectId);
        String keyv = String.valueOf(param1);
        if (this.connects.containsKey(key)) break;
        SpriteObject base = (SpriteObject)this.imageCache.get(keyv);
        if (base == null) {
          this.imageCache.loadFrame(param1);
          base = (SpriteObject)this.imageCache.get(String.valueOf(param1));
        }
        // For type 16 the second and third bytes are the column and row.
        this.connects.put(key, new SmokeBurst(base, param2, param3, key, type, label, 0, 0, this, param1, flag));
        break;
      }
    }
  }

  /**
   * Reads the same bodies for types 4, 7, 10, 13 and 15 and reads nothing for other types. Unlike
   * the instance method, an existing type 7 object that is not tied to "caijinzhi" is updated in
   * place: new sprite, end time clamped to 0 or more, a fresh growth timer and restarted sparkles.
   */
  public static void readRecord(MapView view, PrefixedDataInput reader, int type, int objectId, boolean flag, boolean layer) throws IOException {
    if (type == 4 || type == 7 || type == 10 || type == 13 || type == 15) {
      int imageId = reader.readByte() & 0xFF;
      int colIndex = reader.readByte() & 0xFF;
      int rowIndex = reader.readByte() & 0xFF;
      int param1 = reader.readByte() & 0xFF;
      int param2 = reader.readByte() & 0xFF;
      byte travel = type == 4 || type == 10 || type == 13 || type == 15 ? reader.readByte() : 0;
      String petId = "";
      String petName = "";
      long endTime = 0L;
      byte stage = 1;
      if (type == 7) {
        petId = reader.readUTF();
        endTime = reader.readLong();
        petName = reader.readUTF();
        stage = reader.readByte();
        int idx = petName.indexOf("\u79cd\u5b50");
        if (idx != -1) {
          petName = petName.substring(0, idx);
        }
      }
      if (imageId == 0) return;
      if (layer) {
        if (!view.hasObjectSlot(rowIndex, colIndex)) return;
        view.objects[rowIndex][colIndex] = view.new Tile();
        view.objects[rowIndex][colIndex].setData(imageId, objectId, rowIndex, colIndex, type, 0, param1, param2, travel, 0);
      } else {
        if (type == 7) {
          String key = String.valueOf(objectId);
          String keyv = String.valueOf(imageId);
          if (!view.connects.containsKey(key)) {
            SpriteObject base = (SpriteObject)view.imageCache.get(keyv);
            if (base == null) {
              view.imageCache.loadFrame(imageId);
              base = (SpriteObject)view.imageCache.get(String.valueOf(imageId));
            }
            if (type == 7) {
              if (!view.connects.containsKey("caijinzhi")) {
                view.connects.put(key, new NpcSprite(base, colIndex, rowIndex, key, param1, param2, type, travel, view, petName, petId, endTime, stage));
              } else {
                GateObject tmp = (GateObject)view.connects.get("caijinzhi");
                if (tmp.row != rowIndex || tmp.col != colIndex) {
                  view.connects.put(key, new NpcSprite(base, colIndex, rowIndex, key, param1, param2, type, travel, view, petName, petId, endTime, stage));
                } else {
                  tmp.link = new NpcSprite(base, colIndex, rowIndex, key, param1, param2, type, travel, view, petName, petId, endTime, stage);
                }
              }
            }
          } else {
            SpriteObject base = (SpriteObject)view.imageCache.get(keyv);
            if (base == null) {
              view.imageCache.loadFrame(imageId);
              base = (SpriteObject)view.imageCache.get(String.valueOf(imageId));
            }
            if (type == 7) {
              if (view.connects.containsKey("caijinzhi")) {
                GateObject tmp = (GateObject)view.connects.get("caijinzhi");
                if (tmp.row != rowIndex || tmp.col != colIndex) {
                  view.connects.put(key, new NpcSprite(base, colIndex, rowIndex, key, param1, param2, type, travel, view, petName, petId, endTime, stage));
                } else {
                  tmp.link = new NpcSprite(base, colIndex, rowIndex, key, param1, param2, type, travel, view, petName, petId, endTime, stage);
                }
              } else {
                // The existing entry is cast to NpcSprite, so the id must still belong to one.
                NpcSprite npc = (NpcSprite)view.connects.get(key);
                npc.sprite = base;
                npc.growTime = endTime;
                if (npc.growTime < 0L) {
                  npc.growTime = 0L;
                }
                if (npc.type == 7) {
                  npc.growth = new GrowthTimer(npc.growTime);
                }
                npc.sparkles.start();
              }
            }
          }
        } else {
          view.addDetailedObject(imageId, objectId, colIndex, rowIndex, param1, param2, type, travel);
        }
      }
    }
  }

  /**
   * Unwraps a 32-bit length-prefixed map block, stores it with the current originX so
   * loadCachedMap can match it later, loads it and sends command 23.
   */
  public class MapPackReply
  implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(19);
    }

    @Override
    public void readData(ByteArrayInputStream data) {
      PrefixedDataInput r = new PrefixedDataInput(data);
      byte[] mapData = null;
      try {
        mapData = r.readBytes32();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrefixedDataOutput w = new PrefixedDataOutput(bos);
        w.writeInt(BattleScene.gameData.originX);
        w.writeInt(mapData.length);
        w.write(mapData);
        byte[] packet = bos.toByteArray();
        SettingStore.saveRecord(BattleScene.gameData.stateA == 4 ? "TowerMap" : "RadMap", packet, 1);
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      PrefixedDataInput mapReader = new PrefixedDataInput(new ByteArrayInputStream(mapData));
      MapView.this.loadMapData(mapReader);
      try {
        GameMain.engineBridge.sendCommand((byte)23);
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * The first byte selects a message; any open screen is closed first, and unknown codes show
   * nothing.
   */
  public class ErrorReply
  implements NetReply {
    @Override
    public String getKey() {
      return "";
    }

    @Override
    public void readData(ByteArrayInputStream data) {
      int errorId = data.read();
      GameReset.closeScreen();
      switch (errorId) {
        case 1: {
          GameReset.showDialog("\u5bf9\u8c61\u4e0d\u5b58\u5728\uff01", 0);
          break;
        }
        case 2: {
          GameReset.showDialog("\u8ddd\u79bb\u592a\u8fdc\uff01", 0);
          break;
        }
        case 3: {
          GameReset.showDialog("\u5bf9\u8c61\u4e0d\u662f\u516c\u4f1a\u77f3\uff01", 0);
          break;
        }
        case 4: {
          GameReset.showDialog("\u6ca1\u6709\u5c01\u5370\u7684\u529f\u80fd\uff01", 0);
          break;
        }
        case 5: {
          GameReset.showDialog("\u516c\u4f1a\u4e0d\u5b58\u5728\uff01", 0);
          break;
        }
        case 6: {
          GameReset.showDialog("\u4e0d\u80fd\u5c01\u5370\u81ea\u5df1\u516c\u4f1a\uff01", 0);
          break;
        }
        case 7: {
          GameReset.showDialog("\u8be5\u516c\u4f1a\u5df2\u7ecf\u4e0d\u5b58\u5728\uff01", 0);
          break;
        }
      }
    }
  }

  /**
   * Ignores ids not in connects. A type 7 update removes the "caijin" and "caijinchan" entries
   * when its object has a gate and is updated in place, unless "caijinzhi" exists, in which case
   * it is removed and rebuilt. Other types are removed and read again as new records. Read errors
   * are dropped silently.
   */
  public class ObjectUpdateReply
  implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(177);
    }

    @Override
    public void readData(ByteArrayInputStream dataStream) {
      PrefixedDataInput reader = new PrefixedDataInput(dataStream);
      try {
        int type = reader.readByte();
        int objectId = reader.readInt();
        if (!MapView.this.connects.containsKey(String.valueOf(objectId))) {
          return;
        }
        if (MapView.this.connects.containsKey(String.valueOf(objectId))) {
          if (type == 7) {
            if (!MapView.this.connects.containsKey("caijinzhi")) {
              if (((NpcSprite)MapView.this.connects.get(String.valueOf(objectId))).gate != null) {
                MapView.this.connects.remove("caijin");
                MapView.this.connects.remove("caijinchan");
              }
              MapView.readRecord(MapView.this, reader, type, objectId, false, false);
            } else {
              MapView.this.connects.remove(String.valueOf(objectId));
              MapView.this.readRecord(reader, type, objectId, false, false);
            }
          } else {
            MapView.this.connects.remove(String.valueOf(objectId));
          }
        }
        if (type != 7) {
          MapView.this.readRecord(reader, type, objectId, false, false);
        }
      }
      catch (IOException ex) {
      }
    }
  }

  /**
   * A layer entry of the object grid; stack holds further records at the same cell, added by
   * readRecord.
   */
  public class Tile {
    public int imageId;
    public int objectId;
    public int rowIndex;
    public int colIndex;
    public byte type;
    public Vector stack;

    public Tile() {
    }

    /**
     * Keeps the image, object id, position and type, with the type narrowed to a byte.
     */
    public void setData(int imageId, int objectId, int rowIndex, int colIndex, int type, int value, int param1, int param2, int flag, int phase) {
      this.imageId = imageId;
      this.type = (byte)type;
      this.objectId = objectId;
      this.rowIndex = rowIndex;
      this.colIndex = colIndex;
    }
  }

  /**
   * Reads an int object id and ignores ids not in connects.
   */
  public class ObjectRemoveReply
  implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(91);
    }

    @Override
    public void readData(ByteArrayInputStream data) {
      DataInputStream in = new PrefixedDataInput(data);
      try {
        int n = in.readInt();
        if (!MapView.this.connects.containsKey(String.valueOf(n))) {
          return;
        }
        // While a "caijin" gate exists, removing its target marks the gate done and ready: the
        // target goes when the gate ends. Objects of types 10, 13 and 15 are released and put on
        // cooldown instead of being removed.
        if (MapView.this.connects.containsKey("caijin")) {
          if (n == ((GateObject)MapView.this.connects.get("caijin")).cellLevel) {
            ((GateObject)MapView.this.connects.get("caijin")).done = true;
            ((GateObject)MapView.this.connects.get("caijin")).ready = true;
          } else if (((ShowConnect)MapView.this.connects.get(String.valueOf(n))).getType() != 10 && ((ShowConnect)MapView.this.connects.get(String.valueOf(n))).getType() != 13 && ((ShowConnect)MapView.this.connects.get(String.valueOf(n))).getType() != 15) {
            MapView.this.connects.remove(String.valueOf(n));
          } else {
            ((CollectCell)MapView.this.connects.get(String.valueOf(n))).reloadSprite();
            ((CollectCell)MapView.this.connects.get(String.valueOf(n))).startCountdown();
          }
        } else if (MapView.this.connects.containsKey("caijinchan")) {
          if (n == ((GateObject)MapView.this.connects.get("caijinchan")).cellLevel) {
            ((GateObject)MapView.this.connects.get("caijinchan")).done = true;
          }
        } else if (((ShowConnect)MapView.this.connects.get(String.valueOf(n))).getType() != 10 && ((ShowConnect)MapView.this.connects.get(String.valueOf(n))).getType() != 13 && ((ShowConnect)MapView.this.connects.get(String.valueOf(n))).getType() != 15) {
          // Type 16 bursts are flagged finished and kept in removedConnects before leaving the
          // table.
          if (((ShowConnect)MapView.this.connects.get(String.valueOf(n))).getType() == 16) {
            MapView.this.removedConnects.put(String.valueOf(n), (SmokeBurst)MapView.this.connects.get(String.valueOf(n)));
            ((SmokeBurst)MapView.this.connects.get(String.valueOf(n))).finished = true;
            MapView.this.connects.remove(String.valueOf(n));
          } else {
            MapView.this.connects.remove(String.valueOf(n));
          }
        } else {
          ((CollectCell)MapView.this.connects.get(String.valueOf(n))).reloadSprite();
          ((CollectCell)MapView.this.connects.get(String.valueOf(n))).startCountdown();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A positive first byte shows a notice; 0, or -1 on an empty stream, shows nothing.
   */
  public class TeleportReply
  implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(176);
    }

    @Override
    public void readData(ByteArrayInputStream dataInput) {
      int result = dataInput.read();
      if (result > 0) {
        GameReset.showDialog("\u4f20\u9001\u6b63\u5728\u542f\u52a8\uff01", 0);
      }
    }
  }

  /**
   * An int result of 0 is a failure handled by the type of the first pending object. Types 4 and 7
   * clear the hero's flying item, re-trigger the sprite and show a message; collectable types
   * trigger their gate if any; other types only clear the flying item. Any other result opens the
   * object menu for pendingId if that object is still present.
   */
  public class PlantReply
  implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(92);
    }

    @Override
    public void readData(ByteArrayInputStream data) {
      DataInputStream reader = new PrefixedDataInput(data);
      try {
        int result = reader.readInt();
        if (result == 0) {
          GameReset.closeScreen();
          if (MapView.this.game.pendingConnects != null && !MapView.this.game.pendingConnects.isEmpty()) {
            if (((ShowConnect)MapView.this.game.pendingConnects.elementAt(0)).getType() == 7) {
              GameReset.showDialog("\u690d\u7269\u5c1a\u672a\u6210\u719f!", 0);
              MapView.this.game.hero.setFlyingItem((Animator)null);
              ((NpcSprite)MapView.this.game.pendingConnects.elementAt(0)).setTriggered(true);
            } else if (((ShowConnect)MapView.this.game.pendingConnects.elementAt(0)).getType() == 4) {
              MapView.this.game.hero.setFlyingItem((Animator)null);
              ((NpcSprite)MapView.this.game.pendingConnects.elementAt(0)).setTriggered(true);
              GameReset.showDialog("\u91c7\u96c6\u5931\u8d25\uff01", 0);
            } else if (((ShowConnect)MapView.this.game.pendingConnects.elementAt(0)).getType() == 10 || ((ShowConnect)MapView.this.game.pendingConnects.elementAt(0)).getType() == 13 || ((ShowConnect)MapView.this.game.pendingConnects.elementAt(0)).getType() == 15) {
              GateObject gate = ((CollectCell)MapView.this.game.pendingConnects.elementAt(0)).gate;
              if (gate != null) {
                gate.triggered = true;
              }
            } else {
              MapView.this.game.hero.setFlyingItem((Animator)null);
            }
          }
        } else {
          GameReset.closeScreen();
          if (MapView.this.connects.containsKey(String.valueOf(MapView.this.pendingId))) {
            ShowConnect connect = (ShowConnect)MapView.this.connects.get(String.valueOf(MapView.this.pendingId));
            ScreenManager.pushScreen(new ObjectMenu(MapView.this.game, MapView.this.pendingId, result, connect, MapView.this));
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A first byte of 0 shows a notice with the item text that follows; a failure reading that text
   * is ignored.
   */
  public class PickupReply
  implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(53);
    }

    @Override
    public void readData(ByteArrayInputStream data) {
      GameMain.logMessage("\u62fe\u53d6\u5730\u56fe\u5bf9\u8c61");
      int result = data.read();
      GameReset.closeScreen();
      if (result == 0) {
        DataInputStream reader = new PrefixedDataInput(data);
        try {
          GameReset.showDialog("\u53d6\u5f97" + reader.readUTF(), 0);
        } catch (IOException ex) {
        }
      }
    }
  }

  /**
   * Reads a type byte and an int id and adds the object as a live entry, not to the layer.
   */
  public class ObjectAddReply
  implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(90);
    }

    @Override
    public void readData(ByteArrayInputStream data) {
      PrefixedDataInput reader = new PrefixedDataInput(data);
      try {
        int type = reader.readByte();
        int objectId = reader.readInt();
        MapView.this.readRecord(reader, type, objectId, true, false);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Applies a map refresh only when its first int matches the hero's originX and the hero's flag
   * bit 1 is clear. A failure reading that int is ignored and processing continues.
   */
  public class MapRefreshReply
  implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(22);
    }

    @Override
    public void readData(ByteArrayInputStream data) {
      PrefixedDataInput r = new PrefixedDataInput(data);
      try {
        int mapId = r.readInt();
        if (mapId != MapView.this.game.hero.originX) {
          r.close();
          return;
        }
      }
      catch (IOException ex) {
      }
      if ((MapView.this.game.hero.flagMask & 1) > 0) {
        return;
      }
      try {
        // In states 0, 3 and 4 flushDirty already filled the cells, so the stream is read as
        // starting directly with object records, followed by player updates.
        if (!(MapView.this.game.hero.stateA == 0 || MapView.this.game.hero.stateA == 3 || MapView.this.game.hero.stateA == 4)) {
          MapView.updateCellsFromStream(MapView.this, r);
        }
        MapView.this.readRecords(r, false);
        MapView.applyObjectUpdates(MapView.this, r);
        MapView.refreshMiniMap(MapView.this);
        // Flag bit 2 clears flag 1, then any flag still set clears flag 3.
        if ((MapView.this.game.hero.flagMask & 2) > 0) {
          MapView.this.game.hero.clearFlag(1);
        }
        if (MapView.this.game.hero.flagMask > 0) {
          MapView.this.game.hero.clearFlag(3);
        }
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * A map cell with front and back tile images and a state byte; the row-and-column constructor
   * queues the cell for a server refresh, the empty one does not.
   */
  public class MapCell {
    public int row;
    public int col;
    public FormConnect frontImage;
    public FormConnect backImage;
    public byte state;
    public int frontIndex;
    public int backIndex;

    public MapCell() {
    }

    public MapCell(int row, int col) {
      this.row = row;
      this.col = col;
      MapView.this.dirtyCells.addElement(this);
    }

    /**
     * Indexes are 1-based into tileSet.connects, and 0 or a value past its length gives no image;
     * e.g. front index 1 picks element 0.
     */
    public final void setTile(int frontIndex, int backIndex, int state) {
      this.frontIndex = frontIndex;
      this.backIndex = backIndex;
      this.frontImage = frontIndex > 0 && frontIndex <= MapView.this.tileSet.connects.length ? MapView.this.tileSet.connects[frontIndex - 1] : null;
      this.backImage = backIndex > 0 && backIndex <= MapView.this.tileSet.connects.length ? MapView.this.tileSet.connects[backIndex - 1] : null;
      this.state = (byte)state;
    }
  }
}
