/*
 * Plays a frame-by-frame hit reaction. The constructor prepares effects by phase: 0 sets up the
 * target, 3 sets up the source with an optional mirrored dust effect and a tick of -10, and 4 sets
 * up the target plus a damage number and a "bin" frame sprite. Each run() call first spends the
 * delay; phases 0 and 3 then advance through updateTarget, while phase 4 keeps its own timeline in
 * run(). Finished parts set bits in doneFlags, and the action removes itself from actions when
 * they reach 3 in updateTarget or 7 in phase 4.
 */
package battle.action2;

import battle.RunConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import app.battle.action.track.SkillDamageEnd;
import app.effect.BirdFlock;
import app.effect.CatchEffect;
import app.effect.DamageNumber;
import app.effect.FireEffect;
import app.effect.FrameSprite;
import app.effect.MirrorEffect;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.BattleHud;
import app3.MathUtils;

import java.util.Vector;

public class InjureAction implements RunConnect
{
   public BattleRoleConnect source;
   public BattleRoleConnect target;
   public BattleHud painter;
   public byte kind;
   public byte phase;
   public int hitCount;
   public boolean withEffect;
   public boolean isFirst;
   public byte variant;
   /**
    * Frames to wait; while positive, each run() call only decrements it.
    */
   public int delay;
   /**
    * Frame counter shared by run() and updateTarget. It starts at 0, or at -10 in phase 3, where
    * updateTarget then waits ten frames.
    */
   public int tick;
   /**
    * Recomputed on the first phase-3 frame to place the dust effect relative to the target.
    */
   public int offsetX;
   public int offsetY;
   public Vector auxList;
   public Vector effects;
   public Vector actions;
   public Vector sceneEffects;
   public EffectConnect bodyEffect;
   public EffectConnect dustEffect;
   public EffectConnect reelEffect;
   public EffectConnect binEffect;
   public EffectConnect sparkEffect;
   public CatchEffect shieldEffect;
   public SkillDamageEnd damageEnd;
   /**
    * Died act captured in startEffects and put back on the role at tick 24.
    */
   public int diedAct;
   /**
    * Role position when startEffects ran; the tick-4 knockback is measured from here, not from the
    * current position.
    */
   public int startX;
   public int startY;
   // finished parts as bits; the action removes itself once all are set
   public byte doneFlags;
   
   public InjureAction(Vector actions, Vector auxList, Vector effects, Vector sceneEffects, BattleRoleConnect source, BattleRoleConnect target, ArchiveReader archive, BattleHud painter, byte kind, byte phase, int hitCount, byte skillId,
	 boolean withEffect, boolean isFirst, byte variant, int delay)
   {
      this.offsetX = 0;
      this.offsetY = 0;
      this.auxList = auxList;
      this.effects = effects;
      this.sceneEffects = sceneEffects;
      this.actions = actions;
      this.source = source;
      this.target = target;
      this.painter = painter;
      this.kind = kind;
      this.phase = phase;
      this.hitCount = hitCount;
      this.withEffect = withEffect;
      this.isFirst = isFirst;
      this.variant = variant;
      this.delay = delay;
      switch (this.phase)
      {
	 case 0:
	    this.startEffects(target, archive, variant);
	    break;
	 case 3:
	 {
	    // Dust is built only for the first hit. Source facing 0 uses mode 1 and facing 1 uses mode
	    // 0, each with its own offset from the target's centre.
	    if (this.isFirst && this.source.getSiteDirect() == 0)
			this.dustEffect = new MirrorEffect(archive, (byte) 1, this.target.getX() + (this.target.getWidth() >> 1) - 24, this.target.getY() + (this.target.getHeight() >> 1) - 30);
	    else if (this.isFirst && this.source.getSiteDirect() == 1)
		    this.dustEffect = new MirrorEffect(archive, (byte) 0, this.target.getX() + (this.target.getWidth() >> 1) + 5, this.target.getY() + (this.target.getHeight() >> 1) - 13);
	    this.startEffects(source, archive, variant);
	    this.tick = -10;
	    break;
	 }
	 case 4: {
	    this.startEffects(target, archive, variant);
	    int remainder = this.hitCount % 1;
	    for (int i = 0; i < 1; i++)
	    {
	       int number = this.hitCount / 1;
	       if (remainder > 0 && i == 0)
			  number += remainder;
	       // Kinds 0 and 1 and kinds 4 and 5 differ only in the last two DamageNumber arguments.
	       if (this.kind == 0 || this.kind == 1)
	       {
			  this.sparkEffect = new DamageNumber(archive, number, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1) - 7, this.target.getY() - 10, this.target, (byte)0, 1);
		  }
		  else if (this.kind == 4 || this.kind == 5)
		  {
			  this.sparkEffect = new DamageNumber(archive, number, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1) - 7, this.target.getY() - 10, this.target, (byte) 1, 2);
		  }
	    }
	    // The sprite is positioned here and again when it is shown, so it follows a target that
	    // moved in between.
	    this.binEffect = new FrameSprite(archive, "bin", 6, 2);
	    this.binEffect.setAnchor(3);
	    this.binEffect.setX(this.target.getX() + (this.target.getWidth() >> 1));
	    this.binEffect.setY(this.target.getY() + (this.target.getHeight() >> 1));
	 }
      }

   }
   
   /**
    * Records the role's position and prepares its effects. With withEffect, a type-0 role gets a
    * BirdFlock reel effect and registers its died and reel acts, and a type-1 role gets a
    * CatchEffect. The FireEffect body is then built by facing, and the injure act is registered.
    */
   public final void startEffects(BattleRoleConnect role, ArchiveReader archive, byte variant) {
   	this.startX = role.getX();
    this.startY = role.getY();
    if (this.withEffect)
    {
      if (role.getType() == 0)
      {
         this.reelEffect = new BirdFlock(archive, role, (role.getWidth() >> 1) + 1, -3);
	     this.diedAct = role.getDied();
	     role.addAct(this.diedAct);
	     role.addAct(role.getReel());
      }
      else if (role.getType() == 1)
      {
         this.shieldEffect = new CatchEffect(archive, this.auxList, this.effects, role, 100, 100, 100);
      }
   }
	 // Example: x 100 and width 40 put the body at 117 for facing 0 and at 124 for facing 1.
	 if (role.getSiteDirect() == 0)
     this.bodyEffect = new FireEffect(archive, role.getX() + (role.getWidth() >> 1) - 3, TextUtil.heightOffset(role, role.getY(), 5), variant);
	 else if (role.getSiteDirect() == 1)
		this.bodyEffect = new FireEffect(archive, role.getX() + (role.getWidth() >> 1) + 04, TextUtil.heightOffset(role, role.getY(), 5), variant);

	       role.addAct(role.getInjure());
	       TextUtil.setEffectSortY(role, role.getY(), 6, this.bodyEffect);
   }

   @Override
   public void run()
   {
      // Example: delay 2 makes the first two calls return early, and the third starts the
      // timeline.
      if (this.delay > 0)
      {
         this.delay -= 1;
         return;
      }
      switch (this.phase)
      {
	 case 0:
	    this.updateTarget(this.target);
	    break;
	 case 3:
	 {
		 BattleRoleConnect role = this.target;
	    if (this.isFirst)
	    {
	       // Tick is -10 only on the first frame after the delay, because updateTarget increments
	       // it each call, so the dust is positioned and added once.
	       if (this.tick == -10)
	       {
	    	   if(role.getSiteDirect()==0)
	    	   {
	              this.offsetX=(role.getWidth() >> 1) + 5;
		          this.offsetY=(role.getHeight()>> 1) - 13;
				  TextUtil.setEffectSortY(role, role.getY(), 5, this.dustEffect);
			   }else if(role.getSiteDirect()==1)
			   {
			      this.offsetX=(role.getWidth() >> 1) - 24;
				  this.offsetY=(role.getHeight() >> 1) - 30;
				  TextUtil.setEffectSortY(role, role.getY(), -5, this.dustEffect);
	           }
			   this.dustEffect.setX(role.getX() + offsetX);
			   this.dustEffect.setY(role.getY() + offsetY);
			   this.effects.addElement(this.dustEffect);
		   }
		   // The dust runs every frame until it ends, then is removed and nulled so later frames
		   // skip it.
		   if ( this.dustEffect  != null)
		   {
			   this.dustEffect.run();
			   this.dustEffect.setFrame((byte) 1);
			   if ((this.dustEffect).isEnd())
			   {
				   this.effects.removeElement(this.dustEffect);
				   this.dustEffect = null;
			   }
		   }
	    }
	    // Phase 3 plays the reaction on the source, not on the target.
	    this.updateTarget(this.source);
	    break;
	 }
	 case 4: {
	    // Phase 4 puts its effects into sceneEffects, while updateTarget uses effects.
	    if (this.tick == 0)
		this.sceneEffects.addElement(this.bodyEffect);
	    if (this.bodyEffect != null)
	    {
	       if (this.bodyEffect.isEnd())
	       {
		  this.sceneEffects.removeElement(this.bodyEffect);
		  this.bodyEffect = null;
		  this.doneFlags |= 0x1;
		 
	       }
	       else
		  this.bodyEffect.run();
	    }
	    // jf is the frame the bin sprite appears, and ls the frame the spark appears and the bin
	    // starts running. Variant 0 gives 5 and 9, variant 2 gives 15 and 23, and any other
	    // variant gives 4 and 9.
	    int jf = 5;
	    if (this.variant != 0)
	       jf = 4;
	    int ls = 9;
	    if (this.variant == 2 )
	    {
	       jf = 15;
	       ls=23;
	    }
	    
	    if (this.tick == jf)
	    {
			this.binEffect.reset();
			this.binEffect.setX(this.target.getX() + (this.target.getWidth() >> 1));
            this.binEffect.setY(this.target.getY() + (this.target.getHeight() >> 1));
				this.sceneEffects.addElement(this.binEffect);
	    }
	    // Between jf and ls the bin is in sceneEffects but not advanced.
	    if (this.tick >= ls )
	    {
	       if (this.binEffect!= null)
	       {
				if (this.binEffect.isEnd())
				{
					this.sceneEffects.removeElement(this.binEffect);
					this.binEffect= null;
					this.doneFlags |= 0x2;
				}
				else
					this.binEffect.run();
	       }
	    }
	    // With no hits, bit 0x4 is set at once, leaving the body and the bin to gate removal.
	    if (this.hitCount != 0)
	    {
		   if (this.tick == ls)
		   {
		      this.sparkEffect.reset();
		      this.sparkEffect.setX(this.target.getX() + (this.target.getWidth() >> 1));
		      this.sparkEffect.setY(this.target.getY() + (this.target.getHeight() >> 1) - 7);
			this.sceneEffects.addElement(this.sparkEffect);
		   }
	       // The spark advances from ls - 2, two frames before tick ls resets it and adds it to
	       // sceneEffects.
	       if (this.tick >= ls - 2)
		   {
				if (this.sparkEffect != null)
				{
					if (this.sparkEffect.isEnd())
					{
						this.sceneEffects.removeElement(this.sparkEffect);
						this.sparkEffect = null;
						this.doneFlags |= 0x4;
					}
					else
						this.sparkEffect.run();
				}
	       }
	     }
	    else
	       this.doneFlags |= 0x4;
	    this.tick += 1;
	    // 7 means the body, the bin and the spark have all finished.
	    if (this.doneFlags == 7)
			this.actions.removeElement(this);
	 }
      }
   }

   /**
    * Drives a role's reaction timeline for phases 0 and 3. Negative ticks only count up. Tick 0
    * creates the damage end and adds the body, tick 2 ends the damage, and tick 4 knocks the role
    * back. Later frames play the reel or shield effect or, without withEffect, return the role to
    * its stand act at tick 16.
    */
   public final void updateTarget(BattleRoleConnect roleConnect)
   {
      if (this.tick < 0)
      {
         this.tick += 1;
         return;
      }
      if (this.tick == 0)
      {
	 int bob = MathUtils.randomInRange(0, 1);
	 // Kinds 0, 1, 4 and 5 pass hitCount to SkillDamageEnd; kind 2 uses the constructor without
	 // it.
	 switch (this.kind)
	 {
	    case 0:
	    case 1:
	    case 4:
	    case 5:
	       this.damageEnd = new SkillDamageEnd(this.painter, this.hitCount, roleConnect.getX() + (roleConnect.getWidth() >> 1), roleConnect.getY() + (roleConnect.getHeight() >> 1), bob, this.kind, roleConnect);
	       break;
	    case 2:
	       this.damageEnd = new SkillDamageEnd(this.painter, roleConnect.getX() + (roleConnect.getWidth() >> 1), roleConnect.getY() + (roleConnect.getHeight() >> 1), bob, this.kind);
	       break;
	 }
      }
      // The damage end fires two frames after it was created.
      if (this.tick == 2)
	 this.damageEnd.end();
      if (this.tick == 0)
	 this.effects.addElement(this.bodyEffect);
      if (this.bodyEffect != null)
      {
	 if (this.bodyEffect.isEnd())
	 {
	    this.effects.removeElement(this.bodyEffect);
	    this.bodyEffect = null;
	    this.doneFlags |= 0x1;
	 }
	 else
	    this.bodyEffect.run();
      }
      // Facing 0 knocks the role back by (-10, -5) from its start, so (100, 50) becomes (90, 45);
      // facing 1 below uses (+8, +4).
      if (roleConnect.getSiteDirect() == 0)
      {
	      if (this.tick == 04)
	      {
				roleConnect.setAct(roleConnect.getInjure());
				roleConnect.setX(this.startX - 10);
			 	roleConnect.setY(this.startY - 5);
	      }
	if (this.withEffect)
	{
	   // A type-0 role switches to the reel act at tick 13 and back to its died act at tick 24,
	   // handing the reel effect to the role and setting bit 0x2.
	   if (roleConnect.getType() == 0)
	   {
	      if (this.tick == 13)
	      {
			roleConnect.setAct(roleConnect.getReel());
			roleConnect.setEffectState(this.reelEffect, (byte)1);
	      }
	      if (this.tick == 24)
	      {
			roleConnect.setAct(this.diedAct);
			roleConnect.setEffect(this.reelEffect);
			roleConnect.setEffectState((byte)0);
			this.doneFlags |= 0x2;
	      }
	   }
	   else if (roleConnect.getType() == 1)
	   {
		  if (this.shieldEffect == null)
			  ;
		  else
	     {
	       // The shield is reset and added at tick 13, then runs every frame until its done flag
	       // is set.
	       if (this.tick == 13)
	       {
	          this.shieldEffect.reset();
	          this.effects.addElement(this.shieldEffect);
	       }
	       if(this.tick>=13)
	       {
	     	  this.shieldEffect.run();
	   		  if(this.shieldEffect.done)
	   		  {
	   			this.effects.removeElement(this.shieldEffect);
	   			this.shieldEffect=null;
	   			this.doneFlags |= 0x2;
	   		  }
	       }
	      }
	   }
	}
	else if (this.tick == 16)
	{
		// Without withEffect, the role goes back to its stand act and site position at tick 16.
		roleConnect.setAct(roleConnect.getStand());
		roleConnect.setX(roleConnect.getXSite());
		roleConnect.setY(roleConnect.getYSite());
		this.doneFlags |= 0x2;
	}
      }
      else if (roleConnect.getSiteDirect() == 1)
      {
	
	      // Same timeline as facing 0, with the knockback mirrored.
	      if (this.tick == 04)
	      {
				roleConnect.setAct(roleConnect.getInjure());
			 	roleConnect.setX(this.startX + 8);
			 	roleConnect.setY(this.startY + 4);
	      }
	if (this.withEffect)
	{
	   if (roleConnect.getType() == 0)
	   {
	      if (this.tick == 13)
	      {
			roleConnect.setAct(roleConnect.getReel());
			roleConnect.setEffectState(this.reelEffect, (byte)1);
	      }
	      if (this.tick == 24)
	      {
			roleConnect.setAct(this.diedAct);
			roleConnect.setEffect(this.reelEffect);
			roleConnect.setEffectState((byte)0);
			this.doneFlags |= 0x2;
	      }
	   }
	   else if (roleConnect.getType() == 1)
	   {
			  if (this.shieldEffect == null)
				  ;
			  else
	    	  	{
			       if (this.tick == 13)
			       {
			          this.shieldEffect.reset();
			          this.effects.addElement(this.shieldEffect);
		  		   }
			       if(this.tick>=13)
			       {
		     	  		this.shieldEffect.run();
		   		  		if(this.shieldEffect.done)
		   		  {
		   			this.effects.removeElement(this.shieldEffect);
		   			this.shieldEffect=null;
		   			this.doneFlags |= 0x2;
		   		  }
		       }
	      }
	   }
	}
	else if (this.tick == 16)
	{
		roleConnect.setAct(roleConnect.getStand());
		roleConnect.setX(roleConnect.getXSite());
		roleConnect.setY(roleConnect.getYSite());
		this.doneFlags |= 0x2;
	}
      }
      this.tick += 1;
      // 3 means the body effect and the role reaction have both finished.
      if (this.doneFlags == 3)
	 this.actions.removeElement(this);
   }
}
