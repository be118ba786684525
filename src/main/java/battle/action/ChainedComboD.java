/*
 * Builds the queued sequence for a combo built without a playing-action list. The IDs of the main
 * unit, the deputy and the targets go into ids. Then pendingEffects receives an activation on the
 * main unit, two captions and a RunPairAction2.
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

public class ChainedComboD extends ActionQueue {
    public ChainedComboD(Vector unitList, Hashtable connectHash,Vector dayAct,Vector attackAct, ShowState stateUI, ArchiveReader reader, BattleHud hud, int mainUnitID, int triggerDeputyID,
            int[] mainTargetID) {
            super(unitList);
     		TextUtil.addIntegerElement(mainUnitID,ids);
     		TextUtil.addIntegerElement(triggerDeputyID,ids);
            for(int j = 0;j < mainTargetID.length;j++){
        		ids.addElement(new Integer(mainTargetID[j]));
        	}
            
            pendingEffects.addElement(new battle.action2.ActivateAction(pendingEffects,stateUI,(ShowConnect)connectHash.get(String.valueOf(mainUnitID))));
            // With no playingActionList parameter, both caption effects get attackAct in that
            // slot, so they share the same Vector that RunPairAction2 receives as attackAct.
            pendingEffects.addElement(new battle.action2.TextEffect(pendingEffects,reader,"土之盾",runnables,attackAct,(BattleRoleConnect)connectHash.get(String.valueOf(mainUnitID))));
            pendingEffects.addElement(new battle.action2.TextEffect(pendingEffects,reader,"土之盾",runnables,attackAct,(BattleRoleConnect)connectHash.get(String.valueOf(triggerDeputyID))));
            pendingEffects.addElement(new battle.action2.RunPairAction2(pendingEffects,connectHash,dayAct,attackAct,stateUI,reader,hud,mainUnitID, triggerDeputyID,mainTargetID));
     }

	/**
	 * Returns the fixed kind code 33.
	 */
	@Override
	public int getKind() {
		return 33;
	}

}
