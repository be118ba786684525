/*
 * Queues a ranged arrow attack from an attacker at a target. An optional name text is chosen by
 * skillType, followed by an ArrowEffect placed beside the target, a SiteDirectEffect and a
 * SkillAction that share that arrow and position. The attacker's site direction picks the side: 0
 * uses arrow kind 0 on the target's left, and 1 uses kind 4 on its right. Any other direction
 * queues no arrow or skill. attackMode then chooses the offset on that side, and the second
 * constructor can route the damage to an extra target through SkillAction2.
 */
package battle.action;

import battle.superaction.BattleRoleConnect;

import app.battle.effect2.ActionData;
import app.effect.ArrowEffect;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.BattleHud;
import app3.ShowState;
import battle.action2.SiteDirectEffect;
import battle.action2.SkillAction;
import battle.action2.SkillAction2;
import battle.action2.TextEffect;

import java.util.Hashtable;
import java.util.Vector;

public class PositionedAttackAction extends ActionQueue
{
	/**
	 * attackerId and targetId must be keys in roles as decimal strings. A missing caster
	 * throws NullPointerException at getSiteDirect. withTrail only decides whether the arrow
	 * gets a trail.
	 */
	public PositionedAttackAction(Vector queue, Hashtable roles, Vector roleList, Vector spriteList, Vector messageList, ShowState showState, ArchiveReader archive, BattleHud hud, int attackerId, int targetId, byte skillType, byte attackMode, int damage, byte addEffectId, boolean combo, byte skillCode, ActionData[] actions, short effectId, boolean withTrail)
	{
		super(queue);
		BattleRoleConnect attacker = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
		BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
		TextUtil.addIntegerElement(attackerId, this.ids);
		TextUtil.addIntegerElement(targetId, this.ids);
		// skillType 4 and 5 share one name text and 6 has its own. Any other type queues no text
		// but still proceeds to the arrow.
		if ((skillType == 4) || (skillType == 5))
			this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "破魔", this.runnables, messageList, attacker));
		else if (skillType == 6)
			this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "偷窃", this.runnables, messageList, attacker));
		// getSiteDirect is read here and again below. A value other than 0 or 1 matches neither
		// branch, so only ids and the optional text are set.
		if (attacker.getSiteDirect() == 0)
		{
			// The arrow kind byte is tied to the side: 0 here and 4 in the site-direction-1
			// branch.
			ArrowEffect arrow = new ArrowEffect(archive, (byte)0);
			if (withTrail)
				arrow.initTrail(archive);
			int arrowX;
			int arrowY;
			// (arrowX, arrowY) is the arrow position handed to both SiteDirectEffect and SkillAction, and
			// height >> 1 is half the target's height. For type 2, a target at x=200, y=100 with
			// height 60 gives arrowX=155 and arrowY=100+30-21=109. Types outside 0 to 5 fall back to (0, 0).
			if ((attackMode == 0) || (attackMode == 1))
			{
				// Modes 0/1 and 4/5 compute the same spot, with arrowX plus the arrow's width
				// equal to the target's x. For example, a target at x=200, y=100 with height 60
				// and a 40x10 arrow gives arrowX=160 and arrowY=100-10+30=120.
				arrowX = target.getX() - arrow.getWidth();
				arrowY = target.getY() - arrow.getHeight() + (target.getHeight() >> 1);
			} else if (attackMode == 2)
			{
				arrowX = target.getX() - 45;
				arrowY = target.getY() + (target.getHeight() >> 1) - 21;
			} else if (attackMode == 3)
			{
				arrowX = target.getX() - 45;
				arrowY = target.getY() + (target.getHeight() >> 1) - 25;
			} else if ((attackMode == 4) || (attackMode == 5))
			{
				arrowX = target.getX() - arrow.getWidth();
				arrowY = target.getY() - arrow.getHeight() + (target.getHeight() >> 1);
			} else
			{
				arrowX = 0;
				arrowY = 0;
			}
			int angle;
			// The caster's weapon picks the constant given to angleTo: 16 for weapon 4, 18
			// for weapon 5. Any other weapon sets angle=0 without calling it.
			if (attacker.getWeapon() == 4)
				angle = TextUtil.angleTo(target, 16, target.getX() + 5, arrowX, arrowY);
			else if (attacker.getWeapon() == 5)
				angle = TextUtil.angleTo(target, 18, target.getX() + 5, arrowX, arrowY);
			else
				angle = 0;
			// The SiteDirectEffect is appended before the SkillAction, and both take the same
			// arrow instance and the same (arrowX, arrowY).
			this.pendingEffects.addElement(new SiteDirectEffect(this.pendingEffects, spriteList, this.runnables, attacker, arrow, arrowX, arrowY, 30));
			// Here SkillAction gets the full damage and the caller's combo flag unchanged, plus a
			// fixed true after them.
			this.pendingEffects.addElement(new SkillAction(this.pendingEffects, roleList, spriteList, messageList, this.runnables, showState, attacker, target, archive, hud, arrow, arrowX, arrowY, angle, skillType, attackMode, damage, addEffectId, combo, true, skillCode, actions, effectId));
		} else if (attacker.getSiteDirect() == 1)
		{
			ArrowEffect arrow = new ArrowEffect(archive, (byte)4);
			if (withTrail)
				arrow.initTrail(archive);
			int arrowX;
			int arrowY;
			if ((attackMode == 0) || (attackMode == 1))
			{
				// On this side modes 0/1 and 4/5 put the arrow at the target's right edge and half
				// its height down. A target at x=40, y=100 with width 50 and height 60 gives (90,
				// 130).
				arrowX = target.getX() + target.getWidth();
				arrowY = target.getY() + (target.getHeight() >> 1);
			} else if (attackMode == 2)
			{
				// The -17 and +17 cancel, leaving x + width + 12. A target at x=40 with width 50
				// gives arrowX=102.
				arrowX = target.getX() + target.getWidth() - 17 + 12 + 17;
				// Modes 2 and 3 on this side differ only in the last value given to sumOffsets: 15
				// for mode 2 and 23 for mode 3.
				arrowY = TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -16, 15);
			} else if (attackMode == 3)
			{
				arrowX = target.getX() + target.getWidth() - 17 + 12 + 17;
				arrowY = TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -16, 23);
			} else if ((attackMode == 4) || (attackMode == 5))
			{
				arrowX = target.getX() + target.getWidth();
				arrowY = target.getY() + (target.getHeight() >> 1);
			} else
			{
				arrowX = 0;
				arrowY = 0;
			}
			// This side always computes an angle with constant 8 and a reference x of target x
			// minus 25, whatever the weapon. The other side uses 16 or 18 at target x plus 5, and
			// 0 for other weapons.
			int angle = TextUtil.angleTo(target, 8, target.getX() - 25, arrowX, arrowY);
			this.pendingEffects.addElement(new SiteDirectEffect(this.pendingEffects, spriteList, this.runnables, attacker, arrow, arrowX, arrowY, 30));
			this.pendingEffects.addElement(new SkillAction(this.pendingEffects, roleList, spriteList, messageList, this.runnables, showState, attacker, target, archive, hud, arrow, arrowX, arrowY, angle, skillType, attackMode, damage, addEffectId, combo, true, skillCode, actions, effectId));
		}
	}

	/**
	 * Same layout as the first constructor plus extraTargetId. With extraTargetId 0, primaryFlag
	 * takes combo, so the queued effects match the first constructor's.
	 */
	public PositionedAttackAction(Vector queue, Hashtable roles, Vector roleList, Vector spriteList, Vector messageList, ShowState showState, ArchiveReader archive, BattleHud hud, int attackerId, int targetId, byte skillType, byte attackMode, int damage, byte addEffectId, boolean combo, byte skillCode, ActionData[] actions, short effectId, boolean withTrail, int extraTargetId)
	{
		super(queue);
		BattleRoleConnect attacker = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
		BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
		BattleRoleConnect extraTarget = (BattleRoleConnect)roles.get(String.valueOf(extraTargetId));
		TextUtil.addIntegerElement(attackerId, this.ids);
		TextUtil.addIntegerElement(targetId, this.ids);
		// A non-zero extraTargetId names an extra target, struck by a second skill action
		boolean primaryFlag;
		if (extraTargetId != 0)
		{
			extraTarget = (BattleRoleConnect)roles.get(String.valueOf(extraTargetId));
			// With an extra target, ids become attacker, primary target and extra target, in that
			// order.
			TextUtil.addIntegerElement(extraTargetId, this.ids);
			// With an extra target the arrow placement is forced to type 4, whatever attackMode
			// was passed.
			attackMode = 4;
			primaryFlag = false;
		} else
		{
			// Without an extra target the flag moves into primaryFlag and combo is
			// cleared, so the flag travels only with the primary SkillAction.
			primaryFlag = combo;
			combo = false;
		}
		if ((skillType == 4) || (skillType == 5))
			this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "破魔", this.runnables, messageList, attacker));
		else if (skillType == 6)
			this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "偷窃", this.runnables, messageList, attacker));
		if (attacker.getSiteDirect() == 0)
		{
			ArrowEffect arrow = new ArrowEffect(archive, (byte)0);
			if (withTrail)
				arrow.initTrail(archive);
			int arrowX;
			int arrowY;
			// Because attackMode was forced earlier, an extra target always lands in the 4/5
			// branch here. For example, extraTargetId 9 with attackMode 2 passed in skips the
			// minus-45 offset and uses the arrow-width placement.
			if ((attackMode == 0) || (attackMode == 1))
			{
				arrowX = target.getX() - arrow.getWidth();
				arrowY = target.getY() - arrow.getHeight() + (target.getHeight() >> 1);
			} else if (attackMode == 2)
			{
				arrowX = target.getX() - 45;
				arrowY = target.getY() + (target.getHeight() >> 1) - 21;
			} else if (attackMode == 3)
			{
				arrowX = target.getX() - 45;
				arrowY = target.getY() + (target.getHeight() >> 1) - 25;
			} else if ((attackMode == 4) || (attackMode == 5))
			{
				arrowX = target.getX() - arrow.getWidth();
				arrowY = target.getY() - arrow.getHeight() + (target.getHeight() >> 1);
			} else
			{
				arrowX = 0;
				arrowY = 0;
			}
			int angle;
			if (attacker.getWeapon() == 4)
				angle = TextUtil.angleTo(target, 16, target.getX() + 5, arrowX, arrowY);
			else if (attacker.getWeapon() == 5)
				angle = TextUtil.angleTo(target, 18, target.getX() + 5, arrowX, arrowY);
			else
				angle = 0;
			this.pendingEffects.addElement(new SiteDirectEffect(this.pendingEffects, spriteList, this.runnables, attacker, arrow, arrowX, arrowY, 30));
			// With an extra target the primary SkillAction gets 0 in place of damage and a
			// false flag. damage and combo go to the SkillAction2 for the extra target,
			// which is appended after it and takes no arrow.
			if (extraTargetId != 0)
			{
				this.pendingEffects.addElement(new SkillAction(this.pendingEffects, roleList, spriteList, messageList, this.runnables, showState, attacker, target, archive, hud, arrow, arrowX, arrowY, angle, skillType, attackMode, 0, addEffectId, primaryFlag, true, skillCode, actions, effectId));
				// SkillAction2 gets a fixed mode byte 2 that is independent of the forced
				// attackMode 4 used for the arrow, and both final arguments are 0.
				this.pendingEffects.addElement(new SkillAction2(this.pendingEffects, roleList, spriteList, messageList, this.runnables, attacker, extraTarget, archive, hud, skillType, (byte)2, damage, combo, skillCode, actions, effectId, 0, 0));
			} else
			{
				this.pendingEffects.addElement(new SkillAction(this.pendingEffects, roleList, spriteList, messageList, this.runnables, showState, attacker, target, archive, hud, arrow, arrowX, arrowY, angle, skillType, attackMode, damage, addEffectId, primaryFlag, true, skillCode, actions, effectId));
			}
		} else if (attacker.getSiteDirect() == 1)
		{
			ArrowEffect arrow = new ArrowEffect(archive, (byte)4);
			if (withTrail)
				arrow.initTrail(archive);
			int arrowX;
			int arrowY;
			if ((attackMode == 0) || (attackMode == 1))
			{
				arrowX = target.getX() + target.getWidth();
				arrowY = target.getY() + (target.getHeight() >> 1);
			} else if (attackMode == 2)
			{
				arrowX = target.getX() + target.getWidth() - 17 + 12 + 17;
				arrowY = TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -16, 15);
			} else if (attackMode == 3)
			{
				arrowX = target.getX() + target.getWidth() - 17 + 12 + 17;
				arrowY = TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -16, 23);
			} else if ((attackMode == 4) || (attackMode == 5))
			{
				arrowX = target.getX() + target.getWidth();
				arrowY = target.getY() + (target.getHeight() >> 1);
			} else
			{
				arrowX = 0;
				arrowY = 0;
			}
			// Same angle rule as the first constructor's right-hand branch, with constant 8 at
			// target x minus 25.
			int angle = TextUtil.angleTo(target, 8, target.getX() - 25, arrowX, arrowY);
			this.pendingEffects.addElement(new SiteDirectEffect(this.pendingEffects, spriteList, this.runnables, attacker, arrow, arrowX, arrowY, 30));
			if (extraTargetId != 0)
			{
				// The right-hand arrow uses the same split as the left-hand branch: 0 damage and
				// primaryFlag on the primary hit, with damage and combo on SkillAction2.
				this.pendingEffects.addElement(new SkillAction(this.pendingEffects, roleList, spriteList, messageList, this.runnables, showState, attacker, target, archive, hud, arrow, arrowX, arrowY, angle, skillType, attackMode, 0, addEffectId, primaryFlag, true, skillCode, actions, effectId));
				this.pendingEffects.addElement(new SkillAction2(this.pendingEffects, roleList, spriteList, messageList, this.runnables, attacker, extraTarget, archive, hud, skillType, (byte)2, damage, combo, skillCode, actions, effectId, 0, 0));
			} else
			{
				this.pendingEffects.addElement(new SkillAction(this.pendingEffects, roleList, spriteList, messageList, this.runnables, showState, attacker, target, archive, hud, arrow, arrowX, arrowY, angle, skillType, attackMode, damage, addEffectId, primaryFlag, true, skillCode, actions, effectId));
			}
		}
	}

	@Override
	public int getKind()
	{
		// Fixed kind code for this queue.
		return 4;
	}
}
