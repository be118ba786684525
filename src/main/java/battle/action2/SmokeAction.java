/*
 * Moves a role to a target point over a set duration. The constructor fixes offsets by facing,
 * loads three smoke frames from the archive and registers act 11 with the role so that start() can
 * switch to it.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import app.util.TextUtil;

import java.util.Vector;

public class SmokeAction extends BaseEffect
{
   public BattleRoleConnect role;
   public int targetX;
   public int targetY;
   public int offsetX;
   public int offsetY;
   /**
    * Passed to addRoleMoveDirect as the length of the move.
    */
   public int duration;

   public SmokeAction(Vector owner, Vector actionList, Vector effectList, BattleRoleConnect role,ArchiveReader archive, int duration, int targetX, int targetY)
   {
      super(owner);
	   this.offsetY = 0;
      this.offsetX = 0;
      this.role = role;
      this.duration = duration;
      this.targetX = targetX;
      this.targetY = targetY;
      // Facing 0 keeps offsets at 0 and facing 1 uses (16, 38); any other facing keeps the zeros
      // set above.
      if(role.getSiteDirect()==0)
      {
    	  this.offsetX = 0;
          this.offsetY = 0;
      }else if(role.getSiteDirect()==1){
    	  this.offsetX = 16;
          this.offsetY = 38;
      }
      GameImage[] images=new GameImage[3];
      for (int i = 0; i < 3; i++)
      {
	 // Frames 0 to 2 are loaded by the base name "smoke" with ".png".
	 images[i] = TextUtil.loadImageFormatted("smoke", i, ".png", archive);
      }
      role.addAct(11);
   }

   @Override
   public void start()
   {
      // The role plays act 11 while the timed effect moves it to targetX and targetY over duration.
      this.role.setAct(11);
      this.addRoleMoveDirect(this.children, this.role, this.targetX, this.targetY, this.duration);
   }
}
