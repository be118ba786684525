package game.role.create;

import HD.connect.EventConnect;

import app.game.RoleSprite;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;

import app.lobby.RoleCreateScreen;

import app.loading.GameMain;

import app.prop.ui.IconButton;

import app.resources.ResourceHelper;

import app.sprite2.PlayerStatusHandler;

import battle2.BattleScene;

import game.effect.WordEffect;

import game.sound.SoundEffects;

import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;

import model.character.CharacterInfo;

import netPack.NetReply;

import game.GameCanvas;

import ui.button.ActionButton;

import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import ui.tiles.TiledBox;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Character card with frame, avatar, nine attribute rows and a bottom button row. Until
 * setRoleData runs it holds only a create button.
 */
public class RoleCard extends Widget {
  public TransformedImageItem frameView;
  
  public TransformedImageItem roleTagView;
  
  public TransformedImageItem lockIcon;
  
  public RichText nameLabel;
  
  public AvatarView avatar;
  
  public AttributeRow[] attributeRows;
  
  public Vector buttons;
  
  public EventConnect unlockListener;
  
  public EventConnect createListener;
  
  public EventConnect deleteListener;
  
  public CharacterInfo roleData;
  
  // Positions of the attribute rows relative to the frame's top-left corner
  public final int[][] slotOffsets = {{160, 104}, {160, 138}, {160, 172}, {50, 224}, {50, 258}, {50, 292}, {228, 224},
      {228, 258}, {228, 292}};
  
  public class AvatarView extends Widget {
    public TransformedImageItem body = new TransformedImageItem(new TiledBox(ImageCache.acquireImage("r.png", 5), 89, 112).image);
    
    public TransformedImageItem shadow;
    
    public WordEffect extraView;
    
    public RoleSprite position;
    
    /**
     * The shadow is painted before the sprite, so the sprite covers it. movement() is called once
     * per paint, so the sprite only updates while the card is painted.
     */
    public void paint(BitmapGraphics param1BitmapGraphics) {
      this.body.position(getMiddleX(), getMiddleY(), 3);
      this.body.paint(param1BitmapGraphics);
      this.position.position(this.body.getMiddleX(), this.body.getMiddleY(), 3);
      this.shadow.position(this.position.getMiddleX(), this.position.getBottom() - 2, 3);
      this.shadow.paint(param1BitmapGraphics);
      this.position.paint(param1BitmapGraphics);
      this.position.movement();
      if (this.extraView != null) {
        this.extraView.position(this.body.getLeft() - 24, getBottom(), 36);
        this.extraView.paint(param1BitmapGraphics);
      } 
    }
    
    /**
     * The body field initializer has already run here, so its image size sets the avatar bounds.
     * The placeholder sprite is replaced by setRoleData.
     */
    public AvatarView() {
      this.shadow = new TransformedImageItem(loadImage("shadow.png", 5));
      this.position = new RoleSprite(0, 0, 0);
      int j = this.posX, i = this.posY;
      TransformedImageItem bodyItem = this.body;
      setBounds(j, i, bodyItem.width3, bodyItem.height3, this.anchor);
    }
  }
  
  /**
   * Needs appearance to hold at least three entries, since indices 1 and 2 are read. lockIcon and
   * nameLabel are only set here and never cleared, so values from an earlier call stay.
   */
  public void setRoleData(CharacterInfo paramCharacterInfo) {
    this.roleData = paramCharacterInfo;
    this.avatar.position = new RoleSprite(paramCharacterInfo.appearance[1], paramCharacterInfo.appearance[2], 0);
    this.avatar.extraView = new WordEffect(paramCharacterInfo.rank - 1);
    // Negative money swaps row 7 for a two-image row. A later call does not undo the swap, and the
    // row always shows the absolute value.
    if (paramCharacterInfo.money < 0) {
      this.attributeRows[7] = new AttributeRow(loadImage("sl.png", 36), loadImage("line2.png", 36));
    } 
    this.attributeRows[0].setValue(paramCharacterInfo.name);
    this.attributeRows[1].setValue(String.valueOf(paramCharacterInfo.level));
    this.attributeRows[2].setValue(String.valueOf(paramCharacterInfo.experience));
    this.attributeRows[3].setValue(ResourceHelper.getProfessionName(paramCharacterInfo.profession));
    this.attributeRows[4].setValue(ResourceHelper.getZodiacName(paramCharacterInfo.camp));
    this.attributeRows[5].setValue(paramCharacterInfo.guildName);
    this.attributeRows[6].setValue(String.valueOf(paramCharacterInfo.gold));
    this.attributeRows[7].setValue(String.valueOf(Math.abs(paramCharacterInfo.money)));
    this.attributeRows[8].setValue(String.valueOf(paramCharacterInfo.coupon));
    if (paramCharacterInfo.title != null && !paramCharacterInfo.title.equals("")) {
      this.nameLabel = new RichText(UiHelper.titleFont, paramCharacterInfo.title);
      this.nameLabel.baseColor = 65280;
    } 
    // Drops the create button added by initViews. Online roles get only an unlock button; others
    // get start and delete.
    this.buttons.removeAllElements();
    if (paramCharacterInfo.online) {
      this.lockIcon = new TransformedImageItem(loadImage("lock.png", 5));
      this.buttons.addElement(new UnlockButton());
    } else {
      this.buttons.addElement(new StartButton());
      this.buttons.addElement(new DeleteButton());
    } 
  }
  
  public final void initViews() {
    this.frameView = new TransformedImageItem(loadImage("frame1.png", 36));
    this.roleTagView = new TransformedImageItem(loadImage("role_tag1.png", 36));
    this.buttons = new Vector();
    this.avatar = new AvatarView();
    // Row indices are fixed: setRoleData and slotOffsets both address rows 0 to 8 by position.
    this.attributeRows = new AttributeRow[9];
    this.attributeRows[0] = new AttributeRow(loadImage("name.png", 36), loadImage("line1.png", 36));
    this.attributeRows[1] = new AttributeRow(loadImage("level.png", 36), loadImage("line1.png", 36));
    this.attributeRows[2] = new AttributeRow(loadImage("next.png", 36), loadImage("line1.png", 36));
    this.attributeRows[3] = new AttributeRow(loadImage("profess2.png", 36));
    this.attributeRows[4] = new AttributeRow(loadImage("constellation2.png", 36));
    this.attributeRows[5] = new AttributeRow(loadImage("knighthood.png", 36));
    this.attributeRows[6] = new AttributeRow(loadImage("prestige.png", 36));
    this.attributeRows[7] = new AttributeRow(loadImage("xe.png", 36));
    this.attributeRows[8] = new AttributeRow(loadImage("active.png", 36));
    this.buttons.addElement(new CreateButton());
  }
  
  public void paint(BitmapGraphics paramBitmapGraphics) {
    this.frameView.position(getMiddleX(), getMiddleY(), 3);
    this.frameView.paint(paramBitmapGraphics);
    this.roleTagView.position(this.frameView.getLeft() + 28, this.frameView.getTop() + 48, 20);
    // The clip spans the full screen height but stops 12 pixels short of the tag's right edge.
    paramBitmapGraphics.setClip(this.roleTagView.getLeft(), 0, this.roleTagView.width3 - 12, GameCanvas.screenHeight);
    this.roleTagView.paint(paramBitmapGraphics);
    UiHelper.fillScreen(paramBitmapGraphics);
    this.avatar.position(this.frameView.getLeft() + 50, this.frameView.getTop() + 104, 20);
    this.avatar.paint(paramBitmapGraphics);
    byte b = 0;
    while (true) {
      if (b < this.attributeRows.length) {
        this.attributeRows[b].position(this.frameView.getLeft() + this.slotOffsets[b][0], this.frameView.getTop() + this.slotOffsets[b][1], 20);
        this.attributeRows[b].paint(paramBitmapGraphics);
        b++;
        continue;
      } 
      // Title and lock are drawn only when both exist, which takes an online role with a non-empty
      // title.
      if (this.lockIcon != null && this.nameLabel != null) {
        this.nameLabel.position(this.frameView.getRight() - 24, this.roleTagView.getMiddleY() + 2, 10);
        this.nameLabel.paint(paramBitmapGraphics);
        this.lockIcon.position(this.nameLabel.getLeft() - 16, this.nameLabel.getMiddleY(), 10);
        this.lockIcon.paint(paramBitmapGraphics);
      } 
      b = 0;
      while (b < this.buttons.size()) {
        ActionButton actionButton = (ActionButton)this.buttons.elementAt(b);
        // Buttons sit 160 pixels apart around the frame middle shifted 4 left. One button gets x =
        // midX - 4; two get midX - 84 and midX + 76.
        actionButton.position(this.frameView.getMiddleX() - 4 - (this.buttons.size() * 160 >> 1) + 80 + b * 160, this.frameView.getBottom() - 32, 33);
        actionButton.paint(paramBitmapGraphics);
        b++;
      } 
      return;
    } 
  }
  
  /**
   * Only the first button under the pointer is pressed.
   */
  public void pointerPressed(int paramInt1, int paramInt2) {
    for (byte b = 0; b < this.buttons.size(); b++) {
      ActionButton actionButton = (ActionButton)this.buttons.elementAt(b);
      if (actionButton.collideWish(paramInt1, paramInt2)) {
        actionButton.push(true);
        break;
      } 
    } 
  }
  
  /**
   * Every button is released wherever the pointer is, so a press dragged off a button ends without
   * firing. Action needs the button enabled and under the pointer at release.
   */
  public void pointerReleased(int paramInt1, int paramInt2) {
    for (byte b = 0; b < this.buttons.size(); b++) {
      ActionButton actionButton = (ActionButton)this.buttons.elementAt(b);
      if (actionButton.pressed && actionButton.collideWish(paramInt1, paramInt2))
        actionButton.action(); 
      actionButton.push(false);
    } 
  }
  
  public RoleCard(int paramInt1, int paramInt2) {
    initViews();
    setBounds(this.posX, this.posY, paramInt1, paramInt2, this.anchor);
  }
  
  /**
   * initViews must run first, because the bounds read the size of the frame image it creates.
   */
  public RoleCard() {
    initViews();
    setBounds(this.posX, this.posY, this.frameView.width3, this.frameView.height3, this.anchor);
  }
  
  /**
   * Two-image rows set valueRightAligned, which starts the value 24 pixels right of the icon.
   * One-image rows end the value 8 pixels inside the line's right end.
   */
  public class AttributeRow extends Widget {
    public TransformedImageItem iconView;
    
    public TransformedImageItem lineView;
    
    public RichText valueLabel;
    
    public boolean valueRightAligned;
    
    /**
     * Values are drawn white, 16777215 = 0xFFFFFF. The title label uses 65280 = 0x00FF00, green.
     */
    public void setValue(String param1String) {
      this.valueLabel = new RichText(UiHelper.font20Plain, param1String);
      this.valueLabel.baseColor = 16777215;
    }
    
    public void paint(BitmapGraphics param1BitmapGraphics) {
      this.iconView.position(getLeft(), getBottom() - 2, 36);
      this.iconView.paint(param1BitmapGraphics);
      this.lineView.position(getRight(), getBottom(), 38 + 2);
      this.lineView.paint(param1BitmapGraphics);
      if (this.valueLabel != null) {
        if (this.valueRightAligned) {
          this.valueLabel.position(this.iconView.getRight() + 24, this.iconView.getMiddleY(), 6);
        } else {
          this.valueLabel.position(this.lineView.getRight() - 8, this.iconView.getMiddleY(), 10);
        } 
        this.valueLabel.paint(param1BitmapGraphics);
      } 
    }
    
    public AttributeRow(GameImage param1GameImage) {
      this.iconView = new TransformedImageItem(param1GameImage, 0, 0, 20);
      this.lineView = new TransformedImageItem(loadImage("line2.png", 36));
      // Row height is fixed at 32; width is icon plus line plus a 4 pixel gap.
      setBounds(this.posX, this.posY, this.iconView.width3 + this.lineView.width3 + 4, 32, this.anchor);
    }
    
    public AttributeRow(GameImage param1GameImage1, GameImage param1GameImage2) {
      this.iconView = new TransformedImageItem(param1GameImage1, 0, 0, 20);
      this.lineView = new TransformedImageItem(param1GameImage2, 0, 0, 20);
      this.valueRightAligned = true;
      setBounds(this.posX, this.posY, this.iconView.width3 + param1GameImage2.width + 4, 32, this.anchor);
    }
  }
  
  public class CreateButton extends IconButton {
    public GameImage onUpdate() {
      return loadImage("create.png", 36);
    }
    
    public void action() {
      SoundEffects.play((byte)4, 1);
      if (RoleCard.this.createListener != null)
        RoleCard.this.createListener.action(); 
    }
  }
  
  public class DeleteButton extends IconButton {
    public GameImage onUpdate() {
      return loadImage("delete.png", 36);
    }
    
    public void action() {
      SoundEffects.play((byte)4, 1);
      if (RoleCard.this.deleteListener != null)
        RoleCard.this.deleteListener.action(); 
    }
  }
  
  public class StartButton extends IconButton {
    public GameImage onUpdate() {
      return loadImage("start.png", 36);
    }
    
    public void action() {
      SoundEffects.play((byte)4, 1);
      // The status handler is created and registered once, on the first start.
      if (BattleScene.statusHandler == null) {
        BattleScene.statusHandler = new PlayerStatusHandler();
        BattleScene.statusHandler.registerReply();
      } 
      Log.i("moveber", "start");
      new RoleCreateScreen().mapData = RoleCard.this.roleData.equipment;
      try {
        UiHelper.showLoading();
        // Register the handler for the reply before the request goes out
        NetReply netReply = new StartReply();
        GameMain.engineBridge.handlers.put(netReply.getKey(), netReply);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
        // The request body is just the role name in writeUTF form.
        dataOutputStream.writeUTF(RoleCard.this.roleData.name);
        byte[] arrayOfByte = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        dataOutputStream.close();
        GameMain.engineBridge.sendPacket((byte)12, arrayOfByte);
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
    }
    
    /**
     * Keyed by the request type "12", matching the packet sent by the start button.
     */
    public class StartReply implements NetReply {
      public String getKey() {
        return String.valueOf(12);
      }
      
      /**
       * The loading view closes before parsing, so it closes even when reading fails. The reply
       * carries one int for equipment.state, and answering it sends packet 70 with the screen
       * width and height as shorts.
       */
      public void readData(ByteArrayInputStream param2ByteArrayInputStream) {
        UiHelper.closeLoading();
        try {
          DataInputStream dataInputStream = new PrefixedDataInput(param2ByteArrayInputStream);
          RoleCard.this.roleData.equipment.roleCode = dataInputStream.readInt();
          dataInputStream.close();
          ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
          DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
          dataOutputStream.writeShort(GameCanvas.screenWidth);
          dataOutputStream.writeShort(GameCanvas.screenHeight);
          byte[] arrayOfByte = byteArrayOutputStream.toByteArray();
          byteArrayOutputStream.close();
          dataOutputStream.close();
          GameMain.engineBridge.sendPacket((byte)70, arrayOfByte);
        } catch (Exception exception) {
          exception.printStackTrace();
        } 
        // Removal sits outside the try, so the handler is dropped after one reply even when
        // parsing or sending throws.
        GameMain.engineBridge.handlers.remove(String.valueOf(12));
      }
    }
  }
  
  public class UnlockButton extends IconButton {
    public GameImage onUpdate() {
      return loadImage("unlock.png", 36);
    }
    
    public void action() {
      SoundEffects.play((byte)4, 1);
      if (RoleCard.this.unlockListener != null)
        RoleCard.this.unlockListener.action(); 
    }
  }
}
