/*
 * Draws one character card: a frame, a role tag, an animated avatar, nine attribute rows at fixed
 * offsets and a centred row of action buttons along the bottom. initViews runs from both
 * constructors and leaves an empty card whose only button is create. setRoleData then fills the
 * rows from a CharacterInfo and replaces the buttons: unlock when the role is online, otherwise
 * start and delete. The create, delete and unlock buttons only play a sound and call listener
 * fields that the owner sets. Start sends the role name as packet 12; its reply handler stores the
 * role code, answers with the screen size as packet 70, and unregisters itself. A press marks the
 * first button under the pointer, and a release fires a button only if it is both pressed and
 * under the pointer.
 */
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
    
    public RoleSprite roleSprite;
    
    /**
     * Draw order matters. The body comes first, then the sprite is centred in it, and the shadow
     * is placed 2 px above the sprite's bottom and drawn before the sprite so that it sits beneath
     * it. movement() runs once per paint, so the animation advances with each paint call.
     */
    public void paint(BitmapGraphics g) {
      this.body.position(getMiddleX(), getMiddleY(), 3);
      this.body.paint(g);
      this.roleSprite.position(this.body.getMiddleX(), this.body.getMiddleY(), 3);
      this.shadow.position(this.roleSprite.getMiddleX(), this.roleSprite.getBottom() - 2, 3);
      this.shadow.paint(g);
      this.roleSprite.paint(g);
      this.roleSprite.movement();
      if (this.extraView != null) {
        this.extraView.position(this.body.getLeft() - 24, getBottom(), 36);
        this.extraView.paint(g);
      } 
    }
    
    public AvatarView() {
      this.shadow = new TransformedImageItem(loadImage("shadow.png", 5));
      this.roleSprite = new RoleSprite(0, 0, 0);
      // The avatar's bounds equal the body image's size.
      setBounds(this.posX, this.posY, this.body.width3, this.body.height3, this.anchor);
    }
  }
  
  public void setRoleData(CharacterInfo info) {
    this.roleData = info;
    // The sprite is rebuilt from appearance entries 1 and 2, and the extra view is built from rank
    // minus one.
    this.avatar.roleSprite = new RoleSprite(info.appearance[1], info.appearance[2], 0);
    this.avatar.extraView = new WordEffect(info.rank - 1);
    // With negative money, row 7 is replaced by the two-image form with an sl.png icon, and the
    // value is shown without its sign. For example, -50 is shown as "50".
    if (info.money < 0) {
      this.attributeRows[7] = new AttributeRow(loadImage("sl.png", 36), loadImage("line2.png", 36));
    } 
    this.attributeRows[0].setValue(info.name);
    this.attributeRows[1].setValue(String.valueOf(info.level));
    this.attributeRows[2].setValue(String.valueOf(info.experience));
    this.attributeRows[3].setValue(ResourceHelper.getProfessionName(info.profession));
    this.attributeRows[4].setValue(ResourceHelper.getZodiacName(info.camp));
    this.attributeRows[5].setValue(info.guildName);
    this.attributeRows[6].setValue(String.valueOf(info.gold));
    this.attributeRows[7].setValue(String.valueOf(Math.abs(info.money)));
    this.attributeRows[8].setValue(String.valueOf(info.coupon));
    // nameLabel is created only for a non-empty title. Its colour 65280 is 0x00FF00.
    if (info.title != null && !info.title.equals("")) {
      this.nameLabel = new RichText(UiHelper.titleFont, info.title);
      this.nameLabel.baseColor = 65280;
    } 
    // Clearing the buttons removes the create button added by initViews.
    this.buttons.removeAllElements();
    if (info.online) {
      // lockIcon is set only for an online role. paint draws the lock and the name label only when
      // both exist.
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
  
  public void paint(BitmapGraphics g) {
    this.frameView.position(getMiddleX(), getMiddleY(), 3);
    this.frameView.paint(g);
    this.roleTagView.position(this.frameView.getLeft() + 28, this.frameView.getTop() + 48, 20);
    // The clip is narrowed to the role tag's left edge and its width minus 12 px, across the full
    // screen height, so the tag's last 12 px are cut off.
    g.setClip(this.roleTagView.getLeft(), 0, this.roleTagView.width3 - 12, GameCanvas.screenHeight);
    this.roleTagView.paint(g);
    UiHelper.fillScreen(g);
    this.avatar.position(this.frameView.getLeft() + 50, this.frameView.getTop() + 104, 20);
    this.avatar.paint(g);
    byte i = 0;
    while (true) {
      if (i < this.attributeRows.length) {
        // Row i is placed at the frame's top-left corner plus slotOffsets[i], so the nine rows
        // line up with the nine offset pairs.
        this.attributeRows[i].position(this.frameView.getLeft() + this.slotOffsets[i][0], this.frameView.getTop() + this.slotOffsets[i][1], 20);
        this.attributeRows[i].paint(g);
        i++;
        continue;
      } 
      if (this.lockIcon != null && this.nameLabel != null) {
        this.nameLabel.position(this.frameView.getRight() - 24, this.roleTagView.getMiddleY() + 2, 10);
        this.nameLabel.paint(g);
        this.lockIcon.position(this.nameLabel.getLeft() - 16, this.nameLabel.getMiddleY(), 10);
        this.lockIcon.paint(g);
      } 
      i = 0;
      while (i < this.buttons.size()) {
        ActionButton actionButton = (ActionButton)this.buttons.elementAt(i);
        // Each button gets a 160 px slot, centred as a group 4 px left of the frame's middle, and
        // +80 moves to the slot's centre. With two buttons and a middle of 300, they land at 216
        // and 376.
        actionButton.position(this.frameView.getMiddleX() - 4 - (this.buttons.size() * 160 >> 1) + 80 + i * 160, this.frameView.getBottom() - 32, 33);
        actionButton.paint(g);
        i++;
      } 
      return;
    } 
  }
  
  public void pointerPressed(int x, int y) {
    // Only the first button that contains the point is pressed, even if buttons overlap.
    for (byte i = 0; i < this.buttons.size(); i++) {
      ActionButton actionButton = (ActionButton)this.buttons.elementAt(i);
      if (actionButton.contains(x, y)) {
        actionButton.push(true);
        break;
      } 
    } 
  }
  
  public void pointerReleased(int x, int y) {
    for (byte i = 0; i < this.buttons.size(); i++) {
      ActionButton actionButton = (ActionButton)this.buttons.elementAt(i);
      // Every button is unpressed on release, whether or not it fired, so a drag off a button
      // cancels it.
      if (actionButton.pressed && actionButton.contains(x, y))
        actionButton.action(); 
      actionButton.push(false);
    } 
  }
  
  /**
   * This constructor takes an explicit size; the no-argument one below sizes the card to the frame
   * image.
   */
  public RoleCard(int width, int height) {
    initViews();
    setBounds(this.posX, this.posY, width, height, this.anchor);
  }
  
  public RoleCard() {
    initViews();
    setBounds(this.posX, this.posY, this.frameView.width3, this.frameView.height3, this.anchor);
  }
  
  public class AttributeRow extends Widget {
    public TransformedImageItem iconView;
    
    public TransformedImageItem lineView;
    
    public RichText valueLabel;
    
    public boolean valueRightAligned;
    
    public void setValue(String value) {
      this.valueLabel = new RichText(UiHelper.font20Plain, value);
      this.valueLabel.baseColor = 16777215;
    }
    
    public void paint(BitmapGraphics g) {
      this.iconView.position(getLeft(), getBottom() - 2, 36);
      this.iconView.paint(g);
      this.lineView.position(getRight(), getBottom(), 38 + 2);
      this.lineView.paint(g);
      if (this.valueLabel != null) {
        // Going by the placements, a true value puts the label 24 px right of the icon, starting
        // there. False right-aligns it 8 px inside the line's right edge.
        if (this.valueRightAligned) {
          this.valueLabel.position(this.iconView.getRight() + 24, this.iconView.getMiddleY(), 6);
        } else {
          this.valueLabel.position(this.lineView.getRight() - 8, this.iconView.getMiddleY(), 10);
        } 
        this.valueLabel.paint(g);
      } 
    }
    
    public AttributeRow(GameImage icon) {
      // The one-image form always uses line2.png as the underline and leaves the value
      // right-aligned against it.
      this.iconView = new TransformedImageItem(icon, 0, 0, 20);
      this.lineView = new TransformedImageItem(loadImage("line2.png", 36));
      setBounds(this.posX, this.posY, this.iconView.width3 + this.lineView.width3 + 4, 32, this.anchor);
    }
    
    public AttributeRow(GameImage icon, GameImage line) {
      this.iconView = new TransformedImageItem(icon, 0, 0, 20);
      this.lineView = new TransformedImageItem(line, 0, 0, 20);
      // The two-image form is used by the name, level, next and swapped money rows, and it places
      // values next to the icon.
      this.valueRightAligned = true;
      setBounds(this.posX, this.posY, this.iconView.width3 + line.width + 4, 32, this.anchor);
    }
  }
  
  public class CreateButton extends IconButton {
    public GameImage createIcon() {
      return loadImage("create.png", 36);
    }
    
    public void action() {
      SoundEffects.play((byte)4, 1);
      if (RoleCard.this.createListener != null)
        RoleCard.this.createListener.action(); 
    }
  }
  
  public class DeleteButton extends IconButton {
    public GameImage createIcon() {
      return loadImage("delete.png", 36);
    }
    
    public void action() {
      SoundEffects.play((byte)4, 1);
      if (RoleCard.this.deleteListener != null)
        RoleCard.this.deleteListener.action(); 
    }
  }
  
  public class StartButton extends IconButton {
    public GameImage createIcon() {
      return loadImage("start.png", 36);
    }
    
    public void action() {
      SoundEffects.play((byte)4, 1);
      // The shared status handler is created and its reply registered only on the first start from
      // any card.
      if (BattleScene.statusHandler == null) {
        BattleScene.statusHandler = new PlayerStatusHandler();
        BattleScene.statusHandler.registerReply();
      } 
      Log.i("moveber", "start");
      new RoleCreateScreen().mapData = RoleCard.this.roleData.equipment;
      try {
        // The loading indicator shown here is closed by StartReply when the reply arrives.
        UiHelper.showLoading();
        // Register the handler for the reply before the request goes out
        NetReply netReply = new StartReply();
        GameMain.engineBridge.handlers.put(netReply.getKey(), netReply);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
        // The request body is only the role name in writeUTF form, sent below as packet type 12.
        dataOutputStream.writeUTF(RoleCard.this.roleData.name);
        byte[] payload = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        dataOutputStream.close();
        GameMain.engineBridge.sendPacket((byte)12, payload);
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
    }
    
    public class StartReply implements NetReply {
      public String getKey() {
        // The key "12" matches the request's packet type, which is how the reply finds this
        // handler in engineBridge.handlers.
        return String.valueOf(12);
      }
      
      public void readData(ByteArrayInputStream stream) {
        // Loading is closed before parsing, so it closes even if the read fails.
        UiHelper.closeLoading();
        try {
          DataInputStream dataInputStream = new PrefixedDataInput(stream);
          RoleCard.this.roleData.equipment.roleCode = dataInputStream.readInt();
          dataInputStream.close();
          ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
          DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
          // The reply to the server is the screen width and height as two shorts, sent as packet
          // type 70.
          dataOutputStream.writeShort(GameCanvas.screenWidth);
          dataOutputStream.writeShort(GameCanvas.screenHeight);
          byte[] payload = byteArrayOutputStream.toByteArray();
          byteArrayOutputStream.close();
          dataOutputStream.close();
          GameMain.engineBridge.sendPacket((byte)70, payload);
        } catch (Exception exception) {
          exception.printStackTrace();
        } 
        // The handler is removed outside the try block, so it is unregistered even when parsing or
        // sending throws.
        GameMain.engineBridge.handlers.remove(String.valueOf(12));
      }
    }
  }
  
  public class UnlockButton extends IconButton {
    public GameImage createIcon() {
      return loadImage("unlock.png", 36);
    }
    
    public void action() {
      SoundEffects.play((byte)4, 1);
      if (RoleCard.this.unlockListener != null)
        RoleCard.this.unlockListener.action(); 
    }
  }
}
