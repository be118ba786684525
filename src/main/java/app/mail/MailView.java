/*
 * Shows one mail as a modal screen, fetching it from the server before anything can be clicked.
 * The constructor wires the attachment screen's close and take-done callbacks, then creates a
 * MailLoader that registers a reply handler and sends the request for the mail id. The handler
 * parses the reply into a MailDetail and sets loaded. Each onPaint checks that flag, fills the
 * scene once, and then clears loadingView, which also unlocks pointer input. Leaving while
 * attachments remain asks for confirmation before the screen closes and exitListener fires.
 */
package app.mail;

import HD.connect.EventConnect;

import app.graphics.BitmapGraphics;
import ui.frame.HorizontalList;
import game.mail.MailDetail;
import game.unit.Unit;
import game.unit.UnitData;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import app.screen.PanelScreen;
import app.mail.attach.MailAttachScreen;
import app.mail.attach.TimeLabel;
import game.ui.RichText;
import game.ui.UiHelper;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import netPack.NetReply;

import game.GameCanvas;
import game.ScreenManager;
import game.Screen2;

/**
 * loadingView is the shared "not yet populated" flag: non-null means the spinner is drawn, the
 * one-time fill in onPaint is still pending, and pointer events are dropped.
 */
public class MailView extends Screen2 {
    /**
     * May be null, in which case ExitAction with an empty attachment list neither closes the view
     * nor notifies anything.
     */
    public EventConnect exitListener;
    public LoadingAnimation loadingView;
    public MailLoader loader;
    public MailAttachScreen scene = new MailAttachScreen();

    /**
     * The callbacks are wired before the loader exists because the MailLoader constructor sends
     * the request immediately.
     */
    public MailView(int mailId) {
        this.scene.onClose = new CloseAction();
        this.scene.onTakeDone = new ExitAction();
        this.loader = new MailLoader(mailId);
        this.loadingView = new LoadingAnimation();
    }

    /**
     * Closes the screen without calling exitListener, unlike both exit paths in ExitAction.
     */
    public class CloseAction implements EventConnect {
        public CloseAction() {
        }

        @Override
        public void action() {
            MailView.closeView(MailView.this);
        }
    }

    public class ExitAction implements EventConnect {
        public ExitAction() {
        }

        @Override
        public void action() {
            // Counts the items in the HorizontalList that onPaint builds from the mail's
            // attachments.
            boolean hasAttachments = MailView.this.scene.bodyPanel.attachList.scrollPane.childCount() > 0;
            if (hasAttachments) {
                // MailView stays on the stack under the dialog and is removed only if the user
                // confirms.
                ScreenManager.pushScreen(new DeleteConfirmDialog());
            } else if (MailView.this.exitListener != null) {
                MailView.closeView(MailView.this);
                MailView.this.exitListener.action();
            }
        }

        public class DeleteConfirmDialog extends PanelScreen {

            public DeleteConfirmDialog() {
                // Centred with anchor 3, the same placement onPaint uses for the scene.
                super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            }

            @Override
            public void cancel() {
                ScreenManager.removeScreen(this);
            }

            @Override
            public void confirm() {
                // Both screens are removed before the listener runs, so the listener acts with
                // neither on the stack.
                MailView.closeView(MailView.this);
                ScreenManager.removeScreen(this);
                if (MailView.this.exitListener != null) {
                    MailView.this.exitListener.action();
                }
            }

            @Override
            public String getMessage() {
                return "还有未提取的附件，是否继续删除该邮件？";
            }
        }
    }

    @Override
    public void onPaint(BitmapGraphics graphics) {
        UiHelper.drawDimBackground(graphics);
        // Repositioned every frame, so the scene follows any change in screen size.
        this.scene.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.scene.paint(graphics);
        // The spinner is painted over the scene until the mail has been filled in.
        if (loadingView != null) {
            loadingView.paint(graphics);

        }
        // loaded is set by MailReplyHandler; because loadingView is nulled at the end of this
        // block, the fill runs exactly once.
        if (loadingView != null && loader != null && loader.loaded) {
            MailDetail mailDetail = loader.mail;
            // fill the scene once the mail details have arrived
            scene.mailService = mailDetail;
            MailAttachScreen.AttachmentBody bodyPanel = scene.bodyPanel;
            bodyPanel.mailServiceRef = mailDetail;
            (bodyPanel.themePanel.valueText = new RichText(UiHelper.titleFont, mailDetail.subject)).baseColor = 0xFFFFFF;
            // The body text wraps to the value field's width3; the trailing 4 is passed through as
            // is.
            RichText content = new RichText(UiHelper.font20Plain, mailDetail.body, bodyPanel.contextPanel.valueField.width3, 4);
            content.baseColor = 0xFFFFFF;
            bodyPanel.contextPanel.valueField.addChild(content);
            MailAttachScreen.AttachmentBody.AttachmentListBox attachList = bodyPanel.attachList;
            Unit[] attachments = mailDetail.attachments;
            // The list width is capped. For example, with width3 300 and itemSize 100, two
            // attachments give min(252, 200) = 200, while three give min(252, 300) = 252, so the
            // third item has to scroll. This replaces any earlier scrollPane.
            attachList.scrollPane = new HorizontalList(Math.min(attachList.width3 - 48, attachments.length * attachList.itemSize), 120);
            for (int i = 0; i < attachments.length; i++) {
                MailAttachScreen.AttachmentBody.AttachmentListBox.AttachmentItem item = attachList.new AttachmentItem(attachments[i]);
                attachList.scrollPane.addChild(item);
            }
            String sender = mailDetail.sender;
            // When sender is null, the existing fromText is left unchanged.
            if (sender != null) {
                (scene.fromPanel.fromText = new RichText(UiHelper.titleFont, sender)).baseColor = 0xFFFFFF;
            }
            MailAttachScreen.AttachmentHolderPanel timePanel = scene.attachHolder;
            TimeLabel timeLabel = new TimeLabel(UiHelper.font18Plain, mailDetail.sentTime);
            timePanel.holder = timeLabel;
            // Resizes the holder to the label's size while keeping its position and anchor.
            timePanel.setBounds(timePanel.posX, timePanel.posY, timeLabel.width3, timeLabel.height3, timePanel.anchor);
            // Ends the one-time fill and lets the pointer handlers below forward input.
            loadingView = null;
        }
    }



    @Override
    public void onPointerPressed(int x, int y) {
        if (loadingView != null) {
            return;
        }
        // Only a press is hit-tested; release and drag are forwarded wherever they land, so a
        // press that starts inside the scene can finish outside it.
        if (this.scene.contains(x, y)) {
            this.scene.pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (loadingView != null) {
            return;
        }
        this.scene.pointerReleased(x, y);
    }

    @Override
    public void onRemoved() {
        this.scene.clearButtons();
    }

    /**
     * The one removal path shared by CloseAction, ExitAction, the confirm dialog and a failed
     * reply.
     */
    public static void closeView(MailView view) {
        ScreenManager.removeScreen(view);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (loadingView != null) {
            return;
        }
        this.scene.pointerDragged(x, y);
    }

    /**
     * Its mail and loaded fields are written by the reply handler and read by onPaint.
     */
    public class MailLoader {
        public MailDetail mail;
        public boolean loaded;

        public MailLoader(int mailId) {
            NetReply reply = new MailReplyHandler(mailId);
            // The handler is registered under key "136" before the packet is sent, so the reply
            // always finds it.
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            try {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                DataOutputStream dataOut = new PrefixedDataOutput(outStream);
                // The request body is just the mail id, written as an int through
                // PrefixedDataOutput.
                dataOut.writeInt(mailId);
                try {
                    byte[] payload = outStream.toByteArray();
                    // (byte) -120 has the same bit pattern as unsigned 136, which is the number
                    // used as the handler key.
                    GameMain.engineBridge.sendPacket((byte) -120, payload);
                    outStream.close();
                    dataOut.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public class MailReplyHandler implements NetReply {
            public int mailId;

            public MailReplyHandler(int mailId) {
                this.mailId = mailId;
            }

            @Override
            public String getKey() {
                // The key is fixed rather than taken from mailId, so it identifies the reply type,
                // not the mail.
                return String.valueOf(136);
            }

            @Override
            public void readData(ByteArrayInputStream inStream) {
                String key = String.valueOf(136);
                // The handler is unregistered before parsing, so each registration consumes a
                // single reply even if parsing fails.
                GameMain.engineBridge.handlers.remove(key);
                try {
                    DataInputStream dataIn = new PrefixedDataInput(inStream);
                    // On a non-zero status, loaded stays false; a tip is shown and the mail view
                    // is closed.
                    int statusCode = dataIn.readByte();
                    if (statusCode != 0) {
                        TipManager.getInstance().showTip(null, "邮件信息异常");
                        MailView.closeView(MailView.this);
                    } else {
                        MailLoader.this.mail = new MailDetail();
                        MailLoader.this.mail.mailId = this.mailId;
                        MailLoader.this.mail.sender = dataIn.readUTF();
                        MailLoader.this.mail.subject = dataIn.readUTF();
                        MailLoader.this.mail.body = dataIn.readUTF();
                        MailLoader.this.mail.sentTime = dataIn.readLong();
                        // The count is a signed byte. A value above 127 reads as negative, the
                        // array allocation throws, and the catch below leaves loaded false.
                        int attachCount = dataIn.readByte();
                        Unit[] attachments = new Unit[attachCount];
                        for (int i = 0; i < attachCount; ++i) {
                            int itemId = dataIn.readInt();
                            String itemName = dataIn.readUTF();
                            byte category = dataIn.readByte();
                            short quantity = dataIn.readShort();
                            int iconId = dataIn.readInt();
                            byte quality = dataIn.readByte();
                            byte tier = dataIn.readByte();
                            short cooldown = dataIn.readShort();
                            // Masked to 0–255, unlike the other single-byte fields, which stay
                            // signed.
                            int level = dataIn.readByte() & 0xFF;
                            byte status = dataIn.readByte();
                            String ownerName = dataIn.readUTF();
                            UnitData dataPayload = null;
                            // category 7 items carry an extended record
                            if (category == 7) {
                                dataPayload = new UnitData();
                                dataPayload.team = dataIn.readByte();
                                dataPayload.rank = dataIn.readByte();
                                dataPayload.hp = dataIn.readShort();
                                dataPayload.maxHp = dataIn.readShort();
                                dataPayload.attack = dataIn.readShort();
                                dataPayload.defense = dataIn.readShort();
                                dataPayload.speed = dataIn.readShort();
                                dataPayload.range = dataIn.readShort();
                                dataPayload.cost2 = dataIn.readShort();
                                dataPayload.cooldown = dataIn.readShort();
                                dataPayload.radius = dataIn.readShort();
                                dataPayload.width = dataIn.readShort();
                                dataPayload.height = dataIn.readShort();
                                dataPayload.offsetX = dataIn.readShort();
                                dataPayload.offsetY = dataIn.readShort();
                                dataPayload.spawnDelay = dataIn.readShort();
                                dataPayload.flag = dataIn.readByte();
                            }
                            // UnitData is assigned to a Unit variable, so the common fields below
                            // are set on either kind of object.
                            Unit unit = dataPayload != null ? dataPayload : new Unit();
                            unit.levelValue = itemId;
                            unit.name = itemName;
                            unit.mode = category;
                            unit.xpValue = quantity;
                            unit.spriteOffset = iconId;
                            unit.colorR = quality;
                            unit.rank2 = tier;
                            unit.posY = cooldown;
                            unit.maxLevel = level;
                            unit.slot = status;
                            unit.description = ownerName;
                            // Called only after every field has been assigned.
                            unit.updateImage();
                            attachments[i] = unit;
                        }
                        MailLoader.this.mail.attachments = attachments;
                        // Set last, so onPaint never sees a partially built mail.
                        MailLoader.this.loaded = true;
                    }
                    dataIn.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
