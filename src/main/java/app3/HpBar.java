/*
 * Draws two stacked bar images in a widget whose width is the hp image's and whose height is both
 * images together. Two matrices start at scale 1. paint moves them to the widget's position,
 * draws, then moves them back.
 */
package app3;

import android.graphics.Matrix;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class HpBar extends Widget
{
  public int mpHeight;
  public GameImage hpImage;
  public GameImage mpImage;
  public Matrix hpMatrix;
  public Matrix mpMatrix;

  public HpBar()
  {
    this.hpImage = loadImage("hp2.png", 5);
    this.mpImage = loadImage("mp2.png", 5);
    int hpHeight = this.hpImage.height;
    this.mpHeight = this.mpImage.height;
    if (this.hpMatrix == null) {
      this.hpMatrix = new Matrix();
      this.hpMatrix.setScale(1.0F, 1.0F);
    }
    if (this.mpMatrix == null) {
      this.mpMatrix = new Matrix();
      this.mpMatrix.setScale(1.0F, 1.0F);
    }

    setBounds(this.posX, this.posY, this.hpImage.width, this.hpImage.height + this.mpImage.height, 
      this.anchor);
  }

  @Override
  public void paint(BitmapGraphics g)
  {
    // The hp image is drawn with mpMatrix at the top-left, and the mp image with hpMatrix at
    // mpHeight above the bottom.
    if (this.mpMatrix != null)
      this.mpMatrix.postTranslate(getLeft(), getTop());
    if (this.hpMatrix != null) {
      this.hpMatrix.postTranslate(getLeft(), getBottom() - this.mpHeight);
    }

    g.drawImageWithMatrix(this.hpImage, this.mpMatrix);
    g.drawImageWithMatrix(this.mpImage, this.hpMatrix);

    // Undoing the translation keeps the matrices at their base state; otherwise the offsets would
    // add up on every paint.
    if (this.mpMatrix != null)
      this.mpMatrix.postTranslate(-getLeft(), -getTop());
    if (this.hpMatrix != null)
      this.hpMatrix.postTranslate(-getLeft(), -(getBottom() - this.mpHeight));
  }
}
