/*
 * Cuts a tile sheet into equal cell images in row-major order and wraps each in a static tile.
 * Each animation row then replaces the tile at its first index with an animated tile built from
 * the listed cell images. The animated tiles are also collected in cellList.
 */
package app.tilemap;

import java.util.Vector;

import app.graphics.GameImage;
import app.loading.GameMain;
import map.mapcell.FormConnect;

//地图渲染类
public class TileLayer {
    public GameImage[] cells;// 图块位图数组
    public Vector cellList;// 执行动画的图块列表
    public FormConnect[] connects;// 多态统一的地图图块对象

    // 构造图块类，animations:动画表,表片位图,图块宽,图块高
    public TileLayer(int[][] animations, GameImage sheet, int cellWidth, int cellHeight) {
        if (this.cells == null) {
            // Integer division drops any partial cells at the right or bottom edge of the sheet.
            int perRow = sheet.width / cellWidth;
            int cellTotal = perRow * (sheet.height / cellHeight);
            GameImage[] images = new GameImage[cellTotal];
            for (int k = 0; k < cellTotal; k++) {
                images[k] = GameMain.createBitmapImage(cellWidth, cellHeight);
                // Cell k sits at column k % perRow and row k / perRow. Drawing the sheet at
                // negative offsets leaves only that cell in the new image; for example, perRow 8
                // and k 10 give column 2 and row 1.
                images[k].onLoaded().drawImageAnchored(sheet, -(k % perRow * cellWidth),
                        -(k / perRow * cellHeight), 20);
            }
            this.cells = images;
        }
        this.cellList = new Vector();
        this.connects = new FormConnect[this.cells.length];
        int cellCount = this.cells.length;
        for (int index = 0; index < cellCount; index++)
            this.connects[index] = new StaticCell(this.cells[index]);
        if (animations != null) {
            int rowCount = animations.length;
            for (int row = 0; row < rowCount; row++) {
                GameImage[] images = new GameImage[animations[row].length];
                int frameCount = animations[row].length;
                for (int frame = 0; frame < frameCount; frame++)
                    images[frame] = this.cells[animations[row][frame]];
                // Only the slot of the row's first index is replaced, so the slots of the other
                // frames keep their static tiles.
                this.connects[animations[row][0]] = null;
                this.connects[animations[row][0]] = new AnimatedCell(images);
                this.cellList.addElement(this.connects[animations[row][0]]);
            }
        }
    }
}
