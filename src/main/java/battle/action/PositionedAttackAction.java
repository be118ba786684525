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

/**
 * A ranged attack: an optional skill-name text, an arrow positioned against the target, then a
 * skill action that carries the arrow. Which side is used follows the caster's getSiteDirect.
 */
public class PositionedAttackAction extends ActionQueue
{
	/**
	 * paramInt1 and paramInt2 must be keys in paramHashtable as decimal strings. A missing caster
	 * throws NullPointerException at getSiteDirect. paramBoolean2 only decides whether the arrow
	 * gets a trail.
	 */
	public PositionedAttackAction(Vector paramVector, Hashtable paramHashtable, Vector paramVector1, Vector paramVector2, Vector paramVector3, ShowState paramShowState, ArchiveReader paramArchiveReader, BattleHud paramBattleHud, int paramInt1, int paramInt2, byte paramByte1, byte paramByte2, int paramInt3, byte paramByte3, boolean paramBoolean1, byte paramByte4, ActionData[] paramArrayOfActionData, short paramShort, boolean paramBoolean2)
	{
		super(paramVector);
		BattleRoleConnect localBattleRoleConnect1 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt1));
		BattleRoleConnect localBattleRoleConnect2 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt2));
		TextUtil.addIntegerElement(paramInt1, this.ids);
		TextUtil.addIntegerElement(paramInt2, this.ids);
		// Types 4 and 5 share one name text and type 6 has another. Any other type shows no name.
		if ((paramByte1 == 4) || (paramByte1 == 5))
			this.pendingEffects.addElement(new TextEffect(this.pendingEffects, paramArchiveReader, "破魔", this.runnables, paramVector3, localBattleRoleConnect1));
		else if (paramByte1 == 6)
			this.pendingEffects.addElement(new TextEffect(this.pendingEffects, paramArchiveReader, "偷窃", this.runnables, paramVector3, localBattleRoleConnect1));
		// Only directions 0 and 1 are handled. For any other value no arrow or skill action is
		// appended.
		if (localBattleRoleConnect1.getSiteDirect() == 0)
		{
			ArrowEffect localArrowEffect = new ArrowEffect(paramArchiveReader, (byte)0);
			if (paramBoolean2)
				localArrowEffect.initTrail(paramArchiveReader);
			int i;
			int j;
			// (i, j) is the arrow position handed to both SiteDirectEffect and SkillAction, and
			// height >> 1 is half the target's height. For type 2, a target at x=200, y=100 with
			// height 60 gives i=155 and j=100+30-21=109. Types outside 0 to 5 fall back to (0, 0).
			if ((paramByte2 == 0) || (paramByte2 == 1))
			{
				i = localBattleRoleConnect2.getX() - localArrowEffect.getWidth();
				j = localBattleRoleConnect2.getY() - localArrowEffect.getHeight() + (localBattleRoleConnect2.getHeight() >> 1);
			} else if (paramByte2 == 2)
			{
				i = localBattleRoleConnect2.getX() - 45;
				j = localBattleRoleConnect2.getY() + (localBattleRoleConnect2.getHeight() >> 1) - 21;
			} else if (paramByte2 == 3)
			{
				i = localBattleRoleConnect2.getX() - 45;
				j = localBattleRoleConnect2.getY() + (localBattleRoleConnect2.getHeight() >> 1) - 25;
			} else if ((paramByte2 == 4) || (paramByte2 == 5))
			{
				i = localBattleRoleConnect2.getX() - localArrowEffect.getWidth();
				j = localBattleRoleConnect2.getY() - localArrowEffect.getHeight() + (localBattleRoleConnect2.getHeight() >> 1);
			} else
			{
				i = 0;
				j = 0;
			}
			int k;
			// The caster's weapon picks the constant given to yClampedOffset: 16 for weapon 4, 18
			// for weapon 5. Any other weapon sets k=0 without calling it.
			if (localBattleRoleConnect1.getWeapon() == 4)
				k = TextUtil.yClampedOffset(localBattleRoleConnect2, 16, localBattleRoleConnect2.getX() + 5, i, j);
			else if (localBattleRoleConnect1.getWeapon() == 5)
				k = TextUtil.yClampedOffset(localBattleRoleConnect2, 18, localBattleRoleConnect2.getX() + 5, i, j);
			else
				k = 0;
			// The SiteDirectEffect is appended before the SkillAction, and both take the same
			// arrow instance and the same (i, j).
			this.pendingEffects.addElement(new SiteDirectEffect(this.pendingEffects, paramVector2, this.runnables, localBattleRoleConnect1, localArrowEffect, i, j, 30));
			this.pendingEffects.addElement(new SkillAction(this.pendingEffects, paramVector1, paramVector2, paramVector3, this.runnables, paramShowState, localBattleRoleConnect1, localBattleRoleConnect2, paramArchiveReader, paramBattleHud, localArrowEffect, i, j, k, paramByte1, paramByte2, paramInt3, paramByte3, paramBoolean1, true, paramByte4, paramArrayOfActionData, paramShort));
		} else if (localBattleRoleConnect1.getSiteDirect() == 1)
		{
			// This side uses arrow variant 4 and measures from x + width of the target instead of
			// subtracting the arrow's width.
			ArrowEffect localArrowEffect = new ArrowEffect(paramArchiveReader, (byte)4);
			if (paramBoolean2)
				localArrowEffect.initTrail(paramArchiveReader);
			int i;
			int j;
			if ((paramByte2 == 0) || (paramByte2 == 1))
			{
				i = localBattleRoleConnect2.getX() + localBattleRoleConnect2.getWidth();
				j = localBattleRoleConnect2.getY() + (localBattleRoleConnect2.getHeight() >> 1);
			} else if (paramByte2 == 2)
			{
				// The -17 and +17 cancel, leaving x + width + 12. A target at x=40 with width 50
				// gives i=102.
				i = localBattleRoleConnect2.getX() + localBattleRoleConnect2.getWidth() - 17 + 12 + 17;
				j = TextUtil.sumOffsets(localBattleRoleConnect2.getY(), localBattleRoleConnect2.getHeight() >> 1, -16, 15);
			} else if (paramByte2 == 3)
			{
				i = localBattleRoleConnect2.getX() + localBattleRoleConnect2.getWidth() - 17 + 12 + 17;
				j = TextUtil.sumOffsets(localBattleRoleConnect2.getY(), localBattleRoleConnect2.getHeight() >> 1, -16, 23);
			} else if ((paramByte2 == 4) || (paramByte2 == 5))
			{
				i = localBattleRoleConnect2.getX() + localBattleRoleConnect2.getWidth();
				j = localBattleRoleConnect2.getY() + (localBattleRoleConnect2.getHeight() >> 1);
			} else
			{
				i = 0;
				j = 0;
			}
			// Here the constant is always 8 and the reference x is 25 left of the target, whatever
			// the caster's weapon.
			int k = TextUtil.yClampedOffset(localBattleRoleConnect2, 8, localBattleRoleConnect2.getX() - 25, i, j);
			this.pendingEffects.addElement(new SiteDirectEffect(this.pendingEffects, paramVector2, this.runnables, localBattleRoleConnect1, localArrowEffect, i, j, 30));
			this.pendingEffects.addElement(new SkillAction(this.pendingEffects, paramVector1, paramVector2, paramVector3, this.runnables, paramShowState, localBattleRoleConnect1, localBattleRoleConnect2, paramArchiveReader, paramBattleHud, localArrowEffect, i, j, k, paramByte1, paramByte2, paramInt3, paramByte3, paramBoolean1, true, paramByte4, paramArrayOfActionData, paramShort));
		}
	}

	public PositionedAttackAction(Vector paramVector, Hashtable paramHashtable, Vector paramVector1, Vector paramVector2, Vector paramVector3, ShowState paramShowState, ArchiveReader paramArchiveReader, BattleHud paramBattleHud, int paramInt1, int paramInt2, byte paramByte1, byte paramByte2, int paramInt3, byte paramByte3, boolean paramBoolean1, byte paramByte4, ActionData[] paramArrayOfActionData, short paramShort, boolean paramBoolean2, int paramInt4)
	{
		super(paramVector);
		BattleRoleConnect localBattleRoleConnect1 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt1));
		BattleRoleConnect localBattleRoleConnect2 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt2));
		BattleRoleConnect localBattleRoleConnect3 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt4));
		TextUtil.addIntegerElement(paramInt1, this.ids);
		TextUtil.addIntegerElement(paramInt2, this.ids);
		// A non-zero paramInt4 names an extra target, struck by a second skill action
		boolean primaryFlag;
		if (paramInt4 != 0)
		{
			localBattleRoleConnect3 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt4));
			TextUtil.addIntegerElement(paramInt4, this.ids);
			// With an extra target the arrow placement is forced to type 4, whatever paramByte2
			// was passed.
			paramByte2 = 4;
			primaryFlag = false;
		} else
		{
			// Without an extra target the flag moves into primaryFlag and paramBoolean1 is
			// cleared, so the flag travels only with the primary SkillAction.
			primaryFlag = paramBoolean1;
			paramBoolean1 = false;
		}
		if ((paramByte1 == 4) || (paramByte1 == 5))
			this.pendingEffects.addElement(new TextEffect(this.pendingEffects, paramArchiveReader, "破魔", this.runnables, paramVector3, localBattleRoleConnect1));
		else if (paramByte1 == 6)
			this.pendingEffects.addElement(new TextEffect(this.pendingEffects, paramArchiveReader, "偷窃", this.runnables, paramVector3, localBattleRoleConnect1));
		if (localBattleRoleConnect1.getSiteDirect() == 0)
		{
			ArrowEffect localArrowEffect = new ArrowEffect(paramArchiveReader, (byte)0);
			if (paramBoolean2)
				localArrowEffect.initTrail(paramArchiveReader);
			int i;
			int j;
			if ((paramByte2 == 0) || (paramByte2 == 1))
			{
				i = localBattleRoleConnect2.getX() - localArrowEffect.getWidth();
				j = localBattleRoleConnect2.getY() - localArrowEffect.getHeight() + (localBattleRoleConnect2.getHeight() >> 1);
			} else if (paramByte2 == 2)
			{
				i = localBattleRoleConnect2.getX() - 45;
				j = localBattleRoleConnect2.getY() + (localBattleRoleConnect2.getHeight() >> 1) - 21;
			} else if (paramByte2 == 3)
			{
				i = localBattleRoleConnect2.getX() - 45;
				j = localBattleRoleConnect2.getY() + (localBattleRoleConnect2.getHeight() >> 1) - 25;
			} else if ((paramByte2 == 4) || (paramByte2 == 5))
			{
				i = localBattleRoleConnect2.getX() - localArrowEffect.getWidth();
				j = localBattleRoleConnect2.getY() - localArrowEffect.getHeight() + (localBattleRoleConnect2.getHeight() >> 1);
			} else
			{
				i = 0;
				j = 0;
			}
			int k;
			if (localBattleRoleConnect1.getWeapon() == 4)
				k = TextUtil.yClampedOffset(localBattleRoleConnect2, 16, localBattleRoleConnect2.getX() + 5, i, j);
			else if (localBattleRoleConnect1.getWeapon() == 5)
				k = TextUtil.yClampedOffset(localBattleRoleConnect2, 18, localBattleRoleConnect2.getX() + 5, i, j);
			else
				k = 0;
			this.pendingEffects.addElement(new SiteDirectEffect(this.pendingEffects, paramVector2, this.runnables, localBattleRoleConnect1, localArrowEffect, i, j, 30));
			// With an extra target the primary SkillAction gets 0 in place of paramInt3 and a
			// false flag. paramInt3 and paramBoolean1 go to the SkillAction2 for the extra target,
			// which is appended after it and takes no arrow.
			if (paramInt4 != 0)
			{
				this.pendingEffects.addElement(new SkillAction(this.pendingEffects, paramVector1, paramVector2, paramVector3, this.runnables, paramShowState, localBattleRoleConnect1, localBattleRoleConnect2, paramArchiveReader, paramBattleHud, localArrowEffect, i, j, k, paramByte1, paramByte2, 0, paramByte3, primaryFlag, true, paramByte4, paramArrayOfActionData, paramShort));
				this.pendingEffects.addElement(new SkillAction2(this.pendingEffects, paramVector1, paramVector2, paramVector3, this.runnables, localBattleRoleConnect1, localBattleRoleConnect3, paramArchiveReader, paramBattleHud, paramByte1, (byte)2, paramInt3, paramBoolean1, paramByte4, paramArrayOfActionData, paramShort, 0, 0));
			} else
			{
				this.pendingEffects.addElement(new SkillAction(this.pendingEffects, paramVector1, paramVector2, paramVector3, this.runnables, paramShowState, localBattleRoleConnect1, localBattleRoleConnect2, paramArchiveReader, paramBattleHud, localArrowEffect, i, j, k, paramByte1, paramByte2, paramInt3, paramByte3, primaryFlag, true, paramByte4, paramArrayOfActionData, paramShort));
			}
		} else if (localBattleRoleConnect1.getSiteDirect() == 1)
		{
			ArrowEffect localArrowEffect = new ArrowEffect(paramArchiveReader, (byte)4);
			if (paramBoolean2)
				localArrowEffect.initTrail(paramArchiveReader);
			int i;
			int j;
			if ((paramByte2 == 0) || (paramByte2 == 1))
			{
				i = localBattleRoleConnect2.getX() + localBattleRoleConnect2.getWidth();
				j = localBattleRoleConnect2.getY() + (localBattleRoleConnect2.getHeight() >> 1);
			} else if (paramByte2 == 2)
			{
				i = localBattleRoleConnect2.getX() + localBattleRoleConnect2.getWidth() - 17 + 12 + 17;
				j = TextUtil.sumOffsets(localBattleRoleConnect2.getY(), localBattleRoleConnect2.getHeight() >> 1, -16, 15);
			} else if (paramByte2 == 3)
			{
				i = localBattleRoleConnect2.getX() + localBattleRoleConnect2.getWidth() - 17 + 12 + 17;
				j = TextUtil.sumOffsets(localBattleRoleConnect2.getY(), localBattleRoleConnect2.getHeight() >> 1, -16, 23);
			} else if ((paramByte2 == 4) || (paramByte2 == 5))
			{
				i = localBattleRoleConnect2.getX() + localBattleRoleConnect2.getWidth();
				j = localBattleRoleConnect2.getY() + (localBattleRoleConnect2.getHeight() >> 1);
			} else
			{
				i = 0;
				j = 0;
			}
			int k = TextUtil.yClampedOffset(localBattleRoleConnect2, 8, localBattleRoleConnect2.getX() - 25, i, j);
			this.pendingEffects.addElement(new SiteDirectEffect(this.pendingEffects, paramVector2, this.runnables, localBattleRoleConnect1, localArrowEffect, i, j, 30));
			// Same split as on the other side: the extra target's SkillAction2 follows the primary
			// SkillAction.
			if (paramInt4 != 0)
			{
				this.pendingEffects.addElement(new SkillAction(this.pendingEffects, paramVector1, paramVector2, paramVector3, this.runnables, paramShowState, localBattleRoleConnect1, localBattleRoleConnect2, paramArchiveReader, paramBattleHud, localArrowEffect, i, j, k, paramByte1, paramByte2, 0, paramByte3, primaryFlag, true, paramByte4, paramArrayOfActionData, paramShort));
				this.pendingEffects.addElement(new SkillAction2(this.pendingEffects, paramVector1, paramVector2, paramVector3, this.runnables, localBattleRoleConnect1, localBattleRoleConnect3, paramArchiveReader, paramBattleHud, paramByte1, (byte)2, paramInt3, paramBoolean1, paramByte4, paramArrayOfActionData, paramShort, 0, 0));
			} else
			{
				this.pendingEffects.addElement(new SkillAction(this.pendingEffects, paramVector1, paramVector2, paramVector3, this.runnables, paramShowState, localBattleRoleConnect1, localBattleRoleConnect2, paramArchiveReader, paramBattleHud, localArrowEffect, i, j, k, paramByte1, paramByte2, paramInt3, paramByte3, primaryFlag, true, paramByte4, paramArrayOfActionData, paramShort));
			}
		}
	}

	@Override
	public int getKind()
	{
		return 4;
	}
}
