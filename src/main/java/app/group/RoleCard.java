/*
 * Draws a role as a card: a tiled frame 84 pixels wide and 63 high, with a RoleCardDetail placed
 * near its top-left. The detail shows the head frame, hair, the name on a name bar, the level and,
 * for mercenaries, a badge. paint and onLoaded pass from card to frame and detail in that order.
 */
package app.group;

import HD.battle.connect.RoleConnect;
import app.graphics.BitmapGraphics;
import app.ui.widget.FaceWidget;
import game.ui.UiHelper;
import game.ui.RichText;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.level.Level6Item;
import ui.tiles.TiledBox;

public class RoleCard extends Widget {
   public RoleConnect role;
   public TiledBox frame;
   public RoleCard.RoleCardDetail details;

   public RoleCard(RoleConnect role) {
      this.role = role;
      this.posX = 0;
      this.posY = 0;
      // The widget is 84 by 90, taller than the 63-pixel frame that paint centres in it.
      this.width3 = 84;
      this.height3 = 90;
      this.anchor = 20;
      this.frame = new TiledBox(this.loadImage("r.png", 5), this.width3, 63);
      // details reads role through RoleCard.this, so role must be set before it is built, as it is
      // here.
      this.details = new RoleCard.RoleCardDetail();
   }

   @Override
   public void paint(BitmapGraphics graphics) {
      this.frame.position(this.getMiddleX(), this.getMiddleY(), 3);
      this.frame.paint(graphics);
      // The detail's centre sits 44 pixels right of and 38 below the frame's top-left corner.
      this.details.position(this.frame.getLeft() + 44, this.frame.getTop() + 38, 3);
      this.details.paint(graphics);
   }

   @Override
   public void onLoaded() {
      this.frame.onLoaded();
      this.details.onLoaded();
   }

   public class RoleCardDetail extends Widget {
      public FaceWidget hair;
      public RichText nameLabel;
      public TransformedImageItem nameBar;
      public TransformedImageItem headFrame;
      public TransformedImageItem badge;
      public Level6Item levelLabel;

      public RoleCardDetail() {
         this.headFrame = new TransformedImageItem(this.loadImage("headframe.png", 12));
         this.hair = new FaceWidget(RoleCard.this.role.getHair());
         this.nameBar = new TransformedImageItem(this.loadImage("name_bar.png", 5));
         this.nameLabel = new RichText(UiHelper.font14Plain, RoleCard.this.role.getName());
         this.nameLabel.effectMode = 1;
         // baseColor 16777215 is 0xFFFFFF.
         this.nameLabel.baseColor = 16777215;
         this.nameLabel.textColor = 0;
         this.levelLabel = new Level6Item();
         this.levelLabel.setValue(String.valueOf(RoleCard.this.role.getLevel()));
         // The detail takes its size from the head frame image.
         this.setBounds(this.posX, this.posY, this.headFrame.width3, this.headFrame.height3, this.anchor);
      }

      @Override
      public void paint(BitmapGraphics graphics) {
         // headFrame and hair are rebuilt if null; nameBar and nameLabel are not, so they must
         // stay set.
         if (this.headFrame == null) {
            this.headFrame = new TransformedImageItem(this.loadImage("headframe.png", 12));
         }

         this.headFrame.position(this.getMiddleX(), this.getMiddleY(), 3);
         this.headFrame.paint(graphics);
         if (this.hair == null) {
            this.hair = new FaceWidget(RoleCard.this.role.getHair());
         }

         this.hair.position(this.headFrame.getMiddleX(), this.headFrame.getMiddleY() - 14, 3);
         this.hair.paint(graphics);
         this.nameBar.position(this.headFrame.getMiddleX(), this.headFrame.getBottom() - 18, 33);
         this.nameBar.paint(graphics);
         this.nameLabel.position(this.nameBar.getMiddleX(), this.nameBar.getMiddleY(), 3);
         this.nameLabel.paint(graphics);
         // The level is read again on each paint so changes show; a level of 0 or below hides the
         // label.
         if (RoleCard.this.role.getLevel() > 0) {
            this.levelLabel.setValue(String.valueOf(RoleCard.this.role.getLevel()));
            this.levelLabel.position(this.hair.getLeft() + 6, this.hair.getTop(), 17);
            this.levelLabel.paint(graphics);
         }

         if (RoleCard.this.role.isMer()) {
            // The badge image is loaded on the first paint of a mercenary and kept. It sits below
            // the level label's bottom, using the label's last position even when the level is
            // hidden.
            if (this.badge == null) {
               this.badge = new TransformedImageItem(this.loadImage("word_mercenary.png", 7));
            }

            this.badge.position(this.headFrame.getRight() - 3, this.levelLabel.getBottom() + 3, 36);
            this.badge.paint(graphics);
         }

      }

      @Override
      public void onLoaded() {
         // Members created lazily may still be null here; nameLabel and levelLabel are not
         // forwarded.
         if (this.headFrame != null) {
            this.headFrame.onLoaded();
         }

         if (this.hair != null) {
            this.hair.onLoaded();
         }

         if (this.nameBar != null) {
            this.nameBar.onLoaded();
         }

         if (this.badge != null) {
            this.badge.onLoaded();
         }

      }
   }
}
