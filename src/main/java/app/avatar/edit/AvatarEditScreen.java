/*
 * Lets the player step through appearance options, watch them on an animated, zoomable preview
 * sprite, and submit the chosen look to the server for a gem price. On creation, PendingResult
 * asks the server for the price, and paint copies the reply into the confirm button once it has
 * arrived. Each OptionRow subclass moves one shared index field of the enclosing screen, relabels
 * every row through EditorPanel.refreshAll, and rewrites one argument of the preview RoleSprite's
 * setAppearance while reading the others back from its sprite. Confirming opens ConfirmDialog,
 * whose confirm sends values read from the preview sprite. ChangeResultReply then routes the
 * server's status to a success page, a tip or the insufficient-funds screen.
 */
package app.avatar.edit;

import HD.connect.EventConnect;
import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import android.graphics.Matrix;

import app.digits.DecimalNumber;
import app.game.RoleSprite;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.lobby.MainScene;
import app.loading.GameMain;
import app.reward.InsufficientFundsScreen;
import app.screen.PanelScreen;
import app.sprite2.GameReset;
import app.util.TextUtil;
import battle2.BattleScene;
import effect.anim.EffectAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.ActionMapping;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.dialog.MessageDialog;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.tiles.TiledBox;
import ui.widget.GemLabel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import netPack.NetReply;

/**
 * Full-screen appearance editor. Each OptionRow steps one index through its table, and the preview
 * RoleSprite is updated in place. Confirming sends the two appearance values shown in the request
 * built by ConfirmDialog.confirm.
 */
public class AvatarEditScreen extends Widget implements Screen {
   /**
    * Row index into every two-row appearance table and into slotCodes; it starts at 0 and the two
    * arrow buttons under the preview flip it between 0 and 1.
    */
   public int variant;
   /**
    * Each of these indices is a column in the current row of its matching table; rows display it
    * plus one, and stepping wraps at both ends.
    */
   public int hairIndex;
   public int clothesIndex;
   public int weaponIndex;
   public int wingIndex;
   public int helmetIndex;
   public int hatIndex;
   /**
    * Column in actionTable[variant][weaponTable[0][weaponIndex]]; weapon, wing, helmet and hat
    * steps reset it to 0, which matters for weapons because action lists have 8 or 10 entries and
    * column 9 of a 10-entry list would overrun an 8-entry one.
    */
   public int actionIndex;
   public int hairDirty;
   public int clothesDirty;
   /**
    * Indexed [variant][weapon row][actionIndex], with ten weapon rows per variant matching the
    * values 0 to 9 in weaponTable[0]; the chosen byte is the last argument passed to setAppearance
    * and to the RoleSprite constructor.
    */
   public final byte[][][] actionTable;
   /**
    * One code per variant, passed as the seventh RoleSprite argument when the variant is flipped.
    */
   public final byte[] slotCodes;
   /**
    * Each appearance table has one row per variant, and both rows of every table have the same
    * length, so an index stays in range when the variant flips.
    */
   public byte[][] hairTable;
   public byte[][] clothesTable;
   public byte[][] weaponTable;
   public byte[][] wingTable;
   public byte[][] helmetTable;
   public byte[][] hatTable;
   public GameImage titleImage;
   public GameImage arrowImage;
   /**
    * Holds the preview, the zoom and variant buttons, the price panel and the option rows; it is
    * built after the hair and clothes indices are known because its preview sprite and row labels
    * read them.
    */
   public EditorPanel editorPanel;
   /**
    * Built last in the constructor; building it sends the price request.
    */
   public PendingResult pendingResult;
   /**
    * Set once paint has applied the price reply; it gates the confirm button and is what finish
    * returns.
    */
   public boolean finished;
   // When set, the wing, helmet and hat rows are shown and the tables are extended
   public static boolean extraOptions = false;

   /**
    * Step order matters here: the tables are set first, the arrow image is loaded before
    * EditorPanel because every OptionRow and arrow button is built from it, and the hair and
    * clothes indices are found before the panel builds its preview sprite.
    */
   public AvatarEditScreen(ScreenEventConnect backEvent, int x, int y, int width, int height, int anchor) {
      // Rows for weapon values 2, 3, 7, 8 and 9 have ten entries and the rest have eight, so the
      // action row's length depends on the current weapon.
      this.actionTable = new byte[][][]{{new byte[]{9, 11, 13, 19, 21, 25, 27, 28}, new byte[]{9, 11, 23, 13, 21, 25, 27, 28}, new byte[]{9, 11, 10, 34, 36, 13, 21, 25, 27, 28}, new byte[]{9, 11, 10, 34, 36, 13, 21, 25, 27, 28}, new byte[]{9, 11, 12, 13, 21, 25, 27, 28}, new byte[]{9, 11, 32, 13, 21, 25, 27, 28}, new byte[]{9, 11, 12, 13, 21, 25, 27, 28}, new byte[]{9, 11, 10, 34, 36, 13, 21, 25, 27, 28}, new byte[]{9, 11, 10, 34, 36, 13, 21, 25, 27, 28}, new byte[]{9, 11, 10, 34, 36, 13, 21, 25, 27, 28}}, {new byte[]{14, 16, 18, 20, 22, 26, 27, 30}, new byte[]{14, 16, 24, 18, 22, 26, 27, 30}, new byte[]{14, 16, 15, 35, 37, 18, 22, 26, 27, 30}, new byte[]{14, 16, 15, 35, 37, 18, 22, 26, 27, 30}, new byte[]{14, 16, 17, 18, 22, 26, 27, 30}, new byte[]{14, 16, 33, 18, 22, 26, 27, 30}, new byte[]{14, 16, 17, 18, 22, 26, 27, 30}, new byte[]{14, 16, 15, 35, 37, 18, 22, 26, 27, 30}, new byte[]{14, 16, 15, 35, 37, 18, 22, 26, 27, 30}, new byte[]{14, 16, 15, 35, 37, 18, 22, 26, 27, 30}}};
      this.slotCodes = new byte[]{2, 3};
      this.hairTable = new byte[][]{{11, 13, 15, 17, 9, 19, 21, 23, 0}, {12, 14, 16, 18, 10, 20, 22, 24, 0}};
      this.clothesTable = new byte[][]{{11, 13, 17, 15, 9, 19, 21, 23}, {12, 14, 18, 16, 10, 20, 22, 24}};
      this.weaponTable = new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {0, 10, 11, 12, 13, 14, 15, 16, 17, 18}};
      this.wingTable = new byte[][]{{0, 2, 5, 8, 11, 14, 17, 20, 23, 26, 29}, {0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30}};
      this.helmetTable = new byte[][]{{0, 2, 5, 8, 11, 14, 17, 20}, {0, 3, 6, 9, 12, 15, 18, 21}};
      this.hatTable = new byte[][]{{0, 2, 5, 8}, {0, 3, 6, 9}};
      this.posX = x;
      this.posY = y;
      this.width3 = width;
      this.height3 = height;
      this.anchor = anchor;
      // With extra options, the hair rows grow from 9 to 11 entries and the clothes rows from 8 to
      // 23; the weapon table is reassigned with the same values it already held.
      if (extraOptions) {
         this.hairTable = new byte[][]{{11, 13, 15, 17, 9, 19, 21, 23, 32, 35, 0}, {12, 14, 16, 18, 10, 20, 22, 24, 33, 36, 0}};
         this.clothesTable = new byte[][]{{11, 13, 17, 15, 9, 19, 21, 23, 30, 33, 36, 39, 42, 45, 48, 51, 54, 57, 60, 63, 66, 69, 72}, {12, 14, 18, 16, 10, 20, 22, 24, 31, 34, 37, 40, 43, 46, 49, 52, 55, 58, 61, 64, 67, 70, 73}};
         this.weaponTable = new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {0, 10, 11, 12, 13, 14, 15, 16, 17, 18}};
      }

      this.titleImage = this.loadImage("screen_title_design_larger.png", 5);
      // The same 32x32 arrow is shared by every previous and next button; QuickImageButton draws
      // it through drawRegion with a transform argument instead of drawImageAnchored.
      this.arrowImage = GameImage.scaled(this.loadImage("arrowbtn.png", 5), 32, 32);
      // The player's current hair value is matched against the table to start the hair row on it.
      int hair = BattleScene.gameData.getHair();

      int i;
      // Linear search of row 0, since variant is still 0 here; for example hair 15 stops at i = 2.
      // If nothing matches, the loop ends with i equal to the row length.
      for(i = 0; i < this.hairTable[this.variant].length; ++i) {
         if (hair == this.hairTable[this.variant][i]) {
            break;
         }
      }

      // A failed search keeps hairIndex at its default 0 instead of storing an out-of-range
      // column.
      this.hairIndex = i != this.hairTable[this.variant].length ? i : this.hairIndex;
      int clothes;
      // Any exception while reading stats[1], such as a missing or too-short array, falls back to
      // 0; no clothes row contains 0, so the clothes index then stays at 0.
      try {
         clothes = BattleScene.gameData.stats[1];
      } catch (Exception ex) {
         ex.printStackTrace();
         clothes = 0;
      }

      for(i = 0; i < this.clothesTable[this.variant].length; ++i) {
         if (clothes == this.clothesTable[this.variant][i]) {
            break;
         }
      }

      // Same rule as for hair: only a found column replaces the default.
      this.clothesIndex = i != this.clothesTable[this.variant].length ? i : this.clothesIndex;
      // The panel is 96 pixels narrower and 236 pixels shorter than the screen.
      this.editorPanel = new EditorPanel(this.width3 - 96, this.height3 - 236);
      this.pendingResult = new PendingResult();
   }

   @Override
   public boolean finish() {
      return this.finished;
   }

   @Override
   public void paint(BitmapGraphics graphics) {
      graphics.drawImageAnchored(this.titleImage, this.getLeft() + 128, this.getTop() + 54, 3);
      this.editorPanel.position(this.getMiddleX(), this.getTop() + 112, 17);
      this.editorPanel.paint(graphics);
      // Runs once: setting finished afterwards keeps this branch from firing again on later
      // frames.
      if (!this.finished && this.pendingResult != null && this.pendingResult.loaded) {
         EditorPanel.PreviewPanel framePanel = this.editorPanel.framePanel;
         int value = this.pendingResult.serverValue;
         // This index becomes the gem cost handed to ConfirmDialog when the confirm button is
         // used.
         framePanel.index = value;
         // The confirm button draws this label only once it is non-null, so the price appears when
         // the reply has been applied.
         framePanel.confirmButton.labelImage = new GemLabel(value);
         this.finished = true;
      }
   }

   @Override
   public void pointerDragged(int px, int py) {
      // Drags and releases reach the panel even outside its bounds, so a press begun on a control
      // is always cleared on release.
      this.editorPanel.pointerDragged(px, py);
   }

   @Override
   public void pointerPressed(int px, int py) {
      // Presses outside the panel's bounds are dropped.
      if (this.editorPanel.contains(px, py)) {
         this.editorPanel.pointerPressed(px, py);
      }

   }

   @Override
   public void pointerReleased(int px, int py) {
      this.editorPanel.pointerReleased(px, py);
   }

   @Override
   public void onLoaded() {
   }

   /**
    * Helmet row, shown only with extraOptions. onPrevious steps back, onNext steps forward, and
    * both wrap.
    */
   public class HelmetOption extends OptionRow {
      public HelmetOption() {
         super("\u5934\u76d4\uff1a");
         this.refresh();
      }

      /**
       * Stepping back from column 0 wraps to the last column, 7 for an 8-entry helmet row.
       */
      @Override
      public void onPrevious() {
         if (AvatarEditScreen.this.helmetIndex > 0) {
            --AvatarEditScreen.this.helmetIndex;
         } else {
            AvatarEditScreen.this.helmetIndex = AvatarEditScreen.this.helmetTable[AvatarEditScreen.this.variant].length - 1;
         }
         // The action column returns to 0, and refreshAll relabels every row so the action row's
         // label also shows 1 again.
         AvatarEditScreen.this.actionIndex = 0;
         AvatarEditScreen.EditorPanel.refreshAll(AvatarEditScreen.this.editorPanel);
         this.refresh();
         RoleSprite avatar = AvatarEditScreen.this.editorPanel.avatarPreview.avatar;
         EffectAnimation sprite = avatar.sprite;
         int param1 = sprite.getParam1();
         int param2 = sprite.getParam2();
         int param3 = sprite.getParam3();
         int param4 = sprite.getParam4();
         // Only the fifth appearance argument and the action are changed; the other getters return
         // the values the sprite already has.
         byte helmet = AvatarEditScreen.this.helmetTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.helmetIndex];
         int param6 = sprite.getParam6();
         int param0 = sprite.getParam0();
         // The action is actionTable[variant][weaponTable[0][weaponIndex]][0]; since
         // weaponTable[0] holds 0 through 9, the weapon row equals weaponIndex, so weaponIndex 2
         // in variant 0 gives the list starting 9, 11, 10 and yields 9.
         avatar.setAppearance(param1, param2, param3, param4, helmet, param6, param0, AvatarEditScreen.this.actionTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponTable[0][AvatarEditScreen.this.weaponIndex]][AvatarEditScreen.this.actionIndex]);
      }

      @Override
      public void refresh() {
         // Shows the column one-based, so column 0 reads as 1.
         this.setLabel(String.valueOf(AvatarEditScreen.this.helmetIndex + 1));
      }

      @Override
      public void onNext() {
         // Stepping forward from the last column wraps to 0.
         if (AvatarEditScreen.this.helmetIndex < AvatarEditScreen.this.helmetTable[AvatarEditScreen.this.variant].length - 1) {
            ++AvatarEditScreen.this.helmetIndex;
         } else {
            AvatarEditScreen.this.helmetIndex = 0;
         }

         AvatarEditScreen.this.actionIndex = 0;
         AvatarEditScreen.EditorPanel.refreshAll(AvatarEditScreen.this.editorPanel);
         this.refresh();
         RoleSprite avatar = AvatarEditScreen.this.editorPanel.avatarPreview.avatar;
         EffectAnimation sprite = avatar.sprite;
         int param1 = sprite.getParam1();
         int param2 = sprite.getParam2();
         int param3 = sprite.getParam3();
         int param4 = sprite.getParam4();
         byte helmet = AvatarEditScreen.this.helmetTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.helmetIndex];
         int param6 = sprite.getParam6();
         int param0 = sprite.getParam0();
         avatar.setAppearance(param1, param2, param3, param4, helmet, param6, param0, AvatarEditScreen.this.actionTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponTable[0][AvatarEditScreen.this.weaponIndex]][AvatarEditScreen.this.actionIndex]);
      }
   }

   /**
    * Hat row: it steps hatIndex through the 4-entry hat row and changes only the sixth appearance
    * argument and the action.
    */
   public class HatOption extends OptionRow {
      public HatOption() {
         super("\u5e3d\u5b50\uff1a");
         this.refresh();
      }

      @Override
      public void onPrevious() {
         // Wrap rule as for the helmet: from column 0 it goes to column 3.
         if (AvatarEditScreen.this.hatIndex > 0) {
            --AvatarEditScreen.this.hatIndex;
         } else {
            AvatarEditScreen.this.hatIndex = AvatarEditScreen.this.hatTable[AvatarEditScreen.this.variant].length - 1;
         }
         // The action column returns to 0 and every row is relabelled so the action row shows 1.
         AvatarEditScreen.this.actionIndex = 0;
         AvatarEditScreen.EditorPanel.refreshAll(AvatarEditScreen.this.editorPanel);
         this.refresh();
         RoleSprite avatar = AvatarEditScreen.this.editorPanel.avatarPreview.avatar;
         EffectAnimation sprite = avatar.sprite;
         int param1 = sprite.getParam1();
         int param2 = sprite.getParam2();
         int param3 = sprite.getParam3();
         int param4 = sprite.getParam4();
         int param5 = sprite.getParam5();
         // The hat value replaces the sixth argument; getParam5 keeps the helmet that is already
         // shown.
         byte hat = AvatarEditScreen.this.hatTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.hatIndex];
         int param0 = sprite.getParam0();
         avatar.setAppearance(param1, param2, param3, param4, param5, hat, param0, AvatarEditScreen.this.actionTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponTable[0][AvatarEditScreen.this.weaponIndex]][AvatarEditScreen.this.actionIndex]);
      }

      @Override
      public void refresh() {
         this.setLabel(String.valueOf(AvatarEditScreen.this.hatIndex + 1));
      }

      @Override
      public void onNext() {
         // From column 3 the next step returns to column 0.
         if (AvatarEditScreen.this.hatIndex < AvatarEditScreen.this.hatTable[AvatarEditScreen.this.variant].length - 1) {
            ++AvatarEditScreen.this.hatIndex;
         } else {
            AvatarEditScreen.this.hatIndex = 0;
         }

         AvatarEditScreen.this.actionIndex = 0;
         AvatarEditScreen.EditorPanel.refreshAll(AvatarEditScreen.this.editorPanel);
         this.refresh();
         RoleSprite avatar = AvatarEditScreen.this.editorPanel.avatarPreview.avatar;
         EffectAnimation sprite = avatar.sprite;
         int param1 = sprite.getParam1();
         int param2 = sprite.getParam2();
         int param3 = sprite.getParam3();
         int param4 = sprite.getParam4();
         int param5 = sprite.getParam5();
         byte hat = AvatarEditScreen.this.hatTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.hatIndex];
         int param0 = sprite.getParam0();
         avatar.setAppearance(param1, param2, param3, param4, param5, hat, param0, AvatarEditScreen.this.actionTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponTable[0][AvatarEditScreen.this.weaponIndex]][AvatarEditScreen.this.actionIndex]);
      }
   }

   /**
    * Clothes row: it changes only the first appearance argument; unlike the weapon, wing, helmet
    * and hat rows, it leaves actionIndex alone and keeps the sprite's current action.
    */
   public class ClothesOption extends OptionRow {
      public ClothesOption() {
         super("\u670d\u9970\uff1a");
         this.refresh();
      }

      @Override
      public void onPrevious() {
         // Wraps to the last column, 7 for the 8-entry row or 22 for the 23-entry row used with
         // extra options.
         if (AvatarEditScreen.this.clothesIndex > 0) {
            --AvatarEditScreen.this.clothesIndex;
         } else {
            AvatarEditScreen.this.clothesIndex = AvatarEditScreen.this.clothesTable[AvatarEditScreen.this.variant].length - 1;
         }
         AvatarEditScreen.this.clothesDirty = 0;
         AvatarEditScreen.EditorPanel.refreshAll(AvatarEditScreen.this.editorPanel);
         this.refresh();
         RoleSprite avatar = AvatarEditScreen.this.editorPanel.avatarPreview.avatar;
         EffectAnimation sprite = avatar.sprite;
         // The sprite's current level field is passed as the last argument, so the action in use
         // stays as it is.
         avatar.setAppearance(AvatarEditScreen.this.clothesTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.clothesIndex], sprite.getParam2(), sprite.getParam3(), sprite.getParam4(), sprite.getParam5(), sprite.getParam6(), sprite.getParam0(), sprite.level);
      }

      @Override
      public void refresh() {
         this.setLabel(String.valueOf(AvatarEditScreen.this.clothesIndex + 1));
      }

      @Override
      public void onNext() {
         // From the last column the next step returns to 0.
         if (AvatarEditScreen.this.clothesIndex < AvatarEditScreen.this.clothesTable[AvatarEditScreen.this.variant].length - 1) {
            ++AvatarEditScreen.this.clothesIndex;
         } else {
            AvatarEditScreen.this.clothesIndex = 0;
         }

         AvatarEditScreen.this.clothesDirty = 0;
         AvatarEditScreen.EditorPanel.refreshAll(AvatarEditScreen.this.editorPanel);
         this.refresh();
         RoleSprite avatar = AvatarEditScreen.this.editorPanel.avatarPreview.avatar;
         EffectAnimation sprite = avatar.sprite;
         // Same rebuild as the backward step: the first argument comes from the table and
         // everything else is read back from the sprite.
         avatar.setAppearance(AvatarEditScreen.this.clothesTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.clothesIndex], sprite.getParam2(), sprite.getParam3(), sprite.getParam4(), sprite.getParam5(), sprite.getParam6(), sprite.getParam0(), sprite.level);
      }
   }

   /**
    * Built once by the screen's constructor; its constructor sends the price request straight
    * away.
    */
   public class PendingResult {
      public int serverValue;
      public boolean loaded;

      public PendingResult() {
         // The handler is registered before the request is sent, so a prompt reply finds it in
         // place; any failure is only logged, and loaded then never becomes true.
         try {
            NetReply reply = new ResultReply();
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            // The request is the command byte -97 followed by a single 0 byte.
            GameMain.engineBridge.sendByteValue((byte)-97, (byte)0);
         } catch (Exception ex) {
            ex.printStackTrace();
         }

      }

      public class ResultReply implements NetReply {
         public ResultReply() {
         }

         @Override
         public String getKey() {
            // ChangeResultReply registers under this same key.
            return String.valueOf(159);
         }

         @Override
         public void readData(ByteArrayInputStream dataStream) {
            // The handler removes itself before parsing, so later packets with this key are not
            // routed here and the change reply can take the slot.
            GameMain.engineBridge.handlers.remove(String.valueOf(159));

            try {
               DataInputStream dis = new PrefixedDataInput(dataStream);
               // A price int follows only when the status byte is 0; any other status leaves
               // serverValue at its default 0.
               if (dis.readByte() == 0) {
                  PendingResult.this.serverValue = dis.readInt();
               }

               dis.close();
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            // Set even after a non-zero status or a parse error, so paint still unlocks the
            // confirm button with whatever serverValue holds, 0 in those cases.
            PendingResult.this.loaded = true;
         }
      }
   }

   /**
    * Wing row: it steps through the 11-entry wing row and changes the fourth appearance argument
    * and the action.
    */
   public class WingOption extends OptionRow {
      public WingOption() {
         super("\u7fc5\u8180\uff1a");
         this.refresh();
      }

      @Override
      public void onPrevious() {
         // From column 0 a backward step wraps to column 10.
         if (AvatarEditScreen.this.wingIndex > 0) {
            --AvatarEditScreen.this.wingIndex;
         } else {
            AvatarEditScreen.this.wingIndex = AvatarEditScreen.this.wingTable[AvatarEditScreen.this.variant].length - 1;
         }
         // The action column returns to 0 and every row is relabelled so the action row shows 1.
         AvatarEditScreen.this.actionIndex = 0;
         AvatarEditScreen.EditorPanel.refreshAll(AvatarEditScreen.this.editorPanel);
         this.refresh();
         RoleSprite avatar = AvatarEditScreen.this.editorPanel.avatarPreview.avatar;
         EffectAnimation sprite = avatar.sprite;
         int param1 = sprite.getParam1();
         int param2 = sprite.getParam2();
         int param3 = sprite.getParam3();
         // The wing value replaces the fourth argument; positions one to three and five to seven
         // are read back from the sprite.
         byte wing = AvatarEditScreen.this.wingTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.wingIndex];
         int param5 = sprite.getParam5();
         int param6 = sprite.getParam6();
         int param0 = sprite.getParam0();
         avatar.setAppearance(param1, param2, param3, wing, param5, param6, param0, AvatarEditScreen.this.actionTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponTable[0][AvatarEditScreen.this.weaponIndex]][AvatarEditScreen.this.actionIndex]);
      }

      @Override
      public void refresh() {
         this.setLabel(String.valueOf(AvatarEditScreen.this.wingIndex + 1));
      }

      @Override
      public void onNext() {
         // From column 10 a forward step returns to column 0.
         if (AvatarEditScreen.this.wingIndex < AvatarEditScreen.this.wingTable[AvatarEditScreen.this.variant].length - 1) {
            ++AvatarEditScreen.this.wingIndex;
         } else {
            AvatarEditScreen.this.wingIndex = 0;
         }

         AvatarEditScreen.this.actionIndex = 0;
         AvatarEditScreen.EditorPanel.refreshAll(AvatarEditScreen.this.editorPanel);
         this.refresh();
         RoleSprite avatar = AvatarEditScreen.this.editorPanel.avatarPreview.avatar;
         EffectAnimation sprite = avatar.sprite;
         int param1 = sprite.getParam1();
         int param2 = sprite.getParam2();
         int param3 = sprite.getParam3();
         byte wing = AvatarEditScreen.this.wingTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.wingIndex];
         int param5 = sprite.getParam5();
         int param6 = sprite.getParam6();
         int param0 = sprite.getParam0();
         avatar.setAppearance(param1, param2, param3, wing, param5, param6, param0, AvatarEditScreen.this.actionTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponTable[0][AvatarEditScreen.this.weaponIndex]][AvatarEditScreen.this.actionIndex]);
      }
   }

   /**
    * Weapon row: it changes the third appearance argument, and because the action list is chosen
    * by weaponIndex, it always resets the action to column 0 of the new list.
    */
   public class WeaponOption extends OptionRow {
      public WeaponOption() {
         super("\u6b66\u5668\uff1a");
         this.refresh();
      }

      @Override
      public void onPrevious() {
         // Both weapon rows have ten entries, so from column 0 a backward step wraps to column 9.
         if (AvatarEditScreen.this.weaponIndex > 0) {
            --AvatarEditScreen.this.weaponIndex;
         } else {
            AvatarEditScreen.this.weaponIndex = AvatarEditScreen.this.weaponTable[AvatarEditScreen.this.variant].length - 1;
         }
         // The reset is what keeps the action column valid: moving from weaponIndex 2 (ten
         // actions) to weaponIndex 1 (eight actions) with actionIndex 9 would index past the end.
         AvatarEditScreen.this.actionIndex = 0;
         AvatarEditScreen.EditorPanel.refreshAll(AvatarEditScreen.this.editorPanel);
         this.refresh();
         RoleSprite avatar = AvatarEditScreen.this.editorPanel.avatarPreview.avatar;
         EffectAnimation sprite = avatar.sprite;
         int param1 = sprite.getParam1();
         int param2 = sprite.getParam2();
         byte weapon = AvatarEditScreen.this.weaponTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponIndex];
         int param4 = sprite.getParam4();
         int param5 = sprite.getParam5();
         int param6 = sprite.getParam6();
         int param0 = sprite.getParam0();
         // The action lookup uses the new weaponIndex, so weaponIndex 1 in variant 0 picks the
         // list starting 9, 11, 23 and passes 9.
         avatar.setAppearance(param1, param2, weapon, param4, param5, param6, param0, AvatarEditScreen.this.actionTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponTable[0][AvatarEditScreen.this.weaponIndex]][AvatarEditScreen.this.actionIndex]);
      }

      @Override
      public void refresh() {
         this.setLabel(String.valueOf(AvatarEditScreen.this.weaponIndex + 1));
      }

      @Override
      public void onNext() {
         // From column 9 a forward step returns to column 0.
         if (AvatarEditScreen.this.weaponIndex < AvatarEditScreen.this.weaponTable[AvatarEditScreen.this.variant].length - 1) {
            ++AvatarEditScreen.this.weaponIndex;
         } else {
            AvatarEditScreen.this.weaponIndex = 0;
         }

         AvatarEditScreen.this.actionIndex = 0;
         AvatarEditScreen.EditorPanel.refreshAll(AvatarEditScreen.this.editorPanel);
         this.refresh();
         RoleSprite avatar = AvatarEditScreen.this.editorPanel.avatarPreview.avatar;
         EffectAnimation sprite = avatar.sprite;
         int param1 = sprite.getParam1();
         int param2 = sprite.getParam2();
         byte weapon = AvatarEditScreen.this.weaponTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponIndex];
         int param4 = sprite.getParam4();
         int param5 = sprite.getParam5();
         int param6 = sprite.getParam6();
         int param0 = sprite.getParam0();
         avatar.setAppearance(param1, param2, weapon, param4, param5, param6, param0, AvatarEditScreen.this.actionTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponTable[0][AvatarEditScreen.this.weaponIndex]][AvatarEditScreen.this.actionIndex]);
      }
   }

   /**
    * Hair row: it changes only the second appearance argument and, like the clothes row, keeps the
    * current action.
    */
   public class HairOption extends OptionRow {
      public HairOption() {
         super("\u53d1\u578b\uff1a");
         this.refresh();
      }

      @Override
      public void onPrevious() {
         // Wraps to the last column, 8 for the 9-entry row or 10 with extra options; both rows end
         // with a 0 entry.
         if (AvatarEditScreen.this.hairIndex > 0) {
            --AvatarEditScreen.this.hairIndex;
         } else {
            AvatarEditScreen.this.hairIndex = AvatarEditScreen.this.hairTable[AvatarEditScreen.this.variant].length - 1;
         }
         AvatarEditScreen.this.hairDirty = 0;
         AvatarEditScreen.EditorPanel.refreshAll(AvatarEditScreen.this.editorPanel);
         this.refresh();
         RoleSprite avatar = AvatarEditScreen.this.editorPanel.avatarPreview.avatar;
         EffectAnimation sprite = avatar.sprite;
         int param1 = sprite.getParam1();
         // The sprite's level field is passed unchanged, so the action currently shown is kept.
         avatar.setAppearance(param1, AvatarEditScreen.this.hairTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.hairIndex], sprite.getParam3(), sprite.getParam4(), sprite.getParam5(), sprite.getParam6(), sprite.getParam0(), sprite.level);
      }

      @Override
      public void refresh() {
         this.setLabel(String.valueOf(AvatarEditScreen.this.hairIndex + 1));
      }

      @Override
      public void onNext() {
         // From the last column a forward step returns to 0.
         if (AvatarEditScreen.this.hairIndex < AvatarEditScreen.this.hairTable[AvatarEditScreen.this.variant].length - 1) {
            ++AvatarEditScreen.this.hairIndex;
         } else {
            AvatarEditScreen.this.hairIndex = 0;
         }

         AvatarEditScreen.this.hairDirty = 0;
         AvatarEditScreen.EditorPanel.refreshAll(AvatarEditScreen.this.editorPanel);
         this.refresh();
         RoleSprite avatar = AvatarEditScreen.this.editorPanel.avatarPreview.avatar;
         EffectAnimation sprite = avatar.sprite;
         int param1 = sprite.getParam1();
         avatar.setAppearance(param1, AvatarEditScreen.this.hairTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.hairIndex], sprite.getParam3(), sprite.getParam4(), sprite.getParam5(), sprite.getParam6(), sprite.getParam0(), sprite.level);
      }
   }

   /**
    * Action row: it cycles through the action list of the current weapon and rewrites only the
    * last appearance argument; it does not call refreshAll because no other row's label depends on
    * actionIndex.
    */
   public class ActionOption extends OptionRow {
      public ActionOption() {
         super("\u52a8\u4f5c\uff1a");
         this.refresh();
      }

      @Override
      public void onPrevious() {
         // The wrap bound depends on the weapon, so from column 0 it goes to column 7 for
         // weaponIndex 0 or to column 9 for weaponIndex 2.
         if (AvatarEditScreen.this.actionIndex > 0) {
            --AvatarEditScreen.this.actionIndex;
         } else {
            AvatarEditScreen.this.actionIndex = AvatarEditScreen.this.actionTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponTable[0][AvatarEditScreen.this.weaponIndex]].length - 1;
         }
         this.refresh();
         RoleSprite avatar = AvatarEditScreen.this.editorPanel.avatarPreview.avatar;
         EffectAnimation sprite = avatar.sprite;
         int param1 = sprite.getParam1();
         int param2 = sprite.getParam2();
         int param3 = sprite.getParam3();
         int param4 = sprite.getParam4();
         int param5 = sprite.getParam5();
         int param6 = sprite.getParam6();
         int param0 = sprite.getParam0();
         // Every other argument is read back from the sprite, so only the action changes.
         avatar.setAppearance(param1, param2, param3, param4, param5, param6, param0, AvatarEditScreen.this.actionTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponTable[0][AvatarEditScreen.this.weaponIndex]][AvatarEditScreen.this.actionIndex]);
      }

      @Override
      public void refresh() {
         this.setLabel(String.valueOf(AvatarEditScreen.this.actionIndex + 1));
      }

      @Override
      public void onNext() {
         // Uses the same weapon-dependent length as the backward step.
         if (AvatarEditScreen.this.actionIndex < AvatarEditScreen.this.actionTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponTable[0][AvatarEditScreen.this.weaponIndex]].length - 1) {
            ++AvatarEditScreen.this.actionIndex;
         } else {
            AvatarEditScreen.this.actionIndex = 0;
         }

         this.refresh();
         RoleSprite avatar = AvatarEditScreen.this.editorPanel.avatarPreview.avatar;
         EffectAnimation sprite = avatar.sprite;
         int param1 = sprite.getParam1();
         int param2 = sprite.getParam2();
         int param3 = sprite.getParam3();
         int param4 = sprite.getParam4();
         int param5 = sprite.getParam5();
         int param6 = sprite.getParam6();
         int param0 = sprite.getParam0();
         avatar.setAppearance(param1, param2, param3, param4, param5, param6, param0, AvatarEditScreen.this.actionTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponTable[0][AvatarEditScreen.this.weaponIndex]][AvatarEditScreen.this.actionIndex]);
      }
   }

   /**
    * The order of optionRows is the vertical order on screen: action, hair, clothes and weapon,
    * then wing, helmet and hat when extra options are on.
    */
   public class EditorPanel extends Widget {
      public AvatarPreview avatarPreview;
      public ScaleUpButton scaleUpButton;
      public ScaleDownButton scaleDownButton;
      public HoldImageButton holdButtonA;
      public QuickImageButton holdButtonB;
      public PreviewPanel framePanel;
      public Vector optionRows;

      public EditorPanel(int width, int height) {
         this.setBounds(this.posX, this.posY, width, height, this.anchor);
         this.avatarPreview = new AvatarPreview();
         this.scaleUpButton = new ScaleUpButton();
         this.scaleDownButton = new ScaleDownButton();
         // Both arrows under the preview flip the variant and replace the preview sprite with one
         // built from the new row of every table, that variant's slot code and the current action;
         // the columns carry over because both rows of each table have the same length.
         this.holdButtonA = AvatarEditScreen.this.new HoldImageButton(AvatarEditScreen.this.arrowImage, new EventConnect() {
            @Override
            public void action() {
               AvatarEditScreen.this.variant = AvatarEditScreen.this.variant == 0 ? 1 : 0;
               EditorPanel.this.avatarPreview.avatar = new RoleSprite(AvatarEditScreen.this.clothesTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.clothesIndex], AvatarEditScreen.this.hairTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.hairIndex], AvatarEditScreen.this.weaponTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponIndex], AvatarEditScreen.this.wingTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.wingIndex], AvatarEditScreen.this.helmetTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.helmetIndex], AvatarEditScreen.this.hatTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.hatIndex], AvatarEditScreen.this.slotCodes[AvatarEditScreen.this.variant], AvatarEditScreen.this.actionTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponTable[0][AvatarEditScreen.this.weaponIndex]][AvatarEditScreen.this.actionIndex]);
            }
         });
         // Does exactly what the other arrow does, but through a QuickImageButton, so holding it
         // repeats after half a second instead of one second.
         this.holdButtonB = AvatarEditScreen.this.new QuickImageButton(AvatarEditScreen.this.arrowImage, new EventConnect() {
            @Override
            public void action() {
               AvatarEditScreen.this.variant = AvatarEditScreen.this.variant == 0 ? 1 : 0;
               EditorPanel.this.avatarPreview.avatar = new RoleSprite(AvatarEditScreen.this.clothesTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.clothesIndex], AvatarEditScreen.this.hairTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.hairIndex], AvatarEditScreen.this.weaponTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponIndex], AvatarEditScreen.this.wingTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.wingIndex], AvatarEditScreen.this.helmetTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.helmetIndex], AvatarEditScreen.this.hatTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.hatIndex], AvatarEditScreen.this.slotCodes[AvatarEditScreen.this.variant], AvatarEditScreen.this.actionTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponTable[0][AvatarEditScreen.this.weaponIndex]][AvatarEditScreen.this.actionIndex]);
            }
         });
         this.framePanel = new PreviewPanel();
         this.optionRows = new Vector<>();
         this.optionRows.addElement(AvatarEditScreen.this.new ActionOption());
         this.optionRows.addElement(AvatarEditScreen.this.new HairOption());
         this.optionRows.addElement(AvatarEditScreen.this.new ClothesOption());
         this.optionRows.addElement(AvatarEditScreen.this.new WeaponOption());
         if (AvatarEditScreen.extraOptions) {
            this.optionRows.addElement(AvatarEditScreen.this.new WingOption());
            this.optionRows.addElement(AvatarEditScreen.this.new HelmetOption());
            this.optionRows.addElement(AvatarEditScreen.this.new HatOption());
         }

      }

      /**
       * Layout is recomputed every frame relative to the preview, so the zoom and variant buttons
       * follow the preview's bounds.
       */
      @Override
      public void paint(BitmapGraphics graphics) {
         this.avatarPreview.position(this.getMiddleX(), this.getMiddleY(), 3);
         this.avatarPreview.paint(graphics);
         this.scaleDownButton.position(this.avatarPreview.getRight() - 4, this.avatarPreview.getTop() + 4, 24);
         this.scaleDownButton.paint(graphics);
         this.scaleUpButton.position(this.scaleDownButton.getMiddleX(), this.scaleDownButton.getBottom() + 8, 17);
         this.scaleUpButton.paint(graphics);
         this.holdButtonA.position(this.avatarPreview.getLeft() + 4, this.avatarPreview.getBottom() - 4, 36);
         this.holdButtonA.paint(graphics);
         this.holdButtonB.position(this.avatarPreview.getRight() - 4, this.avatarPreview.getBottom() - 4, 40);
         this.holdButtonB.paint(graphics);
         this.framePanel.position(this.getRight(), this.getMiddleY(), 10);
         this.framePanel.paint(graphics);
         // Both spacings put the last row's top 256 pixels below the panel's top: four rows give
         // 16 + 3*80 and seven rows give 16 + 6*40.
         int itemHeight = 80;
         if (AvatarEditScreen.extraOptions) {
            itemHeight = 40;

            for(int i = 0; i < this.optionRows.size(); ++i) {
               OptionRow option = (OptionRow)this.optionRows.elementAt(i);
               option.position(this.getLeft(), this.getTop() + 16 + i * itemHeight, 20);
               option.paint(graphics);
            }
         } else {
            for(int i = 0; i < this.optionRows.size(); ++i) {
               OptionRow option = (OptionRow)this.optionRows.elementAt(i);
               option.position(this.getLeft(), this.getTop() + 16 + i * itemHeight, 20);
               option.paint(graphics);
            }
         }

      }

      /**
       * The first matching control wins, in this order; the option rows are checked only when none
       * of the controls above was hit.
       */
      @Override
      public void pointerPressed(int px, int py) {
         if (this.scaleUpButton.contains(px, py)) {
            this.scaleUpButton.pressed = true;
         } else if (this.scaleDownButton.contains(px, py)) {
            this.scaleDownButton.pressed = true;
         } else if (this.holdButtonA.contains(px, py)) {
            this.holdButtonA.push(true);
         } else if (this.holdButtonB.contains(px, py)) {
            this.holdButtonB.push(true);
         } else if (this.framePanel.contains(px, py)) {
            this.framePanel.pointerPressed(px, py);
         } else {
            for(int i = 0; i < this.optionRows.size(); ++i) {
               OptionRow option = (OptionRow)this.optionRows.elementAt(i);
               if (option.contains(px, py)) {
                  option.pointerPressed(px, py);
               }
            }
         }

      }

      /**
       * A control fires only if it was the one pressed and the release is still inside it;
       * otherwise the release goes to the price panel and the rows, which check their own pressed
       * flags.
       */
      @Override
      public void pointerReleased(int px, int py) {
         if (this.scaleUpButton.pressed && this.scaleUpButton.contains(px, py)) {
            this.scaleUpButton.action();
         } else if (this.scaleDownButton.pressed && this.scaleDownButton.contains(px, py)) {
            this.scaleDownButton.action();
         } else if (this.holdButtonA.pressed && this.holdButtonA.contains(px, py)) {
            this.holdButtonA.action();
         } else if (this.holdButtonB.pressed && this.holdButtonB.contains(px, py)) {
            this.holdButtonB.action();
         } else {
            this.framePanel.pointerReleased(px, py);

            for(int i = 0; i < this.optionRows.size(); ++i) {
               OptionRow option = (OptionRow)this.optionRows.elementAt(i);
               if (option.contains(px, py)) {
                  option.pointerReleased(px, py);
               }
            }
         }

         // All four flags are cleared on every release, whichever branch ran.
         this.scaleUpButton.pressed = false;
         this.scaleDownButton.pressed = false;
         this.holdButtonA.push(false);
         this.holdButtonB.push(false);
      }

      /**
       * Relabels every row from the shared indices; this is needed because a step in one row can
       * reset actionIndex, which another row displays.
       */
      public static void refreshAll(EditorPanel panel) {
         for(int i = 0; i < panel.optionRows.size(); ++i) {
            OptionRow option = (OptionRow)panel.optionRows.elementAt(i);
            option.refresh();
         }

      }

      /**
       * Draws the sprite into an off-screen bitmap 120 pixels larger than the sprite in each
       * dimension, then blits that bitmap through a scale matrix; scale starts at 2.0 and the zoom
       * buttons keep it within 1.0 to 4.0.
       */
      public class AvatarPreview extends Widget {
         public float scale = 2.0F;
         public TransformedImageItem background;
         public Matrix matrix;
         public RoleSprite avatar;
         public GameImage image;
         public BitmapGraphics canvas;

         public AvatarPreview() {
            // 200 pixels wide and as tall as the editor panel.
            this.setBounds(this.posX, this.posY, 200, EditorPanel.this.height3, this.anchor);
            // The block image is tiled to fill the preview's whole area as its background.
            GameImage blockImage = (new TiledBox(this.loadImage("block.png", 5), this.width3, this.height3)).image;
            this.background = new TransformedImageItem(blockImage);
            this.matrix = new Matrix();
            this.matrix.setScale(this.scale, this.scale);
            // The first sprite gets only clothes, hair and weapon; the full eight-argument sprite
            // appears only after the variant is flipped.
            this.avatar = new RoleSprite(AvatarEditScreen.this.clothesTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.clothesIndex], AvatarEditScreen.this.hairTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.hairIndex], AvatarEditScreen.this.weaponTable[AvatarEditScreen.this.variant][AvatarEditScreen.this.weaponIndex]);
            // The bitmap keeps the size it was given from this first sprite, even when a later
            // flip replaces the sprite.
            this.image = GameMain.createBitmapImage(this.avatar.width3 + 120, this.avatar.height3 + 120);
            this.canvas = this.image.onLoaded();
         }

         @Override
         public void paint(BitmapGraphics graphics) {
            this.background.position(this.getLeft(), this.getTop(), 20);
            this.background.paint(graphics);
            // Centres the scaled bitmap horizontally: with width 200, a 100-pixel image and scale
            // 2.0 the offset is (200-200)>>1 = 0, and at scale 1.5 it is (200-150)>>1 = 25; a
            // wider result gives a negative offset that overhangs both sides.
            int offsetX = this.getLeft() + (this.width3 - (int)((float)this.image.width * this.scale) >> 1);
            // Same centring vertically, shifted 16 pixels down.
            int offsetY = this.getTop() + 16 + (this.height3 - (int)((float)this.image.height * this.scale) >> 1);
            // The translation lets the matrix draw land at the offset and is undone afterwards, so
            // widgets painted later see the original origin.
            graphics.translate(offsetX, offsetY);
            // Cleared every frame so earlier animation frames do not pile up in the bitmap.
            this.canvas.clear();
            BitmapGraphics g = this.canvas;
            if (this.avatar != null) {
               this.avatar.position(this.image.width >> 1, this.image.height >> 1, 3);
               this.avatar.paint(g);
               // Advances the animation once per paint, after the current frame has been drawn.
               this.avatar.movement();
            }

            // The sprite is drawn off-screen and then scaled onto the panel
            graphics.drawImageWithMatrix(this.image, this.matrix);
            graphics.translate(-offsetX, -offsetY);
         }
      }

      /**
       * A 320x240 frame holding the caption and the confirm button; index holds the price copied
       * in from the server reply.
       */
      public class PreviewPanel extends Widget {
         public int index;
         public TransformedImageItem frameImage;
         public ConfirmButton confirmButton;
         public RichText caption;

         public PreviewPanel() {
            this.setBounds(this.posX, this.posY, 320, 240, this.anchor);
            this.frameImage = new TransformedImageItem(this.loadImage("frame1.png", 5));
            this.confirmButton = new ConfirmButton();
            // The caption is laid out 48 pixels narrower than the frame image.
            this.caption = new RichText(UiHelper.font20Plain, "\u5bf9\u81ea\u5df1\u7684\u5f62\u8c61\u4e0d\u6ee1\u610f\u5417\uff1f$\u90a3\u5c31\u8d76\u5feb\u5728\u8fd9\u91cc\u6539\u5934\u6362\u9762\u4e00\u4e0b\u5427\uff01", this.frameImage.width3 - 48, 4);
            this.caption.baseColor = 16777215;
         }

         @Override
         public void paint(BitmapGraphics graphics) {
            this.frameImage.position(this.getMiddleX(), this.getTop(), 17);
            this.frameImage.paint(graphics);
            this.caption.position(this.frameImage.getMiddleX(), this.frameImage.getTop() + 16, 17);
            this.caption.paint(graphics);
            this.confirmButton.position(this.getMiddleX(), this.getBottom(), 33);
            this.confirmButton.paint(graphics);
         }

         @Override
         public void pointerPressed(int px, int py) {
            // Only a press on the confirm button is recorded; the release below needs it.
            if (this.confirmButton.contains(px, py)) {
               this.confirmButton.pressed = true;
            }

         }

         @Override
         public void pointerReleased(int px, int py) {
            // Fires only for a press and release that both land on the button, then always clears
            // the flag.
            if (this.confirmButton.pressed && this.confirmButton.contains(px, py)) {
               this.confirmButton.action();
            }

            this.confirmButton.pressed = false;
         }

         /**
          * Shows a lit image while pressed, with the price label next to the confirm text once
          * paint has supplied it.
          */
         public class ConfirmButton extends ActionButton {
            public GemLabel labelImage;
            public TransformedImageItem background;
            public GameImage lightImage;
            public TransformedImageItem confirmText;

            public ConfirmButton() {
               this.background = new TransformedImageItem(this.loadImage("frame_button2.png", 5));
               this.lightImage = this.loadImage("frame_button2_light.png", 5);
               this.confirmText = new TransformedImageItem(this.loadImage("word_confirm.png", 7));
               this.setBounds(this.posX, this.posY, this.background.width3 - 8, this.background.height3, this.anchor);
            }

            @Override
            public void action() {
               // Ignored until the price reply has been applied, so its handler is not replaced.
               if (!AvatarEditScreen.this.finished) {
                  return;
               }

               SoundEffects.play(SoundEffects.SFX_OPEN, 1);
               // The price currently in the panel's index is passed as the dialog's cost.
               ScreenManager.pushScreen(PreviewPanel.this.new ConfirmDialog(PreviewPanel.this.index));
            }

            @Override
            public void paint(BitmapGraphics graphics) {
               if (this.pressed) {
                  graphics.drawImageAnchored(this.lightImage, this.getMiddleX(), this.getMiddleY(), 3);
               }

               this.background.position(this.getMiddleX(), this.getMiddleY(), 3);
               this.background.paint(graphics);
               // The confirm text sits 32 pixels in from the left, and the price label is placed 8
               // pixels to its right.
               this.confirmText.position(this.getLeft() + 32, this.getMiddleY(), 6);
               this.confirmText.paint(graphics);
               if (this.labelImage != null) {
                  this.labelImage.position(this.confirmText.getRight() + 8, this.confirmText.getMiddleY(), 6);
                  this.labelImage.paint(graphics);
               }

            }
         }

         /**
          * Centred confirmation panel; gemCost is used only to build the message.
          */
         public class ConfirmDialog extends PanelScreen {
            public int gemCost;

            public ConfirmDialog(int cost) {
               this.gemCost = cost;
               // Halving the screen size puts the panel's anchor at the screen centre.
               super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            }

            @Override
            public String getMessage() {
               // The message embeds gemCost between fixed text fragments; '$' is the same
               // separator the caption text uses.
               return TextUtil.concatToBuffer("\u4e3a\u4eba\u7269\u66f4\u6539\u5f62\u8c61\u9700", "\u00a466cccc").append(this.gemCost + "\u5b9d\u77f3").append('$').append("\u00a4ffffff").append("\u786e\u5b9a\u7ee7\u7eed\u64cd\u4f5c\u5417\uff1f").toString();
            }

            @Override
            public void cancel() {
               ScreenManager.removeScreen(this);
            }

            /**
             * The dialog closes and the loading indicator shows before the request goes out;
             * ChangeResultReply closes the indicator again when the reply arrives.
             */
            @Override
            public void confirm() {
               ScreenManager.removeScreen(this);
               UiHelper.showLoading();

               try {
                  NetReply reply = new ChangeResultReply();
                  // Registered before the send, so a prompt reply finds it in place.
                  GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                  ByteArrayOutputStream baos = new ByteArrayOutputStream();
                  DataOutputStream dos = new PrefixedDataOutput(baos);
                  // The leading byte 1 comes before the two values; the price request sent 0 in
                  // the same place.
                  dos.writeByte(1);
                  // The low byte of each value is replaced by its mapped code
                  int selectedIndex = EditorPanel.this.avatarPreview.avatar.sprite.getParam2();
                  // Only the low byte goes through the mapping: for a value of 0x0203 the 0x0200
                  // part is kept and the code mapped from 0x03 in table 2 is ORed in.
                  dos.writeInt(selectedIndex & ~0xff | ActionMapping.getInstance().lookupMapping(2, 0, selectedIndex & 0xff));
                  // Reads the first appearance argument, the one the clothes row writes, and maps
                  // its low byte through table 1 in the same way.
                  int selectedIndex1 = EditorPanel.this.avatarPreview.avatar.sprite.getParam1();
                  dos.writeInt(ActionMapping.getInstance().lookupMapping(1, 0, selectedIndex1 & 0xff) | selectedIndex1 & ~0xff);
                  byte[] reqData = baos.toByteArray();
                  baos.close();
                  dos.close();
                  // Uses the same command byte as the price request.
                  GameMain.engineBridge.sendPacket((byte)-97, reqData);
               } catch (Exception ex) {
                  ex.printStackTrace();
               }

            }

            /**
             * A screen that holds the success dialog centred and passes presses inside it and all
             * releases to it.
             */
            public class ConfirmDialogPage extends Screen2 {
               public SuccessDialog dialog = new SuccessDialog(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);

               @Override
               public void onPaint(BitmapGraphics graphics) {
                  this.dialog.paint(graphics);
               }

               @Override
               public void onPointerPressed(int px, int py) {
                  if (this.dialog.contains(px, py)) {
                     this.dialog.pointerPressed(px, py);
                  }

               }

               @Override
               public void onPointerReleased(int px, int py) {
                  this.dialog.pointerReleased(px, py);
               }

               public class SuccessDialog extends MessageDialog {
                  public SuccessDialog(int x, int y, int anchor) {
                     super("\u5f62\u8c61\u66f4\u6539\u6210\u529f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u6e38\u620f", x, y, anchor);
                  }

                  @Override
                  public void action() {
                     // The game state is reset before MainScene becomes the root screen.
                     GameReset.resetGame();
                     ScreenManager.setRoot(new MainScene());
                  }
               }
            }

            /**
             * Handles the reply to the change request, registered under the same key the price
             * reply used.
             */
            public class ChangeResultReply implements NetReply {
               public ChangeResultReply() {
               }

               @Override
               public String getKey() {
                  return String.valueOf(159);
               }

               @Override
               public void readData(ByteArrayInputStream dataStream) {
                  // The handler and the loading indicator are removed before parsing, so the
                  // indicator closes even when parsing fails.
                  GameMain.engineBridge.handlers.remove(String.valueOf(159));
                  UiHelper.closeLoading();

                  try {
                     DataInputStream dis = new PrefixedDataInput(dataStream);
                     // Only a first byte of 1 is acted on; with any other value the loading
                     // indicator closes and nothing else is shown.
                     if (dis.readByte() == 1) {
                        byte errorCode = dis.readByte();
                        // Code 0 opens the success page and code 2 opens the insufficient-funds
                        // screen; code 1 and any unlisted code each show a tip with fixed text.
                        switch(errorCode) {
                        case 0:
                           ScreenManager.pushScreen(new ConfirmDialogPage());
                           break;
                        case 1:
                           TipManager.getInstance().showTip(null, "\u66f4\u6539\u5f62\u8c61\u5931\u8d25");
                           break;
                        case 2:
                           ScreenManager.pushScreen(new InsufficientFundsScreen(1));
                           break;
                        default:
                           TipManager.getInstance().showTip(null, "\u672a\u77e5\u9519\u8bef");
                        }
                     }

                     dis.close();
                  } catch (Exception ex) {
                     ex.printStackTrace();
                  }

               }
            }
         }
      }

      /**
       * Zooms out by 0.5 per press, down to 1.0.
       */
      public class ScaleDownButton extends ActionButton {
         public GameImage icon;

         public ScaleDownButton() {
            this.icon = GameImage.scaled(this.loadImage("amount_minus.png", 5), 32, 32);
            this.setBounds(this.posX, this.posY, this.icon.width, this.icon.height, this.anchor);
         }

         @Override
         public void action() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            AvatarPreview preview = EditorPanel.this.avatarPreview;
            // The lower bound: from 1.5 the scale drops to 1.0, after which this check fails and
            // the scale stays at 1.0.
            if (preview.scale > 1.0F) {
               preview.scale -= 0.5F;
            }

            // The matrix is rebuilt on every press, even when the scale did not change.
            preview.matrix.setScale(preview.scale, preview.scale);
         }

         @Override
         public void paint(BitmapGraphics graphics) {
            if (this.pressed) {
               // A pressed button is drawn one pixel down and right.
               graphics.drawImageAnchored(this.icon, this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
            } else {
               graphics.drawImageAnchored(this.icon, this.getMiddleX(), this.getMiddleY(), 3);
            }

         }
      }

      /**
       * Zooms in by 0.5 per press, up to 4.0.
       */
      public class ScaleUpButton extends ActionButton {
         public GameImage icon;

         public ScaleUpButton() {
            this.icon = GameImage.scaled(this.loadImage("amount_plus.png", 5), 32, 32);
            this.setBounds(this.posX, this.posY, this.icon.width, this.icon.height, this.anchor);
         }

         @Override
         public void action() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            AvatarPreview preview = EditorPanel.this.avatarPreview;
            // From 3.5 the scale rises to 4.0, after which this check fails and the scale stays at
            // 4.0.
            if (preview.scale < 4.0F) {
               preview.scale += 0.5F;
            }

            preview.matrix.setScale(preview.scale, preview.scale);
         }

         @Override
         public void paint(BitmapGraphics graphics) {
            if (this.pressed) {
               graphics.drawImageAnchored(this.icon, this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
            } else {
               graphics.drawImageAnchored(this.icon, this.getMiddleX(), this.getMiddleY(), 3);
            }

         }
      }
   }

   /**
    * A 296x48 row with a title, a previous button, a one-based label and a next button; subclasses
    * must call refresh in their constructor, since paint skips the label until setLabel has run.
    */
   public abstract class OptionRow extends Widget {
      public DecimalNumber label;
      public RichText title;
      public HoldImageButton prevButton;
      public QuickImageButton nextButton;

      public OptionRow(String optionName) {
         this.setBounds(this.posX, this.posY, 296, 48, this.anchor);
         this.title = new RichText(UiHelper.font24Style3, optionName);
         this.title.baseColor = 16777215;
         // Previous is a HoldImageButton that repeats after one second of holding; next is a
         // QuickImageButton that repeats after half a second.
         this.prevButton = AvatarEditScreen.this.new HoldImageButton(AvatarEditScreen.this.arrowImage, new EventConnect() {
            @Override
            public void action() {
               OptionRow.this.onPrevious();
            }
         });
         this.nextButton = AvatarEditScreen.this.new QuickImageButton(AvatarEditScreen.this.arrowImage, new EventConnect() {
            @Override
            public void action() {
               OptionRow.this.onNext();
            }
         });
      }

      public void setLabel(String text) {
         // A new DecimalNumber is built on every call instead of updating the existing one.
         this.label = new DecimalNumber(text, 0, 0, 20);
      }

      @Override
      public void paint(BitmapGraphics graphics) {
         this.title.position(this.getLeft(), this.getMiddleY(), 6);
         this.title.paint(graphics);
         if (this.label != null) {
            // The label is centred 96 pixels in from the right edge, between the previous button,
            // which starts 192 pixels in, and the next button at the right edge.
            this.label.position(this.getRight() - 96, this.getMiddleY(), 3);
            this.label.paint(graphics);
         }

         this.prevButton.position(this.getRight() - 192, this.getMiddleY(), 6);
         this.prevButton.paint(graphics);
         this.nextButton.position(this.getRight(), this.getMiddleY(), 10);
         this.nextButton.paint(graphics);
      }

      @Override
      public void pointerPressed(int px, int py) {
         // Only one button is pushed per press, previous first.
         if (this.prevButton.contains(px, py)) {
            this.prevButton.push(true);
         } else if (this.nextButton.contains(px, py)) {
            this.nextButton.push(true);
         }

      }

      @Override
      public void pointerReleased(int px, int py) {
         // The callback fires only if the button was pushed and the release is still inside it;
         // both buttons are unpushed afterwards in every case.
         if (this.prevButton.pressed && this.prevButton.contains(px, py)) {
            this.prevButton.action();
         } else if (this.nextButton.pressed && this.nextButton.contains(px, py)) {
            this.nextButton.action();
         }

         this.prevButton.push(false);
         this.nextButton.push(false);
      }

      public abstract void onPrevious();

      public abstract void refresh();

      public abstract void onNext();
   }

   /**
    * push records when the press began; while it stays pressed for more than 1000 ms, paint calls
    * the callback on every painted frame, in addition to the one action fired on release.
    */
   public class HoldImageButton extends ActionButton {
      public long pressTime;
      public EventConnect callback;
      public GameImage image;

      public HoldImageButton(GameImage image, EventConnect callback) {
         this.callback = callback;
         this.image = image;
         this.setBounds(this.posX, this.posY, image.width, image.height, this.anchor);
      }

      @Override
      public void action() {
         SoundEffects.play(SoundEffects.SFX_OPEN, 1);
         // A null callback makes the button only play the sound.
         if (this.callback != null) {
            this.callback.action();
         }

      }

      @Override
      public void paint(BitmapGraphics graphics) {
         if (this.pressed) {
            graphics.drawImageAnchored(this.image, this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
         } else {
            graphics.drawImageAnchored(this.image, this.getMiddleX(), this.getMiddleY(), 3);
         }

         // Holding the button repeats the action
         if (this.pressed && System.currentTimeMillis() - this.pressTime > 1000L && this.callback != null) {
            this.callback.action();
         }

      }

      @Override
      public void push(boolean pressed) {
         this.pressed = pressed;
         if (pressed) {
            // Only a new press restarts the clock; releasing does not.
            this.pressTime = System.currentTimeMillis();
         }

      }
   }

   /**
    * Works like HoldImageButton, but repeats after 500 ms and draws its image through drawRegion
    * with a transform argument.
    */
   public class QuickImageButton extends ActionButton {
      public long pressTime;
      public EventConnect callback;
      public GameImage image;

      public QuickImageButton(GameImage image, EventConnect callback) {
         this.callback = callback;
         this.image = image;
         this.setBounds(this.posX, this.posY, image.width, image.height, this.anchor);
      }

      @Override
      public void action() {
         SoundEffects.play(SoundEffects.SFX_OPEN, 1);
         if (this.callback != null) {
            this.callback.action();
         }

      }

      @Override
      public void paint(BitmapGraphics graphics) {
         if (this.pressed) {
            // A pressed button is drawn one pixel down and right, as in the other buttons.
            graphics.drawRegion(this.image, 0, 0, this.image.width, this.image.height, 2, this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
         } else {
            graphics.drawRegion(this.image, 0, 0, this.image.width, this.image.height, 2, this.getMiddleX(), this.getMiddleY(), 3);
         }

         // Holding the button repeats the action
         if (this.pressed && System.currentTimeMillis() - this.pressTime > 500L && this.callback != null) {
            this.callback.action();
         }

      }

      @Override
      public void push(boolean pressed) {
         this.pressed = pressed;
         if (pressed) {
            // Only a new press restarts the clock; releasing does not.
            this.pressTime = System.currentTimeMillis();
         }

      }
   }
}
