/*
 * Shows the mail list and runs its server requests: list, attachment detail and delete. Each
 * request registers a NetReply in GameMain.engineBridge.handlers under a string key, sends a
 * packet, and the reply handler parses the response and unregisters itself. MailLoader fetches the
 * list as soon as the screen is built, and its reply fills loader.mails and adds one MailRow per
 * mail to mailList. Checking a row's box adds the row to selected, which the delete button sends
 * to the server. Pressing and releasing a row's header without dragging opens a MailView, and that
 * view's exit listener deletes the mail. The receive-all button works through the mails one at a
 * time in ReceiveAttachmentsScreen.
 */
package app.mail;

import HD.connect.EventConnect;
import HD.screen.connect.ConfirmAndCancelEventConnect;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.mail.attach.MailHeaderPanel;
import app.net.SocketClient;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.prop.ui.SlotView;
import app.screen.PanelScreen;
import app.data.StatusHandler;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.sprite2.ProgressBar;
import effect.starfield.WaveText;
import game.effect2.TipManager;
import game.mail.MailDetail;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.tiles.TiledBar;

import netPack.NetReply;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MailManageScreen extends Screen2 {
    public ItemPanel panel;
    public MailListPanel mailList;
    public MailLoader loader;
    /**
     * Copies loader.loaded. onPaint sets it to true on the first frame after the list reply has
     * been parsed, and nothing here sets it back to false.
     */
    public boolean loaded;
    /**
     * Holds MailRow objects, not MailDetail. DeleteConfirmDialog and DeleteMailReply cast each
     * element back to MailRow to get at entry.mailInfo.mailId.
     */
    public Vector selected;
    
    public MailManageScreen() {
        this.panel = new ItemPanel(512);
        this.selected = new Vector();
        final RichText titleText = new RichText(UiHelper.font28Style3, "● 邮件");
        titleText.baseColor = 16777215;
        panel.sideButton = titleText;
        
        //设置邮件列表的位置
        this.mailList = new MailListPanel(this.panel.width3 - 32, this.panel.height3 - 96);
        // The list is 32 px narrower and 96 px shorter than the panel's inner width3/height3.
        panel.footerWidget = mailList;
        
        panel.setEventConnect(new EventConnect() {
            @Override
            public void action() {
                ScreenManager.removeScreen(MailManageScreen.this);
            }
        });
        //按钮，全选，接受，删除，发送
        panel.addButton(new DeleteButton());
        panel.addButton(new ReceiveAllButton());
        panel.addButton(new SelectAllButton());
        panel.addButton(new SendButton());
        // The loader sends the list request from its constructor, so rows arrive some time after
        // the screen is built, whenever the reply is handled.
        this.loader = new MailLoader();
    }
    
    /**
     * Builds one shared background bar, 40 px narrower than the list, and wraps each loaded mail
     * in a header panel and a MailRow. Every row is inserted at index 0, so the list shows the
     * reply in reverse: mails A, B, C appear as C, B, A. The loop covers all of loader.mails, so
     * each call adds a row for every mail, including mails that already have rows.
     */
    public static void addRows(final MailManageScreen mailManageScreen, final MailLoader mailLoader) {
        final GameImage bg = new TiledBar(ImageCache.acquireImage("rect7.png", 5), mailManageScreen.mailList.width3 - 40).image;
        final int size = mailLoader.mails.size();
        for (int i = 0; i < size; ++i) {
            final MailHeaderPanel panel = new MailHeaderPanel( bg, (MailDetail)mailLoader.mails.elementAt(i));
            mailManageScreen.mailList.insertChild(mailManageScreen.new MailRow( panel), 0);
        }
    }

    @Override
    public void onPointerPressed(final int x, final int y) {
        if (panel.contains(x, y)) {
            panel.pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerReleased(final int x, final int y) {
        panel.pointerReleased(x, y);
    }
    
    @Override
    public void onPaint(final BitmapGraphics g) {
        UiHelper.drawDimBackground(g);
        panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        panel.paint(g);
        // The loader's flag is set in the network reply, so it is checked here once per frame and
        // copied the first time it is seen as true.
        if (!this.loaded && this.loader != null && this.loader.loaded) {
            this.loaded = true;
        }
    }

    @Override
    public void onPointerDragged(final int x, final int y) {
        // Drags go only to the list, not the whole panel, so dragging scrolls the rows and moves
        // nothing else.
        mailList.pointerDragged(x, y);
    }

    
    /**
     * Starts fetching in its constructor. loaded becomes true, and rows are added, only when the
     * whole reply parses without an exception.
     */
    public class MailLoader {
        public boolean loaded;
        public Vector mails;
        
        public MailLoader() {
            this.mails = new Vector();
            final SocketClient eng = GameMain.engineBridge;
            final NetReply listener = new MailListReply();
            // The handler is registered before the command is sent, so a reply that comes back
            // quickly still finds it. It is keyed by the command number as a string.
            eng.handlers.put(listener.getKey(), listener);
            try {
            	GameMain.engineBridge.sendCommand((byte) 97);
            }
           catch (Exception e) {
               e.printStackTrace();
            }
        }
        
        public class MailListReply implements NetReply {
            @Override
            public String getKey() {
                return String.valueOf(97);
            }
            
            @Override
            public void readData(final ByteArrayInputStream stream) {
                try {
                    final DataInputStream input = new PrefixedDataInput(stream);
                    // The count is read as an unsigned byte, so it lies in 0..255. For example, a
                    // byte of 0xC8 gives 200, not -56.
                    final int count = input.readByte() & 255;
                    // Each record is an int id, a UTF sender, a UTF subject and a long sent time,
                    // in that order. If the stream runs short, an exception skips addRows and
                    // loaded, and any mails parsed so far stay in the vector.
                    for (int i = 0; i < count; ++i) {
                        final MailDetail mail = new MailDetail();
                        mail.mailId = input.readInt();
                        mail.sender = input.readUTF();
                        mail.subject = input.readUTF();
                        mail.sentTime = input.readLong();
                        MailLoader.this.mails.addElement(mail);
                    }
                    input.close();
                    MailManageScreen.addRows(MailManageScreen.this, MailLoader.this);
                    MailLoader.this.loaded = true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // This sits outside the try, so the handler is unregistered whether parsing
                // succeeded or failed.
                GameMain.engineBridge.handlers.remove(String.valueOf(97));
            }
        }
    }
    
    /**
     * One list line: a checkbox on the left and the mail header on the right.
     */
    public class MailRow extends Widget {
    	public MailHeaderPanel entry;
        public SlotView checkBox;
        
        public MailRow( final MailHeaderPanel mp   ) {
            this.checkBox = new SlotView();
            this.entry = mp ;
            // The width is the checkbox plus a 16 px gap plus the header, and the height follows
            // the header alone. posX, posY and anchor are the widget's current inherited values.
            this.setBounds(posX, posY, this.checkBox.width3 + 16 + mp.width3, mp.height3, anchor);
        }
        
        @Override
        public void paint(final BitmapGraphics g) {
            // The checkbox is pinned to the row's left edge and the header to its right edge, both
            // centred vertically, which leaves the 16 px gap between them.
            this.checkBox.position(this.getLeft(), this.getMiddleY(), 6);
            this.checkBox.paint(g);
            this.entry.position(this.getRight(), this.getMiddleY(), 10);
            this.entry.paint(g);
        }

        
    }
    
    public class MailListPanel extends VerticalList {
        /**
         * The row whose header was last pressed. pointerReleased opens it unless a long enough
         * drag has already cleared its pressed flag.
         */
        public MailRow pressedRow;
        public RichText emptyLabel;
        public ProgressBar scrollBar;

        
        public MailListPanel(final int width, final int height) {
            super(width, height);
            // The scroll bar is 24 px shorter than the list.
            this.scrollBar = new ProgressBar(height3 - 24);
            (this.emptyLabel = new RichText(UiHelper.font18Style2, "空空如也")).baseColor = 12632256;
        }
        
        @Override
        public void paint(final BitmapGraphics g) {
            // When super.isEmpty() is true only the placeholder text is drawn. Otherwise the list
            // is painted with the scroll bar 2 pixels to its right.
            if (super.isEmpty()) {
                this.emptyLabel.position(getMiddleX(), this.getMiddleY(), 3);
                this.emptyLabel.paint(g);
            }
            else {
                super.paint(g);
                if (!this.isEmpty()) {
                    this.scrollBar.position(getRight() + 2, getMiddleY(), 6);
                    // The scroll bar's layout uses the list top, the first child's top, the total
                    // content height, the visible height and the scroll offset, and it is worked
                    // out again on every frame.
                    this.scrollBar.layout(getTop(), getFirstChild().getTop(), content.contentHeight, height3, getScrollOffset());
                    this.scrollBar.paint(g);
                }
            }
        }
        
        @Override
        public void pointerDragged(final int posX, final int posY) {
            content.pointerDragged(posX, posY);
            // Once a drag passes the threshold, the pressed header is released so that lifting the
            // pointer scrolls the list instead of opening a mail.
            if (content.isBeyondDragThreshold(posY) && this.pressedRow != null) {
                this.pressedRow.entry.pressed = false;
            }
            if (content.dragging) {
                this.scrollBar.start();
            }
        }
        
        @Override
        public void pointerPressed(final int x, final int y) {
            content.pointerPressed(x, y);
            // Rows are hit-tested only when the content has gone into its dragging state on this
            // press.
            if (content.dragging) {
                final MailRow mailRow = (MailRow) content.findChildAt(x, y);
                if (mailRow == null) {
                    return;
                }
                // The header is checked before the checkbox. A header press is only recorded here,
                // and the mail opens on release.
                if (mailRow.entry.contains(x, y)) {
                    mailRow.entry.pressed = true;
                    this.pressedRow = mailRow;
                }
                else if (mailRow.checkBox.contains(x, y)) {
                    // Each press on the box flips its checked state. Checking adds the row to
                    // selected, and unchecking removes it.
                    if (!mailRow.checkBox.highlighted) {
                        mailRow.checkBox.highlighted = true;
                        if (selected.indexOf(mailRow.entry.mailInfo) == -1) {
                            selected.addElement(mailRow);
                        }
                    }
                    else {
                        mailRow.checkBox.highlighted = false;
                        selected.remove(mailRow);
                    }
                }
            }
        }
        
        @Override
        public void pointerReleased(final int posX, final int posY) {
            content.pointerReleased(posX, posY);
            // This is set on every release, including the ones that return early below.
            movementFlag = true;
            // A release after dragging past the threshold counts as a scroll and opens nothing.
            if (content.isBeyondDragThreshold(posY)) {
                return;
            }
            if (pressedRow == null) {
                return;
            }
            game.sound.SoundEffects.play(game.sound.SoundEffects.SFX_OPEN, 1);
            final MailRow row = pressedRow;
            // The mail opens only if the header is still pressed. Its exit listener deletes this
            // one mail through ReceiveAttachmentConnect.
            if (row.entry.pressed) {
                final MailView mailView = new MailView(row.entry.mailInfo.mailId);
                mailView.exitListener = new ReceiveAttachmentConnect(row);
                ScreenManager.pushScreen(mailView);
            }
            // Cleared on this path so that a later release with no new press on a header opens
            // nothing.
            pressedRow.entry.pressed = false;
            pressedRow = null;
        }
    }
    
    //全选
    private class SelectAllButton extends FrameButton {
        @Override
        public GameImage createIcon() {
            return loadImage("word_allselect.png", 7);
        }
        
        @Override
        public void action() {
            // Does nothing until the mail list has loaded. Boxes that are already checked are left
            // alone, so pressing the button again adds nothing.
            if (!MailManageScreen.this.loader.mails.isEmpty()) {
                for (int i = 0; i < MailManageScreen.this.mailList.contentHeight(); ++i) {
                    final MailRow row = (MailRow) MailManageScreen.this.mailList.getChild(i);
                    if (!row.checkBox.highlighted) {
                        row.checkBox.highlighted = true;
                        if (MailManageScreen.this.selected.indexOf(row.entry.mailInfo) == -1) {
                            MailManageScreen.this.selected.addElement(row);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Works through a queue of mails, one at a time: it requests the first mail's details, then,
     * in the callback, drops that mail and asks for the next. The screen closes when the queue is
     * empty, when the user cancels a claim, or when the server reports an error.
     */
    public class ReceiveAttachmentsScreen extends Screen2 {
        public TransformedImageItem frame;
        public WaveText loadingLabel;
        public Vector attachments;
        
        public ReceiveAttachmentsScreen(final Vector vector) {
            // Copied element by element, so removing finished mails here leaves loader.mails
            // unchanged.
            this.attachments = new Vector();
            for (int i = 0; i < vector.size(); ++i) {
                this.attachments.add(vector.elementAt(i));
            }
            frame = new TransformedImageItem(ImageCache.acquireImage("frame2.png", 36));
            (loadingLabel = new WaveText(UiHelper.font18Plain, "收取附件中...", 16777215)).animating = true;
            // The first request is sent from the constructor. Later requests are sent only from
            // the reply callback, so only one request is ever in flight.
            this.loadNextAttachment();
        }
        
        //收取，附件。
        public final void loadNextAttachment() {
            // When the queue is empty, nothing is sent and the screen does not close itself here.
            // ReceiveAllButton passes only a non-empty vector.
            if (this.attachments.isEmpty()) {
                return;
            }
            // Always takes the head of the queue. The queue moves forward only when the callback
            // removes this mail.
            final MailDetail mailDetail = (MailDetail)this.attachments.firstElement();
            final SocketClient eng = GameMain.engineBridge;
            final NetReply listener = new AttachmentDetailReply(mailDetail, new MailCallback() {
                @Override
                public void onMailChecked(final MailDetail mailDetail) {
                    // A mail with attachments goes through AttachClaimer. Confirming drops the
                    // mail and moves on, while cancelling closes the screen and leaves the rest of
                    // the queue unprocessed. A mail without attachments moves straight to the next
                    // one.
                    if (mailDetail.attachments.length > 0) {
                        final ConfirmAndCancelEventConnect confirmAndCancelEventConnect = new ConfirmAndCancelEventConnect() {
                            @Override
                            public void cancel() {
                                closeScreen(ReceiveAttachmentsScreen.this);
                            }
                            
                            @Override
                            public void confirm() {
                                ReceiveAttachmentsScreen.this.attachments.remove(mailDetail);
                                if (ReceiveAttachmentsScreen.this.attachments.isEmpty()) {
                                    closeScreen(ReceiveAttachmentsScreen.this);
                                }
                                else {
                                    ReceiveAttachmentsScreen.this.loadNextAttachment();
                                }
                            }
                        };
                        // The claimer object is not kept; the confirm/cancel callback passed to it
                        // is what moves the queue forward or stops it.
                        mailDetail.new AttachClaimer(confirmAndCancelEventConnect);
                    }
                    else {
                        ReceiveAttachmentsScreen.this.attachments.remove(mailDetail);
                        if (ReceiveAttachmentsScreen.this.attachments.isEmpty()) {
                            closeScreen(ReceiveAttachmentsScreen.this);
                        }
                        else {
                            ReceiveAttachmentsScreen.this.loadNextAttachment();
                        }
                    }
                }
            });
            // A new reply object is registered for each mail, under the same key each time, before
            // its request is sent.
            eng.handlers.put(listener.getKey(), listener);
            try {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new PrefixedDataOutput(out);
                dataOutputStream.writeInt(mailDetail.mailId);
                try {
                    final byte[] byteArray = out.toByteArray();
                    // -120 read as an unsigned byte is 136 (256 - 120), the same number
                    // AttachmentDetailReply uses as its key.
                    GameMain.engineBridge.sendPacket((byte)(-120), byteArray);
                    out.close();
                    dataOutputStream.close();
                }
                catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onPaint(final BitmapGraphics g) {
            frame.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            frame.paint(g);
            loadingLabel.position(frame.getMiddleX(), frame.getMiddleY(), 3);
            loadingLabel.paint(g);
        }
        
        public static void closeScreen(final ReceiveAttachmentsScreen receiveAttachmentsScreen) {
            ScreenManager.removeScreen(receiveAttachmentsScreen);
        }
        
        public class AttachmentDetailReply implements NetReply {
            public MailDetail mail;
            public MailCallback callback;
            
            public AttachmentDetailReply(final MailDetail mailDetail, final MailCallback callback) {
                this.mail = mailDetail;
                this.callback = callback;
            }
            
            @Override
            public String getKey() {
                return String.valueOf(136);
            }
            
            @Override
            public void readData(final ByteArrayInputStream stream) {
                
            	// Unregistered before parsing, so a parse failure still frees the key for the
            	// handler that loadNextAttachment registers next.
            	GameMain.engineBridge.handlers.remove(String.valueOf(136));
                try {
                    final DataInputStream dataInputStream = new PrefixedDataInput(stream);
                    // A non-zero status closes the whole screen with a tip, and the remaining
                    // queued mails are not processed.
                    if (dataInputStream.readByte() != 0) {
                        closeScreen(ReceiveAttachmentsScreen.this);
                        TipManager.getInstance().showTip(null, "邮件信息异常");
                    }
                    else {
                        mail.sender = dataInputStream.readUTF();
                        mail.subject = dataInputStream.readUTF();
                        mail.body = dataInputStream.readUTF();
                        mail.sentTime = dataInputStream.readLong();
                        // Each attachment record is: int, UTF, byte mode, short, int, byte, byte,
                        // short, unsigned byte, byte, UTF. When mode is 7, 17 more UnitData fields
                        // follow. The reads must stay in exactly this order.
                        final byte b = dataInputStream.readByte();
                        final Unit[] attachments = new Unit[b];
                        for (int i = 0; i < b; ++i) {
                            final int count = dataInputStream.readInt();
                            final String label = dataInputStream.readUTF();
                            final byte mode = dataInputStream.readByte();
                            final short capacity = dataInputStream.readShort();
                            final int spriteId = dataInputStream.readInt();
                            final byte bonus = dataInputStream.readByte();
                            final byte penalty = dataInputStream.readByte();
                            final short posY = dataInputStream.readShort();
                            final int maxLevel = dataInputStream.readByte() & 255;
                            final byte slot = dataInputStream.readByte();
                            final String ownerName = dataInputStream.readUTF();
                            Object o = null;
                            // For mode 7 the UnitData object itself becomes the Unit, so its extra
                            // fields are filled first and the common fields are set on it below.
                            if (mode == 7) {
                                final UnitData unitData = new UnitData();
                                unitData.team = dataInputStream.readByte();
                                unitData.rank = dataInputStream.readByte();
                                unitData.hp = dataInputStream.readShort();
                                unitData.maxHp = dataInputStream.readShort();
                                unitData.attack = dataInputStream.readShort();
                                unitData.defense = dataInputStream.readShort();
                                unitData.speed = dataInputStream.readShort();
                                unitData.range = dataInputStream.readShort();
                                unitData.cost2 = dataInputStream.readShort();
                                unitData.cooldown = dataInputStream.readShort();
                                unitData.radius = dataInputStream.readShort();
                                unitData.width = dataInputStream.readShort();
                                unitData.height = dataInputStream.readShort();
                                unitData.offsetX = dataInputStream.readShort();
                                unitData.offsetY = dataInputStream.readShort();
                                unitData.spawnDelay = dataInputStream.readShort();
                                unitData.kind = dataInputStream.readByte();
                                o = unitData;
                            }
                            Unit unit;
                            if (o == null) {
                                unit = new Unit();
                            }
                            else {
                                unit = (Unit)o;
                            }
                            unit.levelValue = count;
                            unit.name = label;
                            unit.mode = mode;
                            unit.xpValue = capacity;
                            unit.spriteOffset = spriteId;
                            unit.colorR = bonus;
                            unit.rank2 = penalty;
                            unit.posY = posY;
                            unit.maxLevel = maxLevel;
                            unit.slot = slot;
                            unit.description = ownerName;
                            // Called only after every field has been assigned, so the image is
                            // built from the complete values.
                            unit.updateImage();
                            attachments[i] = unit;
                        }
                        mail.attachments = attachments;
                        // The callback runs only after every attachment has been parsed. If an
                        // exception is thrown, neither the callback nor a screen close happens.
                        callback.onMailChecked(mail);
                    }
                    dataInputStream.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private class ReceiveAllButton extends FrameButton {
        @Override
        public GameImage createIcon() {
            return loadImage("word_onekey.png", 7);
        }
        
        @Override
        public void action() {
            if (!MailManageScreen.this.loader.mails.isEmpty()) {
                // Gets the live loader.mails vector, which ReceiveAttachmentsScreen copies before
                // it removes anything.
                ScreenManager.pushScreen(new ReceiveAttachmentsScreen(MailManageScreen.this.loader.mails));
            }
        }
    }

    
    private class SendButton extends FrameButton {
        @Override
        public GameImage createIcon() {
            return loadImage("word_send.png", 7);
        }
        
        @Override
        public void action() {
            game.sound.SoundEffects.play(game.sound.SoundEffects.SFX_OPEN, 1);
            // This screen is removed before the compose screen is pushed, so compose replaces the
            // mail list instead of stacking on top of it.
            ScreenManager.removeScreen(MailManageScreen.this);
            ScreenManager.pushScreen(new MailInboxScreen());
        }
    }

    private class DeleteButton extends FrameButton {
        @Override
        public GameImage createIcon() {
            return loadImage("word_delete.png", 7);
        }
        
        @Override
        public void action() {
            game.sound.SoundEffects.play(game.sound.SoundEffects.SFX_OPEN, 1);
            // Deleting needs at least one checked row, otherwise only a tip is shown.
            if (MailManageScreen.this.selected.isEmpty()) {
                TipManager.getInstance().showTip(null, "请先选择欲要删除的邮件！");
            }
            else {
                ScreenManager.pushScreen(new DeleteConfirmDialog(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3));
            }
        }
        
        public class DeleteConfirmDialog extends PanelScreen {
            public DeleteConfirmDialog(final int centerX, final int centerY, final int anchor) {
                super(centerX, centerY, anchor);
            }
            
            @Override
            public void confirm() {
                // The dialog closes before the request is built, so it is already gone when the
                // reply arrives.
                ScreenManager.removeScreen(this);
                try {
                    final SocketClient engineBridge = GameMain.engineBridge;
                    // The no-argument reply has a null row, which makes it remove every row in
                    // selected when the delete succeeds.
                    final NetReply listener = new DeleteMailReply();
                    engineBridge.handlers.put(listener.getKey(), listener);
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    final DataOutputStream dataOutputStream = new PrefixedDataOutput(out);
                    final int size = MailManageScreen.this.selected.size();
                    // The payload is a one-byte count followed by one int id per selected row. For
                    // example, with mails 5 and 9 checked it holds 2, then 5, then 9.
                    dataOutputStream.writeByte(size);
                    for (int i = 0; i < size; ++i) {
                        dataOutputStream.writeInt(((MailRow) MailManageScreen.this.selected.elementAt(i)).entry.mailInfo.mailId);
                    }
                    try {
                        final byte[] byteArray = out.toByteArray();
                        // -41 read as an unsigned byte is 215 (256 - 41), the same number
                        // DeleteMailReply uses as its key.
                        GameMain.engineBridge.sendPacket((byte)(-41), byteArray);
                        out.close();
                        dataOutputStream.close();
                    }
                    catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void cancel() {
                ScreenManager.removeScreen(this);
            }
            
            @Override
            public String getMessage() {
                return "是否删除邮件？";
            }
        }
    }

    
    /**
     * Handles the delete result. A non-null row means a single-mail delete from the exit of a
     * MailView, and a null row means a bulk delete of everything in selected.
     */
    public class DeleteMailReply implements NetReply {
        public MailRow row;
        
        public DeleteMailReply(final MailRow row) {
            this.row = row;
        }
        
        public DeleteMailReply() {
        }
        
        @Override
        public String getKey() {
            return String.valueOf(215);
        }
        
        @Override
        public void readData(final ByteArrayInputStream stream) {
            try {
                final DataInputStream dataInputStream = new PrefixedDataInput(stream);
                if (dataInputStream.readByte() != 0) {
                    TipManager.getInstance().showTip(null, "删除邮件失败");
                }
                else {
                    game.sound.SoundEffects.play((byte)6, 1);
                    if (this.row != null) {
                        MailManageScreen.this.mailList.content.removeChild(this.row);
                        MailManageScreen.this.loader.mails.remove(this.row.entry.mailInfo);
                        // Decremented by one per deleted mail and clamped at zero. For example, a
                        // level of 0 stays 0.
                        StatusHandler.level = (byte)Math.max(0, StatusHandler.level - 1);
                        MailManageScreen.this.selected.remove(this.row);
                    }
                    else {
                        // The size is saved before the loop so the level drops by the number of
                        // rows actually deleted. For example, a level of 2 with 3 rows deleted
                        // gives max(0, -1) = 0.
                        final int size = MailManageScreen.this.selected.size();
                        for (int i = 0; i < MailManageScreen.this.selected.size(); ++i) {
                            final MailRow row = (MailRow) MailManageScreen.this.selected.elementAt(i);
                            MailManageScreen.this.mailList.content.removeChild(row);
                            MailManageScreen.this.loader.mails.remove(row.entry.mailInfo);
                        }
                        StatusHandler.level = (byte)Math.max(0, StatusHandler.level - size);
                        // Cleared only after every selected row has been taken out of the list and
                        // out of loader.mails.
                        MailManageScreen.this.selected.removeAllElements();
                    }
                }
                dataInputStream.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Unregistered whether the delete succeeded, failed or threw.
            GameMain.engineBridge.handlers.remove(String.valueOf(215));
        }
    }
    
    /**
     * Called once a mail's details and attachments have been parsed successfully.
     */
    public interface MailCallback {
        void onMailChecked(MailDetail mail);
    }
    
    
    /**
     * Used as the exit listener of a MailView. It sends a delete for that one mail and registers a
     * DeleteMailReply bound to its row, so a successful reply removes just that row.
     */
    public class ReceiveAttachmentConnect implements EventConnect {
    	public MailRow row;
        public ReceiveAttachmentConnect(final MailRow row) {
            this.row = row;
        }
        
        @Override
        public void action() {
            try {
                final SocketClient engineBridge = GameMain.engineBridge;
                final NetReply listener = new DeleteMailReply(row);
                engineBridge.handlers.put(listener.getKey(), listener);
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new PrefixedDataOutput(out);
                // A count of 1 keeps the same layout as the bulk delete: a one-byte count, then
                // the ids.
                dataOutputStream.writeByte(1);
                dataOutputStream.writeInt(row.entry.mailInfo.mailId);
                try {
                    final byte[] byteArray = out.toByteArray();
                    GameMain.engineBridge.sendPacket((byte)(-41), byteArray);
                    out.close();
                    dataOutputStream.close();
                }
                catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
