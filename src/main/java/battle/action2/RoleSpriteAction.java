/*
 * Shows a bone effect at the role's horizontal centre, 10 below its top Y. The effect goes into
 * the child queue and the shared effect list, with a watch that removes it from that list. When
 * the flag is set, a poison shade is also attached to the role through a role effect watch.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;
import app3.BattleHud;
import app.effect.BoneEffect;
import app.effect.PoisonEffect;
import app.ui2.ArchiveReader;

import java.util.Vector;

public class RoleSpriteAction extends BaseEffect {
	public BattleRoleConnect role;
	public BoneEffect sprite;
	public PoisonEffect shade;
	public Vector effects;
	public boolean saved;
	
	public RoleSpriteAction(Vector effectQueue1, Vector effectQueue2, BattleRoleConnect role, ArchiveReader archive,BattleHud status, boolean poison) {
		super(effectQueue1);
		this.effects = effectQueue2;
		this.role = role;
		this.saved = poison;
		sprite = new BoneEffect(archive,role.getX()+(role.getWidth()>>1), role.getY()+10);
		shade = new PoisonEffect();
	}

	@Override
	public void start() {
		// The shade is built in every case but used only here, with arguments 3, 8 and -22.
		if(saved){
			addRoleEffectWatch(children,sprite,role,shade,3,8,-22);
		}
		children.addElement(sprite);
		effects.addElement(sprite);
		addRemoveWatchSimple(children,effects,sprite);
	}

}
