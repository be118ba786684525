/*
 * Builds a queued combo sequence for one main unit, one trigger deputy and a single main target.
 * Each constructor records the three IDs in ids. It then appends to pendingEffects, in order, an
 * activation effect on the deputy, a caption effect over the deputy, the same caption over the
 * main unit, and a DualRunAction carrying the attack data. The second constructor also picks which
 * DualRunAction constructor to call from startUnitID and the first entry of unit.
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

import battle.action2.DualRunAction;

public class ChainedComboA extends ActionQueue {
    public ChainedComboA(Vector unitList, Hashtable connectHash,Vector dayAct,Vector attackAct, Vector playingActionList, ShowState stateUI, ArchiveReader reader, BattleHud hud, int mainUnitID, int triggerDeputyID,
            int mainTargetID, byte mainAttackNum,byte triggerAttackNum,int roundRun,boolean isMainAttack,
            byte mainAttackID,byte triggerAttackID,int	sex,byte richType,boolean isNearMainAttack,short mainExp) {
            super(unitList);
            // IDs are recorded in the order main unit, deputy, target.
            TextUtil.addIntegerElement(mainUnitID,ids);
            TextUtil.addIntegerElement(triggerDeputyID,ids);
            TextUtil.addIntegerElement(mainTargetID,ids);
            // Connections are looked up by the decimal string of the unit ID, and an ID absent
            // from connectHash yields null, which the casts pass through. The deputy's entry is
            // cast here to ShowConnect and below to BattleRoleConnect, so it must be an instance
            // of both or a ClassCastException ends construction.
            pendingEffects.addElement(new battle.action2.ActivateAction(pendingEffects,stateUI,(ShowConnect)connectHash.get(String.valueOf(triggerDeputyID))));
            pendingEffects.addElement(new battle.action2.TextEffect(pendingEffects,reader,"炎之斩",runnables,playingActionList,(BattleRoleConnect)connectHash.get(String.valueOf(triggerDeputyID))));
            pendingEffects.addElement(new battle.action2.TextEffect(pendingEffects,reader,"炎之斩",runnables,playingActionList,(BattleRoleConnect)connectHash.get(String.valueOf(mainUnitID))));
            // Every effect gets pendingEffects itself as its first argument, so each queued effect
            // holds a reference to the same Vector it sits in.
            pendingEffects.addElement(new battle.action2.DualRunAction(pendingEffects, connectHash, dayAct, attackAct ,playingActionList, stateUI, reader, hud,mainUnitID, triggerDeputyID,
            			 mainTargetID,mainAttackNum,triggerAttackNum,roundRun,isMainAttack,
            			 mainAttackID,triggerAttackID,sex,richType,isNearMainAttack,mainExp));
     }
    
	public ChainedComboA(Vector unitList, Hashtable connectHash,Vector dayAct,Vector attackAct, Vector playingActionList, ShowState stateUI, ArchiveReader reader, BattleHud hud, int mainUnitID, int triggerDeputyID,
            int mainTargetID, byte mainAttackNum,byte triggerAttackNum,int roundRun,boolean isMainAttack,
            byte mainAttackID,byte triggerAttackID,int	sex,byte richType,boolean isNearMainAttack,short mainExp,int startUnitID,int[] unit) {
            super(unitList);
            TextUtil.addIntegerElement(mainUnitID,ids);
            TextUtil.addIntegerElement(triggerDeputyID,ids);
            TextUtil.addIntegerElement(mainTargetID,ids);
            pendingEffects.addElement(new battle.action2.ActivateAction(pendingEffects,stateUI,(ShowConnect)connectHash.get(String.valueOf(triggerDeputyID))));
            pendingEffects.addElement(new battle.action2.TextEffect(pendingEffects,reader,"炎之斩",runnables,playingActionList,(BattleRoleConnect)connectHash.get(String.valueOf(triggerDeputyID))));
            pendingEffects.addElement(new battle.action2.TextEffect(pendingEffects,reader,"炎之斩",runnables,playingActionList,(BattleRoleConnect)connectHash.get(String.valueOf(mainUnitID))));
            // 按起始单位与首个目标选择构造方式
            if(startUnitID==0&&(unit.length<=0||unit[0]==0)){
                pendingEffects.addElement(new DualRunAction(pendingEffects, connectHash, dayAct, attackAct ,playingActionList, stateUI, reader, hud,mainUnitID, triggerDeputyID,
           			 mainTargetID,mainAttackNum,triggerAttackNum,roundRun,isMainAttack,
           			 mainAttackID,triggerAttackID,sex,richType,isNearMainAttack,mainExp));

            }else{
                // Reached when startUnitID or unit[0] is nonzero. Only unit[0] is forwarded and
                // later entries are ignored; for example, startUnitID 0 with unit {7, 9} passes 0
                // and 7.
                if(unit.length>0&&unit[0]!=0){
                    pendingEffects.addElement(new DualRunAction(pendingEffects, connectHash, dayAct, attackAct ,playingActionList, stateUI, reader, hud,mainUnitID, triggerDeputyID,
               			 mainTargetID,mainAttackNum,triggerAttackNum,roundRun,isMainAttack,
               			 mainAttackID,triggerAttackID,sex,richType,isNearMainAttack,mainExp,startUnitID,unit[0]));

                }else{
                    // Reached only with a nonzero startUnitID and unit empty or starting with 0;
                    // for example, startUnitID 5 with unit {} passes 5 and 0.
                    pendingEffects.addElement(new DualRunAction(pendingEffects, connectHash, dayAct, attackAct ,playingActionList, stateUI, reader, hud,mainUnitID, triggerDeputyID,
               			 mainTargetID,mainAttackNum,triggerAttackNum,roundRun,isMainAttack,
               			 mainAttackID,triggerAttackID,sex,richType,isNearMainAttack,mainExp,startUnitID,0));

                }
            }
     }
	
	/**
	 * Returns a fixed kind code, 30 here, while the sibling combos return 31 to 34.
	 */
	@Override
	public int getKind() {
		return 30;
	}
}
