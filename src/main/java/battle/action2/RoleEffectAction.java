/*
 * Shows a heal effect over the centre of a role and queues it for both update and drawing. It
 * registers removal from the draw queue once the effect finishes. When the flag is set, it also
 * ends a role state after the effect reaches a given frame.
 */
package battle.action2;

import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import app.battle.action.spawn.EffectFrameWait;
import app.battle.action.track.RoleEffectStateEnd;
import app.effect.HealEffect;
import app.ui2.ArchiveReader;

import java.util.Vector;

public class RoleEffectAction extends BaseEffect {
	public BattleRoleConnect role;
	public EffectConnect effect;
	public Vector effectQueue2;
	public boolean saved;
	
	public RoleEffectAction(Vector effectQueue1, Vector effectQueue2, BattleRoleConnect role, ArchiveReader archive, boolean poison) {
		super(effectQueue1);
		this.effectQueue2 = effectQueue2;
		this.role = role;
		this.saved = poison;
		effect= new HealEffect(archive,role.getX()+(role.getWidth()>>1), role.getY()-3,100,100,100);
		// The sort Y is one below the role's bottom edge, so the effect sorts as lying in front of
		// the role.
		effect.setSortY(role.getY()+role.getHeight()+1);
	}

	@Override
	public void start() {
		children.addElement(effect);
		effectQueue2.addElement(effect);
		// Only when true is passed does the state end (RoleEffectStateEnd with 0) wait on the
		// effect with frame argument 2.
		if(saved){
			children.addElement(new EffectFrameWait(children,new RoleEffectStateEnd(role,0),effect,(byte)2));
		}
		addRemoveWatchSimple(children,effectQueue2,effect);
	}

}
