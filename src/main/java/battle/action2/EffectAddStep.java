/*
 * On start, adds one prebuilt effect to two caller-supplied lists; the constructor only stores
 * them.
 */
package battle.action2;

import app.effect.BaoguangEffect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class EffectAddStep extends BaseEffect{
	
	public Vector list1;
	public Vector list2;
	public BaoguangEffect eff;

	public EffectAddStep(Vector sequence, Vector list1, Vector list2,BattleRoleConnect role, BaoguangEffect eff) {
		super(sequence);
		this.list1 = list1;
		this.list2 = list2;
		this.eff = eff;
	}

	@Override
	public void start() {
		// Both lists receive the same instance.
		list1.addElement(eff);
		list2.addElement(eff);
		
	}

}
