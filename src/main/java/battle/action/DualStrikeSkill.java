/*
 * Builds the queued animation steps for a projectile skill: each constructor looks up the attacker
 * and target in the shared pool by the decimal string of their ids, records those ids in ids, and
 * appends actions to pendingEffects in play order. The sequence is attacker activation, an
 * optional text label picked by type, a BallThrowAction that flies an ArrowEffect to a point
 * beside the target, and a SkillAction that resolves the hit at that same point. The second
 * constructor can split one strike across two targets, moving the hp value and the caller's safe
 * flag onto a follow-up SkillAction2.
 */
package battle.action;

import battle.ShowConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

import app.battle.effect2.ActionData;
import app.effect.ArrowEffect;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.BattleHud;
import app3.ShowState;
import battle.action2.ActivateAction;
import battle.action2.BallThrowAction;
import battle.action2.SkillAction;
import battle.action2.SkillAction2;
import battle.action2.TextEffect;

public class DualStrikeSkill extends ActionQueue {
    /**
     * Single-target form. Both ids must be keys in pool, since attacker and attacked are
     * dereferenced without a null check; the arrow frame and landing point depend on
     * attacker.getSiteDirect(), and a value other than 0 or 1 queues only the activation and the
     * optional label.
     */
    public DualStrikeSkill(Vector showVector,Hashtable pool,final Vector connectEffectlist,
		    final Vector onceArchiveList, 
		    final Vector animationList,ShowState showState,ArchiveReader reader,
		    BattleHud hud,final int gradId,final int gradedId,
		    byte type,byte showPos,int hp,byte state,boolean safe,
		    byte stategrad,ActionData[] actions,short delay) {

	super(showVector);

	BattleRoleConnect attacker = (BattleRoleConnect)pool.get(String.valueOf(gradId));
	
	BattleRoleConnect attacked = (BattleRoleConnect)pool.get(String.valueOf(gradedId));

      // 释放一个特效在主角身上
      int deltaX  = 0;
      int deltaY  = 0;
      
      TextUtil.addIntegerElement(gradId, ids);
      TextUtil.addIntegerElement(gradedId, ids);
      pendingEffects.addElement(new ActivateAction(pendingEffects, showState, (ShowConnect)attacker));

      // Types 4 and 5 share one label and type 6 has another, each shown before the throw; any
      // other type adds nothing here.
      switch (type) {
      case 4:
      case 5:
	  pendingEffects.addElement(new TextEffect(pendingEffects, reader, "破魔", runnables, 
						   animationList, attacker));
	  break;

      case 6:
	  pendingEffects.addElement(new TextEffect(pendingEffects, reader, "偷窃", runnables, 
						   animationList, attacker));
	  break;
      }
      
      // Direction 0 uses arrow frame 0 and lands to the left of the target; direction 1 uses frame
      // 4 and lands at its right edge.
      if ( attacker.getSiteDirect() == 0) {

	  EffectConnect arrowEffect = new ArrowEffect(reader, (byte)0);
	  
	  // showPos 0, 1, 4 and 5 share one formula; values outside 0 to 5 leave deltaX and deltaY at
	  // 0.
	  switch (showPos) {
	  case 0:
	  case 1:
	      // Puts the arrow's right edge on the target's left edge and its bottom at the target's
	      // vertical middle: a target at (100, 50) with height 40 and a 30x10 arrow gives (70,
	      // 60).
	      deltaX = attacked.getX() - arrowEffect.getWidth();
	      deltaY = attacked.getY() - arrowEffect.getHeight() + (attacked.getHeight() >> 1);
	      break;
	  case 2:
	      // Positions 2 and 3 ignore the arrow size and use fixed offsets, differing only in the
	      // vertical shift of 21 versus 25.
	      deltaX = attacked.getX() - 45;
	      deltaY = attacked.getY() + (attacked.getHeight() >> 1) - 21;
	      break;
	  case 3:
	      deltaX = attacked.getX() - 45;
	      deltaY = attacked.getY() + (attacked.getHeight() >> 1) - 25;
	      break;
	  case 4:
	      deltaX = attacked.getX() - arrowEffect.getWidth();
	      deltaY = attacked.getY() - arrowEffect.getHeight() + (attacked.getHeight() >> 1);
	      break;
	  case 5:
	      deltaX = attacked.getX() - arrowEffect.getWidth();
	      deltaY = attacked.getY() - arrowEffect.getHeight() + (attacked.getHeight() >> 1);
	      break;
	  }
	  
	  // The result of angleTo is handed to SkillAction as clampedY; direction 0 passes 16 and the
	  // target x plus 5, direction 1 passes 8 and the target x minus 25.
	  int clampedY = TextUtil.angleTo(attacked, 16, attacked.getX() + 5, deltaX, deltaY);

	  // The throw and the hit share one arrowEffect instance and the same landing point, so the
	  // hit plays where the projectile stops; the throw is queued first.
	  pendingEffects.addElement(new BallThrowAction(pendingEffects, onceArchiveList, 
							animationList, runnables, showState, reader, 
							attacker, arrowEffect, deltaX, deltaY,
							40, true));
	  pendingEffects.addElement(new SkillAction(pendingEffects, connectEffectlist,onceArchiveList,
						    animationList, runnables, showState, attacker, attacked,reader, hud,
						    arrowEffect, deltaX, deltaY, clampedY, 
						    type, showPos,
						    hp, state, safe, true, stategrad, 
						    actions, delay));

      }  else if (attacker.getSiteDirect() == 1) {
	  ArrowEffect arrowEffect = new ArrowEffect(reader, (byte)4);

	  switch (showPos) {
	  case 0:
	  case 1:	      
	      // On this side the arrow starts at the target's right edge and vertical middle, and its
	      // own size is not subtracted.
	      deltaX = attacked.getX() + attacked.getWidth();
	      deltaY = attacked.getY() + (attacked.getHeight() >> 1);
	      break;
	  case 2:
	      // -17+12+17 nets to +12, so with x 100 and width 40 the arrow lands at 152, 12 pixels
	      // right of the target's right edge.
	      deltaX = attacked.getX() + attacked.getWidth() -17+12+17;
	      deltaY = TextUtil.sumOffsets(attacked.getY(), attacked.getHeight()>>1, -16, 15);
	      break;
	  case 3:
	      deltaX = attacked.getX() + attacked.getWidth() -17+12+17;	      
	      deltaY = TextUtil.sumOffsets(attacked.getY(), attacked.getHeight()>>1, -16, 23);
	      break;
	  case 4:
	      deltaX = attacked.getX() + attacked.getWidth();
	      deltaY = attacked.getY() + (attacked.getHeight() >> 1);
	      break;
	  case 5:
	      deltaX = attacked.getX() + attacked.getWidth();
	      deltaY = attacked.getY() + (attacked.getHeight() >> 1);
	      break;
	  }
	  
	  int clampedY = TextUtil.angleTo(attacked, 8, attacked.getX() - 25, deltaX, deltaY);	  

	  pendingEffects.addElement(new BallThrowAction(pendingEffects, onceArchiveList, 
							animationList, runnables, showState, reader,
							attacker, arrowEffect, deltaX, deltaY, 40, true));
	  pendingEffects.addElement(new SkillAction(pendingEffects, connectEffectlist, 
						    onceArchiveList,
						    animationList,
						    runnables, showState, attacker, attacked,reader, hud,
						    arrowEffect, deltaX, deltaY, 
						    clampedY,type, showPos,hp, state, safe, true, 
						    stategrad, actions, delay));
      }

    }
    
    // gradNewId非0时，在第一个目标之后再攻击第二个目标
    public DualStrikeSkill(Vector showVector,Hashtable pool,final Vector connectEffectlist,
			   final Vector onceArchiveList, 
			   final Vector animationList,ShowState showState,ArchiveReader reader,
			   BattleHud hud,final int gradId,final int gradedId,
			   byte type,byte showPos,int hp,byte state,boolean safe,
			   byte stategrad,ActionData[] actions,short delay,int gradNewId) {

	super(showVector);

	BattleRoleConnect attacker = (BattleRoleConnect)pool.get(String.valueOf(gradId));
	BattleRoleConnect attacked = (BattleRoleConnect)pool.get(String.valueOf(gradedId));
	// Looked up again inside the gradNewId branch; only the two-target path passes it on, to
	// SkillAction2.
	BattleRoleConnect newGradedId = (BattleRoleConnect)pool.get(String.valueOf(gradNewId));
      // 释放一个特效在主角身上
      int deltaX  = 0;
      int deltaY  = 0;
      
      // ids receives the attacker and first target; the second target's id follows only when
      // gradNewId is nonzero.
      TextUtil.addIntegerElement(gradId, ids);
      TextUtil.addIntegerElement(gradedId, ids);
      // With a second target the first SkillAction gets false and SkillAction2 gets the caller's
      // safe; without one the caller's safe moves to attackSafe, so the single SkillAction carries
      // it.
      boolean attackSafe;
      if(gradNewId!=0) {
	  newGradedId=(BattleRoleConnect)pool.get(
				       String.valueOf(gradNewId));
	  TextUtil.addIntegerElement(gradNewId,ids);
	  // Forcing showPos to 4 makes both direction switches use their case-4 formula whatever the
	  // caller passed, and 4 is also the position the first SkillAction receives.
	  showPos=4;
	  attackSafe=false;

      }else {
	  attackSafe=safe;
	  safe=false;
      }

      pendingEffects.addElement(new ActivateAction(pendingEffects, showState, (ShowConnect)attacker));

      switch (type) {
      case 4:
      case 5:
	  pendingEffects.addElement(new TextEffect(pendingEffects, reader, "破魔", runnables, 
						   animationList, attacker));
	  break;

      case 6:
	  pendingEffects.addElement(new TextEffect(pendingEffects, reader, "偷窃", runnables, 
						   animationList, attacker));
	  break;
      }
      
      if ( attacker.getSiteDirect() == 0) {

	  EffectConnect arrowEffect = new ArrowEffect(reader, (byte)0);
	  
	  switch (showPos) {
	  case 0:
	  case 1:
	      deltaX = attacked.getX() - arrowEffect.getWidth();
	      deltaY = attacked.getY() - arrowEffect.getHeight() + (attacked.getHeight() >> 1);
	      break;
	  case 2:
	      deltaX = attacked.getX() - 45;
	      deltaY = attacked.getY() + (attacked.getHeight() >> 1) - 21;
	      break;
	  case 3:
	      deltaX = attacked.getX() - 45;
	      deltaY = attacked.getY() + (attacked.getHeight() >> 1) - 25;
	      break;
	  case 4:
	      deltaX = attacked.getX() - arrowEffect.getWidth();
	      deltaY = attacked.getY() - arrowEffect.getHeight() + (attacked.getHeight() >> 1);
	      break;
	  case 5:
	      deltaX = attacked.getX() - arrowEffect.getWidth();
	      deltaY = attacked.getY() - arrowEffect.getHeight() + (attacked.getHeight() >> 1);
	      break;
	  }
	  
	  int clampedY = TextUtil.angleTo(attacked, 16, attacked.getX() + 5, deltaX, deltaY);

	  pendingEffects.addElement(new BallThrowAction(pendingEffects, onceArchiveList, 
							animationList, runnables, showState, reader, 
							attacker, arrowEffect, deltaX, deltaY,
							40, true));
	  // With a second target the first SkillAction is given hp 0 and SkillAction2, queued right
	  // after it, receives the real hp with position 2, so the value lands only on the follow-up
	  // target.
	  if(gradNewId!=0) {
	      pendingEffects.addElement(new SkillAction(pendingEffects, connectEffectlist,onceArchiveList,
			animationList, runnables, showState, attacker, attacked,reader, hud,
			arrowEffect, deltaX, deltaY, clampedY, 
			type, showPos,0, state, attackSafe, true, stategrad, 
			actions, delay));
	      
	      pendingEffects.addElement(new SkillAction2(pendingEffects,
			connectEffectlist,onceArchiveList,
			animationList,
			runnables, attacker, newGradedId, reader, hud, 
			type,(byte)2, hp,
			safe, stategrad,actions, delay,0,0));
	      
	  }else {
	      pendingEffects.addElement(new SkillAction(pendingEffects, connectEffectlist,onceArchiveList,
			animationList, runnables, showState, attacker, attacked,reader, hud,
			arrowEffect, deltaX, deltaY, clampedY, 
			type, showPos,hp, state, attackSafe, true, stategrad, 
			actions, delay));
	  }

      }  else if (attacker.getSiteDirect() == 1) {
	  ArrowEffect arrowEffect = new ArrowEffect(reader, (byte)4);

	  switch (showPos) {
	  case 0:
	  case 1:	      
	      deltaX = attacked.getX() + attacked.getWidth();
	      deltaY = attacked.getY() + (attacked.getHeight() >> 1);
	      break;
	  case 2:
	      deltaX = attacked.getX() + attacked.getWidth() -17+12+17;
	      deltaY = TextUtil.sumOffsets(attacked.getY(), attacked.getHeight()>>1, -16, 15);
	      break;
	  case 3:
	      deltaX = attacked.getX() + attacked.getWidth() -17+12+17;	      
	      deltaY = TextUtil.sumOffsets(attacked.getY(), attacked.getHeight()>>1, -16, 23);
	      break;
	  case 4:
	      deltaX = attacked.getX() + attacked.getWidth();
	      deltaY = attacked.getY() + (attacked.getHeight() >> 1);
	      break;
	  case 5:
	      deltaX = attacked.getX() + attacked.getWidth();
	      deltaY = attacked.getY() + (attacked.getHeight() >> 1);
	      break;
	  }
	  
	  int clampedY = TextUtil.angleTo(attacked, 8, attacked.getX() - 25, deltaX, deltaY);	  

	  pendingEffects.addElement(new BallThrowAction(pendingEffects, onceArchiveList, 
							animationList, runnables, showState, reader,
							attacker, arrowEffect, deltaX, deltaY, 40, true));
	  // Same split as the direction-0 branch: hp 0 on the first target, full hp and position 2 on
	  // newGradedId.
	  if(gradNewId!=0) {
	      pendingEffects.addElement(new SkillAction(pendingEffects, connectEffectlist, 
			onceArchiveList,
			animationList,
			runnables, showState, attacker, attacked,reader, hud,
			arrowEffect, deltaX, deltaY, 
			clampedY,type, showPos,0, state, attackSafe, true, 
			stategrad, actions, delay));	      

	      pendingEffects.addElement(new SkillAction2(pendingEffects,
			connectEffectlist,onceArchiveList,
			animationList,
			runnables, attacker, newGradedId, reader, hud, 
			type,(byte)2, hp,
			safe, stategrad,actions, delay,0,0));	      

	  }else {
	      pendingEffects.addElement(new SkillAction(pendingEffects, connectEffectlist, 
			onceArchiveList,
			animationList,
			runnables, showState, attacker, attacked,reader, hud,
			arrowEffect, deltaX, deltaY, 
			clampedY,type, showPos,hp, state, attackSafe, true, 
			stategrad, actions, delay));
	  }
      }

    }


    /**
     * Fixed kind code for this queue type; GroupSkill returns 24 and VariantSkill 25.
     */
    @Override
    public int getKind(){
      return 5;
    }


}
