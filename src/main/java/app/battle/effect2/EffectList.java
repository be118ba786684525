/*
 * Builds the battle effects for a list of actions and queues delayed damage numbers. The
 * constructor goes through the ActionData array and creates an effect for each recognised
 * skillType, placed from the acting role's bounds and facing. It appends each effect to effects
 * and stores a timing byte in effectTiming at the action's own index. addHitEffect does not touch
 * that state: for a non-zero amount it wraps a damage display in an EffectFrameWait and appends it
 * to the caller's queue.
 */
package app.battle.effect2;

import app.effect.BirdEffect;
import app.effect.LevelUpEffect;
import app.effect.WaterEffect;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app.battle.action.spawn.EffectFrameWait;
import app.battle.action.track.SkillDamageEnd;
import app3.BattleHud;
import app3.MathUtils;
import battle.action2.BaseEffect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class EffectList
{
   /**
    * The effects are in creation order and are not index-aligned with effectTiming. Unknown skill
    * types add no element, and neither do types 9 and 10 when the side is neither 0 nor 1.
    */
   public Vector effects;
   /**
    * Holds one entry per action, at the action's index; the values set are 0, 2 or 5, and unknown
    * skill types stay 0.
    */
   public byte[] effectTiming;

   public EffectList(BattleRoleConnect role, ArchiveReader archive, byte mode, ActionData[] actions)
   {
      this.effects = new Vector();
      this.effectTiming = new byte[actions.length];

      for (int i = 0; i < actions.length; i++) {
         // Several cases centre the effect on the role with getX() + (getWidth() >> 1); for
         // example, x 100 and width 40 give 120.
         switch (actions[i].skillType) {
            case 1: {
               LevelUpEffect effect = new LevelUpEffect(archive, "xixue", 4, 2, true);
               effect.anchor = 3;
               effect.posX = role.getX() + (role.getWidth() >> 1);
               effect.posY = role.getY() - 140;
               this.effects.addElement(effect);
               this.effectTiming[i] = 2;
               break;
            }
            case 2: {
               NullEffect effect = new NullEffect();
               this.effects.addElement(effect);
               this.effectTiming[i] = 0;
               break;
            }
            case 3: {
               DebuffEffect effect = new DebuffEffect(archive);
               this.effects.addElement(effect);
               this.effectTiming[i] = 5;
               break;
            }
            case 4: {
               int centerX = role.getX() + (role.getWidth() >> 1);
               int baseY = TextUtil.heightOffset(role, role.getY(), 5);
               SoilEffect2 effect = new SoilEffect2(archive, centerX, baseY);
               this.effects.addElement(effect);
               this.effectTiming[i] = 0;
               break;
            }
            case 5: {
               WaterEffect effect = new WaterEffect(archive, role, true);
               effect.anchor = 3;
               effect.posX = role.getX() + (role.getWidth() >> 1);
               effect.posY = role.getY() + (role.getHeight() >> 1) + 5;
               this.effects.addElement(effect);
               this.effectTiming[i] = 0;
               break;
            }
            case 6: {
               int offsetX = (role.getWidth() >> 1) + 1;
               BirdEffect effect = new BirdEffect(archive, role, offsetX, -3);
               this.effects.addElement(effect);
               this.effectTiming[i] = 0;
               break;
            }
            case 7: {
               // With a side other than 0 or 1, effect stays null and that null is still appended.
               SoilEffect effect = null;
               // Side 0 targets the role's centre using SoilEffect side 1. Side 1 targets 10
               // pixels left of centre using side 0, with a different sortY offset.
               if (role.getSiteDirect() == 0) {
                  int x = role.getX();
                  int centerX = (role.getWidth() >> 1) + x;
                  int y = role.getY();
                  int centerY = (role.getHeight() >> 1) + y;
                  effect = new SoilEffect(archive, (byte)1, centerX, centerY, 0);
                  effect.sortY = TextUtil.heightOffset(role, role.getY(), 1);
               } else if (role.getSiteDirect() == 1) {
                  int centerX = role.getX() + (role.getWidth() >> 1) - 10;
                  int y = role.getY();
                  int centerY = (role.getHeight() >> 1) + y;
                  effect = new SoilEffect(archive, (byte)0, centerX, centerY, 0);
                  effect.sortY = TextUtil.heightOffset(role, role.getY(), 5);
               }

               this.effects.addElement(effect);
               this.effectTiming[i] = 0;
               break;
            }
            case 8: {
               int centerY = role.getY() + (role.getHeight() >> 1);
               // The position is assigned before reset() is called on the effect.
               IceEffect effect = new IceEffect(archive, (byte)1, centerY);
               effect.x = role.getX() + (role.getWidth() >> 1);
               effect.y = role.getY() - 70;
               effect.reset();
               this.effects.addElement(effect);
               this.effectTiming[i] = 0;
               break;
            }
            case 9:
               if (role.getSiteDirect() == 0) {
                  role.getX();
                  role.getWidth();
                  role.getY();
                  role.getHeight();
                  FireEffect effect = new FireEffect(archive, (byte)1);
                  this.effects.addElement(effect);
               } else if (role.getSiteDirect() == 1) {
                  role.getX();
                  role.getWidth();
                  role.getY();
                  role.getHeight();
                  FireEffect effect = new FireEffect(archive, (byte)0);
                  this.effects.addElement(effect);
               }

               // Timing is set to 2 on every path, even when no effect was added.
               this.effectTiming[i] = 2;
               break;
            case 10:
               if (role.getSiteDirect() == 0) {
                  int x = role.getX();
                  int centerX = (role.getWidth() >> 1) + x;
                  int y = role.getY();
                  int centerY = (role.getHeight() >> 1) + y;
                  WindEffect effect = new WindEffect(archive, centerX, centerY, (byte)1, (byte)0);
                  effect.sortY = TextUtil.heightOffset(role, role.getY(), 5);
                  this.effects.addElement(effect);
               } else if (role.getSiteDirect() == 1) {
                  // Side 1 moves the wind 16 pixels right of and 10 pixels below the role's
                  // centre.
                  int centerX = role.getX() + (role.getWidth() >> 1) + 16;
                  int centerY = role.getY() + (role.getHeight() >> 1) + 10;
                  WindEffect effect = new WindEffect(archive, centerX, centerY, (byte)1, (byte)1);
                  effect.sortY = TextUtil.heightOffset(role, role.getY(), 5);
                  this.effects.addElement(effect);
               }

               this.effectTiming[i] = 0;
               break;
            case 11: {
               LevelUpEffect effect = new LevelUpEffect(archive, "xilan", 4, 2, true);
               effect.anchor = 3;
               effect.posX = role.getX() + (role.getWidth() >> 1);
               effect.posY = role.getY() - 10;
               this.effects.addElement(effect);
               this.effectTiming[i] = 2;
               break;
            }
            default:
               break;
         }
      }
   }

   public void addHitEffect(BattleRoleConnect role, int amount, EffectConnect waitEffect, int waitFrame, Vector queue, BattleHud hud, BaseEffect script, int damageType)
   {
      int random = MathUtils.randomInRange(0, 1);
      // Nothing is queued when amount is 0.
      if (amount != 0) {
         // The narrowing casts wrap out-of-range values: waitFrame 200 becomes byte -56, and
         // amount 70000 becomes short 4464.
         byte frame = (byte)waitFrame;
         short shownAmount = (short)amount;
         // The number starts 8 pixels right of the role's x and 20 pixels below its y.
         int textX = role.getX() + 8;
         int textY = role.getY() + 20;
         SkillDamageEnd damage = new SkillDamageEnd(hud, shownAmount, textX, textY, random, damageType, role);
         // The damage display is not queued directly: it goes into an EffectFrameWait together
         // with waitEffect and the frame, and that wrapper also receives the queue.
         queue.addElement(new EffectFrameWait(queue, damage, waitEffect, frame));
      }
   }
}
