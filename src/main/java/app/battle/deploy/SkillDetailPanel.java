/*
 * Shows a skill's icon, title and description in a centered popup over the current screen, and
 * removes itself when a touch both starts and ends outside the popup. The popup background is a
 * tiled box of fixed size built once in the constructor. Each paint positions every widget
 * relative to the one before it, so the layout follows the current screen size.
 */
package app.battle.deploy;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.tiles.TiledBox;

public class SkillDetailPanel extends Screen2 {

   public TransformedImageItem panelBackground;
   public TransformedImageItem skillIcon;
   public RichText titleLabel;
   public RichText descLabel;
   public ShapeWidget iconFrame;
   public TransformedImageItem divider;
   public boolean pressedOutside;


   /**
    * The three arguments come straight from a bound SkillData. Every child widget is built here,
    * and later calls only position and paint them.
    */
   public SkillDetailPanel(GameImage icon, String title, String description) {
      GameImage background = new TiledBox(ImageCache.acquireImage("rect5.png", 5), 480, 120).image;
      this.panelBackground = new TransformedImageItem(background);
      this.skillIcon = new TransformedImageItem(icon, 0, 0, 20);
      this.titleLabel = new RichText(UiHelper.font22Plain, title);
      this.titleLabel.baseColor = 16777215;
      this.descLabel = new RichText(UiHelper.font18Plain, description, 344, 4);
      this.descLabel.baseColor = 16777215;
      this.iconFrame = new ShapeWidget(72, 72, 1493172224);
      this.divider = new TransformedImageItem(ImageCache.acquireImage("line13.png", 5));
   }

   /**
    * Layout chain: the background is centered on screen, the icon frame hangs off its left edge,
    * and the icon is centered in the frame. The divider hangs off the background's right edge, the
    * title sits 8 px above the divider and the description 8 px below it.
    */
   @Override
   public void onPaint(BitmapGraphics graphics) {
      this.panelBackground.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      this.panelBackground.paint(graphics);
      this.iconFrame.position(this.panelBackground.getLeft() + 24, this.panelBackground.getMiddleY() - 2, 6);
      this.iconFrame.paint(graphics);
      this.iconFrame.paintBorder(graphics, 16777215);
      this.skillIcon.position(this.iconFrame.getMiddleX(), this.iconFrame.getMiddleY(), 3);
      this.skillIcon.paint(graphics);
      this.divider.position(this.panelBackground.getRight() - 24, this.panelBackground.getMiddleY() - 10, 10);
      this.divider.paint(graphics);
      this.titleLabel.position(this.divider.getLeft(), this.divider.getTop() - 8, 36);
      this.titleLabel.paint(graphics);
      this.descLabel.position(this.divider.getLeft(), this.divider.getBottom() + 8, 20);
      this.descLabel.paint(graphics);
   }

   @Override
   public void onPointerPressed(int x, int y) {
      // The flag records whether the current touch started outside the panel.
      if(!this.panelBackground.contains(x, y)) {
         this.pressedOutside = true;
      } else {
         this.pressedOutside = false;
      }

   }

   // closes when a touch both starts and ends outside the panel
   @Override
   public void onPointerReleased(int x, int y) {
      // Checking the release point as well means a touch that starts outside but ends on the panel
      // leaves it open.
      if(this.pressedOutside && !this.panelBackground.contains(x, y)) {
         ScreenManager.removeScreen(this);
      }

   }
}
