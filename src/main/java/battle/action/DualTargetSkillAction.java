/*
 * Builds the queued steps of a skill turn in which the attacker runs to a target, strikes, and
 * usually returns. Each constructor looks up the roles in the roles table by id string, records
 * their ids, and appends steps to the inherited pendingEffects vector in a fixed order. That order
 * is an activation of the attacker, a caption and a site effect, then, chosen by the attacker's
 * getSiteDirect and attackMode, a run-in to a point near the target, a SkillEffect hit, and for
 * most cases a return move and sometimes smoke. The overload taking thirdRoleId can also add a
 * ShieldAction on a third role. The steps share pendingEffects itself, and most also get runnables
 * and the sprite and message vectors passed in.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.BattleHud;
import app3.ShowState;
import battle.action2.ActivateAction;
import battle.action2.MoveAction;
import battle.action2.RunAction;
import battle.action2.ShieldAction;
import battle.action2.SkillEffect;
import battle.action2.SiteEffectAction;
import battle.action2.SmokeAction2;
import battle.action2.TextEffect;

/**
 * All work happens in the two constructors. They build the same offset tables and the same step
 * order, and differ only in how a third role and the combo flag are handled.
 */
public class DualTargetSkillAction
        extends ActionQueue {
    /**
     * Roles are looked up by the decimal string of their id, so attackerId must be a key of roles. A
     * missing actor gives null, and the getSiteDirect call further down then throws
     * NullPointerException. thirdRoleId == 0 means there is no third role, and then combo reaches SkillEffect
     * as targetCombo.
     */
    public DualTargetSkillAction(Vector queue, Hashtable roles, Vector roleList, Vector spriteList, Vector messageList, ShowState showState, ArchiveReader archiveReader, BattleHud battleHud, int attackerId, int targetId, byte[] hitTypes, byte attackMode, int[] hitValues, boolean combo, short[] damages, int thirdRoleId) {
        super(queue);
        // Every branch of the offset table below assigns both variables, which is what lets the
        // compiler accept their later use. A new branch must set both.
        int offsetX;
        int offsetY;
        // The attacker is read at once in the offset table through getBody, so a missing attacker
        // id fails there with a NullPointerException.
        BattleRoleConnect battleRoleConnect = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
        BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
        // When thirdRoleId is 0 this looks up the key "0". Whatever comes back is never handed to
        // a step, because the ShieldAction that takes thirdRole is only queued when thirdRoleId !=
        // 0.
        BattleRoleConnect thirdRole = (BattleRoleConnect)roles.get(String.valueOf(thirdRoleId));
        boolean targetCombo;
        // ids receives the attacker first, then the target, then the third role if there is one,
        // so the order is set by the call order here.
        TextUtil.addIntegerElement(attackerId, this.ids);
        TextUtil.addIntegerElement(targetId, this.ids);
        // A third role forces the kind to 4 before the offset table is read. For it only the
        // 0/1/4/5 branches below are ever taken. targetCombo is cleared, so the first strike's
        // SkillEffect gets false. thirdRoleId joins ids only here.
        if (thirdRoleId != 0) {
            // This repeats the lookup above with the same key, so thirdRole keeps the same value.
            thirdRole = (BattleRoleConnect)roles.get(String.valueOf(thirdRoleId));
            TextUtil.addIntegerElement(thirdRoleId, this.ids);
            // The parameter itself is overwritten, so every later read of attackMode sees 4,
            // including the value passed to the first SkillEffect.
            attackMode = 4;
            targetCombo = false;
        } else {
            // Without a third role combo becomes targetCombo and is itself cleared. combo is read only by
            // ShieldAction, which this case never queues.
            targetCombo = combo;
            combo = false;
        }
        // The cast to ShowConnect throws ClassCastException if the looked-up role does not
        // implement it. A null role passes the cast unchanged.
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)battleRoleConnect));
        // The caption is the same literal in both constructors. It does not depend on attackMode
        // or on the third role.
        this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archiveReader, "\u5251\u5203\u4e4b\u821e", this.runnables, messageList, battleRoleConnect));
        // approach offsets by attack kind and body type
        if (attackMode == 0 || attackMode == 1
                || attackMode == 4 || attackMode == 5) {
            // offsetX is the x adjustment and offsetY the y adjustment fed into the run-in target for
            // direction 0. Each band of four body values shares one pair.
            if (battleRoleConnect.getBody() >= 35 && battleRoleConnect.getBody() <= 38) {
                // The bands are tested in this order: 35–46 first, then 7–26, then 27–30. Example:
                // attackMode 1 with body 37 falls in 35–38 and yields offsetX −12 and offsetY 6.
                offsetX = -12;
                offsetY = 6;
            } else if (battleRoleConnect.getBody() >= 39 && battleRoleConnect.getBody() <= 42) {
                offsetX = -16;
                offsetY = 5;
            } else if (battleRoleConnect.getBody() >= 43 && battleRoleConnect.getBody() <= 46) {
                offsetX = -16;
                offsetY = 6;
            } else if (battleRoleConnect.getBody() >= 7 && battleRoleConnect.getBody() <= 10) {
                offsetY = 8;
                offsetX = 3;
            } else if (battleRoleConnect.getBody() >= 11 && battleRoleConnect.getBody() <= 14) {
                offsetY = 15;
                offsetX = 5;
            } else if (battleRoleConnect.getBody() >= 15 && battleRoleConnect.getBody() <= 18) {
                offsetY = 6;
                offsetX = 5;
            } else if (battleRoleConnect.getBody() >= 19 && battleRoleConnect.getBody() <= 22) {
                offsetY = 15;
                offsetX = 6;
            } else if (battleRoleConnect.getBody() >= 23 && battleRoleConnect.getBody() <= 26) {
                offsetY = 22;
                offsetX = 7;
            } else if (battleRoleConnect.getBody() < 27 || battleRoleConnect.getBody() > 30) {
                if (battleRoleConnect.getBody() >= 31 && battleRoleConnect.getBody() <= 34) {
                }
                offsetX = 0;
                offsetY = 0;
            } else {
                offsetY = 5;
                offsetX = 5;
            }
        } else if (attackMode == 2) {
            // Kind 2 has its own table. Its only negative x values are in the 39–46 bands, and
            // 27–34 form a single band. Example: body 12 gives offsetX 18 and offsetY 25.
            if (battleRoleConnect.getBody() >= 35 && battleRoleConnect.getBody() <= 38) {
                offsetX = 5;
                offsetY = 15;
            } else if (battleRoleConnect.getBody() >= 39 && battleRoleConnect.getBody() <= 42) {
                offsetX = -5;
                offsetY = 10;
            } else if (battleRoleConnect.getBody() >= 43 && battleRoleConnect.getBody() <= 46) {
                offsetX = -2;
                offsetY = 7;
            } else if (battleRoleConnect.getBody() >= 7 && battleRoleConnect.getBody() <= 10) {
                offsetX = 16;
                offsetY = 18;
            } else if (battleRoleConnect.getBody() >= 11 && battleRoleConnect.getBody() <= 14) {
                offsetX = 18;
                offsetY = 25;
            } else if (battleRoleConnect.getBody() >= 15 && battleRoleConnect.getBody() <= 18) {
                offsetX = 15;
                offsetY = 10;
            } else if (battleRoleConnect.getBody() >= 19 && battleRoleConnect.getBody() <= 22) {
                offsetX = 19;
                offsetY = 18;
            } else if (battleRoleConnect.getBody() >= 23 && battleRoleConnect.getBody() <= 26) {
                offsetX = 16;
                offsetY = 25;
            } else if (battleRoleConnect.getBody() >= 27 && battleRoleConnect.getBody() <= 34) {
                offsetX = 19;
                offsetY = 13;
            } else {
                offsetX = 0;
                offsetY = 0;
            }
        } else if (attackMode == 3) {
            // Kind 3 differs from kind 2 in five bands. 35–38 gets y 18 instead of 15, 7–10 gets y
            // 11 instead of 18, and 11–14 gets y 18 instead of 25. 19–22 takes 23–26's 16/25
            // instead of 19/18, and 27–34 gets 13/13 instead of 19/13.
            if (battleRoleConnect.getBody() >= 35 && battleRoleConnect.getBody() <= 38) {
                offsetX = 5;
                offsetY = 18;
            } else if (battleRoleConnect.getBody() >= 39 && battleRoleConnect.getBody() <= 42) {
                offsetX = -5;
                offsetY = 10;
            } else if (battleRoleConnect.getBody() >= 43 && battleRoleConnect.getBody() <= 46) {
                offsetX = -2;
                offsetY = 7;
            } else if (battleRoleConnect.getBody() >= 7 && battleRoleConnect.getBody() <= 10) {
                offsetX = 16;
                offsetY = 11;
            } else if (battleRoleConnect.getBody() >= 11 && battleRoleConnect.getBody() <= 14) {
                offsetX = 18;
                offsetY = 18;
            } else if (battleRoleConnect.getBody() >= 15 && battleRoleConnect.getBody() <= 18) {
                offsetX = 15;
                offsetY = 10;
            } else if (battleRoleConnect.getBody() >= 19 && battleRoleConnect.getBody() <= 22 || battleRoleConnect.getBody() >= 23 && battleRoleConnect.getBody() <= 26) {
                offsetX = 16;
                offsetY = 25;
            } else if (battleRoleConnect.getBody() >= 27 && battleRoleConnect.getBody() <= 34) {
                offsetX = 13;
                offsetY = 13;
            } else {
                offsetX = 0;
                offsetY = 0;
            }
        } else {
            // Any other attackMode, such as 6, gets 0/0 here and matches no branch of the movement
            // code below. The turn then ends after the site effect.
            offsetX = 0;
            offsetY = 0;
        }
        // The site effect is queued for every kind and every direction, after the offsets are
        // chosen and before any movement, so it always follows the caption.
        this.pendingEffects.addElement(new SiteEffectAction(this.pendingEffects, spriteList, messageList, battleRoleConnect, archiveReader));
        // Only directions 0 and 1 queue movement. Any other value leaves just the three steps
        // above. Direction 1 ignores offsetX and offsetY and uses fixed distances.
        if (battleRoleConnect.getSiteDirect() == 0) {
            // Kinds 0, 1, 4 and 5 share one run-in formula. After a third role has forced the kind
            // to 4, this branch is the only one reachable in direction 0.
            if (attackMode == 0 || attackMode == 1 || attackMode == 4 || attackMode == 5) {
                // x comes from TextUtil.xPlusOffset with −30 and offsetX. y comes from
                // TextUtil.combineOffsets with the target's y, half its height (height >> 1, so 40
                // becomes 20), 42 and offsetY. The constant 12 here is the same value that every
                // RunAction, MoveAction and SmokeAction2 in this class receives.
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.xPlusOffset(target, -30, offsetX), TextUtil.combineOffsets(target.getY(), target.getHeight() >> 1, 42, offsetY)));
                // With a third role the first strike gets a fresh int[5] and null shorts. hitValues,
                // damages and combo are then applied only by the ShieldAction on the third role.
                if (thirdRoleId != 0) {
                    // The hit on the second role receives attackMode 4, since it was forced above,
                    // and targetCombo, which was set to false.
                    this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, roleList, spriteList, messageList, this.runnables, battleRoleConnect, target, archiveReader, battleHud, hitTypes, attackMode, new int[5], targetCombo, null));
                    // ShieldAction always gets mode byte 2, whatever attackMode was. It targets
                    // the third role with the attacker's hitTypes and the caller's hitValues and
                    // damages. It also gets the original combo, which the third-role branch left
                    // untouched.
                    this.pendingEffects.addElement(new ShieldAction(this.pendingEffects, roleList, spriteList, messageList, this.runnables, battleRoleConnect, thirdRole, archiveReader, battleHud, hitTypes, (byte)2, hitValues, combo, damages));
                } else {
                    // Without a third role the single hit carries the caller's hitValues and
                    // damages, together with the combo flag saved as targetCombo.
                    this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, roleList, spriteList, messageList, this.runnables, battleRoleConnect, target, archiveReader, battleHud, hitTypes, attackMode, hitValues, targetCombo, damages));
                }
                // The return move is queued for kinds 0–2 always, and for kind 3 only when targetCombo is
                // false.
                this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
                // Smoke is chosen from the low eight bits of the body, range 35–58, while the
                // offset table compares the unmasked value. So bodies 47–58 get smoke with 0/0
                // offsets, and a body of 296 masks to 40 and gets smoke even though the table gave
                // it 0/0.
                if ((battleRoleConnect.getBody() & 255) >= 35 && (battleRoleConnect.getBody() & 255) <= 58) {
                    // SmokeAction2 is appended after the return move, so it is always the last
                    // step in pendingEffects for this branch.
                    this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
                }
            } else if (attackMode == 2) {
                // Kind 2 approaches from −48 and uses TextUtil.sumOffsets with −52, instead of
                // combineOffsets with 42. Kind 3 below uses the identical formula, so the two
                // kinds differ only in their offset tables and the combo rule.
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.xPlusOffset(target, -48, offsetX), TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -52, offsetY)));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, roleList, spriteList, messageList, this.runnables, battleRoleConnect, target, archiveReader, battleHud, hitTypes, attackMode, hitValues, targetCombo, damages));
                // Kind 2 queues the return move and the smoke check whatever targetCombo holds,
                // unlike kind 3 below.
                this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
                if ((battleRoleConnect.getBody() & 255) >= 35 && (battleRoleConnect.getBody() & 255) <= 58) {
                    this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
                }
            } else if (attackMode == 3) {
                // Kinds 2 and 3 are reached only without a third role, so the SkillEffect that
                // follows always gets the caller's hitValues and damages.
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.xPlusOffset(target, -48, offsetX), TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -52, offsetY)));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, roleList, spriteList, messageList, this.runnables, battleRoleConnect, target, archiveReader, battleHud, hitTypes, attackMode, hitValues, targetCombo, damages));
                // When targetCombo is true the actor stays at the target, and neither the return move nor
                // the smoke is queued.
                if (!targetCombo) {
                    // The smoke check sits inside the return branch, so an attacker that stays at
                    // the target never gets smoke.
                    this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
                    if ((battleRoleConnect.getBody() & 255) >= 35 && (battleRoleConnect.getBody() & 255) <= 58) {
                        this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
                    }
                }
            }
        } else if (battleRoleConnect.getSiteDirect() == 1) {
            if (attackMode == 0 || attackMode == 1 || attackMode == 4 || attackMode == 5) {
                // x comes from TextUtil.widthOffset with the target's x and 22. y is the target's
                // y plus half its height minus 4, so y 100 and height 40 give 116.
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.widthOffset(target, target.getX(), 22), target.getY() + (target.getHeight() >> 1) - 4));
                if (thirdRoleId != 0) {
                    // This repeats the third-role split of direction 0, again with attackMode
                    // already forced to 4.
                    this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, roleList, spriteList, messageList, this.runnables, battleRoleConnect, target, archiveReader, battleHud, hitTypes, attackMode, new int[5], targetCombo, null));
                    this.pendingEffects.addElement(new ShieldAction(this.pendingEffects, roleList, spriteList, messageList, this.runnables, battleRoleConnect, thirdRole, archiveReader, battleHud, hitTypes, (byte)2, hitValues, combo, damages));
                } else {
                    // This has the same two-role hit as direction 0, with the caller's hitValues,
                    // damages and targetCombo.
                    this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, roleList, spriteList, messageList, this.runnables, battleRoleConnect, target, archiveReader, battleHud, hitTypes, attackMode, hitValues, targetCombo, damages));
                }
                // Kinds 0, 1, 4 and 5 always return in direction 1, and nothing is queued after
                // the return.
                this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
            } else if (attackMode == 2) {
                // Kinds 2 and 3 use a gap of 36 and a y of half the height plus 6, so y 100 and
                // height 40 give 126.
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.widthOffset(target, target.getX(), 36), target.getY() + (target.getHeight() >> 1) + 6));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, roleList, spriteList, messageList, this.runnables, battleRoleConnect, target, archiveReader, battleHud, hitTypes, attackMode, hitValues, targetCombo, damages));
                // Kind 2 always returns in direction 1 as well.
                this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
            } else if (attackMode == 3) {
                // This is the same run-in point as kind 2 in this direction. Only the return rule
                // below differs.
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.widthOffset(target, target.getX(), 36), target.getY() + (target.getHeight() >> 1) + 6));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, roleList, spriteList, messageList, this.runnables, battleRoleConnect, target, archiveReader, battleHud, hitTypes, attackMode, hitValues, targetCombo, damages));
                // Same rule as direction 0: when targetCombo is true the return move is skipped.
                if (!targetCombo) {
                    this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
                }
            }
        }
    }

    /**
     * Two-role form. combo goes straight to every SkillEffect and, for kind 3, suppresses the return
     * move. The offset table and lookup rules are the same as in the overload above, and targetId's
     * position is read for every run-in queued.
     */
    public DualTargetSkillAction(Vector queue, Hashtable roles, Vector roleList, Vector spriteList, Vector messageList, ShowState showState, ArchiveReader archiveReader, BattleHud battleHud, int attackerId, int targetId, byte[] hitTypes, byte attackMode, int[] hitValues, boolean combo, short[] damages) {
        super(queue);
        int offsetX;
        int offsetY;
        // Only two roles are resolved here, so ids ends with exactly these two entries, attacker
        // first.
        BattleRoleConnect battleRoleConnect = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
        BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
        TextUtil.addIntegerElement(attackerId, this.ids);
        TextUtil.addIntegerElement(targetId, this.ids);
        // The step order matches the other constructor: activation, caption, site effect, then the
        // moves that depend on direction.
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)battleRoleConnect));
        this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archiveReader, "\u5251\u5203\u4e4b\u821e", this.runnables, messageList, battleRoleConnect));
        // approach offsets by attack kind and body type
        if (attackMode == 0 || attackMode == 1
                || attackMode == 4 || attackMode == 5) {
            // offsetX is the x adjustment and offsetY the y adjustment. The bands match the overload above.
            if (battleRoleConnect.getBody() >= 35 && battleRoleConnect.getBody() <= 38) {
                offsetX = -12;
                offsetY = 6;
            } else if (battleRoleConnect.getBody() >= 39 && battleRoleConnect.getBody() <= 42) {
                offsetX = -16;
                offsetY = 5;
            } else if (battleRoleConnect.getBody() >= 43 && battleRoleConnect.getBody() <= 46) {
                offsetX = -16;
                offsetY = 6;
            } else if (battleRoleConnect.getBody() >= 7 && battleRoleConnect.getBody() <= 10) {
                // Example: body 9 lands in 7–10 and gives offsetX 3 and offsetY 8.
                offsetY = 8;
                offsetX = 3;
            } else if (battleRoleConnect.getBody() >= 11 && battleRoleConnect.getBody() <= 14) {
                offsetY = 15;
                offsetX = 5;
            } else if (battleRoleConnect.getBody() >= 15 && battleRoleConnect.getBody() <= 18) {
                offsetY = 6;
                offsetX = 5;
            } else if (battleRoleConnect.getBody() >= 19 && battleRoleConnect.getBody() <= 22) {
                offsetY = 15;
                offsetX = 6;
            } else if (battleRoleConnect.getBody() >= 23 && battleRoleConnect.getBody() <= 26) {
                offsetY = 22;
                offsetX = 7;
            } else if (battleRoleConnect.getBody() < 27 || battleRoleConnect.getBody() > 30) {
                if (battleRoleConnect.getBody() >= 31 && battleRoleConnect.getBody() <= 34) {
                }
                offsetX = 0;
                offsetY = 0;
            } else {
                offsetY = 5;
                offsetX = 5;
            }
        } else if (attackMode == 2) {
            if (battleRoleConnect.getBody() >= 35 && battleRoleConnect.getBody() <= 38) {
                offsetX = 5;
                offsetY = 15;
            } else if (battleRoleConnect.getBody() >= 39 && battleRoleConnect.getBody() <= 42) {
                offsetX = -5;
                offsetY = 10;
            } else if (battleRoleConnect.getBody() >= 43 && battleRoleConnect.getBody() <= 46) {
                offsetX = -2;
                offsetY = 7;
            } else if (battleRoleConnect.getBody() >= 7 && battleRoleConnect.getBody() <= 10) {
                offsetX = 16;
                offsetY = 18;
            } else if (battleRoleConnect.getBody() >= 11 && battleRoleConnect.getBody() <= 14) {
                offsetX = 18;
                offsetY = 25;
            } else if (battleRoleConnect.getBody() >= 15 && battleRoleConnect.getBody() <= 18) {
                offsetX = 15;
                offsetY = 10;
            } else if (battleRoleConnect.getBody() >= 19 && battleRoleConnect.getBody() <= 22) {
                offsetX = 19;
                offsetY = 18;
            } else if (battleRoleConnect.getBody() >= 23 && battleRoleConnect.getBody() <= 26) {
                offsetX = 16;
                offsetY = 25;
            } else if (battleRoleConnect.getBody() >= 27 && battleRoleConnect.getBody() <= 34) {
                offsetX = 19;
                offsetY = 13;
            } else {
                offsetX = 0;
                offsetY = 0;
            }
        } else if (attackMode == 3) {
            if (battleRoleConnect.getBody() >= 35 && battleRoleConnect.getBody() <= 38) {
                offsetX = 5;
                offsetY = 18;
            } else if (battleRoleConnect.getBody() >= 39 && battleRoleConnect.getBody() <= 42) {
                offsetX = -5;
                offsetY = 10;
            } else if (battleRoleConnect.getBody() >= 43 && battleRoleConnect.getBody() <= 46) {
                offsetX = -2;
                offsetY = 7;
            } else if (battleRoleConnect.getBody() >= 7 && battleRoleConnect.getBody() <= 10) {
                offsetX = 16;
                offsetY = 11;
            } else if (battleRoleConnect.getBody() >= 11 && battleRoleConnect.getBody() <= 14) {
                offsetX = 18;
                offsetY = 18;
            } else if (battleRoleConnect.getBody() >= 15 && battleRoleConnect.getBody() <= 18) {
                offsetX = 15;
                offsetY = 10;
            } else if (battleRoleConnect.getBody() >= 19 && battleRoleConnect.getBody() <= 22 || battleRoleConnect.getBody() >= 23 && battleRoleConnect.getBody() <= 26) {
                offsetX = 16;
                offsetY = 25;
            } else if (battleRoleConnect.getBody() >= 27 && battleRoleConnect.getBody() <= 34) {
                offsetX = 13;
                offsetY = 13;
            } else {
                offsetX = 0;
                offsetY = 0;
            }
        } else {
            offsetX = 0;
            offsetY = 0;
        }
        // The site effect always comes third in pendingEffects, whatever the kind or direction.
        this.pendingEffects.addElement(new SiteEffectAction(this.pendingEffects, spriteList, messageList, battleRoleConnect, archiveReader));
        // Directions other than 0 and 1 queue no movement, which leaves only the three steps
        // already added.
        if (battleRoleConnect.getSiteDirect() == 0) {
            if (attackMode == 0 || attackMode == 1 || attackMode == 4 || attackMode == 5) {
                // These are the same run-in formulas as in the other overload. The point is always
                // taken from the targetId role.
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.xPlusOffset(target, -30, offsetX), TextUtil.combineOffsets(target.getY(), target.getHeight() >> 1, 42, offsetY)));
                // combo reaches SkillEffect unchanged here. The other overload passes it on as
                // targetCombo only when there is no third role.
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, roleList, spriteList, messageList, this.runnables, battleRoleConnect, target, archiveReader, battleHud, hitTypes, attackMode, hitValues, combo, damages));
                this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
                // The smoke test uses the low eight bits of the body and the range 35–58, as in
                // the other overload.
                if ((battleRoleConnect.getBody() & 255) >= 35 && (battleRoleConnect.getBody() & 255) <= 58) {
                    this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
                }
            } else if (attackMode == 2) {
                // Kind 2 uses −48 and sumOffsets with −52, the same formula as kind 3 below.
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.xPlusOffset(target, -48, offsetX), TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -52, offsetY)));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, roleList, spriteList, messageList, this.runnables, battleRoleConnect, target, archiveReader, battleHud, hitTypes, attackMode, hitValues, combo, damages));
                this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
                if ((battleRoleConnect.getBody() & 255) >= 35 && (battleRoleConnect.getBody() & 255) <= 58) {
                    this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
                }
            } else if (attackMode == 3) {
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.xPlusOffset(target, -48, offsetX), TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -52, offsetY)));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, roleList, spriteList, messageList, this.runnables, battleRoleConnect, target, archiveReader, battleHud, hitTypes, attackMode, hitValues, combo, damages));
                // When combo is true the actor stays at the target, and neither the return move nor
                // the smoke is queued.
                if (!combo) {
                    this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
                    if ((battleRoleConnect.getBody() & 255) >= 35 && (battleRoleConnect.getBody() & 255) <= 58) {
                        this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
                    }
                }
            }
        } else if (battleRoleConnect.getSiteDirect() == 1) {
            if (attackMode == 0 || attackMode == 1 || attackMode == 4 || attackMode == 5) {
                // Direction 1 again queues no smoke. The run-in point uses only the fixed 22 and
                // −4 with the target's position.
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.widthOffset(target, target.getX(), 22), target.getY() + (target.getHeight() >> 1) - 4));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, roleList, spriteList, messageList, this.runnables, battleRoleConnect, target, archiveReader, battleHud, hitTypes, attackMode, hitValues, combo, damages));
                this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
            } else if (attackMode == 2) {
                // Kinds 2 and 3 share the gap of 36 and the +6 shift in y.
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.widthOffset(target, target.getX(), 36), target.getY() + (target.getHeight() >> 1) + 6));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, roleList, spriteList, messageList, this.runnables, battleRoleConnect, target, archiveReader, battleHud, hitTypes, attackMode, hitValues, combo, damages));
                this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
            } else if (attackMode == 3) {
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.widthOffset(target, target.getX(), 36), target.getY() + (target.getHeight() >> 1) + 6));
                // For kind 3 only, the combo flag decides whether the attacker returns.
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, roleList, spriteList, messageList, this.runnables, battleRoleConnect, target, archiveReader, battleHud, hitTypes, attackMode, hitValues, combo, damages));
                // When combo is true the return move is skipped, as in direction 0.
                if (!combo) {
                    this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, battleRoleConnect, archiveReader, 12));
                }
            }
        }
    }

    /**
     * Every instance reports the constant 10, whichever constructor or attackMode built it.
     */
    @Override
    public int getKind() {
        return 10;
    }
}
