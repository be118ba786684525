/*
 * Builds the ordered list of battle display steps for one attack by appending effect objects to
 * the inherited pendingEffects vector, and each of those objects is also handed pendingEffects
 * itself. Every constructor looks the attacker and target up in roles by their ids as decimal
 * strings and records those ids in ids. It then queues an optional ActivateAction and text label,
 * a RunAction aimed at a point near the target, a RoleSkillEffect against it, and, in most
 * branches, a MoveAction plus a SmokeAction2 for some body values. The attacker's getSiteDirect
 * value chooses how the aim point is computed, and actionType chooses the offsets and whether the
 * MoveAction is left out. Two forms add a defence text and a SpawnAction, and two take a
 * lineTarget that chains a SkillAction2 against a second role after the first hit.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

import app3.BattleHud;
import app3.ShowState;
import app.battle.effect2.ActionData;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.action2.ActivateAction;
import battle.action2.SmokeAction2;
import battle.action2.MoveAction;
import battle.action2.RoleSkillEffect;
import battle.action2.RunAction;
import battle.action2.SkillAction2;
import battle.action2.SpawnAction;
import battle.action2.TextEffect;

/**
 * 混合攻击效果动作队列
 * 
 * 包含：角色移动、技能播放、返回等
 */
public class AttackEffectSequence extends ActionQueue {

	/**
	 * Plain form: no defence text or spawn step, and on side 0 the aim point is shifted by
	 * per-body xOffset and shiftY values. roles must hold BattleRoleConnect entries under the
	 * decimal text of attackerId and target, so id 7 is looked up as "7". The attacker's getBody
	 * and getSiteDirect are read before any run step, and with isActive set the attacker must also
	 * implement ShowConnect because of the cast.
	 */
	public AttackEffectSequence(Vector queue, Hashtable roles, Vector list1,
			Vector list2, Vector list3, ShowState state, ArchiveReader ar,
			BattleHud hud, int attackerId, int target, byte skillType,
			byte actionType, int expectedHp, boolean isCrit, boolean isActive,
			boolean isBrave, byte effectId, ActionData[] datas,short lineEffect) {
		// The caller's queue is passed to ActionQueue, and everything this constructor builds goes
		// into the inherited pendingEffects, ids and runnables.
		super(queue);

		// The int ids become Hashtable keys through string concatenation, so the table must be
		// keyed by decimal strings and not by Integer objects.
		BattleRoleConnect role = (BattleRoleConnect) roles.get(attackerId + "");
		BattleRoleConnect roleTarget = (BattleRoleConnect) roles.get(target + "");
		// attackerId and target are both handed to ids before any effect is queued.
		TextUtil.addIntegerElement(attackerId, ids);
		TextUtil.addIntegerElement(target, ids);
		// Every branch of the chain below assigns both shiftY and xOffset, which the side-0 run
		// steps read; side 1 does not use them.
		int shiftY;
		int xOffset;

		// When requested, the activation step is the first element added, ahead of any text and
		// the attack itself.
		if (isActive) {
			pendingEffects.addElement(new ActivateAction(pendingEffects, state, (ShowConnect) role));
		}
		
		// Skill types 4 and 5 get the "破魔" label only with isBrave set, type 6 gets "偷窃" whatever
		// isBrave is, and any other skill type adds no text in this form.
		if (skillType == 4 || skillType == 5) {
			if (isBrave) {
				pendingEffects.addElement(new TextEffect(pendingEffects, ar, "破魔", runnables, list3, role));
			}
		} else if (skillType == 6) {
			pendingEffects.addElement(new TextEffect(pendingEffects, ar, "偷窃", runnables, list3, role));
		}

		// Per-body offsets for the side-0 aim point are matched on the raw getBody() value in
		// bands of four. For example, body 44 with actionType 0 falls in 43 to 46 and gives shiftY
		// 8 and xOffset -13, while bodies 35 to 38 and 39 to 42 share the pair 8 and -12.
		if (actionType == 0 || actionType == 1) {
			if (role.getBody() >= 35 && role.getBody() <= 38) {
				shiftY = 8;
				xOffset = -12;
			} else if (role.getBody() >= 39 && role.getBody() <= 42) {
				shiftY = 8;
				xOffset = -12;
			} else if (role.getBody() >= 43 && role.getBody() <= 46) {
				shiftY = 8;
				xOffset = -13;
			} else if (role.getBody() >= 27 && role.getBody() <= 34) {
				// For actionType 0 and 1, bodies 27 to 34 form one band with xOffset 20 and no
				// vertical shift, where types 2 and 3 split them into 27 to 30 and 31 to 34.
				shiftY = 0;
				xOffset = 20;
			} else {
				// Bodies matching no band get 0 and 0, except 47 to 58, which keep xOffset 0 but
				// set shiftY to 10; body 50 therefore yields shiftY 10 and xOffset 0.
				shiftY = 0;
				xOffset = 0;
				if (role.getBody() >= 47 && role.getBody() <= 58) {
					shiftY = 10;
				}
			}
		} else if (actionType == 2) {
			// actionType 2 adds bands for bodies 7 to 34 on top of 35 to 46. Body 20 lands in 19
			// to 22 and gives shiftY 20 and xOffset 5, while bodies of 47 and above fall to 0 and
			// 0.
			if (role.getBody() >= 35 && role.getBody() <= 38) {
				shiftY = 15;
				xOffset = -12;
			} else if (role.getBody() >= 39 && role.getBody() <= 42) {
				shiftY = 7;
				xOffset = -8;
			} else if (role.getBody() >= 43 && role.getBody() <= 46) {
				shiftY = 7;
				xOffset = -10;
			} else if (role.getBody() >= 7 && role.getBody() <= 10) {
				shiftY = 8;
				xOffset = 8;
			} else if (role.getBody() >= 11 && role.getBody() <= 14) {
				shiftY = 15;
				xOffset = 8;
			} else if (role.getBody() >= 15 && role.getBody() <= 18) {
				shiftY = 8;
				xOffset = 8;
			} else if (role.getBody() >= 19 && role.getBody() <= 22) {
				shiftY = 20;
				xOffset = 5;
			} else if (role.getBody() >= 23 && role.getBody() <= 26) {
				shiftY = 13;
				xOffset = 8;
			} else if (role.getBody() >= 27 && role.getBody() <= 30) {
				shiftY = 8;
				xOffset = 13;
			} else if (role.getBody() >= 31 && role.getBody() <= 34) {
				shiftY = 8;
				xOffset = 8;
			} else {
				shiftY = 0;
				xOffset = 0;
			}
		} else if (actionType == 3) {
			// actionType 3 repeats the type 2 values for bodies 7 to 34 and differs only in the
			// three bands from 35 to 46. For example, body 36 gives shiftY 11 and xOffset -7 here,
			// against 15 and -12 under type 2.
			if (role.getBody() >= 35 && role.getBody() <= 38) {
				shiftY = 11;
				xOffset = -7;
			} else if (role.getBody() >= 39 && role.getBody() <= 42) {
				shiftY = 8;
				xOffset = -13;
			} else if (role.getBody() >= 43 && role.getBody() <= 46) {
				shiftY = 8;
				xOffset = -13;
			} else if (role.getBody() >= 7 && role.getBody() <= 10) {
				shiftY = 8;
				xOffset = 8;
			} else if (role.getBody() >= 11 && role.getBody() <= 14) {
				shiftY = 15;
				xOffset = 8;
			} else if (role.getBody() >= 15 && role.getBody() <= 18) {
				shiftY = 8;
				xOffset = 8;
			} else if (role.getBody() >= 19 && role.getBody() <= 22) {
				shiftY = 20;
				xOffset = 5;
			} else if (role.getBody() >= 23 && role.getBody() <= 26) {
				shiftY = 13;
				xOffset = 8;
			} else if (role.getBody() >= 27 && role.getBody() <= 30) {
				shiftY = 8;
				xOffset = 13;
			} else if (role.getBody() >= 31 && role.getBody() <= 34) {
				shiftY = 8;
				xOffset = 8;
			} else {
				shiftY = 0;
				xOffset = 0;
			}
		} else if (actionType == 4 || actionType == 5) {
			// Types 4 and 5 use the type 0 and 1 table value for value, including the 27 to 34
			// band and the shiftY of 10 for bodies 47 to 58.
			if (role.getBody() >= 35 && role.getBody() <= 38) {
				shiftY = 8;
				xOffset = -12;
			} else if (role.getBody() >= 39 && role.getBody() <= 42) {
				shiftY = 8;
				xOffset = -12;
			} else if (role.getBody() >= 43 && role.getBody() <= 46) {
				shiftY = 8;
				xOffset = -13;
			} else if (role.getBody() >= 27 && role.getBody() <= 34) {
				shiftY = 0;
				xOffset = 20;
			} else {
				shiftY = 0;
				xOffset = 0;
				if (role.getBody() >= 47 && role.getBody() <= 58) {
					shiftY = 10;
				}
			}
		} else {
			// Any other actionType zeroes both offsets. Such a type also matches no branch under
			// either side below, so only the activation and text steps are queued.
			xOffset = 0;
			shiftY = xOffset;
		}
		
		// Side 0 applies the offsets, while side 1 uses fixed amounts through
		// TextUtil.widthOffset. A getSiteDirect value other than 0 or 1 queues no run, hit or
		// return step.
		if (role.getSiteDirect() == 0) {
			// Example for the X below: target X 100 and body 36 give xOffset -12, so the attacker
			// is aimed at 100 - 30 - 12 = 58.
			if (actionType == 0 || actionType == 1) {
				// Run-in X is target X - 30 + xOffset. Y comes from TextUtil.sumOffsets using half
				// the target height, -37 and shiftY.
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, roleTarget
					.getX() - 30 + xOffset, TextUtil
					.sumOffsets(roleTarget.getY(), roleTarget.getHeight() >> 1, -37, shiftY)));

				// The hit is queued after the run step and receives the three display vectors, the
				// hud, the skill and action types, expectedHp and isCrit as passed in.
				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit, effectId, datas,lineEffect));

				// The return step takes the same constant 12 as the run step but no coordinates.
				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));

				// Smoke depends on the low eight bits of the body value (getBody() & 0xff) lying
				// in 35 to 58, and it follows the return step. Side 1 never queues it in any form.
				if ((role.getBody() & 0xff) >= 35 && (role.getBody() & 0xff) <= 58) {
					pendingEffects.addElement(new SmokeAction2(pendingEffects,
						list2, runnables, role, ar, 12));
				}
			} else if (actionType == 2) {
				// Types 2 and 3 aim from TextUtil.xPlusOffset with -40 and xOffset, and from
				// combineOffsets with 47 and shiftY.
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.xPlusOffset(roleTarget, -40, xOffset), TextUtil
					.combineOffsets(roleTarget.getY(), roleTarget.getHeight() >> 1, 47, shiftY)));

				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit, effectId, datas,lineEffect));

				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));

				if ((role.getBody() & 0xff) >= 35 && (role.getBody() & 0xff) <= 58) {
					pendingEffects.addElement(new SmokeAction2(pendingEffects,
						list2, runnables, role, ar, 12));
				}
			} else if (actionType == 3) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.xPlusOffset(roleTarget, -40, xOffset), TextUtil
					.combineOffsets(roleTarget.getY(), roleTarget.getHeight() >> 1, 47, shiftY)));
				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit, effectId, datas,lineEffect));
				// For actionType 3, a crit leaves out both the return step and the smoke, so the
				// sequence ends with the skill effect.
				if (!isCrit) {
					pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
						ar, 12));
					if ((role.getBody() & 0xff) >= 35 && (role.getBody() & 0xff) <= 58) {
						pendingEffects.addElement(new SmokeAction2(
							pendingEffects, list2, runnables, role, ar, 12));
					}
				}
			} else if (actionType == 4 || actionType == 5) {
				// Types 4 and 5 aim at the same point as types 0 and 1 and queue the same steps.
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, roleTarget
					.getX() - 30 + xOffset, TextUtil
					.sumOffsets(roleTarget.getY(), roleTarget.getHeight() >> 1, -37, shiftY)));
				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit, effectId, datas,lineEffect));
				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
				if ((role.getBody() & 0xff) >= 35 && (role.getBody() & 0xff) <= 58) {
					pendingEffects.addElement(new SmokeAction2(pendingEffects,
						list2, runnables, role, ar, 12));
				}
			}
		} else if (role.getSiteDirect() == 1) {
			// Side 1 takes X from TextUtil.widthOffset with the target, its X and 16 (36 for types
			// 2 and 3). It takes Y as target Y plus half its height minus 4, or plus 6 for types 2
			// and 3. With Y 200 and height 60 that gives 200 + 30 - 4 = 226, or 236 for types 2
			// and 3.
			if (actionType == 0 || actionType == 1) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.widthOffset(roleTarget, roleTarget.getX(), 16),
					roleTarget.getY() + (roleTarget.getHeight() >> 1) - 4));

				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit, effectId, datas,lineEffect));

				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
			} else if (actionType == 2) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.widthOffset(roleTarget, roleTarget.getX(), 36),
					roleTarget.getY() + (roleTarget.getHeight() >> 1) + 6));

				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit, effectId, datas,lineEffect));

				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
			} else if (actionType == 3) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.widthOffset(roleTarget, roleTarget.getX(), 36),
					roleTarget.getY() + (roleTarget.getHeight() >> 1) + 6));
				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit, effectId, datas,lineEffect));
				// As on side 0, a type 3 crit queues no return step.
				if (!isCrit) {
					pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
						ar, 12));
				}
			} else if (actionType == 4 || actionType == 5) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.widthOffset(roleTarget, roleTarget.getX(), 16),
					roleTarget.getY() + (roleTarget.getHeight() >> 1) - 4));
				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit, effectId, datas,lineEffect));
				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
			}
		}
	}

	/**
	 * Same as the first form with a lineEffect of 0, and every other argument is forwarded as
	 * given.
	 */
	public AttackEffectSequence(Vector queue, Hashtable roles, Vector list1,
			Vector list2, Vector list3, ShowState state, ArchiveReader ar,
			BattleHud hud, int attackerId, int target, byte skillType,
			byte actionType, int expectedHp, boolean isCrit, boolean isActive,
			boolean isBrave, byte effectId, ActionData[] datas) {
		this(queue, roles, list1, list2, list3, state, ar, hud, attackerId, target, skillType, actionType, expectedHp, isCrit, isActive, isBrave, effectId, datas,(short)0);
	}

	/**
	 * Defence-text form: it queues exactly one TextEffect, then a SpawnAction for animId, and aims
	 * the run step at fixed offsets from the target with no per-body adjustment. The roles lookup
	 * and ShowConnect rules of the first form apply here as well.
	 */
	public AttackEffectSequence(Vector queue, Hashtable roles, Vector list1,
			Vector list2, Vector list3, ShowState state, ArchiveReader ar,
			BattleHud hud, int attackerId, int target, byte skillType,
			byte actionType, int expectedHp, boolean isCrit, boolean isActive,
			boolean isBrave, byte effectId, String defenseText, int animId,
			ActionData[] datas, short lineEffect) {
		super(queue);

		BattleRoleConnect role = (BattleRoleConnect) roles.get(attackerId + "");
		BattleRoleConnect roleTarget = (BattleRoleConnect) roles.get(target + "");
		TextUtil.addIntegerElement(attackerId, ids);
		TextUtil.addIntegerElement(target, ids);

		if (isActive) {
			pendingEffects.addElement(new ActivateAction(pendingEffects, state, (ShowConnect) role));
		}
		
		// The label is "破魔" only for skill types 4 and 5 with isBrave set; every other case, type
		// 6 included, shows defenseText.
		if (skillType == 4 || skillType == 5) {
			if (isBrave) {
				pendingEffects.addElement(new TextEffect(pendingEffects, ar, "破魔", runnables, list3, role));
			} else {
				pendingEffects.addElement(new TextEffect(pendingEffects, ar, defenseText, runnables, list3, role));
			}
		} else {
			pendingEffects.addElement(new TextEffect(pendingEffects, ar, defenseText, runnables, list3, role));
		}

		// The spawn step sits between the text and the run step and is added for any animId, with
		// no check on its value.
		pendingEffects.addElement(new SpawnAction(pendingEffects, animId));

		// On side 0 in this form, types 0, 1, 4 and 5 aim at target X - 30 and at Y plus half the
		// height minus 37. Types 2 and 3 aim at X - 40 and minus 47. With X 100, Y 200 and height
		// 60 that gives (70, 193) or (60, 183).
		if (role.getSiteDirect() == 0) {
			if (actionType == 0 || actionType == 1) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, roleTarget
					.getX() - 30, roleTarget.getY() + (roleTarget.getHeight()
					>> 1) - 37));

				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit, effectId, datas,lineEffect));

				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
				// Without braces, this if guards only the SmokeAction2 add on the next statement.
				if ((role.getBody() & 0xff) >= 35 && (role.getBody() & 0xff) <= 58)
					pendingEffects.addElement(new SmokeAction2(pendingEffects,
						list2, runnables, role, ar, 12));
			} else if (actionType == 2) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, roleTarget
					.getX() - 40, roleTarget.getY() + (roleTarget.getHeight()
					>> 1) - 47));
				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit, effectId, datas,lineEffect));

				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
				if ((role.getBody() & 0xff) >= 35 && (role.getBody() & 0xff) <= 58)
					pendingEffects.addElement(new SmokeAction2(pendingEffects,
						list2, runnables, role, ar, 12));
			} else if (actionType == 3) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, roleTarget
					.getX() - 40, roleTarget.getY() + (roleTarget.getHeight()
					>> 1) - 47));
				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit, effectId, datas,lineEffect));
				// A type 3 crit again drops the return step and the smoke.
				if (!isCrit) {
					pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
						ar, 12));
					if ((role.getBody() & 0xff) >= 35 && (role.getBody() & 0xff) <= 58)
						pendingEffects.addElement(new SmokeAction2(
							pendingEffects, list2, runnables, role, ar, 12));
				}
			} else if (actionType == 4 || actionType == 5) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, roleTarget
					.getX() - 30, roleTarget.getY() + (roleTarget.getHeight()
					>> 1) - 37));

				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit, effectId, datas,lineEffect));

				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
				if ((role.getBody() & 0xff) >= 35 && (role.getBody() & 0xff) <= 58)
					pendingEffects.addElement(new SmokeAction2(pendingEffects,
						list2, runnables, role, ar, 12));
			}
		} else if (role.getSiteDirect() == 1) {
			// The side 1 aim points match the first form exactly, since they never used the body
			// offsets.
			if (actionType == 0 || actionType == 1) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.widthOffset(roleTarget, roleTarget.getX(), 16),
					roleTarget.getY() + (roleTarget.getHeight() >> 1) - 4));

				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
					list1, list2, list3, runnables, role, roleTarget,
					ar, hud, skillType, actionType, expectedHp,
					isCrit, effectId, datas,lineEffect));

				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
			} else if (actionType == 2) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.widthOffset(roleTarget, roleTarget.getX(), 36),
					roleTarget.getY() + (roleTarget.getHeight() >> 1) + 6));

				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit, effectId, datas,lineEffect));

				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
			} else if (actionType == 3) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.widthOffset(roleTarget, roleTarget.getX(), 36),
					roleTarget.getY() + (roleTarget.getHeight() >> 1) + 6));
				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit, effectId, datas,lineEffect));
				if (!isCrit) {
					pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
						ar, 12));
				}
			} else if (actionType == 4 || actionType == 5) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.widthOffset(roleTarget, roleTarget.getX(), 16),
					roleTarget.getY() + (roleTarget.getHeight() >> 1) - 4));
				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit, effectId, datas,lineEffect));
				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
			}
		}
	}

	/**
	 * Line-target form: body offsets are computed here too. A non-zero lineTarget turns the first
	 * hit into a zero-HP RoleSkillEffect followed by a SkillAction2 against the role stored under
	 * lineTarget, while a lineTarget of 0 gives a single hit.
	 */
	public AttackEffectSequence(Vector queue, Hashtable roles, Vector list1,
			Vector list2, Vector list3, ShowState state, ArchiveReader ar,
			BattleHud hud, int attackerId, int target, byte skillType,
			byte actionType, int expectedHp, boolean isCrit, boolean isActive,
			boolean isBrave, byte effectId, ActionData[] datas,short lineEffect,int lineTarget) {
		super(queue);

		BattleRoleConnect role = (BattleRoleConnect) roles.get(attackerId + "");
		BattleRoleConnect roleTarget = (BattleRoleConnect) roles.get(target + "");
		TextUtil.addIntegerElement(attackerId, ids);
		TextUtil.addIntegerElement(target, ids);

		// Both branches below assign role2 and isCrit2.
		BattleRoleConnect role2;
		boolean isCrit2;

		// a second target forces actionType 4 and chains a follow-up attack on it
		if(lineTarget!=0){
			role2 = (BattleRoleConnect) roles.get(lineTarget + "");
			// The second target's id is added to ids after the attacker and target ids, and roles
			// must hold it under its decimal text too.
			TextUtil.addIntegerElement(lineTarget, ids);
			actionType = 4;
			// With a second target, the first hit carries no crit, and the caller's isCrit is kept
			// for the SkillAction2 against role2.
			isCrit2 = false;
		} else {
			// Without a second target, the caller's crit flag moves to isCrit2, which every
			// RoleSkillEffect and the type 3 return check below read, and role2 stays null.
			isCrit2 = isCrit;
			role2 = null;
			isCrit = false;
		}

		int shiftY;
		int xOffset;

		if (isActive) {
			pendingEffects.addElement(new ActivateAction(pendingEffects, state, (ShowConnect) role));
		}

		if (skillType == 4 || skillType == 5) {
			if (isBrave) {
				pendingEffects.addElement(new TextEffect(pendingEffects, ar, "破魔", runnables, list3, role));
			}
		} else if (skillType == 6) {
			pendingEffects.addElement(new TextEffect(pendingEffects, ar, "偷窃", runnables, list3, role));
		}

		// For types 0, 1, 4 and 5 only the 35 to 46 bands set offsets here, and bodies 27 to 34
		// and 47 to 58 get 0 and 0, unlike the first form. Body 30 with actionType 4 therefore
		// aims at target X - 30.
		if (actionType == 0 || actionType == 1) {
			if (role.getBody() >= 35 && role.getBody() <= 38) {
				shiftY = 8;
				xOffset = -12;
			} else if (role.getBody() >= 39 && role.getBody() <= 42) {
				shiftY = 8;
				xOffset = -12;
			} else if (role.getBody() >= 43 && role.getBody() <= 46) {
				shiftY = 8;
				xOffset = -13;
			} else {
				shiftY = 0;
				xOffset = 0;
			}
		} else if (actionType == 2) {
			// The type 2 and type 3 tables carry the same values as in the first form.
			if (role.getBody() >= 35 && role.getBody() <= 38) {
				shiftY = 15;
				xOffset = -12;
			} else if (role.getBody() >= 39 && role.getBody() <= 42) {
				shiftY = 7;
				xOffset = -8;
			} else if (role.getBody() >= 43 && role.getBody() <= 46) {
				shiftY = 7;
				xOffset = -10;
			} else if (role.getBody() >= 7 && role.getBody() <= 10) {
				shiftY = 8;
				xOffset = 8;
			} else if (role.getBody() >= 11 && role.getBody() <= 14) {
				shiftY = 15;
				xOffset = 8;
			} else if (role.getBody() >= 15 && role.getBody() <= 18) {
				shiftY = 8;
				xOffset = 8;
			} else if (role.getBody() >= 19 && role.getBody() <= 22) {
				shiftY = 20;
				xOffset = 5;
			} else if (role.getBody() >= 23 && role.getBody() <= 26) {
				shiftY = 13;
				xOffset = 8;
			} else if (role.getBody() >= 27 && role.getBody() <= 30) {
				shiftY = 8;
				xOffset = 13;
			} else if (role.getBody() >= 31 && role.getBody() <= 34) {
				shiftY = 8;
				xOffset = 8;
			} else {
				shiftY = 0;
				xOffset = 0;
			}
		} else if (actionType == 3) {
			if (role.getBody() >= 35 && role.getBody() <= 38) {
				shiftY = 11;
				xOffset = -7;
			} else if (role.getBody() >= 39 && role.getBody() <= 42) {
				shiftY = 8;
				xOffset = -13;
			} else if (role.getBody() >= 43 && role.getBody() <= 46) {
				shiftY = 8;
				xOffset = -13;
			} else if (role.getBody() >= 7 && role.getBody() <= 10) {
				shiftY = 8;
				xOffset = 8;
			} else if (role.getBody() >= 11 && role.getBody() <= 14) {
				shiftY = 15;
				xOffset = 8;
			} else if (role.getBody() >= 15 && role.getBody() <= 18) {
				shiftY = 8;
				xOffset = 8;
			} else if (role.getBody() >= 19 && role.getBody() <= 22) {
				shiftY = 20;
				xOffset = 5;
			} else if (role.getBody() >= 23 && role.getBody() <= 26) {
				shiftY = 13;
				xOffset = 8;
			} else if (role.getBody() >= 27 && role.getBody() <= 30) {
				shiftY = 8;
				xOffset = 13;
			} else if (role.getBody() >= 31 && role.getBody() <= 34) {
				shiftY = 8;
				xOffset = 8;
			} else {
				shiftY = 0;
				xOffset = 0;
			}
		} else if (actionType == 4 || actionType == 5) {
			// A non-zero lineTarget has already set actionType to 4, so this table supplies the
			// offsets for every line-target attack.
			if (role.getBody() >= 35 && role.getBody() <= 38) {
				shiftY = 8;
				xOffset = -12;
			} else if (role.getBody() >= 39 && role.getBody() <= 42) {
				shiftY = 8;
				xOffset = -12;
			} else if (role.getBody() >= 43 && role.getBody() <= 46) {
				shiftY = 8;
				xOffset = -13;
			} else {
				shiftY = 0;
				xOffset = 0;
			}
		} else {
			xOffset = 0;
			shiftY = xOffset;
		}

		if (role.getSiteDirect() == 0) {
			if (actionType == 0 || actionType == 1) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, roleTarget
					.getX() - 30 + xOffset, TextUtil
					.sumOffsets(roleTarget.getY(), roleTarget.getHeight() >> 1, -37, shiftY)));

				if(lineTarget!=0){
					pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, 0,
						isCrit2, effectId, datas,lineEffect));

					pendingEffects.addElement(new SkillAction2(pendingEffects,
							list1, list2, list3, runnables, role, role2,
							ar, hud, skillType, (byte)2, expectedHp,
							isCrit, effectId, datas,lineEffect,0,0));
				} else {
					pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit2, effectId, datas,lineEffect));
				}
				
				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
				if ((role.getBody() & 0xff) >= 35 && (role.getBody() & 0xff) <= 58)
					pendingEffects.addElement(new SmokeAction2(pendingEffects,
						list2, runnables, role, ar, 12));
			} else if (actionType == 2) {
				// In this form types 2 and 3 take Y from TextUtil.sumOffsets with -47, where the
				// first constructor calls combineOffsets with 47.
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.xPlusOffset(roleTarget, -40, xOffset), TextUtil
					.sumOffsets(roleTarget.getY(), roleTarget.getHeight() >> 1, -47, shiftY)));

				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit2, effectId, datas,lineEffect));

				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
				if ((role.getBody() & 0xff) >= 35 && (role.getBody() & 0xff) <= 58)
					pendingEffects.addElement(new SmokeAction2(pendingEffects,
						list2, runnables, role, ar, 12));
			} else if (actionType == 3) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.xPlusOffset(roleTarget, -40, xOffset), TextUtil
					.sumOffsets(roleTarget.getY(), roleTarget.getHeight() >> 1, -47, shiftY)));
				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit2, effectId, datas,lineEffect));
				// Here isCrit2 holds the caller's crit flag, since a line target would have
				// changed actionType to 4; a crit therefore drops the return step and the smoke.
				if (!isCrit2) {
					pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
						ar, 12));
					if ((role.getBody() & 0xff) >= 35 && (role.getBody() & 0xff) <= 58)
						pendingEffects.addElement(new SmokeAction2(
							pendingEffects, list2, runnables, role, ar, 12));
				}
			} else if (actionType == 4 || actionType == 5) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, roleTarget
					.getX() - 30 + xOffset, TextUtil
					.sumOffsets(roleTarget.getY(), roleTarget.getHeight() >> 1, -37, shiftY)));
				// Two hits are queued in order. The first is a RoleSkillEffect on the main target
				// with expected HP 0 and no crit. The second is a SkillAction2 from the same
				// attacker on role2 with actionType 2, the caller's expectedHp and isCrit, and two
				// trailing zeros.
				if(lineTarget!=0){
					pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, 0,
						isCrit2, effectId, datas,lineEffect));

					// role2 is passed exactly as looked up in roles by lineTarget.
					pendingEffects.addElement(new SkillAction2(pendingEffects,
							list1, list2, list3, runnables, role, role2,
							ar, hud, skillType, (byte)2, expectedHp,
							isCrit, effectId, datas,lineEffect,0,0));
				} else {
					// Without a line target this is the only hit, carrying expectedHp and the
					// caller's crit flag through isCrit2.
					pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit2, effectId, datas,lineEffect));
				}
				// The return step and smoke are queued after the chained SkillAction2 as well, so
				// both hits come before them.
				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
				if ((role.getBody() & 0xff) >= 35 && (role.getBody() & 0xff) <= 58)
					pendingEffects.addElement(new SmokeAction2(pendingEffects,
						list2, runnables, role, ar, 12));
			}
		} else if (role.getSiteDirect() == 1) {
			// Side 1 uses the same widthOffset aim points as the other forms and the same pairing
			// of hits for a line target, and it adds no smoke.
			if (actionType == 0 || actionType == 1) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.widthOffset(roleTarget, roleTarget.getX(), 16),
					roleTarget.getY() + (roleTarget.getHeight() >> 1) - 4));
				
				if(lineTarget!=0){
					pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, 0,
						isCrit2, effectId, datas,lineEffect));

					pendingEffects.addElement(new SkillAction2(pendingEffects,
							list1, list2, list3, runnables, role, role2,
							ar, hud, skillType, (byte)2, expectedHp,
							isCrit, effectId, datas,lineEffect,0,0));
				} else {
					pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit2, effectId, datas,lineEffect));
				}
				
				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
			} else if (actionType == 2) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.widthOffset(roleTarget, roleTarget.getX(), 36),
					roleTarget.getY() + (roleTarget.getHeight() >> 1) + 6));

				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit2, effectId, datas,lineEffect));

				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
			} else if (actionType == 3) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.widthOffset(roleTarget, roleTarget.getX(), 36),
					roleTarget.getY() + (roleTarget.getHeight() >> 1) + 6));
				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit2, effectId, datas,lineEffect));
				// A type 3 crit skips the return step on this side too.
				if (!isCrit2) {
					pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
						ar, 12));
				}
			} else if (actionType == 4 || actionType == 5) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.widthOffset(roleTarget, roleTarget.getX(), 16),
					roleTarget.getY() + (roleTarget.getHeight() >> 1) - 4));
				if(lineTarget!=0){
					pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, 0,
						isCrit2, effectId, datas,lineEffect));

					pendingEffects.addElement(new SkillAction2(pendingEffects,
							list1, list2, list3, runnables, role, role2,
							ar, hud, skillType, (byte)2, expectedHp,
							isCrit, effectId, datas,lineEffect,0,0));
				} else {
					pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit2, effectId, datas,lineEffect));
				}
				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
			}
		}
	}
	
	/**
	 * Line-target form with defence text: it takes the text, spawn step and fixed side-0 aim
	 * points of the second form and combines them with the crit handling and chained SkillAction2
	 * of the third.
	 */
	public AttackEffectSequence(Vector queue, Hashtable roles, Vector list1,
			Vector list2, Vector list3, ShowState state, ArchiveReader ar,
			BattleHud hud, int attackerId, int target, byte skillType,
			byte actionType, int expectedHp, boolean isCrit, boolean isActive,
			boolean isBrave, byte effectId, String defenseText, int animId,
			ActionData[] datas, short lineEffect,int lineTarget) {
		super(queue);

		BattleRoleConnect role = (BattleRoleConnect) roles.get(attackerId + "");
		BattleRoleConnect roleTarget = (BattleRoleConnect) roles.get(target + "");
		TextUtil.addIntegerElement(attackerId, ids);
		TextUtil.addIntegerElement(target, ids);
		
		BattleRoleConnect role2;
		boolean isCrit2;

		// a second target forces actionType 4 and chains a follow-up attack on it
		if(lineTarget!=0){
			// role2 comes from roles under the decimal text of lineTarget, and its id joins ids
			// after the attacker and target.
			role2 = (BattleRoleConnect) roles.get(lineTarget + "");
			TextUtil.addIntegerElement(lineTarget, ids);
			actionType = 4;
			isCrit2 = false;
		} else {
			// With no second target, isCrit2 carries the crit flag to every RoleSkillEffect and to
			// the type 3 return check.
			isCrit2 = isCrit;
			role2 = null;
			isCrit = false;
		}

		if (isActive) {
			pendingEffects.addElement(new ActivateAction(pendingEffects, state, (ShowConnect) role));
		}

		// This follows the text rule of the second form: "破魔" for skill types 4 and 5 with isBrave
		// set, and defenseText otherwise.
		if (skillType == 4 || skillType == 5) {
			if (isBrave) {
				pendingEffects.addElement(new TextEffect(pendingEffects, ar, "破魔", runnables, list3, role));
			} else {
				pendingEffects.addElement(new TextEffect(pendingEffects, ar, defenseText, runnables, list3, role));
			}
		} else {
			pendingEffects.addElement(new TextEffect(pendingEffects, ar, defenseText, runnables, list3, role));
		}

		// As in the second form, the spawn step comes before any run step, whatever animId is.
		pendingEffects.addElement(new SpawnAction(pendingEffects, animId));

		// No body offsets exist in this form. Side 0 aims at target X - 30 and Y plus half the
		// height minus 37 for types 0, 1, 4 and 5, or at X - 40 and minus 47 for types 2 and 3.
		if (role.getSiteDirect() == 0) {
			if (actionType == 0 || actionType == 1) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, roleTarget
					.getX() - 30, roleTarget.getY() + (roleTarget.getHeight()
					>> 1) - 37));
				
				if(lineTarget!=0){
					pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, 0,
						isCrit2, effectId, datas,lineEffect));

					pendingEffects.addElement(new SkillAction2(pendingEffects,
							list1, list2, list3, runnables, role, role2,
							ar, hud, skillType, (byte)2, expectedHp,
							isCrit, effectId, datas,lineEffect,0,0));
				} else {
					pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit2, effectId, datas,lineEffect));
				}

				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
				if ((role.getBody() & 0xff) >= 35 && (role.getBody() & 0xff) <= 58)
					pendingEffects.addElement(new SmokeAction2(pendingEffects,
						list2, runnables, role, ar, 12));
			} else if (actionType == 2) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, roleTarget
					.getX() - 40, roleTarget.getY() + (roleTarget.getHeight()
					>> 1) - 47));
				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit2, effectId, datas,lineEffect));

				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
				if ((role.getBody() & 0xff) >= 35 && (role.getBody() & 0xff) <= 58)
					pendingEffects.addElement(new SmokeAction2(pendingEffects,
						list2, runnables, role, ar, 12));
			} else if (actionType == 3) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, roleTarget
					.getX() - 40, roleTarget.getY() + (roleTarget.getHeight()
					>> 1) - 47));
				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit2, effectId, datas,lineEffect));
				// A type 3 crit ends the sequence at the skill effect.
				if (!isCrit2) {
					pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
						ar, 12));
					if ((role.getBody() & 0xff) >= 35 && (role.getBody() & 0xff) <= 58)
						pendingEffects.addElement(new SmokeAction2(
							pendingEffects, list2, runnables, role, ar, 12));
				}
			} else if (actionType == 4 || actionType == 5) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, roleTarget
					.getX() - 30, roleTarget.getY() + (roleTarget.getHeight()
					>> 1) - 37));

				// With a line target, actionType is 4, and this branch queues the zero-HP hit on
				// the main target, the SkillAction2 on role2, the return step and, for bodies 35
				// to 58, smoke, in that order.
				if(lineTarget!=0){
					pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, 0,
						isCrit2, effectId, datas,lineEffect));

					pendingEffects.addElement(new SkillAction2(pendingEffects,
							list1, list2, list3, runnables, role, role2,
							ar, hud, skillType, (byte)2, expectedHp,
							isCrit, effectId, datas,lineEffect,0,0));
				} else {
					pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit2, effectId, datas,lineEffect));
				}
				
				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
				if ((role.getBody() & 0xff) >= 35 && (role.getBody() & 0xff) <= 58)
					pendingEffects.addElement(new SmokeAction2(pendingEffects,
						list2, runnables, role, ar, 12));
			}
		} else if (role.getSiteDirect() == 1) {
			if (actionType == 0 || actionType == 1) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.widthOffset(roleTarget, roleTarget.getX(), 16),
					roleTarget.getY() + (roleTarget.getHeight() >> 1) - 4));

				if(lineTarget!=0){
					pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, 0,
						isCrit2, effectId, datas,lineEffect));

					pendingEffects.addElement(new SkillAction2(pendingEffects,
							list1, list2, list3, runnables, role, role2,
							ar, hud, skillType, (byte)2, expectedHp,
							isCrit, effectId, datas,lineEffect,0,0));
				} else {
					pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit2, effectId, datas,lineEffect));
				}
				
				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
			} else if (actionType == 2) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.widthOffset(roleTarget, roleTarget.getX(), 36),
					roleTarget.getY() + (roleTarget.getHeight() >> 1) + 6));

				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit2, effectId, datas,lineEffect));

				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
			} else if (actionType == 3) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.widthOffset(roleTarget, roleTarget.getX(), 36),
					roleTarget.getY() + (roleTarget.getHeight() >> 1) + 6));
				pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit2, effectId, datas,lineEffect));
				if (!isCrit2) {
					pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
						ar, 12));
				}
			} else if (actionType == 4 || actionType == 5) {
				pendingEffects.addElement(new RunAction(
					pendingEffects, list2, runnables, role, ar, 12, TextUtil
					.widthOffset(roleTarget, roleTarget.getX(), 16),
					roleTarget.getY() + (roleTarget.getHeight() >> 1) - 4));
				// Side 1 pairs the hits the same way for a line target but never adds smoke.
				if(lineTarget!=0){
					pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, 0,
						isCrit2, effectId, datas,lineEffect));

					pendingEffects.addElement(new SkillAction2(pendingEffects,
							list1, list2, list3, runnables, role, role2,
							ar, hud, skillType, (byte)2, expectedHp,
							isCrit, effectId, datas,lineEffect,0,0));
				} else {
					pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
						list1, list2, list3, runnables, role, roleTarget,
						ar, hud, skillType, actionType, expectedHp,
						isCrit2, effectId, datas,lineEffect));
				}
				pendingEffects.addElement(new MoveAction(pendingEffects, list2, runnables, role,
					ar, 12));
			}
		}
	}

	/**
	 * Overrides getKind from ActionQueue with the constant 1, which is the same whichever
	 * constructor built the queue.
	 */
	@Override
	public int getKind() {
		return 1;
	}
}
