/*
 * Builds, in its constructors, the ordered list of steps for one attack between two battle roles
 * and appends them to the inherited pendingEffects vector. Each constructor that builds a queue
 * looks up the actor and the struck role in the battleRole table, records their ids, and then
 * queues steps in this order: an optional activation, an optional text effect, a run toward the
 * target, the skill effect, and usually a return move, with smoke added for some body values. The
 * run destination depends on the actor's getSiteDirect value, the race byte and, in two
 * constructors, a per-body offset table. Two of the overloads show a totemID text and queue a
 * SpawnAction with a level. Two of them accept a second target, which forces race 4 and adds a
 * SkillAction2 on that role.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

import app.util.TextUtil;
import app3.BattleHud;
import app3.ShowState;
import battle.action2.ActivateAction;
import battle.action2.MoveAction;
import battle.action2.RunAction;
import battle.action2.SkillAction2;
import battle.action2.SkillEffect2;
import battle.action2.SmokeAction2;
import battle.action2.SpawnAction;
import battle.action2.TextEffect;
import app.battle.effect2.ActionData;
import app.ui2.ArchiveReader;

/**
 * Declares no fields of its own. All state lives in the inherited pendingEffects, runnables and
 * ids members, and each queued step is handed the same pendingEffects vector that it sits in.
 */
public class AttackSequence extends ActionQueue {
	@Override
	public int getKind() {
		// Returns the constant 6 for every instance, whatever kind argument the constructor
		// received.
		return 6;
	}

	// 根据对应的客户端战斗人物模块创建,攻击配置,以及使用的技能种类
	public AttackSequence(Vector collideVector, Hashtable battleRole,
			Vector effectArchiveVector, Vector archiveVector,
			Vector showPartVector, ShowState showState, ArchiveReader archiveReader,
			BattleHud battleHud, int actionID, int beatedID, byte kind, byte race,
			int skillID, boolean combo, boolean isWeak, boolean isStiff,
			byte group, ActionData[] totem, short params) {
		// Java requires the superclass call first, so the collide vector is handed to ActionQueue
		// before any lookup runs.
		super(collideVector);

		// Roles are keyed by String.valueOf(id), so id 7 looks up "7". A Hashtable miss yields
		// null, and the getSiteDirect call on actionTarget would then throw NullPointerException,
		// so actionID must be present.
		BattleRoleConnect actionTarget = (BattleRoleConnect) battleRole
				.get(String.valueOf(actionID));
		// beated is dereferenced only inside the side 0 and side 1 branches, so a missing beatedID
		// fails only when one of those branches runs.
		BattleRoleConnect beated = (BattleRoleConnect) battleRole.get(String.valueOf(beatedID));
		// Both ids go to the inherited ids collection through TextUtil.addIntegerElement, actor
		// first, and every constructor that builds a queue keeps that order.
		TextUtil.addIntegerElement(actionID, ids);
		TextUtil.addIntegerElement(beatedID, ids);

		// When isWeak is set, an ActivateAction on the actor is queued ahead of everything else.
		// The cast requires actionTarget to also be a ShowConnect, or it throws
		// ClassCastException.
		if (isWeak) {
			pendingEffects.addElement(new ActivateAction(pendingEffects,
					showState, (ShowConnect) actionTarget));
		}

		// Text rule: kind 6 queues one fixed label, and kind 4 or 5 queues a different fixed label
		// only when isStiff is true. Every other kind queues no text, and so does kind 4 with
		// isStiff false.
		if (kind != 4 && kind != 5) {
			if (kind == 6) {
				pendingEffects.addElement(new TextEffect(pendingEffects,
						archiveReader, "\u5077\u7a83", runnables, showPartVector,
						actionTarget));
			}
		} else if (isStiff) {
			pendingEffects.addElement(new TextEffect(pendingEffects,
					archiveReader, "\u7834\u9b54", runnables, showPartVector,
					actionTarget));
		}

		// offsets of the run target, chosen by the actor's body type
		int params1 = 0;
		// Both offsets stay 0 when race or body matches no case below, so the run target then uses
		// only the base distances.
		int params2 = 0;
		// The outer switch picks a table by race. Races 0, 1, 4 and 5 hold identical values, races
		// 2 and 3 have their own, and a race outside 0 to 5 changes nothing.
		switch (race) {
		case 2: {
			// The inner switch compares the raw getBody value with no masking, so only exact
			// matches pick offsets. In race 2, bodies 19 to 22 and anything outside 7 to 46 keep
			// zero offsets.
			switch (actionTarget.getBody()) {
			case 35:
			case 36:
			case 37:
			case 38: {
				params1 = -12;
				params2 = 5;
				break;
			}
			case 39:
			case 40:
			case 41:
			case 42: {
				params1 = -8;
				params2 = 7;
				break;
			}
			case 43:
			case 44:
			case 45:
			case 46: {
				params1 = -10;
				params2 = 7;
				break;
			}
			case 7:
			case 8:
			case 9:
			case 10: {
				params1 = 10;
				params2 = 5;
				break;
			}
			case 11:
			case 12:
			case 13:
			case 14: {
				params1 = 5;
				params2 = 5;
				break;
			}
			case 15:
			case 16:
			case 17:
			case 18: {
				params1 = 5;
				params2 = 0;
				break;
			}
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34: {
				params1 = 5;
				params2 = 5;
				break;
			}
			}
			break;
		}
		// Race 0 and 1 table. Worked case: body 44 gives params1 = -15 and params2 = -2, so a
		// target at x 200 puts the side-0 run x at 200 - 30 - 15 = 155.
		case 0:
		case 1: {
			switch (actionTarget.getBody()) {
			case 35:
			case 36:
			case 37:
			case 38: {
				params1 = -12;
				params2 = 2;
				break;
			}
			case 39:
			case 40:
			case 41:
			case 42: {
				params1 = -12;
				params2 = 0;
				break;
			}
			case 43:
			case 44:
			case 45:
			case 46: {
				params1 = -15;
				params2 = -2;
				break;
			}
			case 7:
			case 8:
			case 9:
			case 10: {
				params1 = 3;
				params2 = 0;
				break;
			}
			case 15:
			case 16:
			case 17:
			case 18: {
				params1 = 2;
				params2 = -3;
				break;
			}
			case 23:
			case 24:
			case 25:
			case 26: {
				params1 = 8;
				params2 = 1;
				break;
			}
			case 27:
			case 28:
			case 29:
			case 30: {
				params1 = 10;
				params2 = -2;
				break;
			}
			case 31:
			case 32:
			case 33:
			case 34: {
				params1 = 3;
				params2 = -2;
				break;
			}
			}
			break;
		}
		// Race 3 covers fewer bodies: 35 to 38, the merged band 39 to 46, and 23 to 30. Any other
		// body, including 7 to 18, keeps zero offsets.
		case 3: {
			switch (actionTarget.getBody()) {
			case 35:
			case 36:
			case 37:
			case 38: {
				params1 = -7;
				params2 = 11;
				break;
			}
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46: {
				params1 = -13;
				params2 = 8;
				break;
			}
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30: {
				params1 = 5;
				params2 = 5;
				break;
			}
			}
			break;
		}
		// Races 4 and 5 repeat the race 0 and 1 values exactly, so a change to one table must be
		// made in both to keep them equal.
		case 4:
		case 5: {
			switch (actionTarget.getBody()) {
			case 35:
			case 36:
			case 37:
			case 38: {
				params1 = -12;
				params2 = 2;
				break;
			}
			case 39:
			case 40:
			case 41:
			case 42: {
				params1 = -12;
				params2 = 0;
				break;
			}
			case 43:
			case 44:
			case 45:
			case 46: {
				params1 = -15;
				params2 = -2;
				break;
			}
			case 7:
			case 8:
			case 9:
			case 10: {
				params1 = 3;
				params2 = 0;
				break;
			}
			case 15:
			case 16:
			case 17:
			case 18: {
				params1 = 2;
				params2 = -3;
				break;
			}
			case 23:
			case 24:
			case 25:
			case 26: {
				params1 = 8;
				params2 = 1;
				break;
			}
			case 27:
			case 28:
			case 29:
			case 30: {
				params1 = 10;
				params2 = -2;
				break;
			}
			case 31:
			case 32:
			case 33:
			case 34: {
				params1 = 3;
				params2 = -2;
				break;
			}
			}
			break;
		}
		}

		// The actor's getSiteDirect value picks the approach geometry. Only 0 and 1 are handled,
		// so any other value leaves the queue with just the optional activation and text steps.
		if (actionTarget.getSiteDirect() == 0) {
			switch (race) {
			case 0:
			case 1: {
				// Run x is the target's x minus 30 plus params1. Run y is built by
				// TextUtil.sumOffsets from the target's y, half its height (shifted right, so 41
				// gives 20), -32 and params2.
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12, beated.getX() - 30 + params1, TextUtil.sumOffsets(
								beated.getY(), beated.getHeight() >> 1,
								-32, params2)));

				// SkillEffect2 is appended after RunAction and before MoveAction, so the effect
				// sits between the approach and the return in the queue. Reordering these
				// addElement calls changes that sequence.
				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, combo, group, totem, params));

				// MoveAction gets the actor and the shared 12 argument but no coordinates, so no
				// return destination is computed in this class.
				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				// Smoke is added only when the low eight bits of the body fall in 35 to 58. A
				// value such as 291 (291 & 0xff = 35) passes this test, while the offset switch
				// above compares the unmasked value.
				if (((actionTarget.getBody() & 0x000000ff) >= 35)
						&& ((actionTarget.getBody() & 0x000000ff) <= 58)) {
					pendingEffects.addElement(new SmokeAction2(
							pendingEffects, archiveVector, runnables,
							actionTarget, archiveReader,
							12));
				}
				break;
			}

			// Race 2 passes base -40 to TextUtil.xPlusOffset and 42 to TextUtil.combineOffsets,
			// unlike the -30 and -32 used with sumOffsets for races 0, 1, 4 and 5.
			case 2: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12, TextUtil.xPlusOffset(beated, -40, params1), TextUtil.combineOffsets(
								beated.getY(), beated.getHeight() >> 1,
								42, params2)));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, combo, group, totem, params));

				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				if (((actionTarget.getBody() & 0x000000ff) >= 35)
						&& ((actionTarget.getBody() & 0x000000ff) <= 58)) {
					pendingEffects.addElement(new SmokeAction2(
							pendingEffects, archiveVector, runnables,
							actionTarget, archiveReader,
							12));
				}
				break;
			}

			// Race 3 builds the same run target as race 2 but routes the return and smoke through
			// the combo check below.
			case 3: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12, TextUtil.xPlusOffset(beated, -40, params1), TextUtil.combineOffsets(
								beated.getY(), beated.getHeight() >> 1,
								42, params2)));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, combo, group, totem, params));

				// In race 3 with combo true, the actor gets no MoveAction after the skill. It gets
				// no smoke either, because the smoke step is nested inside this check.
				if (!combo) {
					pendingEffects.addElement(new MoveAction(pendingEffects,
							archiveVector, runnables, actionTarget,
							archiveReader, 12));

					if (((actionTarget.getBody() & 0x000000ff) >= 35)
							&& ((actionTarget.getBody() & 0x000000ff) <= 58)) {
						pendingEffects.addElement(new SmokeAction2(
								pendingEffects, archiveVector, runnables,
								actionTarget, archiveReader,
								12));
					}
				}

				break;
			}

			// Races 4 and 5 queue the same run, skill, return and smoke pattern as races 0 and 1
			// on this side.
			case 4:
			case 5: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12, beated.getX() - 30 + params1, TextUtil.sumOffsets(
								beated.getY(), beated.getHeight() >> 1,
								-32, params2)));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, combo, group, totem, params));

				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				if (((actionTarget.getBody() & 0x000000ff) >= 35)
						&& ((actionTarget.getBody() & 0x000000ff) <= 58)) {
					pendingEffects.addElement(new SmokeAction2(
							pendingEffects, archiveVector, runnables,
							actionTarget, archiveReader,
							12));
				}
				break;
			}
			}
		} else if (actionTarget.getSiteDirect() == 1) {
			// On side 1 the body offsets computed above play no part. The x comes from
			// TextUtil.widthOffset with 16 or 21, and the y is the target's vertical middle, minus
			// 4 for races 0, 1, 4 and 5. Worked case: y 100 and height 60 give 100 + 30 - 4 = 126.
			switch (race) {
			case 0:
			case 1: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12,
						TextUtil.widthOffset(beated, beated.getX(), 16), beated
								.getY()
								+ (beated.getHeight() >> 1)
								- 4));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, combo, group, totem, params));

				// No smoke step is queued on side 1 for any race.
				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				break;
			}

			// Race 2 on side 1 aims at the exact vertical middle with no -4 and uses 21 for the
			// width offset.
			case 2: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12,
						TextUtil.widthOffset(beated, beated.getX(), 21), beated.getY()
								+ (beated.getHeight() >> 1)));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, combo, group, totem, params));

				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				break;
			}

			case 3: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12,
						TextUtil.widthOffset(beated, beated.getX(), 21), beated.getY()
								+ (beated.getHeight() >> 1)));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, combo, group, totem, params));

				// In race 3 with combo set, the MoveAction is skipped and the actor stays after the
				// skill.
				if (!combo) {
					pendingEffects.addElement(new MoveAction(pendingEffects,
							archiveVector, runnables, actionTarget,
							archiveReader, 12));
				}
				break;
			}

			// Races 4 and 5 on side 1 match races 0 and 1 step for step.
			case 4:
			case 5: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12,
						TextUtil.widthOffset(beated, beated.getX(), 16), beated
								.getY()
								+ (beated.getHeight() >> 1)
								- 4));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, combo, group, totem, params));

				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				break;
			}
			}
		}

	}
	
	/**
	 * Forwards every argument unchanged to the first constructor, passing isSimple into the isWeak
	 * slot and fixing params at 0, which then reaches each SkillEffect2 that takes params.
	 */
	public AttackSequence(Vector collideVector, Hashtable battleRole,
			Vector effectArchiveVector, Vector archiveVector,
			Vector showPartVector, ShowState showState, ArchiveReader archiveReader,
			BattleHud battleHud, int actionID, int beatedID, byte kind, byte race,
			int skillID, boolean combo, boolean isSimple, boolean isStiff,
			byte group, ActionData[] totem) {
		this(collideVector, battleRole, effectArchiveVector, archiveVector,
				showPartVector, showState,
				archiveReader, battleHud, actionID, beatedID, kind, race,
				skillID, combo, isSimple, isStiff, group, totem, (short)0);
	}

	/**
	 * Shows the totemID text and queues a SpawnAction with level. It applies no per-body offsets
	 * to the run target, so body values matter here only for the smoke test.
	 */
	public AttackSequence(Vector collideVector, Hashtable battleRole,
			Vector effectArchiveVector, Vector archiveVector,
			Vector showPartVector, ShowState showState, ArchiveReader archiveReader,
			BattleHud battleHud, int actionID, int beatedID, byte kind, byte race,
			int skillID, boolean combo, boolean isSimple, boolean isStiff,
			byte group, String totemID, int level, ActionData[] totem, short params) {
		super(collideVector);

		BattleRoleConnect actionTarget = (BattleRoleConnect) battleRole
				.get(String.valueOf(actionID));
		BattleRoleConnect beated = (BattleRoleConnect) battleRole.get(String.valueOf(beatedID));
		TextUtil.addIntegerElement(actionID, ids);
		TextUtil.addIntegerElement(beatedID, ids);

		// isSimple plays the role that isWeak has in the first constructor: it prepends an
		// ActivateAction on the actor.
		if (isSimple) {
			pendingEffects.addElement(new ActivateAction(pendingEffects,
					showState, (ShowConnect) actionTarget));
		}

		// A text effect is always queued here. The fixed label replaces totemID only for kind 4 or
		// 5 with isStiff, and both the first and the last branch pass totemID.
		if (kind != 4 && kind != 5) {
			pendingEffects.addElement(new TextEffect(pendingEffects,
					archiveReader, totemID, runnables, showPartVector,
					actionTarget));
		} else if (isStiff) {
			pendingEffects.addElement(new TextEffect(pendingEffects,
					archiveReader, "\u7834\u9b54", runnables, showPartVector,
					actionTarget));
		} else {
			pendingEffects.addElement(new TextEffect(pendingEffects,
					archiveReader, totemID, runnables, showPartVector,
					actionTarget));
		}
		
		// The SpawnAction with the caller's level is queued after the text and before any run. It
		// is appended even when getSiteDirect is neither 0 nor 1.
		pendingEffects.addElement(new SpawnAction(pendingEffects, level));

		if (actionTarget.getSiteDirect() == 0) {
			switch (race) {
			case 0:
			case 1: {
				// No body offsets here: race 0 or 1 runs to the target's x - 30 and y + height/2 -
				// 32, written inline. Worked case: a target at (200, 100) with height 50 gives
				// (170, 93).
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12, beated.getX() - 30, beated
								.getY()
								+ (beated.getHeight() >> 1)
								- 32));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, combo, group, totem, params));

				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				if (((actionTarget.getBody() & 0x000000ff) >= 35)
						&& ((actionTarget.getBody() & 0x000000ff) <= 58)) {
					pendingEffects.addElement(new SmokeAction2(
							pendingEffects, archiveVector, runnables,
							actionTarget, archiveReader,
							12));
				}
				break;
			}

			case 2: {
				// Race 2 uses 40 and 42 instead of 30 and 32, so the same target gives (160, 83).
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12, beated.getX() - 40, beated
								.getY()
								+ (beated.getHeight() >> 1)
								- 42));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, combo, group, totem, params));

				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				if (((actionTarget.getBody() & 0x000000ff) >= 35)
						&& ((actionTarget.getBody() & 0x000000ff) <= 58)) {
					pendingEffects.addElement(new SmokeAction2(
							pendingEffects, archiveVector, runnables,
							actionTarget, archiveReader,
							12));
				}
				break;
			}

			case 3: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12, beated.getX() - 40, beated
								.getY()
								+ (beated.getHeight() >> 1)
								- 42));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, combo, group, totem, params));

				// As in the first constructor, combo true drops both the return move and the smoke
				// for race 3.
				if (!combo) {
					pendingEffects.addElement(new MoveAction(pendingEffects,
							archiveVector, runnables, actionTarget,
							archiveReader, 12));

					if (((actionTarget.getBody() & 0x000000ff) >= 35)
							&& ((actionTarget.getBody() & 0x000000ff) <= 58)) {
						pendingEffects.addElement(new SmokeAction2(
								pendingEffects, archiveVector, runnables,
								actionTarget, archiveReader,
								12));
					}
				}

				break;
			}

			case 4:
			case 5: {
				// Races 4 and 5 reuse the race 0 and 1 run target and the same steps.
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12, beated.getX() - 30, beated
								.getY()
								+ (beated.getHeight() >> 1)
								- 32));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, combo, group, totem, params));

				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				if (((actionTarget.getBody() & 0x000000ff) >= 35)
						&& ((actionTarget.getBody() & 0x000000ff) <= 58)) {
					pendingEffects.addElement(new SmokeAction2(
							pendingEffects, archiveVector, runnables,
							actionTarget, archiveReader,
							12));
				}
				break;
			}
			}
		} else if (actionTarget.getSiteDirect() == 1) {
			switch (race) {
			case 0:
			case 1: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12,
						TextUtil.widthOffset(beated, beated.getX(), 16), beated
								.getY()
								+ (beated.getHeight() >> 1)
								- 4));

				// On side 1 this constructor calls the SkillEffect2 form without params, so params
				// reaches SkillEffect2 only on side 0.
				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, combo, group, totem));

				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				break;
			}

			case 2: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12,
						TextUtil.widthOffset(beated, beated.getX(), 21), beated.getY()
								+ (beated.getHeight() >> 1)));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, combo, group, totem));

				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				break;
			}

			case 3: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12,
						TextUtil.widthOffset(beated, beated.getX(), 21), beated.getY()
								+ (beated.getHeight() >> 1)));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, combo, group, totem));

				// With combo true, race 3 on side 1 leaves the actor without a return move. No
				// smoke step exists on this side to skip.
				if (!combo) {
					pendingEffects.addElement(new MoveAction(pendingEffects,
							archiveVector, runnables, actionTarget,
							archiveReader, 12));
				}
				break;
			}

			case 4:
			case 5: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12,
						TextUtil.widthOffset(beated, beated.getX(), 16), beated
								.getY()
								+ (beated.getHeight() >> 1)
								- 4));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, combo, group, totem));

				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				break;
			}
			}
		}

	}
	
	/**
	 * A nonzero secondTargetID switches the attack to race 4 and adds a SkillAction2 on that role.
	 * With 0, the steps queued match those of the first constructor for the same arguments, with
	 * combo routed through targetCombo.
	 */
	public AttackSequence(Vector collideVector, Hashtable battleRole,
			Vector effectArchiveVector, Vector archiveVector,
			Vector showPartVector, ShowState showState, ArchiveReader archiveReader,
			BattleHud battleHud, int actionID, int beatedID, byte kind, byte race,
			int skillID, boolean combo, boolean isSimple, boolean isStiff,
			byte group, ActionData[] totem, short params, int secondTargetID) {
		super(collideVector);
		// callX and callY play the role of params1 and params2 in the first constructor and stay 0
		// when no table entry matches.
		int callX = 0;
		int callY = 0;
		// Holds the combo flag passed to every SkillEffect2 in this constructor. It takes the
		// caller's value only when there is no second target.
		boolean targetCombo = false;
		BattleRoleConnect actionTarget = (BattleRoleConnect) battleRole
				.get(String.valueOf(actionID));
		BattleRoleConnect beated = (BattleRoleConnect) battleRole.get(String.valueOf(beatedID));
		BattleRoleConnect secondPeerOrgen = (BattleRoleConnect) battleRole.get(String.valueOf(secondTargetID));
		TextUtil.addIntegerElement(actionID, ids);
		TextUtil.addIntegerElement(beatedID, ids);
		
		// a second target forces race 4 and adds a follow-up skill on it
		if (secondTargetID != 0) {
			secondPeerOrgen = (BattleRoleConnect) battleRole.get(String.valueOf(secondTargetID));
			// The second id is recorded only when it is nonzero, after the two primary ids.
			TextUtil.addIntegerElement(secondTargetID, ids);
			// Assigning the race parameter changes only the local copy, but every later switch
			// reads it. A second target therefore always uses the race 4/5 offsets. Worked case:
			// race 2, body 40 and secondTargetID 9 give callX -12 and callY 0 instead of -8 and 7.
			race = 0x4;
		} else {
			// Without a second target, the caller's combo moves into targetCombo and combo becomes false.
			// SkillEffect2 then receives the original combo through targetCombo, and the race 3 return
			// step is gated on it. With a second target, targetCombo stays false and combo keeps its
			// value for SkillAction2 only.
			targetCombo = combo;
			combo = false;
		}

		if (isSimple) {
			pendingEffects.addElement(new ActivateAction(pendingEffects,
					showState, (ShowConnect) actionTarget));
		}

		// Same text rule as the first constructor: kind 6 gets one fixed label, kind 4 or 5 with
		// isStiff gets the other, and the rest get none.
		if (kind != 4 && kind != 5) {
			if (kind == 6) {
				pendingEffects.addElement(new TextEffect(pendingEffects,
						archiveReader, "\u5077\u7a83", runnables, showPartVector,
						actionTarget));
			}
		} else if (isStiff) {
			pendingEffects.addElement(new TextEffect(pendingEffects,
					archiveReader, "\u7834\u9b54", runnables, showPartVector,
					actionTarget));
		}

		// offsets of the run target, chosen by the actor's body type
		switch (race) {
		case 2: {
			switch (actionTarget.getBody()) {
				case 35:case 36:case 37:case 38: {
					callX = -12;
					callY = 5;
					break;
				}
				case 39:case 40:case 41:case 42: {
					callX = -8;
					callY = 7;
					break;
				}
				case 43:case 44:case 45:case 46: {
					callX = -10;
					callY = 7;
					break;
				}
				case 7:case 8:case 9:case 10: {
					callX = 10;
					callY = 5;
					break;
				}
				case 11:case 12:case 13:case 14: {
					callX = 5;
					callY = 5;
					break;
				}
				case 15:case 16:case 17:case 18: {
					callX = 5;
					callY = 0;
					break;
				}
				case 23:case 24:case 25:case 26:
				case 27:case 28:case 29:case 30:
				case 31:case 32:case 33:case 34: {
					callX = 5;
					callY = 5;
					break;
				}
			}
			break;
		}
		case 3: {
			switch (actionTarget.getBody()) {
				case 35:case 36:case 37:case 38: {
					callX = -7;
					callY = 11;
					break;
				}
				case 39:case 40:case 41:case 42:
				case 43:case 44:case 45:case 46: {
					callX = -13;
					callY = 8;
					break;
				}
				case 23:case 24:case 25:case 26:
				case 27:case 28:case 29:case 30: {
					callX = 5;
					callY = 5;
					break;
				}
			}
			break;
		}
		// Races 0, 1, 4 and 5 share one case here, with the same values as the duplicated tables
		// of the first constructor. A forced race 4 always lands in this case.
		case 0:
		case 1:
		case 4:
		case 5: {
			switch (actionTarget.getBody()) {
				case 35:
				case 36:case 37:case 38: {
					callX = -12;
					callY = 2;
					break;
				}
				case 39:case 40:case 41:case 42: {
					callX = -12;
					callY = 0;
					break;
				}
				case 43:case 44:case 45:case 46: {
					callX = -15;
					callY = -2;
					break;
				}
				case 7:case 8:case 9:case 10: {
					callX = 3;
					callY = 0;
					break;
				}
				case 15:case 16:case 17:case 18: {
					callX = 2;
					callY = -3;
					break;
				}
				case 23:case 24:case 25:case 26: {
					callX = 8;
					callY = 1;
					break;
				}
				case 27:case 28:case 29:case 30: {
					callX = 10;
					callY = -2;
					break;
				}
				case 31:case 32:case 33:case 34: {
					callX = 3;
					callY = -2;
					break;
				}
			}
			break;
		}
		}

		// Only side 0 uses callX and callY, in the same way params1 and params2 are used in the
		// first constructor.
		if (actionTarget.getSiteDirect() == 0) {
			switch (race) {
			case 0:
			case 1: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12, beated.getX() - 30 + callX, TextUtil
								.sumOffsets(beated.getY(),
										beated.getHeight() >> 1,
										-32, callY)));

				// Without a second target, SkillEffect2 on the primary target gets skillID. With
				// one, it gets skill 0 and skillID reaches only the SkillAction2 aimed at it.
				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, targetCombo, group, totem, params));
				if (secondTargetID != 0) {
					pendingEffects.addElement(new SkillAction2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, secondPeerOrgen, archiveReader,
						battleHud, kind, (byte)2, skillID, combo, group, totem, params, 0, 0));
				}

				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				if (((actionTarget.getBody() & 0x000000ff) >= 35)
						&& ((actionTarget.getBody() & 0x000000ff) <= 58)) {
					pendingEffects.addElement(new SmokeAction2(
							pendingEffects, archiveVector, runnables,
							actionTarget, archiveReader,
							12));
				}
				break;
			}

			case 2: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12, TextUtil.xPlusOffset(beated, -40, callX), TextUtil
								.combineOffsets(beated.getY(),
										beated.getHeight() >> 1,
										42, callY)));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, targetCombo, group, totem, params));

				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				if (((actionTarget.getBody() & 0x000000ff) >= 35)
						&& ((actionTarget.getBody() & 0x000000ff) <= 58)) {
					pendingEffects.addElement(new SmokeAction2(
							pendingEffects, archiveVector, runnables,
							actionTarget, archiveReader,
							12));
				}
				break;
			}

			case 3: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12, TextUtil.xPlusOffset(beated, -40, callX), TextUtil
								.combineOffsets(beated.getY(),
										beated.getHeight() >> 1,
										42, callY)));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, targetCombo, group, totem, params));

				// Race 3 is reached only without a second target, so targetCombo here always holds the
				// caller's combo.
				if (!targetCombo) {
					pendingEffects.addElement(new MoveAction(pendingEffects,
							archiveVector, runnables, actionTarget,
							archiveReader, 12));

					if (((actionTarget.getBody() & 0x000000ff) >= 35)
							&& ((actionTarget.getBody() & 0x000000ff) <= 58)) {
						pendingEffects.addElement(new SmokeAction2(
								pendingEffects, archiveVector, runnables,
								actionTarget, archiveReader,
								12));
					}
				}

				break;
			}

			case 4:
			case 5: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12, beated.getX() - 30 + callX, TextUtil.sumOffsets(
								beated.getY(), beated.getHeight() >> 1,
								-32, callY)));

				// Every call with a nonzero secondTargetID reaches this case, because race was
				// forced to 4. Worked case: skillID 120 with secondTargetID 9 gives SkillEffect2
				// skill 0 and SkillAction2 skill 120. With secondTargetID 0, SkillEffect2 gets 120
				// and no SkillAction2 is added.
				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, secondTargetID != 0 ? 0 : skillID, targetCombo, group, totem, params));
				if (secondTargetID != 0) {
					// SkillAction2 always receives race byte 2 and the trailing 0, 0, whatever the
					// actor's race. Its combo is the caller's original value, because the else
					// branch that clears combo was skipped.
					pendingEffects.addElement(new SkillAction2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, secondPeerOrgen, archiveReader,
						battleHud, kind, (byte)2, skillID, combo, group, totem, params, 0, 0));
				}

				// The return move follows the second-target step, so the queue order is run,
				// primary skill, second skill, return, and then smoke for bodies 35 to 58.
				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				if (((actionTarget.getBody() & 0x000000ff) >= 35)
						&& ((actionTarget.getBody() & 0x000000ff) <= 58)) {
					pendingEffects.addElement(new SmokeAction2(
							pendingEffects, archiveVector, runnables,
							actionTarget, archiveReader,
							12));
				}
				break;
			}
			}
		} else if (actionTarget.getSiteDirect() == 1) {
			// Side 1 ignores callX and callY but still passes params to each SkillEffect2, unlike
			// the totem constructors.
			switch (race) {
			case 0:
			case 1: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12,
						TextUtil.widthOffset(beated, beated.getX(), 16), beated
								.getY()
								+ (beated.getHeight() >> 1)
								- 4));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, targetCombo, group, totem, params));
				if (secondTargetID != 0) {
					pendingEffects.addElement(new SkillAction2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, secondPeerOrgen, archiveReader,
						battleHud, kind, (byte)2, skillID, combo, group, totem, params, 0, 0));
				}

				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				break;
			}

			case 2: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12,
						TextUtil.widthOffset(beated, beated.getX(), 21), beated.getY()
								+ (beated.getHeight() >> 1)));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, targetCombo, group, totem, params));

				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				break;
			}

			case 3: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12,
						TextUtil.widthOffset(beated, beated.getX(), 21), beated.getY()
								+ (beated.getHeight() >> 1)));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, targetCombo, group, totem, params));

				if (!targetCombo) {
					pendingEffects.addElement(new MoveAction(pendingEffects,
							archiveVector, runnables, actionTarget,
							archiveReader, 12));
				}
				break;
			}

			case 4:
			case 5: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12,
						TextUtil.widthOffset(beated, beated.getX(), 16), beated
								.getY()
								+ (beated.getHeight() >> 1)
								- 4));

				// Same split as on side 0: skill 0 on the primary target when a second target
				// exists, and skillID otherwise.
				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, secondTargetID != 0 ? 0 : skillID, targetCombo, group, totem, params));
				if (secondTargetID != 0) {
					pendingEffects.addElement(new SkillAction2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, secondPeerOrgen, archiveReader,
						battleHud, kind, (byte)2, skillID, combo, group, totem, params, 0, 0));
				}

				// No smoke step on side 1, with or without a second target.
				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				break;
			}
			}
		}

	}

	/**
	 * Combines the totemID text and the level SpawnAction with the second-target hand-over. It
	 * applies no per-body offsets, and unlike the other constructors it never queues SmokeAction2.
	 */
	public AttackSequence(Vector collideVector, Hashtable battleRole,
			Vector effectArchiveVector, Vector archiveVector,
			Vector showPartVector, ShowState showState, ArchiveReader archiveReader,
			BattleHud battleHud, int actionID, int beatedID, byte kind, byte race,
			int skillID, boolean combo, boolean isSimple, boolean isStiff,
			byte group, String totemID, int level,
			ActionData[] totem, short params, int secondTargetID) {
		super(collideVector);
		BattleRoleConnect actionTarget = (BattleRoleConnect) battleRole
				.get(String.valueOf(actionID));
		BattleRoleConnect beated = (BattleRoleConnect) battleRole.get(String.valueOf(beatedID));
		// Stays null unless secondTargetID is nonzero, and it is read only inside the
		// second-target branches.
		BattleRoleConnect secondPeerOrgen = null;
		TextUtil.addIntegerElement(actionID, ids);
		TextUtil.addIntegerElement(beatedID, ids);
		
		// a second target forces race 4 and adds a follow-up skill on it
		boolean targetCombo = false;
		if (secondTargetID != 0) {
			secondPeerOrgen = (BattleRoleConnect) battleRole.get(String.valueOf(secondTargetID));
			TextUtil.addIntegerElement(secondTargetID, ids);
			// Forcing race 4 here means only the race 4/5 cases below ever see a second target.
			race = 0x4;
		} else {
			// This is the same hand-over as in the other second-target constructor. With no second
			// target, the caller's combo moves into targetCombo and combo is cleared. With one,
			// targetCombo stays false and the original combo goes only to SkillAction2.
			targetCombo = combo;
			combo = false;
		}

		if (isSimple) {
			pendingEffects.addElement(new ActivateAction(pendingEffects,
					showState, (ShowConnect) actionTarget));
		}

		// Same totemID rule as the other totem constructor: the fixed label replaces totemID only
		// for kind 4 or 5 with isStiff.
		if (kind != 4 && kind != 5) {
			pendingEffects.addElement(new TextEffect(pendingEffects,
					archiveReader, totemID, runnables, showPartVector,
					actionTarget));
		} else if (isStiff) {
			pendingEffects.addElement(new TextEffect(pendingEffects,
					archiveReader, "\u7834\u9b54", runnables, showPartVector,
					actionTarget));
		} else {
			pendingEffects.addElement(new TextEffect(pendingEffects,
					archiveReader, totemID, runnables, showPartVector,
					actionTarget));
		}
		
		// level goes to SpawnAction ahead of every movement step, whichever side or race follows.
		pendingEffects.addElement(new SpawnAction(pendingEffects, level));

		if (actionTarget.getSiteDirect() == 0) {
			switch (race) {
			case 0:
			case 1: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12, beated.getX() - 30, beated
								.getY()
								+ (beated.getHeight() >> 1)
								- 32));

				if (secondTargetID != 0) {
					pendingEffects.addElement(new SkillEffect2(pendingEffects,
							effectArchiveVector, archiveVector, showPartVector,
							runnables, actionTarget, beated, archiveReader,
							battleHud, kind, race, 0, targetCombo, group, totem, params));
					pendingEffects.addElement(new SkillAction2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, secondPeerOrgen, archiveReader,
						battleHud, kind, (byte)2, skillID, combo, group, totem, params, 0, 0));
				} else {
					pendingEffects.addElement(new SkillEffect2(pendingEffects,
							effectArchiveVector, archiveVector, showPartVector,
							runnables, actionTarget, beated, archiveReader,
							battleHud, kind, race, skillID, targetCombo, group, totem, params));
				}

				// The return move follows directly, because this constructor has no smoke check.
				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));
				break;
			}

			case 2: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12, beated.getX() - 40, beated
								.getY()
								+ (beated.getHeight() >> 1)
								- 42));

				// Race 2 needs no second-target split, because a nonzero secondTargetID never
				// leaves the race at 2.
				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, targetCombo, group, totem, params));

				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));
				break;
			}

			case 3: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12, beated.getX() - 40, beated
								.getY()
								+ (beated.getHeight() >> 1)
								- 42));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, targetCombo, group, totem, params));

				// Race 3 means no second target was given, so targetCombo may hold the caller's
				// combo here. When it is true, no MoveAction is queued.
				if (!targetCombo) {
					pendingEffects.addElement(new MoveAction(pendingEffects,
							archiveVector, runnables, actionTarget,
							archiveReader, 12));
				}

				break;
			}

			case 4:
			case 5: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12, beated.getX() - 30, beated
								.getY()
								+ (beated.getHeight() >> 1)
								- 32));

				// A second target always ends here. The primary SkillEffect2 then gets skill 0 and
				// the SkillAction2 on the second role gets skillID. Otherwise a single
				// SkillEffect2 gets skillID.
				if (secondTargetID != 0) {
					pendingEffects.addElement(new SkillEffect2(pendingEffects,
							effectArchiveVector, archiveVector, showPartVector,
							runnables, actionTarget, beated, archiveReader,
							battleHud, kind, race, 0, targetCombo, group, totem, params));
					pendingEffects.addElement(new SkillAction2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, secondPeerOrgen, archiveReader,
						battleHud, kind, (byte)2, skillID, combo, group, totem, params, 0, 0));
				} else {
					pendingEffects.addElement(new SkillEffect2(pendingEffects,
							effectArchiveVector, archiveVector, showPartVector,
							runnables, actionTarget, beated, archiveReader,
							battleHud, kind, race, skillID, targetCombo, group, totem, params));
				}

				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));
				break;
			}
			}
		} else if (actionTarget.getSiteDirect() == 1) {
			// Side 1 uses the SkillEffect2 form without params, as the other totem constructor
			// does, while SkillAction2 still receives params.
			switch (race) {
			case 0:
			case 1: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12,
						TextUtil.widthOffset(beated, beated.getX(), 16), beated
								.getY()
								+ (beated.getHeight() >> 1)
								- 4));

				if (secondTargetID != 0) {
					pendingEffects.addElement(new SkillEffect2(pendingEffects,
							effectArchiveVector, archiveVector, showPartVector,
							runnables, actionTarget, beated, archiveReader,
							battleHud, kind, race, 0, targetCombo, group, totem));
					pendingEffects.addElement(new SkillAction2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, secondPeerOrgen, archiveReader,
						battleHud, kind, (byte)2, skillID, combo, group, totem, params, 0, 0));
				} else {
					pendingEffects.addElement(new SkillEffect2(pendingEffects,
							effectArchiveVector, archiveVector, showPartVector,
							runnables, actionTarget, beated, archiveReader,
							battleHud, kind, race, skillID, targetCombo, group, totem));
				}

				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				break;
			}

			case 2: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12,
						TextUtil.widthOffset(beated, beated.getX(), 21), beated.getY()
								+ (beated.getHeight() >> 1)));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, targetCombo, group, totem));
				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				break;
			}

			case 3: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12,
						TextUtil.widthOffset(beated, beated.getX(), 21), beated.getY()
								+ (beated.getHeight() >> 1)));

				pendingEffects.addElement(new SkillEffect2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, beated, archiveReader,
						battleHud, kind, race, skillID, targetCombo, group, totem));

				// Combo true leaves the actor without a return move after a race 3 skill on this
				// side too.
				if (!targetCombo) {
					pendingEffects.addElement(new MoveAction(pendingEffects,
							archiveVector, runnables, actionTarget,
							archiveReader, 12));
				}
				break;
			}

			case 4:
			case 5: {
				pendingEffects.addElement(new RunAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12,
						TextUtil.widthOffset(beated, beated.getX(), 16), beated
								.getY()
								+ (beated.getHeight() >> 1)
								- 4));

				// Second-target split on side 1: skill 0 on the primary target and skillID on the
				// second role, with both queued before the single MoveAction.
				if (secondTargetID != 0) {
					pendingEffects.addElement(new SkillEffect2(pendingEffects,
							effectArchiveVector, archiveVector, showPartVector,
							runnables, actionTarget, beated, archiveReader,
							battleHud, kind, race, 0, targetCombo, group, totem));
					pendingEffects.addElement(new SkillAction2(pendingEffects,
						effectArchiveVector, archiveVector, showPartVector,
						runnables, actionTarget, secondPeerOrgen, archiveReader,
						battleHud, kind, (byte)2, skillID, combo, group, totem, params, 0, 0));
				} else {
					pendingEffects.addElement(new SkillEffect2(pendingEffects,
							effectArchiveVector, archiveVector, showPartVector,
							runnables, actionTarget, beated, archiveReader,
							battleHud, kind, race, skillID, targetCombo, group, totem));
				}

				// The return move is queued once per attack, with or without a second target.
				pendingEffects.addElement(new MoveAction(pendingEffects,
						archiveVector, runnables, actionTarget, archiveReader,
						12));

				break;
			}
			}
		}

	}
	
}
