/*
 * Provides a top-menu button that requests a transfer to the current instance's boss, with the
 * remaining transfer count shown under it. Pressing the button checks squad leadership and the
 * remaining count, then opens a confirmation dialog. Confirming registers a reply handler in
 * engineBridge.handlers, shows a loading indicator and sends the request. When the reply arrives,
 * the handler removes itself, shows a tip or a screen for each reply type and status, decrements
 * the count on success, and closes the loading indicator.
 */
package app.map.transfer;

import HD.ui.map.uiinterface.UIConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import app.io.PrefixedDataInput;

import app.loading.GameMain;

import app.reward.InsufficientFundsScreen;

import app.screen.PanelScreen;

import app.topmenu.TopMenuButton;

import battle2.BattleScene;
import game.battle2.RoleSprite;

import game.effect2.TipManager;

import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;

import netPack.NetReply;

import game.GameCanvas;
import game.ScreenManager;

import ui.frame.ShapeWidget;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class TransferButton extends TopMenuButton implements UIConnect {

    // region Initialization
    public ShapeWidget button;
    public RichText label3;

    /**
     * A negative count means unlimited and is shown as ∞. A count of 0 blocks the action, and a
     * positive count goes down by one on each successful transfer reply.
     */
    public int remaining;
    public TransferButton(int remaining) {
        this.remaining = remaining;

        button = new ShapeWidget(72, 20, 0x4C000000);
        button.cornerY = 2;
        button.cornerX = 2;
        button.shape = 1;

        // The label shows a fixed prefix followed by the count, with ∞ for any negative value;
        // TransferPanel.setRemaining and the reply handler rebuild the text the same way.
        label3 = new RichText(UiHelper.font12Plain,
                new StringBuilder()
                .append("剩余次数:")
                .append(remaining < 0 ? "∞" : remaining)
                .toString());
        label3.baseColor = 0xFFFFFF;
    }

    // endregion

    // region Actions

    @Override
    public void action() {
        RoleSprite gameData = BattleScene.gameData;
        // A squad member who is not the leader is refused first; a player without a squad skips
        // that check. Only after that is a count of exactly 0 refused.
        if (gameData.squad != null && !gameData.isLeaderSquad()) {
            TipManager.getInstance().showTip(null, "你不是队长");
        } else if (remaining == 0) {
            TipManager.getInstance().showTip(null, "传送次数已耗尽");
        } else {
            ScreenManager.pushScreen(new TransferConfirmDialog());
        }
    }

    @Override
    public GameImage getIcon() {
        return ImageCache.acquireImage("topmenu_icon_bosstransfer.png", 53);
    }

    @Override
    public GameImage getWord() {
        return ImageCache.acquireImage("topmenu_word_bosstransfer.png", 53);
    }

    // endregion

    // region Rendering

    @Override
    public void paint(BitmapGraphics g) {
        // The base button is painted first; then the count box is anchored to its bottom centre
        // and the label is centred inside the box.
        super.paint(g);

        button.position(getMiddleX(), getBottom(), 17);
        button.paint(g);

        label3.position(button.getMiddleX(), button.getMiddleY(), 3);
        label3.paint(g);
    }

    // endregion

    // region Dialog

    public class TransferConfirmDialog extends PanelScreen {
        public TransferConfirmDialog() {
            // The dialog is laid out at the centre of the screen.
            layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override // app.screen.PanelScreen
        public void confirm() {
            try {
                // The dialog is removed before sending, so it does not stay open while the reply
                // is awaited.
                ScreenManager.removeScreen(this);
                UiHelper.showLoading();
                NetReply reply = new TransferReplyHandler();
                // The handler is registered under its own key, the string "65", before the request
                // goes out, so a fast reply already finds it.
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                GameMain.engineBridge.sendByteValue((byte) 65, (byte) 4);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed send undoes both earlier steps: the handler is removed under the same
                // key it was stored with, and the loading indicator is closed.
                GameMain.engineBridge.handlers.remove(String.valueOf(65));
                UiHelper.closeLoading();
            }
        }

        @Override // app.screen.PanelScreen
        public String getMessage() {
            // After the colour markup, the text tells the player that every member of the team
            // spends one transfer.
            return "是否传送至该副本首领所在地？$¤ffff00小提示：队伍中所有玩家都将消耗一次传送次数";
        }

        @Override // app.screen.PanelScreen
        public void cancel() {
            ScreenManager.removeScreen(this);
        }

    }

    // endregion

    // region Network Packet Handler

    public class TransferReplyHandler implements NetReply {

        @Override // netPack.NetReply
        public String getKey() {
            return String.valueOf(65);
        }

        @Override // netPack.NetReply
        public void readData(ByteArrayInputStream buf) {
            // The handler removes itself before parsing, so each confirm handles exactly one
            // reply.
            GameMain.engineBridge.handlers.remove(String.valueOf(65));

            try {
                DataInputStream in = new PrefixedDataInput(buf);
                // The first byte selects the reply type, and a second byte gives its status. A
                // type other than 0x02, 0x03 or 0x04, or an unlisted status, produces no tip or
                // screen.
                byte type = in.readByte();

                switch (type) {
                    case 0x02: {
                        byte status = in.readByte();
                        switch (status) {
                            case 0:
                                // For type 0x02, status 0 is followed by an int that is read and
                                // discarded.
                                in.readInt();
                                break;
                            case 1:
                                TipManager.getInstance().showTip(null, "您不在副本中，不可进行此操作");
                                break;
                            case 2:
                                TipManager.getInstance().showTip(null, "此次活动已经结束，敬请期待下次活动！");
                                break;
                            case 3:
                                // Status 3 opens an insufficient-funds screen instead of showing a
                                // tip.
                                ScreenManager.pushScreen(new InsufficientFundsScreen(1));
                                break;
                            case 4:
                                TipManager.getInstance().showTip(null, "该副本已经不存在");
                                break;
                            case 5:
                                TipManager.getInstance().showTip(null, "该区域不可传送");
                                break;
                        }
                        break;
                    }
                    case 0x03: {
                        byte status = in.readByte();
                        switch (status) {
                            case 1:
                                TipManager.getInstance().showTip(null, "您不在副本中，不可进行此操作");
                                break;
                            case 2:
                                TipManager.getInstance().showTip(null, "此次活动已经结束，敬请期待下次活动！");
                                break;
                            case 3:
                                ScreenManager.pushScreen(new InsufficientFundsScreen(1));
                                break;
                            case 4:
                                TipManager.getInstance().showTip(null, "该副本已经不存在");
                                break;
                            case 5:
                                TipManager.getInstance().showTip(null, "该区域不可传送");
                                break;
                            case 6:
                                TipManager.getInstance().showTip(null, "传送次数已耗尽");
                                // 传送次数不足
                                break;
                        }
                        break;
                    }
                    case 0x04: {
                        byte status = in.readByte();
                        switch (status) {
                            case 0:
                                // On success, a positive count drops by one, for example 3 becomes
                                // 2. A negative count is left unchanged, so the label keeps
                                // showing ∞.
                                if (TransferButton.this.remaining > 0) {
                                    TransferButton.this.remaining--;
                                }
                                TransferButton.this.label3.setText("剩余次数:" + (remaining < 0 ? "∞" : remaining));
                                break;
                            case 1:
                                TipManager.getInstance().showTip(null, "您不在副本中，不可进行此操作");
                                break;
                            case 2:
                                TipManager.getInstance().showTip(null, "该副本已经不存在");
                                break;
                            case 3:
                                TipManager.getInstance().showTip(null, "该区域不可传送");
                                break;
                            case 4:
                                TipManager.getInstance().showTip(null, "传送次数已耗尽");
                                break;
                            case 5:
                                TipManager.getInstance().showTip(null, "队员传送次数不足");
                                break;
                        }
                        break;
                    }
                }

                in.close();
            } catch (Exception e) {
                // Any exception while reading is only printed, and execution continues to the
                // closing call below.
                e.printStackTrace();
            }

            // This runs after every reply type, so the loading indicator shown by confirm is
            // closed once a reply is handled.
            UiHelper.closeLoading();
        }
    }

    // endregion
}
