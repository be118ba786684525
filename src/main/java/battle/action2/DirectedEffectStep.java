/*
 * Builds a smoke emitter on a battle role and aims it from the role's offset position toward the
 * point given by frameA and frameB. On start it registers the emitter in two lists and queues a
 * delayed role effect and a directed move for the role. The facing chosen in the constructor fixes
 * the offset and act id used in both phases.
 */
package battle.action2;

import app.effect.SmokeEmitter;
import app.ui2.ArchiveReader;
import battle.superaction.BattleRoleConnect;
import math.trig.Trig;

import java.util.Vector;

public class DirectedEffectStep extends BaseEffect{
	
	public Vector list;
	public Vector otherList;
	public BattleRoleConnect role;
	public int typeId;
	public int frameA;
	public int frameB;
	public SmokeEmitter effect;
	public int offsetX;
	public int offsetY;
	public int actId;

	public DirectedEffectStep(Vector sequence, Vector list,
			Vector otherList, BattleRoleConnect role, ArchiveReader context,
			int typeId, int frameA, int frameB) {
		super(sequence);
		this.list = list;
		this.otherList = otherList;
		this.role = role;
		this.typeId = typeId;
		this.frameA = frameA;
		this.frameB = frameB;
		// Facing 0 or 1 picks the offset and act; any other facing leaves all three values at 0.
		if(role.getSiteDirect()	== 0){
			offsetX = 16;
			offsetY = 38;
			actId = 18;
		}else if(role.getSiteDirect()	==	1){
			offsetX = -10;
			offsetY = 30;
			actId = 13;
		}
		effect = new SmokeEmitter(context, role, offsetX, offsetY);
		role.addAct(actId);
	}

	@Override
	public void start() {
		SmokeEmitter effect = this.effect;
		setMotion(effect, role.getX() + offsetX, role.getY() + offsetY, Trig
				.angleBetween(frameA, frameB, role.getX() + offsetX, role
						.getY()
						+ offsetY), 2);
		this.otherList.addElement(effect);
		this.list.addElement(effect);
		addDelayedRoleEffect(this.otherList, this.list, effect,
				role, frameA, frameB);
		role.setAct(actId);
		addRoleMoveDirect(children, role, frameA, frameB, typeId);
		
	}

}
