/*
 * Draws two horizontal strips built from bar.png tiles across the full screen width, one at the
 * top edge and one at the bottom. The top strip's tile uses a spacing of 5. The height of the
 * bottom strip's image is used both as the reported height and to place the bottom strip.
 */
package app.lobby;

import app.resources.TileImage;
import app.resources.TileRow;
import app.graphics.BitmapGraphics;
import ui.frame.Widget;
import game.GameCanvas;

public class ProgressBar extends Widget {
  public int barHeight;
  public TileRow topBar;
  public TileRow bottomBar;

  public ProgressBar() {
    TileImage topTile = new TileImage(this.loadImage("bar.png", 36));
    topTile.spacing = 5;
    this.topBar = new TileRow(topTile, topTile, topTile, GameCanvas.screenWidth);
    TileImage bottomTile = new TileImage(this.loadImage("bar.png", 36));
    this.barHeight = bottomTile.image.height;
    this.bottomBar = new TileRow(bottomTile, bottomTile, bottomTile, GameCanvas.screenWidth);
  }

  @Override
  public int getHeight() {
    return this.barHeight;
  }

  @Override
  public void paint(BitmapGraphics g) {
    this.topBar.drawRow(g, 0, 0);
    // The bottom strip sits flush with the bottom edge: on a 480-high screen with a 40-pixel bar
    // it is drawn at y 440.
    this.bottomBar.drawRow(g, 0, GameCanvas.screenHeight - this.barHeight);
  }
}
