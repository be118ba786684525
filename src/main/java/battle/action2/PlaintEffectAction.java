/*
 * Shows a "plaint" frame sprite above a role, placed by which way the role faces, and has it
 * removed from the effects list through a remove watch.
 */
package battle.action2;

import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import app.effect.FrameSprite;
import app.ui2.ArchiveReader;

import java.util.Vector;

public class PlaintEffectAction extends BaseEffect{

	public Vector effects;
	public EffectConnect effect;
	public BattleRoleConnect role;
	
	public PlaintEffectAction(Vector owner, Vector effects,
			BattleRoleConnect role, ArchiveReader archive) {
		super(owner);
		
		this.effects = effects;
		this.role = role;
		
		// This offset table is passed unchanged to the FrameSprite together with the counts 2 and
		// 3.
		byte[][] ins = {{0, 0}, {-7, -10}};
		effect = new FrameSprite(archive, "plaint", 2, 3, ins);
	}
	
	@Override
	public void start() {
		// Site direct 0 draws at the role's x and 24 above its y. Direct 1 turns the sprite and
		// shifts it 10 to the right. Any other value adds no effect at all.
		if(role.getSiteDirect() == 0) {
			this.addEffectDirect(children, effects, effect, role.getX(), role.getY()-24);
			this.addRemoveWatchSimple(children, effects, effect);
		} else if(role.getSiteDirect() == 1) {
			effect.setTurn((byte)1);
			this.addEffectDirect(children, effects, effect, role.getX()+10, role.getY()-24);
			this.addRemoveWatchSimple(children, effects, effect);
		}
	}
}
