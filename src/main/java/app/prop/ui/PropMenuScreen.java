/*
 * Builds the action menu for one inventory item and runs the client side of every action it
 * offers. PropMenuScreen owns an ItemPanel whose header, footer and price row are all built from
 * the item. Pointer input goes either to a modal RoleNameplate held in activeDialog or to that
 * panel. Each network action registers a NetReply under the string form of its message id in
 * GameMain.engineBridge.handlers before sending. The reply parses the server bytes, shows tips,
 * updates the quantity in xpValue and the battle role data, then calls propListener so the owner
 * can refresh. Hero selection is shown through the separate PanelHolder screen, while
 * showMainPanel hides the main panel.
 */
package app.prop.ui;

import HD.connect.EventConnect;
import HD.connect.JObjectEventConnect;
import HD.connect.MercenaryRuleConnect;
import HD.screen.connect.PropFunctionConnect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import app.game.RoleNameplate;
import game.effect.ColorCycler;
import game.effect.ReincarnationLightEffect;
import game.ui.RichText;
import game.ui.UiHelper;
import game.newhand.NewHandState;
import newhand.state.NewHandProgress;
import newhand.usebutton.UseButtonGuideScene;
import game.data.MercenaryTable;
import game.data.RankInfo;
import game.mail.BaseStats;
import game.mail.PlayerStats;
import game.unit.Unit;
import game.unit.UnitData;
import app.screen.ContractScene;
import app.screen.MercenaryScreen;
import app.screen.PanelScreen;
import app.screen.furnace.events.FurnaceScreen;
import app.guild.GuildCreateScreen;
import ui.iteminfo.ItemInfoScreen;
import app.iteminfo.connect.ItemInfoInspectRequest;
import app.reward.RepairScreen.RepairDialog;
import app.reward.EnhanceScreen;
import app.reward.GemDismantleScreen;
import app.reward.InlayScreen;
import app.reward.MercenaryPage;
import app.reward.PostInputScreen;
import app.reward.RepairChoicePanel;
import app.reward.UseItemScreen;
import game.effect2.TipManager;
import app.ui.widget.PlayerCard;
import ui.widget.PropIcon;
import ui.button.ActionButton;
import app.digits.SymbolDisplay;

import battle2.BattleScene;

import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import app.loading.GameMain;

import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import app.net.SocketClient;

import netPack.NetReply;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;

import app.resources.ResourceHelper;

import game.battle2.RoleSprite;

import game.sound.SoundEffects;

import app.util.TextUtil;

import ysj.main.GameActivity;

/**
 * Every nested panel, dialog and reply is an inner class, so each one reaches player, mainPanel,
 * propListener, holderPanel and showMainPanel through PropMenuScreen.this. State changed by a
 * reply is therefore seen at once by the painting code of this same instance.
 */
public class PropMenuScreen extends Screen2 {
   /**
    * Secondary screen that hosts HeroSelectPanel. It is created once in the constructor and
    * reused: the roster and hero-list replies put a new panel into its content and push it, and
    * the close paths set content back to null before removing it.
    */
   public PropMenuScreen.PanelHolder holderPanel;
   /**
    * Price row handed to mainPanel.setInfoWidget. Its amount is computed once in its constructor.
    */
   public PropMenuScreen.ShopPricePanel shopPricePanel;
   /**
    * Host panel that gets pointer input whenever no dialog is open. It is painted only while
    * showMainPanel is true.
    */
   public ItemPanel mainPanel;
   /**
    * Footer panel whose actionBar holds the per-item action buttons; addAction inserts into that
    * bar.
    */
   public PropMenuScreen.ItemInfoPanel infoPanel;
   /**
    * Header created in the constructor. rebuildHeader installs a new header directly on
    * mainPanel.sideButton and does not update this field.
    */
   public PropMenuScreen.ItemHeaderPanel headerPanel;
   /**
    * Open confirmation dialog, either the seal-unlock or the discard prompt. While it is non-null
    * it receives presses inside its bounds and every release, and drags go nowhere.
    */
   public RoleNameplate activeDialog;
   /**
    * Owner callback notified after the server changes the item. It may be null, so each use below
    * is null-checked.
    */
   public PropFunctionConnect propListener;
   /**
    * The item this menu acts on. Its xpValue is used as the stack quantity (shown as the count and
    * multiplied into the price), and its levelValue is the id written into requests.
    */
   public Unit player;
   /**
    * Cleared while HeroSelectPanel is up so the item panel is not drawn under the picker. Set back
    * to true when selection ends or a roster use completes.
    */
   public boolean showMainPanel = true;

   @Override
   public void onPointerPressed(int x, int y) {
      if (this.activeDialog != null) {
         if (this.activeDialog.contains(x, y)) {
            this.activeDialog.pointerPressed(x, y);
         }
      } else if (this.mainPanel.contains(x, y)) {
         this.mainPanel.pointerPressed(x, y);
      }

   }

   /**
    * Replaces the panel's header with a fresh ItemHeaderPanel for the same item after the quantity
    * changes. It is static and takes the screen explicitly, so reply handlers call it with
    * PropMenuScreen.this.
    */
   public static void rebuildHeader(PropMenuScreen screen) {
      screen.mainPanel.sideButton = screen.new ItemHeaderPanel(screen.player);
   }

   @Override
   public void onPointerReleased(int x, int y) {
      if (this.activeDialog != null) {
         this.activeDialog.pointerReleased(x, y);
      } else {
         this.mainPanel.pointerReleased(x, y);
      }

   }

   @Override
   public void onPaint(BitmapGraphics g) {
      // Layers are drawn back to front: dimmed backdrop, then the main panel when visible, then
      // any dialog on top of both.
      UiHelper.drawDimBackground(g);
      if (this.showMainPanel) {
         this.mainPanel.paint(g);
      }

      if (this.activeDialog != null) {
         this.activeDialog.paint(g);
      }

      // Starts the use-button guide scene when the new-hand guide is active, blocked for value 1
      // and at step 2. The test runs on every paint, so it fires on the first frame where all
      // three hold.
      if (NewHandState.isActive() && NewHandState.isBlocked((byte)1) && NewHandProgress.step == 2) {
         NewHandProgress.begin(new UseButtonGuideScene(this));
      }

   }

   /**
    * The item panel is 368 wide at the caller's position and height. mainPanel must exist before
    * ItemInfoPanel and its ActionBar are built, because both size themselves from
    * mainPanel.width3.
    */
   public PropMenuScreen(Unit player, int x, int y, int height) {
      this.player = player;
      this.mainPanel = new ItemPanel(x, y, 368, height);
      this.headerPanel = new PropMenuScreen.ItemHeaderPanel(player);
      this.infoPanel = new PropMenuScreen.ItemInfoPanel(player);
      // The price panel is kept in a field and also passed to the item panel as its info widget.
      PropMenuScreen.ShopPricePanel pricePanel = this.shopPricePanel = new PropMenuScreen.ShopPricePanel(player);
      ItemPanel panel = this.mainPanel;
      panel.sideButton = this.headerPanel;
      panel.footerWidget = this.infoPanel;
      panel.setInfoWidget(pricePanel);
      // Frame buttons are added in the order Close, Split, Detail. Split appears only for a stack
      // of more than one, so an item with xpValue 1 gets just Close and Detail.
      this.mainPanel.addButton(new PropMenuScreen.CloseButton());
      if (player.xpValue > 1) {
         this.mainPanel.addButton(new PropMenuScreen.SplitButton(player));
      }

      this.mainPanel.addButton(new PropMenuScreen.DetailButton());
      // Created last and not pushed here. The replies push it only when a hero list arrives.
      this.holderPanel = new PropMenuScreen.PanelHolder();
   }

   @Override
   public void onRemoved() {
      Widget panel = this.mainPanel;
      if (panel != null) {
         panel.onLoaded();
      }

      Widget dialog = this.activeDialog;
      if (dialog != null) {
         dialog.onLoaded();
      }

   }

   /**
    * Static helper that removes the given menu from ScreenManager. Many actions call it before
    * pushing the screen that takes over.
    */
   public static void dismissScreen(PropMenuScreen screen) {
      ScreenManager.removeScreen(screen);
   }

   @Override
   public void onPointerDragged(int x, int y) {
      // While a dialog is open, drags are not forwarded.
      if (this.activeDialog == null) {
         this.mainPanel.pointerDragged(x, y);
      }

   }

   /**
    * Inserts a button just before the last action-bar entry. ActionBar always appends
    * DiscardButton last, so added buttons land before Discard: with Use, Equip, Discard (size 3)
    * the new button goes to index 2. Math.max keeps the index at 0 when the list is empty.
    */
   public void addAction(ActionButton button) {
      Vector buttons = this.infoPanel.actionBar.buttons;
      buttons.insertElementAt(button, Math.max(0, buttons.size() - 1));
   }

   /**
    * Reply to message 56 when an item is used on a hero picked in HeroSelectPanel. It writes the
    * returned stats into the same BaseStats object that addUnit received, then mirrors them into
    * the battle data.
    */
   public class UseItemReply implements NetReply {
      public BaseStats hero;

      public UseItemReply(BaseStats hero) {
         this.hero = hero;
      }

      @Override
      public String getKey() {
         return String.valueOf(56);
      }

      @Override
      public void readData(ByteArrayInputStream input) {
         // Unregisters before parsing, so a parse exception still leaves no handler behind for id
         // 56.
         GameMain.engineBridge.handlers.remove(String.valueOf(56));

         try {
            DataInputStream in = new PrefixedDataInput(input);
            byte result = in.readByte();
            // Result 0 is success. Results 1, 3 and 5 each have their own tip, and any other value
            // shows the generic one.
            if (result != 0) {
               if (result != 1) {
                  if (result != 3) {
                     if (result != 5) {
                        TipManager.getInstance().showTip(null, "不能使用");
                     } else {
                        TipManager.getInstance().showTip(null, "背包空间不足哦，");
                     }
                  } else {
                     TipManager.getInstance().showTip(null, "无此道具");
                  }
               } else {
                  TipManager.getInstance().showTip(null, "您正忙哦，不能执行此项操作！");
               }
            } else {
               // Kinds 1 and 2 carry hero stats in this order: one skipped byte, an unsigned count
               // byte, four shorts, then the remaining stack size as an unsigned byte.
               byte kind = in.readByte();
               if (kind == 1 || kind == 2) {
                  in.readByte();
                  // The & 255 reads the byte unsigned, giving 0 to 255 instead of -128 to 127.
                  this.hero.count = in.readByte() & 255;
                  this.hero.attack = in.readShort();
                  this.hero.defense = in.readShort();
                  this.hero.evasion = in.readShort();
                  this.hero.accuracy = in.readShort();
                  // The server sends the new quantity. At zero, both the holder and this menu are
                  // removed; otherwise the header is rebuilt so it matches the count.
                  int remaining = in.readByte() & 255;
                  PropMenuScreen.this.player.xpValue = remaining;
                  if (remaining > 0) {
                     PropMenuScreen.rebuildHeader(PropMenuScreen.this);
                  } else {
                     if (PropMenuScreen.this.holderPanel != null) {
                        ScreenManager.removeScreen(PropMenuScreen.this.holderPanel);
                     }

                     ScreenManager.removeScreen(PropMenuScreen.this);
                  }

                  // The four shorts feed hp, hpMax, mp and mpMax in that order. The player's own
                  // role is written into gameData directly. Any other hero is written into the
                  // first RoleSprite in units whose roleCode matches, and the loop stops there.
                  if (this.hero.id == BattleScene.gameData.roleCode) {
                     BattleScene.gameData.level = (byte)this.hero.count;
                     BattleScene.gameData.hp = (short)this.hero.getAttack();
                     BattleScene.gameData.hpMax = (short)this.hero.getDefense();
                     BattleScene.gameData.mp = (short)this.hero.getEvasion();
                     BattleScene.gameData.mpMax = (short)this.hero.getAccuracy();
                  } else if (BattleScene.gameData.units != null) {
                     int size = BattleScene.gameData.units.size();

                     for(int index = 0; index < size; ++index) {
                        RoleSprite role = (RoleSprite)BattleScene.gameData.units.elementAt(index);
                        if (role.roleCode == this.hero.id) {
                           role.level = (byte)this.hero.count;
                           role.hp = (short)this.hero.getAttack();
                           role.hpMax = (short)this.hero.getDefense();
                           role.mp = (short)this.hero.getEvasion();
                           role.mpMax = (short)this.hero.getAccuracy();
                           break;
                        }
                     }
                  }
               } else if (kind == 25) {
                  byte target = in.readByte();
                  switch (target) {
                     case 3:
                     case 56:
                     case 57:
                     case 58:
                     case 59:
                        // The count is decremented locally instead of read from the payload. A
                        // stack of 3 becomes 2 and the header is rebuilt; a stack of 1 becomes 0
                        // and the menu is removed.
                        PropMenuScreen.this.player.xpValue = PropMenuScreen.this.player.xpValue - 1;
                        if (PropMenuScreen.this.player.xpValue > 0) {
                           PropMenuScreen.rebuildHeader(PropMenuScreen.this);
                        } else {
                           ScreenManager.removeScreen(PropMenuScreen.this);
                        }

                        // Restores the main panel and empties the holder before removing it, so
                        // the next push of the holder does not show a stale picker.
                        PropMenuScreen.this.showMainPanel = true;
                        PropMenuScreen.PanelHolder holder = PropMenuScreen.this.holderPanel;
                        holder.content = null;
                        ScreenManager.removeScreen(holder);
                        break;
                     default:
                        break;
                  }
               }

               // Runs after every success kind, including kinds that parsed nothing above.
               if (PropMenuScreen.this.propListener != null) {
                  PropMenuScreen.this.propListener.refresh();
               }
            }

            in.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Outside the try, so the loading indicator opened in addUnit closes even after a parse
         // exception.
         UiHelper.closeLoading();
      }
   }

   /**
    * Reply to message 151, requested through command -105 for cost 56. It opens HeroSelectPanel
    * over this menu. The constructor argument is not stored.
    */
   public class HeroListReply implements NetReply {
      public HeroListReply(Unit item) {
      }

      @Override
      public String getKey() {
         return String.valueOf(151);
      }

      @Override
      public void readData(ByteArrayInputStream input) {
         GameMain.engineBridge.handlers.remove(String.valueOf(151));

         try {
            DataInputStream in = new PrefixedDataInput(input);
            // The first byte is skipped. The count is a signed byte.
            in.readByte();
            byte count = in.readByte();
            PlayerStats[] heroes = new PlayerStats[count];

            // Each record holds, in order: a lock flag (1 means locked), id, maxHp, a UTF name,
            // count, refineLevel, a UTF profession name mapped to an id, quality, a byte-counted
            // int array, and four shorts. The fields must be read in exactly this order to stay
            // aligned.
            for(int index = 0; index < count; ++index) {
               PlayerStats stats = new PlayerStats();
               stats.locked = in.readByte() == 1;
               stats.id = in.readInt();
               stats.maxHp = in.readInt();
               stats.name = in.readUTF();
               stats.count = in.readByte();
               stats.refineLevel = in.readByte();
               stats.type = ResourceHelper.professionNameToId(in.readUTF());
               stats.quality = in.readByte();
               byte valueCount = in.readByte();
               int[] values = new int[valueCount];

               for(int valueIndex = 0; valueIndex < valueCount; ++valueIndex) {
                  values[valueIndex] = in.readInt();
               }

               stats.values = values;
               stats.attack = in.readShort();
               stats.defense = in.readShort();
               stats.evasion = in.readShort();
               stats.accuracy = in.readShort();
               heroes[index] = stats;
            }

            in.close();
            // Constructing HeroSelectPanel also sets showMainPanel to false. The holder screen is
            // then pushed to display it.
            PropMenuScreen.this.holderPanel.content = PropMenuScreen.this.new HeroSelectPanel(heroes);
            ScreenManager.pushScreen(PropMenuScreen.this.holderPanel);
         } catch (IOException e) {
            e.printStackTrace();
         }

         // Reached after the catch as well, closing the loading indicator opened by UseButton.
         UiHelper.closeLoading();
      }
   }

   /**
    * Confirmation shown once SealReply reports how many stones the unlock costs. Each '¤' in the
    * message is followed by a hex colour code, the same markup used throughout this file. The
    * markup colours the item name by quality and the stone count separately.
    */
   public class SealUnlockDialog extends RoleNameplate {
      public UnitData item;

      public SealUnlockDialog(UnitData item, int stoneCount, int x, int y, int anchor) {
         super(TextUtil.newStringBuilder('¤').append(ResourceHelper.getColorHexByQuality(item.mode, item.rank2)).append(item.name).append('¤').append("ffffff").append("解开一道封印需消耗『").append('¤').append("ba55d8").append("圣光之石").append('¤').append("ffffff").append("』").append('¤').append("00ff00").append(stoneCount).append('¤').append("ffffff").append("个，确定这么做吗？").toString(), x, y, anchor);
         this.item = item;
      }

      @Override
      public void onCancel() {
         SoundEffects.play((byte)3, 1);
         PropMenuScreen.this.activeDialog.onLoaded();
         PropMenuScreen.this.activeDialog = null;
      }

      @Override
      public void onConfirm() {
         SoundEffects.play((byte)4, 1);
         PropMenuScreen.dismissScreen(PropMenuScreen.this);

         try {
            UiHelper.showLoading();
            SocketClient client = GameMain.engineBridge;
            NetReply reply = new SealUnlockReply();
            client.handlers.put(reply.getKey(), reply);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(bytes);
            out.writeByte(1);
            out.writeInt(this.item.levelValue);
            byte[] data = bytes.toByteArray();
            bytes.close();
            out.close();
            GameMain.engineBridge.sendPacket((byte)44, data);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      /**
       * Parses the answer to op 1. The first byte must be 1. Result 0 plays a sound, refreshes the
       * owner and shows a tip; results 1 to 3 each show their own failure tip; other results show
       * nothing.
       */
      public class SealUnlockReply implements NetReply {
         public SealUnlockReply() {
         }

         @Override
         public String getKey() {
            return String.valueOf(44);
         }

         @Override
         public void readData(ByteArrayInputStream input) {
            // The indicator is closed before parsing, so it goes away even if reading throws.
            UiHelper.closeLoading();

            try {
               DataInputStream in = new PrefixedDataInput(input);
               if (in.readByte() == 1) {
                  byte result = in.readByte();
                  if (result != 0) {
                     if (result != 1) {
                        if (result != 2) {
                           if (result == 3) {
                              TipManager.getInstance().showTip(null, "『¤ba55d8圣光之石¤ffffff』不足，无法解开封印");
                           }
                        } else {
                           TipManager.getInstance().showTip(null, "该道具不是装备");
                        }
                     } else {
                        TipManager.getInstance().showTip(null, "解锁失败");
                     }
                  } else {
                     SoundEffects.play((byte)6, 1);
                     if (PropMenuScreen.this.propListener != null) {
                        PropMenuScreen.this.propListener.refresh();
                     }

                     TipManager.getInstance().showTip(null, "解锁成功");
                  }
               }

               in.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Unregistered only after parsing, including when an exception was caught.
            GameMain.engineBridge.handlers.remove(String.valueOf(44));
         }
      }
   }

   /**
    * Confirmation for discarding the item. The text shows the quality-coloured name and xpValue as
    * the quantity being thrown away.
    */
   public class DiscardDialog extends RoleNameplate {
      public Unit item;

      public DiscardDialog(Unit item, int x, int y, int anchor) {
         super(TextUtil.newBuilderFrom("丢弃物品『¤").append(ResourceHelper.getColorHexByQuality(item.mode, item.rank2)).append(item.name).append('¤').append("ffffff").append("』数量").append('¤').append("00ff00").append(item.xpValue).append('¤').append("ffffff").append("，确定这么做吗？").toString(), x, y, anchor);
         this.item = item;
      }

      @Override
      public void onCancel() {
         SoundEffects.play((byte)3, 1);
         PropMenuScreen.this.activeDialog.onLoaded();
         PropMenuScreen.this.activeDialog = null;
      }

      @Override
      public void onConfirm() {
         SoundEffects.play((byte)4, 1);
         PropMenuScreen.dismissScreen(PropMenuScreen.this);

         try {
            UiHelper.showLoading();
            SocketClient client = GameMain.engineBridge;
            NetReply reply = new DiscardReply(this.item);
            client.handlers.put(reply.getKey(), reply);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new PrefixedDataOutput(bytes);
            out.writeInt(this.item.levelValue);
            byte[] data = bytes.toByteArray();
            bytes.close();
            out.close();
            GameMain.engineBridge.sendPacket((byte)51, data);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      /**
       * Handles the answer to message 51 for the item it was built with.
       */
      public class DiscardReply implements NetReply {
         public Unit item;

         public DiscardReply(Unit item) {
            this.item = item;
         }

         @Override
         public String getKey() {
            return String.valueOf(51);
         }

         @Override
         public void readData(ByteArrayInputStream input) {
            UiHelper.closeLoading();

            try {
               DataInputStream in = new PrefixedDataInput(input);
               // A zero status asks the owner to drop the item through removeProp. Any other
               // status shows the failure tip and leaves the owner's list as it was.
               if (in.readByte() != 0) {
                  TipManager.getInstance().showTip(null, "丢弃物品失败");
               } else if (PropMenuScreen.this.propListener != null) {
                  PropMenuScreen.this.propListener.removeProp(this.item);
               }

               in.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Unregisters after parsing, including after an exception.
            GameMain.engineBridge.handlers.remove(String.valueOf(51));
         }
      }
   }

   /**
    * Full-screen overlay around a PartyScreen of heroes. It is drawn by holderPanel, not by this
    * screen, and hides the main panel while it exists.
    */
   public class HeroSelectPanel extends Widget {
      public PartyScreen heroList;

      public HeroSelectPanel(BaseStats[] heroes) {
         this.setBounds(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 20);
         // Anonymous PartyScreen whose addUnit sends the use request for the chosen hero and whose
         // onUpdate closes the picker.
         this.heroList = new PartyScreen(PropMenuScreen.this.player, heroes) {
            @Override
            public void addUnit(BaseStats hero) {
               // getAttack holds the value that UseItemReply later copies into hp. A hero whose
               // value is zero or below gets a tip and no request is sent.
               if (hero.getAttack() > 0) {
                  try {
                     UiHelper.showLoading();
                     SocketClient client = GameMain.engineBridge;
                     // UseItemReply keeps this same hero object and writes the server's new stats
                     // into it.
                     NetReply reply = PropMenuScreen.this.new UseItemReply(hero);
                     client.handlers.put(reply.getKey(), reply);
                     ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                     DataOutputStream out = new PrefixedDataOutput(bytes);
                     // The payload is the item's levelValue followed by the hero id, sent as
                     // message 56. The streams are closed after sending.
                     out.writeInt(PropMenuScreen.this.player.levelValue);
                     out.writeInt(hero.id);

                     try {
                        byte[] data = bytes.toByteArray();
                        GameMain.engineBridge.sendPacket((byte)56, data);
                        bytes.close();
                        out.close();
                     } catch (IOException e) {
                        e.printStackTrace();
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               } else {
                  TipManager.getInstance().showTip(null, "该角色已阵亡！");
               }

            }

            @Override
            public void onUpdate() {
               PropMenuScreen screen = PropMenuScreen.this;
               screen.showMainPanel = true;
               PropMenuScreen.PanelHolder holder = screen.holderPanel;
               holder.content = null;
               ScreenManager.removeScreen(holder);
            }
         };
         // Set in the constructor, so creating the panel hides the main panel even before the
         // holder is pushed.
         PropMenuScreen.this.showMainPanel = false;
      }

      @Override
      public void paint(BitmapGraphics g) {
         UiHelper.drawDimBackground(g);
         // The list is re-centred on this panel's middle every frame before painting.
         this.heroList.position(this.getMiddleX(), this.getMiddleY(), 3);
         this.heroList.paint(g);
      }

      @Override
      public void pointerDragged(int x, int y) {
         this.heroList.pointerDragged(x, y);
      }

      @Override
      public void pointerPressed(int x, int y) {
         this.heroList.pointerPressed(x, y);
      }

      @Override
      public void pointerReleased(int x, int y) {
         this.heroList.pointerReleased(x, y);
      }
   }

   /**
    * Row showing the stack's total price with a money icon.
    */
   public class ShopPricePanel extends Widget {
      public GameImage shopPriceIcon;
      public GameImage moneyIcon;
      public SymbolDisplay priceLabel;

      public ShopPricePanel(Unit item) {
         this.shopPriceIcon = this.loadImage("word_shopprice.png", 7);
         this.moneyIcon = this.loadImage("icon_money.png", 6);
         // Total price is posY times the quantity: 25 per unit with xpValue 4 gives "100". It is
         // converted to text once, here.
         this.priceLabel = new SymbolDisplay(String.valueOf(item.posY * item.xpValue));
         // The row is 256 wide and as tall as the price-word image.
         this.setBounds(this.posX, this.posY, 256, this.shopPriceIcon.height, this.anchor);
      }

      @Override
      public void onLoaded() {
         Widget label = this.priceLabel;
         if (label != null) {
            label.onLoaded();
         }

      }

      @Override
      public void paint(BitmapGraphics g) {
         g.drawImageAnchored(this.shopPriceIcon, this.getLeft(), this.getMiddleY(), 6);
         this.priceLabel.position(this.getRight(), this.getMiddleY(), 10);
         this.priceLabel.paint(g);
         g.drawImageAnchored(this.moneyIcon, this.priceLabel.getLeft() - 2, this.priceLabel.getMiddleY(), 10);
      }
   }

   /**
    * Footer showing the item type and level, the item name and the action bar.
    */
   public class ItemInfoPanel extends Widget {
      public TransformedImageItem nameStrip;
      public RichText nameLabel;
      public PropMenuScreen.ItemInfoPanel.ActionBar actionBar;
      public ShapeWidget levelBar;
      public RichText statsLabel;

      public ItemInfoPanel(Unit item) {
         // setBounds runs first so width3 is set when levelBar is sized from it below. If
         // mainPanel.width3 is 368, the bar is 248 wide.
         this.setBounds(this.posX, this.posY, PropMenuScreen.this.mainPanel.width3, 216, this.anchor);
         this.nameStrip = new TransformedImageItem(this.loadImage("name_strip.png", 5));
         // The header line is the item type name followed by the item's maxLevel.
         this.nameLabel = new RichText(Font.getFont(1, 24), ResourceHelper.getItemTypeName(item.mode) + " · 等级." + item.maxLevel);
         this.nameLabel.baseColor = 16777215;
         this.actionBar = new ActionBar(item);
         this.levelBar = new ShapeWidget(this.width3 - 120, 96, 868270272);
         // The large label holds the item name, laid out with the 448 and 8 values passed to
         // RichText.
         this.statsLabel = new RichText(UiHelper.font20Plain, TextUtil.newBuilderFrom("").append(item.name).toString(), 448, 8);
         this.statsLabel.baseColor = 16777215;
      }

      @Override
      public void paint(BitmapGraphics g) {
         this.nameStrip.position(this.getLeft(), this.getTop(), 20);
         this.nameStrip.paint(g);
         this.nameLabel.position(this.nameStrip.getLeft() + 40, this.nameStrip.getMiddleY(), 6);
         this.nameLabel.paint(g);
         this.actionBar.position(this.getMiddleX(), this.getBottom(), 33);
         this.actionBar.paint(g);
         this.statsLabel.position(this.getMiddleX(), this.nameStrip.getBottom() + (this.actionBar.getTop() - this.nameStrip.getBottom() >> 1), 3);
         // The bar is painted before the label so the text lies on top of it, centred 6 pixels
         // above the label's middle.
         this.levelBar.position(this.statsLabel.getMiddleX(), this.statsLabel.getMiddleY() - 6, 3);
         this.levelBar.paint(g);
         this.statsLabel.paint(g);
      }

      @Override
      public void pointerPressed(int x, int y) {
         if (this.actionBar.contains(x, y)) {
            this.actionBar.pointerPressed(x, y);
         }

      }

      @Override
      public void pointerReleased(int x, int y) {
         this.actionBar.pointerReleased(x, y);
      }

      /**
       * Row of icon buttons chosen from the item's colorR bits. It tracks which button was pressed
       * so a release can fire it.
       */
      public class ActionBar extends Widget {
         public ActionButton pressedButton;
         public Unit item;
         public Vector buttons;
         public PropMenuScreen.ItemInfoPanel.ActionBar.UseButton useButton;

         public ActionBar(Unit item) {
            this.setBounds(this.posX, this.posY, PropMenuScreen.this.mainPanel.width3, 64, this.anchor);
            this.item = item;
            Vector list;
            this.buttons = list = new Vector();
            // The bits of item.bonus select which action buttons are offered.
            if ((item.colorR & 8) == 8) {
               list.addElement(new InsertButton());
            }

            if ((item.colorR & 1) == 1 && item.mode == 7) {
               // The cast to UnitData is reached only when mode is 7.
               UnitData equipment = (UnitData)item;
               byte kind = equipment.kind;
               if (kind != 20 && kind != 21 && kind != 22 && kind != 23) {
                  this.buttons.addElement(new StrengthenButton(equipment));
               }
            }

            if ((item.colorR & 16) == 16) {
               this.buttons.addElement(new SealButton());
            }

            if ((item.colorR & 2) == 2) {
               // Use is also kept in useButton so it can be reached directly.
               PropMenuScreen.ItemInfoPanel.ActionBar.UseButton use = this.useButton = new UseButton(item);
               this.buttons.addElement(use);
            }

            if ((item.colorR & 1) == 1) {
               this.buttons.addElement(new EquipButton(item));
            }

            this.buttons.addElement(new DiscardButton());
         }

         @Override
         public void paint(BitmapGraphics g) {
            int size = this.buttons.size();

            for(int index = 0; index < size; ++index) {
               Widget button = (ActionButton)this.buttons.elementAt(index);
               button.position(index * 120 + (this.getMiddleX() - (size * 120 >> 1) + 60), this.getMiddleY(), 3);
               button.paint(g);
            }

         }

         @Override
         public void pointerPressed(int x, int y) {
            int size = this.buttons.size();

            for(int index = 0; index < size; ++index) {
               ActionButton button = (ActionButton)this.buttons.elementAt(index);
               if (button.contains(x, y)) {
                  button.push(true);
                  this.pressedButton = button;
                  break;
               }
            }

         }

         @Override
         public void pointerReleased(int x, int y) {
            ActionButton button = this.pressedButton;
            if (button != null) {
               if (button.pressed && button.contains(x, y)) {
                  this.pressedButton.action();
               }

               this.pressedButton.push(false);
            }

         }

         /**
          * First step of the seal flow: asks the server how many stones unlocking this equipment
          * needs.
          */
         public class SealButton extends IconButton {
            public SealButton() {
            }

            @Override
            public void action() {
               SoundEffects.play((byte)4, 1);
               if (ActionBar.this.item.mode == 7) {
                  try {
                     UiHelper.showLoading();
                     SocketClient client = GameMain.engineBridge;
                     NetReply reply = new SealReply();
                     client.handlers.put(reply.getKey(), reply);
                     ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                     DataOutputStream out = new PrefixedDataOutput(bytes);
                     // Op byte 0 plus the item's levelValue, sent as message 44. SealUnlockDialog
                     // later sends op 1 on the same id.
                     out.writeByte(0);
                     out.writeInt(ActionBar.this.item.levelValue);
                     byte[] data = bytes.toByteArray();
                     bytes.close();
                     out.close();
                     GameMain.engineBridge.sendPacket((byte)44, data);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               } else {
                  TipManager.getInstance().showTip(null, "该道具不是装备");
               }

            }

            @Override
            public GameImage createIcon() {
               return this.loadImage("function_icon_unlock.png", 5);
            }

            /**
             * Handles the op 0 answer. Any failure is silent: no tip is shown.
             */
            public class SealReply implements NetReply {
               public SealReply() {
               }

               @Override
               public String getKey() {
                  return String.valueOf(44);
               }

               @Override
               public void readData(ByteArrayInputStream input) {
                  UiHelper.closeLoading();

                  try {
                     DataInputStream in = new PrefixedDataInput(input);
                     // Both leading bytes must be 0. Because && short-circuits, the second byte is
                     // not read when the first is non-zero.
                     if (in.readByte() == 0 && in.readByte() == 0) {
                        int stoneCount = in.readInt();
                        if (ActionBar.this.item.mode == 7) {
                           // Mode 7 is checked again before the cast. The dialog is centred on the
                           // main panel and becomes modal by being stored in activeDialog.
                           PropMenuScreen.this.activeDialog = PropMenuScreen.this.new SealUnlockDialog((UnitData)ActionBar.this.item, stoneCount, PropMenuScreen.this.mainPanel.getMiddleX(), PropMenuScreen.this.mainPanel.getMiddleY(), 3);
                        }
                     }

                     in.close();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                  // Unregistered after parsing, including after an exception.
                  GameMain.engineBridge.handlers.remove(String.valueOf(44));
               }
            }
         }

         /**
          * Hands equipment to the owner for equipping. There is no network request here.
          */
         public class EquipButton extends IconButton {
            public Unit item;

            public EquipButton(Unit item) {
               this.item = item;
            }

            @Override
            public void action() {
               SoundEffects.play((byte)4, 1);
               PropMenuScreen.dismissScreen(PropMenuScreen.this);
               PropFunctionConnect listener = PropMenuScreen.this.propListener;
               if (listener != null) {
                  Unit equipment = this.item;
                  if (equipment.mode == 7) {
                     listener.equip((UnitData)equipment);
                  }
               }

            }

            @Override
            public GameImage createIcon() {
               return this.loadImage("function_icon_equip.png", 5);
            }
         }

         /**
          * Opens the furnace screen for this equipment.
          */
         public class StrengthenButton extends IconButton {
            public UnitData item;

            public StrengthenButton(UnitData item) {
               this.item = item;
            }

            @Override
            public void action() {
               SoundEffects.play((byte)4, 1);
               PropMenuScreen.dismissScreen(PropMenuScreen.this);
               ScreenManager.pushScreen(null);
               ScreenManager.pushScreen(null);
               ScreenManager.pushScreen(null);
               ScreenManager.pushScreen(new FurnaceScreen(0, this.item));
            }

            @Override
            public GameImage createIcon() {
               return this.loadImage("function_icon_strengthen.png", 5);
            }
         }

         /**
          * Runs the item's use action. Depending on the item's mode and cost, it sends a request,
          * opens a dedicated screen or opens the hero picker.
          */
         public class UseButton extends IconButton {
            public Unit item;

            public UseButton(Unit item) {
               this.item = item;
            }

            @Override
            public void action() {
               SoundEffects.play((byte)4, 1);

               try {
                  // A stack of more than one whose mode and cost pass hasIdValue opens
                  // UseItemScreen with the owner listener attached. Everything else goes to the
                  // per-mode dispatch below.
                  if (this.item.xpValue > 1 && ResourceHelper.hasIdValue(this.item.mode, this.item.cost)) {
                     PropMenuScreen.dismissScreen(PropMenuScreen.this);
                     UseItemScreen useScreen = new UseItemScreen(this.item);
                     useScreen.connectScreen = PropMenuScreen.this.propListener;
                     ScreenManager.pushScreen(useScreen);
                  } else {
                     // Mode dispatch: 2, 33 and 37 fall through to the plain use request at the
                     // end; 9 opens EnhanceScreen for costs 101 to 112 and does nothing otherwise;
                     // 42, 40, 44, 45 and 19 to 24 send the plain use request; 32 closes the owner
                     // screen first; 39 opens MercenaryPage; 25 dispatches again by cost; any
                     // other mode requests the roster.
                     byte mode = this.item.mode;
                     if (mode != 2) {
                        if (mode == 9) {
                           switch (this.item.cost) {
                              case 101:
                              case 102:
                              case 103:
                              case 104:
                              case 105:
                              case 106:
                              case 107:
                              case 108:
                              case 109:
                              case 110:
                              case 111:
                              case 112: {
                                 PropMenuScreen.dismissScreen(PropMenuScreen.this);
                                 EnhanceScreen enhanceScreen = new EnhanceScreen(this.item);
                                 // After enhancement, the owner list is refreshed through the
                                 // callback.
                                 enhanceScreen.callback = new EventConnect() {
                                    @Override
                                    public void action() {
                                       PropFunctionConnect listener = PropMenuScreen.this.propListener;
                                       if (listener != null) {
                                          listener.refresh();
                                       }

                                    }
                                 };
                                 ScreenManager.pushScreen(enhanceScreen);
                                 return;
                              }
                              // Mode 9 items with other costs return with no request and no tip.
                              default:
                                 return;
                           }
                        }

                        if (mode != 37) {
                           if (mode == 42) {
                              // Mode 42 sends the use request without dismissing the menu.
                              // UseReply dismisses it for reply kind 42.
                              this.requestUseList();
                              return;
                           }

                           if (mode == 32) {
                              // Mode 32 closes both this menu and the owner screen before sending
                              // the use request.
                              PropMenuScreen.dismissScreen(PropMenuScreen.this);
                              if (PropMenuScreen.this.propListener != null) {
                                 PropMenuScreen.this.propListener.closeScreen();
                              }

                              this.requestUseList();
                              return;
                           }

                           if (mode != 33) {
                              if (mode != 39) {
                                 if (mode != 40) {
                                    if (mode != 44 && mode != 45) {
                                       switch (mode) {
                                          // Modes 19 to 24 break out of the switch and reach the
                                          // use request after it.
                                          case 19:
                                          case 20:
                                          case 21:
                                          case 22:
                                          case 23:
                                          case 24:
                                             break;
                                          case 25: {
                                             // Mode 25 by cost: 2, 21 and 22 open
                                             // RepairChoicePanel; 3 and 57 to 59 request the
                                             // roster; 56 requests the hero list; 67, 69, 70, 72,
                                             // 104, 113, 147 and 135 to 138 open their own screen
                                             // or dialog; any other cost sends the plain use
                                             // request.
                                             int cost = this.item.cost;
                                             // break openRepairChoice jumps past the roster
                                             // request at the end of the block and lands on
                                             // RepairChoicePanel. Cost 2 skips the outer if and
                                             // reaches the same place.
                                             openRepairChoice: {
                                                if (cost != 2) {
                                                   if (cost != 3) {
                                                      if (cost == 21 || cost == 22) {
                                                         break openRepairChoice;
                                                      }

                                                      if (cost == 67) {
                                                         PropMenuScreen.dismissScreen(PropMenuScreen.this);
                                                         // Cost 67 opens PostInputScreen for the item, with
                                                         // no refresh callback.
                                                         ScreenManager.pushScreen(new PostInputScreen(this.item));
                                                         return;
                                                      }

                                                      if (cost == 72) {
                                                         PropMenuScreen.dismissScreen(PropMenuScreen.this);
                                                         // Cost 72 opens RepairDialog, whose onComplete
                                                         // refreshes the owner. Cost 70 below does the same.
                                                         RepairDialog repairDialog = new RepairDialog(this.item);
                                                         repairDialog.onComplete = new EventConnect() {
                                                            @Override
                                                            public void action() {
                                                               PropFunctionConnect listener = PropMenuScreen.this.propListener;
                                                               if (listener != null) {
                                                                  listener.refresh();
                                                               }

                                                            }
                                                         };
                                                         ScreenManager.pushScreen(repairDialog);
                                                         return;
                                                      }

                                                      if (cost == 104) {
                                                         PropMenuScreen.dismissScreen(PropMenuScreen.this);
                                                         // GemDismantleScreen receives the item's levelValue
                                                         // rather than the item.
                                                         GemDismantleScreen dismantleScreen = new GemDismantleScreen(PropMenuScreen.this.player.levelValue);
                                                         dismantleScreen.callback = new EventConnect() {
                                                            @Override
                                                            public void action() {
                                                               PropFunctionConnect listener = PropMenuScreen.this.propListener;
                                                               if (listener != null) {
                                                                  listener.refresh();
                                                               }

                                                            }
                                                         };
                                                         ScreenManager.pushScreen(dismantleScreen);
                                                         return;
                                                      }

                                                      if (cost == 113) {
                                                         // Cost 113 asks for a player name in a native
                                                         // Android dialog. The menu stays open and no loading
                                                         // indicator is shown for this request.
                                                         final EditText input = new EditText(GameActivity.instance);
                                                         AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.instance);
                                                         builder.setTitle("请输入需要讨伐的玩家名称");
                                                         builder.setView(input);
                                                         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                               String name = input.getText().toString();
                                                               // An empty name shows a tip and sends nothing.
                                                               if (name != null && !name.equals("")) {
                                                                  try {
                                                                     SocketClient client = GameMain.engineBridge;
                                                                     // The answer's first byte must be 3, the op byte
                                                                     // written first in the request. Result 0 shows
                                                                     // nothing, 1 to 9 each have their own tip, and any
                                                                     // other value shows the generic failure.
                                                                     NetReply reply = new NetReply() {
                                                                        @Override
                                                                        public String getKey() {
                                                                           return String.valueOf(33);
                                                                        }

                                                                        @Override
                                                                        public void readData(ByteArrayInputStream stream) {
                                                                           try {
                                                                              DataInputStream in = new PrefixedDataInput(stream);
                                                                              if (in.readByte() == 3) {
                                                                                 switch(in.readByte()) {
                                                                                    case 0:
                                                                                       break;
                                                                                    case 1:
                                                                                       TipManager.getInstance().showTip(null, "缺少讨伐令");
                                                                                       break;
                                                                                    case 2:
                                                                                       TipManager.getInstance().showTip(null, "讨伐目标不存在");
                                                                                       break;
                                                                                    case 3:
                                                                                       TipManager.getInstance().showTip(null, "讨伐目标当前状态禁止战斗");
                                                                                       break;
                                                                                    case 4:
                                                                                       TipManager.getInstance().showTip(null, "组队状态无法使用该道具");
                                                                                       break;
                                                                                    case 5:
                                                                                       TipManager.getInstance().showTip(null, "讨伐目标在组队中且不是队长");
                                                                                       break;
                                                                                    case 6:
                                                                                       TipManager.getInstance().showTip(null, "讨伐目标爵位等级不够");
                                                                                       break;
                                                                                    case 7:
                                                                                       TipManager.getInstance().showTip(null, "目标处于安全区域");
                                                                                       break;
                                                                                    case 8:
                                                                                       TipManager.getInstance().showTip(null, "目标处于挂机状态");
                                                                                       break;
                                                                                    case 9:
                                                                                       TipManager.getInstance().showTip(null, "目标使用了免战令牌");
                                                                                       break;
                                                                                    default:
                                                                                       TipManager.getInstance().showTip(null, "操作失败");
                                                                                       break;
                                                                                 }
                                                                              }

                                                                              in.close();
                                                                           } catch (Exception e) {
                                                                              e.printStackTrace();
                                                                           }

                                                                           // Unregistered after parsing, including after an
                                                                           // exception.
                                                                           GameMain.engineBridge.handlers.remove(String.valueOf(33));
                                                                        }
                                                                     };
                                                                     client.handlers.put(reply.getKey(), reply);
                                                                     ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                                                     DataOutputStream out = new PrefixedDataOutput(bytes);
                                                                     // The payload is op 3, the item's levelValue and the
                                                                     // name in writeUTF form, sent as message 33. The
                                                                     // handler is registered before sending.
                                                                     out.writeByte(3);
                                                                     out.writeInt(UseButton.this.item.levelValue);
                                                                     out.writeUTF(name);

                                                                     try {
                                                                        byte[] data = bytes.toByteArray();
                                                                        GameMain.engineBridge.sendPacket((byte)33, data);
                                                                        bytes.close();
                                                                        out.close();
                                                                     } catch (IOException e) {
                                                                        e.printStackTrace();
                                                                     }
                                                                  } catch (Exception e) {
                                                                     e.printStackTrace();
                                                                  }
                                                               } else {
                                                                  TipManager.getInstance().showTip(null, "名字不能为空");
                                                               }
                                                            }
                                                         });
                                                         // The negative button has an empty listener, so
                                                         // cancelling sends nothing.
                                                         builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                         });
                                                         builder.show();
                                                         return;
                                                      }

                                                      if (cost == 147) {
                                                         PropMenuScreen.dismissScreen(PropMenuScreen.this);
                                                         MercenaryScreen mercenaryScreen = new MercenaryScreen();
                                                         // The rule returns false only for mercenaries of
                                                         // quality 3.
                                                         mercenaryScreen.addRule(new MercenaryRuleConnect() {
                                                            @Override
                                                            public boolean rule(PlayerStats stats) {
                                                               return stats.quality != 3;
                                                            }
                                                         });
                                                         mercenaryScreen.onCardChosen = new JObjectEventConnect() {
                                                            @Override
                                                            public void action(Widget widget) {
                                                               // The chosen widget is cast to PlayerCard to get its
                                                               // stats, which are captured for the confirmation
                                                               // panel.
                                                               final PlayerStats stats = ((PlayerCard)widget).player;
                                                               PanelScreen confirmPanel = new PanelScreen() {
                                                                  @Override
                                                                  public void cancel() {
                                                                     ScreenManager.pushScreen(null);
                                                                  }

                                                                  @Override
                                                                  public void confirm() {
                                                                     // On confirm, message 96 is sent with op 2, the
                                                                     // item's levelValue and the chosen mercenary's id.
                                                                     ScreenManager.pushScreen(null);
                                                                     UiHelper.showLoading();
                                                                     SocketClient client = GameMain.engineBridge;
                                                                     NetReply reply = new NetReply() {
                                                                        @Override
                                                                        public String getKey() {
                                                                           return String.valueOf(96);
                                                                        }

                                                                        @Override
                                                                        public void readData(ByteArrayInputStream stream) {
                                                                           try {
                                                                              DataInputStream in = new PrefixedDataInput(stream);
                                                                              // The first byte is skipped. A zero second byte
                                                                              // means success; anything else shows the failure
                                                                              // tip.
                                                                              in.readByte();
                                                                              if (in.readByte() != 0) {
                                                                                 TipManager.getInstance().showTip(null, "灵化失败");
                                                                              } else {
                                                                                 TipManager.getInstance().showTip(null, "灵化成功");
                                                                              }

                                                                              in.close();
                                                                           } catch (Exception e) {
                                                                              e.printStackTrace();
                                                                           }

                                                                           // The loading indicator is closed before the handler
                                                                           // is removed, whether parsing succeeded or not.
                                                                           UiHelper.closeLoading();
                                                                           GameMain.engineBridge.handlers.remove(String.valueOf(96));
                                                                        }
                                                                     };
                                                                     client.handlers.put(reply.getKey(), reply);

                                                                     try {
                                                                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                                                        DataOutputStream out = new PrefixedDataOutput(bytes);
                                                                        out.writeByte(2);
                                                                        out.writeInt(PropMenuScreen.this.player.levelValue);
                                                                        out.writeInt(stats.id);

                                                                        try {
                                                                           byte[] data = bytes.toByteArray();
                                                                           GameMain.engineBridge.sendPacket((byte)96, data);
                                                                           bytes.close();
                                                                           out.close();
                                                                        } catch (IOException e) {
                                                                           e.printStackTrace();
                                                                        }
                                                                     } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                     }

                                                                  }

                                                                  @Override
                                                                  public String getMessage() {
                                                                     return "是否灵化该佣兵？";
                                                                  }
                                                               };
                                                               // Centred on the screen: halving a 720 by 1280
                                                               // canvas gives 360, 640.
                                                               confirmPanel.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                                                               ScreenManager.pushScreen(confirmPanel);
                                                            }
                                                         };
                                                         ScreenManager.pushScreen(mercenaryScreen);
                                                         return;
                                                      }

                                                      if (cost == 69) {
                                                         PropMenuScreen.dismissScreen(PropMenuScreen.this);
                                                         GuildCreateScreen guildScreen = new GuildCreateScreen(this.item);
                                                         // Guild creation refreshes the owner through
                                                         // onCreated.
                                                         guildScreen.onCreated = new EventConnect() {
                                                            @Override
                                                            public void action() {
                                                               PropFunctionConnect listener = PropMenuScreen.this.propListener;
                                                               if (listener != null) {
                                                                  listener.refresh();
                                                               }

                                                            }
                                                         };
                                                         ScreenManager.pushScreen(guildScreen);
                                                         return;
                                                      }

                                                      if (cost == 70) {
                                                         PropMenuScreen.dismissScreen(PropMenuScreen.this);
                                                         RepairDialog repairDialog = new RepairDialog(this.item);
                                                         repairDialog.onComplete = new EventConnect() {
                                                            @Override
                                                            public void action() {
                                                               PropFunctionConnect listener = PropMenuScreen.this.propListener;
                                                               if (listener != null) {
                                                                  listener.refresh();
                                                               }

                                                            }
                                                         };
                                                         ScreenManager.pushScreen(repairDialog);
                                                         return;
                                                      }

                                                      switch (cost) {
                                                         // Cost 56 does not dismiss the menu. HeroListReply
                                                         // later hides the main panel and pushes the holder
                                                         // over it.
                                                         case 56: {
                                                            UiHelper.showLoading();
                                                            SocketClient client = GameMain.engineBridge;
                                                            NetReply reply = PropMenuScreen.this.new HeroListReply(this.item);
                                                            client.handlers.put(reply.getKey(), reply);
                                                            GameMain.engineBridge.sendCommand((byte)-105);
                                                            return;
                                                         }
                                                         // Costs 57 to 59 break out of this switch and reach
                                                         // the roster request after the enclosing block.
                                                         case 57:
                                                         case 58:
                                                         case 59:
                                                            break;
                                                         default:
                                                            switch (cost) {
                                                               // Costs 135 to 138 open ContractScene, which gets
                                                               // the owner listener directly.
                                                               case 135:
                                                               case 136:
                                                               case 137:
                                                               case 138: {
                                                                  PropMenuScreen.dismissScreen(PropMenuScreen.this);
                                                                  ContractScene contractScene = new ContractScene(this.item);
                                                                  contractScene.connectFunction = PropMenuScreen.this.propListener;
                                                                  ScreenManager.pushScreen(contractScene);
                                                                  return;
                                                               }
                                                               default:
                                                                  this.requestUseList();
                                                                  return;
                                                            }
                                                      }
                                                   }

                                                   // Roster request for cost 3 and for 57 to 59.
                                                   // sendCommand carries no payload. The menu stays
                                                   // open because RosterReply shows the picker in
                                                   // holderPanel above it.
                                                   UiHelper.showLoading();
                                                   SocketClient client = GameMain.engineBridge;
                                                   NetReply reply = new RosterReply();
                                                   client.handlers.put(reply.getKey(), reply);
                                                   GameMain.engineBridge.sendCommand((byte)57);
                                                   return;
                                                }
                                             }

                                             PropMenuScreen.dismissScreen(PropMenuScreen.this);
                                             // Reached for costs 2, 21 and 22. The choice panel
                                             // refreshes the owner when done.
                                             RepairChoicePanel choicePanel = new RepairChoicePanel(this.item);
                                             choicePanel.eventConnect = new EventConnect() {
                                                @Override
                                                public void action() {
                                                   PropFunctionConnect listener = PropMenuScreen.this.propListener;
                                                   if (listener != null) {
                                                      listener.refresh();
                                                   }

                                                }
                                             };
                                             ScreenManager.pushScreen(choicePanel);
                                             return;
                                          }
                                          default: {
                                             // Modes not matched anywhere above also take the
                                             // roster path and the hero picker.
                                             UiHelper.showLoading();
                                             SocketClient client = GameMain.engineBridge;
                                             NetReply reply = new RosterReply();
                                             client.handlers.put(reply.getKey(), reply);
                                             GameMain.engineBridge.sendCommand((byte)57);
                                             return;
                                          }
                                       }
                                    }

                                    // Reached for modes 44 and 45, and for 19 to 24 after the
                                    // switch break.
                                    this.requestUseList();
                                    return;
                                 }

                                 // Reached for mode 40.
                                 this.requestUseList();
                                 return;
                              }

                              PropMenuScreen.dismissScreen(PropMenuScreen.this);
                              // Reached for mode 39. MercenaryPage refreshes the owner through
                              // connectListener.
                              MercenaryPage mercenaryPage = new MercenaryPage(this.item);
                              mercenaryPage.connectListener = new EventConnect() {
                                 @Override
                                 public void action() {
                                    PropFunctionConnect listener = PropMenuScreen.this.propListener;
                                    if (listener != null) {
                                       listener.refresh();
                                    }

                                 }
                              };
                              ScreenManager.pushScreen(mercenaryPage);
                              return;
                           }
                        }
                     }

                     // Reached for modes 2, 33 and 37.
                     this.requestUseList();
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

            }

            @Override
            public GameImage createIcon() {
               return this.loadImage("function_icon_use.png", 5);
            }

            /**
             * Sends the plain use request as message 56 and registers UseReply for this item. The
             * payload starts with levelValue, and TextUtil.toBytes, given the player's roleCode,
             * produces the bytes sent. HeroSelectPanel uses the same id but registers UseItemReply
             * instead.
             */
            public final void requestUseList() throws IOException {
               UiHelper.showLoading();
               SocketClient client = GameMain.engineBridge;
               NetReply reply = new UseReply(PropMenuScreen.this.player);
               client.handlers.put(reply.getKey(), reply);
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               PrefixedDataOutput out = new PrefixedDataOutput(bytes);
               out.writeInt(PropMenuScreen.this.player.levelValue);
               byte[] data = TextUtil.toBytes(out, BattleScene.gameData.roleCode, bytes);
               GameMain.engineBridge.sendPacket((byte)56, data);
            }

            /**
             * Handles the answer to the plain use request. It parses results and kinds on the same
             * id 56 as UseItemReply, but its per-kind handling differs.
             */
            public class UseReply implements NetReply {
               public Unit item;

               public UseReply(Unit item) {
                  this.item = item;
               }

               /**
                * Copies a hero's level and four stats into the battle data. The player's own role
                * goes into gameData; any other hero goes into the first matching RoleSprite, and
                * the method returns as soon as one is updated.
                */
               public void applyHeroUpdate(BaseStats hero) {
                  if (hero.id == BattleScene.gameData.roleCode) {
                     BattleScene.gameData.level = (byte)hero.count;
                     BattleScene.gameData.hp = (short)hero.getAttack();
                     BattleScene.gameData.hpMax = (short)hero.getDefense();
                     BattleScene.gameData.mp = (short)hero.getEvasion();
                     BattleScene.gameData.mpMax = (short)hero.getAccuracy();
                  } else {
                     Vector units = BattleScene.gameData.units;
                     if (units != null) {
                        int size = units.size();

                        for(int index = 0; index < size; ++index) {
                           RoleSprite role = (RoleSprite)BattleScene.gameData.units.elementAt(index);
                           if (role.roleCode == hero.id) {
                              role.level = (byte)hero.count;
                              role.hp = (short)hero.getAttack();
                              role.hpMax = (short)hero.getDefense();
                              role.mp = (short)hero.getEvasion();
                              role.mpMax = (short)hero.getAccuracy();
                              return;
                           }
                        }
                     }
                  }

               }

               @Override
               public String getKey() {
                  return String.valueOf(56);
               }

               @Override
               public void readData(ByteArrayInputStream input) {
                  // The indicator is closed before parsing, so it goes away even if reading
                  // throws.
                  UiHelper.closeLoading();

                  try {
                     PrefixedDataInput in = new PrefixedDataInput(input);
                     byte result = in.readByte();
                     // Result 0 is success. 1, 3 and 5 have fixed tips. Result 4 shows the
                     // capacity tip for mode 25 costs 6, 54 and 55, nothing for other mode 25
                     // costs, and a use-failed tip for other modes. Any other result shows the
                     // generic tip.
                     if (result != 0) {
                        if (result != 1) {
                           if (result != 3) {
                              if (result != 4) {
                                 if (result != 5) {
                                    TipManager.getInstance().showTip(null, "不能使用");
                                 } else {
                                    TipManager.getInstance().showTip(null, "背包空间不足");
                                 }
                              } else if (this.item.mode != 25) {
                                 TipManager.getInstance().showTip(null, "使用失败");
                              } else {
                                 int cost = this.item.cost;
                                 if (cost != 6) {
                                    if (cost != 54) {
                                       if (cost == 55) {
                                          TipManager.getInstance().showTip(null, "扩充容量已达上限");
                                       }
                                    } else {
                                       TipManager.getInstance().showTip(null, "扩充容量已达上限");
                                    }
                                 } else {
                                    TipManager.getInstance().showTip(null, "扩充容量已达上限");
                                 }
                              }
                           } else {
                              TipManager.getInstance().showTip(null, "无此道具");
                           }
                        } else {
                           TipManager.getInstance().showTip(null, "您现在正忙，不能执行此项操作！");
                        }
                     } else {
                        // A success plays sound 10 before the kind is read.
                        SoundEffects.play((byte)10, 1);
                        byte kind = in.readByte();
                        if (kind != 1) {
                           if (kind != 2) {
                              if (kind != 33 && kind != 37) {
                                 if (kind != 40) {
                                    // Kind 42 skips a byte, closes the menu and resets
                                    // ResourceHelper state.
                                    if (kind == 42) {
                                       in.readByte();
                                       PropMenuScreen.dismissScreen(PropMenuScreen.this);
                                       ResourceHelper.resetState();
                                    } else if (kind == 45) {
                                       // Kind 45 grants a mercenary. A code other than -1 is
                                       // resolved with the rank, and code / 1000 gives the stars,
                                       // so 3012 yields 3 stars. A code of -1 means an explicit
                                       // int id follows, with no stars.
                                       byte rank = in.readByte();
                                       short code = in.readShort();
                                       int stars = 0;
                                       int mercenaryId;
                                       if (code != -1) {
                                          mercenaryId = RankInfo.resolveId(rank, code);
                                          stars = code / 1000;
                                       } else {
                                          mercenaryId = in.readInt();
                                       }

                                       GameActivity.log(">>>>>>>>>>>>>>>>   " + mercenaryId);
                                       PlayerStats mercenary = MercenaryTable.getInstance().getMercenary(mercenaryId);
                                       // The star count from the code is stored on the table entry
                                       // before the message is built from it.
                                       mercenary.refineLevel = (byte)stars;
                                       StringBuffer message = new StringBuffer();
                                       message.append("获得佣兵");
                                       message.append("¤" + RankInfo.getInstance().getHexColor(mercenaryId));
                                       message.append(RankInfo.getInstance().getTitle(mercenaryId));
                                       message.append("·");
                                       message.append(mercenary.name);
                                       // A star suffix is added only when the count is above zero.
                                       if (mercenary.refineLevel > 0) {
                                          message.append("[" + (int)mercenary.refineLevel + "星]");
                                       }

                                       TipManager.getInstance().showTip(null, message.toString());
                                       PropMenuScreen.dismissScreen(PropMenuScreen.this);
                                    } else {
                                       switch (kind) {
                                          // Kinds 19 to 24 just close the menu. Kind 25 skips a
                                          // byte, resets state and calls dismissScreen twice.
                                          // Other kinds do nothing here.
                                          case 19:
                                          case 20:
                                          case 21:
                                          case 22:
                                          case 23:
                                          case 24:
                                             PropMenuScreen.dismissScreen(PropMenuScreen.this);
                                             break;
                                          case 25:
                                             in.readByte();
                                             ResourceHelper.resetState();
                                             PropMenuScreen.dismissScreen(PropMenuScreen.this);
                                             PropMenuScreen.dismissScreen(PropMenuScreen.this);
                                             break;
                                          default:
                                             break;
                                       }
                                    }
                                 } else {
                                    // Kind 40 closes the menu.
                                    PropMenuScreen.dismissScreen(PropMenuScreen.this);
                                 }
                              } else {
                                 // Kinds 33 and 37 close the menu.
                                 PropMenuScreen.dismissScreen(PropMenuScreen.this);
                              }
                           } else {
                              // Kind 2 closes the menu first. The hero state is read only to reach
                              // the quantity byte after it and is otherwise discarded, so no
                              // battle data changes.
                              PropMenuScreen.dismissScreen(PropMenuScreen.this);
                              in.readByte();
                              this.readHeroState(in);
                              int remaining = in.readByte() & 255;
                              PropMenuScreen.this.player.xpValue = remaining;
                           }
                        } else {
                           // Kind 1 carries no hero id. It is set to roleCode so applyHeroUpdate
                           // writes the player's own record. A remaining quantity above zero
                           // rebuilds the header; zero closes the menu.
                           in.readByte();
                           BaseStats hero = this.readHeroState(in);
                           hero.id = BattleScene.gameData.roleCode;
                           int remaining = in.readByte() & 255;
                           PropMenuScreen.this.player.xpValue = remaining;
                           if (remaining > 0) {
                              PropMenuScreen.rebuildHeader(PropMenuScreen.this);
                           } else {
                              PropMenuScreen.dismissScreen(PropMenuScreen.this);
                           }

                           this.applyHeroUpdate(hero);
                        }

                        // Runs for every success kind, including ones that only closed the menu.
                        if (PropMenuScreen.this.propListener != null) {
                           PropMenuScreen.this.propListener.refresh();
                        }
                     }

                     in.close();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                  // Unregistered after parsing, including after an exception.
                  GameMain.engineBridge.handlers.remove(String.valueOf(56));
               }

               /**
                * Reads a 9-byte block: an unsigned count byte, then attack, defense, evasion and
                * accuracy as shorts. The id is left for the caller to fill in.
                */
               public final BaseStats readHeroState(PrefixedDataInput in) throws IOException {
                  BaseStats hero = new BaseStats();
                  hero.count = in.readByte() & 255;
                  hero.attack = in.readShort();
                  hero.defense = in.readShort();
                  hero.evasion = in.readShort();
                  hero.accuracy = in.readShort();
                  return hero;
               }
            }

            /**
             * Reply to command 57. It builds the hero list for the picker and pushes the holder.
             */
            public class RosterReply implements NetReply {
               public RosterReply() {
               }

               @Override
               public String getKey() {
                  return String.valueOf(57);
               }

               @Override
               public void readData(ByteArrayInputStream input) {
                  // Unregistered before parsing, like UseItemReply.
                  GameMain.engineBridge.handlers.remove(String.valueOf(57));

                  try {
                     DataInputStream in = new PrefixedDataInput(input);
                     Vector heroList = new Vector();
                     // Two lists with the same record layout follow each other, each prefixed by a
                     // signed count byte. Their entries are concatenated, first list first.
                     byte firstCount = in.readByte();
                     int arrayIndex = 0;

                     for(int index = 0; index < firstCount; ++index) {
                        BaseStats hero = new BaseStats();
                        hero.id = in.readInt();
                        hero.name = in.readUTF();
                        byte valueCount = in.readByte();
                        int[] values = new int[valueCount];

                        for(int valueIndex = 0; valueIndex < valueCount; ++valueIndex) {
                           values[valueIndex] = in.readInt();
                        }

                        hero.values = values;
                        hero.attack = in.readShort();
                        hero.defense = in.readShort();
                        hero.evasion = in.readShort();
                        hero.accuracy = in.readShort();
                        // The trailing count is read as a signed byte here, unlike readHeroState.
                        hero.count = in.readByte();
                        heroList.addElement(hero);
                     }

                     byte secondCount = in.readByte();

                     for(int index = 0; index < secondCount; ++index) {
                        BaseStats hero = new BaseStats();
                        hero.id = in.readInt();
                        hero.name = in.readUTF();
                        byte valueCount = in.readByte();
                        int[] values = new int[valueCount];

                        for(int valueIndex = 0; valueIndex < valueCount; ++valueIndex) {
                           values[valueIndex] = in.readInt();
                        }

                        hero.values = values;
                        hero.attack = in.readShort();
                        hero.defense = in.readShort();
                        hero.evasion = in.readShort();
                        hero.accuracy = in.readShort();
                        hero.count = in.readByte();
                        heroList.addElement(hero);
                     }

                     in.close();
                     // Copies the vector into an array in order, then empties the vector.
                     int size = heroList.size();
                     BaseStats[] heroes = new BaseStats[size];

                     for(; arrayIndex < size; ++arrayIndex) {
                        heroes[arrayIndex] = (BaseStats)heroList.elementAt(arrayIndex);
                     }

                     heroList.removeAllElements();
                     // Constructing the panel hides the main panel. Pushing the holder then shows
                     // the picker above the still-open menu.
                     PropMenuScreen.this.holderPanel.content = PropMenuScreen.this.new HeroSelectPanel(heroes);
                     ScreenManager.pushScreen(PropMenuScreen.this.holderPanel);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                  // Reached after the catch too, so the roster request's loading indicator always
                  // closes.
                  UiHelper.closeLoading();
               }
            }
         }

         /**
          * Opens the inlay screen for this item after closing the menu. The owner is refreshed
          * when that screen closes.
          */
         public class InsertButton extends IconButton {
            public InsertButton() {
            }

            @Override
            public void action() {
               SoundEffects.play((byte)4, 1);
               PropMenuScreen.dismissScreen(PropMenuScreen.this);
               InlayScreen inlayScreen = new InlayScreen(ActionBar.this.item);
               inlayScreen.onClose = new EventConnect() {
                  @Override
                  public void action() {
                     PropFunctionConnect listener = PropMenuScreen.this.propListener;
                     if (listener != null) {
                        listener.refresh();
                     }

                  }
               };
               ScreenManager.pushScreen(inlayScreen);
            }

            @Override
            public GameImage createIcon() {
               return this.loadImage("function_icon_insert.png", 5);
            }
         }

         /**
          * Opens the discard confirmation without closing the menu.
          */
         public class DiscardButton extends IconButton {
            public DiscardButton() {
            }

            @Override
            public void action() {
               SoundEffects.play((byte)4, 1);
               PropMenuScreen screen = PropMenuScreen.this;
               // Storing the dialog in activeDialog makes it modal: presses outside it are ignored
               // and drags stop reaching the panel.
               screen.activeDialog = screen.new DiscardDialog(ActionBar.this.item, screen.mainPanel.getMiddleX(), PropMenuScreen.this.mainPanel.getMiddleY(), 3);
            }

            @Override
            public GameImage createIcon() {
               return this.loadImage("function_icon_discard.png", 5);
            }
         }
      }
   }

   /**
    * Frame button that opens SplitDialog for a stack of more than one.
    */
   public class SplitButton extends FrameButton {
      public Unit item;

      public SplitButton(Unit item) {
         this.item = item;
      }

      @Override
      public void action() {
         SoundEffects.play((byte)4, 1);
         Unit splitItem = this.item;
         // Quantity is checked again at click time because replies can lower xpValue after the
         // button was added.
         if (splitItem.xpValue > 1) {
            // The dialog is anchored at the button's centre x, 20 pixels above its bottom, with
            // anchor 17.
            SplitDialog splitDialog = new SplitDialog(splitItem, this.getMiddleX(), this.getBottom() - 20, 17);
            // Forwards each callback to the owner listener when present. refresh also removes this
            // menu, since the split changes the stack it shows.
            splitDialog.refresher = new PropFunctionConnect() {
               @Override
               public void closeScreen() {
                  PropFunctionConnect listener = PropMenuScreen.this.propListener;
                  if (listener != null) {
                     listener.closeScreen();
                  }

               }

               @Override
               public void equip(UnitData equipment) {
                  PropFunctionConnect listener = PropMenuScreen.this.propListener;
                  if (listener != null) {
                     listener.equip(equipment);
                  }

               }

               @Override
               public void refresh() {
                  PropFunctionConnect listener = PropMenuScreen.this.propListener;
                  if (listener != null) {
                     listener.refresh();
                  }

                  ScreenManager.removeScreen(PropMenuScreen.this);
               }

               @Override
               public void removeProp(Unit removed) {
                  PropFunctionConnect listener = PropMenuScreen.this.propListener;
                  if (listener != null) {
                     listener.removeProp(removed);
                  }

               }
            };
            // Pushed as its own screen above the menu, not stored in activeDialog.
            ScreenManager.pushScreen(splitDialog);
         }

      }

      @Override
      public GameImage createIcon() {
         return this.loadImage("word_split.png", 7);
      }
   }

   /**
    * Opens the item-info screen for this item's levelValue, centred on the main panel. The menu
    * stays open underneath.
    */
   public class DetailButton extends FrameButton {
      public DetailButton() {
      }

      @Override
      public void action() {
         SoundEffects.play((byte)4, 1);
         ItemInfoScreen infoScreen = new ItemInfoScreen(new ItemInfoInspectRequest(PropMenuScreen.this.player.levelValue));
         infoScreen.setLayout(PropMenuScreen.this.mainPanel.getMiddleX(), PropMenuScreen.this.mainPanel.getMiddleY(), 3);
         ScreenManager.pushScreen(infoScreen);
      }

      @Override
      public GameImage createIcon() {
         return this.loadImage("word_detailed.png", 7);
      }
   }

   /**
    * Closes the menu, playing sound 3, the same sound the dialog cancels use.
    */
   public class CloseButton extends FrameButton {
      public CloseButton() {
      }

      @Override
      public void action() {
         SoundEffects.play((byte)3, 1);
         PropMenuScreen.dismissScreen(PropMenuScreen.this);
      }

      @Override
      public GameImage createIcon() {
         return this.loadImage("word_close.png", 7);
      }
   }

   /**
    * Header row showing the item icon, the name with quantity, an optional star rating and, for
    * special items, a light effect with a cycling name colour.
    */
   public class ItemHeaderPanel extends Widget {
      public Unit item;
      public PropIcon heroInfo;
      public RichText nameLabel;
      public StarRating extraIcon;
      public ColorCycler ratingIcon;
      public ReincarnationLightEffect starBar;

      public ItemHeaderPanel(Unit item) {
         this.item = item;
         this.heroInfo = new PropIcon(item);
         // The label starts as a single space so it has a measurable height for the bounds below.
         // The real text is set on every paint.
         this.nameLabel = new RichText(UiHelper.font28Style3, " ");
         this.nameLabel.baseColor = ResourceHelper.getColorByQuality(item.mode, item.rank2);
         byte quality = item.rank2;
         // Stars are shown only when rank2 is above zero, using the value clampToSix returns.
         if (quality > 0) {
            this.extraIcon = new StarRating(ResourceHelper.clampToSix(quality));
         }

         this.ratingIcon = new ColorCycler();
         // Only items that isSpecialItem accepts get the light effect.
         if (ResourceHelper.isSpecialItem(item)) {
            this.starBar = new ReincarnationLightEffect(4);
         }

         Widget label = this.nameLabel;
         // Width is icon width plus label width plus an 8-pixel gap. The label width comes from
         // the placeholder text, not the final name.
         this.setBounds(this.posX, this.posY, this.heroInfo.width3 + label.width3 + 8, label.height3, this.anchor);
      }

      @Override
      public void paint(BitmapGraphics g) {
         this.heroInfo.position(this.getLeft(), this.getMiddleY(), 6);
         this.heroInfo.paint(g);
         Widget effect = this.starBar;
         if (effect != null) {
            // The effect is centred under the icon, with its anchor 16 pixels below the icon's
            // bottom.
            effect.position(this.heroInfo.getMiddleX(), this.heroInfo.getBottom() + 16, 33);
            this.starBar.paint(g);
         }

         if (ResourceHelper.isSpecialItem(this.item)) {
            // nextColor is called on every paint, so a special item's name colour changes each
            // frame and overrides the quality colour.
            this.nameLabel.baseColor = this.ratingIcon.nextColor();
         }

         // The text is rebuilt on every paint from the item, so it follows changes to xpValue.
         StringBuffer text = new StringBuffer();
         // Non-equipment shows the quality-coloured name followed by " x" and the quantity, so a
         // stack of 5 ends in " x5". Equipment (mode 7) shows the plain name in the label's base
         // colour.
         if (this.item.mode != 7) {
            StringBuilder builder = TextUtil.newStringBuilder('¤');
            text.append(builder.append(ResourceHelper.getColorHexByQuality(this.item.mode, this.item.rank2)).append(this.item.name).toString());
            TextUtil.appendIntToBuffer(new StringBuilder().append("¤ffffff x"), this.item.xpValue, text);
            this.nameLabel.setText(text.toString());
         } else {
            StringBuffer labelText = text.append(this.item.name);
            this.nameLabel.setText(labelText.toString());
         }

         this.nameLabel.position(this.heroInfo.getRight() + 8, this.getMiddleY(), 6);
         this.nameLabel.paint(g);
         Widget stars = this.extraIcon;
         if (stars != null) {
            // The stars sit 16 pixels right of the label and move with the label's width.
            stars.position(this.nameLabel.getRight() + 16, this.nameLabel.getMiddleY(), 6);
            this.extraIcon.paint(g);
         }

      }
   }

   /**
    * Separate screen that displays one swappable widget centred on the main panel. It is used to
    * show HeroSelectPanel above this menu.
    */
   public class PanelHolder extends Screen2 {
      public Widget content;

      public PanelHolder() {
      }

      @Override
      public void onPaint(BitmapGraphics g) {
         Widget current = this.content;
         if (current != null) {
            // The content is centred on mainPanel even while the main panel itself is hidden.
            current.position(PropMenuScreen.this.mainPanel.getMiddleX(), PropMenuScreen.this.mainPanel.getMiddleY(), 3);
            this.content.paint(g);
         }

      }

      @Override
      public void onPointerPressed(int x, int y) {
         Widget current = this.content;
         if (current != null && current.contains(x, y)) {
            this.content.pointerPressed(x, y);
         }

      }

      @Override
      public void onPointerReleased(int x, int y) {
         Widget current = this.content;
         if (current != null) {
            current.pointerReleased(x, y);
         }

      }

      @Override
      public void onPointerDragged(int x, int y) {
         Widget current = this.content;
         if (current != null) {
            current.pointerDragged(x, y);
         }

      }
   }
}
