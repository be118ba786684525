/*
 * Draws a card figure into an offscreen bitmap 48 pixels larger than the figure in each dimension.
 * It then draws that bitmap onto the target through a scaling matrix, centered in this item's
 * bounds. setScale keeps the scale field and the matrix in step, and paint redraws the bitmap on
 * every call.
 */
package app.game;

import android.graphics.Matrix;
import app.loading.GameMain;
import ui.pager.SelectableItem;
import game.mail.BaseStats;
import app.character.ui.CardFigure;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public class ScaledView extends SelectableItem {
  public float scale;
  public Matrix transform;
  public CardFigure content;
  public GameImage image;
  public BitmapGraphics canvas;

  public ScaledView() {
    this.scale = 1.0F;
    this.transform = new Matrix();
    this.content = new CardFigure();
    this.canvas = (this.image = GameMain.createBitmapImage(this.content.width3 + 48, this.content.height3 + 48)).onLoaded();
    setBounds(this.posX, this.posY, this.content.width3, this.content.height3, this.anchor);
  }

  public ScaledView(BaseStats stats) {
    this.scale = 1.0F;
    this.transform = new Matrix();
    this.content = new CardFigure();
    this.content.setData(stats);
    this.canvas = (this.image = GameMain.createBitmapImage(this.content.width3 + 48, this.content.height3 + 48)).onLoaded();
    setBounds(this.posX, this.posY, this.content.width3, this.content.height3, this.anchor);
  }

  /**
   * Unlike the other constructors, this one takes its bounds from the arguments rather than from
   * the figure.
   */
  public ScaledView(int width, int height) {
    this.scale = 1.0F;
    setBounds(this.posX, this.posY, width, height, this.anchor);
    this.transform = new Matrix();
    this.content = new CardFigure();
    this.canvas = (this.image = GameMain.createBitmapImage(this.content.width3 + 48, this.content.height3 + 48)).onLoaded();
  }

  /**
   * The field drives centering and the matrix drives drawing, so both must change together.
   */
  public void setScale(float v) {
    this.scale = v;
    this.transform.setScale(v, v);
  }

  @Override
  public void paint(BitmapGraphics bv) {
    // Centering uses the scaled bitmap size. For example, a 200-wide item with a 248-wide bitmap
    // at scale 0.5 gets an offset of (200 - 124) / 2 = 38; the vertical position also moves 16
    // further down.
    int x = getLeft() + ((this.width3 - ((int) (this.image.width * this.scale))) >> 1);
    int y = getTop() + 16 + ((this.height3 - ((int) (this.image.height * this.scale))) >> 1);
    bv.translate(x, y);
    this.canvas.clear();
    BitmapGraphics target = this.canvas;
    CardFigure figure = this.content;
    if (figure != null) {
      GameImage offscreen = this.image;
      // Centering the figure in the bitmap leaves a 24-pixel margin on every side.
      figure.position(offscreen.width >> 1, offscreen.height >> 1, 3);
      this.content.paint(target);
      if (this.content == null) {
        throw null;
      }
    }
    // draw the offscreen image scaled by the transform
    bv.drawImageWithMatrix(this.image, this.transform);
    // Reversing the translation restores the caller's origin.
    bv.translate(-x, -y);
  }
}
