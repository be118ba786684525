/*
 * Represents one fighter in the battle scene: its position, HP and MP, cached action animations,
 * an attached effect and the name, level and rank decorations drawn around it. setAct must run
 * before run() or paint(), since both read frame and frame stays null until then. It picks an
 * animation by sequence number and builds it on first use through addAct from the part arrays made
 * by initActionTables. Each tick run() advances the animation and the attached effect according to
 * effectState. paint() then draws either straight onto the canvas (drawNormal) or through an 80x80
 * offscreen bitmap scaled by a matrix (drawCompact); checkzhan can split incoming damage between
 * this role and the linked roles in roleMap.
 */
package app3;

import HD.battle.connect.RoleConnect;

import android.graphics.Matrix;

import effect.anim.EffectAnimation;
import app.resources.ResourceHelper;
import app.battle.effect2.RatingStars;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import game.GameCanvas;
import app.util.TextUtil;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.battle.effect.EffectManager;
import app.battle.effect.role.SpecialEffectOne;
import app.battle.effect.role.SpecialEffectTwo;
import game.data.RankInfo;
import game.effect.ReincarnationLightEffect;
import game.effect.ReincarnationRingEffect;
import game.ui.ActionMapping;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import app.loading.GameMain;

public class BattleRoleSprite implements ShowConnect, RunConnect,BattleRoleConnect,RoleConnect{
	public byte stateCode;
	public boolean isloaded;
	public GameImage image;
	/**
	 * Matrix, scale factors, offscreen image and its graphics are set up by initTransform and used
	 * only by the compact drawing path.
	 */
	public Matrix matrix;	
	public float scaleX,scaleY;
	public BitmapGraphics tempBitmapGraphics;
	public int tempBitmapWidth,tempBitmapHeight;
	public EffectManager loadingManager;
	
	
	/**
	 * Defaults used by the constructor to place the home position; setAct overwrites both from the
	 * chosen animation's frame size.
	 */
	public int width=16;
	public int height=39;
	/**
	 * posX/posY are the current top-left drawing position; xSite/ySite keep the home position
	 * computed in the constructor.
	 */
	public int posX, posY;
	public int xSite,ySite;
	/** 0 与非0 决定站立、奔跑、受伤动作的朝向 */
	public byte siteDirection; 
	public byte drawLayer;
	
	/**
	 * upHp keeps hp within 0..hpMax.
	 */
	public int hp, hpMax;
	// 临时增减的血量
	public int tmpHp;
	
	public int mp,mpMax;
	// 临时增减的魔法
	public int tmpMp;

	public int code;
	public byte type;
	public byte state;
	
	public String name = "";	
	public byte level;
	// 0 是玩家,1是小怪,2是雇佣兵
	public byte roleKind = 0;
	/** 保存人物二级职业图标帧 */
	public byte jobIcon;

	public GameImage shadowImage;
	public HpBar shadow;
	public String tooltip;
	public byte evolutionLevel;
	/**
	 * Ids of the roles that share damage in checkzhan; each is looked up in roleMap by its decimal
	 * string form.
	 */
	public int[] targetIds;
	public byte reincarnationLevel;
	public int reincarnationCount;
	public short[] skillIds;
	public ReincarnationRingEffect topEffect;
	public ReincarnationLightEffect bottomEffect;

	public RatingStars backEffect;
	/**
	 * Added to the bottom edge in getSortY; setAct sets it to -20 when a death sequence starts.
	 */
	public int sortModulus;

	/**
	 * Selects how run() drives the attached effect; the codes are listed on setEffectState.
	 */
	public byte effectState;

	public boolean runAway;

	/** 是否死了 */
	public boolean dead;
	public byte siteNumber;
	/**
	 * Cache of animations keyed by String.valueOf(sequence), filled on demand by addAct.
	 */
	public Hashtable actionTable;
	public EffectAnimation frame;
	public int[] attackActs;
	public int[] skillActs;
	public EffectConnect effect;
	public Hashtable roleMap;
	
	/**
	 * alpha swings with pulseAlpha and colours the outlined rank text; drawAlpha is applied to the
	 * body only when alphaMode is 3.
	 */
	public int alpha = 255;
	public int drawAlpha = 100;

	public String title = "";
	public int roleId;
	public Vector buffs;
	/**
	 * A non-zero value makes drawName use the cycling name colour whatever the side.
	 */
	public int highlight;

	public int colorIndex;

	/**
	 * Created by initOverlay for special ids; run() advances it, updateEffects puts it in the
	 * lower overlay list and drawCompact paints its current frame itself.
	 */
	public BossEffect overlay;
	public int effectX, effectY;
	public boolean effectAdded;
	/**
	 * ARGB colours for rank text; cycleTextColor shifts both by the same step.
	 */
	public int textColor, textColorAlt;
	public boolean fadeDown;
	/**
	 * advanceTick lets cycleTextColor act on every third call; fadeCount counts its steps before
	 * fadeDown flips.
	 */
	public byte advanceTick;
	public byte fadeCount;
	public boolean locked;
	/**
	 * 透明度模式, 3 时以半透明绘制角色
	 */
	public byte alphaMode;
	/**
	 * Counter that lets pulseAlpha change alpha on every third call; pulseTowardTransparent gives
	 * the direction.
	 */
	public byte pulse;
	public boolean pulseTowardTransparent;
	public SpecialEffectOne nameProgressBar;
	public SpecialEffectTwo nameProgressBarDecorate;
	
	/**
	 * Last drawn position relative to the clip origin, written by both draw paths and read by
	 * containsPoint and getScreenCenterX.
	 */
	public int screenX;
	public int screenY;
	
	/**
	 * checkzhan leaves out roles for which this is true when it looks for damage sharers.
	 */
	public boolean isInactive(){
		return dead||state==1;
	}

	/**
	 * Without the special skill the whole hit lands on this role. Otherwise it is split evenly
	 * among this role and the live linked roles; a linked role is left with 1 HP if its share
	 * would reach its HP, and the unused part comes back to this role. Example: info 100 with
	 * three live targets gives mean 25; a target with hp 10 takes 9 and carry becomes 25 + 16 =
	 * 41. The remainder of the integer division is dealt to nobody, so info 10 with two targets
	 * deals 3 + 3 + 3.
	 */
	@Override
	public void checkzhan(BattleHud damageText, int info, int type) {
		if (!hasSpecialSkill(info)) {
			damageText.addHit(info, getX() + (getWidth() >> 1), getY()
					+ (getHeight() >> 1), MathUtils.randomInRange(0, 1), -MathUtils
					.randomInRange(6, 8), type);
			upHp(-info);
			return;
		}
		
		// Gather the linked roles that are present in roleMap and not dead or in state 1.
		Vector v = new Vector();
		int[] ids = getTargetIds();
		int target;
		BattleRoleSprite bs;
		for (int i = 0; i < ids.length; i++) {
			target = ids[i];
			bs = (BattleRoleSprite) roleMap.get(String.valueOf(target));
			if (bs != null && !bs.isInactive()) {
				v.addElement(bs);
			}
		}
		// No live partner to share with, so the full damage falls on this role.
		if (v.isEmpty()) {
			damageText.addHit(info, getX() + (getWidth() >> 1), getY()
					+ (getHeight() >> 1), MathUtils.randomInRange(0, 1), -MathUtils
					.randomInRange(6, 8), type);
			upHp(-info);
			return;
		}
		// 伤害由自己和存活的目标平分
		int mean = info / (v.size() + 1);
		// This role's own share; shortfalls from weak targets are added to it below.
		int carry=mean;
		BattleRoleConnect role;
		for (int i = 0; i < v.size(); i++) {
			role = (BattleRoleConnect) v.elementAt(i);

			// A target takes the full share only when it keeps at least 1 HP afterwards.
			if (role.getHp() > mean) {
				damageText.addHit(mean, role.getX() + (role.getWidth() >> 1), role
						.getY()
						+ (role.getHeight() >> 1), MathUtils.randomInRange(0, 1), -MathUtils
						.randomInRange(6, 8), type);				
				role.upHp(-mean);
			} else {				
				// 目标至少保留1点血, 余下伤害由自己承担
				int damageTarget = role.getHp() - 1;
				damageText.addHit(damageTarget, role.getX() + (role
						.getWidth() >> 1), role
						.getY()
						+ (role.getHeight() >> 1), MathUtils.randomInRange(0, 1), -MathUtils
						.randomInRange(6, 8), type);
	
				role.upHp(-damageTarget);
	
				// The part of the share the target could not absorb moves to this role.
				carry+=(mean-damageTarget);

			}
		}
		damageText.addHit(carry, getX() + (getWidth() >> 1), getY() + (getHeight() >> 1),
				MathUtils.randomInRange(0, 1), -MathUtils.randomInRange(6, 8), type);
		upHp(-carry);
	}

	/**
	 * proto holds seven part codes, indexes 0 to 6, read by initActionTables; the weapon byte is
	 * the low byte of proto[3]. The home position centres the default 16-pixel width on cx and
	 * puts the 39-pixel-tall bottom edge on cy: cx 100 and cy 200 give xSite 92 and ySite 161.
	 * frame is still null after construction.
	 */
	public BattleRoleSprite(int[] proto, int camp, byte site, int cx, int cy,
			byte type, GameImage shadowImage,String name, String tooltip, Hashtable roleMap,
			short[] skillIds, byte reincarnationLevel, int reincarnationCount) {
		initActionTables(proto);
		this.side = camp;
		weapon = (byte) (proto[3] & 0xff);
		siteNumber = site;
		xSite = cx - (width >> 1);
		ySite = cy - height;
		posX = xSite;
		posY = ySite;
		this.type = type;
		this.shadowImage = shadowImage;		
		this.name = name;
		this.tooltip = tooltip;
		this.roleMap = roleMap;
		this.skillIds = skillIds;
		loadingManager = new EffectManager(this);
		
		this.reincarnationLevel = reincarnationLevel;
		this.reincarnationCount = reincarnationCount;
	}

	/**
	 * Every part code keeps its upper bits and has its low byte replaced by an ActionMapping
	 * lookup whose first argument is the part index; for body 0x0305 the 0x05 is looked up and
	 * 0x0300 is kept. The attack array holds the UiHelper colour values for every part except the
	 * weapon, which uses lookup mode 1. The skill array holds the mapped codes, all with mode 2.
	 */
	public void initActionTables(int[] proto) {
		actionTable = new Hashtable();
		int body = proto[0];
		int clothes = proto[1];
		int hair = proto[2];
		int weaponPart = proto[3];
		int wings = proto[4];
		int accessory = proto[5];
		int helmet = proto[6];
		int bodyColor = UiHelper.mapBodyColor(body);
		int bodyMapped = body & ~0xff | ActionMapping.getInstance().lookupMapping(0, 2, body & 0xff);
		int clothesColor = UiHelper.mapClothesColor(clothes);
		int clothesMapped = ActionMapping.getInstance().lookupMapping(1, 2, clothes & 0xff) | (clothes & ~0xff);
		int hairColor = UiHelper.mapHairColor(hair);
		int hairMapped = hair & ~0xff | ActionMapping.getInstance().lookupMapping(2, 2, hair & 0xff);
		int weaponId = weaponPart & 0xff;
		int weaponBase = weaponPart & ~0xff;
		int weaponLookup1 = ActionMapping.getInstance().lookupMapping(3, 1, weaponId);
		int weaponMapped1 = weaponBase | weaponLookup1;
		int weaponLookup2 = ActionMapping.getInstance().lookupMapping(3, 2, weaponId);
		int weaponMapped2 = weaponBase | weaponLookup2;
		int accessoryColor = UiHelper.mapAccessoryColor(accessory);
		int accessoryMapped = accessory & ~0xff | ActionMapping.getInstance().lookupMapping(5, 2, accessory & 0xff);
		int wingsColor = UiHelper.mapWingsColor(wings);
		int wingsMapped = wings & ~0xff | ActionMapping.getInstance().lookupMapping(4, 2, wings & 0xff);
		int helmetColor = UiHelper.mapHelmetColor(helmet);
		int helmetMapped = helmet & ~0xff | ActionMapping.getInstance().lookupMapping(6, 2, helmet & 0xff);
		int[] attack = new int[7];
		attackActs = attack;
		attack[0] = bodyColor;
		attack[1] = clothesColor;
		attack[2] = hairColor;
		attack[3] = weaponMapped1;
		attack[4] = wingsColor;
		attack[5] = accessoryColor;
		attack[6] = helmetColor;
		int[] skill = new int[7];
		skillActs = skill;
		skill[0] = bodyMapped;
		skill[1] = clothesMapped;
		skill[2] = hairMapped;
		skill[3] = weaponMapped2;
		skill[4] = wingsMapped;
		skill[5] = accessoryMapped;
		skill[6] = helmetMapped;
	}

	/**
	 * Builds an animation only once per sequence, from the attack parts or the skill parts
	 * depending on the group. Sequences in neither group add nothing, so setAct then finds no
	 * animation. The facing pairs read by the getters are split across the groups, for example
	 * stand 9 and 14 or run 13 and 18.
	 */
	public void addAct(int act) {
		switch (act) {
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 19:
		case 21:
		case 23:
		case 25:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 34:
		case 36:
			if (!actionTable.containsKey(String.valueOf(act))) {
				actionTable.put(String.valueOf(act), new EffectAnimation(
						attackActs, act));
			}
			break;
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 20:
		case 22:
		case 24:
		case 26:
		case 33:
		case 35:
		case 37:
			if (!actionTable.containsKey(String.valueOf(act))) {
				actionTable.put(String.valueOf(act), new EffectAnimation(
						skillActs, act));
			}
			break;
		}
	}

	/**
	 * Draws in a fixed order, so later items cover earlier ones: shadow, reincarnation ring, lower
	 * overlays, body, name and level, attached effect, reincarnation light, upper overlays and
	 * back effect. drawX is the horizontal centre using getFrameHeight (the value setAct stores as
	 * width) and drawY is just above the frame's bottom edge.
	 */
	public void drawNormal(BitmapGraphics g, int clipX, int clipY) {
		frame.offsetX = posX - clipX;
		frame.offsetY = posY - clipY;
		int drawX,drawY;
			screenX=posX - clipX;
			screenY=posY - clipY;
			int sx = posX + (frame.getFrameHeight() >> 1);
			drawX = sx + frame.getOffsetX() - clipX;
			int sy = posY+ frame.getOffsetY()  ;
			drawY = sy+ frame.getFrameWidth()  - 3 - clipY;
			if (!dead) {
				g.drawImageAnchored(shadowImage, drawX, drawY, 3);
			}		

			// 转生图标特效
			if (this.topEffect == null) {
				if (hasIcon()) {
					int id = getIconId();
					if (id > 0) {
						this.topEffect = new ReincarnationRingEffect(id);
						Matrix m = new Matrix();
						m.setScale(0.65f, 0.65f);
						topEffect.setTransform(m);
					}
				}
			}
			if (this.topEffect != null) {
				topEffect.position(drawX + 12, drawY + 4, 3);
				topEffect.paint(g);
			}

			loadingManager.paintLower(g);
			// The paint alpha is set back to 255 so the drawing that follows is not faded too.
			if (this.alphaMode == 3) {
				int a = this.drawAlpha;
				g.paint.setAlpha(a);

				this.frame.paint(g);

				g.paint.setAlpha(255);
			} else {
				this.frame.paint(g);
			}
			drawLayer = 0xf;
			
			// Name and level are centred over the sprite, 4 pixels above its top.
			drawInfo(g, posX + (frame.getFrameHeight() >> 1) - clipX, posY - clipY - 4);

			if (effectState > 0) {
				effect.paint(g, clipX, clipY);
			}
			if (this.bottomEffect == null) {
				if (hasIcon()) {
					int id = getIconId();
					if (id > 0) {
						this.bottomEffect = new ReincarnationLightEffect(id);
						Matrix m = new Matrix();
						m.setScale(0.65f, 0.65f);
						bottomEffect.setTransform(m);
					}
				}
			}
			if (this.bottomEffect != null) {
				bottomEffect.position(drawX + 20, drawY + 52, 33);
				bottomEffect.paint(g);
			}			
			loadingManager.paintUpper(g);
			// Runs on every draw, so overlays added or removed here are painted from the next
			// frame on.
			this.updateEffects();
			drawBackEffect(g, drawX, drawY);
	}

	/**
	 * Only monsters (roleKind 1) can share damage, and only when their skill list contains id 1002
	 * and the damage type is at least 10. For such roles skillIds has to be non-null.
	 */
	public boolean hasSpecialSkill(int type) {
		if (roleKind == 1) {
			for (int i = 0; i < skillIds.length; i++) {
				if ((skillIds[i] == 1002) && (type >= 10)) {
					return true;
				}
			}
		}
		return false;
	}

	public int side;
	public byte weapon;

	public int getCodeNum() {
		return this.code;
	}

	/**
	 * 返回当前动作
	 * 
	 * @return 当前动作
	 */
	public int getAct() {
		return this.frame.level;
	}

	/**
	 * 获取buff数组
	 * 
	 * @return buff数组
	 */
	public Vector getBuffVec() {
		if (this.buffs == null) {
			this.buffs = new Vector();
		}
		return this.buffs;
	}

	/**
	 * 返回 中心点x坐标
	 * 
	 * @return 中心点x坐标
	 */
	public int getCenterX() {
		return this.posX + (width >> 1);
	}

	/**
	 * 返回 中心点y坐标
	 * 
	 * @return 中心点y坐标
	 */
	public int getCenterY() {
		return this.posY + (height >> 1);
	}

	/**
	 * 返回代码
	 * 
	 * @return 代码
	 */
	public int getCode() {
		return this.code;
	}

	/**
	 * 死亡帧动作显示
	 * 
	 * @return 所有模式的死亡动画中的一个
	 */
	public int getDied() {
		// setAct treats sequences 28 to 31 as death, so passing this result to it kills the role.
		return MathUtils.randomInRange(28, 31);
	}

	/**
	 * 返回特效状态
	 * 
	 * @return 特效状态
	 */
	public byte getEffectState() {
		return this.effectState;
	}

	/**
	 * 返回进化级别
	 * 
	 * @return 进化级别
	 */
	public byte getEvolutionLevel() {
		return this.evolutionLevel;
	}

	/**
	 * 返回 头发的类型
	 * 
	 * @return 头发的类型
	 */
	public int getHair() {
		return this.frame.getParam2();
	}

	public int getHeight() {
		return this.height;
	}

	public int getHp() {
		return this.hp;
	}

	public int getHpMax() {
		return this.hpMax;
	}

	/**
	 * 返回受伤动作
	 * 
	 * @return 受伤动作
	 */
	public int getInjure() {
		// Direction 0 uses 25 and any other value uses 26; the run, stand and recede getters
		// follow the same pattern.
		return (this.siteDirection == 0) ? 25 : 26;
	}

	/**
	 * 返回受伤后退动作
	 * 
	 * @return 受伤后退动作
	 */
	public int getInjureRecede() {
		return (this.siteDirection == 0) ? 21 : 22;
	}

	public byte getLevel() {
		return this.level;
	}

	public int getMp() {
		return this.mp;
	}

	public int getMpMax() {
		return this.mpMax;
	}

	public String getName() {
		return this.name;
	}

	public byte getPicSitX() {
		return this.frame.getOffsetX();
	}

	public byte getPicSitY() {
		return this.frame.getOffsetY();
	}

	public int getReel() {
		return 27;
	}

	public int getReincarnationLevel() {
		return this.reincarnationLevel;
	}

	public int getRun() {
		return (this.siteDirection == 0) ? 13 : 18;
	}

	public byte getSiteDirect() {
		return this.siteDirection;
	}

	public byte getSiteNumber() {
		return this.siteNumber;
	}

	public int getSortModulus() {
		return this.sortModulus;
	}

	/**
	 * Bottom edge plus the sort offset: posY 161 and height 39 give 200, or 180 after death sets
	 * the offset to -20.
	 */
	public int getSortY() {
		return this.posY + this.height + this.sortModulus;
	}

	public int getStand() {
		return (this.siteDirection == 0) ? 9 : 14;
	}

	public byte getState() {
		return this.state;
	}

	public int getTmpHP() {
		return this.tmpHp;
	}

	public int getTmpMP() {
		return this.tmpMp;
	}

	public byte getType() {
		return this.type;
	}

	public byte getWeapon() {
		return this.weapon;
	}

	public int getWidth() {
		return this.width;
	}

	public int getX() {
		return this.posX;
	}

	public int getXSite() {
		return this.xSite;
	}

	public int getY() {
		return this.posY;
	}

	public int getYSite() {
		return this.ySite;
	}

	/** 分担伤害的角色编号 */
	public int[] getTargetIds() {
		return this.targetIds;
	}
	
	/**
	 * The reincarnation level wins when positive; otherwise the level UiHelper reports for roleId
	 * is used, and 0 means no icon. hasIcon tests the same conditions.
	 */
	public int getIconId() {
		if (reincarnationLevel > 0) {
			return reincarnationLevel;
		}
		if (UiHelper.levelOf(this.roleId)>0) {
			return UiHelper.levelOf(this.roleId);
		}
		return 0;
	}	

	/** 是否雇佣兵 */
	public boolean isMer() {
		return roleKind == 2;
	}

	public boolean isRunAwary() {
		return this.runAway;
	}

	public byte colorTick;
	public int[] levelColors = { 0xff0000, 0xff8000, 0xffff00, 0x00ff00, 0x00ffff,
			0x0000ff, 0x8000ff };

	/**
	 * For the name "Master" the colour moves through the seven entries of levelColors, advancing
	 * on every fourth call and wrapping after the last. drawName calls this once per draw, which
	 * sets the speed. Any other name gets the colour for its job icon.
	 */
	public int nextNameColor() {
		if (this.name.equals("Master")) {

			if (colorTick < 3) {
				colorTick++;
			} else {
				colorTick = 0;
				if (colorIndex < levelColors.length - 1) {
					colorIndex++;
				} else {
					colorIndex = 0;
				}
			}

			return levelColors[colorIndex];

		} else {
			return ResourceHelper.getColorById(jobIcon);
		}

	}

	/**
	 * 获取职业图标帧
	 * 
	 * @return 图标帧
	 */
	public int jobicon() {
		return jobIcon;
	}

	public int getScreenCenterX() {
		return screenX + (width >> 1);
	}

	public int getScreenX() {
		return this.screenX;
	}

	public int getScreenY() {
		return this.screenY;
	}

	/**
	 * The suffix is appended on each call, so calling twice adds it twice.
	 */
	public void markOffline() {
		StringBuilder stringBuff = new StringBuilder();
		this.name = TextUtil.appendStrings(stringBuff, this.name, "(离线)");		
	}

	public String getTooltip() {
		return this.tooltip;
	}

	/**
	 * 角色类型
	 * 
	 * @return 0:玩家 1:怪物 2:雇佣兵
	 */
	public byte getRoleKind() {
		return this.roleKind;
	}

	/**
	 * Only special ids get the overlay and rank colours; the overlay is created once and the
	 * alternate colour is opaque white.
	 */
	public void initOverlay() {
		if (UiHelper.isSpecialId(this.roleId)) {
			if (overlay == null) {
				overlay = new BossEffect();
			}

			this.textColor = (RankInfo.getInstance()
					.getArgbColor(roleId));
			this.textColorAlt = 0xffffffff;
		}
	}

	/**
	 * The compact path needs initTransform to have run first, which setAct does while
	 * useCompactDraw is set.
	 */
	@Override
	public void paint(BitmapGraphics g, int clipX, int clipY) {
		if (useCompactDraw) {
			drawCompact(g, clipX, clipY);
		} else {
			drawNormal(g, clipX, clipY);
		}
	}

	public boolean hasIcon() {
		if (reincarnationLevel > 0) {
			return true;
		}
		if (UiHelper.levelOf(this.roleId)>0) {
			return true;
		}
		return false;
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	public void removeEffect() {
		effectState = 0;
		effect = null;
	}


	public void run() {
		
		// frame must already be set by setAct, or this call fails.
		frame.advance();
		loadingManager.updateEffects();
		if (overlay != null) {
			if (UiHelper.isSpecialId(this.roleId)) {
				overlay.run();
			}
		}
		
		// State 1 runs the effect with no end, state 2 drops it after its last frame, and state 3
		// moves it with the role each tick, using the correction offsets; state 0 does nothing.
		switch (effectState) {
		case 1: {
			this.effect.run();
		}
			break;
		case 2: {
			effect.run();

			if (effect.isEnd()) {
				this.effectState = 0;
				this.effect=null;
			}
		}
			break;

		case 3: {
			this.effect.run();
			effect.setX(this.posX + effectX+frame.getOffsetX());
			effect.setY(this.posY + effectY+frame.getOffsetY());
		}
			break;
		
		}
	}

	public void runAway(boolean runAway) {
		this.runAway = runAway;
	}

	/**
	 * Runs only for special ids and is called from drawNormal on every frame. effectAdded keeps
	 * the overlay from being added to lowerOverlays twice, or removed when it is not there.
	 */
	public void updateEffects() {
		if (!UiHelper.isSpecialId(this.roleId)) {
			return;
		}
		// Rank-title roles show the name bar in the upper list and its decoration in the lower
		// list. These are removed on death and built again if dead is later cleared.
		if (RankInfo.getInstance().isRankTitle(this.roleId)) {
			if (dead) {
				if (nameProgressBar != null) {
					loadingManager.upperOverlays.removeElement(nameProgressBar);
					nameProgressBar = null;
				}
				if (nameProgressBarDecorate != null) {
					loadingManager.lowerOverlays.removeElement(nameProgressBarDecorate);
					nameProgressBarDecorate = null;
				}
			} else {
				if (nameProgressBar == null) {
					SpecialEffectOne bar = nameProgressBar = new SpecialEffectOne();
					loadingManager.upperOverlays.addElement(bar);
				}
				if (nameProgressBarDecorate == null) {
					SpecialEffectTwo decorate = nameProgressBarDecorate = new SpecialEffectTwo();
					loadingManager.lowerOverlays.addElement(decorate);
				}
			}
		} else if (dead) {
			if (overlay != null && effectAdded) {
				effectAdded = false;
				loadingManager.lowerOverlays.removeElement(overlay);
			}
		} else {
			if (overlay != null && !effectAdded) {
				effectAdded = true;
				loadingManager.lowerOverlays.addElement(overlay);
			}
		}
	}
	
	/**
	 * Ignored once the role is dead. An attached effect of type 23 is cleared as soon as an injury
	 * sequence starts.
	 */
	public void setAct(int sequence) {
		if(dead){
			return;
		}		
		if (this.effectState > 0 && this.effect.getType() == 23) {
			if (sequence == getInjure()||sequence==getInjureRecede()) {
				this.setEffectState((byte)0);
			}
		}
		if ((frame = (EffectAnimation) this.actionTable.get(String
				.valueOf(sequence))) == null) {
			addAct(sequence);
			frame = (EffectAnimation) this.actionTable.get(String
					.valueOf(sequence));
		}
		// A sequence that addAct does not build leaves frame null here, and the method returns
		// before the size is taken.
		if (frame == null) {
			return;
		}
		this.width = frame.getFrameHeight();
		this.height = frame.getFrameWidth();
		// A cached animation is reused, so its counters are reset to make it start again from its
		// first frame.
		this.frame.frameIndex = 0;
		this.frame.subTick = 0;
		this.frame.cycleTick = 0;
		this.frame.cycleCount = 0;
		this.frame.offsetX = this.posX;
		this.frame.offsetY = this.posY;
		// Death sequences clear the effect, mark the role dead and move it back in sort order; any
		// later setAct call returns at the top.
		if (sequence >= 28 && sequence <= 31) {
			this.effectState = 0;
			this.effect=null;
			this.dead = true;
			this.sortModulus = -20;
		}
		// The base size is taken from the first action only and keeps the offscreen centring
		// stable; initTransform does its setup once.
		if(useCompactDraw){
			if(baseWidth==0&&baseHeight==0){
				baseWidth= (short) width;
				baseHeight= (short) height;
			}
			initTransform();
		}
	}

	/**
	 * Indexes outside the current animation's frame array are ignored.
	 */
	public void setActionFrame(byte index) {
		if (index < frame.frames.length&&index>=0) {
			frame.frameIndex = index;
		}		
	}

	public void setEffect(EffectConnect effect) {
		this.effect = effect;
	}

	public void setEffect(EffectConnect effect, int x,
			int y, int angle, int speed) {
		effect.setX(x);
		effect.setY(y);
		effect.setAngle(angle);
		effect.setSpeed(speed);
		this.effect = effect;
	}

	public void setEffectCorrectX(int x) {
		this.effectX = x;
	}

	public void setEffectCorrectY(int y) {
		this.effectY = y;
	}

	/**
	 * 0:消除特效 1:持续播放 2:播放结束后消除 3:跟随角色移动
	 */
	public void setEffectState(byte state) {
		this.effectState = state;
		if(state==0){
			this.effect=null;
		}
		if (state == 3) {
			effect.setX(this.posX + effectX+frame.getOffsetX());
			effect.setY(this.posY + effectY+frame.getOffsetY());
		}
	}

	public void setEffectState(EffectConnect effect, byte state) {
		this.effect = effect;
		this.effectState = state;
		if (state == 3) {
			effect.setX(this.posX + effectX+frame.getOffsetX());
			effect.setY(this.posY + effectY+frame.getOffsetY());
		}
	}

	public void setHp(int value) {
		hp = value;
	}

	public void setHpMax(int value) {
		hpMax = value;
	}

	public void setIsDied(boolean state) {
		this.dead = state;
	}

	public void setMp(int value) {
		mp = value;
	}

	public void setMpMax(int value) {
		mpMax = value;
	}

	public void setSiteDirect(byte site) {
		this.siteDirection = site;
	}
	
	public void setSiteNumber(byte site) {
		this.siteNumber = site;
	}

	public void setSortModulus(int value) {
		sortModulus = value;
	}

	public void setState(byte value) {
		state = value;
	}

	public void setTmpHP(int value) {
		tmpHp = value;
	}

	public void setTmpMP(int value) {
		tmpMp = value;
	}

	public void setX(int x) {
		this.posX = x;
	}

	public void setXSite(int x) {
		this.xSite = x;
	}

	public void setY(int y) {
		posY = y;
	}

	public void setYSite(int y) {
		this.ySite = y;
	}

	/**
	 * Result is clamped: hp 30 with max 50 becomes 50 after +40 and 0 after -40.
	 */
	public void upHp(int delta) {
		this.hp += delta;
		if (this.hp < 0) {
			this.hp = 0;
		}
		if (this.hp > this.hpMax)
			this.hp = this.hpMax;
	}

	public void upMp(int delta) {
		this.mp += delta;
		if (this.mp < 0) {
			this.mp = 0;
		}
		if (this.mp > this.mpMax) {
			this.mp = this.mpMax;
		}
	}

	/**
	 * 仅仅画名字
	 */
	public void drawNameOnly(BitmapGraphics g, int x, int y) {

		g.setColor(16777215);
		UiTextUtil.drawText(g, UiHelper.font12Plain, this.name, x + 1, (y - 2)
				+ (frame.getFrameWidth() >> 1) + UiHelper.font12Plain.height, 33);

		// 名字
		g.setColor(0xf0f0f);
		g.setFont(UiHelper.font12Plain);
		g.drawString(this.name, x, (y - 3) + (frame.getFrameWidth() >> 1)
				+ UiHelper.font12Plain.height, 33);
		g.setFont(GameCanvas.font);
	}

	/**
	 * Dead roles show only their name, and only while locked. Live roles get the HP bar, and
	 * mercenaries have their text raised 12 pixels to make room for the title hint drawn under the
	 * name.
	 */
	public void drawInfo(BitmapGraphics g, int x, int y) {
		// 画名字

		if (dead) {
			if (isLocked()) {
				drawNameOnly(g, x, y + 2);
			}
		} else {
			
			if (shadow != null) {				
				shadow.position(x+8, y+5+30 , 33);
				shadow.paint(g);
				y += (roleKind == 2 ? (-12) : 0);
				drawName(g, x, y);
				drawLevel(g, x, y);	
			} else {
				y += (roleKind == 2 ? (-12) : 0);
				drawName(g, x, y);
				drawLevel(g, x, y);				
			}
		}
	}

	/**
	 * Special ids are skipped here because drawOutlinedText draws their level.
	 */
	public void drawLevel(BitmapGraphics g, int x, int y) {
		if (!UiHelper.isSpecialId(this.roleId)) {
			g.setColor(0xffffff);
			UiTextUtil.drawText(g, UiHelper.font12Plain, TextUtil.newBuilderFrom(
					"Lv:").append(level).toString(), x + 1, (y - 1)
					- UiHelper.font12Plain.height, 33);

			// 等级

			g.setColor(0x0);
			g.setFont(UiHelper.font12Plain);
			g.drawString(TextUtil.newBuilderFrom("Lv:").append(level)
					.toString(), x, (y - 2) - UiHelper.font12Plain.height,
					 33);
			g.setFont(GameCanvas.font);
		}
	}

	/**
	 * Ordinary roles get a grey offset copy and then the name in the cycling colour (highlighted
	 * or side 0) or black. Flag 0 also shows the reincarnation count 26 pixels higher. Special ids
	 * instead show their rank title and name, outlined, with colours stepped once per call.
	 */
	public void drawName(BitmapGraphics g, int x, int y) {
		if (!UiHelper.isSpecialId(this.roleId)) {
			g.setColor(0xc0c0c0);
			UiTextUtil.drawText(g, UiHelper.font12Plain, name, x + 1, y - 2,
					33);
			
			if(GameMain.isFlagSet(0)){
				g.setFont(UiHelper.font12Plain);
				g.drawString(TextUtil.newBuilderFrom("").append(reincarnationCount).toString(), x+1, y-26, 33);
				g.setFont(GameCanvas.font);
			}
			
			if (this.highlight != 0) {
				g.setColor(nextNameColor());
			} else if (this.side == 0) {

				g.setColor(this.nextNameColor());
			} else {
				g.setColor(0x0);
			}

			g.setFont(UiHelper.font12Plain);
			g.drawString(name, x, y - 3, 33);
			g.setFont(GameCanvas.font);

		} else {
			cycleTextColor(0x04000000, 12);
			String label = RankInfo.getInstance().getTitle(this.roleId);

			drawOutlinedText(g, UiHelper.font12Plain, label + " \u00b7 " + this.name, x, y, 33);
		}

		if (roleKind == 2) {
			// 雇佣兵特殊提示
			String hint;
			g.setColor(0xffd700);
			hint = TextUtil.appendStrings(TextUtil.newBuilderFrom("< "), title, " >");
			UiTextUtil.drawText(g, UiHelper.font10Plain, hint, x, y + 2, 17);
		}

	}

	/**
	 * Sites 1 to 10 put the back effect on the sprite's left and sites 11 to 20 on its right; any
	 * other site number draws none.
	 */
	public final void drawBackEffect(BitmapGraphics g, int offsetX, int offsetY) {
		if (this.backEffect != null) {
			if (siteNumber > 0 && siteNumber <= 10) {
				this.backEffect.position(offsetX - (frame.getFrameHeight() >> 1)
						- 25 + 12, offsetY, 20);
				this.backEffect.paint(g);
			} else if (siteNumber > 10 && siteNumber <= 20) {
				this.backEffect.position(offsetX + (frame.getFrameHeight() >> 1) + 4,
						offsetY + 1, 20);
				this.backEffect.paint(g);
			}
		}
	}

	public void setCode(int code) {
		this.code = code;
	}

	public EffectConnect getEffect() {
		return this.effect;
	}

	public HpBar getShadow() {
		return this.shadow;
	}


	public void setRoleId(int i) {
		this.roleId = i;
	}

	public void setHighlight(int i) {
		this.highlight = i;
	}

	/**
	 * The pulsing alpha replaces the top byte of both colours: with alpha 200 and the alternate
	 * colour 0xffffffff the shadow is 0xC8FFFFFF. Any alpha change cycleTextColor makes in the
	 * upper byte is masked off here. Shadow text and level are drawn one pixel offset, the main
	 * text and level on top, and alpha is reset to 255.
	 */
	public void drawOutlinedText(BitmapGraphics g, Font font, String s, int x,
			int y, int anchor) {
		if (!UiHelper.isSpecialId(this.roleId)) {
			return;
		}

		pulseAlpha(35, 5);

		// 下面阴影
		int shadowColor = alpha << 24 | this.textColorAlt & 0xffffff;

		g.paint.setColor(shadowColor);

		UiTextUtil.drawText(g, font, s, x + 1, y + 1, anchor);			

		g.setFont(UiHelper.font12Plain);
		g.drawString(TextUtil.newBuilderFrom("Lv:").append(level).toString(), x + 1,
				y - font.height - 1, anchor);
		g.setFont(GameCanvas.font);

		int foreColor = alpha << 24 | this.textColor & 0xffffff;
		g.paint.setColor(foreColor);
		g.setFont(font);
		g.drawString(s, x, y, anchor);
		g.setFont(GameCanvas.font);

		// 等级
		g.setFont(UiHelper.font12Plain);

		g.drawString(TextUtil.newBuilderFrom("Lv:").append(level)
				.toString(), x, (y - 2) - font.height, anchor);
		g.setFont(GameCanvas.font);
		g.paint.setAlpha(255);

		g.paint.setAlpha(255);
	}

	public int getSide() {
		return side;
	}

	public void setAlphaMode(int mode) {
		this.alphaMode = (byte) mode;
	}

	/**
	 * 名字颜色来回渐变
	 * 
	 * @param changeColor
	 *            一次变化的色差值
	 * @param changeCount
	 *            变化的次数
	 */
	public void cycleTextColor(int changeColor, int changeCount) {
		if (this.advanceTick < 2) {
			this.advanceTick++;
		} else {
			this.advanceTick = 0;
			if (this.fadeDown) {
				this.textColor += changeColor;
				this.textColorAlt += changeColor;

			} else {
				this.textColor -= changeColor;
				this.textColorAlt -= changeColor;
			}
			this.fadeCount++;
			if (this.fadeCount == changeCount) {
				this.fadeCount = 0;
				this.fadeDown = !this.fadeDown;
			}
		}
	}

	/**
	 * 精灵透明度 1 渐变闪烁
	 * 
	 * @param alphaDiff
	 *            一次透明度差
	 * @param unused
	 *            未使用
	 */
	public void pulseAlpha(int alphaDiff, int unused) {
		if (this.pulse < 2) {
			this.pulse++;
		} else {
			this.pulse = 0;
			// 即将渐变透明
			if (this.pulseTowardTransparent) {
				if (this.alpha > 100) {
					this.alpha -= alphaDiff;
				} else {
					this.pulseTowardTransparent = false;
				}
				// 渐变不透明
			} else {
				if (this.alpha < 255) {
					this.alpha += alphaDiff;
				} else {
					this.pulseTowardTransparent = true;

				}
			}
		}
	}

	public void setJobIcon(int i) {
		this.jobIcon = (byte) i;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	public void setRoleKind(byte roleType) {
		this.roleKind = roleType;
	}

	/**
	 * When the bar is cleared, the old bar's onLoaded is called before the reference is dropped.
	 */
	public void setShadow(HpBar shadow) {
		if (shadow == null) {
			if (this.shadow != null) {
				this.shadow.onLoaded();
			}
		}
		this.shadow = shadow;
	}

	public void setTargetIds(int[] targetIds) {
		this.targetIds = targetIds;
	}
	public boolean useCompactDraw = false;
	public short baseWidth;
	public short baseHeight;
	/**
	 * Does its work only once, since matrix is non-null afterwards: 1.5x scale and an 80x80
	 * offscreen bitmap whose graphics the compact path draws into.
	 */
	public void initTransform() {
		if(matrix!=null){
			return;
		}else{
			scaleX = 1.5f;
			scaleY = 1.5f;
			tempBitmapWidth = 80;
			tempBitmapHeight = 80;
		}
		matrix = new Matrix();
		image = GameMain.createBitmapImage(tempBitmapWidth, tempBitmapHeight);
		tempBitmapGraphics = image.onLoaded();
	}
	/**
	 * The hit box is the sprite's last screen rectangle, widened 5 pixels to the left and 10 to
	 * the right, then scaled and shifted by the given factors and origin. The screenX and screenY
	 * parameters hide the fields, which are read through the getters.
	 */
	public boolean containsPoint(int screenX,int screenY,int beforeStartX,int beforeStartY ,float screenBeforeScaleX,float screenBeforeScaleY){
		int x = 5;
		
		if(screenX >=beforeStartX +screenBeforeScaleX*(getScreenX()-x) && screenX <=(getWidth()+getScreenX()+x*2)*screenBeforeScaleX+beforeStartX 
				&& screenY >= screenBeforeScaleY*getScreenY()+beforeStartY && screenY <=(getHeight()+getScreenY())*screenBeforeScaleY+beforeStartY){
			return true;
		}
		return false;
	}

	public void setLocked(boolean locked) {
		this.locked=locked;
	}

	/**
	 * 先画到临时位图, 再以中心放大贴到画布上
	 */
	public void drawCompact(BitmapGraphics g, int clipX, int clipY) {
		int sx = screenX = posX - clipX;
		int sy = screenY = posY - clipY;
		int ax = (tempBitmapWidth - baseWidth) / 2;
		int ay = (tempBitmapHeight - baseHeight) / 2;
		frame.offsetX = ax;
		frame.offsetY = ay;
		matrix.setTranslate(sx - (tempBitmapWidth / 2 * scaleX - tempBitmapWidth / 2 + ax),
				sy - (tempBitmapHeight / 2 * scaleY - tempBitmapHeight / 2 + ay));
		matrix.preScale(scaleX, scaleY);
		int drawX = posX + (frame.getFrameHeight() >> 1) + frame.getOffsetX() - clipX;
		int drawY = posY + frame.getOffsetY() + frame.getFrameWidth() - 3 - clipY;
		if (!dead) {
			tempBitmapGraphics.drawImageAnchored(shadowImage, frame.getOffsetX() + ax + (frame.getFrameHeight() >> 1),
					frame.getOffsetY() + ay + frame.getFrameWidth(), 3);
		}
		loadingManager.paintLower(g);
		if (this.alphaMode == 3) {
			int a = this.drawAlpha;
			tempBitmapGraphics.paint.setAlpha(a);
			this.frame.paint(tempBitmapGraphics);
			tempBitmapGraphics.paint.setAlpha(255);
		} else {
			this.frame.paint(tempBitmapGraphics);
		}
		drawLayer = 0xf;
		loadingManager.paintUpper(g);
		int overlayX = ax + (baseWidth >> 1);
		int overlayY = ay + baseHeight + 8;
		if (UiHelper.isSpecialId(this.roleId) && !dead) {
			if (overlay != null) {
				tempBitmapGraphics.drawImageAnchored(overlay.frames[overlay.frameIndex], overlayX, overlayY, 33);
			}
		}
		// The bitmap is cleared after each blit so the next frame starts empty.
		g.drawImageWithMatrix(image, matrix);
		tempBitmapGraphics.clear();
		// Frame offsets go back to screen coordinates so nothing that reads them afterwards sees
		// the bitmap-local values.
		frame.offsetX = screenX;
		frame.offsetY = screenY;
		matrix.setTranslate(-(screenX - (tempBitmapWidth / 2 * scaleX - tempBitmapWidth / 2 + ax)),
				-(screenY - (tempBitmapHeight / 2 * scaleY - tempBitmapHeight / 2 + ay)));
		if (effectState > 0) {
			effect.paint(g, clipX, clipY);
		}
		// Name and level sit 7 pixels higher than in the normal path, to clear the scaled body.
		drawInfo(g, posX + (frame.getFrameHeight() >> 1) - clipX, posY - clipY - 4 - 7);
		drawBackEffect(g, drawX, drawY);
	}

	/**
	 * Required by the interface; this class has nothing to reset.
	 */
	@Override
	public void resetAction() {
	}
	@Override
	public int getBody() {
		return 0;
	}
}
