package battle.action2;

import battle.superaction.BattleRoleConnect;
import app.effect.CatchEffect;
import app.ui2.ArchiveReader;

import java.util.Vector;

public class ResetEffectAction extends BaseEffect{
	
	public Vector list;
	public CatchEffect effect;
	
	public ResetEffectAction(Vector owner, Vector auxList, Vector pending,
			BattleRoleConnect role, ArchiveReader archive) {
		super(owner);
		
		// list is the same pending vector given to CatchEffect; auxList goes only to the effect.
		this.list = pending;
		
		effect = new CatchEffect(archive, auxList, pending, role, 100, 100, 100);
	}
	
	@Override
	public void start() {
		
		// The reset comes before the effect joins list and children.
		effect.reset();
		list.addElement(effect);
		
		children.addElement(effect);
		this.addRemoveWatchSimple(children, list, effect);
	}
}
