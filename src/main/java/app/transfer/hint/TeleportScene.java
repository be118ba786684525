/*
 * Tutorial screen over a BattleScene with one TeleportHint step. On completion it calls
 * TransferState.release with itself, which acts only if this is the current screen.
 */
package app.transfer.hint;

import battle2.BattleScene;

import d.r.newhand.NewHandScreen;
import app.transfer.TransferState;

public class TeleportScene extends NewHandScreen {

   public BattleScene game;

   public TeleportScene(BattleScene game) {
      this.game = game;
      TeleportHint hint = new TeleportHint(this);
      this.steps.addElement(hint);
   }

   @Override
   public void onComplete() {
      TransferState.release(this);
   }
}
