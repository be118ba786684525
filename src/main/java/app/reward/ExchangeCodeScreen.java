/*
 * Asks the player for an exchange code through a native input dialog and sends it to the server
 * with command byte 0xdf. A matching NetReply is registered first and handles the one-byte status
 * answer. Empty input sends nothing. Status 2 pushes a short-lived screen whose only job is to
 * open an Android alert once.
 */
package app.reward;

import AndroidInput.InputAction;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import netPack.NetReply;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.util.TextUtil;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.Screen2;
import game.ScreenManager;
import ui.input.InputDialog;
import ysj.main.GameActivity;
import app.graphics.BitmapGraphics;

public class ExchangeCodeScreen extends Screen2
{
    /**
     * Handler for one exchange reply. It is registered under "223" (0xdf in decimal), the same
     * value used as the command byte when sending.
     */
    public class ExchangeReply implements NetReply
    {
        public ExchangeReply()
        {
        }

        @Override
        public String getKey()
        {
            return String.valueOf(0xdf);
        }

        @Override
        public void readData(ByteArrayInputStream in)
        {
            // The loading indicator is closed before parsing, so it disappears even if reading
            // fails.
            UiHelper.closeLoading();
            try
            {
                DataInputStream textInput = new PrefixedDataInput(in);
                // Status byte: 0 plays sound 6 with a tip, 1 plays sound 0 with a different tip, 2
                // pushes VersionTooOldNotice, and any other value shows a generic tip.
                switch (textInput.readByte())
                {
                case 0:
                    SoundEffects.play((byte) 6, 1);
                    TipManager.getInstance().showTip(null, "兑换成功");
                    break;
                case 1:
                    SoundEffects.play((byte) 0, 1);
                    TipManager.getInstance().showTip(null, "兑换码无效");
                    break;
                case 2:
                    ScreenManager.pushScreen(new VersionTooOldNotice());
                    break;
                default:
                    TipManager.getInstance().showTip(null, "输入错误");
                }
                textInput.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Removal happens outside the try, so the handler is unregistered after one reply
            // whether or not parsing threw.
            GameMain.engineBridge.handlers.remove(getKey());
        }
    }

    /**
     * Screen used only to reach the paint cycle. On its first paint it removes itself and shows
     * the alert. The shown flag stops a second alert if it is painted again before removal takes
     * effect.
     */
    public class VersionTooOldNotice extends Screen2
    {

        @Override
        public void onPaint(BitmapGraphics g)
        {
            if (!shown)
            {
                shown = true;
                ScreenManager.removeScreen(this);
                new AlertDialog.Builder(GameActivity.instance)
                    .setTitle("温馨提示").setMessage("该版本不可使用兑换码\n请至《异世界OL》官网下载最新客户端")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        }).show();
            }
        }

        public boolean shown;
    }

    @Override
    public void onPaint(BitmapGraphics g)
    {
        throw null;
    }

    @Override
    public void onPointerDragged(int x, int y)
    {
        throw null;
    }

    @Override
    public void onPointerPressed(int x, int y)
    {
        throw null;
    }

    @Override
    public void onPointerReleased(int x, int y)
    {
        throw null;
    }

    @Override
    public void onRemoved()
    {
    }

    /**
     * The dialog callback registers the reply handler before sending, so the answer cannot arrive
     * with no handler.
     */
    public ExchangeCodeScreen()
    {
        new InputDialog("请输入兑换码", 100, new InputAction()
            {

                @Override
                public void action(EditText text)
                {
                    String input = TextUtil.readText(text);
                    // Empty input returns without showing loading or sending a packet.
                    if (!input.equals(""))
                    {
                        // All dashes are stripped; for example, "AB-CD-12" is sent as "ABCD12".
                        String exchangeCode = input.replaceAll("-", "");
                        UiHelper.showLoading();
                        try
                        {
                            NetReply temp = ExchangeCodeScreen.this.new ExchangeReply();
                            GameMain.engineBridge.handlers.put(temp.getKey(), temp);
                            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
                            // The code is written with writeUTF through the prefixed stream. The
                            // buffer is then taken as the packet body for command 0xdf.
                            DataOutputStream out = new PrefixedDataOutput(byteOutput);
                            out.writeUTF(exchangeCode);
                            byte[] data = byteOutput.toByteArray();
                            byteOutput.close();
                            out.close();
                            GameMain.engineBridge.sendPacket((byte) 0xdf, data);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
    }
}
