/*
 * Asks the player to confirm a war declaration on one area. The constructor registers closeTask
 * and sends the first request, with byte 2 and the area id. Until closeTask's onLoaded clears the
 * loading animation, presses and releases are ignored and the animation is drawn over the panel.
 * Confirm removes the screen, registers WarDeclareReply, and sends byte 19 with the area id. The
 * reply's status byte then chooses a tip, or opens the insufficient-funds screen.
 */
package app.guild;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.reward.InsufficientFundsScreen;
import app.screen.PanelScreen;
import app.util.TextUtil;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.net.reply.StateReply;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import netPack.NetReply;
import game.GameCanvas;
import game.ScreenManager;
import ui.dialog.ConfirmDialog;

/**
 * Confirmation panel for declaring war on one area. The constructor fetches the cost shown in the
 * title, and confirm sends the declaration itself.
 */
public class WarDeclarePanel extends PanelScreen {

    // FIELDS
    public int areaId;
    /**
     * Serves as the registered reply for the first request and as the source of the cost value
     * that getMessage reads.
     */
    public CloseTask closeTask;

    /**
     * Non-null while the first request is pending. The pointer handlers treat it as an input lock.
     */
    public LoadingAnimation dialog;

    // INITIALIZATION
    public WarDeclarePanel(int areaId) {
        this.areaId = areaId;

        this.closeTask = new CloseTask();
        this.dialog = new LoadingAnimation();

        try {
            // 注册回复
            GameMain.engineBridge.registerReply(this.closeTask);
            // 发送数据包
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final DataOutputStream out = new PrefixedDataOutput(output);
            out.writeByte(2);
            out.writeInt(areaId);
            byte[] data = output.toByteArray();
            output.close();
            out.close();
            GameMain.engineBridge.sendPacket((byte) -6, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // RENDERING & CONTROL
    @Override
    public void onPaint(final BitmapGraphics g) {
        // The panel is painted first and the loading animation on top of it.
        super.onPaint(g);
        if (this.dialog != null) {
            this.dialog.paint(g);
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Input is blocked until CloseTask has cleared the loading animation.
        if (dialog != null) {
            return;
        }
        super.onPointerPressed(x, y);
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (dialog != null) {
            return;
        }
        // Releases are passed straight to the panel widget rather than to super. The null check
        // covers the case where the panel does not exist.
        ConfirmDialog widget = this.panel;
        if (widget != null) {
            widget.pointerReleased(x, y);
        }
    }

    @Override
    public String getMessage() {
        StringBuffer buffer = TextUtil.concatToBuffer("发起驻地战争需要", "¤FFD700");
        // closeTask.first is read at every paint, so the cost text updates as soon as the reply
        // sets it.
        buffer.append(this.closeTask.first + "金币").append("¤FFFFFF").append("，战斗会于次日进行。").append('$').append("是否对该区域势力进行宣战？");
        return buffer.toString();
    }

    @Override
    public void cancel() {
        // 移除界面
        ScreenManager.removeScreen(this);
    }

    @Override
    public void confirm() {
        // 移除界面
        ScreenManager.removeScreen(this);

        // The screen is already removed at this point. The reply handler is held in handlers, so
        // it still runs after the screen is gone.
        try {
            // 注册回复
            NetReply reply = new WarDeclareReply();
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            // 发送数据包
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final DataOutputStream out = new PrefixedDataOutput(output);
            // The payload is command byte 19 followed by the area id. As an unsigned byte, -75
            // equals 181, the number WarDeclareReply uses as its key.
            out.writeByte(19);
            out.writeInt(this.areaId);
            byte[] data = output.toByteArray();
            output.close();
            out.close();
            GameMain.engineBridge.sendPacket((byte) -75, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // REPLIES
    public class CloseTask extends StateReply {

        /**
         * Runs when the first request's reply has been loaded. It centres the panel at half the
         * screen size and clears the animation, which re-enables input.
         */
        @Override
        public void onLoaded() {
            // 重新居中布局panel
            WarDeclarePanel.this.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            // 清空弹出框
            WarDeclarePanel.this.dialog = null;
        }
    }

    // REPLIES
    public class WarDeclareReply implements NetReply {

        @Override
        public String getKey() {
            return String.valueOf(181);
        }

        @Override
        public void readData(final ByteArrayInputStream input) {
            // The handler removes itself before parsing, so it handles only a single reply.
            GameMain.engineBridge.handlers.remove(this.getKey());
            try {
                final DataInputStream in = new PrefixedDataInput(input);
                // The command byte is read and discarded, so every reply under this key is treated
                // as a declaration result. A status outside 0 to 7 shows nothing.
                in.readByte();
                final byte status = in.readByte();
                switch (status) {
                case 0: {
                    TipManager.getInstance().showTip(null, "宣战成功！！");
                    break;
                }
                case 1: {
                    TipManager.getInstance().showTip(null, "没有公会驻地");
                    break;
                }
                case 2: {
                    TipManager.getInstance().showTip(null, "驻地没有该功能");
                    break;
                }
                case 3: {
                    TipManager.getInstance().showTip(null, "不是自己公会的驻地");
                    break;
                }
                case 4: {
                    TipManager.getInstance().showTip(null, "您还没有公会");
                    break;
                }
                case 5: {
                    // Status 5 opens InsufficientFundsScreen with argument 0 instead of showing a
                    // tip.
                    ScreenManager.pushScreen(new InsufficientFundsScreen(0));
                    break;
                }
                case 6: {
                    TipManager.getInstance().showTip(null, "您的权限不足");
                    break;
                }
                case 7: {
                    TipManager.getInstance().showTip(null, "已对该区域进行过宣战");
                    break;
                }
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
