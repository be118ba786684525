/*
 * Reads a small state reply: it drops its own handler entry, stores the kind byte, and for kind 1,
 * or kind 2 with a zero status byte, keeps the first and third of four ints and calls onLoaded.
 * Other kinds only update kind; first and second keep their earlier values and onLoaded is not
 * called.
 */
package game.net.reply;

import app.loading.GameMain;
import app.net.SocketClient;
import app.io.PrefixedDataInput;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import netPack.NetReply;

public abstract class StateReply implements NetReply {
    public int kind;
    public int first;
    public int second;

    @Override
    public final String getKey() {
        return String.valueOf(250);
    }

    public abstract void onLoaded();

    @Override
    public final void readData(ByteArrayInputStream stream) {
        SocketClient socketClient = GameMain.engineBridge;
        String key = String.valueOf(250);
        socketClient.handlers.remove(key);
        try {
            DataInputStream dIS = new PrefixedDataInput(stream);
            this.kind = dIS.readByte();
            switch (this.kind) {
                case 1:
                    this.first = dIS.readInt();
                    // The second and fourth ints are read only to advance the stream.
                    dIS.readInt();
                    this.second = dIS.readInt();
                    dIS.readInt();
                    this.onLoaded();
                    break;
                case 2:
                    byte mode = dIS.readByte();
                    if (mode == 0) {
                        this.first = dIS.readInt();
                        dIS.readInt();
                        this.second = dIS.readInt();
                        dIS.readInt();
                        this.onLoaded();
                    }
            }
            dIS.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
