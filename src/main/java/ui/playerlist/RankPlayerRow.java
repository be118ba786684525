/*
 * Paints a player-list row with a number icon, name, guild, rank and an online or offline word.
 * Each appears at getLeft() plus its entry in the inherited five-entry columns array.
 */
package ui.playerlist;

import app.digits.DecimalNumber;
import app.graphics.BitmapGraphics;
import game.GameCanvas;

public class RankPlayerRow extends PlayerRowBase {
   public DecimalNumber icon;
   public String name;
   public String guild;
   public int rank;
   public boolean online;

   public RankPlayerRow(int width, int height) {
      super(width, height);
   }

   @Override
   public void paint(BitmapGraphics g) {
      // Without exactly five offsets nothing is painted. With them, icon is required to be
      // non-null.
      if (this.columns != null && this.columns.length == 5) {
         g.setFont(this.font);
         // Online players are drawn in white, offline ones in light grey.
         g.setColor(this.online ? 0xFFFFFF : 0xC0C0C0);
         this.icon.position(this.getLeft() + this.columns[0], this.getMiddleY(), 3);
         this.icon.paint(g);
         g.drawString(this.name, this.getLeft() + this.columns[1], this.getMiddleY() - (this.font.height >> 1), 17);
         g.drawString(this.guild, this.getLeft() + this.columns[2], this.getMiddleY() - (this.font.height >> 1), 17);
         // The rank is written as a decimal string, so a rank of 12 shows "12".
         g.drawString(String.valueOf(this.rank), this.getLeft() + this.columns[3], this.getMiddleY() - (this.font.height >> 1), 17);
         g.drawString(this.online ? "在线" : "离线", this.getLeft() + this.columns[4], this.getMiddleY() - (this.font.height >> 1), 17);
         // Restores the canvas default font for subsequent drawing.
         g.setFont(GameCanvas.font);
      }
   }
}
