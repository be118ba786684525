/*
 * Plays a shield defence sequence, and only for mode 2. It schedules five staggered hits on the
 * target and a shield sprite attached to the target from step 4 until it is removed at 30. Then,
 * depending on the saved flag and the target type, it plays a reel and death sequence, a stand and
 * reel-effect reset, or a timed effect. It also adds a smoke trail under the target and a glow at
 * the role. The constructor preloads actions and sprites by facing, and start schedules everything
 * into fxList against the left, middle and right draw lists.
 */
package battle.action2;

import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import app3.BattleHud;
import app3.MathUtils;
import app.effect.BirdFlock;
import app.effect.CatchEffect;
import app.effect.FrameSprite;
import app.effect.SmokeEmitter;
import app.util.TextUtil;
import app.ui2.ArchiveReader;

import java.util.Vector;

public class ShieldAction extends BaseEffect {
	public BattleHud spellContext;
	public BattleRoleConnect role;
	public BattleRoleConnect target;
	public CatchEffect reelEffect;
	public EffectConnect glowEffect;
	public EffectConnect shieldEffect;
	public EffectConnect hitEffect;
	/**
	 * Set only by initEffects for a saved target of type 0.
	 */
	public int diedAct;
	public SmokeEmitter trail;
	
	public Vector fxList;
	public Vector leftList;
	public Vector midList;
	public Vector rightList;
	
	/**
	 * start reads indices 0 to 4 of defendSkill and defendType, so in mode 2 each needs at least
	 * five entries. defendItem may be null or shorter; missing items become 0.
	 */
	public byte[] defendSkill;
	public byte mode;
	public int[] defendType;
	public short[] defendItem;
	
	public boolean saved;
	
	public ShieldAction(Vector effectQueue1, Vector leftList, Vector midList, Vector rightList, Vector fxList, BattleRoleConnect role, BattleRoleConnect roleTarget, ArchiveReader archive, BattleHud sprites, byte[] defendSkill, byte mode, int[] defendType, boolean saved,short[] defendItem) {
		super(effectQueue1);
		this.leftList = leftList;
		this.midList = midList;
		this.rightList = rightList;
		this.fxList = fxList;
		this.role = role;
		this.target = roleTarget;
		this.spellContext = sprites;
		this.defendSkill = defendSkill;
		this.mode = mode;
		this.defendType = defendType;
		this.defendItem = defendItem;
		this.saved = saved;
		glowEffect = new FrameSprite(archive,"zhuanguang");
		trail = new SmokeEmitter(archive);
		// Facing 0 and facing 1 each preload two actions. The shield sprite and the hit or reel
		// effects are built only in mode 2, so any other mode leaves them null, and start then
		// schedules nothing.
		if(role.getSiteDirect()==0){
			role.addAct(23);
			role.addAct(18);
			if(mode==2){
				initEffects(roleTarget,archive);
				shieldEffect = new FrameSprite(archive,"shield1");
			}
		}else if(role.getSiteDirect()==1){
			role.addAct(24);
			role.addAct(13);
			if(mode==2){
				initEffects(roleTarget,archive);
				shieldEffect = new FrameSprite(archive,"shield0");
			}
		}
	}

	@Override
	public void start() {
		// Holds one random delay per hit; each value is shared by the spell and the hit with the
		// same index.
		int[] delays = new int[5];
		if(role.getSiteDirect()==0){
			if(mode==2){
				for(int i=0;i<5;i++){
					delays[i]=MathUtils.randomInRange(0,1);
					// Spells land at offsets 4, 8, 12, 16 and 20. The item is read only when
					// defendItem is non-null and long enough, and is 0 otherwise.
					addSpell(target,defendSkill[i],i*4+4,defendType[i],delays[i],(short)(defendItem!=null?i<defendItem.length?defendItem[i]:0:0));
				}
				for(int i=0;i<5;i++){
					// For facing 0 the hit offsets match the spell offsets 4 to 20.
					addHitEffect((i*4+4),delays[i]);
				}
				// The shield sits 15 left of the target, at half its height minus 16. For example,
				// height 60 gives randomY 14.
				int randomX = -15;
				int randomY = 0;
				randomY+=(target.getHeight()>>1)-16;
				TextUtil.setEffectSortYFromY(target,1,shieldEffect);
				// The shield is shown at step 4 at that position and attached to the target with
				// the same offsets. It is removed from midList at 30.
				addListOpEffect(fxList,midList,shieldEffect,4,target.getX()+randomX,target.getY()+randomY);
				addAttachEndEffect(fxList,shieldEffect,target,4,randomX,randomY,8);
				addRemoveElementEffect(fxList,midList,shieldEffect,30);
				// Saved targets of type 0 reel, get the hit effect and then run the death
				// sub-sequence. Type 1 targets return to stand and their reel effect is reset and
				// removed. Other types get nothing here.
				if(saved){
					if(target.getType()==0){
						addRoleStateEffect(fxList,target,30,target.getReel());
						addRoleEffectStateDirect(fxList,target,hitEffect,30,1);
						
						// The death steps get their own queue: a move back to the site at 36, then
						// a delayed state with diedAct. The queue is then added to fxList as one
						// nested effect.
						Vector diedFrame = new Vector();
						addRoleMoveToPointEffect(diedFrame,target,36,target.getXSite(),target.getYSite(),3,true);
						addDelayedStateEffect(diedFrame,target,hitEffect,target.getXSite(),target.getYSite(),diedAct,0);
						addEffect(fxList,diedFrame);
						
					}else if(target.getType()==1){
						addRoleStateEffect(fxList,target,30,target.getStand());
						addResetEffect(fxList,midList,reelEffect,30);
						addRemoveWatchEffect(fxList,midList,reelEffect,30);
					}
				}else{
					// An unsaved target only gets a timed effect at 35 at its current position.
					addTimedEffect(fxList,target,35,target.getX(),target.getY());
				}
				// The trail starts at the target's feet with angle 230 and step 2. The glow is
				// shown near the role at 6 and removed at 8.
				setMotion(trail,target.getX(),target.getY()+target.getHeight(),230,2);
				addSimpleOpEffect(fxList,rightList,trail,2);
				addRemoveWatchSimple(fxList,rightList,trail);
				addListOpEffect(fxList,rightList,glowEffect,6,role.getX()-3,role.getY()+15);
				addRemoveElementEffect(fxList,rightList,glowEffect,8);
			}
		}else if(role.getSiteDirect()==1){
			if(mode==2){
				for(int i=0;i<5;i++){
					delays[i]=MathUtils.randomInRange(0,1);
					addSpell(target,defendSkill[i],i*4+4,defendType[i],delays[i],(short)(defendItem!=null?i<defendItem.length?defendItem[i]:0:0));
				}
				for(int i=0;i<5;i++){
					// For facing 1 the hit offsets are i*5+4, that is 4, 9, 14, 19 and 24, while
					// the spells still use i*4+4.
					addHitEffect((i*5+4),delays[i]);
				}
				
				int offx = target.getX();
				int offy= target.getY();
				
				int randomX = 0;
				int randomY = 0;
				// extra vertical offset of the shield for some body types
				if(target.getBody()>=15&&target.getBody()<=18){
					randomY = 5;
				}else if(target.getBody()>=23&&target.getBody()<=26){
					randomY = -8;
				}else if(target.getBody()>=35&&target.getBody()<=58){
					randomY = 12;
				}
				// The shield's right edge ends 12 beyond the target's right edge. For example,
				// target width 40 and shield width 30 give randomX 22; randomY then adds half the
				// height minus 14.
				randomX = target.getWidth()-shieldEffect.getWidth()+12;
				randomY+=(target.getHeight()>>1)-14;
				TextUtil.setEffectSortY(target,target.getY(),1,shieldEffect);
				addListOpEffect(fxList,midList,shieldEffect,4,target.getX()+randomX,target.getY()+randomY);
				addAttachEndEffect(fxList,shieldEffect,target,4,randomX,randomY,8);
				addRemoveElementEffect(fxList,midList,shieldEffect,30);
				if(saved){
					if(target.getType()==0){
						addRoleStateEffect(fxList,target,30,target.getReel());
						addRoleEffectStateDirect(fxList,target,hitEffect,30,1);
						
						Vector diedFrame = new Vector();
						addRoleMoveToPointEffect(diedFrame,target,36,target.getXSite(),target.getYSite(),3,true);
						addDelayedStateEffect(diedFrame,target,hitEffect,target.getXSite(),target.getYSite(),diedAct,0);
						addEffect(fxList,diedFrame);
						
					}else if(target.getType()==1){
						addRoleStateEffect(fxList,target,30,target.getStand());
						addResetEffect(fxList,midList,reelEffect,30);
						addRemoveWatchEffect(fxList,midList,reelEffect,30);
					}
				}else{
					addTimedEffect(fxList,target,35,target.getX(),target.getY());
				}
				setMotion(trail,target.getX(),target.getY()+target.getHeight(),230,2);
				addSimpleOpEffect(fxList,rightList,trail,2);
				addRemoveWatchSimple(fxList,rightList,trail);
				addListOpEffect(fxList,rightList,glowEffect,6,role.getX()-3,role.getY()+15);
				addRemoveElementEffect(fxList,rightList,glowEffect,8);
			}
		}
		
	}
	
	/**
	 * A viewType of 0 passes 1 to the damage effect, and any other value passes 0. start supplies
	 * the per-hit random delay as viewType.
	 */
	public final void addHitEffect(int offset, int viewType) {
		if(viewType==0){
			addSkillDamageSimpleEffect(fxList,spellContext,offset,target.getX()+(target.getWidth()>>1), target.getY()+((target.getHeight()>>1)), 1, 3);
		}else{
			addSkillDamageSimpleEffect(fxList,spellContext,offset,target.getX()+(target.getWidth()>>1), target.getY()+((target.getHeight()>>1)), 0, 3);
		}
	}

	/**
	 * Skill codes 0, 1, 4 and 5 add a paired damage effect tagged with that code. Code 2 adds a
	 * simple effect, and any other code adds nothing. Each effect is centred on the role.
	 */
	public final void addSpell(BattleRoleConnect role, byte skillInfo, int offset, int effectType, int hurtValue, short defendItem) {
		switch (skillInfo) {
			case 0: {
				MathUtils.randomInRange(0,1);
				addSkillDamagePairEffect(fxList,spellContext,offset,effectType, role.getX()+(role.getWidth()>>1), role.getY()+((role.getHeight()>>1)), hurtValue, 0, role,defendItem);
				break;
			}
			case 1: {
				MathUtils.randomInRange(0,1);
				addSkillDamagePairEffect(fxList,spellContext,offset,effectType, role.getX()+(role.getWidth()>>1), role.getY()+((role.getHeight()>>1)), hurtValue, 1, role,defendItem);
				break;
			}
			case 2: {
				addSkillDamageSimpleEffect(fxList,spellContext,offset,role.getX()+(role.getWidth()>>1), role.getY()+((role.getHeight()>>1)), hurtValue, 2);
				break;
			}
			case 4:{
				MathUtils.randomInRange(0,1);
				addSkillDamagePairEffect(fxList,spellContext,offset,effectType, role.getX()+(role.getWidth()>>1), role.getY()+((role.getHeight()>>1)), hurtValue, 4, role,defendItem);
				break;
			}
			case 5:{
				MathUtils.randomInRange(0,1);
				addSkillDamagePairEffect(fxList,spellContext,offset,effectType, role.getX()+(role.getWidth()>>1), role.getY()+((role.getHeight()>>1)), hurtValue, 5, role,defendItem);
				break;
			}
		}
	}

	/**
	 * Runs only when saved. A type 0 target gets a BirdFlock hit effect at its centre-top and has
	 * its death and reel actions preloaded. A type 1 target gets a reel effect. Any other type
	 * leaves both null.
	 */
	public final void initEffects(BattleRoleConnect roleTarget,ArchiveReader context) {
		if(saved){
			if(roleTarget.getType()==0){
				hitEffect = new BirdFlock(context,roleTarget,(roleTarget.getWidth()>>1)+1,-3);
				diedAct = roleTarget.getDied();
				roleTarget.addAct(diedAct);
				roleTarget.addAct(roleTarget.getReel());
			}else if(roleTarget.getType()==1){
				reelEffect = new CatchEffect(context,leftList,midList,roleTarget,100,100,100);
			}
		}
	}

}
