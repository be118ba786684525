/*
 * Shows a framed dialog with the current area's description and, when the server names one, the
 * area's guild. The constructor builds the frame, title and scroll list, and creates the data
 * object last. The data object's constructor registers a reply handler and sends the request. When
 * the reply arrives, the handler fills the list from areainfo.dat plus the guild name, then sets
 * loaded. Until onPaint sees loaded and drops the loading animation, the pointer handlers pass
 * nothing on. Each paint lays out the title, list and scroll bar again from the frame's position.
 */
package app.reward;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.net.SocketClient;
import app.sprite2.ProgressBar;
import battle2.BattleScene;
import battle2.StageNames;
import game.effect2.LoadingAnimation;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.TextDocument;
import game.ui.UiHelper;
import netPack.NetReply;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TiledFrame;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import app.graphics.BitmapGraphics;

/**
 * 区域信息显示面板（含所属公会）
 */
public class GuildInfoDialog extends Screen2 {

    public GuildNameLabel titleBar;
    public TiledFrame frame;
    public GuildInfoData info;
    public LoadingAnimation popup;
    public ProgressBar tooltip;
    public VerticalScrollPanel menu;
    /**
     * Field initializers run before the constructor body, so the title built there already uses
     * this id. The id is read once, when the dialog is created.
     */
    public int areaId = BattleScene.gameData.originX;

    /**
     * 将区域信息及所属公会添加到列表中
     */
    public static void showGuildInfo(GuildInfoDialog panel, GuildInfoData data) {
        try {
            TextDocument document = new TextDocument(GameMain.openInputFile("areainfo.dat"));
            String content = document.getBracketSection(StageNames.getName(panel.areaId));
            content = document.replaceLineBreaks(content, String.valueOf('$'));
            // When content is null here, nothing at all is added to the list, not even the guild
            // line.
            if (content != null) {
                System.out.println(content);
                content = content.replaceAll("：", "：¤FFFFFF");
                content = content.replace(String.valueOf('$'), "$¤FFFF00");
                StringBuffer info = new StringBuffer();
                info.append(content);
                if (!(data.guildName == null || data.guildName.equals(""))) {
                    info.append('$');
                    info.append(new StringBuilder().append("¤ff6103").append("所属公会：").append(data.guildName).toString());
                }
                RichText text = new RichText(UiHelper.font20Plain, info.toString(), panel.menu.width3, 6);
                text.effectMode = 3;
                text.baseColor = 16776960;
                text.textColor = 12632256;
                panel.menu.addChild(text);
            }
        } catch (IOException e) {
            // The exception is printed and the list stays empty. The reply handler sets loaded
            // after this call returns either way, so the dialog still becomes usable.
            e.printStackTrace();
        }
    }

    public GuildInfoDialog(int posX, int posY, int anchor) {
        // The frame is 480 by 264. The list is 64 narrower and 80 shorter; with those sizes that
        // is 416 by 184. The scroll bar gets 6/7 of the list height, 184 * 6 / 7 = 157 with
        // integer division.
        this.frame = new TiledFrame(ImageCache.acquireImage("rect5.png", 5), posX, posY, 480, 264, anchor);
        this.titleBar = new GuildNameLabel(StageNames.getName(this.areaId));
        this.menu = new VerticalScrollPanel(this.frame.width3 - 64, this.frame.height3 - 80);
        this.tooltip = new ProgressBar((this.menu.height3 * 6) / 7);
        // The data object must come after the list: its constructor sends the request, and the
        // reply handler adds text to this.menu, which has to exist by then.
        this.popup = new LoadingAnimation();
        this.info = new GuildInfoData();
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // All input is ignored until loading ends and popup is cleared. A tap outside the
        // frame closes the dialog; inside it, only the list receives the press.
        if (this.popup == null) {
            if (this.frame.contains(x, y)) {
                if (this.menu.contains(x, y)) {
                    this.menu.pointerPressed(x, y);
                }
            } else {
                ScreenManager.removeScreen(this);
            }
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        // Release and drag go to the list without a bounds test, so a drag that started in the
        // list and left it still ends there.
        if (this.popup == null) {
            this.menu.pointerReleased(x, y);
        }
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        this.frame.paint(g);
        this.titleBar.position(this.frame.getMiddleX(), this.frame.getTop() + 16, 17);
        this.titleBar.paint(g);
        this.menu.position(this.titleBar.getMiddleX(), this.titleBar.getBottom() + 8, 17);
        this.menu.paint(g);
        // The scroll bar is placed and painted only when the list content overflows. Its layout
        // call gets the list top, the first child's top, the content height, the visible height
        // and the current scroll offset.
        if (this.menu.isOverflowing()) {
            this.tooltip.position(this.menu.getRight(), this.menu.getMiddleY(), 3);
            ProgressBar progressBar = this.tooltip;
            int top = this.menu.getTop();
            int bottom = this.menu.getFirstChild().getTop();
            VerticalScrollPanel verticalScrollPanel = this.menu;
            progressBar.layout(top, bottom, verticalScrollPanel.contentHeight, verticalScrollPanel.height3, this.menu.getScrollOffset());
            this.tooltip.paint(g);
        }
        // The loading animation is dropped on the first paint after loaded turns true, and input
        // is let through from then on. A null info keeps the animation in place.
        if (!(this.popup == null || this.info == null || !this.info.loaded)) {
            this.popup = null;
        }
        if (this.popup != null) {
            this.popup.paint(g);
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (this.popup == null) {
            this.menu.pointerDragged(x, y);
            // The scroll bar's start is called on every drag event for which the list reports a
            // drag in progress.
            if (this.menu.dragging) {
                this.tooltip.start();
            }
        }
    }

    /**
     * 公会信息数据
     * 用于保存从服务器获取的公会名称等信息
     */
    public class GuildInfoData {
        /**
         * Stays null when the reply's flag byte is not 1, and showGuildInfo then leaves out the
         * guild line.
         */
        public String guildName;
        /**
         * Turns true once the reply has been handled, or when sending or reading failed; onPaint
         * watches it to end the loading state.
         */
        public boolean loaded;

        /**
         * 构造函数
         * 构造时会向服务器发送获取公会信息的请求
         */
        public GuildInfoData() {
            // The handler is put into the client's handlers map under its key before the command
            // is sent, so it is already there when the reply is matched. If sending fails, loaded
            // is set at once, so the animation clears and an outside tap can close the dialog.
            try {
                SocketClient client = GameMain.engineBridge;
                NetReply reply = new GuildInfoReply();
                client.handlers.put(reply.getKey(), reply);
                GameMain.engineBridge.sendCommand((byte) -25);
            } catch (Exception e) {
                e.printStackTrace();
                this.loaded = true;
            }
        }

        /**
         * 公会信息回复处理类
         */
        public class GuildInfoReply implements NetReply {
            public GuildInfoReply() {
            }

            @Override
            public String getKey() {
                // The key is the decimal string form of 231, which is the key the handler is
                // stored under in the handlers map.
                return String.valueOf(231);
            }

            @Override
            public void readData(ByteArrayInputStream bais) {
                try {
                    DataInputStream dis = new PrefixedDataInput(bais);
                    // The reply begins with a flag byte; a UTF string with the guild name follows
                    // only when the flag is 1.
                    if (dis.readByte() == (byte) 1) {
                        GuildInfoData.this.guildName = dis.readUTF();
                    }
                    dis.close();
                    // The list is filled before loaded is set, so input opens only after the text
                    // is added. Any failure here still sets loaded, so the dialog can be closed.
                    GuildInfoDialog.showGuildInfo(GuildInfoDialog.this, GuildInfoData.this);
                    GuildInfoData.this.loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    GuildInfoData.this.loaded = true;
                }
            }
        }
    }

    /**
     * Title widget that draws the area name just above a divider image.
     */
    public class GuildNameLabel extends Widget {
        public RichText nameLabel;
        public TransformedImageItem divider;

        public GuildNameLabel(String name) {
            this.divider = new TransformedImageItem(loadImage("line2.png", 5));
            this.nameLabel = new RichText(UiHelper.font24Style3, name);
            this.nameLabel.baseColor = 16777215;
            // The bounds take the divider image's width and a height of 32. The position given
            // here is replaced each frame when the dialog's onPaint calls position.
            setBounds(this.posX, this.posY, this.divider.width3, 32, this.anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            // The divider is placed at the label's horizontal middle and bottom edge, and the name
            // is placed 2 pixels above the divider's top.
            this.divider.position(getMiddleX(), getBottom(), 33);
            this.divider.paint(g);
            this.nameLabel.position(this.divider.getMiddleX(), this.divider.getTop() - 2, 33);
            this.nameLabel.paint(g);
        }
    }
}
