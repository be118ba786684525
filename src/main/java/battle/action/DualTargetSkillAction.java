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
 * Queues a role's run-in, strike and return for a two-role skill, with an optional third role that
 * takes a shielded hit. Every step is appended to pendingEffects in the order built here, and the
 * ids of the roles involved go into ids.
 */
public class DualTargetSkillAction
        extends ActionQueue {
    /**
     * Roles are looked up by the decimal string of their id, so n must be a key of hashtable. A
     * missing actor gives null, and the getSiteDirect call further down then throws
     * NullPointerException. n3 == 0 means there is no third role, and then bl reaches SkillEffect
     * as flag.
     */
    public DualTargetSkillAction(Vector vector, Hashtable hashtable, Vector vector2, Vector vector3, Vector vector4, ShowState showState, ArchiveReader archiveReader, BattleHud battleHud, int n, int n2, byte[] byArray, byte by, int[] nArray, boolean bl, short[] sArray, int n3) {
        super(vector);
        int n4;
        int n5;
        BattleRoleConnect battleRoleConnect = (BattleRoleConnect)hashtable.get(String.valueOf(n));
        BattleRoleConnect threeBattleRoleConnect = (BattleRoleConnect)hashtable.get(String.valueOf(n2));
        BattleRoleConnect fultarget = (BattleRoleConnect)hashtable.get(String.valueOf(n3));
        boolean flag;
        TextUtil.addIntegerElement(n, this.ids);
        TextUtil.addIntegerElement(n2, this.ids);
        // A third role forces the kind to 4 before the offset table is read. For it only the
        // 0/1/4/5 branches below are ever taken. flag is cleared, so the first strike's
        // SkillEffect gets false. n3 joins ids only here.
        if (n3 != 0) {
            fultarget = (BattleRoleConnect)hashtable.get(String.valueOf(n3));
            TextUtil.addIntegerElement(n3, this.ids);
            by = (byte)4;
            flag = false;
        } else {
            // Without a third role bl becomes flag and is itself cleared. bl is read only by
            // ShieldAction, which this case never queues.
            flag = bl;
            bl = false;
        }
        // Activation and caption come first for every kind and direction. SiteEffectAction follows
        // once the offsets are chosen.
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)battleRoleConnect));
        // Fixed caption text shown over the actor.
        this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archiveReader, "\u5251\u5203\u4e4b\u821e", this.runnables, vector4, battleRoleConnect));
        // approach offsets by attack kind and body type
        if (by == 0 || by == 1
                || by == 4 || by == 5) {
            // n4 is the x adjustment and n5 the y adjustment fed into the run-in target for
            // direction 0. Each band of four body values shares one pair.
            if (battleRoleConnect.getBody() >= 35 && battleRoleConnect.getBody() <= 38) {
                n4 = -12;
                n5 = 6;
            } else if (battleRoleConnect.getBody() >= 39 && battleRoleConnect.getBody() <= 42) {
                n4 = -16;
                n5 = 5;
            } else if (battleRoleConnect.getBody() >= 43 && battleRoleConnect.getBody() <= 46) {
                n4 = -16;
                n5 = 6;
            } else if (battleRoleConnect.getBody() >= 7 && battleRoleConnect.getBody() <= 10) {
                n5 = 8;
                n4 = 3;
            } else if (battleRoleConnect.getBody() >= 11 && battleRoleConnect.getBody() <= 14) {
                n5 = 15;
                n4 = 5;
            } else if (battleRoleConnect.getBody() >= 15 && battleRoleConnect.getBody() <= 18) {
                n5 = 6;
                n4 = 5;
            } else if (battleRoleConnect.getBody() >= 19 && battleRoleConnect.getBody() <= 22) {
                n5 = 15;
                n4 = 6;
            } else if (battleRoleConnect.getBody() >= 23 && battleRoleConnect.getBody() <= 26) {
                n5 = 22;
                n4 = 7;
            } else if (battleRoleConnect.getBody() < 27 || battleRoleConnect.getBody() > 30) {
                if (battleRoleConnect.getBody() >= 31 && battleRoleConnect.getBody() <= 34) {
                }
                n4 = 0;
                n5 = 0;
            } else {
                // Bodies 27–30 only.
                n5 = 5;
                n4 = 5;
            }
        } else if (by == 2) {
            // For kind 2, bodies 27–34 share one pair. For kinds 0/1/4/5, only 27–30 get a
            // non-zero pair.
            if (battleRoleConnect.getBody() >= 35 && battleRoleConnect.getBody() <= 38) {
                n4 = 5;
                n5 = 15;
            } else if (battleRoleConnect.getBody() >= 39 && battleRoleConnect.getBody() <= 42) {
                n4 = -5;
                n5 = 10;
            } else if (battleRoleConnect.getBody() >= 43 && battleRoleConnect.getBody() <= 46) {
                n4 = -2;
                n5 = 7;
            } else if (battleRoleConnect.getBody() >= 7 && battleRoleConnect.getBody() <= 10) {
                n4 = 16;
                n5 = 18;
            } else if (battleRoleConnect.getBody() >= 11 && battleRoleConnect.getBody() <= 14) {
                n4 = 18;
                n5 = 25;
            } else if (battleRoleConnect.getBody() >= 15 && battleRoleConnect.getBody() <= 18) {
                n4 = 15;
                n5 = 10;
            } else if (battleRoleConnect.getBody() >= 19 && battleRoleConnect.getBody() <= 22) {
                n4 = 19;
                n5 = 18;
            } else if (battleRoleConnect.getBody() >= 23 && battleRoleConnect.getBody() <= 26) {
                n4 = 16;
                n5 = 25;
            } else if (battleRoleConnect.getBody() >= 27 && battleRoleConnect.getBody() <= 34) {
                n4 = 19;
                n5 = 13;
            } else {
                n4 = 0;
                n5 = 0;
            }
        } else if (by == 3) {
            // Kind 3 repeats kind 2 except for bodies 35–38, 7–14, 19–22 and 27–34.
            if (battleRoleConnect.getBody() >= 35 && battleRoleConnect.getBody() <= 38) {
                n4 = 5;
                n5 = 18;
            } else if (battleRoleConnect.getBody() >= 39 && battleRoleConnect.getBody() <= 42) {
                n4 = -5;
                n5 = 10;
            } else if (battleRoleConnect.getBody() >= 43 && battleRoleConnect.getBody() <= 46) {
                n4 = -2;
                n5 = 7;
            } else if (battleRoleConnect.getBody() >= 7 && battleRoleConnect.getBody() <= 10) {
                n4 = 16;
                n5 = 11;
            } else if (battleRoleConnect.getBody() >= 11 && battleRoleConnect.getBody() <= 14) {
                n4 = 18;
                n5 = 18;
            } else if (battleRoleConnect.getBody() >= 15 && battleRoleConnect.getBody() <= 18) {
                n4 = 15;
                n5 = 10;
            } else if (battleRoleConnect.getBody() >= 19 && battleRoleConnect.getBody() <= 22 || battleRoleConnect.getBody() >= 23 && battleRoleConnect.getBody() <= 26) {
                n4 = 16;
                n5 = 25;
            } else if (battleRoleConnect.getBody() >= 27 && battleRoleConnect.getBody() <= 34) {
                n4 = 13;
                n5 = 13;
            } else {
                n4 = 0;
                n5 = 0;
            }
        } else {
            // Any kind outside 0–5 gets zero offsets. No branch below matches it, so only
            // activation, caption and site effect are queued.
            n4 = 0;
            n5 = 0;
        }
        this.pendingEffects.addElement(new SiteEffectAction(this.pendingEffects, vector3, vector4, battleRoleConnect, archiveReader));
        // Only directions 0 and 1 queue movement. Any other value leaves just the three steps
        // above. Direction 1 ignores n4 and n5 and uses fixed distances.
        if (battleRoleConnect.getSiteDirect() == 0) {
            if (by == 0 || by == 1 || by == 4 || by == 5) {
                // The run-in target comes from the second role's position with -30 and 42 plus the
                // body offsets. Half the height is taken with >> 1, so a height of 61 adds 30. The
                // same 12 is passed to every run, move and smoke step.
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.xPlusOffset(threeBattleRoleConnect, -30, n4), TextUtil.combineOffsets(threeBattleRoleConnect.getY(), threeBattleRoleConnect.getHeight() >> 1, 42, n5)));
                // With a third role the first strike gets a fresh int[5] and null shorts. nArray,
                // sArray and bl are then applied only by the ShieldAction on the third role.
                if (n3 != 0) {
                    this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, vector2, vector3, vector4, this.runnables, battleRoleConnect, threeBattleRoleConnect, archiveReader, battleHud, byArray, by, new int[5], flag, null));
                    // The shield step uses fixed kind 2. It is queued right after the strike, so
                    // it comes before the return move.
                    this.pendingEffects.addElement(new ShieldAction(this.pendingEffects, vector2, vector3, vector4, this.runnables, battleRoleConnect, fultarget, archiveReader, battleHud, byArray, (byte)2, nArray, bl, sArray));
                } else {
                    this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, vector2, vector3, vector4, this.runnables, battleRoleConnect, threeBattleRoleConnect, archiveReader, battleHud, byArray, by, nArray, flag, sArray));
                }
                // The return move is queued for kinds 0–2 always, and for kind 3 only when flag is
                // false.
                this.pendingEffects.addElement(new MoveAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
                // When the low eight bits of the body lie in 35–58, a smoke step follows the
                // return. This range reaches past 46, so bodies 47–58 get smoke with zero offsets.
                // Direction 1 never queues smoke.
                if ((battleRoleConnect.getBody() & 255) >= 35 && (battleRoleConnect.getBody() & 255) <= 58) {
                    this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
                }
            } else if (by == 2) {
                // Kinds 2 and 3 use -48 and -52 through sumOffsets instead of -30 and 42 through
                // combineOffsets.
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.xPlusOffset(threeBattleRoleConnect, -48, n4), TextUtil.sumOffsets(threeBattleRoleConnect.getY(), threeBattleRoleConnect.getHeight() >> 1, -52, n5)));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, vector2, vector3, vector4, this.runnables, battleRoleConnect, threeBattleRoleConnect, archiveReader, battleHud, byArray, by, nArray, flag, sArray));
                this.pendingEffects.addElement(new MoveAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
                if ((battleRoleConnect.getBody() & 255) >= 35 && (battleRoleConnect.getBody() & 255) <= 58) {
                    this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
                }
            } else if (by == 3) {
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.xPlusOffset(threeBattleRoleConnect, -48, n4), TextUtil.sumOffsets(threeBattleRoleConnect.getY(), threeBattleRoleConnect.getHeight() >> 1, -52, n5)));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, vector2, vector3, vector4, this.runnables, battleRoleConnect, threeBattleRoleConnect, archiveReader, battleHud, byArray, by, nArray, flag, sArray));
                // When flag is true the actor stays at the target, and neither the return move nor
                // the smoke is queued.
                if (!flag) {
                    this.pendingEffects.addElement(new MoveAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
                    if ((battleRoleConnect.getBody() & 255) >= 35 && (battleRoleConnect.getBody() & 255) <= 58) {
                        this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
                    }
                }
            }
        } else if (battleRoleConnect.getSiteDirect() == 1) {
            if (by == 0 || by == 1 || by == 4 || by == 5) {
                // For direction 1, y is the second role's Y plus half its height minus 4. For
                // example, Y 100 and height 60 give 100 + 30 - 4 = 126.
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.widthOffset(threeBattleRoleConnect, threeBattleRoleConnect.getX(), 22), threeBattleRoleConnect.getY() + (threeBattleRoleConnect.getHeight() >> 1) - 4));
                // Same split as direction 0: with a third role the damage data goes only to the
                // shield step.
                if (n3 != 0) {
                    this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, vector2, vector3, vector4, this.runnables, battleRoleConnect, threeBattleRoleConnect, archiveReader, battleHud, byArray, by, new int[5], flag, null));
                    this.pendingEffects.addElement(new ShieldAction(this.pendingEffects, vector2, vector3, vector4, this.runnables, battleRoleConnect, fultarget, archiveReader, battleHud, byArray, (byte)2, nArray, bl, sArray));
                } else {
                    this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, vector2, vector3, vector4, this.runnables, battleRoleConnect, threeBattleRoleConnect, archiveReader, battleHud, byArray, by, nArray, flag, sArray));
                }
                this.pendingEffects.addElement(new MoveAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
            } else if (by == 2) {
                // Kinds 2 and 3 use distance 36 and +6 instead of 22 and -4. Y 100 and height 60
                // give 136.
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.widthOffset(threeBattleRoleConnect, threeBattleRoleConnect.getX(), 36), threeBattleRoleConnect.getY() + (threeBattleRoleConnect.getHeight() >> 1) + 6));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, vector2, vector3, vector4, this.runnables, battleRoleConnect, threeBattleRoleConnect, archiveReader, battleHud, byArray, by, nArray, flag, sArray));
                this.pendingEffects.addElement(new MoveAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
            } else if (by == 3) {
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.widthOffset(threeBattleRoleConnect, threeBattleRoleConnect.getX(), 36), threeBattleRoleConnect.getY() + (threeBattleRoleConnect.getHeight() >> 1) + 6));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, vector2, vector3, vector4, this.runnables, battleRoleConnect, threeBattleRoleConnect, archiveReader, battleHud, byArray, by, nArray, flag, sArray));
                // Same rule as direction 0: when flag is true the return move is skipped.
                if (!flag) {
                    this.pendingEffects.addElement(new MoveAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
                }
            }
        }
    }

    /**
     * Two-role form. bl goes straight to every SkillEffect and, for kind 3, suppresses the return
     * move. The offset table and lookup rules are the same as in the overload above, and n2's
     * position is read for every run-in queued.
     */
    public DualTargetSkillAction(Vector vector, Hashtable hashtable, Vector vector2, Vector vector3, Vector vector4, ShowState showState, ArchiveReader archiveReader, BattleHud battleHud, int n, int n2, byte[] byArray, byte by, int[] nArray, boolean bl, short[] sArray) {
        super(vector);
        int n3;
        int n4;
        BattleRoleConnect battleRoleConnect = (BattleRoleConnect)hashtable.get(String.valueOf(n));
        BattleRoleConnect battleRoleConnect2 = (BattleRoleConnect)hashtable.get(String.valueOf(n2));
        TextUtil.addIntegerElement(n, this.ids);
        TextUtil.addIntegerElement(n2, this.ids);
        // Activation and caption are queued first, regardless of kind or direction.
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)battleRoleConnect));
        this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archiveReader, "\u5251\u5203\u4e4b\u821e", this.runnables, vector4, battleRoleConnect));
        // approach offsets by attack kind and body type
        if (by == 0 || by == 1
                || by == 4 || by == 5) {
            // n3 is the x adjustment and n4 the y adjustment. The bands match the overload above.
            if (battleRoleConnect.getBody() >= 35 && battleRoleConnect.getBody() <= 38) {
                n3 = -12;
                n4 = 6;
            } else if (battleRoleConnect.getBody() >= 39 && battleRoleConnect.getBody() <= 42) {
                n3 = -16;
                n4 = 5;
            } else if (battleRoleConnect.getBody() >= 43 && battleRoleConnect.getBody() <= 46) {
                n3 = -16;
                n4 = 6;
            } else if (battleRoleConnect.getBody() >= 7 && battleRoleConnect.getBody() <= 10) {
                n4 = 8;
                n3 = 3;
            } else if (battleRoleConnect.getBody() >= 11 && battleRoleConnect.getBody() <= 14) {
                n4 = 15;
                n3 = 5;
            } else if (battleRoleConnect.getBody() >= 15 && battleRoleConnect.getBody() <= 18) {
                n4 = 6;
                n3 = 5;
            } else if (battleRoleConnect.getBody() >= 19 && battleRoleConnect.getBody() <= 22) {
                n4 = 15;
                n3 = 6;
            } else if (battleRoleConnect.getBody() >= 23 && battleRoleConnect.getBody() <= 26) {
                n4 = 22;
                n3 = 7;
            } else if (battleRoleConnect.getBody() < 27 || battleRoleConnect.getBody() > 30) {
                if (battleRoleConnect.getBody() >= 31 && battleRoleConnect.getBody() <= 34) {
                }
                n3 = 0;
                n4 = 0;
            } else {
                n4 = 5;
                n3 = 5;
            }
        } else if (by == 2) {
            if (battleRoleConnect.getBody() >= 35 && battleRoleConnect.getBody() <= 38) {
                n3 = 5;
                n4 = 15;
            } else if (battleRoleConnect.getBody() >= 39 && battleRoleConnect.getBody() <= 42) {
                n3 = -5;
                n4 = 10;
            } else if (battleRoleConnect.getBody() >= 43 && battleRoleConnect.getBody() <= 46) {
                n3 = -2;
                n4 = 7;
            } else if (battleRoleConnect.getBody() >= 7 && battleRoleConnect.getBody() <= 10) {
                n3 = 16;
                n4 = 18;
            } else if (battleRoleConnect.getBody() >= 11 && battleRoleConnect.getBody() <= 14) {
                n3 = 18;
                n4 = 25;
            } else if (battleRoleConnect.getBody() >= 15 && battleRoleConnect.getBody() <= 18) {
                n3 = 15;
                n4 = 10;
            } else if (battleRoleConnect.getBody() >= 19 && battleRoleConnect.getBody() <= 22) {
                n3 = 19;
                n4 = 18;
            } else if (battleRoleConnect.getBody() >= 23 && battleRoleConnect.getBody() <= 26) {
                n3 = 16;
                n4 = 25;
            } else if (battleRoleConnect.getBody() >= 27 && battleRoleConnect.getBody() <= 34) {
                n3 = 19;
                n4 = 13;
            } else {
                n3 = 0;
                n4 = 0;
            }
        } else if (by == 3) {
            if (battleRoleConnect.getBody() >= 35 && battleRoleConnect.getBody() <= 38) {
                n3 = 5;
                n4 = 18;
            } else if (battleRoleConnect.getBody() >= 39 && battleRoleConnect.getBody() <= 42) {
                n3 = -5;
                n4 = 10;
            } else if (battleRoleConnect.getBody() >= 43 && battleRoleConnect.getBody() <= 46) {
                n3 = -2;
                n4 = 7;
            } else if (battleRoleConnect.getBody() >= 7 && battleRoleConnect.getBody() <= 10) {
                n3 = 16;
                n4 = 11;
            } else if (battleRoleConnect.getBody() >= 11 && battleRoleConnect.getBody() <= 14) {
                n3 = 18;
                n4 = 18;
            } else if (battleRoleConnect.getBody() >= 15 && battleRoleConnect.getBody() <= 18) {
                n3 = 15;
                n4 = 10;
            } else if (battleRoleConnect.getBody() >= 19 && battleRoleConnect.getBody() <= 22 || battleRoleConnect.getBody() >= 23 && battleRoleConnect.getBody() <= 26) {
                n3 = 16;
                n4 = 25;
            } else if (battleRoleConnect.getBody() >= 27 && battleRoleConnect.getBody() <= 34) {
                n3 = 13;
                n4 = 13;
            } else {
                n3 = 0;
                n4 = 0;
            }
        } else {
            // Any kind outside 0–5 gets zero offsets, and nothing follows the site effect for it.
            n3 = 0;
            n4 = 0;
        }
        this.pendingEffects.addElement(new SiteEffectAction(this.pendingEffects, vector3, vector4, battleRoleConnect, archiveReader));
        // Only directions 0 and 1 queue movement. Direction 1 ignores the body offsets.
        if (battleRoleConnect.getSiteDirect() == 0) {
            if (by == 0 || by == 1 || by == 4 || by == 5) {
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.xPlusOffset(battleRoleConnect2, -30, n3), TextUtil.combineOffsets(battleRoleConnect2.getY(), battleRoleConnect2.getHeight() >> 1, 42, n4)));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, vector2, vector3, vector4, this.runnables, battleRoleConnect, battleRoleConnect2, archiveReader, battleHud, byArray, by, nArray, bl, sArray));
                this.pendingEffects.addElement(new MoveAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
                // Bodies whose low eight bits lie in 35–58 get a smoke step after the return.
                // Direction 1 never does.
                if ((battleRoleConnect.getBody() & 255) >= 35 && (battleRoleConnect.getBody() & 255) <= 58) {
                    this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
                }
            } else if (by == 2) {
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.xPlusOffset(battleRoleConnect2, -48, n3), TextUtil.sumOffsets(battleRoleConnect2.getY(), battleRoleConnect2.getHeight() >> 1, -52, n4)));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, vector2, vector3, vector4, this.runnables, battleRoleConnect, battleRoleConnect2, archiveReader, battleHud, byArray, by, nArray, bl, sArray));
                this.pendingEffects.addElement(new MoveAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
                if ((battleRoleConnect.getBody() & 255) >= 35 && (battleRoleConnect.getBody() & 255) <= 58) {
                    this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
                }
            } else if (by == 3) {
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.xPlusOffset(battleRoleConnect2, -48, n3), TextUtil.sumOffsets(battleRoleConnect2.getY(), battleRoleConnect2.getHeight() >> 1, -52, n4)));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, vector2, vector3, vector4, this.runnables, battleRoleConnect, battleRoleConnect2, archiveReader, battleHud, byArray, by, nArray, bl, sArray));
                // When bl is true the actor stays at the target, and neither the return move nor
                // the smoke is queued.
                if (!bl) {
                    this.pendingEffects.addElement(new MoveAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
                    if ((battleRoleConnect.getBody() & 255) >= 35 && (battleRoleConnect.getBody() & 255) <= 58) {
                        this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
                    }
                }
            }
        } else if (battleRoleConnect.getSiteDirect() == 1) {
            if (by == 0 || by == 1 || by == 4 || by == 5) {
                // For direction 1, y is the second role's Y plus half its height minus 4. For
                // example, Y 100 and height 60 give 126.
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.widthOffset(battleRoleConnect2, battleRoleConnect2.getX(), 22), battleRoleConnect2.getY() + (battleRoleConnect2.getHeight() >> 1) - 4));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, vector2, vector3, vector4, this.runnables, battleRoleConnect, battleRoleConnect2, archiveReader, battleHud, byArray, by, nArray, bl, sArray));
                this.pendingEffects.addElement(new MoveAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
            } else if (by == 2) {
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.widthOffset(battleRoleConnect2, battleRoleConnect2.getX(), 36), battleRoleConnect2.getY() + (battleRoleConnect2.getHeight() >> 1) + 6));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, vector2, vector3, vector4, this.runnables, battleRoleConnect, battleRoleConnect2, archiveReader, battleHud, byArray, by, nArray, bl, sArray));
                this.pendingEffects.addElement(new MoveAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
            } else if (by == 3) {
                this.pendingEffects.addElement(new RunAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12, TextUtil.widthOffset(battleRoleConnect2, battleRoleConnect2.getX(), 36), battleRoleConnect2.getY() + (battleRoleConnect2.getHeight() >> 1) + 6));
                this.pendingEffects.addElement(new SkillEffect(this.pendingEffects, vector2, vector3, vector4, this.runnables, battleRoleConnect, battleRoleConnect2, archiveReader, battleHud, byArray, by, nArray, bl, sArray));
                // When bl is true the return move is skipped, as in direction 0.
                if (!bl) {
                    this.pendingEffects.addElement(new MoveAction(this.pendingEffects, vector3, this.runnables, battleRoleConnect, archiveReader, 12));
                }
            }
        }
    }

    @Override
    public int getKind() {
        return 10;
    }
}
