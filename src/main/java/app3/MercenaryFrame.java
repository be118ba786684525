/*
 * Turns a binary battle-script stream into a list of action objects that replay one turn.
 * readScripts reads a count of scripts and passes each type byte to addScript, which either parses
 * the payload itself or hands it to one of the add*Script helpers. Every helper reads its fields
 * from the same PrefixedDataInput and appends one action to scripts, so each payload must be read
 * exactly, or every later entry is read from the wrong position. After the scripts come per-role
 * HP and MP values, and then neighbouring scripts with no shared ids are wrapped together in
 * GroupAction objects. The collections given to the constructor are passed on to every action
 * built.
 */
package app3;

import battle.action.AbsorbAction;
import battle.action.ActionQueue;
import battle.action.AttackEffectSequence;
import battle.action.AttackSequence;
import battle.action.AttackSequenceAction;
import battle.action.AuxiliaryAction;
import battle.action.BattleActionBuilder;
import battle.action.BattleSkillEffects;
import battle.action.ChainedComboA;
import battle.action.ChainedComboB;
import battle.action.ChainedComboC;
import battle.action.ChainedComboD;
import battle.action.ChainedComboE;
import battle.action.ChargeAction;
import battle.action.ComboAttack;
import battle.action.CompoundAttackAction;
import battle.action.CounterAction;
import battle.action.DualStrikeSkill;
import battle.action.DualTargetSkillAction;
import battle.action.EffectStateAction;
import battle.action.BatchSkillAction;
import battle.action.EscapeAction;
import battle.action.FlameSkillAction;
import battle.action.FleeAction;
import battle.action.GroupAction;
import battle.action.GroupSkill;
import battle.action.IceSkillAction;
import battle.action.ItemUseAction;
import battle.action.MeteorSkillAction;
import battle.action.MindControlAction;
import battle.action.MultiShotAction;
import battle.action.MultiTargetAction;
import battle.action.PositionedAttackAction;
import battle.action.RecoverAction;
import battle.action.ReviveAction;
import battle.action.IllusionBreakAction;
import battle.action.RoleActionBuilder;
import battle.action.RoleAttackSequence;
import battle.action.ShowSkillAction;
import battle.action.SkillAction;
import battle.action.SkillEffectAction;
import battle.action.SkillSequence;
import battle.action.SleepAction;
import battle.action.StatusDisplayAction;
import battle.action.ThiefSkillSequence;
import battle.action.VariantSkill;
import app.battle.effect2.ActionData;
import battle.superaction.BattleRoleConnect;
import game.ui.ImageCache;
import app.io.PrefixedDataInput;
import app.ui2.ArchiveReader;

import java.util.Hashtable;
import java.util.Vector;

public class MercenaryFrame
{
    /**
     * Output list of built actions. It stays in stream order until readScripts regroups it. This
     * same Vector is passed to every action constructor and to each GroupAction, so all of them
     * hold a reference to the list being filled, not a snapshot of it.
     */
    public Vector scripts;
    /**
     * Role lookup keyed by the decimal string of an int id. readScripts builds the key with
     * String.valueOf(id) and casts the value it finds to BattleRoleConnect.
     */
    public Hashtable roles;
    /**
     * teamA, teamB and pending are never read or changed in this class. They are only handed to
     * action constructors, and several constructors take teamB alone or none of the three.
     */
    public Vector teamA;
    public Vector teamB;
    public Vector pending;
    /**
     * Passed to most constructors, though some overloads below are called without it.
     */
    public ShowState battle;
    /**
     * Filled by the constructor from ImageCache rather than from an argument. Every instance
     * therefore holds whatever that cache returns for the code used there, and passes it to every
     * action.
     */
    public ArchiveReader random;
    /**
     * Passed to most constructors. The status, summon, pair and revive families are built without
     * it.
     */
    public BattleHud context;

    /**
     * Stores each given reference as it is, so the actions built later share the caller's
     * collections. Only random is fetched here instead of being passed in.
     */
    public MercenaryFrame(Vector scriptsRef, Hashtable rolesRef, Vector teamARef, Vector teamBRef, Vector pendingRef, ShowState battleRef, BattleHud contextRef)
    {
        scripts = scriptsRef;
        roles = rolesRef;
        teamA = teamARef;
        teamB = teamBRef;
        pending = pendingRef;
        battle = battleRef;
        // The cache is queried once per instance, so all scripts decoded by this object share one
        // result.
        random = ImageCache.getImageFile((byte)22);
        context = contextRef;
    }

    /**
     * Reads a whole turn in three steps: a byte count of scripts, each a type byte followed by its
     * payload; a byte count of role updates; then the regrouping pass. Any exception stops reading
     * and prints the stack trace. In that case scripts is left as built so far, and the regrouping
     * step does not run.
     */
    public void readScripts(PrefixedDataInput data)
    {
        try
        {
            // Counts are signed bytes, so at most 127 scripts are read. A negative count makes the
            // loop run zero times, and the next byte is then taken as the role-update count.
            byte count = data.readByte();
            int currentID = 0;

            for (int index = 0; index < count; index++)
            {
                // The type byte is widened to int here and narrowed back by the cast on the next
                // line, so negative codes keep their value; -23 stays -23.
                currentID = data.readByte();
                // addScript must read exactly the payload of this type. Otherwise the next
                // readByte takes a payload byte as the next type code, and every script after it
                // is misread.
                addScript((byte)currentID, data);
            }

            // The role section follows directly after the last script payload, so it can only be
            // found once every payload has been read in full.
            count = data.readByte();

            for (int index = 0; index < count; index++)
            {
                currentID = data.readInt();
                // Hashtable.get returns null for an id that roles does not hold. setTmpHP then
                // throws NullPointerException, the outer catch handles it, and regrouping is
                // skipped for the whole turn.
                BattleRoleConnect role1 = (BattleRoleConnect)roles.get(String.valueOf(currentID));
                // HP is read before MP, and each role entry is an id followed by exactly these two
                // ints.
                role1.setTmpHP(data.readInt());
                role1.setTmpMP(data.readInt());
            }

            // allScripts keeps a copy of the list in its original order, so the loop below can
            // rebuild scripts in place.
            Vector pendingScripts = new Vector();
            Vector allScripts = new Vector();
            int patternID;

            for (patternID = 0; patternID < scripts.size(); patternID++)
            {
                allScripts.addElement(scripts.elementAt(patternID));
            }

            // Clearing first matters because each GroupAction is given the scripts Vector itself,
            // and the merged order is appended to it afresh.
            scripts.removeAllElements();

            // Consecutive scripts without shared role ids are merged into one group action
            for (patternID = 0; patternID < allScripts.size(); patternID++)
            {
                // Worked example with ids A{1}, B{2}, C{2}, D{3}. A and B gather in
                // pendingScripts. C shares id 2 with B, so GroupAction(A,B) and then C are
                // appended, and the batch empties. D starts a new batch, is the last script, and
                // is appended alone. The result is Group(A,B), C, D.
                ActionQueue script = (ActionQueue)allScripts.elementAt(patternID);

                // An empty batch never shares an id, so the first script after a flush always
                // enters pendingScripts.
                if (!sharesTarget(pendingScripts, script))
                {
                    pendingScripts.addElement(script);

                    // On this path only the final script triggers a flush. Earlier scripts with no
                    // conflict wait in the batch until a conflict or the end of the list.
                    if (patternID == allScripts.size() - 1)
                    {
                        // A batch of one is appended unwrapped, so a GroupAction is only built
                        // around two or more queues.
                        if (pendingScripts.size() == 1)
                        {
                            scripts.addElement(pendingScripts.firstElement());
                        }
                        else
                        {
                            ActionQueue[] script1 = new ActionQueue[pendingScripts.size()];
                            pendingScripts.copyInto(script1);
                            GroupAction groupscript = new GroupAction(scripts, script1);
                            scripts.addElement(groupscript);
                        }
                    }
                }
                else
                {
                    // This branch needs sharesTarget to be true, which needs a non-empty batch, so
                    // pendingScripts holds at least one script here.
                    if (pendingScripts.size() == 1)
                    {
                        scripts.addElement(pendingScripts.firstElement());
                        // The conflicting script is appended on its own after the flushed batch
                        // instead of opening the next batch. It is never merged with the scripts
                        // that follow it.
                        scripts.addElement(script);
                    }
                    else
                    {
                        ActionQueue[] maxhp = new ActionQueue[pendingScripts.size()];
                        pendingScripts.copyInto(maxhp);
                        GroupAction mp = new GroupAction(scripts, maxhp);
                        scripts.addElement(mp);
                        scripts.addElement(script);
                    }

                    // After clearing, the next script is compared with an empty batch. If the last
                    // script is the conflicting one, nothing is left pending, so no final flush is
                    // needed.
                    pendingScripts.removeAllElements();
                }
            }
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Reads an attack-style payload that has no ActionData list and appends one action; addScript
     * routes code 33 here. The fields come in this order: boolean, byte, int, int, byte, byte,
     * int, boolean, int. When the first boolean is set, a list of result entries follows.
     */
    public final void addTargetedScript(byte type, PrefixedDataInput data)
    {
        try
        {
            boolean flag = data.readBoolean();
            byte restore = data.readByte();
            int attackerId = data.readInt();
            int targetId = data.readInt();
            byte maxmp = data.readByte();
            byte maxhp = data.readByte();
            int viaCount = data.readInt();
            boolean flag2 = data.readBoolean();
            // No bytes are read for this array. Each constructor below gets an empty ActionData
            // list, unlike the inline parsing in addScript, which reads a count and that many
            // entries.
            ActionData[] viaAction = new ActionData[0];
            // This last int is read before any branching. It is read in both layouts, though only
            // the constructors on the no-flag path take it.
            int viaTurn = data.readInt();

            // With the flag clear, type picks the action family, and for codes 31, 17 and 9 the
            // restore byte picks the class. A restore value outside 0 to 9 adds no action,
            // although all its fields have already been read.
            if (!flag)
            {
                if (type == 31 || type == 17 || type == 9)
                {
                    switch (restore)
                    {
                        case 0:

                            // A nonzero viaTurn selects the overload that takes it as an extra
                            // trailing argument, and zero selects the shorter overload. The same
                            // rule holds for every class in this method.
                            if (viaTurn != 0)
                            {
                                // Each class in this switch is built with the fixed code 31,
                                // whichever of the three accepted type codes arrived.
                                scripts.addElement(new AttackEffectSequence(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, maxmp, maxhp, viaCount, flag2, true, true, (byte)31, viaAction, (short)0, viaTurn));
                            }
                            else
                            {
                                scripts.addElement(new AttackEffectSequence(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, maxmp, maxhp, viaCount, flag2, true, true, (byte)31, viaAction, (short)0));
                            }

                            break;

                        case 1:

                            if (viaTurn != 0)
                            {
                                scripts.addElement(new RoleActionBuilder(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, maxmp, maxhp, viaCount, flag2, true, true, (byte)31, viaAction, (short)0, viaTurn));
                            }
                            else
                            {
                                scripts.addElement(new RoleActionBuilder(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, maxmp, maxhp, viaCount, flag2, true, true, (byte)31, viaAction, (short)0));
                            }

                            break;

                        case 2:
                        case 3:

                            if (viaTurn != 0)
                            {
                                scripts.addElement(new BattleSkillEffects(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, maxmp, maxhp, viaCount, flag2, true, true, (byte)31, viaAction, (short)0, viaTurn));
                            }
                            else
                            {
                                scripts.addElement(new BattleSkillEffects(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, maxmp, maxhp, viaCount, flag2, true, true, (byte)31, viaAction, (short)0));
                            }

                            break;

                        case 4:
                        case 5:

                            if (viaTurn != 0)
                            {
                                // PositionedAttackAction and DualStrikeSkill take a fixed byte 1
                                // ahead of flag2 instead of the pair of true flags.
                                // PositionedAttackAction also takes false after the short.
                                scripts.addElement(new PositionedAttackAction(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, maxmp, maxhp, viaCount, (byte)1, flag2, (byte)31, viaAction, (short)0, false, viaTurn));
                            }
                            else
                            {
                                scripts.addElement(new PositionedAttackAction(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, maxmp, maxhp, viaCount, (byte)1, flag2, (byte)31, viaAction, (short)0, false));
                            }

                            break;

                        case 6:

                            if (viaTurn != 0)
                            {
                                scripts.addElement(new DualStrikeSkill(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, maxmp, maxhp, viaCount, (byte)1, flag2, (byte)31, viaAction, (short)0, viaTurn));
                            }
                            else
                            {
                                scripts.addElement(new DualStrikeSkill(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, maxmp, maxhp, viaCount, (byte)1, flag2, (byte)31, viaAction, (short)0));
                            }

                            break;

                        case 7:
                        case 8:
                        case 9:

                            if (viaTurn != 0)
                            {
                                scripts.addElement(new AttackSequence(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, maxmp, maxhp, viaCount, flag2, true, true, (byte)31, viaAction, (short)0, viaTurn));
                            }
                            else
                            {
                                scripts.addElement(new AttackSequence(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, maxmp, maxhp, viaCount, flag2, true, true, (byte)31, viaAction, (short)0));
                            }

                            break;
                    }
                }
                else if (type == 7)
                {
                    if (viaTurn != 0)
                    {
                        // The class is named in full because it shares its simple name with this
                        // class; an unqualified MercenaryFrame would resolve to
                        // app3.MercenaryFrame.
                        scripts.addElement(new battle.action.MercenaryFrame(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, maxmp, maxhp, viaCount, flag2, viaAction, (short)0, viaTurn));
                    }
                    else
                    {
                        scripts.addElement(new battle.action.MercenaryFrame(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, maxmp, maxhp, viaCount, flag2, viaAction, (short)0));
                    }
                }
                else if (type == 33)
                {
                    if (viaTurn != 0)
                    {
                        // RoleAttackSequence takes no viaAction array, and code 33 is passed in
                        // place of 31.
                        scripts.addElement(new RoleAttackSequence(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, maxmp, maxhp, viaCount, flag2, true, true, (byte)33, (short)0, viaTurn));
                    }
                    else
                    {
                        scripts.addElement(new RoleAttackSequence(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, maxmp, maxhp, viaCount, flag2, true, true, (byte)33, (short)0));
                    }
                }
            }
            else
            {
                // With flag set, a byte count of six-field entries follows (int, int, int, byte,
                // byte, boolean), and one SkillAction is built from them with type as its type.
                byte entryCount = data.readByte();
                // Six parallel arrays of length entryCount, where entry k takes the k-th group of
                // six fields. A negative count throws NegativeArraySizeException here, and the
                // catch below logs it.
                int[] actionpackage = new int[entryCount];
                int[] dispose = new int[entryCount];
                int[] wakeActions = new int[entryCount];
                byte[] wakeTurns = new byte[entryCount];
                byte[] activateTimes = new byte[entryCount];
                boolean[] autoplace = new boolean[entryCount];

                for (int i = 0; i < entryCount; i++)
                {
                    actionpackage[i] = data.readInt();
                    dispose[i] = data.readInt();
                    wakeActions[i] = data.readInt();
                    wakeTurns[i] = data.readByte();
                    activateTimes[i] = data.readByte();
                    autoplace[i] = data.readBoolean();
                }

                // The argument order differs from the read order: viaCount comes before attackerId
                // and targetId, and type comes after maxhp.
                SkillAction skill = new SkillAction(scripts, roles, teamA, teamB, pending, battle, random, context, viaCount, attackerId, targetId, maxmp, maxhp, type, flag2, actionpackage, dispose, wakeActions, wakeTurns, activateTimes, autoplace, viaAction, (short)0);
                scripts.addElement(skill);
            }
        }
        catch (Exception error)
        {
            // The exception is logged and not rethrown, so readScripts carries on with the next
            // type byte from wherever the stream stopped.
            BattleField.logException(error);
            System.out.println("package battle createScript1 error " + error.toString());
        }
    }

    /**
     * Reads the payload of code 26: two bytes, an int, then a byte count of int pairs. It appends
     * one RecoverAction, which is built with teamB but not teamA or context.
     */
    public final void addStatusScript(PrefixedDataInput data)
    {
        try
        {
            byte i = data.readByte();
            byte stream = data.readByte();
            int set = data.readInt();
            byte stm = data.readByte();
            // aids and ends are parallel arrays: entry k holds the first and second int of the
            // k-th pair.
            int[] aids = new int[stm];
            int[] ends = new int[stm];

            for (int index = 0; index < stm; index++)
            {
                aids[index] = data.readInt();
                ends[index] = data.readInt();
            }

            // Exactly one pair uses the scalar overload. Zero pairs or several pairs use the array
            // overload, so an empty list still produces an action, with empty arrays.
            if (stm == 1)
            {
                // The int set and the first pair are passed before the two leading bytes, although
                // the bytes were read first.
                scripts.addElement(new RecoverAction(scripts, roles, teamB, pending, battle, random, set, aids[0], ends[0], i, stream));
            }
            else
            {
                scripts.addElement(new RecoverAction(scripts, roles, teamB, pending, battle, random, set, aids, ends, i, stream));
            }
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
            System.out.println("package battle createScript11 error " + error.toString());
        }
    }

    /**
     * Handles codes 12 and 32: an int, a byte count of five-field entries, then a byte count of
     * trailing ints. Code 12 builds BattleActionBuilder and code 32 builds MultiShotAction. Any
     * other code reads all the fields and adds nothing.
     */
    public final void addListScript(byte type, PrefixedDataInput data)
    {
        try
        {
            int path = data.readInt();
            byte i = data.readByte();
            int[] set = new int[i];
            byte[] aids = new byte[i];
            byte[] ends = new byte[i];
            int[] success = new int[i];
            // ddlist is sized like the other arrays, but nothing from the stream fills it, so
            // every element is 0 when it is passed on.
            short[] ddlist = new short[i];
            boolean[] activate = new boolean[i];

            for (int stream = 0; stream < i; stream++)
            {
                // Each entry is read as int, byte, byte, int, boolean, and all five arrays share
                // the index stream.
                set[stream] = data.readInt();
                aids[stream] = data.readByte();
                ends[stream] = data.readByte();
                success[stream] = data.readInt();
                activate[stream] = data.readBoolean();
            }

            byte positor = data.readByte();
            int[] positor3 = new int[positor];
            boolean positor4 = false;

            // positor4 becomes true once any trailing int is nonzero. For example, [0, 5, 0]
            // prints "1 5 role3[i]" and sets it, while an all-zero or empty list leaves it false.
            for (int boxap = 0; boxap < positor; boxap++)
            {
                positor3[boxap] = data.readInt();

                if (positor3[boxap] != 0)
                {
                    System.out.println(boxap + " " + positor3[boxap] + " role3[i]");
                    positor4 = true;
                }
            }

            System.out.println(type + "  orderType");

            if (type == 12)
            {
                // positor3 is passed, through the longer overload, only when a nonzero value was
                // seen. Otherwise the array is left out of the call.
                if (positor4)
                {
                    scripts.addElement(new BattleActionBuilder(scripts, roles, teamA, teamB, pending, battle, random, context, path, set, aids, ends, success, activate, ddlist, positor3));
                }
                else
                {
                    scripts.addElement(new BattleActionBuilder(scripts, roles, teamA, teamB, pending, battle, random, context, path, set, aids, ends, success, activate, ddlist));
                }
            }
            else if (type == 32)
            {
                if (positor4)
                {
                    // MultiShotAction also gets a fixed byte 1 and two true flags that
                    // BattleActionBuilder does not take.
                    scripts.addElement(new MultiShotAction(scripts, roles, teamA, teamB, pending, battle, random, context, path, set, aids, ends, success, (byte)1, activate, true, true, ddlist, positor3));
                }
                else
                {
                    scripts.addElement(new MultiShotAction(scripts, roles, teamA, teamB, pending, battle, random, context, path, set, aids, ends, success, (byte)1, activate, true, true, ddlist));
                }
            }
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
            System.out.println("package battle createScript2 error " + error.toString());
        }
    }

    /**
     * Types 28, 29, 36 and 37 share one layout: int, a byte count, then ints. 29 and 37 build
     * SkillEffectAction, 28 and 36 build AbsorbAction. The 3x codes pass 2 as the last argument, the 2x
     * codes pass 1.
     */
    public final void addSummonScript(byte type, PrefixedDataInput data)
    {
        try
        {
            // A negative count fails when the array is allocated, and the catch logs it before
            // returning.
            int i = data.readInt();
            byte stream = data.readByte();
            int[] set = new int[stream];

            for (int aids = 0; aids < stream; aids++)
            {
                set[aids] = data.readInt();
            }

            // Any type other than these four still reads the int and the whole list but appends
            // nothing.
            if (type == 29)
            {
                scripts.addElement(new SkillEffectAction(scripts, roles, teamB, pending, battle, random, i, set, (byte)1));
            }
            else if (type == 28)
            {
                scripts.addElement(new AbsorbAction(scripts, roles, teamB, pending, battle, random, i, set, (byte)1));
            }
            else if (type == 37)
            {
                scripts.addElement(new SkillEffectAction(scripts, roles, teamB, pending, battle, random, i, set, (byte)2));
            }
            else if (type == 36)
            {
                scripts.addElement(new AbsorbAction(scripts, roles, teamB, pending, battle, random, i, set, (byte)2));
            }
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
            System.out.println("package battle createScript4 error " + error.toString());
        }
    }

    /**
     * Handles codes 18 to 21: two bytes, the caster int, then a byte count of targets with five
     * fields each, then a byte count of extra ints. Each field is printed to standard output as it
     * is read. The type picks the action class, and the target count picks the scalar or array
     * overload.
     */
    public final void addSkillScript(byte type, PrefixedDataInput data)
    {
        try
        {
            byte skillLevel = data.readByte();
            System.out.println("技能等级：" + skillLevel);
            byte skillRange = data.readByte();
            System.out.println("技能范围：" + skillRange);
            int casterId = data.readInt();
            System.out.println("施法人物键值：" + casterId);
            byte targetCount = data.readByte();
            System.out.println("目标人数：" + targetCount);
            // Five parallel arrays indexed by target. Entry k is read as int id, byte, byte, int
            // damage, boolean.
            int[] targetIds = new int[targetCount];
            byte[] firstStates = new byte[targetCount];
            byte[] secondStates = new byte[targetCount];
            int[] damages = new int[targetCount];
            boolean[] deadFlags = new boolean[targetCount];

            for (int index = 0; index < targetCount; index++)
            {
                targetIds[index] = data.readInt();
                System.out.println("目标[" + index + "]：" + targetIds[index]);
                firstStates[index] = data.readByte();
                System.out.println("状态1[" + index + "]：" + firstStates[index]);
                secondStates[index] = data.readByte();
                System.out.println("状态2[" + index + "]：" + secondStates[index]);
                damages[index] = data.readInt();
                System.out.println("伤害[" + index + "]：" + damages[index]);
                deadFlags[index] = data.readBoolean();
                System.out.println("死亡[" + index + "]：" + deadFlags[index]);
            }

            // The extra-int list is read for every code before the switch, so its fields are read
            // even for a code the switch does not handle.
            byte tamountCount = data.readByte();
            System.out.println("tamount：" + targetCount);
            int[] tamount = new int[tamountCount];

            for (int index = 0; index < tamountCount; index++)
            {
                tamount[index] = data.readInt();
                System.out.println("role3[" + index + "]：" + tamount[index]);
            }

            switch (type)
            {
                case 18:

                    // Exactly one target selects the scalar overloads, built from element 0 of
                    // each array. Any other count, zero included, takes the array overloads.
                    if (targetCount == 1)
                    {
                        // The length check comes first, so an empty tamount list is never indexed.
                        // Only a nonzero first value adds tamount[0] as an argument.
                        if (tamount.length > 0 && tamount[0] != 0)
                        {
                            scripts.addElement(new FlameSkillAction(scripts, roles, teamA, teamB, pending, battle, random, context, casterId, targetIds[0], firstStates[0], secondStates[0], damages[0], skillLevel, deadFlags[0], true, true, tamount[0], skillRange));
                        }
                        else
                        {
                            scripts.addElement(new FlameSkillAction(scripts, roles, teamA, teamB, pending, battle, random, context, casterId, targetIds[0], firstStates[0], secondStates[0], damages[0], skillLevel, deadFlags[0], true, true, skillRange));
                        }
                    }
                    else
                    {
                        // With several targets, any nonzero entry in tamount switches to the
                        // overload that takes the whole array. For [0, 0, 7], the loop finds 7 at
                        // index 2 and stops.
                        boolean hasRole3 = false;

                        for (int index = 0; index < tamountCount; index++)
                        {
                            if (tamount[index] != 0)
                            {
                                hasRole3 = true;
                                break;
                            }
                        }

                        if (hasRole3)
                        {
                            scripts.addElement(new FlameSkillAction(scripts, roles, teamA, teamB, pending, battle, random, context, casterId, targetIds, firstStates, secondStates, damages, skillLevel, deadFlags, tamount, skillRange));
                        }
                        else
                        {
                            scripts.addElement(new FlameSkillAction(scripts, roles, teamA, teamB, pending, battle, random, context, casterId, targetIds, firstStates, secondStates, damages, skillLevel, deadFlags, skillRange));
                        }
                    }

                    break;

                // CompoundAttackAction places the pair of true flags the opposite way from
                // FlameSkillAction. Here the pair appears only in the multi-target calls, while
                // FlameSkillAction has it only in the single-target call.
                case 19:

                    if (targetCount == 1)
                    {
                        if (tamount.length > 0 && tamount[0] != 0)
                        {
                            scripts.addElement(new CompoundAttackAction(scripts, roles, teamA, teamB, pending, battle, random, context, casterId, targetIds[0], firstStates[0], secondStates[0], damages[0], skillLevel, deadFlags[0], tamount[0], skillRange));
                        }
                        else
                        {
                            scripts.addElement(new CompoundAttackAction(scripts, roles, teamA, teamB, pending, battle, random, context, casterId, targetIds[0], firstStates[0], secondStates[0], damages[0], skillLevel, deadFlags[0], skillRange));
                        }
                    }
                    else
                    {
                        boolean hasRole3 = false;

                        for (int index = 0; index < tamountCount; index++)
                        {
                            if (tamount[index] != 0)
                            {
                                hasRole3 = true;
                                break;
                            }
                        }

                        if (hasRole3)
                        {
                            scripts.addElement(new CompoundAttackAction(scripts, roles, teamA, teamB, pending, battle, random, context, casterId, targetIds, firstStates, secondStates, damages, skillLevel, deadFlags, true, true, tamount, skillRange));
                        }
                        else
                        {
                            scripts.addElement(new CompoundAttackAction(scripts, roles, teamA, teamB, pending, battle, random, context, casterId, targetIds, firstStates, secondStates, damages, skillLevel, deadFlags, true, true, skillRange));
                        }
                    }

                    break;

                // IceSkillAction places its flag pair as CompoundAttackAction does, and its
                // multi-target overloads are called without battle.
                case 20:

                    if (targetCount == 1)
                    {
                        if (tamount.length > 0 && tamount[0] != 0)
                        {
                            scripts.addElement(new IceSkillAction(scripts, roles, teamA, teamB, pending, battle, random, context, casterId, targetIds[0], firstStates[0], secondStates[0], damages[0], skillLevel, deadFlags[0], tamount[0], skillRange));
                        }
                        else
                        {
                            scripts.addElement(new IceSkillAction(scripts, roles, teamA, teamB, pending, battle, random, context, casterId, targetIds[0], firstStates[0], secondStates[0], damages[0], skillLevel, deadFlags[0], skillRange));
                        }
                    }
                    else
                    {
                        boolean hasRole3 = false;

                        for (int index = 0; index < tamountCount; index++)
                        {
                            if (tamount[index] != 0)
                            {
                                hasRole3 = true;
                                break;
                            }
                        }

                        if (hasRole3)
                        {
                            System.out.println("33333333333333333333333333333333333");
                            scripts.addElement(new IceSkillAction(scripts, roles, teamA, teamB, pending, random, context, casterId, targetIds, firstStates, secondStates, damages, skillLevel, deadFlags, true, true, tamount, skillRange));
                        }
                        else
                        {
                            System.out.println("44444444444444444444444444444444444444");
                            scripts.addElement(new IceSkillAction(scripts, roles, teamA, teamB, pending, random, context, casterId, targetIds, firstStates, secondStates, damages, skillLevel, deadFlags, true, true, skillRange));
                        }
                    }

                    break;

                // MeteorSkillAction takes no flag pair, and its multi-target overloads are also
                // called without battle. skillRange is the last argument in every call of this
                // switch.
                case 21:

                    if (targetCount == 1)
                    {
                        if (tamount.length > 0 && tamount[0] != 0)
                        {
                            scripts.addElement(new MeteorSkillAction(scripts, roles, teamA, teamB, pending, battle, random, context, casterId, targetIds[0], firstStates[0], secondStates[0], damages[0], skillLevel, deadFlags[0], tamount[0], skillRange));
                        }
                        else
                        {
                            scripts.addElement(new MeteorSkillAction(scripts, roles, teamA, teamB, pending, battle, random, context, casterId, targetIds[0], firstStates[0], secondStates[0], damages[0], skillLevel, deadFlags[0], skillRange));
                        }
                    }
                    else
                    {
                        boolean hasRole3 = false;

                        for (int index = 0; index < tamountCount; index++)
                        {
                            if (tamount[index] != 0)
                            {
                                hasRole3 = true;
                                break;
                            }
                        }

                        if (hasRole3)
                        {
                            scripts.addElement(new MeteorSkillAction(scripts, roles, teamA, teamB, pending, random, context, casterId, targetIds, firstStates, secondStates, damages, skillLevel, deadFlags, tamount, skillRange));
                        }
                        else
                        {
                            scripts.addElement(new MeteorSkillAction(scripts, roles, teamA, teamB, pending, random, context, casterId, targetIds, firstStates, secondStates, damages, skillLevel, deadFlags, skillRange));
                        }
                    }

                    break;
            }
        }
        catch (Exception error)
        {
            // This catch logs and prints a message but prints no stack trace.
            BattleField.logException(error);
            System.out.println("package battle createScript9 error " + error.toString());
        }
    }

    /**
     * Reads an int, a byte count of ints and a trailing byte. Only code 62, the one addScript
     * sends here, builds a MultiTargetAction, which takes neither team list nor battle.
     */
    public final void addFlagScript(byte type, PrefixedDataInput data)
    {
        try
        {
            int effId = data.readInt();
            byte effTypeNum = data.readByte();
            int[] effArray = new int[effTypeNum];

            for (int typesArray = 0; typesArray < effTypeNum; typesArray++)
            {
                effArray[typesArray] = data.readInt();
            }

            // The byte is read after the list, so the stream stays aligned whatever the type.
            byte shield = data.readByte();

            if (type == 62)
            {
                scripts.addElement(new MultiTargetAction(scripts, roles, pending, random, context, effId, effArray, shield));
            }
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
        }
    }

    /**
     * Reads the payload of code 40: two ints, a byte count of int-byte-int entries, then a
     * trailing byte. It builds one ChainedComboC whatever the count, including zero.
     */
    public final void addHealScript(PrefixedDataInput data)
    {
        try
        {
            int i = data.readInt();
            int stream = data.readInt();
            byte stm = data.readByte();
            int[] set = new int[stm];
            byte[] aids = new byte[stm];
            int[] ends = new int[stm];

            for (int index = 0; index < stm; index++)
            {
                set[index] = data.readInt();
                aids[index] = data.readByte();
                ends[index] = data.readInt();
            }

            // This byte follows the last entry. With a count of 0, it directly follows the count
            // byte.
            byte success = data.readByte();
            scripts.addElement(new ChainedComboC(scripts, roles, teamA, teamB, pending, battle, random, context, i, stream, set, aids, ends, success));
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
            System.out.println("package battle createScript19 error " + error.toString());
        }
    }

    /**
     * Reads the payload of code 41: two ints and a byte count of ints.
     */
    public final void addCountScript(PrefixedDataInput data)
    {
        try
        {
            int i = data.readInt();
            int stream = data.readInt();
            byte stm = data.readByte();
            int[] set = new int[stm];

            for (int index = 0; index < stm; index++)
            {
                set[index] = data.readInt();
            }

            // ChainedComboD is given teamB but not teamA, and the arguments follow the read order.
            scripts.addElement(new ChainedComboD(scripts, roles, teamB, pending, battle, random, context, i, stream, set));
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
            System.out.println("package battle createScript20 error " + error.toString());
        }
    }

    /**
     * Reads the payload of code 42: two ints, two bytes and an int, a byte count of
     * int-byte-byte-int entries, a byte, then an extra int and a byte count of extra ints.
     */
    public final void addDelayedScript(PrefixedDataInput data)
    {
        try
        {
            int i = data.readInt();
            int stream = data.readInt();
            byte stm = data.readByte();
            byte set = data.readByte();
            int aids = data.readInt();
            byte ends = data.readByte();
            int[] success = new int[ends];
            byte[] activate = new byte[ends];
            byte[] positor1 = new byte[ends];
            int[] positor2 = new int[ends];

            // The four arrays share the index, and entry k takes the k-th group of four fields.
            for (int index = 0; index < ends; index++)
            {
                success[index] = data.readInt();
                activate[index] = data.readByte();
                positor1[index] = data.readByte();
                positor2[index] = data.readInt();
            }

            byte positor3 = data.readByte();
            int extraValue = data.readInt();
            byte extraCount = data.readByte();
            int[] extras = new int[extraCount];

            for (int index = 0; index < extraCount; index++)
            {
                extras[index] = data.readInt();
            }

            // The longer overload is used when the extra int is nonzero or at least one extra int
            // was read. For example, extraValue 0 with one extra still takes it.
            if (extraValue != 0 || extraCount > 0)
            {
                // The arguments do not follow the read order: success is passed before stm, set
                // and aids, which were read ahead of it.
                scripts.addElement(new ChainedComboE(scripts, roles, teamA, teamB, pending, battle, random, context, i, stream, success, stm, set, aids, activate, positor1, positor2, positor3, extraValue, extras));
            }
            else
            {
                scripts.addElement(new ChainedComboE(scripts, roles, teamA, teamB, pending, battle, random, context, i, stream, success, stm, set, aids, activate, positor1, positor2, positor3));
            }
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
            System.out.println("package battle createScript21 error " + error.toString());
        }
    }

    /**
     * Reads the payload of code 43: three ints, a byte count of five-field entries, two bytes, an
     * int, a boolean and a subtype byte. The subtype decides which further fields follow and which
     * SkillSequence overload is built.
     */
    public final void addAttackScript(PrefixedDataInput data)
    {
        try
        {
            int attackerId = data.readInt();
            int targetId = data.readInt();
            int viewerId = data.readInt();
            byte entryCount = data.readByte();
            int[] aids = new int[entryCount];
            int[] ends = new int[entryCount];
            int[] success = new int[entryCount];
            byte[] activate = new byte[entryCount];
            byte[] positor = new byte[entryCount];

            // Within an entry, aids is read last although it is declared first; the order is ends,
            // success, activate, positor, aids.
            for (int index = 0; index < entryCount; index++)
            {
                ends[index] = data.readInt();
                success[index] = data.readInt();
                activate[index] = data.readByte();
                positor[index] = data.readByte();
                aids[index] = data.readInt();
            }

            byte directionA = data.readByte();
            byte directionB = data.readByte();
            int counter = data.readInt();
            boolean isCrit = data.readBoolean();
            byte subtype = data.readByte();

            // Subtypes 31, 17, 47 and 49 read two bytes, an int, a byte and an ActionData list.
            // Subtype 8 reads readBytes16, a byte and readIntArray. Subtype 34 reads two bytes and
            // an int array. Subtype 33 reads two bytes, an int and a byte.
            if (subtype != 31 && subtype != 17 && subtype != 47 && subtype != 49)
            {
                if (subtype != 8)
                {
                    if (subtype != 34)
                    {
                        // A subtype outside those eight reads nothing more and adds no action.
                        // readScripts then continues from the byte right after the subtype.
                        if (subtype == 33)
                        {
                            byte firstByte = data.readByte();
                            byte secondByte = data.readByte();
                            int value = data.readInt();
                            byte thirdByte = data.readByte();
                            scripts.addElement(new SkillSequence(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, viewerId, firstByte, secondByte, value, thirdByte, ends, success, activate, positor, aids, directionA, directionB, counter, isCrit, (short)0));
                        }
                    }
                    else
                    {
                        byte firstByte = data.readByte();
                        byte secondByte = data.readByte();
                        int[] values = data.readIntArray();
                        scripts.addElement(new SkillSequence(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, viewerId, firstByte, secondByte, values, ends, success, activate, positor, aids, directionA, directionB, counter, isCrit, (short)0));
                    }
                }
                else
                {
                    byte[] bytes = data.readBytes16();
                    byte firstByte = data.readByte();
                    int[] values = data.readIntArray();
                    // This overload gets null in the last position, where the others get (short)0.
                    scripts.addElement(new SkillSequence(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, viewerId, bytes, firstByte, values, ends, success, activate, positor, aids, directionA, directionB, counter, isCrit, null));
                }
            }
            else
            {
                byte firstByte = data.readByte();
                byte secondByte = data.readByte();
                int value = data.readInt();
                byte thirdByte = data.readByte();
                byte actionCount = data.readByte();
                ActionData[] actions = new ActionData[actionCount];

                for (int actionIndex = 0; actionIndex < actionCount; ++actionIndex)
                {
                    // Each ActionData reads its own fields from data, so the entries must be read
                    // exactly for the fields after them to line up.
                    actions[actionIndex] = new ActionData(data);
                }

                scripts.addElement(new SkillSequence(scripts, roles, teamA, teamB, pending, battle, random, context, attackerId, targetId, viewerId, firstByte, secondByte, value, thirdByte, ends, success, activate, positor, aids, directionA, directionB, counter, isCrit, actions, (short)0));
            }
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
            System.out.println("package battle createScript23 error " + error.toString());
        }
    }

    /**
     * Reads the payload of code 44: two ints and a byte count of int pairs. It builds one
     * ReviveAction with teamB.
     */
    public final void addChainScript(PrefixedDataInput data)
    {
        try
        {
            int i = data.readInt();
            int stream = data.readInt();
            byte stm = data.readByte();
            int[] set = new int[stm];
            int[] aids = new int[stm];

            for (int index = 0; index < stm; index++)
            {
                set[index] = data.readInt();
                aids[index] = data.readInt();
            }

            // One pair selects the scalar overload using element 0. Zero pairs or several pairs
            // use the array overload.
            if (stm == 1)
            {
                // stream was read second but is passed third, between the first id and the first
                // aids value.
                scripts.addElement(new ReviveAction(scripts, roles, teamB, pending, battle, random, i, set[0], stream, aids[0]));
            }
            else
            {
                scripts.addElement(new ReviveAction(scripts, roles, teamB, pending, battle, random, i, set, stream, aids));
            }
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
            System.out.println("package battle createScript26 error " + error.toString());
        }
    }

    /**
     * Reads the payload of code 14: three ints and a type byte, then a tail chosen by that byte.
     * Every branch builds ComboAttack and passes the byte on as an argument.
     */
    public final void addDamageScript(PrefixedDataInput data)
    {
        try
        {
            int i = data.readInt();
            int stream = data.readInt();
            int stm = data.readInt();
            byte set = data.readByte();

            // Codes 31, 7, 9, 17, 47 and 49 take the ActionData branch below. Of the other values,
            // only 8, 34 and 33 add an action; any other value reads nothing more.
            if (set != 31 && set != 7 && set != 9 && set != 17 && set != 47 && set != 49)
            {
                if (set == 8)
                {
                    // readBytes16 and readIntArray each return a whole array, and this method
                    // reads no separate count for either.
                    byte[] aids = data.readBytes16();
                    byte ends = data.readByte();
                    int[] success = data.readIntArray();
                    boolean activate = data.readBoolean();
                    scripts.addElement(new ComboAttack(scripts, roles, teamA, teamB, pending, battle, random, context, i, stream, stm, aids, ends, success, set, activate));
                }
                else if (set == 34)
                {
                    byte firstByte = data.readByte();
                    byte secondByte = data.readByte();
                    int[] values = data.readIntArray();
                    boolean flag = data.readBoolean();
                    scripts.addElement(new ComboAttack(scripts, roles, teamA, teamB, pending, battle, random, context, i, stream, stm, firstByte, secondByte, values, set, flag));
                }
                else if (set == 33)
                {
                    byte firstByte = data.readByte();
                    byte secondByte = data.readByte();
                    int value = data.readInt();
                    boolean flag = data.readBoolean();
                    scripts.addElement(new ComboAttack(scripts, roles, teamA, teamB, pending, battle, random, context, i, stream, stm, firstByte, secondByte, value, set, flag));
                }
            }
            else
            {
                // The fields start like the 33 branch, with two bytes, an int and a boolean, and
                // are followed by a byte count of ActionData entries.
                byte firstByte = data.readByte();
                byte secondByte = data.readByte();
                int value = data.readInt();
                boolean flag = data.readBoolean();
                byte actionCount = data.readByte();
                ActionData[] actions = new ActionData[actionCount];

                for (int actionIndex = 0; actionIndex < actionCount; ++actionIndex)
                {
                    actions[actionIndex] = new ActionData(data);
                }

                scripts.addElement(new ComboAttack(scripts, roles, teamA, teamB, pending, battle, random, context, i, stream, stm, firstByte, secondByte, value, set, flag, actions));
            }
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
            System.out.println("package battle createScript3 error " + error.toString());
        }
    }

    /**
     * Reads the payload of code 34: a boolean, two ints, two bytes, an int array, a boolean and an
     * int. The first boolean chooses between AttackSequenceAction and a SkillAction with a further
     * entry list.
     */
    public final void addMoveScript(PrefixedDataInput data)
    {
        try
        {
            boolean i = data.readBoolean();
            int stream = data.readInt();
            int stm = data.readInt();
            byte set = data.readByte();
            byte aids = data.readByte();
            int[] ends = data.readIntArray();
            boolean success = data.readBoolean();
            // The trailing int is read in both layouts, and in the flagged layout it comes before
            // the entry list.
            int activate = data.readInt();

            if (!i)
            {
                // A nonzero trailing int selects the overload that takes it. The fixed code 34 is
                // passed in both calls.
                if (activate != 0)
                {
                    scripts.addElement(new AttackSequenceAction(scripts, roles, teamA, teamB, pending, battle, random, context, stream, stm, set, aids, ends, success, true, true, (byte)34, (short)0, activate));
                }
                else
                {
                    scripts.addElement(new AttackSequenceAction(scripts, roles, teamA, teamB, pending, battle, random, context, stream, stm, set, aids, ends, success, true, true, (byte)34, (short)0));
                }
            }
            else
            {
                // Each entry is read as int, int, int, byte, byte, boolean into six parallel
                // arrays.
                byte positor = data.readByte();
                int[] positor1 = new int[positor];
                int[] positor2 = new int[positor];
                int[] positor3 = new int[positor];
                byte[] positor4 = new byte[positor];
                byte[] boxap = new byte[positor];
                boolean[] sob = new boolean[positor];

                for (int stream1 = 0; stream1 < positor; stream1++)
                {
                    positor1[stream1] = data.readInt();
                    positor2[stream1] = data.readInt();
                    positor3[stream1] = data.readInt();
                    positor4[stream1] = data.readByte();
                    boxap[stream1] = data.readByte();
                    sob[stream1] = data.readBoolean();
                }

                // The int array read earlier leads the SkillAction arguments, ahead of the two
                // ints.
                scripts.addElement(new SkillAction(scripts, roles, teamA, teamB, pending, battle, random, context, ends, stream, stm, set, aids, success, positor1, positor2, positor3, positor4, boxap, sob, (short)0));
            }
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
            System.out.println("package battle createScript7 error " + error.toString());
        }
    }

    /**
     * Reads the payload of code 35: an int, a byte count of int-byte-byte-int-boolean entries, and
     * a trailing int. It produces one BatchSkillAction.
     */
    public final void addEquipScript(PrefixedDataInput data)
    {
        try
        {
            int i = data.readInt();
            byte stream = data.readByte();
            int[] set = new int[stream];
            byte[] aids = new byte[stream];
            byte[] ends = new byte[stream];
            int[] success = new int[stream];
            // Nothing from the stream fills ddlist, so it is passed on with every element 0.
            short[] ddlist = new short[stream];
            boolean[] activate = new boolean[stream];

            for (int index = 0; index < stream; index++)
            {
                set[index] = data.readInt();
                aids[index] = data.readByte();
                ends[index] = data.readByte();
                success[index] = data.readInt();
                activate[index] = data.readBoolean();
            }

            int i2 = data.readInt();

            // A nonzero trailing int selects the overload that takes it as a last argument.
            if (i2 != 0)
            {
                // The set array is passed before the leading int i, the reverse of the read order.
                scripts.addElement(new BatchSkillAction(scripts, roles, teamA, teamB, pending, battle, random, context, set, i, aids, ends, success, activate, ddlist, i2));
            }
            else
            {
                scripts.addElement(new BatchSkillAction(scripts, roles, teamA, teamB, pending, battle, random, context, set, i, aids, ends, success, activate, ddlist));
            }
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
        }
    }

    /**
     * Reads the payload of code 39: two ints, two bytes, an int array, a boolean, a byte count of
     * five-field entries, a byte, then an extra int and a byte count of extra ints. It builds one
     * ChainedComboB.
     */
    public final void addStatScript(PrefixedDataInput data)
    {
        try
        {
            int i = data.readInt();
            int stream = data.readInt();
            byte stm = data.readByte();
            byte set = data.readByte();
            int[] aids = data.readIntArray();
            boolean ends = data.readBoolean();
            byte success = data.readByte();
            int[] activate = new int[success];
            byte[] positor1 = new byte[success];
            byte[] positor2 = new byte[success];
            int[] positor3 = new int[success];
            boolean[] positor4 = new boolean[success];

            // Each entry is read as int, byte, byte, int, boolean into the five parallel arrays.
            for (int index = 0; index < success; index++)
            {
                activate[index] = data.readInt();
                positor1[index] = data.readByte();
                positor2[index] = data.readByte();
                positor3[index] = data.readInt();
                positor4[index] = data.readBoolean();
            }

            byte mainAttackId = data.readByte();
            int extraValue = data.readInt();
            byte extraCount = data.readByte();
            int[] extras = new int[extraCount];

            for (int index = 0; index < extraCount; index++)
            {
                extras[index] = data.readInt();
            }

            // The same rule as in addDelayedScript: a nonzero extra int or any extra entries
            // selects the longer overload.
            if (extraValue != 0 || extraCount > 0)
            {
                // activate is passed before stm and set, and mainAttackId before positor4, unlike
                // the read order.
                scripts.addElement(new ChainedComboB(scripts, roles, teamA, teamB, pending, battle, random, context, i, stream, activate, stm, set, aids, ends, positor1, positor2, positor3, mainAttackId, positor4, (short)0, extraValue, extras));
            }
            else
            {
                scripts.addElement(new ChainedComboB(scripts, roles, teamA, teamB, pending, battle, random, context, i, stream, activate, stm, set, aids, ends, positor1, positor2, positor3, mainAttackId, positor4, (short)0));
            }
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
            System.out.println("package battle createScript18 error " + error.toString());
        }
    }

    /**
     * Reads the payload of code 16: two ints and two bytes, passed in read order to
     * IllusionBreakAction, which takes teamB only.
     */
    public final void addEffectScript(PrefixedDataInput data)
    {
        try
        {
            int i = data.readInt();
            int stream = data.readInt();
            byte stm = data.readByte();
            byte set = data.readByte();
            scripts.addElement(new IllusionBreakAction(scripts, roles, teamB, pending, battle, random, context, i, stream, stm, set));
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
            System.out.println("package battle createScript16 error " + error.toString());
        }
    }

    /**
     * Handles codes 22 to 25 and 27: a byte, an int, then a byte count of int-boolean pairs. The
     * code picks the class, and the count picks the scalar or array overload.
     */
    public final void addPairScript(byte type, PrefixedDataInput data)
    {
        try
        {
            byte i = data.readByte();
            int stream = data.readInt();
            byte stm = data.readByte();
            int[] set = new int[stm];
            boolean[] aids = new boolean[stm];

            for (int index = 0; index < stm; index++)
            {
                set[index] = data.readInt();
                aids[index] = data.readBoolean();
            }

            // Exactly one pair selects the scalar constructors using element 0. Zero pairs or
            // several pairs use the arrays.
            if (stm == 1)
            {
                switch (type)
                {
                    case 22:
                        // The leading byte i is read first but passed last, and stream is passed
                        // before the pair values.
                        scripts.addElement(new VariantSkill(scripts, roles, teamB, pending, battle, random, context, stream, set[0], aids[0], i));
                        break;

                    case 23:
                        scripts.addElement(new SleepAction(scripts, roles, teamB, pending, battle, random, context, stream, set[0], aids[0], i));
                        break;

                    case 24:
                        // GroupSkill gets one extra true in its scalar form and three in its array
                        // form. CounterAction takes no context and gets two true flags in its
                        // array form.
                        scripts.addElement(new GroupSkill(scripts, roles, teamB, pending, battle, random, context, stream, set[0], aids[0], true, i));
                        break;

                    case 25:
                        scripts.addElement(new MindControlAction(scripts, roles, teamB, pending, battle, random, context, stream, set[0], aids[0], i));
                        break;

                    case 27:
                        // No break is needed because case 27 ends the switch. Any code not listed
                        // adds nothing, although all its fields have been read.
                        scripts.addElement(new CounterAction(scripts, roles, teamB, pending, battle, random, stream, set[0], aids[0], i));
                }
            }
            else
            {
                switch (type)
                {
                    case 22:
                        scripts.addElement(new VariantSkill(scripts, roles, teamB, pending, battle, random, context, stream, set, aids, i));
                        break;

                    case 23:
                        scripts.addElement(new SleepAction(scripts, roles, teamB, pending, battle, random, context, stream, set, aids, i));
                        break;

                    case 24:
                        scripts.addElement(new GroupSkill(scripts, roles, teamB, pending, battle, random, context, stream, set, aids, true, true, true, i));
                        break;

                    case 25:
                        scripts.addElement(new MindControlAction(scripts, roles, teamB, pending, battle, random, context, stream, set, aids, i));
                        break;

                    case 27:
                        scripts.addElement(new CounterAction(scripts, roles, teamB, pending, battle, random, stream, set, aids, true, true, i));
                }
            }
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
            System.out.println("package battle createScript12 error " + error.toString());
        }
    }

    public final void addTrapScript(PrefixedDataInput data)
    {
        try
        {
            int i = data.readInt();
            int stream = data.readInt();
            byte stm = data.readByte();
            int set = data.readInt();
            int aids = data.readInt();
            int ends = data.readInt();
            int success = data.readInt();
            byte activate = data.readByte();
            boolean positor = data.readBoolean();
            byte positor1 = data.readByte();
            scripts.addElement(new ThiefSkillSequence(scripts, roles, teamA, teamB, pending, battle, random, context, i, stream, stm, set, aids, ends, success, activate, positor, positor1));
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
            System.out.println("package battle createScript15 error " + error.toString());
        }
    }

    // True when any script in the list shares a role id with the given script
    public final boolean sharesTarget(Vector batch, ActionQueue script)
    {
        // Compares every id of every queue in the batch with every id of script by intValue, so
        // separate Integer objects with equal values match. The work grows with the batch size
        // times both id counts.
        boolean targetExists = false;
        ActionQueue queue = null;
        Integer id = null;
        Integer otherId = null;

        for (int queueIndex = 0; queueIndex < batch.size(); queueIndex++)
        {
            queue = (ActionQueue)batch.elementAt(queueIndex);

            for (int idIndex = 0; idIndex < queue.ids.size(); idIndex++)
            {
                id = (Integer)queue.ids.elementAt(idIndex);

                for (int i = 0; i < script.ids.size(); i++)
                {
                    otherId = (Integer)script.ids.elementAt(i);

                    // A match sets the flag, and the break at each level stops all three loops, so
                    // the scan ends at the first shared id.
                    if (id.intValue() == otherId.intValue())
                    {
                        targetExists = true;
                        break;
                    }
                }

                if (targetExists)
                {
                    break;
                }
            }

            if (targetExists)
            {
                break;
            }
        }

        // An empty batch, a script with no ids, or queues with no ids all return false.
        return targetExists;
    }

    /**
     * Reads the payload of code 10: a single int that builds a ChargeAction, with no team lists or
     * context.
     */
    public final void addDualScript(PrefixedDataInput data)
    {
        try
        {
            int i = data.readInt();
            scripts.addElement(new ChargeAction(scripts, roles, pending, battle, random, i));
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
            System.out.println("package battle createScript10 error " + error.toString());
        }
    }

    /**
     * Dispatches on the type byte. Some codes are parsed inline, and the rest go to the helpers
     * above. The default case reads nothing, so for a code not listed, readScripts reads that
     * code's payload as the next type byte.
     */
    public void addScript(byte type, PrefixedDataInput data)
    {
        // Every type code is printed to standard output before dispatch.
        System.out.println("addScript...orderTypexxxxxxxxx......" + type);

        switch (type)
        {
            // Each inline case has its own try, so a failed read is logged and the method returns
            // normally to readScripts.
            case -23:
                try
                {
                    int extra = data.readInt();
                    int groups = data.readInt();
                    int defense = data.readInt();
                    // AuxiliaryAction gets the three ints in read order and teamB only.
                    scripts.addElement(new AuxiliaryAction(scripts, roles, teamB, pending, battle, random, extra, groups, defense));
                }
                catch (Exception loader)
                {
                    BattleField.logException(loader);
                    loader.printStackTrace();
                }

                break;

            case -12:
                try
                {
                    int groups = data.readInt();
                    byte luck = data.readByte();
                    // ItemUseAction takes an int and a byte and no team lists.
                    scripts.addElement(new ItemUseAction(scripts, roles, pending, battle, random, groups, luck));
                }
                catch (Exception loader)
                {
                    System.out.println("package battle createScript25 error " + loader.toString());
                    BattleField.logException(loader);
                    loader.printStackTrace();
                }

                break;

            case 2:
                try
                {
                    int id = data.readInt();
                    boolean bossRace2 = data.readBoolean();
                    // FleeAction takes both teams but not pending.
                    scripts.addElement(new FleeAction(scripts, roles, teamA, teamB, battle, random, id, bossRace2));
                }
                catch (Exception loader)
                {
                    loader.printStackTrace();
                    System.out.println("package battle createScript24 error " + loader.toString());
                    BattleField.logException(loader);
                }

                break;

            case -6:
                try
                {
                    int groups = data.readInt();
                    int defense = data.readInt();
                    boolean bossLevel = data.readBoolean();
                    // ShowSkillAction takes both teams and context, but not pending.
                    scripts.addElement(new ShowSkillAction(scripts, roles, teamA, teamB, battle, random, context, groups, defense, bossLevel));
                }
                catch (Exception loader)
                {
                    BattleField.logException(loader);
                    loader.printStackTrace();
                    System.out.println("package battle createScript14 error " + loader.toString());
                }

                break;

            case -3:
                try
                {
                    int groups = data.readInt();
                    byte bossS = data.readByte();
                    // EffectStateAction gets only scripts and roles besides the two values read.
                    scripts.addElement(new EffectStateAction(scripts, roles, groups, bossS));
                }
                catch (Exception loader)
                {
                    BattleField.logException(loader);
                    System.out.println("package battle createScript22 error " + loader.toString());
                }

                break;

            case -1:
                try
                {
                    int roleID = data.readInt();
                    // EscapeAction is given the code itself, which is always -1 on this path.
                    scripts.addElement(new EscapeAction(scripts, roles, teamA, teamB, pending, battle, random, roleID, type));
                }
                catch (Exception loader)
                {
                    BattleField.logException(loader);
                    loader.printStackTrace();
                    System.out.println("package battle createScript5 error " + loader.toString());
                }

                break;

            case -8:
            case -7:
            case -5:
            case -2:
            case 0:
            case 11:
            case 15:
            case 60:
            case 61:
                try
                {
                    int roleID = data.readInt();
                    // Nine type codes share one payload, a single role id. The code itself is
                    // passed on, so one StatusDisplayAction class serves all of them.
                    scripts.addElement(new StatusDisplayAction(scripts, roles, pending, battle, random, roleID, type));
                }
                catch (Exception loader)
                {
                    // Unlike most cases here, this catch prints the trace and a message but does
                    // not call BattleField.logException.
                    loader.printStackTrace();
                    System.out.println("package battle createScript13 error " + loader.toString());
                }

                break;

            case 7:
            case 9:
            case 17:
            case 31:
            case 47:
            case 49:
                try
                {
                    // The fields start like addTargetedScript up to the second boolean. Then,
                    // before the role key, a byte count of ActionData entries is read.
                    boolean loopTest = data.readBoolean();
                    byte actionPackage = data.readByte();
                    int effectTime = data.readInt();
                    int weaponType = data.readInt();
                    byte weaponLevel = data.readByte();
                    byte targetCount = data.readByte();
                    int elementID = data.readInt();
                    boolean elementLevel = data.readBoolean();
                    byte effectID = data.readByte();
                    // effectID is the entry count, and each ActionData reads its own fields from
                    // data.
                    ActionData[] effectLevel = new ActionData[effectID];

                    for (int groupAction = 0; groupAction < effectID; groupAction++)
                    {
                        effectLevel[groupAction] = new ActionData(data);
                    }

                    // The role key comes after the ActionData list. A nonzero key selects the
                    // longer constructor overloads below.
                    int roleKey = data.readInt();

                    if (roleKey != 0)
                    {
                        BattleRoleConnect connect = (BattleRoleConnect)roles.get(String.valueOf(roleKey));
                    }

                    // With loopTest clear, codes 31, 17, 9, 47 and 49 choose a class by
                    // actionPackage, and code 7 builds battle.action.MercenaryFrame. An
                    // actionPackage outside 0 to 9 adds nothing.
                    if (!loopTest)
                    {
                        if (type == 31 || type == 17 || type == 9 || type == 47 || type == 49)
                        {
                            switch (actionPackage)
                            {
                                case 0:

                                    if (roleKey != 0)
                                    {
                                        // Each class in this switch is built with the fixed code
                                        // 31, even when 47 or 49 arrived. A nonzero roleKey is
                                        // appended as the last argument.
                                        scripts.addElement(new AttackEffectSequence(scripts, roles, teamA, teamB, pending, battle, random, context, effectTime, weaponType, weaponLevel, targetCount, elementID, elementLevel, true, true, (byte)31, effectLevel, (short)0, roleKey));
                                    }
                                    else
                                    {
                                        scripts.addElement(new AttackEffectSequence(scripts, roles, teamA, teamB, pending, battle, random, context, effectTime, weaponType, weaponLevel, targetCount, elementID, elementLevel, true, true, (byte)31, effectLevel, (short)0));
                                    }

                                    break;

                                case 1:

                                    if (roleKey != 0)
                                    {
                                        scripts.addElement(new RoleActionBuilder(scripts, roles, teamA, teamB, pending, battle, random, context, effectTime, weaponType, weaponLevel, targetCount, elementID, elementLevel, true, true, (byte)31, effectLevel, (short)0, roleKey));
                                    }
                                    else
                                    {
                                        scripts.addElement(new RoleActionBuilder(scripts, roles, teamA, teamB, pending, battle, random, context, effectTime, weaponType, weaponLevel, targetCount, elementID, elementLevel, true, true, (byte)31, effectLevel, (short)0));
                                    }

                                    break;

                                case 2:
                                case 3:

                                    if (roleKey != 0)
                                    {
                                        scripts.addElement(new BattleSkillEffects(scripts, roles, teamA, teamB, pending, battle, random, context, effectTime, weaponType, weaponLevel, targetCount, elementID, elementLevel, true, true, (byte)31, effectLevel, (short)0, roleKey));
                                    }
                                    else
                                    {
                                        scripts.addElement(new BattleSkillEffects(scripts, roles, teamA, teamB, pending, battle, random, context, effectTime, weaponType, weaponLevel, targetCount, elementID, elementLevel, true, true, (byte)31, effectLevel, (short)0));
                                    }

                                    break;

                                case 4:
                                case 5:

                                    if (roleKey != 0)
                                    {
                                        scripts.addElement(new PositionedAttackAction(scripts, roles, teamA, teamB, pending, battle, random, context, effectTime, weaponType, weaponLevel, targetCount, elementID, (byte)1, elementLevel, (byte)31, effectLevel, (short)0, false, roleKey));
                                    }
                                    else
                                    {
                                        scripts.addElement(new PositionedAttackAction(scripts, roles, teamA, teamB, pending, battle, random, context, effectTime, weaponType, weaponLevel, targetCount, elementID, (byte)1, elementLevel, (byte)31, effectLevel, (short)0, false));
                                    }

                                    break;

                                case 6:

                                    if (roleKey != 0)
                                    {
                                        scripts.addElement(new DualStrikeSkill(scripts, roles, teamA, teamB, pending, battle, random, context, effectTime, weaponType, weaponLevel, targetCount, elementID, (byte)1, elementLevel, (byte)31, effectLevel, (short)0, roleKey));
                                    }
                                    else
                                    {
                                        scripts.addElement(new DualStrikeSkill(scripts, roles, teamA, teamB, pending, battle, random, context, effectTime, weaponType, weaponLevel, targetCount, elementID, (byte)1, elementLevel, (byte)31, effectLevel, (short)0));
                                    }

                                    break;

                                case 7:
                                case 8:
                                case 9:

                                    if (roleKey != 0)
                                    {
                                        scripts.addElement(new AttackSequence(scripts, roles, teamA, teamB, pending, battle, random, context, effectTime, weaponType, weaponLevel, targetCount, elementID, elementLevel, true, true, (byte)31, effectLevel, (short)0, roleKey));
                                    }
                                    else
                                    {
                                        scripts.addElement(new AttackSequence(scripts, roles, teamA, teamB, pending, battle, random, context, effectTime, weaponType, weaponLevel, targetCount, elementID, elementLevel, true, true, (byte)31, effectLevel, (short)0));
                                    }

                                    break;
                            }
                        }
                        else if (type == 7)
                        {
                            if (roleKey != 0)
                            {
                                scripts.addElement(new battle.action.MercenaryFrame(scripts, roles, teamA, teamB, pending, battle, random, context, effectTime, weaponType, weaponLevel, targetCount, elementID, elementLevel, effectLevel, (short)0, roleKey));
                            }
                            else
                            {
                                scripts.addElement(new battle.action.MercenaryFrame(scripts, roles, teamA, teamB, pending, battle, random, context, effectTime, weaponType, weaponLevel, targetCount, elementID, elementLevel, effectLevel, (short)0));
                            }
                        }
                        else if (type == 33)
                        {
                            if (roleKey != 0)
                            {
                                scripts.addElement(new RoleAttackSequence(scripts, roles, teamA, teamB, pending, battle, random, context, effectTime, weaponType, weaponLevel, targetCount, elementID, elementLevel, true, true, (byte)33, (short)0, roleKey));
                            }
                            else
                            {
                                scripts.addElement(new RoleAttackSequence(scripts, roles, teamA, teamB, pending, battle, random, context, effectTime, weaponType, weaponLevel, targetCount, elementID, elementLevel, true, true, (byte)33, (short)0));
                            }
                        }
                    }
                    else
                    {
                        // With loopTest set, a byte count of six-field entries follows (int, int,
                        // int, byte, byte, boolean), read into parallel arrays.
                        byte resultCount = data.readByte();
                        int[] resultIds = new int[resultCount];
                        int[] resultValues = new int[resultCount];
                        int[] resultExtras = new int[resultCount];
                        byte[] resultStates = new byte[resultCount];
                        byte[] resultSubStates = new byte[resultCount];
                        boolean[] resultFlags = new boolean[resultCount];

                        for (int index = 0; index < resultCount; index++)
                        {
                            resultIds[index] = data.readInt();
                            resultValues[index] = data.readInt();
                            resultExtras[index] = data.readInt();
                            resultStates[index] = data.readByte();
                            resultSubStates[index] = data.readByte();
                            resultFlags[index] = data.readBoolean();
                        }

                        // elementID is passed ahead of effectTime, and the arriving type comes
                        // after targetCount, unlike the read order.
                        SkillAction skill = new SkillAction(scripts, roles, teamA, teamB, pending, battle, random, context, elementID, effectTime, weaponType, weaponLevel, targetCount, type, elementLevel, resultIds, resultValues, resultExtras, resultStates, resultSubStates, resultFlags, effectLevel, (short)0);
                        scripts.addElement(skill);
                    }
                }
                catch (Exception loader)
                {
                    BattleField.logException(loader);
                    System.out.println("package battle createScript1 error " + loader.toString());
                }

                break;

            case 8:
                try
                {
                    // Code 8 reads a boolean, two ints, a readBytes16 array, a byte, an int array,
                    // a boolean and a role key int, with no ActionData list.
                    boolean loopTest2 = data.readBoolean();
                    int groups = data.readInt();
                    int defense = data.readInt();
                    byte[] weaponLevel2 = data.readBytes16();
                    byte targetCount2 = data.readByte();
                    int[] targetIDs = data.readIntArray();
                    boolean elementLevel2 = data.readBoolean();
                    int roleKey2 = data.readInt();

                    if (!loopTest2)
                    {
                        if (roleKey2 != 0)
                        {
                            // DualTargetSkillAction gets null in the position where other classes
                            // get an ActionData array.
                            scripts.addElement(new DualTargetSkillAction(scripts, roles, teamA, teamB, pending, battle, random, context, groups, defense, weaponLevel2, targetCount2, targetIDs, elementLevel2, null, roleKey2));
                        }
                        else
                        {
                            scripts.addElement(new DualTargetSkillAction(scripts, roles, teamA, teamB, pending, battle, random, context, groups, defense, weaponLevel2, targetCount2, targetIDs, elementLevel2, null));
                        }
                    }
                    else
                    {
                        byte resultCount = data.readByte();
                        int[] resultIds = new int[resultCount];
                        int[] resultValues = new int[resultCount];
                        int[] resultExtras = new int[resultCount];
                        byte[] resultStates = new byte[resultCount];
                        byte[] resultSubStates = new byte[resultCount];
                        boolean[] resultFlags = new boolean[resultCount];

                        for (int index = 0; index < resultCount; index++)
                        {
                            resultIds[index] = data.readInt();
                            resultValues[index] = data.readInt();
                            resultExtras[index] = data.readInt();
                            resultStates[index] = data.readByte();
                            resultSubStates[index] = data.readByte();
                            resultFlags[index] = data.readBoolean();
                        }

                        // resultShorts is sized to the entry count but never read into, so every
                        // element is 0.
                        short[] resultShorts = new short[resultCount];
                        scripts.addElement(new SkillAction(scripts, roles, teamA, teamB, pending, battle, random, context, targetIDs, groups, defense, weaponLevel2, targetCount2, elementLevel2, resultIds, resultValues, resultExtras, resultStates, resultSubStates, resultFlags, resultShorts));
                    }
                }
                catch (Exception loader)
                {
                    BattleField.logException(loader);
                    loader.printStackTrace();
                    System.out.println("package battle createScript6 error " + loader.toString());
                }

                break;

            // The remaining codes are forwarded to helpers, each of which catches and logs its own
            // exceptions.
            case 10:
                addDualScript(data);
                break;

            case 12:
            case 32:
                addListScript(type, data);
                break;

            case 14:
                addDamageScript(data);
                break;

            case 16:
                addEffectScript(data);
                break;

            case 18:
            case 19:
            case 20:
            case 21:
                addSkillScript(type, data);
                break;

            case 22:
            case 23:
            case 24:
            case 25:
            case 27:
                addPairScript(type, data);
                break;

            case 26:
                addStatusScript(data);
                break;

            case 28:
            case 29:
            case 36:
            case 37:
                addSummonScript(type, data);
                break;

            case 30:
                addTrapScript(data);
                break;

            // Code 33 goes to addTargetedScript, whose layout has no ActionData list, and not to
            // the inline case above.
            case 33:
                addTargetedScript(type, data);
                break;

            case 34:
                addMoveScript(data);
                break;

            case 35:
                addEquipScript(data);
                break;

            case 38:
                addChargeScript(data);
                break;

            case 39:
                addStatScript(data);
                break;

            case 40:
                addHealScript(data);
                break;

            case 41:
                addCountScript(data);
                break;

            case 42:
                addDelayedScript(data);
                break;

            case 43:
                addAttackScript(data);
                break;

            case 44:
                addChainScript(data);
                break;

            case 62:
                addFlagScript(type, data);
                break;

            // An unlisted code reads no payload bytes.
            default:
                break;
        }
    }

    /**
     * Reads the payload of code 38: six ints, six bytes and two booleans in a fixed order, ending
     * with an extra int and a byte count of extra ints. It builds one ChainedComboA.
     */
    public final void addChargeScript(PrefixedDataInput data)
    {
        try
        {
            int roleID = data.readInt();
            int targetID = data.readInt();
            int value = data.readInt();
            byte firstByte = data.readByte();
            byte secondByte = data.readByte();
            int secondValue = data.readInt();
            boolean firstFlag = data.readBoolean();
            byte thirdByte = data.readByte();
            byte fourthByte = data.readByte();
            int thirdValue = data.readInt();
            byte fifthByte = data.readByte();
            boolean secondFlag = data.readBoolean();
            int extraValue = data.readInt();
            byte extraCount = data.readByte();
            int[] extras = new int[extraCount];

            for (int index = 0; index < extraCount; index++)
            {
                extras[index] = data.readInt();
            }

            // The short overload is chosen only when the extra int is 0 and no extras were read.
            // This is the opposite test from addDelayedScript and addStatScript, so it makes the
            // same choice as they do.
            if (extraValue == 0 && extraCount <= 0)
            {
                scripts.addElement(new ChainedComboA(scripts, roles, teamA, teamB, pending, battle, random, context, roleID, targetID, value, firstByte, secondByte, secondValue, firstFlag, thirdByte, fourthByte, thirdValue, fifthByte, secondFlag, (short)0));
            }
            else
            {
                scripts.addElement(new ChainedComboA(scripts, roles, teamA, teamB, pending, battle, random, context, roleID, targetID, value, firstByte, secondByte, secondValue, firstFlag, thirdByte, fourthByte, thirdValue, fifthByte, secondFlag, (short)0, extraValue, extras));
            }
        }
        catch (Exception error)
        {
            BattleField.logException(error);
            error.printStackTrace();
            System.out.println("package battle createScript17 error " + error.toString());
        }
    }
}
