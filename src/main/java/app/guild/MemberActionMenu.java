/*
 * Opens a panel of actions that one guild member, the operator, can take on another, the target:
 * chat, convey, appoint and kick. The constructor stores both members and builds a
 * MemberItemPanel. That panel's ActionItemList picks buttons from bits of operator.score, and a
 * return button is added beside it. Kick and convey each open a confirm dialog. On confirm, the
 * dialog registers a one-shot NetReply on GameMain.engineBridge and then sends its request, and
 * the reply shows a tip for its result code. A successful kick is also passed to memberListener,
 * which reaches the member list page.
 */
package app.guild;

import HD.screen.guild.GuildMemberEventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.net.SocketClient;
import app.prop.ui.FrameButton;
import app.prop.ui.IconButton;
import app.prop.ui.ItemPanel;
import app.resources.ResourceHelper;
import app.screen.InputScene;
import app.screen.PanelScreen;
import app.util.TextUtil;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import guild.depot.ui.MemberInfo;
import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.Widget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class MemberActionMenu
extends Screen2 {
    /**
     * Set by the creator after construction and may stay null. In that case a kick still succeeds,
     * but no list is updated.
     */
    public GuildMemberEventConnect memberListener;
    /**
     * The operator's score bits decide which buttons appear. The target's name is what chat opens
     * and what kick and convey send.
     */
    public MemberInfo operator;
    public MemberInfo target;
    public MemberItemPanel panel;

    public MemberActionMenu(MemberInfo memberInfo, MemberInfo memberInfo2) {
        this.operator = memberInfo;
        this.target = memberInfo2;
        // The panel is built only after operator is set, because the ActionItemList created inside
        // it reads operator at construction.
        this.panel = new MemberItemPanel(192);
        ReturnItem returnItem = new ReturnItem();
        this.panel.addButton(returnItem);
    }

    @Override
    public void onPaint(BitmapGraphics graphics) {
        this.panel.paint(graphics);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Presses reach the panel only inside it, while release and drag are forwarded
        // unconditionally, as on the member page.
        if (this.panel.contains(x, y)) {
            this.panel.pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        this.panel.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        this.panel.pointerDragged(x, y);
    }

    /**
     * Static helper that removes the given menu from ScreenManager. ReturnItem, AppointItem and
     * KickConfirmDialog close the menu through it.
     */
    public static void closePanel(MemberActionMenu memberActionMenu) {
        ScreenManager.removeScreen(memberActionMenu);
    }

    public class ActionItemList
    extends Widget {
        /**
         * Buttons in the order chat, convey, then appoint and kick when the bits allow. This order
         * fixes each button's cell in the grid.
         */
        public Vector buttons;

        public ActionItemList() {
            Vector vector = this.buttons = new Vector();
            if (MemberActionMenu.this.operator != null) {
                ChatItem chatItem = new ChatItem();
                vector.addElement(chatItem);
                ConveyItem conveyItem = new ConveyItem();
                this.buttons.addElement(conveyItem);
                // Bit 0x20 of operator.score enables appoint and bit 2 enables kick. With score
                // 0x22 all four buttons appear; with score 0 only chat and convey appear.
                if ((MemberActionMenu.this.operator.score & 0x20) == 32) {
                    AppointItem appointItem = new AppointItem();
                    this.buttons.addElement(appointItem);
                }
                if ((MemberActionMenu.this.operator.score & 2) == 2) {
                    KickMemberItem kickMemberItem = new KickMemberItem();
                    this.buttons.addElement(kickMemberItem);
                }
            }
            // five icons per row, 80 pixels per row
            this.setBounds(this.posX, this.posY, 600, (this.buttons.size() % 5 == 0 ? this.buttons.size() / 5 : this.buttons.size() / 5 + 1) * 80 - 16, this.anchor);
        }

        @Override
        public void pointerPressed(int x, int y) {
            // Only the first button under the point is pushed, because the loop returns right
            // after it.
            int i = 0;
            while (i < this.buttons.size()) {
                boolean bl;
                ActionButton actionButton = (ActionButton)this.buttons.elementAt(i);
                if (actionButton.contains(x, y)) {
                    bl = true;
                    actionButton.push(bl);
                    return;
                }
                ++i;
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            boolean bl;
            int i = 0;
            // Every button is released. Any button under the point fires its action, whichever
            // button took the press.
            while (i < this.buttons.size()) {
                ActionButton actionButton = (ActionButton)this.buttons.elementAt(i);
                if (actionButton.contains(x, y)) {
                    actionButton.action();
                }
                bl = false;
                actionButton.push(bl);
                ++i;
            }
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            Widget widget;
            for (int i = 0; i < this.buttons.size(); ++i) {
                widget = (ActionButton)this.buttons.elementAt(i);
                // Layout is recomputed on each paint. x comes from TextUtil.cyclicOffset(i, 5,
                // 120, left), and y from row i / 5 at 80 pixels each, so the sixth button (i = 5)
                // is drawn 80 pixels below the top.
                int x = TextUtil.cyclicOffset(i, 5, 120, this.getLeft());
                int y = this.getTop();
                int row = i / 5;
                widget.position(x, row * 80 + y, 20);
                widget.paint(graphics);
            }
        }

        public class ChatItem
        extends IconButton {
            public ChatItem() {
            }

            @Override
            public void action() {
                // The menu is removed first, then screens are pushed ending with an InputScene
                // opened for the target's name, and GuildWindow.introPending is set.
                SoundEffects.play((byte) 4, 1);
                ScreenManager.removeScreen(MemberActionMenu.this);
                ScreenManager.pushScreen(null);
                ScreenManager.pushScreen(new InputScene(MemberActionMenu.this.target.name));
                GuildWindow.introPending = true;
            }

            @Override
            public GameImage createIcon() {
                return loadImage("chat_icon_type_2.png", 30);
            }
        }

        public class KickMemberItem
        extends IconButton {
            public KickMemberItem() {
            }

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                // Kick only opens the confirmation here; nothing is sent until confirm.
                ScreenManager.pushScreen(new KickConfirmDialog());
            }

            @Override
            public GameImage createIcon() {
                return loadImage("function_icon_kick.png", 5);
            }

            /**
             * This is a one-shot handler for the kick request, registered under key 179. (byte)-77
             * read unsigned is 179, the opcode confirm sends.
             */
            public class KickReply
            implements NetReply {
                public KickReply() {
                }

                @Override
                public String getKey() {
                    return String.valueOf(179);
                }

                @Override
                public void readData(ByteArrayInputStream stream) {
                    SocketClient client = GameMain.engineBridge;
                    String key = String.valueOf(179);
                    // The handler removes its own key before parsing, so a failed parse still
                    // leaves no handler registered.
                    client.handlers.remove(key);
                    try {
                        PrefixedDataInput in = new PrefixedDataInput(stream);
                        // The body is read as a request-type byte followed by a result byte.
                        byte requestType = in.readByte();
                        byte reason = in.readByte();
                        // Only a first byte of 2, matching the request type confirm writes, is
                        // acted on. Any other value only closes the stream. Each reason code shows
                        // its own tip.
                        switch (requestType) {
                            case 2: {
                                switch (reason) {
                                    case 0: {
                                        SoundEffects.play((byte) 6, 1);
                                        TipManager.getInstance().showTip(null, "\u64cd\u4f5c\u6210\u529f");
                                        // Result 0 is the only success. It plays a sound, shows a
                                        // tip and, when a listener is set, removes the target from
                                        // the member page by name.
                                        if (MemberActionMenu.this.memberListener == null) break;
                                        MemberActionMenu.this.memberListener.removeMember(MemberActionMenu.this.target.name);
                                        break;
                                    }
                                    case 1: {
                                        TipManager.getInstance().showTip(null, "\u4f60\u8fd8\u6ca1\u6709\u516c\u4f1a");
                                        break;
                                    }
                                    case 2: {
                                        TipManager.getInstance().showTip(null, "\u4f60\u7684\u6743\u9650\u4e0d\u8db3");
                                        break;
                                    }
                                    case 3: {
                                        TipManager.getInstance().showTip(null, "\u672a\u627e\u5230\u8be5\u4f1a\u5458");
                                        break;
                                    }
                                    case 4: {
                                        TipManager.getInstance().showTip(null, "\u4f1a\u957f\u65e0\u6cd5\u88ab\u8e22\u51fa\u516c\u4f1a");
                                    }
                                }
                            }
                        }
                        in.close();
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // closeLoading runs after the try, so it also runs when parsing throws.
                    UiHelper.closeLoading();
                }
            }

            public class KickConfirmDialog
            extends PanelScreen {
                public KickConfirmDialog() {
                    super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                }

                @Override
                public void cancel() {
                    ScreenManager.removeScreen(this);
                }

                @Override
                public void confirm() {
                    ScreenManager.removeScreen(this);
                    // The dialog and the action menu both close before the request goes out. The
                    // reply still reaches the member page through the menu's memberListener field.
                    MemberActionMenu.closePanel(MemberActionMenu.this);
                    try {
                        SocketClient client = GameMain.engineBridge;
                        NetReply reply = new KickReply();
                        // The handler is registered under its key before the packet is sent, so it
                        // is already in place when the response is dispatched.
                        client.handlers.put(reply.getKey(), reply);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
                        // Request type 2 comes first, then the target's name written with
                        // writeUTF.
                        dataOutputStream.writeByte(2);
                        dataOutputStream.writeUTF(MemberActionMenu.this.target.name);
                        // The bytes are taken from the buffer before either stream is closed.
                        byte[] bytes = byteArrayOutputStream.toByteArray();
                        byteArrayOutputStream.close();
                        dataOutputStream.close();
                        GameMain.engineBridge.sendPacket((byte)-77, bytes);
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public String getMessage() {
                    // The bracketed target name sits between a ¤ code built from
                    // ResourceHelper.getHexColorById(target.rank) and a ¤ffffff code. The fixed
                    // question text comes before and after it.
                    return TextUtil.newStringBuffer("\u662f\u5426\u5c06")
                            .append(TextUtil.newStringBuilder('\u00a4').append(ResourceHelper.getHexColorById(MemberActionMenu.this.target.rank)).toString())
                            .append("[" + MemberActionMenu.this.target.name + "]").append("\u00a4ffffff")
                            .append("\u9a71\u9010\u51fa\u516c\u4f1a\uff1f").toString();
                }
            }
        }

        public class AppointItem
        extends IconButton {
            public AppointItem() {
            }

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                // The menu is closed before GuildAuthorizePanel opens for the target. The same
                // memberListener is handed on to that panel.
                MemberActionMenu.closePanel(MemberActionMenu.this);
                GuildAuthorizePanel guildAuthorizePanel = new GuildAuthorizePanel(MemberActionMenu.this.target);
                guildAuthorizePanel.memberConnect = MemberActionMenu.this.memberListener;
                ScreenManager.pushScreen(guildAuthorizePanel);
            }

            @Override
            public GameImage createIcon() {
                return loadImage("function_icon_appoint.png", 5);
            }
        }

        public class ConveyItem
        extends IconButton {
            public ConveyItem() {
            }

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                // Like kick, convey only opens a confirmation here.
                ScreenManager.pushScreen(new ConveyConfirmDialog());
            }

            @Override
            public GameImage createIcon() {
                return loadImage("function_icon_convey.png", 5);
            }

            /**
             * This is a one-shot handler for the convey request, registered under key 247.
             * (byte)-9 read unsigned is 247, the opcode confirm sends.
             */
            public class ConveyReply
            implements NetReply {
                public ConveyReply() {
                }

                @Override
                public String getKey() {
                    return String.valueOf(247);
                }

                @Override
                public void readData(ByteArrayInputStream stream) {
                    SocketClient client = GameMain.engineBridge;
                    String key = String.valueOf(247);
                    client.handlers.remove(key);
                    // Unlike the kick reply, loading is closed before parsing. This pairs with the
                    // showLoading in ConveyConfirmDialog.confirm.
                    UiHelper.closeLoading();
                    try {
                        PrefixedDataInput in = new PrefixedDataInput(stream);
                        // The body is a single result byte. Codes 1 to 6 each show their own tip;
                        // any other value, including 0, shows nothing.
                        byte reason = in.readByte();
                        switch (reason) {
                            case 1: {
                                TipManager.getInstance().showTip(null, "\u4ed6\u8fd8\u4e0d\u662f\u4f60\u7684\u597d\u53cb\uff01");
                                break;
                            }
                            case 2: {
                                TipManager.getInstance().showTip(null, "\u597d\u53cb\u4e0d\u5728\u7ebf\uff01");
                                break;
                            }
                            case 3: {
                                TipManager.getInstance().showTip(null, "\u00a4ffffff\u300e\u00a4ba55d8\u65f6\u7a7a\u6c34\u6676\u00a4ffffff\u300f\u4e0d\u8db3");
                                break;
                            }
                            case 4: {
                                TipManager.getInstance().showTip(null, "\u4e0d\u5728\u7a7a\u95f2\u72b6\u6001");
                                break;
                            }
                            case 5: {
                                TipManager.getInstance().showTip(null, "\u597d\u53cb\u6240\u5904\u533a\u57df\u65e0\u6cd5\u4f20\u9001\uff01");
                                break;
                            }
                            case 6: {
                                TipManager.getInstance().showTip(null, "\u4f20\u9001\u5931\u8d25");
                            }
                        }
                        in.close();
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }

            public class ConveyConfirmDialog
            extends PanelScreen {
                public ConveyConfirmDialog() {
                    super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                }

                @Override
                public void cancel() {
                    ScreenManager.removeScreen(this);
                }

                @Override
                public void confirm() {
                    // Only the dialog is closed, so the action menu stays open. The loading shown
                    // here is closed by ConveyReply.
                    ScreenManager.removeScreen(this);
                    UiHelper.showLoading();
                    SocketClient client = GameMain.engineBridge;
                    NetReply reply = new ConveyReply();
                    // Registered outside the try, so the handler stays in place even if building
                    // or sending the packet throws.
                    client.handlers.put(reply.getKey(), reply);
                    try {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
                        // Request type 1 comes first, then the target's name; the opcode sent
                        // below is -9.
                        dataOutputStream.writeByte(1);
                        dataOutputStream.writeUTF(MemberActionMenu.this.target.name);
                        byte[] bytes = byteArrayOutputStream.toByteArray();
                        byteArrayOutputStream.close();
                        dataOutputStream.close();
                        GameMain.engineBridge.sendPacket((byte)-9, bytes);
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public String getMessage() {
                    // The target's name is wrapped in ¤c79c6e and ¤ffffff codes, and the item name
                    // in ¤ba55d8 and ¤ffffff codes. A '$' is added before the final question.
                    StringBuffer stringBuffer = TextUtil.concatToBuffer("\u4f20\u9001\u81f3", "\u00a4c79c6e");
                    TextUtil.appendAll(stringBuffer, MemberActionMenu.this.target.name, '\u00a4', "ffffff", "\u8eab\u8fb9\uff0c\u9700\u6d88\u8017\u300e");
                    TextUtil.appendFour(stringBuffer, "\u00a4ba55d8", "\u65f6\u7a7a\u6c34\u6676", "\u00a4ffffff", "\u300f\uff08\u7279\u6743\u7528\u6237\u4e0d\u6d88\u8017\uff09");
                    return stringBuffer.append('$').append("\u786e\u5b9a\u8981\u4f20\u9001\u5417\uff1f").toString();
                }
            }
        }
    }

    public class MemberItemPanel
    extends ItemPanel {
        public MemberItemPanel(int n) {
            // Placed at half the screen width and height, with n passed as ItemPanel's third
            // argument. The title becomes sideButton and the action grid the footer. The return
            // button is added separately by MemberActionMenu.
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, n, 3);
            this.sideButton = new MenuTitle();
            ActionItemList actionItemList = new ActionItemList();
            this.footerWidget = actionItemList;
        }

        public class MenuTitle
        extends Widget {
            public RichText title;

            public MenuTitle() {
                this.title = new RichText(UiHelper.font28Plain, " \u25cf \u529f\u80fd\u5217\u8868");
                this.title.baseColor = 0xFFFFFF;
                // Same fixed 240 by 32 bounds as the member list title, keeping the current
                // position and anchor.
                this.setBounds(this.posX, this.posY, 240, 32, this.anchor);
            }

            @Override
            public void paint(BitmapGraphics graphics) {
                this.title.position(this.getLeft(), this.getMiddleY(), 6);
                this.title.paint(graphics);
            }
        }
    }

    public class ReturnItem
    extends FrameButton {
        public ReturnItem() {
        }

        @Override
        public void action() {
            // Plays sound 3 instead of the 4 used by the other buttons, then only closes the menu;
            // nothing is sent.
            SoundEffects.play((byte) 3, 1);
            MemberActionMenu.closePanel(MemberActionMenu.this);
        }

        @Override
        public GameImage createIcon() {
            return loadImage("word_return.png", 7);
        }
    }

}
