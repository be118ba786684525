/*
 * Builds the queued sequence for a combo whose attack data is a single isAttackOrDamage value plus
 * byte and int arrays covering the target set. Both constructors record the main unit, the deputy
 * and each target in ids. They then append an activation on the deputy, the same caption over the
 * main unit and the deputy, and a BattleRoleAction. The second constructor also forwards
 * startUnitID and the whole unit array.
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

public class ChainedComboE extends ActionQueue {
    /*消魔箭*/
    public ChainedComboE(Vector unitList, Hashtable connectHash,Vector dayAct,Vector attackAct, Vector playingActionList, ShowState stateUI, ArchiveReader reader, BattleHud hud, int mainUnitID, int triggerDeputyID,
            int[] mainTargetID, byte mainAttackNum,byte triggerAttackNum, int isAttackOrDamage,byte[] truck,byte[] allTarget,int[] traceHigh,byte allTargetType) {
            super(unitList);
     		TextUtil.addIntegerElement(mainUnitID,ids);
    		TextUtil.addIntegerElement(triggerDeputyID,ids);
            // A null mainTargetID throws here before any effect is queued, and an empty one adds
            // no target IDs.
            for(int j = 0;j < mainTargetID.length;j++){
        		ids.addElement(new Integer(mainTargetID[j]));
        	}
            
            // The deputy's connectHash entry is cast to ShowConnect here and to BattleRoleConnect
            // below, so it must be both types; an absent ID gives null.
            pendingEffects.addElement(new battle.action2.ActivateAction(pendingEffects,stateUI,(ShowConnect)connectHash.get(String.valueOf(triggerDeputyID))));
            pendingEffects.addElement(new battle.action2.TextEffect(pendingEffects,reader,"消魔箭",runnables,playingActionList,(BattleRoleConnect)connectHash.get(String.valueOf(mainUnitID))));
            pendingEffects.addElement(new battle.action2.TextEffect(pendingEffects,reader,"消魔箭",runnables,playingActionList,(BattleRoleConnect)connectHash.get(String.valueOf(triggerDeputyID))));
            // allTarget, allTargetType, truck and traceHigh are forwarded as given, and this
            // constructor reads none of them.
            pendingEffects.addElement(new battle.action2.BattleRoleAction(pendingEffects,connectHash,dayAct,attackAct,playingActionList,stateUI,reader,hud,mainUnitID, triggerDeputyID,
            		 mainTargetID,mainAttackNum,triggerAttackNum,isAttackOrDamage,truck,allTarget,traceHigh,allTargetType));
     }
	
	public ChainedComboE(Vector unitList, Hashtable connectHash,Vector dayAct,Vector attackAct, Vector playingActionList, ShowState stateUI, ArchiveReader reader, BattleHud hud, int mainUnitID, int triggerDeputyID,
            int[] mainTargetID, byte mainAttackNum,byte triggerAttackNum, int isAttackOrDamage,byte[] truck,byte[] allTarget,int[] traceHigh,byte allTargetType,int startUnitID,int[] unit) {
            super(unitList);
     		TextUtil.addIntegerElement(mainUnitID,ids);
    		TextUtil.addIntegerElement(triggerDeputyID,ids);
            for(int j = 0;j < mainTargetID.length;j++){
        		ids.addElement(new Integer(mainTargetID[j]));
        	}
            
            pendingEffects.addElement(new battle.action2.ActivateAction(pendingEffects,stateUI,(ShowConnect)connectHash.get(String.valueOf(triggerDeputyID))));
            pendingEffects.addElement(new battle.action2.TextEffect(pendingEffects,reader,"消魔箭",runnables,playingActionList,(BattleRoleConnect)connectHash.get(String.valueOf(mainUnitID))));
            pendingEffects.addElement(new battle.action2.TextEffect(pendingEffects,reader,"消魔箭",runnables,playingActionList,(BattleRoleConnect)connectHash.get(String.valueOf(triggerDeputyID))));
           
            // Differs from the first constructor only in its two trailing arguments. unit is
            // passed whole, and nothing here inspects its first entry the way ChainedComboA does.
            pendingEffects.addElement(new battle.action2.BattleRoleAction(pendingEffects,connectHash,dayAct,attackAct,playingActionList,stateUI,reader,hud,mainUnitID, triggerDeputyID,
           		 mainTargetID,mainAttackNum,triggerAttackNum,isAttackOrDamage,truck,allTarget,traceHigh,allTargetType,startUnitID,unit));
	}
		
	/**
	 * Returns the fixed kind code 34.
	 */
	@Override
	public int getKind() {
		return 34;
	}
}
