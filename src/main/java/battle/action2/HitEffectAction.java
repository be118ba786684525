/*
 * Builds and schedules the on-hit visuals for one attack between an actor and a target in battle.
 * The constructor reads the actor's side (getSiteDirect 0 or 1) and the hit effect code. It
 * creates only the objects that code needs: shield, mirror, bin and damage number, falling drops,
 * or the reel and orbit helpers through addSpecialEffect. It also queues the first role acts.
 * start() then branches on the same side and effect code and feeds those prebuilt objects into the
 * shared effectLayer, frontLayer, backLayer and children vectors through BaseEffect helpers, so it
 * must run after construction. Each of the seven effect cases ends, or for case 4 begins, with
 * playFrontEffects or playBackEffects.
 */
package battle.action2;

import app.util.TextUtil;
import app3.BattleHud;
import app3.MathUtils;
import app.effect.BirdFlock;
import app.effect.BizhaEffect;
import app.effect.CatchEffect;
import app.effect.DamageNumber;
import app.effect.FallingDropsEffect;
import app.effect.FrameSprite;
import app.effect.MirrorEffect;
import app.effect.SmokeEmitter;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import app.ui2.ArchiveReader;

import java.util.Vector;

/**
 * All fields are public and are filled by the constructor and its helpers; start() reads them and
 * changes the objects they hold, but never reassigns a field.
 */
public class HitEffectAction extends BaseEffect {

	/**
	 * Created by addSpecialEffect only when visible is true and the struck role's getType() is 1;
	 * start adds it to frontLayer and watches it for removal.
	 */
	public CatchEffect orbitEffect;

	/**
	 * getDied() of the struck role, stored by addSpecialEffect on its visible type 0 path and
	 * passed to the delayed effects in start; it stays 0 on every other path.
	 */
	public int diedCode;

	/**
	 * BirdFlock built by addSpecialEffect for visible type 0 roles; start hands it to the state,
	 * direct and delayed steps that follow getReel().
	 */
	public EffectConnect reelEffect;

	/**
	 * DamageNumber built by addTargetEffects for pose types 0, 1, 4, 5 and 6; for any other pose
	 * type it stays null.
	 */
	public EffectConnect beamEffect;

	/**
	 * Frame sprite "bin" with anchor 3, centred on the struck role by addTargetEffects and used
	 * only by effect case 4.
	 */
	public EffectConnect binEffect;

	/**
	 * Frame indices handed to the fenga sprite in the constructor.
	 */
	public byte[] binIndex = new byte[]{0, 1, 3};

	/**
	 * Display lists passed in by the caller and shared with it; orbitNodes only reaches
	 * CatchEffect, while the other three receive the scheduled effects and sprites.
	 */
	public Vector orbitNodes, frontLayer, backLayer, effectLayer;

	/**
	 * The actor's side picks the front or back layout. The target is the struck role, except in
	 * effect case 3, where the damage display and the reel or orbit handling apply to the actor.
	 */
	public BattleRoleConnect actor, target;

	/**
	 * Handed to the damage-display helpers in addRoleEffect and addSideEffect.
	 */
	public BattleHud effectFactory;

	/**
	 * poseType (from attackType) chooses the damage display and the DamageNumber style. effectType
	 * (from hitEffect) chooses the branch in the constructor and in start. bodyCode (from bodyId)
	 * is only compared with 38.
	 */
	public byte poseType, effectType, bodyCode;

	/**
	 * Damage amount shown by the damage helpers; in effect case 4 a value of 0 skips beamEffect
	 * entirely.
	 */
	public int power;

	/**
	 * Set from the delay argument and passed unchanged to addSkillDamagePairEffect.
	 */
	public short crit;

	/**
	 * Set from direct. When true, addSpecialEffect builds the reel or orbit helpers and start
	 * plays their sequences; otherwise the role returns to stand or gets a plain timed effect.
	 */
	public boolean visible;

	/**
	 * Smoke emitter positioned by setMotion and shown in effect cases 0 and 2, and in case 3
	 * unless poseType is 2.
	 */
	public SmokeEmitter glow;

	/**
	 * fenga always exists, and shield exists when the side is 0 or 1; reel, shake and mirror are
	 * created only for effect codes 2, 5 and 3 respectively.
	 */
	public EffectConnect fenga, shield, reel, shake, mirror;

	/**
	 * Stores the arguments and builds glow and fenga. For side 0 or 1 it also builds the shield,
	 * queues act 34 or 35 on the actor and prepares the per-effect objects. For any other side,
	 * shield and the per-effect fields stay null, and effect code 6 or an unknown code builds
	 * nothing here.
	 */
	public HitEffectAction(Vector children, Vector orbitNodes, Vector front,
						   Vector back, Vector effectLayer, BattleRoleConnect actor, BattleRoleConnect target,
						   ArchiveReader Me, BattleHud gameCanvas, byte attackType, byte hitEffect,
						   int damage, boolean direct, byte bodyId, short delay) {
		super(children);
		this.orbitNodes = orbitNodes;
		this.frontLayer = front;
	      this.backLayer = back;
	      this.effectLayer = effectLayer;
	      this.actor = actor;
	      this.target = target;
	      this.effectFactory = gameCanvas;
	      this.poseType = attackType;
	      this.effectType = hitEffect;
	      this.power = damage;
	      this.crit = delay;
		this.visible = direct;
	      this.bodyCode = bodyId;
	      this.glow = new SmokeEmitter(Me);
	      this.fenga = new FrameSprite(Me, "fenga", this.binIndex, 2);
		// Side 0 uses BizhaEffect variant 0, act 34 and the front layout; the side 1 branch below
		// repeats it with variant 4, a turned fenga and act 35.
		if(actor.getSiteDirect() ==  0) {
			this.shield = new BizhaEffect(Me, (byte)0);
			actor.addAct(34);
			switch(hitEffect) {
			case (byte)0:
				// addSpecialEffect queues the died and reel acts first, so injureRecede lands
				// after them in the target's act list.
				this.addSpecialEffect(target, Me);
				target.addAct(target.getInjureRecede());
				break;
			case (byte)1:
				break;
			case (byte)2:
				this.addSpecialEffect(target, Me);
				// shield1 here and shield0 on side 1; start supplies its position, sort Y and
				// timing.
				this.reel = new FrameSprite(Me, "shield1");
				break;
			case (byte)3:
				// Case 3 sets up the reel or orbit helpers on the actor rather than the target.
				this.addSpecialEffect(actor, Me);
				// Placed at the target's centre shifted by -24 and -30, the same offsets start
				// uses later; a 48x60 target gives x+0, y+0.
				this.mirror = new MirrorEffect(Me, (byte)1, target.getX() + (target.getWidth() >> 1) - 24, target.getY() + (target.getHeight() >> 1) - 30);
				actor.addAct(actor.getInjureRecede());
				actor.addAct(actor.getInjure());
				break;
			case (byte)4:
				// Builds bin and, for most pose types, the damage number, both centred on the
				// target.
				this.addTargetEffects(Me, target);
				break;
			case (byte)5:
				// start adds this object straight into both effectLayer and frontLayer.
				this.shake = new FallingDropsEffect(target, 6, 5);
			}
		} else if(actor.getSiteDirect() == (byte)1) {
			this.shield = new BizhaEffect(Me, (byte)4);
			// fenga is turned for the side 1 layout, which playBackEffects then places in
			// frontLayer.
			this.fenga.setTurn((byte)1);
			actor.addAct(35);
			switch(hitEffect) {
			case (byte)0:
				this.addSpecialEffect(target, Me);
				target.addAct(target.getInjureRecede());
				break;
			case (byte)1:
				break;
			case (byte)2:
				this.addSpecialEffect(target, Me);
				this.reel = new FrameSprite(Me, "shield0");
				break;
			case (byte)3:
				this.addSpecialEffect(actor, Me);
				// Side 1 offsets of +5 and -13 match those in start; a 40x50 target gives x+25,
				// y+12.
				this.mirror = new MirrorEffect(Me, (byte)0, target.getX() + (target.getWidth() >> 1) + 5, target.getY() + (target.getHeight() >> 1) - 13);
				actor.addAct(actor.getInjureRecede());
				actor.addAct(actor.getInjure());
				break;
			case (byte)4:
				this.addTargetEffects(Me, target);
				break;
			case (byte)5:
				this.shake = new FallingDropsEffect(target, 6, 5);
			}
		}

	}

	/**
	 * The parameter named actor receives the struck role, because the constructor passes target.
	 * binEffect is centred on it. A DamageNumber for power is made only for pose types 0, 1 and 6
	 * (arguments 0, 1) or 4 and 5 (arguments 1, 2); pose types 2, 3 and any other leave beamEffect
	 * null.
	 */
	public final void addTargetEffects(ArchiveReader Me, BattleRoleConnect actor) {
		this.binEffect = new FrameSprite(Me, "bin", 6, 2);
		this.binEffect.setAnchor(3);
		this.binEffect.setX(actor.getX() + (actor.getWidth() >> 1));
		this.binEffect.setY(actor.getY() + (actor.getHeight() >> 1));
		switch(this.poseType) {
		case (byte)0:
		case (byte)1:
		case (byte)6:
			// The number starts 7 above the role's centre and is also given the role's top minus
			// 10; y 100 and height 60 give 123 and 90.
			this.beamEffect = new DamageNumber(Me, this.power, actor.getX() + (actor.getWidth() >> 1), actor.getY() + (actor.getHeight() >> 1) - 7, actor.getY() - 10, actor, (byte)0, 1);
			break;
		case (byte)2:
		case (byte)3:
		default:
			break;
		case (byte)4:
		case (byte)5:
			this.beamEffect = new DamageNumber(Me, this.power, actor.getX() + (actor.getWidth() >> 1), actor.getY() + (actor.getHeight() >> 1) - 7, actor.getY() - 10, actor, (byte)1, 2);
		}
	}

	/**
	 * Front-side flourish. It sets act 34 at once, then schedules fenga into backLayer, gives it
	 * two more placements relative to the actor, and removes it from backLayer. shield goes into
	 * backLayer beside the actor and is watched for removal. Every call appends new entries, and
	 * start calls this once per branch.
	 */
	public final void playFrontEffects() {
		this.actor.setAct(34);
	      this.addListOpEffect(this.children, this.backLayer, this.fenga, 2, this.actor.getX() - 20, this.actor.getY() - 22);
	      this.addOpFullEffect(this.children, this.fenga, 6, 1, this.actor.getX() + 10, this.actor.getY() - 6);
	      this.addOpFullEffect(this.children, this.fenga, 8, 2, this.actor.getX() - 18, this.actor.getY() + 27);
	      this.addRemoveElementEffect(this.children, this.backLayer, this.fenga, 14);
	      // shield is created in the constructor only for side 0 or 1, so this needs one of those
	      // sides.
	      this.addOpEffect(this.effectLayer, this.backLayer, this.shield, 6, this.actor.getX() + 18, this.actor.getY() + 13);
	      this.addRemoveWatchEffect(this.effectLayer, this.backLayer, this.shield, 6);
	   }

	/**
	 * Back-side counterpart of playFrontEffects. It uses act 35 and puts fenga into frontLayer
	 * instead of backLayer. shield still goes into backLayer, at -30 and -10 from the actor.
	 */
	public final void playBackEffects() {
		this.actor.setAct(35);
	      // fenga's sort Y is the actor's Y minus 1, set before fenga is put into frontLayer.
	      this.fenga.setSortY(this.actor.getY() - 1);
	      this.addListOpEffect(this.children, this.frontLayer, this.fenga, 2, this.actor.getX() - 9, this.actor.getY() - 25);
	      this.addOpFullEffect(this.children, this.fenga, 6, 1, this.actor.getX() - 23, this.actor.getY() - 24);
	      this.addOpFullEffect(this.children, this.fenga, 8, 2, this.actor.getX() - 17, this.actor.getY() + 25);
	      this.addRemoveElementEffect(this.children, this.frontLayer, this.fenga, 14);
	      this.addOpEffect(this.effectLayer, this.backLayer, this.shield, 6, this.actor.getX() - 30, this.actor.getY() - 10);
	      this.addRemoveWatchEffect(this.effectLayer, this.backLayer, this.shield, 6);
	   }

	@Override
	public void start() {
		// Random value from randomInRange(0, 1); addRoleEffect receives it as is, and
		// addSideEffect inverts it.
		int frameIndex = MathUtils.randomInRange(0, 1);
		// The side must match the one the constructor saw, because each branch reads fields that
		// were built only for that side and effect code.
		if(this.actor.getSiteDirect() == 0) {
			switch(this.effectType) {
			// Case 0 on the target: damage display, recede at 10, then the reel sequence (type 0),
			// a stand plus orbit reset (type 1), or a plain stand at 18 when not visible.
			case (byte)0:
				this.addRoleEffect(this.target, 6, frameIndex);
				this.addRoleStateEffect(this.effectLayer, this.target, 10, this.target.getInjureRecede());
				if(this.visible) {
					if(this.target.getType() == 0) {
		               // The timed reel state starts 21, 12 from the target; reelEffect then runs
		               // directly, the target moves back to its site, and the delayed run carries
		               // diedCode.
		               this.addRoleStateTimedEffect(this.effectLayer, this.target, 18, this.target.getReel(), this.target.getX() + 21, this.target.getY() + 12);
		               this.addRoleEffectStateDirect(this.effectLayer, this.target, this.reelEffect, 18, 1);
		               this.addRoleMoveToPointEffect(this.effectLayer, this.target, 28, this.target.getXSite(), this.target.getYSite(), 3, false);
		               this.addDelayedRunEffect(this.effectLayer, this.target, this.reelEffect, this.target.getXSite(), this.target.getYSite(), 28, this.diedCode, 0);
		            } else if(this.target.getType() == 1) {
		               this.addRoleMoveEffect(this.effectLayer, this.target, 18, this.target.getStand());
		               this.addResetEffect(this.effectLayer, this.frontLayer, this.orbitEffect, 18);
		               this.addRemoveWatchEffect(this.effectLayer, this.frontLayer, this.orbitEffect, 18);
		            }
				} else {
					this.addRoleStateEffect(this.effectLayer, this.target, 18, this.target.getStand());
				}

		         // The glow starts at the target's bottom-left with 250; side 1 uses the
		         // bottom-right with 310.
		         this.setMotion(this.glow, this.target.getX(), this.target.getY() + this.target.getHeight(), 250, 2);
		         this.addSimpleOpEffect(this.effectLayer, this.backLayer, this.glow, 2);
		         this.addRemoveWatchSimple(this.effectLayer, this.backLayer, this.glow);
		         this.playFrontEffects();
		         // bodies 27..34 add an extra frame effect on the actor
		         if((this.actor.getBody() & 255) >= 27 && (this.actor.getBody() & 255) <= 34) {
		            this.addBounceEffect(this.children, this.actor, 8, 3, 0, false, 10);
		         }
				break;
			// Case 1 needs no reel or orbit helpers: two timed effects at the target's site, the
			// first shifted by +10 and -6.
			case (byte)1:
				this.addRoleEffect(this.target, 6, frameIndex);
		         this.addTimedEffect(this.effectLayer, this.target, 6, this.target.getXSite() + 10, this.target.getYSite() - 6);
		         this.addTimedEffect(this.effectLayer, this.target, 15, this.target.getXSite(), this.target.getYSite());
		         this.playFrontEffects();
		         // The & 255 reads the body as 0..255, so a negative byte such as -100 becomes 156
		         // and falls outside 27..34. Only side 0 adds this bounce.
		         if((this.actor.getBody() & 255) >= 27 && (this.actor.getBody() & 255) <= 34) {
		            this.addBounceEffect(this.children, this.actor, 8, 3, 0, false, 10);
		         }
				break;
			// Case 2 uses the reel shield sprite built in the constructor, plus a second damage
			// display from addSideEffect.
			case (byte)2: {
				this.addRoleEffect(this.target, 6, frameIndex);
		         this.addSideEffect(frameIndex);
	            // The shield sits 16 above the target's mid-height and 15 left of its x; a target
	            // 60 high gives y+14.
	            int bizzlyY = (this.target.getHeight() >> 1) - 16;
	            // reel's sort Y is set from the target, with 1, before the sprite is placed.
	            TextUtil.setEffectSortYFromY(this.target, 1, this.reel);
	            this.addRoleDriftEffect(this.effectLayer, this.target, 6, 40, 3, 8, false);
	            this.addListOpEffect(this.effectLayer, this.frontLayer, this.reel, 6, this.target.getX() - 15, this.target.getY() + bizzlyY);
	            // Uses the same -15 and bizzlyY offsets as the placement just above.
	            this.addAttachEndEffect(this.effectLayer, this.reel, this.target, 6, -15, bizzlyY, 8);
	            this.addRemoveElementEffect(this.effectLayer, this.frontLayer, this.reel, 14);
	            if(this.visible) {
	               if(this.target.getType() == 0) {
	                  // The type 0 steps go into their own Vector, which addEffect then adds to
	                  // effectLayer as one entry; here the move passes true and the delayed step
	                  // takes no time argument, unlike case 0.
	                  Vector sequence = new Vector();
	                  this.addRoleEffectStateTimed(sequence, this.target, this.reelEffect, 14, this.target.getReel(), 1);
	                  this.addRoleMoveToPointEffect(sequence, this.target, 10, this.target.getXSite(), this.target.getYSite(), 3, true);
	                  this.addDelayedStateEffect(sequence, this.target, this.reelEffect, this.target.getXSite(), this.target.getYSite(), this.diedCode, 0);
	                  this.addEffect(this.effectLayer, sequence);
	               } else if(this.target.getType() == 1) {
	                  this.addRoleMoveEffect(this.effectLayer, this.target, 10, this.target.getStand());
	                  this.addResetEffect(this.effectLayer, this.frontLayer, this.orbitEffect, 10);
	                  this.addRemoveWatchEffect(this.effectLayer, this.frontLayer, this.orbitEffect, 10);
	               }
	            } else if(this.bodyCode == 38) {
	               this.addTimedEffect(this.effectLayer, this.target, 16, this.target.getXSite(), this.target.getYSite());
	            } else {
	               this.addTimedEffect(this.effectLayer, this.target, 16, this.target.getX(), this.target.getY());
	            }

	            this.setMotion(this.glow, this.target.getX(), this.target.getY() + this.target.getHeight(), 250, 2);
	            this.addSimpleOpEffect(this.effectLayer, this.backLayer, this.glow, 2);
	            this.addRemoveWatchSimple(this.effectLayer, this.backLayer, this.glow);
	            this.playFrontEffects();
	            if((this.actor.getBody() & 255) >= 27 && (this.actor.getBody() & 255) <= 34) {
	               this.addBounceEffect(this.children, this.actor, 8, 3, 0, false, 10);
	            }
				break;
			}
			// Case 3 centres the outcome on the actor: damage display with 15, the actor's reel or
			// orbit handling, and the mirror drawn at the target.
			case (byte)3: {
				this.addRoleEffect(this.actor, 15, frameIndex);
		         int bizzlyX = (this.target.getWidth() >> 1) - 24;
		         int bizzlyY = (this.target.getHeight() >> 1) - 30;
		         // poseType 2 only returns the actor to stand; any other pose adds recede, injure
		         // and a glow in frontLayer.
		         if(this.poseType == 2) {
		            this.addRoleStateEffect(this.children, this.actor, 15, this.actor.getStand());
		         } else {
		            this.addRoleStateEffect(this.children, this.actor, 15, this.actor.getInjureRecede());
		            this.addRoleMoveEffect(this.children, this.actor, 23, this.actor.getInjure());
		            // The glow position comes from TextUtil width and height offsets of -10 from
		            // the actor.
		            this.setMotion(this.glow, TextUtil.widthOffset(this.actor, this.actor.getX(), -10), TextUtil.heightOffset(this.actor, this.actor.getY(), -10), 330, 4);
		            this.addSimpleOpEffect(this.effectLayer, this.frontLayer, this.glow, 11);
		            this.addRemoveWatchSimple(this.effectLayer, this.frontLayer, this.glow);
		         }

		         if(this.visible) {
		            if(this.actor.getType() == 0) {
		               this.addRoleMoveEffect(this.effectLayer, this.actor, 24, this.actor.getReel());
		               this.addRoleEffectStateDirect(this.effectLayer, this.actor, this.reelEffect, 24, 1);
		               this.addRoleMoveToPointEffect(this.effectLayer, this.actor, 34, this.actor.getXSite(), this.actor.getYSite(), 3, false);
		               this.addDelayedRunEffect(this.effectLayer, this.actor, this.reelEffect, this.actor.getXSite(), this.actor.getYSite(), 34, this.diedCode, 0);
		            } else if(this.actor.getType() == 1) {
		               this.addRoleMoveEffect(this.effectLayer, this.actor, 24, this.actor.getStand());
		               this.addResetEffect(this.effectLayer, this.frontLayer, this.orbitEffect, 24);
		               this.addRemoveWatchEffect(this.effectLayer, this.frontLayer, this.orbitEffect, 24);
		            }
		         }

		         // The mirror's sort Y is the target's Y with -5 here and +5 on side 1.
		         TextUtil.setEffectSortY(this.target, this.target.getY(), -5, this.mirror);
		         this.addOpEffect(this.children, this.frontLayer, this.mirror, 6, this.target.getX() + bizzlyX, this.target.getY() + bizzlyY);
		         this.addOpSingleEffect(this.children, this.mirror, 15, 1);
		         this.addRemoveElementEffect(this.children, this.frontLayer, this.mirror, 23);
		         this.playFrontEffects();
		         if((this.actor.getBody() & 255) >= 27 && (this.actor.getBody() & 255) <= 34) {
		            this.addBounceEffect(this.children, this.actor, 8, 3, 0, false, 10);
		         }
				break;
			}
			// Case 4 runs the actor flourish first, then places bin at the target's centre.
			case (byte)4:
				this.playFrontEffects();
		         this.addOpEffect(this.effectLayer, this.backLayer, this.binEffect, 10, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1));
		         this.addRemoveWatchEffect(this.effectLayer, this.backLayer, this.binEffect, 10);
		         // Zero power shows no number; beamEffect also exists only for the pose types that
		         // addTargetEffects handles.
		         if(this.power != 0) {
		            this.addOpEffect(this.effectLayer, this.backLayer, this.beamEffect, 10, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1) - 7);
		            this.addRemoveWatchSimple(this.effectLayer, this.backLayer, this.beamEffect);
		         }

		         if((this.actor.getBody() & 255) >= 27 && (this.actor.getBody() & 255) <= 34) {
		            this.addBounceEffect(this.children, this.actor, 8, 3, 0, false, 10);
		         }
				break;
			case (byte)5:
				this.addRoleEffect(this.target, 6, frameIndex);
		         // shake is added directly to both lists rather than through an op helper, then
		         // watched for removal from them.
		         this.effectLayer.addElement(this.shake);
		         this.frontLayer.addElement(this.shake);
		         this.addRemoveWatchSimple(this.effectLayer, this.frontLayer, this.shake);
		         this.playFrontEffects();
		         if((this.actor.getBody() & 255) >= 27 && (this.actor.getBody() & 255) <= 34) {
		            this.addBounceEffect(this.children, this.actor, 8, 3, 0, false, 10);
		         }
				break;
			// Case 6 shows only damage and the flourish, since the constructor prepares nothing
			// for it.
			case (byte)6:
				this.addRoleEffect(this.target, 6, frameIndex);
		         this.playFrontEffects();
		         if((this.actor.getBody() & 255) >= 27 && (this.actor.getBody() & 255) <= 34) {
		            this.addBounceEffect(this.children, this.actor, 8, 3, 0, false, 10);
		         }
			}
		} else if(this.actor.getSiteDirect() == 1) {
			// Side 1 repeats side 0 with back-side offsets and playBackEffects, and never adds the
			// body 27..34 bounce.
			switch(this.effectType) {
			case (byte)0:
				this.addRoleEffect(this.target, 6, frameIndex);
		         this.addRoleStateEffect(this.effectLayer, this.target, 10, this.target.getInjureRecede());
		         if(this.visible) {
		            if(this.target.getType() == 0) {
		               // The reel state offset is -20, -12 here, against +21, +12 on side 0.
		               this.addRoleStateTimedEffect(this.effectLayer, this.target, 18, this.target.getReel(), this.target.getX() - 20, this.target.getY() - 12);
		               this.addRoleEffectStateDirect(this.effectLayer, this.target, this.reelEffect, 18, 1);
		               this.addRoleMoveToPointEffect(this.effectLayer, this.target, 28, this.target.getXSite(), this.target.getYSite(), 3, false);
		               this.addDelayedRunEffect(this.effectLayer, this.target, this.reelEffect, this.target.getXSite(), this.target.getYSite(), 28, this.diedCode, 0);
		            } else if(this.target.getType() == 1) {
		               this.addRoleMoveEffect(this.effectLayer, this.target, 18, this.target.getStand());
		               this.addResetEffect(this.effectLayer, this.frontLayer, this.orbitEffect, 18);
		               this.addRemoveWatchEffect(this.effectLayer, this.frontLayer, this.orbitEffect, 18);
		            }
		         } else {
		            this.addRoleStateEffect(this.effectLayer, this.target, 18, this.target.getStand());
		         }

		         this.setMotion(this.glow, this.target.getX() + this.target.getWidth(), this.target.getY() + this.target.getHeight(), 310, 2);
		         // The glow is added with 10 here, against 2 on side 0.
		         this.addSimpleOpEffect(this.effectLayer, this.backLayer, this.glow, 10);
		         this.addRemoveWatchSimple(this.effectLayer, this.backLayer, this.glow);
		         this.playBackEffects();
				break;
			case (byte)1:
				this.addRoleEffect(this.target, 6, frameIndex);
		         this.addTimedEffect(this.effectLayer, this.target, 6, this.target.getXSite() + 10, this.target.getYSite() - 6);
		         this.addTimedEffect(this.effectLayer, this.target, 15, this.target.getXSite(), this.target.getYSite());
		         this.playBackEffects();
				break;
			case (byte)2: {
				this.addRoleEffect(this.target, 6, frameIndex);
		         this.addSideEffect(frameIndex);
		         // shift the shield sprite for some body ranges
		         int bizzlyX;
		         int offsetY = bizzlyX = 0;
		         int bizzlyY = (this.target.getHeight() >> 1) - 14;
		         // Target body bands: 15..18 adds 5 to y, 23..26 subtracts 8, 31..34 moves x by
		         // -8, and 35..58 adds 12. The body is not masked here, unlike the actor checks.
		         if(this.target.getBody() >= 15 && this.target.getBody() <= 18) {
		            offsetY = 5;
		         } else if(this.target.getBody() >= 23 && this.target.getBody() <= 26) {
		            offsetY = -8;
		         } else if(this.target.getBody() >= 31 && this.target.getBody() <= 34) {
		            bizzlyX = -8;
		         } else if(this.target.getBody() >= 35 && this.target.getBody() <= 58) {
		            offsetY = 12;
		         }

		         // Aligns reel's right edge with the target's right edge, then adds 12: width 40,
		         // reel width 30 and body 32 give -8+40-30+12 = 14; height 60 and body 16 give
		         // bizzlyY 30-14+5 = 21.
		         bizzlyX += this.target.getWidth() - this.reel.getWidth() + 12;
		         bizzlyY += offsetY;
		         TextUtil.setEffectSortY(this.target, this.target.getY(), 1, this.reel);
		         // The drift uses 220 here, against 40 on side 0.
		         this.addRoleDriftEffect(this.effectLayer, this.target, 6, 220, 3, 8, false);
		         this.addListOpEffect(this.effectLayer, this.frontLayer, this.reel, 6, this.target.getX() + bizzlyX, this.target.getY() + bizzlyY);
		         this.addAttachEndEffect(this.effectLayer, this.reel, this.target, 6, bizzlyX, bizzlyY, 8);
		         this.addRemoveElementEffect(this.effectLayer, this.frontLayer, this.reel, 14);
		         if(this.visible) {
		            if(this.target.getType() == 0) {
		               Vector sequence = new Vector();
		               this.addRoleEffectStateTimed(sequence, this.target, this.reelEffect, 14, this.target.getReel(), 1);
		               this.addRoleMoveToPointEffect(sequence, this.target, 10, this.target.getXSite(), this.target.getYSite(), 3, true);
		               this.addDelayedStateEffect(sequence, this.target, this.reelEffect, this.target.getXSite(), this.target.getYSite(), this.diedCode, 0);
		               this.addEffect(this.effectLayer, sequence);
		            } else if(this.target.getType() == 1) {
		               this.addRoleMoveEffect(this.effectLayer, this.target, 10, this.target.getStand());
		               this.addResetEffect(this.effectLayer, this.frontLayer, this.orbitEffect, 10);
		               this.addRemoveWatchEffect(this.effectLayer, this.frontLayer, this.orbitEffect, 10);
		            }
		         } else if(this.bodyCode == 38) {
		            this.addTimedEffect(this.effectLayer, this.target, 16, this.target.getXSite(), this.target.getYSite());
		         } else {
		            this.addTimedEffect(this.effectLayer, this.target, 16, this.target.getX(), this.target.getY());
		         }

		         this.setMotion(this.glow, this.target.getX() + this.target.getWidth(), this.target.getY() + this.target.getHeight(), 310, 2);
		         this.addSimpleOpEffect(this.effectLayer, this.backLayer, this.glow, 10);
		         this.addRemoveWatchSimple(this.effectLayer, this.backLayer, this.glow);
		         this.playBackEffects();
				break;
			}
			case (byte)3: {
				this.addRoleEffect(this.actor, 15, frameIndex);
		         // Same +5 and -13 offsets the constructor used for the mirror on this side.
		         int bizzlyX = (this.target.getWidth() >> 1) + 5;
		         int bizzlyY = (this.target.getHeight() >> 1) - 13;
		         if(this.poseType == 2) {
		            this.addRoleStateEffect(this.children, this.actor, 15, this.actor.getStand());
		         } else {
		            this.addRoleStateEffect(this.children, this.actor, 15, this.actor.getInjureRecede());
		            this.addRoleMoveEffect(this.children, this.actor, 23, this.actor.getInjure());
		            // The glow starts at the actor's bottom-left with 230, whereas side 0 uses
		            // TextUtil offsets with 330.
		            this.setMotion(this.glow, this.actor.getX(), this.actor.getY() + this.actor.getHeight(), 230, 4);
		            this.addSimpleOpEffect(this.effectLayer, this.frontLayer, this.glow, 11);
		            this.addRemoveWatchSimple(this.effectLayer, this.frontLayer, this.glow);
		         }

		         if(this.visible) {
		            if(this.actor.getType() == 0) {
		               this.addRoleMoveEffect(this.effectLayer, this.actor, 24, this.actor.getReel());
		               this.addRoleEffectStateDirect(this.effectLayer, this.actor, this.reelEffect, 24, 1);
		               this.addRoleMoveToPointEffect(this.effectLayer, this.actor, 34, this.actor.getXSite(), this.actor.getYSite(), 3, false);
		               this.addDelayedRunEffect(this.effectLayer, this.actor, this.reelEffect, this.actor.getXSite(), this.actor.getYSite(), 34, this.diedCode, 0);
		            } else if(this.actor.getType() == 1) {
		               this.addRoleMoveEffect(this.effectLayer, this.actor, 24, this.actor.getStand());
		               this.addResetEffect(this.effectLayer, this.frontLayer, this.orbitEffect, 24);
		               this.addRemoveWatchEffect(this.effectLayer, this.frontLayer, this.orbitEffect, 24);
		            }
		         }

		         TextUtil.setEffectSortY(this.target, this.target.getY(), 5, this.mirror);
		         this.addOpEffect(this.children, this.frontLayer, this.mirror, 6, this.target.getX() + bizzlyX, this.target.getY() + bizzlyY);
		         this.addOpSingleEffect(this.children, this.mirror, 15, 1);
		         this.addRemoveElementEffect(this.children, this.frontLayer, this.mirror, 23);
		         this.playBackEffects();
				break;
			}
			// Same as side 0 case 4, but with the back-side flourish.
			case (byte)4:
				this.playBackEffects();
		         this.addOpEffect(this.effectLayer, this.backLayer, this.binEffect, 10, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1));
		         this.addRemoveWatchEffect(this.effectLayer, this.backLayer, this.binEffect, 10);
		         if(this.power != 0) {
		            this.addOpEffect(this.effectLayer, this.backLayer, this.beamEffect, 10, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1) - 7);
		            this.addRemoveWatchSimple(this.effectLayer, this.backLayer, this.beamEffect);
		         }
				break;
			// Same as side 0 case 5, without the bounce.
			case (byte)5:
				this.addRoleEffect(this.target, 6, frameIndex);
		         this.effectLayer.addElement(this.shake);
		         this.frontLayer.addElement(this.shake);
		         this.addRemoveWatchSimple(this.effectLayer, this.frontLayer, this.shake);
		         this.playBackEffects();
				break;
			// Same as side 0 case 6, without the bounce.
			case (byte)6:
				this.addRoleEffect(this.target, 6, frameIndex);
		         this.playBackEffects();
			}
		}

	}

	/**
	 * Acts only when visible. For a type 0 role it builds a BirdFlock at half width plus 1 and -3,
	 * stores getDied() in diedCode, and queues the died act and then the reel act. For type 1 it
	 * builds a CatchEffect over orbitNodes and frontLayer. Other types get nothing, and start's
	 * type checks skip them too.
	 */
	public final void addSpecialEffect(BattleRoleConnect actor, ArchiveReader Me) {
		if(this.visible) {
	         if(actor.getType() == 0) {
	            this.reelEffect = new BirdFlock(Me, actor, (actor.getWidth() >> 1) + 1, -3);
	            this.diedCode = actor.getDied();
	            actor.addAct(this.diedCode);
	            actor.addAct(actor.getReel());
	         } else if(actor.getType() == 1) {
	            this.orbitEffect = new CatchEffect(Me, this.orbitNodes, this.frontLayer, actor, 100, 100, 100);
	         }
	      }

	   }

	/**
	 * Shows the hit at the role's centre according to poseType. Poses 0, 1, 4 and 5 call the pair
	 * helper with power, crit and the pose number as the style; poses 2 and 3 call the simple
	 * helper with styles 2 and 6; any other pose shows nothing. From start the second argument is
	 * 6 or 15 and the third is frameIndex.
	 */
	public final void addRoleEffect(BattleRoleConnect target, int bodyIndex, int baseWidth) {
		switch(this.poseType) {
		case 0:
			MathUtils.randomInRange(0, 1);
			this.addSkillDamagePairEffect(this.effectLayer, this.effectFactory, bodyIndex, this.power, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), baseWidth, 0, target, this.crit);
			break;
		case 1:
			MathUtils.randomInRange(0, 1);
			this.addSkillDamagePairEffect(this.effectLayer, this.effectFactory, bodyIndex, this.power, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), baseWidth, 1, target, this.crit);
			break;
		case 2:
			this.addSkillDamageSimpleEffect(this.effectLayer, this.effectFactory, bodyIndex, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), baseWidth, 2);
			break;
		case 3:
			this.addSkillDamageSimpleEffect(this.effectLayer, this.effectFactory, bodyIndex, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), baseWidth, 6);
			break;
		case 4:
			MathUtils.randomInRange(0, 1);
			this.addSkillDamagePairEffect(this.effectLayer, this.effectFactory, bodyIndex, this.power, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), baseWidth, 4, target, this.crit);
			break;
		case 5:
			MathUtils.randomInRange(0, 1);
			this.addSkillDamagePairEffect(this.effectLayer, this.effectFactory, bodyIndex, this.power, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), baseWidth, 5, target, this.crit);
		}

	}

	/**
	 * Adds a second simple display at the target's centre with style 3. It passes 1 when
	 * frameIndex is 0 and 0 otherwise, which is the opposite of the value addRoleEffect received;
	 * only effect case 2 calls it.
	 */
	public final void addSideEffect(int frameIndex) {
		if(frameIndex == 0) {
			this.addSkillDamageSimpleEffect(this.effectLayer, this.effectFactory, 6, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1), 1, 3);
	    } else {
	    	this.addSkillDamageSimpleEffect(this.effectLayer, this.effectFactory, 6, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1), 0, 3);
	    }

	}
}
