/*
 * Requests an item description over the network, paints a loading animation while waiting, then
 * replaces itself with an ItemInfoPanel. requestItemInfo turns an ItemInfoConnect into bytes,
 * registers an ItemInfoReply under the key "75" in engineBridge.handlers and sends the bytes with
 * the byte 75. The reply unregisters itself, reads status bytes, builds the DescribePanel through
 * openPanel when they allow it, and sets ready. The next onPaint sees ready, removes this screen
 * and pushes an ItemInfoPanel with the panel and any buttons, or just removes the screen if no
 * panel was built.
 */
package ui.iteminfo;

import HD.screen.iteminfo.connect.ItemInfoConnect;

import game.GameCanvas;
import game.ScreenManager;
import game.Screen2;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;

import app.character.ui.DescribePanel;
import app.graphics.BitmapGraphics;
import app.io.PrefixedDataInput;
import app.loading.GameMain;
import ui.button.ActionButton;

import java.io.ByteArrayInputStream;

import netPack.NetReply;

public class ItemInfoScreen
extends Screen2 {
    /**
     * Consumed once by onPaint, which clears it; set by the reply or by the constructor that reads
     * a panel directly.
     */
    public boolean ready;
    /**
     * Half the screen size by default, so a 480-pixel-wide screen gives 240; passed to
     * DescribePanel as its layout center.
     */
    public int centerX = GameCanvas.screenWidth >> 1;
    public int centerY = GameCanvas.screenHeight >> 1;
    public int gap = 3;
    public DescribePanel panel;
    public LoadingAnimation view;
    /**
     * Stays null with the single-argument request constructor, which onPaint allows for.
     */
    public ActionButton[] items;

    public ItemInfoScreen(ItemInfoConnect itemInfoConnect) {
        // The request goes out during construction, so a later setLayout only affects the panel if
        // it runs before the reply.
        this.requestItemInfo(itemInfoConnect);
    }

    public ItemInfoScreen(ItemInfoConnect itemInfoConnect, ActionButton[] buttons) {
        this.items = buttons;
        this.requestItemInfo(itemInfoConnect);
    }

    /**
     * No request is sent: the panel is built from the given input and shown on the next paint.
     */
    public ItemInfoScreen(PrefixedDataInput prefixedDataInput) {
        this.panel = new DescribePanel(prefixedDataInput, this.centerX, this.centerY, this.gap);
        this.ready = true;
    }

    /**
     * Static so the reply class can call it; it uses the screen's current centerX, centerY and
     * gap.
     */
    public static void openPanel(ItemInfoScreen itemInfoScreen, PrefixedDataInput prefixedDataInput) {
        itemInfoScreen.panel = new DescribePanel(prefixedDataInput, itemInfoScreen.centerX, itemInfoScreen.centerY, itemInfoScreen.gap);
    }

    public final void requestItemInfo(ItemInfoConnect itemInfoConnect) {
        try {
            // If getData returns null, nothing is registered or sent, and no code in this class
            // then sets ready, so the animation keeps painting.
            byte[] data = itemInfoConnect.getData();
            if (data != null) {
                NetReply reply = new ItemInfoReply();
                // The handler is registered before the send so the reply can be routed to it.
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                GameMain.engineBridge.sendPacket((byte)75, data);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaded() {
        // view is created here and onPaint paints it unconditionally, so onLoaded must run before
        // the first paint.
        this.view = new LoadingAnimation();
    }

    /**
     * Only affects panels built after this call, because openPanel reads these fields at build
     * time.
     */
    public void setLayout(int centerX, int centerY, int gap) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.gap = gap;
    }

    @Override
    public void onPaint(BitmapGraphics graphics) {
        this.view.paint(graphics);
        if (this.ready) {
            // Cleared first so the swap to the panel or the removal happens once per ready signal.
            this.ready = false;
            if (this.panel != null) {
                ScreenManager.removeScreen(this);
                ItemInfoPanel itemInfoPanel = new ItemInfoPanel(this.panel);
                itemInfoPanel.closeListener = null;
                if (this.items != null) {
                    for (int i = 0; i < this.items.length; ++i) {
                        ActionButton actionButton = this.items[i];
                        itemInfoPanel.items.add(actionButton);
                    }
                }
                ScreenManager.pushScreen(itemInfoPanel);
            } else {
                ScreenManager.removeScreen(this);
            }
        }
    }

    /**
     * Inner rather than static so it can reach the enclosing screen through ItemInfoScreen.this.
     */
    public class ItemInfoReply
    implements NetReply {
        public ItemInfoReply() {
        }

        @Override
        public String getKey() {
            // Must match the key used in requestItemInfo, since readData removes the handler by
            // this value.
            return String.valueOf(75);
        }

        @Override
        public void readData(ByteArrayInputStream stream) {
            // Removed first so this handler serves exactly one reply.
            GameMain.engineBridge.handlers.remove(this.getKey());
            try {
                PrefixedDataInput prefixedDataInput = new PrefixedDataInput(stream);
                // The first byte picks how the rest of the reply is read.
                byte status = prefixedDataInput.readByte();
                // A status of 0 means the item description follows; any other value is an error
                switch (status) {
                    // This branch reads no further byte and forces status to 0, so the screen is
                    // not removed below.
                    case 4: {
                        status = 0;
                        ItemInfoScreen.openPanel(ItemInfoScreen.this, prefixedDataInput);
                        break;
                    }
                    case 8: {
                        // A second byte gives the result: 0 builds the panel, and 1, 2 and
                        // anything else each show a different tip.
                        status = prefixedDataInput.readByte();
                        if (status != 0) {
                            if (status != 1) {
                                if (status != 2) {
                                    TipManager.getInstance().showTip(null, "\u7269\u54c1\u4fe1\u606f\u9519\u8bef");
                                    break;
                                }
                                TipManager.getInstance().showTip(null, "\u67e5\u770b\u9053\u5177\u5f02\u5e38");
                                break;
                            }
                            TipManager.getInstance().showTip(null, "\u526f\u672c\u5df2\u7ecf\u5173\u95ed");
                            break;
                        }
                        ItemInfoScreen.openPanel(ItemInfoScreen.this, prefixedDataInput);
                        break;
                    }
                    case 13: {
                        // 0 builds the panel; 1 shows its own tip, and 2 and anything higher show
                        // the same text as each other.
                        status = prefixedDataInput.readByte();
                        if (status != 0) {
                            if (status != 1) {
                                if (status != 2) {
                                    TipManager.getInstance().showTip(null, "\u7269\u54c1\u4fe1\u606f\u9519\u8bef");
                                    break;
                                }
                                TipManager.getInstance().showTip(null, "\u7269\u54c1\u4fe1\u606f\u9519\u8bef");
                                break;
                            }
                            TipManager.getInstance().showTip(null, "\u90ae\u4ef6\u4fe1\u606f\u9519\u8bef");
                            break;
                        }
                        ItemInfoScreen.openPanel(ItemInfoScreen.this, prefixedDataInput);
                        break;
                    }
                    case 17: {
                        // Five outcomes: 0 builds the panel, and 1, 2, 3 and anything higher each
                        // show a distinct tip.
                        status = prefixedDataInput.readByte();
                        if (status != 0) {
                            if (status != 1) {
                                if (status != 2) {
                                    if (status != 3) {
                                        TipManager.getInstance().showTip(null, "\u7269\u54c1\u4fe1\u606f\u9519\u8bef");
                                        break;
                                    }
                                    TipManager.getInstance().showTip(null, "\u8be5\u7269\u54c1\u4e0d\u5b58\u5728");
                                    break;
                                }
                                TipManager.getInstance().showTip(null, "\u8be5\u533a\u57df\u4e0d\u5c5e\u4e8e\u5df1\u65b9\u516c\u4f1a\u52bf\u529b");
                                break;
                            }
                            TipManager.getInstance().showTip(null, "\u60a8\u8fd8\u6ca1\u6709\u516c\u4f1a");
                            break;
                        }
                        ItemInfoScreen.openPanel(ItemInfoScreen.this, prefixedDataInput);
                        break;
                    }
                    default: {
                        // Any first byte without its own case reads one more byte; 0 builds the
                        // panel and every other value shows one shared tip.
                        status = prefixedDataInput.readByte();
                        if (status != 0) {
                            TipManager.getInstance().showTip(null, "\u5f53\u524d\u7269\u54c1\u4e0d\u80fd\u67e5\u770b\uff01");
                            break;
                        }
                        ItemInfoScreen.openPanel(ItemInfoScreen.this, prefixedDataInput);
                        break;
                    }
                }
                // A nonzero result removes the loading screen here, while ready is still set
                // below.
                if (status != 0) {
                    ScreenManager.removeScreen(ItemInfoScreen.this);
                }
                prefixedDataInput.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Set even after an exception, so onPaint either shows a panel or removes the screen
            // instead of painting the animation forever.
            ItemInfoScreen.this.ready = true;
        }

    }

}
