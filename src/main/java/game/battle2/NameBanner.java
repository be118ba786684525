/*
 * Draws a name label as a widget. It can be framed by a three-part background of left cap,
 * repeated middle tiles and right cap, and can be preceded by an icon badge. Each constructor
 * sizes the widget with setBounds: the framed forms set the width from a middle-tile count, and
 * the unframed form fits icon plus text. paint lays out the frame first, then places badge and
 * label, and either paints the rich text or draws a plain string when highlighted.
 */
package game.battle2;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class NameBanner extends Widget
{
  public int labelOffset;
  public TransformedImageItem leftCap;
  public TransformedImageItem midPart;
  public RichText label;
  public TransformedImageItem badge;
  public GameImage rightCap;
  public int color = 16777215;
  public boolean visible;
  public GameImage icon;
  public byte midCount;
  public byte anchor3;
  public byte padding;
  public String title;
  public boolean highlighted;
  public float scale = 1.0F;

  @Override
  public void paint(BitmapGraphics g)
  {
    if (this.leftCap != null)
    {
      // The frame exists only for the two constructors that load the caps; middle tile i starts at
      // the left cap's right edge plus i tile widths.
      this.leftCap.position(getLeft(), getTop(), 20);
      this.leftCap.paint(g);
      for (int i = 0; i < this.midCount; i++)
      {
        this.midPart.position(this.leftCap.getRight() + this.midPart.width3 * i, getTop(), 20);
        this.midPart.paint(g);
      }
      g.drawImageAnchored(this.rightCap, getRight(), getTop(), 24);
    }
    // Without a badge the label is centred; with one, the badge starts labelOffset in from the
    // left and the label follows 2 pixels after it.
    if (this.badge == null)
    {
      this.label.position(getMiddleX(), getMiddleY(), 3);
    }
    else
    {
      this.badge.position(getLeft() + this.labelOffset, getMiddleY(), 6);
      this.label.position(this.badge.getRight() + 2, getMiddleY(), 6);
      this.badge.paint(g);
    }
    if (this.highlighted)
    {
      // Highlighted text is drawn as a plain string in the banner colour with scale as alpha. The
      // paint colour is then set back to -1 so it does not carry into later drawing.
      g.setAlpha(this.scale);
      g.paint.setColor(this.color);
      g.drawString(this.label.text, this.label.getMiddleX(), this.label.getTop(), 17);
      g.paint.setColor(-1);
    }
    else {
      this.label.paint(g);
    }
  }

  public NameBanner(String name, String title, GameImage icon)
  {
    this.color = 16763955;
    this.icon = icon;
    // A non-empty title is appended inside 【】, and title keeps the combined text.
    if (title.length() > 0)
      name = name + "【" + title + "】";
    this.title = name;
    this.label = new RichText(UiHelper.font15Plain, name);
    this.label.baseColor = this.color;
    int iconWidth = 0;
    if (icon != null)
    {
      this.badge = new TransformedImageItem(icon, 0, 0, 20);
    }
    if (icon != null) iconWidth = icon.width;
    int totalWidth = iconWidth + this.label.width3;
    // totalWidth equals icon plus label width, so this offset is 0 and the badge sits at the left
    // edge.
    this.labelOffset = ((totalWidth - (iconWidth + this.label.width3)) / 2);
    setBounds(this.posX, this.posY, totalWidth, this.label.height3, 20);
  }

  public NameBanner(String label, GameImage icon)
  {
    this.icon = icon;
    this.leftCap = new TransformedImageItem(loadImage("nameleft.png", 6));
    this.midPart = new TransformedImageItem(loadImage("namemid.png", 6));
    this.rightCap = loadImage("nameright.png", 6);
    this.label = new RichText(UiHelper.font20Style1, label);
    this.label.baseColor = this.color;
    int fixedWidth = 0;
    if (icon != null)
    {
      this.badge = new TransformedImageItem(icon, 0, 0, 20);
      // One middle tile per character plus one for the icon, e.g. a 3-character label with an icon
      // gets 4 tiles; lengths over 127 wrap in the byte cast.
      this.midCount = ((byte) (label.length() + 1));
    }
    else
    {
      this.midCount = ((byte) label.length());
    }
    int iconWidth = icon != null ? icon.width : fixedWidth;
    int totalWidth = this.leftCap.width3 + this.rightCap.width + this.midCount * this.midPart.width3;
    // Centres the label and icon together within the frame.
    this.labelOffset = ((totalWidth - (this.label.width3 + iconWidth)) / 2);
    setBounds(this.posX, this.posY, totalWidth, this.midPart.height3, 20);
  }

  public NameBanner(String label)
  {
    this.icon = this.icon;
    this.leftCap = new TransformedImageItem(loadImage("nameleft.png", 6));
    this.midPart = new TransformedImageItem(loadImage("namemid.png", 6));
    this.rightCap = loadImage("nameright.png", 6);
    this.label = new RichText(UiHelper.font20Style1, label);
    this.label.baseColor = this.color;
    int labelWidth = this.label.width3;
    // Enough tiles to cover the label's pixel width with at least one spare, e.g. width 50 over
    // 12-pixel tiles gives 5 tiles, 60 pixels.
    this.midCount = ((byte) (labelWidth / this.midPart.width3 + 1));
    int totalWidth = this.leftCap.width3 + this.rightCap.width + this.midCount * this.midPart.width3;
    // No badge is made here, so paint ignores this offset and centres the label.
    this.labelOffset = ((totalWidth - labelWidth) / 2);
    setBounds(this.posX, this.posY, totalWidth, this.midPart.height3, 20);
  }
}
