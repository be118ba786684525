/*
 * Shows a hire offer for one soldier inside an equip-style menu and sends the player's choice to
 * the server. The constructor parses HireData from the incoming stream before anything else,
 * because the menu, the price label and the soul-button check all read its soldier and price.
 * Confirm, cancel and soul actions open dialogs or send commands through GameMain.engineBridge.
 * Each request first registers a NetReply under its key and shows a loading indicator, and the
 * reply closes that indicator. Successful outcomes go through close, which clears closed and
 * removes the screen. The inner classes are non-static, so they share the outer hireData and menu.
 */
package app.reward;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import app.prop.ui.FrameButton;
import app.screen.PanelScreen;
import app.craft.FunctionBarPanel;
import app.career.ui.RuneMenu;
import app.recharge.PurchaseScreen;
import app.chat.ChatMessage;
import app.minimap.TeamHud;
import app.loading.GameMain;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.util.TextUtil;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.digits.SymbolDisplay;
import app.ui.widget.HitArea;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import game.scene.EquipScene;
import game.ui.RichText;
import game.ui.UiHelper;
import game.data.RankInfo;
import game.data.PropTable;
import game.unit.Unit;
import game.mail.PlayerStats;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.net.reply.BattleSetupReply;
import game.battle2.SceneController;
import battle2.BattleScene;

public class HireScreen
  extends Screen2
{
  /**
   * Null unless the level and title condition in the constructor holds; painting and both pointer
   * handlers check for null before using it.
   */
  public ActionButton soulButton;
  public EquipScene menu;
  public HireData hireData;
  /** True while the screen is up. */
  public boolean closed;
  
  public HireScreen(ByteArrayInputStream stream)
  {
    this.hireData = new HireData(stream);
    // The menu is centred on the screen: a shift right by one halves each size, for example a
    // width of 800 gives 400.
    this.menu = new EquipScene(this.hireData.soldier, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    RichText title = new RichText(UiHelper.font28Style3, "·伙伴加入");
    title.baseColor = 16777215;
    this.menu.sideButton = title;
    // Buttons are passed to the menu in this order: cancel, confirm, recharge, pack, status.
    this.menu.addButton(new CancelButton());
    this.menu.addButton(new ConfirmButton());
    this.menu.addButton(new RechargeButton());
    this.menu.addButton(new PackButton());
    this.menu.addButton(new StatusButton());
    int price = this.hireData.price;
    // The price label is added only for a positive price; the same test makes ConfirmButton skip
    // the dialog and hire straight away when the price is zero or less.
    if (price > 0) {
      this.menu.bottomLeftWidget = new HirePriceLabel(price);
    }
    byte level = BattleScene.gameData.level;
    // The soul button appears only when the player level is above 2 and not 99, and the rank table
    // has no title for the soldier's maxHp value; for example, level 5 with no title shows it and
    // level 99 never does.
    if ((level > 2) && (level != 99) && (!RankInfo.getInstance().hasTitle(this.hireData.soldier.maxHp))) {
      this.soulButton = new SoulButton();
    }
    // Set last, once every widget is built.
    this.closed = true;
  }
  
  @Override
  public void onPaint(BitmapGraphics g)
  {
    // The dim background is drawn first so the menu and soul button paint over it.
    UiHelper.drawDimBackground(g);
    this.menu.paint(g);
    if (this.soulButton != null)
    {
      // Repositioned on every paint at an offset of (280, 136) from the menu's top-left corner, so
      // it follows the menu wherever it is laid out.
      this.soulButton.position(this.menu.getLeft() + 280, this.menu.getTop() + 136, 33);
      this.soulButton.paint(g);
    }
  }
  
  @Override
  public void onRemoved()
  {
    this.menu.onLoaded();
  }
  
  @Override
  public void onPointerPressed(int x, int y)
  {
    // The soul button is tested first, so a press inside it never reaches the menu; a press
    // outside both is ignored.
    if ((this.soulButton != null) && (this.soulButton.contains(x, y))) {
      this.soulButton.push(true);
    } else if (this.menu.contains(x, y)) {
      this.menu.pointerPressed(x, y);
    }
  }
  
  @Override
  public void onPointerDragged(int x, int y)
  {
    this.menu.pointerDragged(x, y);
  }
  
  @Override
  public void onPointerReleased(int x, int y)
  {
    // A release inside the soul button fires its action and then drops the pressed look; the
    // release is still passed to the menu in every case.
    if ((this.soulButton != null) && (this.soulButton.contains(x, y)))
    {
      this.soulButton.action();
      this.soulButton.push(false);
    }
    this.menu.pointerReleased(x, y);
  }
  
  /**
   * Static so dialogs and reply handlers can close the outer screen; closed is cleared before
   * removal so it no longer reports the screen as up.
   */
  public static void close(HireScreen screen)
  {
    screen.closed = false;
    ScreenManager.removeScreen(screen);
  }
  
  public class CancelButton
    extends FrameButton
  {
    public CancelButton() {}
    
    @Override
    public GameImage createIcon()
    {
      return loadImage("word_cancel.png", 7);
    }
    
    @Override
    public void action()
    {
      SoundEffects.play((byte)3, 1);
      // Cancelling does not close anything yet; it asks for confirmation first.
      ScreenManager.pushScreen(new CancelDialog());
    }
    
    public class CancelDialog
      extends PanelScreen
    {
      public CancelDialog()
      {
        super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }
      
      @Override
      public void cancel()
      {
        ScreenManager.removeScreen(this);
      }
      
      @Override
      public void confirm()
      {
        // The dialog goes first; the hire screen closes only if sendCommand returns without
        // throwing, because close comes after it inside the try.
        ScreenManager.removeScreen(this);
        try
        {
          GameMain.engineBridge.sendCommand((byte)48);
          HireScreen.close(HireScreen.this);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      
      @Override
      public String getMessage()
      {
        return "是否放弃该佣兵？";
      }
    }
  }
  
  public class ConfirmButton
    extends FrameButton
  {
    public ConfirmButton() {}
    
    @Override
    public GameImage createIcon()
    {
      return loadImage("word_confirm.png", 7);
    }
    
    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      // Hiring proceeds only while used is below limit; for example, used 5 with limit 5 shows the
      // tip and sends nothing.
      if (HireScreen.this.hireData.used < HireScreen.this.hireData.limit)
      {
        if (HireScreen.this.hireData.price > 0) {
          ScreenManager.pushScreen(new ConfirmDialog(HireScreen.this.hireData));
        } else {
          // On the free path the hire screen closes before the request, while on the paid path it
          // stays open until the reply reports success.
          HireScreen.this.closed = false;
          ScreenManager.removeScreen(HireScreen.this);
          try
          {
            UiHelper.showLoading();
            NetReply reply = new HireReply();
            // The handler is registered under the key "45", the same value HireReply.getKey
            // returns, before the send, so it is in place when the reply is dispatched.
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            // The flag byte is always 0 here; only ConfirmDialog can send 1, when its checkbox is
            // ticked.
            GameMain.engineBridge.sendByteValue((byte)45, (byte)0);
          }
          catch (Exception e)
          {
            e.printStackTrace();
            // Closes the loading indicator opened above when setting up or sending the request
            // throws.
            UiHelper.closeLoading();
          }
        }
      }
      else {
        TipManager.getInstance().showTip(null, "您的佣兵已经满了，请扩充您的佣兵队列！");
      }
    }
    
    public class ConfirmDialog
      extends PanelScreen
    {
      public HireScreen.HireData hire;
      public HitArea checkBox;
      public RichText label;
      
      public ConfirmDialog(HireScreen.HireData hire)
      {
        this.hire = hire;
        // The checkbox and its label exist only when UiHelper.isSpecialId accepts the soldier's
        // maxHp value; otherwise both stay null, and every later use tests checkBox first.
        if (UiHelper.isSpecialId(this.hire.soldier.maxHp))
        {
          this.checkBox = new HitArea(32, 32);
          this.label = new RichText(UiHelper.font16Plain, "使用招募令");
          this.label.baseColor = 16776960;
        }
        super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }
      
      @Override
      public void onPaint(BitmapGraphics g)
      {
        super.onPaint(g);
        if (this.checkBox != null)
        {
          // The checkbox sits 168 px left of the panel's right edge and 36 px above its bottom,
          // and the label sits 16 px to its right, centred on the same row.
          this.checkBox.position(this.panel.getRight() - 168, this.panel.getBottom() - 36, 6);
          this.checkBox.paint(g);
          this.label.position(this.checkBox.getRight() + 16, this.checkBox.getMiddleY(), 6);
          this.label.paint(g);
        }
      }
      
      @Override
      public void onPointerPressed(int x, int y)
      {
        // The superclass handles the panel press; the checkbox press is only recorded here and is
        // acted on at release.
        super.onPointerPressed(x, y);
        if ((this.checkBox != null) && (this.checkBox.contains(x, y))) {
          this.checkBox.pressed = true;
        }
      }
      
      @Override
      public void onPointerReleased(int x, int y)
      {
        // The release goes to the panel directly rather than to the superclass. The checkbox
        // toggles only when both press and release were inside it, and pressed is cleared on every
        // release so a stale press cannot toggle later.
        if (this.panel != null) {
          this.panel.pointerReleased(x, y);
        }
        if (this.checkBox != null)
        {
          if ((this.checkBox.pressed) && (this.checkBox.contains(x, y))) {
            this.checkBox.checked = (!this.checkBox.checked);
          }
          this.checkBox.pressed = false;
        }
      }
      
      @Override
      public void cancel()
      {
        ScreenManager.removeScreen(this);
      }
      
      @Override
      public void confirm()
      {
        // Only the dialog is removed; the hire screen waits for HireReply case 0 to close it.
        ScreenManager.removeScreen(this);
        try
        {
          UiHelper.showLoading();
          NetReply reply = new HireReply();
          GameMain.engineBridge.handlers.put(reply.getKey(), reply);
          // Sends 1 only when the checkbox exists and is ticked, otherwise 0.
          GameMain.engineBridge.sendByteValue((byte)45, (byte)(((this.checkBox != null) && (this.checkBox.checked)) ? 1 : 0));
        }
        catch (Exception e)
        {
          e.printStackTrace();
          UiHelper.closeLoading();
        }
      }
      
      @Override
      public String getMessage()
      {
        // Each coloured segment is preceded by a ¤ marker and a hex colour. The selected flag
        // picks gem or gold wording for the price and adds the bracketed rank title and a trailing
        // hint after a '$'.
        StringBuffer text = TextUtil.concatToBuffer("¤ffffff", "消耗<");
        if (this.hire.soldier.selected) {
          text.append("¤6666cc").append(this.hire.price).append("宝石");
        } else {
          text.append("¤ffd700").append(this.hire.price).append("金币");
        }
        text.append("¤ffffff").append(">雇佣").append("¤" + RankInfo.getInstance().getHexColor(this.hire.soldier.maxHp));
        if (this.hire.soldier.selected) {
          text.append("『" + RankInfo.getInstance().getTitle(this.hire.soldier.maxHp) + "』");
        }
        text.append(this.hire.soldier.name).append("¤ffffff").append("，确定这样做吗？");
        if (this.hire.soldier.selected) {
          text.append('$').append("¤00C957").append("提示：首领级及以上佣兵可使用¤FFFF00招募令¤00C957招募哦！");
        }
        return text.toString();
      }
    }
    
    public class HireReply
      implements NetReply
    {
      public PlayerStats soldier;
      
      public HireReply()
      {
        // Captured at construction so readData reports the soldier that was offered when the
        // request was sent.
        this.soldier = HireScreen.this.hireData.soldier;
      }
      
      @Override
      public String getKey()
      {
        return String.valueOf(45);
      }
      
      @Override
      public void readData(ByteArrayInputStream stream)
      {
        // The loading indicator closes before the result is parsed, whatever that result is.
        UiHelper.closeLoading();
        try
        {
          DataInputStream in = new PrefixedDataInput(stream);
          // Result codes 0 to 5 are handled below; any other value shows nothing, but the stream
          // is still closed and the handler still unregistered.
          switch (in.readByte())
          {
          case 0: 
            HireScreen.close(HireScreen.this);
            ChatMessage message = new ChatMessage(64, "", "¤ffffff佣兵¤ffcc33" + this.soldier.name + "¤ffffff受到你强大气场的影响，决定追随你。");
            TeamHud.sharedBadge.addMessageIfText(message);
            SceneController.touchOverlay.showEvent("mer.png", this.soldier.name, 6, 0, 0);
            // When count has reached capacity, the unit is only added if absent and none of the
            // stat setters run; otherwise it is added and registered, and each setter below copies
            // one value from the soldier.
            if (HireScreen.this.hireData.count >= HireScreen.this.hireData.capacity)
            {
              BattleScene.gameData.addUnitIfAbsent(this.soldier.id, this.soldier.name, this.soldier.values);
              break;
            }
            BattleScene.gameData.addAndRegisterUnit(this.soldier.id, this.soldier.name, this.soldier.values);
            BattleScene.gameData.setUnitAttackBonus(this.soldier.id, this.soldier.getAttack());
            BattleScene.gameData.setUnitDefense(this.soldier.id, this.soldier.getDefense());
            BattleScene.gameData.setUnitRange(this.soldier.id, this.soldier.getEvasion());
            BattleScene.gameData.setUnitMpMax(this.soldier.id, this.soldier.getAccuracy());
            BattleScene.gameData.setUnitLevel(this.soldier.id, this.soldier.count);
            try
            {
              // The packet body is just the soldier id as one int. A failure here is only printed,
              // and the local unit changes above stay in place.
              ByteArrayOutputStream bytes = new ByteArrayOutputStream();
              DataOutputStream out = new PrefixedDataOutput(bytes);
              out.writeInt(this.soldier.id);
              byte[] data = bytes.toByteArray();
              bytes.close();
              out.close();
              GameMain.engineBridge.sendPacket((byte)-103, data);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
            break;
          case 1: 
            TipManager.getInstance().showTip(null, "佣兵创建失败");
            break;
          case 2: 
            SoundEffects.play((byte)0, 1);
            TipManager.getInstance().showTip(null, "您的宝石不足，充值就能获得宝石哟！");
            break;
          case 3: 
            SoundEffects.play((byte)0, 1);
            TipManager.getInstance().showTip(null, "您的金钱不足！");
            break;
          case 4: 
            TipManager.getInstance().showTip(null, "佣兵队列已满，不能再收编佣兵了！");
            break;
          case 5: 
            TipManager.getInstance().showTip(null, "道具不足");
          }
          in.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        // Unregistered after every reply, including failures and read errors, so each later
        // request registers a fresh handler.
        GameMain.engineBridge.handlers.remove(String.valueOf(45));
      }
    }
  }
  
  public class StatusButton
    extends FrameButton
  {
    public StatusButton() {}
    
    @Override
    public GameImage createIcon()
    {
      return loadImage("word_status.png", 7);
    }
    
    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      // The status, pack and recharge buttons push their screens over this one without closing it,
      // so the offer is still shown when they are dismissed.
      ScreenManager.pushScreen(new RuneMenu(0));
    }
  }
  
  public class PackButton
    extends FrameButton
  {
    public PackButton() {}
    
    @Override
    public GameImage createIcon()
    {
      return loadImage("word_pack.png", 7);
    }
    
    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      ScreenManager.pushScreen(new FunctionBarPanel());
    }
  }
  
  public class RechargeButton
    extends FrameButton
  {
    public RechargeButton() {}
    
    @Override
    public GameImage createIcon()
    {
      return loadImage("word_recharge.png", 7);
    }
    
    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      ScreenManager.pushScreen(new PurchaseScreen(0));
    }
  }
  
  public class HirePriceLabel
    extends Widget
  {
    public GameImage priceWord;
    public GameImage currencyIcon;
    public SymbolDisplay priceText;
    
    public HirePriceLabel(int price)
    {
      this.priceWord = loadImage("word_hireprice.png", 7);
      if (HireScreen.this.hireData.soldier.selected) {
        this.currencyIcon = loadImage("icon_gem.png", 6);
      } else {
        this.currencyIcon = loadImage("icon_money.png", 6);
      }
      this.priceText = new SymbolDisplay(String.valueOf(price));
      // Width is the word image, a 16 px gap, the currency icon, a 4 px gap and the price digits;
      // for example 80 + 16 + 24 + 4 + 40 gives 164. The height is fixed at 24 and the current
      // position and anchor are kept.
      int width = this.priceWord.width + 16 + this.currencyIcon.width + 4 + this.priceText.width3;
      setBounds(posX, posY, width, 24, anchor);
    }
    
    @Override
    public void onLoaded()
    {
      if (this.priceText != null) {
        this.priceText.onLoaded();
      }
    }
    
    @Override
    public void paint(BitmapGraphics g)
    {
      // The word is drawn at the left edge and the digits at the right edge. The icon goes 4 px
      // left of the digits, so the 16 px counted in the width ends up between the word and the
      // icon.
      g.drawImageAnchored(this.priceWord, getLeft(), getMiddleY(), 6);
      this.priceText.position(getRight(), getMiddleY(), 10);
      this.priceText.paint(g);
      g.drawImageAnchored(this.currencyIcon, this.priceText.getLeft() - 4, getMiddleY(), 10);
    }
  }
  
  public class HireData
  {
    public int price;
    public byte count;
    public byte capacity;
    public byte used;
    public byte limit;
    public PlayerStats soldier;
    
    public HireData(ByteArrayInputStream stream)
    {
      try
      {
        // Fields must be read in the server's order: int price, then the bytes count, capacity,
        // used and limit, then a boolean that is discarded, then the soldier's battle info.
        PrefixedDataInput in = new PrefixedDataInput(stream);
        this.price = in.readInt();
        this.count = in.readByte();
        this.capacity = in.readByte();
        this.used = in.readByte();
        this.limit = in.readByte();
        in.readBoolean();
        this.soldier = BattleSetupReply.parseBattleInfo(in);
        // True when the rank table has a non-empty title for the soldier's maxHp; elsewhere it
        // selects gem pricing, the gem icon and the extra dialog text.
        this.soldier.selected = (!RankInfo.getInstance().getTitle(this.soldier.maxHp).equals(""));
        in.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public class SoulButton
    extends ActionButton
  {
    public TransformedImageItem soulIcon;
    
    public SoulButton()
    {
      this.soulIcon = new TransformedImageItem(loadImage("btn_soul.png", 5));
      // The button's bounds match the transformed icon's size, so hits match what is drawn.
      setBounds(posX, posY, this.soulIcon.width3, this.soulIcon.height3, anchor);
    }
    
    @Override
    public void action()
    {
      // The menu's stats supply maxHp as the dialog's id and label as its name.
      PlayerStats stats = HireScreen.this.menu.screen;
      ScreenManager.pushScreen(new SoulConfirmDialog(stats.maxHp, stats.label));
    }
    
    @Override
    public void paint(BitmapGraphics g)
    {
      // While pressed, the icon shifts 1 px right and down.
      if (this.pressed) {
        this.soulIcon.position(getMiddleX() + 1, getMiddleY() + 1, 3);
      } else {
        this.soulIcon.position(getMiddleX(), getMiddleY(), 3);
      }
      this.soulIcon.paint(g);
    }
    
    public class SoulReply
      implements NetReply
    {
      public SoulReply() {}
      
      @Override
      public String getKey()
      {
        return String.valueOf(96);
      }
      
      @Override
      public void readData(ByteArrayInputStream stream)
      {
        try
        {
          DataInputStream in = new PrefixedDataInput(stream);
          // The first byte is skipped; the second is the result code.
          in.readByte();
          switch (in.readByte())
          {
          case 0: 
            // Only a status of 0 carries a reward: a prop type byte, a prop id read unsigned (a
            // byte of -1 becomes 255) and an amount; any other status reads nothing more and
            // leaves the screen open.
            byte status = in.readByte();
            if (status == 0)
            {
              byte propType = in.readByte();
              int propId = in.readByte() & 0xFF;
              // The count is read as a full int.
              int amount = in.readInt();
              Unit reward = PropTable.getInstance().getPropInfo(propType, propId);
              // The amount is stored in the prop info's xpValue before the reward is shown.
              reward.xpValue = amount;
              HireScreen.close(HireScreen.this);
              TipManager.getInstance().showReward(reward);
            }
            break;
          case 7: 
            TipManager.getInstance().showTip(null, "特权权限不足，无法使用该功能");
            break;
          case 8: 
            TipManager.getInstance().showTip(null, "该佣兵不可执行此项操作");
            break;
          case 9: 
            // Code 9 closes the hire screen as well, while codes 7 and 8 leave it open.
            HireScreen.close(HireScreen.this);
            TipManager.getInstance().showTip(null, "很遗憾，转化失败，祝您下次好运！");
            break;
          default: 
            TipManager.getInstance().showTip(null, "操作失败");
          }
          in.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Runs after every reply, including one that throws while reading.
        UiHelper.closeLoading();
      }
    }
    
    public class SoulConfirmDialog
      extends PanelScreen
    {
      public int soldierId;
      public String soldierName;
      
      public SoulConfirmDialog(int soldierId, String soldierName)
      {
        this.soldierId = soldierId;
        this.soldierName = soldierName;
        super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }
      
      @Override
      public void cancel()
      {
        ScreenManager.removeScreen(this);
      }
      
      @Override
      public void confirm()
      {
        try
        {
          UiHelper.showLoading();
          NetReply reply = new SoulReply();
          GameMain.engineBridge.handlers.put(reply.getKey(), reply);
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          DataOutputStream out = new PrefixedDataOutput(bytes);
          // The request body is the two bytes 1 and 0.
          out.writeByte(1);
          out.writeByte(0);
          try
          {
            byte[] data = bytes.toByteArray();
            GameMain.engineBridge.sendPacket((byte)96, data);
            bytes.close();
            out.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
            UiHelper.closeLoading();
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
          UiHelper.closeLoading();
        }
        // The dialog is removed even when building or sending the packet fails. The loading
        // indicator is then closed as well.
        ScreenManager.removeScreen(this);
      }
      
      @Override
      public String getMessage()
      {
        // The soldier name is followed by 之魂. When the rank table has a title for the id, a second
        // part follows a '$', with the title in its rank colour.
        StringBuffer text = TextUtil.concatToBuffer("是否将该佣兵转化为", "¤FFFF00");
        text.append(this.soldierName + "之魂");
        String title = RankInfo.getInstance().getTitle(this.soldierId);
        if (!title.equals("")) {
          text.append('$').append("该佣兵为").append("¤" + RankInfo.getInstance().getHexColor(this.soldierId)).append(title + "级").append("¤ffffff").append("佣兵，是否继续？");
        }
        return text.toString();
      }
    }
  }
}
