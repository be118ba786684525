/*
 * Draws one player-list row as five columns: a number icon, the name, the guild, a rich-text
 * badge, and an online or offline word. Each item sits at getLeft() plus its offset from the
 * inherited columns array, and all are aligned on the row's vertical middle.
 */
package ui.playerlist;

import app.digits.DecimalNumber;
import game.ui.RichText;
import app.graphics.BitmapGraphics;
import game.GameCanvas;

public class BadgePlayerRow extends PlayerRowBase {
   public DecimalNumber icon;
   public String name;
   public String guild;
   public boolean online;
   public RichText badge;

   public BadgePlayerRow(int width, int height) {
      super(width, height);
   }

   @Override
   public void paint(BitmapGraphics g) {
      // Rows without exactly five offsets draw nothing. With five offsets, icon and badge must
      // already be set, because both are dereferenced.
      if (this.columns != null && this.columns.length == 5) {
         g.setFont(this.font);
         // Online rows use white, offline rows light grey.
         g.setColor(this.online ? 0xFFFFFF : 0xC0C0C0);
         this.icon.position(this.getLeft() + this.columns[0], this.getMiddleY(), 3);
         this.icon.paint(g);
         // The text top sits half a font height above the middle. For example, a middle of 40 and
         // a font height of 18 give y 31.
         g.drawString(this.name, this.getLeft() + this.columns[1], this.getMiddleY() - (this.font.height >> 1), 17);
         g.drawString(this.guild, this.getLeft() + this.columns[2], this.getMiddleY() - (this.font.height >> 1), 17);
         this.badge.position(this.getLeft() + this.columns[3], this.getMiddleY(), 3);
         this.badge.paint(g);
         g.drawString(this.online ? "在线" : "离线", this.getLeft() + this.columns[4], this.getMiddleY() - (this.font.height >> 1), 17);
         // This resets the shared font so later painters do not inherit the row font.
         g.setFont(GameCanvas.font);
      }
   }
}
