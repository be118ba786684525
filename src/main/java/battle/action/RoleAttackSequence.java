/*
 * Builds the ordered steps for one role's physical attack on another. Both constructors look up
 * the two roles by id, then queue optional lead-in steps, a RunAction aimed at a point derived
 * from the defender's position, a HitEffectAction, a MoveAction and, for some bodies, a
 * SmokeAction2. All of these go into pendingEffects, so the inherited run() plays them one after
 * another. The target point depends on the attack mode, the attacker's body value and its side,
 * and the body offsets only shift the side-0 target. The second constructor can add a second
 * target, which takes the real damage through a SkillAction2.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;
import app3.ShowState;
import app3.BattleHud;
import app.ui2.ArchiveReader;
import battle.action2.ActivateAction;
import battle.action2.HitEffectAction;
import battle.action2.MoveAction;
import battle.action2.RunAction;
import battle.action2.SkillAction2;
import battle.action2.SmokeAction2;
import battle.action2.SpawnSpriteAction;
import battle.action2.TextEffect;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Each action below is handed pendingEffects or runnables. run() only ever starts element 0 of
 * pendingEffects, so the next step starts only after the current head has left that vector.
 */
public class RoleAttackSequence extends ActionQueue {

    /**
     * Steps are queued in this order: an ActivateAction if showPreEffects is set, the labelled
     * TextEffect if playSwingSound is set, a MercenaryFrame every time, then the run, hit and move
     * steps. If attackMode is outside 0–6, or the side is neither 0 nor 1, only the steps before
     * the RunAction are queued. If an id is missing from roles, the lookup yields null, and at the
     * latest the getSiteDirect() call throws NullPointerException.
     */
    public RoleAttackSequence(Vector owner, Hashtable roles, Vector layerList, Vector sprites,
                              Vector effectList, ShowState sheet, ArchiveReader images, BattleHud overlay,
                              int attackerId, int defenderId, byte effectKind,
                              byte attackMode, int damageValue,
                              boolean critical, boolean showPreEffects,
                              boolean playSwingSound, byte variant, short param) {
        super(owner);
        // Roles are keyed by the decimal string of the id, so id 12 is looked up under "12".
        BattleRoleConnect attacker = (BattleRoleConnect) roles.get(String.valueOf(attackerId));
        BattleRoleConnect defender = (BattleRoleConnect) roles.get(String.valueOf(defenderId));
        // Both ids are recorded in the inherited ids vector, attacker first.
        app.util.TextUtil.addIntegerElement(attackerId, this.ids);
        app.util.TextUtil.addIntegerElement(defenderId, this.ids);
        // Added first, so it plays before anything else in this sequence.
        if (showPreEffects) {
            this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, sheet, (ShowConnect) attacker));
        }
        if (playSwingSound) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, images, "力斩", this.runnables, effectList, attacker));
        }
        // Queued every time, after the optional lead-in steps and before the RunAction, so it
        // plays between them.
        this.pendingEffects.addElement(new battle.action2.MercenaryFrame(this.pendingEffects, sprites, attacker, images));
        // These defaults are kept by any case that sets only one axis. With mode 0, body 27 sets
        // only X and ends at (5, 5), and body 7 sets only Y and ends at (3, 3).
        int attackOffsetX = 3;
        int attackOffsetY = 5;
        // attackMode picks the offset table. Bodies come in groups of four (7–10, 11–14, … 43–46)
        // that share values. Modes 0, 1 and 5 give the same results, mode 4 repeats them as range
        // tests, and mode 6 or any other value falls to the default (0, 0).
        switch (attackMode) {
            case 0:
            case 1:
                switch (attacker.getBody()) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        attackOffsetY = 3;
                        break;

                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        attackOffsetY = 3;
                        break;

                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        attackOffsetX = 5;
                        attackOffsetY = -6;
                        break;

                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        attackOffsetX = 6;
                        attackOffsetY = 6;
                        break;

                    case 23:
                    case 24:
                    case 25:
                    case 26:
                        attackOffsetX = 8;
                        attackOffsetY = 8;
                        break;

                    case 27:
                    case 28:
                    case 29:
                    case 30:
                        attackOffsetX = 5;
                        break;

                    // Bodies 35–46 get negative X offsets, which lower the side-0 target x. Bodies
                    // 39–42 also get Y = -5.
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                        attackOffsetX = -12;
                        attackOffsetY = 0;
                        break;

                    case 43:
                    case 44:
                    case 45:
                    case 46:
                        attackOffsetX = -16;
                        attackOffsetY = 0;
                        break;

                    case 39:
                    case 40:
                    case 41:
                    case 42:
                        attackOffsetX = -16;
                        attackOffsetY = -5;
                        break;
                    // Bodies 31–34, bodies below 7 and bodies above 46 all land here with (0, 0).
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    default:
                        attackOffsetX = 0;
                        attackOffsetY = 0;
                        break;
                }
                break;

            // Mode 5 yields exactly the mode 0/1 values; only the order of the cases differs.
            case 5:
                switch (attacker.getBody()) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        attackOffsetY = 3;
                        break;

                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        attackOffsetX = 5;
                        attackOffsetY = -6;
                        break;

                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        attackOffsetX = 6;
                        attackOffsetY = 6;
                        break;

                    case 23:
                    case 24:
                    case 25:
                    case 26:
                        attackOffsetX = 8;
                        attackOffsetY = 8;
                        break;

                    case 27:
                    case 28:
                    case 29:
                    case 30:
                        attackOffsetX = 5;
                        break;

                    case 35:
                    case 36:
                    case 37:
                    case 38:
                        attackOffsetX = -12;
                        attackOffsetY = 0;
                        break;

                    case 43:
                    case 44:
                    case 45:
                    case 46:
                        attackOffsetX = -16;
                        attackOffsetY = 0;
                        break;

                    case 39:
                    case 40:
                    case 41:
                    case 42:
                        attackOffsetX = -16;
                        attackOffsetY = -5;
                        break;

                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        attackOffsetY = 3;
                        break;

                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    default:
                        attackOffsetX = 0;
                        attackOffsetY = 0;
                        break;
                }
                break;

            // Mode 2 uses larger offsets. Cases that set only X keep the default Y of 5, so body
            // 15 gives (10, 5), while bodies 27–34 share (10, 8). Bodies outside 7–46 get (0, 0).
            case 2:
                switch (attacker.getBody()) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        attackOffsetX = 10;
                        break;

                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        attackOffsetX = 10;
                        attackOffsetY = 10;
                        break;

                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        attackOffsetX = 10;
                        break;

                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        attackOffsetX = 10;
                        attackOffsetY = 10;
                        break;

                    case 23:
                    case 24:
                    case 25:
                    case 26:
                        attackOffsetX = 10;
                        break;

                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                        attackOffsetX = 10;
                        attackOffsetY = 8;
                        break;

                    case 35:
                    case 36:
                    case 37:
                    case 38:
                        attackOffsetX = -2;
                        break;

                    case 43:
                    case 44:
                    case 45:
                    case 46:
                        attackOffsetX = -10;
                        attackOffsetY = 7;
                        break;

                    case 39:
                    case 40:
                    case 41:
                    case 42:
                        attackOffsetX = -8;
                        attackOffsetY = 7;
                        break;

                    default:
                        attackOffsetX = 0;
                        attackOffsetY = 0;
                        break;
                }
                break;

            // Mode 3 only shifts bodies 35–46. Body 36 gives (-7, 11), body 40 or 44 gives (-13,
            // 8), and every other body gives (0, 0).
            case 3:
                if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
                    attackOffsetX = -7;
                    attackOffsetY = 11;
                } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42 || attacker.getBody() >= 43 && attacker.getBody() <= 46) {
                    attackOffsetX = -13;
                    attackOffsetY = 8;
                } else {
                    attackOffsetX = 0;
                    attackOffsetY = 0;
                }
                break;

            // Gives the same results as the mode 0/1 table, written as range tests. A body between
            // groups, such as 31 or 47, falls to (0, 0).
            case 4:
                if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
                    attackOffsetX = -12;
                    attackOffsetY = 0;
                } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42) {
                    attackOffsetX = -16;
                    attackOffsetY = -5;
                } else if (attacker.getBody() >= 43 && attacker.getBody() <= 46) {
                    attackOffsetX = -16;
                    attackOffsetY = 0;
                } else if (attacker.getBody() >= 7 && attacker.getBody() <= 10) {
                    attackOffsetY = 3;
                } else if (attacker.getBody() >= 11 && attacker.getBody() <= 14) {
                    attackOffsetY = 3;
                } else if (attacker.getBody() >= 15 && attacker.getBody() <= 18) {
                    attackOffsetX = 5;
                    attackOffsetY = -6;
                } else if (attacker.getBody() >= 19 && attacker.getBody() <= 22) {
                    attackOffsetX = 6;
                    attackOffsetY = 6;
                } else if (attacker.getBody() >= 23 && attacker.getBody() <= 26) {
                    attackOffsetX = 8;
                    attackOffsetY = 8;
                } else if (attacker.getBody() >= 27 && attacker.getBody() <= 30) {
                    attackOffsetX = 5;
                } else {
                    attackOffsetX = 0;
                    attackOffsetY = 0;
                }
                break;

            default:
                attackOffsetX = 0;
                attackOffsetY = 0;
                break;
        }
        // The computed offsets are only used on side 0. Example: mode 0 with body 15 gives (5,
        // -6), so a defender at x = 100 gives a target x of 100 - 30 + 5 = 75. The target y comes
        // from TextUtil.sumOffsets with the defender's y, half its height, -32 and -6.
        if (attacker.getSiteDirect() == 0) {
            switch (attackMode) {
                case 0:
                case 1:
                case 4:
                case 5:
                case 6:
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12, defender.getX() - 30 + attackOffsetX, app.util.TextUtil.sumOffsets(defender.getY(), defender.getHeight() >> 1, -32, attackOffsetY)));
                    // The hit step receives the caller's effectKind, attackMode, damageValue,
                    // critical flag, variant and param unchanged.
                    this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, layerList, sprites, effectList, this.runnables, attacker, defender, images, overlay, effectKind, attackMode, damageValue, critical, variant, param));
                    this.pendingEffects.addElement(new MoveAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                    // The body is masked to 0–255 before the 35–58 test, so a body of -1 reads as
                    // 255 and gets no smoke. This range is wider than the offset groups, which end
                    // at 46.
                    if ((attacker.getBody() & 0xff) >= 35 && (attacker.getBody() & 0xff) <= 58) {
                        this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                    }
                    break;

                case 2:
                    // Modes 2 and 3 share one target, built by TextUtil.xPlusOffset and
                    // TextUtil.combineOffsets from the defender with -40 and 42 plus the mode's
                    // offsets. Modes 0, 1, 4, 5 and 6 use the -30/-32 form instead.
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12, app.util.TextUtil.xPlusOffset(defender, -40, attackOffsetX), app.util.TextUtil.combineOffsets(defender.getY(), defender.getHeight() >> 1, 42, attackOffsetY)));
                    this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, layerList, sprites, effectList, this.runnables, attacker, defender, images, overlay, effectKind, attackMode, damageValue, critical, variant, param));
                    this.pendingEffects.addElement(new MoveAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                    if ((attacker.getBody() & 0xff) >= 35 && (attacker.getBody() & 0xff) <= 58) {
                        this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                    }
                    break;

                case 3:
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12, app.util.TextUtil.xPlusOffset(defender, -40, attackOffsetX), app.util.TextUtil.combineOffsets(defender.getY(), defender.getHeight() >> 1, 42, attackOffsetY)));
                    this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, layerList, sprites, effectList, this.runnables, attacker, defender, images, overlay, effectKind, attackMode, damageValue, critical, variant, param));
                    // On a critical hit, mode 3 ends with the hit step: neither MoveAction nor
                    // SmokeAction2 is queued.
                    if (!critical) {
                        this.pendingEffects.addElement(new MoveAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                        if ((attacker.getBody() & 0xff) >= 35 && (attacker.getBody() & 0xff) <= 58) {
                            this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                        }
                    }
                    break;
            }
        } else if (attacker.getSiteDirect() == 1) {
            switch (attackMode) {
                case 0:
                case 1:
                case 4:
                case 5:
                case 6:
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12, app.util.TextUtil.widthOffset(defender, defender.getX(), 16), defender.getY() + (defender.getHeight() >> 1) - 4));
                    this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, layerList, sprites, effectList, this.runnables, attacker, defender, images, overlay, effectKind, attackMode, damageValue, critical, variant, param));
                    this.pendingEffects.addElement(new MoveAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                    break;

                case 2:
                    // Modes 2 and 3 use width offset 26 and y = middle + 6. With the same defender
                    // (y 50, height 40) that is 50 + 20 + 6 = 76.
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12, app.util.TextUtil.widthOffset(defender, defender.getX(), 26), defender.getY() + (defender.getHeight() >> 1) + 6));
                    this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, layerList, sprites, effectList, this.runnables, attacker, defender, images, overlay, effectKind, attackMode, damageValue, critical, variant, param));
                    this.pendingEffects.addElement(new MoveAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                    break;

                case 3:
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12, app.util.TextUtil.widthOffset(defender, defender.getX(), 26), defender.getY() + (defender.getHeight() >> 1) + 6));
                    this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, layerList, sprites, effectList, this.runnables, attacker, defender, images, overlay, effectKind, attackMode, damageValue, critical, variant, param));
                    // On side 1, a critical mode-3 hit likewise ends without a MoveAction.
                    if (!critical) {
                        this.pendingEffects.addElement(new MoveAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                    }
                    break;
            }
        }
    }

    /**
     * A secondBlockerId of 0 means there is no second target. Unlike the first constructor, this
     * one queues no MercenaryFrame. With playSwingSound it adds a SpawnSpriteAction with the same
     * label before the TextEffect.
     */
    public RoleAttackSequence(Vector owner, Hashtable roles, Vector layerList, Vector sprites,
                              Vector effectList, ShowState sheet, ArchiveReader images, BattleHud overlay,
                              int attackerId, int defenderId, byte effectKind,
                              byte attackMode, int damageValue,
                              boolean critical, boolean showPreEffects,
                              boolean playSwingSound, byte variant, short param,
                              int secondBlockerId) {
        super(owner);
        BattleRoleConnect attacker = (BattleRoleConnect) roles.get(String.valueOf(attackerId));
        BattleRoleConnect defender = (BattleRoleConnect) roles.get(String.valueOf(defenderId));
        app.util.TextUtil.addIntegerElement(attackerId, this.ids);
        app.util.TextUtil.addIntegerElement(defenderId, this.ids);
        // Stays null unless a second target id is given. It is read only inside the branches that
        // check secondBlockerId.
        BattleRoleConnect secondBlocker = null;
        // With a second target, the flag goes to the follow-up skill instead of the first hit
        boolean hitCritical;
        // A nonzero id forces attackMode to 4. On side 0 or 1 the flow therefore always enters the
        // case group that queues the SkillAction2, and the HitEffectAction is passed mode 4
        // instead of the caller's mode. Without a second target the flag moves into hitCritical
        // and critical is cleared: critical = true with secondBlockerId = 0 gives hitCritical =
        // true and critical = false.
        if (secondBlockerId != 0) {
            secondBlocker = (BattleRoleConnect) roles.get(String.valueOf(secondBlockerId));
            app.util.TextUtil.addIntegerElement(secondBlockerId, this.ids);
            attackMode = 4;
            hitCritical = false;
        } else {
            hitCritical = critical;
            critical = false;
        }
        if (showPreEffects) {
            this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, sheet, (ShowConnect) attacker));
        }
        if (playSwingSound) {
            // Unlike the TextEffect after it, this step is not given the attacker.
            this.pendingEffects.addElement(new SpawnSpriteAction(this.pendingEffects, images, "力斩", this.runnables, effectList));
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, images, "力斩", this.runnables, effectList, attacker));
        }
        // attackOffsetX has no initial value. Every branch below assigns it, and Java's
        // definite-assignment rule makes compilation fail if a new branch leaves it unset.
        // attackOffsetY starts at 5 and keeps that value where a case sets only X.
        int attackOffsetX;
        int attackOffsetY = 5;
        // These are the same tables as in the first constructor. Cases that relied on the default
        // X of 3 there set X = 3 explicitly here, so the results match. With a second target
        // attackMode is already 4, so the mode 4 chain decides.
        switch (attackMode) {
            case 0:
            case 1:
                switch (attacker.getBody()) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        attackOffsetX = 3;
                        attackOffsetY = 3;
                        break;

                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        attackOffsetX = 3;
                        attackOffsetY = 3;
                        break;

                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        attackOffsetX = 5;
                        attackOffsetY = -6;
                        break;

                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        attackOffsetX = 6;
                        attackOffsetY = 6;
                        break;

                    case 23:
                    case 24:
                    case 25:
                    case 26:
                        attackOffsetX = 8;
                        attackOffsetY = 8;
                        break;

                    case 27:
                    case 28:
                    case 29:
                    case 30:
                        attackOffsetX = 5;
                        break;

                    // Bodies 31–34 and every body not listed, including any below 7 or above 46,
                    // get (0, 0).
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    default:
                        attackOffsetY = 0;
                        attackOffsetX = 0;
                        break;

                    case 35:
                    case 36:
                    case 37:
                    case 38:
                        attackOffsetY = 0;
                        attackOffsetX = -12;
                        break;

                    case 39:
                    case 40:
                    case 41:
                    case 42:
                        attackOffsetY = -5;
                        attackOffsetX = -16;
                        break;

                    case 43:
                    case 44:
                    case 45:
                    case 46:
                        attackOffsetY = 0;
                        attackOffsetX = -16;
                        break;
                }
                break;

            case 5:
                switch (attacker.getBody()) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        attackOffsetX = 3;
                        attackOffsetY = 3;
                        break;

                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        attackOffsetX = 5;
                        attackOffsetY = -6;
                        break;

                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        attackOffsetX = 6;
                        attackOffsetY = 6;
                        break;

                    case 23:
                    case 24:
                    case 25:
                    case 26:
                        attackOffsetX = 8;
                        attackOffsetY = 8;
                        break;

                    case 27:
                    case 28:
                    case 29:
                    case 30:
                        attackOffsetX = 5;
                        break;

                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    default:
                        attackOffsetY = 0;
                        attackOffsetX = 0;
                        break;

                    case 35:
                    case 36:
                    case 37:
                    case 38:
                        attackOffsetY = 0;
                        attackOffsetX = -12;
                        break;

                    case 39:
                    case 40:
                    case 41:
                    case 42:
                        attackOffsetY = -5;
                        attackOffsetX = -16;
                        break;

                    case 43:
                    case 44:
                    case 45:
                    case 46:
                        attackOffsetY = 0;
                        attackOffsetX = -16;
                        break;

                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        attackOffsetX = 3;
                        attackOffsetY = 3;
                        break;
                }
                break;

            case 2:
                switch (attacker.getBody()) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        attackOffsetX = 10;
                        break;

                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        attackOffsetX = 10;
                        attackOffsetY = 10;
                        break;

                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        attackOffsetX = 10;
                        break;

                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        attackOffsetX = 10;
                        attackOffsetY = 10;
                        break;

                    case 23:
                    case 24:
                    case 25:
                    case 26:
                        attackOffsetX = 10;
                        break;

                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                        attackOffsetX = 10;
                        attackOffsetY = 8;
                        break;

                    case 35:
                    case 36:
                    case 37:
                    case 38:
                        attackOffsetX = -2;
                        break;

                    case 39:
                    case 40:
                    case 41:
                    case 42:
                        attackOffsetX = -8;
                        attackOffsetY = 7;
                        break;

                    case 43:
                    case 44:
                    case 45:
                    case 46:
                        attackOffsetX = -10;
                        attackOffsetY = 7;
                        break;

                    default:
                        attackOffsetY = 0;
                        attackOffsetX = 0;
                        break;
                }
                break;

            // Reached only without a second target, since a second target forces mode 4.
            case 3:
                if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
                    attackOffsetX = -7;
                    attackOffsetY = 11;
                } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42 || attacker.getBody() >= 43 && attacker.getBody() <= 46) {
                    attackOffsetX = -13;
                    attackOffsetY = 8;
                } else {
                    attackOffsetY = 0;
                    attackOffsetX = 0;
                }
                break;

            case 4:
                if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
                    attackOffsetY = 0;
                    attackOffsetX = -12;
                } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42) {
                    attackOffsetX = -16;
                    attackOffsetY = -5;
                } else if (attacker.getBody() >= 43 && attacker.getBody() <= 46) {
                    attackOffsetY = 0;
                    attackOffsetX = -16;
                } else if (attacker.getBody() >= 7 && attacker.getBody() <= 10) {
                    attackOffsetX = 3;
                    attackOffsetY = 3;
                } else if (attacker.getBody() >= 11 && attacker.getBody() <= 14) {
                    attackOffsetX = 3;
                    attackOffsetY = 3;
                } else if (attacker.getBody() >= 15 && attacker.getBody() <= 18) {
                    attackOffsetX = 5;
                    attackOffsetY = -6;
                } else if (attacker.getBody() >= 19 && attacker.getBody() <= 22) {
                    attackOffsetX = 6;
                    attackOffsetY = 6;
                } else if (attacker.getBody() >= 23 && attacker.getBody() <= 26) {
                    attackOffsetX = 8;
                    attackOffsetY = 8;
                } else if (attacker.getBody() >= 27 && attacker.getBody() <= 30) {
                    attackOffsetX = 5;
                } else {
                    attackOffsetY = 0;
                    attackOffsetX = 0;
                }
                break;

            default:
                attackOffsetY = 0;
                attackOffsetX = 0;
                break;
        }
        if (attacker.getSiteDirect() == 0) {
            switch (attackMode) {
                case 0:
                case 1:
                case 4:
                case 5:
                case 6:
                    // The same side-0 target formula as in the first constructor, using the
                    // offsets chosen above.
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12, defender.getX() - 30 + attackOffsetX, app.util.TextUtil.sumOffsets(defender.getY(), defender.getHeight() >> 1, -32, attackOffsetY)));
                    // With a second target, the defender's hit carries damage 0 and hitCritical,
                    // which is false on this path. The full damageValue and the caller's critical
                    // go to a SkillAction2 against secondBlocker with mode byte 2. Both steps sit
                    // between the RunAction and the MoveAction.
                    if (secondBlockerId != 0) {
                        this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, layerList, sprites, effectList, this.runnables, attacker, defender, images, overlay, effectKind, attackMode, 0, hitCritical, variant, param));
                        this.pendingEffects.addElement(new SkillAction2(this.pendingEffects, layerList, sprites, effectList, this.runnables, attacker, secondBlocker, images, overlay, effectKind, (byte) 2, damageValue, critical, variant, null, param, 0, -2));
                    } else {
                        this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, layerList, sprites, effectList, this.runnables, attacker, defender, images, overlay, effectKind, attackMode, damageValue, hitCritical, variant, param));
                    }
                    this.pendingEffects.addElement(new MoveAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                    if ((attacker.getBody() & 0xff) >= 35 && (attacker.getBody() & 0xff) <= 58) {
                        this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                    }
                    break;

                case 2:
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12, app.util.TextUtil.xPlusOffset(defender, -40, attackOffsetX), app.util.TextUtil.combineOffsets(defender.getY(), defender.getHeight() >> 1, 42, attackOffsetY)));
                    // Modes 2 and 3 are only reached without a second target, so damageValue and
                    // hitCritical here are the caller's values.
                    this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, layerList, sprites, effectList, this.runnables, attacker, defender, images, overlay, effectKind, attackMode, damageValue, hitCritical, variant, param));
                    this.pendingEffects.addElement(new MoveAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                    if ((attacker.getBody() & 0xff) >= 35 && (attacker.getBody() & 0xff) <= 58) {
                        this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                    }
                    break;

                case 3:
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12, app.util.TextUtil.xPlusOffset(defender, -40, attackOffsetX), app.util.TextUtil.combineOffsets(defender.getY(), defender.getHeight() >> 1, 42, attackOffsetY)));
                    this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, layerList, sprites, effectList, this.runnables, attacker, defender, images, overlay, effectKind, attackMode, damageValue, hitCritical, variant, param));
                    // hitCritical equals the caller's critical on this path, so a critical mode-3
                    // hit queues neither MoveAction nor SmokeAction2.
                    if (!hitCritical) {
                        this.pendingEffects.addElement(new MoveAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                        if ((attacker.getBody() & 0xff) >= 35 && (attacker.getBody() & 0xff) <= 58) {
                            this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                        }
                    }
                    break;
            }
        } else if (attacker.getSiteDirect() == 1) {
            // Side 1 uses the same fixed target values as the first constructor and queues no
            // SmokeAction2.
            switch (attackMode) {
                case 0:
                case 1:
                case 4:
                case 5:
                case 6:
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12, app.util.TextUtil.widthOffset(defender, defender.getX(), 16), defender.getY() + (defender.getHeight() >> 1) - 4));
                    // The damage split matches side 0: zero damage on the defender, and the full
                    // damage through the SkillAction2 on secondBlocker.
                    if (secondBlockerId != 0) {
                        this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, layerList, sprites, effectList, this.runnables, attacker, defender, images, overlay, effectKind, attackMode, 0, hitCritical, variant, param));
                        this.pendingEffects.addElement(new SkillAction2(this.pendingEffects, layerList, sprites, effectList, this.runnables, attacker, secondBlocker, images, overlay, effectKind, (byte) 2, damageValue, critical, variant, null, param, 0, -2));
                    } else {
                        this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, layerList, sprites, effectList, this.runnables, attacker, defender, images, overlay, effectKind, attackMode, damageValue, hitCritical, variant, param));
                    }
                    this.pendingEffects.addElement(new MoveAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                    break;

                case 2:
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12, app.util.TextUtil.widthOffset(defender, defender.getX(), 26), defender.getY() + (defender.getHeight() >> 1) + 6));
                    this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, layerList, sprites, effectList, this.runnables, attacker, defender, images, overlay, effectKind, attackMode, damageValue, hitCritical, variant, param));
                    this.pendingEffects.addElement(new MoveAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                    break;

                case 3:
                    this.pendingEffects.addElement(new RunAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12, app.util.TextUtil.widthOffset(defender, defender.getX(), 26), defender.getY() + (defender.getHeight() >> 1) + 6));
                    this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects, layerList, sprites, effectList, this.runnables, attacker, defender, images, overlay, effectKind, attackMode, damageValue, hitCritical, variant, param));
                    // A critical mode-3 hit ends without a MoveAction on this side too.
                    if (!hitCritical) {
                        this.pendingEffects.addElement(new MoveAction(this.pendingEffects, sprites, this.runnables, attacker, images, 12));
                    }
                    break;
            }
        }
    }

    @Override
    public int getKind() {
        // Overrides the base value 0 with 8.
        return 8;
    }
}
