/*
 * Decodes server replies for the battle scene, one handler object per numeric packet type, each
 * applying the reply to shared game data, the map or the UI. The constructor registers every
 * handler. register files it in the engine bridge's handler table under its key and also keeps it
 * in a local list. Each readData reads its fields through a PrefixedDataInput in a fixed order
 * that must match what the server writes. Handlers that parse fields catch and print any
 * exception, so a short or malformed packet stops partway and leaves earlier effects in place.
 */
package app.game;

import battle2.BattleScene;
import app.resources.ResourceHelper;
import app.loading.GameMain;
import app.feature.FeatureUnlock;
import app.feature.dialog.FeatureDialog;
import game.newhand.NewHandState;
import d.r.newhand.equip.EquipFlow;
import newhand.state.NewHandProgress;
import game.unit.Unit;
import app.chat.ChatMessage;
import app.chat.ChatWindow;
import ui.rocker.RockerPad;
import app.minimap.Bounds;
import app.minimap.FadeWidget;
import app.minimap.LookupCache;
import app.minimap.TeamHud;
import app.role.net.RoleCache;
import game.effect2.TipManager;
import game.ui.ImageCache;
import game.ui.UiHelper;
import app.reward.BackpackScreen;
import app.reward.HireScreen;
import app.reward.MercenaryScreen;
import app.reward.TradeScreen;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import logic.data.task.ColorFilter;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import netPack.NetReply;
import app.graphics.GameImage;
import game.GameCanvas;
import game.ScreenManager;
import app.network.ConnectTask;
import game.sound.SoundEffects;
import game.unit2.UnitFactory;
import game.unit2.UnitSlot;
import game.effect3.EffectPanel;
import game.effect3.MissEffect;
import ysj.main.GameActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class NetReplyRegistry {
  /**
   * The scene whose mapLogic and cameraView the handlers read and change.
   */
  public BattleScene game;
  public Vector replies;

  public NetReplyRegistry(BattleScene game) {
    this.game = game;
    // replies is null in a fresh object, so each new registry registers all twelve handlers again
    // and puts new entries into the same engine table under the same keys.
    if (this.replies == null) {
      this.replies = new Vector();
      register(new TradeResultReply());
      register(new StateUpdateReply());
      register(new DeferredOrderReply());
      register(new DeferredPacketReply());
      register(new ItemListReply());
      register(new SceneEffectReply());
      register(new PlayerStatsReply());
      register(new MessageReply());
      register(new BagUpdateReply());
      register(new RechargeReply());
      register(new PlayerStatusReply());
      register(new TaskReplyHandler());
    }
  }

  /**
   * Handlers are found by the key from getKey, which is the decimal text of the packet type, such
   * as "32".
   */
  public void register(NetReply id) {
    GameMain.engineBridge.handlers.put(id.getKey(), id);
    this.replies.addElement(id);
  }

  /**
   * Packet 32 carries a list of items that is shown in a new backpack screen.
   */
  public class ItemListReply implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(32);
    }

    @Override
    public void readData(ByteArrayInputStream id) {
      try {
        DataInputStream dis = new PrefixedDataInput(id);
        Vector vector = new Vector();
        // The count is a signed byte, so a value above 127 reads as negative and the loop builds
        // an empty list.
        byte size = dis.readByte();
        for (int i = 0; i < size; i++) {
          Unit item = new Unit();
          // Fields must be read in exactly this order. maxLevel is masked to the range 0 to 255,
          // while the other byte fields stay signed.
          item.levelValue = dis.readInt();
          item.name = dis.readUTF();
          item.mode = dis.readByte();
          item.spriteOffset = dis.readInt();
          item.xpValue = dis.readShort();
          item.intro = dis.readUTF();
          item.maxLevel = dis.readByte()&0xff;
          item.slot=dis.readByte();
          item.description = dis.readUTF();
          item.rank2 = dis.readByte();
          item.updateImage();
          vector.addElement(item);
        }
        dis.close();
        // The screen is pushed only after the whole list has parsed; a read error prints the trace
        // and pushes nothing.
        ScreenManager.pushScreen(new BackpackScreen(vector));
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Packet 187 sets the hero's label and the bubble type, and can add a fade widget to the camera
   * view.
   */
  public class SceneEffectReply implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(187);
    }

    @Override
    public void readData(ByteArrayInputStream id) {
      try {
        DataInputStream dis = new PrefixedDataInput(id);
        // The first string and the byte after the title are read only to move past them.
        dis.readUTF();
        String title = dis.readUTF();
        dis.readByte();
        byte bubbleType = dis.readByte();
        BattleScene.gameData.bubbleType = bubbleType;
        BattleScene.hero.label = title;
        // A widget is added only while bubbleShown is 0 and the new type is non-zero. It is placed
        // at half the screen width and a quarter of the screen height; for example, an 800 by 480
        // screen gives the point 400, 120.
        if (BattleScene.gameData.bubbleShown == 0 && BattleScene.gameData.bubbleType != 0) {
          TeamHud v = game.cameraView;
          FadeWidget widget = new FadeWidget(BattleScene.gameData.bubbleType, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 2, 33);
          v.dynamicWidgets.addElement(widget);
        }
        dis.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Packet 50 overwrites the player's stats in gameData. The reads mix byte, short and int widths,
   * so their order and sizes must match the sender's.
   */
  public class PlayerStatsReply implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(50);
    }

    @Override
    public void readData(ByteArrayInputStream id) {
      try {
        DataInputStream dis = new PrefixedDataInput(id);
        BattleScene.gameData.vipLevel = dis.readByte();
        BattleScene.gameData.stamina = dis.readShort();
        BattleScene.gameData.maxStamina = dis.readShort();
        BattleScene.gameData.strength = dis.readShort();
        BattleScene.gameData.agility = dis.readShort();
        BattleScene.gameData.rank = dis.readByte();
        BattleScene.gameData.fame = dis.readInt();
        BattleScene.gameData.honor = dis.readInt();
        dis.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Packet 101 is the answer to a trade request.
   */
  public class TradeResultReply implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(101);
    }

    @Override
    public void readData(ByteArrayInputStream id) {
      // Loading is closed, and the map's touch, dialog state and fight pad (when present) are
      // reset before any read, so this happens even when the body fails to parse.
      UiHelper.closeLoading();
      game.mapLogic.stopTouch();
      game.mapLogic.clearDialogState();
      RockerPad pad = game.mapLogic.fightPanel;
      if (pad != null) {
        pad.reset();
      }
      DataInputStream dis = new PrefixedDataInput(id);
      try {
        byte state = dis.readByte();
        // State 0 carries a role id and opens a trade screen for that player. States 1, 2, 3 and 5
        // each show their own tip. Any other state, including 4, does nothing.
        switch (state) {
          case 0:
            int roleId = dis.readInt();
            RoleSprite player = game.mapLogic.getPlayer(String.valueOf(roleId));
            ScreenManager.pushScreen(new TradeScreen(player));
            break;
          case 1:
            TipManager.getInstance().showTip(null, "\u4ea4\u6613\u5bf9\u8c61\u4e0d\u5b58\u5728");
            break;
          case 2:
            TipManager.getInstance().showTip(null, "\u5bf9\u65b9\u672a\u5f00\u542f\u4ea4\u6613\u529f\u80fd");
            break;
          case 3:
            TipManager.getInstance().showTip(null, "\u4ea4\u6613\u5bf9\u8c61\u4e0d\u5728\u8eab\u8fb9");
            break;
          case 5:
            TipManager.getInstance().showTip(null, "\u5f53\u524d\u4e0d\u80fd\u4ea4\u6613");
            break;
          default:
            break;
        }
        dis.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Packets 47 and 39 are not parsed here; the raw stream is handed to the screen that reads it.
   */
  public class DeferredPacketReply implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(47);
    }

    @Override
    public void readData(ByteArrayInputStream id) {
      ScreenManager.pushScreen(new MercenaryScreen(id));
    }
  }

  public class DeferredOrderReply implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(39);
    }

    @Override
    public void readData(ByteArrayInputStream id) {
      ScreenManager.pushScreen(new HireScreen(id));
    }
  }

  /**
   * Packet 85 sets or clears the effect slot on a player's sprite and keeps the map's item table
   * in step with it.
   */
  public class StateUpdateReply implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(85);
    }

    @Override
    public void readData(ByteArrayInputStream id) {
      try {
        DataInputStream dis = new PrefixedDataInput(id);
        int roleId = dis.readInt();
        byte state = dis.readByte();
        RoleSprite sprite = game.mapLogic.getPlayer(String.valueOf(roleId));
        // A packet for a player not on the map is dropped before the switch, leaving the rest of
        // its data unread.
        if (sprite == null) {
          return;
        }
        // The unit is built from the state for every value, though only states 1 to 4 use it;
        // states above 4 change nothing.
        game.unit2.Unit type = UnitFactory.create(state);
        switch (state) {
          case 0:
            // state 0 clears the sprite's effect and its table entry
            sprite.effectPlayer = null;
            // When the table is absent, only the sprite changes.
            if (game.mapLogic.itemTable != null) {
              LookupCache bb = game.mapLogic.itemTable;
              if (bb.entries.containsKey(String.valueOf(roleId))) {
                bb.entries.remove(String.valueOf(roleId));
              }
            }
            break;
          case 1:
          case 2:
          case 3:
          case 4:
            sprite.effectPlayer = new UnitSlot(type);
            if (game.mapLogic.itemTable != null) {
              LookupCache bb = game.mapLogic.itemTable;
              int row = sprite.row;
              int col = sprite.col;
              // An existing entry only has its height set to the new state. A new entry records
              // the sprite's current row and column; for example, state 2 for role 7 at row 3,
              // column 5 stores Bounds(7, 3, 5, 2).
              if (bb.entries.containsKey(String.valueOf(roleId))) {
                ((Bounds)bb.entries.get(String.valueOf(roleId))).height = state;
              } else {
                bb.entries.put(String.valueOf(roleId), new Bounds(roleId, row, col, state));
              }
            }
        }
        dis.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Packet 17 reports the result of a recharge order.
   */
  public class RechargeReply implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(17);
    }

    @Override
    public void readData(ByteArrayInputStream id) {
      try {
        DataInputStream dis = new PrefixedDataInput(id);
        // A non-zero first byte posts one message. Zero skips an int, plays sound 6, resets
        // resource state and posts another message.
        if (dis.readByte() != 0) {
          GameActivity.postMessage(0, "message", "\u8ba2\u5355\u5f02\u5e38");
        } else {
          dis.readInt();
          SoundEffects.play((byte)6, 1);
          ResourceHelper.resetState();
          GameActivity.postMessage(0, "message", "\u5145\u503c\u6210\u529f");
          if (GameActivity.game != null) {
            ConnectTask gameInstance = GameActivity.game;
            GameActivity activity = GameActivity.instance;
            if (gameInstance == null) {
              throw null;
            }
          }
        }
        dis.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Packet 211 shows the single string it carries as a tip with no icon.
   */
  public class MessageReply implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(211);
    }

    @Override
    public void readData(ByteArrayInputStream id) {
      try {
        DataInputStream dis = new PrefixedDataInput(id);
        TipManager.getInstance().showTip(null, dis.readUTF());
        dis.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Packet 140 carries one reward entry, passed to ColorFilter.addTask after an int and a byte are
   * skipped.
   */
  public class BagUpdateReply implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(140);
    }

    @Override
    public void readData(ByteArrayInputStream id) {
      try {
        DataInputStream dis = new PrefixedDataInput(id);
        dis.readInt();
        dis.readByte();
        String name = dis.readUTF();
        int amount = dis.readInt();
        byte firstFlag = dis.readByte();
        byte secondFlag = dis.readByte();
        // The second flag read is passed before the first, while the task handler's loops pass the
        // flags in read order.
        ColorFilter.addTask(amount, name, secondFlag, firstFlag);
        dis.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Packet 142 shows an experience gain on the shared badge; the long and the trailing int are
   * read but not used.
   */
  public class PlayerStatusReply implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(142);
    }

    @Override
    public void readData(ByteArrayInputStream id) {
      try {
        DataInputStream dis = new PrefixedDataInput(id);
        int experience = dis.readInt();
        dis.readLong();
        TeamHud.sharedBadge.showExperience(experience);
        dis.readInt();
        dis.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Packet 87 carries task replies: the first byte is the action and the second is the result
   * code.
   */
  public class TaskReplyHandler implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(87);
    }

    @Override
    public void readData(ByteArrayInputStream id) {
      try {
        DataInputStream dis = new PrefixedDataInput(id);
        byte action = dis.readByte();
        byte result = dis.readByte();
        // Actions other than 1 and 3 read nothing more and do nothing.
        if (action != 1) {
          // action 3: result of completing a task
          if (action == 3) {
            // Result 0 applies the rewards. Result 5 and results 1 to 4 show tips, and any other
            // code only prints to the console.
            switch (result) {
              default:
                System.out.println("\u4efb\u52a1\u672a\u77e5\u9519\u8bef");
                break;
              case 5:
                TipManager.getInstance().showTip(null, "\u4e1c\u897f\u585e\u4e0d\u4e0b\u5566\uff0c\u8bb0\u5f97\u53ca\u65f6\u6269\u5145\u80cc\u5305\u54df\uff01");
                break;
              case 1:
              case 2:
              case 3:
              case 4:
                System.out.println("\u9519\u8bef\u72b6\u6001\uff1a" + (int) result);
                TipManager.getInstance().showTip(null, "\u4efb\u52a1\u72b6\u6001\u5f02\u5e38");
                break;
              case 0:
                // The success body is read strictly in order: name, item reward, gold, currency,
                // title, two counted lists, then the task id. Each reward is applied only when it
                // is positive or non-empty.
                String taskName = dis.readUTF();
                int itemReward = dis.readInt();
                if (itemReward > 0) {
                  ColorFilter.addItem(itemReward);
                }
                int gold = dis.readInt();
                if (gold > 0) {
                  // The text begins with a marker character followed by a six-digit hex color, the
                  // same markup the chat line below uses.
                  String goldText = "\u00a4FFD700\u91d1\u5e01 +" + gold;
                  GameImage goldIcon = ImageCache.acquireImage("icon_money.png", 6);
                  TipManager.getInstance().showTip(goldIcon, goldText);
                  TeamHud.sharedBadge.showGold(gold);
                }
                int currency = dis.readInt();
                if (currency > 0) {
                  ColorFilter.addCurrency(currency);
                }
                String title = dis.readUTF();
                if (!title.equals("")) {
                  ColorFilter.addTitle(title);
                }
                // Both lists use a signed byte count, so each holds at most 127 entries, and they
                // are parsed the same way.
                byte count = dis.readByte();
                for (int i = 0; i < count; ++i) {
                  String name = dis.readUTF();
                  int amount = dis.readInt();
                  byte firstFlag = dis.readByte();
                  byte secondFlag = dis.readByte();
                  ColorFilter.addTask(amount, name, firstFlag, secondFlag);
                }
                count = dis.readByte();
                for (int i = 0; i < count; ++i) {
                  String name = dis.readUTF();
                  int amount = dis.readInt();
                  byte firstFlag = dis.readByte();
                  byte secondFlag = dis.readByte();
                  ColorFilter.addTask(amount, name, firstFlag, secondFlag);
                }
                // The chat line switches color with each marker: one color for the heading, white
                // for the brackets and another color for the task name.
                StringBuffer text = new StringBuffer().append('\u00a4').append("ffcc33").append("\u5b8c\u6210\u4efb\u52a1").append('\u00a4').append("ffffff").append("\u300e").append('\u00a4').append("33A1C9").append(taskName).append('\u00a4').append("ffffff").append("\u300f");
                ChatWindow chat = TeamHud.sharedBadge;
                ChatMessage message = new ChatMessage(128, "", text.toString());
                if (chat == null) {
                  throw null;
                }
                // The message is added to the team history and then to the chat panel with its
                // channel, tween and attachment.
                ResourceHelper.addToTeamHistory(message);
                chat.panel.insertMessage(message.channel, null, message.tween, null, message.attach);
                SoundEffects.play((byte)5, 1);
                // The task id comes last in the packet. It removes the task from the role cache
                // before the ids are broadcast again.
                String taskId = dis.readUTF();
                RoleCache.removeTask(taskId);
                SceneController.broadcastIds();
                EffectPanel effectPanel = BattleScene.effectPanel;
                if (effectPanel == null) {
                  throw null;
                }
                effectPanel.effect = new MissEffect();
                // Only while the new-hand flow is active and blocked at step 1, finishing task
                // "1_1" clears the equip and progress state, sets block flags 1 and 2 to 2 and 1,
                // and saves them.
                if (NewHandState.isActive() && NewHandState.isBlocked((byte)1) && taskId.equals("1_1")) {
                  EquipFlow.block = new byte[4];
                  NewHandProgress.flags = null;
                  NewHandProgress.current = null;
                  NewHandState.blockFlags[1] = 2;
                  NewHandState.blockFlags[2] = 1;
                  NewHandState.saveBlock();
                }
                if (taskId.equals("1_2")) {
                  StringBuffer dialogText = new StringBuffer().append(FeatureUnlock.decodeText("\u53db\u9003\u8005\u4e4b\u76d1"));
                  ScreenManager.pushScreen(new FeatureDialog(dialogText.toString()));
                }
            }
          }
        } else {
          // action 1: result of accepting a task
          switch (result) {
            default:
              break;
            // Results 6 to 10 each have their own tip, results 1 to 5 share one, and other codes
            // are silent.
            case 10:
              TipManager.getInstance().showTip(null, "\u961f\u957f\u4efb\u52a1\u5206\u4eab\u6b21\u6570\u5df2\u8fbe\u4e0a\u9650");
              break;
            case 9:
              TipManager.getInstance().showTip(null, "\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u63a5\u53d7\u6b64\u4efb\u52a1");
              break;
            case 8:
              TipManager.getInstance().showTip(null, "\u6ca1\u6709\u5b8c\u6210\u524d\u7f6e\u4efb\u52a1");
              break;
            case 7:
              TipManager.getInstance().showTip(null, "\u8be5\u4efb\u52a1\u5df2\u5b58\u5728");
              break;
            case 6:
              TipManager.getInstance().showTip(null, "\u4efb\u52a1\u5df2\u8fbe\u63a5\u53d6\u4e0a\u9650");
              break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
              TipManager.getInstance().showTip(null, "\u4efb\u52a1\u72b6\u6001\u5f02\u5e38");
              break;
            // On success the id and the name are read and the ids are broadcast. The id is then
            // written with writeUTF and sent back as packet 89.
            case 0:
              String taskId = dis.readUTF();
              String taskName = dis.readUTF();
              SceneController.broadcastIds();
              try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new PrefixedDataOutput(bytes);
                out.writeUTF(taskId);
                byte[] payload = bytes.toByteArray();
                bytes.close();
                out.close();
                // A failure while sending is caught here, so the chat line and the sound below
                // still run.
                GameMain.engineBridge.sendPacket((byte)89, payload);
              }
              catch (Exception e) {
                e.printStackTrace();
              }
              StringBuffer text = new StringBuffer().append('\u00a4').append("ffcc33").append("\u63a5\u53d7\u4efb\u52a1").append('\u00a4').append("ffffff").append("\u300e").append('\u00a4').append("33A1C9").append(taskName).append('\u00a4').append("ffffff").append("\u300f");
              ChatWindow chat = TeamHud.sharedBadge;
              ChatMessage message = new ChatMessage(128, "", text.toString());
              if (chat == null) {
                throw null;
              }
              ResourceHelper.addToTeamHistory(message);
              chat.panel.insertMessage(message.channel, null, message.tween, null, message.attach);
              SoundEffects.play((byte)6, 1);
          }
        }
        // The stream is closed only when every read above succeeded; an exception skips this.
        dis.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
