/*
 * Handles the connection result. It drops its own handler entry and reads one result byte. On 0 it
 * clears PlayerPainter.useFixed and runs the listener; result 1 or a read error posts the same
 * message to GameActivity. The loading indicator is closed on every path that ends without an
 * uncaught exception.
 */
package game.net.reply;

import HD.connect.EventConnect;
import app.loading.GameMain;
import app.net.SocketClient;
import app.render.PlayerPainter;
import game.ui.UiHelper;
import app.io.PrefixedDataInput;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import netPack.NetReply;

import ysj.main.GameActivity;

public class ConnectResultReply implements NetReply {
    public EventConnect listener;

    public ConnectResultReply(EventConnect listener) {
        this.listener = listener;
    }

    @Override
    public String getKey() {
        return String.valueOf(0);
    }

    @Override
    public void readData(ByteArrayInputStream stream) {
        SocketClient socketClient = GameMain.engineBridge;
        String key = String.valueOf(0);
        // The entry under this reply's own key is removed before parsing, so it is gone even if
        // the read fails.
        socketClient.handlers.remove(key);
        DataInputStream input = new PrefixedDataInput(stream);

        try {
            byte result = input.readByte();
            switch (result) {
                case 0:
                    PlayerPainter.useFixed = false;
                    if (this.listener != null) {
                        this.listener.action();
                    }
                    break;
                case 1:
                    GameActivity.postMessage(0, "message", "连接溢出");
            }
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
            GameActivity.postMessage(0, "message", "连接溢出");
        }

        UiHelper.closeLoading();
    }
}
