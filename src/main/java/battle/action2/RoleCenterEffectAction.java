/*
 * Draws a "bin" frame sprite centered on a role and has a remove watch take it out of the effects
 * list.
 */
package battle.action2;

import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import app.effect.FrameSprite;
import app.ui2.ArchiveReader;

import java.util.Vector;

public class RoleCenterEffectAction extends BaseEffect{

	public Vector effects;
	public BattleRoleConnect role;
	public EffectConnect effect;
	
	public RoleCenterEffectAction(Vector owner, Vector effects,
			BattleRoleConnect role, ArchiveReader archive, byte type) {
		super(owner);
		
		this.effects = effects;
		this.role = role;
		
		// type must be 1 or 2. Any other value leaves effect null, and the setAnchor call below
		// then fails.
		if(type == 1)
			effect = new FrameSprite(archive, "bin", 6, 2, 0, 0, 0);
		else if(type == 2)
			effect = new FrameSprite(archive, "bin", 6, 2, 100, 100, 100);
		
		effect.setAnchor(3);
	}
	
	@Override
	public void start() {
		// The center is x plus half the width; for example, x 40 and width 30 give 55, and the
		// height is halved the same way.
		this.addEffectDirect(children, effects, effect, role.getX()+(role.getWidth() >> 1),
				role.getY()+(role.getHeight() >> 1));
		this.addRemoveWatchSimple(children, effects, effect);
	}
}
