/*
 * Builds a scripted battle sequence by appending step objects, in play order, to the inherited
 * pendingEffects list. Each of the four constructors looks up an attacker, a target and a third
 * role by id, activates the attacker, and queues a run toward a point beside the target followed
 * by a strike, when the site direction and kind codes match. Each then calls addAmbushSequence,
 * which plays extra hits, steps the attacker back from the stored targetX/targetY point, and has
 * the third role charge at the attacker and strike. targetX and targetY are the only state passed
 * between these stages, so the opening code must write them before addAmbushSequence runs.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

import app.util.TextUtil;
import app3.BattleHud;
import app3.ShowState;
import app.battle.effect2.ActionData;
import battle.action2.ActAddEffect;
import battle.action2.ActSetEffect;
import battle.action2.ActivateAction;
import battle.action2.CenterFocusAction;
import battle.action2.ChargeRunAction;
import battle.action2.DirectedEffectStep;
import battle.action2.DoubleAction;
import battle.action2.HitEffectAction;
import battle.action2.MoveAction;
import battle.action2.RemoveRoleAction;
import battle.action2.RoleAddStep;
import battle.action2.RoleAttackAction;
import battle.action2.RoleEffectStep;
import battle.action2.RoleSkillEffect;
import battle.action2.RunAction;
import battle.action2.SingleEffectAction;
import battle.action2.SiteEffectAction;
import battle.action2.SkillAnimation;
import battle.action2.SkillEffect;
import battle.action2.SkillEffect2;
import battle.action2.SkillEffectPlayer;
import battle.action2.SpawnSpriteAction;
import battle.action2.TextEffect;
import math.trig.Trig;
import app.ui2.ArchiveReader;

public class SkillSequence extends ActionQueue {
    /**
     * Point beside the target that the attacker runs to, set by addOpeningAttack or inline in a
     * constructor. addAmbushSequence later reads it to compute the back-step. If no branch sets
     * it, it keeps its default of 0.
     */
    public int targetX;
    public int targetY;

    /**
     * Overload that takes explicit ActionData arguments for the opening strike. The attacker,
     * target and viewer ids must all be keys in roles: a missing id gives null, and the first
     * method call on that role throws NullPointerException.
     */
    public SkillSequence(Vector runnables, Hashtable roles, Vector actions, Vector attackActions, Vector effects, ShowState showState, ArchiveReader data, BattleHud font,
                         int attackerId, int targetId, int viewerId, byte skillId, byte effectId, int animSpeed, byte hitKind, int[] hitRoleIds, int[] hitTargetIds,
                         byte[] extraKinds, byte[] extraEffectIds, int[] extraDamages, byte directionA, byte directionB, int counter, boolean isCrit, ActionData[] actionArgs, short stateEffectId) {
        super(runnables);
        // Roles are keyed by the decimal string of their id, so 12 is looked up as "12".
        BattleRoleConnect attacker = (BattleRoleConnect) roles.get(String.valueOf(attackerId));
        BattleRoleConnect target = (BattleRoleConnect) roles.get(String.valueOf(targetId));
        BattleRoleConnect viewer = (BattleRoleConnect) roles.get(String.valueOf(viewerId));
        // Records the three participant ids in the inherited ids list.
        TextUtil.addIntegerElement(attackerId, this.ids);
        TextUtil.addIntegerElement(targetId, this.ids);
        TextUtil.addIntegerElement(viewerId, this.ids);
        // The first queued step activates the attacker in showState, before any caption or
        // movement.
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect) attacker));
        // Kind 7 gets a text caption and a single effect on the attacker before the run. Kind 7 is
        // also one of the kinds that addOpeningAttack accepts, so the strike still follows.
        if (hitKind == 7) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, data, "凝神一击", this.runnables, effects, attacker));
            this.pendingEffects.addElement(new SingleEffectAction(this.pendingEffects, effects, attacker, data));
        }
        // The constructor's actions list is passed in the slot that addOpeningAttack names
        // runnables. This is a separate list from the inherited this.runnables, and both reach the
        // strike step.
        addOpeningAttack(actions, attackActions, effects, attacker, target, data, font, animSpeed, skillId, effectId, hitKind, actionArgs, stateEffectId);
        // After the opening strike, this queues a step that sets both roles back to the stand
        // values read here, at build time.
        this.pendingEffects.addElement(new ActSetEffect(this.pendingEffects, attacker, target, attacker.getStand(), target.getStand()));
        // directionA and directionB arrive in addAmbushSequence as its skillId and animationId.
        // attackActions arrives as its actions list and the constructor's actions list arrives as
        // its roleList.
        addAmbushSequence(attacker, attackActions, effects, roles, hitRoleIds, hitTargetIds, data, font, extraDamages, extraKinds, extraEffectIds, actions, showState, viewer, directionA, directionB, counter, isCrit);
    }

    /**
     * Appends the follow-up part of a sequence, in this order: one set of steps per extra hit, the
     * attacker's back-step and caption, the viewer's charge and strike, and a closing move. It
     * relies on targetX/targetY already being set. It also needs viewer and every looked-up role
     * to be non-null.
     */
    public final void addAmbushSequence(BattleRoleConnect attacker, Vector actions, Vector effects, Hashtable roles, int[] attackerIds, int[] targetIds, ArchiveReader data, BattleHud font,
                   int[] damages, byte[] targetKinds, byte[] effectIds, Vector roleList, ShowState showState, BattleRoleConnect viewer, byte skillId, byte animationId, int counter,
                   boolean isCrit) {
        // attackerIds drives the loop, so targetIds, damages, targetKinds and effectIds must each
        // be at least as long, or an ArrayIndexOutOfBoundsException is thrown. Empty arrays add no
        // extra hits.
        for (int i = 0; i < attackerIds.length; i++) {
            BattleRoleConnect attackerRole = (BattleRoleConnect) roles.get(String.valueOf(attackerIds[i]));
            BattleRoleConnect targetRole = (BattleRoleConnect) roles.get(String.valueOf(targetIds[i]));
            int damage = damages[i];
            byte targetKind = targetKinds[i];
            byte effectId = effectIds[i];
            // Each extra hit starts with an effect step on the hitting role, whatever its weapon.
            this.pendingEffects.addElement(new RoleEffectStep(this.pendingEffects, effects, attackerRole, data));
            // Weapon codes pick the strike step class: 0, 1, 2 or 3, and 7 through 9. Any other
            // code queues no strike, but the surrounding effect and stand steps are still added.
            switch (attackerRole.getWeapon()) {
            case (byte) 0:
                // Extra hits always pass false and an empty ActionData array. Only the per-hit
                // kind, effect id and damage vary.
                this.pendingEffects.addElement(new RoleSkillEffect(this.pendingEffects, roleList, actions, effects, this.runnables, attackerRole, targetRole, data, font, targetKind, effectId, damage, false, (byte) 43, new ActionData[0]));
                break;
            case (byte) 1:
                this.pendingEffects.addElement(new SkillAnimation(this.pendingEffects, roleList, actions, effects, this.runnables, attackerRole, targetRole, data, font, targetKind, effectId, damage, false, (byte) 43, new ActionData[0]));
                break;
            case (byte) 2:
            case (byte) 3:
                this.pendingEffects.addElement(new RoleAttackAction(this.pendingEffects, roleList, actions, effects, this.runnables, attackerRole, targetRole, data, font, targetKind, effectId, damage, false, (byte) 43, new ActionData[0]));
                break;
            case (byte) 7:
            case (byte) 8:
            case (byte) 9:
                this.pendingEffects.addElement(new SkillEffect2(this.pendingEffects, roleList, actions, effects, this.runnables, attackerRole, targetRole, data, font, targetKind, effectId, damage, false, (byte) 43, new ActionData[0]));
                break;
            }
            // Each hit ends by resetting both roles' stand values, read when the sequence is
            // built.
            this.pendingEffects.addElement(new ActSetEffect(this.pendingEffects, attackerRole, targetRole, attackerRole.getStand(), targetRole.getStand()));
        }
        // Step back 40 units from the target point along the attacker's direction
        int angle = Trig.angleBetween(attacker.getX(), attacker.getY(), this.targetX, this.targetY);
        // angle runs from the attacker's current position to the stored target point. Subtracting
        // the scaled cosine and sine moves the point back toward the attacker's side.
        int backX = this.targetX - Trig.cosScaled(angle, 40);
        int backY = this.targetY - Trig.sinScaled(angle, 40);
        // The attacker moves to the back-step point computed above, with argument 8 where the runs
        // use 12.
        this.pendingEffects.addElement(new DirectedEffectStep(this.pendingEffects, actions, this.runnables, attacker, data, 8, backX, backY));
        // Shows a text caption sprite on the effects list once all extra hits are queued.
        this.pendingEffects.addElement(new SpawnSpriteAction(this.pendingEffects, data, "伏击", this.runnables, effects));
        // Queued before the viewer acts. RoleAddStep, near the end, uses the same list and role.
        this.pendingEffects.addElement(new RemoveRoleAction(this.pendingEffects, roleList, attacker));
        // Focus passes to the viewer, which becomes the acting role for the rest of the method.
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect) viewer));
        this.pendingEffects.addElement(new SingleEffectAction(this.pendingEffects, effects, viewer, data));
        // The viewer's weapon code chooses both the charge offsets and the strike class, using the
        // same grouping as the extra-hit loop.
        switch (viewer.getWeapon()) {
        case (byte) 0:
            // moveX and moveY are declared in case 0, but they share the switch block's scope, so
            // the later cases reuse them. Every branch assigns both before use.
            int moveX;
            int moveY;
            // Site direction 0 uses negative X offsets. Direction 1 uses the attacker's width plus
            // a margin. Any other direction, or an animationId outside 0 to 5, queues no charge,
            // but the strike below is still added.
            if (viewer.getSiteDirect() == 0) {
                if (animationId == 0 || animationId == 1) {
                    moveX = -30;
                    // Y offsets are half the attacker's height minus a constant. For example, a
                    // height of 60 gives 30 - 37 = -7.
                    moveY = (attacker.getHeight() >> 1) - 37;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                } else if (animationId == 2 || animationId == 3) {
                    // Animation ids 2 and 3 use a wider gap. With height 60 this gives moveX -40
                    // and moveY 30 - 47 = -17.
                    moveX = -40;
                    moveY = (attacker.getHeight() >> 1) - 47;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                } else if (animationId == 4 || animationId == 5) {
                    moveX = -30;
                    moveY = (attacker.getHeight() >> 1) - 37;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                }
            } else if (viewer.getSiteDirect() == 1) {
                if (animationId == 0 || animationId == 1) {
                    // Direction 1 places the charge past the attacker's width. For example, width
                    // 40 gives moveX 56, and height 60 gives moveY 26.
                    moveX = attacker.getWidth() + 16;
                    moveY = (attacker.getHeight() >> 1) - 4;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                } else if (animationId == 2 || animationId == 3) {
                    moveX = attacker.getWidth() + 36;
                    moveY = (attacker.getHeight() >> 1) + 6;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                } else if (animationId == 4 || animationId == 5) {
                    moveX = attacker.getWidth() + 16;
                    moveY = (attacker.getHeight() >> 1) - 4;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                }
            }
            // The viewer strikes the attacker, using the incoming directionA/directionB as skill
            // and animation ids, counter in the damage slot, and the critical flag.
            this.pendingEffects.addElement(new RoleSkillEffect(this.pendingEffects, roleList, actions, effects, this.runnables, viewer, attacker, data, font, skillId, animationId, counter, isCrit, (byte) 43, new ActionData[0]));
            break;
        // Weapon 1 offsets: direction 0 uses Y constants 42 and 52 and X gaps -30 and -48.
        // Direction 1 matches weapon 0.
        case (byte) 1:
            if (viewer.getSiteDirect() == 0) {
                if (animationId == 0 || animationId == 1) {
                    moveX = -30;
                    moveY = (attacker.getHeight() >> 1) - 42;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                } else if (animationId == 2 || animationId == 3) {
                    // For example, height 60 with animation 2 gives moveX -48 and moveY 30 - 52 =
                    // -22.
                    moveX = -48;
                    moveY = (attacker.getHeight() >> 1) - 52;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                } else if (animationId == 4 || animationId == 5) {
                    moveX = -30;
                    moveY = (attacker.getHeight() >> 1) - 42;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                }
            } else if (viewer.getSiteDirect() == 1) {
                if (animationId == 0 || animationId == 1) {
                    moveX = attacker.getWidth() + 16;
                    moveY = (attacker.getHeight() >> 1) - 4;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                } else if (animationId == 2 || animationId == 3) {
                    moveX = attacker.getWidth() + 36;
                    moveY = (attacker.getHeight() >> 1) + 6;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                } else if (animationId == 4 || animationId == 5) {
                    moveX = attacker.getWidth() + 16;
                    moveY = (attacker.getHeight() >> 1) - 4;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                }
            }
            // Weapon 1's strike step class is also used for weapon 1 in the extra-hit loop.
            this.pendingEffects.addElement(new SkillAnimation(this.pendingEffects, roleList, actions, effects, this.runnables, viewer, attacker, data, font, skillId, animationId, counter, isCrit, (byte) 43, new ActionData[0]));
            break;
        // Weapons 2 and 3 use Y constant 32 or 42 for direction 0. For animations 2 and 3 in
        // direction 1, the width margin is 26 instead of 36.
        case (byte) 2:
        case (byte) 3:
            if (viewer.getSiteDirect() == 0) {
                if (animationId == 0 || animationId == 1) {
                    moveX = -30;
                    moveY = (attacker.getHeight() >> 1) - 32;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                } else if (animationId == 2 || animationId == 3) {
                    moveX = -40;
                    moveY = (attacker.getHeight() >> 1) - 42;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                } else if (animationId == 4 || animationId == 5) {
                    moveX = -30;
                    moveY = (attacker.getHeight() >> 1) - 32;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                }
            } else if (viewer.getSiteDirect() == 1) {
                if (animationId == 0 || animationId == 1) {
                    moveX = attacker.getWidth() + 16;
                    moveY = (attacker.getHeight() >> 1) - 4;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                } else if (animationId == 2 || animationId == 3) {
                    // For example, width 40 and height 60 give moveX 66 and moveY 36.
                    moveX = attacker.getWidth() + 26;
                    moveY = (attacker.getHeight() >> 1) + 6;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                } else if (animationId == 4 || animationId == 5) {
                    moveX = attacker.getWidth() + 16;
                    moveY = (attacker.getHeight() >> 1) - 4;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                }
            }
            // The strike class here matches weapons 2 and 3 in both the loop and addOpeningAttack.
            this.pendingEffects.addElement(new RoleAttackAction(this.pendingEffects, roleList, actions, effects, this.runnables, viewer, attacker, data, font, skillId, animationId, counter, isCrit, (byte) 43, new ActionData[0]));
            break;
        // Weapons 7 to 9 use the same direction 0 offsets as weapons 2 and 3. For animations 2 and
        // 3 in direction 1, they use margin 21 and no Y adjustment.
        case (byte) 7:
        case (byte) 8:
        case (byte) 9:
            if (viewer.getSiteDirect() == 0) {
                if (animationId == 0 || animationId == 1) {
                    moveX = -30;
                    moveY = (attacker.getHeight() >> 1) - 32;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                } else if (animationId == 2 || animationId == 3) {
                    moveX = -40;
                    moveY = (attacker.getHeight() >> 1) - 42;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                } else if (animationId == 4 || animationId == 5) {
                    moveX = -30;
                    moveY = (attacker.getHeight() >> 1) - 32;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                }
            } else if (viewer.getSiteDirect() == 1) {
                if (animationId == 0 || animationId == 1) {
                    moveX = attacker.getWidth() + 16;
                    moveY = (attacker.getHeight() >> 1) - 4;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                } else if (animationId == 2 || animationId == 3) {
                    // For example, width 40 and height 60 give moveX 61 and moveY 30.
                    moveX = attacker.getWidth() + 21;
                    moveY = attacker.getHeight() >> 1;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                } else if (animationId == 4 || animationId == 5) {
                    moveX = attacker.getWidth() + 16;
                    moveY = (attacker.getHeight() >> 1) - 4;
                    this.pendingEffects.addElement(new ChargeRunAction(this.pendingEffects, actions, this.runnables, viewer, attacker, data, 12, moveX, moveY));
                }
            }
            // The strike class shared by weapon codes 7, 8 and 9.
            this.pendingEffects.addElement(new SkillEffect2(this.pendingEffects, roleList, actions, effects, this.runnables, viewer, attacker, data, font, skillId, animationId, counter, isCrit, (byte) 43, new ActionData[0]));
            break;
        }
        // Pairs with the RemoveRoleAction queued earlier, on the same roleList and attacker.
        this.pendingEffects.addElement(new RoleAddStep(this.pendingEffects, roleList, attacker));
        // The closing step depends on the critical flag. A non-critical strike moves both roles. A
        // critical strike with animation 3 moves only the attacker.
        if (!isCrit) {
            this.pendingEffects.addElement(new DoubleAction(this.pendingEffects, actions, this.runnables, attacker, viewer, data, 12));
        } else if (animationId == 3) {
            // When isCrit is true and animationId is 3, only the attacker moves, and no focus
            // change is queued.
            this.pendingEffects.addElement(new MoveAction(this.pendingEffects, actions, this.runnables, attacker, data, 12));
        } else {
            // For other critical strikes, the viewer moves and the view then centers on the
            // attacker, with argument 5.
            this.pendingEffects.addElement(new MoveAction(this.pendingEffects, actions, this.runnables, viewer, data, 12));
            this.pendingEffects.addElement(new CenterFocusAction(this.pendingEffects, showState, (ShowConnect) attacker, 5));
        }
    }

    /**
     * Queues the attacker's run and first strike. It sets targetX/targetY only in the branches
     * that add steps. Site directions other than 0 and 1, kind codes outside the listed set, or
     * unknown weapon codes add nothing and leave the target point unchanged.
     */
    public final void addOpeningAttack(Vector runnables, Vector attackActions, Vector effects, BattleRoleConnect attacker, BattleRoleConnect target, ArchiveReader data, BattleHud font, int animSpeed, byte skillId, byte effectId, byte hitKind,
                   ActionData[] actionArgs, short stateEffectId) {
        // Direction 0 stands 30 to the target's left. Direction 1 uses TextUtil.widthOffset with a
        // margin of 16 and a Y constant of 4.
        if (attacker.getSiteDirect() == 0) {
            // Kinds 17, 31, 7, 9, 47 and 49 share the weapon switch. Kind 33 is handled separately
            // with a single hit-effect step.
            if (hitKind == 17 || hitKind == 31 || hitKind == 7 || hitKind == 9 || hitKind == 47 || hitKind == 49) {
                switch (attacker.getWeapon()) {
                case (byte) 0:
                    this.targetX = target.getX() - 30;
                    // For example, a target at (100, 50) with height 40 gives targetX 70 and
                    // targetY 50 + 20 - 37 = 33.
                    this.targetY = target.getY() + (target.getHeight() >> 1) - 37;
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, attackActions, this.runnables, attacker, data, 12, this.targetX, this.targetY));
                    this.pendingEffects.addElement(new RoleSkillEffect(this.pendingEffects, runnables, attackActions, effects, this.runnables, attacker, target, data, font, skillId, effectId, animSpeed, false, (byte) 43, actionArgs, stateEffectId));
                    break;
                case (byte) 1:
                    this.targetX = target.getX() - 30;
                    // Weapon 1 lifts the stand point 5 more than weapon 0. The same target gives
                    // targetY 28.
                    this.targetY = target.getY() + (target.getHeight() >> 1) - 42;
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, attackActions, this.runnables, attacker, data, 12, this.targetX, this.targetY));
                    this.pendingEffects.addElement(new SkillAnimation(this.pendingEffects, runnables, attackActions, effects, this.runnables, attacker, target, data, font, skillId, effectId, animSpeed, false, (byte) 43, actionArgs, stateEffectId));
                    break;
                case (byte) 2:
                case (byte) 3:
                    this.targetX = target.getX() - 30;
                    // Weapons 2 and 3 use constant 32, so the example target gives targetY 38.
                    // Weapons 7 to 9 use the same formula.
                    this.targetY = target.getY() + (target.getHeight() >> 1) - 32;
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, attackActions, this.runnables, attacker, data, 12, this.targetX, this.targetY));
                    this.pendingEffects.addElement(new RoleAttackAction(this.pendingEffects, runnables, attackActions, effects, this.runnables, attacker, target, data, font, skillId, effectId, animSpeed, false, (byte) 43, actionArgs, stateEffectId));
                    break;
                case (byte) 7:
                case (byte) 8:
                case (byte) 9:
                    this.targetX = target.getX() - 30;
                    this.targetY = target.getY() + (target.getHeight() >> 1) - 32;
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, attackActions, this.runnables, attacker, data, 12, this.targetX, this.targetY));
                    this.pendingEffects.addElement(new SkillEffect2(this.pendingEffects, runnables, attackActions, effects, this.runnables, attacker, target, data, font, skillId, effectId, animSpeed, false, (byte) 43, actionArgs, stateEffectId));
                    break;
                }
            } else if (hitKind == 33) {
                // Kind 33 ignores the weapon code and uses the same point as weapons 2 and 3.
                this.targetX = target.getX() - 30;
                this.targetY = target.getY() + (target.getHeight() >> 1) - 32;
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, attackActions, this.runnables, attacker, data, 12, this.targetX, this.targetY));
                // This step receives stateEffectId but not actionArgs, in both site directions.
                this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, runnables, attackActions, effects, this.runnables, attacker, target, data, font, skillId, effectId, animSpeed, false, (byte) 43, stateEffectId));
            }
        } else if (attacker.getSiteDirect() == 1) {
            // Same kind gate as direction 0. In this direction the Y offset is -4 for every
            // weapon.
            if (hitKind == 17 || hitKind == 31 || hitKind == 7 || hitKind == 9 || hitKind == 47 || hitKind == 49) {
                switch (attacker.getWeapon()) {
                case (byte) 0:
                    // The X position comes from TextUtil.widthOffset with a margin of 16 rather
                    // than a fixed subtraction.
                    this.targetX = TextUtil.widthOffset(target, target.getX(), 16);
                    this.targetY = target.getY() + (target.getHeight() >> 1) - 4;
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, attackActions, this.runnables, attacker, data, 12, this.targetX, this.targetY));
                    // In direction 1 the strike steps are built without stateEffectId. Only
                    // direction 0 and kind 33 pass it on.
                    this.pendingEffects.addElement(new RoleSkillEffect(this.pendingEffects, runnables, attackActions, effects, this.runnables, attacker, target, data, font, skillId, effectId, animSpeed, false, (byte) 43, actionArgs));
                    break;
                case (byte) 1:
                    this.targetX = TextUtil.widthOffset(target, target.getX(), 16);
                    this.targetY = target.getY() + (target.getHeight() >> 1) - 4;
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, attackActions, this.runnables, attacker, data, 12, this.targetX, this.targetY));
                    this.pendingEffects.addElement(new SkillAnimation(this.pendingEffects, runnables, attackActions, effects, this.runnables, attacker, target, data, font, skillId, effectId, animSpeed, false, (byte) 43, actionArgs));
                    break;
                case (byte) 2:
                case (byte) 3:
                    this.targetX = TextUtil.widthOffset(target, target.getX(), 16);
                    this.targetY = target.getY() + (target.getHeight() >> 1) - 4;
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, attackActions, this.runnables, attacker, data, 12, this.targetX, this.targetY));
                    this.pendingEffects.addElement(new RoleAttackAction(this.pendingEffects, runnables, attackActions, effects, this.runnables, attacker, target, data, font, skillId, effectId, animSpeed, false, (byte) 43, actionArgs));
                    break;
                case (byte) 7:
                case (byte) 8:
                case (byte) 9:
                    this.targetX = TextUtil.widthOffset(target, target.getX(), 16);
                    this.targetY = target.getY() + (target.getHeight() >> 1) - 4;
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, attackActions, this.runnables, attacker, data, 12, this.targetX, this.targetY));
                    this.pendingEffects.addElement(new SkillEffect2(this.pendingEffects, runnables, attackActions, effects, this.runnables, attacker, target, data, font, skillId, effectId, animSpeed, false, (byte) 43, actionArgs));
                    break;
                }
            } else if (hitKind == 33) {
                this.targetX = TextUtil.widthOffset(target, target.getX(), 16);
                this.targetY = target.getY() + (target.getHeight() >> 1) - 4;
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, attackActions, this.runnables, attacker, data, 12, this.targetX, this.targetY));
                // Kind 33 in direction 1 still passes stateEffectId, unlike the weapon branches
                // above.
                this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, runnables, attackActions, effects, this.runnables, attacker, target, data, font, skillId, effectId, animSpeed, false, (byte) 43, stateEffectId));
            }
        }
    }

    @Override
    public int getKind() {
        // Every overload reports the same fixed kind code.
        return 35;
    }

    /**
     * Overload whose opening uses a caption, a site effect and one multi-target skill step driven
     * by the hitKinds array and speedArgs. It has no kind gate and no weapon switch.
     */
    public SkillSequence(Vector runnables, Hashtable roles, Vector actions, Vector attackActions, Vector effects, ShowState showState, ArchiveReader data, BattleHud font,
                         int attackerId, int targetId, int viewerId, byte[] hitKinds, byte effectId, int[] targetIds, int[] hitRoleIds, int[] damages, byte[] extraKinds, byte[] extraEffects, int[] extraDamages,
                         byte directionA, byte directionB, int counter, boolean isCrit, short[] speedArgs) {
        super(runnables);
        BattleRoleConnect attacker = (BattleRoleConnect) roles.get(String.valueOf(attackerId));
        BattleRoleConnect target = (BattleRoleConnect) roles.get(String.valueOf(targetId));
        BattleRoleConnect viewer = (BattleRoleConnect) roles.get(String.valueOf(viewerId));
        TextUtil.addIntegerElement(attackerId, this.ids);
        TextUtil.addIntegerElement(targetId, this.ids);
        TextUtil.addIntegerElement(viewerId, this.ids);
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect) attacker));
        // Unlike the other overloads, the caption is queued unconditionally here.
        this.pendingEffects.addElement(new TextEffect(this.pendingEffects, data, "剑刃之舞", this.runnables, effects, attacker));
        this.pendingEffects.addElement(new SiteEffectAction(this.pendingEffects, attackActions, effects, attacker, data));
        // Direction 0 uses Y constant 42. Direction 1 uses a width margin of 22. For any other
        // direction the point stays unset, but the run below is still queued toward it.
        if (attacker.getSiteDirect() == 0) {
            this.targetX = target.getX() - 30;
            this.targetY = target.getY() + (target.getHeight() >> 1) - 42;
        } else if (attacker.getSiteDirect() == 1) {
            this.targetX = TextUtil.widthOffset(target, target.getX(), 22);
            this.targetY = target.getY() + (target.getHeight() >> 1) - 4;
        }
        this.pendingEffects.addElement(new RunAction(this.pendingEffects, attackActions, this.runnables, attacker, data, 12, this.targetX, this.targetY));
        // targetIds lists the roles this one step hits. hitKinds supplies one kind code per hit.
        this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, actions, attackActions, effects, this.runnables, attacker, target, data, font, hitKinds, effectId, targetIds, false, speedArgs));
        // Queues a stand change of 20 on the attacker alone, read from its stand at build time,
        // instead of the two-role reset the other overloads use.
        this.pendingEffects.addElement(new ActAddEffect(this.pendingEffects, attacker, attacker.getStand(), 20));
        // Here hitRoleIds drive the extra-hit loop. The array named damages supplies the loop's
        // target ids, and extraDamages supplies each hit's damage.
        addAmbushSequence(attacker, attackActions, effects, roles, hitRoleIds, damages, data, font, extraDamages, extraKinds, extraEffects, actions, showState, viewer, directionA, directionB, counter, isCrit);
    }

    /**
     * Overload that opens with a frame step and a player-style skill step over targetIds, passing
     * stateEffectId.
     */
    public SkillSequence(Vector runnables, Hashtable roles, Vector actions, Vector attackActions, Vector effects, ShowState showState, ArchiveReader data, BattleHud font,
                         int attackerId, int targetId, int viewerId, byte skillId, byte effectId, int[] targetIds, int[] hitRoleIds, int[] damages, byte[] extraKinds, byte[] extraEffects,
                         int[] extraDamages, byte directionA, byte directionB, int counter, boolean isCrit, short stateEffectId) {
        super(runnables);
        BattleRoleConnect attacker = (BattleRoleConnect) roles.get(String.valueOf(attackerId));
        BattleRoleConnect target = (BattleRoleConnect) roles.get(String.valueOf(targetId));
        BattleRoleConnect viewer = (BattleRoleConnect) roles.get(String.valueOf(viewerId));
        TextUtil.addIntegerElement(attackerId, this.ids);
        TextUtil.addIntegerElement(targetId, this.ids);
        TextUtil.addIntegerElement(viewerId, this.ids);
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect) attacker));
        // A frame step on attackActions for the attacker, queued before it runs.
        this.pendingEffects.addElement(new battle.action2.MercenaryFrame(this.pendingEffects, attackActions, attacker, data));
        // The run and skill steps are queued only for site directions 0 and 1. Other directions
        // skip straight to the stand change and the follow-up.
        if (attacker.getSiteDirect() == 0) {
            this.targetX = target.getX() - 30;
            this.targetY = target.getY() + (target.getHeight() >> 1) - 42;
            this.pendingEffects.addElement(new RunAction(this.pendingEffects, attackActions, this.runnables, attacker, data, 12, this.targetX, this.targetY));
            // Both direction branches build the same skill step. Only the run target point
            // differs.
            this.pendingEffects.addElement(new SkillEffectPlayer(this.pendingEffects, actions, attackActions, effects, this.runnables, attacker, target, data, font, skillId, effectId, targetIds, false, (byte) 43, stateEffectId));
        } else if (attacker.getSiteDirect() == 1) {
            this.targetX = TextUtil.widthOffset(target, target.getX(), 16);
            this.targetY = target.getY() + (target.getHeight() >> 1) - 4;
            this.pendingEffects.addElement(new RunAction(this.pendingEffects, attackActions, this.runnables, attacker, data, 12, this.targetX, this.targetY));
            this.pendingEffects.addElement(new SkillEffectPlayer(this.pendingEffects, actions, attackActions, effects, this.runnables, attacker, target, data, font, skillId, effectId, targetIds, false, (byte) 43, stateEffectId));
        }
        // The same single-role stand change of 20 as the caption overload.
        this.pendingEffects.addElement(new ActAddEffect(this.pendingEffects, attacker, attacker.getStand(), 20));
        // The same argument mapping as the caption overload: damages feed the loop's target ids,
        // and extraDamages feed the per-hit damage.
        addAmbushSequence(attacker, attackActions, effects, roles, hitRoleIds, damages, data, font, extraDamages, extraKinds, extraEffects, actions, showState, viewer, directionA, directionB, counter, isCrit);
    }

    /**
     * Same flow as the first overload, but without caller-supplied ActionData.
     */
    public SkillSequence(Vector runnables, Hashtable roles, Vector actions, Vector attackActions, Vector effects, ShowState showState, ArchiveReader data, BattleHud font,
                         int attackerId, int targetId, int viewerId, byte skillId, byte effectId, int animSpeed, byte hitKind, int[] hitRoleIds, int[] hitTargetIds,
                         byte[] extraKinds, byte[] extraEffectIds, int[] extraDamages, byte directionA, byte directionB, int counter, boolean isCrit, short stateEffectId) {
        super(runnables);
        BattleRoleConnect attacker = (BattleRoleConnect) roles.get(String.valueOf(attackerId));
        BattleRoleConnect target = (BattleRoleConnect) roles.get(String.valueOf(targetId));
        BattleRoleConnect viewer = (BattleRoleConnect) roles.get(String.valueOf(viewerId));
        TextUtil.addIntegerElement(attackerId, this.ids);
        TextUtil.addIntegerElement(targetId, this.ids);
        TextUtil.addIntegerElement(viewerId, this.ids);
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect) attacker));
        // Same kind-7 caption and effect as the first overload.
        if (hitKind == 7) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, data, "凝神一击", this.runnables, effects, attacker));
            this.pendingEffects.addElement(new SingleEffectAction(this.pendingEffects, effects, attacker, data));
        }
        // Passes an empty ActionData array, so the opening strike gets no extra arguments.
        addOpeningAttack(actions, attackActions, effects, attacker, target, data, font, animSpeed, skillId, effectId, hitKind, new ActionData[0], stateEffectId);
        this.pendingEffects.addElement(new ActSetEffect(this.pendingEffects, attacker, target, attacker.getStand(), target.getStand()));
        // Argument order matches the first overload: hitRoleIds and hitTargetIds drive the loop,
        // and directionA/directionB become the viewer's skill and animation ids.
        addAmbushSequence(attacker, attackActions, effects, roles, hitRoleIds, hitTargetIds, data, font, extraDamages, extraKinds, extraEffectIds, actions, showState, viewer, directionA, directionB, counter, isCrit);
    }
}
