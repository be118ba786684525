/*
 * Runs a role's cable move. The constructor builds a BaoguangEffect and a SmokeEmitter bound to
 * the role and registers the role's run act. start() sets an act by facing, puts the cable effect
 * in children and pathList, places the end effect and adds it to endList and pathList, then queues
 * one TimedEnd in children. Both effects are created once, so every start() call reuses the same
 * two instances.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;
import app.battle.action.spawn.RoleMoveToPoint;
import app.battle.action.spawn.TimedEnd;
import app.battle.action.track.AddElementEnd;
import app.battle.action.track.CableEndGroup;
import app.battle.action.track.RoleStateEnd;
import app.effect.BaoguangEffect;
import app.effect.SmokeEmitter;
import app.ui2.ArchiveReader;
import math.trig.Trig;

import java.util.Vector;

public class CableAction extends BaseEffect
{
   public BattleRoleConnect role;
   /**
    * Origin of the cable: the end effect's angle is measured from this point, and the same point
    * is the destination given to RoleMoveToPoint.
    */
   public int fromX;
   public int fromY;
   public int cableLength;
   public int offsetX;
   /**
    * Added to the role's position to place the end effect, and also handed to the SmokeEmitter.
    */
   public int offsetY;
   public Vector pathList;
   public Vector endList;
   public BaoguangEffect cableEffect;
   public SmokeEmitter endEffect;
   
   public CableAction(Vector owner, Vector pathList, Vector endList, BattleRoleConnect role, ArchiveReader archive, int cableLength, int fromX, int fromY, int offsetX, int offsetY)
   {
      super(owner);
      this.pathList = pathList;
      this.endList = endList;
      this.role = role;
      this.cableLength = cableLength;
      this.fromX = fromX;
      this.fromY = fromY;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.cableEffect = new BaoguangEffect(archive, role);
      this.endEffect = new SmokeEmitter(archive, role, offsetX, offsetY);
      // RoleStateEnd later switches the role to this same run act when the timer fires.
      role.addAct(role.getRun());
   }
   
   @Override
   public void start()
   {
      // Facing 0 uses act 9 and facing 1 act 14; any other facing keeps the current act.
      if(this.role.getSiteDirect()==0)
    	  this.role.setAct(9);
      else if(this.role.getSiteDirect()==1)
          this.role.setAct(14);
      this.children.addElement(this.cableEffect);
      this.pathList.addElement(this.cableEffect);
      this.addRemoveWatchSimple(this.children, this.pathList, this.cableEffect);
      // Example: a role at (100, 50) with offsets (4, -6) puts the end effect at (104, 44), and
      // the angle runs from (fromX, fromY) to that point.
      this.setMotion(this.endEffect, this.role.getX() + this.offsetX, this.role.getY() + this.offsetY, Trig.angleBetween(this.fromX, this.fromY, this.role.getX() + this.offsetX, this.role.getY() + this.offsetY), 2);
      this.endList.addElement(this.endEffect);
      this.pathList.addElement(this.endEffect);
      this.addDelayedRoleEffect(this.endList, this.pathList, this.endEffect, this.role, this.fromX, this.fromY);
      // after 14 ticks: switch to the run act and start moving the role to the target point
      CableEnd[] arrCableEnd=new CableEnd[2];
      arrCableEnd[0] = new RoleStateEnd(this.role, this.role.getRun());
      arrCableEnd[1] = new AddElementEnd(this.children, new RoleMoveToPoint(this.children, null, this.role, this.fromX, this.fromY, this.cableLength), false);
      // Grouping both ends lets the single TimedEnd trigger the act switch and the move together.
      CableEnd cableEnd = new CableEndGroup(arrCableEnd);
      this.children.addElement(new TimedEnd(this.children, cableEnd, 14));
   }
}
