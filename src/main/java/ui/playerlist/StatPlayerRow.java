package ui.playerlist;

import app.digits.DecimalNumber;
import app.graphics.BitmapGraphics;
import game.GameCanvas;

public class StatPlayerRow extends PlayerRowBase {
   /** 末列显示的文本。 */
   public String title;

   /** 角色图标。 */
   public DecimalNumber icon;

   /** 角色名称文本。 */
   public String name;

   /** 第三列显示的数值。 */
   public int strength;

   /** 第四列显示的数值。 */
   public int agility;

   /**
    * 创建玩家行组件。
    *
    * @param width 行区域宽度
    * @param height 行区域高度
    */
   public StatPlayerRow(int width, int height) {
      super(width, height);
   }

   /**
    * 绘制一行：图标、名称、两项数值与末列文本。
    *
    * @param g 图形上下文
    */
   @Override
   public void paint(BitmapGraphics g) {
      // Nothing is drawn unless columns has exactly five offsets. Icon, name and title must then
      // be non-null.
      if (this.columns != null && this.columns.length == 5) {
         g.setFont(this.font);
         // Always white; unlike the other rows, there is no online or offline state to grey out.
         g.setColor(0xFFFFFF);
         this.icon.position(this.getLeft() + this.columns[0], this.getMiddleY(), 3);
         this.icon.paint(g);
         // Each text is moved up by half of font.height from the row middle, with the same anchor 17
         // used by every string in the row.
         g.drawString(this.name, this.getLeft() + this.columns[1], this.getMiddleY() - (this.font.height >> 1), 17);
         g.drawString(String.valueOf(this.strength), this.getLeft() + this.columns[2], this.getMiddleY() - (this.font.height >> 1), 17);
         g.drawString(String.valueOf(this.agility), this.getLeft() + this.columns[3], this.getMiddleY() - (this.font.height >> 1), 17);
         g.drawString(this.title, this.getLeft() + this.columns[4], this.getMiddleY() - (this.font.height >> 1), 17);
         // Restores the shared canvas font for later widgets.
         g.setFont(GameCanvas.font);
      }
   }
}
