/*
 * Builds a framed card for a player's stats: a tiled 480×320 background, a title image, a
 * ScaledView drawn at double scale with a looping effect beneath it, and a name label on a
 * translucent strip. The label joins the rank title looked up by maxHp, an optional middle-dot
 * separator and the player's name, and takes its colour from the same rank lookup. paint lays
 * every part out relative to the background, so moving the widget moves the whole card.
 */
package app.reward;

import app.game.ScaledView;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.data.RankInfo;
import game.effect.BoomEffect;
import game.mail.PlayerStats;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.tiles.TiledBox;

public class RepairInfoPanel extends Widget {
  public TransformedImageItem background;
  public ScaledView itemList;
  public BoomEffect shadow;
  public TransformedImageItem titleImage;
  public RichText infoText;
  public ShapeWidget divider;

  public RepairInfoPanel(PlayerStats stats) {
    GameImage boxImage = new TiledBox(
        ImageCache.acquireImage("rect5.png", 5), 480, 320).image;
    this.background = new TransformedImageItem(boxImage);
    this.itemList = new ScaledView(stats);
    this.itemList.setScale(2.0f);
    this.shadow = new BoomEffect();
    this.titleImage = new TransformedImageItem(
        ImageCache.acquireImage("pickout_title.png", 5));
    // The separator is added only when maxHp passes isSpecialId; otherwise the title and name run
    // together.
    String specialPrefix = UiHelper.isSpecialId(stats.maxHp) ? " \u00b7 " : "";
    this.infoText = new RichText(UiHelper.font18Plain,
        RankInfo.getInstance().getTitle(stats.maxHp) + specialPrefix + stats.name);
    this.infoText.effectMode = 3;
    this.infoText.baseColor = RankInfo.getInstance().getArgbColor(stats.maxHp);
    this.infoText.textColor = 0xFFFFFF;
    // The strip is 64 pixels wider and 8 taller than the text, so a 100×20 label sits on a 164×28
    // strip.
    this.divider = new ShapeWidget(this.infoText.width3 + 64,
        this.infoText.height3 + 8, 0x66000000);
    this.divider.shape = 1;
    // The effect is started here, so it is already running the first time the card paints.
    this.shadow.playing = true;
    // The widget's bounds are copied from the background image, so hit-testing and layout use the
    // card's full size.
    this.setBounds(this.posX, this.posY, this.background.width3,
        this.background.height3, this.anchor);
  }

  @Override
  public void paint(BitmapGraphics g) {
    this.background.position(this.getMiddleX(), this.getMiddleY(), 3);
    this.background.paint(g);
    this.titleImage.position(this.background.getMiddleX(),
        this.background.getTop() + 32, 17);
    this.titleImage.paint(g);
    this.itemList.position(this.background.getMiddleX(),
        this.background.getTop() + 128, 17);
    // The effect is painted before the view and 24 pixels below its middle, so it appears
    // underneath the view.
    this.shadow.position(this.itemList.getMiddleX(),
        this.itemList.getMiddleY() + 24, 3);
    this.shadow.paint(g);
    this.itemList.paint(g);
    // The strip hangs 24 pixels below the view's bottom, and the label is centred on it.
    this.divider.position(this.itemList.getMiddleX(),
        this.itemList.getBottom() + 24, 17);
    this.divider.paint(g);
    this.infoText.position(this.divider.getMiddleX(),
        this.divider.getMiddleY(), 3);
    this.infoText.paint(g);
  }
}
