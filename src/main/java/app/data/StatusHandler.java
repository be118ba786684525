/*
 * Constructing this registers a reply handler for message key 135 on the shared socket client.
 * Each such reply plays a sound and stores its single payload byte in the static level field, so
 * the latest reply overwrites the earlier value; a failed read is printed and leaves level
 * unchanged.
 */
package app.data;

import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.net.SocketClient;
import game.sound.SoundEffects;
import netPack.NetReply;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class StatusHandler {

  public static byte level;

  public StatusHandler() {
    SocketClient client = GameMain.engineBridge;

    NetReply reply = new StatusReply();
    client.handlers.put(reply.getKey(), reply);
  }

  public class StatusReply implements NetReply {

    @Override
    public String getKey() {
      return String.valueOf(135);
    }

    @Override
    public void readData(ByteArrayInputStream inputStream) {
      SoundEffects.play((byte) 9, 1);
      try {
        DataInputStream dataInput = new PrefixedDataInput(inputStream);
        level = dataInput.readByte();

        dataInput.close();
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }
  }
}
