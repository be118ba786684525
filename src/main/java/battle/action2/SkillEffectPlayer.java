/*
 * Builds and schedules the visual sequence for one battle skill between an acting role (owner3)
 * and a target role. The constructor registers each role's acts and creates the sprite effects a
 * mode needs, and start() then queues them by frame into the shared draw, sort and link lists. The
 * facing from owner3.getSiteDirect() (0 or 1) picks the forward or mirrored layout. effectMode
 * picks the sequence: direct hits, shield block, reflection onto the owner, damage numbers with a
 * bin, falling drops, or a single hit. start() must run after construction with the same roles,
 * because it only uses effects that the constructor built for that mode and facing. Revive and
 * capture effects exist only when useSpecial is set, and the play methods test the same flag and
 * role type before using them.
 */
package battle.action2;

import app3.BattleHud;
import app3.MathUtils;
import app.effect.BirdFlock;
import app.effect.CatchEffect;
import app.effect.CriticalEffect;
import app.effect.DamageNumber;
import app.effect.FallingDropsEffect;
import app.effect.FrameSprite;
import app.effect.MirrorEffect;
import app.effect.SmokeEmitter;
import app.effect.SwordEffect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import app.util.TextUtil;
import app.ui2.ArchiveReader;

import java.util.Vector;

public class SkillEffectPlayer extends BaseEffect {
	/**
	 * Receives effects whose depth order matters (chainEffect, shieldEffect, beamEffect,
	 * pulseEffect and some gust passes). The capture effect is also built with it.
	 */
	public Vector sortList;

	/**
	 * Role that uses the skill. Its facing selects the layout, and in mode 3 it also takes the
	 * injury, reel and revive sequence.
	 */
	public BattleRoleConnect owner3;

	public BattleRoleConnect target;

	/**
	 * Damage display kind. addHitEffect passes it on as the kind for 0, 1, 4 and 5, uses a
	 * value-less effect for 2, and shows nothing for 3 or other values. initArrows maps it to a
	 * DamageNumber style.
	 */
	public byte effectType;

	/**
	 * Read by both the constructor switch and the start() switch. The two must agree, since
	 * start() uses effects that only the matching constructor case creates.
	 */
	public byte effectMode;

	/**
	 * Per-hit values. Hit i is queued at frame i * 8 + 6, so two entries give frames 6 and 14.
	 * Modes 1 and 5 read only offsets[0], so those modes need at least one entry.
	 */
	public int[] offsets;

	/**
	 * When positive, start() adds one extra damage effect at frame 7 whose value is delay and
	 * whose kind is 4, whatever effectType is. Zero or negative adds nothing.
	 */
	public short delay;

	/**
	 * Enables the revive or capture branch. initSummon builds reviveEffect or summonEffect only
	 * when this is set, and the play methods read those effects under the same test.
	 */
	public boolean useSpecial;

	/**
	 * Only compared with 39, in the two defend sequences. There it sends the target's closing
	 * timed effect to its site instead of its current x and y.
	 */
	public byte stateCode;

	/**
	 * Handed only to the CatchEffect built in initSummon.
	 */
	public Vector initList;

	/**
	 * Paired with drawList for most effects: an effect is added to it on its first frame and
	 * removed on its last frame, so each add and its removal must name this same list.
	 */
	public Vector linkList;

	/**
	 * Passed to every damage effect added by the hit helpers, addStrikeEffect and the delay
	 * damage.
	 */
	public BattleHud spriteSource;

	/**
	 * Main list that the forward hit and defend sequences write into. The reflect sequences put
	 * part of their effects on the inherited children list instead.
	 */
	public Vector drawList;

	/**
	 * Created for every mode. It is shown near the owner from frame 2 until removed at frame 6 in
	 * playHit, playDefend, playReflect and the forward arrow sequence.
	 */
	public EffectConnect pulseEffect;
	
	/**
	 * Created for every mode. It is shown at the owner from frame 6 and removed at frame 8.
	 */
	public EffectConnect glowEffect;

	/**
	 * Created for every mode. Each sequence gives it a start point and two more numbers through
	 * setMotion (230, 310 or 330, then 2 or 4) before queuing it, and then leaves its removal to a
	 * watch effect rather than a fixed frame.
	 */
	public SmokeEmitter shadowLayer;
	
	/**
	 * Built in modes 0 to 4. In the mirrored facing its turn is set to 4 for modes 0, 2 and 4,
	 * while mode 3 uses another constructor and leaves turn as built.
	 */
	public CriticalEffect blastEffect;

	/**
	 * Shown in two passes per sequence, frames 6 to 12 and frames 14 to 20, stepping through three
	 * positions in each pass.
	 */
	public SwordEffect gustEffect;

	/**
	 * Created only by initArrows, centred on the target, and queued only by the mode 4 sequence at
	 * frame 16.
	 */
	public EffectConnect binEffect;
	
	/**
	 * Built only in modes 2 and 3. The forward facing loads shield1 and the mirrored facing loads
	 * shield0.
	 */
	public EffectConnect shieldEffect;

	/**
	 * Built only in mode 3, at the same target-centred point where the reflect sequence later
	 * queues it.
	 */
	public EffectConnect beamEffect;
	
	/**
	 * Built in modes 0 to 4. It is shown at frame 6, chained on at frame 8, removed at 12, then
	 * shown again at 14 and removed at 20.
	 */
	public EffectConnect fireEffect;
	
	/**
	 * Built in modes 0 to 4. It is shown at frame 6, chained on at frame 8, removed at 14, then
	 * re-added at 14 without a position and removed at 21.
	 */
	public EffectConnect haloEffect;
	
	/**
	 * Filled by initArrows for mode 4. It is empty when every offset is zero; otherwise it has one
	 * damage number per offset.
	 */
	public EffectConnect[] arrowEffects;

	/**
	 * Mode 5 only. start() adds it straight to drawList and sortList instead of on a scheduled
	 * frame.
	 */
	public EffectConnect chainEffect;

	/**
	 * Act id taken from the role's getDied() in initSummon, for type 0 only. It is passed to the
	 * delayed run that ends the revive sequence.
	 */
	public int diedAct;

	/**
	 * Built for a type 1 role when useSpecial is set. The play methods reset it and hand its
	 * removal to a watch effect.
	 */
	public CatchEffect summonEffect;

	/**
	 * Built for a type 0 role when useSpecial is set. It is attached to the role at frame 21 (20
	 * when defending, 31 when reflecting) and run again once the role is back at its site.
	 */
	public EffectConnect reviveEffect;

	/**
	 * Stores the shared lists and roles, creates the effects every mode shares, then registers the
	 * owner's acting acts and builds the mode's effects for its facing. A facing other than 0 or 1
	 * builds nothing beyond the three shared effects, and mode 1 builds nothing in either facing.
	 * The role passed to initSummon decides who can revive or be captured: the target in modes 0
	 * and 2, owner3 in mode 3, and nobody in modes 1, 4 and 5.
	 */
	public SkillEffectPlayer(Vector vector, Vector initList, Vector sortList, Vector linkList, Vector drawList,
			BattleRoleConnect owner3, BattleRoleConnect target, ArchiveReader reader, BattleHud spriteSource, byte effectType, byte effectMode,
			int[] offsets, boolean useSpecial, byte stateCode, short delay) {
		super(vector);
		this.initList = initList;
		this.sortList = sortList;
		this.linkList = linkList;
		this.drawList = drawList;
		this.owner3 = owner3;
		this.target = target;
		this.spriteSource = spriteSource;
		this.effectType = effectType;
		this.effectMode = effectMode;
		this.offsets = offsets;
		this.delay = delay;
		this.useSpecial = useSpecial;
		this.stateCode = stateCode;
		// Built before the facing check, so every mode and facing gets a pulse, glow and shadow
		// effect, even mode 5, which queues none of them.
		this.pulseEffect = new FrameSprite(reader, "bifeng", 2);
		this.glowEffect = new FrameSprite(reader, "zhuanguang");
		this.shadowLayer = new SmokeEmitter(reader);
		
		// Shared by both facings for the fire and halo sprites. coord has three pairs and coord2
		// has four.
		byte[][] coord = { { 0, 0 }, { -8, -4 }, { -7, -5 } };
		byte[][] coord2 = { { 0, 0 }, { -6, -6 }, { -10, -11 }, { -11, -11 } };

		// Forward facing. The owner registers acts 23 and 18; start() sets 23 at once and
		// schedules 18 for frame 6.
		if (owner3.getSiteDirect() == 0) {
			byte[][] coord1 = { { 0, 0 }, { -3, 0 }, { -9, -6 } };
			byte[] op = { 0, 2, 1 };
			owner3.addAct(23);
			owner3.addAct(18);
			switch (effectMode) {
				case 0:
					initSummon(target, reader);
					fireEffect = new FrameSprite(reader, "fire", 3, 1, coord);
					haloEffect = new FrameSprite(reader, "halo", 4, 1, coord2);
					blastEffect = new CriticalEffect(reader, "bizha", 3);
					gustEffect = new SwordEffect(reader, "fengb", 2);
					// Registers the target's recoil and injury acts, which playHit switches the
					// target into at frames 2 and 6.
					target.addAct(target.getInjureRecede());
					target.addAct(target.getInjure());
					break;
				// Shield mode registers no injury acts on the target, because playDefend drifts
				// the target rather than switching it into those acts.
				case 2:
					initSummon(target, reader);
					fireEffect = new FrameSprite(reader, "fire", 3, 1, coord);
					haloEffect = new FrameSprite(reader, "halo", 4, 1, coord2);
					blastEffect = new CriticalEffect(reader, "bizha", op, 1, coord1);
					shieldEffect = new FrameSprite(reader, "shield1");
					gustEffect = new SwordEffect(reader, "fengb", 2);
					break;
				// Reflect mode prepares revive or capture on owner3, because playReflect makes the
				// owner take the hit.
				case 3:
					initSummon(owner3, reader);
					fireEffect = new FrameSprite(reader, "fire", 3, 1, coord);
					haloEffect = new FrameSprite(reader, "halo", 4, 1, coord2);
					blastEffect = new CriticalEffect(reader, "bizha", op, 1, coord1);
					shieldEffect = new FrameSprite(reader, "shield1");
					gustEffect = new SwordEffect(reader, "fengb", 2);
					// Placed at the target centre shifted 24 left and 30 up, the same base offset
					// that playReflect recomputes and queues the beam at.
					beamEffect = new MirrorEffect(reader, (byte) 1,
							target.getX() + (target.getWidth() >> 1) - 24,
							target.getY() + (target.getHeight() >> 1) - 30);
					
					// The owner, not the target, registers injury acts here for the reflect
					// sequence.
					owner3.addAct(owner3.getInjureRecede());
					owner3.addAct(owner3.getInjure());
					break;
				// Arrow mode needs no summon setup. initArrows builds the damage numbers and the
				// bin effect from offsets and effectType.
				case 4:
					fireEffect = new FrameSprite(reader, "fire", 3, 1, coord);
					haloEffect = new FrameSprite(reader, "halo", 4, 1, coord2);
					blastEffect = new CriticalEffect(reader, "bizha", op, 1, coord1);
					gustEffect = new SwordEffect(reader, "fengb", 2);
					initArrows(reader, target);
					break;
				case 5:
					// The falling-drops effect is tied to the target and built without the reader.
					chainEffect = new FallingDropsEffect(target, 0, 3);
					break;
			}
		} else if (owner3.getSiteDirect() == 1) {
			byte[][] coord1 = { { 0, 0 }, { -3, 0 }, { -9, -6 } };
			byte[] op = { 0, 2, 1 };
			owner3.addAct(24);
			owner3.addAct(13);
			switch (effectMode) {
				case 0:
					initSummon(target, reader);
					fireEffect = new FrameSprite(reader, "fire", 3, 1, coord);
					haloEffect = new FrameSprite(reader, "halo", 4, 1, coord2);
					blastEffect = new CriticalEffect(reader, "bizha", 3);
					blastEffect.turn = 4;
					gustEffect = new SwordEffect(reader, "fengb", 2);
					target.addAct(target.getInjureRecede());
					target.addAct(target.getInjure());
					break;
				case 2:
					initSummon(target, reader);
					fireEffect = new FrameSprite(reader, "fire", 3, 1, coord);
					haloEffect = new FrameSprite(reader, "halo", 4, 1, coord2);
					blastEffect = new CriticalEffect(reader, "bizha", op, 1, coord1);
					blastEffect.turn = 4;
					shieldEffect = new FrameSprite(reader, "shield0");
					gustEffect = new SwordEffect(reader, "fengb", 2);
					break;
				case 3:
					initSummon(owner3, reader);
					fireEffect = new FrameSprite(reader, "fire", 3, 1, coord);
					haloEffect = new FrameSprite(reader, "halo", 4, 1, coord2);
					shieldEffect = new FrameSprite(reader, "shield0");
					gustEffect = new SwordEffect(reader, "fengb", 2);
					// Mode 3 here uses the constructor that takes a count and op without coord1,
					// and turn keeps its built value.
					blastEffect = new CriticalEffect(reader, "bizha", 3, op);
					// Target centre shifted 5 right and 13 up, matching the base offset in
					// playReflectReversed.
					beamEffect = new MirrorEffect(reader, (byte) 0, target.getX() + (target.getWidth() >> 1) + 5,
							target.getY() + (target.getHeight() >> 1) - 13);
					owner3.addAct(owner3.getInjureRecede());
					owner3.addAct(owner3.getInjure());
					break;
				case 4:
					fireEffect = new FrameSprite(reader, "fire", 3, 1, coord);
					haloEffect = new FrameSprite(reader, "halo", 4, 1, coord2);
					blastEffect = new CriticalEffect(reader, "bizha", op, 1, coord1);
					blastEffect.turn = 4;
					gustEffect = new SwordEffect(reader, "fengb", 2);
					initArrows(reader, target);
					break;
				case 5:
					chainEffect = new FallingDropsEffect(target, 0, 3);
					break;
			}
		}
	}

	/**
	 * Queues the whole sequence for the chosen facing and mode. Two random variants, each 0 or 1,
	 * are drawn first so the first and second hits can look different, and hit i uses frame i * 8
	 * + 6 with variant arr[i]. The owner's acting act is set at once and its follow-up act is
	 * scheduled for frame 6 on the children list. Facing values other than 0 or 1 queue nothing.
	 */
	@Override
	public void start() {
		int[] arr = new int[2];
		for (int i = 0; i < 2; i++) {
			arr[i] = MathUtils.randomInRange(0, 1);
		}
		if (owner3.getSiteDirect() == 0) {
			owner3.setAct(23);
			addRoleStateEffect(children, owner3, 6, 18);
			switch (effectMode) {
				case 0:					
					for (int i = 0; i < offsets.length; i++)					
						addHitEffect(target, i * 8 + 6, offsets[i], arr[i]);					
					// The delay damage is centred on the target with its own fresh random variant
					// and kind 4, independent of effectType.
					if (delay > 0)
						addSkillDamageEffect(drawList, spriteSource, 7, delay, target.getX() + (target.getWidth() >> 1),
								target.getY() + (target.getHeight() >> 1), MathUtils.randomInRange(0, 1), 4, target);
					playHit();
					// Masking with 0xFF reads the body as 0 to 255. Only bodies 27 to 34 get the
					// bounce at frame 8, and only in this forward facing.
					if ((owner3.getBody() & 0xFF) >= 27 && (owner3.getBody() & 0xFF) <= 34)
						addBounceEffect(children, owner3, 8, 3, 0, false, 10);
					break;
				case 2:					
					for (int i = 0; i < offsets.length; i++)										
						addHitEffect(target, i * 8 + 6, offsets[i], arr[i]);															
					// Adds two strike effects at frames 6 and 14, whatever offsets.length is. Each
					// one reverses its hit's variant inside addStrikeEffect.
					for (int i = 0; i < 2; i++) {						
						addStrikeEffect(i * 8 + 6, arr[i]);
					}
					if (delay > 0)
						addSkillDamageEffect(drawList, spriteSource, 7, delay, target.getX() + (target.getWidth() >> 1),
								target.getY() + (target.getHeight() >> 1), MathUtils.randomInRange(0, 1), 4, target);
					// Mode 2 plays the shield block instead of the hit sequence.
					playDefend();
					if ((owner3.getBody() & 0xFF) >= 27 && (owner3.getBody() & 0xFF) <= 34)
						addBounceEffect(children, owner3, 8, 3, 0, false, 10);
					break;
				case 3:					
					for (int i = 0; i < offsets.length; i++)										
						addHitEffectAt(owner3, i * 8 + 6, offsets[i], arr[i], -20, -12);					
					if (delay > 0)
						addSkillDamageEffect(drawList, spriteSource, 7, delay, owner3.getX() + (owner3.getWidth() >> 1),
								owner3.getY() + (owner3.getHeight() >> 1), MathUtils.randomInRange(0, 1), 4, owner3);
					playReflect();				
					if ((owner3.getBody() & 0xFF) >= 27 && (owner3.getBody() & 0xFF) <= 34)
						addBounceEffect(children, owner3, 8, 3, 0, false, 10);
					break;
				case 4:
					// Forward arrow sequence. The blast appears near the owner at frame 2, then
					// pulse, glow, gust, fire and halo follow the hit timings, and the bin and
					// damage numbers appear on the target.
					addOpEffect(drawList, linkList, blastEffect, 2,
							TextUtil.widthOffset(owner3, owner3.getX(), 16), owner3.getY() + 33);
					addRemoveWatchEffect(drawList, linkList, blastEffect,  2);
					// Keys the pulse just past the owner's y, which fixes its place in sortList
					// relative to the owner.
					pulseEffect.setSortY(owner3.getY() + 1);
					addListOpEffect(drawList, sortList, pulseEffect, 2,
							TextUtil.xPlusOffset(owner3, 10, 2),
							TextUtil.yPlusOffset(owner3, 8, 20));
					addOpFullEffect(drawList, pulseEffect, 4, 1,
							TextUtil.xPlusOffset(owner3, 28, 4),
							TextUtil.yPlusOffset(owner3, 18, 18));
					addRemoveElementEffect(drawList, sortList, pulseEffect, 6);
					addListOpEffect(drawList, linkList, glowEffect, 6, owner3.getX() - 3, owner3.getY() + 15);
					addRemoveElementEffect(drawList, linkList, glowEffect, 8);
					addListOpEffectFull(drawList, linkList, gustEffect, 6, 1,
							TextUtil.xPlusOffset(owner3, 31, -8),
							TextUtil.yPlusOffset(owner3, 7, -8));
					addOpFullEffect(drawList, gustEffect, 8, 0,
							TextUtil.xPlusOffset(owner3, 37, -8),
							TextUtil.yPlusOffset(owner3, 21, -8));
					addOpFullEffect(drawList, gustEffect, 10, 1,
							TextUtil.xPlusOffset(owner3, 51, -8),
							TextUtil.yPlusOffset(owner3, 57, -8));
					addRemoveElementEffect(drawList, linkList, gustEffect,  12);
					// The sums resolve to the owner's x + 36 and y + 39. The chained step at frame
					// 8 resolves to x + 38 and y + 41.
					addOpEffect(drawList, linkList, fireEffect, 6,
							owner3.getX() + 19 + 17 + 8 - 8,
							owner3.getY() + 10 + 33 + 4 - 8);
					addChainOpEffect(drawList, fireEffect, 8,
							owner3.getX() + 21 + 17 + 8 - 8,
							owner3.getY() + 12 + 33 + 4 - 8);
					addRemoveElementEffect(drawList, linkList, fireEffect,  12);
					addOpEffect(drawList, linkList, haloEffect, 6,
							TextUtil.xOffset(owner3, 19, 17, -8),
							TextUtil.yOffset(owner3, 10, 33, -8));
					addChainOpEffect(drawList, haloEffect, 8,
							TextUtil.xOffset(owner3, 21, 17, -8),
							TextUtil.yOffset(owner3, 12, 33, -8));
					addRemoveElementEffect(drawList, linkList, haloEffect,  14);
					addListOpEffectByte(drawList, linkList, gustEffect, 14, 1,
							TextUtil.xPlusOffset(owner3, 56, -8),
							TextUtil.yPlusOffset(owner3, 7, -8), (byte) 1);
					addOpFullEffect(drawList, gustEffect, 16, 0,
							TextUtil.xPlusOffset(owner3, 44, -8),
							TextUtil.yPlusOffset(owner3, 21, -8));
					addOpFullEffect(drawList, gustEffect, 18, 1,
							TextUtil.xPlusOffset(owner3, 38, -8),
							TextUtil.yPlusOffset(owner3, 57, -8));
					addRemoveElementEffect(drawList, linkList, gustEffect, 20);
					addOpEffect(drawList, linkList, fireEffect, 14,
							owner3.getX() + 19 + 17 + 8 - 8,
							owner3.getY() + 10 + 33 + 4 - 8);
					addRemoveElementEffect(drawList, linkList, fireEffect,  20);
					addListOpByte(drawList, linkList, haloEffect, 14, (byte) 1);
					addRemoveElementEffect(drawList, linkList, haloEffect,  21);
					addOpEffect(drawList, linkList, binEffect,  16,
							target.getX() + (target.getWidth() >> 1),
							target.getY() + (target.getHeight() >> 1));
					addRemoveWatchEffect(drawList, linkList, binEffect,  16);
					// Damage numbers are queued at frames 6 and 14, at the target's centre and 7
					// above it. With all offsets zero the array is empty and this loop adds
					// nothing.
					for (int i = 0; i < arrowEffects.length; i++) {
						addOpEffect(drawList, linkList, arrowEffects[i],  i * 8 + 6,
								target.getX() + (target.getWidth() >> 1),
								target.getY() + (target.getHeight() >> 1) - 7);
						addRemoveWatchEffect(drawList, linkList, arrowEffects[i],  i * 8 + 6);
					}
					if ((owner3.getBody() & 0xFF) >= 27 && (owner3.getBody() & 0xFF) <= 34)
						addBounceEffect(children, owner3, 8, 3, 0, false, 10);
					break;
				case 5:
					addHitEffect(target, 6, offsets[0], arr[0]);
					if (delay > 0)
						addSkillDamageEffect(drawList, spriteSource, 7, delay, target.getX() + (target.getWidth() >> 1),
								target.getY() + (target.getHeight() >> 1), MathUtils.randomInRange(0, 1), 4, target);
					// Sort modulus is the target's y minus the owner's y plus 10. For example,
					// target y 120 and owner y 80 give 50.
					owner3.setSortModulus(target.getY() - owner3.getY() + 10);
					// The drops go into both lists at once rather than on a frame, and their
					// removal is left to the watch effect.
					drawList.addElement(chainEffect);
					sortList.addElement(chainEffect);
					addRemoveWatchSimple(drawList, sortList, chainEffect);
					addRoleEffect(drawList, owner3, 8, 0);
					if ((owner3.getBody() & 0xFF) >= 27 && (owner3.getBody() & 0xFF) <= 34)
						addBounceEffect(children, owner3, 8, 3, 0, false, 10);
					break;
				// Uses only the first offset and variant. The target's timed effects come at frame
				// 2 (shifted 10 right and 6 up) and at frame 8 (at its own position), and the sort
				// modulus offset here is 1 rather than 10.
				case 1:
					addHitEffect(target, 6, offsets[0], arr[0]);
					if (delay > 0)
						addSkillDamageEffect(drawList, spriteSource, 7, delay, target.getX() + (target.getWidth() >> 1),
								target.getY() + (target.getHeight() >> 1), MathUtils.randomInRange(0, 1), 4, target);
					owner3.setSortModulus(target.getY() - owner3.getY() + 1);
					addTimedEffect(drawList,target,  2, target.getX() + 10, target.getY() - 6);
					addTimedEffect(drawList, target,  8, target.getX(), target.getY());
					addRoleEffect(drawList, owner3, 8, 0);
					if ((owner3.getBody() & 0xFF) >= 27 && (owner3.getBody() & 0xFF) <= 34)
						addBounceEffect(children, owner3, 8, 3, 0, false, 10);
					break;
			}
		} else if (owner3.getSiteDirect() == 1) {
			// Mirrored facing. The same plans run with acts 24 and 13 and the play*Reversed
			// sequences, and no body gets the bounce effect.
			owner3.setAct(24);
			addRoleStateEffect(children, owner3, 6, 13);
			switch (effectMode) {
				case 0:								
					for (int i = 0; i < offsets.length; i++)					
						addHitEffect(target, i * 8 + 6, offsets[i], arr[i]);					
					if (delay > 0)
						addSkillDamageEffect(drawList, spriteSource, 7, delay, target.getX() + (target.getWidth() >> 1),
								target.getY() + (target.getHeight() >> 1), MathUtils.randomInRange(0, 1), 4, target);
					playHitReversed();
					break;
				case 2:					
					for (int i = 0; i < offsets.length; i++)										
						addHitEffect(target, 6 + i * 8, offsets[i], arr[i]);				
					for (int i = 0; i < 2; i++) {
						addStrikeEffect(8 * i + 6, arr[i]);
					}// 击打效果
					if (delay > 0)
						addSkillDamageEffect(drawList, spriteSource, 7, delay, target.getX() + (target.getWidth() >> 1),
								target.getY() + (target.getHeight() >> 1), MathUtils.randomInRange(0, 1), 4, target);
					playDefendReversed();
					break;
				case 3:					
					for (int i = 0; i < offsets.length; i++)										
						addHitEffectAt(owner3, 8 * i + 6, offsets[i], arr[i], 21, 12);					
					if (delay > 0)
						addSkillDamageEffect(drawList, spriteSource, 7, delay, owner3.getX() + (owner3.getWidth() >> 1),
								owner3.getY() + (owner3.getHeight() >> 1), MathUtils.randomInRange(0, 1), 4, owner3);
					playReflectReversed();
					break;
				case 4:
					// Mirrored arrow sequence. The first gust pass goes into sortList with a sort
					// key from the target's height, so its removal at frame 12 also names
					// sortList.
					addOpEffect(drawList, linkList, blastEffect,  2, owner3.getX() - 30, owner3.getY() - 3);
					addRemoveWatchEffect(drawList, linkList, blastEffect,  2);
					addListOpEffect(drawList, linkList, glowEffect, 6, owner3.getX(), owner3.getY() + 17);
					addRemoveElementEffect(drawList, linkList, glowEffect, 8);
					gustEffect.sortY = TextUtil.heightOffset(target, target.getY(), 1);
					addListOpEffectByte(drawList, sortList, gustEffect, 6, 1,
							TextUtil.xPlusOffset(owner3, -37, 13),
							TextUtil.yPlusOffset(owner3, -55, 13), (byte) 1);
					addOpFullEffect(drawList, gustEffect, 8, 0,
							TextUtil.xPlusOffset(owner3, -50, 13),
							TextUtil.yPlusOffset(owner3, -45, 13));
					addOpFullEffect(drawList, gustEffect, 10, 1,
							TextUtil.xPlusOffset(owner3, -52, 13),
							TextUtil.yPlusOffset(owner3, -15, 13));
					addRemoveElementEffect(drawList, sortList, gustEffect, 12);
					addOpEffect(drawList, linkList, fireEffect, 6,
							TextUtil.xOffset(owner3, -49, 8, 13),
							owner3.getY() - 20 + 4 + 13);
					addChainOpEffect(drawList, fireEffect, 8,
							TextUtil.xOffset(owner3, -51, 8, 13),
							TextUtil.yOffset(owner3, -22, 4, 13));
					addRemoveElementEffect(drawList, linkList, fireEffect, 12);
					addListOpFullByte(drawList, linkList, haloEffect, 6,
							TextUtil.xPlusOffset(owner3, -47, 13),
							owner3.getY() - 20 + 13, (byte) 1);
					addChainOpEffect(drawList, haloEffect, 8,
							TextUtil.xPlusOffset(owner3, -49, 13),
							TextUtil.yPlusOffset(owner3, -22, 13));
					addRemoveElementEffect(drawList, linkList, haloEffect, 14);
					addListOpEffectByte(drawList, linkList, gustEffect, 14, 1,
							TextUtil.xPlusOffset(owner3, -57, 13),
							TextUtil.yPlusOffset(owner3, -55, 13), (byte) 0);
					addOpFullEffect(drawList, gustEffect, 16, 0,
							TextUtil.xPlusOffset(owner3, -52, 13),
							TextUtil.yPlusOffset(owner3, -45, 13));
					addOpFullEffect(drawList, gustEffect, 18, 1,
							TextUtil.xPlusOffset(owner3, -42, 13),
							TextUtil.yPlusOffset(owner3, -15, 13));
					addRemoveElementEffect(drawList, linkList, gustEffect, 20);
					addOpEffect(drawList, linkList, fireEffect, 14,
							TextUtil.xOffset(owner3, -51, 8, 13),
							TextUtil.yOffset(owner3, -22, 4, 13));
					addRemoveElementEffect(drawList, linkList, fireEffect, 20);
					addListOpByte(drawList, linkList, haloEffect, 14, (byte) 0);
					addRemoveElementEffect(drawList, linkList, haloEffect, 21);
					addOpEffect(drawList, linkList, binEffect, 16,
							target.getX() + (target.getWidth() >> 1),
							target.getY() + (target.getHeight() >> 1));
					addRemoveWatchEffect(drawList, linkList, binEffect, 16);
					for (int i = 0; i < arrowEffects.length; i++) {
						// In this facing the damage numbers come at frames 4 and 8 instead of 6
						// and 14.
						addOpEffect(drawList, linkList, arrowEffects[i], i * 4 + 4,
								target.getX() + (target.getWidth() >> 1),
								target.getY() + (target.getHeight() >> 1) - 7);
						addRemoveWatchEffect(drawList, linkList, arrowEffects[i], i * 4 + 4);
					}
					break;
				case 5:
					addHitEffect(target, 6, offsets[0], arr[0]);
					if (delay > 0)
						addSkillDamageEffect(drawList, spriteSource, 7, delay, target.getX() + (target.getWidth() >> 1),
								target.getY() + (target.getHeight() >> 1), MathUtils.randomInRange(0, 1), 4, target);
					owner3.setSortModulus(target.getY() - owner3.getY() + 10);
					drawList.addElement(chainEffect);
					sortList.addElement(chainEffect);
					addRemoveWatchSimple(drawList, sortList, chainEffect);
					addRoleEffect(drawList, owner3, 8, 0);
					break;
				// Unlike the forward case, mirrored mode 1 sets no sort modulus and adds no owner
				// role effect.
				case 1:
					addHitEffect(target, 6, offsets[0], arr[0]);
					if (delay > 0)
						addSkillDamageEffect(drawList, spriteSource, 7, delay, target.getX() + (target.getWidth() >> 1),
								target.getY() + (target.getHeight() >> 1), MathUtils.randomInRange(0, 1), 4, target);
					addTimedEffect(drawList, target,  2, target.getX() + 10, target.getY() - 6);
					addTimedEffect(drawList, target,  8, target.getX(), target.getY());
					break;
			}
		}
	}

	/**
	 * Forward hit on the target. The target recoils at frame 2 and shows injury at frame 6,
	 * shifted 21 right and 12 down; it then takes the special ending or returns to stand at its
	 * site at frame 22. The owner-side pulse, blast, glow, gust, fire and halo run from frame 2 to
	 * frame 21, each added to linkList on its first frame and removed from it on its last.
	 */
	public final void playHit() {
		addRoleStateEffect(drawList, target, 2, target.getInjureRecede());
		addRoleStateTimedEffect(drawList, target,  6, target.getInjure(),
				target.getX() + 21, target.getY() + 12);
		if (useSpecial) {
			// A type 0 target reels at 21, gets the revive effect at 21, walks back to its site by
			// frame 31 and then runs the revive with diedAct. reviveEffect exists here only
			// because mode 0 called initSummon on this same target.
			if (target.getType() == 0) {
				addRoleStateTimedEffect(drawList, target, 21, target.getReel(),
						target.getX() + 21, target.getY() + 12);
				addRoleEffectStateDirect(drawList, target,  reviveEffect, 21,1);
				addRoleMoveToPointEffect(drawList, target,  31, target.getXSite(), target.getYSite(),
						3, false);
				addDelayedRunEffect(drawList, target,  reviveEffect, target.getXSite(),
						target.getYSite(),31, diedAct, 0);
			} else if (target.getType() == 1) {
				addRoleMoveEffect(drawList, target,  21, target.getStand());
				addResetEffect(drawList, sortList,  summonEffect, 21);
				addRemoveWatchEffect(drawList, sortList,  summonEffect, 21);
			}
		} else {
			addRoleStateTimedEffect(drawList, target,  22, target.getStand(),
					target.getXSite(), target.getYSite());
		}
		// The shadow starts at the target's x and its y plus height.
		setMotion(shadowLayer, target.getX(), target.getY() + target.getHeight(), 230,
				2);
		addSimpleOpEffect(drawList, linkList, shadowLayer, 2);
		addRemoveWatchSimple(drawList, linkList, shadowLayer);
		addListOpEffect(drawList, linkList, pulseEffect, 2, TextUtil.xPlusOffset(owner3, 10, 2),
				TextUtil.yPlusOffset(owner3, 8, 20));
		addOpFullEffect(drawList, pulseEffect, 4, 1,
				TextUtil.xPlusOffset(owner3, 29, 10),
				TextUtil.yPlusOffset(owner3, 18, 24));
		addRemoveElementEffect(drawList, linkList, pulseEffect, 6);
		addListOpEffect(drawList, linkList, blastEffect, 2,
				TextUtil.xPlusOffset(owner3, 10, 17),
				TextUtil.yPlusOffset(owner3, 8, 30));
		addOpFullEffect(drawList, blastEffect, 3, 2,
				owner3.getX() + 28, TextUtil.yPlusOffset(owner3, 18, 21));

		addOpFullEffect(drawList, blastEffect, 4, 1,
				TextUtil.xPlusOffset(owner3, 28, 14),
				TextUtil.yPlusOffset(owner3, 18, 19));
		addRemoveElementEffect(drawList,  linkList, blastEffect, 6);
		addListOpEffect(drawList,  linkList, glowEffect, 6, owner3.getX() - 3,
				owner3.getY() + 15);
		addRemoveElementEffect(drawList, linkList, glowEffect, 8);
		addListOpEffectFull(drawList,  linkList, gustEffect, 6, 1, owner3.getX() + 45,
				owner3.getY() + 5);
		addOpFullEffect(drawList,  gustEffect, 8, 0, owner3.getX() + 51, owner3.getY() + 19);
		addOpFullEffect(drawList,  gustEffect, 10, 1, owner3.getX() + 65, owner3.getY() + 55);
		addRemoveElementEffect(drawList, linkList,  gustEffect,  12);
		addOpEffect(drawList, linkList, fireEffect,  6,
				TextUtil.xOffset(owner3, 19, 31, 8),
				TextUtil.yOffset(owner3, 10, 35, 4));
		addChainOpEffect(drawList, fireEffect,  8,
				TextUtil.xOffset(owner3, 21, 31, 8),
				TextUtil.yOffset(owner3, 12, 35, 4));
		addRemoveElementEffect(drawList, linkList, fireEffect,  12);
		addOpEffect(drawList, linkList, haloEffect, 6,
				TextUtil.xPlusOffset(owner3, 19, 31),
				TextUtil.yPlusOffset(owner3, 10, 35));
		addChainOpEffect(drawList, haloEffect,  8,
				TextUtil.xPlusOffset(owner3, 21, 31),
				TextUtil.yPlusOffset(owner3, 12, 35));
		addRemoveElementEffect(drawList, linkList, haloEffect,  14);
		// The second gust pass uses byte flag 1 and steps from x + 70 through 58 to 52, where the
		// first pass stepped from 45 through 51 to 65.
		addListOpEffectByte(drawList, linkList, gustEffect,  14, 1, owner3.getX() + 70,
				owner3.getY() + 5, (byte) 1);
		addOpFullEffect(drawList,  gustEffect, 16, 0, owner3.getX() + 58, owner3.getY() + 19);
		addOpFullEffect(drawList,  gustEffect, 18, 1, owner3.getX() + 52, owner3.getY() + 55);
		addRemoveElementEffect(drawList, linkList,  gustEffect,  20);
		addOpEffect(drawList, linkList,  fireEffect, 14,
				TextUtil.xOffset(owner3, 19, 31, 8),
				TextUtil.yOffset(owner3, 10, 35, 4));
		addRemoveElementEffect(drawList, linkList,  fireEffect, 20);
		addListOpByte( drawList, linkList,  haloEffect, 14, (byte) 1);
		addRemoveElementEffect(drawList, linkList,  haloEffect,  21);
	}

	/**
	 * Mirror of playHit. The target's injury point is shifted 20 left and 12 up, the shadow starts
	 * at the target's right edge with 310 instead of 230, and owner-side effects sit to the left
	 * of and above the owner.
	 */
	public final void playHitReversed() {
		addRoleStateEffect(drawList, target,  2, target.getInjureRecede());
		addRoleStateTimedEffect(drawList, target,  6, target.getInjure(),
				target.getX() - 20, target.getY() - 12);
		if (useSpecial) {
			if (target.getType() == 0) {
				addRoleStateTimedEffect(drawList, target,  21, target.getReel(),
						target.getX() - 20, target.getY() - 12);
				addRoleEffectStateDirect(drawList, target,  reviveEffect, 21, 1);
				addRoleMoveToPointEffect(drawList, target,  31, target.getXSite(),
						target.getYSite(), 3, false);
				addDelayedRunEffect(drawList, target,  reviveEffect, target.getXSite(),
						target.getYSite(), 31, diedAct, 0);
			} else if (target.getType() == 1) {
				addRoleMoveEffect(drawList, target,  21, target.getStand());
				addResetEffect(drawList, sortList,  summonEffect, 21);
				addRemoveWatchEffect(drawList, sortList,  summonEffect, 21);
			}
		} else {
			addRoleStateTimedEffect(drawList, target,  22, target.getStand(),
					target.getXSite(), target.getYSite());
		}
		setMotion(shadowLayer,target.getX() + target.getWidth(), target.getY() + target.getHeight(), 310, 2);
		addSimpleOpEffect(drawList, linkList, shadowLayer,2);
		addRemoveWatchSimple(drawList, linkList, shadowLayer);
		addListOpEffect(drawList, linkList, blastEffect, 2, owner3.getX() - 26, owner3.getY() - 6);
		addOpFullEffect(drawList, blastEffect, 3, 2, owner3.getX() - 29, owner3.getY() - 10);
		addOpFullEffect(drawList, blastEffect, 4, 1,
				TextUtil.xPlusOffset(owner3, -18, -29),
				TextUtil.yPlusOffset(owner3, -5, -15));
		// Here the blast stays until frame 8, two frames longer than in playHit.
		addRemoveElementEffect(drawList, linkList, blastEffect, 8);
		addListOpEffect(drawList, linkList, glowEffect, 6, owner3.getX() + 0,
				owner3.getY() + 17);
		addRemoveElementEffect(drawList, linkList, glowEffect, 8);
		// The first gust pass is depth-sorted: its sort key comes from the target's height, and it
		// is added to and removed from sortList rather than linkList.
		gustEffect.sortY = TextUtil.heightOffset(target, target.getY(), 1);
		addListOpEffectByte(drawList, sortList, gustEffect, 6, 1,
				owner3.getX() - 35, owner3.getY() - 55, (byte) 1);
		addOpFullEffect(drawList,  gustEffect, 8, 0, owner3.getX() - 45,
				owner3.getY() - 45);
		addOpFullEffect(drawList, gustEffect,10, 1,
				owner3.getX() - 50, owner3.getY() - 15);
		addRemoveElementEffect(drawList, sortList,  gustEffect,  12);
		addOpEffect(drawList, linkList,  fireEffect, 6,
				TextUtil.xPlusOffset(owner3, -47, 8),
				TextUtil.yPlusOffset(owner3, -15, 4));
		addChainOpEffect(drawList,fireEffect, 8,
				TextUtil.xPlusOffset(owner3, -49, 8),
				TextUtil.yPlusOffset(owner3, -17, 4));
		addRemoveElementEffect(drawList, linkList,  fireEffect,  12);
		addListOpFullByte(drawList, linkList, haloEffect, 6, owner3.getX() - 47,
				owner3.getY() - 15, (byte) 1);
		addChainOpEffect(drawList,  haloEffect, 8, owner3.getX() - 49,
				owner3.getY() - 17);
		addRemoveElementEffect(drawList, linkList,  haloEffect,  14);
		addListOpEffectByte(drawList, linkList, gustEffect,  14, 1,
				owner3.getX() - 58, owner3.getY() - 55, (byte) 0);
		addOpFullEffect(drawList,  gustEffect, 16, 0,
				owner3.getX() - 54, owner3.getY() - 45);
		addOpFullEffect(drawList, gustEffect,  18, 1,
				owner3.getX() - 41, owner3.getY() - 15);
		addRemoveElementEffect(drawList,linkList,  gustEffect,  20);
		addOpEffect(drawList,linkList, fireEffect,  14,
				TextUtil.xPlusOffset(owner3, -49, 8),
				TextUtil.yPlusOffset(owner3, -17, 4));
		addRemoveElementEffect(drawList,linkList,  fireEffect, 20);
		addListOpByte(drawList,linkList,  haloEffect,  14, (byte) 0);
		addRemoveElementEffect(drawList,linkList,  haloEffect, 21);
	}

	/**
	 * The skill turns back on the owner. The beam appears at the target at frame 6, steps at 15
	 * and leaves at 23, while owner3 recoils at 6 and shows injury at 15. Gust, fire and halo
	 * positions are computed once from the target-centred base offset, so they follow the target,
	 * while pulse, glow and blast sit at the owner.
	 */
	public final void playReflect() {
		// This is the same -24, -30 from the target centre that the constructor gave beamEffect.
		// For example, a 40 by 60 target gives baseDx -4 and baseDy 0.
		int baseDx = (target.getWidth() >> 1) - 24;
		int baseDy = (target.getHeight() >> 1) - 30;
		int gustX = TextUtil.xPlusOffset(target, baseDx, -7);
		int gustY = TextUtil.yPlusOffset(target,baseDy, -25);
		int gustX2 = TextUtil.xPlusOffset(target,baseDx, 9);
		int gustY2 = TextUtil.yPlusOffset(target,baseDy, -25);
		int haloX = TextUtil.xPlusOffset(target,baseDx, -5);
		int haloY = TextUtil.yPlusOffset(target,baseDy, 10);
		int fireX = TextUtil.xOffset(target,baseDx, -5, 8);
		int fireY = TextUtil.yOffset(target,baseDy, 10, 4);
		addRoleStateEffect(children, owner3, 6, owner3.getInjureRecede());
		addRoleMoveEffect(children, owner3,  15, owner3.getInjure());
		// Here the owner may reel and revive or be captured, matching initSummon(owner3) in mode
		// 3. Its ending comes at frames 31 and 41, ten frames later than in playHit.
		if (useSpecial) {
			if (owner3.getType() == 0) {
				addRoleMoveEffect(drawList, owner3,  31, owner3.getReel());
				addRoleEffectStateDirect(drawList, owner3,  reviveEffect, 31,1);
				addRoleMoveToPointEffect(drawList, owner3,  41, owner3.getXSite(),
						owner3.getYSite(),3, false);
				addDelayedRunEffect(drawList, owner3,  reviveEffect, owner3.getXSite(),
						owner3.getYSite(), 41, diedAct, 0);
			} else if (owner3.getType() == 1) {
				addRoleMoveEffect(drawList, owner3,  31, owner3.getStand());
				addResetEffect(drawList,  sortList,  summonEffect, 31);
				addRemoveWatchEffect(drawList, sortList,  summonEffect, 31);
			}
		}
		TextUtil.setEffectSortY(target, target.getY(), -5, beamEffect);
		addOpEffect(children, sortList,  beamEffect,  6,
				target.getX() + baseDx, target.getY() + baseDy);

		addOpSingleEffect(children,  beamEffect,  15, 1);
		addRemoveElementEffect(children, sortList, beamEffect,  23);
		// The shadow uses widthOffset and heightOffset of -10 on the owner with 330 and 4, and it
		// is added only at frame 11.
		setMotion(shadowLayer, TextUtil.widthOffset(owner3, owner3.getX(), -10),
				TextUtil.heightOffset(owner3, owner3.getY(), -10), 330, 4);
		addSimpleOpEffect(drawList, linkList,  shadowLayer,  11);
		addRemoveWatchSimple(drawList, linkList, shadowLayer);
		// The blast is added at frame 8 and steps at 10 and 12 with widthOffset arguments -22, -30
		// and -38, while its y goes from owner y + 9 through y + 2 to y - 4.
		addListOpEffect(drawList, linkList, blastEffect, 8,
				TextUtil.widthOffset(owner3, owner3.getX(), -22),
				owner3.getY() + 9);
		addOpFullEffect(drawList,  blastEffect, 10, 1,
				TextUtil.widthOffset(owner3, owner3.getX(), -30),
				owner3.getY() + 2);
		addOpFullEffect(drawList,  blastEffect, 12, 2,
				TextUtil.widthOffset(owner3, owner3.getX(), -38),
				owner3.getY() - 4);
		addRemoveElementEffect(drawList,linkList, blastEffect,  14);
			pulseEffect.setSortY(owner3.getY() + 1);
			addListOpEffect(children, sortList, pulseEffect, 2,
					TextUtil.xPlusOffset(owner3, 10, 2),
					TextUtil.yPlusOffset(owner3, 8, 20));
			addOpFullEffect(children, pulseEffect, 4, 1,
					TextUtil.xPlusOffset(owner3, 28, 4),
					TextUtil.yPlusOffset(owner3, 18, 18));
			addRemoveElementEffect(children, sortList, pulseEffect, 6);
			addListOpEffect(children, linkList, glowEffect, 6, owner3.getX() - 3,
					owner3.getY() + 15);
			addRemoveElementEffect(children, linkList, glowEffect, 8);
			addListOpEffectFull(children, linkList, gustEffect, 6,1, gustX, gustY);
			// Gust steps are relative to gustX and gustY: +6/+14 at frame 8 and +20/+50 at frame
			// 10. The second pass steps the other way from gustX2, by -12 and then -18.
			addOpFullEffect(children, gustEffect, 8, 0, gustX + 6, gustY + 14);
			addOpFullEffect(children, gustEffect, 10, 1, gustX + 20, gustY + 50);
			addRemoveElementEffect(children, linkList, gustEffect, 12);
			addOpEffect(children,  linkList, fireEffect,6, fireX, fireY);
			addChainOpEffect(children, fireEffect,  8, fireX + 2, fireY + 2);
			addRemoveElementEffect(children,linkList, fireEffect,12);
			addOpEffect(children,  linkList, haloEffect,6, haloX, haloY);
			addChainOpEffect(children, haloEffect, 8, haloX + 2, haloY + 2);
			addRemoveElementEffect(children,linkList, haloEffect,  14);
			addListOpEffectByte(children, linkList, gustEffect, 14, 1, gustX2, gustY2, (byte) 1);
			addOpFullEffect(children,  gustEffect, 16, 0, gustX2 - 12, gustY2 + 14);
			addOpFullEffect( children,  gustEffect, 18, 1, gustX2 - 18, gustY2 + 50);
			addRemoveElementEffect(children, linkList, gustEffect, 20);
		addOpEffect(children, linkList,  fireEffect, 14, fireX, fireY);
		addRemoveElementEffect(children, linkList,  fireEffect,  20);
		addListOpByte(children,linkList, haloEffect, 14,(byte) 1);
		addRemoveElementEffect(children,linkList, haloEffect, 21);
	}

	/**
	 * Mirror of playReflect, with base offset +5, -13 from the target centre to match the beam
	 * placement in the mirrored constructor. The blast goes onto children here, whereas
	 * playReflect puts it on drawList.
	 */
	public final void playReflectReversed() {
		// For example, a 40 by 60 target gives baseDx 25 and baseDy 17.
		int baseDx = (target.getWidth() >> 1) + 5;
		int baseDy = (target.getHeight() >> 1) - 13;
		int gustX = TextUtil.xPlusOffset(target,baseDx, 13);
		int gustY = TextUtil.yPlusOffset(target,baseDy, -20);
		int gustX2 = TextUtil.xPlusOffset(target,baseDx, -1);
		int gustY2 = TextUtil.yPlusOffset(target,baseDy, -20);
		int haloX = TextUtil.xPlusOffset(target,baseDx, 5);
		int haloY = TextUtil.yPlusOffset(target,baseDy, 11);
		int fireX = TextUtil.xOffset(target,baseDx, 5, 6);
		int fireY = TextUtil.yOffset(target,baseDy, 11, 4);
		addRoleStateEffect(children, owner3, 6, owner3.getInjureRecede());
		addRoleMoveEffect(children, owner3, 15, owner3.getInjure());

		if (useSpecial) {
			if (owner3.getType() == 0) {
				addRoleMoveEffect(drawList, owner3, 31, owner3.getReel());
				addRoleEffectStateDirect(drawList, owner3,  reviveEffect, 31,1);
				addRoleMoveToPointEffect(drawList, owner3,  41, owner3.getXSite(),
						owner3.getYSite(),3, false);
				addDelayedRunEffect(drawList,owner3, reviveEffect, owner3.getXSite(),
						owner3.getYSite(), 41, diedAct, 0);
			} else if (owner3.getType() == 1) {
				addRoleMoveEffect(drawList, owner3, 31, owner3.getStand());
				addResetEffect(drawList, sortList, summonEffect, 31);
				addRemoveWatchEffect(drawList, sortList, summonEffect, 31);
			}
		}
		
		TextUtil.setEffectSortY(target, target.getY(), 5, beamEffect);
		addOpEffect(children, sortList,  beamEffect,  6,
				target.getX() + baseDx, target.getY() + baseDy);

		addOpSingleEffect(children, beamEffect, 15, 1);
		addRemoveElementEffect(children, sortList,  beamEffect,  23);
		// The shadow starts at the owner's x and its y plus height, with 230 and 4, from frame 11.
		setMotion(shadowLayer,owner3.getX(), owner3.getY() + owner3.getHeight(), 230,
				4);
		addSimpleOpEffect(drawList,linkList, shadowLayer,  11);
		addRemoveWatchSimple(drawList, linkList, shadowLayer);
		addListOpEffect(children, linkList,  blastEffect,  8, owner3.getX() + 13,
				TextUtil.yPlusOffset(owner3, 15, 5));
		addOpFullEffect(children,blastEffect, 10, 1,
				TextUtil.xPlusOffset(owner3, 9, 13),
				TextUtil.yPlusOffset(owner3, 13, 11));
		addOpFullEffect(children, blastEffect,  12, 2,
				TextUtil.xPlusOffset(owner3, 16, 13),
				TextUtil.yPlusOffset(owner3, 9, 11));
		addRemoveElementEffect( children,linkList, blastEffect,  14);
		addListOpEffect(drawList, linkList, glowEffect, 6,owner3.getX(),
				owner3.getY() + 17);
		addRemoveElementEffect(drawList,linkList, glowEffect, 8);
		// Both gust passes here go into sortList, keyed from the target's height with offset 6.
		gustEffect.sortY = TextUtil.heightOffset(target, target.getY(), 6);
		addListOpEffectByte( children, sortList,  gustEffect, 6, 1, gustX, gustY, (byte) 1);
		addOpFullEffect( children,  gustEffect, 8, 0, gustX - 13, gustY + 10);
		addOpFullEffect(children, gustEffect, 10, 1, gustX - 15, gustY + 40);
		addRemoveElementEffect(children, sortList,  gustEffect, 12);
		addOpEffect( children, linkList, fireEffect,  6, fireX, fireY);
		addChainOpEffect( children,  fireEffect, 8, fireX - 2, fireY - 2);
		addRemoveElementEffect(children, linkList, fireEffect,12);
		addListOpFullByte( children,  linkList, haloEffect,6, haloX, haloY,(byte) 1);
		addChainOpEffect( children,haloEffect, 8, haloX - 2, haloY - 2);
		addRemoveElementEffect(children,  linkList, haloEffect,  14);
		addListOpEffectByte(children, sortList, gustEffect,  14, 1, gustX2, gustY2, (byte) 0);
		addOpFullEffect(children, gustEffect, 16, 0, gustX2 + 5, gustY2 + 10);
		addOpFullEffect(children, gustEffect, 18,1, gustX2 + 15, gustY2 + 40);
		addRemoveElementEffect(children, sortList, gustEffect, 20);
		addOpEffect(children, linkList, fireEffect,  14, fireX, fireY);
		addRemoveElementEffect(children,  linkList, fireEffect, 20);
		addListOpByte(children, linkList, haloEffect,  14, (byte) 0);
		addRemoveElementEffect(children,  linkList, haloEffect,  21);
	}

	/**
	 * Shield block. The target drifts from frame 2 while the shield is shown beside it and follows
	 * it, then the shield leaves at frame 21. The blast is tied to the shield from frame 2 and
	 * removed at frame 10, and the owner-side effects use the same positions as the forward arrow
	 * sequence.
	 */
	public final void playDefend() {
		// For a 60-high target, the shield sits 14 below the target's y and 15 left of its x.
		// addAttachEndEffect keeps that offset for 8 frames starting at frame 2.
		int shieldDy = (target.getHeight() >> 1) - 16;
		// The shield's sort key comes from the target with offset 1, so the shield stays ordered
		// next to the target in sortList.
		TextUtil.setEffectSortYFromY(target, 1, shieldEffect);
		addRoleDriftEffect(drawList, target,  2, 40, 3, 8,false);
		addListOpEffect(drawList,sortList, shieldEffect, 2,
				target.getX() - 15, target.getY() + shieldDy);
		addAttachEndEffect(drawList,shieldEffect, target,  2, -15, shieldDy, 8);
		addRemoveElementEffect(drawList,sortList, shieldEffect, 21);
		if (useSpecial) {
			if (target.getType() == 0) {
				addRoleEffectStateTimed(drawList,target, reviveEffect, 20, target.getReel(), 1);
				addRoleMoveToPointEffect(drawList,target,  29, target.getXSite(),
						target.getYSite(), 3, false);
				addDelayedRunEffect(drawList,target,  reviveEffect, target.getXSite(),
						target.getYSite(), 29, diedAct, 0);
			} else if (target.getType() == 1) {
				addRoleMoveEffect(drawList,target, 20, target.getStand());
				addResetEffect(drawList, sortList,  summonEffect, 20);
				addRemoveWatchEffect(drawList, sortList,  summonEffect, 20);
			}
		} else if (stateCode == 39) {
			addTimedEffect(drawList,target,  21, target.getXSite(), target.getYSite());
		} else {
			addTimedEffect(drawList,target,  21, target.getX(), target.getY());
		}
		addSimpleOpEffect(drawList,linkList, blastEffect,  2);
		// Ties the blast to the shield. The mirrored version passes 5 where this passes 3.
		addEffectPairEnd(drawList,blastEffect, shieldEffect, 2, 1, 3, 8);
		addRemoveElementEffect(drawList,linkList, blastEffect,  10);
		setMotion(shadowLayer,target.getX(), target.getY() + target.getHeight(), 230,
				2);
		addSimpleOpEffect(drawList,linkList, shadowLayer,  2);
		addRemoveWatchSimple(drawList,linkList, shadowLayer);
		pulseEffect.setSortY(owner3.getY() + 1);
		addListOpEffect(drawList,sortList, pulseEffect, 2,
				TextUtil.xPlusOffset(owner3, 10, 2),
				TextUtil.yPlusOffset(owner3, 8, 20));
		addOpFullEffect(drawList,pulseEffect, 4, 1,
				TextUtil.xPlusOffset(owner3, 28, 4),
				TextUtil.yPlusOffset(owner3, 18, 18));
		addRemoveElementEffect(drawList,sortList, pulseEffect, 6);
		addListOpEffect(drawList,linkList, glowEffect, 6, owner3.getX() - 3,
				owner3.getY() + 15);
		addRemoveElementEffect(drawList,linkList, glowEffect, 8);
		addListOpEffectFull(drawList,linkList, gustEffect, 6, 1, owner3.getX() + 31,
				owner3.getY() + 7);
		addOpFullEffect(drawList,gustEffect, 8, 0, owner3.getX() + 37, owner3.getY() + 21);
		addOpFullEffect(drawList, gustEffect,  10, 1, owner3.getX() + 51,
				owner3.getY() + 57);
		addRemoveElementEffect(drawList, linkList,  gustEffect,  12);
			addOpEffect(drawList, linkList,  fireEffect, 6,
					TextUtil.xOffset(owner3, 19, 17, 8),
					TextUtil.yOffset(owner3, 10, 33, 4));
			addChainOpEffect(drawList, fireEffect,  8,
					TextUtil.xOffset(owner3, 21, 17, 8),
					TextUtil.yOffset(owner3, 12, 33, 4));
			addRemoveElementEffect(drawList,linkList,  fireEffect,  12);
			addOpEffect(drawList, linkList,  haloEffect,6,
					TextUtil.xPlusOffset(owner3, 19, 17),
					TextUtil.yPlusOffset(owner3, 10, 33));
			addChainOpEffect(drawList, haloEffect,  8,
					TextUtil.xPlusOffset(owner3, 21, 17),
					TextUtil.yPlusOffset(owner3, 12, 33));
			addRemoveElementEffect(drawList, linkList, haloEffect,  14);
			addListOpEffectByte(drawList, linkList,  gustEffect, 14, 1,
					owner3.getX() + 56, owner3.getY() + 7, (byte) 1);
			addOpFullEffect(drawList, gustEffect, 16, 0, owner3.getX() + 44,
					owner3.getY() + 21);
			addOpFullEffect(drawList, gustEffect,  18, 1, owner3.getX() + 38,
					owner3.getY() + 57);
			addRemoveElementEffect(drawList, linkList, gustEffect,  20);
			addOpEffect(drawList, linkList, fireEffect, 14,
					TextUtil.xOffset(owner3, 19, 17, 8),
					TextUtil.yOffset(owner3, 10, 33, 4));
			addRemoveElementEffect(drawList,linkList, fireEffect,  20);
			addListOpByte(drawList,linkList, haloEffect, 14, (byte) 1);
			addRemoveElementEffect(drawList,linkList, haloEffect,  21);
	}

	/**
	 * Mirrored shield block, with the shield's offset and sort key adjusted by the target's body
	 * value.
	 */
	public final void playDefendReversed() {
		int disX = 0;
		// Bodies 7 to 58 raise the shield's sort key by 30.
		int sortDy = target.getBody() >= 7 && target.getBody() <= 58 ? 30 : 0;
		// disY starts at 5. The branches below are tested in order: bodies 7 to 11 or 15 to 18
		// give disX 5 and keep disY 5; 23 to 26 give -3, -8; 31 to 34 give -8, 0; 35 to 58 give 0,
		// 8; any other body gives 0, 0.
		int disY = 5;
		// shield placement tweaks per body type
		if ((target.getBody() >= 7 && target.getBody() <= 11)
				|| (target.getBody() >= 15 && target.getBody() <= 18)) {
			disX = 5;
		} else if ((target.getBody() >= 23 && target.getBody() <= 26)) {
			disX = -3;
			disY = -8;
		} else if ((target.getBody() >= 31 && target.getBody() <= 34)) {
			disX = -8;
			disY = 0;
		} else if ((target.getBody() >= 35 && target.getBody() <= 58)) {
			disY = 8;
		} else if ((target.getBody() >= 39 && target.getBody() <= 58)) {
			disX = 5;
			disY = 3;
		} else {
			disY = 0;
		}
		System.out.println("corx" + disX);
		// For example, body 9 on a target 40 wide and 60 high with a 20-wide shield gives shieldDx
		// 40 - 20 + 12 + 5 = 37 and shieldDy 30 - 14 + 5 = 21.
		int shieldDx = target.getWidth() - shieldEffect.getWidth()
				+ 12 + disX;
		int shieldDy = ((target.getHeight() >> 1) - 14) + disY;
		shieldEffect.setSortY(target.getY() - 1 + sortDy);
		// The drift passes 220 where the forward version passes 40.
		addRoleDriftEffect(drawList,  target,  2, 220,  3, 8, false);
		addListOpEffect(drawList,sortList,  shieldEffect, 2,
				target.getX() + shieldDx, target.getY() + shieldDy);
		addAttachEndEffect(drawList, shieldEffect,target, 2, shieldDx, shieldDy, 8);
		addRemoveElementEffect(drawList,sortList, shieldEffect, 21);
		if (useSpecial) {
			if (target.getType() == 0) {
				addRoleEffectStateTimed(drawList, target,  reviveEffect, 20, target.getReel(),1);
				addRoleMoveToPointEffect(drawList, target,  29, target.getXSite(),
						target.getYSite(), 3, false);
				addDelayedRunEffect(drawList, target,  reviveEffect, target.getXSite(),
						target.getYSite(),29, diedAct, 0);
			} else if (target.getType() == 1) {
				addRoleMoveEffect(drawList,target, 20, target.getStand());
				addResetEffect(drawList,sortList, summonEffect, 20);
				addRemoveWatchEffect(drawList,sortList,  summonEffect, 20);
			}
		} else if (stateCode == 39) {
			addTimedEffect(drawList, target, 21, target.getXSite(), target.getYSite());
		} else {
			addTimedEffect(drawList, target,  21, target.getX(), target.getY());
		}
		addSimpleOpEffect(drawList,linkList, blastEffect, 2);
		addEffectPairEnd(drawList,blastEffect, shieldEffect,  2, 1, 5, 8);
		addRemoveElementEffect(drawList, linkList,  blastEffect,  10);
		setMotion(shadowLayer,target.getX() + target.getWidth(), target.getY() + target.getHeight(), 310,
				2);
		addSimpleOpEffect(drawList, linkList, shadowLayer, 2);
		addRemoveWatchSimple(drawList, linkList, shadowLayer);
		addListOpEffect(drawList, linkList, glowEffect, 6, owner3.getX(),
				owner3.getY() + 17);
		addRemoveElementEffect(drawList, linkList, glowEffect, 8);
		// The first gust pass is depth-sorted in sortList, and the second pass goes to linkList.
		gustEffect.sortY = TextUtil.heightOffset(target, target.getY(), 1);
		addListOpEffectByte(drawList,  sortList,  gustEffect, 6, 1,
				owner3.getX() - 37, owner3.getY() - 55, (byte) 1);
		addOpFullEffect(drawList,  gustEffect,  8, 0, owner3.getX() - 50,
				owner3.getY() - 45);
		addOpFullEffect(drawList,  gustEffect,  10, 1,
				owner3.getX() - 52, owner3.getY() - 15);
		addRemoveElementEffect(drawList,sortList, gustEffect, 12);
		addOpEffect(drawList,linkList, fireEffect,  6,
				TextUtil.xPlusOffset(owner3, -49, 8),
				owner3.getY() - 20 + 4);
		addChainOpEffect(drawList,fireEffect,  8,
				TextUtil.xPlusOffset(owner3, -51, 8),
				TextUtil.yPlusOffset(owner3, -22, 4));
		addRemoveElementEffect(drawList,linkList, fireEffect,  12);
		addListOpFullByte(drawList,linkList, haloEffect,  6, owner3.getX() - 47,
				owner3.getY() - 20, (byte) 1);
		addChainOpEffect(drawList,haloEffect,  8, owner3.getX() - 49,
				owner3.getY() - 22);
		addRemoveElementEffect(drawList, linkList, haloEffect,  14);
		addListOpEffectByte(drawList, linkList, gustEffect,  14, 1,
				owner3.getX() - 57, owner3.getY() - 55, (byte) 0);
		addOpFullEffect(drawList, gustEffect,  16, 0,
				owner3.getX() - 52, owner3.getY() - 45);
		addOpFullEffect(drawList, gustEffect,  18, 1,
				owner3.getX() - 42, owner3.getY() - 15);
		addRemoveElementEffect(drawList,linkList, gustEffect, 20);
		addOpEffect(drawList,linkList, fireEffect,  14,
				TextUtil.xPlusOffset(owner3, -51, 8),
				TextUtil.yPlusOffset(owner3, -22, 4));
		addRemoveElementEffect(drawList,linkList, fireEffect,  20);
		addListOpByte(drawList,linkList,  haloEffect,  14, (byte) 0);
		addRemoveElementEffect(drawList,linkList,  haloEffect,  21);
	}

	/**
	 * Prepares the special ending for the given role, which shadows the target field; the
	 * constructor passes the target in modes 0 and 2 and owner3 in mode 3. With useSpecial off, or
	 * a role type other than 0 or 1, nothing is built, and the play methods skip the same
	 * branches. For type 0, the revive effect is built with offsets (width / 2 + 1, -3), and the
	 * died and reel acts are registered so the later sequence can switch the role into them.
	 */
	public final void initSummon(BattleRoleConnect target, ArchiveReader reader) {
		if (useSpecial) {
			if (target.getType() == 0) {
				reviveEffect = new BirdFlock(reader, target,
						(target.getWidth() >> 1) + 1, -3);
				diedAct = target.getDied();
				target.addAct(diedAct);
				target.addAct(target.getReel());
			} else if (target.getType() == 1) {
				// A type 1 role gets a capture effect wired to initList and sortList.
				summonEffect = new CatchEffect(reader, initList,
						sortList, target, 100, 100, 100);
			}
		}
	}

	/**
	 * Builds the mode 4 damage numbers and the bin effect. The scan stops at the first non-zero
	 * offset; if none is found, including when offsets is empty, arrowEffects is empty and start()
	 * queues no damage numbers. Otherwise each offset gets a DamageNumber at the target's centre,
	 * 7 up, with a second y of target y - 10. Effect types 0, 1 and 6 use style (0, 1), and types
	 * 4 and 5 use (1, 2).
	 */
	public final void initArrows(ArchiveReader reader, BattleRoleConnect target) {
		boolean flag = true;
		for (int i = 0; i < offsets.length; i++) {
			if (offsets[i] != 0) {
				flag = false;
				break;
			}
		}
		if (flag) {
			arrowEffects = new EffectConnect[0];
		} else {
			arrowEffects = new EffectConnect[offsets.length];
			for (int i = 0; i < offsets.length; i++) {
				switch (effectType) {
					case 0:
					case 1:
					case 6:
						arrowEffects[i] = new DamageNumber(reader,
								offsets[i], target.getX()
										+ (target.getWidth() >> 1), target
										.getY()
										+ (target.getHeight() >> 1) - 7, target
										.getY() - 10, target, (byte) 0, 1);
						break;
					case 4:
					case 5:
						arrowEffects[i] = new DamageNumber(reader,
								offsets[i], target.getX()
										+ (target.getWidth() >> 1), target
										.getY()
										+ (target.getHeight() >> 1) - 7, target
										.getY() - 10, target, (byte) 1, 2);
						break;
				}
			}
		}
		// The bin is built here whatever the offsets are, centred on the target with anchor 3.
		binEffect = new FrameSprite(reader, "bin", 6, 2);
		binEffect.setAnchor(3);
		binEffect.setX(target.getX() + (target.getWidth() >> 1));
		binEffect.setY(target.getY() + (target.getHeight() >> 1));
	}

	/**
	 * Adds one damage effect centred on the role at the given frame. effectType is passed on as
	 * the kind for 0, 1, 4 and 5; type 2 uses the simple form, which carries no value. For
	 * example, a role at x 100 with width 40 is marked at x 120.
	 */
	public final void addHitEffect(BattleRoleConnect role, int frame, int value,
			int variant) {
		switch (effectType) {
			case 0:
				addSkillDamageEffect(drawList,spriteSource, frame, value,
						role.getX() + (role.getWidth() >> 1),
						role.getY() + (role.getHeight() >> 1), variant, 0, role);
				break;
			case 1:
				addSkillDamageEffect(drawList,spriteSource, frame, value,
						role.getX() + (role.getWidth() >> 1),
						role.getY() + (role.getHeight() >> 1), variant, 1, role);
				break;
			case 2:
				addSkillDamageSimpleEffect(drawList,spriteSource, frame, role.getX()
						+ (role.getWidth() >> 1), role.getY()
						+ (role.getHeight() >> 1), variant, 2);
				break;
			// Type 3 shares the default branch and adds nothing.
			case 3:
			default:
				break;
			case 4:
				addSkillDamageEffect(drawList,spriteSource, frame, value,
						role.getX() + (role.getWidth() >> 1),
						role.getY() + (role.getHeight() >> 1), variant, 4, role);
				break;
			case 5:
				addSkillDamageEffect(drawList, spriteSource, frame, value,
						role.getX() + (role.getWidth() >> 1),
						role.getY() + (role.getHeight() >> 1), variant, 5, role);
				break;
		}
	}

	/**
	 * Same mapping as addHitEffect, but the centre is moved by dx and dy. start() uses (-20, -12)
	 * and (21, 12) to place damage on the owner in mode 3.
	 */
	public final void addHitEffectAt(BattleRoleConnect role, int frame, int value,
			int variant, int dx, int dy) {
		switch (effectType) {
			case 0:
				addSkillDamageEffect(drawList,spriteSource, frame, value,
						role.getX() + (role.getWidth() >> 1) + dx,
						role.getY() + (role.getHeight() >> 1) + dy, variant, 0,
						role);
				break;
			case 1:
				addSkillDamageEffect(drawList,spriteSource, frame, value,
						role.getX() + (role.getWidth() >> 1) + dx,
						role.getY() + (role.getHeight() >> 1) + dy, variant, 1,
						role);
				break;
			case 2:
				addSkillDamageSimpleEffect(drawList, spriteSource, frame, role.getX()
						+ (role.getWidth() >> 1) + dx, role.getY()
						+ (role.getHeight() >> 1) + dy, variant, 2);
				break;
			case 3:
			default:
				break;
			case 4:
				addSkillDamageEffect(drawList, spriteSource, frame, value,
						role.getX() + (role.getWidth() >> 1) + dx,
						role.getY() + (role.getHeight() >> 1) + dy, variant, 4,
						role);
				break;
			case 5:
				addSkillDamageEffect(drawList, spriteSource, frame, value,
						role.getX() + (role.getWidth() >> 1) + dx,
						role.getY() + (role.getHeight() >> 1) + dy, variant, 5,
						role);
				break;
		}
	}

	/**
	 * Adds a kind 3 simple effect at the target's x + 8, y + 20 whose variant is the reverse of
	 * the one given: 0 becomes 1, and any other value becomes 0.
	 */
	public final void addStrikeEffect(int frame, int variant) {
		if (variant == 0) {
			addSkillDamageSimpleEffect(drawList, spriteSource, frame, target.getX() + 8, target
					.getY() + 20, 1, 3);
		} else {
			addSkillDamageSimpleEffect(drawList, spriteSource, frame, target.getX() + 8, target
					.getY() + 20, 0, 3);
		}
	}
}
