/*
 * Plays a trail on a role. start() places a MagicEffect at the role's feet, registers it in
 * trailList and children with a remove watch, and queues act changes by facing. The constructor
 * registers the acts that start() uses for that facing: 11 and 36 for facing 0, or 16 and 37 for
 * facing 1.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;
import app.effect.MagicEffect;
import app.ui2.ArchiveReader;

import java.util.Vector;

public class TrailAction extends BaseEffect
{
   public BattleRoleConnect role;
   public Vector trailList;
   public MagicEffect trailEffect;
   
   public TrailAction(Vector owner, Vector trailList, BattleRoleConnect role, ArchiveReader archive)
   {
      super(owner);
      this.trailList = trailList;
      this.role = role;
      this.trailEffect = new MagicEffect(archive);
      if(role.getSiteDirect()==0)
      {     role.addAct(11);
            role.addAct(36);
      }
      else if(role.getSiteDirect()==1)
      {  role.addAct(16);
         role.addAct(37);
      }
   }
   
   @Override
   public void start()
   {
      // Example: y 50 and height 60 give posY 109 and sortY 100.
      this.trailEffect.posX = this.role.getX() + (this.role.getWidth() >> 1);
      this.trailEffect.posY = this.role.getY() + this.role.getHeight() - 1;
      this.trailEffect.sortY = this.role.getY() + this.role.getHeight() - 10;

      this.trailList.addElement(this.trailEffect);
      this.children.addElement(this.trailEffect);
      this.addRemoveWatchSimple(this.children, this.trailList, this.trailEffect);
      if(this.role.getSiteDirect()==0)
      {
         // Act 11 plays now, and the queued effects set act 36 with 25 and the stand act with 30.
         // Facing 1 follows the same plan with 16 and 37, and any other facing queues nothing.
         this.role.setAct(11);
         this.addRoleStateEffect(this.children, this.role, 25, 36);
         this.addRoleStateEffect(this.children, this.role, 30, this.role.getStand());
      }
      else if(this.role.getSiteDirect()==1)
      {
       	 this.role.setAct(16);
       	 this.addRoleStateEffect(this.children, this.role, 25, 37);
       	 this.addRoleStateEffect(this.children, this.role, 30, this.role.getStand());
      }
   }
}
