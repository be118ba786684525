/*
 * Draws one skill slot: an empty frame, or a bound skill's icon with its name bar, plus a lock
 * overlay when locked. A slot is created empty and gets its image widgets only through bind, so
 * paint checks icon for null before using them. pressed comes from SelectableItem and is set and
 * cleared by SkillSlotPanel. The slot nudges its frame, and with it everything placed on the
 * frame, by 1 px while pressed.
 */
package app.battle.deploy;

import HD.connect.PropShellConnect;

import app.graphics.BitmapGraphics;
import game.unit.Unit;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.pager.SelectableItem;

public class SkillSlot extends SelectableItem implements PropShellConnect {

   public SkillData skill;
   public ShapeWidget frame;
   public TransformedImageItem icon;
   public TransformedImageItem wordImage;
   public ShapeWidget nameBar;
   public TransformedImageItem lockIcon;
   public boolean locked;
   public ShapeWidget iconBadge;


   public SkillSlot() {
      // The default slot is 58 by 64. Only the frame and the lock icon exist before bind.
      this.setBounds(this.posX, this.posY, 58, 64, this.anchor);
      this.lockIcon = new TransformedImageItem(loadImage("lock.png", 5));
      ShapeWidget background = new ShapeWidget(this.width3, this.height3, 1711276032);
      this.frame = background;
      background.shape = 1;
   }

   public void bind(SkillData data) {
      this.skill = data;
      // locked is copied straight from the skill's available flag, replacing whatever the grid set
      // before.
      this.locked = data.available;
      this.icon = new TransformedImageItem(data.iconImage);
      ShapeWidget bar = new ShapeWidget(this.width3, 18, -1090519040);
      this.nameBar = bar;
      bar.shape = 1;
      this.wordImage = new TransformedImageItem(data.wordImage);
      Widget iconWidget = this.icon;
      // The badge is sized to the icon image and is painted over the icon for nonzero kinds and
      // for locked slots.
      this.iconBadge = new ShapeWidget(iconWidget.width3, iconWidget.height3, 1711276032);
   }

   @Override
   public void paint(BitmapGraphics graphics) {
      // Shifting the frame 1 px while pressed also moves the icon, the name bar and the lock,
      // because they are all positioned from the frame.
      if(this.pressed) {
         this.frame.position(this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
      } else {
         this.frame.position(this.getMiddleX(), this.getMiddleY(), 3);
      }

      if(this.icon != null) {
         this.icon.position(this.frame.getMiddleX(), this.frame.getTop() + 2, 17);
         this.icon.paint(graphics);
         graphics.setColor(16777215);
         graphics.strokeRect(this.icon.getLeft(), this.icon.getTop(), this.icon.width3, this.icon.height3);
         // Kind 0 draws its name bar here. Other kinds draw the badge and name bar in the block
         // below, so the bar always ends up above the badge.
         if(this.skill.kind == 0) {
            this.nameBar.position(this.frame.getMiddleX(), this.frame.getBottom(), 33);
            this.nameBar.paint(graphics);
            this.wordImage.position(this.nameBar.getMiddleX(), this.nameBar.getMiddleY(), 3);
            this.wordImage.paint(graphics);
         }
      } else {
         this.frame.paint(graphics);
         // An empty slot's outline uses whatever color is already set on graphics; the bound path
         // sets its own color first.
         graphics.strokeRect(this.frame.getLeft(), this.frame.getTop(), this.frame.width3, this.frame.height3);
      }

      if(this.skill != null && this.skill.kind != 0 && this.icon != null) {
         this.iconBadge.position(this.icon.getMiddleX(), this.icon.getMiddleY(), 3);
         this.iconBadge.paint(graphics);
         this.nameBar.position(this.frame.getMiddleX(), this.frame.getBottom(), 33);
         this.nameBar.paint(graphics);
         this.wordImage.position(this.nameBar.getMiddleX(), this.nameBar.getMiddleY(), 3);
         this.wordImage.paint(graphics);
      }

      // The lock icon is centered on the icon when bound, otherwise on the frame.
      if(this.locked) {
         if(this.icon != null) {
            this.lockIcon.position(this.icon.getMiddleX(), this.icon.getMiddleY(), 3);
            this.iconBadge.position(this.icon.getMiddleX(), this.icon.getMiddleY(), 3);
            this.iconBadge.paint(graphics);
         } else {
            this.lockIcon.position(this.frame.getMiddleX(), this.frame.getMiddleY(), 3);
         }

         this.lockIcon.paint(graphics);
      }

   }

   /**
    * Same setup as the default constructor, but with a caller-chosen size.
    */
   public SkillSlot(int width, int height) {
      this.setBounds(this.posX, this.posY, width, height, this.anchor);
      this.lockIcon = new TransformedImageItem(loadImage("lock.png", 5));
      ShapeWidget background = new ShapeWidget(this.width3, this.height3, 1711276032);
      this.frame = background;
      background.shape = 1;
   }

   /**
    * The selection and prop hooks do nothing; pressing is handled through pressed and
    * SkillSlotPanel.
    */
   @Override
   public void select(boolean selected) {}

   @Override
   public void choiceInit() {}

   @Override
   public boolean hasSelected() {
      return false;
   }

   @Override
   public Unit getProp() {
      return null;
   }

   @Override
   public void choiceClear() {}
}
