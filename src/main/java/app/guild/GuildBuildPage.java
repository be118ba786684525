/*
 * Builds a guild guard-team editor screen in which up to ten guards are picked from a scrolling
 * member list and sent to the server as one team. On creation a session object registers a reply
 * handler and requests the member list, plus the current team when a nickname is given. A loading
 * popup blocks pointer input until those replies arrive. Taps move entries between the slot grid
 * and the list, with one shared `selectedSlot` across both. Other taps ask for a guard's details,
 * which are shown in the character panel, and the confirm button saves the team. Every request is
 * packet -24 with a leading sub-command byte, and every reply is routed back through the handler
 * keyed "232".
 */
package app.guild;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;
import app.loading.GameMain;
import app.character.ui.CharacterPanel;
import app.game.ScaledView;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.net.SocketClient;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import guild.depot.ui.GuildDepotPanel;
import guild.depot.ui.TimedWidget;
import ui.frame.HorizontalList;
import ui.frame.HorizontalScrollPanel;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.tiles.TiledBox;

/**
 * Screen that owns the two side panels, the shared frame images and the selection state. It
 * forwards pointer events to the panels only once loading has finished.
 */
public class GuildBuildPage extends Screen2 {

   /**
    * Guild whose building is edited; written into every request payload right after the
    * sub-command byte.
    */
   public int guildId;
   /**
    * Non-null while replies are still awaited; `onPaint` clears it, and every pointer handler
    * ignores input until it is null.
    */
   public LoadingAnimation popup;
   public CharacterPanel basePanel;
   public BuildPanel buildPanel;
   public GameImage frameTop;
   public GameImage frameBottom;
   /**
    * The one selected entry, shared by the slot grid and the member list. Tapping an entry in
    * either place moves the selection there, so at most one entry has `selected` set.
    */
   public GuildDepotPanel selectedSlot;
   /**
    * Request and reply state; its flags decide when `popup` is dropped.
    */
   public GuildBuildPage.GuildBuildSession session;
   /**
    * Team nickname when editing an existing team, or null for a new one; it decides which request
    * the confirm button sends.
    */
   public String targetName;


   /**
    * `init` must run before the session is built, because the session constructor reads `guildId`
    * to send its first request and would otherwise send 0.
    */
   public GuildBuildPage(int guildId) {
      this.init(guildId);
      this.session = new GuildBuildPage.GuildBuildSession((String)null);
   }

   /**
    * Same order as the other constructor. The nickname is stored for the confirm button and also
    * passed to the session, which then requests the existing team as well.
    */
   public GuildBuildPage(int guildId, String nickname) {
      this.init(guildId);
      this.targetName = nickname;
      this.session = new GuildBuildPage.GuildBuildSession(nickname);
   }

   public static CharacterPanel getBasePanel(GuildBuildPage page) {
      return page.basePanel;
   }

   public static BuildPanel getBuildPanel(GuildBuildPage page) {
      return page.buildPanel;
   }

   /**
    * Called as the screen leaves; passes the removal on to each panel that was created, calling
    * `onLoaded` on both.
    */
   public void onRemoved() {
      if(this.basePanel != null) {
         this.basePanel.onLoaded();
      }

      if(this.buildPanel != null) {
         this.buildPanel.onLoaded();
      }

   }

   /**
    * Lays out both panels each frame at the vertical middle of the screen: the character panel 8
    * pixels in from the right edge and the build panel 8 pixels in from the left. The popup is
    * drawn last so that it covers them.
    */
   public void onPaint(BitmapGraphics g) {
      this.basePanel.position(GameCanvas.screenWidth - 8, GameCanvas.screenHeight >> 1, 10);
      this.basePanel.paint(g);
      this.buildPanel.position(8, GameCanvas.screenHeight >> 1, 6);
      this.buildPanel.paint(g);
      if(this.popup != null) {
         this.popup.paint(g);
      }

      // The loading popup stays until every requested list has arrived.
      if(this.popup != null && this.session != null) {
         boolean isLoadComplete = false;
         // With no nickname only the member list was requested, so that flag alone ends loading.
         // With a nickname the team reply (sub-command 9) must also have arrived.
         if(this.session.name == null) {
            isLoadComplete = this.session.listLoaded;
         } else {
            isLoadComplete = this.session.listLoaded && this.session.buildLoaded;
         }

         if(isLoadComplete) {
            this.popup = null;
         }
      }

   }

   /**
    * Drags and releases go to both panels so that either can finish or cancel its own gesture.
    * Presses go only to the panel under the point.
    */
   public void onPointerDragged(int x, int y) {
      if(this.popup == null) {
         this.basePanel.pointerDragged(x, y);
         this.buildPanel.pointerDragged(x, y);
      }

   }

   public void onPointerPressed(int x, int y) {
      if(this.popup == null) {
         if(this.basePanel.contains(x, y)) {
            this.basePanel.pointerPressed(x, y);
         } else if(this.buildPanel.contains(x, y)) {
            this.buildPanel.pointerPressed(x, y);
         }
      }

   }

   public void onPointerReleased(int x, int y) {
      if(this.popup == null) {
         this.basePanel.pointerReleased(x, y);
         this.buildPanel.pointerReleased(x, y);
      }

   }

   /**
    * Shared setup for both constructors: it starts the loading popup, builds the two 124×104 frame
    * images that every guard tile reuses, and creates both panels. The build panel's slot grid
    * needs `frameTop` and `frameBottom` already set, so the frames are built before the panels.
    */
   public final void init(int guildId1) {
      this.guildId = guildId1;
      this.popup = new LoadingAnimation();
      // Each tiled box is built only to take its rendered image; the box object itself is not
      // kept.
      TiledBox img15 = new TiledBox(ImageCache.acquireImage("rect15.png", 5), 124, 104);
      this.frameTop = img15.image;
      TiledBox img13 = new TiledBox(ImageCache.acquireImage("rect13.png", 5), 124, 104);
      this.frameBottom = img13.image;
      this.basePanel = new CharacterPanel();
      this.buildPanel = new GuildBuildPage.BuildPanel();
   }

   /**
    * Static wrapper used by the reply handler to take this page off the screen stack.
    */
   public static void closePage(GuildBuildPage page) {
      ScreenManager.removeScreen(page);
   }

   /**
    * Leaves the editor without saving and returns to the guild team screen for the same guild.
    */
   public class CloseButton extends FrameButton {

      public void action() {
         SoundEffects.play((byte)3, 1);
         ScreenManager.removeScreen(GuildBuildPage.this);
         ScreenManager.pushScreen(new GuildTeamScreen(GuildBuildPage.this.guildId));
      }

      public GameImage createIcon() {
         return this.loadImage("word_close.png", 7);
      }

   }

   /**
    * Saves the team shown in the slot grid. A new team is sent at once as sub-command 6. For an
    * existing team, sub-command 7 is sent first, and its success reply then sends the guard list.
    */
   public class ConfirmButton extends FrameButton {

      public void action() {
         SoundEffects.play((byte)3, 1);
         // Collects the ids of filled slots in slot order and skips empty slots. For example,
         // guards in slots 0 and 3 give [id0, id3].
         Vector guardIds = new Vector();

         for(int ptr = 0; ptr < GuildBuildPage.this.buildPanel.contentPanel.slotGrid.slots.length; ++ptr) {
            GuildDepotPanel slot = GuildBuildPage.this.buildPanel.contentPanel.slotGrid.slots[ptr];
            if(slot.info != null) {
               guardIds.addElement(new Integer(slot.info.id));
            }
         }

         // An empty grid only shows a tip: no loading indicator is shown and nothing is sent.
         if(guardIds.isEmpty()) {
            TipManager.getInstance().showTip(null, "至少配备一个守卫");
         } else {
            UiHelper.showLoading();
            // When editing a named team, only the guild id and name are sent here. On status 0 the
            // reply handler gathers the slot ids again and calls `sendGuardList`, so any grid
            // change made before that reply is included.
            if(GuildBuildPage.this.targetName != null) {
               try {
                  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                  DataOutputStream out = new PrefixedDataOutput(bytes);
                  out.writeByte(7);
                  out.writeInt(GuildBuildPage.this.guildId);
                  out.writeUTF(GuildBuildPage.this.targetName);
                  // All editor requests share this packet id. Read as an unsigned byte it is 232
                  // (256 − 24), which is the key the reply handler registers under.
                  byte packetId = (byte)-24;
                  byte[] payload = bytes.toByteArray();
                  bytes.close();
                  out.close();
                  GameMain.engineBridge.sendPacket(packetId, payload);
               } catch (IOException e) {
                  e.printStackTrace();
               }
            } else {
               GuildBuildPage.sendGuardList(GuildBuildPage.this, guardIds);
            }
         }

      }

      public GameImage createIcon() {
         return this.loadImage("word_confirm.png", 7);
      }

   }

   /**
    * Unboxes the Integer ids into an int array and sends sub-command 6 with the guild id and that
    * array. Any exception is only printed, so a failed send leaves the loading indicator up until
    * some later reply closes it.
    */
   public static void sendGuardList(GuildBuildPage instance, Vector vector) {
      int size = vector.size();
      int[] ids = new int[size];

      for(int index = 0; index < size; ++index) {
         ids[index] = ((Integer)vector.elementAt(index)).intValue();
      }

      try {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         PrefixedDataOutput out = new PrefixedDataOutput(stream);
         out.writeByte(6);
         out.writeInt(instance.guildId);
         out.writeIntArray(ids);
         byte packetId = (byte)-24;
         byte[] payload = stream.toByteArray();
         stream.close();
         out.close();
         GameMain.engineBridge.sendPacket(packetId, payload);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Holds what the server returned for this page and the flags that end loading. Its constructor
    * sends the opening requests, and its inner handler parses every reply for the page.
    */
   public class GuildBuildSession {

      public String name;
      public Vector members;
      public Vector guards;
      /**
       * Set when a member-list reply or a team reply has been processed, whatever its status, so
       * an error status still ends loading. A reply that fails to parse before reaching the flag
       * leaves it false and keeps the popup up.
       */
      public boolean listLoaded;
      public boolean buildLoaded;


      /**
       * Registers the reply handler before sending anything, so a reply that arrives quickly still
       * finds its handler.
       */
      public GuildBuildSession(String nickname) {
         this.name = nickname;
         this.members = new Vector();
         this.guards = new Vector();
         SocketClient client = GameMain.engineBridge;
         NetReply handler = new GuildBuildPage.GuildBuildSession.BuildReplyHandler();
         // The handler is stored under its own key "232", matching packet id -24 read unsigned.
         client.handlers.put(handler.getKey(), handler);

         DataOutputStream out;
         ByteArrayOutputStream bytes;
         try {
            bytes = new ByteArrayOutputStream();
            out = new PrefixedDataOutput(bytes);
            // Sub-command 3: request the guild's member list, which may be chosen as guards.
            out.writeByte(3);
            out.writeInt(GuildBuildPage.this.guildId);
            byte packetId = (byte)-24;
            byte[] data = bytes.toByteArray();
            bytes.close();
            out.close();
            GameMain.engineBridge.sendPacket(packetId, data);
         } catch (IOException e) {
            e.printStackTrace();
         }

         // Only an existing team also needs its current guards (sub-command 9); `onPaint` waits
         // for both replies in that case.
         if(nickname != null) {
            try {
               bytes = new ByteArrayOutputStream();
               out = new PrefixedDataOutput(bytes);
               out.writeByte(9);
               out.writeInt(GuildBuildPage.this.guildId);
               out.writeUTF(nickname);
               byte packetId = (byte)-24;
               byte[] data = bytes.toByteArray();
               bytes.close();
               out.close();
               GameMain.engineBridge.sendPacket(packetId, data);
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }

      /**
       * Parses every reply to packet -24 for this page. The first byte is the sub-command and the
       * second is a status, where 0 means success and other values select an error tip.
       */
      public class BuildReplyHandler implements NetReply {

         public String getKey() {
            return String.valueOf(232);
         }

         /**
          * Reads fields in the exact order the server wrote them, so any change to the reply
          * layout must be mirrored here field by field. A short or malformed stream throws, and
          * the catch prints the error; the flags after the parse are then not set for that reply.
          */
         public void readData(ByteArrayInputStream stream) {
            // Each reply first closes the loading indicator, whichever request it answers.
            UiHelper.closeLoading();

            try {
               DataInputStream in = new PrefixedDataInput(stream);
               byte id = in.readByte();
               byte status = in.readByte();
               // id: 3 member list, 4 guard details, 6 save result, 7 team update, 9 current team
               switch(id) {
               // Member list: an int count, then per member its id, name, type, owner, skill id
               // list, rank and time. Members are appended to the session and then handed to the
               // build panel's list.
               case 3:
                  switch(status) {
                  case 0:
                     int memberCount = in.readInt();

                     for(int i = 0; i < memberCount; ++i) {
                        TimedWidget member = new TimedWidget();
                        member.id = in.readInt();
                        member.name = in.readUTF();
                        member.type = in.readByte();
                        member.ownerName = in.readUTF();
                        // The count is a signed byte. A value of -1 makes the array allocation
                        // throw, and the catch below ends the parse.
                        byte skillIdCount = in.readByte();
                        int[] skillIds = new int[skillIdCount];

                        for(int j = 0; j < skillIdCount; ++j) {
                           skillIds[j] = in.readInt();
                        }

                        member.setValues(skillIds);
                        // Masking reads the rank byte as unsigned, so 0xFF gives 255 rather than
                        // -1.
                        member.rank = in.readByte() & 255;
                        member.time = in.readLong();
                        GuildBuildPage.GuildBuildSession.getMembers(GuildBuildPage.GuildBuildSession.this).addElement(member);
                     }

                     // Passes the whole accumulated `members` vector, not just the entries read by
                     // this reply.
                     GuildBuildPage.this.buildPanel.addMembers(GuildBuildPage.GuildBuildSession.this.members);
                     break;
                  case 1:
                     TipManager.getInstance().showTip(null, "没有公会建筑");
                     break;
                  case 2:
                     TipManager.getInstance().showTip(null, "建筑物没有该功能");
                     break;
                  case 3:
                     TipManager.getInstance().showTip(null, "不是自己公会的建筑");
                     break;
                  case 4:
                     TipManager.getInstance().showTip(null, "没有公会");
                     break;
                  default:
                     TipManager.getInstance().showTip(null, "未知错误");
                  }

                  // Set after the status switch, so a failed list request still lets `onPaint`
                  // close the popup.
                  GuildBuildPage.GuildBuildSession.this.listLoaded = true;
                  break;
               case 4:
                  switch(status) {
                  case 0:
                     // Guard details for a single list entry, requested when a member in the list
                     // is tapped. Field order matches the team reply (case 9).
                     TimedWidget guard = new TimedWidget();
                     guard.id = in.readInt();
                     guard.ownerName = in.readUTF();
                     // A string sent here is read and discarded to keep the stream aligned.
                     in.readUTF();
                     guard.time = in.readLong();
                     int maxHp = in.readInt();
                     guard.maxHp = maxHp;
                     // `selected` is set only when max HP is between 10000 and 14999: 12000 sets
                     // it, while 15000 and 9999 do not.
                     guard.setSelected(maxHp >= 10000 && maxHp < 15000);
                     guard.setName(in.readUTF());
                     byte skillIdCount = in.readByte();
                     int[] skillIds = new int[skillIdCount];

                     for(int i = 0; i < skillIdCount; ++i) {
                        skillIds[i] = in.readInt();
                     }

                     guard.setValues(skillIds);
                     guard.setStrength(in.readShort());
                     guard.setAgility(in.readShort());
                     guard.setVitality(in.readShort());
                     guard.setIntellect(in.readShort());
                     guard.dexterity = in.readShort();
                     guard.wisdom = in.readShort();
                     guard.title = in.readUTF();
                     guard.setType(ResourceHelper.professionNameToId(in.readUTF()));
                     guard.setQuality(in.readByte());
                     guard.rank = in.readByte();
                     guard.setWeight(in.readInt());
                     guard.setVolume(in.readInt());
                     guard.setAttack(in.readShort());
                     guard.setDefense(in.readShort());
                     guard.baseStrength = in.readShort();
                     guard.baseAgility = in.readShort();
                     guard.baseIntellect = in.readShort();
                     guard.baseVitality = in.readShort();
                     guard.baseSpirit = in.readShort();
                     guard.baseLuck = in.readShort();
                     guard.setHpBonus(in.readShort());
                     guard.setMpBonus(in.readShort());
                     guard.setDodgeBonus(in.readShort());
                     // These values arrive as ints and are cut to short by keeping the low 16
                     // bits. For example, 70000 becomes 4464 (70000 − 65536), and 40000 becomes
                     // -25536.
                     guard.setCritBonus((short)in.readInt());
                     guard.setFireRes((short)in.readInt());
                     guard.setWaterRes((short)in.readInt());
                     guard.setWindRes((short)in.readInt());
                     guard.setEarthRes((short)in.readInt());
                     guard.setHolyRes((short)in.readInt());
                     guard.setDarkRes((short)in.readInt());
                     guard.setPoisonRes((short)in.readInt());
                     guard.setStunRes((short)in.readInt());
                     byte skillCount = in.readByte();

                     for(int i = 0; i < skillCount; ++i) {
                        ItemAttribute skill = new ItemAttribute();
                        skill.setId(in.readShort());
                        skill.setValue(in.readUTF());
                        skill.setKind(in.readByte());
                        skill.setCost(in.readShort());
                        skill.setRank(in.readByte());
                        // The weight is not sent and is set to 1 for every skill.
                        skill.setWeight((short)1);
                        guard.addSkill(skill);
                     }

                     guard.setBaseArmor(in.readShort());
                     guard.setBaseResist(in.readShort());
                     guard.setBaseCrit(in.readShort());
                     guard.setBaseDodge(in.readShort());
                     guard.setBaseSpeed(in.readShort());
                     guard.setBaseHit(in.readShort());
                     guard.setLevel(in.readByte());
                     guard.setReqLevel(in.readInt());
                     guard.setReqStrength(in.readInt());
                     guard.setReqAgility(in.readInt());
                     guard.setReqIntellect(in.readInt());
                     // The parsed guard goes only to the character panel for display; it is not
                     // added to any list.
                     GuildBuildPage.getBasePanel(GuildBuildPage.this).onBattleInfo(guard);
                     break;
                  case 1:
                     TipManager.getInstance().showTip(null, "没有公会建筑");
                     break;
                  case 2:
                     TipManager.getInstance().showTip(null, "建筑物没有该功能");
                     break;
                  case 3:
                     TipManager.getInstance().showTip(null, "不是自己公会的建筑");
                     break;
                  case 4:
                     TipManager.getInstance().showTip(null, "您还没有公会");
                     break;
                  case 5:
                     TipManager.getInstance().showTip(null, "佣兵对象不存在");
                     break;
                  default:
                     TipManager.getInstance().showTip(null, "查看守卫信息发生未知错误");
                  }
                  break;
               case 6:
                  switch(status) {
                  case 0:
                     // Save succeeded: this page is removed and the team screen for the same guild
                     // takes its place.
                     GuildBuildPage.closePage(GuildBuildPage.this);
                     ScreenManager.pushScreen(new GuildTeamScreen(GuildBuildPage.this.guildId));
                     SoundEffects.play((byte)6, 1);
                     TipManager.getInstance().showTip(null, "操作成功");
                     break;
                  case 1:
                     TipManager.getInstance().showTip(null, "没有公会建筑");
                     break;
                  case 2:
                     TipManager.getInstance().showTip(null, "建筑物没有该功能");
                     break;
                  case 3:
                     TipManager.getInstance().showTip(null, "不是自己公会的建筑");
                     break;
                  case 4:
                     TipManager.getInstance().showTip(null, "佣兵键值错误");
                     break;
                  case 5:
                     TipManager.getInstance().showTip(null, "您还没有没有公会");
                     break;
                  case 6:
                     TipManager.getInstance().showTip(null, "您没有权限");
                     break;
                  case 7:
                     TipManager.getInstance().showTip(null, "队伍数量已达上限");
                     break;
                  case 8:
                     TipManager.getInstance().showTip(null, "队伍人数不能超过10人");
                     break;
                  default:
                     TipManager.getInstance().showTip(null, "未知错误");
                  }
                  break;
               case 7:
                  switch(status) {
                  case 0:
                     // Team update accepted: the ids of the filled slots are gathered again in
                     // slot order and saved through sub-command 6. A failure status shows a tip
                     // and sends nothing.
                     SoundEffects.play((byte)6, 1);
                     Vector guardIds = new Vector();

                     for(int i = 0; i < GuildBuildPage.this.buildPanel.contentPanel.slotGrid.slots.length; ++i) {
                        GuildDepotPanel slot = GuildBuildPage.getBuildPanel(GuildBuildPage.this).contentPanel.slotGrid.slots[i];
                        if(slot.info != null) {
                           guardIds.addElement(new Integer(slot.info.getId()));
                        }
                     }

                     GuildBuildPage.sendGuardList(GuildBuildPage.this, guardIds);
                     break;
                  case 1:
                     TipManager.getInstance().showTip(null, "没有公会建筑");
                     break;
                  case 2:
                     TipManager.getInstance().showTip(null, "建筑物没有该功能");
                     break;
                  case 3:
                     TipManager.getInstance().showTip(null, "不是自己公会的建筑");
                     break;
                  case 4:
                     TipManager.getInstance().showTip(null, "您还没有没有公会");
                     break;
                  default:
                     TipManager.getInstance().showTip(null, "未知错误");
                  }
                  break;
               case 9:
                  switch(status) {
                  case 0:
                     // A leading string and byte are skipped; only the guard count that follows is
                     // used.
                     in.readUTF();
                     in.readByte();
                     byte guardCount = in.readByte();

                     for(int i = 0; i < guardCount; ++i) {
                        TimedWidget guard = new TimedWidget();
                        guard.id = in.readInt();
                        guard.ownerName = in.readUTF();
                        in.readUTF();
                        guard.time = in.readLong();
                        guard.setMaxHp(in.readInt());
                        guard.setSelected(guard.getMaxHp() >= 10000 && guard.getMaxHp() < 15000);
                        guard.setName(in.readUTF());
                        byte skillIdCount = in.readByte();
                        int[] skillIds = new int[skillIdCount];

                        for(int j = 0; j < skillIdCount; ++j) {
                           skillIds[j] = in.readInt();
                        }

                        guard.setValues(skillIds);
                        guard.setStrength(in.readShort());
                        guard.setAgility(in.readShort());
                        guard.setVitality(in.readShort());
                        guard.setIntellect(in.readShort());
                        guard.dexterity = in.readShort();
                        guard.wisdom = in.readShort();
                        guard.title = in.readUTF();
                        guard.setType(ResourceHelper.professionNameToId(in.readUTF()));
                        guard.setQuality(in.readByte());
                        guard.rank = in.readByte();
                        guard.setWeight(in.readInt());
                        guard.setVolume(in.readInt());
                        guard.setAttack(in.readShort());
                        guard.setDefense(in.readShort());
                        guard.baseStrength = in.readShort();
                        guard.baseAgility = in.readShort();
                        guard.baseIntellect = in.readShort();
                        guard.baseVitality = in.readShort();
                        guard.baseSpirit = in.readShort();
                        guard.baseLuck = in.readShort();
                        guard.setHpBonus(in.readShort());
                        guard.setMpBonus(in.readShort());
                        guard.setDodgeBonus(in.readShort());
                        guard.setCritBonus((short)in.readInt());
                        guard.setFireRes((short)in.readInt());
                        guard.setWaterRes((short)in.readInt());
                        guard.setWindRes((short)in.readInt());
                        guard.setEarthRes((short)in.readInt());
                        guard.setHolyRes((short)in.readInt());
                        guard.setDarkRes((short)in.readInt());
                        guard.setPoisonRes((short)in.readInt());
                        guard.setStunRes((short)in.readInt());
                        byte skillCount = in.readByte();

                        for(int j = 0; j < skillCount; ++j) {
                           ItemAttribute skill = new ItemAttribute();
                           skill.setId(in.readShort());
                           skill.setValue(in.readUTF());
                           skill.setKind(in.readByte());
                           skill.setCost(in.readShort());
                           skill.setRank(in.readByte());
                           skill.setWeight((short)1);
                           guard.addSkill(skill);
                        }

                        guard.setBaseArmor(in.readShort());
                        guard.setBaseResist(in.readShort());
                        guard.setBaseCrit(in.readShort());
                        guard.setBaseDodge(in.readShort());
                        guard.setBaseSpeed(in.readShort());
                        guard.setBaseHit(in.readShort());
                        guard.setLevel(in.readByte());
                        guard.setReqLevel(in.readInt());
                        guard.setReqStrength(in.readInt());
                        guard.setReqAgility(in.readInt());
                        guard.setReqIntellect(in.readInt());
                        // Guards are first collected in the session and then placed in the grid by
                        // the loop below.
                        GuildBuildPage.GuildBuildSession.getGuards(GuildBuildPage.GuildBuildSession.this).addElement(guard);
                     }

                     // Each guard takes the first empty slot. Any guard beyond the ten slots is
                     // dropped, because `tryAddMember` returns false and the result is not
                     // checked.
                     for(int i = 0; i < GuildBuildPage.GuildBuildSession.this.guards.size(); ++i) {
                        PlayerStats stats = (PlayerStats)GuildBuildPage.GuildBuildSession.getGuards(GuildBuildPage.GuildBuildSession.this).elementAt(i);
                        GuildBuildPage.getBuildPanel(GuildBuildPage.this).contentPanel.slotGrid.tryAddMember(stats);
                     }
                     break;
                  case 1:
                     TipManager.getInstance().showTip(null, "没有公会建筑");
                     break;
                  case 2:
                     TipManager.getInstance().showTip(null, "建筑物没有该功能");
                     break;
                  case 3:
                     TipManager.getInstance().showTip(null, "不是自己公会的建筑");
                     break;
                  case 4:
                     TipManager.getInstance().showTip(null, "您还没有没有公会");
                     break;
                  case 6:
                     TipManager.getInstance().showTip(null, "队伍信息错误");
                     break;
                  default:
                     TipManager.getInstance().showTip(null, "未知错误");
                  }

                  // Set after the status switch, so an error status still counts as loaded for
                  // `onPaint`.
                  GuildBuildPage.GuildBuildSession.this.buildLoaded = true;
               }

               // Reached only when parsing completes; a thrown exception skips this close.
               in.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }

      /**
       * Static accessors used by the handler to reach the session's vectors.
       */
      public static Vector getMembers(GuildBuildPage.GuildBuildSession session) {
         return session.members;
      }

      public static Vector getGuards(GuildBuildPage.GuildBuildSession session) {
         return session.guards;
      }

   }

   /**
    * Left-hand panel, 612×480, with close and confirm buttons, a title image and the guard editor
    * as its content.
    */
   public class BuildPanel extends ItemPanel {

      public GuildBuildPage.BuildPanel.GuardPanel contentPanel;


      public BuildPanel() {
         super(612, 480);
         this.addButton(GuildBuildPage.this.new CloseButton());
         this.addButton(GuildBuildPage.this.new ConfirmButton());
         this.sideButton = new TransformedImageItem(this.loadImage("word_title_create_guarderte.png", 7));
         // The same editor object serves as both the footer widget drawn by the panel and
         // `contentPanel`, through which other code reaches the slot grid and member list.
         BuildPanel.GuardPanel panel = this.new GuardPanel();
         this.footerWidget = panel;
         this.contentPanel = panel;
      }

      /**
       * Wraps each member in a new tile and appends it to the scroll list. Calling this twice with
       * the same vector appends the entries again.
       */
      public void addMembers(Vector members) {
         BuildPanel.GuardPanel panel = this.contentPanel;

         PlayerStats member;
         for(int idx = 0; idx < members.size(); ++idx) {
            member = (PlayerStats)members.elementAt(idx);
            panel.memberList.addMember(member);
         }

      }

      /**
       * Stacks the ten-slot grid (224 high) above the member list (160 high), with an 8-pixel gap
       * between them, and routes pointer events to the two.
       */
      public class GuardPanel extends Widget {

         public GuildBuildPage.BuildPanel.GuardPanel.SlotGrid slotGrid;
         public GuildBuildPage.BuildPanel.GuardPanel.MemberListView memberList;


         public GuardPanel() {
            this.setBounds(this.posX, this.posY, BuildPanel.this.width3 - 24, 384, this.anchor);
            this.slotGrid = this.new SlotGrid(this.width3, 224);
            this.memberList = this.new MemberListView(this.width3, 160);
         }

         public void paint(BitmapGraphics g) {
            this.slotGrid.position(this.getMiddleX(), this.getTop(), 17);
            this.slotGrid.paint(g);
            BuildPanel.GuardPanel.MemberListView list = this.memberList;
            // The list is placed from the grid's position in the same frame, so the grid has to be
            // positioned first.
            list.position(this.slotGrid.getMiddleX(), this.slotGrid.getBottom() + 8, 17);
            this.memberList.paint(g);
         }

         public void pointerDragged(int x, int y) {
            this.slotGrid.pointerDragged(x, y);
            this.memberList.pointerDragged(x, y);
         }

         /**
          * Only the part under the press starts a gesture.
          */
         public void pointerPressed(int x, int y) {
            if(this.slotGrid.contains(x, y)) {
               this.slotGrid.pointerPressed(x, y);
            } else if(this.memberList.contains(x, y)) {
               this.memberList.pointerPressed(x, y);
            }

         }

         /**
          * Both parts get the release so that a press begun in one is cleared even when the
          * release lands elsewhere.
          */
         public void pointerReleased(int x, int y) {
            this.slotGrid.pointerReleased(x, y);
            this.memberList.pointerReleased(x, y);
         }

         /**
          * Fixed grid of ten guard tiles; a tile with null `info` is an empty slot.
          */
         public class SlotGrid extends Widget {

            public GuildDepotPanel[] slots;


            public SlotGrid(int width, int height) {
               this.setBounds(this.posX, this.posY, width, height, this.anchor);
               // Ten slots fix the team size limit on the client; `tryAddMember` never grows the
               // array.
               this.slots = new GuildDepotPanel[10];

               for(int i = 0; i < this.slots.length; ++i) {
                  GuildDepotPanel depotPanel = new GuildDepotPanel(GuildBuildPage.this.frameTop, GuildBuildPage.this.frameBottom);
                  this.slots[i] = depotPanel;
               }

            }

            public void paint(BitmapGraphics g) {
               // Two rows of five slots.
               for(int i = 0; i < this.slots.length; ++i) {
                  Widget slot = this.slots[i];
                  // The row is i / 5, so slots 0 to 4 sit at the top and slot 7 sits 112 pixels
                  // lower; the horizontal place comes from the index modulo-style helper with a
                  // 116-pixel step.
                  slot.position(TextUtil.cyclicOffset(i, 5, 116, this.getLeft()), this.getTop() + i / 5 * 112, 20);
                  this.slots[i].paint(g);
               }

            }

            /**
             * Fills the lowest-index empty slot and returns true, or returns false when all ten
             * are taken without changing anything.
             */
            public boolean tryAddMember(PlayerStats playerstats) {
               for(int i = 0; i < this.slots.length; ++i) {
                  if(this.slots[i].info == null) {
                     this.slots[i].bind(playerstats);
                     return true;
                  }
               }

               return false;
            }

            /**
             * Marks only the first slot under the point as pressed. The tap is acted on at
             * release.
             */
            public void pointerPressed(int x, int y) {
               for(int i = 0; i < this.slots.length; ++i) {
                  if(this.slots[i].contains(x, y)) {
                     this.slots[i].pressed = true;
                     return;
                  }
               }
            }

            public void pointerDragged(int x, int y) {
            }

            /**
             * A tap counts only when press and release both land on the same slot; every slot's
             * `pressed` is cleared afterwards either way.
             */
            public void pointerReleased(int x, int y) {
               for(int i = 0; i < this.slots.length; ++i) {
                  GuildDepotPanel slot = this.slots[i];
                  if(slot.pressed && slot.contains(x, y)) {
                     // On the very first tap of the page, the tapped slot becomes the selection.
                     // The check below then finds it not yet `selected`, so it goes through the
                     // select branch.
                     if(GuildBuildPage.this.selectedSlot == null) {
                        GuildBuildPage.this.selectedSlot = slot;
                     }

                     // A second tap on the selected slot moves its guard back to the list.
                     if(GuildBuildPage.this.selectedSlot == slot && GuildBuildPage.this.selectedSlot.selected) {
                        if(slot.info != null) {
                           GuardPanel.this.memberList.addMember(slot.info);
                           slot.figure = null;
                           slot.nameLabel = null;
                           slot.info = null;
                        }
                     } else {
                        // Clears the previous selection, which may be a list tile, then selects
                        // this slot. The character panel shows the slot's guard, or null for an
                        // empty slot.
                        GuildBuildPage.this.selectedSlot.pressed = false;
                        GuildBuildPage.this.selectedSlot.selected = false;
                        GuildBuildPage.this.selectedSlot = slot;
                        GuildBuildPage.this.selectedSlot.selected = true;
                        // Slot guards are shown from data already held; unlike list taps, no
                        // details request is sent.
                        GuildBuildPage.this.basePanel.onBattleInfo(slot.info);
                     }

                     GuildBuildPage.this.selectedSlot.pressed = false;
                  }

                  slot.pressed = false;
               }

            }
         }

         /**
          * Scrolling list of guards not on the team, with a title, a divider line and pulsing
          * arrows at each end that can still scroll.
          */
         public class MemberListView extends Widget {

            public HorizontalList scrollList;
            public TransformedImageItem lineImage;
            public GameImage arrowImage;
            public TransformedImageItem listTitle;
            /**
             * Arrow alpha and its direction: 0 means rising toward 255 and 1 means falling toward
             * 75.
             */
            public int pulseAlpha = 255;
            public int pulseDirection;


            public MemberListView(int width, int height) {
               this.setBounds(this.posX, this.posY, width, height, this.anchor);
               this.listTitle = new TransformedImageItem(this.loadImage("word_guarder_list.png", 7));
               this.lineImage = new TransformedImageItem(this.loadImage("line9.png", 5));
               // The scroll area is 32 pixels shorter than the view, leaving room for the title
               // and divider above it.
               HorizontalList list = new HorizontalList(this.width3, this.height3 - 32);
               this.scrollList = list;
               this.arrowImage = this.loadImage("arrow5.png", 5);
            }

            public void paint(BitmapGraphics g) {
               this.lineImage.position(this.getMiddleX(), this.getTop() + 32, 33);
               this.lineImage.paint(g);
               TextUtil.placeAtTop(this.lineImage, -2, this.listTitle, this.lineImage.getLeft() + 8, 36);
               this.listTitle.paint(g);
               HorizontalList list = this.scrollList;
               TransformedImageItem line = this.lineImage;
               list.position(line.getMiddleX(), this.lineImage.getBottom() + 4, 17);
               this.scrollList.paint(g);
               // The arrows pulse between alpha 75 and 255.
               int target;
               // The direction flips only when the alpha exactly reaches the target, so
               // `approachByShift` must eventually return the target value itself.
               if(this.pulseDirection == 0) {
                  target = 255;
                  this.pulseAlpha = UiTextUtil.approachByShift(255, this.pulseAlpha, 1);
                  if(this.pulseAlpha == target) {
                     this.pulseDirection = 1;
                  }
               } else {
                  target = 75;
                  this.pulseAlpha = UiTextUtil.approachByShift(target, this.pulseAlpha, 1);
                  if(this.pulseAlpha == target) {
                     this.pulseDirection = 0;
                  }
               }

               g.paint.setAlpha(this.pulseAlpha);
               // An arrow shows only while the list can still scroll that way.
               HorizontalScrollPanel scroller = this.scrollList.container;
               // No left arrow is drawn when the list is empty, when the content fits inside the
               // viewport, or when the first child's left edge is already at or right of the
               // viewport's left edge.
               boolean atStart = scroller.children5.isEmpty() || scroller.contentWidth <= scroller.width3 || scroller.getLeft() <= ((Widget)scroller.children5.firstElement()).getLeft();
               if(!atStart) {
                  GameCanvas.flipper.drawImage(g, this.arrowImage, this.scrollList.getLeft() - 8 + (this.arrowImage.width >> 1), this.scrollList.getMiddleY() - (this.arrowImage.height >> 1) - 4, 1);
               }

               scroller = this.scrollList.container;
               // Same test at the right end, comparing the last child's right edge with the
               // viewport's right edge.
               boolean atEnd = scroller.children5.isEmpty() || scroller.contentWidth <= scroller.width3 || scroller.getRight() >= ((Widget)scroller.children5.lastElement()).getRight();
               if(!atEnd) {
                  g.drawImageAnchored(this.arrowImage, this.scrollList.getRight() - 8, this.scrollList.getMiddleY() - 4, 3);
               }

               g.paint.setAlpha(255);
            }

            public void pointerDragged(int x, int y) {
               this.scrollList.container.pointerDragged(x, y);
               // Once a drag passes the threshold, the selected tile's press is cancelled so that
               // the release is not taken as a tap on it.
               boolean dragged = this.scrollList.exceedsDragThreshold(x);
               if(dragged) {
                  GuildDepotPanel selected = GuildBuildPage.this.selectedSlot;
                  if(selected != null) {
                     selected.pressed = false;
                  }
               }

            }

            public void pointerPressed(int x, int y) {
               if(this.scrollList.contains(x, y)) {
                  this.scrollList.container.pointerPressed(x, y);
                  // A press inside the list both starts scrolling and marks the tile under it, if
                  // any, as pressed.
                  GuildDepotPanel panel = (GuildDepotPanel)this.scrollList.findChildAt(x, y);
                  if(panel != null) {
                     panel.pressed = true;
                  }
               }

            }

            public void pointerReleased(int x, int y) {
               HorizontalList list = this.scrollList;
               list.container.pointerReleased(x, y);
               // Set on every release, even when no tile is under the point.
               list.movementFlag = true;
               GuildDepotPanel panel = (GuildDepotPanel)this.scrollList.findChildAt(x, y);
               if(panel != null) {
                  if(panel.pressed) {
                     // Same selection rules as the slot grid, with the selection shared between
                     // the two, so tapping a list tile after a slot moves the selection here.
                     if(GuildBuildPage.this.selectedSlot == null) {
                        GuildBuildPage.this.selectedSlot = panel;
                     }

                     // A second tap on the selected member moves it into a free slot.
                     if(GuildBuildPage.this.selectedSlot == panel && GuildBuildPage.this.selectedSlot.selected) {
                        if(panel.info != null && GuardPanel.this.slotGrid.tryAddMember(panel.info)) {
                           this.scrollList.removeChild(panel);
                        }
                     } else {
                        GuildBuildPage.this.selectedSlot.pressed = false;
                        GuildBuildPage.this.selectedSlot.selected = false;
                        GuildBuildPage.this.selectedSlot = panel;
                        GuildBuildPage.this.selectedSlot.selected = true;
                        // A first tap sends sub-command 4 with the guild id and this guard's id.
                        // The reply (case 4) fills the character panel.
                        int id = panel.info.id;
                        UiHelper.showLoading();

                        try {
                           ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                           DataOutputStream out = new PrefixedDataOutput(bytes);
                           out.writeByte(4);
                           out.writeInt(GuildBuildPage.this.guildId);
                           out.writeInt(id);
                           byte packetId = (byte)-24;
                           byte[] payload = bytes.toByteArray();
                           bytes.close();
                           out.close();
                           GameMain.engineBridge.sendPacket(packetId, payload);
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }

                     GuildBuildPage.this.selectedSlot.pressed = false;
                  }

                  panel.pressed = false;
               }

            }

            public void addMember(PlayerStats playerstats1) {
               GuildDepotPanel instance = new GuildDepotPanel(GuildBuildPage.this.frameTop, GuildBuildPage.this.frameBottom);
               // Every list tile reuses the page's shared frame images.
               instance.bind(playerstats1);
               this.scrollList.addChild(instance);
            }
         }
      }
   }
}
