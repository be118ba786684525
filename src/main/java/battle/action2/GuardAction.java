/*
 * Shows a guard reaction on a target. The constructor makes a BallEffect and, when either phase is
 * 2, a ConfuseEffect. start() adds that confuse effect to the source and/or the target, or a skill
 * damage effect for target phase 1. It then places the ball above the target's centre and watches
 * it for removal from sceneEffects.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;
import app.effect.BallEffect;
import app.effect.ConfuseEffect;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.BattleHud;
import app3.MathUtils;

import java.util.Vector;

public class GuardAction extends BaseEffect
{
   /**
    * Only 2 has an effect for startPhase; for targetPhase, 1 adds damage, 2 adds the confuse
    * effect and other values add nothing beyond the ball.
    */
   public byte startPhase;
   public byte targetPhase;
   public Vector sceneEffects;
   public BattleRoleConnect source;
   public BattleRoleConnect target;
   public BattleHud painter;
   public BallEffect guardEffect;
   public ConfuseEffect blockEffect;
   
   public GuardAction(Vector owner, Vector sceneEffects, BattleRoleConnect source, BattleRoleConnect target,ArchiveReader archive, BattleHud painter, byte startPhase, byte targetPhase)
   {
      super(owner);
      this.sceneEffects = sceneEffects;
      this.source = source;
      this.target = target;
      this.painter = painter;
      this.startPhase = startPhase;
      this.targetPhase = targetPhase;
      this.guardEffect = new BallEffect(archive);
      if (startPhase == 2)
	 this.blockEffect = new ConfuseEffect();
      if (targetPhase == 2)
	 this.blockEffect = new ConfuseEffect();
   }
   
   @Override
   public void start()
   {
      if (this.startPhase == 2)
	 this.addRoleEffectStateFull(this.children, this.source, this.blockEffect, 16, 3, 8, -22);
      switch (this.targetPhase)
      {
	 case 1:
	    // The centre is x plus half the width: x 100 with width 40 gives 120.
	    this.addSkillDamageSimpleEffect(this.children, this.painter, 0, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1), MathUtils.randomInRange(0, 1), 6);
	    break;
	 case 2:
	    this.addRoleEffectStateFull(this.children, this.target, this.blockEffect, 16, 3, 8, -22);
	    break;
      }
      // sortY is derived from the target's y before the ball is added to sceneEffects.
      this.guardEffect.sortY = TextUtil.heightOffset(this.target, this.target.getY(), 1);
      // The ball sits 10 pixels above the target's centre.
      this.addEffectDirect(this.children, this.sceneEffects, this.guardEffect, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1) - 10);
      this.addRemoveWatchSimple(this.children, this.sceneEffects, this.guardEffect);
   }
}
