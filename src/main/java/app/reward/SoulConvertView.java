/*
 * Shows a dimmed popup for one mercenary. It holds a RepairInfoPanel, an optional soul-conversion
 * button and up to three progress tips. The constructor builds those tips from how far repairPrice
 * is from the next multiple of 10, 20 and 100, and from handledNum. The soul button pushes a
 * confirmation screen. On confirm, that screen registers a reply handler keyed "96" and sends
 * packet 96 with the hero's id. The handler then shows the reward or an error tip and closes the
 * loading indicator. A press outside the popup marks it dismissed, and the following release
 * removes it.
 */
package app.reward;

import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.screen.PanelScreen;
import app.util.TextUtil;
import battle2.BattleScene;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import game.data.PropTable;
import game.data.RankInfo;
import game.effect2.TipManager;
import game.mail.PlayerStats;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import netPack.NetReply;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SoulConvertView extends Screen2 {
   public RepairInfoPanel heroPanel;
   public Vector<RichText> tips;
   public SoulConvertView.SoulButton soulButton;
   /**
    * Set by a press that hits neither the soul button nor the panel. After that, a release not on
    * an armed soul button removes the screen.
    */
   public boolean dismissed;
   public PlayerStats heroView;

   public SoulConvertView(PlayerStats ps, int handledNum, int repairPrice, String priest) {
      this.heroView = ps;
      this.heroPanel = new RepairInfoPanel(this.heroView);
      this.tips = new Vector();

      // The button appears only when RankInfo has no title for the hero's maxHp value and the game
      // level is above 2.
      if (!RankInfo.getInstance().hasTitle(this.heroView.maxHp) && BattleScene.gameData.level > 2) {
         this.soulButton = this.new SoulButton();
      }

      // For example, repairPrice 23 gives remain 3, so the tip says 7 more. An exact multiple of
      // 10 produces no tip. When handledNum is neither 1 nor 2, the tip is still added but has no
      // priest label or reward text.
      int remain = repairPrice % 10;
      if (remain != 0) {
         StringBuffer buf = TextUtil.concatToBuffer("再使用", "¤FFFFFF");
         buf.append(10 - remain);
         buf.append("¤FFFF00");
         buf.append("枚");
         if (handledNum == 1) {
            buf.append("¤FFFFFF");
            buf.append("[" + priest + "]");
            TextUtil.appendFour(buf, "¤FFFF00", "大概率获得", "¤1E90FF", "首领及以上");
            buf.append("¤FFFF00");
         } else if (handledNum == 2) {
            buf.append("¤1E90FF");
            buf.append("[" + priest + "]");
            TextUtil.appendFour(buf, "¤FFFF00", "必定获得", "¤A020F0", "神及以上");
            buf.append("¤FFFF00");
         }

         buf.append("级别的佣兵一名");
         RichText tip = new RichText(UiHelper.font12Plain, buf.toString());
         tip.baseColor = 16776960;
         this.tips.add(tip);
      }

      // This second tip is added only when handledNum is 2. With repairPrice 23, remain is 3, so
      // the tip says 17 more.
      remain = repairPrice % 20;
      if (remain != 0) {
         if (handledNum == 2) {
            StringBuffer buf = TextUtil.concatToBuffer("再使用", "¤FFFFFF");
            buf.append(20 - remain);
            buf.append("¤FFFF00");
            buf.append("枚");
            buf.append("¤1E90FF");
            buf.append("[" + priest + "]");
            buf.append("¤FFFF00");
            TextUtil.appendFour(buf, "必定获得", "¤A39480", "神王级", "¤FFFF00");
            buf.append("的佣兵一名");
            RichText tip = new RichText(UiHelper.font12Plain, buf.toString());
            tip.baseColor = 16776960;
            this.tips.add(tip);
         }
      }

      // This third tip also requires handledNum 2. With repairPrice 23, remain is 23, so the tip
      // says 77 more.
      remain = repairPrice % 100;
      if (remain != 0 && handledNum == 2) {
         StringBuffer buf = TextUtil.concatToBuffer("再使用", "¤FFFFFF");
         buf.append(100 - remain);
         buf.append("¤FFFF00");
         buf.append("枚");
         buf.append("¤1E90FF");
         buf.append("[" + priest + "]");
         buf.append("¤FFFF00");
         TextUtil.appendFour(buf, "必定获得", "¤A55134", "幻神级", "¤FFFF00");
         buf.append("的佣兵一名");
         RichText tip = new RichText(UiHelper.font12Plain, buf.toString());
         tip.baseColor = 16776960;
         this.tips.add(tip);
      }
   }

   @Override
   public void onPointerPressed(int x, int y) {
      // The soul button is tested before the panel, so a press on it never reaches the panel.
      if (this.soulButton != null && this.soulButton.contains(x, y)) {
         this.soulButton.pressed = true;
      } else if (this.heroPanel.contains(x, y)) {
    	  this.heroPanel.pointerPressed(x, y);
      } else {
         this.dismissed = true;
      }
   }

   @Override
   public void onPointerReleased(int x, int y) {
      // A release removes the screen unless it fires an armed soul button or lands in the panel of
      // a popup that has not been dismissed. A release on the soul button without an earlier press
      // on it also removes the screen.
      if (this.soulButton != null && this.soulButton.pressed && this.soulButton.contains(x, y)) {
         this.soulButton.action();
      } else if (!this.dismissed && this.heroPanel.contains(x, y)) {
    	  this.heroPanel.pointerReleased(x, y);
      } else {
         ScreenManager.removeScreen(this);
      }

      // Cleared after every release, so a press that ended elsewhere cannot fire the button later.
      if (this.soulButton != null) {
    	  this.soulButton.pressed = false;
      }
   }

   @Override
   public void onPaint(BitmapGraphics g) {
      UiHelper.drawDimBackground(g);
      this.heroPanel.position(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
      this.heroPanel.paint(g);
      if (this.soulButton != null) {
         if (this.soulButton.pressed) {
            // While pressed, the button is offset 1 pixel right and down from its usual spot.
            this.soulButton.position(this.heroPanel.getMiddleX() + 81, this.heroPanel.getMiddleY() + 1, 20);
         } else {
            this.soulButton.position(this.heroPanel.getMiddleX() + 80, this.heroPanel.getMiddleY(), 20);
         }

         this.soulButton.paint(g);
      }

      if (!this.tips.isEmpty()) {
         // Tips stack upward from the panel bottom, newest last at the bottom. With 3 tips, the
         // third sits at bottom-16, the second at bottom-30 and the first at bottom-44. A lone tip
         // sits at bottom-24.
         if (this.tips.size() > 1) {
            for(int i = 0; i < this.tips.size(); ++i) {
               RichText tip = (RichText)this.tips.elementAt(this.tips.size() - i - 1);
               tip.position(this.heroPanel.getMiddleX(), this.heroPanel.getBottom() - 16 - i * 14, 33);
               tip.paint(g);
            }
         } else {
            RichText tip = (RichText)this.tips.firstElement();
            tip.position(this.heroPanel.getMiddleX(), this.heroPanel.getBottom() - 24, 33);
            tip.paint(g);
         }
      }
   }

   public class SoulButton extends ActionButton {
      public TransformedImageItem icon = new TransformedImageItem(this.loadImage("btn_soul.png", 5));

      public SoulButton() {
         this.setBounds(this.posX, this.posY, this.icon.width3, this.icon.height3, this.anchor);
      }

      @Override
      public void action() {
    	 PlayerStats heroView = SoulConvertView.this.heroView;
    	  
    	 // maxHp is passed as the id used for the RankInfo lookups, the same value checked when
    	 // deciding whether to show the button.
    	 ScreenManager.pushScreen(new ConvertConfirm(heroView.maxHp, heroView.name)); 
      }

      @Override
      public void paint(BitmapGraphics g) {
         if (this.pressed) {
            this.icon.position(this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
         } else {
            this.icon.position(this.getMiddleX(), this.getMiddleY(), 3);
         }

         this.icon.paint(g);
      }

      public class ConvertConfirm extends PanelScreen {
         public int heroId;
         public String heroName;

         public ConvertConfirm(int heroId, String heroName) {
            this.heroId = heroId;
            this.heroName = heroName;
            this.layoutFirstAt(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
         }

         @Override
         public String getMessage() {
            StringBuffer buf = TextUtil.concatToBuffer("是否将该佣兵转化为", "¤FFFF00");
            buf.append(this.heroName + "之魂");
            String rank = RankInfo.getInstance().getTitle(this.heroId);
            // The rank warning is appended only when the hero has a title, using that title's
            // colour.
            if (RankInfo.getInstance().hasTitle(this.heroId)) {
               buf.append('$');
               buf.append("该佣兵为");
               buf.append("¤" + RankInfo.getInstance().getHexColor(this.heroId));
               buf.append(rank + "级");
               buf.append("¤ffffff");
               buf.append("佣兵，是否继续？");
            }

            return buf.toString();
         }

         @Override
         public void cancel() {
            ScreenManager.removeScreen(this);
         }

         @Override
         public void confirm() {
            UiHelper.showLoading();
            ByteArrayOutputStream bo = null;
            DataOutputStream oo = null;

            try {
               UiHelper.showLoading();
               // The handler is put in the handler map before the packet is sent, so it is already
               // registered when the reply is read.
               NetReply handler = this.new ConvertResultHandler();
               GameMain.engineBridge.handlers.put(handler.getKey(), handler);
               bo = new ByteArrayOutputStream();
               oo = new PrefixedDataOutput(bo);
               // The payload is two bytes of 1 followed by the hero's id as an int.
               oo.writeByte(1);
               oo.writeByte(1);
               oo.writeInt(SoulConvertView.this.heroView.id);
               byte[] bos = null;

               try {
                  bos = bo.toByteArray();
                  GameMain.engineBridge.sendPacket((byte)96, bos);
                  bo.close();
                  oo.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            } catch (IOException e) {
               e.printStackTrace();
            }

            // The confirmation closes right after sending, whether or not writing succeeded. The
            // popup stays until the reply decides.
            ScreenManager.removeScreen(this);
         }

         public class ConvertResultHandler implements NetReply {
            @Override
            public String getKey() {
               // Must match the packet id sent in confirm.
               return String.valueOf(96);
            }

            @Override
            public void readData(ByteArrayInputStream bi) {
               try {
                  DataInputStream di = new PrefixedDataInput(bi);
                  // leading byte of the reply is not used
                  di.readByte();
                  byte retCode = di.readByte();
                  switch(retCode) {
                     case 0:
                        // A success whose flag byte is not 1 shows nothing and leaves the popup
                        // open.
                        boolean isLucky = di.readByte() == 1;
                        if (isLucky) {
                           byte type = di.readByte();
                           // The mask maps the signed byte into 0 to 255, so a byte of -1 becomes
                           // index 255.
                           int index = di.readByte() & 255;
                           int count = di.readInt();
                           Unit item = PropTable.getInstance().getPropInfo(type, index);
                           // The received count is stored on the looked-up item before the popup
                           // closes and the reward is shown.
                           item.xpValue = count;
                           ScreenManager.removeScreen(SoulConvertView.this);
                           TipManager.getInstance().showReward(item);
                        }
                        break;
                     case 1:
                     case 2:
                     case 3:
                     case 4:
                     case 5:
                     case 6:
                     // Codes 1 to 6, and any code not listed, show the generic failure tip and
                     // keep the popup open.
                     default:
                        TipManager.getInstance().showTip(null, "操作失败");
                        break;
                     case 7:
                        TipManager.getInstance().showTip(null, "特权权限不足，无法使用该功能");
                        break;
                     case 8:
                        TipManager.getInstance().showTip(null, "该佣兵不可执行此项操作");
                        break;
                     // Code 9 closes the popup as well as showing the tip, unlike codes 7 and 8.
                     case 9:
                        ScreenManager.removeScreen(SoulConvertView.this);
                        TipManager.getInstance().showTip(null, "很遗憾，转化失败，祝您下次好运！");
                        break;
                  }

                  // Skipped when a read throws, because control jumps straight to the catch.
                  di.close();
               } catch (Exception e) {
                  e.printStackTrace();
               }

               // Runs even after a read error, so the loading indicator set in confirm is always
               // closed once a reply arrives.
               UiHelper.closeLoading();
            }
         }
      }
   }
}
