/*
 * Base for battle effects that sit as RunConnect entries in an owner list and drive their own list
 * of child runs. The first run calls start(), where subclasses queue children, and each later run
 * steps every child and drops the effect from its owner once children is empty. The add helpers
 * build an action object, such as damage, a role state, an effect operation or a move, and queue
 * it in the runs list they are given. Most wrap it in a TimedEnd with a delay; others use a
 * watcher, a RoleDelayed or no wrapper. Callers pass children or another list, such as a role's
 * run list.
 */
package battle.action2;

import battle.RunConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import app3.BattleHud;
import app.battle.action.spawn.ChainedRun;
import app.battle.action.spawn.EffectAttachTimed;
import app.battle.action.spawn.EffectDrift;
import app.battle.action.spawn.EffectEndDelay;
import app.battle.action.spawn.EffectEndWatcher;
import app.battle.action.spawn.EffectFollowTimed;
import app.battle.action.spawn.EffectFrameWait;
import app.battle.action.spawn.EffectMoveToPoint;
import app.battle.action.spawn.RoleBounce;
import game.action.spawn.RoleDelayed;
import app.battle.action.spawn.RoleDrift;
import app.battle.action.spawn.RoleMoveToPoint;
import app.battle.action.spawn.TimedEnd;
import app.battle.action.track.AddElementEnd;
import app.battle.action.track.AddRunEnd;
import app.battle.action.track.EffectOpEnd;
import game.action.track.EffectPairEnd;
import app.battle.action.track.RemoveElementEnd;
import app.battle.action.track.ResetEffectEnd;
import app.battle.action.track.RoleActionEnd;
import game.action.track.RoleAttachEnd;
import app.battle.action.track.RoleEffectStateEnd;
import app.battle.action.track.RoleMoveEnd;
import app.battle.action.track.RoleStateEnd;
import app.battle.action.track.SetSortModulusEnd;
import app.battle.action.track.SkillDamageEnd;
import app.battle.action.track.SpawnRoleEffectEnd;

import java.util.Vector;

public abstract class BaseEffect implements RunConnect {
   /**
    * List this effect belongs to; run() removes the effect from it once children is empty, so it
    * must be the list that steps this effect.
    */
   public Vector owner;
   /**
    * Created empty; filled by start() and by any helper given this list, and stepped on every run
    * after the first.
    */
   public Vector children;
   /**
    * False until the first run. That run only calls start(), so children queued there are first
    * stepped on the following run.
    */
   public boolean started;

   public BaseEffect(Vector owner) {
      this.owner = owner;
      this.children = new Vector();
   }

   // Called once on the first run, before any child is stepped
   public void start() {
   }

   /**
    * Queues a ChainedRun built from runs and the chained list, with no delay.
    */
   public void addEffect(Vector runs, Vector chained) {
      runs.addElement(new ChainedRun(runs, chained));
   }

   /**
    * Builds a RoleStateEnd with state and value and wraps it in a TimedEnd with the delay; most
    * helpers below follow this build-then-wrap pattern.
    */
   public void addTimedEffect(Vector runs, BattleRoleConnect role, int delay, int state, int value) {
      RoleStateEnd end = new RoleStateEnd(role, state, value);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * Instead of a TimedEnd, the RoleStateEnd goes to a RoleDelayed that also gets the role, the
    * delay and a duration.
    */
   public void addDelayedEffect(Vector runs, BattleRoleConnect role, int delay, int duration, int state) {
      RoleStateEnd end = new RoleStateEnd(role, state);
      runs.addElement(new RoleDelayed(runs, end, role, delay, duration));
   }

   /**
    * Wraps a SetSortModulusEnd for the role and modulus in a TimedEnd.
    */
   public void addRoleEffect(Vector runs, BattleRoleConnect role, int delay, int modulus) {
      SetSortModulusEnd end = new SetSortModulusEnd(role, modulus);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   @Override
   public void run() {
      if (this.started) {
         // Step a snapshot, since children may remove themselves while running
         int count = this.children.size();
         RunConnect[] snapshot = new RunConnect[count];
         this.children.copyInto(snapshot);

         // Children added during this pass are not in the snapshot and wait for the next run;
         // children removed during it still run in this pass.
         for(int index = 0; index < count; ++index) {
            snapshot[index].run();
         }

         // Checked after stepping. An effect whose start() queued nothing leaves its owner on the
         // second run, while one with children left keeps running.
         if (this.children.isEmpty()) {
            this.owner.removeElement(this);
         }
      } else {
         // start() runs before started is set, so a subclass start() still sees started as false.
         this.start();
         this.started = true;
      }

   }

   /**
    * Hands run and flag to an AddElementEnd on runs and wraps that in a TimedEnd.
    * MultiTargetEffect uses this to stagger its hits.
    */
   public void addRunEffect(Vector runs, RunConnect run, int delay, boolean flag) {
      AddElementEnd end = new AddElementEnd(runs, run, flag);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * RoleMoveEnd with a single value for the role, behind a TimedEnd.
    */
   public void addRoleMoveEffect(Vector runs, BattleRoleConnect role, int delay, int value) {
      RoleMoveEnd end = new RoleMoveEnd(role, value);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * Uses the RoleEffectStateEnd form that takes only the role and a value, with no effect.
    */
   public void addRoleEffectState(Vector runs, BattleRoleConnect role, int delay, int value) {
      RoleEffectStateEnd end = new RoleEffectStateEnd(role, value);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * Two stages. The TimedEnd holds an AddRunEnd that adds an EffectEndWatcher to runs, and that
    * watcher holds a RemoveElementEnd for effect on runs and effects. The watcher is built now but
    * reaches runs only through the AddRunEnd.
    */
   public void addRemoveWatchEffect(Vector runs, Vector effects, EffectConnect effect, int delay) {
      RemoveElementEnd remove = new RemoveElementEnd(runs, effects, effect);
      AddRunEnd end = new AddRunEnd(runs, new EffectEndWatcher(runs, remove, effect));
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * SkillDamageEnd on the HUD with five values and the role, behind a TimedEnd.
    */
   public void addSkillDamageEffect(Vector runs, BattleHud hud, int delay, int value, int value2, int value3, int value4, int value5, BattleRoleConnect role) {
      SkillDamageEnd end = new SkillDamageEnd(hud, value, value2, value3, value4, value5, role);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * The RoleMoveToPoint is built now with no end action. It goes to an AddElementEnd with flag,
    * held by the TimedEnd, rather than being added to runs here.
    */
   public void addRoleMoveToPointEffect(Vector runs, BattleRoleConnect role, int delay, int x, int y, int speed, boolean flag) {
      RoleMoveToPoint move = new RoleMoveToPoint(runs, null, role, x, y, speed);
      AddElementEnd end = new AddElementEnd(runs, move, flag);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * Timed removal of effect from runs and effects, with no end watcher between.
    */
   public void addRemoveElementEffect(Vector runs, Vector effects, EffectConnect effect, int delay) {
      RemoveElementEnd end = new RemoveElementEnd(runs, effects, effect);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * Queues one damage entry at delay. When secondValue is positive, it queues a second entry two
    * steps later, with secondValue as the first value and 4 in place of value5. For example, delay
    * 10 with secondValue 30 gives entries at 10 and 12, while a secondValue of 0 or below gives
    * only the first.
    */
   public void addSkillDamagePairEffect(Vector runs, BattleHud hud, int delay, int value, int value2, int value3, int value4, int value5, BattleRoleConnect role, short secondValue) {
      SkillDamageEnd end = new SkillDamageEnd(hud, value, value2, value3, value4, value5, role);
      runs.addElement(new TimedEnd(runs, end, delay));
      if (secondValue > 0) {
         end = new SkillDamageEnd(hud, secondValue, value2, value3, value4, 4, role);
         runs.addElement(new TimedEnd(runs, end, delay + 2));
      }

   }

   /**
    * Same RoleDelayed wrapper as addDelayedEffect, carrying a RoleEffectStateEnd with effect and
    * two values.
    */
   public void addDelayedStateEffect(Vector runs, BattleRoleConnect role, EffectConnect effect, int delay, int duration, int value, int value2) {
      RoleEffectStateEnd end = new RoleEffectStateEnd(role, effect, value, value2);
      runs.addElement(new RoleDelayed(runs, end, role, delay, duration));
   }

   /**
    * EffectOpEnd over runs, effects and effect at position x, y, behind a TimedEnd.
    */
   public void addOpEffect(Vector runs, Vector effects, EffectConnect effect, int delay, int x, int y) {
      EffectOpEnd end = new EffectOpEnd(runs, effects, effect, x, y);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * Four-value SkillDamageEnd with no role, behind a TimedEnd.
    */
   public void addSkillDamageSimpleEffect(Vector runs, BattleHud hud, int delay, int value, int value2, int value3, int value4) {
      SkillDamageEnd end = new SkillDamageEnd(hud, value, value2, value3, value4);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * Builds the same EffectOpEnd and TimedEnd as addOpEffect, from identical parameters.
    */
   public void addOpEffectWithFrame(Vector runs, Vector effects, EffectConnect effect, int delay, int x, int y) {
      EffectOpEnd end = new EffectOpEnd(runs, effects, effect, x, y);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * No timer: the SkillDamageEnd is held by an EffectEndWatcher on effect, not by a delay.
    */
   public void addSkillDamageWatchEffect(Vector runs, EffectConnect effect, BattleHud hud, int value, int value2, int value3, int value4) {
      SkillDamageEnd end = new SkillDamageEnd(hud, value, value2, value3, value4);
      runs.addElement(new EffectEndWatcher(runs, end, effect));
   }

   /**
    * EffectOpEnd from the effect and a position alone, with no list. SiteDirectEffect uses it to
    * shift an effect already placed by addListOpEffect.
    */
   public void addChainOpEffect(Vector runs, EffectConnect effect, int delay, int x, int y) {
      EffectOpEnd end = new EffectOpEnd(effect, x, y);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * EffectOpEnd with runs, effects and effect but no position.
    */
   public void addSimpleOpEffect(Vector runs, Vector effects, EffectConnect effect, int delay) {
      EffectOpEnd end = new EffectOpEnd(runs, effects, effect);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * Two-argument RoleStateEnd behind a TimedEnd; SiteDirectEffect queues it on the role's run
    * list.
    */
   public void addRoleStateEffect(Vector runs, BattleRoleConnect role, int delay, int state) {
      RoleStateEnd end = new RoleStateEnd(role, state);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * RoleActionEnd gets runs plus eight values for the role.
    */
   public void addRoleActionEffect(Vector runs, BattleRoleConnect role, int delay, int value, int value2, int value3, int value4, int value5, int value6, int value7, int value8) {
      RoleActionEnd end = new RoleActionEnd(runs, role, value, value2, value3, value4, value5, value6, value7, value8);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * Four-argument RoleStateEnd: state and two values, where addTimedEffect passes one value.
    */
   public void addRoleStateTimedEffect(Vector runs, BattleRoleConnect role, int delay, int state, int value, int value2) {
      RoleStateEnd end = new RoleStateEnd(role, state, value, value2);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * Queues a RoleMoveToPoint at once, through the constructor form that takes no end action.
    */
   public void addRoleMoveDirect(Vector runs, BattleRoleConnect role, int x, int y, int speed) {
      runs.addElement(new RoleMoveToPoint(runs, role, x, y, speed));
   }

   /**
    * Order is inverted here. RoleBounce is queued now, and its end action is an AddElementEnd that
    * adds a TimedEnd with no action and the delay, so the delay hangs off the bounce instead of
    * coming first.
    */
   public void addBounceEffect(Vector runs, BattleRoleConnect role, int delay, int value, int value2, boolean flag, int value3) {
      RunConnect wait = new TimedEnd(runs, null, delay);
      AddElementEnd end = new AddElementEnd(runs, wait, flag);
      runs.addElement(new RoleBounce(runs, end, role, value, value2, value3));
   }

   /**
    * Three levels: a TimedEnd using delay holds an AddRunEnd, which adds a RoleDelayed using wait
    * and duration, which holds the RoleEffectStateEnd. delay and wait feed different levels.
    */
   public void addDelayedRunEffect(Vector runs, BattleRoleConnect role, EffectConnect effect, int wait, int duration, int delay, int value, int value2) {
      RoleEffectStateEnd state = new RoleEffectStateEnd(role, effect, value, value2);
      RoleDelayed delayed = new RoleDelayed(runs, state, role, wait, duration);
      AddRunEnd end = new AddRunEnd(runs, delayed);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * RoleDrift built now with three values, handed with flag to an AddElementEnd behind a
    * TimedEnd.
    */
   public void addRoleDriftEffect(Vector runs, BattleRoleConnect role, int delay, int value, int value2, int value3, boolean flag) {
      RoleDrift drift = new RoleDrift(runs, role, value, value2, value3);
      AddElementEnd end = new AddElementEnd(runs, drift, flag);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * Timed form of the RoleEffectStateEnd that addDelayedStateEffect puts inside a RoleDelayed.
    */
   public void addRoleEffectStateTimed(Vector runs, BattleRoleConnect role, EffectConnect effect, int delay, int value, int value2) {
      RoleEffectStateEnd end = new RoleEffectStateEnd(role, effect, value, value2);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   public void addRoleEffectStateDirect(Vector runs, BattleRoleConnect role, EffectConnect effect, int delay, int value) {
      RoleEffectStateEnd end = new RoleEffectStateEnd(role, effect, value);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   public void addRoleEffectStateFull(Vector runs, BattleRoleConnect role, EffectConnect effect, int delay, int value, int value2, int value3) {
      RoleEffectStateEnd end = new RoleEffectStateEnd(role, effect, value, value2, value3);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * The watcher follows watched, which can differ from the effect given to the end action.
    */
   public void addRoleEffectWatch(Vector runs, EffectConnect watched, BattleRoleConnect role, EffectConnect effect, int value, int value2, int value3) {
      RoleEffectStateEnd end = new RoleEffectStateEnd(role, effect, value, value2, value3);
      runs.addElement(new EffectEndWatcher(runs, end, watched));
   }

   /**
    * EffectEndDelay holds the damage end with the byte wait and the watched effect.
    */
   public void addEffectEndDelay(Vector runs, EffectConnect watched, byte wait, BattleHud hud, int value, int value2, int value3, int value4, int value5, BattleRoleConnect role) {
      SkillDamageEnd end = new SkillDamageEnd(hud, value, value2, value3, value4, value5, role);
      runs.addElement(new EffectEndDelay(runs, end, wait, watched));
   }

   /**
    * Here EffectOpEnd gets effects but not runs, unlike addOpEffect.
    */
   public void addListOpEffect(Vector runs, Vector effects, EffectConnect effect, int delay, int x, int y) {
      EffectOpEnd end = new EffectOpEnd(effects, effect, x, y);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * Adds a value to the addListOpEffect form.
    */
   public void addListOpEffectFull(Vector runs, Vector effects, EffectConnect effect, int delay, int x, int y, int value) {
      EffectOpEnd end = new EffectOpEnd(effects, effect, x, y, value);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * Adds a value and a byte mode to the addListOpEffect form.
    */
   public void addListOpEffectByte(Vector runs, Vector effects, EffectConnect effect, int delay, int x, int y, int value, byte mode) {
      EffectOpEnd end = new EffectOpEnd(effects, effect, x, y, value, mode);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * ResetEffectEnd on runs, effects and effect, behind a TimedEnd.
    */
   public void addResetEffect(Vector runs, Vector effects, EffectConnect effect, int delay) {
      ResetEffectEnd end = new ResetEffectEnd(runs, effects, effect);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * Immediate. The position is set first, then the same object goes into both runs and effects,
    * so it is stepped and listed from the start.
    */
   public void addEffectDirect(Vector runs, Vector effects, EffectConnect effect, int x, int y) {
      effect.setX(x);
      effect.setY(y);
      runs.addElement(effect);
      effects.addElement(effect);
   }

   /**
    * EffectOpEnd with runs, effects, effect and a mode, but no position.
    */
   public void addListOpByte(Vector runs, Vector effects, EffectConnect effect, int delay, byte mode) {
      EffectOpEnd end = new EffectOpEnd(runs, effects, effect, mode);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   public void addListOpFullByte(Vector runs, Vector effects, EffectConnect effect, int delay, int x, int y, byte mode) {
      EffectOpEnd end = new EffectOpEnd(runs, effects, effect, x, y, mode);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * EffectFrameWait on the watched effect and frame holds an EffectOpEnd for another effect at x,
    * y.
    */
   public void addFrameWaitEffect(Vector runs, Vector effects, EffectConnect watched, byte frame, EffectConnect effect, int x, int y) {
      EffectOpEnd end = new EffectOpEnd(runs, effects, effect, x, y);
      runs.addElement(new EffectFrameWait(runs, end, watched, frame));
   }

   public void addEndDelayEffect(Vector runs, Vector effects, EffectConnect watched, EffectConnect effect, int wait, int x, int y) {
      EffectOpEnd end = new EffectOpEnd(runs, effects, effect, x, y);
      runs.addElement(new EffectEndDelay(runs, end, wait, watched));
   }

   /**
    * Writes position, angle and speed straight to the effect and queues nothing.
    */
   public void setMotion(EffectConnect effect, int x, int y, int angle, int speed) {
      effect.setX(x);
      effect.setY(y);
      effect.setAngle(angle);
      effect.setSpeed(speed);
   }

   /**
    * Mirrors addRoleMoveToPointEffect for an effect: the EffectMoveToPoint is built now and
    * reaches runs only through the AddElementEnd.
    */
   public void addEffectMoveEffect(Vector runs, EffectConnect effect, int delay, int x, int y, int speed, boolean flag) {
      EffectMoveToPoint move = new EffectMoveToPoint(runs, null, effect, x, y, speed);
      AddElementEnd end = new AddElementEnd(runs, move, flag);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   public void addSpawnRoleEffect(Vector runs, EffectConnect effect, BattleRoleConnect role, int delay, int value, int value2, int value3, int value4) {
      SpawnRoleEffectEnd end = new SpawnRoleEffectEnd(runs, effect, role, value, value2, value3, value4);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * EffectFollowTimed is queued at once with no end action.
    */
   public void addFollowTimedEffect(Vector runs, EffectConnect effect, BattleRoleConnect role, int value, int value2, int value3) {
      runs.addElement(new EffectFollowTimed(runs, null, effect, role, value, value2, value3));
   }

   public void addAttachEndEffect(Vector runs, EffectConnect effect, BattleRoleConnect role, int delay, int value, int value2, int value3) {
      RoleAttachEnd end = new RoleAttachEnd(runs, effect, role, value, value2, value3);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   public void addEffectPairEnd(Vector runs, EffectConnect effect, EffectConnect other, int delay, int value, int value2, int value3) {
      EffectPairEnd end = new EffectPairEnd(runs, effect, other, value, value2, value3);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   /**
    * EffectAttachTimed for two effects, queued at once.
    */
   public void addAttachDirect(Vector runs, EffectConnect effect, EffectConnect other, int value, int value2, int value3) {
      runs.addElement(new EffectAttachTimed(runs, effect, other, value, value2, value3));
   }

   public void addOpSingleEffect(Vector runs, EffectConnect effect, int delay, int value) {
      EffectOpEnd end = new EffectOpEnd(effect, value);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   public void addOpFullEffect(Vector runs, EffectConnect effect, int delay, int x, int y, int value) {
      EffectOpEnd end = new EffectOpEnd(effect, x, y, value);
      runs.addElement(new TimedEnd(runs, end, delay));
   }

   public void addDriftEffect(Vector runs, EffectConnect effect, int value, int value2, int value3) {
      runs.addElement(new EffectDrift(runs, effect, value, value2, value3));
   }

   /**
    * Same chain as addRemoveWatchEffect, but a RoleDelayed on the role holds the AddRunEnd instead
    * of a TimedEnd.
    */
   public void addDelayedRoleEffect(Vector runs, Vector effects, EffectConnect effect, BattleRoleConnect role, int delay, int duration) {
      RemoveElementEnd remove = new RemoveElementEnd(runs, effects, effect);
      AddRunEnd end = new AddRunEnd(runs, new EffectEndWatcher(runs, remove, effect));
      runs.addElement(new RoleDelayed(runs, end, role, delay, duration));
   }

   /**
    * The watcher is queued at once, so removal hangs on effect alone, with no timer.
    */
   public void addRemoveWatchSimple(Vector runs, Vector effects, EffectConnect effect) {
      RemoveElementEnd end = new RemoveElementEnd(runs, effects, effect);
      runs.addElement(new EffectEndWatcher(runs, end, effect));
   }

   /**
    * Damage with two values and the role, held by an EffectEndWatcher on effect.
    */
   public void addSkillDamageDirect(Vector runs, EffectConnect effect, BattleHud hud, int value, int value2, BattleRoleConnect role) {
      SkillDamageEnd end = new SkillDamageEnd(hud, value, value2, role);
      runs.addElement(new EffectEndWatcher(runs, end, effect));
   }
}
