/*
 * Menu button for random teleport using a scroll item. Pressing it either shows a confirm dialog
 * or, once the player has ticked the do-not-prompt box, acts at once. The scroll's id is cached in
 * targetId. When that id is unknown, the button first requests the item list, TeleportResultReply
 * finds the scroll, and only then is the teleport packet sent, with teleportPending linking the
 * request to the follow-up. TeleportDataReply handles the server's answer, and a status of 3
 * restarts the lookup.
 */
package ui.menu;

import netPack.NetReply;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import game.net.reply.ItemListReply;
import app.screen.PanelScreen;
import app.ui.widget.HitArea;
import battle2.BattleScene;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.GameCanvas;
import game.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 随机传送按钮
 */
public class TeleportButton extends MenuButton {
    /**
     * Static, so a do-not-prompt choice made in any dialog applies to every TeleportButton.
     */
    public static boolean noPrompt;    //不再提示
    /**
     * Set just before an item-list request that should end in a teleport; the result handler
     * clears it when it sends.
     */
    public boolean teleportPending;
    /**
     * Item id of the scroll found in the last item-list reply; 0 means no scroll is known yet or
     * none was found.
     */
    public int targetId;   //目标ID

    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        if (noPrompt) {
            if (targetId == 0) {
                teleportPending = true;
                sendUseRequest();
            } else {
                sendTeleport(targetId);   //传送
            }
        } else {
            ScreenManager.pushScreen(new TeleportConfirmDialog(targetId));  //传送确认弹窗
        }
    }

    @Override
    public GameImage getIcon() {
        GameImage image = ImageCache.acquireImage("421.png", 2);
        // The source image is rescaled to 34 by 32 before it is used as the icon.
        return GameImage.scaled(image, 34, 32);
    }

    /**
     * 请求物品数据，用于查找随机传送卷
     */
    public final void sendUseRequest() {
        try {
            NetReply reply = new TeleportResultReply();
            // The handler is registered under its own key before the command is sent, so it is in
            // place when the item list comes back.
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            GameMain.engineBridge.sendCommand((byte) 41);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 发送传送请求
     */
    public final void sendTeleport(int id) {
        // The loading indicator is closed in TeleportDataReply.readData, or here if sending fails.
        UiHelper.showLoading();
        try {
            NetReply reply = new TeleportDataReply();
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            DataOutputStream dos = new PrefixedDataOutput(outStream);
            // Payload: the item id and then the role code, both ints, sent as packet 56; the reply
            // handler uses the same key, 56.
            dos.writeInt(id);  //物品id
            dos.writeInt(BattleScene.gameData.roleCode);
            byte[] data = outStream.toByteArray();
            outStream.close();
            dos.close();
            GameMain.engineBridge.sendPacket((byte) 56, data);
        } catch (Exception ex) {
            ex.printStackTrace();
            UiHelper.closeLoading();
        }
    }

    /**
     * 物品列表回复，查找随机传送卷
     */
    public class TeleportResultReply extends ItemListReply {
        @Override
        public void onLoaded() {
            // Reset first, so a scroll that has run out since the last lookup leaves targetId at
            // 0.
            targetId = 0;
            // 从物品列表查找‘传送’物品
            for (int i = 0, len = buckets[5].size(); i < len; i++) {
                Unit unit = (Unit) buckets[5].elementAt(i);
                if (unit.mode == 25 && unit.cost == 74) {
                    targetId = unit.levelValue;
                    break;
                }
            }
            if (targetId == 0) {
                TipManager.getInstance().showTip(null, "您的¤33A1C9随机传送卷¤FFFFFF已经耗尽");
            } else if (teleportPending) {
                teleportPending = false;
                sendTeleport(targetId);   //传送
            }
        }
    }

    /**
     * 使用传送物品回复
     */
    public class TeleportDataReply implements NetReply {
        @Override
        public String getKey() {
            return String.valueOf(56);
        }

        @Override
        public void readData(ByteArrayInputStream rby) {
            // The loading indicator is closed before parsing, so it disappears even if the reply
            // cannot be read.
            UiHelper.closeLoading();

            try {
                DataInputStream dis = new PrefixedDataInput(rby);
                switch (dis.readByte()) {
                    case 0: //成功
                        SoundEffects.play((byte) 10, 1);
                        // On success an extra byte follows; when it is 25, one more byte is read
                        // and discarded.
                        if (dis.readByte() == 25) {
                            dis.readByte();
                        }
                        break;
                    // Status 3 starts a fresh item lookup with teleportPending set, so targetId is
                    // refreshed and the teleport is retried automatically.
                    case 3:
                        teleportPending = true;
                        sendUseRequest();
                        break;
                    case 4: //失败
                        TipManager.getInstance().showTip(null, "使用失败");
                        break;
                    case 1:
                        TipManager.getInstance().showTip(null, "您现在正忙，不能执行此项操作！");
                        break;
                    case 5:
                        TipManager.getInstance().showTip(null, "背包空间不足");
                        break;
                    default:    //不可用
                        TipManager.getInstance().showTip(null, "不能使用");
                        break;
                }

                dis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The handler is removed after every reply, including failed parses, so each teleport
            // request must register a new one, as sendTeleport does.
            GameMain.engineBridge.handlers.remove(String.valueOf(56));
        }
    }

    /**
     * 传送确认弹窗
     */
    public class TeleportConfirmDialog extends PanelScreen {
        /**
         * Scroll id captured when the dialog opened; a value of 0 makes confirm look up the scroll
         * first.
         */
        public int itemId;

        public HitArea checkBox;
        public RichText hintLabel;

        public TeleportConfirmDialog(int id) {
            itemId = id;
            checkBox = new HitArea();
            checkBox.checked = noPrompt;
            hintLabel = new RichText(UiHelper.font20Plain, "不再提示");
            hintLabel.baseColor = 0xffffff;
            layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        public void onPaint(BitmapGraphics g) {
            super.onPaint(g);
            //绘制不再提示选框
            checkBox.position(panel.getRight() - 144, panel.getBottom() - 32, 6);
            checkBox.paint(g);
            hintLabel.position(checkBox.getRight() + 8, checkBox.getMiddleY(), 6);
            hintLabel.paint(g);
        }

        @Override
        public void onPointerPressed(int tx, int ty) {
            super.onPointerPressed(tx, ty);
            if (checkBox.contains(tx, ty)) {
                checkBox.pressed = true;
            }
        }

        @Override
        public void onPointerReleased(int tx, int ty) {
            // The panel receives the release first, so its own buttons react before the checkbox
            // toggle is handled.
            if (panel != null) {
                panel.pointerReleased(tx, ty);
            }

            if (checkBox.pressed && checkBox.contains(tx, ty)) {
                // Flips the box and stores the result in noPrompt at once; for example, unchecked
                // becomes checked, and later presses then skip this dialog.
                noPrompt = checkBox.checked ^= true;
            }
            checkBox.pressed = false;
        }

        @Override
        public void cancel() {
            ScreenManager.removeScreen(this);
        }

        @Override
        public void confirm() {
            ScreenManager.removeScreen(this);
            if (itemId == 0) {
                teleportPending = true;
                sendUseRequest();
            } else {
                sendTeleport(itemId);   //传送
            }
        }

        @Override
        public String getMessage() {
            return "是否使用¤33A1C9随机传送卷¤FFFFFF？$¤33A1C9随机传送卷¤FFFFFF：使用后随机传送到当前地图的任意位置。";
        }
    }

}
