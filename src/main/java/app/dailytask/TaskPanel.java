/*
 * Shows one task's reward menu and the actions that can be taken on it, and talks to the server
 * through GameMain.engineBridge. The panel is built either from a task id or from a MailListing
 * that is already known. With a task id, TaskInfoLoader sends a request and parses the reply, and
 * a loading animation is shown until then. With a MailListing, only an exit button is offered.
 * Each network action first registers a NetReply in engineBridge.handlers under the string of its
 * reply key, then sends a packet written with PrefixedDataOutput under an opcode byte; most
 * replies remove their handler once handled. Transfers go from TransferButton to an ItemList of
 * TransferItems, and then either straight to sendTransfer or through a query whose reply opens a
 * notice or confirm dialog, which in turn calls sendTransfer.
 */
package app.dailytask;

import HD.connect.EventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.game.RoleNameplate;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.net.SocketClient;
import app.prop.ui.FrameButton;
import app.role.net.RoleCache;
import app.util.TextUtil;
import d.r.e.c.repair.RepairTask;
import d.r.e.c.transfer.TransferTask;
import d.r.newhand.task.TaskFlow;
import game.battle2.SceneController;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.mail.MailListing;
import game.mail.MailTip;
import game.newhand.NewHandState;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import game.unit.Unit;
import netPack.NetReply;
import game.Screen2;
import game.GameCanvas;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.button.state.SwitchButton;
import ui.frame.Widget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class TaskPanel
extends Screen2 {
    /**
     * Screen centre, found by halving with a right shift; for example a width of 480 gives 240.
     * onPaint passes it to the menu on every frame, together with anchor 3.
     */
    public int centerX = GameCanvas.screenWidth >> 1;
    public int centerY = GameCanvas.screenHeight >> 1;
    public int anchor = 3;
    /**
     * Run by onRemoved after the close command has been sent; only the MailListing constructor
     * sets it.
     */
    public EventConnect onClose;
    /**
     * While non-null, pointer input is ignored and only the animation is painted. Only the task-id
     * constructor sets it, and onPaint clears it once infoLoader.loaded is true.
     */
    public LoadingAnimation loading;
    public RewardScreen menu;
    public MailListing task;
    public ActionButton transferButton;
    /**
     * Popup list of transfer targets. It is non-null only from TransferButton.action until the
     * next press outside the list.
     */
    public ItemList itemList;
    public TaskInfoLoader infoLoader;

    /**
     * menu is assigned before the loader is created because the TaskInfoLoader constructor already
     * registers its handler and sends the request, and its readData calls init, which writes into
     * menu.
     */
    public TaskPanel(String taskId) {
        this.loading = new LoadingAnimation();
        this.menu = new RewardScreen();
        this.infoLoader = new TaskInfoLoader(taskId);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        if (this.loading != null) {
            return;
        }
        ItemList itemList = this.itemList;
        if (itemList != null) {
            if (itemList.contains(x, y)) {
                this.itemList.pointerPressed(x, y);
                return;
            }
            this.itemList.onLoaded();
            this.itemList = null;
            return;
        }
        if (this.menu.contains(x, y)) {
            this.menu.pointerPressed(x, y);
        }
    }

    @Override
    public void onRemoved() {
        Widget widget = this.menu;
        if (widget != null) {
            widget.onLoaded();
        }
        try {
            GameMain.engineBridge.sendCommand((byte) -13);
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        EventConnect eventConnect = this.onClose;
        if (eventConnect != null) {
            eventConnect.action();
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.loading != null) {
            return;
        }
        ItemList itemList = this.itemList;
        if (itemList != null) {
            itemList.pointerReleased(x, y);
        }
        this.menu.pointerReleased(x, y);
    }

    /**
     * init adds the transfer and give-up buttons, but clearButtons then drops them, so ExitButton
     * is the only button left. loading stays null here, so input is handled at once.
     */
    public TaskPanel(MailListing mailListing, EventConnect eventConnect) {
        this.menu = new RewardScreen();
        this.onClose = eventConnect;
        this.init(mailListing);
        this.menu.clearButtons();
        this.menu.setEventConnect(new EventConnect(){

            @Override
            public void action() {
                TaskPanel.closePanel(TaskPanel.this);
            }
        });
        this.menu.addButton(new ExitButton());
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (this.loading != null) {
            return;
        }
        this.menu.pointerDragged(x, y);
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        if (this.loading != null) {
            this.loading.paint(g);
        } else {
            this.menu.position(this.centerX, this.centerY, this.anchor);
            this.menu.paint(g);
            if (this.transferButton != null && this.itemList != null) {
                // The list hangs 8 pixels below the transfer button, centred on its middle, with
                // anchor 17. It is drawn only while both exist.
                this.itemList.position(this.transferButton.getMiddleX(), this.transferButton.getBottom() + 8, 17);
                this.itemList.paint(g);
            }
            // newbie guide steps that point at this panel
            if (NewHandState.isActive() && NewHandState.isBlocked((byte)0)) {
                // In step 5 the repair guide starts only once the transfer list is open for the
                // task "1_0". In step 4 the transfer guide starts as soon as the panel is painted.
                switch (TaskFlow.step) {
                    case 5: {
                        if (this.itemList == null || this.task == null || !this.task.sender.equals("1_0")) break;
                        TaskFlow.start(new RepairTask(this));
                        break;
                    }
                    case 4: {
                        TaskFlow.start(new TransferTask(this));
                    }
                }
            }
        }
        if (this.loading != null && this.infoLoader != null && this.infoLoader.loaded) {
            this.loading = null;
        }
    }

    /**
     * Called from TaskInfoLoader.readData once a reply has been fully parsed, and from the
     * MailListing constructor. It stores the listing, loads its rewards into the menu and makes
     * the menu's close action close this panel.
     */
    public final void init(MailListing mailListing) {
        this.task = mailListing;
        this.menu.loadReward(mailListing);
        this.menu.onClose = new ReturnAction();
        try {
            // parses the numeric prefix of the task id; failures are only logged
            Integer.parseInt(mailListing.sender.substring(0, mailListing.sender.indexOf(95)));
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // A listing with status 3 gets no transfer button, so transferButton stays null and
        // onPaint never positions or paints itemList.
        if (mailListing.status != 3) {
            this.transferButton = new TransferButton(mailListing);
            this.menu.addButton(this.transferButton);
        }
        this.menu.addButton(new GiveUpButton(mailListing));
    }

    public static void closePanel(TaskPanel taskPanel) {
        ScreenManager.removeScreen(taskPanel);
    }

    /**
     * Packet layout: mode byte 1, the task id as UTF, then each payload byte in order, sent with
     * opcode 88. For example, id "1_0" with payload {0} is sent as 1, "1_0", 0.
     */
    public static void sendTransfer(TaskPanel panel, String taskId, byte[] payload) {
        UiHelper.showLoading();
        try {
            SocketClient socketClient = GameMain.engineBridge;
            // The reply handler is an inner instance of the given panel, so a successful reply
            // closes that panel. It is put in the map before the packet is sent, so the handler is
            // already in place when the reply arrives.
            NetReply netReply = panel.new TransferReply(taskId, payload);
            socketClient.handlers.put(netReply.getKey(), netReply);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream prefixedDataOutput = new PrefixedDataOutput(byteArrayOutputStream);
            prefixedDataOutput.writeByte(1);
            prefixedDataOutput.writeUTF(taskId);
            for (int i = 0; i < payload.length; ++i) {
                prefixedDataOutput.writeByte(payload[i]);
            }
            byte[] packet = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            prefixedDataOutput.close();
            GameMain.engineBridge.sendPacket((byte) 88, packet);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only button of the MailListing constructor. It sends mode 3 with the task's sender id under
     * opcode 82 and waits for ExitReply.
     */
    public class ExitButton
    extends FrameButton {
        public ExitButton() {
        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_transfer.png", 7);
        }

        @Override
        public void action() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            UiHelper.showLoading();
            try {
                SocketClient socketClient = GameMain.engineBridge;
                // Registered under "82" before the packet goes out.
                NetReply netReply = new ExitReply();
                socketClient.handlers.put(netReply.getKey(), netReply);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream prefixedDataOutput = new PrefixedDataOutput(byteArrayOutputStream);
                prefixedDataOutput.writeByte(3);
                prefixedDataOutput.writeUTF(TaskPanel.this.task.sender);
                try {
                    byte[] packet = byteArrayOutputStream.toByteArray();
                    GameMain.engineBridge.sendPacket((byte) 82, packet);
                    byteArrayOutputStream.close();
                    prefixedDataOutput.close();
                }
                catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        /**
         * The reply's first byte must echo mode 3. Status 0 closes the panel, 1 and 2 show tips,
         * and 3 opens the shop prompt.
         */
        public class ExitReply
        implements NetReply {
            public ExitReply() {
            }

            @Override
            public String getKey() {
                return String.valueOf(82);
            }

            @Override
            public void readData(ByteArrayInputStream byteArrayInputStream) {
                // Removed first: closing the panel below lets TaskScreen register its own key-82
                // handler again, which must stay.
                GameMain.engineBridge.handlers.remove(this.getKey());
                try {
                    DataInputStream prefixedDataInput = new PrefixedDataInput(byteArrayInputStream);
                    // If the echoed byte is not 3, no status is read and nothing is shown, but the
                    // loading indicator is still closed at the end, as it is after an exception.
                    if (prefixedDataInput.readByte() == 3) {
                        byte status = prefixedDataInput.readByte();
                        switch (status) {
                            case 3: {
                                UiHelper.showShopPrompt("\u65f6\u7a7a\u6c34\u6676");
                                break;
                            }
                            case 2: {
                                TipManager.getInstance().showTip(null, "\u8be5\u4efb\u52a1\u65e0\u6cd5\u4f20\u9001");
                                break;
                            }
                            case 1: {
                                TipManager.getInstance().showTip(null, "\u4efb\u52a1\u4fe1\u606f\u9519\u8bef");
                                break;
                            }
                            case 0: {
                                TaskPanel.closePanel(TaskPanel.this);
                            }
                        }
                    }
                    prefixedDataInput.close();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                UiHelper.closeLoading();
            }
        }
    }

    /**
     * Opens a confirmation dialog. The delete request goes out with opcode -106, and its reply is
     * keyed "150", which is that opcode byte read unsigned (256 - 106 = 150).
     */
    public class GiveUpButton
    extends FrameButton {
        public MailListing task;

        public GiveUpButton(MailListing mailListing) {
            this.task = mailListing;
        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_giveup.png", 7);
        }

        @Override
        public void action() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            ScreenManager.pushScreen(new GiveUpDialog(this.task.subject));
        }

        /**
         * A status byte of 0 means the task was deleted. The panel is closed, the task is removed
         * from RoleCache by sender id, and ids are broadcast again. Any other value shows a tip.
         */
        public class DeleteTaskReply
        implements NetReply {
            public DeleteTaskReply() {
            }

            @Override
            public String getKey() {
                return String.valueOf(150);
            }

            @Override
            public void readData(ByteArrayInputStream byteArrayInputStream) {
                UiHelper.closeLoading();
                try {
                    if (new PrefixedDataInput(byteArrayInputStream).readByte() != 0) {
                        TipManager.getInstance().showTip(null, "\u5220\u9664\u4efb\u52a1\u5931\u8d25");
                    } else {
                        TaskPanel.closePanel(TaskPanel.this);
                        RoleCache.removeTask(GiveUpButton.this.task.sender);
                        SceneController.broadcastIds();
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Removed after both outcomes, and also after an exception, so a later give-up can
                // register again.
                GameMain.engineBridge.handlers.remove(String.valueOf(150));
            }
        }

        /**
         * Confirmation screen that wraps a RoleNameplate built from the task subject and forwards
         * paint and pointer events to it.
         */
        public class GiveUpDialog
        extends Screen2 {
            public RoleNameplate dialog;

            public GiveUpDialog(String taskName) {
                StringBuffer stringBuffer = TextUtil.newStringBuffer("\u653e\u5f03\u4efb\u52a1");
                stringBuffer.append("\u00a400ffff" + taskName);
                stringBuffer.append("\u00a4ffffff\uff0c\u786e\u5b9a\u8fd9\u6837\u505a\u5417\uff1f");
                this.dialog = new RoleNameplate(stringBuffer.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3){

                    @Override
                    public void onCancel() {
                        ScreenManager.removeScreen(GiveUpDialog.this);
                    }

                    @Override
                    public void onConfirm() {
                        // The dialog is removed before the request is sent, so the loading
                        // indicator shows over the panel, not over the dialog. This packet holds
                        // only the sender id, with no leading mode byte, unlike the requests under
                        // opcodes 82, 88 and 137.
                        ScreenManager.removeScreen(GiveUpDialog.this);
                        try {
                            UiHelper.showLoading();
                            SocketClient socketClient = GameMain.engineBridge;
                            NetReply netReply = new DeleteTaskReply();
                            socketClient.handlers.put(netReply.getKey(), netReply);
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            DataOutputStream prefixedDataOutput = new PrefixedDataOutput(byteArrayOutputStream);
                            prefixedDataOutput.writeUTF(GiveUpButton.this.task.sender);
                            byte[] packet = byteArrayOutputStream.toByteArray();
                            byteArrayOutputStream.close();
                            prefixedDataOutput.close();
                            GameMain.engineBridge.sendPacket((byte) -106, packet);
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                        }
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
        }
    }

    /**
     * One row of ItemList: receiver is the task's sender id, and payload holds the bytes appended
     * after it in a transfer packet.
     */
    public class TransferItem
    extends SwitchButton {
        public String receiver;
        public byte[] payload;

        public TransferItem(String text, String receiver, byte[] payload) {
            this.label.setText(text);
            this.receiver = receiver;
            this.payload = payload;
        }

        @Override
        public void action() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            if (this.receiver.equals("1_0")) {
                TaskPanel.sendTransfer(TaskPanel.this, this.receiver, this.payload);
            } else {
                UiHelper.showLoading();
                try {
                    SocketClient socketClient = GameMain.engineBridge;
                    // The row's label text becomes the task name shown in the notice dialog.
                    NetReply netReply = new TransferResultReply(this.label.text, this.receiver, this.payload);
                    socketClient.handlers.put(netReply.getKey(), netReply);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream prefixedDataOutput = new PrefixedDataOutput(byteArrayOutputStream);
                    prefixedDataOutput.writeByte(0);
                    prefixedDataOutput.writeUTF(this.receiver);
                    int i = 0;
                    while (i < this.payload.length) {
                        prefixedDataOutput.writeByte(this.payload[i]);
                        ++i;
                    }
                    byte[] packet = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.close();
                    prefixedDataOutput.close();
                    GameMain.engineBridge.sendPacket((byte) 88, packet);
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        final TaskPanel getTaskPanel() {
            return TaskPanel.this;
        }

        /**
         * Uses the same key "88" as TransferReply, so only one of the two sits in the handler map
         * at a time. It removes itself right away, before it pushes a dialog that may later call
         * sendTransfer.
         */
        public class TransferResultReply
        implements NetReply {
            public String taskName;
            public String receiver;
            public byte[] payload;

            public TransferResultReply(String taskName, String receiver, byte[] payload) {
                this.taskName = taskName;
                this.receiver = receiver;
                this.payload = payload;
            }

            @Override
            public String getKey() {
                return String.valueOf(88);
            }

            @Override
            public void readData(ByteArrayInputStream byteArrayInputStream) {
                UiHelper.closeLoading();
                GameMain.engineBridge.handlers.remove(this.getKey());
                try {
                    DataInputStream prefixedDataInput = new PrefixedDataInput(byteArrayInputStream);
                    // The echoed mode byte is skipped without a check.
                    prefixedDataInput.readByte();
                    byte status = prefixedDataInput.readByte();
                    switch (status) {
                        case 0: {
                            // For status 0 a following int decides the dialog: 0 opens the notice
                            // dialog named after the task, any other value opens the confirm
                            // dialog with its fixed text.
                            if (prefixedDataInput.readInt() == 0) {
                                ScreenManager.pushScreen(new TransferNoticeDialog(this.taskName, this.receiver, this.payload));
                                break;
                            }
                            ScreenManager.pushScreen(new TransferConfirmDialog(this.receiver, this.payload));
                            break;
                        }
                        case 1: {
                            TipManager.getInstance().showTip(null, "\u4efb\u52a1\u4fe1\u606f\u9519\u8bef");
                            break;
                        }
                        case 2: {
                            TipManager.getInstance().showTip(null, "\u8be5\u4efb\u52a1\u65e0\u6cd5\u4f20\u9001");
                        }
                    }
                    prefixedDataInput.close();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        /**
         * Nested in TransferItem, so it reaches the owning panel through
         * getTransferItem().getTaskPanel().
         */
        public class TransferNoticeDialog
        extends Screen2 {
            public String targetName;
            public byte[] payload;
            public RoleNameplate dialog;

            public TransferNoticeDialog(String taskName, String targetName, byte[] payload) {
                this.targetName = targetName;
                this.payload = payload;
                StringBuffer stringBuffer = TextUtil.newStringBuffer("\u4f20\u9001\u81f3\u300e");
                stringBuffer.append("\u00a400ffff" + taskName);
                stringBuffer.append("\u00a4ffffff\u300f\uff0c\u786e\u5b9a\u8fd9\u6837\u505a\u5417\uff1f");
                this.dialog = new RoleNameplate(stringBuffer.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3){

                    @Override
                    public void onCancel() {
                        ScreenManager.removeScreen(TransferNoticeDialog.this);
                    }

                    @Override
                    public void onConfirm() {
                        // Removes itself before sending, so the loading indicator shows over the
                        // panel.
                        ScreenManager.removeScreen(TransferNoticeDialog.this);
                        TaskPanel.sendTransfer(TransferNoticeDialog.this.getTransferItem().getTaskPanel(), TransferNoticeDialog.this.targetName, TransferNoticeDialog.this.payload);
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

            final TransferItem getTransferItem() {
                return TransferItem.this;
            }
        }
    }

    /**
     * Nested directly in TaskPanel, unlike the notice dialog. On confirm it sends first and
     * removes itself afterwards.
     */
    public class TransferConfirmDialog
    extends Screen2 {
        public String targetName;
        public byte[] payload;
        public RoleNameplate dialog;

        public TransferConfirmDialog(String targetName, byte[] payload) {
            this.targetName = targetName;
            this.payload = payload;
            this.dialog = new RoleNameplate("\u6d88\u8017\u00a4ffffff\u300e\u00a4ba55d8\u65f6\u7a7a\u6c34\u6676\u00a4ffffff\u300f\u8fdb\u884c\u4f20\u9001\uff08\u7279\u6743\u7528\u6237\u4e0d\u6d88\u8017\uff09$\u786e\u5b9a\u8fd9\u6837\u505a\u5417\uff1f", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3){

                @Override
                public void onCancel() {
                    ScreenManager.removeScreen(TransferConfirmDialog.this);
                }

                @Override
                public void onConfirm() {
                    TaskPanel.sendTransfer(TransferConfirmDialog.this.getTaskPanel(), TransferConfirmDialog.this.targetName, TransferConfirmDialog.this.payload);
                    ScreenManager.removeScreen(TransferConfirmDialog.this);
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

        final TaskPanel getTaskPanel() {
            return TaskPanel.this;
        }
    }

    /**
     * Builds the transfer list. The first entry is labelled with the task's note and carries
     * payload {0}. One entry per row follows unless priority is 4. Each entry adds 42 to height3,
     * which matches the 42-pixel spacing in ItemList.paint.
     */
    public class TransferButton
    extends FrameButton {
        public MailListing task;

        public TransferButton(MailListing mailListing) {
            this.task = mailListing;
        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_transfer.png", 7);
        }

        @Override
        public void action() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            if (this.task != null) {
                // Each tap replaces any list already open with a new one. The old list's items are
                // not released here.
                TaskPanel.this.itemList = TaskPanel.this.new ItemList();
                TaskPanel.this.itemList.items.addElement(TaskPanel.this.new TransferItem(TextUtil.newBuilderFrom("\u4ea4\u4ed8\u4eba\uff1a").append(this.task.note).toString(), this.task.sender, new byte[]{0}));
                ItemList itemList = TaskPanel.this.itemList;
                itemList.height3 += 42;
                if (this.task.priority != 4) {
                    int row = 0;
                    while (row < this.task.rows.size()) {
                        // For priority 3 the payload is {1, row}, otherwise {row+1}. For example, two
                        // rows under priority 3 give {1,0} and {1,1}; one row under priority 1
                        // gives {1}.
                        byte[] payload = this.task.priority == 3 ? new byte[]{1, (byte) row} : new byte[]{(byte)(row + 1)};
                        MailTip mailTip = (MailTip)this.task.rows.elementAt(row);
                        TaskPanel.this.itemList.items.addElement(TaskPanel.this.new TransferItem(mailTip.text, this.task.sender, payload));
                        TaskPanel.this.itemList.height3 += 42;
                        // the row index is kept within byte range
                        row = (byte)(row + 1);
                    }
                }
            }
        }
    }

    /**
     * Widget 216 pixels wide with height 0 at first; TransferButton grows it through height3.
     */
    public class ItemList
    extends Widget {
        public TransferItem selected;
        public boolean dirty;
        public Vector items;

        public ItemList() {
            this.setBounds(this.posX, this.posY, 216, 0, this.anchor);
            this.items = new Vector();
        }

        /**
         * The first paint snaps every item to the list's top. After that, each frame moves item i
         * toward top + i * 42 through approachByShift, so the rows slide down into place; item 2,
         * for example, heads for top + 84.
         */
        @Override
        public void paint(BitmapGraphics g) {
            int count;
            if (!this.dirty) {
                this.dirty = true;
                if (!this.items.isEmpty()) {
                    count = this.items.size();
                    for (int i = 0; i < count; ++i) {
                        ((TransferItem)this.items.elementAt(i)).position(this.getMiddleX(), this.getTop(), 17);
                    }
                }
            }
            count = this.items.size();
            for (int i = 0; i < count; ++i) {
                TransferItem transferItem = (TransferItem)this.items.elementAt(i);
                int targetY = i * 42 + this.getTop();
                transferItem.position(this.getMiddleX(), UiTextUtil.approachByShift(targetY, transferItem.getTop(), 1), 17);
                transferItem.paint(g);
            }
        }

        /**
         * Releases every item. TaskPanel calls this when a press outside the list dismisses it.
         */
        @Override
        public void onLoaded() {
            for (int i = 0; i < this.items.size(); ++i) {
                ((TransferItem)this.items.elementAt(i)).onLoaded();
            }
        }

        /**
         * Only the first item under the pointer is marked pressed and selected. A press that hits
         * no item leaves the old selection as it was.
         */
        @Override
        public void pointerPressed(int x, int y) {
            for (int i = 0; i < this.items.size(); ++i) {
                TransferItem transferItem = (TransferItem)this.items.elementAt(i);
                if (!transferItem.contains(x, y)) continue;
                transferItem.pressed = true;
                this.selected = transferItem;
                break;
            }
        }

        /**
         * The action fires only if the selected item is still pressed and the release lands inside
         * it. pressed is cleared either way, but selected is kept.
         */
        @Override
        public void pointerReleased(int x, int y) {
            if (this.selected != null) {
                if (this.selected.pressed && this.selected.contains(x, y)) {
                    this.selected.action();
                }
                this.selected.pressed = false;
            }
        }
    }

    /**
     * Registers itself under "137", which is opcode -119 read unsigned, and sends mode 2 with the
     * task id. The listing it builds carries only that id as its sender until readData fills in
     * the rest.
     */
    public class TaskInfoLoader
    implements NetReply {
        public boolean loaded;
        public MailListing task;

        public TaskInfoLoader(String taskId) {
            this.task = new MailListing();
            this.task.sender = taskId;
            try {
                SocketClient socketClient = GameMain.engineBridge;
                NetReply netReply = this;
                socketClient.handlers.put(netReply.getKey(), netReply);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream prefixedDataOutput = new PrefixedDataOutput(byteArrayOutputStream);
                prefixedDataOutput.writeByte(2);
                prefixedDataOutput.writeUTF(taskId);
                byte[] packet = byteArrayOutputStream.toByteArray();
                GameMain.engineBridge.sendPacket((byte) -119, packet);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public String getKey() {
            return String.valueOf(137);
        }

        @Override
        public void readData(ByteArrayInputStream byteArrayInputStream) {
            try {
                DataInputStream prefixedDataInput = new PrefixedDataInput(byteArrayInputStream);
                // Fields are read in a fixed wire order, and every read must match the server's
                // layout, because a short or misaligned reply throws and closes the panel through
                // the catch below.
                this.task.status = prefixedDataInput.readByte();
                this.task.priority = prefixedDataInput.readByte();
                this.task.total = prefixedDataInput.readInt();
                this.task.subject = prefixedDataInput.readUTF();
                this.task.body = prefixedDataInput.readUTF();
                this.task.title = prefixedDataInput.readUTF();
                this.task.note = prefixedDataInput.readUTF();
                // fields sent by the server but not kept
                prefixedDataInput.readByte();
                prefixedDataInput.readBoolean();
                prefixedDataInput.readBoolean();
                this.task.startIndex = prefixedDataInput.readInt();
                this.task.endIndex = prefixedDataInput.readInt();
                this.task.timestamp = prefixedDataInput.readInt();
                this.task.size = prefixedDataInput.readInt();
                prefixedDataInput.readUTF();
                // The count is a signed byte. A negative count throws on array creation and takes
                // the catch path: a tip is shown and the panel is closed.
                this.task.extras = new Unit[prefixedDataInput.readByte()];
                int i = 0;
                while (i < this.task.extras.length) {
                    Unit unit = new Unit();
                    unit.levelValue = prefixedDataInput.readInt();
                    unit.mode = prefixedDataInput.readByte();
                    unit.name = prefixedDataInput.readUTF();
                    unit.spriteOffset = prefixedDataInput.readInt();
                    unit.rank2 = prefixedDataInput.readByte();
                    // & 0xFF reads the byte as unsigned 0 to 255; for example, a byte of -1
                    // becomes 255.
                    unit.xpValue = prefixedDataInput.readByte() & 0xFF;
                    unit.maxLevel = prefixedDataInput.readByte() & 0xFF;
                    unit.updateImage();
                    this.task.extras[i] = unit;
                    ++i;
                }
                this.task.items = new Unit[prefixedDataInput.readByte()];
                int j = 0;
                while (j < this.task.items.length) {
                    Unit unit = new Unit();
                    unit.levelValue = prefixedDataInput.readInt();
                    unit.mode = prefixedDataInput.readByte();
                    unit.name = prefixedDataInput.readUTF();
                    unit.spriteOffset = prefixedDataInput.readInt();
                    unit.rank2 = prefixedDataInput.readByte();
                    unit.xpValue = prefixedDataInput.readByte() & 0xFF;
                    unit.maxLevel = prefixedDataInput.readByte() & 0xFF;
                    unit.updateImage();
                    this.task.items[j] = unit;
                    ++j;
                }
                // The row layout depends on priority. Priorities 1, 2 and 5 give one row.
                // Priorities 3 and 4 start with a count byte. Under priority 3 the row index later
                // becomes the second payload byte in TransferButton.
                switch (this.task.priority) {
                    case 1: {
                        MailTip mailTip = new MailTip();
                        mailTip.text = prefixedDataInput.readUTF();
                        mailTip.y = 1;
                        // x copies y, which is 1, only when the flag is true. Otherwise it keeps
                        // MailTip's initial value, whereas priority 2 sets it to 0 explicitly.
                        if (prefixedDataInput.readBoolean()) {
                            mailTip.x = mailTip.y;
                        }
                        this.task.rows.addElement(mailTip);
                        break;
                    }
                    case 2: {
                        MailTip mailTip = new MailTip();
                        mailTip.text = prefixedDataInput.readUTF();
                        mailTip.y = 1;
                        mailTip.x = prefixedDataInput.readBoolean() ? mailTip.y : 0;
                        this.task.rows.addElement(mailTip);
                        break;
                    }
                    case 3: {
                        // The count is read as a signed byte, so zero or a negative value adds no
                        // rows. Each row's text is two strings joined together.
                        for (int rowsLeft = prefixedDataInput.readByte(); rowsLeft > 0; --rowsLeft) {
                            MailTip mailTip = new MailTip();
                            mailTip.text = prefixedDataInput.readUTF();
                            mailTip.text = mailTip.text + prefixedDataInput.readUTF();
                            mailTip.y = prefixedDataInput.readByte() & 0xFF;
                            mailTip.x = prefixedDataInput.readByte() & 0xFF;
                            this.task.rows.addElement(mailTip);
                        }
                        break;
                    }
                    case 4: {
                        for (int rowsLeft = prefixedDataInput.readByte(); rowsLeft > 0; --rowsLeft) {
                            MailTip mailTip = new MailTip();
                            mailTip.text = prefixedDataInput.readUTF();
                            // The leading int of each priority-4 row is read and dropped.
                            prefixedDataInput.readInt();
                            mailTip.y = prefixedDataInput.readInt();
                            mailTip.x = prefixedDataInput.readInt();
                            this.task.rows.addElement(mailTip);
                        }
                        break;
                    }
                    case 5: {
                        MailTip mailTip = new MailTip();
                        mailTip.text = prefixedDataInput.readUTF();
                        // x is read before y, and a true flag then overwrites x with y.
                        mailTip.x = prefixedDataInput.readByte() & 0xFF;
                        mailTip.y = prefixedDataInput.readByte() & 0xFF;
                        if (prefixedDataInput.readBoolean()) {
                            mailTip.x = mailTip.y;
                        }
                        this.task.rows.addElement(mailTip);
                    }
                }
                // init runs only after the full reply has parsed, and loaded is set after it, so
                // onPaint drops the animation only once the menu has its buttons.
                TaskPanel.this.init(this.task);
                this.loaded = true;
                prefixedDataInput.close();
            }
            catch (Exception exception) {
                exception.printStackTrace();
                TipManager.getInstance().showTip(null, "\u4efb\u52a1\u4fe1\u606f\u5f02\u5e38");
                TaskPanel.closePanel(TaskPanel.this);
            }
            // Removed on success and on failure alike.
            GameMain.engineBridge.handlers.remove(String.valueOf(137));
        }
    }

    /**
     * Set as the menu's close action by init, so closing the menu removes this panel.
     */
    public class ReturnAction
    implements EventConnect {
        public ReturnAction() {
        }

        @Override
        public void action() {
            TaskPanel.closePanel(TaskPanel.this);
        }
    }

    /**
     * Handles the reply to sendTransfer with the same status mapping as ExitReply, except that the
     * echoed mode byte is skipped unchecked and loading is closed before parsing.
     */
    public class TransferReply
    implements NetReply {
        public TransferReply(String taskId, byte[] payload) {
        }

        @Override
        public String getKey() {
            return String.valueOf(88);
        }

        @Override
        public void readData(ByteArrayInputStream byteArrayInputStream) {
            UiHelper.closeLoading();
            try {
                DataInputStream prefixedDataInput = new PrefixedDataInput(byteArrayInputStream);
                prefixedDataInput.readByte();
                byte status = prefixedDataInput.readByte();
                switch (status) {
                    case 3: {
                        UiHelper.showShopPrompt("\u65f6\u7a7a\u6c34\u6676");
                        break;
                    }
                    case 2: {
                        TipManager.getInstance().showTip(null, "\u8be5\u4efb\u52a1\u65e0\u6cd5\u4f20\u9001");
                        break;
                    }
                    case 1: {
                        TipManager.getInstance().showTip(null, "\u4efb\u52a1\u4fe1\u606f\u9519\u8bef");
                        break;
                    }
                    case 0: {
                        TaskPanel.closePanel(TaskPanel.this);
                    }
                }
                prefixedDataInput.close();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            // Removed last, after an exception as well, which frees key "88" for the next query or
            // transfer.
            GameMain.engineBridge.handlers.remove(this.getKey());
        }
    }
}
