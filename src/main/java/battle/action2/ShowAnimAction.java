/*
 * Plays a DebuffEffect at a role, alongside either a role-effect watch or a skill-damage watch.
 * The animation is kept in both children and list, and a remove watch takes it out of list.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;
import app.effect.DebuffEffect;
import app.effect.StateIceEffect;
import app.util.TextUtil;
import app.ui2.ArchiveReader;
import app3.BattleHud;
import app3.MathUtils;

import java.util.Vector;

public class ShowAnimAction extends BaseEffect{
	
	public Vector list;
	public BattleRoleConnect role;
	
	public BattleHud view;
	
	public boolean isLeft;
	public boolean isRight;
	
	public DebuffEffect anim;
	public StateIceEffect effect;
	
	public ShowAnimAction(Vector owner, Vector spareList, Vector list,
			BattleRoleConnect role, ArchiveReader archive, BattleHud view,
			boolean isLeft, boolean isRight) {
		
		super(owner);
		
		// spareList is not kept; the animation is recorded in list.
		this.list = list;
		this.role = role;
		this.view = view;
		this.isLeft = isLeft;
		this.isRight = isRight;
		
		// The animation's x is the role's horizontal center; its y comes from
		// TextUtil.heightOffset with offset 5.
		anim = new DebuffEffect(archive, role.getX()+(role.getWidth()>>1), 
				TextUtil.heightOffset(role, role.getY(), 5));
		effect = new StateIceEffect();
	}

	@Override
	public void start() {
		// isLeft is checked first, so when both flags are true only the role-effect watch is
		// added; when both are false neither watch is.
		if(isLeft) {
			this.addRoleEffectWatch(children, anim, role, effect, 3, 8, -22);
		} else if(isRight) {
			// The damage watch is placed at the role's center, with a random choice between 0 and
			// 1 passed in.
			this.addSkillDamageWatchEffect(children, anim, view, role.getX()+(role.getWidth()>>1),
					role.getY()+(role.getHeight()>>1), MathUtils.randomInRange(0, 1), 6);
		}
		
		children.addElement(anim);
		list.addElement(anim);
		
		this.addRemoveWatchSimple(children, list, anim);
	}
}
