/*
 * Shows a popup menu of actions for another player. Constructing it registers an InfoReply handler
 * and sends a request carrying the player name. When the reply arrives, InfoReply builds a
 * PlayerInfo, and InfoPanel.show assembles a MenuLayer holding a name row and action buttons.
 * Until then the layer is null, so painting and pointer handling do nothing. The buttons open
 * private chat, confirm and send a transfer request, or confirm and send a block request, and each
 * reply is handled by a NetReply that is registered under a fixed key and removed by its own
 * readData.
 */
package app.friend;

import HD.ui.chat.ChatConnect;

import app.screen.InputScene;
import app.screen.PanelScreen;
import app.game.RoleSprite;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.util.TextUtil;
import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.ui.UiTextUtil;
import game.ui.UiHelper;
import game.ui.RichText;
import game.data.FriendStore;
import game.mail.BaseStats;
import game.effect2.TipManager;
import game.ui.notice.MessageList;
import game.battle2.SceneController;
import game.sound.SoundEffects;
import game.Screen2;
import game.ScreenManager;
import game.GameCanvas;
import ui.frame.Widget;
import ui.frame.TransformedImageItem;
import ui.pager.SelectableItem;
import netPack.NetReply;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A screen for ScreenManager: x, y and anchor pin the layer on every paint. Mode 0 shows the
 * transfer and talk buttons, and mode 1 also shows the ping button and creates a FriendStore cache
 * on load.
 */
public class FriendMenu extends Screen2
{
    public FriendMenu.MenuLayer layer;
    public FriendMenu.InfoPanel info;
    public ChatConnect connect;
    public String playerName = "";
    /**
     * Sent as the first byte of a transfer request: 2 when true, 0 when false; the six-argument
     * constructor leaves it false.
     */
    public boolean fromChat;
    public int x;
    public int y;
    public int anchor;
    public byte mode;
    /**
     * Created only in onLoaded when mode is 1; NameRow reads it while computing its bounds.
     */
    public FriendStore cache;

    public FriendMenu(ChatConnect connect, String playerName, int x, int y, int anchor, int mode)
    {
        this.x = x;
        this.y = y;
        this.anchor = anchor;
        this.mode = (byte)mode;
        this.connect = connect;
        this.playerName = playerName;
        // The reply handler is registered here, before the screen is pushed, so a reply may arrive
        // at any point after construction.
        this.requestInfo();
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        // The layer is set only by InfoPanel.show after a successful reply, so nothing is drawn
        // before that.
        if (this.layer != null) {
            // Repositioned every frame from x, y and anchor, which overrides the placement
            // InfoPanel.show gave it.
            this.layer.position(this.x, this.y, this.anchor);
            this.layer.paint(g);
        }
    }

    @Override
    public void onLoaded()
    {
        if (this.mode == 1)
            this.cache = new FriendStore();
    }

    @Override
    public void onRemoved()
    {
        FriendMenu.InfoPanel infoPanel = this.info;
        // Clears the click flag on the shared touch overlay when one exists, so a tap handled by
        // this menu is not left marked on it.
        MessageList overlay = SceneController.touchOverlay;
        if (overlay != null)
            overlay.clicked = false;
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // The layer's pressed flag is set only for a press inside it; onPointerReleased uses the
        // flag to tell an inside tap from an outside one.
        if (this.layer != null && this.layer.contains(x, y)) {
            this.layer.pressed = true;
            this.layer.pointerPressed(x, y);
        }

    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.layer != null) {
            this.layer.pointerReleased(x, y);
            // The release is forwarded first so buttons can act, then a gesture that did not start
            // inside the layer closes the menu: tapping outside the popup dismisses it.
            if (!this.layer.pressed)
                ScreenManager.removeScreen(this);

            // Reset so the next gesture starts unpressed.
            this.layer.pressed = false;
        }

    }

    public FriendMenu(ChatConnect connect, String playerName, int x, int y, int anchor, int mode, boolean fromChat) {
        this.x = x;
        this.y = y;
        this.anchor = anchor;
        this.mode = (byte)mode;
        this.connect = connect;
        this.playerName = playerName;
        this.fromChat = fromChat;
        this.requestInfo();
    }

    public static void close(FriendMenu menu) {
    	ScreenManager.removeScreen(menu);
    }

    /**
     * The handler goes into the table before the packet is sent so that a fast reply finds it; the
     * payload is only the player name as UTF, and any exception is printed and ignored.
     */
    public final void requestInfo() {
        NetReply reply = this.new InfoReply();
        GameMain.engineBridge.handlers.put(reply.getKey(),reply);

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new PrefixedDataOutput(baos);
            dos.writeUTF(this.playerName);
            byte[] senddata = baos.toByteArray();
            baos.close();
            dos.close();
            GameMain.engineBridge.sendPacket((byte) -7, senddata);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The popup body, filled in by InfoPanel.show. The field names do not match their types:
     * infoRow holds the AvatarRow (sprite plus name), nameRow holds the StatusRow that centres
     * infoRow, and statusRow holds the NameRow that lines up the StatusRow and the buttons.
     */
    public class MenuLayer extends SelectableItem
    {
        public AvatarRow infoRow;
        public StatusRow nameRow;
        public NameRow statusRow;
        public NoticeBox backdrop;
        public ActionButton talkButton;
        public ActionButton pingButton;
        public ActionButton transferButton;
        public RichText avatar;
        public RoleSprite header;
        public FriendMenu.PlayerInfo info;
        /**
         * Pixel width of a fixed five-character sample in font24Plain, set by show; StatusRow adds
         * it to the sprite width so the name slot has the same width whatever the name's length.
         */
        public int score;

        public MenuLayer() {
            // A backdrop two tiles tall; the layer's height is the backdrop's height plus 7.
            this.backdrop = new NoticeBox(2);
            this.transferButton = this.new TransferButton(this);
            this.talkButton = this.new TalkButton(this);
            this.pingButton = this.new PingButton(this);
            this.setBounds(this.posX, this.posY, this.backdrop.width3, this.backdrop.height3 + 7, this.anchor);
        }

        @Override
        public void onLoaded() {
            if (this.transferButton != null)
                this.transferButton.onLoaded();

            if (this.talkButton != null)
                this.talkButton.onLoaded();

        }

        @Override
        public void paint(BitmapGraphics g) {
            this.backdrop.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.backdrop.paint(g);
            // avatar is set only by show, so statusRow is drawn only once the player info has
            // arrived.
            if (this.avatar != null) {
                this.statusRow.position(this.backdrop.getMiddleX(), this.backdrop.getMiddleY(), 3);
                this.statusRow.paint(g);
            }

        }

        @Override
        public void pointerPressed(int x, int y) {
            // Checked in the order transfer, talk, ping, and only the first button that contains
            // the point is flagged.
            if (this.transferButton.contains(x, y))
                this.transferButton.pressed = true;
            else if (this.talkButton.contains(x, y))
                this.talkButton.pressed = true;
            else if (this.pingButton.contains(x, y))
                this.pingButton.pressed = true;

        }

        @Override
        public void pointerReleased(int x, int y) {
            // A button acts only if the release lands on the same button that was pressed; for
            // example, press on talk and release on transfer runs nothing, because transfer was
            // never flagged and talk no longer contains the point.
            if (this.transferButton.pressed && this.transferButton.contains(x, y))
                this.transferButton.action();
            else if (this.talkButton.pressed && this.talkButton.contains(x, y))
                this.talkButton.action();
            else if (this.pingButton.pressed && this.pingButton.contains(x, y))
                this.pingButton.action();

            // Every flag is cleared on each release, whether or not an action ran.
            this.transferButton.pressed = false;
            this.talkButton.pressed = false;
            this.pingButton.pressed = false;
        }

        final FriendMenu getMenu() {
            return FriendMenu.this;
        }

        /**
         * A confirmation dialog centred on the screen. Confirm closes it, shows the loading
         * indicator, registers BlockReply, and sends byte 1 followed by the player name.
         */
        public class BlockConfirm extends PanelScreen
        {
            public BlockConfirm() {
                super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            }

            @Override
            public void confirm() {
            	ScreenManager.removeScreen(this);

                try {
                    UiHelper.showLoading();
                    NetReply reply = this.new BlockReply();
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new PrefixedDataOutput(baos);
                    dos.writeByte(1);
                    dos.writeUTF(FriendMenu.this.playerName);
                    byte[] senddata = baos.toByteArray();
                    baos.close();
                    dos.close();
                    GameMain.engineBridge.sendPacket((byte) -38, senddata);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void cancel() {
            	ScreenManager.removeScreen(this);
            }

            @Override
            public String getMessage() {
                // Builds the prompt with the player name wrapped in the inline markers that this
                // UI's text uses.
                StringBuffer sb = TextUtil.newStringBuffer("屏蔽玩家『");
                StringBuilder blue = TextUtil.newBuilderFrom("\u00a400ffff");
                blue.append(FriendMenu.this.playerName);
                sb.append(blue.toString());
                sb.append("\u00a4ffffff』，确定这样做吗？");
                return sb.toString();
            }

            /**
             * Handles the block result under key 218.
             */
            public class BlockReply implements NetReply
            {
                @Override
                public String getKey() {
                    return String.valueOf(218);
                }

                @Override
                public void readData(ByteArrayInputStream dis) {
                    // Removed before parsing so the handler fires once even if reading fails.
                    GameMain.engineBridge.handlers.remove(String.valueOf(218));

                    try {
                        DataInputStream dis2 = new PrefixedDataInput(dis);
                        // The result code is read and a tip shown only when the first byte is 1;
                        // otherwise nothing is shown, but the loading indicator still closes.
                        if (dis2.readByte() == 1) {
                            switch (dis2.readByte()) {
                                case 0:
                                    SoundEffects.play((byte)6, 1);
                                    TipManager.getInstance().showTip(null, "添加成功");
                                    // On success the name is recorded in keyedMap, keyed by
                                    // itself.
                                    battle2.BattleScene.gameData.keyedMap.put(FriendMenu.this.playerName, FriendMenu.this.playerName);
                                    break;
                                case 1:
                                    TipManager.getInstance().showTip(null, "屏蔽列表已达上限");
                                    break;
                                case 2:
                                    TipManager.getInstance().showTip(null, "该玩家已在您的屏蔽列表中");
                                    break;
                                case 3:
                                    TipManager.getInstance().showTip(null, "查无此人");
                                    break;
                                default:
                                    TipManager.getInstance().showTip(null, "未知错误");
                            }
                        }

                        dis2.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Outside the try so the loading indicator closes even after a parse error.
                    UiHelper.closeLoading();
                }

                private BlockReply() {
                }
            }
        }

        /**
         * Acts only once player data has arrived. It closes the menu before pushing BlockConfirm,
         * and the dialog still reads playerName from the closed FriendMenu.
         */
        public class PingButton extends ActionButton
        {
            public MenuLayer layer;

            public PingButton(MenuLayer layer) {
                this.layer = layer;
            }

            @Override
            public void onClick() {
                if (this.layer.info != null && this.layer.info.data != null) {
                	FriendMenu.close(FriendMenu.this);
                	ScreenManager.pushScreen(new BlockConfirm());
                }

            }

            @Override
            public GameImage face() {
                return this.loadImage("word_ping.png", 7);
            }
        }

        /**
         * Picks the dialog from the online flag: TransferConfirm for an online friend,
         * TransferConfirmFree otherwise.
         */
        public class TransferButton extends ActionButton
        {
            public MenuLayer layer;

            public TransferButton(MenuLayer layer) {
                this.layer = layer;
            }

            @Override
            public void onClick() {
                if (this.layer != null) {
                    if (this.layer.info.online)
                    	ScreenManager.pushScreen(new TransferConfirm());
                    else
                    	ScreenManager.pushScreen(new TransferConfirmFree());
                }

            }

            @Override
            public GameImage face() {
                return this.loadImage("word_transfer.png", 7);
            }

            /**
             * Handles the transfer result under key 247; codes 1 to 5 each show a tip.
             */
            public class TransferReply implements NetReply
            {
                @Override
                public String getKey() {
                    return String.valueOf(247);
                }

                @Override
                public void readData(ByteArrayInputStream dis) {
                    // Loading closes first, before any parsing that could fail.
                    UiHelper.closeLoading();

                    try {
                        DataInputStream dis2 = new PrefixedDataInput(dis);
                        // Code 0 and any unlisted code show nothing.
                        switch (dis2.readByte()) {
                            case 0:
                            default:
                                break;
                            case 1:
                                TipManager.getInstance().showTip(null, "他还不是你的好友！");
                                break;
                            case 2:
                                TipManager.getInstance().showTip(null, "好友不在线！");
                                break;
                            case 3:
                                TipManager.getInstance().showTip(null, "\u00a4ffffff『\u00a4ba55d8时空水晶\u00a4ffffff』不足");
                                break;
                            case 4:
                                TipManager.getInstance().showTip(null, "不在空闲状态");
                                break;
                            case 5:
                                TipManager.getInstance().showTip(null, "好友所处区域无法传送！");
                        }

                        dis2.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Removed after parsing, outside the try, so it runs even when reading throws.
                    GameMain.engineBridge.handlers.remove(String.valueOf(247));
                }

                private TransferReply() {
                }
            }

            /**
             * Confirm sends the mode byte and the friend's name from the received data, not
             * playerName, under packet -9.
             */
            public class TransferConfirm extends PanelScreen
            {
                public TransferConfirm() {
                    super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                }

                @Override
                public void confirm() {
                    ScreenManager.removeScreen(this);
                    UiHelper.showLoading();
                    NetReply reply = TransferButton.this.new TransferReply();
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);

                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream dos = new PrefixedDataOutput(baos);
                        dos.writeByte(FriendMenu.this.fromChat ? 2 : 0);
                        dos.writeUTF(TransferButton.this.layer.info.data.name);
                        byte[] sendData = baos.toByteArray();
                        baos.close();
                        dos.close();
                        GameMain.engineBridge.sendPacket((byte) -9, sendData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void cancel() {
                    ScreenManager.removeScreen(this);
                }

                @Override
                public String getMessage() {
                    StringBuffer sb = TextUtil.newStringBuffer("传送至『");
                    StringBuilder blue = TextUtil.newBuilderFrom("\u00a400ffff");
                    blue.append(FriendMenu.this.playerName);
                    sb.append(blue.toString());
                    sb.append("\u00a4ffffff』，确定这样做吗？");
                    return sb.toString();
                }
            }

            /**
             * Sends the same request as TransferConfirm; only the prompt differs, adding a notice
             * about the item cost.
             */
            public class TransferConfirmFree extends PanelScreen
            {
                public TransferConfirmFree() {
                    super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                }

                @Override
                public void confirm() {
                    ScreenManager.removeScreen(this);
                    UiHelper.showLoading();
                    NetReply reply = TransferButton.this.new TransferReply();
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);

                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream dos = new PrefixedDataOutput(baos);
                        dos.writeByte(FriendMenu.this.fromChat ? 2 : 0);
                        dos.writeUTF(TransferButton.this.layer.info.data.name);
                        byte[] sendData = baos.toByteArray();
                        baos.close();
                        dos.close();
                        GameMain.engineBridge.sendPacket((byte) -9, sendData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void cancel() {
                    ScreenManager.removeScreen(this);
                }

                @Override
                public String getMessage() {
                    // Assembled with TextUtil helpers from literal pieces and the received friend
                    // name.
                    StringBuffer sb = TextUtil.concatToBuffer("传送至", "\u00a4c79c6e");
                    TextUtil.appendAll(sb, TransferButton.this.layer.info.data.name, (char)164, "ffffff", "身边，需消耗『");
                    TextUtil.appendFour(sb, "\u00a4ba55d8", "时空水晶", "\u00a4ffffff", "』（特权用户不消耗）");
                    sb.append('$').append("确定要传送吗？");
                    return sb.toString();
                }
            }
        }

        public class TalkButton extends ActionButton
        {
            public TalkButton(MenuLayer menuLayer) {
            }

            @Override
            public void onClick() {
                // Removes the menu, then opens an InputScene for the received name when there is
                // no chat connection, or else asks the connection to start a private chat with
                // playerName.
                SoundEffects.play((byte)4, 1);
                ScreenManager.removeScreen(FriendMenu.this);
                if (FriendMenu.this.connect == null)
                	ScreenManager.pushScreen(new InputScene(MenuLayer.this.info.data.name));
                else
                    FriendMenu.this.connect.ClickPrivate(FriendMenu.this.playerName);

            }

            @Override
            public GameImage face() {
                return this.loadImage("word_talk.png", 7);
            }
        }

        /**
         * Base for the three menu buttons. face() is called from this constructor, before a
         * subclass's own fields are assigned, so implementations must not rely on them.
         */
        public abstract class ActionButton extends ui.button.ActionButton
        {
            public TransformedImageItem frame;
            public GameImage lightFrame;
            public GameImage face;

            public ActionButton() {
                this.frame = new TransformedImageItem(this.loadImage("frame_button1.png", 5));
                this.lightFrame = this.loadImage("frame_button1_light.png", 5);
                this.face = this.face();
                // The button is 24 px narrower than its frame, and the frame is centred on it, so
                // the frame sticks out 12 px on each side; since NameRow places each button at the
                // previous one's right edge, neighbouring frames overlap by 24 px.
                this.setBounds(this.posX, this.posY, this.frame.width3 - 24, this.frame.height3, this.anchor);
            }

            public abstract void onClick();

            public abstract GameImage face();

            @Override
            public void paint(BitmapGraphics g) {
                // The highlight is drawn at the frame's centre from the previous paint, because
                // the frame is only repositioned below.
                if (this.pressed)
                    g.drawImageAnchored(this.lightFrame, this.frame.getMiddleX(), this.frame.getMiddleY(), 3);

                if (this.frame != null) {
                    this.frame.position(this.getMiddleX(), this.getMiddleY(), 3);
                    this.frame.paint(g);
                }

                if (this.face != null)
                    g.drawImageAnchored(this.face, this.getMiddleX(), this.getMiddleY(), 3);

            }

            /**
             * Called from MenuLayer.pointerReleased: plays a sound, then runs the subclass's
             * onClick.
             */
            @Override
            public void action() {
                SoundEffects.play((byte)4, 1);
                this.onClick();
            }
        }

        /**
         * Its width is the sprite width plus score plus 24, so it depends only on the sprite and
         * the sample width, not on the name. header and infoRow must already be set when it is
         * constructed.
         */
        public class StatusRow extends Widget
        {
            public StatusRow() {
                this.setBounds(this.posX, this.posY, MenuLayer.this.header.width3 + MenuLayer.this.score + 24, MenuLayer.this.infoRow.height3, 20);
            }

            @Override
            public void paint(BitmapGraphics g) {
                MenuLayer.this.infoRow.position(this.getMiddleX(), this.getMiddleY(), 3);
                MenuLayer.this.infoRow.paint(g);
            }
        }

        /**
         * Its width is the sprite width, plus 16, plus the name width; header and avatar must be
         * set first. It draws the sprite at its top-left and the name 16 px to the right, 2 px
         * below the sprite's vertical middle.
         */
        public class AvatarRow extends Widget
        {
            public AvatarRow() {
                this.setBounds(this.posX, this.posY, MenuLayer.this.header.width3 + 16 + MenuLayer.this.avatar.width3, MenuLayer.this.avatar.height3, 20);
            }

            @Override
            public void paint(BitmapGraphics g) {
                MenuLayer.this.header.position(this.getLeft(), this.getTop(), 20);
                MenuLayer.this.header.paint(g);
                MenuLayer.this.avatar.position(MenuLayer.this.header.getRight() + 16, MenuLayer.this.header.getMiddleY() + 2, 6);
                MenuLayer.this.avatar.paint(g);
            }
        }

        /**
         * Its width is the StatusRow width plus each visible button's width, and its height is the
         * transfer button's height; it must be built after nameRow and the buttons exist.
         */
        public class NameRow extends Widget
        {
            public NameRow() {
                if (FriendMenu.this.mode == 0) {
                    this.setBounds(this.posX, this.posY, MenuLayer.this.nameRow.width3 + MenuLayer.this.transferButton.width3 + MenuLayer.this.talkButton.width3, MenuLayer.this.transferButton.height3, 20);
                } else if (FriendMenu.this.mode == 1) {
                    // mode 1 also makes room for the ping button
                    BaseStats stats;
                    bounds:
                    {
                        if (FriendMenu.this.cache != null) {
                            // The bounds are the same whether or not the name is found in the
                            // cache; a miss only prints the name to the console.
                            stats = (BaseStats)FriendMenu.this.cache.friends.get(FriendMenu.this.playerName);
                            if (stats == null) {
                                System.out.println(TextUtil.newBuilderFrom("读取名字 null ").append(FriendMenu.this.playerName).toString());
                                this.setBounds(this.posX, this.posY, MenuLayer.this.nameRow.width3 + MenuLayer.this.transferButton.width3 + MenuLayer.this.talkButton.width3 + MenuLayer.this.pingButton.width3, MenuLayer.this.transferButton.height3, 20);
                                break bounds;
                            }
                        }

                        this.setBounds(this.posX, this.posY, MenuLayer.this.nameRow.width3 + MenuLayer.this.transferButton.width3 + MenuLayer.this.talkButton.width3 + MenuLayer.this.pingButton.width3, MenuLayer.this.transferButton.height3, 20);
                    }
                }

            }

            @Override
            public void paint(BitmapGraphics g) {
                // Lays the items out left to right, each anchored at the previous item's right
                // edge, with the buttons 5 px below the name row's middle.
                MenuLayer.this.nameRow.position(this.getLeft(), this.getMiddleY(), 6);
                MenuLayer.this.nameRow.paint(g);
                byte mode = MenuLayer.this.getMenu().mode;
                if (mode == 0) {
                    MenuLayer.this.transferButton.position(MenuLayer.this.nameRow.getRight(), MenuLayer.this.nameRow.getMiddleY() + 5, 6);
                    MenuLayer.this.transferButton.paint(g);
                    MenuLayer.this.talkButton.position(MenuLayer.this.transferButton.getRight(), MenuLayer.this.transferButton.getMiddleY(), 6);
                    MenuLayer.this.talkButton.paint(g);
                } else if (mode == 1) {
                    MenuLayer.this.transferButton.position(MenuLayer.this.nameRow.getRight(), MenuLayer.this.nameRow.getMiddleY() + 5, 6);
                    MenuLayer.this.transferButton.paint(g);
                    MenuLayer.this.talkButton.position(MenuLayer.this.transferButton.getRight(), MenuLayer.this.transferButton.getMiddleY(), 6);
                    MenuLayer.this.talkButton.paint(g);
                    MenuLayer.this.pingButton.position(MenuLayer.this.talkButton.getRight(), MenuLayer.this.talkButton.getMiddleY(), 6);
                    MenuLayer.this.pingButton.paint(g);
                }

            }
        }
    }

    /**
     * Only show does any work; paint draws nothing.
     */
    public class InfoPanel extends Widget
    {
        public void show(FriendMenu.PlayerInfo friend) {
            // A new layer replaces any earlier one. The assignment order matters: avatar and
            // header must exist before AvatarRow, AvatarRow before StatusRow, and StatusRow before
            // NameRow, because each constructor reads the ones before it.
            FriendMenu.this.layer = FriendMenu.this.new MenuLayer();
            FriendMenu.this.layer.position(GameCanvas.screenWidth, GameCanvas.screenHeight >> 1, 6);
            FriendMenu.this.layer.info = friend;
            FriendMenu.this.layer.avatar = new RichText(UiHelper.font24Plain, friend.data.name);
            // 16777215 is 0xFFFFFF; offline players get 0xCCCCCC instead.
            FriendMenu.this.layer.avatar.baseColor = 16777215;
            FriendMenu.this.layer.score = UiTextUtil.measureWidth("一一一一一", UiHelper.font24Plain);
            if (!friend.online)
                FriendMenu.this.layer.avatar.baseColor = 13421772;

            FriendMenu.this.layer.header = new RoleSprite(FriendMenu.this.layer.info.data.getMinValue(), FriendMenu.this.layer.info.data.getCurrentValue(), 0);
            FriendMenu.this.layer.infoRow = FriendMenu.this.layer.new AvatarRow();
            FriendMenu.this.layer.nameRow = FriendMenu.this.layer.new StatusRow();
            FriendMenu.this.layer.statusRow = FriendMenu.this.layer.new NameRow();
        }

        @Override
        public void paint(BitmapGraphics g) {
        }
    }

    /**
     * Handles the player info reply under key 249.
     */
    public class InfoReply implements NetReply
    {
        @Override
        public String getKey() {
            return String.valueOf(249);
        }

        @Override
        public void readData(ByteArrayInputStream dis) {
            // Removed before parsing so it runs once even on failure.
            GameMain.engineBridge.handlers.remove(String.valueOf(249));
            DataInputStream dis2 = new PrefixedDataInput(dis);

            try {
                // Status 0 carries the player data, 1 and 2 close the menu with a tip, and any
                // other value does nothing.
                switch (dis2.readByte()) {
                    case 0:
                        FriendMenu.this.info = FriendMenu.this.new InfoPanel();
                        FriendMenu.PlayerInfo friend = FriendMenu.this.new PlayerInfo();
                        // Fields are read in a fixed order: the name, type and count bytes, the
                        // PlayerInfo name, one string that is discarded, a length byte, that many
                        // ints, and the online flag.
                        friend.data.name = dis2.readUTF();
                        friend.data.type = dis2.readByte();
                        friend.data.count = dis2.readByte();
                        friend.name = dis2.readUTF();
                        dis2.readUTF();
                        // readByte is signed, so at most 127 values are read; a negative length
                        // throws when the array is created, and the catch below closes the menu.
                        int len = dis2.readByte();
                        int[] values = new int[len];

                        for(int i = 0; i < len; ++i) {
                            values[i] = dis2.readInt();
                        }

                        friend.data.values = values;
                        friend.online = dis2.readBoolean();
                        FriendMenu.this.info.show(friend);
                        break;
                    case 1:
                        FriendMenu.close(FriendMenu.this);
                        TipManager.getInstance().showTip(null, "对象不在线！");
                        break;
                    case 2:
                        FriendMenu.close(FriendMenu.this);
                        TipManager.getInstance().showTip(null, "对方不是好友！");
                }
            } catch (Exception e) {
                // Any read failure closes the menu, so a half-read reply never reaches show.
                e.printStackTrace();
                FriendMenu.close(FriendMenu.this);
            }

        }
    }

    /**
     * Holds one reply's data: data carries the stats fields, and online sets both the name colour
     * and which transfer dialog opens.
     */
    public class PlayerInfo
    {
        public BaseStats data = new BaseStats();
        public String name;
        public boolean online;

        public PlayerInfo() {
        }
    }
}
