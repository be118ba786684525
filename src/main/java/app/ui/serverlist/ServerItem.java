/*
 * One row of the server list. It draws a bar with label, state and delay images, a load text when
 * open, the close text, and an optional name label with a badge and a status label beside it.
 * open, load, nameLabel, serverName, ipAddress and areaName are public and set from outside, and
 * paint reads them on every frame. A pressed flag shifts the whole drawing by 2 pixels. Each
 * construction also registers a ServerInfoReply in the socket client's handler table under key
 * "9". applyStatus turns a two-digit status code into the badge and status labels.
 */
package app.ui.serverlist;

import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import game.GameCanvas;

import game.ui.RichText;
import game.ui.UiHelper;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.lobby.MainScene;
import app.loading.GameMain;
import app.network.ConnectTask;
import app.net.SocketClient;
import app.server.list.ServerListModule;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

public class ServerItem extends Widget {
    public String areaName;
    public GameImage barImage;
    public GameImage delayImage;
    public byte flag;
    public Font font;
    public String ipAddress;
    public int load;
    public int loadColor;
    public boolean open;
    public boolean pressed;
    public MainScene serverInfo;
    public Widget statusLabel;
    public GameImage stateImage;
    public String closeText;
    public String serverName;
    public Widget badgeIcon;
    public RichText nameLabel;
    public GameImage wordImage;

    /**
     * Handles replies keyed "9" by reading a UTF message and a second UTF field that must parse as
     * an integer.
     */
    public class ServerInfoReply implements NetReply {
        @Override
        public String getKey() {
            return String.valueOf(9);
        }

        private ServerInfoReply() {
        }

        @Override
        public void readData(ByteArrayInputStream byteArrayInputStream) {
            try {
                DataInputStream prefixedDataInput = new PrefixedDataInput(byteArrayInputStream);
                // The message goes into a static field shared by every row and by ConnectTask.
                ConnectTask.message = prefixedDataInput.readUTF();
                // the second field is only checked to be numeric; its value is not kept
                Integer.parseInt(prefixedDataInput.readUTF());
                prefixedDataInput.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ServerItem(int x, int y, MainScene mainScene, ServerListModule module) {
        this.serverInfo = mainScene;
        this.barImage = loadImage("server_bar.png", 36);
        this.wordImage = loadImage("server_word.png", 36);
        loadImage("amount.png", 36);
        this.stateImage = loadImage("state.png", 36);
        this.delayImage = loadImage("delay.png", 36);
        // The row's bounds come from the bar image's size, so the layout follows that asset.
        int width = this.barImage.width;
        int height = this.barImage.height;
        this.posX = x;
        this.posY = y;
        this.width3 = width;
        this.height3 = height;
        this.anchor = 20;
        // These placeholder texts are shown until outside code replaces them; closeText is drawn
        // on every paint.
        this.serverName = "即将开启……";
        this.closeText = "关闭";
        this.font = Font.getFont(3, 26);
        SocketClient socketClient = GameMain.engineBridge;
        NetReply reply = new ServerInfoReply();
        // Every ServerItem built puts a handler under the same key "9".
        socketClient.handlers.put(reply.getKey(), reply);
    }

    /**
     * The status is read as two decimal digits. The units digit picks the badge: 1 gives the new
     * icon scaled to 75%, so 40 pixels wide becomes 30; 2 gives the test icon at full size. The
     * tens digit picks a label: 1 is orange, 8 is red and 9 is grey. For example, 91 gives a
     * scaled new badge and a grey label. Any other digit leaves the existing badge or label as it
     * was.
     */
    public void applyStatus(int status) {
        int tens = status / 10;
        int units = status % 10;
        if (units == 1) {
            GameImage badge = loadImage("icon_new.png", 6);
            this.badgeIcon = new TransformedImageItem(badge, (badge.width * 75) / 100, (badge.height * 75) / 100);
        } else if (units == 2) {
            this.badgeIcon = new TransformedImageItem(loadImage("icon_test.png", 6));
        }
        if (tens == 1) {
            this.statusLabel = new RichText(UiHelper.font12Style3, "老区独立服");
            ((RichText) this.statusLabel).baseColor = 16744448;
        } else if (tens == 8) {
            this.statusLabel = new RichText(UiHelper.font12Style3, "地狱难度");
            ((RichText) this.statusLabel).baseColor = 16711680;
        } else if (tens == 9) {
            this.statusLabel = new RichText(UiHelper.font12Style3, "维护中");
            ((RichText) this.statusLabel).baseColor = 13421772;
        }
    }

    @Override
    public void paint(BitmapGraphics bitmapGraphics) {
        int dx;
        int dy;
        int textColor;
        // A pressed row is drawn 2 pixels right and down. It also gets a yellow text colour, which
        // is used only when the row is open.
        if (this.pressed) {
            dx = 2;
            dy = 2;
            textColor = 16763955;
        } else {
            dx = 0;
            dy = 0;
            textColor = 16777215;
        }
        bitmapGraphics.drawImageAnchored(this.barImage, getLeft() + dx, getTop() + dy, 20);
        bitmapGraphics.drawImageAnchored(this.wordImage, getLeft() + 20 + dx, getTop() + 9 + dy, 20);
        bitmapGraphics.drawImageAnchored(this.stateImage, getLeft() + 380 + dx, getTop() + 9 + dy, 20);
        bitmapGraphics.setFont(font);
        if (this.open) {
            bitmapGraphics.drawImageAnchored(this.delayImage, getLeft() + 280 + dx, getTop() + 9 + dy, 20);
            String loadText;
            // Load of 10 or less shows green text, 11 to 50 yellow, and above 50 red; for example,
            // a load of 30 draws the second text in yellow. loadColor is recomputed on every
            // paint.
            if (this.load <= 10) {
                this.loadColor = 65280;
                loadText = "流畅";
            } else if (this.load <= 50) {
                this.loadColor = 16763955;
                loadText = "拥挤";
            } else {
                this.loadColor = 16711680;
                loadText = "爆满";
            }
            bitmapGraphics.setColor(this.loadColor);
            bitmapGraphics.drawString(loadText, getLeft() + 302 + dx, getTop() + 38 + dy, 20);
            // This resets the colour after the load text so the close text is drawn in the row's
            // text colour.
            bitmapGraphics.setColor(textColor);
        } else {
            // Closed rows draw the close text and the name in the same grey.
            bitmapGraphics.setColor(10526880);
        }
        bitmapGraphics.drawString(this.closeText, getLeft() + 405 + dx, getTop() + 38 + dy, 20);
        Widget richText = this.nameLabel;
        // Name, badge and status are all skipped until nameLabel is set, even if a badge or status
        // label exists.
        if (richText != null) {
            if (this.open) {
                ((RichText) richText).baseColor = 16777215;
            } else {
                ((RichText) richText).baseColor = 10526880;
            }
            this.nameLabel.position(getLeft() + 58 + dx, getTop() + 38 + dy, 20);
            this.nameLabel.paint(bitmapGraphics);
            if (this.badgeIcon != null) {
                // The badge is placed 8 pixels left of the name's left edge, level with its
                // bottom; the status label is placed 8 pixels right of its right edge.
                this.badgeIcon.position(this.nameLabel.getLeft() - 8, this.nameLabel.getBottom(), 40);
                this.badgeIcon.paint(bitmapGraphics);
            }
            if (this.statusLabel != null) {
                this.statusLabel.position(this.nameLabel.getRight() + 8, this.nameLabel.getBottom(), 36);
                this.statusLabel.paint(bitmapGraphics);
            }
        }
        // This restores the shared canvas font so later drawing is not affected by this row's
        // font.
        bitmapGraphics.setFont(GameCanvas.font);
    }

    /**
     * Only a press inside the row marks it pressed.
     */
    @Override
    public void pointerPressed(int x, int y) {
        if (contains(x, y)) {
            this.pressed = true;
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        // Release clears pressed wherever it lands, so dragging off and releasing also unpresses
        // the row.
        this.pressed = false;
    }
}
