/*
 * Plays an injured recoil on a role. The constructor registers the injure-recede act. On the
 * player's turn it also prepares the role by type: type 0 gets a BirdFlock plus registered died
 * and reel acts, and type 1 gets a CatchEffect over effects and sortList. start() calls checkzhan
 * with the hud and hitIndex, switches to the injure-recede act, and adds timed child effects using
 * the values 9 and 19. Other role types on the player's turn get no follow-up effects.
 */
package battle.action2;

import app3.BattleHud;
import app3.MathUtils;
import app.effect.BirdFlock;
import app.effect.CatchEffect;
import app.ui2.ArchiveReader;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class InjureAction2 extends BaseEffect {
   public Vector effects;
   public Vector sortList;
   public BattleRoleConnect role;
   public BattleHud hud;
   public int hitIndex;
   public boolean isPlayerTurn;
   public BirdFlock birdFlock;
   public int diedAct;
   public CatchEffect catchEffect;

   public InjureAction2(Vector list, Vector effects, Vector sortList, Vector spare, BattleRoleConnect role, ArchiveReader reader, BattleHud hud, int hitIndex, boolean isPlayerTurn) {
      super(list);
      this.effects = effects;
      this.sortList = sortList;
      this.role = role;
      this.hud = hud;
      this.hitIndex = hitIndex;
      this.isPlayerTurn = isPlayerTurn;
      role.addAct(role.getInjureRecede());
      // The same isPlayerTurn and type tests are made in start(). They must stay in step, because
      // start() uses birdFlock or catchEffect only in the branch where they were built here.
      if (this.isPlayerTurn) {
         if (role.getType() == 0) {
            this.birdFlock = new BirdFlock(reader, role, (role.getWidth() >> 1) + 1, -3);
            // Stores the died act in diedAct within the same statement that registers it. The
            // delayed run effect in start() passes this value back.
            role.addAct(this.diedAct = role.getDied());
            role.addAct(role.getReel());
         } else if (role.getType() == 1) {
            this.catchEffect = new CatchEffect(reader, this.effects, this.sortList, role, 100, 100, 100);
         }
      }

   }

   @Override
   public void start() {
      MathUtils.randomInRange(0, 1);
      this.role.checkzhan(this.hud, this.hitIndex, 0);
      this.role.setAct(this.role.getInjureRecede());
      if (this.isPlayerTurn) {
         if (this.role.getType() == 0) {
            // Type 0 gets four steps: its reel act at 9, the flock state at 9, a move back to its
            // site at 19, and a delayed run at the site position restoring diedAct at 19.
            this.addRoleMoveEffect(this.children, this.role, 9, this.role.getReel());
            this.addRoleEffectStateDirect(this.children, this.role, this.birdFlock, 9, 1);
            this.addRoleMoveToPointEffect(this.children, this.role, 19, this.role.getXSite(), this.role.getYSite(), 3, false);
            this.addDelayedRunEffect(this.children, this.role, this.birdFlock, this.role.getXSite(), this.role.getYSite(), 19, this.diedAct, 0);
         } else if (this.role.getType() == 1) {
            // Type 1 gets its stand act at 9, plus a reset and a removal watch of the catch effect
            // in sortList, both at 9.
            this.addRoleMoveEffect(this.children, this.role, 9, this.role.getStand());
            this.addResetEffect(this.children, this.sortList, this.catchEffect, 9);
            this.addRemoveWatchEffect(this.children, this.sortList, this.catchEffect, 9);
         }
      } else {
         // Outside the player's turn, only the stand act is set, at 9.
         this.addRoleStateEffect(this.children, this.role, 9, this.role.getStand());
      }

   }
}
