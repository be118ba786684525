/*
 * Shows a framed sprite beside a role for the duration of its animation. It is placed and put on
 * the right draw list for facing 0, or on the left list for facing 1, with a watch that removes it
 * when done. Any other facing queues nothing.
 */
package battle.action2;

import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import app.effect.FrameSprite;
import app.ui2.ArchiveReader;

import java.util.Vector;

public class SiteEffectAction extends BaseEffect {
	public BattleRoleConnect role;
	public EffectConnect sideEffect;
	public Vector leftList;
	public Vector rightList;
	
	public SiteEffectAction(Vector effectQueue1, Vector leftList, Vector rightList, BattleRoleConnect role,ArchiveReader archive) {
		super(effectQueue1);
		this.leftList = leftList;
		this.rightList = rightList;
		this.role = role;
		// Built once with the arguments 6 and 2. Anchor 3 sets how the sprite is positioned
		// relative to the X and Y set in start.
		sideEffect = new FrameSprite(archive,"lixing",6,2);
		sideEffect.setAnchor(3);
	}

	@Override
	public void start() {
		// Facing 0 places the sprite at role X+16, Y+34 on rightList. Facing 1 places it at X-1,
		// Y+7 on leftList.
		if(role.getSiteDirect()==0){
			sideEffect.setX(role.getX()+16);
			sideEffect.setY(role.getY()+34);
			children.addElement(sideEffect);
			rightList.addElement(sideEffect);
			addRemoveWatchSimple(children,rightList,sideEffect);
		}else if(role.getSiteDirect()==1){
			sideEffect.setX(role.getX()-1);
			sideEffect.setY(role.getY()+7);
			sideEffect.setY(sideEffect.getY());
			children.addElement(sideEffect);
			leftList.addElement(sideEffect);
			addRemoveWatchSimple(children,leftList,sideEffect);
		}
		
		
	}

}
