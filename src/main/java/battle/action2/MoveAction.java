/*
 * Pushes a battle role back from its site and returns it there, with a smoke trail drawn on both
 * lists. For certain body codes that are not flagged done, it plays a knockback effect instead.
 * The constructor preloads two actions by facing and may override the push distance. Then start
 * sets the action and queues the movement steps into children.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;
import app.battle.action.spawn.RoleKnockback;
import app.effect.SmokeEmitter;
import math.trig.Trig;
import app.ui2.ArchiveReader;

import java.util.Vector;

public class MoveAction extends BaseEffect {
	public BattleRoleConnect role;
	public SmokeEmitter trail;
	public Vector leftList;
	public Vector rightList;
	public int offsetX;
	public int offsetY;
	public int rangeY;
	public boolean done = false;

	public MoveAction(Vector effectQueue1,Vector leftList,Vector rightList,BattleRoleConnect role, ArchiveReader archive, int offsetX) {
		super(effectQueue1);
		this.leftList = leftList;
		this.rightList = rightList;
		this.role = role;
		this.offsetX = offsetX;
		// Facings 0 and 1 choose the trail offset, the trail height and the two actions to
		// preload. Any other facing leaves offsetY and rangeY at 0 and adds no action.
		if(role.getSiteDirect()==0){
			offsetY = 16;
			rangeY = 38;
			role.addAct(9);
			role.addAct(18);
		}else if(role.getSiteDirect()==1){
			offsetY = 0;
			rangeY = 30;
			role.addAct(14);
			role.addAct(13);
		}
		trail = new SmokeEmitter(archive, role, offsetY, rangeY);
		// Only the low byte of the body code is tested, so body 0x123 counts as 0x23. Both ranges,
		// 0x1B–0x22 and 0x23–0x3A, force the distance to 20, whatever offsetX was passed in.
		if((role.getBody()&0xff)>=0x23&&(role.getBody()&0xff)<=0x3A){
			this.offsetX = 20;
		}
		if((role.getBody()&0xff)>=0x1B&&(role.getBody()&0xff)<=0x22){
			this.offsetX = 20;
		}
	}
	
	/**
	 * Sets done after the shared setup. When done is true, start takes the trail-and-move branch
	 * even for bodies 0x23–0x3A.
	 */
	public MoveAction(Vector effectQueue1,Vector leftList,Vector rightList,BattleRoleConnect role, ArchiveReader archive, int offsetX, boolean done) {
		this(effectQueue1,leftList,rightList,role,archive,offsetX);
		this.done = done;
	}

	@Override
	public void start() {
		// Bodies 0x23–0x3A that are not done get only a knockback effect: angle 40 for facing 0,
		// angle 220 for facing 1. No trail or move is queued for them.
		if((role.getBody()&0xff)>=0x23&&(role.getBody()&0xff)<=0x3A&&!done){
			if(role.getSiteDirect()==0){
				role.setAct(18);
			}else if(role.getSiteDirect()==1){
				role.setAct(13);
			}
			
			if(role.getSiteDirect()==0){
				children.addElement(new RoleKnockback(children,role,40,offsetX));
			}else if(role.getSiteDirect()==1){
				children.addElement(new RoleKnockback(children,role,220,offsetX));
			}
		}else {
			// delay is the wait after the return move. It stays 0 for facings other than 0 and 1.
			int delay = 0;
			if(role.getSiteDirect()==0){
				role.setAct(18);
				delay = 9;
			}else if(role.getSiteDirect()==1){
				role.setAct(13);
				delay = 14;
			}
			// The trail starts at the role plus the facing offsets and travels along the angle
			// from the site to that point. It is then added to both draw lists.
			setMotion(trail,role.getX()+offsetY,role.getY()+rangeY,Trig.angleBetween(role.getXSite(), role.getYSite(), role.getX()+offsetY,role.getY()+rangeY),2);
			rightList.addElement(trail);
			leftList.addElement(trail);
			addDelayedRoleEffect(rightList,leftList,trail,role,role.getXSite(),role.getYSite());
			
			// Moves the role offsetX further along the line from its site, so with offsetX 20 it
			// ends 20 units farther away. addRoleMoveDirect then brings it back to the site.
			int angle = Trig.angleBetween(role.getXSite(), role.getYSite(), role.getX(), role.getY());
			role.setX(role.getX()-Trig.cosScaled(angle, offsetX));
			role.setY(role.getY()-Trig.sinScaled(angle, offsetX));
			addRoleMoveDirect(children,role,role.getXSite(),role.getYSite(),offsetX);
			addDelayedEffect(children,role,role.getXSite(),role.getYSite(),delay);
		}
	}

}
