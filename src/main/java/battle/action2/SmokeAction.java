package battle.action2;

import battle.superaction.BattleRoleConnect;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import app.util.TextUtil;

import java.util.Vector;

public class SmokeAction extends BaseEffect
{
   public BattleRoleConnect role;
   public int speedX;
   public int speedY;
   public int offsetX;
   public int offsetY;
   public int duration;

   public SmokeAction(Vector vector, Vector vector2, Vector vector3, BattleRoleConnect roleConnect,ArchiveReader kk, int i, int i2, int i3)
   {
      super(vector);
	   this.offsetY = 0;
      this.offsetX = 0;
      this.role = roleConnect;
      this.duration = i;
      this.speedX = i2;
      this.speedY = i3;
      if(roleConnect.getSiteDirect()==0)
      {
    	  this.offsetX = 0;
          this.offsetY = 0;
      }else if(roleConnect.getSiteDirect()==1){
    	  this.offsetX = 16;
          this.offsetY = 38;
      }
      Vector e=new Vector();
      GameImage[] im=new GameImage[3];
      for (int i9 = 0; i9 < 3; i9++)
      {
	 im[i9] = TextUtil.loadImageFormatted("smoke", i9, ".png", kk);
      }
      // Registers act 11 up front so start can switch to it.
      roleConnect.addAct(11);
   }

   @Override
   public void start()
   {
      // The role plays act 11 while the timed effect moves it by speedX and speedY for duration.
      this.role.setAct(11);
      this.addRoleMoveDirect(this.children, this.role, this.speedX, this.speedY, this.duration);
   }
}
