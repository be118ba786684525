/*
 * Plays two linked moves. The acting role moves at once, while the target's move waits behind a
 * timed pause. The pause length depends on the act code and the actor's weapon. The pause and the
 * target move live in their own steps queue, which start hands to children through addEffect after
 * queuing the actor's move.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;
import app.battle.action.spawn.TimedEnd;
import app.ui2.ArchiveReader;

import java.util.Vector;

public class MultiStepAction extends BaseEffect {
	//索引0，创建一段延迟
	
	public ArchiveReader context;
	public BattleRoleConnect role;
	public Vector steps;
	public Vector leftList;
	public Vector rightList;
	
	public MultiStepAction(Vector effectQueue1, Vector leftList, Vector rightList, BattleRoleConnect role, BattleRoleConnect roleTarget, ArchiveReader archive, byte roleAct) {
		super(effectQueue1);
		this.role = role;
		this.context = archive;
		this.leftList = leftList;
		this.rightList = rightList;
		int delay = 0;
		// Act codes 31, 17, 7 and 9 take the delay from the weapon: 10 for weapons 0 and 1, 8 for
		// weapons 2, 3, 7, 8 and 9, and 0 otherwise. Code 33 gives 8, code 34 gives 24 and code 8
		// gives 33. Any other code keeps 0.
		switch (roleAct) {
			case 31:
			case 17:
			case 7:
			case 9:{
				byte weapon = role.getWeapon();
				
				if(weapon == 0||weapon == 1){
					delay = 10;
				}else if(weapon == 2||weapon == 3||weapon == 7||weapon == 8||weapon == 9){
					delay = 8;
				}else{
					delay = 0;
				}
				break;
			}
			case 33:{
				delay = 8;
				break;
			}
			case 34:{
				delay = 24;
				break;
			}
			case 8:{
				delay = 33;
				break;
			}
		}
		steps = new Vector();
		// The timed wait goes in first, so the target move added after it is held for delay.
		steps.addElement(new TimedEnd(steps, null, delay));
		MoveAction RA =new MoveAction(steps, leftList, rightList, roleTarget, context, 12);
		// Setting done sends the target's move down the trail-and-move path instead of the
		// knockback path.
		RA.done = true;
		steps.addElement(RA);
	}

	@Override
	public void start() {
		children.addElement(new MoveAction(children, leftList, rightList, role, context, 12, true));
		addEffect(children,steps);
	}

}
