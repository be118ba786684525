/*
 * Drives a frame-by-frame hit reaction on a battle role. The constructor stores its inputs and
 * prepares effects by effectKind: kinds 0 and 4 prepare the target, kind 3 prepares the role and
 * may add a mirror sprite, and kinds 1 and 2 prepare nothing. run() is called each tick by whoever
 * holds runList. Once startDelay has counted down, it moves effects in and out of effectList and
 * sideActions, switches the victim's acts and positions, and sets bits in doneFlags. Kinds 0 and 3
 * go through playHit and remove themselves at flags 3; kind 4 removes itself at flags 7.
 */
package battle.action2;

import app3.BattleHud;
import app3.MathUtils;
import app.battle.action.track.SkillDamageEnd;
import app.effect.BirdFlock;
import app.effect.CatchEffect;
import app.effect.CriticalEffect2;
import app.effect.DamageNumber;
import app.effect.FrameSprite;
import app.effect.MirrorEffect;
import app.ui2.ArchiveReader;
import battle.RunConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import app.util.TextUtil;

import java.util.Vector;

public class HitAnimation implements RunConnect {
   public BattleRoleConnect role;
   public BattleRoleConnect target;
   /**
    * CriticalEffect2 built in startHit. Its end sets bit 1.
    */
   public EffectConnect bodyEffect;
   public BattleHud hud;
   public byte hitType;
   public byte variant;
   public boolean hasReel;
   public int delay;
   /**
    * Tick counter starting at 0 once startDelay reaches 0. It only advances for kinds 0, 3 and 4.
    */
   public int frame;
   public byte effectKind;
   public int offsetX = 0;
   public int offsetY = 0;
   public boolean isMirror;
   public EffectConnect spriteEffect;
   public Vector effectList;
   public Vector sideStands;
   public Vector sideActions;
   public Vector runList;
   public EffectConnect bodyFx;
   /**
    * DamageNumber for kind 4, created only for hit types 0, 1 and 6. When null, bit 4 is set
    * without it.
    */
   public EffectConnect reelFx;
   /**
    * Victim position recorded in startHit. It is the base for the knock-back offsets applied at
    * hitFrame.
    */
   public int startX;
   public int startY;
   // each bit marks a finished part; the animation removes itself once all are set
   public byte doneFlags;
   /**
    * Number of run() calls to skip before frame 0 plays.
    */
   public int startDelay;
   public EffectConnect injureEffect;
   public CatchEffect catchEffect;
   public SkillDamageEnd hitEffect;
   /**
    * Act index taken from getDied for a reeling type 0 victim, and set back on the victim at
    * endFrame.
    */
   public int diedAct;

   public HitAnimation(Vector runList, Vector sideStands, Vector sideActions, Vector effectList, BattleRoleConnect role, BattleRoleConnect target, ArchiveReader reader, BattleHud hud, byte hitType, byte effectKind, int delay, byte extraKind, boolean hasReel, boolean isMirror, byte variant, int startDelay) {
      this.sideStands = sideStands;
      this.sideActions = sideActions;
      this.effectList = effectList;
      this.runList = runList;
      this.role = role;
      this.target = target;
      this.hud = hud;
      this.hitType = hitType;
      this.effectKind = effectKind;
      this.hasReel = hasReel;
      this.isMirror = isMirror;
      this.delay = delay;
      this.variant = variant;
      this.startDelay = startDelay;
      // Cases 1, 2 and any unlisted kind build nothing. For those kinds, run() later does nothing
      // after the delay and never removes the object from runList.
      switch (effectKind) {
         case 0:
            this.startHit(target, reader, variant);
            break;
         case 1:
         case 2:
         default:
            break;
         case 3:
            if (isMirror) {
               if (role.getSiteDirect() == 0) {
                  // Start position of the mirror sprite, chosen by the role's side. At frame 0,
                  // run() overwrites it using the target's side.
                  this.spriteEffect = new MirrorEffect(reader, (byte)1, target.getX() + (target.getWidth() >> 1) - 24, target.getY() + (target.getHeight() >> 1) - 30);
               } else if (role.getSiteDirect() == 1) {
                  this.spriteEffect = new MirrorEffect(reader, (byte)0, target.getX() + (target.getWidth() >> 1) + 5, target.getY() + (target.getHeight() >> 1) - 13);
               }
            }

            // Kind 3 makes the role, not the target, the victim of the hit.
            this.startHit(role, reader, variant);
            break;
         case 4:
            this.startHit(target, reader, variant);
            this.bodyFx = new FrameSprite(reader, "bin", 6, 2);
            // bodyFx is centred on the target here. run() re-centres it at fxFrame, so a target
            // that moved in the meantime is followed.
            this.bodyFx.setAnchor(3);
            this.bodyFx.setX(target.getX() + (target.getWidth() >> 1));
            this.bodyFx.setY(target.getY() + (target.getHeight() >> 1));
            // Only hit types 0, 1 and 6 get a damage number. Other types leave reelFx null.
            if (this.hitType == 0 || this.hitType == 1 || this.hitType == 6) {
               // Starts at the target's centre, 7 pixels higher, and is also given target.getY() -
               // 10 and the delay value.
               this.reelFx = new DamageNumber(reader, this.delay, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1) - 7, target.getY() - 10, target, (byte)0, 1);
            }
      }

   }

   /**
    * Prepares a victim for playHit or for the kind-4 path. It records the victim's position,
    * builds the reel effect when hasReel is set, builds bodyEffect, and registers the injure act.
    * A type 0 victim gets a BirdFlock and has its died and reel acts registered. A type 1 victim
    * gets a CatchEffect over the side vectors. Any other type gets no reel effect.
    */
   public final void startHit(BattleRoleConnect victim, ArchiveReader reader, byte variant) {
      this.startX = victim.getX();
      this.startY = victim.getY();
      int x;
      if (this.hasReel) {
         if (victim.getType() == 0) {
            x = (victim.getWidth() >> 1) + 1;
            this.injureEffect = new BirdFlock(reader, victim, x, -3);
            // Stores the died act in diedAct within the same statement that registers it.
            victim.addAct(this.diedAct = victim.getDied());
            victim.addAct(victim.getReel());
         } else if (victim.getType() == 1) {
            Vector stands = this.sideStands;
            Vector actions = this.sideActions;
            this.catchEffect = new CatchEffect(reader, stands, actions, victim, 100, 100, 100);
         }
      }

      x = victim.getX() + (victim.getWidth() >> 1);
      int top = victim.getY();
      int bottom = victim.getHeight() + top;
      // Built at the victim's bottom-centre, then moved 10 further down and reset. For y 100 and
      // height 60, it is built at y 160 and set to 170.
      this.bodyEffect = new CriticalEffect2(reader, x, bottom, variant);
      this.bodyEffect.setX(victim.getX() + (victim.getWidth() >> 1));
      this.bodyEffect.setY(victim.getY() + victim.getHeight() + 10);
      this.bodyEffect.reset();
      victim.addAct(victim.getInjure());
   }

   @Override
   public void run() {
      // With startDelay 3, the first three calls only count down and the fourth plays frame 0.
      if (this.startDelay > 0) {
         --this.startDelay;
      } else {
         BattleRoleConnect mirrorRole;
         int fxFrame;
         int numberFrame;
         switch (this.effectKind) {
            case 0:
               this.playHit(this.target);
               break;
            case 1:
            case 2:
            default:
               break;
            case 3:
               if (this.isMirror) {
                  mirrorRole = this.target;
                  // At frame 0 the sprite is placed from the target's side: offset (+5, -13) with
                  // sort shift 5 for side 0, and (-24, -30) with sort shift -5 for side 1. It is
                  // then added to sideActions.
                  if (this.frame == 0) {
                     if (mirrorRole.getSiteDirect() == 0) {
                        this.offsetX = (mirrorRole.getWidth() >> 1) + 5;
                        this.offsetY = (mirrorRole.getHeight() >> 1) - 13;
                        TextUtil.setEffectSortY(mirrorRole, mirrorRole.getY(), 5, this.spriteEffect);
                     } else if (mirrorRole.getSiteDirect() == 1) {
                        this.offsetX = (mirrorRole.getWidth() >> 1) - 24;
                        this.offsetY = (mirrorRole.getHeight() >> 1) - 30;
                        TextUtil.setEffectSortY(mirrorRole, mirrorRole.getY(), -5, this.spriteEffect);
                     }

                     this.spriteEffect.setX(mirrorRole.getX() + this.offsetX);
                     this.spriteEffect.setY(mirrorRole.getY() + this.offsetY);
                     this.sideActions.addElement(this.spriteEffect);
                  }

                  // Once the sprite reports isEnd, it is taken out of sideActions and nulled. The
                  // null check then skips it on later ticks. This sprite sets no done bit.
                  if (this.spriteEffect != null) {
                     this.spriteEffect.run();
                     this.spriteEffect.setFrame((byte)1);
                     if (this.spriteEffect.isEnd()) {
                        this.sideActions.removeElement(this.spriteEffect);
                        this.spriteEffect = null;
                     }
                  }
               }

               // Kind 3 plays the hit on the role, matching the victim chosen in the constructor.
               this.playHit(this.role);
               break;
            case 4:
               // Kind 4 adds bodyEffect at frame 0 and runs it each tick until it ends, which sets
               // bit 1.
               if (this.frame == 0) {
                  this.effectList.addElement(this.bodyEffect);
               }

               if (this.bodyEffect != null) {
                  if (this.bodyEffect.isEnd()) {
                     this.effectList.removeElement(this.bodyEffect);
                     this.bodyEffect = null;
                     this.doneFlags = (byte)(this.doneFlags | 1);
                  } else {
                     this.bodyEffect.run();
                  }
               }

               // Trigger frames are 5 and 9 for variant 0, 4 and 9 for any other variant except 2,
               // and 15 and 23 for variant 2.
               fxFrame = 5;
               numberFrame = 9;
               if (this.variant != 0) {
                  fxFrame = 4;
               }

               if (this.variant == 2) {
                  fxFrame = 15;
                  numberFrame = 23;
               }

               // At fxFrame, bodyFx is reset, moved to the target's current centre and added to
               // effectList. It is first run at numberFrame, and its end sets bit 2.
               if (this.frame == fxFrame) {
                  this.bodyFx.reset();
                  this.bodyFx.setX(this.target.getX() + (this.target.getWidth() >> 1));
                  this.bodyFx.setY(this.target.getY() + (this.target.getHeight() >> 1));
                  this.effectList.addElement(this.bodyFx);
               }

               if (this.frame >= numberFrame && this.bodyFx != null) {
                  if (this.bodyFx.isEnd()) {
                     this.effectList.removeElement(this.bodyFx);
                     this.bodyFx = null;
                     this.doneFlags = (byte)(this.doneFlags | 2);
                  } else {
                     this.bodyFx.run();
                  }
               }

               // A delay of 0 or a missing damage number means no number, so its done bit is set at once.
               if (this.delay != 0 && this.reelFx != null) {
                  // At numberFrame the damage number is reset, re-centred 7 pixels above the
                  // target's centre and added to effectList. Its end sets bit 4.
                  if (this.frame == numberFrame) {
                     this.reelFx.reset();
                     this.reelFx.setX(this.target.getX() + (this.target.getWidth() >> 1));
                     this.reelFx.setY(this.target.getY() + (this.target.getHeight() >> 1) - 7);
                     this.effectList.addElement(this.reelFx);
                  }

                  if (this.frame >= numberFrame - 2 && this.reelFx != null) {
                     if (this.reelFx.isEnd()) {
                        this.effectList.removeElement(this.reelFx);
                        this.reelFx = null;
                        this.doneFlags = (byte)(this.doneFlags | 4);
                     } else {
                        this.reelFx.run();
                     }
                  }
               } else {
                  this.doneFlags = (byte)(this.doneFlags | 4);
               }

               // frame advances only after every check, so all comparisons in one tick see the
               // same value.
               ++this.frame;
               // 7 means bits 1, 2 and 4 are all set: bodyEffect, bodyFx and the damage number are
               // all finished.
               if (this.doneFlags == 7) {
                  this.runList.removeElement(this);
               }
         }

      }
   }

   /**
    * Plays one frame of the hit on victim. It handles bodyEffect (bit 1) and the victim's
    * knock-back and recovery (bit 2), then advances frame. Default timings are hit 4, reel 9 and
    * end 20; variant 2 shifts them to 20, 25 and 36.
    */
   public final void playHit(BattleRoleConnect victim) {
      int reelFrame = 9;
      int hitFrame = 4;
      int endFrame = 20;
      if (this.variant == 2) {
         reelFrame = 25;
         hitFrame = 20;
         endFrame = 36;
      }

      // At hitFrame a SkillDamageEnd is chosen by hitType. Types 0, 1, 4 and 5 get the delay and
      // the victim. Type 2 gets only a position and the random pick. Type 3 and any other type get
      // none.
      if (this.frame == hitFrame) {
         int random = MathUtils.randomInRange(0, 1);
         switch (this.hitType) {
            case 0:
            case 1:
               this.hitEffect = new SkillDamageEnd(this.hud, this.delay, victim.getX() + (victim.getWidth() >> 1), victim.getY() + (victim.getHeight() >> 1), random, this.hitType, victim);
               break;
            case 2:
               this.hitEffect = new SkillDamageEnd(this.hud, victim.getX() + (victim.getWidth() >> 1), victim.getY() + (victim.getHeight() >> 1), random, this.hitType);
               break;
            case 3:
            default:
               break;
            case 4:
            case 5:
               this.hitEffect = new SkillDamageEnd(this.hud, this.delay, victim.getX() + (victim.getWidth() >> 1), victim.getY() + (victim.getHeight() >> 1), random, this.hitType, victim);
         }
      }

      // Two frames after the hit (frame 6, or 22 for variant 2), the damage effect gets its end()
      // call.
      if (this.frame == hitFrame + 2 && this.hitEffect != null) {
         this.hitEffect.end();
      }

      if (this.frame == 0) {
         this.effectList.addElement(this.bodyEffect);
      }

      if (this.bodyEffect != null) {
         if (this.bodyEffect.isEnd()) {
            this.effectList.removeElement(this.bodyEffect);
            this.bodyEffect = null;
            this.doneFlags = (byte)(this.doneFlags | 1);
         } else {
            this.bodyEffect.run();
         }
      }

      int current;
      // Side 1 knocks the victim to startX + 4, startY + 2. Side 0 uses startX - 6, startY - 4. A
      // victim on any other side never sets bit 2, so the animation then stays in runList.
      if (victim.getSiteDirect() == 1) {
         if (this.frame == hitFrame) {
            victim.setAct(victim.getInjure());
            victim.setX(this.startX + 4);
            victim.setY(this.startY + 2);
         }

         // A reeling type 0 victim switches to its reel act with the injure effect in state 1 at
         // reelFrame. At endFrame it takes diedAct, the injure effect and state 0, and sets bit 2.
         if (this.hasReel) {
            if (victim.getType() == 0) {
               if (this.frame == reelFrame) {
                  victim.setAct(victim.getReel());
                  victim.setEffectState(this.injureEffect, (byte)1);
               }

               if (this.frame == endFrame) {
                  victim.setAct(this.diedAct);
                  victim.setEffect(this.injureEffect);
                  victim.setEffectState((byte)0);
                  this.doneFlags = (byte)(this.doneFlags | 2);
               }
            } else if (victim.getType() == 1 && this.catchEffect != null) {
               if (this.frame == reelFrame) {
                  this.catchEffect.reset();
                  this.sideActions.addElement(this.catchEffect);
               }

               if (this.frame >= reelFrame) {
                  this.catchEffect.run();
                  if (this.catchEffect.done) {
                     this.sideActions.removeElement(this.catchEffect);
                     this.catchEffect = null;
                     this.doneFlags = (byte)(this.doneFlags | 2);
                  }
               }
            }
         } else {
            // Without a reel, recovery comes 10 frames after the hit, at frame 14 (30 for variant
            // 2). The victim is set back to its stand act and its site position.
            current = this.frame;
            hitFrame += 10;
            if (current == hitFrame) {
               victim.setAct(victim.getStand());
               victim.setX(victim.getXSite());
               victim.setY(victim.getYSite());
               this.doneFlags = (byte)(this.doneFlags | 2);
            }
         }
      } else if (victim.getSiteDirect() == 0) {
         if (this.frame == hitFrame) {
            victim.setAct(victim.getInjure());
            victim.setX(this.startX - 6);
            victim.setY(this.startY - 4);
         }

         if (this.hasReel) {
            if (victim.getType() == 0) {
               if (this.frame == reelFrame) {
                  victim.setAct(victim.getReel());
                  victim.setEffectState(this.injureEffect, (byte)1);
               }

               if (this.frame == endFrame) {
                  victim.setAct(this.diedAct);
                  victim.setEffect(this.injureEffect);
                  victim.setEffectState((byte)0);
                  this.doneFlags = (byte)(this.doneFlags | 2);
               }
            } else if (victim.getType() == 1 && this.catchEffect != null) {
               if (this.frame == reelFrame) {
                  this.catchEffect.reset();
                  this.sideActions.addElement(this.catchEffect);
               }

               if (this.frame >= reelFrame) {
                  this.catchEffect.run();
                  if (this.catchEffect.done) {
                     this.sideActions.removeElement(this.catchEffect);
                     this.catchEffect = null;
                     this.doneFlags = (byte)(this.doneFlags | 2);
                  }
               }
            }
         } else {
            current = this.frame;
            hitFrame += 10;
            if (current == hitFrame) {
               victim.setAct(victim.getStand());
               victim.setX(victim.getXSite());
               victim.setY(victim.getYSite());
               this.doneFlags = (byte)(this.doneFlags | 2);
            }
         }
      }

      ++this.frame;
      // 3 means bits 1 and 2 are set: bodyEffect is over and the victim's reaction is complete.
      if (this.doneFlags == 3) {
         this.runList.removeElement(this);
      }

   }
}
