/*
 * A GroupConnect item that shows a role's RoleCard, shifted 2 pixels right and down while pushed.
 * collideselect acts on a release over a pushed card. It makes this role the only entry of the
 * shared selection vector and then, depending on callback and the battle state, sends packet 28,
 * starts a path or moves toward an adjacent role. It then pushes a null screen. moveTo turns a
 * one-axis grid offset into paired state changes and a move message.
 */
package app.group;

import HD.battle.connect.RoleConnect;
import app.graphics.BitmapGraphics;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.net.SocketClient;
import battle2.BattleScene;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import game.touch.PathWalker;
import menu.grouplist.GroupConnect;
import game.ScreenManager;
import ui.frame.Widget;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class RoleItem extends Widget implements GroupConnect {
   public RoleCard card;
   public boolean pushed;
   public RoleConnect role;
   public int speed;
   public Vector selection;
   public PathWalker callback;

   public RoleItem(Vector selection, RoleConnect role, int x, int y, int anchor, PathWalker callback) {
      this.role = role;
      this.selection = selection;
      this.callback = callback;
      this.card = new RoleCard(role);
      this.width3 = this.card.width3;
      this.height3 = this.card.height3;
      this.posX = x;
      this.posY = y;
      this.anchor = anchor;
   }

   @Override
   public void onLoaded() {
      if (this.card != null) {
         this.card.onLoaded();
      }

   }

   @Override
   public void paint(BitmapGraphics graphics) {
      if (this.pushed) {
         this.card.position(this.getMiddleX() + 2, this.getMiddleY() + 2, 3);
      } else {
         this.card.position(this.getMiddleX(), this.getMiddleY(), 3);
      }

      this.card.paint(graphics);
   }

   @Override
   public boolean collide(int x, int y) {
      return this.card.contains(x, y);
   }

   @Override
   public void push(boolean pushed) {
      this.pushed = pushed;
   }

   @Override
   public int getspeed() {
      return this.speed;
   }

   @Override
   public void setspeed(int speed) {
      this.speed = speed;
   }

   @Override
   public boolean collideselect(int x, int y) {
      // Returns true whenever the card was pushed and hit, even if nothing was sent or sending
      // failed.
      if (this.pushed && this.card.contains(x, y)) {
         try {
            ByteArrayOutputStream bytes;
            DataOutputStream out;
            SocketClient client;
            // With no callback, a role whose code, as a string, is a key in playersById gets
            // ensureSkillEffect on its sprite and gameData is disabled. Packet 28 carrying the
            // code as an int is sent either way.
            if (this.callback == null) {
               this.selection.removeAllElements();
               this.selection.addElement(this.role);
               if (SceneController.playersById.containsKey(String.valueOf(this.role.getCode()))) {
                  ((RoleSprite)SceneController.playersById.get(String.valueOf(this.role.getCode()))).ensureSkillEffect();
                  BattleScene.gameData.enabled = false;
               }

               client = GameMain.engineBridge;
               int code = this.role.getCode();
               bytes = new ByteArrayOutputStream();
               out = new PrefixedDataOutput(bytes);

               // A failure in writeInt is ignored, and the packet is still sent with the bytes
               // written so far.
               try {
                  out.writeInt(code);
               } catch (Exception ignored) {
               }

               client.sendPacket((byte)28, bytes.toByteArray());
            } else if (BattleScene.gameData.moveTarget != null) {
               this.selection.removeAllElements();
               this.selection.addElement(this.role);
               if (SceneController.playersById.containsKey(String.valueOf(this.role.getCode()))) {
                  this.callback.target = (RoleSprite)this.selection.elementAt(0);
                  this.callback.startPath();
               }
            } else {
               this.selection.removeAllElements();
               this.selection.addElement(this.role);
               if (SceneController.playersById.containsKey(String.valueOf(this.role.getCode()))) {
                  // Example of the distance test below: player at col 3, row 5 and target at col
                  // 4, row 5 give 1+0 = 1 and pass, while a target at col 4, row 6 gives 2 and is
                  // skipped.
                  RoleSprite target = (RoleSprite)SceneController.playersById.get(String.valueOf(this.role.getCode()));
                  // only a directly adjacent role can be selected
                  if (Math.abs(BattleScene.gameData.col - target.col) + Math.abs(BattleScene.gameData.row - target.row) == 1) {
                     this.moveTo(((RoleSprite)this.role).row, ((RoleSprite)this.role).col, (RoleSprite)this.role);
                     client = GameMain.engineBridge;
                     int code = this.role.getCode();
                     bytes = new ByteArrayOutputStream();
                     out = new PrefixedDataOutput(bytes);

                     try {
                        out.writeInt(code);
                     } catch (Exception ignored) {
                     }

                     client.sendPacket((byte)28, bytes.toByteArray());
                  }
               }
            }

            // Reached after every branch, but an IOException from sending skips it and is only
            // printed.
            ScreenManager.pushScreen(null);
         } catch (IOException e) {
            e.printStackTrace();
         }

         return true;
      } else {
         return false;
      }
   }

   public void moveTo(int row, int col, RoleSprite target) {
      // Nothing happens when the positions match or differ on both axes; otherwise the player
      // state, the target state and the sent direction change together.
      if (BattleScene.gameData.col != col || BattleScene.gameData.row != row) {
         if (BattleScene.gameData.col == col) {
            // Same column: a larger target row gives 1, 8 and direction 1, and a smaller one gives
            // 4, 5 and 4.
            if (BattleScene.gameData.row < row) {
               BattleScene.gameData.setState(1);
               target.setState(8);
               this.sendMove((byte)1);
            } else {
               BattleScene.gameData.setState(4);
               target.setState(5);
               this.sendMove((byte)4);
            }
         } else if (BattleScene.gameData.row == row) {
            // Same row: a larger target col gives 3, 2 and 3, and a smaller one gives 2, 7 and 2;
            // the sent direction always equals the player's new state.
            if (BattleScene.gameData.col < col) {
               BattleScene.gameData.setState(3);
               target.setState(2);
               this.sendMove((byte)3);
            } else {
               BattleScene.gameData.setState(2);
               target.setState(7);
               this.sendMove((byte)2);
            }
         }
      }

   }

   /**
    * Sends message 20 carrying the direction byte; an IOException is printed and otherwise
    * ignored.
    */
   public final void sendMove(byte direction) {
      try {
         GameMain.engineBridge.sendByteValue((byte)20, direction);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }
}
