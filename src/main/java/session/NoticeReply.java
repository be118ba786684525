/*
 * Handles the reply with key "15" by closing the loading indicator and reading one string from the
 * payload.
 */
package session;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import netPack.NetReply;

import app.io.PrefixedDataInput;
import app.network.ConnectTask;
import game.ui.UiHelper;
import ysj.main.GameActivity;

public class NoticeReply implements NetReply {
   @Override
   public String getKey() {
      // String.valueOf of byte 15 gives "15", the key under which GameSession registers this
      // handler.
      return String.valueOf((byte)15);
   }

   @Override
   public void readData(ByteArrayInputStream bis) {
      // Called before parsing, so the loading indicator closes even when reading the payload
      // fails.
      UiHelper.closeLoading();

      try {
         DataInputStream dis = new PrefixedDataInput(bis);
         // The string is read but not kept.
         dis.readUTF();
         ConnectTask game = GameActivity.game;
         if(game == null)
            return;
         GameActivity mMain = GameActivity.instance;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
