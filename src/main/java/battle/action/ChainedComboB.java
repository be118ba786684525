/*
 * Builds a queued combo sequence for one main unit, one trigger deputy and any number of main
 * targets, with per-target attack data passed as parallel arrays. Both constructors record the IDs
 * in ids. They then append, in order, an activation effect on the deputy, the same caption over
 * the main unit and then the deputy, and a RunPairAction. They differ only in whether startUnitID
 * and the whole unit array are forwarded to RunPairAction.
 */
package battle.action;

import app3.ShowState;
import app.ui2.ArchiveReader;
import app3.BattleHud;
import app.util.TextUtil;
import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

public class ChainedComboB extends ActionQueue {
    public ChainedComboB(Vector unitList, Hashtable connectHash,Vector dayAct,Vector attackAct, Vector playingActionList, ShowState stateUI, ArchiveReader reader, BattleHud hud, int mainUnitID, int triggerDeputyID,
            int[] mainTargetID, byte mainAttackNum,byte triggerAttackNum, int[] isAttackOrDamage,boolean btAttackAct,
            byte[] truck,byte[] flyType,int[] traceHigh,byte mainAttackID,boolean[] isAddEffect,short mainExp) {
    		super(unitList);
     		// ids ends up as main unit, deputy, then each target in array order. Duplicate IDs are
     		// added again, an empty mainTargetID adds no targets, and a null one throws before any
     		// effect is queued.
     		TextUtil.addIntegerElement(mainUnitID,ids);
    		TextUtil.addIntegerElement(triggerDeputyID,ids);
            for(int j = 0;j < mainTargetID.length;j++){
        		ids.addElement(new Integer(mainTargetID[j]));
        	}
            
            // The deputy's connection is cast to ShowConnect here and to BattleRoleConnect below,
            // so its connectHash entry must be both types; an ID with no entry gives null.
            pendingEffects.addElement(new battle.action2.ActivateAction(pendingEffects,stateUI,(ShowConnect)connectHash.get(String.valueOf(triggerDeputyID))));
            pendingEffects.addElement(new battle.action2.TextEffect(pendingEffects,reader,"风之舞",runnables,playingActionList,(BattleRoleConnect)connectHash.get(String.valueOf(mainUnitID))));
            pendingEffects.addElement(new battle.action2.TextEffect(pendingEffects,reader,"风之舞",runnables,playingActionList,(BattleRoleConnect)connectHash.get(String.valueOf(triggerDeputyID))));
            // The parallel arrays are forwarded as the same references, and this constructor reads
            // none of them.
            pendingEffects.addElement(new battle.action2.RunPairAction(pendingEffects,connectHash,dayAct,attackAct,playingActionList,stateUI,reader,hud,mainUnitID, triggerDeputyID,
            		 mainTargetID, mainAttackNum,triggerAttackNum, isAttackOrDamage,btAttackAct,truck,flyType,traceHigh,mainAttackID,isAddEffect,mainExp));
        }
    
	public ChainedComboB(Vector unitList, Hashtable connectHash,Vector dayAct,Vector attackAct, Vector playingActionList, ShowState stateUI, ArchiveReader reader, BattleHud hud, int mainUnitID, int triggerDeputyID,
            int[] mainTargetID, byte mainAttackNum,byte triggerAttackNum, int[] isAttackOrDamage,boolean btAttackAct,
            byte[] truck,byte[] flyType,int[] traceHigh,byte mainAttackID,boolean[] isAddEffect,short mainExp,int startUnitID,int[] unit) {
            super(unitList);
     		TextUtil.addIntegerElement(mainUnitID,ids);
    		TextUtil.addIntegerElement(triggerDeputyID,ids);
            for(int j = 0;j < mainTargetID.length;j++){
        		ids.addElement(new Integer(mainTargetID[j]));
        	}
            
            pendingEffects.addElement(new battle.action2.ActivateAction(pendingEffects,stateUI,(ShowConnect)connectHash.get(String.valueOf(triggerDeputyID))));
            pendingEffects.addElement(new battle.action2.TextEffect(pendingEffects,reader,"风之舞",runnables,playingActionList,(BattleRoleConnect)connectHash.get(String.valueOf(mainUnitID))));
            pendingEffects.addElement(new battle.action2.TextEffect(pendingEffects,reader,"风之舞",runnables,playingActionList,(BattleRoleConnect)connectHash.get(String.valueOf(triggerDeputyID))));
            
            // Unlike ChainedComboA, unit is forwarded as a whole array, and no branch here
            // inspects it or startUnitID.
            pendingEffects.addElement(new battle.action2.RunPairAction(pendingEffects,connectHash,dayAct,attackAct,playingActionList,stateUI,reader,hud,mainUnitID, triggerDeputyID,
            		 mainTargetID, mainAttackNum,triggerAttackNum, isAttackOrDamage,btAttackAct,truck,flyType,traceHigh,mainAttackID,isAddEffect,mainExp,startUnitID,unit));
        }

	/**
	 * The fixed kind code 31 sets this combo apart from its siblings.
	 */
	@Override
	public int getKind() {
		return 31;
	}
}
