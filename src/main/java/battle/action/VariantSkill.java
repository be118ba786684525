/*
 * Queues a skill animation whose text label is picked from skillType, for one target or an array
 * of targets. Both constructors look up the attacker and the first target in pool by the decimal
 * string of the id and queue, in order, attacker activation, the label, the TextUtil.addActionTask
 * step, target activation and a final effect action.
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
import battle.action2.MultiSkillEffectAction;
import battle.action2.SkillEffectAction;
import battle.action2.TextEffect;

public class VariantSkill extends ActionQueue{
  /**
   * skillType 0代表毒魔法、1代表猛毒、2代表毒云术
   */
    public VariantSkill(Vector showVector,Hashtable pool,final Vector connectEffectlist,
			final Vector onceArchiveList,
			ShowState showState,ArchiveReader reader,BattleHud hud,
			final int gradId,final int gradedId,boolean mtImg,byte skillType){

	// Here mtImg goes to SkillEffectAction instead of deciding whether the label is shown; the
	// label is always queued, and any skillType other than 0 or 1 gets the third one.
	super(showVector);
	BattleRoleConnect attacker = (BattleRoleConnect)pool.get(
						     String.valueOf(gradId));
	BattleRoleConnect attacked = (BattleRoleConnect)pool.get(
						    String.valueOf(gradedId));
      // 释放一个特效在主角身上
      
      TextUtil.addIntegerElement(gradId, ids);
      TextUtil.addIntegerElement(gradedId, ids);

      pendingEffects.addElement(new ActivateAction(pendingEffects, showState, (ShowConnect)attacker));
      pendingEffects.addElement(new TextEffect(pendingEffects, reader, skillType==0?"毒魔法":
					       skillType==1?"猛毒":"毒云术", 
					       runnables, onceArchiveList, attacker));

      TextUtil.addActionTask(pendingEffects, connectEffectlist,attacker,reader);
      pendingEffects.addElement(new ActivateAction(pendingEffects, showState, (ShowConnect)attacked));
      pendingEffects.addElement(new SkillEffectAction(pendingEffects,onceArchiveList, 
						      attacked, reader, hud,mtImg));
    }



    public VariantSkill(Vector showVector,Hashtable pool,final Vector connectEffectlist,
			final Vector onceArchiveList,
			ShowState showState,ArchiveReader reader,BattleHud hud,
			final int gradId,final int[] gradedId,boolean[] isGrad,
			byte skillType){

	// gradedId must be non-empty because gradedId[0] is read; only that first target is activated,
	// while MultiSkillEffectAction gets pool, all ids and isGrad.
	super(showVector);
	BattleRoleConnect attacker = (BattleRoleConnect)pool.get(
						     String.valueOf(gradId));
	BattleRoleConnect attacked = (BattleRoleConnect)pool.get(
				      String.valueOf(gradedId[0]));
      // 释放一个特效在主角身上
      
      TextUtil.addIntegerElement(gradId, ids);
      // Ids are appended in array order without removing duplicates.
      for(int i=0;i<gradedId.length;i++) {
	    ids.addElement(new Integer(gradedId[i]));	  
      }

      pendingEffects.addElement(new ActivateAction(pendingEffects, showState, (ShowConnect)attacker));
      pendingEffects.addElement(new TextEffect(pendingEffects, reader,skillType==0?"毒魔法":
					       skillType==1?"猛毒":"毒云术", 
					       runnables, onceArchiveList, attacker));

      TextUtil.addActionTask(pendingEffects, connectEffectlist,attacker,reader);
      pendingEffects.addElement(new ActivateAction(pendingEffects, showState, (ShowConnect)attacked));
      pendingEffects.addElement(new MultiSkillEffectAction(pendingEffects,pool,
						      onceArchiveList, 
						      reader, hud, 
						      gradedId,isGrad));
    }


    /**
     * Kind code 25, distinct from the 5 and 24 returned by the other two skill queues.
     */
    @Override
    public int getKind(){
      return 25;
    }


}
