/*
 * Plays one side of a skill hit sequence on a target: the constructor registers the source's
 * attack acts, and, for mode 2, loads shield, explosion and trail effects and any death effects.
 * start() then schedules the damage numbers, puffs, shield, death or recovery steps, explosion and
 * trail into the effects list. Each damage entry becomes one hit, spaced 8 apart from 6. Side 0
 * and side 1 repeat the same steps with mirrored placement; only mode 2 produces anything in
 * start().
 */
package battle.action2;

import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import app3.BattleHud;
import app.effect.CatchEffect;
import app.effect.CriticalEffect;
import app.effect.SmokeEmitter;
import app.effect.FrameSprite;
import app.effect.SwordEffect;
import app.effect.BirdFlock;
import app.ui2.ArchiveReader;
import app3.MathUtils;
import app.util.TextUtil;

import java.util.Vector;

public class SkillAction3 extends BaseEffect {
   /**
    * Set by initEffect only when the target dies and is of type 0; diedAct holds that target's
    * died act.
    */
   public EffectConnect diedEffect;
   public int diedAct;
   /**
    * Set by initEffect only when the target dies and is of type 1.
    */
   public CatchEffect standEffect;
   public Vector sprites;
   public Vector scene;
   public Vector bottom;
   public Vector effects;
   public BattleRoleConnect source;
   public BattleRoleConnect target;
   public BattleHud map;
   public byte shotType;
   public byte mode;
   public int[] damages;
   public short bonus;
   public boolean hasDeath;
   public byte skillId;
   public SmokeEmitter trail;
   public CriticalEffect bomb;
   public EffectConnect shield;

   public SkillAction3(Vector children, Vector sprites, Vector scene, Vector bottom, Vector effects, BattleRoleConnect source, BattleRoleConnect target, ArchiveReader reader, BattleHud map, byte shotType, byte mode, int[] damages, boolean hasDeath, byte skillId, short bonus) {
      super(children);
      this.sprites = sprites;
      this.scene = scene;
      this.bottom = bottom;
      this.effects = effects;
      this.source = source;
      this.target = target;
      this.map = map;
      this.shotType = shotType;
      this.mode = mode;
      this.damages = damages;
      this.bonus = bonus;
      this.hasDeath = hasDeath;
      this.skillId = skillId;
      new FrameSprite(reader, "bifeng", 2);
      new FrameSprite(reader, "zhuanguang");
      this.trail = new SmokeEmitter(reader);
      // Side 0 registers source acts 23 and 18, side 1 registers 24 and 13; the offsets and frames
      // arrays are identical on both sides.
      if(source.getSiteDirect() == 0) {
         byte[][] offsets = {{0, 0}, {-3, 0}, {-9, -6}};
         byte[] frames = {0, 2, 1};
         source.addAct(23);
         source.addAct(18);
         // initEffect must run before start(), since start reads diedEffect, diedAct and
         // standEffect. Outside mode 2, bomb and shield stay null, which start never touches
         // because it checks mode 2 too.
         if(mode == 2) {
            this.initEffect(target, reader);
            this.bomb = new CriticalEffect(reader, "bizha", frames, 1, offsets);
            this.shield = new FrameSprite(reader, "shield1");
            new SwordEffect(reader, "fengb", 2);
         }
      } else if(source.getSiteDirect() == 1) {
         byte[][] offsets = {{0, 0}, {-3, 0}, {-9, -6}};
         byte[] frames = {0, 2, 1};
         source.addAct(24);
         source.addAct(13);
         if(mode == 2) {
            this.initEffect(target, reader);
            this.bomb = new CriticalEffect(reader, "bizha", frames, 1, offsets);
            // Only the side-1 explosion sets turn to 4, and it uses the shield0 sprite instead of
            // shield1.
            this.bomb.turn = 4;
            this.shield = new FrameSprite(reader, "shield0");
            new SwordEffect(reader, "fengb", 2);
         }
      }

   }

   @Override
   public void start() {
      int count = this.damages.length;
      // One direction per damage entry, each from MathUtils.randomInRange(0, 1), shared by the hit
      // and the smoke at the same index.
      int[] directions = new int[count];

      int index;
      for(index = 0; index < count; ++index) {
         directions[index] = MathUtils.randomInRange(0, 1);
      }

      if(this.source.getSiteDirect() == 0) {
         if(this.mode == 2) {
            for(index = 0; index < this.damages.length; ++index) {
               // Delay index * 8 + 6: three damages hit at 6, 14 and 22.
               this.addHitEffect(this.target, index * 8 + 6, this.damages[index], directions[index]);
            }

            for(index = 0; index < count; ++index) {
               // Puffs use the same delays as the hits; addDirectionalSmoke turns direction 0 into
               // 1 and anything else into 0.
               this.addDirectionalSmoke(index * 8 + 6, directions[index]);
            }

            // A positive bonus adds one more number at delay 7 with style 4, centred on the target
            // with its own random direction.
            if(this.bonus > 0) {
               super.addSkillDamageEffect(this.effects, this.map, 7, this.bonus, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1), MathUtils.randomInRange(0, 1), 4, this.target);
            }

            // On side 0 the shield sits 15 left of the target and 16 above its vertical middle: a
            // target 80 high gives offsetY 24.
            int offsetY = (this.target.getHeight() >> 1) - 16;
            TextUtil.setEffectSortYFromY(this.target, 1, this.shield);
            super.addListOpEffect(this.effects, this.scene, this.shield, 2, this.target.getX() - 15, this.target.getY() + offsetY);
            super.addAttachEndEffect(this.effects, this.shield, this.target, 2, -15, offsetY, 8);
            // The shield enters the scene with 2 and leaves with 21, so it spans the whole hit
            // sequence.
            super.addRemoveElementEffect(this.effects, this.scene, this.shield, 21);
            if(this.hasDeath) {
               if(this.target.getType() == 0) {
                  // A dying type-0 target gets its died effect and reel act at 20, is moved back
                  // to its site at 29, then runs the died act.
                  super.addRoleEffectStateTimed(this.effects, this.target, this.diedEffect, 20, this.target.getReel(), 1);
                  super.addRoleMoveToPointEffect(this.effects, this.target, 29, this.target.getXSite(), this.target.getYSite(), 3, false);
                  super.addDelayedRunEffect(this.effects, this.target, this.diedEffect, this.target.getXSite(), this.target.getYSite(), 29, this.diedAct, 0);
               } else if(this.target.getType() == 1) {
                  // A dying type-1 target returns to its stand act at 20 while its CatchEffect is
                  // reset and watched for removal with the same 20.
                  super.addRoleStateEffect(this.effects, this.target, 20, this.target.getStand());
                  super.addResetEffect(this.effects, this.scene, this.standEffect, 20);
                  super.addRemoveWatchEffect(this.effects, this.scene, this.standEffect, 20);
               }
            } else if(this.skillId == 39) {
               super.addTimedEffect(this.effects, this.target, 21, this.target.getXSite(), this.target.getYSite());
            } else {
               super.addTimedEffect(this.effects, this.target, 21, this.target.getX(), this.target.getY());
            }

            super.addSimpleOpEffect(this.effects, this.bottom, this.bomb, 2);
            // Pairs the explosion with the shield, passing 3 on this side and 5 on the other.
            super.addEffectPairEnd(this.effects, this.bomb, this.shield, 2, 1, 3, 8);
            super.addRemoveElementEffect(this.effects, this.bottom, this.bomb, 10);
            // The trail starts at the target's bottom-left corner with heading 230, which the
            // other side mirrors as 310 from the bottom-right.
            super.setMotion(this.trail, this.target.getX(), this.target.getY() + this.target.getHeight(), 230, 2);
            super.addSimpleOpEffect(this.effects, this.bottom, this.trail, 2);
            super.addRemoveWatchSimple(this.effects, this.bottom, this.trail);
         }
      } else if(this.source.getSiteDirect() == 1 && this.mode == 2) {
         for(index = 0; index < this.damages.length; ++index) {
            this.addHitEffect(this.target, index * 8 + 6, this.damages[index], directions[index]);
         }

         for(index = 0; index < count; ++index) {
            this.addDirectionalSmoke(index * 8 + 6, directions[index]);
         }

         if(this.bonus > 0) {
            super.addSkillDamageEffect(this.effects, this.map, 7, this.bonus, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1), MathUtils.randomInRange(0, 1), 4, this.target);
         }

         // Bodies 7 to 58 push the shield's sort depth 30 further down, so it is sorted relative
         // to the target's y plus 30.
         int sortOffset = this.target.getBody() >= 7 && this.target.getBody() <= 58 ? 30 : 0;
         int body = this.target.getBody();
         // Shield offsets depend on the target's body type.
         int shiftX = 5;
         int shiftY;
         // Worked cases: body 9 gives shift (5, 5), 24 gives (-3, -8), 32 gives (-8, 0), 40 gives
         // (0, 8), and bodies such as 5, 13, 20 or 28 give (0, 0).
         if(body >= 7 && this.target.getBody() <= 11 || this.target.getBody() >= 15 && this.target.getBody() <= 18) {
            shiftY = 5;
         } else if(this.target.getBody() >= 23 && this.target.getBody() <= 26) {
            shiftY = -8;
            shiftX = -3;
         } else if(this.target.getBody() < 31 || this.target.getBody() > 34) {
            if(this.target.getBody() >= 35 && this.target.getBody() <= 58) {
               shiftY = 8;
               shiftX = 0;
            } else if(this.target.getBody() >= 39 && this.target.getBody() <= 58) {
               shiftY = 3;
            } else {
               shiftY = 0;
               shiftX = 0;
            }
         } else {
            shiftY = 0;
            shiftX = -8;
         }

         // Aligns the shield's right edge near the target's right edge: a target 60 wide, a shield
         // 40 wide and body 9 give 60 - 40 + 12 + 5 = 37.
         int offsetX = this.target.getWidth() - this.shield.getWidth() + 12 + shiftX;
         // With height 80 and body 9 this is 40 - 14 + 5 = 31.
         int offsetY = (this.target.getHeight() >> 1) - 14 + shiftY;
         this.shield.setSortY(this.target.getY() - 1 + sortOffset);
         super.addListOpEffect(this.effects, this.scene, this.shield, 2, this.target.getX() + offsetX, this.target.getY() + offsetY);
         // The attach effect receives the same offsets, so the shield keeps its place relative to
         // the target as it moves.
         super.addAttachEndEffect(this.effects, this.shield, this.target, 2, offsetX, offsetY, 8);
         super.addRemoveElementEffect(this.effects, this.scene, this.shield, 21);
         if(this.hasDeath) {
            if(this.target.getType() == 0) {
               super.addRoleEffectStateTimed(this.effects, this.target, this.diedEffect, 20, this.target.getReel(), 1);
               super.addRoleMoveToPointEffect(this.effects, this.target, 29, this.target.getXSite(), this.target.getYSite(), 3, false);
               super.addDelayedRunEffect(this.effects, this.target, this.diedEffect, this.target.getXSite(), this.target.getYSite(), 29, this.diedAct, 0);
            } else if(this.target.getType() == 1) {
               super.addRoleStateEffect(this.effects, this.target, 20, this.target.getStand());
               super.addResetEffect(this.effects, this.scene, this.standEffect, 20);
               super.addRemoveWatchEffect(this.effects, this.scene, this.standEffect, 20);
            }
         } else if(this.skillId == 39) {
            super.addTimedEffect(this.effects, this.target, 21, this.target.getXSite(), this.target.getYSite());
         } else {
            super.addTimedEffect(this.effects, this.target, 21, this.target.getX(), this.target.getY());
         }

         super.addSimpleOpEffect(this.effects, this.bottom, this.bomb, 2);
         super.addEffectPairEnd(this.effects, this.bomb, this.shield, 2, 1, 5, 8);
         super.addRemoveElementEffect(this.effects, this.bottom, this.bomb, 10);
         super.setMotion(this.trail, this.target.getX() + this.target.getWidth(), this.target.getY() + this.target.getHeight(), 310, 2);
         super.addSimpleOpEffect(this.effects, this.bottom, this.trail, 2);
         super.addRemoveWatchSimple(this.effects, this.bottom, this.trail);
      }

   }

   /**
    * Does nothing unless hasDeath is set. Type 0 builds the died effect half a width plus one in
    * and 3 up, and registers the died and reel acts on the target before start uses them. Type 1
    * builds the CatchEffect on sprites and scene. Other types leave both fields null.
    */
   public final void initEffect(BattleRoleConnect target, ArchiveReader reader) {
      if(this.hasDeath) {
         if(target.getType() == 0) {
            this.diedEffect = new BirdFlock(reader, target, (target.getWidth() >> 1) + 1, -3);
            this.diedAct = target.getDied();
            target.addAct(this.diedAct);
            target.addAct(target.getReel());
         } else if(target.getType() == 1) {
            this.standEffect = new CatchEffect(reader, this.sprites, this.scene, target, 100, 100, 100);
         }
      }

   }

   /**
    * shotType 0, 1, 4 and 5 show the damage number, with the shot type as style; 2 shows a mark
    * without the number; 3 and any other value add nothing.
    */
   public final void addHitEffect(BattleRoleConnect target, int delay, int damage, int direction) {
      switch(this.shotType) {
      case 0:
         super.addSkillDamageEffect(this.effects, this.map, delay, damage, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), direction, 0, target);
         break;
      case 1:
         super.addSkillDamageEffect(this.effects, this.map, delay, damage, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), direction, 1, target);
         break;
      case 2:
         super.addSkillDamageSimpleEffect(this.effects, this.map, delay, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), direction, 2);
         break;
      case 3:
      default:
         break;
      case 4:
         super.addSkillDamageEffect(this.effects, this.map, delay, damage, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), direction, 4, target);
         break;
      case 5:
         super.addSkillDamageEffect(this.effects, this.map, delay, damage, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), direction, 5, target);
      }

   }

   /**
    * Fixed point 8 right of and 20 below the target's corner, with style 3; the direction passed
    * is the opposite of the one given.
    */
   public final void addDirectionalSmoke(int delay, int direction) {
      if(direction == 0) {
         super.addSkillDamageSimpleEffect(this.effects, this.map, delay, this.target.getX() + 8, this.target.getY() + 20, 1, 3);
      } else {
         super.addSkillDamageSimpleEffect(this.effects, this.map, delay, this.target.getX() + 8, this.target.getY() + 20, 0, 3);
      }

   }
}
