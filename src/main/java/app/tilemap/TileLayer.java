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

    // 构造图块类，param:动画表,表片位图,图块宽,图块高
    public TileLayer(int[][] param, GameImage sheet, int cellWidth, int cellHeight) {
        if (this.cells == null) {
            // Cells are cut row by row, and a partial cell at the right or bottom edge is dropped.
            // A 64x48 sheet with 16x16 cells gives 4 per row and 12 cells.
            int i = sheet.width / cellWidth;
            int j = i * (sheet.height / cellHeight);
            GameImage[] images = new GameImage[j];
            for (int k = 0; k < j; k++) {
                images[k] = GameMain.createBitmapImage(cellWidth, cellHeight);
                // Cell k is copied by shifting the sheet. With 4 per row, k=5 is drawn at (-16,
                // -16), so column 1, row 1 fills the bitmap.
                images[k].onLoaded().drawImageAnchored(sheet, -(k % i * cellWidth),
                        -(k / i * cellHeight), 20);
            }
            this.cells = images;
        }
        this.cellList = new Vector();
        this.connects = new FormConnect[this.cells.length];
        GameImage[] array = this.cells;
        int m = array.length;
        for (int n = 0; n < m; n++)
            this.connects[n] = new StaticCell(this.cells[n]);
        // Each row lists frame indices. Its first index is the tile the animation replaces, and
        // every index must be below cells.length.
        if (param != null) {
            int i1 = param.length;
            for (int i2 = 0; i2 < i1; i2++) {
                GameImage[] images = new GameImage[param[i2].length];
                int i5 = param[i2].length;
                for (int i6 = 0; i6 < i5; i6++)
                    images[i6] = this.cells[param[i2][i6]];
                this.connects[param[i2][0]] = null;
                this.connects[param[i2][0]] = new AnimatedCell(images);
                this.cellList.addElement(this.connects[param[i2][0]]);
            }
        }
    }
}
