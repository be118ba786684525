/*
 * Owns the socket client and the reply handlers for the game server. The constructor resets the
 * shared chunk cache, wires a callback for connection events and registers the status, room list
 * and notice handlers under their keys. On each failed connection the callback moves a shared
 * server index forward by one. Once a failure happens at the last server, the next failure shows a
 * dialog whose action exits the game.
 */
package session;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import netPack.InfoConnect;
import netPack.NetReply;

import app.graphics.BitmapGraphics;
import app.net.SocketClient;
import app.network.ConnectTask;
import app.util.TextUtil;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import loader.DataCache;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.dialog.MessageDialog;
import ysj.main.GameActivity;

public class GameSession {
   public SocketClient net;
   /**
    * Set by the status reply; true only when its first byte is 0.
    */
   public boolean connected;
   public RoomListReply room;
   public boolean running;
   /**
    * Set when a failure happens with the index already at the last server; after that, failures
    * show the failure screen instead of advancing.
    */
   public boolean gaveUp;

   public GameSession() {
      DataCache.cache = new Hashtable();
      this.net = new SocketClient(new ConnectCallback());
      this.room = new RoomListReply();
      NetReply status = new StatusReply();
      this.net.handlers.put(status.getKey(), status);
      this.net.registerReply(this.room);
      NetReply notice = new NoticeReply();
      this.net.handlers.put(notice.getKey(), notice);
   }
   /**
    * Clearing the handlers and dropping the client stops this session from handling further
    * replies; running is reset even when the client was already null.
    */
   public void disconnect() {
      if(net != null) {
         net.close();
         net.handlers.clear();
         net = null;
      }
      running =false;
   }


   private class ConnectCallback implements InfoConnect {
      private ConnectCallback() {
      }

      @Override
      public void connectFail(Exception e) {
         e.printStackTrace();
         SoundEffects.play((byte)0, 1);
         if(!GameSession.this.gaveUp) {
            GameSession.this.running = false;
            ConnectTask game = GameActivity.game;

            // Example with three servers: a failure at index 1 moves to index 2; a failure at 2
            // sets gaveUp and keeps the index at 2; the next failure shows the failure screen.
            boolean atLastServer =  ConnectTask.state >= game.servers.length - 1;
            if (atLastServer){
               GameSession.this.gaveUp = true;
            }

            // advance to the next server address, stopping at the last one
            ConnectTask game1 = GameActivity.game;
            // The min keeps the index on a valid row of servers, which the print below reads.
            ConnectTask.state = (byte) Math.min(game1.servers.length - 1, ConnectTask.state + 1);

            game1.connected = true;

            // Prints the host and port at the new index, followed by the index.
            System.out.println(TextUtil.newBuilderFrom("重连").append(game1.servers[ConnectTask.state][0]).append(":").append(game1.servers[ConnectTask.state][1]).append("  ").append(ConnectTask.state).toString());
         } else {
            ScreenManager.pushScreen(new ConnectFailScreen());
         }

      }

      @Override
      public void replyException(Exception e, String command) {
         System.out.println("replyException");
         e.printStackTrace();
      }

      @Override
      public void unbeknown(Exception e) {
         System.out.println("unbeknown");
         e.printStackTrace();
      }

      @Override
      public void eofexception(Exception e) {
         System.out.println("EOFException");
         e.printStackTrace();
      }

      private class ConnectFailScreen extends Screen2 {
         /**
          * The dialog is centred on the screen, and its action plays a sound and exits the game.
          */
         private MessageDialog dialog = new MessageDialog("无法连接服务器", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3) {
            @Override
            public void action() {
                SoundEffects.play((byte)4, 1);
               GameActivity.exitGame();
            }
         };

         @Override
         public void onPaint(BitmapGraphics g) {
            GameActivity.gameView.graphics.refresh();
            UiHelper.drawDimBackground(g);
            this.dialog.paint(g);
         }

         @Override
         public void onPointerPressed(int x, int y) {
            // A press counts only inside the dialog, while a release is passed on wherever it
            // happens.
            if(this.dialog.contains(x, y)) {
               this.dialog.pointerPressed(x, y);
            }

         }

         @Override
         public void onPointerReleased(int x, int y) {
            this.dialog.pointerReleased(x, y);
         }
      }
   }

   private class StatusReply implements NetReply {
      private StatusReply() {
      }

      @Override
      public void readData(ByteArrayInputStream bis) {
         // An empty stream reads as -1, so connected becomes false.
         GameSession.this.connected = bis.read() == 0;
      }

      @Override
      public String getKey() {
         return "0";
      }
   }
}
