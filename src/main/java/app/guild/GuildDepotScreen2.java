/*
 * Shows a guild depot: a log panel with the balance and recent transactions, a number pad for
 * entering gold, and two toggle buttons that choose whether the amount is deposited or withdrawn.
 * Construction starts a DepotLoader, which sends a request carrying the building code from the
 * ScreenEventConnect and fills its count and entries when the reply arrives. The first time paint
 * sees the loader ready, it copies the balance and log lines into the deposit panel. Confirming an
 * amount opens a dialog that sends the transfer; a success reply resets the pad and replaces the
 * loader, so the log is fetched and shown again.
 */
package app.guild;

import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import app.digits.HexDigitDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.prop.ui.FrameButton;
import app.prop.ui.NumberPad;
import app.screen.PanelScreen;
import app.resources.ResourceHelper;
import app.reward.InsufficientFundsScreen;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import netPack.NetReply;
import game.GameCanvas;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;

public class GuildDepotScreen2 extends Widget implements Screen {

   /**
    * Set once paint has copied the current loader's results into the panel, so that copy runs only
    * once per loader; a successful transfer clears it when it creates a new loader.
    */
   public boolean closed;
   /**
    * Replaced with a new one after each successful transfer; paint reads it only once its ready
    * flag is set.
    */
   public GuildDepotScreen2.DepotLoader loader;
   public GuildDepotScreen2.DepositPanel depositPanel;
   public GuildDepotScreen2.WithdrawPanel withdrawPanel;
   public ActionButton depositButton;
   public ActionButton extractButton;
   /**
    * Supplies the building code written into every request, and is told to reload after a
    * successful transfer.
    */
   public ScreenEventConnect eventConnect;
   public GameImage titleImage;


   public GuildDepotScreen2(ScreenEventConnect eventConnect, int x, int y, int width, int height, int anchor) {
      this.posX = x;
      this.posY = y;
      this.width3 = width;
      this.height3 = height;
      this.anchor = anchor;
      this.eventConnect = eventConnect;
      this.titleImage = this.loadImage("screen_title_depot_larger.png", 5);
      this.depositPanel = this.new DepositPanel(400, 320);
      this.withdrawPanel = this.new WithdrawPanel(400, 320);
      this.depositButton = this.new DepositButton();
      // Deposit mode is selected at start; each button's action presses itself and releases the
      // other, so the mode switches between them.
      this.depositButton.push(true);
      this.extractButton = this.new ExtractButton();
      // The load request is sent from this constructor, so eventConnect must already be set for
      // its code to be written.
      this.loader = this.new DepotLoader();
   }

   public boolean finish() {
      return this.closed;
   }

   public void onLoaded() {}

   /**
    * Every child is positioned from the screen's current bounds on each frame before it is
    * painted, so the children keep no layout of their own.
    */
   public void paint(BitmapGraphics graphics) {
      graphics.drawImageAnchored(this.titleImage, this.getLeft() + 128, this.getTop() + 54, 3);
      this.depositPanel.position(this.getLeft() + 16, this.getMiddleY(), 6);
      this.depositPanel.paint(graphics);
      this.withdrawPanel.position(this.getRight() - 16, this.getMiddleY(), 10);
      this.withdrawPanel.paint(graphics);
      this.depositButton.position(this.getMiddleX(), this.getMiddleY() - 48, 33);
      this.depositButton.paint(graphics);
      this.extractButton.position(this.getMiddleX(), this.getMiddleY(), 17);
      this.extractButton.paint(graphics);
      // Runs once per loader after its reply has been read, whatever the result code; on an error
      // reply count stays 0 and entries stays empty, so the panel shows 0 and an empty log.
      if(!this.closed && this.loader != null && this.loader.ready) {
         this.closed = true;
         // The previous balance and log are cleared first, so applying a new loader replaces them
         // instead of adding to them; total ends equal to the loader's count.
         this.depositPanel.total = 0;
         HexDigitDisplay amountText = this.depositPanel.amountText;
         amountText.setTextAt("0", amountText.posX, amountText.posY, amountText.anchor);
         this.depositPanel.listPanel.removeAllChildren();
         GuildDepotScreen2.DepotLoader loader = this.loader;
         this.depositPanel.total += loader.count;
         this.depositPanel.amountText.setText(String.valueOf(this.depositPanel.total));

         for(int index = 0; index < loader.entries.size(); ++index) {
            GuildDepotScreen2.LogEntry entry = (GuildDepotScreen2.LogEntry)loader.entries.elementAt(index);
            GuildDepotScreen2.DepositPanel panel = this.depositPanel;
            StringBuffer buffer = new StringBuffer();
            StringBuilder builder = TextUtil.newBuilderFrom("[");
            // Each entry becomes one rich-text line prefixed with its local time, e.g. a time of
            // 9:05:07 gives "[09:05:07]  ".
            long time = entry.time;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(time));
            // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, taken in the
            // default time zone of Calendar.getInstance.
            int[] clock = new int[]{calendar.get(11), calendar.get(12), calendar.get(13)};
            String[] clockText = new String[3];

            // two-digit hour, minute and second
            for(int part = 0; part < 3; ++part) {
               if(clock[part] < 10) {
                  clockText[part] = TextUtil.newBuilderFrom("0").append(clock[part]).toString();
               } else {
                  clockText[part] = String.valueOf(clock[part]);
               }
            }

            buffer.append(builder.append(new StringBuffer().append(clockText[0]).append(":").append(clockText[1]).append(":").append(clockText[2]).toString()).append("]  ").toString());
            // Types 0 and 1 put the member name between color markers before the action word, and
            // type 2 writes a fixed label instead; any other type adds nothing, so the line holds
            // just the time and the amount.
            switch(entry.type) {
            case 0:
               buffer.append("¤40E0D0");
               buffer.append(entry.name);
               buffer.append("¤FFFFFF");
               buffer.append(" 存入 ");
               break;
            case 1:
               buffer.append("¤40E0D0");
               buffer.append(entry.name);
               buffer.append("¤FFFFFF");
               buffer.append(" 取出 ");
               break;
            case 2:
               TextUtil.appendFour(buffer, "¤BDFCC9", "治疗伤员", "¤FFFFFF", " 花费 ");
            }

            // Every line ends with the amount followed by the coin word, whatever the type.
            String text = buffer.append("¤FFD700").append(entry.amount + "金币").toString();
            RichText line = new RichText(UiHelper.font20Plain, text, panel.listPanel.width3, 4);
            line.baseColor = 16777215;
            // Inserting at index 0 puts each entry above the earlier ones, so the list shows the
            // entries in the reverse of the order they were received.
            panel.listPanel.insertChild(line, 0);
         }
      }

   }

   /**
    * Drags and releases go to both panels wherever the pointer is, so a gesture that leaves a
    * widget still reaches it; presses are routed to a single target.
    */
   public void pointerDragged(int x, int y) {
      this.depositPanel.pointerDragged(x, y);
      this.withdrawPanel.confirmButton.pointerDragged(x, y);
   }

   /**
    * The areas are checked in order and only the first hit acts; the mode buttons switch on press,
    * not on release.
    */
   public void pointerPressed(int x, int y) {
      if(this.depositPanel.contains(x, y)) {
         GuildDepotScreen2.DepositPanel panel = this.depositPanel;
         if(panel.listPanel.contains(x, y)) {
            panel.listPanel.pointerPressed(x, y);
         }
      } else if(this.withdrawPanel.contains(x, y)) {
         GuildDepotScreen2.WithdrawPanel panel = this.withdrawPanel;
         if(panel.confirmButton.contains(x, y)) {
            panel.confirmButton.pointerPressed(x, y);
         }
      } else if(this.depositButton.contains(x, y)) {
         this.depositButton.action();
      } else if(this.extractButton.contains(x, y)) {
         this.extractButton.action();
      }

   }

   public void pointerReleased(int x, int y) {
      this.depositPanel.listPanel.pointerReleased(x, y);
      this.withdrawPanel.confirmButton.pointerReleased(x, y);
   }

   /**
    * Holds the number pad used for both deposits and withdrawals; the direction comes from
    * whichever mode button is pressed when the pad confirms.
    */
   public class WithdrawPanel extends Widget {

      public WithdrawPanel.WithdrawConfirmButton confirmButton;


      public WithdrawPanel(int width, int height) {
         // Uses the widget's current position; the screen sets the real position on each paint.
         this.setBounds(this.posX, this.posY, width, height, this.anchor);
         this.confirmButton = this.new WithdrawConfirmButton();
      }

      public void paint(BitmapGraphics graphics) {
         this.confirmButton.position(this.getMiddleX(), this.getMiddleY(), 3);
         this.confirmButton.paint(graphics);
      }

      public void pointerReleased(int x, int y) {
         this.confirmButton.pointerReleased(x, y);
      }

      public void pointerDragged(int x, int y) {
         this.confirmButton.pointerDragged(x, y);
      }

      public void pointerPressed(int x, int y) {
         if(this.confirmButton.contains(x, y)) {
            this.confirmButton.pointerPressed(x, y);
         }

      }

      /**
       * Handles the transfer reply; amount keeps the signed value that was sent, so a positive
       * value marks a deposit.
       */
      public class WithdrawReply implements NetReply {

         public int amount;


         public WithdrawReply(int amount) {
            this.amount = amount;
         }

         public String getKey() {
            // (byte)-75 & 255 is 181, so the key is "181", the same key the depot load reply uses.
            return String.valueOf((byte)-75 & 255);
         }

         public void readData(ByteArrayInputStream stream) {
            // Unregisters itself first, so only the first reply under this key reaches it.
            GameMain.engineBridge.handlers.remove(String.valueOf((byte)-75 & 255));

            try {
               PrefixedDataInput input = new PrefixedDataInput(stream);
               // The first byte is skipped without a check; the second is the result code.
               input.readByte();
               byte result = input.readByte();
               switch(result) {
               case 0:
                  // On success the pad input is cleared and the connect reloads; clearing closed
                  // and creating a new DepotLoader make paint apply the log again once the fresh
                  // reply arrives.
                  GuildDepotScreen2.this.withdrawPanel.confirmButton.resetInput();
                  GuildDepotScreen2.this.eventConnect.reload();
                  GuildDepotScreen2.this.closed = false;
                  GuildDepotScreen2.this.loader = GuildDepotScreen2.this.new DepotLoader();
                  ResourceHelper.resetState();
                  TipManager.getInstance().showTip((GameImage)null, "操作成功");
                  break;
               case 1:
                  TipManager.getInstance().showTip((GameImage)null, "没有公会建筑");
                  break;
               case 2:
                  TipManager.getInstance().showTip((GameImage)null, "建筑物没有该功能");
                  break;
               case 3:
                  TipManager.getInstance().showTip((GameImage)null, "不是自己公会的建筑");
                  break;
               case 4:
                  TipManager.getInstance().showTip((GameImage)null, "您还没有公会");
                  break;
               // Code 5 after a deposit opens InsufficientFundsScreen; after a withdrawal it only
               // shows a tip.
               case 5:
                  if(this.amount > 0) {
                     ScreenManager.pushScreen(new InsufficientFundsScreen(0));
                  } else {
                     TipManager.getInstance().showTip((GameImage)null, "储蓄金不足");
                  }
                  break;
               case 6:
                  TipManager.getInstance().showTip((GameImage)null, "您的权限不足");
                  break;
               default:
                  TipManager.getInstance().showTip((GameImage)null, "发生未知错误");
               }

               input.close();
            } catch (Exception exception) {
               exception.printStackTrace();
            }

         }
      }

      /**
       * Asks the player to confirm a signed amount; nothing is sent unless confirm is chosen.
       */
      public class WithdrawConfirmDialog extends PanelScreen {

         public int amount;


         public WithdrawConfirmDialog(int amount) {
            this.amount = amount;
            super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
         }

         public String getMessage() {
            StringBuffer buffer = new StringBuffer();
            // The sign picks the verb and the absolute value is shown, e.g. -500 shows 500 with
            // the second verb.
            if(this.amount > 0) {
               buffer.append("存入");
            } else {
               buffer.append("取出");
            }

            buffer.append("¤FFD700").append(Math.abs(this.amount)).append("金币").append("¤FFFFFF").append("，确定吗？");
            return buffer.toString();
         }

         public void cancel() {
            ScreenManager.removeScreen(this);
         }

         /**
          * The dialog is removed first, and the reply is registered before the packet is sent, so
          * the handler is in place when the answer comes.
          */
         public void confirm() {
            ScreenManager.removeScreen(this);

            try {
               NetReply reply = WithdrawPanel.this.new WithdrawReply(this.amount);
               GameMain.engineBridge.handlers.put(reply.getKey(), reply);
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               PrefixedDataOutput output = new PrefixedDataOutput(bytes);
               // sub-command 13 moves gold; positive deposits, negative withdraws
               output.writeByte(13);
               output.writeInt(GuildDepotScreen2.this.eventConnect.getCode());
               // The signed amount, e.g. -500 for a withdrawal of 500 coins.
               output.writeInt(this.amount);
               byte[] data = bytes.toByteArray();
               bytes.close();
               output.close();
               // Uses the same command byte -75 as the load request; only the leading sub-command
               // byte tells them apart.
               GameMain.engineBridge.sendPacket((byte)-75, data);
            } catch (Exception exception) {
               exception.printStackTrace();
            }

         }
      }

      /**
       * Number pad whose confirm turns the typed digits into a signed amount and opens the confirm
       * dialog.
       */
      public class WithdrawConfirmButton extends NumberPad {

         public GameImage createTitle() {
            return this.loadImage("icon_money.png", 6);
         }

         public void onConfirm() {
            int amount = Integer.parseInt(this.input.toString());
            // Zero does nothing, and nothing happens if neither mode button is pressed; deposit
            // mode passes the amount and extract mode passes its negation, e.g. 500 becomes -500.
            if(amount > 0) {
               if(GuildDepotScreen2.this.depositButton.pressed) {
                  ScreenManager.pushScreen(WithdrawPanel.this.new WithdrawConfirmDialog(amount));
               } else if(GuildDepotScreen2.this.extractButton.pressed) {
                  ScreenManager.pushScreen(WithdrawPanel.this.new WithdrawConfirmDialog(-amount));
               }
            }

         }
      }
   }

   public class ExtractButton extends FrameButton {

      public GameImage createIcon() {
         return this.loadImage("word_extract.png", 7);
      }

      /**
       * Plays a sound, presses itself and releases the deposit button, so the pad withdraws from
       * now on.
       */
      public void action() {
         SoundEffects.play((byte)4, 1);
         this.pressed = true;
         GuildDepotScreen2.this.depositButton.push(false);
      }
   }

   /**
    * Requests the depot's balance and log when constructed; the reply fills count and entries and
    * then sets ready, which paint polls.
    */
   public class DepotLoader {

      /**
       * Set after any result code has been read; it stays false if reading throws, and then paint
       * never applies this loader.
       */
      public boolean ready;
      public int count;
      public Vector entries = new Vector();


      public DepotLoader() {
         // The reply handler is registered before the request is sent.
         try {
            NetReply reply = this.new DepotLoadReply();
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            PrefixedDataOutput output = new PrefixedDataOutput(bytes);
            // sub-command 16 asks for the depot balance and its log
            output.writeByte(16);
            output.writeInt(GuildDepotScreen2.this.eventConnect.getCode());
            byte[] data = bytes.toByteArray();
            bytes.close();
            output.close();
            GameMain.engineBridge.sendPacket((byte)-75, data);
         } catch (Exception exception) {
            exception.printStackTrace();
         }

      }

      public class DepotLoadReply implements NetReply {

         public String getKey() {
            return String.valueOf((byte)-75 & 255);
         }

         public void readData(ByteArrayInputStream stream) {
            GameMain.engineBridge.handlers.remove(String.valueOf((byte)-75 & 255));

            try {
               PrefixedDataInput input = new PrefixedDataInput(stream);
               input.readByte();
               byte result = input.readByte();
               switch(result) {
               case 0: {
                  DepotLoader.this.count = input.readInt();
                  // The entry count is a signed byte, so at most 127 entries are read; each entry
                  // is a type byte, a UTF name, an int amount and a long time in milliseconds for
                  // Date.
                  byte size = input.readByte();

                  for(int index = 0; index < size; ++index) {
                     byte type = input.readByte();
                     String name = input.readUTF();
                     int amount = input.readInt();
                     long time = input.readLong();
                     DepotLoader.this.entries.addElement(GuildDepotScreen2.this.new LogEntry(time, name, type, amount));
                  }
                  break;
               }
               case 1:
                  TipManager.getInstance().showTip((GameImage)null, "没有公会建筑");
                  break;
               case 2:
                  TipManager.getInstance().showTip((GameImage)null, "建筑物没有该功能");
                  break;
               case 3:
                  TipManager.getInstance().showTip((GameImage)null, "不是自己公会的建筑");
                  break;
               case 4:
                  TipManager.getInstance().showTip((GameImage)null, "您还没有公会");
                  break;
               default:
                  TipManager.getInstance().showTip((GameImage)null, "查看公会仓库发生未知错误");
               }

               input.close();
               // Set after close for every result code, so an error reply still lets paint clear
               // the panel.
               DepotLoader.this.ready = true;
            } catch (Exception exception) {
               exception.printStackTrace();
            }

         }
      }
   }

   /**
    * Left-hand panel showing the balance beside a coin icon, with a scrolling log of transactions
    * below it.
    */
   public class DepositPanel extends Widget {

      /**
       * Balance shown in amountText; paint resets it to 0 and then adds the loader's count.
       */
      public int total;
      public TransformedImageItem icon;
      public HexDigitDisplay amountText;
      public TransformedImageItem line;
      public TransformedImageItem depositTitle;
      public VerticalScrollPanel listPanel;
      public ProgressBar scrollBar;


      public DepositPanel(int width, int height) {
         this.setBounds(this.posX, this.posY, width, height, this.anchor);
         this.icon = new TransformedImageItem(this.loadImage("icon_money.png", 6));
         this.amountText = new HexDigitDisplay("0", 0, 0, 20);
         this.line = new TransformedImageItem(this.loadImage("line7.png", 5));
         // The list is 40 narrower and 56 shorter than the panel, e.g. 360 by 264 for the 400 by
         // 320 panel built here.
         this.listPanel = new VerticalScrollPanel(this.width3 - 40, this.height3 - 56);
         this.depositTitle = new TransformedImageItem(this.loadImage("word_deposit.png", 7));
         this.listPanel.gap = 4;
         // The scroll bar spans six sevenths of the list height, e.g. 264 * 6 / 7 = 226 with
         // integer division.
         this.scrollBar = new ProgressBar(this.listPanel.height3 * 6 / 7);
      }

      /**
       * Layout hangs off the divider line: the icon, amount and title are placed from it and the
       * list sits 16 below it.
       */
      public void paint(BitmapGraphics graphics) {
         this.line.position(this.getMiddleX(), this.getTop() + 32, 33);
         this.line.paint(graphics);
         TransformedImageItem icon = this.icon;
         int iconX = this.line.getLeft() + 8;
         TextUtil.placeAtTop(this.line, -4, icon, iconX, 36);
         this.icon.paint(graphics);
         this.amountText.position(this.line.getRight() - 9, this.line.getTop() - 4, 40);
         this.amountText.paint(graphics);
         this.depositTitle.position(this.icon.getLeft() - 8, this.icon.getMiddleY(), 10);
         this.depositTitle.paint(graphics);
         this.listPanel.position(this.getMiddleX(), this.line.getBottom() + 16, 17);
         this.listPanel.paint(graphics);
         // The bar is laid out from the first child's top, so it is skipped while the list is
         // empty.
         if(!this.listPanel.isEmpty()) {
            this.scrollBar.layout(this.listPanel.getTop(), this.listPanel.getFirstChild().getTop(), this.listPanel.contentHeight, this.listPanel.height3, this.listPanel.getScrollOffset());
            this.scrollBar.position(this.listPanel.getRight() + 8, this.listPanel.getMiddleY(), 3);
            this.scrollBar.paint(graphics);
         }

      }

      public void pointerReleased(int x, int y) {
         this.listPanel.pointerReleased(x, y);
      }

      public void pointerDragged(int x, int y) {
         this.listPanel.pointerDragged(x, y);
         // The bar is started only while the list has rows and is being dragged.
         if(!this.listPanel.isEmpty() && this.listPanel.dragging) {
            this.scrollBar.start();
         }

      }

      public void pointerPressed(int x, int y) {
         if(this.listPanel.contains(x, y)) {
            this.listPanel.pointerPressed(x, y);
         }

      }
   }

   /**
    * One log row: a time in milliseconds, the member name, a type code that picks the wording, and
    * the amount.
    */
   public class LogEntry {

      public long time;
      public String name;
      public byte type;
      public int amount;


      public LogEntry(long time, String name, byte type, int amount) {
         this.time = time;
         this.name = name;
         this.type = type;
         this.amount = amount;
      }
   }


   /**
    * Toggle for deposit mode; it mirrors ExtractButton.
    */
   public class DepositButton extends FrameButton {

      public void action() {
         SoundEffects.play((byte)4, 1);
         this.pressed = true;
         GuildDepotScreen2.this.extractButton.push(false);
      }

      public GameImage createIcon() {
         return this.loadImage("word_w_deposit.png", 7);
      }
   }
}
