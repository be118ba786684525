/*
 * Stacks two restore cost panels, one for strength and one for magic. The first is pinned to the
 * top edge and the second to the bottom edge, and onLoaded is forwarded to both.
 */
package ui.restore;

import app.graphics.BitmapGraphics;
import ui.frame.Widget;

public class StatsPanel extends Widget {
   public RestoreCostPanel strengthPanel = new RestoreCostPanel();
   public RestoreCostPanel magicPanel;

   public StatsPanel() {
      this.magicPanel = new RestoreCostPanel();
      // The height is both panel heights plus a 25-pixel gap. With two 70-high panels that gives
      // 165.
      this.setBounds(this.posX, this.posY, this.strengthPanel.width3, this.strengthPanel.height3 + this.magicPanel.height3 + 25, this.anchor);
   }

   @Override
   public void onLoaded() {
      this.strengthPanel.onLoaded();
      this.magicPanel.onLoaded();
   }

   @Override
   public void paint(BitmapGraphics g) {
      this.strengthPanel.position(this.getLeft(), this.getTop(), 20);
      this.strengthPanel.paint(g);
      // Anchoring the magic panel to the bottom edge leaves exactly that 25-pixel gap.
      this.magicPanel.position(this.getLeft(), this.getBottom(), 36);
      this.magicPanel.paint(g);
   }
}
