/*
 * Shows a guild list dialog and lets the player apply to join a guild over the game socket.
 * Building the screen creates a GuildListLoader, which registers a one-shot reply handler under
 * key 179 and sends list request sub-code 4 on packet 0xB3. While the overlay is non-null, a
 * loading animation is painted and pointer input is dropped. Once the reply marks the loader
 * loaded, the next paint clears the overlay and turns each GuildInfo into a GuildRow. The list
 * shows six rows per page. Each row's apply button sends sub-code 3 with the guild name, and
 * ApplyReply shows the outcome, also under key 179.
 */
package app.guild.invite.apply;

import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.ui.paged.PagedView;
import ui.tiles.TiledBar;
import game.ui.RichText;
import game.ui.UiHelper;
import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.net.SocketClient;
import netPack.NetReply;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import app.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class GuildScreen extends Screen2 {
    // Column x offsets: name, level, members, rank, chairman
    public final int[] columnX = {64, 176, 276, 384, 504};
    public GuildDialog dialog = new GuildDialog();
    /**
     * While non-null, this blocks all pointer input and paints the loading animation. It also acts
     * as the not-yet-built flag, so the guild rows are created exactly once.
     */
    public LoadingAnimation overlay = new LoadingAnimation();
    public GuildListLoader loader;

    public GuildScreen() {
        // The loader sends the list request from its constructor, so the request goes out as soon
        // as the screen is built.
        loader = new GuildListLoader();
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);
        // Centres the dialog on the screen using half the canvas width and height.
        dialog.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        dialog.paint(g);
        // The overlay is cleared before the rows are built, so later paints skip this block.
        // Setting the overlay again after loading would append every guild a second time.
        if (overlay != null && loader.loaded) {
            overlay = null;
            GuildInfo[] guilds = loader.guilds;
            // guilds stays null when the request could not be sent, when parsing threw, or when
            // the reply sub-code was not 4. The page then stays empty and shows its empty label.
            if (guilds != null) {
                GuildDialog.GuildListPanel.GuildPage page = dialog.listPanel.pageView;
                // Build one row per received guild
                for (int i = 0; i < guilds.length; i++) {
                    GuildRow row = new GuildRow();
                    GuildInfo info = guilds[i];
                    row.info = info;
                    row.nameLabel.setText(info.name);
                    row.levelLabel.setText(String.valueOf(info.level));
                    // Shown as members over capacity; for example, 12 members out of 30 reads
                    // "12/30".
                    row.memberLabel.setText(info.members + "/" + info.capacity);
                    row.rankLabel.setText(String.valueOf(info.ranking));
                    row.leaderLabel.setText(info.leader);
                    page.guilds.addElement(row);
                }
            }
        }
        if (overlay != null) {
            overlay.paint(g);
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Input is ignored until the list has arrived and the overlay has been cleared.
        if (overlay != null) {
            return;
        }
        dialog.pointerPressed(x, y);
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (overlay != null) {
            return;
        }
        dialog.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (overlay != null) {
            return;
        }
        dialog.pointerDragged(x, y);
    }

    public class GuildDialog extends ItemPanel {
        public GuildListPanel listPanel;

        public GuildDialog() {
            super(728, 480);
            RichText richText = new RichText(UiHelper.font28Style3, " \u25CF \u516C\u4F1A\u5217\u8868"); //公会列表
            richText.baseColor = 0xFFFFFF;
            sideButton = richText;
            addButton(new CloseButton());
            // The same panel is stored both as the dialog's footerWidget and as listPanel, so the
            // screen can reach its page view to add rows.
            footerWidget = listPanel = new GuildListPanel();
        }

        public class GuildListPanel extends Widget {
            /**
             * Icon i is drawn at columnX[i] in the header, so this array and columnX must keep the
             * same length and order as the row's label columns.
             */
            public final String[] iconNames = {"word_rank_10.png", "word_rank_7.png", "word_rank_9.png", "word_rank_12.png", "word_rank_11.png"};
            public TiledBar headerRect;
            public TransformedImageItem divider;
            public TransformedImageItem[] rankIcons;
            public GuildPage pageView;
            public PageControl pageControl;

            public GuildListPanel() {
                setBounds(posX, posY, 680, 392, anchor);
                headerRect = new TiledBar(loadImage("rect9.png", 5), width3);
                divider = new TransformedImageItem(loadImage("line9.png", 5));
                rankIcons = new TransformedImageItem[iconNames.length];
                for (int i = 0; i < rankIcons.length; i++) {
                    rankIcons[i] = new TransformedImageItem(loadImage(iconNames[i], 7));
                }
                // The page view is 48 pixels narrower and 96 pixels shorter than the panel, which
                // leaves room for the header and the page control.
                pageView = new GuildPage(width3 - 48, height3 - 96);
                pageControl = new PageControl(pageView);
            }

            @Override
            public void paint(BitmapGraphics g) {
                headerRect.position(getMiddleX(), getTop(), 17);
                GameImage image = headerRect.image;
                if (image != null) {
                    g.drawImageAnchored(image, headerRect.posX, headerRect.posY, headerRect.anchor);
                }
                divider.position(headerRect.getMiddleX(), headerRect.getBottom(), 33);
                divider.paint(g);
                for (int i = 0; i < rankIcons.length; i++) {
                    // The header icons use the same columnX offsets as GuildRow.paint, so each
                    // title sits above its column of labels.
                    rankIcons[i].position(headerRect.getLeft() + columnX[i], headerRect.getMiddleY(), 3);
                    rankIcons[i].paint(g);
                }
                pageView.position(getMiddleX(), divider.getBottom() + 8, 17);
                pageView.paint(g);
                pageControl.position(pageView.getMiddleX(), getBottom() - 8, 33);
                pageControl.paint(g);
            }

            @Override
            public void pointerPressed(int x, int y) {
                pageView.pointerPressed(x, y);
                pageControl.pointerPressed(x, y);
            }

            @Override
            public void pointerReleased(int x, int y) {
                pageView.pointerReleased(x, y);
                pageControl.pointerReleased(x, y);
            }

            @Override
            public void pointerDragged(int x, int y) {
                // Drags are forwarded only to the page view; the page control receives presses and
                // releases but no drags.
                pageView.pointerDragged(x, y);
            }

            public class PageControl extends PagedView {
                public GuildPage page;

                public PageControl(GuildPage listView) {
                    // PageControl is a PagedView whose page count comes from onUpdate and whose
                    // current page comes from getCurrentPage. onNext goes forward a page and
                    // onPrevious goes back.
                    super(400);
                    page = listView;
                }

                @Override
                public int onUpdate() {
                    // With no page attached, one page is reported.
                    if (page == null) {
                        return 1;
                    }
                    // Rounds up to whole pages of six. For example, 13 guilds give 2 + 1 = 3
                    // pages, and 0 guilds give 0 pages.
                    return (page.guilds.size() / 6) + (page.guilds.size() % 6 == 0 ? 0 : 1);
                }

                @Override
                public void onNext() {
                    if (page == null) {
                        return;
                    }
                    // Advances only while the next page would start inside the list, otherwise
                    // wraps to page 0. With 13 guilds on pageIndex 2, 18 < 13 is false, so it goes
                    // back to 0.
                    if ((page.pageIndex + 1) * 6 < page.guilds.size()) {
                        page.pageIndex++;
                    } else {
                        page.pageIndex = 0;
                    }
                    // The visible rows are rebuilt from guilds, starting at pageIndex * 6. The
                    // loop's upper bound comes from TextUtil.clampedOffset.
                    page.visibleRows.removeAllElements();
                    int end = TextUtil.clampedOffset(page.pageIndex, 6, page.guilds.size(), 6, page.pageIndex * 6);
                    for (int i = page.pageIndex * 6; i < end; i++) {
                        Widget item = (Widget) page.guilds.elementAt(i);
                        page.visibleRows.addElement(item);
                    }
                }

                @Override
                public void onPrevious() {
                    if (page == null) {
                        return;
                    }
                    if (page.pageIndex > 0) {
                        page.pageIndex--;
                    } else {
                        // Wrapping back from page 0 jumps to the last page. With 13 guilds, (13 -
                        // 1) / 6 = 2, and with 0 guilds, (-1) / 6 truncates to 0.
                        page.pageIndex = (page.guilds.size() - 1) / 6;
                    }
                    page.visibleRows.removeAllElements();
                    int end = TextUtil.clampedOffset(page.pageIndex, 6, page.guilds.size(), 6, page.pageIndex * 6);
                    for (int i = page.pageIndex * 6; i < end; i++) {
                        Widget item = (Widget) page.guilds.elementAt(i);
                        page.visibleRows.addElement(item);
                    }
                }

                @Override
                public int getCurrentPage() {
                    if (page == null) {
                        return 0;
                    }
                    return page.pageIndex;
                }
            }

            public class GuildPage extends Widget {
                public int pageIndex;
                /**
                 * Holds every GuildRow built by the screen. visibleRows holds only the rows of the
                 * current page, and only those are painted and receive input.
                 */
                public Vector guilds;
                public Vector visibleRows;
                public RichText emptyLabel;

                public GuildPage(int width2, int height2) {
                    setBounds(posX, posY, width2, height2, anchor);
                    guilds = new Vector();
                    visibleRows = new Vector();
                    // Painted only when guilds is empty.
                    emptyLabel = new RichText(UiHelper.font20Plain, "\u6682\u65F6\u8FD8\u6CA1\u6709\u4EFB\u4F55\u516C\u4F1A");
                    emptyLabel.baseColor = 0xC0C0C0;
                }

                @Override
                public void paint(BitmapGraphics g) {
                    // Fills visibleRows when the current page starts inside the list and fewer
                    // than six rows are shown. This fills the first page after the screen adds the
                    // rows. It also re-collects a short last page on every paint.
                    if (pageIndex * 6 < guilds.size() && visibleRows.size() < 6) {
                        visibleRows.removeAllElements();
                        if (pageIndex * 6 < guilds.size()) {
                            int end = TextUtil.clampedOffset(pageIndex, 6, guilds.size(), 6, pageIndex * 6);
                            for (int i = pageIndex * 6; i < end; i++) {
                                Widget item = (Widget) guilds.elementAt(i);
                                visibleRows.addElement(item);
                            }
                        }
                    }
                    if (guilds.isEmpty()) {
                        emptyLabel.position(getMiddleX(), getMiddleY(), 3);
                        emptyLabel.paint(g);
                    }
                    for (int i = 0; i < visibleRows.size(); i++) {
                        GuildRow row = (GuildRow) visibleRows.elementAt(i);
                        // Rows are stacked 48 pixels apart from the page top, which matches the
                        // 48-pixel height GuildRow sets for itself.
                        row.position(getMiddleX(), getTop() + i * 48, 17);
                        row.paint(g);
                    }
                }

                @Override
                public void pointerPressed(int x, int y) {
                    // Only the first visible row that contains the point gets the press, and the
                    // search stops there.
                    Enumeration enumeration = visibleRows.elements();
                    while (enumeration.hasMoreElements()) {
                        Widget event = (Widget) enumeration.nextElement();
                        if (event.contains(x, y)) {
                            event.pointerPressed(x, y);
                            return;
                        }
                    }
                }

                @Override
                public void pointerReleased(int x, int y) {
                    // Every visible row gets the release, even when the point is outside it. This
                    // lets each row clear its pressed state.
                    Enumeration enumeration = visibleRows.elements();
                    while (enumeration.hasMoreElements()) {
                        ((Widget) enumeration.nextElement()).pointerReleased(x, y);
                    }
                }
            }
        }

        public class CloseButton extends FrameButton {
            @Override
            public void action() {
                SoundEffects.play((byte) 3, 1);
                // Closing removes this GuildScreen from the screen manager.
                ScreenManager.removeScreen(GuildScreen.this);
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_close.png", 7);
            }
        }
    }

    public class GuildRow extends Widget {
        public GuildInfo info;
        public RichText nameLabel;
        public RichText levelLabel;
        public RichText memberLabel;
        public RichText rankLabel;
        public RichText leaderLabel;
        public Widget applyButton;

        public GuildRow() {
            setBounds(posX, posY, 680, 48, anchor);
            nameLabel = new RichText(UiHelper.font22Plain, "");
            nameLabel.baseColor = 0xFFFFFF;
            levelLabel = new RichText(UiHelper.font22Plain, "");
            levelLabel.baseColor = 0xFFFFFF;
            memberLabel = new RichText(UiHelper.font22Plain, "");
            memberLabel.baseColor = 0xFFFFFF;
            rankLabel = new RichText(UiHelper.font22Plain, "");
            rankLabel.baseColor = 0xFFFFFF;
            leaderLabel = new RichText(UiHelper.font22Plain, "");
            leaderLabel.baseColor = 0xFFFFFF;
            applyButton = new ApplyButton();
        }

        @Override
        public void paint(BitmapGraphics g) {
            nameLabel.position(getLeft() + columnX[0], getMiddleY(), 3);
            nameLabel.paint(g);
            levelLabel.position(getLeft() + columnX[1], getMiddleY(), 3);
            levelLabel.paint(g);
            memberLabel.position(getLeft() + columnX[2], getMiddleY(), 3);
            memberLabel.paint(g);
            rankLabel.position(getLeft() + columnX[3], getMiddleY(), 3);
            rankLabel.paint(g);
            leaderLabel.position(getLeft() + columnX[4], getMiddleY(), 3);
            leaderLabel.paint(g);
            // The apply button is centred 48 pixels in from the row's right edge.
            applyButton.position(getRight() - 48, getMiddleY(), 3);
            applyButton.paint(g);
        }

        @Override
        public void pointerPressed(int x, int y) {
            // After a successful application, applyButton becomes a plain RichText. The instanceof
            // test then fails, so the row ignores presses.
            if (applyButton != null && applyButton instanceof ApplyButton) {
                ApplyButton button = (ApplyButton) applyButton;
                if (button.contains(x, y)) {
                    button.pressed = true;
                }
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            if (applyButton != null && applyButton instanceof ApplyButton) {
                ApplyButton button = (ApplyButton) applyButton;
                // Acts as a click: the action runs only when the press began on the button and the
                // release also lands on it. The pressed flag is cleared on every release either
                // way.
                if (button.pressed && button.contains(x, y)) {
                    button.action();
                }
                button.pressed = false;
            }
        }

        public class ApplyButton extends FrameButton {
            @Override
            public GameImage createIcon() {
                return loadImage("word_apply.png", 7);
            }

            @Override
            public void action() {
                SoundEffects.play((byte) 3, 1);
                // A row with no GuildInfo sends nothing and shows no loading page.
                if (info != null) {
                    try {
                        UiHelper.showLoading(); //显示游戏LOADING页面
                        // 注册协议号179到当前申请处理器
                        SocketClient client = GameMain.engineBridge;
                        // The handler is registered before the packet is sent, so a reply cannot
                        // arrive with no handler under key 179.
                        NetReply reply = new ApplyReply(GuildRow.this);
                        client.handlers.put(reply.getKey(), reply);
                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        DataOutputStream output = new PrefixedDataOutput(byteStream);
                        // The request body is sub-code 3 followed by the guild name, written
                        // through PrefixedDataOutput.
                        output.writeByte(3);
                        output.writeUTF(info.name);
                        try {
                            byte[] bytes = byteStream.toByteArray();
                            GameMain.engineBridge.sendPacket((byte) 0xB3, bytes);
                            byteStream.close();
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If sending fails, the handler is removed and the loading page
                            // closed, so the screen does not wait on a reply that will never come.
                            client.handlers.remove(reply.getKey());
                            UiHelper.closeLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public class ApplyReply implements NetReply {
        public GuildRow row;

        public ApplyReply(GuildRow view) {
            row = view;
        }

        @Override
        public String getKey() {
            // ListReply uses the same key, so the list handler and the apply handler share one
            // slot in client.handlers.
            return String.valueOf(179);
        }

        @Override
        public void readData(ByteArrayInputStream input) {
            SocketClient client = GameMain.engineBridge;
            String key = String.valueOf(179);
            // The handler removes its own key before parsing, so each registration handles at most
            // one reply.
            client.handlers.remove(key);
            try {
                DataInputStream in = new PrefixedDataInput(input);
                if (in.readByte() == 3) { // reply sub-code 3 (same as request sub-code)
                    byte status = in.readByte(); // result code
                    // Status 0 marks the row as applied, and statuses 1 to 3 show a tip. Any other
                    // status changes nothing except closing the loading page.
                    switch (status) {
                        case 0: {
                            //申请成功
                            row.applyButton = null;
                            RichText text = new RichText(UiHelper.font22Plain, "\u5DF2\u7533\u8BF7");
                            text.baseColor = 0xFF00;
                            // The row now paints a label in place of the button. GuildRow's
                            // instanceof checks then make the row stop reacting to presses.
                            row.applyButton = text;
                            break;
                        }
                        case 1: {
                            TipManager.getInstance().showTip(null, "\u7533\u8BF7\u516C\u4F1A\u5931\u8D25\uFF01"); //申请公会失败！
                            break;
                        }
                        case 2: {
                            TipManager.getInstance().showTip(null, "\u7533\u8BF7\u516C\u4F1A\u4E0D\u5B58\u5728\uFF01"); //申请公会不存在！
                            break;
                        }
                        case 3: {
                            TipManager.getInstance().showTip(null, "\u7533\u8BF7\u516C\u4F1A\u6210\u5458\u5DF2\u8FBE\u4E0A\u9650\uFF01"); //申请公会成员已达上限！
                            break;
                        }
                    }
                }
                // Parse errors are caught and printed, and closeLoading runs after the try, so the
                // loading page closes on every reply.
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //关闭LOADING页面
            UiHelper.closeLoading();
        }
    }

    public class GuildListLoader {
        public GuildInfo[] guilds;
        public boolean loaded;

        public GuildListLoader() {
            try {
                SocketClient client = GameMain.engineBridge;
                NetReply reply = new ListReply();
                // Registered before the request byte is sent, so the reply finds its handler.
                client.handlers.put(reply.getKey(), reply);
                GameMain.engineBridge.sendByteValue((byte) 0xB3, (byte) 4); // request guild list (sub-code 4)
            } catch (IOException e) {
                e.printStackTrace();
                // On a send failure, loaded is set at once, so the next paint clears the overlay
                // and shows an empty list instead of waiting forever.
                loaded = true;
            }
        }

        public class ListReply implements NetReply {
            @Override
            public String getKey() {
                return String.valueOf(179);
            }

            @Override
            public void readData(ByteArrayInputStream input) {
                SocketClient client = GameMain.engineBridge;
                String key = String.valueOf(179);
                client.handlers.remove(key);
                try {
                    DataInputStream in = new PrefixedDataInput(input);
                    if (in.readByte() == 4) {
                        int count = in.readInt();
                        Vector received = new Vector();
                        // Each entry is read in a fixed order: UTF name, byte level, int members,
                        // int capacity, byte ranking, UTF leader. A mismatch shifts every later
                        // field.
                        for (int i = 0; i < count; i++) {
                            GuildInfo info = new GuildInfo();
                            info.name = in.readUTF();
                            // readByte is signed, so a level or ranking byte above 127 becomes a
                            // negative int.
                            info.level = in.readByte();
                            info.members = in.readInt();
                            info.capacity = in.readInt();
                            info.ranking = in.readByte();
                            info.leader = in.readUTF();
                            received.addElement(info);
                        }
                        // guilds is assigned only after every entry has been read. A truncated
                        // reply throws before this point and leaves guilds null.
                        GuildInfo[] list = new GuildInfo[received.size()];
                        received.copyInto(list);
                        guilds = list;
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // loaded is set even when parsing fails or the sub-code is not 4, so the overlay
                // is always cleared on the next paint.
                loaded = true;
            }
        }
    }

    /**
     * Holds the fields of one list entry as ListReply decoded them. GuildRow keeps a reference so
     * the apply request can send the guild's name.
     */
    public class GuildInfo {
        public String name;
        public int level;
        public int members;
        public int capacity;
        public int ranking;
        public String leader;
    }
}
