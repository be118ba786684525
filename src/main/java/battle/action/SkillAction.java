/*
 * Builds the queued step sequence for one melee skill turn: activate the subject, optionally show
 * a label, run to the target, strike, reset stances, play any follow-up hits, then run back. There
 * are three constructors for three skill forms. Each looks roles up in roleTable by the id's
 * string form, records the subject and then the target in ids, and appends steps to the inherited
 * pendingEffects vector in playing order, passing that vector to every step. The subject's site
 * direction (0 or 1) picks the run-to point, and its weapon picks the strike class.
 * addSubjectEffect appends one follow-up hit for each entry of the parallel subjectObjectId and
 * subjectTargetId arrays.
 */
package battle.action;

import app3.BattleHud;
import app3.ShowState;
import app.battle.effect2.ActionData;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

import battle.action2.ActAddEffect;
import battle.action2.ActSetEffect;
import battle.action2.ActivateAction;
import battle.action2.HitEffectAction;
import battle.action2.MoveAction;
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
import battle.action2.SmokeAction2;
import battle.action2.TextEffect;
import app.util.TextUtil;
import app.ui2.ArchiveReader;

public class SkillAction extends ActionQueue {
    /**
     * This is the general form, and subjectEffectType picks the path. Types 7, 9, 17, 31, 47 and
     * 49 strike through the weapon switch; type 33 adds its own label and a HitEffectAction that
     * takes delay. Any other type queues no run or strike, but the stance reset, follow-ups and
     * run-back below are still queued.
     */
    public SkillAction(Vector pending, Hashtable roleTable, Vector roleList,
                       Vector spriteList, Vector actionList, ShowState showState,
                       ArchiveReader archive, BattleHud hud, int targetDamage,
                       int subjectId, int targetId, byte hitType, byte targetHitType,
                       byte subjectEffectType, boolean targetIsDead, int[] objectDamage,
                       int[] subjectObjectId, int[] subjectTargetId, byte[] subjectEffectTypeList,
                       byte[] objectHitType, boolean[] objectIsDeadList, ActionData[] subjectActions,
                       short delay) {
        super(pending);
        // Keys are decimal strings, so id 1203 is looked up as "1203". Both ids must be present,
        // because subject and object are dereferenced below.
        BattleRoleConnect subject = (BattleRoleConnect) roleTable.get(String.valueOf(subjectId));
        BattleRoleConnect object = (BattleRoleConnect) roleTable.get(String.valueOf(targetId));
        TextUtil.addIntegerElement(subjectId, this.ids);
        TextUtil.addIntegerElement(targetId, this.ids);
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, subject));
        // Type 7 also falls into the weapon strike below, so it queues, in order: activation,
        // label, SingleEffectAction, run, strike.
        if (subjectEffectType == 7) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "凝神一击", this.runnables, actionList, subject));
            this.pendingEffects.addElement(new SingleEffectAction(this.pendingEffects, actionList, subject, archive));
        }
        // A site direction other than 0 or 1 queues no run and no strike.
        if (subject.getSiteDirect() == 0) {
            if (subjectEffectType == 31 || subjectEffectType == 17 || subjectEffectType == 7 || subjectEffectType == 9 || subjectEffectType == 47 || subjectEffectType == 49) {
                // the weapon type selects the attack animation
                byte subjectWeapon = subject.getWeapon();
                switch (subjectWeapon) {
                    case 0:
                        // The run target is 30 units left of the object's x, at its mid-height
                        // minus a lift that depends on the weapon. For an object at (200,100) with
                        // height 60, weapon 0 aims at (170,93), weapon 1 at (170,88), and weapons
                        // 2, 3 and 7–9 at (170,98).
                        this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, subject, archive, 12, object.getX() - 30, (object.getY() + (object.getHeight() >> 1)) - 37));
                        this.pendingEffects.addElement(new RoleSkillEffect(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, targetDamage, false, (byte) 11, subjectActions));
                        break;
                    case 1:
                        this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, subject, archive, 12, object.getX() - 30, (object.getY() + (object.getHeight() >> 1)) - 42));
                        this.pendingEffects.addElement(new SkillAnimation(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, targetDamage, false, (byte) 11, subjectActions));
                        break;
                    case 2:
                    case 3:
                        this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, subject, archive, 12, object.getX() - 30, (object.getY() + (object.getHeight() >> 1)) - 32));
                        this.pendingEffects.addElement(new RoleAttackAction(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, targetDamage, false, (byte) 11, subjectActions));
                        break;
                    case 7:
                    case 8:
                    case 9:
                        this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, subject, archive, 12, object.getX() - 30, (object.getY() + (object.getHeight() >> 1)) - 32));
                        this.pendingEffects.addElement(new SkillEffect2(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, targetDamage, false, (byte) 11, subjectActions));
                        break;
                    // Weapons outside 0–3 and 7–9 get neither a run nor a strike, but the steps
                    // after the switch are still queued.
                    default:
                        break;
                }
            } else if (subjectEffectType == 33) {
                // Type 33 uses the same run target as weapons 2, 3 and 7–9 and passes delay, not
                // subjectActions, to its strike.
                this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "力斩", this.runnables, actionList, subject));
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, subject, archive, 12, object.getX() - 30, (object.getY() + (object.getHeight() >> 1)) - 32));
                this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, targetDamage, false, (byte) 11, delay));
            }
        } else if (subject.getSiteDirect() == 1) {
            if (subjectEffectType == 31 || subjectEffectType == 17 || subjectEffectType == 7 || subjectEffectType == 9 || subjectEffectType == 47 || subjectEffectType == 49) {
                byte subjectWeapon2 = subject.getWeapon();
                switch (subjectWeapon2) {
                    case 0:
                        // For direction 1, x comes from TextUtil.widthOffset with 16, and y is the
                        // object's mid-height minus 4 for every weapon; for the object above, y =
                        // 100 + 30 - 4 = 126.
                        this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, subject, archive, 12, TextUtil.widthOffset(object, object.getX(), 16), object.getY() + (object.getHeight() >> 1) - 4));
                        this.pendingEffects.addElement(new RoleSkillEffect(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, targetDamage, false, (byte) 11, subjectActions));
                        break;
                    case 1:
                        this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, subject, archive, 12, TextUtil.widthOffset(object, object.getX(), 16), object.getY() + (object.getHeight() >> 1) - 4));
                        // Only the direction-1, weapon-1 strike passes an extra (short) 0 to
                        // SkillAnimation.
                        this.pendingEffects.addElement(new SkillAnimation(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, targetDamage, false, (byte) 11, subjectActions, (short) 0));
                        break;
                    case 2:
                    case 3:
                        this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, subject, archive, 12, TextUtil.widthOffset(object, object.getX(), 16), object.getY() + (object.getHeight() >> 1) - 4));
                        this.pendingEffects.addElement(new RoleAttackAction(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, targetDamage, false, (byte) 11, subjectActions));
                        break;
                    case 7:
                    case 8:
                    case 9:
                        this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, subject, archive, 12, TextUtil.widthOffset(object, object.getX(), 16), object.getY() + (object.getHeight() >> 1) - 4));
                        this.pendingEffects.addElement(new SkillEffect2(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, targetDamage, false, (byte) 11, subjectActions));
                        break;
                    default:
                        break;
                }
            } else if (subjectEffectType == 33) {
                this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "力斩", this.runnables, actionList, subject));
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, subject, archive, 12, TextUtil.widthOffset(object, object.getX(), 16), object.getY() + (object.getHeight() >> 1) - 4));
                this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, targetDamage, false, (byte) 11, delay));
            }
        }
        // Both getStand() values are read here, when the action is constructed, and this step is
        // queued after the strike so both roles return to them.
        this.pendingEffects.addElement(new ActSetEffect(this.pendingEffects, subject, object, subject.getStand(), object.getStand()));
        // Each index i queues one follow-up in which subjectObjectId[i] hits subjectTargetId[i].
        // objectDamage, subjectEffectTypeList, objectHitType and objectIsDeadList must be at least
        // as long as subjectObjectId. Every follow-up gets the same scalar delay, and an empty
        // subjectObjectId skips the loop.
        for (int i = 0; i < subjectObjectId.length; i++) {
            BattleRoleConnect subject2 = (BattleRoleConnect) roleTable.get(String.valueOf(subjectObjectId[i]));
            BattleRoleConnect object2 = (BattleRoleConnect) roleTable.get(String.valueOf(subjectTargetId[i]));
            addSubjectEffect(roleList, spriteList, actionList, subject2, object2, archive, hud, objectDamage[i], subjectEffectTypeList[i], objectHitType[i], objectIsDeadList[i], subject, i, subjectObjectId.length, delay);
        }
        // When the main target died, no run-back or smoke step is queued.
        if (!targetIsDead) {
            this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, subject, archive, 12));
            // A smoke step is added after the run-back when the low 8 bits of getBody() fall
            // within 35..58 inclusive. For example, 40 qualifies, while 34 and 59 do not.
            if ((subject.getBody() & 255) >= 35 && (subject.getBody() & 255) <= 58) {
                this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, subject, archive, 12));
            }
        }
    }
    
    /**
     * In this form, hitType, targetDamage and delay are arrays handed whole to SkillEffect. Each
     * follow-up takes its own delay[i], so delay must be at least as long as subjectObjectId. The
     * label and site effect are always queued, with no subjectEffectType check.
     */
    public SkillAction(Vector pending, Hashtable roleTable, Vector roleList,
                       Vector spriteList, Vector actionList, ShowState showState,
                       ArchiveReader archive, BattleHud hud, int[] targetDamage,
                       int subjectId, int targetId, byte[] hitType,
                       byte targetHitType, boolean targetIsDead, int[] objectDamage,
                       int[] subjectObjectId, int[] subjectTargetId, byte[] subjectEffectTypeList,
                       byte[] objectHitType, boolean[] objectIsDeadList, short[] delay) {
        super(pending);
        BattleRoleConnect subject = (BattleRoleConnect) roleTable.get(String.valueOf(subjectId));
        BattleRoleConnect object = (BattleRoleConnect) roleTable.get(String.valueOf(targetId));
        TextUtil.addIntegerElement(subjectId, this.ids);
        TextUtil.addIntegerElement(targetId, this.ids);
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, subject));
        this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "剑刃之舞", this.runnables, actionList, subject));
        this.pendingEffects.addElement(new SiteEffectAction(this.pendingEffects, spriteList, actionList, subject, archive));
        // The direction-0 run target matches the weapon-1 rule above (lift 42). Direction 1 calls
        // widthOffset with 22 instead of 16.
        byte dir = subject.getSiteDirect();
        if (dir == 0) {
            this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, subject, archive, 12, object.getX() - 30, (object.getY() + (object.getHeight() >> 1)) - 42));
            this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, targetDamage, false, delay));
        } else if (dir == 1) {
            this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, subject, archive, 12, TextUtil.widthOffset(object, object.getX(), 22), object.getY() + (object.getHeight() >> 1) - 4));
            this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, targetDamage, false, delay));
        }
        // Unlike the general form, only the subject gets a stance step here: an ActAddEffect with
        // its stand value and 20.
        this.pendingEffects.addElement(new ActAddEffect(this.pendingEffects, subject, subject.getStand(), 20));
        for (int i = 0; i < subjectObjectId.length; i++) {
            BattleRoleConnect subject2 = (BattleRoleConnect) roleTable.get(String.valueOf(subjectObjectId[i]));
            BattleRoleConnect object2 = (BattleRoleConnect) roleTable.get(String.valueOf(subjectTargetId[i]));
            addSubjectEffect(roleList, spriteList, actionList, subject2, object2, archive, hud, objectDamage[i], subjectEffectTypeList[i], objectHitType[i], objectIsDeadList[i], subject, i, subjectObjectId.length, delay[i]);
        }
        if (!targetIsDead) {
            this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, subject, archive, 12));
            if ((subject.getBody() & 255) >= 35 && (subject.getBody() & 255) <= 58) {
                this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, subject, archive, 12));
            }
        }
    }
    
    /**
     * This form takes a scalar hitType and delay but an array of target damage, and strikes
     * through SkillEffectPlayer with the scalar delay. Its run targets match the general form's
     * weapon-1 values.
     */
    public SkillAction(Vector pending, Hashtable roleTable, Vector roleList,
                       Vector spriteList, Vector actionList, ShowState showState,
                       ArchiveReader archive, BattleHud hud, int[] targetDamage,
                       int subjectId, int targetId, byte hitType, byte targetHitType,
                       boolean targetIsDead, int[] objectDamage, int[] subjectObjectId,
                       int[] subjectTargetId, byte[] subjectEffectTypeList, byte[] objectHitType,
                       boolean[] objectIsDeadList, short delay) {
        super(pending);
        BattleRoleConnect subject = (BattleRoleConnect) roleTable.get(String.valueOf(subjectId));
        BattleRoleConnect object = (BattleRoleConnect) roleTable.get(String.valueOf(targetId));
        TextUtil.addIntegerElement(subjectId, this.ids);
        TextUtil.addIntegerElement(targetId, this.ids);
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, subject));
        this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "爆裂斩", this.runnables, actionList, subject));
        this.pendingEffects.addElement(new battle.action2.MercenaryFrame(this.pendingEffects, spriteList, subject, archive));
        byte dir = subject.getSiteDirect();
        if (dir == 0) {
            this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, subject, archive, 12, object.getX() - 30, (object.getY() + (object.getHeight() >> 1)) - 42));
            this.pendingEffects.addElement(new SkillEffectPlayer(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, targetDamage, false, (byte) 11, delay));
        } else if (dir == 1) {
            this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, subject, archive, 12, TextUtil.widthOffset(object, object.getX(), 16), object.getY() + (object.getHeight() >> 1) - 4));
            this.pendingEffects.addElement(new SkillEffectPlayer(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, targetDamage, false, (byte) 11, delay));
        }
        this.pendingEffects.addElement(new ActAddEffect(this.pendingEffects, subject, subject.getStand(), 20));
        for (int i = 0; i < subjectObjectId.length; i++) {
            BattleRoleConnect subject2 = (BattleRoleConnect) roleTable.get(String.valueOf(subjectObjectId[i]));
            BattleRoleConnect object2 = (BattleRoleConnect) roleTable.get(String.valueOf(subjectTargetId[i]));
            // Follow-ups in this form always get delay 0 rather than the constructor's delay.
            addSubjectEffect(roleList, spriteList, actionList, subject2, object2, archive, hud, objectDamage[i], subjectEffectTypeList[i], objectHitType[i], objectIsDeadList[i], subject, i, subjectObjectId.length, (short) 0);
        }
        if (!targetIsDead) {
            this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, subject, archive, 12));
            if ((subject.getBody() & 255) >= 35 && (subject.getBody() & 255) <= 58) {
                this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, subject, archive, 12));
            }
        }
    }
    
    @Override
    public int getKind() {
        return 12;
    }
    
    /**
     * Queues one follow-up hit from subject onto object. damage fills the damage slot and
     * targetHitType the slot the main hit gives targetHitType. Follow-ups pass an empty ActionData array and true as
     * the last argument.
     */
    public final void addSubjectEffect(Vector roleList, Vector spriteList, Vector actionList,
                                  BattleRoleConnect subject, BattleRoleConnect object, ArchiveReader archive,
                                  BattleHud hud, int damage, byte hitType, byte targetHitType,
                                  boolean targetIsDead, BattleRoleConnect finalSubject, int i, int allObjectSize, short delay) {
        // A RoleEffectStep comes before every follow-up strike, whatever the weapon.
        this.pendingEffects.addElement(new RoleEffectStep(this.pendingEffects, actionList, subject, archive));
        // This mirrors the main hit's weapon mapping. Weapons outside 0–3 and 7–9 queue only the
        // RoleEffectStep and the stance steps below.
        switch (subject.getWeapon()) {
            case 0:
                this.pendingEffects.addElement(new RoleSkillEffect(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, damage, targetIsDead, (byte) 11, new ActionData[0], delay, true));
                break;
            case 1:
                this.pendingEffects.addElement(new SkillAnimation(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, damage, targetIsDead, (byte) 11, new ActionData[0], delay, true));
                break;
            case 2:
            case 3:
                this.pendingEffects.addElement(new RoleAttackAction(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, damage, targetIsDead, (byte) 11, new ActionData[0], delay, true));
                break;
            case 7:
            case 8:
            case 9:
                this.pendingEffects.addElement(new SkillEffect2(this.pendingEffects, roleList, spriteList, actionList, this.runnables, subject, object, archive, hud, hitType, targetHitType, damage, targetIsDead, (byte) 11, new ActionData[0], delay, true));
                break;
        }
        // Every follow-up except the last resets both roles to stand. With allObjectSize 3, i = 0
        // and 1 take this branch and i = 2 falls through to the checks below.
        if (i < allObjectSize - 1) {
            this.pendingEffects.addElement(new ActSetEffect(this.pendingEffects, subject, object, subject.getStand(), object.getStand()));
        } else if (subject.hashCode() != finalSubject.hashCode()) {
            if (!targetIsDead) {
                this.pendingEffects.addElement(new ActSetEffect(this.pendingEffects, subject, object, subject.getStand(), object.getStand()));
            } else if (object.getType() == 0) {
                this.pendingEffects.addElement(new ActSetEffect(this.pendingEffects, subject, object, subject.getStand(), object.getReel()));
            } else if (object.getType() == 1) {
                this.pendingEffects.addElement(new ActSetEffect(this.pendingEffects, subject, object, subject.getStand(), object.getStand()));
            }
        }
    }
}
