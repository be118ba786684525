/*
 * Builds the queued sequence for a combo whose activation centres on the main unit. The IDs of the
 * main unit, the deputy and each target go into ids. Then pendingEffects receives an activation on
 * the main unit, the same caption over the main unit and the deputy, and a DualRunAction2 with
 * per-target attack counts and allUnit.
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

public class ChainedComboC extends ActionQueue {
	/*净化组合*/
	public ChainedComboC(Vector unitList, Hashtable connectHash,Vector dayAct,Vector attackAct, Vector playingActionList, ShowState stateUI, ArchiveReader reader, BattleHud hud, int mainUnitID, int triggerDeputyID,
         int[] mainTargetID, byte[] mainAttackNum,int[] allUnit,byte mainAttackID) {
            super(unitList);
     		TextUtil.addIntegerElement(mainUnitID,ids);
    		TextUtil.addIntegerElement(triggerDeputyID,ids);
            for(int j = 0;j < mainTargetID.length;j++){
        		ids.addElement(new Integer(mainTargetID[j]));
        	}
            
            // Here the main unit's entry, not the deputy's, is cast to both ShowConnect and
            // BattleRoleConnect, so it must be both types.
            pendingEffects.addElement(new battle.action2.ActivateAction(pendingEffects,stateUI,(ShowConnect)connectHash.get(String.valueOf(mainUnitID))));
            pendingEffects.addElement(new battle.action2.TextEffect(pendingEffects,reader,"水之净化",runnables,playingActionList,(BattleRoleConnect)connectHash.get(String.valueOf(mainUnitID))));
            pendingEffects.addElement(new battle.action2.TextEffect(pendingEffects,reader,"水之净化",runnables,playingActionList,(BattleRoleConnect)connectHash.get(String.valueOf(triggerDeputyID))));
            pendingEffects.addElement(new battle.action2.DualRunAction2(pendingEffects,connectHash,dayAct,attackAct,playingActionList,stateUI,reader,hud,mainUnitID, triggerDeputyID,
        		 mainTargetID, mainAttackNum,allUnit,mainAttackID));
     }

	@Override
	public int getKind() {
		return 32;
	}
}
