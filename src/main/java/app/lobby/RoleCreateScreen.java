/*
 * Builds the character select screen: a backdrop with a back button and two profile panels, each
 * able to show one character's animated avatar, name and buttons to log in, create or delete.
 * Pointer events pass from the screen to the back button or a panel, and from a panel to its
 * buttons. An action fires only when press and release land on the same control. Login and delete
 * register a reply handler in the shared engineBridge.handlers table, keyed by the packet's code,
 * before sending their request, and those handlers remove themselves once read. The map data
 * reply, registered by the constructor, reads the map header for the character chosen at login,
 * fills its layout and replaces the root screen with a battle scene.
 */
package app.lobby;

import game.ui.UiTextUtil;
import game.ui.UiHelper;
import game.ui.ImageCache;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.util.TextUtil;
import app.resources.ResourceHelper;
import app.resources.ItemInfo;
import app.loading.GameMain;
import app.game.RoleNameplate;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.sprite2.GameReset;
import effect.anim.EffectAnimation;
import app.data.SettingStore;
import game.battle2.BattleScene;
import game.GameCanvas;
import game.ScreenManager;
import game.Screen2;
import ui.frame.Widget;
import ui.button.ActionButton;
import ui.button.state.IconButton;
import ui.button.state.BlankButton;
import ui.panel.WrapperPanel;
import ui.tiles.TiledBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import netPack.NetReply;

public class RoleCreateScreen extends Screen2
{
  /**
   * Modal layer: while non-null it is painted on top, and every pointer press and release on this
   * screen is ignored.
   */
  public LoadingAnimation overlay = null;
  /**
   * The character picked by the last login press; MapDataReply.readData fills this object and
   * hands it to the battle scene, so it must be set before that reply arrives.
   */
  public BattleScene mapData;
  public BackgroundPanel backdrop;
  public BackButton backButton;
  public ProfilePanel leftProfile;
  public ProfilePanel rightProfile;

  public RoleCreateScreen()
  {
    // The backdrop is centred 24 px below the screen centre, and every other widget is positioned
    // from its edges, so moving it moves the whole layout.
    this.backdrop = new BackgroundPanel(GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) + 24, 3);
    this.backButton = new BackButton(this.backdrop.getRight() - 24, this.backdrop.getTop(), 3);
    // The two panels sit 252 px in from opposite backdrop edges and 88 px below its top, mirroring
    // each other.
    this.leftProfile = new ProfilePanel(this.backdrop.getLeft() + 252, this.backdrop.getTop() + 88, 17);
    this.rightProfile = new ProfilePanel(this.backdrop.getRight() - 252, this.backdrop.getTop() + 88, 17);

    // Registered at construction, before any login, so the map header that follows a login already
    // finds a handler under its key.
    MapDataReply reply = new MapDataReply();
    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
    UiHelper.closePopup();
  }

  @Override
  public void onPaint(BitmapGraphics g)
  {
    // Painting runs back to front, so the overlay drawn last covers everything.
    this.backdrop.paint(g);
    this.backButton.paint(g);
    this.leftProfile.paint(g);
    this.rightProfile.paint(g);

    if (this.overlay != null)
      this.overlay.paint(g);
  }

  @Override
  public void onPointerPressed(int x, int y)
  {
    if (this.overlay == null)
    {
      // Only the first widget hit receives the press, back button first, so overlapping areas
      // never both react.
      if (this.backButton.contains(x, y))
        this.backButton.pressed = true;
      else if (this.leftProfile.contains(x, y))
        this.leftProfile.pointerPressed(x, y);
      else if (this.rightProfile.contains(x, y))
        this.rightProfile.pointerPressed(x, y);
    }
  }

  @Override
  public void onPointerReleased(int x, int y)
  {
    if (this.overlay == null)
    {
      // The back action needs both press and release inside the button; pressed is cleared
      // whatever the outcome, so a later release elsewhere cannot trigger it.
      if ((this.backButton.pressed) && (this.backButton.contains(x, y)))
        this.backButton.action();
      this.backButton.pressed = false;

      // Both panels get every release, even outside their bounds, so each can reset the pressed
      // state of its own buttons.
      this.leftProfile.pointerReleased(x, y);
      this.rightProfile.pointerReleased(x, y);
    }
  }

  /**
   * Card for one character: avatar, name, stat slots, and a login or create button plus a delete
   * button along its bottom edge. Until loadProfile supplies a character, mapState stays null, the
   * avatar draws only its frame, the name shows only its bar and delete does nothing.
   */
  public class ProfilePanel extends Widget
  {
    /**
     * The character shown by this panel; set by loadProfile and read by the login and delete
     * actions.
     */
    public BattleScene mapState;
    public AvatarButton avatarButton;
    public ActionButton loginButton;
    public ActionButton deleteButton;
    public RoleCreateScreen.ProfilePanel.InfoSlot jobSlot;
    public RoleCreateScreen.ProfilePanel.InfoSlot titleSlot;
    public RoleCreateScreen.ProfilePanel.NameLabel nameLabel;
    public RoleCreateScreen.ProfilePanel.InfoSlot rankSlot;
    public RoleCreateScreen.ProfilePanel.InfoSlot prestigeSlot;
    public RoleCreateScreen.ProfilePanel.InfoSlot pkSlot;
    public RoleCreateScreen.ProfilePanel.InfoSlot activeSlot;

    public ProfilePanel(int posX, int posY, int anchor)
    {
      this.posX = posX;
      this.posY = posY;
      this.width3 = 300;
      this.height3 = 312;
      this.anchor = anchor;

      // Each slot is placed from the edges of one placed before it, so the whole card follows the
      // avatar button at the panel's top-left corner.
      int x = getLeft();
      int y = getTop();
      this.avatarButton = new AvatarButton(x, y, 20);
      // The login slot starts as a create button; loadProfile swaps in a LoginButton once there is
      // a character.
      this.loginButton = new CreateButton();
      this.deleteButton = new DeleteButton();

      loadImage("word_strip_constellation.png", 7);
      x = this.avatarButton.getRight() + 16;
      y = this.avatarButton.getBottom() - 2;
      this.jobSlot = new InfoSlot(x, y, 168, 40, 36);

      loadImage("word_strip_job.png", 7);
      x = this.jobSlot.getMiddleX();
      y = this.jobSlot.getTop();
      this.titleSlot = new InfoSlot(x, y, 168, 40, 33);

      x = this.titleSlot.getMiddleX();
      y = this.titleSlot.getTop();
      this.nameLabel = new RoleCreateScreen.ProfilePanel.NameLabel(x, y, 168, 40, 33);

      loadImage("word_strip_title.png", 7);
      x = this.avatarButton.getLeft();
      y = this.avatarButton.getBottom();
      this.rankSlot = new InfoSlot(x, y, 145, 56, 20);

      loadImage("word_strip_prestige.png", 7);
      x = this.rankSlot.getRight();
      y = this.rankSlot.getBottom();
      this.prestigeSlot = new InfoSlot(x, y, 145, 56, 36);

      loadImage("word_strip_pk.png", 7);
      x = this.rankSlot.getLeft();
      y = this.rankSlot.getBottom();
      this.pkSlot = new InfoSlot(x, y, 145, 56, 20);

      loadImage("word_strip_active.png", 7);
      x = this.pkSlot.getRight();
      y = this.pkSlot.getBottom();
      this.activeSlot = new InfoSlot(x, y, 145, 56, 36);
    }

    /**
     * Binds the unit to this panel and to its avatar, which builds the avatar animation, and
     * replaces the create button with a new LoginButton that stays at 0,0 until the next paint
     * positions it.
     */
    public void loadProfile(BattleScene unit, ItemInfo charInfo)
    {
      this.mapState = unit;
      this.avatarButton.attachMap(unit);
      this.loginButton = new LoginButton();

      this.nameLabel.text = unit.name;
      String[] FRIENDS = { "牧羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "室女座", "天秤座", "天蝎座", "射手座", "摩羯座", "宝瓶座", "双鱼座" };
      // unit.camp indexes the twelve-name table directly, so it must lie in 0..11 or an
      // ArrayIndexOutOfBoundsException is thrown.
      String constellation = FRIENDS[unit.camp];
      String title = charInfo.name;
      String.valueOf(charInfo.x);
      String.valueOf(charInfo.y);
      String.valueOf(charInfo.width);
    }

    @Override
    public void paint(BitmapGraphics g)
    {
      this.avatarButton.paint(g);
      // Both buttons are repositioned on every paint because they are built at 0,0 and loadProfile
      // can replace the login button; login sits 16 px in at bottom-left, delete 20 px in at
      // bottom-right.
      this.loginButton.position(getLeft() + 16, getBottom(), 36);
      this.loginButton.paint(g);
      this.deleteButton.position(getRight() - 20, getBottom(), 40);
      this.deleteButton.paint(g);
      this.nameLabel.paint(g);

      this.titleSlot.paint(g);
      this.jobSlot.paint(g);
      this.rankSlot.paint(g);
      this.prestigeSlot.paint(g);
      this.pkSlot.paint(g);
      this.activeSlot.paint(g);
    }

    @Override
    public void pointerPressed(int x, int y)
    {
      // The press goes to the first control hit; login and delete take push(true), the avatar its
      // pressed flag.
      if (this.avatarButton.contains(x, y))
        this.avatarButton.pressed = true;
      else if (this.loginButton.contains(x, y))
        this.loginButton.push(true);
      else if (this.deleteButton.contains(x, y))
        this.deleteButton.push(true);
    }

    @Override
    public void pointerReleased(int x, int y) {
      // At most one action fires per release, only for a control both pressed and still under the
      // pointer; all pressed states are then reset.
      if ((this.avatarButton.pressed) && (this.avatarButton.contains(x, y)))
        this.avatarButton.action();
      else if ((this.loginButton.pressed) && (this.loginButton.contains(x, y)))
        this.loginButton.action();
      else if ((this.deleteButton.pressed) && (this.deleteButton.contains(x, y)))
        this.deleteButton.action();
      this.avatarButton.pressed = false;
      this.loginButton.push(false);
      this.deleteButton.push(false);
    }

    @Override
    public void pointerDragged(int x, int y)
    {
    }

    public class LoginButton extends IconButton
    {
      public GameImage loginIcon = loadImage("word_button_login.png", 7);

      public LoginButton()
      {
        super(0, 0, 190, 40, 20);
      }

      /**
       * Handles the answer to the enter request; its key matches the code 12 that action() sends
       * with.
       */
      public class EnterGameReply
        implements NetReply
      {
        public EnterGameReply()
        {
        }

        @Override
        public String getKey()
        {
          return String.valueOf(12);
        }

        @Override
        public void readData(ByteArrayInputStream input)
        {
          // The loading indicator opened by action() is closed first, so it goes away even if
          // reading fails.
          UiHelper.closeLoading();
          try
          {
            DataInputStream dis = new PrefixedDataInput(input);
            // The reply carries a single int, stored as the role code on the panel's character.
            RoleCreateScreen.ProfilePanel.this.mapState.roleCode = dis.readInt();
            dis.close();
            // The screen size then goes out as two shorts with packet 70; an 800 x 480 screen
            // sends 800 then 480.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new PrefixedDataOutput(bos);
            dos.writeShort(GameCanvas.screenWidth);
            dos.writeShort(GameCanvas.screenHeight);
            byte[] data = bos.toByteArray();
            bos.close();
            dos.close();
            GameMain.engineBridge.sendPacket((byte)70, data);
          }
          catch (Exception e) {
            e.printStackTrace();
          }
          // Runs after the try block whether or not an exception was caught, so this one-shot
          // handler is unregistered either way.
          GameMain.engineBridge.handlers.remove(String.valueOf(12));
        }
      }

      @Override
      public GameImage createIcon()
      {
        return loadImage("linear.png", 5);
      }

      /**
       * Records this panel's character as the screen's mapData for the later map reply, then shows
       * loading and sends the character name as a UTF string with packet 12.
       */
      @Override
      public void action() {
        SoundEffects.play((byte)4, 1);

        RoleCreateScreen.this.mapData = RoleCreateScreen.ProfilePanel.this.mapState;

        UiHelper.showLoading();
        try
        {
          // The handler is registered before sending, so a fast answer cannot arrive with no
          // handler in place.
          NetReply reply = new EnterGameReply();
          GameMain.engineBridge.handlers.put(reply.getKey(), reply);
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          DataOutputStream dos = new PrefixedDataOutput(bos);
          dos.writeUTF(RoleCreateScreen.ProfilePanel.this.mapState.name);
          byte[] data = bos.toByteArray();
          bos.close();
          dos.close();
          GameMain.engineBridge.sendPacket((byte)12, data);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void paint(BitmapGraphics g) {
        super.paint(g);
        // The pressed label is drawn 1 px right and 1 px lower than the resting one (x+1, y-1
        // against x, y-2), giving a pushed-in look.
        if (this.pressed)
          g.drawImageAnchored(this.loginIcon, getMiddleX() + 1, getMiddleY() - 1, 3);
        else
          g.drawImageAnchored(this.loginIcon, getMiddleX(), getMiddleY() - 2, 3);
      }
    }

    /**
     * Asks for confirmation, then sends a delete request for the panel's character; it shows the
     * on image while pressed and the off image otherwise.
     */
    public class DeleteButton extends ActionButton
    {
      public GameImage onIcon = loadImage("x_on.png", 5);
      public GameImage offIcon;

      public DeleteButton()
      {
        this.offIcon = loadImage("x_off.png", 5);
        // Bounds take the off image's size so the hit area matches the drawn icon;
        // ProfilePanel.paint replaces the position every frame.
        setBounds(this.posX, this.posY, this.offIcon.width, this.offIcon.height, this.anchor);
      }

      public class DeleteReply
        implements NetReply
      {
        public DeleteReply()
        {
        }

        @Override
        public String getKey()
        {
          return String.valueOf(11);
        }

        @Override
        public void readData(ByteArrayInputStream input)
        {
          // Loading is closed first; a result byte of 1 shows an error tip, and any other value
          // shows nothing here.
          UiHelper.closeLoading();
          try
          {
            DataInputStream dis = new PrefixedDataInput(input);
            byte code = dis.readByte();
            if (code == 1)
            {
              TipManager.getInstance().showTip(null, "密码错误");
            }
          }
          catch (Exception e) {
            e.printStackTrace();
          }
          // Unregistered after the try block even when reading throws, the same one-shot pattern
          // as the enter reply.
          GameMain.engineBridge.handlers.remove(String.valueOf(11));
        }
      }

      /**
       * Modal screen holding only the confirmation dialog, centred on the lobby backdrop.
       */
      public class DeleteConfirmOverlay extends Screen2
      {
        public BattleScene unit;
        public ConfirmDialog window;

        public DeleteConfirmOverlay(BattleScene unit)
        {
          super();
          this.unit = unit;

          String info = TextUtil.newBuilderFrom("¤000000是否删除人物¤1e90ff").append(unit.name).toString();
          this.window = new ConfirmDialog(info, RoleCreateScreen.this.backdrop.getMiddleX(), RoleCreateScreen.this.backdrop.getMiddleY(), 3);
        }

        public class ConfirmDialog extends RoleNameplate
        {
          public ConfirmDialog(String message, int x, int y, int anchor)
          {
            super(message, x, y, anchor);
          }

          @Override
          public void onCancel()
          {
            SoundEffects.play((byte)3, 1);
            ScreenManager.pushScreen(null);
          }

          @Override
          public void onConfirm() {
            // Sound and loading follow pushScreen(null), and the reply handler is registered
            // before the request goes out.
            ScreenManager.pushScreen(null);

            UiHelper.showLoading();
            SoundEffects.play((byte)4, 1);
            try
            {
              NetReply reply = new DeleteReply();
              GameMain.engineBridge.handlers.put(reply.getKey(), reply);
              ByteArrayOutputStream bos = new ByteArrayOutputStream();
              DataOutputStream dos = new PrefixedDataOutput(bos);
              // The request carries two UTF strings: the character name, then an empty one.
              dos.writeUTF(DeleteConfirmOverlay.this.unit.name);
              dos.writeUTF("");
              byte[] data = bos.toByteArray();
              dos.close();
              bos.close();
              GameMain.engineBridge.sendPacket((byte)11, data);
            }
            catch (Exception e) {
              e.printStackTrace();
            }
          }
        }

        @Override
        public void onPaint(BitmapGraphics g)
        {
          this.window.paint(g);
        }

        @Override
        public void onPointerPressed(int x, int y)
        {
          // Presses outside the dialog are ignored, while releases reach the dialog wherever they
          // land.
          if (this.window.contains(x, y))
            this.window.pointerPressed(x, y);
        }

        @Override
        public void onPointerReleased(int x, int y)
        {
          this.window.pointerReleased(x, y);
        }
      }

      @Override
      public void action()
      {
        // Does nothing until a character is loaded; otherwise it plays a sound and pushes the
        // confirmation for that character.
        if (RoleCreateScreen.ProfilePanel.this.mapState != null)
        {
          SoundEffects.play((byte)4, 1);
          ScreenManager.pushScreen(new DeleteConfirmOverlay(RoleCreateScreen.ProfilePanel.this.mapState));
        }
      }

      @Override
      public void paint(BitmapGraphics g)
      {
        if (this.pressed)
          g.drawImageAnchored(this.onIcon, getMiddleX(), getMiddleY(), 3);
        else
          g.drawImageAnchored(this.offIcon, getMiddleX(), getMiddleY(), 3);
      }
    }

    /**
     * Shown in a panel with no character yet; its label shifts on press like the login button's.
     */
    public class CreateButton extends IconButton
    {
      public GameImage createIcon = loadImage("word_button_create.png", 7);

      public CreateButton()
      {
        super(0, 0, 190, 40, 20);
      }

      @Override
      public GameImage createIcon()
      {
        return loadImage("linear.png", 5);
      }

      @Override
      public void paint(BitmapGraphics g) {
        super.paint(g);
        if (this.pressed)
          g.drawImageAnchored(this.createIcon, getMiddleX() + 1, getMiddleY() - 1, 3);
        else
          g.drawImageAnchored(this.createIcon, getMiddleX(), getMiddleY() - 2, 3);
      }

      @Override
      public void action()
      {
      }
    }

    /**
     * Shows the character's animated avatar with a shadow and level, and steps through four avatar
     * ids on each tap.
     */
    public class AvatarButton extends IconButton
    {
      public BattleScene mapState;
      /**
       * Index into avatarIds, kept within 0..3 by action().
       */
      public byte index;
      public final byte[] avatarIds = { 1, 3, 4, 2 };
      public GameImage shadowImage = loadImage("shadow.png", 5);

      public AvatarButton(int x, int y, int anchor)
      {
        super(x, y, 104, 128, anchor);
      }

      public void attachMap(BattleScene unit)
      {
        this.mapState = unit;
        // A new animation is built on every call, so changing index and calling again replaces the
        // avatar; its offsets come from the frame size relative to the button's middle and bottom.
        unit.avatar = new EffectAnimation(unit.stats, this.avatarIds[this.index]);
        this.mapState.avatar.offsetX = (getMiddleX() - (unit.avatar.getFrameHeight() >> 1));
        this.mapState.avatar.offsetY = (getBottom() - 24 - unit.avatar.getFrameWidth());
      }

      @Override
      public void action()
      {
        SoundEffects.play((byte)3, 1);
        // Steps index forward and wraps: 0, 1, 2, 3, then back to 0, giving ids 1, 3, 4, 2 in
        // turn.
        if (this.index < this.avatarIds.length - 1)
          this.index = (byte)(this.index + 1);
        else {
          this.index = 0;
        }
        // With no character yet only the index changes, and the chosen id is used when loadProfile
        // calls attachMap.
        if (this.mapState != null)
          attachMap(this.mapState);
      }

      @Override
      public GameImage createIcon()
      {
        return loadImage("linear.png", 5);
      }

      @Override
      public void paint(BitmapGraphics g) {
        super.paint(g);
        if (this.mapState != null) {
          g.drawImageAnchored(this.shadowImage, getMiddleX(), getBottom() - 28, 3);
          // The animation advances one step per paint, so its speed follows the paint rate.
          this.mapState.avatar.advance();
          this.mapState.avatar.paint(g);
          UiTextUtil.drawEdgedText(g, UiHelper.font20Plain, TextUtil.newBuilderFrom("Lv.").append(this.mapState.level).toString(), getLeft() + 8, getBottom() - 6, 36, 6831911, 16777215);
        }
      }
    }

    /**
     * Box used only for layout: other slots and the name label are placed from its edges.
     */
    public class InfoSlot extends Widget
    {
      public InfoSlot(int x, int y, int width, int height, int anchor)
      {
        this.posX = x;
        this.posY = y;
        this.width3 = width;
        this.height3 = height;
        this.anchor = anchor;
      }

      @Override
      public void paint(BitmapGraphics g)
      {
      }
    }

    public class NameLabel extends Widget
    {
      public String text;
      public TiledBar nameBox;

      public NameLabel(int x, int y, int width, int height, int anchor)
      {
        this.posX = x;
        this.posY = y;
        this.width3 = width;
        this.height3 = height;
        this.anchor = anchor;
        this.nameBox = new TiledBar(loadImage("line.png", 5), width);
      }

      @Override
      public void paint(BitmapGraphics g)
      {
        // The bar is re-anchored at the label's bottom-middle each paint and drawn only if its
        // image loaded; the name set by loadProfile sits 4 px above the bottom.
        this.nameBox.position(getMiddleX(), getBottom(), 33);
        TiledBar bar = this.nameBox;
        GameImage image = bar.image;
        if (image != null)
          g.drawImageAnchored(image, bar.posX, bar.posY, bar.anchor);

        String label = this.text;
        if (label != null)
          UiTextUtil.drawEdgedText(g, UiHelper.font24Plain, label, getMiddleX(), getBottom() - 4, 33, 6831911, 16777215);
      }
    }
  }

  public class BackButton extends BlankButton
  {
    public BackButton(int x, int y, int anchor) {
      // A 48 px square: placed 24 px in from the backdrop's right, it ends at that edge.
      setBounds(x, y, 48, 48, anchor);
    }

    @Override
    public void action() {
      // Leaves through GameReset.resetGame after the sound.
      SoundEffects.play((byte)3, 1);
      GameReset.resetGame();
    }
  }

  public class BackgroundPanel extends WrapperPanel
  {
    public BackgroundPanel(int x, int y, int anchor)
    {
      super(x, y, anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
    }
  }

  /**
   * Receives the map header under key 27 and replaces the root screen with a battle scene built on
   * mapData.
   */
  public class MapDataReply
    implements NetReply
  {
    /**
     * Tile counts of the visible window, computed by applyMapLayout.
     */
    public byte columns;
    public byte rows;

    public MapDataReply()
    {
    }

    // Sizes the visible tile window from the screen size (48 px tiles) and stores its bounds on the map.
    public final void applyMapLayout(BattleScene map)
    {
      short width = GameCanvas.screenWidth;
      // Counts are rounded up: width 800 gives 800/48 = 16 remainder 32, so 17 columns; height 480
      // divides exactly into 10 rows.
      int t = (byte)(width / 48);
      this.columns = ((byte)t);
      if (width % 48 != 0) {
        t++;
        this.columns = ((byte)t);
      }
      short height = GameCanvas.screenHeight;
      t = (byte)(height / 48);
      this.rows = ((byte)t);
      if (height % 48 != 0) {
        t++;
        this.rows = ((byte)t);
      }
      // Each count is halved and 6 is added: 17 columns become 8 + 6 = 14, and 10 rows become 5 +
      // 6 = 11. Every result is cast to byte, so counts must stay within byte range.
      this.rows = ((byte)((this.rows >> 1) + 3 + 2 + 1));
      this.columns = ((byte)((this.columns >> 1) + 3 + 2 + 1));

      // The bounds follow from those counts: with 14 columns and 11 rows, flagE 13, flagF 10,
      // flagG 9, flagH 12, flagI 7, flagJ 10, flagK 4, flagL 7.
      map.flagE = ((byte)(this.columns - 1));
      map.flagF = ((byte)(this.rows - 1));
      map.flagG = ((byte)(map.flagF - 1));
      map.flagH = ((byte)(map.flagE - 1));
      map.flagI = ((byte)(map.flagG - 2));
      map.flagJ = ((byte)(map.flagH - 2));
      map.flagK = ((byte)(this.rows - 7));
      map.flagL = ((byte)(this.columns - 7));
    }

    @Override
    public String getKey()
    {
      return String.valueOf(27);
    }

    @Override
    public void readData(ByteArrayInputStream input) {
      // Any exception, including one from a null mapData, stops the rest of the sequence, so no
      // layout, packet or scene switch happens; it is only printed.
      try {
        DataInputStream dis = new PrefixedDataInput(input);
        BattleScene map = RoleCreateScreen.this.mapData;
        // Fields are read in wire order: a signed byte, an int, two unsigned bytes, a signed byte
        // and two more unsigned bytes; masking with 0xFF maps each unsigned byte to 0..255.
        map.stateA = dis.readByte();
        map.originX = dis.readInt();
        System.out.println("地图类型previe2：" + (int) map.stateA + " 地图编号：" + map.originX);
        map.originY = dis.readByte() & 0xFF;
        map.originZ = dis.readByte() & 0xFF;
        map.stateB = dis.readByte();
        map.rangeC = ((short)(dis.readByte() & 0xFF));
        map.rangeD = ((short)(dis.readByte() & 0xFF));
        map.resetMoves();
        // The layout is recomputed from the current screen size on every map header.
        applyMapLayout(map);
        int flag = 0;
        map.setFlag(flag);
        map.dirty2 = true;

        map.currentChapter = map.chapterIndex;
        // Cached images are released before the ping table and color filters load, and before the
        // battle scene is built. A map change in the world keeps them: its HUD outlives the scene.
        if (ScreenManager.screens.isEmpty() || !(ScreenManager.screens.firstElement() instanceof battle2.BattleScene)) {
          ImageCache.releaseAll();
        }
        map.phase = 1;

        ResourceHelper.loadFriendsPingTable();
        ResourceHelper.loadAbilityTable();
        SettingStore.remove("RadMap");
        SettingStore.remove("TowerMap");

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new PrefixedDataOutput(bos);
        // A byte 7 and an int 1 go out with packet -42; the streams are closed only after the
        // send.
        dos.writeByte(7);
        dos.writeInt(1);
        try
        {
          byte[] data = bos.toByteArray();
          GameMain.engineBridge.sendPacket((byte)-42, data);
          bos.close();
          dos.close();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
        // The new battle scene becomes the root, taking the filled map and a connect stage of 1.
        ScreenManager.setRoot(new battle2.BattleScene(map, new battle2.ConnectStage(1)));

        // Any existing MainScene session is disconnected and cleared after the switch, so it is
        // not used again.
        if (MainScene.session != null)
        {
          MainScene.session.disconnect();
          MainScene.session = null;
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
