/*
 * Builds a queued skill animation that shows a text label chosen by a code, then plays an effect
 * on one target or on a list of targets. Each constructor resolves the attacker and the first or
 * only target from pool by the decimal string of its id, records the ids in ids, and appends steps
 * to pendingEffects in play order: activation, label, the task TextUtil.addActionTask adds, then
 * the target-side animation.
 */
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
import battle.action2.AnimListAction;
import battle.action2.ShowAnimAction;
import battle.action2.TextEffect;

public class GroupSkill extends ActionQueue{
    /**
     * Single-target form: the label always comes from getLabel(action), and ShowAnimAction
     * receives the isGrad and destroyed flags for the one target.
     */
    public GroupSkill(Vector showVector,Hashtable pool,
		      final Vector connectEffectlist, final Vector onceArchiveList,
		      ShowState showState,ArchiveReader reader,BattleHud hud,
		    final int gradId,final int  gradedId,boolean isGrad,
		      boolean destroyed,byte action
		      ){
	super(showVector);
	BattleRoleConnect attacker = (BattleRoleConnect)pool.get(
						     String.valueOf(gradId));
	BattleRoleConnect attacked =(BattleRoleConnect)pool.get(
						    String.valueOf(gradedId));
      // 释放一个特效在主角身上
      
      TextUtil.addIntegerElement(gradId, ids);
      TextUtil.addIntegerElement(gradedId, ids);      
      pendingEffects.addElement(new ActivateAction(pendingEffects, showState, (ShowConnect)attacker));
      
      // The label effect gets onceArchiveList as its list argument, where DualStrikeSkill passes
      // animationList.
      pendingEffects.addElement(new TextEffect(pendingEffects, reader, getLabel(action), 
					       runnables, onceArchiveList, attacker));

      TextUtil.addActionTask(pendingEffects, connectEffectlist,attacker,reader);
      pendingEffects.addElement(new ActivateAction(pendingEffects, showState, (ShowConnect)attacked));
      pendingEffects.addElement(new ShowAnimAction(pendingEffects, connectEffectlist,
						   onceArchiveList,
						   attacked, reader,hud, 
						   isGrad,destroyed));
    }
    public GroupSkill(Vector showVector,Hashtable pool,
		      final Vector connectEffectlist, final Vector onceArchiveList,
		      ShowState showState,ArchiveReader reader,BattleHud hud,
		    final int gradId,final int[]  gradedId,boolean[] isGrad,
		      boolean multi,boolean destroyed,boolean mtImg ,byte skillType
		      ){
	super(showVector);
	BattleRoleConnect attacker = (BattleRoleConnect)pool.get(
						     String.valueOf(gradId));
	// gradedId must hold at least one element, because gradedId[0] is read unconditionally; that
	// first target is only activated, while AnimListAction gets the whole array together with
	// isGrad.
	BattleRoleConnect attacked =(BattleRoleConnect)pool.get(
				      String.valueOf(gradedId[0]));
      // 释放一个特效在主角身上
      
      TextUtil.addIntegerElement(gradId, ids);
      // Every target id is appended in array order, duplicates included.
      for(int i=0;i<gradedId.length;i++) {
	    ids.addElement(new Integer(gradedId[i]));	  
      }

      // multi adds an activation of the attacker and of the first target around the shared steps;
      // without it only the optional label, the action task and AnimListAction are queued. mtImg
      // decides the label in both paths.
      if(multi) {
	  pendingEffects.addElement(new ActivateAction(pendingEffects, showState, 
						       (ShowConnect)attacker));
	  if(mtImg) {
	      pendingEffects.addElement(new TextEffect(pendingEffects, reader, 
						       getLabel(skillType), 
						       runnables, onceArchiveList,
						       attacker));
	  }
      
	  TextUtil.addActionTask(pendingEffects, connectEffectlist,attacker,reader);
	  pendingEffects.addElement(new ActivateAction(pendingEffects, showState, 
						       (ShowConnect)attacked));
	  pendingEffects.addElement(new AnimListAction(pendingEffects,pool,
						       connectEffectlist,
						       onceArchiveList, 
						       reader, hud, 
						       gradedId,isGrad,
						       destroyed));
      }else {
	  if(mtImg) {
	      pendingEffects.addElement(new TextEffect(pendingEffects, reader, 
						       getLabel(skillType), 
						       runnables, onceArchiveList,
						       attacker));
	  }
      
	  TextUtil.addActionTask(pendingEffects, connectEffectlist,attacker,reader);
	  pendingEffects.addElement(new AnimListAction(pendingEffects,pool,
						       connectEffectlist,
						       onceArchiveList, 
						       reader, hud, 
						       gradedId,isGrad,
						       destroyed));
      }
    }

 
    @Override
    public int getKind(){
	return 24;
    }
    /**
     * 0 and 1 each map to their own label; every other value, negatives included, falls to the
     * third, so 7 gives the third label.
     */
    public final String getLabel(byte action) {
	if(action==0) {
	    return "石化";
	}else if(action==1) {
	    return "石之诅咒";
	}else {
	    return "凝视之眼";
	}
    }
}
