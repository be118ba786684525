/*
 * Shows a friend-management panel over a dimmed background, where header buttons switch the list
 * between saved friends, blocked players and nearby players, and each row offers mail, talk,
 * transfer or friend-request buttons. Every server exchange follows one pattern: a NetReply is put
 * into GameMain.engineBridge.handlers under a string key, a command byte with an optional payload
 * is sent, and the reply's readData parses the answer, updates the list or shows a tip, and
 * removes its handler. FriendScreen ignores all input while its loading animation exists and drops
 * it once FriendPanel.locked turns true. Pointer events pass from FriendScreen to FriendPanel to
 * FriendListView, where a press marks a target and a release inside it fires it.
 */
package app.reward;

import AndroidInput.InputAction;

import HD.connect.EventConnect;

import android.widget.EditText;

import app.feature.FeatureUnlock;
import app.feature.TitleBanner;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.mail.MailInboxScreen;
import app.prop.ui.RectButton;
import app.resources.ResourceHelper;
import app.screen.InputScene;
import app.screen.PanelScreen;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import app.game.RoleNameplate;
import app.game.RoleSprite;

import battle2.BattleScene;
import battle2.StageNames;

import game.battle2.SceneController;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.mail.BaseStats;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;

import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.input.InputDialog;
import ui.panel.HeaderPanel;
import ui.pager.SelectableItem;
import ui.tiles.TiledBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

/**
 * Top-level screen that owns one FriendPanel and a loading animation; while loading is non-null,
 * the press, release and drag handlers return at once.
 */
public class FriendScreen extends Screen2 {
    /**
     * Built with the screen; when the friend feature is unlocked, its constructor already sends
     * the friend-list request, so the reply can arrive while the loading animation is still
     * showing.
     */
    public FriendPanel panel = new FriendPanel();
    public LoadingAnimation loading = new LoadingAnimation();

    @Override
    public void onPaint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);
        panel.paint(g);

        // The animation is painted before the check below, so the frame in which locked first
        // reads true still shows it; input is accepted from the first event after that paint.
        if (loading != null) {
            loading.paint(g);
        }

        // The loading animation is dropped once the friend list has arrived.
        if (loading != null && panel.locked) {
            loading = null;
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        if (loading != null) {
            return;
        }

        // Presses outside the panel are dropped, while releases are forwarded wherever they land,
        // so a button or cell pressed inside still gets its pressed flag reset.
        if (panel.contains(x, y)) {
            panel.pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (loading != null) {
            return;
        }

        panel.pointerReleased(x, y);
    }

    @Override
    public void onRemoved() {
        // Forwards removal to the panel, which calls onLoaded on each active button and on the
        // list when one exists.
        panel.onLoaded();
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (loading != null) {
            return;
        }

        // Goes straight to the list instead of through FriendPanel.pointerDragged; the null check
        // is enough because friendList is created exactly when lockedNotice stays null, in the
        // unlocked branch of the FriendPanel constructor.
        if (panel.lockedNotice == null) {
            panel.friendList.pointerDragged(x, y);
        }
    }

    /**
     * Scrollable column of FriendCell rows with a scroll indicator to its right; it remembers one
     * selected cell, whose name is drawn in 0xffcc33, for the remove and unblock actions to read.
     */
    public class FriendListView extends VerticalList {
        /**
         * One background image shared by every cell this list creates, so all rows have the same
         * size.
         */
        public GameImage rectImage = new TiledBar(loadImage("rect7.png", 0x05), width3).image;

        /**
         * Set by a tap in pointerReleased and cleared by tab switches, removal and unblocking;
         * RemoveFriendAction and BlockPlayerAction do nothing while it is null.
         */
        public FriendCell selectedCell;
        public ProgressBar progress = new ProgressBar(height3);

        public FriendListView(int x, int y, int width, int height, int paddingEnd) {
            super(x, y, width, height, paddingEnd);
        }

        /**
         * addFriend and addCandidate differ only in the candidate flag passed to setFriend, which
         * decides whether an offline label and a transfer button are created.
         */
        public void addFriend(FriendInfo info) {
            FriendCell cell = new FriendCell(rectImage);
            cell.setFriend(info, false);
            super.addChild(cell);
        }

        public void addCandidate(FriendInfo info) {
            FriendCell cell = new FriendCell(rectImage);
            cell.setFriend(info, true);
            super.addChild(cell);
        }

        @Override
        public void paint(BitmapGraphics g) {
            super.paint(g);

            // getFirstChild is used in the layout call below, so the indicator is skipped on an
            // empty list.
            if (!isEmpty()) {
                progress.position(getRight() + 4, getMiddleY(), 6);
                progress.layout(getTop(), getFirstChild().getTop(), content.contentHeight, height3, getScrollOffset());
                progress.paint(g);
            }
        }

        @Override
        public void pointerDragged(int x, int y) {
            // The content handles the drag first, so its drag threshold and dragging state are
            // current for the checks below.
            content.pointerDragged(x, y);

            // Once the finger has moved past the threshold, the gesture counts as a scroll and the
            // selected cell loses its pressed look; the cell under the finger keeps its own flag
            // until the release loop clears it.
            if (content.isBeyondDragThreshold(y)) {
                if (selectedCell != null) {
                    selectedCell.pressed = false;
                }
            }

            if (content.dragging) {
                progress.start();
            }
        }

        @Override
        public void pointerPressed(int x, int y) {
            content.pointerPressed(x, y);

            // A cell is marked pressed only when content reports dragging after the press;
            // pointerReleased selects a cell only if this flag is still set.
            if (content.dragging) {
                FriendCell cell = (FriendCell) content.findChildAt(x, y);

                if (cell != null) {
                    cell.pressed = true;
                }
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            content.pointerReleased(x, y);
            movementFlag = true;

            // Selection happens on a tap, that is, a release within the drag threshold over a cell
            // that was marked pressed. Example: with A selected, press cell B and release without
            // moving; A's name goes back to its nameColor, B's turns 0xffcc33, and B becomes
            // selectedCell.
            if (!content.isBeyondDragThreshold(y)) {
                FriendCell cell = (FriendCell) content.findChildAt(x, y);

                if (cell != null && cell.pressed) {
                    if (selectedCell != null) {
                        selectedCell.pressed = false;
                        selectedCell.nameLabel.baseColor = selectedCell.nameColor;
                    }

                    cell.nameLabel.baseColor = 0xffcc33;
                    selectedCell = cell;
                }
            }

            // Every row's pressed flag is cleared after each release, selected or not, so no cell
            // carries a pressed state into the next gesture.
            Vector children = content.children3;
            int count = children.size();

            for (int i = 0; i < count; i++) {
                FriendCell cell = (FriendCell) children.elementAt(i);
                cell.pressed = false;
            }
        }
    }

    /**
     * One list row: a background frame with level badge, level text and name, either a two-line
     * profession and signature block or a single status label, and a chain of buttons along the
     * right edge.
     */
    public class FriendCell extends SelectableItem {
        public FriendInfo friend;
        public RichText levelLabel;
        public RichText infoLabel;
        public RichText nameLabel;
        public RichText offlineLabel;
        public TransformedImageItem frame;
        public RoleSprite levelBadge;
        public TransformedImageItem avatar;

        /**
         * mailButton and talkButton are created in the constructor; setFriend may replace
         * mailButton with a FriendRequestHolder and adds transferButton for non-candidates, so
         * transferButton stays null for candidate rows.
         */
        public CellButton mailButton;
        public CellButton talkButton;
        public CellButton transferButton;

        /**
         * Name color restored when this row loses selection; setFriend lowers it to 0xcccccc for
         * entries without a signature.
         */
        public int nameColor = 0xffffff;

        public FriendCell(GameImage rectImage) {
            this.frame = new TransformedImageItem(rectImage, 0, 0, 0x14);
            this.mailButton = new MailButton(this);
            this.talkButton = new TalkButton(this);
            // The cell is 7 px taller than the background image, which leaves that gap between
            // rows.
            setBounds(posX, posY, rectImage.width, rectImage.height + 7, anchor);
        }

        /**
         * Builds all labels from info. A null signature is treated as an offline, name-only entry:
         * everything is drawn grey and, outside candidate rows, an offline label is shown;
         * otherwise a profession and location line, the signature and an avatar backdrop are
         * built.
         */
        public void setFriend(FriendInfo info, boolean candidate) {
            this.friend = info;
            // A level of 0, as in name-only entries that found no cached record, is shown as "--".
            levelLabel = new RichText(Font.getFont(0x02, 0x18), TextUtil.newBuilderFrom("等级.")
                    .append(info.player.count == 0 ? "--" : info.player.count)
                    .toString());
            levelLabel.baseColor = 0xffffff;
            nameLabel = new RichText(UiHelper.font24Plain, info.player.name);
            nameLabel.baseColor = 0xffffff;

            // Set for nearby players by PeripheryAction. Block-list rows from FriendNameListReply
            // pass candidate=true but leave isCandidate false, so they keep the mail button while
            // still getting no transfer button.
            if (info.isCandidate) {
                mailButton = new FriendRequestHolder();
            }

            if (info.signature == null) {
                nameColor = 0xcccccc;
                if (!candidate) {
                    offlineLabel = new RichText(UiHelper.font20Plain, "离线");
                    offlineLabel.baseColor = 0xcccccc;
                }

                levelLabel.baseColor = 0xcccccc;
                nameLabel.baseColor = 0xcccccc;
            } else {
                StringBuffer sb = new StringBuffer();
                sb.append(ResourceHelper.getProfessionName(info.player.type));

                // Location is appended after a separator only when non-empty; nearby scene players
                // get an empty location, so their line holds just the profession.
                if (!info.location.equals("")) {
                    sb.append(TextUtil.newBuilderFrom(" · ").append(info.location).toString());
                }

                infoLabel = new RichText(UiHelper.font20Plain, sb.toString());
                infoLabel.baseColor = 0xffffff;

                offlineLabel = new RichText(UiHelper.font20Plain, info.signature);
                offlineLabel.baseColor = 0xffffff;

                // The presence of avatar is what selects the two-line layout in paint.
                avatar = new TransformedImageItem(loadImage("line6.png", 0x05));
            }

            levelBadge = new RoleSprite(info.player.getMinValue(), info.player.getCurrentValue(), 0);
            if (!candidate) {
                transferButton = new TransferButton(this);
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            // The frame is centred in the cell bounds and every other part is placed relative to
            // it, so moving the cell moves the whole row.
            frame.position(getMiddleX(), getMiddleY(), 0x03);
            frame.paint(g);

            // nameLabel is null until setFriend runs, so a cell without data paints only its
            // frame.
            if (nameLabel != null) {
                // Centres the badge 56 px from the frame's left edge: with a 40 px wide badge, its
                // x is left + 56 - 20 = left + 36.
                levelBadge.position(frame.getLeft() + 56 - (levelBadge.width3 >> 1), frame.getMiddleY(), 0x06);
                levelBadge.paint(g);

                levelLabel.position(frame.getLeft() + 136, frame.getMiddleY(), 0x03);
                levelLabel.paint(g);
                nameLabel.position(levelLabel.getRight() + 16, levelLabel.getBottom(), 0x24);
                nameLabel.paint(g);

                if (avatar != null) {
                    avatar.position(frame.getMiddleX(), frame.getMiddleY(), 0x03);
                    avatar.paint(g);
                    infoLabel.position(avatar.getMiddleX(), avatar.getMiddleY() - 6, 0x21);
                    infoLabel.paint(g);
                    offlineLabel.position(avatar.getMiddleX(), avatar.getMiddleY() + 6, 0x11);
                    offlineLabel.paint(g);
                } else if (offlineLabel != null) {
                    offlineLabel.position(frame.getMiddleX(), frame.getMiddleY(), 0x03);
                    offlineLabel.paint(g);
                }

                // Buttons are chained from the right: mail sits 16 px in from the frame's right
                // edge, talk is placed at mail's left edge, and transfer, when present, at talk's
                // left edge.
                mailButton.position(frame.getRight() - 16, frame.getMiddleY(), 0x0a);
                mailButton.paint(g);
                talkButton.position(mailButton.getLeft(), mailButton.getMiddleY(), 0x0a);
                talkButton.paint(g);

                if (transferButton != null) {
                    transferButton.position(talkButton.getLeft(), talkButton.getMiddleY(), 0x0a);
                    transferButton.paint(g);
                }
            }
        }

        /**
         * Only one button is flagged per press, checked in the order transfer, mail, talk.
         */
        @Override
        public void pointerPressed(int x, int y) {
            if (transferButton != null && transferButton.contains(x, y)) {
                transferButton.pressed = true;
            } else if (mailButton.contains(x, y)) {
                mailButton.pressed = true;
            } else if (talkButton.contains(x, y)) {
                talkButton.pressed = true;
            }
        }

        /**
         * A button fires only if it was pressed and the release is still inside it; all flags are
         * reset afterwards whether or not anything fired.
         */
        @Override
        public void pointerReleased(int x, int y) {
            if (transferButton != null && transferButton.pressed && transferButton.contains(x, y)) {
                transferButton.action();
            } else if (mailButton.pressed && mailButton.contains(x, y)) {
                mailButton.action();
            } else if (talkButton.pressed && talkButton.contains(x, y)) {
                talkButton.action();
            }

            if (transferButton != null) {
                transferButton.pressed = false;
            }

            mailButton.pressed = false;
            talkButton.pressed = false;
        }

        /**
         * Reads friend from the enclosing cell; the constructor argument is not kept.
         */
        public class TalkButton extends CellButton {

            public TalkButton(FriendCell cell) {
            }

            @Override
            public void execute() {
                SoundEffects.play((byte) 4, 1);
                // The friend screen is removed before the chat input is pushed, so the input scene
                // takes its place instead of stacking above it.
                ScreenManager.removeScreen(FriendScreen.this);
                ScreenManager.pushScreen(new InputScene(friend.player.name));
            }

            @Override
            public GameImage getIcon() {
                return loadImage("word_talk.png", 0x07);
            }
        }

        public class MailButton extends CellButton {
            public FriendCell cell;

            public MailButton(FriendCell cell) {
                this.cell = cell;
            }

            @Override
            public void execute() {
                // Mail is opened only for a cell whose friend and player are both set.
                if (cell.friend != null && cell.friend.player != null) {
                    ScreenManager.removeScreen(FriendScreen.this);
                    ScreenManager.pushScreen(new MailInboxScreen(cell.friend.player.name));
                }
            }

            @Override
            public GameImage getIcon() {
                return loadImage("word_mail.png", 0x07);
            }
        }

        /**
         * Unlike mail and talk, this keeps the friend screen and stacks a confirmation dialog over
         * it.
         */
        public class TransferButton extends CellButton {
            public FriendCell cell;

            public TransferButton(FriendCell cell) {
                this.cell = cell;
            }

            @Override
            public void execute() {
                ScreenManager.pushScreen(new TransferConfirmDialog());
            }

            @Override
            public GameImage getIcon() {
                return loadImage("word_transfer.png", 0x07);
            }

            public class TransferConfirmDialog extends PanelScreen {

                public TransferConfirmDialog() {
                    // The dialog is centred on the friend panel.
                    super(FriendScreen.this.panel.getMiddleX(), FriendScreen.this.panel.getMiddleY(), 0x03);
                }

                @Override
                public void cancel() {
                    ScreenManager.removeScreen(this);
                }

                @Override
                public void confirm() {
                    // The dialog closes before the request is sent; the loading indicator stays up
                    // until TransferReply.readData closes it, or is closed in the catch below if
                    // building or sending the packet throws.
                    ScreenManager.removeScreen(this);
                    UiHelper.showLoading();

                    TransferReply r = new TransferReply();
                    // The handler is registered before the packet goes out, so a fast reply finds
                    // it in place.
                    GameMain.engineBridge.handlers.put(r.getKey(), r);

                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream dos = new PrefixedDataOutput(baos);
                        // Payload is a zero byte followed by the friend's name, sent under command
                        // byte -9.
                        dos.writeByte(0);
                        dos.writeUTF(cell.friend.player.name);
                        byte[] arr = baos.toByteArray();
                        baos.close();
                        dos.close();
                        GameMain.engineBridge.sendPacket((byte) -9, arr);

                    } catch (Exception e) {
                        e.printStackTrace();
                        UiHelper.closeLoading();
                    }
                }

                @Override
                public String getMessage() {
                    // Assembled with TextUtil helpers from the friend's name and fixed wording
                    // about the item cost and the exemption for privileged users.
                    StringBuffer sb = TextUtil.concatToBuffer("传送至", "¤c79c6e");
                    TextUtil.appendAll(sb, cell.friend.player.name, '¤', "ffffff", "身边，需消耗『");
                    TextUtil.appendFour(sb, "¤ba55d8", "时空水晶", "¤ffffff", "』（特权用户不消耗）");

                    sb.append('$');
                    sb.append("确定要传送吗？");

                    return sb.toString();
                }

                public class TransferReply implements NetReply {

                    @Override
                    public String getKey() {
                        // 0xf7 = 247, the unsigned form of the -9 command byte sent by confirm (256
                        // - 9).
                        return String.valueOf(0xf7);
                    }

                    @Override
                    public void readData(ByteArrayInputStream bais) {
                        // Loading is closed first so it disappears even if parsing fails. The
                        // status byte selects a tip: 1 not a friend, 2 friend offline, 3 not
                        // enough of the required item, 4 player not idle, 5 friend's area does not
                        // allow transfer; any other value, including 0, shows nothing here.
                        UiHelper.closeLoading();

                        try {
                            DataInputStream di = new PrefixedDataInput(bais);
                            switch (di.readByte()) {
                                case 1:
                                    TipManager.getInstance().showTip(null, "他还不是你的好友！");
                                    break;
                                case 2:
                                    TipManager.getInstance().showTip(null, "好友不在线！");
                                    break;
                                case 3:
                                    TipManager.getInstance().showTip(null, "¤ffffff『¤ba55d8时空水晶¤ffffff』不足");
                                    break;
                                case 4:
                                    TipManager.getInstance().showTip(null, "不在空闲状态");
                                    break;
                                case 5:
                                    TipManager.getInstance().showTip(null, "好友所处区域无法传送！");
                                    break;
                            }

                            di.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The handler is removed after parsing, whether or not parsing succeeded.
                        GameMain.engineBridge.handlers.remove(getKey());
                    }
                }
            }
        }

        /**
         * Base for the row buttons: a frame sprite, a highlight drawn while pressed, and an icon
         * supplied by the subclass; action plays the click sound and then runs execute.
         */
        public abstract class CellButton extends ActionButton {
            public TransformedImageItem frameSprite = new TransformedImageItem(loadImage("frame_button1.png", 0x05));
            public GameImage lightIcon = loadImage("frame_button1_light.png", 0x05);
            /**
             * Field initializers of CellButton run before a subclass constructor body, so getIcon
             * is called before the subclass's own fields are set; the overrides here only load a
             * fixed image, but one that reads its own fields would see them unset.
             */
            public GameImage iconImage = getIcon();

            public CellButton() {
                // Bounds are 24 px narrower than the frame image, so buttons chained by their left
                // edges sit closer together than the frame width.
                this.setBounds(posX, posY, frameSprite.width3 - 24, frameSprite.height3, anchor);
            }

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                execute();
            }

            public abstract void execute();

            public abstract GameImage getIcon();

            @Override
            public void paint(BitmapGraphics g) {
                // The highlight is drawn before frameSprite is positioned below, so it uses the
                // position from the previous paint, and the frame is drawn over it.
                if (pressed) {
                    g.drawImageAnchored(lightIcon, frameSprite.getMiddleX(), frameSprite.getMiddleY(), 0x03);
                }

                if (frameSprite != null) {
                    frameSprite.position(getMiddleX(), getMiddleY(), 0x03);
                    frameSprite.paint(g);
                }

                if (iconImage != null) {
                    g.drawImageAnchored(iconImage, getMiddleX(), getMiddleY(), 0x03);
                }
            }
        }

        /**
         * Replaces the mail button on nearby-player rows and sends a friend request for that
         * player.
         */
        public class FriendRequestHolder extends CellButton {

            @Override
            public void execute() {
                SoundEffects.play((byte) 4, 1);

                try {
                    // isAccepted = true tells the reply not to append a row, since this player is
                    // already listed as a candidate.
                    FriendPanel.AddFriendReply r = panel.new AddFriendReply(true);
                    GameMain.engineBridge.handlers.put(r.getKey(), r);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new PrefixedDataOutput(baos);
                    // Same payload and command byte as AddFriendAction: a byte 1 followed by the
                    // name, sent under -96.
                    dos.writeByte(1);
                    dos.writeUTF(friend.player.name);

                    try {
                        byte[] arr = baos.toByteArray();
                        GameMain.engineBridge.sendPacket((byte) -96, arr);
                        baos.close();
                        dos.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public GameImage getIcon() {
                return loadImage("word_friend.png", 0x07);
            }
        }
    }

    /**
     * Data for one row. signature is null for name-only entries, and location is then left null
     * too; isCandidate marks nearby players.
     */
    public class FriendInfo {
        public BaseStats player;
        public String signature;
        public String location;
        public boolean isCandidate;

        public FriendInfo() {
            player = new BaseStats();
        }
    }

    /**
     * Header panel with three button sets (main, block and nearby), one of which is active and
     * painted in the header; the tab actions swap activeButtons and refill the list. When the
     * feature is locked, it shows a notice and just a close button instead.
     */
    public class FriendPanel extends HeaderPanel {
        public TransformedImageItem titleImage;
        /**
         * The last element of friendButtons and of shieldButtons is the same close button object
         * as mainButtons[4].
         */
        public RectButton mainButtons[], shieldButtons[], friendButtons[], activeButtons[];
        public TitleBanner lockedNotice;
        public FriendListView friendList;
        /**
         * Set true once the screen may take input: right away when the feature is locked, or when
         * the initial friend-list reply has been handled or has failed.
         */
        public boolean locked;
        /**
         * Name-keyed cache of player records, read with get and updated with put, remove and
         * saveFriends; friendData below holds the server's list of FriendInfo.
         */
        public game.data.FriendStore friendStore;
        public FriendStore friendData;

        public FriendPanel() {
            titleImage = new TransformedImageItem(loadImage("screen_title_friend_larger.png", 0x05));

            // Unlock id 1 gates the whole friend feature.
            if (FeatureUnlock.isUnlocked(1)) {
                this.mainButtons = new RectButton[5];
                mainButtons[0] = new RectButton(loadImage("function_icon_ping.png", 0x05));
                mainButtons[0].listener = new ShieldTabAction();
                mainButtons[1] = new RectButton(loadImage("function_icon_periphery.png", 0x05));
                mainButtons[1].listener = new PeripheryAction();
                mainButtons[2] = new RectButton(loadImage("function_icon_add.png", 0x05));
                mainButtons[2].listener = new AddFriendAction();
                mainButtons[3] = new RectButton(loadImage("function_icon_remove.png", 0x05));
                mainButtons[3].listener = new RemoveFriendAction();
                mainButtons[4] = new RectButton(loadImage("function_icon_exit.png", 0x05));
                mainButtons[4].listener = new CloseAction();

                friendButtons = new RectButton[2];
                friendButtons[0] = new RectButton(loadImage("function_icon_friend.png", 0x05));
                friendButtons[0].listener = new FriendTabAction();
                friendButtons[1] = mainButtons[mainButtons.length - 1];

                shieldButtons = new RectButton[4];
                shieldButtons[0] = new RectButton(loadImage("function_icon_friend.png", 0x05));
                shieldButtons[0].listener = new FriendTabAction();
                shieldButtons[1] = new RectButton(loadImage("function_icon_add.png", 0x05));
                shieldButtons[1].listener = new BlockAction();
                shieldButtons[2] = new RectButton(loadImage("function_icon_remove.png", 0x05));
                shieldButtons[2].listener = new BlockPlayerAction();
                shieldButtons[3] = mainButtons[mainButtons.length - 1];

                // The list sits 98 px below the panel top, with 102 px taken from the panel
                // height.
                friendList = new FriendListView(getMiddleX(), getTop() + 98, 840, height3 - 102, 0x11);

                friendStore = new game.data.FriendStore();
                activeButtons = mainButtons;
                // Created last because its constructor sends the friend-list request at once, and
                // the reply's loadFriends reads friendList and friendStore, both assigned above.
                friendData = new FriendStore();
            } else {
                mainButtons = new RectButton[1];
                mainButtons[0] = new RectButton(loadImage("function_icon_exit.png", 0x05));
                mainButtons[0].listener = new CloseAction();
                activeButtons = mainButtons;

                // locked is set here directly, so no request is sent and the loading animation
                // goes after the first paint.
                lockedNotice = new TitleBanner("该功能尚未开启！", FeatureUnlock.levelRequirement(1));

                locked = true;
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            super.paint(g);

            titleImage.position(getBarLeft() + 128, getBarBottom() - 44, 0x03);
            titleImage.paint(g);

            // Buttons are right-aligned 130 px apart: with five buttons, i = 0 is placed at
            // barRight - 16 - 4 * 130 = barRight - 536, and the last at barRight - 16.
            for (int i = 0; i < activeButtons.length; i++) {
                activeButtons[i].position(getBarRight() - 16 - (activeButtons.length - 1 - i) * 130, bar.getMiddleY(), 0x0a);
                activeButtons[i].paint(g);
            }

            // friendList is null when lockedNotice is set, so the notice branch must be the one
            // taken then.
            if (lockedNotice == null) {
                friendList.paint(g);
            } else {
                lockedNotice.position(getMiddleX(), getMiddleY(), 0x03);
                lockedNotice.paint(g);
            }
        }

        @Override
        public void pointerDragged(int x, int y) {
            if (lockedNotice != null) {
                return;
            }

            friendList.pointerDragged(x, y);
        }

        @Override
        public void pointerPressed(int x, int y) {
            if (lockedNotice != null) {
                for (int i = 0; i < activeButtons.length; i++) {
                    if (activeButtons[i].contains(x, y)) {
                        activeButtons[i].pressed = true;
                        return;
                    }
                }

                return;
            }

            // Presses inside the list go to the list; presses elsewhere can only press a header
            // button.
            if (!friendList.contains(x, y)) {
                for (int i = 0; i < activeButtons.length; i++) {
                    if (activeButtons[i].contains(x, y)) {
                        activeButtons[i].pressed = true;
                        return;
                    }
                }
            } else {
                friendList.pointerPressed(x, y);
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            if (lockedNotice != null) {
                for (int i = 0; i < activeButtons.length; i++) {
                    if (activeButtons[i].pressed && activeButtons[i].contains(x, y)) {
                        activeButtons[i].action();
                    }

                    activeButtons[i].pressed = false;
                }

                return;
            }

            // Every header button is checked and reset, then the list gets the release too; the
            // list selects only a cell that its own press marked, so a release that completes a
            // button press does not also select a row.
            for (int i = 0; i < activeButtons.length; i++) {
                if (activeButtons[i].pressed && activeButtons[i].contains(x, y)) {
                    activeButtons[i].action();
                }

                activeButtons[i].pressed = false;
            }

            friendList.pointerReleased(x, y);
        }

        @Override
        public void onLoaded() {
            for (int i = 0; i < activeButtons.length; i++) {
                activeButtons[i].onLoaded();
            }

            if (friendList != null) {
                friendList.onLoaded();
            }
        }

        /**
         * Server-side friend list: the constructor registers the reply and sends command -94;
         * friends ends up holding full entries first, then name-only entries, in reply order.
         */
        public class FriendStore {
            public Vector friends = new Vector();

            public FriendStore() {
                FriendStoreReply r = new FriendStoreReply();

                try {
                    GameMain.engineBridge.handlers.put(r.getKey(), r);
                    GameMain.engineBridge.sendCommand((byte) -94);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If registering or sending throws, locked is still set, so the screen does
                    // not stay stuck behind the loading animation.
                    FriendPanel.this.locked = true;
                }
            }

            public class FriendStoreReply implements NetReply {

                @Override
                public String getKey() {
                    // 0xa2 is 162, the unsigned form of the -94 command byte (256 - 94).
                    return String.valueOf(0xa2);
                }

                @Override
                public void readData(ByteArrayInputStream bais) {
                    DataInputStream dis = new PrefixedDataInput(bais);

                    try {
                        // Reply layout: a count byte, then for each entry a name, profession byte,
                        // level byte, signature, location, a value-count byte and that many ints;
                        // then a second count byte and that many names. readByte is signed, so a
                        // count byte above 127 reads as negative and the loop is skipped.
                        int count = dis.readByte();

                        for (int i = 0; i < count; i++) {
                            FriendInfo info = new FriendInfo();
                            info.player.name = dis.readUTF();
                            info.player.type = dis.readByte();
                            info.player.count = dis.readByte();
                            info.signature = dis.readUTF();
                            info.location = dis.readUTF();
                            // A negative length byte makes the array allocation throw. The catch
                            // below then skips loadFriends.
                            int values[] = new int[dis.readByte()];

                            for (int j = 0; j < values.length; j++) {
                                values[j] = (dis.readInt());
                            }

                            info.player.values = (values);
                            friends.addElement(info);
                        }

                        // Entries that only carry a name (offline friends).
                        count = dis.readByte();

                        for (int i = 0; i < count; i++) {
                            FriendInfo info = new FriendInfo();
                            info.player.name = dis.readUTF();
                            friends.addElement(info);
                        }
                        dis.close();

                        loadFriends(FriendPanel.this, FriendStore.this);
                        // Setting locked is what makes FriendScreen.onPaint drop the loading
                        // animation and start accepting input. On success this happens only after
                        // the whole reply has parsed; a failed reply sets it in the catch.
                        FriendPanel.this.locked = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                        FriendPanel.this.locked = true;
                    }

                    // Runs after both the success and the failure paths.
                    GameMain.engineBridge.handlers.remove(getKey());
                }
            }
        }

        public class CloseAction implements EventConnect {

            @Override
            public void action() {
                // Plays sound 3, unlike the other actions, and removes the friend screen.
                SoundEffects.play((byte) 3, 1);
                ScreenManager.removeScreen(FriendScreen.this);
            }
        }

        /**
         * Shows the friend list again from friendData without a new request; loadFriends merges in
         * the cached records.
         */
        public class FriendTabAction implements EventConnect {

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                FriendPanel.this.titleImage = new TransformedImageItem(loadImage("screen_title_friend_larger.png", 0x05));
                FriendPanel.this.activeButtons = mainButtons;
                FriendPanel.this.friendList.content.onLoaded();
                // selectedCell is cleared because the row it refers to belongs to the previous
                // list.
                FriendPanel.this.friendList.selectedCell = null;
                loadFriends(FriendPanel.this, FriendPanel.this.friendData);
            }
        }

        /**
         * Switches to the block list, which requestFriendList fetches from the server.
         */
        public class ShieldTabAction implements EventConnect {

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                FriendPanel.this.titleImage = new TransformedImageItem(loadImage("screen_title_shield_larger.png", 0x05));
                FriendPanel.this.activeButtons = shieldButtons;
                FriendPanel.this.friendList.selectedCell = null;

                requestFriendList(FriendPanel.this);
            }
        }

        /**
         * Shows nearby players: those in the current scene are collected first, then the server's
         * list is merged in by name, and all are added as candidate rows when the reply arrives.
         */
        public class PeripheryAction implements EventConnect {

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                FriendPanel.this.activeButtons = friendButtons;
                FriendPanel.this.friendList.onLoaded();
                // Keyed by player name, so a player found both in the scene and from the server
                // appears once; the scene entry is kept because server entries are put only for
                // names not already present.
                final Hashtable friendMap = new Hashtable();
                Enumeration players = SceneController.playersById.elements();

                // Other players in the current scene are offered as candidates.
                while (players.hasMoreElements()) {
                    game.battle2.RoleSprite sprite = (game.battle2.RoleSprite) players.nextElement();

                    // Takes role type 0 entries whose roleCode differs from
                    // BattleScene.gameData.roleCode.
                    if (sprite.roleType == 0) {
                        if (sprite.roleCode != BattleScene.gameData.roleCode) {
                            FriendInfo info = new FriendInfo();
                            info.isCandidate = true;
                            info.player.name = sprite.name;
                            info.player.type = sprite.jobIcon;
                            info.player.count = sprite.level;
                            // A non-null signature gives these rows the two-line layout, with the
                            // current zone name as the second line.
                            info.signature = StageNames.getZoneName(BattleScene.gameData.originX);
                            info.location = "";
                            info.player.values = (sprite.stats);
                            friendMap.put(info.player.name, info);
                        }
                    }
                }

                try {
                    UiHelper.showLoading();
                    NetReply r = new NetReply() {
                        @Override
                        public String getKey() {
                            return String.valueOf(0xe0);
                        }

                        @Override
                        public void readData(ByteArrayInputStream bais) {
                            try {
                                // The handler is removed before parsing, so it is gone even if
                                // reading fails.
                                GameMain.engineBridge.handlers.remove(getKey());
                                DataInputStream di = new PrefixedDataInput(bais);

                                // Only status 1 carries a list; with any other status, the scene
                                // players collected above are still shown.
                                switch (di.readByte()) {
                                    case 1:
                                        int count = di.readInt();

                                        for (int i = 0; i < count; i++) {
                                            FriendInfo candidate = new FriendInfo();
                                            candidate.isCandidate = true;
                                            candidate.player.name = di.readUTF();
                                            candidate.player.type = di.readByte();
                                            candidate.player.count = di.readByte();
                                            candidate.signature = di.readUTF();
                                            candidate.location = di.readUTF();
                                            int valueCount = di.readByte();
                                            int[] values = new int[valueCount];

                                            for (int j = 0; j < valueCount; j++) {
                                                values[j] = di.readInt();
                                            }

                                            candidate.player.values = values;

                                            if (!friendMap.containsKey(candidate.player.name)) {
                                                friendMap.put(candidate.player.name, candidate);
                                            }
                                        }

                                        break;
                                }

                                di.close();

                                // Hashtable enumeration order is unspecified, so row order does
                                // not follow scene or reply order.
                                Enumeration candidates = friendMap.elements();

                                while (candidates.hasMoreElements()) {
                                    FriendInfo info = (FriendInfo) candidates.nextElement();
                                    addFriendTo(info);
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            UiHelper.closeLoading();
                        }
                    };

                    GameMain.engineBridge.handlers.put(r.getKey(), r);
                    // 0xe0 in getKey is 224, the unsigned form of this -32 command byte (256 -
                    // 32).
                    GameMain.engineBridge.sendByteValue((byte) -32, (byte) 1);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            private void addFriendTo(FriendInfo info) {
                FriendPanel.this.friendList.addFriend(info);
            }
        }

        /**
         * Asks for a name, rejects an empty entry or the player's own name, and sends a friend
         * request whose success appends a new row.
         */
        public class AddFriendAction implements EventConnect {

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                new InputDialog("输入好友的名称", 100, new InputAction() {
                    @Override
                    public void action(EditText text) {
                        final String content = TextUtil.readText(text);

                        if (content == null || content.equals("")) {
                            return;
                        }

                        if (content.equals(BattleScene.gameData.name)) {
                            TipManager.getInstance().showTip(null, "不能添加自己为好友");
                            return;
                        }

                        try {
                            // isAccepted = false makes a successful reply append the new friend to
                            // the list.
                            AddFriendReply r = new AddFriendReply(false);
                            GameMain.engineBridge.handlers.put(r.getKey(), r);

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            DataOutputStream dos = new PrefixedDataOutput(baos);
                            dos.writeByte(1);
                            dos.writeUTF(content);

                            try {
                                byte[] arr = baos.toByteArray();
                                GameMain.engineBridge.sendPacket((byte) -96, arr);
                                baos.close();
                                dos.close();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * Confirms, then removes the selected row's friend; nothing happens without a selection.
         */
        public class RemoveFriendAction implements EventConnect {

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                FriendCell cell = FriendPanel.this.friendList.selectedCell;

                if (cell == null || cell.friend == null) {
                    return;
                }

                ScreenManager.pushScreen(new RemoveFriendDialog(cell));
            }

            public class RemoveFriendDialog extends Screen2 {
                public FriendCell cell;
                public RoleNameplate dialog;

                public RemoveFriendDialog(FriendCell cell) {
                    this.cell = cell;
                    StringBuffer sb = TextUtil.newStringBuffer("将好友");
                    sb.append(TextUtil.newBuilderFrom("¤ffcc33").append(cell.friend.player.name).append('¤').append("ffffff").append("移出你的好友列表").toString());
                    sb.append("，确定这样做吗？");

                    this.dialog = new RoleNameplate(sb.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 0x03) {
                        @Override
                        public void onConfirm() {
                            // The dialog closes first; the name is sent under command -95 without
                            // registering a reply handler, and the local lists below are updated
                            // whether or not sending succeeded.
                            ScreenManager.removeScreen(RemoveFriendDialog.this);

                            try {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                DataOutputStream dos = new PrefixedDataOutput(baos);
                                dos.writeUTF(cell.friend.player.name);
                                byte[] arr = baos.toByteArray();
                                dos.close();
                                baos.close();

                                GameMain.engineBridge.sendPacket((byte) -95, arr);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Vector.remove uses equals, which FriendInfo does not override, so
                            // this removes the same instance that was used to build the row;
                            // loadFriends adds those instances, so they match.
                            FriendPanel.this.friendData.friends.remove(cell.friend);
                            FriendPanel.this.friendList.content.removeChild(cell);
                            FriendPanel.this.friendList.selectedCell = null;
                            // The cached record is removed by name and the cache saved, so the
                            // friend's stats are no longer merged in by loadFriends.
                            FriendPanel.this.friendStore.friends.remove(cell.friend.player.name);
                            FriendPanel.this.friendStore.saveFriends(FriendPanel.this.friendStore.friends);
                        }

                        @Override
                        public void onCancel() {
                            ScreenManager.removeScreen(RemoveFriendDialog.this);
                        }
                    };
                }

                @Override
                public void onPaint(BitmapGraphics g) {
                    this.dialog.paint(g);
                }

                @Override
                public void onPointerPressed(int x, int y) {
                    if (this.dialog.contains(x, y)) {
                        this.dialog.pointerPressed(x, y);
                    }
                }

                @Override
                public void onPointerReleased(int x, int y) {
                    this.dialog.pointerReleased(x, y);
                }

                @Override
                public void onRemoved() {
                    if (this.dialog != null) {
                        this.dialog.onLoaded();
                    }
                }
            }
        }

        public class BlockAction implements EventConnect {

            @Override
            public void action() {
                // Asks for a name, rejects empty input and the player's own name, and sends an
                // add-block request under command -38 with sub-operation byte 1.
                new InputDialog("输入屏蔽人物的名称", 100, new InputAction() {
                    @Override
                    public void action(EditText text) {
                        String content = TextUtil.readText(text);

                        if (content == null || content.equals("")) {
                            return;
                        }

                        if (content.equals(BattleScene.gameData.name)) {
                            TipManager.getInstance().showTip(null, "不能屏蔽自己");
                            return;
                        }

                        try {
                            // The loading indicator shown here is closed by BlockReply.readData.
                            UiHelper.showLoading();

                            BlockReply r = new BlockReply();
                            GameMain.engineBridge.handlers.put(r.getKey(), r);

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            DataOutputStream dos = new PrefixedDataOutput(baos);
                            dos.writeByte(1);
                            dos.writeUTF(content);

                            try {
                                byte[] arr = baos.toByteArray();
                                GameMain.engineBridge.sendPacket((byte) -38, arr);
                                baos.close();
                                dos.close();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * Removes the selected row from the block list after confirmation; nothing happens without
         * a selection.
         */
        public class BlockPlayerAction implements EventConnect {

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                FriendCell cell = FriendPanel.this.friendList.selectedCell;

                if (cell == null || cell.friend == null) {
                    return;
                }

                ScreenManager.pushScreen(new BlockPlayerDialog(cell));
            }

            public class BlockPlayerDialog extends Screen2 {

                public RoleNameplate dialog;
                public FriendCell cell;

                public BlockPlayerDialog(FriendCell cell) {
                    this.cell = cell;
                    StringBuffer sb = TextUtil.newStringBuffer("将屏蔽玩家");
                    sb.append(TextUtil.newBuilderFrom("¤ffcc33").append(cell.friend.player.name).append('¤').append("ffffff").append("移出你的屏蔽列表").toString());
                    sb.append("，确定这样做吗？");

                    this.dialog = new RoleNameplate(sb.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 0x03) {
                        @Override
                        public void onConfirm() {
                            ScreenManager.removeScreen(BlockPlayerDialog.this);

                            // The row is removed locally before the request is built, so it
                            // disappears even if sending fails.
                            FriendPanel.this.friendList.content.removeChild(cell);
                            FriendPanel.this.friendList.selectedCell = null;

                            try {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                DataOutputStream dos = new PrefixedDataOutput(baos);
                                // Sub-operation byte 2 on command -38; requestFriendList uses 0
                                // and BlockAction uses 1.
                                dos.writeByte(2);
                                dos.writeUTF(cell.friend.player.name);
                                byte[] arr = baos.toByteArray();
                                baos.close();
                                dos.close();

                                GameMain.engineBridge.sendPacket((byte) -38, arr);
                                // keyedMap is filled by FriendNameListReply, so the name is
                                // dropped here to keep the map in step with the block list.
                                BattleScene.gameData.keyedMap.remove(cell.friend.player.name);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {
                            ScreenManager.removeScreen(BlockPlayerDialog.this);
                        }
                    };
                }

                @Override
                public void onPaint(BitmapGraphics g) {
                    this.dialog.paint(g);
                }

                @Override
                public void onPointerPressed(int x, int y) {
                    if (this.dialog.contains(x, y)) {
                        this.dialog.pointerPressed(x, y);
                    }
                }

                @Override
                public void onPointerReleased(int x, int y) {
                    this.dialog.pointerReleased(x, y);
                }

                @Override
                public void onRemoved() {
                    if (this.dialog != null) {
                        this.dialog.onLoaded();
                    }
                }
            }
        }

        /**
         * Fetches the block list: calls onLoaded on the list, shows loading, registers
         * FriendNameListReply and sends command -38 with sub-operation 0. Used by the block tab
         * and after a successful block.
         */
        public static void requestFriendList(FriendPanel owner) {
            owner.friendList.onLoaded();

            try {
                UiHelper.showLoading();

                NetReply r = owner.new FriendNameListReply();
                GameMain.engineBridge.handlers.put(r.getKey(), r);

                GameMain.engineBridge.sendByteValue((byte) -38, (byte) 0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds every entry of store to owner's list, in order. Example: a name-only friend whose
         * name is cached in friendStore gets the cached BaseStats, so its row shows the cached
         * level instead of "--", still greyed because signature stays null.
         */
        public static void loadFriends(FriendPanel owner, FriendStore store) {
            for (int i = 0; i < store.friends.size(); i++) {
                FriendInfo info = (FriendInfo) store.friends.elementAt(i);

                // Name-only entries take the cached record when one exists.
                if (info.signature == null) {
                    BaseStats pb = (BaseStats) owner.friendStore.friends.get(info.player.name);

                    if (pb != null) {
                        info.player = pb;
                    }
                }

                owner.friendList.addFriend(info);
            }
        }

        /**
         * Handles the answer to an add-friend request from either AddFriendAction or
         * FriendRequestHolder; isAccepted decides whether a successful add appends a row.
         */
        public class AddFriendReply implements NetReply {
            public boolean isAccepted;

            public AddFriendReply(boolean isAccepted) {
                this.isAccepted = isAccepted;
            }

            @Override
            public String getKey() {
                return String.valueOf(0xf1);
            }

            @Override
            public void readData(ByteArrayInputStream bais) {
                UiHelper.closeLoading();

                try {
                    DataInputStream di = new PrefixedDataInput(bais);

                    // Status 0 is followed by one full entry in the same layout as the first
                    // section of the friend-list reply; the other handled codes only show a tip,
                    // and unlisted codes show nothing.
                    switch (di.readByte()) {
                        case 0:
                            SoundEffects.play((byte) 6, 1);
                            FriendInfo info = new FriendInfo();
                            info.player.name = di.readUTF();
                            info.player.type = di.readByte();
                            info.player.count = di.readByte();
                            info.signature = di.readUTF();
                            info.location = di.readUTF();
                            int values[] = new int[di.readByte()];

                            for (int i = 0; i < values.length; i++) {
                                values[i] = di.readInt();
                            }

                            info.player.values = values;
                            // The new friend goes into friendData, so switching back to the friend
                            // tab shows it, and into the saved cache.
                            FriendPanel.this.friendData.friends.addElement(info);
                            FriendPanel.this.friendStore.friends.put(info.player.name, info.player);
                            FriendPanel.this.friendStore.saveFriends(FriendPanel.this.friendStore.friends);

                            if (!isAccepted) {
                                FriendPanel.this.friendList.addFriend(info);
                            }
                            TipManager.getInstance().showTip(null, "添加好友成功");
                            break;
                        case 1:
                            TipManager.getInstance().showTip(null, "对象不在线！");
                            break;
                        case 2:
                            TipManager.getInstance().showTip(null, "对方好友功能未开启!");
                            break;
                        case 5:
                            TipManager.getInstance().showTip(null, "你的好友列表已达上限！");
                            break;
                        case 6:
                            TipManager.getInstance().showTip(null, "对方好友列表已达上限！");
                            break;
                        case 7:
                            TipManager.getInstance().showTip(null, "对方已经是好友了！");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                GameMain.engineBridge.handlers.remove(getKey());
            }
        }

        /**
         * Shares key 0xda (218, the unsigned form of command -38) with FriendNameListReply, since
         * both answer that command.
         */
        public class BlockReply implements NetReply {

            @Override
            public String getKey() {
                return String.valueOf(0xda);
            }

            @Override
            public void readData(ByteArrayInputStream bais) {
                // Removing the handler first matters: on success, requestFriendList registers
                // FriendNameListReply under this same key, and removing afterwards would drop that
                // new handler.
                GameMain.engineBridge.handlers.remove(getKey());

                try {
                    DataInputStream di = new PrefixedDataInput(bais);

                    // Outer byte 1 marks an add-block result and the inner byte selects the tip;
                    // any other outer value shows nothing.
                    switch (di.readByte()) {
                        case 1:
                            switch (di.readByte()) {
                                case 0:
                                    SoundEffects.play((byte) 6, 1);
                                    TipManager.getInstance().showTip(null, "添加成功");
                                    requestFriendList(FriendPanel.this);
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
                                    break;
                            }

                            break;
                    }

                    di.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                UiHelper.closeLoading();
            }
        }

        /**
         * Parses the block list: status 0 is followed by a count byte and that many names, each
         * recorded in keyedMap when missing and added as a grey candidate row.
         */
        public class FriendNameListReply implements NetReply {

            @Override
            public String getKey() {
                return String.valueOf(0xda);
            }

            @Override
            public void readData(ByteArrayInputStream bais) {
                GameMain.engineBridge.handlers.remove(getKey());

                try {
                    DataInputStream di = new PrefixedDataInput(bais);

                    switch (di.readByte()) {
                        case 0:
                            int count = di.readByte();

                            for (int i = 0; i < count; i++) {
                                String name = di.readUTF();
                                FriendInfo info = new FriendInfo();
                                info.player.name = name;

                                // Names already present are not put again.
                                if (!BattleScene.gameData.hasEntry(name)) {
                                    BattleScene.gameData.keyedMap.put(name, name);
                                }

                                FriendPanel.this.friendList.addCandidate(info);
                            }

                            break;
                        default:
                            break;
                    }

                    di.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                UiHelper.closeLoading();
            }
        }

    }
}
