/*
 * Runs the server-selection screen: a header panel, plus a list of server rows kept 430 px to its
 * right, which every position change moves together. run is called repeatedly. At most once per
 * 5000 ms it rebuilds the rows from the session's room vector, refreshes the header text and sends
 * a request packet; after that it advances whichever animation state is active. enter must be
 * called to place the module beside the previous module, register it with the host and start the
 * slide-in, which ends by removing that previous module and clearing MainScene.paused. exit sets
 * closing, which makes every pointer handler return at once, and passes movement to exitMover.
 */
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

public class ServerListModule implements BeginModule {
  public MainScene host;
  
  public BeginModule parent;
  
  public ServerPanel header;
  
  public ServerList serverList;
  
  public ModuleMover exitMover;
  
  public long lastUpdate;
  
  public int listWidth;
  
  public int x;
  
  public int y;
  
  public int targetX;
  
  public int homeY;
  
  public boolean closing;
  
  // 1 = sliding in, 3 = closing
  public byte state;
  
  public void run() {
    // lastUpdate starts at 0, so the first call refreshes at once; later refreshes need more than
    // 5000 ms since the last one.
    if (System.currentTimeMillis() - this.lastUpdate > 5000L) {
      this.lastUpdate = System.currentTimeMillis();
      Vector vector = MainScene.session.room.rooms;
      String lastServer = SettingStore.getString("LAST_SERVER", 1);
      // Move the last used server to the top of the list
      if (lastServer != null && !lastServer.equals(""))
        for (byte index = 0; index < vector.size(); index++) {
          RoomInfo room = (RoomInfo)vector.elementAt(index);
          if (lastServer.equals(room.name)) {
            // The match is taken out and reinserted at index 0 of the shared session vector
            // itself, so the new order persists. The loop breaks because the vector has just been
            // rearranged.
            vector.remove(room);
            vector.insertElementAt(room, 0);
            break;
          } 
        }  
      // Row i mirrors room i. When there are fewer rooms than rows, the extra rows are left as
      // they are.
      for (byte index = 0; index < vector.size(); index++) {
        RoomInfo roomInfo = (RoomInfo)vector.elementAt(index);
        if (index < this.serverList.itemList.childCount()) {
          // Reuse the existing row
          ServerItem serverItem = (ServerItem)this.serverList.itemList.getChild(index);
          serverItem.serverName = roomInfo.name;
          serverItem.nameLabel = new RichText(serverItem.font, serverItem.serverName);
          serverItem.applyStatus(roomInfo.kind);
          String.valueOf(roomInfo.level);
          serverItem.load = roomInfo.level;
          // The assignment stores the room flag in open, and that same value picks the status
          // text.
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
      String headerText = MainScene.session.room.names;
      // The header list is cleared and relaid out only when the text has changed, so an unchanged
      // name costs nothing per refresh.
      if (!this.header.label.text.equals(headerText)) {
        this.header.list.removeAllChildren();
        this.header.label.setTextAndWidth(headerText, this.header.list.width3);
        this.header.list.addChild(this.header.label);
      } 
      StatusBar.playerName = "已经连接登录服务器！";
      MainScene.dataReady = false;
      try {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The payload is a single short written through PrefixedDataOutput and sent as packet type
        // 11. Any failure is only printed. Because lastUpdate was already advanced, the request is
        // retried on the next 5 s refresh.
        DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
        dataOutputStream.writeShort(98);
        byte[] data = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        dataOutputStream.close();
        MainScene.session.net.sendPacket((byte)11, data);
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
    } 
    if (this.state == 1) {
      // The previous module is shifted by the same delta as this one, so the two slide as a unit.
      int nextX = UiTextUtil.approachByShift(this.targetX, this.x, 2);
      if (this.parent != null)
        this.parent.moveX(nextX - this.x); 
      this.x = nextX;
      this.header.moveTo(this.x, this.y);
      this.serverList.moveTo(this.x + 430, this.y);
      // On arrival the previous module is dropped from the host, state 0 stops all animation, and
      // the pause set by enter is lifted.
      if (this.x == this.targetX) {
        this.host.removeModule(this.parent);
        this.state = 0;
        MainScene.paused = false;
      } 
    } else if (this.state == 3 && this.exitMover != null) {
      this.exitMover.moveStep();
    } 
  }
  
  public void enter(BeginModule parent) {
    this.parent = parent;
    if (parent != null) {
      // The start point is right of the parent's right edge plus a third of the screen. For
      // example, a parent at x 0 with width 900 on a 1280-wide screen gives 1326, and run then
      // slides left to targetX.
      int startX = parent.getX() + parent.getWidth() + GameCanvas.screenWidth / 3;
      int startY = this.homeY;
      this.x = startX;
      this.y = startY;
      this.header.moveTo(startX, startY);
      this.serverList.moveTo(startX + 430, startY);
    } 
    this.state = 1;
    MainScene.paused = true;
    // The module is appended to the host's modules and also becomes its beginModule.
    this.host.modules.addElement(this);
    this.host.beginModule = this;
  }
  
  public void pointerPressed(int x, int y) {
    if (this.closing)
      return; 
    // A press reaches the rows only when it falls inside both the list and its item area.
    if (this.serverList.contains(x, y) && this.serverList.itemList.contains(x, y))
      this.serverList.itemList.pointerPressed(x, y); 
    if (this.header.list.contains(x, y))
      this.header.list.pointerPressed(x, y); 
  }
  
  public void pointerReleased(int x, int y) {
    if (this.closing)
      return; 
    // Releases are passed on without a hit test, so a press that began anywhere is always ended.
    this.serverList.pointerReleased(x, y);
    this.header.list.pointerReleased(x, y);
  }
  
  public void setSite(int x, int y) {
    this.x = x;
    this.y = y;
    this.header.moveTo(x, y);
    this.serverList.moveTo(x + 430, y);
  }
  
  public void moveX(int dx) {
    this.x += dx;
    this.header.moveTo(this.x, this.y);
    this.serverList.moveTo(this.x + 430, this.y);
  }
  
  public int getWidth() {
    return this.listWidth;
  }
  
  public void pointerDragged(int x, int y) {
    if (this.closing)
      return; 
    if (this.serverList.contains(x, y))
      this.serverList.itemList.pointerDragged(x, y); 
    this.header.list.pointerDragged(x, y);
  }
  
  public void exit() {
    this.closing = true;
    // exitMover is always created by the constructor. State 3 makes run step it toward the
    // screen's right edge.
    this.exitMover.lastX = GameCanvas.screenWidth;
    this.state = 3;
  }
  
  public int getX() {
    return this.x;
  }
  
  public void paint(BitmapGraphics g) {
    this.header.paint(g);
    if (this.serverList.visible)
      this.serverList.itemList.paint(g); 
  }
  
  public ServerListModule(MainScene host) {
    this.host = host;
    // The shift binds looser than the subtraction, so this is (screenWidth - 920) / 2. A 1280-wide
    // screen gives 180.
    this.x = this.targetX = GameCanvas.screenWidth - 920 >> 1;
    int lowResOffset = MainScene.lowResolution ? 45 : 0;
    int margin;
    // Center the panel vertically below the 88px top bar when there is room
    if ((margin = (GameCanvas.screenHeight - 88 - lowResOffset - 449) / 2) > 0) {
      // With height 720 and no low-resolution offset, the margin is (720 - 88 - 0 - 449) / 2 = 91,
      // so y = 179.
      this.y = this.homeY = 88 + margin;
    } else {
      this.y = this.homeY = 88;
    } 
    this.header = new ServerPanel(this.x, this.y);
    this.serverList = new ServerList(this.x + 430, this.y, host, this);
    // The width runs from this module's x to the right edge of the list items, and enter uses it
    // when a later module is placed beside this one.
    this.listWidth = this.serverList.startX + this.serverList.itemWidth - this.x;
    // The host's top bar is cleared and refilled with three controls spaced 133 px apart from the
    // right edge.
    host.itemList.items.removeAllElements();
    new GuardianshipPanel();
    host.itemList.addItem(new GuardianshipPanel(), GameCanvas.screenWidth - 455, 3);
    host.itemList.addItem(new HelpButton(), GameCanvas.screenWidth - 322, 3);
    host.itemList.addItem(new VolumeButton(), GameCanvas.screenWidth - 189, 3);
    host.itemList.update();
    StatusBar.playerName = "获取服务器信息...";
    this.exitMover = new ModuleMover(host, this);
  }
}
