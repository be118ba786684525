/*
 * Draws a map of 24x24 tiles cut from one sheet image, clipping to each cell and shifting the
 * whole sheet so the chosen tile lands inside it.
 */
package app.sprite.render;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.sprite.Body;
import game.GameCanvas;

public class GridTileLayer extends Body {
  public byte[][] tileMap;
  public byte tilesPerRow;
  
  public GridTileLayer(final GameImage gameImage, final byte[][] array) {
    this.image = gameImage;
    // Whole tiles per sheet row; a 100-pixel-wide sheet gives 4.
    this.tilesPerRow = (byte)(gameImage.width / 24);
    this.tileMap = array;
  }
  
  @Override
  public void drawFrame(final BitmapGraphics g, final int x, final int y, final int flip) {
    for (int i = 0; i < this.tileMap.length; ++i) {
      for (int j = 0; j < this.tileMap[i].length; ++j) {
        // Tile numbers are 1-based indices into the 24x24 tile sheet
        final int index = this.tileMap[i][j] - 1;
        g.setClip(x + j * 24, y + i * 24, 24, 24);
        // With 4 tiles per row, tile number 6 becomes index 5, column 1 and row 1, so the sheet is
        // drawn 24 pixels left and 24 pixels up from the cell.
        g.drawImageAnchored(this.image, x + j * 24 - index % this.tilesPerRow * 24, y + i * 24 - index / this.tilesPerRow * 24, 20);
      }
    }
    // Restores a full-screen clip so later drawing is not confined to the last cell.
    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }
  
  @Override
  public int getHeight() {
    return 0;
  }
  
  @Override
  public int getWidth() {
    return 0;
  }
  
  @Override
  public void tick() {
  }
}
