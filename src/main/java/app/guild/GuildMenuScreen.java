/*
 * Shows the guild's building list in a panel, with a loading animation drawn over it until the
 * list arrives. Creating the screen starts a BuildingListLoader, which registers a reply handler
 * and sends a request; the reply builds DepotInfo records and hands them to the panel, which adds
 * one page per building. Press, drag and release are ignored while the animation is present, and
 * paint drops the animation once the loader reports loaded. Each page carries a CloseListener for
 * the panel's slot, and the close button removes this screen and pushes a GuildWindow.
 */
package app.guild;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.sprite2.ProgressBar;
import game.effect2.LoadingAnimation;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import guild.depot.ui.DepotInfo;
import guild.depot.ui.GuildDepotPage;
import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.level.Level6Item;
import ui.tiles.TiledBar;

public class GuildMenuScreen extends Screen2 {

   /**
    * Field initializers run in order, so the panel exists before the loader sends its request and
    * before the reply can call setBuildings.
    */
   public GuildMenuScreen.BuildingListPanel buildingPanel = new GuildMenuScreen.BuildingListPanel(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
   public BuildingListLoader loader = new BuildingListLoader();
   /**
    * Non-null while loading; the input handlers return early until paint clears it.
    */
   public LoadingAnimation overlay = new LoadingAnimation();


   @Override
   public void onPaint(BitmapGraphics graphics) {
      this.buildingPanel.paint(graphics);
      if(this.overlay != null) {
         this.overlay.paint(graphics);
      }

      // The overlay is painted once more in the frame the load finishes and then dropped.
      if(this.overlay != null && this.loader != null && this.loader.loaded) {
         this.overlay = null;
      }

   }

   @Override
   public void onPointerPressed(int x, int y) {
      if(this.overlay != null) {
         return;
      }

      if(this.buildingPanel.contains(x, y)) {
         this.buildingPanel.pointerPressed(x, y);
      }
   }

   @Override
   public void onPointerReleased(int x, int y) {
      if(this.overlay != null) {
         return;
      }

      this.buildingPanel.pointerReleased(x, y);
   }

   @Override
   public void onRemoved() {
      if(this.buildingPanel != null) {
         this.buildingPanel.onLoaded();
      }
   }

   @Override
   public void onPointerDragged(int x, int y) {
      if(this.overlay != null) {
         return;
      }

      this.buildingPanel.pointerDragged(x, y);
   }

   public class BuildingListLoader {

      public boolean loaded;


      /**
       * The reply handler is registered before the request is sent, so it is in place when the
       * answer comes.
       */
      public BuildingListLoader() {
         try {
            NetReply reply = this.new BuildingListReply();
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            // sub-command 17 asks for the list of guild buildings
            GameMain.engineBridge.sendByteValue((byte)-75, (byte)17);
         } catch (Exception exception) {
            // If sending fails, loaded is set so the overlay is removed and input works again.
            exception.printStackTrace();
            this.loaded = true;
         }

      }

      public class BuildingListReply implements NetReply {

         public String getKey() {
            // Key "181" ((byte)-75 & 255), shared with the depot screen's replies.
            return String.valueOf((byte)-75 & 255);
         }

         public void readData(ByteArrayInputStream stream) {
            GameMain.engineBridge.handlers.remove(String.valueOf((byte)-75 & 255));

            try {
               PrefixedDataInput input = new PrefixedDataInput(stream);
               // Only a reply whose first byte is 17 is parsed; with any other first byte no
               // buildings are added, but loaded still becomes true.
               if(input.readByte() == 17) {
                  Vector buildings = new Vector();
                  byte count = input.readByte();

                  for(int index = 0; index < count; ++index) {
                     DepotInfo info = new DepotInfo();
                     // Each record is an int that is read and dropped, a type byte, a UTF name and
                     // three bytes read as 0 to 255, e.g. the byte -1 becomes 255.
                     input.readInt();
                     info.type = input.readByte();
                     info.name = input.readUTF();
                     info.size = input.readByte() & 255;
                     info.level = input.readByte() & 255;
                     info.cost = input.readByte() & 255;
                     buildings.addElement(info);
                  }

                  GuildMenuScreen.this.buildingPanel.setBuildings(buildings);
               }

               input.close();
            } catch (Exception exception) {
               exception.printStackTrace();
            }

            // Set after every reply, even one that fails to parse, so the overlay ends once a
            // reply arrives.
            BuildingListLoader.this.loaded = true;
         }
      }
   }

   /**
    * Panel holding the list title, a close button and a BuildingSlot as its footer.
    */
   public class BuildingListPanel extends ItemPanel {

      /**
       * A 600-wide area with a scrolling list of building pages and a scroll indicator; its height
       * comes from the caller, 376 here.
       */
      public class BuildingSlot extends Widget {
         public BuildingSlot(int height) {
            this.setBounds(this.posX, this.posY, 600, height, this.anchor);
            this.buildingPanel = new VerticalScrollPanel(this.width3, this.height3);
            BuildingSlot.this.buildingPanel.gap = 4;
            // The indicator is six sevenths of the list height, e.g. 376 * 6 / 7 = 322.
            BuildingSlot.this.buildingCounter = new ProgressBar(BuildingSlot.this.buildingPanel.height3 * 6 / 7);
         }

         public VerticalScrollPanel buildingPanel;
         public ProgressBar buildingCounter;

         public void paint(BitmapGraphics graphics) {
            BuildingSlot.this.buildingPanel.position(this.getMiddleX(), this.getMiddleY(), 3);
            BuildingSlot.this.buildingPanel.paint(graphics);
            // Skipped while the list is empty, because the layout reads the first child's top.
            if(!BuildingSlot.this.buildingPanel.isEmpty()) {
               BuildingSlot.this.buildingCounter.position(BuildingSlot.this.buildingPanel.getRight() + 8, BuildingSlot.this.buildingPanel.getMiddleY(), 6);
               BuildingSlot.this.buildingCounter.layout(BuildingSlot.this.buildingPanel.getTop(), BuildingSlot.this.buildingPanel.getFirstChild().getTop(), BuildingSlot.this.buildingPanel.contentHeight, BuildingSlot.this.buildingPanel.height3, BuildingSlot.this.buildingPanel.getScrollOffset());
               BuildingSlot.this.buildingCounter.paint(graphics);
            }

         }

         public void pointerDragged(int x, int y) {
            BuildingSlot.this.buildingPanel.pointerDragged(x, y);
            if(BuildingSlot.this.buildingPanel.dragging) {
               BuildingSlot.this.buildingCounter.start();
            }

         }

         public void pointerPressed(int x, int y) {
            if(BuildingSlot.this.buildingPanel.contains(x, y)) {
               BuildingSlot.this.buildingPanel.pointerPressed(x, y);
            }

         }

         public void pointerReleased(int x, int y) {
            BuildingSlot.this.buildingPanel.pointerReleased(x, y);
         }

         // Lets listeners outside this class reach the owning screen.
         GuildMenuScreen screen() {
            return GuildMenuScreen.this;
         }
      }

      public class ListTitle extends Widget {

         public RichText titleLabel;


         public ListTitle() {
            this.titleLabel = new RichText(UiHelper.font28Plain, " ● 公会驻地列表");
            this.titleLabel.baseColor = 16777215;
            this.setBounds(this.posX, this.posY, 240, 32, this.anchor);
         }

         public void paint(BitmapGraphics graphics) {
            this.titleLabel.position(this.getLeft(), this.getMiddleY(), 6);
            this.titleLabel.paint(graphics);
         }
      }

      public class CloseButton extends FrameButton {
         public GameImage createIcon() {
            return this.loadImage("word_close.png", 7);
         }

         /**
          * The menu is removed and a GuildWindow is pushed in its place.
          */
         public void action() {
            SoundEffects.play((byte)3, 1);
            ScreenManager.removeScreen(GuildMenuScreen.this);
            ScreenManager.pushScreen(new GuildWindow());
         }
      }
      public GuildMenuScreen.BuildingListPanel.BuildingSlot slot;

      public BuildingListPanel(int x, int y, int anchor) {
         super(x, y, 480, anchor);
         this.slot = this.new BuildingSlot(376);
         this.addButton(this.new CloseButton());
         this.sideButton = this.new ListTitle();
         this.footerWidget = this.slot;
      }

      /**
       * Appends one GuildDepotPage per DepotInfo in the order received, without clearing earlier
       * pages; all pages share one background tiled once to the slot width.
       */
      public void setBuildings(Vector buildings) {
         GuildMenuScreen.BuildingListPanel.BuildingSlot slot = this.slot;
         GameImage background = slot.loadImage("rect7.png", 5);
         background = (new TiledBar(background, slot.width3)).image;

         for(int index = 0; index < buildings.size(); ++index) {
            GuildDepotPage page = new GuildDepotPage(background);
            DepotInfo info = (DepotInfo)buildings.elementAt(index);
            page.guildData = info;
            page.titleLabel = new RichText(UiHelper.font24Plain, info.name);
            page.titleLabel.baseColor = 16777215;
            // The hint shows level and cost, e.g. level 3 and cost 10 give "3 ~ 10"; the value
            // item shows size.
            page.hintLabel = new RichText(UiHelper.font18Plain, info.level + " ~ " + info.cost);
            page.hintLabel.baseColor = 16777215;
            page.valueText = new Level6Item();
            page.valueText.setValue(String.valueOf(info.size));
            // Each page gets its own CloseListener, and every one of them removes this menu screen
            // through the slot.
            page.callback = new CloseListener(slot);
            slot.buildingPanel.addChild(page);
         }

      }
   }
}
