/*
 * Shows a modal asking whether to restore HP and MP at an NPC. The panel holds a title image,
 * Cancel and Confirm buttons, a stats footer with one cost panel per resource, and a money bar.
 * applyStats and applyMagicStats fill the two cost panels from server shorts. Confirm closes the
 * screen, registers a reply handler, and sends the NPC's role code. When the reply arrives, the
 * handler shows recovery effects and chat lines, refills units and unregisters itself.
 */
package ui.restore;

import app.chat.ChatMessage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.minimap.TeamHud;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import dialog.ui.DialogBox;
import game.battle2.BattleScene;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import game.battle4.ShowItem;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import netPack.NetReply;
import game.GameCanvas;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

public class RestoreDialog extends Widget {
   /**
    * Confirm compares this against the sum of both panels' cost fields.
    */
   public int maxCost;
   public SceneController host;
   /**
    * The panel does all drawing and input, and this widget only centres it and forwards events to
    * it.
    */
   public ItemPanel panel = new ItemPanel(this.loadImage("rect13.png", 5), 360);
   public TransformedImageItem titleText;
   public StatsPanel statsPanel;
   public MoneyBar moneyBar;
   public RoleSprite npcDialog;

   /**
    * source is kept as the NPC whose role code is sent on confirm and who speaks the
    * not-enough-money dialog.
    */
   public RestoreDialog(SceneController host, RoleSprite source) {
      this.titleText = new TransformedImageItem(this.loadImage("word_askrestore.png", 7));
      this.panel.sideButton = this.titleText;
      this.panel.addButton(new CancelAction());
      this.panel.addButton(new ConfirmAction());
      this.statsPanel = new StatsPanel();
      this.panel.footerWidget = this.statsPanel;
      this.moneyBar = new MoneyBar();
      this.panel.setInfoWidget(this.moneyBar);
      this.npcDialog = source;
      this.host = host;
   }

   /**
    * Reads three shorts in this order: current HP, max HP and full-restore cost. For example, 30,
    * 100 and 45 give labels "30", "100" and "70" to restore, plus a cost of 45. If a read fails,
    * the trace is printed and the labels keep their earlier text.
    */
   public void applyStats(PrefixedDataInput in) {
      try {
         short hp = in.readShort();
         short hpMax = in.readShort();
         short fullHpCost = in.readShort();
         this.statsPanel.strengthPanel.titleLabel.setText("体力");
         this.statsPanel.strengthPanel.setMaxLabel(hpMax);
         this.statsPanel.strengthPanel.valueLabel.setText("HP");
         this.statsPanel.strengthPanel.valueLabel2.setText(hp + "");
         this.statsPanel.strengthPanel.valueLabel3.setText(hpMax + "");
         this.statsPanel.strengthPanel.valueLabel4.setText((hpMax - hp) + "");
         this.statsPanel.strengthPanel.setCost(fullHpCost);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Mirrors applyStats for the magic panel with the same three-short layout. For instance, 5, 40
    * and 12 leave 35 to restore at cost 12.
    */
   public void applyMagicStats(PrefixedDataInput in) {
      try {
         short mp = in.readShort();
         short mpMax = in.readShort();
         short fullMpCost = in.readShort();
         this.statsPanel.magicPanel.titleLabel.setText("魔力");
         this.statsPanel.magicPanel.setMaxLabel(mpMax);
         this.statsPanel.magicPanel.valueLabel.setText("MP");
         this.statsPanel.magicPanel.valueLabel2.setText(mp + "");
         this.statsPanel.magicPanel.valueLabel3.setText(mpMax + "");
         this.statsPanel.magicPanel.valueLabel4.setText((mpMax - mp) + "");
         this.statsPanel.magicPanel.setCost(fullMpCost);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   @Override
   public void paint(BitmapGraphics g) {
      // The panel is re-centred on the screen every frame, so it follows screen size changes.
      this.panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      this.panel.paint(g);
   }

   @Override
   public void pointerPressed(int x, int y) {
      this.panel.pointerPressed(x, y);
   }

   @Override
   public void pointerReleased(int x, int y) {
      this.panel.pointerReleased(x, y);
   }

   @Override
   public void onLoaded() {
      this.panel.onLoaded();
   }

   public class CancelAction extends FrameButton {
      @Override
      public GameImage createIcon() {
         return loadImage("word_cancel.png", 7);
      }

      @Override
      public void action() {
         try {
            // Plays a sound, sends command -83, then pushes a null screen. Any exception is
            // printed and goes no further.
            SoundEffects.play((byte) 3, 1);
            GameMain.engineBridge.sendCommand((byte) -83);
            ScreenManager.pushScreen(null);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   public class ConfirmAction extends FrameButton {
      @Override
      public GameImage createIcon() {
         return loadImage("word_confirm.png", 7);
      }

      @Override
      public void action() {
         SoundEffects.play((byte) 4, 1);
         // The dialog screen is dismissed first, so the request and any warning run with it
         // already gone.
         ScreenManager.pushScreen(null);

         try {
            UiHelper.showLoading();
            NetReply reply = new RestoreReplyHandler();
            // The handler is registered under the reply key before the packet goes out, so a fast
            // reply still finds it.
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PrefixedDataOutput out = new PrefixedDataOutput(bos);
            // The payload is just the NPC's role code as one int.
            out.writeInt(RestoreDialog.this.npcDialog.roleCode);
            byte[] data = bos.toByteArray();
            bos.close();
            out.close();
            GameMain.engineBridge.sendPacket((byte) -91, data);
         } catch (Exception e) {
            e.printStackTrace();
         }

         StatsPanel sp = RestoreDialog.this.statsPanel;
         // For example, costs of 40 and 30 against a maxCost of 60 give 70 > 60, which triggers
         // the warning dialog and the chat notice.
         if (sp.strengthPanel.cost + sp.magicPanel.cost > RestoreDialog.this.maxCost) {
            DialogBox dialog = new DialogBox("您身上带的金钱有点不够！", RestoreDialog.this.npcDialog);
            RestoreDialog.this.host.addDialog(dialog);
            RoleSprite npc = RestoreDialog.this.npcDialog;
            // Any dialog the NPC already shows is ended before the new one replaces it.
            if (npc.npcDialog != null) {
               npc.npcDialog.willend();
            }

            npc.npcDialog = dialog;
            ChatMessage message = new ChatMessage(128, RestoreDialog.this.npcDialog.name, "¤ffffff您的金钱不足！");
            message.addValue(RestoreDialog.this.npcDialog.roleCode);
            TeamHud.sharedBadge.addChatMessage(message);
         }
      }
   }

   /**
    * Handles reply key "165". Its layout is a UTF name, an HP delta short, an MP delta short, and
    * a trailing UTF string.
    */
   public class RestoreReplyHandler implements NetReply {
      @Override
      public String getKey() {
         return String.valueOf(165);
      }

      @Override
      public void readData(ByteArrayInputStream bais) {
         try {
            // The loading indicator is closed before parsing, so it goes away even when a read
            // throws.
            UiHelper.closeLoading();
            DataInputStream in = new PrefixedDataInput(bais);
            String selfName = in.readUTF();
            short deltaHp = in.readShort();
            short deltaMp = in.readShort();
            new StringBuffer().append(selfName + " ");
            ShowItem hpEffect = null;
            // A negative delta skips that section entirely. Zero still posts the chat line but
            // shows no floating effect. Positive does both.
            if (deltaHp >= 0) {
               if (deltaHp > 0) {
                  hpEffect = new ShowItem(battle2.BattleScene.gameData, "4.png", 2, "生命恢复" + deltaHp, battle2.BattleScene.gameData.drawX, battle2.BattleScene.gameData.drawY, 0);
                  hpEffect.offsetY = (byte) -55;
                  RestoreDialog.this.host.addEffect(hpEffect);
               }

               ChatMessage message = new ChatMessage(64, "", "¤ffffff生命恢复 ¤009900" + battle2.BattleScene.gameData.name + " ¤ffffff生命¤FF4500+" + deltaHp);
               TeamHud.sharedBadge.addMessageIfText(message);
               BattleScene env = battle2.BattleScene.gameData;
               // When the scene has units, each unit whose roleCode differs from the scene's
               // roleCode has hp set to its hpMax.
               if (env.units != null) {
                  Enumeration units = env.units.elements();

                  while (units.hasMoreElements()) {
                     RoleSprite unit = (RoleSprite)units.nextElement();
                     if (unit.roleCode != env.roleCode) {
                        unit.hp = unit.hpMax;
                     }
                  }
               }
            }

            if (deltaMp >= 0) {
               if (deltaMp > 0) {
                  ShowItem mpEffect = new ShowItem(battle2.BattleScene.gameData, "8.png", 2, "魔力恢复" + deltaMp, battle2.BattleScene.gameData.drawX, battle2.BattleScene.gameData.drawY, 0);
                  mpEffect.offsetY = (byte) -55;
                  // This links the MP effect to the HP effect, which stays null when no HP effect
                  // was created.
                  mpEffect.parent = hpEffect;
                  RestoreDialog.this.host.addEffect(mpEffect);
               }

               ChatMessage message = new ChatMessage(64, "", "¤ffffff魔力恢复 ¤009900" + battle2.BattleScene.gameData.name + " ¤ffffff魔力¤3399FF+" + deltaMp);
               TeamHud.sharedBadge.addMessageIfText(message);
               BattleScene env = battle2.BattleScene.gameData;
               if (env.units != null) {
                  Enumeration units = env.units.elements();

                  while (units.hasMoreElements()) {
                     RoleSprite unit = (RoleSprite)units.nextElement();
                     if (unit.roleCode != env.roleCode) {
                        unit.mp = unit.mpMax;
                     }
                  }
               }
            }

            // The trailing string is read and discarded, then command -83 is sent.
            in.readUTF();
            GameMain.engineBridge.sendCommand((byte) -83);
         } catch (Exception e) {
            e.printStackTrace();
         }

         // This sits outside the try, so the handler is unregistered even when parsing fails.
         GameMain.engineBridge.handlers.remove(String.valueOf(165));
      }
   }
}
