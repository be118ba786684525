/*
 * Keeps a whole-map colour image built from per-cell palette indexes, copies the part around a
 * given centre into a half-size bitmap, and draws that bitmap doubled inside a framed panel whose
 * title bar opens and closes it. refreshView does most of the work: it picks the window origin,
 * centres maps smaller than the window, copies pixel rows, then turns roles, screen entries,
 * connection points and a target into MapMarker widgets placed in screen coordinates. markTile
 * records cell colours into both the index buffer and the pixel image. saveMap either keeps the
 * index buffer in a memory cache or writes it, thinned by scale, to the NorMap record that
 * loadTileData reads back. The outer window and its two inner widget classes share the markers
 * vector, the blinkOn flag and scale, and paint advances the blink that marker icons follow.
 */
package app.minimap;

import HD.ui.map.uiinterface.UIConnect;

import Object.ShowConnect;

import android.graphics.Matrix;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.battle2.BattleScene;
import game.battle2.RoleSprite;
import app.data.SettingStore;
import ui.frame.TiledFrame;
import ui.frame.TiledImage;
import ui.frame.Widget;
import game.ui.ImageCache;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import game.sound.SoundEffects;
import game.ScreenManager;
import app.guide.GuidePanel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Panel widget whose reported bounds follow the whole frame while expanded and only the title bar
 * while collapsed.
 */
public class MapWindow extends Widget implements UIConnect {

    public TiledFrame frame;
    public TiledImage titleBar;
    public MapTileLayer mapLayer;
    /**
     * Flips every fourth paint call; MapMarker.drawIcon draws highlighted icons only while it is
     * true, so they flash.
     */
    public boolean blinkOn;
    public byte frameCounter;
    /**
     * Built by MapTileLayer's constructor: it doubles the half-size view bitmap and moves it to
     * the layer's top-left, which is why refreshView doubles marker positions.
     */
    public Matrix scaleMatrix;
    public String label = "";
    /**
     * Target cell, compared in refreshView as a row (targetX) and a column (targetY) against the
     * window origin.
     */
    public short targetX, targetY;
    /**
     * Multiplier from stored map dimensions to pixels in the map image; saveMap and loadTileData
     * step by it, so each stored byte covers a scale by scale block.
     */
    public byte scale = 1;
    /**
     * MapMarker widgets in paint order: entries inserted at index 0 are drawn first and lie under
     * later ones.
     */
    public Vector markers = new Vector();
    public LookupCache ownerScreen;
    /**
     * True while the map is expanded; false leaves only the title bar drawn, hit-tested and
     * measured.
     */
    public boolean showingMini = true;

    public MapWindow(int x, int y, int anchor) {
        super();
        frame = new TiledFrame(ImageCache.acquireImage("r.png", 51), x, y,
                162, 162, anchor);
        titleBar = new TiledImage(ImageCache.acquireImage("title_bar.png", 51),
                frame.getMiddleX(), frame.getTop() + 8 + 5,
                frame.width3 + 40, 33);
        // The map layer hangs 4 pixels below the title bar and is 17 pixels narrower than the
        // frame. Its constructor loads the map at once and reads scale, which is already 1 because
        // field initialisers run before this body.
        mapLayer = new MapTileLayer(titleBar.getMiddleX(), titleBar.getBottom()
                + 4,
                frame.width3 - 17,
                frame.height3 - titleBar.height3 + 6,
                17);
        // The window's own bounds start as the frame's, matching the expanded state that
        // showingMini starts in.
        posX = x;
        posY = y;
        width3 = frame.width3;
        height3 = frame.height3;
        this.anchor = anchor;
    }

    // Copies the visible part of the map into the half-size view and places the markers on it.
    public void refreshView(int centerX, int centerY, byte quadrant,
            Hashtable roleMap, Enumeration mapObjects, LookupCache screen) {
        // Kept so that a later tap on the map can hand it to the GuidePanel.
        ownerScreen = screen;
        MapTileLayer layer = mapLayer;
        // Quadrant values other than 0, 3 and 4 leave the view, the bitmap and the markers
        // untouched.
        boolean isNormalRole = quadrant == 0
                || quadrant == 3 || quadrant == 4;

        if (isNormalRole) {
            int markerCol, markerRow;
            // The origin puts the centre in the middle of the view: rows come from centerX against
            // halfH, and columns from centerY against halfW. Example: scale 1, halfW 60 and
            // centerY 50 give originCol 50 - 30 = 20.
            layer.originRow = (short) ((centerX * scale) - (layer.halfH >> 1));
            layer.originCol = (short) ((centerY * scale) - (layer.halfW >> 1));

            // Clamping to the far edge runs before clamping to zero, so a map smaller than the
            // view ends with origin 0. Example: tileW 200, halfW 60 and centerY 190 give 160,
            // which is clamped to 140.
            if (layer.originCol >= layer.tileW - layer.halfW) {
                layer.originCol = (short) (layer.tileW - layer.halfW);
            }

            if (layer.originRow >= layer.tileH - layer.halfH) {
                layer.originRow = (short) (layer.tileH - layer.halfH);
            }
            if (layer.originRow < 0) {
                layer.originRow = 0;
            }
            if (layer.originCol < 0) {
                layer.originCol = 0;
            }

            final int[] viewPixels = new int[layer.pixelCount];

            int yOff = 0, xOff = 0;
            // A map narrower or shorter than the view is centred: the whole view is first filled
            // with fillColor, then xOff and yOff hold half the gap. Example: halfW 72 and tileW 40
            // give xOff 16.
            if (layer.tileW < layer.halfW || layer.tileH < layer.halfH) {
                for (int j = 0; j < layer.pixelCount; j++) {
                    viewPixels[j] |= layer.fillColor;
                }
                if (layer.tileW < layer.halfW)
                    xOff = (layer.halfW - layer.tileW) >> 1;
                if (layer.tileH < layer.halfH)
                    yOff = (layer.halfH - layer.tileH) >> 1;
            }

            for (int y = 0; y < layer.halfH; y++) {
                // Each branch copies one map row into view row y. It breaks as soon as the next
                // source or destination row would run past its array, so a short map stops copying
                // after its last row. In this first case both dimensions are smaller, and the full
                // map width is shifted right by xOff and down by yOff.
                if (layer.tileW < layer.halfW && layer.tileH < layer.halfH) {
                    int mapRowRemain = xOff + yOff * layer.halfW;
                    int dest = mapRowRemain + layer.halfW * y;
                    int src = (layer.originCol + layer.originRow * layer.tileW) + layer.tileW * y;
                    if (dest > layer.pixelCount - layer.halfW) {
                        break;
                    }
                    if (src > (layer.pixels.length - layer.tileW) || dest < 0 || src < 0) {
                        break;
                    }
                    System.arraycopy(layer.pixels, src, viewPixels, dest, layer.tileW);
                } else {
                    // Only narrower: yOff is 0 here, so the full map width lands at column xOff of
                    // each view row.
                    if (layer.tileW < layer.halfW) {
                        int dest = xOff + layer.halfW * y;
                        int src = (layer.originCol + layer.originRow * layer.tileW) + layer.tileW
                                * y;
                        if (dest > layer.pixelCount - layer.tileW) {
                            break;
                        }
                        if (src > (layer.pixels.length - layer.tileW) || dest < 0
                                || src < 0) {
                            break;
                        }
                        System.arraycopy(layer.pixels, src, viewPixels, dest,
                                layer.tileW);
                    } else if (layer.tileH < layer.halfH) {
                        // Only shorter: a view-width slice starting at originCol, shifted down by
                        // yOff rows.
                        int mapRowRemain = xOff + yOff * layer.halfW;
                        int dest = mapRowRemain + layer.halfW * y;
                        int src = (layer.originCol + layer.originRow * layer.tileW) + layer.tileW
                                * y;
                        if (dest > layer.pixelCount - layer.halfW) {
                            break;
                        }
                        if (src > (layer.pixels.length - layer.halfW) || dest < 0
                                || src < 0) {
                            break;
                        }
                        System
                                .arraycopy(layer.pixels, src, viewPixels, dest,
                                        layer.halfW);
                    } else {
                        // The map covers the view, so each row is a straight halfW slice of a map
                        // row; the clamping above keeps it inside the map.
                        int offset = layer.tileW * y + (layer.originCol + layer.originRow * layer.tileW);
                        System.arraycopy(layer.pixels, offset, viewPixels, layer.halfW
                                        * y, layer.halfW);
                    }
                }
            }

            layer.frameIndex--;
            if (layer.frameIndex < 0) {
                layer.frameIndex = 2;
            }
            // add soldiers view
            Enumeration enums = roleMap.elements();
            // The marker for the player's own role is held here and appended after every other
            // role and screen entry, so it is painted over them.
            MapMarker mapSoldier = null;
            while (enums.hasMoreElements()) {
                RoleSprite unit = (RoleSprite) enums.nextElement();
                // Turns the map position into a flat view index that includes the centring
                // offsets. The separate column check stops a role just past the left or right edge
                // from wrapping into a neighbouring view row.
                int viewOffset = (unit.row - layer.originRow) * layer.halfW
                        + (unit.col - layer.originCol) + xOff + yOff * layer.halfW;
                int viewCol = unit.col - layer.originCol + xOff;
                if (viewOffset >= 0 && viewOffset <= layer.pixelCount - 1
                        && viewCol >= 0 && viewCol < layer.halfW) {
                    markerCol = viewOffset % layer.halfW;
                    markerRow = viewOffset / layer.halfW;
                    // A role whose roleCode matches the scene's own becomes the self marker; other
                    // roles get a marker only when their level is 0.
                    if (unit.roleCode == layer.mapInfo.roleCode) {
                        mapSoldier = new MapMarker(0, markerCol, markerRow,
                                33);
                    } else {
                        if (unit.level == 0) {
                            // Roles with an effectPlayer go to the end and are drawn on top with a
                            // blinking icon; the rest go to the front, under them.
                            if (unit.effectPlayer != null) {
                                markers.addElement(new MapMarker(1, markerCol,
                                        markerRow, 33, unit));
                            } else {
                                markers.insertElementAt(new MapMarker(1,
                                        markerCol, markerRow, 33,
                                        unit), 0);
                            }
                        }
                    }
                }
            }
            if (screen != null) {
                // Screen entries reuse Bounds fields: top as the row, width as the column, and
                // left as the key checked against roleMap, so an entry already shown as a role is
                // not marked twice.
                for (Enumeration e = screen.entries.elements(); e
                        .hasMoreElements();) {
                    Bounds mb = (Bounds) e.nextElement();
                    if (mb.top < layer.originRow || mb.top > layer.originRow + layer.halfH) {
                        continue;
                    }
                    if (mb.width < layer.originCol || mb.width > layer.originCol + layer.halfW) {
                        continue;
                    }
                    int viewOffset = (mb.top - layer.originRow) * layer.halfW
                            + (mb.width - layer.originCol) + xOff + yOff * layer.halfW;
                    if (viewOffset < 0 || viewOffset > layer.pixelCount - 1) {
                        continue;
                    }
                    if (roleMap.containsKey(String.valueOf(mb.left))) {
                        continue;
                    }
                    markerCol = viewOffset % layer.halfW;
                    markerRow = viewOffset / layer.halfW;
                    markers.addElement(new MapMarker(1, markerCol, markerRow,
                            33, mb));
                }
            }
            if(mapSoldier != null) {
                markers.addElement(mapSoldier);
            }
            // add connection points
            while (mapObjects.hasMoreElements()) {
                ShowConnect bond = (ShowConnect) mapObjects.nextElement();
                if ((bond.getType() == 2 || bond
                        .getType() == 8)
                        && bond.getObjRow() >= layer.originRow
                        && bond.getObjRow() <= (layer.originRow + layer.halfH)
                        && bond.getObjCol() >= layer.originCol
                        && bond.getObjCol() <= (layer.originCol + layer.halfW)) {
                    int viewOffset = (bond.getObjRow() - layer.originRow)
                            * layer.halfW + (bond.getObjCol() - layer.originCol) + xOff + yOff * layer.halfW;
                    if (viewOffset < 0 || viewOffset > layer.pixelCount - 1) {
                        continue;
                    }
                    markerCol = viewOffset % layer.halfW;
                    markerRow = viewOffset / layer.halfW;
                    markers.insertElementAt(new MapMarker(2, markerCol,
                            markerRow, 33), 0);
                }
            }
            // add target-point
            if (layer.mapInfo.stateA == 3
                    || layer.mapInfo.stateA == 4) {
                if (targetX >= layer.originRow
                        && targetX <= (layer.originRow + layer.halfH)) {
                    if (targetY >= layer.originCol
                            && targetY <= (layer.originCol + layer.halfW)) {
                        int viewOffset = (targetX - layer.originRow)
                                * layer.halfW + (targetY - layer.originCol) + xOff + yOff * layer.halfW;
                        if (viewOffset >= 0 && viewOffset <= layer.pixelCount - 1) {
                            markerCol = viewOffset % layer.halfW;
                            markerRow = viewOffset / layer.halfW;
                            markers.insertElementAt(new MapMarker(2,
                                    markerCol, markerRow, 33), 0);
                        }
                    }
                }
            }
            // The bitmap is made once at view size and refilled on each refresh.
            if (layer.tileBitmap == null) {
                layer.tileBitmap = GameImage
                        .createBlank(layer.halfW, layer.halfH);
            }
            layer.tileBitmap.pixels.setPixels(viewPixels, 0,
                    layer.tileBitmap.width, 0, 0,
                    layer.tileBitmap.width, layer.tileBitmap.height);
            int tmpOffX, tmpOffY;
            // View pixel positions are doubled and added to the layer's top-left, so markers line
            // up with the bitmap drawn through scaleMatrix. markers is not emptied here, so
            // clearMarkers has to run between refreshes, or older markers stay and are moved
            // again.
            for (Enumeration e = markers.elements(); e.hasMoreElements();) {
                MapMarker point = (MapMarker) e.nextElement();
                tmpOffX = layer.getLeft() + point.getMiddleX() * 2;
                tmpOffY = layer.getTop() + point.getBottom() * 2;
                point.position(tmpOffX, tmpOffY, 33);
            }
        }
    }

    /**
     * refreshView only ever adds markers; this is what empties the list.
     */
    public void clearMarkers() {
        if (null != markers) {
            markers.removeAllElements();
        }
    }

    /**
     * While expanded, bounds come from the frame, and while collapsed from the title bar alone,
     * which keeps hit tests and layout in step with what paint draws.
     */
    @Override
    public int getBottom() {
        return showingMini ? frame.getBottom() : titleBar.getBottom();
    }

    @Override
    public int getLeft() {
        return showingMini ? frame.getLeft() : titleBar.getLeft();
    }

    @Override
    public int getMiddleX() {
        return showingMini ? frame.getMiddleX() : titleBar.getMiddleX();
    }

    @Override
    public int getMiddleY() {
        return showingMini ? frame.getMiddleY() : titleBar.getMiddleY();
    }

    @Override
    public int getRight() {
        return showingMini ? frame.getRight() : titleBar.getRight();
    }

    @Override
    public int getTop() {
        return showingMini ? frame.getTop() : titleBar.getTop();
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (showingMini) {
            frame.paint(g);
            mapLayer.paint(g);
        }
        titleBar.paint(g);
        // The label is followed by the scene's current column and row, and the text sits one pixel
        // lower while the title bar is pressed.
        if (titleBar.pressed) {
            UiTextUtil.drawEdgedText(g, UiHelper.font16Plain, label + "(" + battle2.BattleScene.gameData.col + ","
                    + battle2.BattleScene.gameData.row + ")", titleBar.getMiddleX(),
                    titleBar.getMiddleY() - (UiHelper.font16Plain.height >> 1) + 1,
                    17, 0xFFFFFF, 0);
        } else {
            UiTextUtil.drawEdgedText(g, UiHelper.font16Plain, label + "(" + battle2.BattleScene.gameData.col + ","
                    + battle2.BattleScene.gameData.row + ")", titleBar.getMiddleX(),
                    titleBar.getMiddleY() - (UiHelper.font16Plain.height >> 1),
                    17, 0xFFFFFF, 0);
        }

        // The counter wraps every 4 paints, so blinkOn spends 4 paints on and 4 off.
        if (++frameCounter >= 4) {
            blinkOn = !blinkOn;
            frameCounter = 0;
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        // A title tap toggles expansion and resizes the widget bounds to the frame or to the title
        // bar, keeping the original anchor point.
        if (titleBar != null && titleBar.contains(x, y)) {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            titleBar.pressed = true;
            showingMini = !showingMini;
            if (showingMini) {
                setBounds(posX, posY, frame.width3, frame.height3, anchor);
            } else {
                setBounds(posX, posY, titleBar.width3, titleBar.height3, anchor);
            }
        }

        if (mapLayer != null && mapLayer.contains(x, y)) {
            // A press on the map arms a tap only while the map is expanded; pointerReleased checks
            // the flag.
            if(showingMini) {
                mapLayer.tapArmed = true;
            }
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        if (titleBar != null) {
            titleBar.pressed = false;
        }
        
        if (mapLayer != null) {
            // The guide opens only when both press and release fall inside the expanded map and
            // the scene's originX is 1 or 2. Every release disarms the tap either way.
            if (mapLayer.tapArmed && mapLayer.contains(x, y)  && showingMini) {
                if (battle2.BattleScene.gameData.originX == 1
                        || battle2.BattleScene.gameData.originX == 2) {
                    ScreenManager.pushScreen(new GuidePanel(
                            battle2.BattleScene.gameData.originX, ownerScreen));
                }
            }
            mapLayer.tapArmed = false;
        }
    }

    public void saveMap(BattleScene data) throws IOException {
        MapTileLayer layer = mapLayer;
        // With stateA 3 the index buffer array itself is stored in memory under data.originX, not
        // a copy, so later markTile writes to that buffer also show in the cached entry.
        if (data.stateA == 3) {
            if (layer.tileCache == null) {
                layer.tileCache = new Hashtable();
            }
            layer.tileCache.put(String.valueOf(data.originX), layer.indexBuffer);
        } else {
            // Any other state drops the memory cache, and only stateA 0 also writes to the store.
            if (layer.tileCache != null) {
                layer.tileCache.clear();
                layer.tileCache = null;
            }
            if (data.stateA == 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                byte cell = 0;
                // The full row count is written first, then one byte for every scale-th row and
                // column. Example: scale 2, tileW 100 and 80 rows write 80, then 40 times 50 =
                // 2000 bytes.
                int sizeW = (layer.indexBuffer.length / layer.tileW);
                dos.writeInt(sizeW);
                for (int y = 0; y < sizeW; y+= scale) {
                    for (int x = 0; x < layer.tileW; x+= scale) {
                        cell = layer.indexBuffer[layer.tileW * y + x];
                        dos.writeByte(cell);
                    }
                }
                byte[] record = baos.toByteArray();
                // Nothing is stored for a negative originX; the record index used is the layer's
                // mapInfo.originX.
                if (data.originX >= 0){
                    SettingStore.saveRecord("NorMap", record, layer.mapInfo.originX);
                }
                dos.close();
                baos.close();
                System.gc();
            }
        }
    }

    // Paints one map cell (scale pixels wide) with the palette colour of the given index.
    public void markTile(int row, int col, int indexY, int indexX) {
        MapTileLayer layer = mapLayer;
        // Offset of the first pixel of the cell's block on map row row*scale; the loop fills scale
        // pixels along that one row.
        int offset = (col * scale + row * scale * layer.tileW);
        int yIndex = indexY - 1;
        int xIndex = indexX - 1;

        // Both arguments are 1-based palette indexes where 0 means none. indexY wins when both are
        // set, and nothing changes when both are 0. Example: indexY 0 and indexX 5 write
        // palette[4] and store index 4.
        if (yIndex != -1 || xIndex != -1) {
            int paletteColor = yIndex == -1 ? layer.palette[xIndex] : layer.palette[yIndex];
            int pixel = paletteColor | layer.fillColor;
            for (int i = 0; i < scale; i++) {
                int idx = offset + i;
                layer.pixels[idx] = pixel;
                if (yIndex == -1) {
                    // The index is kept beside the colour so that saveMap and later applyPalette
                    // rebuilds preserve the cell.
                    layer.indexBuffer[idx] = (byte) xIndex;
                } else {
                    layer.indexBuffer[idx] = (byte) yIndex;
                }
            }
        }
    }

    /**
     * Holds the whole map as palette indexes and as colour pixels, plus the view bitmap that
     * refreshView fills, and draws that bitmap at double size with the markers on top.
     */
    public class MapTileLayer extends Widget {

        /**
         * -1 matches no layer, so the first setLayer call always loads a palette.
         */
        public byte currentLayer = -1;
        public int[] palette;
        /**
         * ORed into every pixel written from the palette, setting its top byte.
         */
        public int fillColor = 0xf0000000;
        /**
         * Full map image, tileW by tileH, one int per map pixel; a pixel stays 0 where its index
         * is 0xFF.
         */
        public int[] pixels;
        /**
         * Size of the view, halfW times halfH, not the size of the map.
         */
        public int pixelCount;
        /**
         * One palette index per map pixel, with 0xFF marking an empty cell.
         */
        public byte[] indexBuffer;
        public int tileCount;
        public GameImage tileBitmap;

        public boolean tapArmed;
        /**
         * originRow and originCol are the map pixel at the view's top-left; tileW and tileH are
         * the map size in pixels.
         */
        public short originRow, originCol, tileW, tileH;
        public BattleScene mapInfo = battle2.BattleScene.gameData;

        /**
         * Index buffers kept in memory by saveMap while stateA is 3, keyed by originX as a string.
         */
        public Hashtable tileCache;
        public byte frameIndex;
        /**
         * Half the widget size: the view holds this many pixels because it is drawn doubled.
         */
        public int halfW, halfH;

        public MapTileLayer(int x, int y, int w, int h, int a) {
            super();
            posX = x;
            posY = y;
            width3 = w;
            height3 = h;
            anchor = a;
            halfW = w >> 1;
            halfH = h >> 1;
            // The palette is set before the map data because applyPalette, run at the end of
            // loadTile, reads it. Failures are printed and the layer carries on.
            try {
                setLayer(mapInfo.stateB);
                loadTile(mapInfo.originZ,mapInfo.originY,mapInfo.originX);
            } catch (Exception e) {
                e.printStackTrace();
            }
            scaleMatrix = new Matrix();
            scaleMatrix.postScale(2, 2);
            scaleMatrix.postTranslate(getLeft(), getTop());
        }

        public void loadTile(int mapsIndexZ,int mapsIndexY,int mapsIndexX) {
            byte[] loaded;
            // Map pixel size is the given dimension times scale: the Y argument gives the width
            // and the Z argument the height.
            tileW = (short) (mapsIndexY * scale);
            tileH = (short) (mapsIndexZ * scale);
            tileCount = tileW * tileH;
            pixelCount = halfW * halfH;
            try {
                // Whether the load throws, returns null or succeeds, applyPalette runs afterwards,
                // so pixels is always rebuilt at tileCount; the first two cases reset the index
                // buffer to all empty.
                loaded = indexBuffer = loadTileData(mapsIndexX);
            } catch (Exception e) {
                e.printStackTrace();
                resetIndexBuffer();
                applyPalette();
                return;
            }
            if (loaded == null) {
                resetIndexBuffer();
            }
            applyPalette();
        }

        public void applyPalette() {
            pixels = null;
            System.gc();
            // The old image is released first so its memory can be reclaimed before the new one is
            // allocated.
            pixels = new int[tileCount];

            int cmdData = 0;
            int i = 0;
            try {
                // An exception, for example from a short index buffer or a missing palette, ends
                // the loop early and leaves the rest of pixels at 0.
                for (; i < tileCount; i++) {
                    cmdData = (indexBuffer[i] & 0xFF);
                    if (cmdData != 0xFF) {
                        pixels[i] = palette[cmdData] | fillColor;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final void resetIndexBuffer() {
            indexBuffer = null;
            System.gc();
            // 0xFF is the empty index: applyPalette skips it and setLayer zeroes palette entry
            // 255.
            indexBuffer = new byte[tileCount];
            for (int i = 0; i < tileCount; i++)
                indexBuffer[i] = (byte) 0xff;
        }

        public byte[] loadTileData(int index) throws IOException {
            // With stateA 3 and a cache present, only the cache is consulted, and a miss returns
            // null without reading the store.
            if (mapInfo.stateA == 3) {
                if (tileCache != null) {
                    if (tileCache.containsKey(String.valueOf(mapInfo.originX))) {
                        return (byte[]) tileCache.get(String
                                .valueOf(mapInfo.originX));
                    } else {
                        return null;
                    }
                }
            }
            if (index >= 0 && SettingStore.hasKey("NorMap")) {
                byte[] bytes = SettingStore.readRecord("NorMap", index);

                if(bytes == null)
                    return null;

                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                DataInputStream dis = new DataInputStream(bais);
                int rowCount;
                rowCount = dis.readInt();
                // The row count comes from the record but the width is the current tileW, so the
                // record must have been written at the same width and scale.
                byte[] data = new byte[tileW * rowCount];
                // each stored byte fills a scale x scale block
                for (int y = 0; y < rowCount; y+= scale) {
                    for (int x = 0; x < tileW; x+=scale) {
                        byte d = dis.readByte();
                        for(byte i = 0; i < scale; i++){
                            for(byte j = 0; j < scale; j++){
                                // Writes map row y+i, column x+j. Example: with scale 2, the byte
                                // read for y 4 and x 6 fills (4,6), (4,7), (5,6) and (5,7).
                                data[tileW * i + (y * tileW + x+j)] = d;
                            }
                        }
                    }
                }
                dis.close();
                bais.close();
                System.gc();
                return data;
            }
            return null;
        }

        public final void setLayer(byte layer) {
            // Repeated calls with the same layer keep the current palette.
            if (currentLayer == layer){
                return;
            }
            currentLayer = layer;
            if (layer == 0) {

                GameImage image = ImageCache
                        .acquireImage("smap.png", 51);
                palette = null;
                // Each image pixel becomes one palette entry in row-major order; the image needs
                // at least 256 pixels for entry 255 to exist.
                int size = image.height * image.width;
                palette = new int[size];
                image.getPixels(palette, 0, image.width, 0, 0, image.width, image.height);
                // Entry 255 is cleared to match the empty index 0xFF.
                palette[255] = 0x0;

            } else if (layer == 1) {
                GameImage image = ImageCache
                        .acquireImage("smapb.png", 51);
                palette = null;
                int size = image.height * image.width;
                palette = new int[size];
                image.getPixels(palette, 0, image.width, 0, 0, image.width, image.height);
                palette[255] = 0x0;
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            // Nothing is drawn until refreshView has created the view bitmap.
            if (tileBitmap == null)
                return;

            g.drawImageWithMatrix(tileBitmap, scaleMatrix);
           
            // Markers are drawn over the map in list order.
            for (Enumeration e = markers.elements(); e.hasMoreElements();) {
                MapMarker point = (MapMarker) e.nextElement();
                point.paint(g);
            }
        }
    }

    /**
     * Icon widget that refreshView places at a view position, linked to a role or a screen entry
     * when one is given.
     */
    public class MapMarker extends Widget {

        public RoleSprite entry;
        public GameImage redIcon, yellowWenIcon, baseIcon, yellowGanIcon;
        public Bounds unit;

        public MapMarker(int role, int x, int y, int anchor) {
            super();
            // Kind 0 is the own role, 1 another unit and 2 a connection or target. Only these
            // kinds set baseIcon, and the size below is read from it.
            if (role == 0) {// self-pointer
                baseIcon = ImageCache.acquireImage("role.png", 51);
            } else if (role == 1) {
                baseIcon = ImageCache.acquireImage("npc.png", 51);
            } else if (role == 2) {
                baseIcon = ImageCache.acquireImage("chuan.png", 51);
            }
            posX = x;
            posY = y;
            width3 = baseIcon.width;
            height3 = baseIcon.height;
            this.anchor = anchor;
        }

        public MapMarker(int type, int x, int y, int anchor, RoleSprite e) {
            this(type, x, y, anchor);
            entry = e;
        }

        public MapMarker(int type, int x, int y, int anchor, Bounds u) {
            this(type, x, y, anchor);
            unit = u;
        }

        public final void drawIcon(BitmapGraphics g, int role) {
            // Highlighted icons are skipped while blinkOn is false, so they flash in step with
            // MapWindow.paint.
            if (!blinkOn) {
                return;
            }

            // Each icon is loaded on first use and then kept; a role value outside 1 to 3 draws
            // nothing.
            if (role == 1) {
                if (yellowGanIcon == null) {
                    yellowGanIcon = ImageCache
                            .acquireImage("yellowgan.png", 51);
                }
                g.drawImageAnchored(yellowGanIcon, getMiddleX(),
                        getBottom(), 33);
            } else if (role == 2) {
                if (redIcon == null) {
                    redIcon = ImageCache.acquireImage("redwen.png", 51);
                }
                g.drawImageAnchored(redIcon, getMiddleX(), getBottom(),
                        33);
            } else if (role== 3){
                if (yellowWenIcon == null) {
                    yellowWenIcon = ImageCache
                            .acquireImage("yellowwen.png", 51);
                }
                g.drawImageAnchored(yellowWenIcon, getMiddleX(),
                        getBottom(), 33);
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            // Roles with an effectPlayer blink with an icon chosen by the effect sprite's level,
            // and a screen entry's icon is chosen by its height field. Everything else draws its
            // base icon steadily.
            if (entry != null) {
                if (entry.effectPlayer != null) {
                    drawIcon(g, entry.effectPlayer.sprite.level);
                } else {
                    g.drawImageAnchored(baseIcon, getMiddleX(), getBottom(),
                            33);
                }
            } else if (unit != null) {
                drawIcon(g, unit.height);
            } else {
                g.drawImageAnchored(baseIcon, getMiddleX(), getBottom(),
                        33);
            }
        }
    }
}
