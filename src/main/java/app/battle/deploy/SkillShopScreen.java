/*
 * Lists the player's skill slots and lets them view, unlock or delete skills and unlock more
 * slots, all through requests sent on GameMain.engineBridge. Each request registers a NetReply
 * under the shared key "219" before sending, and the reply unregisters itself first when it runs.
 * A full reload is started by assigning a new loadingOverlay and a new SkillListReply. onPaint
 * then checks the reply's loaded flag each frame, rebuilds the slots once it is set, and clears
 * the overlay, which also re-enables input. Unlocking a skill updates only its own slot through
 * SkillSlotPanel.refreshSkill.
 */
package app.battle.deploy;

import HD.connect.EventConnect;

import app.loading.GameMain;
import app.net.SocketClient;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.prop.ui.ItemPanel;
import app.reward.InsufficientFundsScreen;
import app.screen.PanelScreen;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.Widget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

public class SkillShopScreen extends Screen2 {

   public ItemPanel canvas;
   public SkillShopScreen.SkillSlotPanel skillList;
   public RichText hintLabel;
   /**
    * Non-null while a list request is pending: it is painted as a loading animation and makes
    * every pointer handler ignore input.
    */
   public LoadingAnimation loadingOverlay;
   /**
    * The list request whose result onPaint is waiting for; it is replaced whenever a reload is
    * needed.
    */
   public SkillShopScreen.SkillListReply listReply;


   public SkillShopScreen() {
      this.canvas = new ItemPanel(808, 420);
      ItemPanel panel = this.canvas;
      // canvas must be assigned before this point, because the SkillSlotPanel constructor reads
      // canvas.width3 and canvas.height3 for its size.
      SkillSlotPanel slotPanel = new SkillShopScreen.SkillSlotPanel();
      this.skillList = slotPanel;
      panel.footerWidget = slotPanel;
      // Closing the panel swaps this screen for the expedition scene.
      this.canvas.setEventConnect(new EventConnect() {
         @Override
         public void action() {
            ScreenManager.removeScreen(SkillShopScreen.this);
            ScreenManager.pushScreen(new ExpeditionScene());
         }
      });
      RichText title = new RichText(UiHelper.font28Style3, "● 特技一览表");
      title.baseColor = 16777215;
      this.canvas.sideButton = title;
      this.hintLabel = new RichText(UiHelper.font14Plain, "小贴士：长按图标可删除特技");
      this.hintLabel.baseColor = 16776960;
      this.loadingOverlay = new LoadingAnimation();
      // Constructing the reply registers it and sends the list request at once, so loading starts
      // when the screen is created.
      this.listReply = this.new SkillListReply();
   }

   @Override
   public void onPaint(BitmapGraphics graphics) {
      UiHelper.drawDimBackground(graphics);
      this.canvas.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      this.canvas.paint(graphics);
      this.hintLabel.position(this.canvas.headerBar.getRight() - 240, this.canvas.headerBar.getMiddleY() + 8, 10);
      this.hintLabel.paint(graphics);
      int slotIndex;
      int skillIndex;
      // once the skill list has arrived, rebuild the slots and drop the loading overlay
      if(this.loadingOverlay != null) {
         SkillShopScreen.SkillListReply reply = this.listReply;
         // loaded is also set when sending fails or parsing throws. The overlay is therefore
         // dropped in those cases too, and with a slot count of 0 the panel stays empty and shows
         // its loading label.
         if(reply.loaded) {
            SkillShopScreen.SkillSlotPanel panel = this.skillList;
            panel.slots.removeAllElements();
            SkillSlot[] newSlots = new SkillSlot[reply.slotCount];

            // Slots below unlockedCount start unlocked: with slotCount 5 and unlockedCount 3,
            // slots 0 to 2 are open and slots 3 and 4 are locked. Binding a skill later overwrites
            // this flag.
            for(slotIndex = 0; slotIndex < newSlots.length; ++slotIndex) {
               newSlots[slotIndex] = new SkillSlot();
               if(slotIndex < reply.unlockedCount) {
                  newSlots[slotIndex].locked = false;
               } else {
                  newSlots[slotIndex].locked = true;
               }

               panel.slots.add(newSlots[slotIndex]);
            }

            // Skills fill slots from index 0 in list order, so the reply must not list more skills
            // than slotCount.
            for(skillIndex = 0; skillIndex < reply.skills.size(); ++skillIndex) {
               SkillData data = (SkillData)reply.skills.elementAt(skillIndex);
               newSlots[skillIndex].bind(data);
            }

            // Clearing the overlay stops this rebuild from running again until a new reload
            // assigns a fresh overlay and reply.
            this.loadingOverlay = null;
         }
      }

      if(this.loadingOverlay != null) {
         this.loadingOverlay.paint(graphics);
      }

   }

   @Override
   public void onPointerPressed(int x, int y) {
      // Input is dropped while the list loads, so no slot can be tapped while the slots are being
      // rebuilt.
      if(this.loadingOverlay == null) {
         this.canvas.pointerPressed(x, y);
      }
   }

   @Override
   public void onPointerReleased(int x, int y) {
      if(this.loadingOverlay == null) {
         this.canvas.pointerReleased(x, y);
      }
   }

   @Override
   public void onPointerDragged(int x, int y) {
      if(this.loadingOverlay == null) {
         this.canvas.pointerDragged(x, y);
      }
   }

   /**
    * Asks to confirm deleting a skill; SkillSlotPanel pushes it after a long press. On success it
    * reloads the whole list rather than editing slots in place.
    */
   public class DeleteSkillDialog extends PanelScreen {

      public SkillData skill;


      public DeleteSkillDialog(SkillData skill) {
         this.skill = skill;
         super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }

      @Override
      public void cancel() {
         ScreenManager.removeScreen(this);
      }

      @Override
      public void confirm() {
         // The dialog is removed before anything is sent, so it closes even if building the packet
         // fails.
         ScreenManager.removeScreen(this);

         try {
            UiHelper.showLoading();
            SocketClient client = GameMain.engineBridge;
            SkillShopScreen.DeleteSkillDialog.DeleteSkillReply reply = this.new DeleteSkillReply();
            // The handler is registered before sending so that the answer finds it. The key 219 is
            // the unsigned value of the byte -37 used as the packet type.
            client.handlers.put(reply.getKey(), reply);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(bytes);
            // Sub-command 16 followed by the skill's id. The other requests in this file use 12,
            // 13, 14 and 15 under the same packet type.
            out.writeByte(16);
            out.writeLong(this.skill.skillId);

            try {
               byte[] packet = bytes.toByteArray();
               GameMain.engineBridge.sendPacket((byte)-37, packet);
               bytes.close();
               out.close();
            } catch (IOException e) {
               e.printStackTrace();
               GameMain.engineBridge.handlers.remove(String.valueOf(219));
               UiHelper.closeLoading();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      public String getMessage() {
         StringBuffer message = new StringBuffer();
         // Only kind 0 skills are named in the prompt; every other kind gets a generic sentence.
         if(this.skill.kind == 0) {
            message.append("删除『");
            message.append("¤ffff00");
            message.append(this.skill.name);
            message.append("¤ffffff");
            message.append("』，确定吗？");
         } else {
            message.append("删除该特技，确定吗？");
         }

         return message.toString();
      }

      public class DeleteSkillReply implements NetReply {

         public DeleteSkillReply() {}

         @Override
         public String getKey() {
            return String.valueOf(219);
         }

         @Override
         public void readData(ByteArrayInputStream stream) {
            // Unregistering first means this handler runs for one response only.
            GameMain.engineBridge.handlers.remove(String.valueOf(219));

            try {
               DataInputStream in = new PrefixedDataInput(stream);
               // The first byte is skipped and the second is the result: 0 reloads the list, 1
               // shows a failure tip, and any other value shows nothing.
               in.readByte();
               byte result = in.readByte();
               if(result != 0) {
                  if(result == 1) {
                     TipManager.getInstance().showTip(null, "删除失败");
                  }
               } else {
                  SkillShopScreen screen = SkillShopScreen.this;
                  screen.loadingOverlay = new LoadingAnimation();
                  screen.listReply = screen.new SkillListReply();
               }

               in.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

            // The loading indicator is closed on every path, including after a parse error.
            UiHelper.closeLoading();
         }
      }
   }

   /**
    * Asks to confirm unlocking a skill of nonzero kind. On success it replaces only that skill's
    * slot with the record the server returns.
    */
   public class UnlockSkillDialog extends PanelScreen {

      public SkillData skill;


      public UnlockSkillDialog(SkillData skill) {
         this.skill = skill;
         super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }

      @Override
      public void cancel() {
         ScreenManager.removeScreen(this);
      }

      @Override
      public void confirm() {
         ScreenManager.removeScreen(this);

         try {
            UiHelper.showLoading();
            SocketClient client = GameMain.engineBridge;
            SkillShopScreen.UnlockSkillDialog.UnlockSkillReply reply = this.new UnlockSkillReply();
            client.handlers.put(reply.getKey(), reply);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(bytes);
            // Sub-command 12 followed by the skill's id.
            out.writeByte(12);
            out.writeLong(this.skill.skillId);

            try {
               byte[] packet = bytes.toByteArray();
               GameMain.engineBridge.sendPacket((byte)-37, packet);
               bytes.close();
               out.close();
            } catch (IOException e) {
               e.printStackTrace();
               GameMain.engineBridge.handlers.remove(String.valueOf(219));
               UiHelper.closeLoading();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      public String getMessage() {
         return "¤ffffff解锁该项需消耗『¤FFE384圣光之石¤ffffff』¤00ff001¤ffffff个，确定这么做吗？";
      }

      public class UnlockSkillReply implements NetReply {

         public UnlockSkillReply() {}

         @Override
         public String getKey() {
            return String.valueOf(219);
         }

         @Override
         public void readData(ByteArrayInputStream stream) {
            GameMain.engineBridge.handlers.remove(String.valueOf(219));

            try {
               DataInputStream in = new PrefixedDataInput(stream);
               in.readByte();
               byte result = in.readByte();
               // Result 0 means success, 12 means the skill does not exist and 13 means too few
               // stones; other values stay silent.
               if(result != 0) {
                  if(result != 12) {
                     if(result == 13) {
                        TipManager.getInstance().showTip(null, "您的¤FFE384『圣光之石¤ffffff』不足");
                     }
                  } else {
                     TipManager.getInstance().showTip(null, "该特技不存在");
                  }
               } else {
                  SoundEffects.play((byte)6, 1);
                  // The record uses the same field order as the list entries in SkillListReply,
                  // including the long that is read and discarded.
                  SkillData unlocked = new SkillData();
                  unlocked.skillId = in.readLong();
                  unlocked.name = in.readUTF();
                  in.readLong();
                  unlocked.iconCode = in.readShort();
                  unlocked.kind = in.readByte();
                  unlocked.available = in.readBoolean();
                  unlocked.loadAssets();
                  // refreshSkill swaps in a new slot for the matching id, so the rest of the list
                  // keeps its state and no reload overlay appears.
                  SkillShopScreen.this.skillList.refreshSkill(unlocked);
               }

               in.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

            UiHelper.closeLoading();
         }
      }
   }

   /**
    * Handles unlocking a slot in two rounds. Constructing it sends a price query (sub-command 14),
    * and the reply pushes this same object as the dialog once the prices are known. confirm then
    * sends the unlock itself (sub-command 15), handled by the same reply class.
    */
   public class UnlockSlotDialog extends PanelScreen {

      public int slotIndex;
      /**
       * goldPrice and gemPrice are filled in by the price reply; a price of 0 leaves that part out
       * of the message.
       */
      public int goldPrice;
      public int gemPrice;


      /**
       * The caller shows the loading indicator before constructing this, and the reply closes it.
       * The object is pushed only by the reply, never here.
       */
      public UnlockSlotDialog(int slotIndex) {
         this.slotIndex = slotIndex;

         // ask the server for the slot's unlock price; the dialog is shown when it answers
         try {
            SocketClient client = GameMain.engineBridge;
            SkillShopScreen.UnlockSlotDialog.UnlockSlotReply reply = this.new UnlockSlotReply();
            client.handlers.put(reply.getKey(), reply);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(bytes);
            out.writeByte(14);
            out.writeInt(slotIndex);

            try {
               byte[] packet = bytes.toByteArray();
               GameMain.engineBridge.sendPacket((byte)-37, packet);
               bytes.close();
               out.close();
            } catch (IOException e) {
               e.printStackTrace();
               GameMain.engineBridge.handlers.remove(String.valueOf(219));
               UiHelper.closeLoading();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      public void cancel() {
         ScreenManager.removeScreen(this);
      }

      @Override
      public void confirm() {
         // The loading indicator is shown after the dialog is removed, and the reply closes it
         // again.
         ScreenManager.removeScreen(this);
         UiHelper.showLoading();

         try {
            SocketClient client = GameMain.engineBridge;
            SkillShopScreen.UnlockSlotDialog.UnlockSlotReply reply = this.new UnlockSlotReply();
            client.handlers.put(reply.getKey(), reply);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(bytes);
            out.writeByte(15);
            out.writeInt(this.slotIndex);

            try {
               byte[] packet = bytes.toByteArray();
               GameMain.engineBridge.sendPacket((byte)-37, packet);
               bytes.close();
               out.close();
            } catch (IOException e) {
               e.printStackTrace();
               GameMain.engineBridge.handlers.remove(String.valueOf(219));
               UiHelper.closeLoading();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      public String getMessage() {
         StringBuffer message = new StringBuffer();
         // slotIndex is 0-based and is shown 1-based: index 2 reads "解锁位置：3".
         message.append(TextUtil.newBuilderFrom("解锁位置：").append(this.slotIndex + 1).toString());
         message.append('$');
         message.append("价格：");
         // The separator is appended only after the gold part, so a gem-only price has no leading
         // separator.
         if(this.goldPrice > 0) {
            message.append("¤FFD700");
            message.append("金币x" + this.goldPrice);
            message.append("¤ffffff");
            message.append("、");
         }

         if(this.gemPrice > 0) {
            message.append("¤6666cc");
            TextUtil.appendIntToBuffer(
               new StringBuilder()
                  .append("宝石x"),
               this.gemPrice,
               message
            );
         }

         return message.toString();
      }

      public class UnlockSlotReply implements NetReply {

         public UnlockSlotReply() {}

         @Override
         public String getKey() {
            return String.valueOf(219);
         }

         @Override
         public void readData(ByteArrayInputStream stream) {
            GameMain.engineBridge.handlers.remove(String.valueOf(219));

            try {
               DataInputStream in = new PrefixedDataInput(stream);
               // The first byte tells which request is being answered: 14 is the price query and
               // 15 is the unlock. Any other value reads nothing further.
               byte code = in.readByte();
               if(code != 14) {
                  if(code == 15) {
                     code = in.readByte();
                     // Unlock results: 0 plays a sound and reloads the list, 16 and unknown codes
                     // show tips, and 2 and 3 open InsufficientFundsScreen with arguments 1 and 0
                     // respectively.
                     if(code != 0) {
                        if(code != 16) {
                           if(code != 2) {
                              if(code != 3) {
                                 TipManager.getInstance().showTip(null, "未知错误");
                              } else {
                                 ScreenManager.pushScreen(new InsufficientFundsScreen(0));
                              }
                           } else {
                              ScreenManager.pushScreen(new InsufficientFundsScreen(1));
                           }
                        } else {
                           TipManager.getInstance().showTip(null, "解锁异常");
                        }
                     } else {
                        SoundEffects.play((byte)6, 1);
                        SkillShopScreen screen = SkillShopScreen.this;
                        screen.loadingOverlay = new LoadingAnimation();
                        screen.listReply = screen.new SkillListReply();
                     }
                  }
               } else {
                  code = in.readByte();
                  if(code != 0) {
                     if(code != 16) {
                        TipManager.getInstance().showTip(null, "未知错误");
                     } else {
                        TipManager.getInstance().showTip(null, "解锁异常");
                     }
                  } else {
                     // On a successful price query the gold and gem prices are read in that order,
                     // and the dialog is laid out before it is pushed.
                     UnlockSlotDialog.this.goldPrice = in.readInt();
                     UnlockSlotDialog.this.gemPrice = in.readInt();
                     UnlockSlotDialog.this.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                     ScreenManager.pushScreen(UnlockSlotDialog.this);
                  }
               }

               in.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

            UiHelper.closeLoading();
         }
      }
   }

   /**
    * Fetches the slot counts and skill records for onPaint. The loaded flag is the only signal
    * that the fields are ready to read.
    */
   public class SkillListReply implements NetReply {

      public int slotCount;
      public int unlockedCount;
      public Vector skills = new Vector();
      public boolean loaded;


      public SkillListReply() {
         // The constructor both registers this reply and sends sub-command 13, so every new
         // instance starts a fresh request.
         GameMain.engineBridge.handlers.put(this.getKey(), this);

         try {
            GameMain.engineBridge.sendByteValue((byte)-37, (byte)13);
         } catch (IOException e) {
            e.printStackTrace();
            GameMain.engineBridge.handlers.remove(String.valueOf(219));
            // Setting loaded on failure stops onPaint from waiting for an answer that was never
            // requested.
            this.loaded = true;
         }

      }

      @Override
      public String getKey() {
         return String.valueOf(219);
      }

      @Override
      public void readData(ByteArrayInputStream stream) {
         GameMain.engineBridge.handlers.remove(String.valueOf(219));

         try {
            DataInputStream in = new PrefixedDataInput(stream);
            in.readByte();
            byte result = in.readByte();
            // Any nonzero result leaves both counts at 0 and the list empty.
            if(result == 0) {
               this.slotCount = in.readInt();
               this.unlockedCount = in.readInt();
               short count = in.readShort();

               for(int index = 0; index < count; ++index) {
                  SkillData data = new SkillData();
                  data.skillId = in.readLong();
                  data.name = in.readUTF();
                  in.readLong();
                  data.iconCode = in.readShort();
                  data.kind = in.readByte();
                  data.available = in.readBoolean();
                  data.loadAssets();
                  // skills of kind 0 are appended, all others are put in front
                  if(data.kind == 0) {
                     this.skills.addElement(data);
                  } else {
                     // Example: records arriving as A (kind 1), B (kind 0), C (kind 1) end up
                     // ordered C, A, B. Nonzero kinds come first, newest first.
                     this.skills.insertElementAt(data, 0);
                  }
               }
            }

            in.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

         // loaded is set after parsing, even when it threw partway, so onPaint may rebuild from a
         // partly read list.
         this.loaded = true;
      }
   }

   /**
    * Tracks one press on a bound, unlocked slot. startTime is taken at creation, which is the
    * moment of the press, and pressed marks that the long-press action has already fired.
    */
   public class LongPressTimer {

      public long startTime = System.currentTimeMillis();
      public SkillSlot skill;
      public boolean pressed;


      public LongPressTimer(SkillSlot skill) {
         this.skill = skill;
      }
   }

   /**
    * Lays out the slot grid inside the shop panel and turns taps and long presses on slots into
    * dialogs.
    */
   public class SkillSlotPanel extends Widget {

      public Vector slots;
      public RichText loadingLabel;
      public SkillShopScreen.LongPressTimer pressTimer;


      public SkillSlotPanel() {
         // The size is the canvas's inner size minus 72 px across and 144 px down.
         this.setBounds(this.posX, this.posY, SkillShopScreen.this.canvas.width3 - 72, SkillShopScreen.this.canvas.height3 - 144, this.anchor);
         this.slots = new Vector();
         this.loadingLabel = new RichText(UiHelper.font20Plain, "加载中…");
         this.loadingLabel.baseColor = 12632256;
      }

      /**
       * Replaces only the first slot whose skill id matches. The new slot gets its locked flag
       * from data through bind. If no id matches, nothing changes.
       */
      public void refreshSkill(SkillData data) {
         int index = 0;

         while(index < this.slots.size()) {
            SkillSlot slot = (SkillSlot)this.slots.elementAt(index);
            if(slot.skill.skillId != data.skillId) {
               ++index;
            } else {
               SkillSlot replacement = new SkillSlot();
               replacement.bind(data);
               // Inserting before removing keeps the new slot at the old index, and the old slot
               // is then removed by identity.
               this.slots.insertElementAt(replacement, index);
               this.slots.remove(slot);
               break;
            }
         }

      }

      @Override
      public void paint(BitmapGraphics graphics) {
         int index = 0;

         for(int size = this.slots.size(); index < size; ++index) {
            SkillSlot slot = (SkillSlot)this.slots.elementAt(index);
            int x = TextUtil.cyclicOffset(index, 10, 72, this.getLeft() + 36);
            int top = this.getTop();
            // Rows hold 10 slots and are 72 px apart: index 23 falls in row 2, at top + 144.
            slot.position(x, top + (index / 10) * 72, 17);
            slot.paint(graphics);
         }

         if(this.slots.isEmpty()) {
            this.loadingLabel.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.loadingLabel.paint(graphics);
         }

         // a slot held for more than 700 ms opens the delete dialog
         if(this.pressTimer != null && !this.pressTimer.pressed) {
            long startTime = this.pressTimer.startTime;
            if(System.currentTimeMillis() - startTime > 700L) {
               // pressed is set before pushing, so one hold opens only one dialog.
               this.pressTimer.pressed = true;
               ScreenManager.pushScreen(SkillShopScreen.this.new DeleteSkillDialog(this.pressTimer.skill.skill));
               // Clearing the slot's pressed flag stops the coming release from also opening the
               // detail or unlock dialog.
               this.pressTimer.skill.pressed = false;
            }
         }

      }

      @Override
      public void pointerPressed(int x, int y) {
         int index = 0;

         // Only the first slot under the point is marked. A long-press timer starts only for a
         // slot that holds a skill and is not locked.
         while(index < this.slots.size()) {
            SkillSlot slot = (SkillSlot)this.slots.elementAt(index);
            if(slot.contains(x, y)) {
               slot.pressed = true;
               if(slot.skill != null && !slot.locked) {
                  this.pressTimer = SkillShopScreen.this.new LongPressTimer(slot);
               }
               break;
            }

            ++index;
         }

      }

      @Override
      public void pointerReleased(int x, int y) {
         for(int index = 0; index < this.slots.size(); ++index) {
            SkillSlot slot = (SkillSlot)this.slots.elementAt(index);
            // The action fires only if the release lands on the slot that was pressed. An empty
            // locked slot asks for its price, a bound unlocked skill of kind 0 opens its details,
            // and other kinds open the unlock prompt. Empty unlocked slots and locked bound slots
            // do nothing.
            if(slot.pressed && slot.contains(x, y)) {
               SkillData data = slot.skill;
               if(data == null) {
                  if(slot.locked) {
                     UiHelper.showLoading();
                     // The dialog is not pushed here: its constructor sends the price query, and
                     // the reply either pushes it or shows a tip.
                     SkillShopScreen.this.new UnlockSlotDialog(index);
                  }
               } else if(!slot.locked) {
                  if(data.kind != 0) {
                     ScreenManager.pushScreen(SkillShopScreen.this.new UnlockSkillDialog(data));
                  } else {
                     GameImage icon = data.iconImage;
                     String name = data.name;
                     String description = data.description;
                     ScreenManager.pushScreen(new SkillDetailPanel(icon, name, description));
                  }
               }
            }

            // pressed is cleared on every slot, not only the one released over.
            slot.pressed = false;
         }

         // Dropping the timer stops a hold that ended early from firing in a later paint.
         this.pressTimer = null;
      }
   }
}
