/*
 * A scrollable server list. It fills a 490 by 449 vertical scroll panel with seven ServerItem rows
 * and forwards drag, press and release events to that panel. On release, if the gesture did not
 * pass the drag threshold, an open row under the pointer shows a shared popup screen, plays a
 * sound and copies the row's details into MainScene's static fields. It then either pushes a
 * warning screen or starts a login dialog with the row's MainScene.
 */
package app.ui.serverlist;

import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import game.ScreenManager;

import game.ui.DefaultScreen;
import game.ui.PopupWorker;
import game.ui.UiHelper;
import game.sound.SoundEffects;
import app.account.LoginDialog;

import app.graphics.BitmapGraphics;
import app.lobby.MainScene;
import app.server.list.ServerListModule;
import app.sprite2.WarningScreen;

import ysj.main.GameActivity;

public class ServerList extends Widget {
    public int itemWidth;
    public VerticalScrollPanel itemList;
    public boolean visible;
    public int startX;

    public ServerList(int x, int y, MainScene mainScene, ServerListModule module) {
        this.visible = true;
        this.startX = x;
        this.itemList = new VerticalScrollPanel(x, y, 490, 449, 20);
        this.itemList.gap = 10;
        // Rows start 85 pixels apart, so the seventh begins 510 below y, past the 449 height, and
        // scrolling is needed to reach it.
        for (int i = 0; i < 7; i++) {
            this.itemList.addChild(new ServerItem(x, (i * 85) + y, mainScene, module));
        }
        this.posX = x;
        this.posY = y;
        this.width3 = 490;
        this.height3 = 449;
        this.anchor = 20;
        // getWidth reports this row width (the bar image's width), not the 490 panel width.
        this.itemWidth = ((ServerItem) this.itemList.getChild(0)).width3;
    }

    public void moveTo(int x, int y) {
        this.posX = x;
        this.posY = y;
        this.itemList.posX = x;
        this.itemList.posY = y;
        this.itemList.anchor = 20;
    }

    @Override
    public int getWidth() {
        return this.itemWidth;
    }

    @Override
    public void paint(BitmapGraphics bitmapGraphics) {
        // visible only gates drawing; the pointer handlers still forward events while the list is
        // hidden.
        if (this.visible) {
            this.itemList.paint(bitmapGraphics);
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        this.itemList.pointerDragged(x, y);
    }

    @Override
    public void pointerPressed(int x, int y) {
        if (this.itemList.contains(x, y)) {
            this.itemList.pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        // The panel handles the release first; then each row is hit-tested against the same point.
        this.itemList.pointerReleased(x, y);
        for (int i = 0; i < this.itemList.childCount(); i++) {
            ServerItem serverItem = (ServerItem) this.itemList.getChild(i);
            // A release after a drag past the threshold, or on a closed row, selects nothing.
            if (!this.itemList.isBeyondDragThreshold(y) && serverItem.open && serverItem.contains(x, y)) {
                // The popup screen is created once and shared through UiHelper, and its worker is
                // started only when it is created.
                if (UiHelper.popupScreen == null) {
                    UiHelper.popupScreen = new DefaultScreen();
                    new PopupWorker().start();
                }
                ScreenManager.pushScreen(UiHelper.popupScreen);
                SoundEffects.play((byte) 4, 1);
                // The row's serverName, ipAddress and areaName go to MainScene.serverHost,
                // serverPort and channelName, in that order.
                MainScene.serverHost = serverItem.serverName;
                MainScene.serverPort = serverItem.ipAddress;
                MainScene.channelName = serverItem.areaName;
                // A row with exactly this name goes to WarningScreen; every other open row starts
                // LoginDialog.lockAndLogin directly.
                if (serverItem.serverName.equals("金银岛")) {
                    ScreenManager.pushScreen(new WarningScreen(serverItem.serverInfo));
                } else {
                    new LoginDialog(GameActivity.instance, serverItem.serverInfo).lockAndLogin();
                }
            }
        }
    }
}
