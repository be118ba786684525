/*
 * Shows a row of four quick-use item slots, keeps which item sits in each slot in per-role stored
 * records, and talks to the server to list and use items. The constructor reads the stored layout,
 * and `saveSlots` writes it back after each change. A tap on a filled slot sends a use request
 * whose reply is handled by `UseItemReply`. A tap on an empty slot, or a long press on a filled
 * one, pushes an `ItemPicker` screen. That screen asks the server for the usable items and puts
 * the chosen one into the slot. Both server replies are registered under the same key "96", and
 * each reply removes that key from the handler table when it arrives.
 */
package game.ui.hotbar;

import HD.connect.EventConnect;
import HD.connect.PropShellConnect;
import HD.ui.map.uiinterface.UIConnect;

import game.data.PropTable;
import app.prop.ui.ItemPanel;
import game.unit.Unit;
import ui.prop.PropCell;
import app.ui.paged.PagedListScreen;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import ui.pager.SelectableItem;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import game.ui.RichText;
import game.ui.UiHelper;
import game.effect2.TipManager;
import game.ScreenManager;
import game.Screen2;
import game.GameCanvas;
import app.net.SocketClient;
import app.loading.GameMain;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.graphics.BitmapGraphics;
import app.lobby.MainScene;
import battle2.BattleScene;
import app.data.SettingStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

import ysj.main.GameActivity;

/**
 * Tracks at most one press at a time in `pressTimer`. A new press on any slot replaces it, and a
 * release clears it.
 */
public class HotBar extends Widget implements UIConnect {
   public Slot[] slots;
   public HotBar.PressTimer pressTimer;

   public HotBar() {
      this.slots = new Slot[4];

      int i;
      for(i = 0; i < this.slots.length; ++i) {
         this.slots[i] = this.new Slot();
      }

      // Each slot takes its width plus a 3-pixel gap. For example, a slot width of 60 gives a bar
      // 252 wide.
      int width = (this.slots[0].width3 + 3) * 4;
      // The record name joins server host and role code, so each role on each server keeps its own
      // layout. `saveSlots` builds the same name.
      String name = MainScene.serverHost + "&" + BattleScene.gameData.roleCode + "&" + "HOT_KEY";
      GameActivity.log("load " + name);

      for(int slotIndex = 0; slotIndex < this.slots.length; ++slotIndex) {
         // record slotIndex + 1 holds a count followed by that many ints
         int[] inof = null;
         try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(SettingStore.readRecord(name, slotIndex + 1)));
            int count = in.readInt();
            inof = new int[count];
            for(int j = 0; j < count; ++j) {
               inof[j] = in.readInt();
            }
         } catch (IOException e) {
            e.printStackTrace();
            inof = null;
         } catch (NullPointerException e) {
            e.printStackTrace();
            inof = null;
         }

         // A missing or unreadable record stops the whole loop, so the slots after it stay empty
         // for this load.
         if(inof == null) {
            break;
         }
         int mode = inof[0];
         int cost = inof[1];
         GameActivity.log("load " + inof[0] + "," + inof[1]);
         // `saveSlots` writes 0,0 for an empty slot, and this check leaves such slots empty.
         if(mode != 0 && cost != 0) {
            Unit prop = PropTable.getInstance().getPropInfo(mode, cost);
            if(prop != null) {
               Slot slot = this.slots[slotIndex];
               // The same view setup is used when the picker assigns an item, so loaded and newly
               // chosen slots look alike.
               prop.xpValue = 1;
               PropView view = new PropView(prop);
               view.setValue(false);
               view.setLocked(false);
               slot.propView.propView = view;
            }
         }
      }

      this.setBounds(this.posX, this.posY, width, this.slots[0].height3, this.anchor);
   }

   /**
    * Writes every slot on each call, using record i+1 for slot i, which matches the constructor's
    * read. An empty slot is stored as {0,0}.
    */
   public static void saveSlots(HotBar hotBar) {
      String name = MainScene.serverHost + "&" + BattleScene.gameData.roleCode + "&" + "HOT_KEY";
      GameActivity.log("save " + name);

      for(int i = 0; i < hotBar.slots.length; ++i) {
         Unit prop = hotBar.slots[i].getProp();
         if(prop != null) {
            SettingStore.saveRecord(name, new int[]{prop.mode, prop.cost}, i + 1);
         }else{
           SettingStore.saveRecord(name, new int[]{0, 0}, i + 1);
         }
      }

   }

   @Override
   public void paint(BitmapGraphics graphics) {
      for(int i = 0; i < this.slots.length; ++i) {
         Slot slot = this.slots[i];
         // Slots are laid out left to right at the same pitch as the width computed in the
         // constructor. With a slot width of 60, slot 2 starts 126 pixels from the left edge.
         int offset = (this.slots[0].width3 + 3) * i;
         slot.position(this.getLeft() + offset, this.getMiddleY(), 6);
         this.slots[i].paint(graphics);
      }

      // a long press on a slot opens the item picker
      if(this.pressTimer != null && !this.pressTimer.fired) {
         if(System.currentTimeMillis() - this.pressTimer.startTime > 700L) {
            this.pressTimer.fired = true;
            if(this.pressTimer.slot.getProp() != null) {
               ScreenManager.pushScreen(this.new ItemPicker(this.pressTimer.slot));
            }

            // Clearing `pressed` makes the later release skip this slot, so a long press never
            // also sends a use request.
            this.pressTimer.slot.pressed = false;
         }
      }

   }

   @Override
   public void pointerPressed(int x, int y) {
      for(int i = 0; i < this.slots.length; ++i) {
         if(this.slots[i].contains(x, y)) {
            this.slots[i].pressed = true;
            // Only the first slot hit is marked, and the press time starts here for the long-press
            // check in `paint`.
            this.pressTimer = new HotBar.PressTimer(this.slots[i]);
            break;
         }
      }

   }

   @Override
   public void pointerReleased(int x, int y) {
      int i = 0;

      // Every slot has its `pressed` flag cleared whatever the outcome, and the timer is dropped
      // only after all slots have been visited.
      while(true) {
         if(i >= this.slots.length) {
            this.pressTimer = null;
            break;
         }

         // A slot acts only if the press began on it and the release lands on it, so dragging off
         // a slot cancels the tap.
         if(this.slots[i].pressed && this.slots[i].contains(x, y)) {
            if(this.slots[i].getProp() == null) {
               ScreenManager.pushScreen(this.new ItemPicker(this.slots[i]));
            } else {
               // ask the server to use the prop in this slot
               Slot slot = this.slots[i];
               Unit prop = slot.propView.getProp();
               if(prop != null) {
                  try {
                     UiHelper.showLoading();
                     SocketClient client = GameMain.engineBridge;
                     NetReply reply = this.new UseItemReply(slot);
                     // The handler is registered before the packet goes out, so a fast reply still
                     // finds it.
                     client.handlers.put(reply.getKey(), reply);
                     ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                     DataOutputStream out = new PrefixedDataOutput(bytes);
                     // The request body is sub-command 9, then the item's `mode` as one byte and
                     // its `cost` as an int, sent under packet type 96.
                     out.writeByte(9);
                     out.writeByte(prop.mode);
                     out.writeInt(prop.cost);

                     try {
                        byte[] data = bytes.toByteArray();
                        GameMain.engineBridge.sendPacket((byte) 96, data);
                        bytes.close();
                        out.close();
                     } catch (IOException e) {
                        e.printStackTrace();
                        // If sending fails, the handler is removed and the loading indicator
                        // closed, since no reply will come.
                        client.handlers.remove(reply.getKey());
                        UiHelper.closeLoading();
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         }

         this.slots[i].pressed = false;
         ++i;
      }
   }

   /**
    * Wraps a `PropSlot` that holds the assigned item's view. A null view means the slot is empty.
    */
   public class Slot extends SelectableItem {
      public PropSlot propView = new PropSlot();
      public TransformedImageItem bagIcon;

      public Slot() {
         this.setBounds(this.posX, this.posY, this.propView.width3, this.propView.height3, this.anchor);
      }

      public Unit getProp() {
         return this.propView.getProp();
      }

      @Override
      public void paint(BitmapGraphics graphics) {
         // The block image is loaded lazily on first paint, and again whenever its image is still
         // null.
         if(this.propView.blockImage.image == null) {
            this.propView.blockImage = new TransformedImageItem(this.propView.loadImage("block.png", 5));
         }

         if(this.pressed) {
            // A pressed slot draws one pixel right and down, which gives a pushed-in look.
            this.propView.position(this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
         } else {
            this.propView.position(this.getMiddleX(), this.getMiddleY(), 3);
         }

         this.propView.paint(graphics);
         // An empty slot gets the bag icon on top. The icon is created once and then reused.
         if(this.propView.getProp() == null) {
            if(this.bagIcon == null) {
               this.bagIcon = new TransformedImageItem(this.loadImage("bagjia.png", 6));
            }

            this.bagIcon.position(this.propView.getMiddleX() + 1, this.propView.getMiddleY() + 1, 3);
            this.bagIcon.paint(graphics);
         }

      }
   }

   public class PressTimer {
      public HotBar.Slot slot;
      public long startTime;
      public boolean fired;

      public PressTimer(HotBar.Slot slot) {
         this.slot = slot;
         this.startTime = System.currentTimeMillis();
      }
   }

   /**
    * Handles the server's answer to a use request for the slot it was created with.
    */
   public class UseItemReply implements NetReply {
      public HotBar.Slot slot;

      public UseItemReply(HotBar.Slot slot) {
         this.slot = slot;
      }

      @Override
      public String getKey() {
         return String.valueOf(96);
      }

      @Override
      public void readData(ByteArrayInputStream stream) {
         GameMain.engineBridge.handlers.remove(String.valueOf(96));

         try {
            PrefixedDataInput in = new PrefixedDataInput(stream);
            // The first byte of the reply is skipped, and the second gives the result code.
            in.readByte();
            byte result = in.readByte();
            switch(result) {
            case 0:
               // On success, a true flag empties the slot. The layout is saved either way, so a
               // cleared slot is stored as {0,0}.
               if(in.readBoolean()) {
                  this.slot.propView.propView = null;
               }

               HotBar.saveSlots(HotBar.this);
               break;
            case 1:
               TipManager.getInstance().showTip(null, "\u4f7f\u7528\u5931\u8d25");
            }

            in.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

         // The loading indicator is closed for every result code and also after a parse error.
         UiHelper.closeLoading();
      }
   }

   /**
    * A modal item picker for one target slot. It is opened from the hot bar, and it removes itself
    * on close or after a pick.
    */
   public class ItemPicker extends Screen2 {
      public HotBar.Slot slot;
      public ItemPanel panel;
      public HotBar.ItemPicker.PropListView list;
      public RichText emptyHint;

      public ItemPicker(HotBar.Slot slot) {
         this.slot = slot;
         this.panel = new ItemPanel(656, 384);
         this.list = this.new PropListView();
         ((ItemPanel)this.panel).footerWidget = this.list;
         RichText title = new RichText(UiHelper.font28Style3, "\u00b7 \u9009\u62e9\u7269\u54c1");
         title.baseColor = 16777215;
         this.panel.sideButton = title;

         this.panel.setEventConnect(new EventConnect() {
            @Override
            public void action() {
               ScreenManager.removeScreen(ItemPicker.this);
            }
         });

         try {
            SocketClient client = GameMain.engineBridge;
            NetReply reply = this.new ItemListReply();
            client.handlers.put(reply.getKey(), reply);
            // Asks for the usable item list with sub-command 8 on packet type 96. The answer
            // arrives in `ItemListReply`.
            GameMain.engineBridge.sendByteValue((byte) 96, (byte) 8);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      /**
       * Wraps each item in a `PropCell` and gives the cells to the list. An empty result instead
       * creates a hint that `onPaint` draws.
       */
      public static void fillItems(ItemPicker picker, Vector props) {
         Vector cells = new Vector();

         for(int i = 0; i < props.size(); ++i) {
            Unit prop = (Unit) props.elementAt(i);
            prop.maxLevel = 99;
            PropCell cell = new PropCell();

            cell.bindProp(prop);
            cells.add(cell);
         }

         picker.list.setItems(cells);
         if(cells.isEmpty()) {
            picker.emptyHint = new RichText(UiHelper.font16Plain, "\u65e0\u53ef\u7528\u7684\u9053\u5177");
            picker.emptyHint.baseColor = 12632256;
         }

      }

      @Override
      public void onPointerPressed(int x, int y) {
         // A press outside the panel is ignored, but every release is passed on, so a press that
         // started inside still gets its release.
         if(this.panel.contains(x, y)) {
            this.panel.pointerPressed(x, y);
         }

      }

      @Override
      public void onPointerReleased(int x, int y) {
         this.panel.pointerReleased(x, y);
      }

      @Override
      public void onPaint(BitmapGraphics graphics) {
         UiHelper.drawDimBackground(graphics);
         // The panel is centred on screen by halving the canvas size. The empty hint sits 24
         // pixels below the panel's middle.
         this.panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
         this.panel.paint(graphics);
         if(this.emptyHint != null) {
            this.emptyHint.position(this.panel.getMiddleX(), this.panel.getMiddleY() + 24, 3);
            this.emptyHint.paint(graphics);
         }

      }

      public class PropListView extends PagedListScreen {
         public PropListView() {
            super(0, 0, 584, 248, 20);
         }

         /**
          * Runs when an item in the list is chosen, and the picker closes whether or not the item
          * was assigned.
          */
         @Override
         public void onConnect(PropShellConnect connect) {
            Unit prop = connect.getProp();
            boolean exit = false;

            for(int i = 0; i < HotBar.this.slots.length; ++i) {
               Unit p = HotBar.this.slots[i].getProp();
               // An item counts as already equipped when any slot, the target slot included, holds
               // the same `mode` and `cost`. In that case a tip is shown and nothing changes.
               if(p != null && p.mode == prop.mode && p.cost == prop.cost) {
                  exit = true;

                  break;
               }
            }

            if(exit){
               TipManager.getInstance().showTip(null, "该物品已配备");
            }else{
               HotBar.Slot target = ItemPicker.this.slot;
               prop.xpValue = 1;
               PropView view = new PropView(prop);
               view.setValue(false);
               view.setLocked(false);
               target.propView.propView = view;
               // The new layout is saved right away, so it is reloaded the next time the bar is
               // built.
               HotBar.saveSlots(HotBar.this);
            }

            ScreenManager.removeScreen(ItemPicker.this);
         }
      }

      public class ItemListReply implements NetReply {
         public ItemListReply() {
         }

         @Override
         public String getKey() {
            return String.valueOf(96);
         }

         @Override
         public void readData(ByteArrayInputStream stream) {
            GameMain.engineBridge.handlers.remove(String.valueOf(96));

            try {
               PrefixedDataInput in = new PrefixedDataInput(stream);
               in.readByte();
               byte result = in.readByte();
               switch(result) {
               case 0:
                  Vector props = new Vector();
                  // The list is a count followed by pairs of a one-byte `mode` and an int `cost`.
                  // Pairs that `PropTable` does not know are dropped, so the list can be shorter
                  // than the count.
                  int count = in.readInt();

                  for(int i = 0; i < count; ++i) {
                     byte mode = in.readByte();
                     int cost = in.readInt();
                     Unit prop = PropTable.getInstance().getPropInfo(mode, cost);
                     if(prop != null) {
                        props.add(prop);
                     }
                  }

                  ItemPicker.fillItems(ItemPicker.this, props);
                  break;
               case 1:
                  TipManager.getInstance().showTip(null, "\u83b7\u53d6\u4fe1\u606f\u5931\u8d25");
               }

               in.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

            UiHelper.closeLoading();
         }
      }
   }
}
