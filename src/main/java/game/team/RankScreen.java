/*
 * Builds a ranking screen that shows a server-wide team ranking on the left and per-rank item
 * groups on the right, filled from replies received through the game's socket client.
 * RankNetHandler registers itself under key "186" when the screen is built, and onRemoved
 * unregisters it. Each request sent without error raises its pending counter and each reply
 * handled without error lowers it. While any request is outstanding, the screen paints a loading
 * animation and drops pointer input. Pointer events go from RankScreen into MainScene, and
 * ContentPanel passes them to both panels, whose tab widgets send further requests. readData
 * parses each reply by its command byte and pushes the result into ServerRankPanel or
 * RankListPanel.
 */
package game.team;

import HD.connect.EventConnect;

import app.loading.GameMain;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.mail.BaseStats;
import game.mail.PlayerStats;
import game.unit.Unit;
import game.unit.UnitData;
import ui.pager.SelectableItem;
import ui.iteminfo.ItemInfoScreen;
import app.iteminfo.connect.ItemInfoPlace;
import app.prop.ui.IconButton;
import app.prop.ui.ItemPanel;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import app.character.ui.CardFigure;
import ui.button.ActionButton;
import app.digits.DigitDisplay;
import ui.tiles.TiledBox;
import ui.widget.ItemSlot;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.net.SocketClient;
import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import app.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class RankScreen extends Screen2 {

   public MainScene scene;
   /**
    * Created before any request is sent, so its registration with the socket client is already in
    * place when the constructor's requests go out.
    */
   public RankNetHandler netHandler;
   public LoadingAnimation dialog;
   /**
    * Null until a command 9 reply with status byte 0 is handled; TitleButton passes it to
    * SeasonWarScreen as it is.
    */
   public TeamData rankData;


   /**
    * Halving the screen size centres the scene: on an 800 by 480 canvas it is placed at 400, 240.
    * The loading animation is drawn over the scene only while netHandler reports requests
    * outstanding.
    */
   @Override
   public void onPaint(BitmapGraphics graphics) {
      UiHelper.drawDimBackground(graphics);
      this.scene.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      this.scene.paint(graphics);
      if(!this.netHandler.ready) {
         this.dialog.paint(graphics);
      }

   }

   /**
    * Sends three requests in order: the player's own ranking, then, through the two day toggles,
    * the server ranking list (command 6) and the day item groups (command 11 with mode 0). Each
    * successful send calls markDone, so pending ends at 3 and ready stays false until the third
    * reply is handled. The toggle actions only send because their daysport flags start true.
    */
   public RankScreen() {
      this.scene = new MainScene();
      this.netHandler = new RankNetHandler();
      this.dialog = new LoadingAnimation();
      RankNetHandler handler = this.netHandler;
      // request the player's own ranking (command 9)
      try {
         // The request is the prefix byte -70 plus command 9. markDone runs only if this call does
         // not throw, so a failed send leaves pending unchanged.
         GameMain.engineBridge.sendByteValue((byte) -70, (byte) 9);
         handler.markDone();
      } catch (Exception error) {
         error.printStackTrace();
      }
      // Calling the toggle's action directly, not through a pointer release, performs the first
      // load of the server ranking list and flips that tab's daysport flag to false.
      this.scene.content.serverRank.tabs.dayToggle.action();
      // This goes through sendCommand(0), which asks for the day item groups and flips the item
      // tab's daysport flag to false.
      this.scene.content.matchPanel.rankPanel.tabs.dayToggle.action();
   }

   /**
    * Removes the reply handler that RankNetHandler's constructor registered, using the same key
    * string that getKey returns, so the client no longer holds this screen's handler under that
    * key.
    */
   @Override
   public void onRemoved() {
      SocketClient client = GameMain.engineBridge;
      String key = String.valueOf(186);
      client.handlers.remove(key);
   }

   /**
    * All three pointer handlers forward to the scene only when ready is true, so taps and drags
    * made while any request is pending are dropped, not deferred.
    */
   @Override
   public void onPointerReleased(int x, int y) {
      if(this.netHandler.ready) {
         this.scene.pointerReleased(x, y);
      }
   }

   @Override
   public void onPointerPressed(int x, int y) {
      if(this.netHandler.ready) {
         this.scene.pointerPressed(x, y);
      }
   }

   @Override
   public void onPointerDragged(int x, int y) {
      if(this.netHandler.ready) {
         this.scene.pointerDragged(x, y);
      }
   }


   /**
    * Tracks outstanding requests for this screen and parses their replies. ready and pending move
    * together: markDone clears ready and adds one. Each reply handled without an exception
    * subtracts one, and ready is set once the count reaches zero or below.
    */
   public class RankNetHandler implements NetReply {

      /**
       * Starts false, and gates both pointer input and the loading animation in RankScreen.
       */
      public boolean ready;
      // number of requests still waiting for a reply
      public byte pending;


      /**
       * Registers itself with the socket client under getKey's value when constructed, so the
       * client can hand replies with that key to readData. RankScreen.onRemoved undoes this.
       */
      public RankNetHandler() {
         SocketClient client = GameMain.engineBridge;
         String key = this.getKey();
         client.handlers.put(key, this);
      }

      /**
       * Sends command 11 followed by mode, which is the item-group tab's value: 0 from the day
       * toggle and 1 from the week toggle. If writing, sending or closing throws IOException, the
       * method returns before markDone, so pending is not raised for that attempt.
       */
      public void sendCommand(int mode) {
         try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(buffer);
            out.writeByte(11);
            out.writeByte(mode);
            try {
               byte[] data = buffer.toByteArray();
               GameMain.engineBridge.sendPacket((byte) -70, data);
               buffer.close();
               out.close();
            } catch (IOException ioError) {
               ioError.printStackTrace();
               return;
            }
            this.markDone();
         } catch (Exception error) {
            error.printStackTrace();
         }

      }

      @Override
      public String getKey() {
         // 186 is the unsigned value of the signed byte -70 (256 - 70 = 186), which prefixes every
         // request sent from this screen. onRemoved removes the same key.
         return String.valueOf(186);
      }

      // 6: server ranking list, 9: own ranking, 11: item groups per rank
      @Override
      public void readData(ByteArrayInputStream stream) {
         // Every reply decrements pending once it has been parsed without an exception, whatever
         // its command byte. A reply with an unknown command is read no further but still counts.
         // If parsing throws, the catch skips the decrement and ready stays false. closeLoading
         // runs after the try in either case.
         try {
            PrefixedDataInput in = new PrefixedDataInput(stream);
            byte command = in.readByte();
            if (command != 6) {
               if (command != 9) {
                  if (command == 11) {
                     // groupCount is a signed byte. A negative value makes the array allocation
                     // throw, which lands in the catch below with pending unchanged.
                     byte groupCount = in.readByte();
                     Vector[] groups = new Vector[groupCount];
                     for (int i = 0; i < groupCount; ++i) {
                        groups[i] = new Vector();
                     }

                     for (int i = 0; i < groupCount; ++i) {
                        // Group numbers on the wire start at 1, so wire value 1 fills groups[0],
                        // which setRankGroups shows as rank 1. A number outside 1..groupCount
                        // stops reading further groups: with groupCount 3, a wire value of 4 gives
                        // index 3 and breaks. Groups already filled are still shown.
                        int groupIndex = in.readByte() - 1;
                        if (groupIndex < 0 || groupIndex > groupCount - 1) {
                           break;
                        }

                        // Masking with 255 reads the count as unsigned, so a byte of -1 means 255
                        // units, not a negative count.
                        int unitCount = in.readByte() & 255;

                        // The fields are read in a fixed wire order into locals first, because the
                        // object's type depends on mode, which comes fourth. For mode 7 a further
                        // block of stat fields follows before the next unit starts.
                        for (int j = 0; j < unitCount; ++j) {
                           int count = in.readInt();
                           String label = in.readUTF();
                           String name = in.readUTF();
                           byte mode = in.readByte();
                           int cost = in.readByte() & 255;
                           int type = in.readInt();
                           short capacity = in.readShort();
                           int spriteId = in.readInt();
                           byte bonus = in.readByte();
                           byte penalty = in.readByte();
                           short posY = in.readShort();
                           int maxLevel = in.readByte() & 255;
                           byte slot = in.readByte();
                           String ownerName = in.readUTF();
                           byte active = in.readByte();
                           Unit unit = null;
                           // Only mode 7 carries the extra UnitData block. Reading it for any
                           // other mode would shift every later field in the stream.
                           if (mode == 7) {
                              UnitData data = new UnitData();
                              data.team = in.readByte();
                              data.rank = in.readByte();
                              data.hp = in.readShort();
                              data.maxHp = in.readShort();
                              data.attack = in.readShort();
                              data.defense = in.readShort();
                              data.speed = in.readShort();
                              data.range = in.readShort();
                              data.cost2 = in.readShort();
                              data.cooldown = in.readShort();
                              data.radius = in.readShort();
                              data.width = in.readShort();
                              data.height = in.readShort();
                              data.offsetX = in.readShort();
                              data.offsetY = in.readShort();
                              data.spawnDelay = in.readShort();
                              data.kind = in.readByte();
                              data.damage = in.readShort();
                              data.healing = in.readShort();
                              data.flag = in.readByte();
                              unit = data;
                           }

                           if (unit == null) {
                              unit = new Unit();
                           }

                           // Both kinds of unit receive the common fields here, after
                           // construction, and updateImage is called only after every field has
                           // been set.
                           unit.levelValue = count;
                           unit.name = label;
                           unit.intro = name;
                           unit.mode = mode;
                           unit.cost = cost;
                           unit.unitId = type;
                           unit.xpValue = capacity;
                           unit.spriteOffset = spriteId;
                           unit.colorR = bonus;
                           unit.rank2 = penalty;
                           unit.posY = posY;
                           unit.maxLevel = maxLevel;
                           unit.slot = slot;
                           unit.description = ownerName;
                           unit.active = active;
                           unit.updateImage();
                           groups[groupIndex].addElement(unit);
                        }
                     }

                     // groups always has exactly groupCount entries, even when the loop broke
                     // early. Unfilled groups stay empty vectors and still produce a badge.
                     RankScreen.this.scene.content.matchPanel.rankPanel.setRankGroups(groups);
                  }
               } else if (in.readByte() == 0) {
                  RankScreen.this.rankData = new TeamData(in);
                  ServerRankPanel panel = RankScreen.this.scene.content.serverRank;
                  int rank = RankScreen.this.rankData.rank;
                  // The title becomes the fixed prefix followed by the rank number, replacing the
                  // text set in ServerRankPanel's constructor.
                  panel.emptyTitle.setText("\u00b7 \u60a8\u7684\u6392\u540d\uff1a" + rank);
               }
            } else {
               // entryCount is read as a full int, and each TeamData consumes its own fields from
               // the same stream, so entries must be parsed strictly in sequence. setRankEntries
               // shows at most the first 10.
               Vector<TeamData> entries = new Vector<TeamData>();
               int entryCount = in.readInt();

               for(int i = 0; i < entryCount; ++i) {
                  entries.addElement(new TeamData(in));
               }

               RankScreen.this.scene.content.serverRank.setRankEntries(entries);
            }

            in.close();
            // The counter is decremented first and then tested with <= 0. With three requests out,
            // the third reply takes pending from 1 to 0 and sets ready. A further reply with
            // pending already at 0 takes it below zero, and ready stays true.
            if(--this.pending <= 0) {
               this.ready = true;
            }
         } catch (Exception error) {
            error.printStackTrace();
         }

         // Runs after both a parsed reply and a failed one, since it sits outside the try.
         UiHelper.closeLoading();
      }

      /**
       * Called after a request is sent, not before. It clears ready and counts one more
       * outstanding reply. pending is a byte, so past 127 outstanding requests it wraps to
       * negative.
       */
      public final void markDone() {
         this.ready = false;
         ++this.pending;
      }
   }

   /**
    * One row of the item-group list: a rank marker followed by a horizontal run of ItemSlot
    * entries, filled in by setRankGroups.
    */
   public class RankBadge extends Widget {

      public Vector items;
      public Widget icon;


      /**
       * Ranks 1 to 3 use a rank icon image. Rank 4 and above use DigitDisplay with the number as
       * text, so rank 12 shows the digits "12".
       */
      public RankBadge(int rank) {
         this.setBounds(this.posX, this.posY, 340, 68, this.anchor);
         this.items = new Vector();
         if(rank < 4) {
            this.icon = new TransformedImageItem(this.loadImage("icon_rank_" + rank + ".png", 6));
         } else {
            this.icon = new DigitDisplay(String.valueOf(rank));
         }

      }

      @Override
      public void paint(BitmapGraphics graphics) {
         // The icon is centred 32 px from the left edge. Slots start at left + 68 and step 66 px,
         // so slot i = 2 sits at left + 200. From the sixth slot on (i = 5, left + 398), positions
         // lie beyond the badge's 340 px width.
         this.icon.position(this.getLeft() + 32, this.getMiddleY(), 3);
         this.icon.paint(graphics);

         for(int i = 0; i < this.items.size(); ++i) {
            ItemSlot slot = (ItemSlot)this.items.elementAt(i);
            int offset = i * 66;
            slot.position(offset + (this.getLeft() + 68), this.getMiddleY(), 6);
            slot.paint(graphics);
         }

      }

      /**
       * Only the first slot under the point is marked pressed.
       */
      @Override
      public void pointerPressed(int x, int y) {
         for(int i = 0; i < this.items.size(); ++i) {
            ItemSlot slot = (ItemSlot)this.items.elementAt(i);
            if(slot.contains(x, y)) {
               slot.pressed = true;
               break;
            }
         }

      }

      /**
       * A slot opens ItemInfoScreen only when the release lands inside a slot that was pressed.
       * Every slot's pressed flag is then cleared, so pressing one slot and releasing on another
       * does nothing. The info screen is keyed by the unit's mode and cost as read in readData.
       */
      @Override
      public void pointerReleased(int x, int y) {
         for(int i = 0; i < this.items.size(); ++i) {
            ItemSlot slot = (ItemSlot)this.items.elementAt(i);
            if(slot.pressed && slot.contains(x, y)) {
               Unit unit = slot.item;
               ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoPlace(unit.mode, unit.cost)));
            }

            slot.pressed = false;
         }

      }

      @Override
      public void pointerDragged(int x, int y) {
      }
   }

   /**
    * One team in the server ranking: a rank marker, team and server labels, and up to five member
    * figures in fixed slots. setRankEntries fills items, rankLabels and nameLabels after
    * construction. paint needs rankLabels to hold at least items.size() entries, which
    * setRankEntries guarantees.
    */
   public class RankEntryRow extends SelectableItem {

      public TransformedImageItem divider;
      public Vector items;
      public LabeledField[] nameLabels;
      public RichText[] rankLabels;
      public Widget rankIcon;
      public TransformedImageItem[] slots;


      /**
       * All five slot backgrounds share one tiled 72 by 84 image, whose width matches the 72 px
       * step paint uses between slots.
       */
      public RankEntryRow(int rank) {
         this.setBounds(this.posX, this.posY, 520, 112, this.anchor);
         GameImage source = ImageCache.acquireImage("r.png", 5);
         TiledBox box = new TiledBox(source, 72, 84);
         GameImage slotImage = box.image;
         this.slots = new TransformedImageItem[5];

         for(int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = new TransformedImageItem(slotImage);
         }

         this.items = new Vector();
         this.divider = new TransformedImageItem(this.loadImage("line7.png", 5));
         new TransformedImageItem(this.loadImage("no1.png", 8));
         // Follows the same rank marker rule as RankBadge: images for ranks 1 to 3, digits from 4
         // on.
         if(rank < 4) {
            this.rankIcon = new TransformedImageItem(this.loadImage("icon_rank_" + rank + ".png", 6));
         } else {
            this.rankIcon = new DigitDisplay(String.valueOf(rank));
         }

      }

      @Override
      public void pointerPressed(int x, int y) {
      }

      @Override
      public void pointerReleased(int x, int y) {
      }

      /**
       * nameLabels stays null until setRankEntries sets it, hence the check. Each label starts 200
       * px right of the previous one from the divider's left edge, so the team label (index 0)
       * comes before the server label (index 1). Slot i sits at left + 80 + 72 * i along the row's
       * bottom. A figure and its level label are drawn only in slots that have a member, so a
       * three-member team leaves slots 3 and 4 empty.
       */
      @Override
      public void paint(BitmapGraphics graphics) {
         this.divider.position(this.getLeft() + 80, this.getTop() + 24, 36);
         this.divider.paint(graphics);
         if(this.nameLabels != null) {
            for(int i = 0; i < this.nameLabels.length; ++i) {
               LabeledField field = this.nameLabels[i];
               field.position(i * 200 + this.divider.getLeft(), this.divider.getTop() + 2, 36);
               this.nameLabels[i].paint(graphics);
            }
         }

         this.rankIcon.position(this.getLeft() + 44, this.getMiddleY() + 14, 3);
         this.rankIcon.paint(graphics);

         for(int i = 0; i < this.slots.length; ++i) {
            TransformedImageItem slot = this.slots[i];
            slot.position(i * 72 + (this.getLeft() + 80), this.getBottom(), 36);
            this.slots[i].paint(graphics);
            if(i < this.items.size()) {
               CardFigure figure = (CardFigure)this.items.elementAt(i);
               figure.position(this.slots[i].getMiddleX(), this.slots[i].getBottom() - 4, 33);
               figure.paint(graphics);
               RichText label = this.rankLabels[i];
               label.position(this.slots[i].getLeft() + 6, this.slots[i].getTop() + 6, 20);
               this.rankLabels[i].paint(graphics);
            }
         }

      }
   }

   public class RankListPanel extends Widget {

      public SportTabs tabs;
      public VerticalScrollPanel list;

      public RankListPanel() {
         this.setBounds(this.posX, this.posY, 340, 238, this.anchor);
         this.tabs = new SportTabs();
         // The list is 32 px shorter than the 238 px panel, which leaves room for the tabs drawn
         // above it.
         this.list = new VerticalScrollPanel(this.width3, this.height3 - 32);
      }

      /**
       * Rebuilds the list from scratch. Group i becomes a badge for rank i + 1 that holds one
       * ItemSlot per unit, in the group's order. Level label and nameplate are cleared after
       * setItem, so the slot carries neither.
       */
      public void setRankGroups(Vector<Unit>[] groups) {
         this.list.removeAllChildren();

         for(int i = 0; i < groups.length; ++i) {
            RankBadge badge = new RankBadge(i + 1);
            Vector<Unit> group = groups[i];

            for(int j = 0; j < group.size(); ++j) {
               ItemSlot slot = new ItemSlot(badge.loadImage("block.png", 5));
               slot.setItem(group.elementAt(j));
               slot.levelLabel = null;
               slot.nameplate = null;
               badge.items.add(slot);
            }

            this.list.addChild(badge);
         }

      }

      @Override
      public void paint(BitmapGraphics graphics) {
         this.tabs.position(this.getRight() - 12, this.getTop() - 8, 24);
         this.tabs.paint(graphics);
         this.list.position(this.getMiddleX(), this.getBottom(), 33);
         this.list.paint(graphics);
      }

      /**
       * Every pointer event goes to both the list and the tabs, with no hit test here; the tabs
       * check containment themselves.
       */
      @Override
      public void pointerDragged(int x, int y) {
         this.list.pointerDragged(x, y);
         this.tabs.pointerDragged(x, y);
      }

      @Override
      public void pointerPressed(int x, int y) {
         this.list.pointerPressed(x, y);
         this.tabs.pointerPressed(x, y);
      }

      @Override
      public void pointerReleased(int x, int y) {
         this.list.pointerReleased(x, y);
         this.tabs.pointerReleased(x, y);
      }

      final RankScreen getOuterScreen() {
         return RankScreen.this;
      }

      /**
       * Two-state tab control for the item-group request. daysport true means the day toggle's
       * listener will act, and false means the week toggle's will. Each listener flips the flag,
       * so after the first day action, tapping the tab that is already lit sends nothing. Day
       * sends mode 0 and week sends mode 1.
       */
      public class SportTabs extends Widget {

         public TransformedImageItem backButton;
         public ToggleButton dayToggle;
         public ToggleButton weekToggle;
         public boolean daysport;


         public SportTabs() {
            this.daysport = true;
            this.backButton = new TransformedImageItem(this.loadImage("ui_button_back.png", 5));
            ToggleButton day = new ToggleButton(this.loadImage("ui_word_daysport_on.png", 5), this.loadImage("ui_word_daysport_off.png", 5));
            this.dayToggle = day;
            // The day toggle starts lit, but no request goes out until its action runs, which
            // RankScreen's constructor triggers.
            day.on = true;
            day.listener = new EventConnect() {
               @Override
               public void action() {
                  SportTabs tabs = SportTabs.this;
                  if(tabs.daysport) {
                     tabs.daysport = false;
                     tabs.dayToggle.on = true;
                     tabs.weekToggle.on = false;
                     tabs.getOuterPanel().getOuterScreen().netHandler.sendCommand(0);
                  }
               }
            };
            this.weekToggle = new ToggleButton(this.loadImage("ui_word_weeksport_on.png", 5), this.loadImage("ui_word_weeksport_off.png", 5));
            this.weekToggle.listener = new EventConnect() {
               @Override
               public void action() {
                  SportTabs tabs = SportTabs.this;
                  if(!tabs.daysport) {
                     tabs.daysport = true;
                     tabs.dayToggle.on = false;
                     tabs.weekToggle.on = true;
                     tabs.getOuterPanel().getOuterScreen().netHandler.sendCommand(1);
                  }
               }
            };
            // The control takes the size of the back-button image, and both toggles are drawn
            // against its centre.
            this.setBounds(this.posX, this.posY, this.backButton.width3, this.backButton.height3, this.anchor);
         }


         @Override
         public void paint(BitmapGraphics graphics) {
            this.backButton.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.backButton.paint(graphics);
            // Both toggles use the back button's centre as their reference point and differ only
            // in anchor value.
            this.dayToggle.position(this.backButton.getMiddleX(), this.backButton.getMiddleY(), 10);
            this.dayToggle.paint(graphics);
            this.weekToggle.position(this.backButton.getMiddleX(), this.backButton.getMiddleY(), 6);
            this.weekToggle.paint(graphics);
         }

         /**
          * Day is checked first, so where the two toggles overlap, only the day toggle is marked
          * pressed.
          */
         @Override
         public void pointerPressed(int x, int y) {
            if(this.dayToggle.contains(x, y)) {
               this.dayToggle.pressed = true;
            } else if(this.weekToggle.contains(x, y)) {
               this.weekToggle.pressed = true;
            }
         }

         /**
          * A toggle acts only when the press and the release both fall on it. Both pressed flags
          * are reset on every release.
          */
         @Override
         public void pointerReleased(int x, int y) {
            if(this.dayToggle.pressed && this.dayToggle.contains(x, y)) {
               this.dayToggle.action();
            } else if(this.weekToggle.pressed && this.weekToggle.contains(x, y)) {
               this.weekToggle.action();
            }

            this.dayToggle.pressed = false;
            this.weekToggle.pressed = false;
         }

         final RankListPanel getOuterPanel() {
            return RankListPanel.this;
         }

         /**
          * Draws one of two backgrounds with a word sprite on top, chosen by on, and the word is
          * drawn 2 px below the centre. action only forwards to listener when one is set.
          */
         public class ToggleButton extends ActionButton {

            public EventConnect listener;
            public TransformedImageItem offImage;
            public TransformedImageItem offSprite;
            public boolean on;
            public TransformedImageItem onImage;
            public TransformedImageItem onSprite;


            public ToggleButton(GameImage onWord, GameImage offWord) {
               this.onImage = new TransformedImageItem(this.loadImage("ui_button_on.png", 5));
               this.offImage = new TransformedImageItem(this.loadImage("ui_button_off.png", 5));
               this.onSprite = new TransformedImageItem(onWord, 0, 0, 20);
               this.offSprite = new TransformedImageItem(offWord, 0, 0, 20);
               this.setBounds(this.posX, this.posY, this.onImage.width3, this.onImage.height3, this.anchor);
            }

            @Override
            public void action() {
               EventConnect current = this.listener;
               if(current != null) {
                  current.action();
               }

            }

            @Override
            public void paint(BitmapGraphics graphics) {
               if(this.on) {
                  this.onImage.position(this.getMiddleX(), this.getMiddleY(), 3);
                  this.onImage.paint(graphics);
                  this.onSprite.position(this.getMiddleX(), this.getMiddleY() + 2, 3);
                  this.onSprite.paint(graphics);
               } else {
                  this.offImage.position(this.getMiddleX(), this.getMiddleY(), 3);
                  this.offImage.paint(graphics);
                  this.offSprite.position(this.getMiddleX(), this.getMiddleY() + 2, 3);
                  this.offSprite.paint(graphics);
               }
            }
         }
      }
   }

   /**
    * Right-hand panel: the item-group list on top, and at the bottom a background box with the
    * match, guess and title buttons.
    */
   public class MatchPanel extends Widget {

      public TransformedImageItem background;
      public RankListPanel rankPanel;
      public TitleButton titleButton;
      public MatchButton matchButton;
      public GuessButton guessButton;


      public MatchPanel() {
         this.setBounds(this.posX, this.posY, 340, 368, this.anchor);
         // The box is tiled to the panel width less 24 px by 144 px high, so 316 by 144 for the
         // 340 px panel.
         GameImage source = ImageCache.acquireImage("rect12.png", 5);
         TiledBox box = new TiledBox(source, this.width3 - 24, 144);
         GameImage boxImage = box.image;
         this.background = new TransformedImageItem(boxImage);
         this.titleButton = new TitleButton();
         this.matchButton = new MatchButton();
         this.guessButton = new GuessButton();
         this.rankPanel = new RankListPanel();
      }

      /**
       * The title button is placed from the match button's top edge, so the match button must be
       * positioned earlier in the same frame.
       */
      @Override
      public void paint(BitmapGraphics graphics) {
         this.rankPanel.position(this.getMiddleX() + 8, this.getTop(), 17);
         this.rankPanel.paint(graphics);
         this.background.position(this.getMiddleX() + 4, this.getBottom() + 16, 33);
         this.background.paint(graphics);
         this.matchButton.position(this.getMiddleX(), this.getBottom(), 40);
         this.matchButton.paint(graphics);
         this.guessButton.position(this.getMiddleX(), this.getBottom(), 36);
         this.guessButton.paint(graphics);
         this.titleButton.position(this.getMiddleX(), this.matchButton.getTop(), 33);
         this.titleButton.paint(graphics);
      }

      @Override
      public void pointerDragged(int x, int y) {
         this.rankPanel.pointerDragged(x, y);
      }

      /**
       * Buttons take priority in the order match, guess, title. Only a press on none of them
       * reaches the rank list, so the list never sees a press that began on a button.
       */
      @Override
      public void pointerPressed(int x, int y) {
         if(this.matchButton.contains(x, y)) {
            this.matchButton.pressed = true;
         } else if(this.guessButton.contains(x, y)) {
            this.guessButton.pressed = true;
         } else if(this.titleButton.contains(x, y)) {
            this.titleButton.pressed = true;
         } else {
            this.rankPanel.pointerPressed(x, y);
         }
      }

      /**
       * The rank list receives the release only when no button fires, and all three pressed flags
       * are cleared afterwards whatever happened.
       */
      @Override
      public void pointerReleased(int x, int y) {
         if(this.matchButton.pressed && this.matchButton.contains(x, y)) {
            this.matchButton.action();
         } else if(this.guessButton.pressed && this.guessButton.contains(x, y)) {
            this.guessButton.action();
         } else if(this.titleButton.pressed && this.titleButton.contains(x, y)) {
            this.titleButton.action();
         } else {
            this.rankPanel.pointerReleased(x, y);
         }

         this.matchButton.pressed = false;
         this.guessButton.pressed = false;
         this.titleButton.pressed = false;
      }

      public class TitleButton extends ActionButton {

         public TransformedImageItem image;


         public TitleButton() {
            GameImage title = this.loadImage("title_finals.png", 5);
            // The image is scaled to 75 % in integer arithmetic, and each product is truncated by
            // the division: a 201 by 50 image becomes 150 by 37.
            GameImage scaled = GameImage.scaled(title, title.width * 75 / 100, title.height * 75 / 100);
            this.image = new TransformedImageItem(scaled, 0, 0, 20);
            this.setBounds(this.posX, this.posY, this.image.width3, this.image.height3, this.anchor);
         }

         /**
          * Removes this screen before pushing SeasonWarScreen with rankData, which is null unless
          * a command 9 reply with status 0 was handled.
          */
         @Override
         public void action() {
            RankScreen screen = RankScreen.this;
            ScreenManager.removeScreen(screen);
            ScreenManager.pushScreen(new SeasonWarScreen(screen.rankData));
         }

         /**
          * While pressed, the image shifts 1 px right and down as press feedback.
          */
         @Override
         public void paint(BitmapGraphics graphics) {
            if(this.pressed) {
               this.image.position(this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
            } else {
               this.image.position(this.getMiddleX(), this.getMiddleY(), 3);
            }

            this.image.paint(graphics);
         }
      }

      public class MatchButton extends IconButton {

         /**
          * Replaces this screen with BattleScreen instead of stacking the new screen on top of it.
          */
         @Override
         public void action() {
            RankScreen screen = RankScreen.this;
            ScreenManager.removeScreen(screen);
            ScreenManager.pushScreen(new BattleScreen());
         }

         @Override
         public GameImage createIcon() {
            return ImageCache.acquireImage("function_icon_match.png", 5);
         }
      }

      public class GuessButton extends IconButton {

         /**
          * Opens no screen; it only shows a fixed tip message through TipManager.
          */
         @Override
         public void action() {
            TipManager.getInstance().showTip(null, "竞猜系统暂未开启");
         }

         @Override
         public GameImage createIcon() {
            return ImageCache.acquireImage("function_icon_guess.png", 5);
         }
      }
   }

   /**
    * Left-hand panel: a title line that readData updates with the player's rank, a list of up to
    * ten team rows, and its own day/week tabs.
    */
   public class ServerRankPanel extends Widget {

      public ServerSportTabs tabs;
      public VerticalList list;
      public RichText emptyTitle;
      public RichText emptyHint;


      public ServerRankPanel() {
         this.setBounds(this.posX, this.posY, 456, 368, this.anchor);
         this.tabs = new ServerSportTabs();
         this.list = new VerticalList(this.width3, this.height3 - 32);
         // emptyTitle is painted every frame, and this starting text stays until a command 9 reply
         // with status 0 replaces it.
         this.emptyTitle = new RichText(UiHelper.font18Style1, "\u00b7 \u60a8\u8fd8\u672a\u83b7\u5f97\u6392\u540d");
         this.emptyTitle.baseColor = 16777215;
         this.emptyHint = new RichText(UiHelper.font16Plain, "\u6682\u65e0\u5185\u5bb9");
         this.emptyHint.baseColor = 12632256;
      }

      /**
       * Clears the list and adds one RankEntryRow per entry, capped at 10, so 12 entries give rows
       * ranked 1 to 10. An empty vector leaves the list empty, which paint shows as the hint text.
       * Rank numbers come from list position, not from the entry's data.
       */
      public void setRankEntries(Vector entries) {
         this.list.removeAll();

         for(int index = 0; index < Math.min(10, entries.size()); ++index) {
            TeamData team = (TeamData)entries.elementAt(index);
            RankEntryRow row = new RankEntryRow(index + 1);
            Vector<PlayerStats> members = team.members;
            // rankLabels is sized to the full member count, but the loop below stops at 5. For a
            // team of 7, the last two labels stay null and those members get no figure; paint
            // reads labels only for indices below items.size().
            row.rankLabels = new RichText[members.size()];

            for(int i = 0; i < 5; ++i) {
               if(i < members.size()) {
                  PlayerStats stats = members.elementAt(i);
                  // The label is "Lv." followed by the member's level; a level of 35 gives
                  // "Lv.35".
                  row.rankLabels[i] = new RichText(UiHelper.font12Plain, TextUtil.newBuilderFrom("Lv.").append(stats.level).toString());
                  RichText[] labels = row.rankLabels;
                  labels[i].effectMode = 3;
                  RichText label = labels[i];
                  label.baseColor = 16777215;
                  label.textColor = 13421772;
                  CardFigure figure = new CardFigure();
                  figure.setData(stats);
                  row.items.add(figure);
               }
            }

            // Index 0 holds the team name and index 1 the server name, and paint lays them out in
            // index order.
            row.nameLabels = new LabeledField[2];
            RichText serverText = new RichText(UiHelper.font16Plain, team.serverName);
            serverText.baseColor = 16777215;
            row.nameLabels[1] = new LabeledField("\u533a\u670d\uff1a", serverText);
            RichText teamText = new RichText(UiHelper.font16Plain, team.teamName);
            teamText.baseColor = 16777215;
            row.nameLabels[0] = new LabeledField("\u6218\u961f\uff1a", teamText);
            this.list.addChild(row);
         }

      }

      /**
       * The list is positioned every frame even when it is empty, because the hint is centred on
       * the list's own middle.
       */
      @Override
      public void paint(BitmapGraphics graphics) {
         this.emptyTitle.position(this.getLeft() + 16, this.getTop() + 12, 6);
         this.emptyTitle.paint(graphics);
         this.tabs.position(this.getRight() - 12, this.getTop() - 8, 24);
         this.tabs.paint(graphics);
         this.list.position(this.getMiddleX(), this.getBottom(), 33);
         if(this.list.isEmpty()) {
            this.emptyHint.position(this.list.getMiddleX(), this.list.getMiddleY(), 3);
            this.emptyHint.paint(graphics);
         } else {
            this.list.paint(graphics);
         }
      }

      @Override
      public void pointerDragged(int x, int y) {
         this.list.pointerDragged(x, y);
         this.tabs.pointerDragged(x, y);
      }

      @Override
      public void pointerPressed(int x, int y) {
         this.list.pointerPressed(x, y);
         this.tabs.pointerPressed(x, y);
      }

      @Override
      public void pointerReleased(int x, int y) {
         this.list.pointerReleased(x, y);
         this.tabs.pointerReleased(x, y);
      }

      final RankScreen getOuterScreen() {
         return RankScreen.this;
      }

      /**
       * Uses the same two-state logic as SportTabs, but the day toggle sends the server ranking
       * request itself, and the week toggle sends nothing and only empties the list.
       */
      public class ServerSportTabs extends Widget {

         public TransformedImageItem backButton;
         public ServerToggleButton dayToggle;
         public ServerToggleButton weekToggle;
         public boolean daysport;


         public ServerSportTabs() {
            this.daysport = true;
            this.backButton = new TransformedImageItem(this.loadImage("ui_button_back.png", 5));
            ServerToggleButton day = new ServerToggleButton(this.loadImage("ui_word_daysport_on.png", 5), this.loadImage("ui_word_daysport_off.png", 5));
            this.dayToggle = day;
            day.on = true;
            day.listener = new EventConnect() {
               @Override
               public void action() {
                  ServerSportTabs tabs = ServerSportTabs.this;
                  if(tabs.daysport) {
                     tabs.daysport = false;
                     tabs.dayToggle.on = true;
                     tabs.weekToggle.on = false;
                     RankNetHandler handler = tabs.getOuterPanel().getOuterScreen().netHandler;
                     // request the server ranking list (command 6)
                     try {
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        DataOutputStream out = new PrefixedDataOutput(buffer);
                        out.writeByte(6);
                        // The request carries two ints, 0 and 10; the 10 matches the ten-row cap
                        // in setRankEntries.
                        out.writeInt(Math.max(0, 0));
                        out.writeInt(10);
                        try {
                           byte[] data = buffer.toByteArray();
                           GameMain.engineBridge.sendPacket((byte) -70, data);
                           buffer.close();
                           out.close();
                        } catch (IOException ioError) {
                           ioError.printStackTrace();
                           return;
                        }
                        // markDone runs only after a send that did not throw IOException; a
                        // failure returns early and leaves pending unchanged.
                        handler.markDone();
                     } catch (Exception error) {
                        error.printStackTrace();
                     }
                  }
               }
            };
            this.weekToggle = new ServerToggleButton(this.loadImage("ui_word_weeksport_on.png", 5), this.loadImage("ui_word_weeksport_off.png", 5));
            this.weekToggle.listener = new EventConnect() {
               @Override
               public void action() {
                  ServerSportTabs tabs = ServerSportTabs.this;
                  if(!tabs.daysport) {
                     tabs.daysport = true;
                     tabs.dayToggle.on = false;
                     tabs.weekToggle.on = true;
                     // No request is sent for the week tab, so pending and ready are untouched.
                     // The empty vector makes paint show the hint instead of rows.
                     ServerRankPanel panel = tabs.getOuterPanel();
                     panel.setRankEntries(new Vector());
                  }

               }
            };
            this.setBounds(this.posX, this.posY, this.backButton.width3, this.backButton.height3, this.anchor);
         }

         @Override
         public void paint(BitmapGraphics graphics) {
            this.backButton.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.backButton.paint(graphics);
            this.dayToggle.position(this.backButton.getMiddleX(), this.backButton.getMiddleY(), 10);
            this.dayToggle.paint(graphics);
            this.weekToggle.position(this.backButton.getMiddleX(), this.backButton.getMiddleY(), 6);
            this.weekToggle.paint(graphics);
         }

         @Override
         public void pointerPressed(int x, int y) {
            if(this.dayToggle.contains(x, y)) {
               this.dayToggle.pressed = true;
            } else if(this.weekToggle.contains(x, y)) {
               this.weekToggle.pressed = true;
            }

         }

         @Override
         public void pointerReleased(int x, int y) {
            if(this.dayToggle.pressed && this.dayToggle.contains(x, y)) {
               this.dayToggle.action();
            } else if(this.weekToggle.pressed && this.weekToggle.contains(x, y)) {
               this.weekToggle.action();
            }

            this.dayToggle.pressed = false;
            this.weekToggle.pressed = false;
         }

         final ServerRankPanel getOuterPanel() {
            return ServerRankPanel.this;
         }

         /**
          * Behaves the same as SportTabs.ToggleButton: a background and a word sprite chosen by
          * on, and action forwards to listener when set.
          */
         public class ServerToggleButton extends ActionButton {

            public TransformedImageItem offImage;
            public TransformedImageItem offSprite;
            public boolean on;
            public EventConnect listener;
            public TransformedImageItem onImage;
            public TransformedImageItem onSprite;


            public ServerToggleButton(GameImage onWord, GameImage offWord) {
               this.onImage = new TransformedImageItem(this.loadImage("ui_button_on.png", 5));
               this.offImage = new TransformedImageItem(this.loadImage("ui_button_off.png", 5));
               this.onSprite = new TransformedImageItem(onWord, 0, 0, 20);
               this.offSprite = new TransformedImageItem(offWord, 0, 0, 20);
               this.setBounds(this.posX, this.posY, this.onImage.width3, this.onImage.height3, this.anchor);
            }

            @Override
            public void action() {
               EventConnect current = this.listener;
               if(current != null) {
                  current.action();
               }

            }

            @Override
            public void paint(BitmapGraphics graphics) {
               if(this.on) {
                  this.onImage.position(this.getMiddleX(), this.getMiddleY(), 3);
                  this.onImage.paint(graphics);
                  this.onSprite.position(this.getMiddleX(), this.getMiddleY() + 2, 3);
                  this.onSprite.paint(graphics);
               } else {
                  this.offImage.position(this.getMiddleX(), this.getMiddleY(), 3);
                  this.offImage.paint(graphics);
                  this.offSprite.position(this.getMiddleX(), this.getMiddleY() + 2, 3);
                  this.offSprite.paint(graphics);
               }
            }
         }
      }
   }

   /**
    * The outer 800 by 464 frame. ContentPanel is installed as its footer widget, and its event
    * callback removes this screen.
    */
   public class MainScene extends ItemPanel {

      public RankScreen.ContentPanel content;


      public MainScene() {
         super(800, 464);
         this.content = new RankScreen.ContentPanel();
         this.footerWidget = this.content;
         this.setEventConnect(new EventConnect() {
            @Override
            public void action() {
               ScreenManager.removeScreen(RankScreen.this);
            }
         });
         GameImage title = this.loadImage("title_server_battle.png", 5);
         // The side image is the title scaled to 75 % with truncating integer division, as in
         // TitleButton.
         GameImage scaled = GameImage.scaled(title, title.width * 75 / 100, title.height * 75 / 100);
         this.sideButton = new TransformedImageItem(scaled, 0, 0, 20);
      }
   }

   public class ContentPanel extends Widget {

      public TransformedImageItem background;
      public ServerRankPanel serverRank;
      public RankScreen.MatchPanel matchPanel;


      public ContentPanel() {
         this.setBounds(this.posX, this.posY, 784, 368, this.anchor);
         this.background = new TransformedImageItem(this.loadImage("bg.png", 12));
         this.serverRank = new RankScreen.ServerRankPanel();
         this.matchPanel = new RankScreen.MatchPanel();
      }

      @Override
      public void paint(BitmapGraphics graphics) {
         // The background is drawn offset 16 px right of and 8 px below the bottom-right corner.
         // ServerRankPanel then takes the top-left corner and MatchPanel the top-right of the 784
         // by 368 area.
         this.background.position(this.getRight() + 16, this.getBottom() + 8, 40);
         this.background.paint(graphics);
         this.serverRank.position(this.getLeft(), this.getTop(), 20);
         this.serverRank.paint(graphics);
         this.matchPanel.position(this.getRight(), this.getTop(), 24);
         this.matchPanel.paint(graphics);
      }

      /**
       * Both panels receive every pointer event, and neither call depends on the point, so each
       * panel and its children do their own hit testing.
       */
      @Override
      public void pointerDragged(int x, int y) {
         this.serverRank.pointerDragged(x, y);
         this.matchPanel.pointerDragged(x, y);
      }

      @Override
      public void pointerPressed(int x, int y) {
         this.serverRank.pointerPressed(x, y);
         this.matchPanel.pointerPressed(x, y);
      }

      @Override
      public void pointerReleased(int x, int y) {
         this.serverRank.pointerReleased(x, y);
         this.matchPanel.pointerReleased(x, y);
      }
   }
}
