package app.server.list;

import A.begin.module.BeginModule;

import app.lobby.MainScene;

import app.menu.HelpButton;
import app.menu.VolumeButton;

import app.resources.ModuleMover;

import app.graphics.BitmapGraphics;

import game.ui.RichText;
import game.ui.UiTextUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import app.data.SettingStore;

import app.account.GuardianshipPanel;

import app.io.PrefixedDataOutput;

import app.ui.serverlist.ServerItem;
import app.ui.serverlist.ServerList;

import app.ui.serverpanel.ServerPanel;

import session.RoomInfo;

import game.GameCanvas;

import ui.status.StatusBar;

/**
 * Server selection module: header panel on the left, server list 430 pixels to its right.
 */
public class ServerListModule implements BeginModule {
  public MainScene host;
  
  public BeginModule parent;
  
  public ServerPanel header;
  
  public ServerList serverList;
  
  public ModuleMover loadingModule;
  
  public long lastUpdate;
  
  public int listWidth;
  
  public int x;
  
  public int y;
  
  public int targetX;
  
  public int tempY;
  
  public boolean closing;
  
  // 1 = sliding in, 3 = closing
  public byte state;
  
  public void run() {
    // lastUpdate starts at 0, so the first run call refreshes at once. Later refreshes come at
    // most every five seconds.
    if (System.currentTimeMillis() - this.lastUpdate > 5000L) {
      this.lastUpdate = System.currentTimeMillis();
      Vector vector = MainScene.session.room.rooms;
      String str = SettingStore.getString("LAST_SERVER", 1);
      // Move the last used server to the top of the list
      if (str != null && !str.equals(""))
        for (byte b1 = 0; b1 < vector.size(); b1++) {
          RoomInfo roomInfo1 = (RoomInfo)vector.elementAt(b1);
          if (str.equals(roomInfo1.name)) {
            // This reorders the session's own vector, so the order holds across refreshes. Only
            // the first name match moves.
            vector.remove(roomInfo1);
            vector.insertElementAt(roomInfo1, 0);
            break;
          } 
        }  
      for (byte b = 0; b < vector.size(); b++) {
        RoomInfo roomInfo = (RoomInfo)vector.elementAt(b);
        // Rows match rooms by index. Rows beyond the room count are left in place.
        if (b < this.serverList.itemList.childCount()) {
          // Reuse the existing row
          ServerItem serverItem = (ServerItem)this.serverList.itemList.getChild(b);
          serverItem.serverName = roomInfo.name;
          serverItem.nameLabel = new RichText(serverItem.font, serverItem.serverName);
          serverItem.applyStatus(roomInfo.kind);
          String.valueOf(roomInfo.level);
          serverItem.load = roomInfo.level;
          if (serverItem.open = roomInfo.flag) {
            serverItem.closeText = "正常";
          } else {
            serverItem.closeText = "关闭";
          } 
          serverItem.ipAddress = roomInfo.mapFile;
          serverItem.areaName = roomInfo.label;
          serverItem.flag = roomInfo.kind;
        } else {
          // Append a new row below the existing ones
          ServerItem serverItem = new ServerItem(this.serverList.posX, this.serverList.itemList.childCount() * 85 + this.serverList.posY, this.host, this);
          serverItem.serverName = roomInfo.name;
          serverItem.nameLabel = new RichText(serverItem.font, serverItem.serverName);
          serverItem.applyStatus(roomInfo.kind);
          String.valueOf(roomInfo.level);
          serverItem.load = roomInfo.level;
          if (serverItem.open = roomInfo.flag) {
            serverItem.closeText = "正常";
          } else {
            serverItem.closeText = "关闭";
          } 
          serverItem.ipAddress = roomInfo.mapFile;
          serverItem.areaName = roomInfo.label;
          serverItem.flag = roomInfo.kind;
          this.serverList.itemList.addChild(serverItem);
        } 
      } 
      String str1 = MainScene.session.room.names;
      // The header is rebuilt only when its text changed.
      if (!this.header.label.text.equals(str1)) {
        this.header.list.removeAllChildren();
        this.header.label.setTextAndWidth(str1, this.header.list.width3);
        this.header.list.addChild(this.header.label);
      } 
      StatusBar.playerName = "已经连接登录服务器！";
      // Each refresh clears dataReady and sends packet 11 carrying the short 98 again.
      MainScene.dataReady = false;
      try {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
        dataOutputStream.writeShort(98);
        byte[] arrayOfByte = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        dataOutputStream.close();
        MainScene.session.net.sendPacket((byte)11, arrayOfByte);
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
    } 
    if (this.state == 1) {
      // Each step moves x toward targetX, and the parent shifts by the same delta so both slide
      // together. On arrival the parent is removed and the scene unpaused.
      int i = UiTextUtil.approachByShift(this.targetX, this.x, 2);
      if (this.parent != null)
        this.parent.moveX(i - this.x); 
      this.x = i;
      this.header.moveTo(this.x, this.y);
      this.serverList.moveTo(this.x + 430, this.y);
      if (this.x == this.targetX) {
        this.host.removeModule(this.parent);
        this.state = 0;
        MainScene.paused = false;
      } 
    } else if (this.state == 3 && this.loadingModule != null) {
      this.loadingModule.moveStep();
    } 
  }
  
  public void enter(BeginModule paramBeginModule) {
    this.parent = paramBeginModule;
    if (paramBeginModule != null) {
      // Starts right of the parent's right edge by a third of the screen width. With no parent, x
      // keeps its last value.
      int i = paramBeginModule.getX() + paramBeginModule.getWidth() + GameCanvas.screenWidth / 3;
      int j = this.tempY;
      this.x = i;
      this.y = j;
      this.header.moveTo(i, j);
      this.serverList.moveTo(i + 430, j);
    } 
    this.state = 1;
    MainScene.paused = true;
    this.host.modules.addElement(this);
    this.host.beginModule = this;
  }
  
  public void pointerPressed(int paramInt1, int paramInt2) {
    // Once exit sets closing, all pointer input is ignored.
    if (this.closing)
      return; 
    // Presses reach the item list only inside both the list and its item area.
    if (this.serverList.collideWish(paramInt1, paramInt2) && this.serverList.itemList.collideWish(paramInt1, paramInt2))
      this.serverList.itemList.pointerPressed(paramInt1, paramInt2); 
    if (this.header.list.collideWish(paramInt1, paramInt2))
      this.header.list.pointerPressed(paramInt1, paramInt2); 
  }
  
  public void pointerReleased(int paramInt1, int paramInt2) {
    if (this.closing)
      return; 
    this.serverList.pointerReleased(paramInt1, paramInt2);
    this.header.list.pointerReleased(paramInt1, paramInt2);
  }
  
  public void setSite(int paramInt1, int paramInt2) {
    this.x = paramInt1;
    this.y = paramInt2;
    this.header.moveTo(paramInt1, paramInt2);
    this.serverList.moveTo(paramInt1 + 430, paramInt2);
  }
  
  public void moveX(int paramInt) {
    this.x += paramInt;
    this.header.moveTo(this.x, this.y);
    this.serverList.moveTo(this.x + 430, this.y);
  }
  
  public int getWidth() {
    return this.listWidth;
  }
  
  public void pointerDragged(int paramInt1, int paramInt2) {
    if (this.closing)
      return; 
    if (this.serverList.collideWish(paramInt1, paramInt2))
      this.serverList.itemList.pointerDragged(paramInt1, paramInt2); 
    this.header.list.pointerDragged(paramInt1, paramInt2);
  }
  
  public void exit() {
    this.closing = true;
    // loadingModule is always created by the constructor. State 3 makes run step it toward the
    // screen's right edge.
    this.loadingModule.lastX = GameCanvas.screenWidth;
    this.state = (byte)3;
  }
  
  public int getX() {
    return this.x;
  }
  
  public void paint(BitmapGraphics paramBitmapGraphics) {
    this.header.paint(paramBitmapGraphics);
    if (this.serverList.visible)
      this.serverList.itemList.paint(paramBitmapGraphics); 
  }
  
  public ServerListModule(MainScene paramMainScene) {
    this.host = paramMainScene;
    // Centres a 920 pixel layout: a 1280 wide screen gives x = 180.
    this.x = this.targetX = GameCanvas.screenWidth - 920 >> 1;
    int i = MainScene.lowResolution ? 45 : 0;
    int j;
    // Center the panel vertically below the 88px top bar when there is room
    if ((j = (GameCanvas.screenHeight - 88 - i - 449) / 2) > 0) {
      this.y = this.tempY = 88 + j;
    } else {
      this.y = this.tempY = 88;
    } 
    this.header = new ServerPanel(this.x, this.y);
    this.serverList = new ServerList(this.x + 430, this.y, paramMainScene, this);
    // Width runs from the module's left edge to the list's right end.
    this.listWidth = this.serverList.startX + this.serverList.itemWidth - this.x;
    paramMainScene.itemList.items.removeAllElements();
    new GuardianshipPanel();
    // Top bar widgets sit 133 pixels apart counted from the right edge, 3 pixels down.
    paramMainScene.itemList.addItem(new GuardianshipPanel(), GameCanvas.screenWidth - 455, 3);
    paramMainScene.itemList.addItem(new HelpButton(), GameCanvas.screenWidth - 322, 3);
    paramMainScene.itemList.addItem(new VolumeButton(), GameCanvas.screenWidth - 189, 3);
    paramMainScene.itemList.update();
    StatusBar.playerName = "获取服务器信息...";
    this.loadingModule = new ModuleMover(paramMainScene, this);
  }
}
