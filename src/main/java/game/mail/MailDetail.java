/*
 * Holds one mail's contents and claims its attachments from the server one at a time. On
 * construction, ReceiveDialog shows a waiting frame and starts an AttachClaimer. The claimer sends
 * one request per attachment and registers a ClaimReply for the answer; it sends the next request
 * only after a success code arrives. Once the index passes the last attachment the claimer
 * confirms, which closes the dialog and runs onConfirm, while any failure code cancels, which only
 * closes it. claimIndex is the state shared between the request path and the reply path.
 */
package game.mail;

import HD.connect.EventConnect;
import HD.screen.connect.ConfirmAndCancelEventConnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import netPack.NetReply;

import app.graphics.BitmapGraphics;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import effect.starfield.WaveText;
import game.effect2.TipManager;
import game.ui.ImageCache;
import game.ui.UiHelper;
import game.unit.Unit;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;

public class MailDetail {
    public int mailId;
    public String sender;
    public String subject;
    public String body;
    /**
     * AttachClaimer reads these in array order; a null or empty array means nothing is claimed.
     */
    public Unit[] attachments;
    public long sentTime;

    public class ReceiveDialog
            extends Screen2 {
        public TransformedImageItem frameImage;
        public EventConnect onConfirm;
        public WaveText hintLabel;

        /**
         * The claimer sends its first request inside this constructor, but confirm only runs from
         * a reply. So onConfirm can be set after construction, as long as it is set before the
         * last success arrives.
         */
        public ReceiveDialog() {
            this.frameImage = new TransformedImageItem(ImageCache.acquireImage("frame2.png", 36));
            this.hintLabel = new WaveText(UiHelper.font18Plain, "\u6536\u53d6\u9644\u4ef6\u4e2d...", 0xFFFFFF);
            this.hintLabel.animating = true;
            new AttachClaimer(new ConfirmAndCancelEventConnect() {

                @Override
                public void cancel() {
                    ScreenManager.removeScreen(ReceiveDialog.this);
                }

                @Override
                public void confirm() {
                    // Removes the dialog before running onConfirm, and stops there when onConfirm
                    // is null.
                    ScreenManager.removeScreen(ReceiveDialog.this);
                    if (ReceiveDialog.this.onConfirm != null) {
                        ReceiveDialog.this.onConfirm.action();
                    }
                }
            });
        }

        @Override
        public void onPaint(BitmapGraphics g) {
            // Centres the frame by halving the screen size, so a width of 800 gives x 400. The
            // hint is then placed at the frame's middle.
            this.frameImage.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            this.frameImage.paint(g);
            this.hintLabel.position(this.frameImage.getMiddleX(), this.frameImage.getMiddleY(), 3);
            this.hintLabel.paint(g);
        }
    }

    public class AttachClaimer {
        /**
         * Index of the next attachment to request; it only grows, by one per call that reaches the
         * send.
         */
        public int claimIndex;
        public ConfirmAndCancelEventConnect listener;

        public AttachClaimer(ConfirmAndCancelEventConnect listener) {
            this.listener = listener;
            this.claimNext();
        }

        // Requests the next attachment; once all are claimed, confirms the listener.
        public final void claimNext() {
            // With no attachments, no packet goes out and neither confirm nor cancel is ever
            // called.
            if (attachments == null || attachments.length <= 0) {
                return;
            }
            // Reached from the reply after the last success. With 2 attachments, indices 0 and 1
            // are sent, and the third call, with claimIndex 2, confirms.
            if (this.claimIndex >= attachments.length) {
                this.listener.confirm();
                return;
            }
            Unit attachment = attachments[this.claimIndex];
            NetReply reply = new ClaimReply();
            // Registers the handler before sending so the answer has a receiver. Each request puts
            // a fresh ClaimReply under the same key.
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new PrefixedDataOutput(bytes);
                out.writeInt(mailId);
                out.writeInt(attachment.levelValue);
                try {
                    byte[] data = bytes.toByteArray();
                    // The byte -118 is 138 when read as unsigned, the same number ClaimReply uses
                    // as its key.
                    GameMain.engineBridge.sendPacket((byte) -118, data);
                    bytes.close();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Advanced after the send whatever its outcome, so the next success reply requests the
            // following attachment.
            this.claimIndex++;
        }

        public class ClaimReply
                implements NetReply {
            public ClaimReply() {
            }

            @Override
            public String getKey() {
                return String.valueOf(138);
            }

            @Override
            public void readData(ByteArrayInputStream bytes) {
                // Unregisters itself first so each reply is handled once; on success, claimNext
                // registers a new handler for the next request.
                GameMain.engineBridge.handlers.remove(String.valueOf(138));
                try {
                    DataInputStream dataIn = new PrefixedDataInput(bytes);
                    byte result = dataIn.readByte();
                    // 0 means the attachment was claimed; other codes report an error.
                    switch (result) {
                        case 0: {
                            AttachClaimer.this.claimNext();
                            break;
                        }
                        // Every other code cancels the listener; codes 1, 2 and 3 also show a
                        // tip.
                        case 2: {
                            if (AttachClaimer.this.listener != null) {
                                AttachClaimer.this.listener.cancel();
                            }
                            TipManager.getInstance().showTip(null, "\u60a8\u7684\u80cc\u5305\u6ee1\u4e86\uff0c\u8d76\u5feb\u53bb\u6269\u5145\u80cc\u5305\u5427\uff01");
                            break;
                        }
                        case 3: {
                            if (AttachClaimer.this.listener != null) {
                                AttachClaimer.this.listener.cancel();
                            }
                            TipManager.getInstance().showTip(null, "\u9644\u4ef6\u4fe1\u606f\u9519\u8bef\uff01");
                            break;
                        }
                        case 1: {
                            if (AttachClaimer.this.listener != null) {
                                AttachClaimer.this.listener.cancel();
                            }
                            TipManager.getInstance().showTip(null, "\u90ae\u4ef6\u4fe1\u606f\u9519\u8bef\uff01");
                            break;
                        }
                        default: {
                            if (AttachClaimer.this.listener != null) {
                                AttachClaimer.this.listener.cancel();
                            }
                            break;
                        }
                    }
                    dataIn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
