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
  public ActionButton soulButton;
  public EquipScene menu;
  public HireData hireData;
  /** True while the screen is up. */
  public boolean closed;
  
  public HireScreen(ByteArrayInputStream paramByteArrayInputStream)
  {
    this.hireData = new HireData(paramByteArrayInputStream);
    this.menu = new EquipScene(this.hireData.soldier, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    RichText localRichText = new RichText(UiHelper.font28Style3, "·伙伴加入");
    // 16777215 is 0xFFFFFF, which is white.
    localRichText.baseColor = 16777215;
    this.menu.sideButton = localRichText;
    this.menu.parseBattleInfo(new CancelButton());
    this.menu.parseBattleInfo(new ConfirmButton());
    this.menu.parseBattleInfo(new RechargeButton());
    this.menu.parseBattleInfo(new PackButton());
    this.menu.parseBattleInfo(new StatusButton());
    int i = this.hireData.price;
    if (i > 0) {
      // There is no price label for a free hire.
      this.menu.bottomLeftWidget = new HirePriceLabel(i);
    }
    byte b = BattleScene.gameData.level;
    // The soul button appears only above level 2, never at level 99, and only for a soldier that
    // RankInfo gives no title.
    if ((b > 2) && (b != 99) && (!RankInfo.getInstance().hasTitle(this.hireData.soldier.maxHp))) {
      this.soulButton = new SoulButton();
    }
    // closed stays true while the screen is shown; close() is the normal way to reset it.
    this.closed = true;
  }
  
  @Override
  public void onPaint(BitmapGraphics paramBitmapGraphics)
  {
    UiHelper.drawDimBackground(paramBitmapGraphics);
    this.menu.paint(paramBitmapGraphics);
    if (this.soulButton != null)
    {
      // The button's position is recomputed every frame from the menu's corner, so it follows the
      // menu.
      this.soulButton.position(this.menu.getLeft() + 280, this.menu.getTop() + 136, 33);
      this.soulButton.paint(paramBitmapGraphics);
    }
  }
  
  @Override
  public void sortBuckets()
  {
    this.menu.onLoaded();
  }
  
  @Override
  public void onPointerPressed(int paramInt1, int paramInt2)
  {
    // The soul button takes a press first. The menu sees the press only when the button was
    // missed.
    if ((this.soulButton != null) && (this.soulButton.collideWish(paramInt1, paramInt2))) {
      this.soulButton.push(true);
    } else if (this.menu.collideWish(paramInt1, paramInt2)) {
      this.menu.pointerPressed(paramInt1, paramInt2);
    }
  }
  
  @Override
  public void onPointerDragged(int paramInt1, int paramInt2)
  {
    this.menu.pointerDragged(paramInt1, paramInt2);
  }
  
  @Override
  public void onPointerReleased(int paramInt1, int paramInt2)
  {
    if ((this.soulButton != null) && (this.soulButton.collideWish(paramInt1, paramInt2)))
    {
      this.soulButton.action();
      this.soulButton.push(false);
    }
    // The menu gets every release, even one that fired the soul button, so its own press state can
    // clear.
    this.menu.pointerReleased(paramInt1, paramInt2);
  }
  
  public static void close(HireScreen paramHireScreen)
  {
    // closed is cleared before removal. The free-hire path repeats the same two steps inline.
    paramHireScreen.closed = false;
    ScreenManager.removeScreen(paramHireScreen);
  }
  
  public class CancelButton
    extends FrameButton
  {
    public CancelButton() {}
    
    @Override
    public GameImage onUpdate()
    {
      return loadImage("word_cancel.png", 7);
    }
    
    @Override
    public void action()
    {
      SoundEffects.play((byte)3, 1);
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
      public void closeIcon()
      {
        ScreenManager.removeScreen(this);
      }
      
      @Override
      public void okIcon()
      {
        // The dialog goes first. If sendCommand throws, HireScreen.close is skipped and the hire
        // screen stays open.
        ScreenManager.removeScreen(this);
        try
        {
          GameMain.engineBridge.sendCommand((byte)48);
          HireScreen.close(HireScreen.this);
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
      
      @Override
      public String getTitleY()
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
    public GameImage onUpdate()
    {
      return loadImage("word_confirm.png", 7);
    }
    
    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      // used must be below limit; otherwise the request is never sent.
      if (HireScreen.this.hireData.used < HireScreen.this.hireData.limit)
      {
        // A paid hire asks first. Its screen is closed by HireReply on status 0.
        if (HireScreen.this.hireData.price > 0) {
          ScreenManager.pushScreen(new ConfirmDialog(HireScreen.this.hireData));
        } else {
          // A free hire skips the dialog, and the screen is removed before the request is sent. If
          // sending throws, the screen is already gone.
          HireScreen.this.closed = false;
          ScreenManager.removeScreen(HireScreen.this);
          try
          {
            UiHelper.showLoading();
            NetReply localNetReply = new HireReply();
            // The handler is registered under "45" before the request goes out, so the reply
            // always finds it.
            GameMain.engineBridge.handlers.put(localNetReply.getKey(), localNetReply);
            GameMain.engineBridge.sendByteValue((byte)45, (byte)0);
          }
          catch (Exception localException2)
          {
            localException2.printStackTrace();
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
      
      public ConfirmDialog(HireScreen.HireData paramHireData)
      {
        this.hire = paramHireData;
        // The recruit-order checkbox exists only for ids that UiHelper.isSpecialId accepts. Paint
        // and input check for null.
        if (UiHelper.isSpecialId(this.hire.soldier.maxHp))
        {
          this.checkBox = new HitArea(32, 32);
          this.label = new RichText(UiHelper.font16Plain, "使用招募令");
          // 16776960 is 0xFFFF00, which is yellow.
          this.label.baseColor = 16776960;
        }
        super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }
      
      @Override
      public void onPaint(BitmapGraphics paramBitmapGraphics)
      {
        super.onPaint(paramBitmapGraphics);
        if (this.checkBox != null)
        {
          this.checkBox.position(this.panel.getRight() - 168, this.panel.getBottom() - 36, 6);
          this.checkBox.paint(paramBitmapGraphics);
          this.label.position(this.checkBox.getRight() + 16, this.checkBox.getMiddleY(), 6);
          this.label.paint(paramBitmapGraphics);
        }
      }
      
      @Override
      public void onPointerPressed(int paramInt1, int paramInt2)
      {
        super.onPointerPressed(paramInt1, paramInt2);
        if ((this.checkBox != null) && (this.checkBox.collideWish(paramInt1, paramInt2))) {
          this.checkBox.pressed = true;
        }
      }
      
      @Override
      public void onPointerReleased(int paramInt1, int paramInt2)
      {
        if (this.panel != null) {
          this.panel.pointerReleased(paramInt1, paramInt2);
        }
        if (this.checkBox != null)
        {
          if ((this.checkBox.pressed) && (this.checkBox.collideWish(paramInt1, paramInt2))) {
            this.checkBox.checked = (!this.checkBox.checked);
          }
          this.checkBox.pressed = false;
        }
      }
      
      @Override
      public void closeIcon()
      {
        ScreenManager.removeScreen(this);
      }
      
      @Override
      public void okIcon()
      {
        ScreenManager.removeScreen(this);
        try
        {
          UiHelper.showLoading();
          NetReply localNetReply = new HireReply();
          GameMain.engineBridge.handlers.put(localNetReply.getKey(), localNetReply);
          // The second byte is 1 only when the checkbox exists and is toggled on. Otherwise it is
          // 0, the same as the free path.
          GameMain.engineBridge.sendByteValue((byte)45, (byte)(((this.checkBox != null) && (this.checkBox.checked)) ? 1 : 0));
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
          UiHelper.closeLoading();
        }
      }
      
      @Override
      public String getTitleY()
      {
        // Text is built from "¤rrggbb" colour markers. For an untitled soldier at price 500, the
        // middle reads ¤ffd700500金币¤ffffff>雇佣 followed by the title colour and the name.
        StringBuffer localStringBuffer = TextUtil.concatToBuffer("¤ffffff", "消耗<");
        if (this.hire.soldier.selected) {
          localStringBuffer.append("¤6666cc").append(this.hire.price).append("宝石");
        } else {
          localStringBuffer.append("¤ffd700").append(this.hire.price).append("金币");
        }
        localStringBuffer.append("¤ffffff").append(">雇佣").append("¤" + RankInfo.getInstance().getHexColor(this.hire.soldier.maxHp));
        if (this.hire.soldier.selected) {
          localStringBuffer.append("『" + RankInfo.getInstance().getTitle(this.hire.soldier.maxHp) + "』");
        }
        localStringBuffer.append(this.hire.soldier.name).append("¤ffffff").append("，确定这样做吗？");
        // The recruit-order tip is added only for titled soldiers.
        if (this.hire.soldier.selected) {
          localStringBuffer.append('$').append("¤00C957").append("提示：首领级及以上佣兵可使用¤FFFF00招募令¤00C957招募哦！");
        }
        return localStringBuffer.toString();
      }
    }
    
    public class HireReply
      implements NetReply
    {
      public PlayerStats soldier;
      
      public HireReply()
      {
        // The soldier is captured when the request is made, so the reply handling uses that
        // record.
        this.soldier = HireScreen.this.hireData.soldier;
      }
      
      @Override
      public String getKey()
      {
        return String.valueOf(45);
      }
      
      @Override
      public void readData(ByteArrayInputStream paramByteArrayInputStream)
      {
        // The loading indicator is closed before parsing, so it also closes on a read error.
        // Status codes outside 0..5 show no tip.
        UiHelper.closeLoading();
        try
        {
          DataInputStream localDataInputStream = new PrefixedDataInput(paramByteArrayInputStream);
          switch (localDataInputStream.readByte())
          {
          case 0: 
            HireScreen.close(HireScreen.this);
            ChatMessage localChatMessage = new ChatMessage(64, "", "¤ffffff佣兵¤ffcc33" + this.soldier.name + "¤ffffff受到你强大气场的影响，决定追随你。");
            TeamHud.sharedBadge.addMessageIfText(localChatMessage);
            SceneController.touchOverlay.showEvent("mer.png", this.soldier.name, 6, 0, 0);
            // When the active list is already at capacity, the soldier goes to the reserve list.
            // Stats are not copied and no id packet is sent in that case.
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
              ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
              DataOutputStream localDataOutputStream = new PrefixedDataOutput(localByteArrayOutputStream);
              localDataOutputStream.writeInt(this.soldier.id);
              byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
              localByteArrayOutputStream.close();
              localDataOutputStream.close();
              // This runs only for an active-list hire: the new soldier's id is sent as a single
              // int.
              GameMain.engineBridge.sendPacket((byte)-103, arrayOfByte);
            }
            catch (Exception localException2)
            {
              localException2.printStackTrace();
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
          localDataInputStream.close();
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
        }
        // The handler is removed after every outcome, including an IOException, so a later reply
        // 45 needs a fresh registration.
        GameMain.engineBridge.handlers.remove(String.valueOf(45));
      }
    }
  }
  
  public class StatusButton
    extends FrameButton
  {
    public StatusButton() {}
    
    @Override
    public GameImage onUpdate()
    {
      return loadImage("word_status.png", 7);
    }
    
    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      ScreenManager.pushScreen(new RuneMenu(0));
    }
  }
  
  public class PackButton
    extends FrameButton
  {
    public PackButton() {}
    
    @Override
    public GameImage onUpdate()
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
    public GameImage onUpdate()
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
    
    public HirePriceLabel(int paramInt)
    {
      this.priceWord = loadImage("word_hireprice.png", 7);
      // Gems are shown for titled soldiers and gold for the rest, matching the confirm text.
      if (HireScreen.this.hireData.soldier.selected) {
        this.currencyIcon = loadImage("icon_gem.png", 6);
      } else {
        this.currencyIcon = loadImage("icon_money.png", 6);
      }
      this.priceText = new SymbolDisplay(String.valueOf(paramInt));
      // Width = word + 16 gap + icon + 4 gap + digits. For example, 80 + 16 + 24 + 4 + 40 = 164,
      // with the height fixed at 24.
      int i = this.priceWord.width + 16 + this.currencyIcon.width + 4 + this.priceText.width3;
      setBounds(posX, posY, i, 24, anchor);
    }
    
    @Override
    public void onLoaded()
    {
      if (this.priceText != null) {
        this.priceText.onLoaded();
      }
    }
    
    @Override
    public void paint(BitmapGraphics paramBitmapGraphics)
    {
      paramBitmapGraphics.drawImageAnchored(this.priceWord, getLeft(), getMiddleY(), 6);
      // The digits are right-aligned to the label's right edge. The icon sits 4 px left of them,
      // so the 16 px gap ends up between the word and the icon.
      this.priceText.position(getRight(), getMiddleY(), 10);
      this.priceText.paint(paramBitmapGraphics);
      paramBitmapGraphics.drawImageAnchored(this.currencyIcon, this.priceText.getLeft() - 4, getMiddleY(), 10);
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
    
    /**
     * Fields are read in wire order: int price, then the bytes count, capacity, used and limit,
     * one boolean that is read and dropped, then the soldier record. Any change to this order
     * misreads everything after it.
     */
    public HireData(ByteArrayInputStream paramByteArrayInputStream)
    {
      try
      {
        PrefixedDataInput localDataInputStream = new PrefixedDataInput(paramByteArrayInputStream);
        this.price = localDataInputStream.readInt();
        this.count = localDataInputStream.readByte();
        this.capacity = localDataInputStream.readByte();
        this.used = localDataInputStream.readByte();
        this.limit = localDataInputStream.readByte();
        localDataInputStream.readBoolean();
        this.soldier = BattleSetupReply.parseBattleInfo(localDataInputStream);
        // selected is true when RankInfo has a title for this soldier. It then decides between
        // gems and gold in the price label and in the confirm text.
        this.soldier.selected = (!RankInfo.getInstance().getTitle(this.soldier.maxHp).equals(""));
        localDataInputStream.close();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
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
      setBounds(posX, posY, this.soulIcon.width3, this.soulIcon.height3, anchor);
    }
    
    @Override
    public void action()
    {
      PlayerStats localPlayerStats = HireScreen.this.menu.screen;
      // The id and name come from the menu's current PlayerStats, not from hireData.
      ScreenManager.pushScreen(new SoulConfirmDialog(localPlayerStats.maxHp, localPlayerStats.label));
    }
    
    @Override
    public void paint(BitmapGraphics paramBitmapGraphics)
    {
      // While pressed, the icon shifts 1 px down and right as press feedback.
      if (this.pressed) {
        this.soulIcon.position(getMiddleX() + 1, getMiddleY() + 1, 3);
      } else {
        this.soulIcon.position(getMiddleX(), getMiddleY(), 3);
      }
      this.soulIcon.paint(paramBitmapGraphics);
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
      public void readData(ByteArrayInputStream paramByteArrayInputStream)
      {
        try
        {
          DataInputStream localDataInputStream = new PrefixedDataInput(paramByteArrayInputStream);
          // The leading byte is skipped. The status code is the second byte.
          localDataInputStream.readByte();
          switch (localDataInputStream.readByte())
          {
          // Reward fields follow only when the sub-status byte is 0. Otherwise nothing more is
          // read and the screen stays open.
          case 0: 
            byte b1 = localDataInputStream.readByte();
            if (b1 == 0)
            {
              byte b2 = localDataInputStream.readByte();
              // Masking makes the byte unsigned, so a byte of -1 gives id 255.
              int i = localDataInputStream.readByte() & 0xFF;
              // The count is read as a full int.
              int j = localDataInputStream.readInt();
              Unit localUnit = PropTable.getInstance().getPropInfo(b2, i);
              localUnit.xpValue = j;
              // The screen closes only on success or on status 9. Statuses 7, 8 and others leave
              // it open for another try.
              HireScreen.close(HireScreen.this);
              TipManager.getInstance().showReward(localUnit);
            }
            break;
          case 7: 
            TipManager.getInstance().showTip(null, "特权权限不足，无法使用该功能");
            break;
          case 8: 
            TipManager.getInstance().showTip(null, "该佣兵不可执行此项操作");
            break;
          case 9: 
            HireScreen.close(HireScreen.this);
            TipManager.getInstance().showTip(null, "很遗憾，转化失败，祝您下次好运！");
            break;
          default: 
            TipManager.getInstance().showTip(null, "操作失败");
          }
          localDataInputStream.close();
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
        // The loading indicator closes after any outcome, including a parse exception.
        UiHelper.closeLoading();
      }
    }
    
    public class SoulConfirmDialog
      extends PanelScreen
    {
      public int soldierId;
      public String soldierName;
      
      public SoulConfirmDialog(int paramInt, String paramString)
      {
        this.soldierId = paramInt;
        this.soldierName = paramString;
        super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }
      
      @Override
      public void closeIcon()
      {
        ScreenManager.removeScreen(this);
      }
      
      @Override
      public void okIcon()
      {
        try
        {
          UiHelper.showLoading();
          NetReply localNetReply = new SoulReply();
          // The reply handler is registered before the packet is sent. The payload is the two
          // bytes 1 and 0.
          GameMain.engineBridge.handlers.put(localNetReply.getKey(), localNetReply);
          ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
          DataOutputStream localDataOutputStream = new PrefixedDataOutput(localByteArrayOutputStream);
          localDataOutputStream.writeByte(1);
          localDataOutputStream.writeByte(0);
          try
          {
            byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
            GameMain.engineBridge.sendPacket((byte)96, arrayOfByte);
            localByteArrayOutputStream.close();
            localDataOutputStream.close();
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
            UiHelper.closeLoading();
          }
        }
        catch (IOException localIOException2)
        {
          localIOException2.printStackTrace();
          UiHelper.closeLoading();
        }
        // The dialog is removed even when building or sending the packet fails. The loading
        // indicator is then closed as well.
        ScreenManager.removeScreen(this);
      }
      
      @Override
      public String getTitleY()
      {
        StringBuffer localStringBuffer = TextUtil.concatToBuffer("是否将该佣兵转化为", "¤FFFF00");
        localStringBuffer.append(this.soldierName + "之魂");
        String str = RankInfo.getInstance().getTitle(this.soldierId);
        // The rank warning line appears only when RankInfo has a title for this id.
        if (!str.equals("")) {
          localStringBuffer.append('$').append("该佣兵为").append("¤" + RankInfo.getInstance().getHexColor(this.soldierId)).append(str + "级").append("¤ffffff").append("佣兵，是否继续？");
        }
        return localStringBuffer.toString();
      }
    }
  }
}
