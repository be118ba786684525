/*
 * Lists applications to join a guild and lets the viewer approve or refuse each one. The
 * ApplyListScreen constructor creates a ListLoader, which registers ListReply and sends the list
 * request at once. ListReply fills entries and sets loaded; onPaint polls that flag, turns each
 * entry into an ApplyRow and stores the rows in ApplyPage.applications. ApplyPage shows six rows
 * at a time through visibleItems and pageIndex, which PageBar also reads and changes. A row's
 * agree or refuse button sends an approval request, and ApproveReply removes that row from both
 * vectors on success. columnX is shared so that header icons line up with row labels.
 */
package app.guild.invite.apply;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import netPack.NetReply;

import app.loading.GameMain;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.resources.ResourceHelper;
import app.ui.paged.PagedView;
import app.util.TextUtil;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.tiles.TiledBar;

public class ApplyListScreen extends Screen2 {

    public ApplyDialog dialog;
    public LoadingAnimation loadingTip;
    public ListLoader requestState;
    /**
     * These are the horizontal centres of the columns, measured from the left of the header or
     * row. The header uses the first four for its rank icons; rows use all five for their labels.
     */
    public final int[] columnX;

    public ApplyListScreen() {
        this.columnX = new int[]{86, 206, 294, 406, 522};
        this.dialog = new ApplyDialog();
        this.loadingTip = new LoadingAnimation();
        this.requestState = new ListLoader();
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        this.dialog.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.dialog.paint(g);

        // loadingTip also serves as a once-only flag: it is cleared on the first frame that sees
        // loaded, so the rows are built once and the spinner stops.
        if (this.loadingTip != null && this.requestState.loaded) {
            this.loadingTip = null;
            GuildApplyInfo[] data = this.requestState.entries;
            // entries stays null when sending failed, the count was negative, the status was not 0
            // or the subcommand was not 5. In that case no rows are added and ApplyPage shows its
            // empty label.
            if (data != null) {
                ApplyDialog.ApplyListPanel.ApplyPage list = this.dialog.panel.list;

                int index = 0;
                ApplyRow button;
                GuildApplyInfo entry;
                // The update clause adds each row after the body has filled it, and index advances
                // at the end of the body, so each entry yields one row in received order.
                for (; index < data.length; list.applications.addElement(button)) {
                    button = new ApplyRow();
                    entry = data[index];
                    button.entry = entry;
                    button.idLabel.setText(entry.guildId);
                    // guildTag and rank must be numeric strings; Integer.parseInt throws on
                    // anything else, and nothing in onPaint catches it. A tag above zero appends
                    // the suffix that TextUtil.appendStrings builds from "[", the tag and "转]". A
                    // tag of zero or less appends nothing.
                    button.nameLabel.setText((new StringBuilder())
                            .append(entry.guildName)
                            .append(Integer.parseInt(entry.guildTag) > 0
                                    ? TextUtil.appendStrings(TextUtil.newBuilderFrom("["), entry.guildTag, "转]")
                                    : "")
                            .toString());
                    button.rankLabel.setText(ResourceHelper.getProfessionName(Integer.parseInt(entry.rank)));
                    button.noticeLabel.setText(entry.notice);

                    // 格式化为 yy-MM-dd
                    long createTime = Long.parseLong(entry.createTime);
                    // createTime is read as milliseconds since the epoch, and Calendar.getInstance
                    // interprets it in the default time zone.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date(createTime));
                    int[] parts = new int[3];
                    String[] texts = new String[3];
                    // The year keeps its last two digits, and MONTH is zero-based, hence the +1.
                    // For example, a month field of 2 becomes 3 and the loop below pads it to
                    // "03".
                    parts[0] = calendar.get(Calendar.YEAR) % 100;
                    parts[1] = calendar.get(Calendar.MONTH) + 1;
                    parts[2] = calendar.get(Calendar.DAY_OF_MONTH);
                    for (int i = 0; i < 3; i++) {
                        if (parts[i] < 10) {
                            texts[i] = TextUtil.newBuilderFrom("0").append(parts[i]).toString();
                        } else {
                            texts[i] = String.valueOf(parts[i]);
                        }
                    }
                    button.timeLabel.setText(texts[0] + "-" + texts[1] + "-" + texts[2]);

                    ++index;
                }
            }
        }

        // The spinner is drawn over the dialog until the reply has been consumed.
        if (this.loadingTip != null) {
            this.loadingTip.paint(g);
        }

    }

    @Override
    public void onPointerPressed(int x, int y) {
        this.dialog.pointerPressed(x, y);
    }

    @Override
    public void onPointerReleased(int x, int y) {
        this.dialog.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        this.dialog.pointerDragged(x, y);
    }

    public class ApplyDialog extends ItemPanel {

        public ApplyListPanel panel;

        /**
         * A fixed 828x480 panel with a title text, a close button and the list panel as footer.
         * The panel field keeps a direct reference so onPaint and ApproveReply can reach the list.
         */
        public ApplyDialog() {
            super(828, 480);
            RichText richText = new RichText(UiHelper.font28Style3, " ● 申请列表");
            richText.baseColor = 0xffffff;
            this.sideButton = richText;
            this.addButton(new CloseButton());
            this.footerWidget = this.panel = new ApplyListPanel();
        }

        public class CloseButton extends FrameButton {

            @Override
            public void action() {
                SoundEffects.play((byte) 3, 1);
                ScreenManager.removeScreen(ApplyListScreen.this);
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_close.png", 7);
            }

        }

        public class ApplyListPanel extends Widget {

            public TiledBar header;
            public TransformedImageItem divider;
            public ApplyPage list;
            public PageBar pager;
            public TransformedImageItem[] rankTabs;

            public final String[] rankIcons = new String[]{
                    "word_rank_2.png",
                    "word_rank_7.png",
                    "word_rank_3.png",
                    "word_rank_6.png",
            };

            /**
             * Lays out, top to bottom, a header bar, a divider, the four rank icons, the paged
             * list and the page bar.
             */
            public ApplyListPanel() {
                this.setBounds(posX, posY, 800, 392, anchor);
                this.header = new TiledBar(loadImage("rect9.png", 5), this.width3);
                this.divider = new TransformedImageItem(loadImage("line9.png", 5));
                this.rankTabs = new TransformedImageItem[rankIcons.length];
                for(int i = 0; i < this.rankTabs.length; i++) {
                    this.rankTabs[i] = new TransformedImageItem(loadImage(rankIcons[i], 7));
                }
                // The list is 48 narrower and 96 shorter than the 800x392 panel, which gives
                // 752x296 and fits six 48-pixel rows (288).
                this.list = new ApplyPage(this.width3 - 48, this.height3 - 96);
                this.pager = new PageBar(this.list);
            }

            @Override
            public void paint(BitmapGraphics g) {
                this.header.position(this.getMiddleX(), this.getTop(), 17);
                GameImage image = this.header.image;
                // The header image is drawn directly and skipped while it is null.
                if (image != null) {
                    g.drawImageAnchored(image, this.header.posX, this.header.posY, this.header.anchor);
                }
                this.divider.position(this.header.getMiddleX(), this.header.getBottom(), 33);
                this.divider.paint(g);
                for(int i = 0; i < this.rankTabs.length; i++) {
                    // The icons use columnX[0..3] measured from the header's left edge, matching
                    // the row labels below them.
                    this.rankTabs[i].position(this.header.getLeft() + columnX[i], this.header.getMiddleY(), 3);
                    this.rankTabs[i].paint(g);
                }
                // The list starts 8 pixels below the divider, and the page bar sits 8 pixels above
                // the panel bottom.
                this.list.position(this.getMiddleX(), this.divider.getBottom() + 8, 17);
                this.list.paint(g);
                this.pager.position(this.list.getMiddleX(), this.getBottom() - 8, 33);
                this.pager.paint(g);
            }

            @Override
            public void pointerDragged(int x, int y) {
                this.list.pointerDragged(x, y);
            }

            @Override
            public void pointerPressed(int x, int y) {
                // Both the list and the page bar receive every press and release; each decides for
                // itself whether the point concerns it.
                this.list.pointerPressed(x, y);
                this.pager.pointerPressed(x, y);
            }

            @Override
            public void pointerReleased(int x, int y) {
                this.list.pointerReleased(x, y);
                this.pager.pointerReleased(x, y);
            }

            public class ApplyPage extends Widget {

                /**
                 * applications holds every ApplyRow. visibleItems holds the rows of page
                 * pageIndex, and only those are painted or receive pointer events.
                 */
                public Vector applications;

                public RichText emptyLabel;

                public int pageIndex;
                public Vector visibleItems;

                public ApplyPage(int width, int height) {
                    this.setBounds(posX, posY, width, height, anchor);
                    this.applications = new Vector();
                    this.visibleItems = new Vector();
                    this.emptyLabel = new RichText(UiHelper.font20Plain, "暂时无人申请入会");
                    this.emptyLabel.baseColor = 0xc0c0c0;
                }

                @Override
                public void paint(BitmapGraphics g) {
                    // Pulls pageIndex back to the last page when rows were removed beneath it. For
                    // example, with 7 rows the user is on page 1; if one is removed, 6 >= 6 holds
                    // and pageIndex becomes (6 - 1) / 6 = 0.
                    if(this.pageIndex > 0 && this.pageIndex * 6 >= this.applications.size()) {
                        this.pageIndex = (this.applications.size() - 1) / 6;
                    }
                    // visibleItems is rebuilt whenever it holds fewer than six rows. That covers
                    // the frame after rows are first added and a row just removed by ApproveReply;
                    // a page with fewer than six rows is rebuilt every frame. The end index comes
                    // from TextUtil.clampedOffset.
                    if(this.pageIndex * 6 < this.applications.size()
                            && this.visibleItems.size() < 6) {
                        this.visibleItems.removeAllElements();
                        if(this.pageIndex * 6 < this.applications.size()) {
                            for(int index = this.pageIndex * 6,
                                    cap = TextUtil.clampedOffset(this.pageIndex, 6, this.applications.size(), 6, this.pageIndex * 6);
                                index < cap; ++index) {
                                this.visibleItems.addElement(this.applications.elementAt(index));
                            }
                        }
                    }

                    // The empty message shows only when there are no applications at all, not
                    // merely an empty page.
                    if(this.applications.isEmpty()) {
                        this.emptyLabel.position(this.getMiddleX(), this.getMiddleY(), 3);
                        this.emptyLabel.paint(g);
                    }

                    for(int i = 0; i < this.visibleItems.size(); i++) {
                        Widget row = (Widget)this.visibleItems.elementAt(i);
                        // Rows are stacked 48 pixels apart, the same as ApplyRow's height.
                        row.position(this.getMiddleX(), this.getTop() + i * 48, 17);
                        row.paint(g);
                    }

                }

                @Override
                public void pointerPressed(int x, int y) {
                    // A press goes only to the first visible row that contains the point.
                    Enumeration items = this.visibleItems.elements();
                    while(items.hasMoreElements()) {
                        Widget item = (Widget)items.nextElement();
                        if(item.contains(x, y)) {
                            item.pointerPressed(x, y);
                            break;
                        }
                    }
                }

                @Override
                public void pointerReleased(int x, int y) {
                    // A release goes to every visible row, so a row that was pressed and then left
                    // still clears its pushed buttons.
                    Enumeration items = this.visibleItems.elements();
                    while(items.hasMoreElements()) {
                        Widget item = (Widget)items.nextElement();
                        item.pointerReleased(x, y);
                    }
                }

            }

            public class PageBar extends PagedView {

                public ApplyPage page;

                /**
                 * Connects ApplyPage to PagedView: it reports the current page and the page count,
                 * and moves pageIndex on next and previous, wrapping at both ends.
                 */
                public PageBar(ApplyPage page) {
                    super(400);
                    this.page = page;
                }

                @Override
                public int getCurrentPage() {
                    return this.page == null? 0 : this.page.pageIndex;
                }

                @Override
                public int onUpdate() {
                    // The page count rounds up size / 6: 13 rows give 2 + 1 = 3 pages, 12 give 2,
                    // and an empty list gives 0.
                    return this.page == null? 1 : this.page.applications.size() / 6 + (this.page.applications.size() % 6 == 0? 0 : 1);
                }

                @Override
                public void onNext() {
                    if(this.page == null) {
                        return;
                    }
                    
                    // Advances while the next page starts before the end, and otherwise wraps to
                    // 0. With 13 rows, page 1 moves to 2 because 12 < 13, and page 2 wraps because
                    // 18 is not below 13.
                    if((this.page.pageIndex + 1) * 6 < this.page.applications.size()) {
                        ++this.page.pageIndex;
                    }else {
                        this.page.pageIndex = 0;
                    }

                    // The refill happens here at once, because the refill in paint runs only when
                    // fewer than six rows are visible and would miss a switch between full pages.
                    this.page.visibleItems.removeAllElements();
                    for(int index = this.page.pageIndex * 6,
                            cap = TextUtil.clampedOffset(this.page.pageIndex, 6, this.page.applications.size(), 6, this.page.pageIndex * 6);
                        index < cap; ++index) {
                        this.page.visibleItems.addElement(this.page.applications.elementAt(index));
                    }
                }

                @Override
                public void onPrevious() {
                    if(this.page == null) {
                        return;
                    }

                    // From page 0 it wraps to the last page, (size - 1) / 6. With 13 rows that is
                    // 2; an empty list gives 0, because integer division truncates -1 / 6 to 0.
                    if(this.page.pageIndex > 0) {
                        --this.page.pageIndex;
                    }else {
                        this.page.pageIndex = (this.page.applications.size() - 1) / 6;
                    }
                    this.page.visibleItems.removeAllElements();

                    for(int index = this.page.pageIndex * 6,
                            cap = TextUtil.clampedOffset(this.page.pageIndex, 6, this.page.applications.size(), 6, this.page.pageIndex * 6);
                        index < cap; ++index) {
                        this.page.visibleItems.addElement(this.page.applications.elementAt(index));
                    }
                }

            }

        }

    }

    public class ApplyRow extends Widget {

        public GuildApplyInfo entry;
        public RichText idLabel;
        public RichText nameLabel;
        public RichText rankLabel;
        public RichText noticeLabel;
        public RichText timeLabel;
        public ActionButton agreeButton;
        public ActionButton refuseButton;

        public ApplyRow() {
            // One 800x48 row with five labels at columnX and agree and refuse buttons near the
            // right edge. entry supplies the guildId sent on approval.
            this.setBounds(posX, posY, 800, 48, anchor);
            this.idLabel = new RichText(UiHelper.font22Plain, "");
            this.idLabel.baseColor = 0xffffff;
            this.nameLabel = new RichText(UiHelper.font22Plain, "");
            this.nameLabel.baseColor = 0xffffff;
            this.rankLabel = new RichText(UiHelper.font22Plain, "");
            this.rankLabel.baseColor = 0xffffff;
            this.noticeLabel = new RichText(UiHelper.font22Plain, "");
            this.noticeLabel.baseColor = 0xffffff;
            this.timeLabel = new RichText(UiHelper.font22Plain, "");
            this.timeLabel.baseColor = 0xffffff;
            this.agreeButton = new AgreeButton();
            this.refuseButton = new RefuseButton();
        }

        /**
         * Both callers pass the same row twice: button supplies the enclosing screen for the inner
         * ApproveReply, and row supplies the entry and is the row removed on success. The reply is
         * registered before sending. The payload is byte 6, the entry's guildId and the state as a
         * byte; the buttons pass 0 to agree and 1 to refuse. If sending throws IOException, the
         * handler is unregistered and the loading indicator closed.
         */
        public static void sendApproval(ApplyRow button, ApplyRow row, int state) {
            try {
                UiHelper.showLoading();
                NetReply reply = button.outerScreen().new ApproveReply(row);
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream output = new PrefixedDataOutput(buffer);
                output.writeByte(6);
                output.writeUTF(row.entry.guildId);
                output.writeByte((byte)state);
                try {
                    final byte[] array = buffer.toByteArray();
                    GameMain.engineBridge.sendPacket((byte) -77, array);
                    buffer.close();
                    output.close();
                }catch(IOException e) {
                    e.printStackTrace();
                    GameMain.engineBridge.handlers.remove(reply.getKey());
                    UiHelper.closeLoading();
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            this.idLabel.position(this.getLeft() + columnX[0], this.getMiddleY(), 3);
            this.idLabel.paint(g);
            this.nameLabel.position(this.getLeft() + columnX[1], this.getMiddleY(), 3);
            this.nameLabel.paint(g);
            this.rankLabel.position(this.getLeft() + columnX[2], this.getMiddleY(), 3);
            this.rankLabel.paint(g);
            this.noticeLabel.position(this.getLeft() + columnX[3], this.getMiddleY(), 3);
            this.noticeLabel.paint(g);
            this.timeLabel.position(this.getLeft() + columnX[4], this.getMiddleY(), 3);
            this.timeLabel.paint(g);
            // The refuse button sits 64 pixels from the right edge and the agree button 148.
            this.refuseButton.position(this.getRight() - 64, this.getMiddleY(), 3);
            this.refuseButton.paint(g);
            this.agreeButton.position(this.getRight() - 148, this.getMiddleY(), 3);
            this.agreeButton.paint(g);
        }

        @Override
        public void pointerPressed(int x, int y) {
            // At most one button is pressed, and agree is checked first.
            if(this.agreeButton.contains(x, y)) {
                this.agreeButton.push(true);
            } else if(this.refuseButton.contains(x, y)) {
                this.refuseButton.push(true);
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            // An action fires only when the same button was pressed and the release is still
            // inside it; both buttons are then released.
            if(this.agreeButton.pressed && this.agreeButton.contains(x, y)) {
                this.agreeButton.action();
            }else if(this.refuseButton.pressed && this.refuseButton.contains(x, y)) {
                this.refuseButton.action();
            }
            this.agreeButton.push(false);
            this.refuseButton.push(false);
        }

        private ApplyListScreen outerScreen() {
            // This gives the static sendApproval a way to reach the enclosing ApplyListScreen from
            // a row instance.
            return ApplyListScreen.this;
        }

        public class RefuseButton extends FrameButton {

            @Override
            public void action() {
                SoundEffects.play((byte) 3, 1);
                // Nothing is sent when the row has no entry.
                if (entry != null) {
                    UiHelper.showLoading();
                    // Refuse sends state 1.
                    sendApproval(ApplyRow.this, ApplyRow.this, 1);
                }
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_refuse.png", 7);
            }

        }

        public class AgreeButton extends FrameButton {

            @Override
            public void action() {
                SoundEffects.play((byte) 3, 1);
                if (entry != null) {
                    UiHelper.showLoading();
                    // Agree sends state 0.
                    sendApproval(ApplyRow.this, ApplyRow.this, 0);
                }
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_agree.png", 7);
            }

        }

    }

    public class GuildApplyInfo {

        /**
         * Every field is kept as the string read, including tag, rank and createTime, which
         * onPaint parses.
         */
        public String guildId;
        public String guildName;
        public String guildTag;
        public String rank;
        public String notice;
        public String createTime;

    }

    public class ListLoader {

        /**
         * ListReply writes entries and loaded, and onPaint reads them. entries is assigned before
         * loaded is set, so a frame that sees loaded also sees the list.
         */
        public GuildApplyInfo[] entries;
        public boolean loaded;

        public ListLoader() {
            try {
                NetReply reply = new ListReply();
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                GameMain.engineBridge.sendByteValue((byte) -77, (byte) 5);
            } catch (IOException e) {
                e.printStackTrace();
                // If sending fails, loaded is set at once so onPaint drops the spinner and shows
                // the empty list.
                loaded = true;
            }
        }

        public class ListReply implements NetReply {

            @Override
            public String getKey() {
                return String.valueOf(179);
            }

            @Override
            public void readData(ByteArrayInputStream inputBuffer) {
                // Removes whatever handler is stored under 179 before parsing, whether or not the
                // subcommand turns out to be 5.
                GameMain.engineBridge.handlers.remove(this.getKey());

                try {
                    DataInputStream input = new PrefixedDataInput(inputBuffer);
                    final byte subCommand = input.readByte();
                    // Only subcommand 5 fills entries; statuses 1 and 2 show a tip and any other
                    // status shows nothing.
                    switch(subCommand) {
                        case 5:
                        {
                            final byte status = input.readByte();
                            switch(status) {
                                case 2:
                                {
                                    TipManager.getInstance().showTip(null, "公会不存在");
                                }
                                break;

                                case 1:
                                {
                                    TipManager.getInstance().showTip(null, "获取列表失败");
                                }
                                break;

                                case 0:
                                {
                                    final int count = input.readInt();
                                    // A negative count throws, the catch below swallows it, and
                                    // entries stays unset.
                                    if(count < 0) {
                                        throw new IOException("invalid entry count: " + count);
                                    }
                                    Vector received = new Vector();
                                    for(int index = 0; index < count; ++index) {
                                        GuildApplyInfo entry = new GuildApplyInfo();
                                        // Fields are read in the order id, create time, rank,
                                        // name, tag, notice, which differs from the declaration
                                        // order in GuildApplyInfo.
                                        entry.guildId = input.readUTF();
                                        entry.createTime = input.readUTF();
                                        entry.rank = input.readUTF();
                                        entry.guildName = input.readUTF();
                                        entry.guildTag = input.readUTF();
                                        entry.notice = input.readUTF();
                                        received.addElement(entry);
                                    }
                                    GuildApplyInfo[] result = new GuildApplyInfo[received.size()];
                                    received.copyInto(result);
                                    entries = result;
                                }
                                break;
                            }
                        }
                    }

                    input.close();
                }catch(Exception e) {
                    e.printStackTrace();
                }

                // loaded is set outside the try, so onPaint stops waiting even when parsing fails.
                loaded = true;
            }

        }
    }

    public class ApproveReply implements NetReply {

        /**
         * The row this approval concerns; it is removed from the list on success.
         */
        public ApplyRow button;

        public ApproveReply(ApplyRow row) {
            this.button = row;
        }

        @Override
        public String getKey() {
            return String.valueOf(179);
        }

        @Override
        public void readData(ByteArrayInputStream inputBuffer) {
            // Removes the handler under 179 before parsing, as ListReply does.
            GameMain.engineBridge.handlers.remove(this.getKey());
            try {
                DataInputStream input = new PrefixedDataInput(inputBuffer);
                final byte subCommand = input.readByte();
                switch(subCommand) {
                    case 6:
                    {
                        final byte status = input.readByte();
                        switch(status) {

                            // 获取列表失败.
                            case 1:
                            {
                                TipManager.getInstance().showTip(null, "获取列表失败");
                            }
                            break;

                            // 公会不存在.
                            case 2:
                            {
                                TipManager.getInstance().showTip(null, "公会不存在");
                            }
                            break;

                            // 你的权限不足.
                            case 3:
                            {
                                TipManager.getInstance().showTip(null, "你的权限不足");
                            }
                            break;

                            // 公会成员已满.
                            case 4:
                            {
                                TipManager.getInstance().showTip(null, "公会成员已满");
                            }
                            break;

                            // 已处理审批操作.
                            case 0:
                            {
                                // On status 0 the row leaves both vectors. ApplyPage.paint then
                                // clamps pageIndex and refills visibleItems, because it now holds
                                // fewer than six rows.
                                dialog.panel.list.applications.remove(button);
                                dialog.panel.list.visibleItems.remove(button);
                            }
                            break;
                        }
                    }
                    break;
                }
                input.close();
            }catch(Exception e) {
                e.printStackTrace();
            }
            // The loading indicator closes on every path, including statuses that show no tip and
            // parse failures.
            UiHelper.closeLoading();
        }

    }

}
