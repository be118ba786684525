/*
 * Turns one attack into an ordered queue of battle animations, once per target, with a variant
 * that also strikes a second target behind each primary one. Each constructor queues an
 * ActivateAction and a fixed TextEffect for the attacker, then a pair of effects for each defender
 * found in the role table, then an optional trailing MoveAction and SmokeAction2. The attacker's
 * weapon code picks which add*Attack method builds each defender's pair. Each such method queues a
 * CableAction aimed at a point derived from the defender's position, then one weapon-specific hit
 * effect. The queue, the id list and the runnables vector are the inherited fields that every step
 * appends to.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.util.TextUtil;
import app.ui2.ArchiveReader;
import app3.BattleHud;
import app3.BattleRoleSprite;
import app3.BattleField;
import app3.ShowState;
import app.battle.effect2.ActionData;

import battle.action2.ActivateAction;
import battle.action2.TextEffect;
import battle.action2.RoleAttackAction;
import battle.action2.SkillAction2;
import battle.action2.MoveAction;
import battle.action2.SmokeAction2;
import battle.action2.SkillEffect2;
import battle.action2.RoleSkillEffect;
import battle.action2.CableAction;
import battle.action2.SkillAnimation;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * All queued effects receive pendingEffects and runnables, so they share the queue and runnables
 * vector that this builder fills.
 */
public class BattleActionBuilder extends ActionQueue {

	/**
	 * Role lookups use the decimal string of each id as the Hashtable key. The per-target arrays
	 * (attackerlevels, attackeractions, spriteCounts, spriteMisseds, spriteActions) are indexed by
	 * defender position, so each must be at least as long as defenderIds. attackerId must resolve
	 * in battleRoles, because getWeapon, getSiteDirect and getBody are later called on it without
	 * a null check.
	 */
	public BattleActionBuilder(
			Vector runnables, Hashtable battleRoles, Vector frontSpriteList,
			Vector midSpriteList, Vector backSpriteList,
			ShowState showRole, ArchiveReader instance, BattleHud instance2,
			int attackerId, int[] defenderIds, byte[] attackerlevels,
			byte[] attackeractions, int[] spriteCounts, boolean[] spriteMisseds,
			short[] spriteActions) {

		super(runnables);
		BattleRoleConnect attacker = (BattleRoleConnect) battleRoles.get(String
				.valueOf(attackerId));
		BattleRoleConnect[] defender = new BattleRoleConnect[defenderIds.length];

		//起始动作
		TextUtil.addIntegerElement(attackerId, ids);
		// The id list ends up as the attacker's id followed by every defender id in input order,
		// including ids that later fail to resolve.
		for (int i = 0; i < defenderIds.length; i++) {
			ids.addElement(new Integer(defenderIds[i]));
		}
		// These two entries come before any per-target effect, so they run ahead of all the hits.
		pendingEffects.addElement(new ActivateAction(pendingEffects, showRole, (ShowConnect) attacker));
		pendingEffects.addElement(new TextEffect(pendingEffects, instance, "狂暴", runnables, backSpriteList, attacker));
		// Each defender is looked up independently, so an id missing from the table only drops
		// that one target's pair.
		for (int i = 0; i < defenderIds.length; i++) {
			defender[i] = (BattleRoleConnect) battleRoles.get(String
					.valueOf(defenderIds[i]));
			
			//监测出现的问题
			if (defender[i] == null) {
				// On a failed lookup, this packet carries type byte 2, the missing id, the table
				// size, and one code number per table entry. Every value in battleRoles is cast to
				// BattleRoleSprite here. A failing cast or write is caught and printed, and the
				// loop goes on.
				ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
				DataOutputStream os1 = new PrefixedDataOutput(bos1);
				try {
					os1.writeByte(2);
					os1.writeInt(defenderIds[i]);
					os1.writeInt(battleRoles.size());
					Enumeration enumeration = battleRoles.elements();
					while (enumeration.hasMoreElements()) {
						BattleRoleSprite sprite = (BattleRoleSprite)enumeration.nextElement();
						os1.writeInt(sprite.getCodeNum());
					}
					byte data[] = bos1.toByteArray();
					GameMain.engineBridge.sendPacket((byte) -49, data);
					bos1.close();
					os1.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//监测出现的问题
			if (defender[i] == null) {
				// A second report for the same miss carries type byte 4 and one UTF text. The text
				// holds BattleField.startCount, BattleField.endCount and the table's current size,
				// each cast to int.
				ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
				DataOutputStream os1 = new PrefixedDataOutput(bos1);
				try {
					os1.writeByte(4);
					os1.writeUTF("进游戏服务器发送数量 " + (int) BattleField.startCount + " 人物表数量  " + (int) BattleField.endCount + " 出异常当前人物表数量  " + battleRoles.size());
					byte data[] = bos1.toByteArray();
					GameMain.engineBridge.sendPacket((byte) -49, data);
					bos1.close();
					os1.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//监测出现的问题2次确认
			if (defender[i] == null && BattleField.logBuffer != null ) {
				// A third report is sent only when BattleField.logBuffer exists, and carries its
				// text under type byte 4. All three reports use packet code -49.
				ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
				DataOutputStream os1 = new PrefixedDataOutput(bos1);
				try {
					os1.writeByte(4);
					os1.writeUTF("Battle.buffer :" + BattleField.logBuffer.toString());
					byte data[] = bos1.toByteArray();
					GameMain.engineBridge.sendPacket((byte) -49, data);
					bos1.close();
					os1.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The skip comes only after all reports are sent. This leaves a null slot in the
			// defender array and queues no effects for that target.
			if (defender[i] == null) {
				continue;
			}
			// Weapon codes 0, 1, 2–3 and 7–9 pick the builder. Any other code, such as 4, queues
			// nothing for this defender.
			switch (attacker.getWeapon()) {
			case 0:
				addNormalAttack(frontSpriteList, midSpriteList,
						backSpriteList, attacker,
						defender[i], instance, instance2, attackerlevels[i],
						attackeractions[i], spriteCounts[i], spriteMisseds[i],
						spriteActions[i]);
				break;

			case 1:
				addLineAttack(frontSpriteList, midSpriteList,
						backSpriteList, attacker,
						defender[i], instance, instance2, attackerlevels[i],
						attackeractions[i], spriteCounts[i], spriteMisseds[i],
						spriteActions[i]);
				break;

			case 2:
			case 3:
				addProjectileAttack(frontSpriteList, midSpriteList,
						backSpriteList, attacker,
						defender[i], instance, instance2, attackerlevels[i],
						attackeractions[i], spriteCounts[i], spriteMisseds[i],
						spriteActions[i]);
				break;

			case 7:
			case 8:
			case 9:
				addSpecialAttack(frontSpriteList, midSpriteList,
						backSpriteList, attacker,
						defender[i], instance, instance2, attackerlevels[i],
						attackeractions[i], spriteCounts[i], spriteMisseds[i],
						spriteActions[i]);
				break;
			}
		}

		// The trailing step depends on the last entry of attackeractions and spriteMisseds, not on
		// each target. Site directions other than 0 and 1, and action codes outside 0–5, add no
		// trailing effect.
		if (attacker.getSiteDirect() == 0) {
			byte attackerlevel = attackeractions[attackeractions.length - 1];
			switch (attackerlevel) {
				case 0:
				case 1:
				case 2:
				case 4:
				case 5:
					pendingEffects.addElement(new MoveAction(pendingEffects,
							midSpriteList, runnables, attacker, instance, 12));
					// The unsigned body byte picks the smoke. For example, body 40 gives a
					// MoveAction followed by a SmokeAction2, while body 20 gives only the
					// MoveAction.
					if ((attacker.getBody() & 0xff) >= 35
							&& (attacker.getBody() & 0xff) <= 58) {
						pendingEffects.addElement(new SmokeAction2(pendingEffects,
								midSpriteList, runnables, attacker, instance, 12));
					}
					break;
				case 3:
				{
					// For action 3, the trailing move is queued only when the final target was
					// hit. A miss on the last target leaves the attacker without a closing move.
					if (!spriteMisseds[spriteMisseds.length - 1]) {
						pendingEffects.addElement(new MoveAction(pendingEffects,
								midSpriteList, runnables, attacker, instance, 12));
						if ((attacker.getBody() & 0xff) >= 35
								&& (attacker.getBody() & 0xff) <= 58) {
							pendingEffects.addElement(new SmokeAction2(pendingEffects,
									midSpriteList, runnables, attacker, instance, 12));
						}
					}
				}
					break;
			}
		} else if (attacker.getSiteDirect() == 1) {
			// Direction 1 mirrors direction 0 but never queues smoke, whatever the body value.
			byte attackerlevel = attackeractions[attackeractions.length - 1];
			switch (attackerlevel) {
				case 0:
				case 1:
				case 2:
				case 4:
				case 5:
					pendingEffects.addElement(new MoveAction(pendingEffects,
							midSpriteList, runnables, attacker, instance, 12));
					break;
				case 3:
				{
					if (!spriteMisseds[spriteMisseds.length - 1]) {
						pendingEffects.addElement(new MoveAction(pendingEffects,
								midSpriteList, runnables, attacker, instance, 12));
					}
				}
				break;
			}
		}
	}

	/**
	 * This variant takes secondTargetIds, indexed like defenderIds, where 0 means no second target
	 * for that slot. Primary hits are built with baselife 0, and the real spriteCounts value goes
	 * to the second target's effect. The caller's spriteMisseds and attackeractions arrays are
	 * written in place, so the caller sees the changed values after construction.
	 */
	public BattleActionBuilder(
			Vector runnables, Hashtable battleRoles, Vector frontSpriteList,
			Vector midSpriteList, Vector backSpriteList,
			ShowState showRole, ArchiveReader instance, BattleHud instance2,
			int attackerId, int[] defenderIds, byte[] attackerlevels,
			byte[] attackeractions, int[] spriteCounts, boolean[] spriteMisseds,
			short[] spriteActions, int[] secondTargetIds) {

		super(runnables);
		BattleRoleConnect attacker = (BattleRoleConnect) battleRoles.get(String
				.valueOf(attackerId));
		BattleRoleConnect[] defender = new BattleRoleConnect[defenderIds.length];
		// Slots whose second id is 0 stay null, and the later check on secondTargetIds skips them.
		BattleRoleConnect[] secondTargets = new BattleRoleConnect[secondTargetIds.length];

		//起始动作
		TextUtil.addIntegerElement(attackerId, ids);
		for (int i = 0; i < defenderIds.length; i++) {
			ids.addElement(new Integer(defenderIds[i]));
		}
		// 第二目标接管原目标的未命中标记, 原目标的动作改为 4
		boolean[] secondMisseds = new boolean[secondTargetIds.length];
		// This pass runs before any effect is built, so the primary hits below already use the
		// rewritten flags and action code.
		for (int i = 0; i < secondTargetIds.length; i++) {
			if (secondTargetIds[i] != 0) {
				secondTargets[i] = (BattleRoleConnect) battleRoles.get(String
						.valueOf(secondTargetIds[i]));
				// The miss flag moves to the second target. With spriteMisseds[i] true, the second
				// hit is built as a miss and the primary hit as a non-miss with action 4.
				secondMisseds[i] = spriteMisseds[i];
				spriteMisseds[i] = false;
				ids.addElement(new Integer(secondTargetIds[i]));
				// Rewriting to 4 also changes the trailing step when i is the last slot: code 4
				// always queues the MoveAction, where code 3 would have checked the miss flag.
				attackeractions[i] = 4;
			}
		}
		pendingEffects.addElement(new ActivateAction(pendingEffects, showRole, (ShowConnect) attacker));
		pendingEffects.addElement(new TextEffect(pendingEffects, instance, "狂暴", runnables, backSpriteList, attacker));
		for (int i = 0; i < defenderIds.length; i++) {
			defender[i] = (BattleRoleConnect) battleRoles.get(String
					.valueOf(defenderIds[i]));
			if (defender[i] == null) {
				continue;
			}
			// Unlike the first constructor, a missing defender is skipped without any report. Its
			// second target is then skipped too, because the continue comes before that check.
			switch (attacker.getWeapon()) {
			case 0:
				addNormalAttack(frontSpriteList, midSpriteList,
						backSpriteList, attacker,
						defender[i], instance, instance2, attackerlevels[i],
						attackeractions[i], 0, spriteMisseds[i],
						spriteActions[i]);
				break;

			case 1:
				addLineAttack(frontSpriteList, midSpriteList,
						backSpriteList, attacker,
						defender[i], instance, instance2, attackerlevels[i],
						attackeractions[i], 0, spriteMisseds[i],
						spriteActions[i]);
				break;

			case 2:
			case 3:
				addProjectileAttack(frontSpriteList, midSpriteList,
						backSpriteList, attacker,
						defender[i], instance, instance2, attackerlevels[i],
						attackeractions[i], 0, spriteMisseds[i],
						spriteActions[i]);
				break;

			case 7:
			case 8:
			case 9:
				addSpecialAttack(frontSpriteList, midSpriteList,
						backSpriteList, attacker,
						defender[i], instance, instance2, attackerlevels[i],
						attackeractions[i], 0, spriteMisseds[i],
						spriteActions[i]);
				break;
			}
			if (secondTargetIds[i] != 0) {
				// The second hit is queued right after its primary pair, so each target pair and
				// its follow-up run back to back. It uses action byte 2 and the inherited kind
				// value. A null secondTargets entry from a failed lookup is passed on as is.
				pendingEffects.addElement(new SkillAction2(pendingEffects,
						frontSpriteList, midSpriteList, backSpriteList,
						runnables, attacker, secondTargets[i], instance, instance2,
						attackerlevels[i], (byte) 2, spriteCounts[i], secondMisseds[i],
						kind, null, spriteActions[i], 0, 0));
			}
		}

		// The trailing step matches the first constructor, but reads the flags and actions after
		// the second-target rewrite.
		if (attacker.getSiteDirect() == 0) {
			byte attackerlevel = attackeractions[attackeractions.length - 1];
			switch (attackerlevel) {
				case 0:
				case 1:
				case 2:
				case 4:
				case 5:
					pendingEffects.addElement(new MoveAction(pendingEffects,
							midSpriteList, runnables, attacker, instance, 12));
					if ((attacker.getBody() & 0xff) >= 35
							&& (attacker.getBody() & 0xff) <= 58) {
						pendingEffects.addElement(new SmokeAction2(pendingEffects,
								midSpriteList, runnables, attacker, instance, 12));
					}
					break;
				case 3:
				{
					if (!spriteMisseds[spriteMisseds.length - 1]) {
						pendingEffects.addElement(new MoveAction(pendingEffects,
								midSpriteList, runnables, attacker, instance, 12));
						if ((attacker.getBody() & 0xff) >= 35
								&& (attacker.getBody() & 0xff) <= 58) {
							pendingEffects.addElement(new SmokeAction2(pendingEffects,
									midSpriteList, runnables, attacker, instance, 12));
						}
					}
				}
					break;
			}
		} else if (attacker.getSiteDirect() == 1) {
			byte attackerlevel = attackeractions[attackeractions.length - 1];
			switch (attackerlevel) {
				case 0:
				case 1:
				case 2:
				case 4:
				case 5:
					pendingEffects.addElement(new MoveAction(pendingEffects,
							midSpriteList, runnables, attacker, instance, 12));
					break;
				case 3:
				{
					if (!spriteMisseds[spriteMisseds.length - 1]) {
						pendingEffects.addElement(new MoveAction(pendingEffects,
								midSpriteList, runnables, attacker, instance, 12));
					}
				}
				break;
			}
		}
	}

	/**
	 * Fixed kind code reported for every queue built by this class.
	 */
	@Override
	public int getKind() {
		return 7;
	}

	/**
	 * Used for weapon code 0. It is the only builder that shifts the aim point by the attacker's
	 * body range, and the other three use fixed offsets.
	 */
	public final void addNormalAttack(Vector frontSpriteList,
			Vector midSpriteList, Vector backSpriteList,
			BattleRoleConnect attacker, BattleRoleConnect defender,
			ArchiveReader instance, BattleHud instance2, byte attackerlevel,
			byte attackeraction, int baselife, boolean miss, short addlife) {
		// Both offsets stay 0 when no body range below matches, for example bodies 19–22, or any
		// body with action 3 outside 35–46.
		int channelx = 0, channely = 0;

		// 按攻击者造型计算落点偏移
		switch (attackeraction) {
		// Example: body 40 with action 0 gives channelx -16 and channely -5. With direction 0 and
		// defender x of 100, the cable aim x is 100 - 30 - 16 = 54.
		case 0:
		case 1:
		case 4:
		case 5:
			if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
				channelx = -12;
				channely = 0;
			} else if (attacker.getBody() >= 39 && attacker.getBody() <= 42) {
				channely = -5;
				channelx = -16;
			} else if (attacker.getBody() >= 43 && attacker.getBody() <= 46) {
				channelx = -16;
				channely = 0;
			} else if ((attacker.getBody() >= 7 && attacker.getBody() <= 10)
					|| (attacker.getBody() >= 11 && attacker.getBody() <= 14)) {
				channelx = 3;
				channely = 3;
			} else if (attacker.getBody() >= 15 && attacker.getBody() <= 18) {
				channely = -6;
				channelx = 5;
			} else if (attacker.getBody() >= 23 && attacker.getBody() <= 26) {
				channelx = 8;
				channely = 8;
			} else if (attacker.getBody() >= 27 && attacker.getBody() <= 30) {
				channelx = 5;
				channely = 5;
			}
			break;
		// Action 2 covers the same ranges with different values, and extends the last range to 34.
		// Body 31, for example, gets 10/8 here but 0/0 for action 0.
		case 2:
			if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
				channelx = -2;
				channely = 5;
			} else if (attacker.getBody() >= 39 && attacker.getBody() <= 42) {
				channelx = -8;
				channely = 7;
			} else if (attacker.getBody() >= 43 && attacker.getBody() <= 46) {
				channelx = -10;
				channely = 7;
			} else if (attacker.getBody() >= 7 && attacker.getBody() <= 10) {
				channelx = 10;
				channely = 5;
			} else if (attacker.getBody() >= 11 && attacker.getBody() <= 14) {
				channelx = 10;
				channely = 10;
			} else if ((attacker.getBody() >= 15 && attacker.getBody() <= 18)
					|| (attacker.getBody() >= 23 && attacker.getBody() <= 26)) {
				channelx = 10;
				channely = 5;
			} else if (attacker.getBody() >= 27 && attacker.getBody() <= 34) {
				channelx = 10;
				channely = 8;
			}
			break;
		// Action 3 sets offsets only for bodies 35–46. Bodies 39–46 share -13/8.
		case 3:
			if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
				channelx = -7;
				channely = 11;
			} else if ((attacker.getBody() >= 39 && attacker.getBody() <= 42)
					|| (attacker.getBody() >= 43 && attacker.getBody() <= 46)) {
				channelx = -13;
				channely = 8;
			}
			break;
		default:
			break;
		}

		// The channel offsets feed only the direction 0 branches. Direction 1 uses fixed
		// widthOffset values and a fixed y offset, so its aim does not depend on the body range.
		switch (attackeraction) {
		case 0:
		case 1:
		case 4:
		case 5:
			if (attacker.getSiteDirect() == 0) {
				pendingEffects.addElement(new CableAction(
						pendingEffects, midSpriteList, runnables, attacker,
						instance, 12, defender.getX() - 30 + channelx, TextUtil.sumOffsets(defender.getY(), defender.getHeight() >> 1, -37, channely), 0, 30));
			} else if (attacker.getSiteDirect() == 1) {
				pendingEffects.addElement(new CableAction(
						pendingEffects, midSpriteList, runnables, attacker,
						instance, 12, TextUtil.widthOffset(defender, defender.getX(), 16), defender.getY() + (defender.getHeight() >> 1) - 4, 16, 38));
			}
			break;
		case 2:
		case 3:
			if (attacker.getSiteDirect() == 0) {
				pendingEffects.addElement(new CableAction(
						pendingEffects, midSpriteList, runnables, attacker,
						instance, 12, TextUtil.xPlusOffset(defender, -40, channelx), TextUtil.sumOffsets(defender.getY(), defender.getHeight() >> 1, -47, channely), 0, 30));
			} else if (attacker.getSiteDirect() == 1) {
				pendingEffects.addElement(new CableAction(
						pendingEffects, midSpriteList, runnables, attacker,
						instance, 12, TextUtil.widthOffset(defender, defender.getX(), 36), defender.getY() + (defender.getHeight() >> 1) + 6, 16, 38));
			}
			break;
		default:
			break;
		}

		// The hit effect is queued after the cable, whatever the action code. An action outside
		// 0–5 still gets this effect but no cable.
		pendingEffects.addElement(new RoleSkillEffect(pendingEffects,
				frontSpriteList, midSpriteList, backSpriteList, runnables,
				attacker, defender, instance, instance2, attackerlevel,
				attackeraction, baselife, miss, (byte) 12, new ActionData[0],
				addlife));
	}

	/**
	 * Used for weapon code 1. It follows the same layout as addNormalAttack, with fixed offsets:
	 * -30/-42 for actions 0, 1, 4 and 5 and -48/-52 for actions 2 and 3 in direction 0. The hit
	 * effect is a SkillAnimation.
	 */
	public final void addLineAttack(Vector frontSpriteList,
			Vector midSpriteList, Vector backSpriteList,
			BattleRoleConnect attacker, BattleRoleConnect defender,
			ArchiveReader instance, BattleHud instance2, byte attackerlevel,
			byte attackeraction, int baselife, boolean miss, short addlife) {
		switch (attackeraction) {
		case 0:
		case 1:
		case 4:
		case 5:
			if (attacker.getSiteDirect() == 0) {
				pendingEffects.addElement(new CableAction(
						pendingEffects, midSpriteList, runnables, attacker,
						instance, 12, defender.getX() - 30, defender.getY() + (defender.getHeight() >> 1) - 42, 0, 30));
			} else if (attacker.getSiteDirect() == 1) {
				pendingEffects.addElement(new CableAction(
						pendingEffects, midSpriteList, runnables, attacker,
						instance, 12, TextUtil.widthOffset(defender, defender.getX(), 16), defender.getY() + (defender.getHeight() >> 1) - 4, 16, 38));
			}
			break;
		case 2:
		case 3:
			if (attacker.getSiteDirect() == 0) {
				pendingEffects.addElement(new CableAction(
						pendingEffects, midSpriteList, runnables, attacker,
						instance, 12, defender.getX() - 48, defender.getY() + (defender.getHeight() >> 1) - 52, 0, 30));
			} else if (attacker.getSiteDirect() == 1) {
				pendingEffects.addElement(new CableAction(
						pendingEffects, midSpriteList, runnables, attacker,
						instance, 12, TextUtil.widthOffset(defender, defender.getX(), 36), defender.getY() + (defender.getHeight() >> 1) + 6, 16, 38));
			}
			break;
		default:
			break;
		}

		// Queued after the cable for every action code, with the same 12 argument and an empty
		// ActionData array as the other builders.
		pendingEffects.addElement(new SkillAnimation(pendingEffects,
				frontSpriteList, midSpriteList, backSpriteList, runnables,
				attacker, defender, instance, instance2, attackerlevel,
				attackeraction, baselife, miss, (byte) 12, new ActionData[0],
				addlife));
	}


	/**
	 * Used for weapon codes 2 and 3. Direction 0 aims at defender x minus 30 or 40, and y at
	 * mid-height minus 32 or 42. The hit effect is a RoleAttackAction.
	 */
	public final void addProjectileAttack(Vector frontSpriteList,
			Vector midSpriteList, Vector backSpriteList,
			BattleRoleConnect attacker, BattleRoleConnect defender,
			ArchiveReader instance, BattleHud instance2, byte attackerlevel,
			byte attackeraction, int baselife, boolean miss, short addlife) {
		switch (attackeraction) {
		case 0:
		case 1:
		case 4:
		case 5:
			if (attacker.getSiteDirect() == 0) {
				pendingEffects.addElement(new CableAction(
						pendingEffects, midSpriteList, runnables, attacker,
						instance, 12, defender.getX() - 30,  defender.getY() + (defender.getHeight() >> 1) - 32 , 0, 30));
				
			} else if (attacker.getSiteDirect() == 1) {
				// The message is printed before the CableAction is built from the defender's
				// coordinates. This branch does not return early.
				if (defender == null) {
					System.out.println(" battleRole2 ==null xxxxxxxxxxxxxxxxxxxxx ");
				}
				pendingEffects.addElement(new CableAction(
						pendingEffects, midSpriteList, runnables, attacker,
						instance, 12, TextUtil.widthOffset(defender, defender.getX(), 16), defender.getY() + (defender.getHeight() >> 1) - 4, 16, 38));
			}
			break;
		case 2:
		case 3:
			if (attacker.getSiteDirect() == 0) {
				pendingEffects.addElement(new CableAction(
						pendingEffects, midSpriteList, runnables, attacker,
						instance, 12, defender.getX() - 40,  defender.getY() + (defender.getHeight() >> 1) - 42, 0, 30));
			} else if (attacker.getSiteDirect() == 1) {
				pendingEffects.addElement(new CableAction(
						pendingEffects, midSpriteList, runnables, attacker,
						instance, 12, TextUtil.widthOffset(defender, defender.getX(), 26) , defender.getY() + (defender.getHeight() >> 1) + 6, 16, 38));
			}
			break;
		default:
			break;
		}

		// Primary hits take baselife from the caller, while the second-target constructor always
		// passes 0 here.
		pendingEffects.addElement(new RoleAttackAction(pendingEffects,
				frontSpriteList, midSpriteList, backSpriteList, runnables,
				attacker, defender, instance, instance2, attackerlevel,
				attackeraction, baselife, miss, (byte) 12, new ActionData[0],
				addlife));
	}


	/**
	 * Used for weapon codes 7, 8 and 9. Its offsets match addProjectileAttack, except that
	 * direction 1 with actions 2 and 3 uses width offset 21 and no y shift.
	 */
	public final void addSpecialAttack(Vector frontSpriteList,
			Vector midSpriteList, Vector backSpriteList,
			BattleRoleConnect attacker, BattleRoleConnect defender,
			ArchiveReader instance, BattleHud instance2, byte attackerlevel,
			byte attackeraction, int baselife, boolean miss, short addlife) {
		switch (attackeraction) {
		case 0:
		case 1:
		case 4:
		case 5:
			if (attacker.getSiteDirect() == 0) {
				pendingEffects.addElement(new CableAction(
						pendingEffects, midSpriteList, runnables, attacker,
						instance, 12, defender.getX() - 30,  defender.getY() + (defender.getHeight() >> 1) - 32 , 0, 30));
				
			} else if (attacker.getSiteDirect() == 1) {
				pendingEffects.addElement(new CableAction(
						pendingEffects, midSpriteList, runnables, attacker,
						instance, 12, TextUtil.widthOffset(defender, defender.getX(), 16), defender.getY() + (defender.getHeight() >> 1) - 4, 16, 38));
			}
			break;
		case 2:
		case 3:
			if (attacker.getSiteDirect() == 0) {
				pendingEffects.addElement(new CableAction(
						pendingEffects, midSpriteList, runnables, attacker,
						instance, 12, defender.getX() - 40,  defender.getY() + (defender.getHeight() >> 1) - 42, 0, 30));
			} else if (attacker.getSiteDirect() == 1) {
				pendingEffects.addElement(new CableAction(
						pendingEffects, midSpriteList, runnables, attacker,
						instance, 12, TextUtil.widthOffset(defender, defender.getX(), 21), defender.getY() + (defender.getHeight() >> 1), 16, 38));
			}
			break;
		default:
			break;
		}

		// The final effect is a SkillEffect2, queued after the cable, as the other builders do.
		pendingEffects.addElement(new SkillEffect2(pendingEffects, frontSpriteList,
				midSpriteList, backSpriteList, runnables, attacker,
				defender, instance, instance2, attackerlevel, attackeraction,
				baselife, miss, (byte) 12, new ActionData[0], addlife));

	}

}
