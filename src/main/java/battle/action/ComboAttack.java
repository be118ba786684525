/*
 * Builds the scripted sequence of a combo attack: each constructor looks up three roles by ID and
 * appends a fixed chain of action objects to the inherited pendingEffects vector. Every action
 * receives that same vector, and many also receive the inherited runnables. The mover is
 * activated, optionally labelled, run toward the defender and removed. The over role is then
 * activated and run to a point that getOffsetX and getOffsetY derive from the mover's target,
 * weapon and skill type. A hit effect, picked by addWeaponEffect or fixed per constructor,
 * follows, and zhenqiState plus a boolean flag choose an optional closing step.
 */
package battle.action;

import app.util.TextUtil;
import app3.BattleHud;
import app3.MathUtils;
import battle.ShowConnect;
import app3.ShowState;
import battle.action2.ActivateAction;
import battle.action2.ChainedEffectAction;
import battle.action2.HitEffectAction;
import battle.action2.MoveAction;
import battle.action2.MultiStepAction;
import battle.action2.PlaintEffectAction;
import battle.action2.RemoveRoleAction;
import battle.action2.RoleAttackAction;
import battle.action2.RoleSkillEffect;
import battle.action2.RunAction;
import battle.action2.SetRoleActAction;
import battle.action2.SingleEffectAction;
import battle.action2.SiteEffectAction;
import battle.action2.SkillAnimation;
import battle.action2.SkillEffect;
import battle.action2.SkillEffect2;
import battle.action2.SkillEffectPlayer;
import battle.action2.TextEffect;
import app.battle.effect2.ActionData;
import battle.superaction.BattleRoleConnect;
import math.trig.Trig;
import app.ui2.ArchiveReader;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Each instance is one queued combo whose steps are fixed at construction time; nothing here
 * changes the queue afterwards, and getKind tags the instance with a constant.
 */
public class ComboAttack extends ActionQueue{

	/**
	 * Skill-driven combo whose labels depend on zhenqiType and skillType, with the hit effect
	 * chosen by addWeaponEffect from the mover's weapon; datas is passed through unchanged to that
	 * effect.
	 */
	public ComboAttack(Vector effectActions, Hashtable superRoleMaps,
			Vector removeActions, Vector moveActions, Vector plainActions,
			ShowState showState, ArchiveReader archiveReader, BattleHud hud,
			int moveRoleID, int defendRoleID, int overRoleID, byte zhenqiType,
			byte zhenqiState, int damage, byte skillType, boolean hasOverDefend,
			ActionData[] datas) {
		super(effectActions);
		// Roles are keyed by the decimal string of their ID, so an int key would not match. An ID
		// missing from the map yields null, and the constructor then throws NullPointerException
		// at the first method call on that role. A value that is not a BattleRoleConnect throws
		// ClassCastException here. The (ShowConnect) casts further down also require the role to
		// implement ShowConnect.
		BattleRoleConnect moveRole = (BattleRoleConnect) superRoleMaps.get(String.valueOf(moveRoleID));
		BattleRoleConnect defendRole = (BattleRoleConnect) superRoleMaps.get(String.valueOf(defendRoleID));
		BattleRoleConnect overRole = (BattleRoleConnect) superRoleMaps.get(String.valueOf(overRoleID));

		// All three IDs are handed to TextUtil.addIntegerElement with the inherited ids, in mover,
		// defender, over order. This happens even when two of the IDs are equal.
		TextUtil.addIntegerElement(moveRoleID,this.ids);
		TextUtil.addIntegerElement(defendRoleID,this.ids);
		TextUtil.addIntegerElement(overRoleID,this.ids);
		
		int targetX;int targetY;
		
		// The mover's activation is the first queued step, so it precedes every label and movement
		// added below.
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect) moveRole));
		
		// A zhenqiType of 4 or 5 adds one extra text label before any skill label, so such a combo
		// can show two labels in a row.
		if(zhenqiType == 4||zhenqiType == 5){
			this.pendingEffects.addElement(new TextEffect(this.pendingEffects,archiveReader,"破魔",this.runnables,plainActions,moveRole));
		}
		// Only skill types 7 and 33 get a label here. Type 7 also queues a SingleEffectAction on
		// the mover, and all other types add nothing at this point.
		switch (skillType) {
		case 7:
			this.pendingEffects.addElement(new TextEffect(this.pendingEffects,archiveReader,"凝神一击",this.runnables,plainActions,moveRole));
			this.pendingEffects.addElement(new SingleEffectAction(this.pendingEffects,plainActions,moveRole,archiveReader));
			break;
		case 33:
			this.pendingEffects.addElement(new TextEffect(this.pendingEffects,archiveReader,"力斩",this.runnables,plainActions,moveRole));
			break;
		}
		
		// run towards a point 30 short of the spot beside the target
		if (moveRole.getSiteDirect() == 0) {
			targetX = moveRole.getX();
			targetY = moveRole.getY();
			// Aim point for direction 0 is the defender's x minus (mover width + 14) and the
			// defender's y plus half its height minus 37. For example, a defender at (300, 180)
			// with height 60 and a mover of width 40 gives an aim point of (246, 173).
			int distance = MathUtils.distance(targetX, targetY,defendRole.getX() - (moveRole.getWidth() + 14),defendRole.getY() + (defendRole.getHeight()>>1) - 37);
			// If the mover starts within 30 units of the aim point, distance becomes zero or
			// negative and is passed to Trig unchanged.
			distance = distance - 30;
			int angle = Trig.angleBetween(defendRole.getX()- (moveRole.getWidth() + 14), defendRole.getY() + (defendRole.getHeight()>>1) - 37, moveRole.getX(), moveRole.getY());
			// The target is the mover's position minus the scaled cosine and sine of the angle
			// from the aim point to the mover. It therefore depends on Trig's angle and scaling
			// conventions.
			targetX = moveRole.getX() - Trig.cosScaled(angle,distance);
			targetY = moveRole.getY() - Trig.sinScaled(angle,distance);
		} else if (moveRole.getSiteDirect() == 1) {
			targetX = moveRole.getX();
			targetY = moveRole.getY();
			int distance = MathUtils.distance(targetX, targetY,TextUtil.widthOffset(moveRole,14,defendRole.getX() + defendRole.getWidth()),defendRole.getY() - (defendRole.getHeight()>>1) + 37);
			distance = distance - 30;
			int angle = Trig.angleBetween(TextUtil.widthOffset(moveRole,14, defendRole.getX() + defendRole.getWidth()), defendRole.getY() - (defendRole.getHeight()>>1) + 37, moveRole.getX(), moveRole.getY());
			targetX = moveRole.getX() - Trig.cosScaled(angle,distance);
			targetY = moveRole.getY() - Trig.sinScaled(angle,distance);			
		} else {
			// For any other site direction, the target stays at (0, 0), and getOffsetX and
			// getOffsetY below also start from that origin.
			targetX = 0;
			targetY = 0;
		}
		// The run, the mover's removal, the over role's activation and its plaint effect are
		// appended in this order. The queue keeps exactly this order.
		this.pendingEffects.addElement(new RunAction(this.pendingEffects,moveActions,this.runnables,moveRole,archiveReader,12, targetX, targetY));
		this.pendingEffects.addElement(new RemoveRoleAction(this.pendingEffects,removeActions,moveRole));
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,showState,(ShowConnect) overRole));
		this.pendingEffects.addElement(new PlaintEffectAction(this.pendingEffects,plainActions,overRole,archiveReader));
		// The mover is passed as the first argument and the over role as the second, so inside the
		// helpers the parameter named overRole holds the mover and defendRole holds the over role.
		int offsetX = getOffsetX(moveRole,overRole,targetX,skillType);
		int offsetY = getOffsetY(moveRole,overRole,targetY,skillType);
		
		// Both branches queue the same run with argument 20. For an over role whose site direction
		// is neither 0 nor 1, no run is queued at all.
		if (overRole.getSiteDirect() == 0) {
			this.pendingEffects.addElement(new RunAction(this.pendingEffects,moveActions,this.runnables,overRole,archiveReader,20, offsetX, offsetY));		
		} else if (overRole.getSiteDirect() == 1){
			this.pendingEffects.addElement(new RunAction(this.pendingEffects,moveActions,this.runnables,overRole,archiveReader,20, offsetX, offsetY));
		}
		
		// Reactivates the mover with the extra argument 8, the over role and that role's current
		// getStand() value, read now at construction time.
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,showState,(ShowConnect) moveRole,8,overRole,overRole.getStand()));
		
		this.pendingEffects.addElement(new SetRoleActAction(this.pendingEffects,removeActions,moveRole,overRole,overRole.getStand()));
		
		// May add nothing: addWeaponEffect queues an effect only for the listed skill types and
		// weapons.
		this.addWeaponEffect(removeActions,moveActions,plainActions,moveRole,overRole,archiveReader,hud,damage,zhenqiType,zhenqiState,skillType,hasOverDefend,datas);

		// When hasOverDefend is set, states 2 and 4 queue a MoveAction for the mover and state 3
		// for the over role. Otherwise, states 2, 3 and 6 queue a ChainedEffectAction using the
		// over role's offsets, and state 4 a MultiStepAction. Any other state adds no closing
		// step.
		if(hasOverDefend){
			if(zhenqiState == 2 || zhenqiState == 4){
				this.pendingEffects.addElement(new MoveAction(this.pendingEffects,moveActions,this.runnables,moveRole,archiveReader,12));
			}else if(zhenqiState == 3){
				this.pendingEffects.addElement(new MoveAction(this.pendingEffects,moveActions,this.runnables,overRole,archiveReader,12));
			}
		}else{
			if(zhenqiState == 2 || zhenqiState == 3 || zhenqiState==6){
				this.pendingEffects.addElement(new ChainedEffectAction(this.pendingEffects,moveActions,this.runnables,moveRole,overRole,archiveReader,offsetX,offsetY));
			}else if(zhenqiState == 4){
				this.pendingEffects.addElement(new MultiStepAction(this.pendingEffects,moveActions,this.runnables,moveRole,overRole,archiveReader,skillType));
			}
		}
	}
	
	/**
	 * Derives the over role's run x from the mover's target x. When the second argument faces
	 * direction 1, every listed case returns targetX + 30, so a target x of 200 gives 230. When it
	 * faces direction 0, the result is targetX minus that role's width minus 16, or minus 22 for
	 * skill type 34. For example, width 40 and target x 200 give 144, or 138 for skill type 34.
	 */
	public final int getOffsetX(BattleRoleConnect overRole,BattleRoleConnect defendRole,int targetX, byte skillType){
		
		if (defendRole.getSiteDirect() == 1) {
			// This skill set matches the one in addWeaponEffect, and the weapon is read from the
			// first argument, which is the mover at every call here.
			if(skillType == 31||skillType== 17||skillType== 7||skillType== 9||skillType== 47||skillType== 49){
				switch (overRole.getWeapon()) {
				case 0:
					return targetX + 30;
				case 1:
					return targetX + 30;
				case 2:
				case 3:
					return targetX + 30;
				case 7:
				case 8:
				case 9:
					return targetX + 30;
				}
			}else if(skillType == 33){
				return targetX + 30;
			}else if(skillType == 34){
				return targetX + 30;
			}else if(skillType == 8){
				return targetX + 30;
			}
		} else if(defendRole.getSiteDirect() == 0){
			if(skillType == 31||skillType== 17||skillType== 7||skillType== 9||skillType== 47||skillType== 49){
				switch (overRole.getWeapon()) {
				case 0:
					return targetX - defendRole.getWidth() - 16;
				case 1:
					return targetX - defendRole.getWidth() - 16;
				case 2:
				case 3:
					return targetX - defendRole.getWidth() - 16 ;
				case 7:
				case 8:
				case 9:
					return targetX - defendRole.getWidth() - 16 ;
				}
			}else if(skillType == 33){
				return targetX - defendRole.getWidth() - 16;
			}else if(skillType == 34){
				return targetX - defendRole.getWidth() - 22;
			}else if(skillType == 8){
				return targetX - defendRole.getWidth() - 16;
			}
		}

		// Returns 0 for any other direction or skill type, and for a listed skill whose weapon is
		// not 0, 1, 2, 3, 7, 8 or 9, since the switch has no default.
		return 0;
	}
	
	/**
	 * Derives the over role's run y as targetY minus half the second argument's height, plus a
	 * constant. Under direction 1 the constant is 37, 42 or 32 depending on weapon and skill.
	 * Under direction 0 it is always 4. For example, height 60, target y 150, direction 1 and
	 * weapon 1 give 150 - 30 + 42 = 162.
	 */
	public final int getOffsetY(BattleRoleConnect overRole,BattleRoleConnect defendRole,int targetY,byte skillType){
		
		if (defendRole.getSiteDirect() == 1) {
			if(skillType == 31||skillType== 17||skillType== 7||skillType== 9||skillType== 47||skillType== 49){
				switch (overRole.getWeapon()) {
				case 0:
					// The >>1 halves the height with a floor for non-negative values, so a height
					// of 61 subtracts 30.
					return targetY - (defendRole.getHeight()>>1) + 37;
				case 1:
					return targetY - (defendRole.getHeight()>>1) + 42;
				case 2:
				case 3:
					return targetY - (defendRole.getHeight()>>1) + 32;
				case 7:
				case 8:
				case 9:
					return targetY - (defendRole.getHeight()>>1) + 32;
				}
			}else if(skillType == 33){
				return targetY - (defendRole.getHeight()>>1) + 32;
			}else if(skillType == 34){
				return targetY - (defendRole.getHeight()>>1) + 42;
			}else if(skillType == 8){
				return targetY - (defendRole.getHeight()>>1) + 42;
			}
		} else if(defendRole.getSiteDirect() == 0){
			if(skillType == 31||skillType== 17||skillType== 7||skillType== 9||skillType== 47||skillType== 49){
				switch (overRole.getWeapon()) {
				case 0:
					return targetY - (defendRole.getHeight()>>1) + 4;
				case 1:
					return targetY - (defendRole.getHeight()>>1) + 4;
				case 2:
				case 3:
					return targetY - (defendRole.getHeight()>>1) + 4;
				case 7:
				case 8:
				case 9:
					return targetY - (defendRole.getHeight()>>1) + 4;
				}
			}else if(skillType == 33){
				return targetY - (defendRole.getHeight()>>1) + 4;
			}else if(skillType == 34){
				return targetY - (defendRole.getHeight()>>1) + 4;
			}else if(skillType == 8){
				return targetY - (defendRole.getHeight()>>1) + 4;
			}
		}

		// Returns 0 under the same conditions as getOffsetX: another direction, an unlisted skill
		// type, or an unlisted weapon.
		return 0;
	}	
	
	/**
	 * Appends at most one hit effect, chosen by skill type and then by the mover's weapon. Every
	 * effect gets the byte argument 14 and the shared queue.
	 */
	public final void addWeaponEffect(Vector removeActions,Vector moveActions,Vector plainActions,BattleRoleConnect moveRole,BattleRoleConnect overRole,ArchiveReader archiveReader,BattleHud hud,int damage,byte zhenqiType,byte zhenqiState,byte skillType,boolean hasOverDefend,ActionData[] datas){
		if(skillType== 31||skillType== 17||skillType== 7||skillType== 9||skillType== 47||skillType== 49){
			// Weapon 0 selects RoleSkillEffect, 1 SkillAnimation, 2 or 3 RoleAttackAction, and 7
			// to 9 SkillEffect2. Any other weapon queues nothing.
			switch (moveRole.getWeapon()) {
			case 0:
				this.pendingEffects.addElement(new RoleSkillEffect(this.pendingEffects,removeActions,moveActions,plainActions,this.runnables,moveRole,overRole,archiveReader,hud,zhenqiType,zhenqiState,damage,hasOverDefend,(byte) 14, datas));
				break;
			case 1:
				this.pendingEffects.addElement(new SkillAnimation(this.pendingEffects,removeActions,moveActions,plainActions,this.runnables,moveRole,overRole,archiveReader,hud,zhenqiType,zhenqiState,damage,hasOverDefend,(byte) 14, datas));
				break;
			case 2:
			case 3:
				this.pendingEffects.addElement(new RoleAttackAction(this.pendingEffects,removeActions,moveActions,plainActions,this.runnables,moveRole,overRole,archiveReader,hud,zhenqiType,zhenqiState,damage,hasOverDefend,(byte) 14, datas));
				break;
			case 7:
			case 8:
			case 9:
				this.pendingEffects.addElement(new SkillEffect2(this.pendingEffects,removeActions,moveActions,plainActions,this.runnables,moveRole,overRole,archiveReader,hud,zhenqiType,zhenqiState,damage,hasOverDefend,(byte) 14, datas));
				break;
			}
		}else if(skillType == 33){
			this.pendingEffects.addElement(new HitEffectAction(this.pendingEffects,removeActions,moveActions,plainActions,this.runnables,moveRole,overRole,archiveReader,hud,zhenqiType,zhenqiState,damage,hasOverDefend,(byte) 14,(short) 0));
		}
	}


	/**
	 * Variant taking per-hit arrays of zhenqiTypes and damages. It always shows a fixed label and
	 * queues SkillEffect directly instead of going through addWeaponEffect, but it still uses
	 * skillType for the over role's offsets and for MultiStepAction.
	 */
	public ComboAttack(Vector effectActions,Hashtable superRoleMaps,
			Vector removeActions, Vector moveActions, Vector plainActions,
			ShowState showState, ArchiveReader archiveReader, BattleHud hud,
			int moveRoleID, int defendRoleID, int overRoleID,
			byte[] zhenqiTypes,byte zhenqiState, int[] damages, byte skillType, boolean hasOverDefend) {
		super(effectActions);
		BattleRoleConnect moveRole = (BattleRoleConnect) superRoleMaps.get(String.valueOf(moveRoleID));
		BattleRoleConnect defendRole = (BattleRoleConnect) superRoleMaps.get(String.valueOf(defendRoleID));
		BattleRoleConnect overRole = (BattleRoleConnect) superRoleMaps.get(String.valueOf(overRoleID));
		int targetX;int targetY;
		
		TextUtil.addIntegerElement(moveRoleID,this.ids);
		TextUtil.addIntegerElement(defendRoleID,this.ids);
		TextUtil.addIntegerElement(overRoleID,this.ids);
		
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,showState,(ShowConnect) moveRole));
		
		// This label is unconditional; no zhenqiType or skillType check adds further labels in
		// this variant.
		this.pendingEffects.addElement(new TextEffect(this.pendingEffects,archiveReader,"剑刃之舞",this.runnables,plainActions,moveRole));

		// run towards a point 30 short of the spot beside the target
		if (moveRole.getSiteDirect() == 0) {
			targetX = moveRole.getX();
			targetY = moveRole.getY();
			int distance = MathUtils.distance(targetX, targetY,defendRole.getX() - (moveRole.getWidth() + 14),defendRole.getY() + (defendRole.getHeight()>>1) - 37);
			distance = distance - 30;
			int angle = Trig.angleBetween(defendRole.getX()- (moveRole.getWidth() + 14), defendRole.getY() + (defendRole.getHeight()>>1) - 37, moveRole.getX(), moveRole.getY());
			targetX = moveRole.getX() - Trig.cosScaled(angle,distance);
			targetY = moveRole.getY() - Trig.sinScaled(angle,distance);
		} else if (moveRole.getSiteDirect() == 1) {
			targetX = moveRole.getX();
			targetY = moveRole.getY();
			int distance = MathUtils.distance(targetX, targetY,TextUtil.widthOffset(moveRole,14,defendRole.getX() + defendRole.getWidth()),defendRole.getY() - (defendRole.getHeight()>>1) + 37);
			distance = distance - 30;
			int angle = Trig.angleBetween(TextUtil.widthOffset(moveRole,14, defendRole.getX() + defendRole.getWidth()), defendRole.getY() - (defendRole.getHeight()>>1) + 37, moveRole.getX(), moveRole.getY());
			targetX =moveRole.getX() - Trig.cosScaled(angle,distance);
			targetY = moveRole.getY() - Trig.sinScaled(angle,distance);			
		} else {
			targetX = 0;
			targetY = 0;
		}	
		
		// A SiteEffectAction on the mover is queued before its run, and this run gets the argument
		// 8 instead of the 12 used by the other constructors.
		this.pendingEffects.addElement(new SiteEffectAction(this.pendingEffects,moveActions,plainActions,moveRole,archiveReader));
		this.pendingEffects.addElement(new RunAction(this.pendingEffects,moveActions,this.runnables,moveRole,archiveReader,8, targetX, targetY));
		this.pendingEffects.addElement(new RemoveRoleAction(this.pendingEffects,removeActions,moveRole));
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,showState,(ShowConnect) overRole));
		this.pendingEffects.addElement(new PlaintEffectAction(this.pendingEffects,plainActions,overRole,archiveReader));

		int offsetX = getOffsetX(moveRole,overRole,targetX,skillType);
		int offsetY = getOffsetY(moveRole,overRole,targetY,skillType);
		
		if (overRole.getSiteDirect() == 0) {
			this.pendingEffects.addElement(new RunAction(this.pendingEffects,moveActions,this.runnables,overRole,archiveReader,20, offsetX, offsetY));		
		} else if (overRole.getSiteDirect() == 1){
			this.pendingEffects.addElement(new RunAction(this.pendingEffects,moveActions,this.runnables,overRole,archiveReader,20, offsetX, offsetY));
		}
		
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,showState,(ShowConnect) moveRole,8,overRole,overRole.getStand()));
		
		this.pendingEffects.addElement(new SetRoleActAction(this.pendingEffects,removeActions,moveRole,overRole,overRole.getStand()));
		
		// The arrays go to SkillEffect as given, with null in the last argument.
		this.pendingEffects.addElement(new SkillEffect(this.pendingEffects,removeActions,moveActions,plainActions,this.runnables,moveRole,overRole,archiveReader,hud,zhenqiTypes,zhenqiState,damages,hasOverDefend,null));
		
		if(hasOverDefend){
			if(zhenqiState == 2 || zhenqiState == 4){
				this.pendingEffects.addElement(new MoveAction(this.pendingEffects,moveActions,this.runnables,moveRole,archiveReader,12));
			}else if(zhenqiState == 3){
				this.pendingEffects.addElement(new MoveAction(this.pendingEffects,moveActions,this.runnables,overRole,archiveReader,12));
			}
		}else{
			// Unlike the first and fourth constructors, state 6 gets no closing step here.
			if(zhenqiState == 2 || zhenqiState == 3){
				this.pendingEffects.addElement(new ChainedEffectAction(this.pendingEffects,moveActions,this.runnables,moveRole,overRole,archiveReader,offsetX,offsetY));
			}else if(zhenqiState == 4){
				this.pendingEffects.addElement(new MultiStepAction(this.pendingEffects,moveActions,this.runnables,moveRole,overRole,archiveReader,skillType));
			}
		}
	}


	/**
	 * Variant with one zhenqiType but a damages array. The boolean isOverRoleFrontDir takes the
	 * place that hasOverDefend has elsewhere, both in SkillEffectPlayer and in choosing the
	 * closing step.
	 */
	public ComboAttack(Vector effectActions, Hashtable superRoleMaps,
			Vector removeActions, Vector moveActions, Vector plainActions,
			ShowState showState, ArchiveReader archiveReader, BattleHud hud,
			int moveRoleID, int defendRoleID, int overRoleID,
			byte zhenqiType, byte zhenqiState, int[] damages, byte skillType,
			boolean isOverRoleFrontDir) {
		super(effectActions);
		BattleRoleConnect moveRole = (BattleRoleConnect) superRoleMaps.get(String.valueOf(moveRoleID));
		BattleRoleConnect defendRole = (BattleRoleConnect) superRoleMaps.get(String.valueOf(defendRoleID));
		BattleRoleConnect overRole = (BattleRoleConnect) superRoleMaps.get(String.valueOf(overRoleID));
		int targetX;int targetY;
		TextUtil.addIntegerElement(moveRoleID,this.ids);
		TextUtil.addIntegerElement(defendRoleID,this.ids);
		TextUtil.addIntegerElement(overRoleID,this.ids);
	
		// The mover's first activation passes an extra 15, unlike the plain activation in the
		// other constructors.
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,showState,(ShowConnect) moveRole, 15));
		
		this.pendingEffects.addElement(new TextEffect(this.pendingEffects,archiveReader,"爆裂斩",this.runnables,plainActions,moveRole));

		// run towards a point 30 short of the spot beside the target
		if (moveRole.getSiteDirect() == 0) {
			targetX = moveRole.getX();
			targetY = moveRole.getY();
			int distance = MathUtils.distance(targetX, targetY,defendRole.getX() - (moveRole.getWidth() + 14),defendRole.getY() + (defendRole.getHeight()>>1) - 37);
			distance = distance - 30;
			int angle = Trig.angleBetween(defendRole.getX()- (moveRole.getWidth() + 14), defendRole.getY() + (defendRole.getHeight()>>1) - 37, moveRole.getX(), moveRole.getY());
			targetX = moveRole.getX() - Trig.cosScaled(angle,distance);
			targetY = moveRole.getY() - Trig.sinScaled(angle,distance);
		} else if (moveRole.getSiteDirect() == 1) {
			targetX = moveRole.getX();
			targetY = moveRole.getY();
			int distance = MathUtils.distance(targetX, targetY,TextUtil.widthOffset(moveRole,14,defendRole.getX() + defendRole.getWidth()),defendRole.getY() - (defendRole.getHeight()>>1) + 37);
			distance = distance - 30;
			int angle = Trig.angleBetween(TextUtil.widthOffset(moveRole,14, defendRole.getX() + defendRole.getWidth()), defendRole.getY() - (defendRole.getHeight()>>1) + 37, moveRole.getX(), moveRole.getY());
			targetX = moveRole.getX() - Trig.cosScaled(angle,distance);
			targetY = moveRole.getY() - Trig.sinScaled(angle,distance);			
		} else {
			targetX = 0;
			targetY = 0;
		}
		
		
		// A MercenaryFrame on the mover is queued between the label and its run.
		this.pendingEffects.addElement(new battle.action2.MercenaryFrame(this.pendingEffects,moveActions,moveRole,archiveReader));
		
		this.pendingEffects.addElement(new RunAction(this.pendingEffects,moveActions,this.runnables,moveRole,archiveReader,12, targetX, targetY));
		
		this.pendingEffects.addElement(new RemoveRoleAction(this.pendingEffects,removeActions,moveRole));
		
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,showState,(ShowConnect) overRole));
		
		this.pendingEffects.addElement(new PlaintEffectAction(this.pendingEffects,plainActions,overRole,archiveReader));
		
		int offsetX = getOffsetX(moveRole,overRole,targetX,skillType);
		int offsetY = getOffsetY(moveRole,overRole,targetY,skillType);
		if (overRole.getSiteDirect() == 0) {
			this.pendingEffects.addElement(new RunAction(this.pendingEffects,moveActions,this.runnables,overRole,archiveReader,20, offsetX, offsetY));		
		} else if (overRole.getSiteDirect() == 1){
			this.pendingEffects.addElement(new RunAction(this.pendingEffects,moveActions,this.runnables,overRole,archiveReader,20, offsetX, offsetY));
		}
		
		
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,showState,(ShowConnect) moveRole,8,overRole,overRole.getStand()));
		
		this.pendingEffects.addElement(new SetRoleActAction(this.pendingEffects,removeActions,moveRole,overRole,overRole.getStand()));
		
		// SkillEffectPlayer is queued whatever the skill type or weapon, with byte 14 and short 0
		// as its last two arguments.
		this.pendingEffects.addElement(new SkillEffectPlayer(this.pendingEffects,removeActions,moveActions,plainActions,this.runnables,moveRole,overRole,archiveReader,hud,zhenqiType,zhenqiState,damages,isOverRoleFrontDir,(byte) 14,(short) 0));
		
		// Same closing rules as the second constructor: states 2 and 4 move the mover and 3 the
		// over role when the flag is set. Otherwise, 2 and 3 chain and 4 runs MultiStepAction,
		// with no case for state 6.
		if(isOverRoleFrontDir){
			if(zhenqiState == 2 || zhenqiState == 4){
				this.pendingEffects.addElement(new MoveAction(this.pendingEffects,moveActions,this.runnables,moveRole,archiveReader,12));
			}else if(zhenqiState == 3){
				this.pendingEffects.addElement(new MoveAction(this.pendingEffects,moveActions,this.runnables,overRole,archiveReader,12));
			}
		}else{
			if(zhenqiState == 2 || zhenqiState == 3){
				this.pendingEffects.addElement(new ChainedEffectAction(this.pendingEffects,moveActions,this.runnables,moveRole,overRole,archiveReader,offsetX,offsetY));
			}else if(zhenqiState == 4){
				this.pendingEffects.addElement(new MultiStepAction(this.pendingEffects,moveActions,this.runnables,moveRole,overRole,archiveReader,skillType));
			}
		}
	}

	/**
	 * Queues the same steps as the first constructor but takes no ActionData array.
	 */
	public ComboAttack(Vector effectActions, Hashtable superRoleMaps,
			Vector removeActions, Vector moveActions, Vector plainActions,
			ShowState showState, ArchiveReader archiveReader, BattleHud hud,
			int moveRoleID, int defendRoleID, int overRoleID, byte zhenqiType,
			byte zhenqiState, int damage, byte skillType, boolean hasOverDefend) {
		super(effectActions);
		BattleRoleConnect moveRole = (BattleRoleConnect) superRoleMaps.get(String.valueOf(moveRoleID));
		BattleRoleConnect defendRole = (BattleRoleConnect) superRoleMaps.get(String.valueOf(defendRoleID));
		BattleRoleConnect overRole = (BattleRoleConnect) superRoleMaps.get(String.valueOf(overRoleID));

		TextUtil.addIntegerElement(moveRoleID,this.ids);
		TextUtil.addIntegerElement(defendRoleID,this.ids);
		TextUtil.addIntegerElement(overRoleID,this.ids);
		
		int targetX;int targetY;
		
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect) moveRole));
		
		if(zhenqiType == 4||zhenqiType == 5){
			this.pendingEffects.addElement(new TextEffect(this.pendingEffects,archiveReader,"破魔",this.runnables,plainActions,moveRole));
		}
		switch (skillType) {
		case 7:
			this.pendingEffects.addElement(new TextEffect(this.pendingEffects,archiveReader,"凝神一击",this.runnables,plainActions,moveRole));
			this.pendingEffects.addElement(new SingleEffectAction(this.pendingEffects,plainActions,moveRole,archiveReader));
			break;
		case 33:
			this.pendingEffects.addElement(new TextEffect(this.pendingEffects,archiveReader,"力斩",this.runnables,plainActions,moveRole));
			break;
		}
		
		// run towards a point 30 short of the spot beside the target
		if (moveRole.getSiteDirect() == 0) {
			targetX = moveRole.getX();
			targetY = moveRole.getY();
			int distance = MathUtils.distance(targetX, targetY,defendRole.getX() - (moveRole.getWidth() + 14),defendRole.getY() + (defendRole.getHeight()>>1) - 37);
			distance = distance - 30;
			int angle = Trig.angleBetween(defendRole.getX()- (moveRole.getWidth() + 14), defendRole.getY() + (defendRole.getHeight()>>1) - 37, moveRole.getX(), moveRole.getY());
			targetX = moveRole.getX() - Trig.cosScaled(angle,distance);
			targetY = moveRole.getY() - Trig.sinScaled(angle,distance);
		} else if (moveRole.getSiteDirect() == 1) {
			targetX = moveRole.getX();
			targetY = moveRole.getY();
			int distance = MathUtils.distance(targetX, targetY,TextUtil.widthOffset(moveRole,14,defendRole.getX() + defendRole.getWidth()),defendRole.getY() - (defendRole.getHeight()>>1) + 37);
			distance = distance - 30;
			int angle = Trig.angleBetween(TextUtil.widthOffset(moveRole,14, defendRole.getX() + defendRole.getWidth()), defendRole.getY() - (defendRole.getHeight()>>1) + 37, moveRole.getX(), moveRole.getY());
			targetX = moveRole.getX() - Trig.cosScaled(angle,distance);
			targetY = moveRole.getY() - Trig.sinScaled(angle,distance);			
		} else {
			targetX = 0;
			targetY = 0;
		}
		this.pendingEffects.addElement(new RunAction(this.pendingEffects,moveActions,this.runnables,moveRole,archiveReader,12, targetX, targetY));
		this.pendingEffects.addElement(new RemoveRoleAction(this.pendingEffects,removeActions,moveRole));
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,showState,(ShowConnect) overRole));
		this.pendingEffects.addElement(new PlaintEffectAction(this.pendingEffects,plainActions,overRole,archiveReader));
		int offsetX = getOffsetX(moveRole,overRole,targetX,skillType);
		int offsetY = getOffsetY(moveRole,overRole,targetY,skillType);
		
		if (overRole.getSiteDirect() == 0) {
			this.pendingEffects.addElement(new RunAction(this.pendingEffects,moveActions,this.runnables,overRole,archiveReader,20, offsetX, offsetY));		
		} else if (overRole.getSiteDirect() == 1){
			this.pendingEffects.addElement(new RunAction(this.pendingEffects,moveActions,this.runnables,overRole,archiveReader,20, offsetX, offsetY));
		}
		
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,showState,(ShowConnect) moveRole,8,overRole,overRole.getStand()));
		
		this.pendingEffects.addElement(new SetRoleActAction(this.pendingEffects,removeActions,moveRole,overRole,overRole.getStand()));
		
		// A fresh empty array stands in for datas, so the chosen effect receives a non-null array
		// with no elements.
		this.addWeaponEffect(removeActions,moveActions,plainActions,moveRole,overRole,archiveReader,hud,damage,zhenqiType,zhenqiState,skillType,hasOverDefend,new ActionData[0]);

		if(hasOverDefend){
			if(zhenqiState == 2 || zhenqiState == 4){
				this.pendingEffects.addElement(new MoveAction(this.pendingEffects,moveActions,this.runnables,moveRole,archiveReader,12));
			}else if(zhenqiState == 3){
				this.pendingEffects.addElement(new MoveAction(this.pendingEffects,moveActions,this.runnables,overRole,archiveReader,12));
			}
		}else{
			// State 6 is included here, as in the first constructor.
			if(zhenqiState == 2 || zhenqiState == 3 || zhenqiState==6){
				this.pendingEffects.addElement(new ChainedEffectAction(this.pendingEffects,moveActions,this.runnables,moveRole,overRole,archiveReader,offsetX,offsetY));
			}else if(zhenqiState == 4){
				this.pendingEffects.addElement(new MultiStepAction(this.pendingEffects,moveActions,this.runnables,moveRole,overRole,archiveReader,skillType));
			}
		}
	}

	/**
	 * Reports the fixed kind 13 for every ComboAttack; code that tells queues apart by kind relies
	 * on this value staying unique.
	 */
	@Override
	public int getKind() {
		return 13;
	}
	
}
