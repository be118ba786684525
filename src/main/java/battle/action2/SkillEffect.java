/*
 * Builds and schedules one battle skill animation played between an owner role and a target role.
 * The constructor branches on the owner's facing (getSiteDirect 0 or 1) and on actionKind. It
 * picks effect objects, queues acts on the roles, and fills helper effects through
 * createSpecialEffect or createInjureEffects. start() later branches on the same facing and kind
 * and appends timed entries to children or effectList, placing each effect relative to role
 * coordinates. hitEffect, diedCode, standEffect, shieldEffect, guardEffect, binEffect and
 * injureEffects are set in the constructor and read in start(), so both must see the same
 * actionKind and showDetail; a facing other than 0 or 1 makes both add nothing.
 */
package battle.action2;

import app.effect.BirdFlock;
import app.effect.CatchEffect;
import app.effect.DamageNumber;
import app.effect.FengaEffect;
import app.effect.FrameSprite;
import app.effect.MirrorEffect;
import app.effect.SmokeEmitter;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.BattleHud;
import app3.MathUtils;
import app.battle.action.spawn.TimedEnd;
import app.battle.action.track.RoleEffectStateEnd;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

// Skill effect definition

public class SkillEffect extends BaseEffect {

	/**
	 * Set by createSpecialEffect only when showDetail is true and the role's type is 0; start()
	 * reads it only in those same type-0 branches.
	 */
	public EffectConnect	hitEffect;

	/**
	 * Copied from getDied() of the role passed to createSpecialEffect and queued on it as an act;
	 * start() later hands it to the end-state helpers.
	 */
	public int				diedCode;

	/**
	 * Built only by createInjureEffects, so it exists only for actionKind 4, centered on that
	 * role.
	 */
	public EffectConnect	binEffect;

	/**
	 * For kind 4, holds one slot per hitTypes entry, or an empty array when every hitValues entry
	 * is zero; slots whose hit type is not 0, 1, 4, 5 or 6 stay null.
	 */
	public EffectConnect[]	injureEffects;

	/**
	 * Created for a type-1 role in showDetail mode; start() resets and removes it at offset 30, 32
	 * or 34 depending on facing and kind.
	 */
	public CatchEffect		standEffect;

	/**
	 * Passed through to the CatchEffect built in createSpecialEffect.
	 */
	public Vector			frames;

	/**
	 * Display list that body, shield, guard and stand effects are added to and later removed from.
	 */
	public Vector			layers;

	/**
	 * Second display list, used for damage numbers, the flash and the glow.
	 */
	public Vector			overlays;

	/**
	 * Main timeline for target-side entries; owner-side entries such as the second facing act,
	 * bounce and kind-3 guard steps go into the inherited children list instead.
	 */
	public Vector			effectList;

	/**
	 * Its facing selects every branch; for kind 3 it also receives the damage layers and flinch
	 * acts instead of the target.
	 */
	public BattleRoleConnect	ownerRole;

	public BattleRoleConnect	targetRole;

	public BattleHud		drawer;

	/**
	 * Per-hit codes; start() loops over indices 0 to 4 for kinds 0, 1, 2, 3 and 5, so those kinds
	 * need at least five entries here and in hitValues.
	 */
	public byte[]			hitTypes;

	/**
	 * Kinds 0 and 1 share a case, and kind 5 schedules the same sequence as they do; values
	 * outside 0 to 5 add no effects.
	 */
	public byte				actionKind;

	public int[]			hitValues;

	/**
	 * May be null or shorter than the hit count; getDamage substitutes 0 for missing slots.
	 */
	public short[]			damages;

	/**
	 * When false, createSpecialEffect returns at once, so no death or stand effects are scheduled.
	 */
	public boolean			showDetail;

	/**
	 * Added to overlays at offset 6 and removed at offset 8 in every kind except 4.
	 */
	public EffectConnect	glowEffect;

	/**
	 * Positioned by setMotion before each use.
	 */
	public SmokeEmitter		flashEffect;

	/**
	 * Variant chosen by facing in the constructor; start() places it relative to the target or to
	 * the owner depending on facing and kind.
	 */
	public EffectConnect	bodyEffect;

	/**
	 * Built only for kind 2, with a resource name that differs by facing; playEffects reads its
	 * width, so that method needs kind 2.
	 */
	public EffectConnect	shieldEffect;

	/**
	 * Built only for kind 3, at the target's center shifted by fixed per-facing offsets.
	 */
	public EffectConnect	guardEffect;

	/**
	 * Must run before start(), because it both prepares the effect objects start() reads and
	 * queues acts that start() assumes are already on the roles.
	 */
	public SkillEffect(Vector children, Vector frames, Vector layers, Vector overlays, Vector effectList, BattleRoleConnect ownerRole,
			BattleRoleConnect targetRole, ArchiveReader reader, BattleHud drawer, byte[] hitTypes, byte actionKind, int[] hitValues,
			boolean showDetail, short[] damages) {
		super(children);
		this.frames = frames;
		this.layers = layers;
		this.overlays = overlays;
		this.effectList = effectList;
		this.ownerRole = ownerRole;
		this.targetRole = targetRole;
		this.drawer = drawer;
		this.hitTypes = hitTypes;
		this.actionKind = actionKind;
		this.hitValues = hitValues;
		this.damages = damages;
		this.showDetail = showDetail;
		this.glowEffect = new FrameSprite(reader, "zhuanguang");
		this.flashEffect = new SmokeEmitter(reader);
		// The facing decides the body effect variant and the owner's queued acts (23 and 18, or 24
		// and 13). start() repeats the same split with setAct and addRoleStateEffect, so the two must
		// stay paired.
		if (ownerRole.getSiteDirect() == 0) {
			this.bodyEffect = new FengaEffect(reader, (byte) 0);
			ownerRole.addAct(23);
			ownerRole.addAct(18);
			switch (actionKind) {
			case 0:
			case 1:
				createSpecialEffect(targetRole, reader);
				targetRole.addAct(targetRole.getInjure());
				break;
			case 2:
				createSpecialEffect(targetRole, reader);
				this.shieldEffect = new FrameSprite(reader, "shield1");
				break;
			case 3:
				createSpecialEffect(ownerRole, reader);
				// Example: target at x=100 with width 40 gives guardX = 100 + 20 - 24 = 96;
				// start() rebuilds the same point from the width-only offset plus getX().
				int guardX = targetRole.getX() + (targetRole.getWidth() >> 1) - 24;
				int guardY = targetRole.getY() + (targetRole.getHeight() >> 1) - 30;
				this.guardEffect = new MirrorEffect(reader, (byte) 1, guardX, guardY);
				ownerRole.addAct(ownerRole.getInjure());
				break;
			case 4:
				createInjureEffects(reader, targetRole);
				break;
			case 5:
				createSpecialEffect(targetRole, reader);
				targetRole.addAct(targetRole.getInjure());
				break;
			}
		} else if (ownerRole.getSiteDirect() == 1) {
			this.bodyEffect = new FengaEffect(reader, (byte) 1);
			ownerRole.addAct(24);
			ownerRole.addAct(13);
			switch (actionKind) {
			case 0:
			case 1:
				createSpecialEffect(targetRole, reader);
				targetRole.addAct(targetRole.getInjure());
				break;
			case 2:
				createSpecialEffect(targetRole, reader);
				this.shieldEffect = new FrameSprite(reader, "shield0");
				break;
			case 3:
				createSpecialEffect(ownerRole, reader);
				// For facing 1 the guard sits right of center: the same target gives guardX = 100
				// + 20 + 5 = 125.
				int guardX = targetRole.getX() + (targetRole.getWidth() >> 1) + 5;
				int guardY = targetRole.getY() + (targetRole.getHeight() >> 1) - 13;
				this.guardEffect = new MirrorEffect(reader, (byte) 0, guardX, guardY);
				ownerRole.addAct(ownerRole.getInjure());
				break;
			case 4:
				createInjureEffects(reader, targetRole);
				break;
			case 5:
				createSpecialEffect(targetRole, reader);
				targetRole.addAct(targetRole.getInjure());
				break;
			}
		}
	}

	/**
	 * Callers pass indices 0 to 4; a null array or an index past the end yields 0 rather than an
	 * exception.
	 */
	public final short getDamage(int index) {
		return (this.damages == null || index >= this.damages.length) ? (short) 0 : this.damages[index];
	}

	/**
	 * Called only from start() for facing 1 and kind 2; it schedules the body effect, a shield to
	 * the target's right with a target nudge, death or stand handling, the flash and the glow.
	 */
	public final void playEffects() {
		TextUtil.setEffectSortY(targetRole, targetRole.getY(), 1, this.bodyEffect);
		addOpEffect(this.effectList, this.layers, this.bodyEffect, 2, ownerRole.getX() - 35, ownerRole.getY() - 35);
		addRemoveWatchEffect(this.effectList, this.layers, this.bodyEffect, 2);
		int shieldX = targetRole.getX() - 15;
		int shieldY = targetRole.getY() - 8;
		// Vertical adjustment by target body: 15 to 18 gives 5, 23 to 26 gives -8, 35 to 58 gives
		// 12, anything else 0; body 40, for example, lowers the shield by 12.
		int wobble = (targetRole.getBody() >= 15 && targetRole.getBody() <= 18) ? 5 : ((targetRole.getBody() >= 23 && targetRole.getBody() <= 26) ? -8
				: ((targetRole.getBody() < 35 || targetRole.getBody() > 58) ? 0 : 12));
		// Example: target width 40 and shield width 30 give shieldOffX = 40 - 30 + 12 = 22,
		// putting the shield past the target's right edge.
		int shieldOffX = targetRole.getWidth() - this.shieldEffect.getWidth() + 12;
		int shieldOffY = (targetRole.getHeight() >> 1) - 14 + wobble;
		TextUtil.setEffectSortY(targetRole, targetRole.getY(), 1, this.shieldEffect);
		// The target moves to (x-15, y-8) at offset 4, and the spawn entry moves the shield to
		// that new point plus the same offsets so both stay aligned.
		addRoleMoveToPointEffect(this.effectList, targetRole, 4, shieldX, shieldY, 3, false);
		addListOpEffect(this.effectList, this.layers, this.shieldEffect, 4, targetRole.getX() + shieldOffX, targetRole.getY() + shieldOffY);
		addSpawnRoleEffect(this.effectList, this.shieldEffect, targetRole, 4, shieldOffX, shieldOffY, shieldX + shieldOffX, shieldY + shieldOffY);
		addRemoveElementEffect(this.effectList, this.layers, this.shieldEffect, 30);
		// Type 0 gets the reel state and hitEffect at 30, then a separate chain that returns the
		// role to its home site at 36 and applies diedCode; the chain is added as one nested entry
		// so its steps run in order.
		if (this.showDetail) {
			if (targetRole.getType() == 0) {
				addRoleStateEffect(this.effectList, targetRole, 30, targetRole.getReel());
				addRoleEffectStateDirect(this.effectList, targetRole, this.hitEffect, 30, 1);
				Vector deathChain = new Vector();
				addRoleMoveToPointEffect(deathChain, targetRole, 36, targetRole.getXSite(), targetRole.getYSite(), 3, true);
				addDelayedStateEffect(deathChain, targetRole, this.hitEffect, targetRole.getXSite(), targetRole.getYSite(), this.diedCode, 0);
				addEffect(this.effectList, deathChain);
			} else if (targetRole.getType() == 1) {
				addRoleMoveEffect(this.effectList, targetRole, 30, targetRole.getStand());
				addResetEffect(this.effectList, this.layers, this.standEffect, 30);
				addRemoveWatchEffect(this.effectList, this.layers, this.standEffect, 30);
			}
		} else {
			// Without detail, a single timed entry at offset 35 is scheduled at the target's
			// current position.
			addTimedEffect(this.effectList, targetRole, 35, targetRole.getX(), targetRole.getY());
		}
		// The flash starts at the target's bottom-left corner, (x, y + height).
		setMotion(this.flashEffect, targetRole.getX(), targetRole.getY() + targetRole.getHeight(), 230, 2);
		addSimpleOpEffect(this.effectList, this.overlays, this.flashEffect, 2);
		addRemoveWatchSimple(this.effectList, this.overlays, this.flashEffect);
		addListOpEffect(this.effectList, this.overlays, this.glowEffect, 6, ownerRole.getX() - 3, ownerRole.getY() + 15);
		addRemoveElementEffect(this.effectList, this.overlays, this.glowEffect, 8);
	}

	@Override
	public void start() {
		int i;
		int[] randoms = new int[5];
		int rnd;
		if (this.ownerRole.getSiteDirect() == 0) {
			this.ownerRole.setAct(23);
			addRoleStateEffect(this.children, this.ownerRole, 6, 18);
			switch (this.actionKind) {
			case 0:
			case 1:
				// Five hits at offsets 4, 8, 12, 16 and 20, each with its own random mode and its
				// damage from getDamage.
				for (i = 0; i < 5; i++) {
					rnd = MathUtils.randomInRange(0, 1);
					randoms[i] = rnd;
					addInjureLayer(targetRole, this.hitTypes[i], i * 4 + 4, this.hitValues[i], rnd, getDamage(i));
				}
				TextUtil.setEffectSortY(targetRole, targetRole.getY(), 3, this.bodyEffect);
				addOpEffect(this.effectList, this.layers, this.bodyEffect, 2, targetRole.getX() + 10, targetRole.getY() - 10);
				addRemoveWatchEffect(this.effectList, this.layers, this.bodyEffect, 2);
				// Every type-0 or type-1 hit schedules a target flinch at its offset, shifted by
				// (2, 2) and returning to stand; the value is 5 for the first four hits and 10
				// after, so i=2 gives offset 12 with 5 and i=4 gives offset 20 with 10.
				for (i = 0; i < this.hitTypes.length; i++) {
					int code = this.hitTypes[i];
					if (code == 0 || code == 1) {
						int died = (i < 4) ? 5 : 10;
						addRoleActionEffect(this.effectList, this.targetRole, i * 4 + 4, this.targetRole.getInjure(), this.targetRole.getInjure(),
								this.targetRole.getX() + 2, this.targetRole.getY() + 2, died, this.targetRole.getStand(), this.targetRole.getX(),
								this.targetRole.getY());
					}
				}
				// deathChain aliases effectList, so the TimedEnd carrying diedCode after 50 is
				// appended to the main timeline rather than to a nested chain.
				if (this.showDetail) {
					if (targetRole.getType() == 0) {
						addRoleStateEffect(this.effectList, targetRole, 31, targetRole.getReel());
						addRoleEffectStateDirect(this.effectList, targetRole, this.hitEffect, 31, 1);
						int deathTime = 50;
						Vector deathChain = this.effectList;
						RoleEffectStateEnd deathState = new RoleEffectStateEnd(targetRole, this.diedCode, 0);
						deathChain.addElement(new TimedEnd(this.effectList, deathState, deathTime));
					} else if (targetRole.getType() == 1) {
						addRoleMoveEffect(this.effectList, targetRole, 32, targetRole.getStand());
						addResetEffect(this.effectList, this.layers, this.standEffect, 32);
						addRemoveWatchEffect(this.effectList, this.layers, this.standEffect, 32);
					}
				}
				setMotion(this.flashEffect, targetRole.getX(), targetRole.getY() + targetRole.getHeight(), 230, 2);
				addSimpleOpEffect(this.effectList, this.overlays, this.flashEffect, 2);
				addRemoveWatchSimple(this.effectList, this.overlays, this.flashEffect);
				addListOpEffect(this.effectList, this.overlays, this.glowEffect, 6, ownerRole.getX() - 3, ownerRole.getY() + 15);
				addRemoveElementEffect(this.effectList, this.overlays, this.glowEffect, 8);
				// Only facing 0 adds this owner bounce, and only when the low byte of the owner's
				// body lies between 0x1B and 0x22 inclusive.
				if ((ownerRole.getBody() & 0xFF) >= 0x1B && (ownerRole.getBody() & 0xFF) <= 0x22) {
					addBounceEffect(this.children, ownerRole, 8, 3, 0, false, 10);
				}
				break;
			// Same shape as playEffects, but the shield is placed left of the target around a
			// pivot at (x+15, y+8).
			case 2:
				for (i = 0; i < 5; i++) {
					rnd = MathUtils.randomInRange(0, 1);
					randoms[i] = rnd;
					addInjureLayer(targetRole, this.hitTypes[i], i * 4 + 4, this.hitValues[i], rnd, getDamage(i));
				}
				// Reuses the stored randoms so each marker's mode matches the damage layer at the
				// same offset.
				for (i = 0; i < 5; i++) {
					addHitEffect(i * 4 + 4, randoms[i]);
				}
				TextUtil.setEffectSortY(targetRole, targetRole.getY(), 1, this.bodyEffect);
				addOpEffect(this.effectList, this.layers, this.bodyEffect, 2, targetRole.getX() + 10, targetRole.getY() - 10);
				addRemoveWatchEffect(this.effectList, this.layers, this.bodyEffect, 2);
				int pivotX = targetRole.getX() + 15;
				int pivotY = targetRole.getY() + 8;
				// Example: height 60 gives shieldOffY = 30 - 16 = 14, so the shield starts at
				// (x-15, y+14) and follows the pivot to (x, y+22).
				int shieldOffY = (targetRole.getHeight() >> 1) - 16;
				TextUtil.setEffectSortYFromY(targetRole, 1, this.shieldEffect);
				addRoleMoveToPointEffect(this.effectList, targetRole, 4, pivotX, pivotY, 3, false);
				addListOpEffect(this.effectList, this.layers, this.shieldEffect, 4, targetRole.getX() - 15, targetRole.getY() + shieldOffY);
				addSpawnRoleEffect(this.effectList, this.shieldEffect, targetRole, 4, -15, shieldOffY, pivotX - 15, pivotY + shieldOffY);
				addRemoveElementEffect(this.effectList, this.layers, this.shieldEffect, 30);
				if (this.showDetail) {
					if (targetRole.getType() == 0) {
						addRoleStateEffect(this.effectList, targetRole, 30, targetRole.getReel());
						addRoleEffectStateDirect(this.effectList, targetRole, this.hitEffect, 30, 1);
						Vector deathChain = new Vector();
						addRoleMoveToPointEffect(deathChain, targetRole, 36, targetRole.getXSite(), targetRole.getYSite(), 3, true);
						addDelayedStateEffect(deathChain, targetRole, this.hitEffect, targetRole.getXSite(), targetRole.getYSite(), this.diedCode, 0);
						addEffect(this.effectList, deathChain);
					} else if (targetRole.getType() == 1) {
						addRoleMoveEffect(this.effectList, targetRole, 30, targetRole.getStand());
						addResetEffect(this.effectList, this.layers, this.standEffect, 30);
						addRemoveWatchEffect(this.effectList, this.layers, this.standEffect, 30);
					}
				} else {
					addTimedEffect(this.effectList, targetRole, 35, targetRole.getX(), targetRole.getY());
				}
				setMotion(this.flashEffect, targetRole.getX(), targetRole.getY() + targetRole.getHeight(), 230, 2);
				addSimpleOpEffect(this.effectList, this.overlays, this.flashEffect, 2);
				addRemoveWatchSimple(this.effectList, this.overlays, this.flashEffect);
				addListOpEffect(this.effectList, this.overlays, this.glowEffect, 6, ownerRole.getX() - 3, ownerRole.getY() + 15);
				addRemoveElementEffect(this.effectList, this.overlays, this.glowEffect, 8);
				if ((ownerRole.getBody() & 0xFF) >= 0x1B && (ownerRole.getBody() & 0xFF) <= 0x22) {
					addBounceEffect(this.children, ownerRole, 8, 3, 0, false, 10);
				}
				break;
			// The owner takes the damage here, at offsets 10, 14, 18, 22 and 26, which begin after
			// the body effect added at 8.
			case 3:
				for (i = 0; i < 5; i++) {
					rnd = MathUtils.randomInRange(0, 1);
					randoms[i] = rnd;
					addInjureLayer(ownerRole, this.hitTypes[i], i * 4 + 10, this.hitValues[i], rnd, getDamage(i));
				}
				// Offsets from the target's origin; getX() and getY() are added back when the
				// guard is placed.
				int guardX = (this.targetRole.getWidth() >> 1) - 24;
				int guardY = (this.targetRole.getHeight() >> 1) - 30;
				TextUtil.setEffectSortY(targetRole, targetRole.getY(), 1, this.bodyEffect);
				addOpEffect(this.children, this.layers, this.bodyEffect, 8, TextUtil.xPlusOffset(targetRole, guardX, 10), targetRole.getY() + guardY);
				addRemoveWatchEffect(this.children, this.layers, this.bodyEffect, 8);
				// Owner flinches go on children, shifted by (-5, -2), with 11 for the first four
				// hits and 16 after.
				for (i = 0; i < this.hitTypes.length; i++) {
					int code = this.hitTypes[i];
					if (code == 0 || code == 1) {
						int died = (i < 4) ? 11 : 16;
						addRoleActionEffect(this.children, this.ownerRole, i * 4 + 10, this.ownerRole.getInjure(), this.ownerRole.getInjure(), this.ownerRole
								.getX() - 5, this.ownerRole.getY() - 2, died, this.ownerRole.getStand(), this.ownerRole.getX(), this.ownerRole.getY());
					}
				}
				// Type 0 reels at 34, then moves home at 44 where the delayed run applies
				// diedCode.
				if (this.showDetail) {
					if (this.ownerRole.getType() == 0) {
						addRoleMoveEffect(this.effectList, this.ownerRole, 34, this.ownerRole.getReel());
						addRoleEffectStateDirect(this.effectList, this.ownerRole, this.hitEffect, 34, 1);
						addRoleMoveToPointEffect(this.effectList, this.ownerRole, 44, this.ownerRole.getXSite(), this.ownerRole.getYSite(), 3, false);
						addDelayedRunEffect(this.effectList, this.ownerRole, this.hitEffect, this.ownerRole.getXSite(), this.ownerRole.getYSite(), 44,
								this.diedCode, 0);
					} else if (this.ownerRole.getType() == 1) {
						addRoleMoveEffect(this.effectList, this.ownerRole, 34, this.ownerRole.getStand());
						addResetEffect(this.effectList, this.layers, this.standEffect, 34);
						addRemoveWatchEffect(this.effectList, this.layers, this.standEffect, 34);
					}
				}
				// Added directly to layers, started at offset 8 and removed at 36, which outlasts
				// the last owner hit at 26.
				TextUtil.setEffectSortY(targetRole, targetRole.getY(), -5, this.guardEffect);
				addEffectDirect(this.children, this.layers, this.guardEffect, targetRole.getX() + guardX, targetRole.getY() + guardY);
				addOpSingleEffect(this.children, this.guardEffect, 8, 1);
				addRemoveElementEffect(this.children, this.layers, this.guardEffect, 36);
				addListOpEffect(this.effectList, this.overlays, this.glowEffect, 6, ownerRole.getX() - 3, ownerRole.getY() + 15);
				addRemoveElementEffect(this.effectList, this.overlays, this.glowEffect, 8);
				// The flash starts 10 pixels inside the owner's right edge instead of at the
				// target.
				setMotion(this.flashEffect, ownerRole.getX() + ownerRole.getWidth() - 10,
						TextUtil.heightOffset(ownerRole, ownerRole.getY(), -10), 330, 4);
				addSimpleOpEffect(this.effectList, this.overlays, this.flashEffect, 10);
				addRemoveWatchSimple(this.effectList, this.overlays, this.flashEffect);
				if ((ownerRole.getBody() & 0xFF) >= 0x1B && (ownerRole.getBody() & 0xFF) <= 0x22) {
					addBounceEffect(this.children, ownerRole, 8, 3, 0, false, 10);
				}
				break;
			// Uses no random draws or showDetail; the damage numbers built in createInjureEffects
			// each appear at i*4+4, 7 pixels above the target's center, and the bin effect at 25.
			case 4:
				TextUtil.setEffectSortY(targetRole, targetRole.getY(), 3, this.bodyEffect);
				addOpEffect(this.effectList, this.layers, this.bodyEffect, 2, targetRole.getX() + 10, targetRole.getY() - 10);
				addRemoveWatchEffect(this.effectList, this.layers, this.bodyEffect, 2);
				addOpEffect(this.effectList, this.overlays, this.binEffect, 25, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY()
						+ (targetRole.getHeight() >> 1));
				addRemoveWatchEffect(this.effectList, this.overlays, this.binEffect, 25);
				// An empty injureEffects array, when every hit value is zero, leaves only the body
				// and bin effects.
				for (i = 0; i < this.injureEffects.length; i++) {
					addOpEffect(this.effectList, this.overlays, this.injureEffects[i], i * 4 + 4, targetRole.getX() + (targetRole.getWidth() >> 1),
							targetRole.getY() + (targetRole.getHeight() >> 1) - 7);
					addRemoveWatchEffect(this.effectList, this.overlays, this.injureEffects[i], i * 4 + 4);
				}
				if ((ownerRole.getBody() & 0xFF) >= 0x1B && (ownerRole.getBody() & 0xFF) <= 0x22) {
					addBounceEffect(this.children, ownerRole, 8, 3, 0, false, 10);
				}
				break;
			case 5:
				for (i = 0; i < 5; i++) {
					rnd = MathUtils.randomInRange(0, 1);
					randoms[i] = rnd;
					addInjureLayer(targetRole, this.hitTypes[i], i * 4 + 4, this.hitValues[i], rnd, getDamage(i));
				}
				TextUtil.setEffectSortY(targetRole, targetRole.getY(), 3, this.bodyEffect);
				addOpEffect(this.effectList, this.layers, this.bodyEffect, 2, targetRole.getX() + 10, targetRole.getY() - 10);
				addRemoveWatchEffect(this.effectList, this.layers, this.bodyEffect, 2);
				for (i = 0; i < this.hitTypes.length; i++) {
					int code = this.hitTypes[i];
					if (code == 0 || code == 1) {
						int died = (i < 4) ? 5 : 10;
						addRoleActionEffect(this.effectList, this.targetRole, i * 4 + 4, this.targetRole.getInjure(), this.targetRole.getInjure(),
								this.targetRole.getX() + 2, this.targetRole.getY() + 2, died, this.targetRole.getStand(), this.targetRole.getX(),
								this.targetRole.getY());
					}
				}
				if (this.showDetail) {
					if (targetRole.getType() == 0) {
						addRoleStateEffect(this.effectList, targetRole, 31, targetRole.getReel());
						addRoleEffectStateDirect(this.effectList, targetRole, this.hitEffect, 31, 1);
						int deathTime = 50;
						Vector deathChain = this.effectList;
						RoleEffectStateEnd deathState = new RoleEffectStateEnd(targetRole, this.diedCode, 0);
						deathChain.addElement(new TimedEnd(this.effectList, deathState, deathTime));
					} else if (targetRole.getType() == 1) {
						addRoleMoveEffect(this.effectList, targetRole, 32, targetRole.getStand());
						addResetEffect(this.effectList, this.layers, this.standEffect, 32);
						addRemoveWatchEffect(this.effectList, this.layers, this.standEffect, 32);
					}
				}
				setMotion(this.flashEffect, targetRole.getX(), targetRole.getY() + targetRole.getHeight(), 230, 2);
				addSimpleOpEffect(this.effectList, this.overlays, this.flashEffect, 2);
				addRemoveWatchSimple(this.effectList, this.overlays, this.flashEffect);
				addListOpEffect(this.effectList, this.overlays, this.glowEffect, 6, ownerRole.getX() - 3, ownerRole.getY() + 15);
				addRemoveElementEffect(this.effectList, this.overlays, this.glowEffect, 8);
				if ((ownerRole.getBody() & 0xFF) >= 0x1B && (ownerRole.getBody() & 0xFF) <= 0x22) {
					addBounceEffect(this.children, ownerRole, 8, 3, 0, false, 10);
				}
				break;
			}
		} else if (this.ownerRole.getSiteDirect() == 1) {
			// Facing 1 mirrors facing 0 with act 24 now and act 13 at offset 6, and schedules no
			// owner bounce in any kind.
			this.ownerRole.setAct(24);
			addRoleStateEffect(this.children, this.ownerRole, 6, 13);
			switch (this.actionKind) {
			case 0:
			case 1:
				for (i = 0; i < 5; i++) {
					rnd = MathUtils.randomInRange(0, 1);
					randoms[i] = rnd;
					addInjureLayer(targetRole, this.hitTypes[i], i * 4 + 4, this.hitValues[i], rnd, getDamage(i));
				}
				TextUtil.setEffectSortY(targetRole, targetRole.getY(), 1, this.bodyEffect);
				// For this facing the body effect is anchored at the owner, (x-27, y-27), rather
				// than near the target.
				addOpEffect(this.effectList, this.layers, this.bodyEffect, 2, ownerRole.getX() - 27, ownerRole.getY() - 27);
				addRemoveWatchEffect(this.effectList, this.layers, this.bodyEffect, 2);
				for (i = 0; i < this.hitTypes.length; i++) {
					int code = this.hitTypes[i];
					if (code == 0 || code == 1) {
						// Flinches use the target's home site minus (5, 2), with 5 for the first
						// four hits and 11 after.
						int died = (i < 4) ? 5 : 11;
						addRoleActionEffect(this.effectList, this.targetRole, i * 4 + 4, this.targetRole.getInjure(), this.targetRole.getInjure(),
								this.targetRole.getXSite() - 5, this.targetRole.getYSite() - 2, died, this.targetRole.getStand(), this.targetRole
										.getXSite(), this.targetRole.getYSite());
					}
				}
				if (this.showDetail) {
					if (targetRole.getType() == 0) {
						addRoleStateEffect(this.effectList, targetRole, 32, targetRole.getReel());
						addRoleEffectStateDirect(this.effectList, targetRole, this.hitEffect, 32, 1);
						int deathTime = 50;
						Vector deathChain = this.effectList;
						RoleEffectStateEnd deathState = new RoleEffectStateEnd(targetRole, this.diedCode, 0);
						deathChain.addElement(new TimedEnd(this.effectList, deathState, deathTime));
					} else if (targetRole.getType() == 1) {
						addRoleMoveEffect(this.effectList, targetRole, 32, targetRole.getStand());
						addResetEffect(this.effectList, this.layers, this.standEffect, 32);
						addRemoveWatchEffect(this.effectList, this.layers, this.standEffect, 32);
					}
				}
				// The flash starts at the target's bottom-right corner with 310 in place of facing
				// 0's 230.
				setMotion(this.flashEffect, targetRole.getX() + targetRole.getWidth(), targetRole.getY() + targetRole.getHeight(), 310, 2);
				addSimpleOpEffect(this.effectList, this.overlays, this.flashEffect, 2);
				addRemoveWatchSimple(this.effectList, this.overlays, this.flashEffect);
				addListOpEffect(this.effectList, this.overlays, this.glowEffect, 6, ownerRole.getX() + 0, ownerRole.getY() + 17);
				addRemoveElementEffect(this.effectList, this.overlays, this.glowEffect, 8);
				break;
			case 2:
				for (i = 0; i < 5; i++) {
					rnd = MathUtils.randomInRange(0, 1);
					randoms[i] = rnd;
					addInjureLayer(targetRole, this.hitTypes[i], i * 4 + 4, this.hitValues[i], rnd, getDamage(i));
				}
				for (i = 0; i < 5; i++) {
					// Direction 1 places these markers at 4, 8, 12, 16 and 20, matching the damage
					// layers above.
					addHitEffect(i * 4 + 4, randoms[i]);
				}
				playEffects();
				break;
			case 3:
				for (i = 0; i < 5; i++) {
					rnd = MathUtils.randomInRange(0, 1);
					randoms[i] = rnd;
					addInjureLayer(ownerRole, this.hitTypes[i], i * 4 + 10, this.hitValues[i], rnd, getDamage(i));
				}
				// For this facing the guard offsets are (+5, -13), and owner hits stay at offsets
				// 10 to 26.
				int guardX = (this.targetRole.getWidth() >> 1) + 5;
				int guardY = (this.targetRole.getHeight() >> 1) - 13;
				TextUtil.setEffectSortY(targetRole, targetRole.getY(), 5, this.bodyEffect);
				addOpEffect(this.children, this.layers, this.bodyEffect, 8, TextUtil.xPlusOffset(targetRole, guardX, 17), targetRole.getY() + guardY);
				addRemoveWatchEffect(this.children, this.layers, this.bodyEffect, 8);
				for (i = 0; i < this.hitTypes.length; i++) {
					int code = this.hitTypes[i];
					if (code == 0 || code == 1) {
						int died = (i < 4) ? 10 : 15;
						// Owner flinches shift by (2, 2) and use 10 for the first four hits and 15
						// after.
						addRoleActionEffect(this.children, this.ownerRole, i * 4 + 10, this.ownerRole.getInjure(), this.ownerRole.getInjure(), this.ownerRole
								.getX() + 2, this.ownerRole.getY() + 2, died, this.ownerRole.getStand(), this.ownerRole.getX(), this.ownerRole.getY());
					}
				}
				if (this.showDetail) {
					if (this.ownerRole.getType() == 0) {
						// Type 0 reels at 33 and returns home at 43, one step earlier than facing
						// 0.
						addRoleMoveEffect(this.effectList, this.ownerRole, 33, this.ownerRole.getReel());
						addRoleEffectStateDirect(this.effectList, this.ownerRole, this.hitEffect, 33, 1);
						addRoleMoveToPointEffect(this.effectList, this.ownerRole, 43, this.ownerRole.getXSite(), this.ownerRole.getYSite(), 3, false);
						addDelayedRunEffect(this.effectList, this.ownerRole, this.hitEffect, this.ownerRole.getXSite(), this.ownerRole.getYSite(), 43,
								this.diedCode, 0);
					} else if (this.ownerRole.getType() == 1) {
						addRoleMoveEffect(this.effectList, this.ownerRole, 34, this.ownerRole.getStand());
						addResetEffect(this.effectList, this.layers, this.standEffect, 34);
						addRemoveWatchEffect(this.effectList, this.layers, this.standEffect, 34);
					}
				}
				// The sort offset is 2 here against -5 for facing 0, while the guard still starts
				// at 8 and is removed at 36.
				TextUtil.setEffectSortY(targetRole, targetRole.getY(), 2, this.guardEffect);
				addEffectDirect(this.children, this.layers, this.guardEffect, targetRole.getX() + guardX, targetRole.getY() + guardY);
				addOpSingleEffect(this.children, this.guardEffect, 8, 1);
				addRemoveElementEffect(this.children, this.layers, this.guardEffect, 36);
				addListOpEffect(this.effectList, this.overlays, this.glowEffect, 6, ownerRole.getX() + 0, ownerRole.getY() + 17);
				addRemoveElementEffect(this.effectList, this.overlays, this.glowEffect, 8);
				setMotion(this.flashEffect, ownerRole.getX() + ownerRole.getWidth() - 10,
						TextUtil.heightOffset(ownerRole, ownerRole.getY(), -10), 230, 4);
				addSimpleOpEffect(this.effectList, this.overlays, this.flashEffect, 10);
				addRemoveWatchSimple(this.effectList, this.overlays, this.flashEffect);
				break;
			case 4:
				TextUtil.setEffectSortY(targetRole, targetRole.getY(), 1, this.bodyEffect);
				addOpEffect(this.effectList, this.layers, this.bodyEffect, 2, ownerRole.getX() - 27, ownerRole.getY() - 27);
				addRemoveWatchEffect(this.effectList, this.layers, this.bodyEffect, 2);
				addOpEffect(this.effectList, this.overlays, this.binEffect, 25, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY()
						+ (targetRole.getHeight() >> 1));
				addRemoveWatchEffect(this.effectList, this.overlays, this.binEffect, 25);
				for (i = 0; i < this.injureEffects.length; i++) {
					addOpEffect(this.effectList, this.overlays, this.injureEffects[i], i * 4 + 4, targetRole.getX() + (targetRole.getWidth() >> 1),
							targetRole.getY() + (targetRole.getHeight() >> 1) - 7);
					addRemoveWatchEffect(this.effectList, this.overlays, this.injureEffects[i], i * 4 + 4);
				}
				break;
			case 5:
				for (i = 0; i < 5; i++) {
					rnd = MathUtils.randomInRange(0, 1);
					randoms[i] = rnd;
					addInjureLayer(targetRole, this.hitTypes[i], i * 4 + 4, this.hitValues[i], rnd, getDamage(i));
				}
				TextUtil.setEffectSortY(targetRole, targetRole.getY(), 1, this.bodyEffect);
				addOpEffect(this.effectList, this.layers, this.bodyEffect, 2, ownerRole.getX() - 27, ownerRole.getY() - 27);
				addRemoveWatchEffect(this.effectList, this.layers, this.bodyEffect, 2);
				for (i = 0; i < this.hitTypes.length; i++) {
					int code = this.hitTypes[i];
					if (code == 0 || code == 1) {
						int died = (i < 4) ? 5 : 11;
						addRoleActionEffect(this.effectList, this.targetRole, i * 4 + 4, this.targetRole.getInjure(), this.targetRole.getInjure(),
								this.targetRole.getXSite() - 5, this.targetRole.getYSite() - 2, died, this.targetRole.getStand(), this.targetRole
										.getXSite(), this.targetRole.getYSite());
					}
				}
				if (this.showDetail) {
					if (targetRole.getType() == 0) {
						addRoleStateEffect(this.effectList, targetRole, 32, targetRole.getReel());
						addRoleEffectStateDirect(this.effectList, targetRole, this.hitEffect, 32, 1);
						int deathTime = 50;
						Vector deathChain = this.effectList;
						RoleEffectStateEnd deathState = new RoleEffectStateEnd(targetRole, this.diedCode, 0);
						deathChain.addElement(new TimedEnd(this.effectList, deathState, deathTime));
					} else if (targetRole.getType() == 1) {
						addRoleMoveEffect(this.effectList, targetRole, 32, targetRole.getStand());
						addResetEffect(this.effectList, this.layers, this.standEffect, 32);
						addRemoveWatchEffect(this.effectList, this.layers, this.standEffect, 32);
					}
				}
				setMotion(this.flashEffect, targetRole.getX() + targetRole.getWidth(), targetRole.getY() + targetRole.getHeight(), 310, 2);
				addSimpleOpEffect(this.effectList, this.overlays, this.flashEffect, 2);
				addRemoveWatchSimple(this.effectList, this.overlays, this.flashEffect);
				addListOpEffect(this.effectList, this.overlays, this.glowEffect, 6, ownerRole.getX() + 0, ownerRole.getY() + 17);
				addRemoveElementEffect(this.effectList, this.overlays, this.glowEffect, 8);
				break;
			}
		}
	}

	/**
	 * Builds the kind-4 damage numbers and bin effect around the given role's center; it indexes
	 * hitValues by hitTypes position, so hitValues must be at least as long as hitTypes.
	 */
	public final void createInjureEffects(ArchiveReader reader, BattleRoleConnect role) {
		boolean empty = true;
		// Stops at the first non-zero value; an empty or all-zero hitValues array yields an empty
		// injureEffects.
		for (int i = 0; i < this.hitValues.length; i++) {
			if (this.hitValues[i] != 0) {
				empty = false;
				break;
			}
		}
		if (!empty) {
			this.injureEffects = new EffectConnect[this.hitTypes.length];
			for (int i = 0; i < this.hitTypes.length; i++) {
				// Types 0, 1 and 6 share one display style (0, 1) and types 4 and 5 another (1,
				// 2); any other type leaves its slot null.
				switch (this.hitTypes[i]) {
				case 0:
				case 1:
				case 6:
					this.injureEffects[i] = new DamageNumber(reader, this.hitValues[i], role.getX() + (role.getWidth() >> 1), role.getY()
							+ (role.getHeight() >> 1) - 7, role.getY() - 10, role, (byte) 0, 1);
					break;
				case 4:
				case 5:
					this.injureEffects[i] = new DamageNumber(reader, this.hitValues[i], role.getX() + (role.getWidth() >> 1), role.getY()
							+ (role.getHeight() >> 1) - 7, role.getY() - 10, role, (byte) 1, 2);
					break;
				}
			}
		} else {
			this.injureEffects = new EffectConnect[0];
		}
		// Built whether or not any damage number exists, anchored with 3 and centered on the role.
		this.binEffect = new FrameSprite(reader, "bin", 6, 2);
		this.binEffect.setAnchor(3);
		this.binEffect.setX(role.getX() + (role.getWidth() >> 1));
		this.binEffect.setY(role.getY() + (role.getHeight() >> 1));
	}

	/**
	 * The role is the target for kinds 0, 1, 2 and 5 but the owner for kind 3, which is why
	 * start() reads hitEffect and diedCode from the owner in kind 3.
	 */
	public final void createSpecialEffect(BattleRoleConnect role, ArchiveReader reader) {
		if (!this.showDetail) {
			return;
		}
		if (role.getType() == 0) {
			this.hitEffect = new BirdFlock(reader, role, (role.getWidth() >> 1) + 1, -3);
			this.diedCode = role.getDied();
			// Queues the death act and then the reel act after the facing acts the constructor has
			// already added.
			role.addAct(this.diedCode);
			role.addAct(role.getReel());
		} else if (role.getType() == 1) {
			// Roles whose type is neither 0 nor 1 get no special effect.
			this.standEffect = new CatchEffect(reader, this.frames, this.layers, role, 100, 100, 100);
		}
	}

	/**
	 * Mode 0 maps to style 1 and any other mode to style 0, both centered on the target; only kind
	 * 2 calls it.
	 */
	public final void addHitEffect(int index, int mode) {
		if (mode == 0) {
			addSkillDamageSimpleEffect(this.effectList, this.drawer, index, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY()
					+ (targetRole.getHeight() >> 1), 1, 3);
		} else {
			addSkillDamageSimpleEffect(this.effectList, this.drawer, index, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY()
					+ (targetRole.getHeight() >> 1), 0, 3);
		}
	}

	/**
	 * Types 0, 1, 4 and 5 schedule a damage pair that passes the type code as its style along with
	 * both damage values; type 2 schedules a simple effect with style 2 and no damage; any other
	 * type adds nothing.
	 */
	public final void addInjureLayer(BattleRoleConnect role, byte hitType, int index, int damage, int mode, short extraDamage) {
		switch (hitType) {
		case 0:
			MathUtils.randomInRange(0, 1);
			addSkillDamagePairEffect(this.effectList, this.drawer, index, damage, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1),
					mode, 0, role, extraDamage);
			break;
		case 1:
			MathUtils.randomInRange(0, 1);
			addSkillDamagePairEffect(this.effectList, this.drawer, index, damage, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1),
					mode, 1, role, extraDamage);
			break;
		case 2:
			addSkillDamageSimpleEffect(this.effectList, this.drawer, index, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1), mode, 2);
			break;
		case 4:
			MathUtils.randomInRange(0, 1);
			addSkillDamagePairEffect(this.effectList, this.drawer, index, damage, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1),
					mode, 4, role, extraDamage);
			break;
		case 5:
			MathUtils.randomInRange(0, 1);
			addSkillDamagePairEffect(this.effectList, this.drawer, index, damage, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1),
					mode, 5, role, extraDamage);
			break;
		}
	}
}
