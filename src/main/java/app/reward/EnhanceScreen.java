/*
 * Runs an equipment-enhance picker: the screen shows a loading animation while EquipCollector
 * registers an item-list listener and sends command 41, and on the first paint after the listener
 * reports loaded it swaps the animation for a centred EquipPickPanel, or closes itself with a tip
 * when nothing qualifies. The panel lists the collected units as PropCell grid cells, and a
 * completed tap on one pushes an EnhanceConfirmPanel for the owner and the picked unit. Confirming
 * registers a UseResultReply and writes both units' levelValue; a zero result byte closes the
 * screen and runs the optional callback.
 */
package app.reward;

import HD.connect.EventConnect;

import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.iteminfo.connect.ItemInfoInspectRequest;
import app.prop.ui.Divider;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.resources.ResourceHelper;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.net.reply.ItemListReply;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.GridScrollPanel;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.prop.PropCell;

/**
 * The backdrop field doubles as state: non-null means still loading, null means the picker (or
 * nothing) has been set up, and every pointer handler checks it before touching equipPanel.
 */
public class EnhanceScreen extends Screen2 {
   public EquipPickPanel equipPanel;
   public Unit owner;
   public EquipCollector collector;
   public LoadingAnimation backdrop;
   /**
    * Optional hook run only after the server reports a successful use; left null unless assigned
    * from outside.
    */
   public EventConnect callback;

   public EnhanceScreen(Unit owner) {
      this.owner = owner;
      this.backdrop = new LoadingAnimation();
      this.collector = new EquipCollector();
   }

   @Override
   public void onPointerPressed(int x, int y) {
      // Presses are forwarded only inside the panel, while drags and releases go through
      // unconditionally so the list can finish a scroll or cancel a selection that left its
      // bounds.
      if (this.backdrop == null) {
         if (this.equipPanel.contains(x, y)) {
            this.equipPanel.pointerPressed(x, y);
         }
      }
   }

   @Override
   public void onPointerDragged(int x, int y) {
      if (this.backdrop == null) {
         this.equipPanel.pointerDragged(x, y);
      }
   }

   @Override
   public void onPaint(BitmapGraphics g) {
      if (this.backdrop == null) {
         this.equipPanel.paint(g);
      } else {
         this.backdrop.paint(g);
      }

      // once the item list has arrived, replace the loading animation with the picker
      if (this.backdrop != null && this.collector != null && this.collector.listener.loaded) {
         this.backdrop = null;
         Vector choices = new Vector();

         for(int i = 0; i < this.collector.items.size(); ++i) {
            choices.addElement((Unit)this.collector.items.elementAt(i));
         }

         // With no candidates the screen removes itself instead of opening an empty list;
         // equipPanel stays null in that case.
         if (choices.isEmpty()) {
            ScreenManager.removeScreen(this);
            TipManager.getInstance().showTip(null, "没有可供选择的装备");
         } else {
            this.equipPanel = new EquipPickPanel(this.owner, choices);
            this.equipPanel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
         }
      }

   }

   @Override
   public void onPointerReleased(int x, int y) {
      if (this.backdrop == null) {
         this.equipPanel.pointerReleased(x, y);
      }
   }

   @Override
   public void onRemoved() {
      // The panel only exists once loading succeeded with at least one item, hence the null check.
      if (this.equipPanel != null) {
         this.equipPanel.onLoaded();
      }

   }

   /**
    * Building this object starts the request, so registering the listener must come before the
    * send or the reply could arrive with no handler; a failed send is only printed and the screen
    * keeps showing the loading animation.
    */
   public class EquipCollector {
      public CollectListener listener;
      public Vector items = new Vector();

      public EquipCollector() {
         this.listener = new CollectListener();
         GameMain.engineBridge.registerReply(this.listener);

         try {
            GameMain.engineBridge.sendCommand((byte)41);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      public class CollectListener extends ItemListReply {
         @Override
         public void onLoaded() {
            // Only bucket index 5 of the reply's buckets is scanned, and within it only units
            // whose mode equals 7 become candidates; everything else is dropped.
            Vector bucket = this.buckets[5];

            for(int i = 0; i < bucket.size(); ++i) {
               Unit item = (Unit)bucket.elementAt(i);
               if (item.mode == 7) {
                  EquipCollector.this.items.addElement(item);
               }
            }

         }
      }
   }

   /**
    * Confirmation dialog over the picker; owner is the unit named first in the message and target
    * the picked unit, and the three buttons sit in order detail, confirm, cancel.
    */
   public class EnhanceConfirmPanel extends Screen2 {
      public Unit owner;
      public Unit target;
      public Divider background;
      public ActionButton[] buttons = new ActionButton[3];
      public RichText messageText;
      public ShapeWidget titleIcon;

      public EnhanceConfirmPanel(Unit owner, Unit target) {
         this.owner = owner;
         this.target = target;
         this.background = new Divider(168);
         this.buttons[0] = new DetailButton();
         this.buttons[1] = new ConfirmButton();
         this.buttons[2] = new CancelButton();
         // The message interleaves '¤' markers with colour hex strings: each name is preceded by
         // the hex that getColorHexByQuality returns for its mode and rank2 and followed by
         // "ffffff" for the surrounding text.
         StringBuffer message = new StringBuffer();
         message.append("是否使用[");
         message.append('¤');
         message.append(ResourceHelper.getColorHexByQuality(owner.mode, owner.rank2));
         TextUtil.appendAll(message, owner.name, '¤', "ffffff", "]来强化[");
         message.append('¤');
         message.append(ResourceHelper.getColorHexByQuality(target.mode, target.rank2)).append(target.name).append('¤').append("ffffff").append("]？");
         // Text is wrapped to 14/16 of the background width; paint offsets it by width3 >> 4,
         // leaving a 1/16 margin on each side.
         this.messageText = new RichText(UiHelper.font22Plain, message.toString(), this.background.width3 * 14 / 16, 4);
         this.messageText.baseColor = 16777215;
         // Sized to the full background width and 24 pixels taller than the wrapped message,
         // giving 12 pixels above and below since both are placed from getRowTop.
         this.titleIcon = new ShapeWidget(this.background.width3, this.messageText.height3 + 24, -452984832);
      }

      @Override
      public void onPointerPressed(int x, int y) {
         // Only the first button under the pointer is pushed, so overlapping hit areas cannot
         // press two buttons.
         for(int i = 0; i < this.buttons.length; ++i) {
            if (this.buttons[i].contains(x, y)) {
               this.buttons[i].push(true);
               break;
            }
         }

      }

      @Override
      public void onPointerReleased(int x, int y) {
         // Unlike the press loop, there is no break: every button under the release point acts,
         // and every button is released whatever was hit.
         for(int i = 0; i < this.buttons.length; ++i) {
            if (this.buttons[i].contains(x, y)) {
               this.buttons[i].action();
            }

            this.buttons[i].push(false);
         }

      }

      @Override
      public void onPaint(BitmapGraphics g) {
         this.background.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
         this.background.paint(g);

         for(int i = 0; i < this.buttons.length; ++i) {
            // Centres the row on the background: with 3 buttons the offset is 3*96 >> 1 = 144, so
            // x is midX - 144 + 48 + i*96, giving midX - 96, midX and midX + 96.
            this.buttons[i].position(this.background.getMiddleX() - (this.buttons.length * 96 >> 1) + 48 + i * 96, this.background.getBottom() - 8, 33);
            this.buttons[i].paint(g);
         }

         this.titleIcon.position(this.background.getMiddleX(), this.getRowTop(), 3);
         this.titleIcon.paint(g);
         this.messageText.position(this.background.getLeft() + (this.background.width3 >> 4), this.getRowTop() + 8, 6);
         this.messageText.paint(g);
      }

      /**
       * Midpoint between the background top and the top of the first button, which only holds
       * after onPaint has positioned the buttons.
       */
      public int getRowTop() {
         return this.background.getTop() + (this.buttons[0].getTop() - this.background.getTop() >> 1);
      }

      @Override
      public void onRemoved() {
         if (this.background != null) {
            this.background.onLoaded();
         }

         if (this.titleIcon != null) {
            this.titleIcon.onLoaded();
         }

         if (this.buttons != null) {
            for(int i = 0; i < this.buttons.length; ++i) {
               this.buttons[i].onLoaded();
            }
         }

      }

      /**
       * One-shot reply for the use request; the loading indicator is closed before parsing so it
       * disappears even when reading fails.
       */
      public class UseResultReply implements NetReply {
         @Override
         public void readData(ByteArrayInputStream stream) {
            UiHelper.closeLoading();

            try {
               DataInputStream in = new PrefixedDataInput(stream);
               byte result = in.readByte();
               // Any non-zero result byte counts as failure and leaves both the dialog and the
               // picker in place.
               if (result != 0) {
                  TipManager.getInstance().showTip(null, "使用失败");
               } else {
                  SoundEffects.play((byte)10, 1);
                  // Success removes the outer EnhanceScreen, then runs the callback so it sees the
                  // picker already gone.
                  ScreenManager.removeScreen(EnhanceScreen.this);
                  if (EnhanceScreen.this.callback != null) {
                     EnhanceScreen.this.callback.action();
                  }
               }

               in.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Runs after the try/catch, so the handler entry is removed under the same literal key
            // getKey reports, whether parsing succeeded or threw.
            GameMain.engineBridge.handlers.remove("");
         }

         @Override
         public String getKey() {
            return "";
         }
      }

      public class CancelButton extends FrameButton {
         @Override
         public void action() {
            SoundEffects.play((byte)3, 1);
            ScreenManager.pushScreen((Screen2)null);
         }

         @Override
         public GameImage createIcon() {
            return this.loadImage("word_cancel.png", 7);
         }
      }

      public class ConfirmButton extends FrameButton {
         @Override
         public void action() {
            ScreenManager.pushScreen((Screen2)null);
            SoundEffects.play((byte)4, 1);
            UiHelper.showLoading();
            NetReply reply = EnhanceConfirmPanel.this.new UseResultReply();
            // The handler is registered before the request bytes are built, so a fast reply
            // already finds it.
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            ByteArrayOutputStream bytes = null;
            DataOutputStream out = null;

            try {
               bytes = new ByteArrayOutputStream();
               out = new PrefixedDataOutput(bytes);
               // Field order is target first, then owner, each as a 4-byte int through
               // PrefixedDataOutput.
               out.writeInt(EnhanceConfirmPanel.this.target.levelValue);
               out.writeInt(EnhanceConfirmPanel.this.owner.levelValue);
               bytes.toByteArray();
               out.close();
               bytes.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         @Override
         public GameImage createIcon() {
            return this.loadImage("word_confirm.png", 7);
         }
      }

      public class DetailButton extends FrameButton {
         @Override
         public void action() {
            SoundEffects.play((byte)4, 1);
            // Opens the item info screen for the target only, using its levelValue as the inspect
            // key; the dialog is not removed.
            ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoInspectRequest(EnhanceConfirmPanel.this.target.levelValue)));
         }

         @Override
         public GameImage createIcon() {
            return this.loadImage("word_detailed.png", 7);
         }
      }
   }

   /**
    * Item panel whose side slot holds the title label and whose footer holds the scrollable
    * candidate list, 48 pixels narrower than the panel and 240 pixels tall.
    */
   public class EquipPickPanel extends ItemPanel {
      public EquipPickPanel(Unit owner, Vector items) {
         super(368);
         super.addButton(this.new CloseButton());
         this.sideButton = EquipPickPanel.this.new TitleLabel();
         this.footerWidget = EquipPickPanel.this.new EquipListView(owner, items, this.width3 - 48, 240);
      }

      public class CloseButton extends FrameButton {
         @Override
         public void action() {
            SoundEffects.play((byte)3, 1);
            // Closes the whole enhance screen, not just the panel.
            ScreenManager.removeScreen(EnhanceScreen.this);
         }

         @Override
         public GameImage createIcon() {
            return this.loadImage("word_close.png", 7);
         }
      }

      public class EquipListView extends Widget {
         public Unit owner;
         public EquipListBox list;

         public EquipListView(Unit owner, Vector items, int width, int height) {
            // Keeps the current position and anchor and only sets the size passed in.
            this.setBounds(this.posX, this.posY, width, height, this.anchor);
            this.owner = owner;
            // The grid is 28 pixels narrower than the view, and one PropCell is added per unit, in
            // the order given.
            this.list = this.new EquipListBox(this.width3 - 28, this.height3);

            for(int i = 0; i < items.size(); ++i) {
               Unit item = (Unit)items.elementAt(i);
               PropCell cell = new PropCell();
               cell.bindProp(item);
               this.list.addChild(cell);
            }

         }

         @Override
         public void onLoaded() {
            this.list.onLoaded();
         }

         @Override
         public void paint(BitmapGraphics g) {
            this.list.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.list.paint(g);
         }

         @Override
         public void pointerPressed(int x, int y) {
            if (this.list.contains(x, y)) {
               this.list.pointerPressed(x, y);
            }

         }

         @Override
         public void pointerDragged(int x, int y) {
            this.list.pointerDragged(x, y);
         }

         @Override
         public void pointerReleased(int x, int y) {
            this.list.pointerReleased(x, y);
         }

         final EquipPickPanel outerPanel() {
            return EquipPickPanel.this;
         }

         /**
          * Selection is a press-then-release gesture: a press picks the cell under the pointer,
          * dragging past the threshold cancels it, and a release on the same still-pressed cell
          * opens the confirmation.
          */
         public class EquipListBox extends GridScrollPanel {
            public PropCell selectedCell;
            public ProgressBar tooltip;

            public EquipListBox(int width, int height) {
               super(width, height);
               this.columnGap = 8;
               this.rowGap = 16;
               // Scroll indicator sized 24 pixels shorter than the grid's visible height and
               // placed centred on the grid's right edge.
               this.tooltip = new ProgressBar(this.height3 - 24);
            }

            @Override
            public void pointerPressed(int x, int y) {
               super.pointerPressed(x, y);
               // A cell is only selected when the base class has entered its dragging state. The
               // cell under the pointer comes from findChildAt.
               if (this.dragging) {
                  this.selectedCell = (PropCell)this.findChildAt(x, y);
                  if (this.selectedCell != null) {
                     this.selectedCell.push(true);
                  }
               }

            }

            @Override
            public void paint(BitmapGraphics g) {
               super.paint(g);
               // Skipped for an empty grid because layout needs getFirstChild to measure how far
               // the content has scrolled.
               if (!this.isEmpty()) {
                  this.tooltip.position(this.getRight(), this.getMiddleY(), 3);
                  this.tooltip.layout(this.getTop(), this.getFirstChild().getTop(), this.getContentHeight(), this.height3, this.getScrollOffset());
                  this.tooltip.paint(g);
               }

            }

            @Override
            public void pointerReleased(int x, int y) {
               super.pointerReleased(x, y);
               // All three checks are needed: a cell must have been chosen on press, must not have
               // been cancelled by a drag, and the release must land inside it.
               if (this.selectedCell != null && this.selectedCell.pressed && this.selectedCell.contains(x, y)) {
                  SoundEffects.play((byte)4, 1);
                  this.selectedCell.push(false);
                  Unit picked = this.selectedCell.prop;
                  // The enclosing EnhanceScreen is reached through outerPanel().outerScreen()
                  // because EnhanceConfirmPanel is its inner class; the list's owner becomes the
                  // dialog's owner and the tapped unit its target.
                  ScreenManager.pushScreen(EquipListView.this.outerPanel().outerScreen().new EnhanceConfirmPanel(EquipListView.this.owner, picked));
                  this.selectedCell = null;
               }

            }

            @Override
            public void pointerDragged(int x, int y) {
               super.pointerDragged(x, y);
               // Once the drag passes the threshold the gesture is treated as a scroll, so the
               // pressed cell is released and cleared and the later release does nothing.
               if (this.isBeyondDragThreshold(y) && this.selectedCell != null) {
                  this.selectedCell.push(false);
                  this.selectedCell = null;
               }

               if (this.dragging) {
                  this.tooltip.start();
               }

            }
         }
      }

      public class TitleLabel extends Widget {
         public TransformedImageItem pinIcon;
         public RichText titleText;

         /**
          * Width is icon width, a 16-pixel gap and the text width; height is the text height only,
          * with the icon drawn 4 pixels below the middle.
          */
         public TitleLabel() {
            this.pinIcon = new TransformedImageItem(this.loadImage("thumbtack.png", 6));
            this.titleText = new RichText(UiHelper.font28Style3, "星座之魂");
            this.titleText.baseColor = 16777215;
            this.setBounds(this.posX, this.posY, this.pinIcon.width3 + 16 + this.titleText.width3, this.titleText.height3, this.anchor);
         }

         @Override
         public void paint(BitmapGraphics g) {
            this.pinIcon.position(this.getLeft(), this.getMiddleY() + 4, 36);
            this.pinIcon.paint(g);
            this.titleText.position(this.getRight(), this.getMiddleY(), 10);
            this.titleText.paint(g);
         }
      }

      final EnhanceScreen outerScreen() {
         return EnhanceScreen.this;
      }
   }
}
