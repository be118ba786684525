/*
 * Builds the animation for the skill named "剑刃之舞" by appending super actions, in sequence, to
 * vecSuperAction, after passing vecRun to the Script superclass. Each constructor looks up the
 * attacker and target in hashRole, records their ids in vecRole, and queues a camera action, the
 * sword-light action and the charge effect. It then queues a move next to the target, the target's
 * reaction and a trail. Where the attacker stops depends on its facing (getSiteDirect), on the
 * AoeSiteN slot and, when facing left, on a table of offsets keyed by body ranges. The second
 * constructor adds an optional third role that receives the caller's effect data through
 * SuperAction95.
 */
package battle.script;

import battle.BattleCam;
import battle.DamageShow;
import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;
import battle.superaction.SuperAction1;
import battle.superaction.SuperAction17;
import battle.superaction.SuperAction18;
import battle.superaction.SuperAction3;
import battle.superaction.SuperAction57;
import battle.superaction.SuperAction81;
import battle.superaction.SuperAction95;
import battle.superaction.SuperAction97;

import torleNia.ImageManage;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 剑刃之舞技能脚本
 */
public class Script10 extends Script{

	/**
	 * Fixed identifier 10 for this script, which getScriptNo returns; as an instance final field,
	 * each Script10 carries its own copy.
	 */
	public final int scriptNo=10;
	
	public int getScriptNo(){
		return scriptNo;
	}
	
	/**
	 * Builds the single-target sequence in which roleId strikes targetId. AoeSiteN picks the
	 * approach: 0, 1, 4 and 5 share one path, while 2 and 3 each have their own. In slot 3, cir
	 * cuts the sequence off after the target reaction. effect, heroNoShow and ActionBoxs go
	 * unchanged to SuperAction17. An AoeSiteN outside 0 to 5, or a facing other than 0 or 1,
	 * leaves only the first three actions queued.
	 */
	@SuppressWarnings("unchecked")
	public Script10(Vector vecRun, Hashtable hashRole, Vector vecScriptEffect,
						Vector vecAnim, Vector vecFrame, 
						BattleCam cam, ImageManage imageManage, 
						DamageShow damageShow, int roleId, int targetId,
						byte[] heroNoShow, byte AoeSiteN, int[] effect, 
						boolean cir, short[] ActionBoxs){
		// 必须调用该函数
		super(vecRun);

		// Roles are keyed by the decimal string of their id. A missing attacker yields null, and
		// the code then fails with a NullPointerException no later than the getSiteDirect check
		// below.
		BattleRoleConnect role = (BattleRoleConnect)hashRole.get(String.valueOf(roleId));
		BattleRoleConnect n    = (BattleRoleConnect)hashRole.get(String.valueOf(targetId));
		
		// 脚本的动作的角色
		vecRole.addElement(new Integer(roleId));
		vecRole.addElement(new Integer(targetId));
		// 镜头移动
		vecSuperAction.addElement(new SuperAction57(vecSuperAction, cam, 
				(ShowConnect)role));
		// 一个剑光过程
		vecSuperAction.addElement
			(new SuperAction81(vecSuperAction, imageManage, "剑刃之舞", 
					vecScriptRun, vecFrame, role));
		
		// 出现蓄力特效
		vecSuperAction.addElement
			(new SuperAction18(vecSuperAction, vecAnim, 
					vecFrame, role, imageManage));
				
		// 按体型计算位置偏移
		int nextX = 0, nextY = 0;
		// nextX and nextY adjust the landing point for the attacker's body value and are read only
		// by the facing-left moves below. Bodies that match no range keep 0, 0: that is below 7,
		// above 46, or 31 to 34 in this group. Example: body 40 in slot 0 gives nextX -16 and
		// nextY 5.
		switch( AoeSiteN ){
			case 0:
			case 1:
			case 4:
			case 5:
				if(role.getBody() >= 35 && role.getBody() <= 38){	
					nextX = -12;
					nextY = 6;
				}
				else if(role.getBody() >= 39 && role.getBody() <= 42){			
					nextX = -16;
					nextY = 5;
				}
				else if(role.getBody() >= 43 && role.getBody() <= 46){	
					nextX=-16;
					nextY=6;			
				}else if(role.getBody() >= 7 && role.getBody() <= 10){
					nextX = 3;
					nextY = 8;
				}else if(role.getBody() >= 11 && role.getBody() <= 14){			
					nextX = 5;
					nextY = 15;
				}else if(role.getBody() >= 15 && role.getBody() <= 18){			
					nextX = 5;
					nextY = 6;
				}else if(role.getBody() >= 19 && role.getBody() <= 22){			
					nextX = 6;
					nextY = 15;
				}else if(role.getBody() >= 23 && role.getBody() <= 26){			
					nextX = 7;
					nextY = 22;
				}else if(role.getBody() >= 27 && role.getBody() <= 30){						
					nextX=5;
					nextY=5;
				}else if(role.getBody() >= 31){
					role.getBody();
				}
				break;
			case 2:
				if(role.getBody() >= 35 && role.getBody() <= 38){
					nextX = 5;
					nextY = 15;
				}
				else if(role.getBody() >= 39 && role.getBody() <= 42){			
					nextX = -5;
					nextY = 10;
				}
				else if(role.getBody() >= 43 && role.getBody() <= 46){	
					nextX = -2;
					nextY = 7;			
				}
				else if(role.getBody() >= 7 && role.getBody() <= 10){
					nextX = 16;
					nextY = 18;
				}
				else if(role.getBody() >= 11 && role.getBody() <= 14){			
					nextX = 18;
					nextY = 25;
				}
				else if(role.getBody() >= 15 && role.getBody() <= 18){			
					nextX = 15;
					nextY = 10;
				}
				else if(role.getBody() >= 19 && role.getBody() <= 22){			
					nextX = 19;
					nextY = 18;
				}
				else if(role.getBody() >= 23 && role.getBody() <= 26){			
					nextX = 16;
					nextY = 25;
				}
				else if(role.getBody() >= 27 && role.getBody() <= 34){			
					nextX = 19;
					nextY = 13;
				}
				break;
			// Slot 3 uses the same ranges as slot 2 but differs for bodies 7 to 14, 19 to 22, 27
			// to 34 and 35 to 38. In slot 3, bodies 19 to 26 all get 16, 25.
			case 3:
				if(role.getBody() >= 35 && role.getBody() <= 38){
					nextX = 5;
					nextY = 18;
				}
				else if(role.getBody() >= 39 && role.getBody() <= 42){			
					nextX = -5;
					nextY = 10;
				}
				else if(role.getBody() >= 43 && role.getBody() <= 46){	
					nextX = -2;
					nextY = 7;			
				}
				else if(role.getBody() >= 7 && role.getBody() <= 10){
					nextX = 16;
					nextY = 11;
				}
				else if(role.getBody() >= 11 && role.getBody() <= 14){			
					nextX = 18;
					nextY = 18;
				}
				else if(role.getBody() >= 15 && role.getBody() <= 18){			
					nextX = 15;
					nextY = 10;
				}
				else if(role.getBody() >= 19 && role.getBody() <= 22){			
					nextX = 16;
					nextY = 25;
				}
				else if(role.getBody() >= 23 && role.getBody() <= 26){			
					nextX = 16;
					nextY = 25;
				}
				else if(role.getBody() >= 27 && role.getBody() <= 34){			
					nextX = 13;
					nextY = 13;
				}
				break;
		}
		// Facing left, the destination is the target's x minus a fixed gap, and its vertical
		// middle (y plus half the height, via >> 1) raised by a fixed amount, both shifted by
		// nextX and nextY. Example for slot 0, body 37 and a target at x 100, y 200, height 40: x
		// = -12 + 100 - 30 = 58 and y = 6 + 200 + 20 - 42 = 184.
		if (role.getSiteDirect() == 0) { // 朝左
			switch( AoeSiteN ){
			case 0:
			case 1:
			case 4:
			case 5:
				//跳到怪物下面
				vecSuperAction.addElement
					(new SuperAction1(vecSuperAction, vecAnim, vecScriptRun, role, 
							imageManage, 12, 
							nextX + n.getX() - 30 , 
							nextY + n.getY() + (n.getHeight() >> 1) - 42));						
				// 被攻击的怪物的动作
				vecSuperAction.addElement
					(new SuperAction17(vecSuperAction, vecScriptEffect, 
						vecAnim, vecFrame, vecScriptRun, role, n, imageManage, 
						damageShow, heroNoShow, AoeSiteN, effect, cir, ActionBoxs));
				// 镰刀轨迹
				vecSuperAction.addElement(
					new SuperAction3(vecSuperAction, vecAnim, vecScriptRun, 
						role, imageManage, 12));						
				//换回原来站位
				if (((role.getBody())&0xFF)>=0x23&&((role.getBody())&0xFF)<=0x3a){
					// The return action is queued only when the low byte of the body lies between
					// 0x23 and 0x3a (35 to 58). Other bodies end this sequence after the trail.
					vecSuperAction.addElement
					(new SuperAction97(vecSuperAction, vecAnim, vecScriptRun, 
						role, imageManage, 12));	
				}
				break;
			// Slots 2 and 3 use gaps of 48 and 52 instead of 30 and 42, placing the attacker 18
			// further left and 10 higher than slots 0, 1, 4 and 5.
			case 2:
				// 同列前上升
				vecSuperAction.addElement
					(new SuperAction1(vecSuperAction, vecAnim, vecScriptRun, role, 
						imageManage, 12, 
						nextX + n.getX() - 48 , 
						nextY + n.getY() + (n.getHeight() >> 1) - 52));				
				// 被攻击的怪物的动作
				vecSuperAction.addElement
					(new SuperAction17(vecSuperAction, vecScriptEffect, 
						vecAnim, vecFrame, vecScriptRun, role, n, imageManage, 
						damageShow, heroNoShow, AoeSiteN, effect, cir, ActionBoxs));					
				// 镰刀轨迹
				vecSuperAction.addElement(
					new SuperAction3(vecSuperAction, vecAnim, vecScriptRun, 
						role, imageManage, 12));						
				//换回原来站位
				if (((role.getBody())&0xFF)>=0x23&&((role.getBody())&0xFF)<=0x3a){
				vecSuperAction.addElement
				(new SuperAction97(vecSuperAction, vecAnim, vecScriptRun, 
					role, imageManage, 12));	
				}
				break;
			case 3:
				// 同列前瞬移于怪前
				vecSuperAction.addElement
					(new SuperAction1(vecSuperAction, vecAnim, vecScriptRun, role, 
						imageManage, 12, 
						nextX + n.getX() - 48 , 
						nextY + n.getY() + (n.getHeight() >> 1) - 52));				
				// 被攻击的怪物的动作
				vecSuperAction.addElement
					(new SuperAction17(vecSuperAction, vecScriptEffect, 
						vecAnim, vecFrame, vecScriptRun, role, n, imageManage, 
						damageShow, heroNoShow, AoeSiteN, effect, cir, ActionBoxs));			
				// With cir set, slot 3 stops after the target reaction: neither the trail nor the
				// return action is queued, so SuperAction17 is the last action added.
				if(!cir){
					// 镰刀轨迹
					vecSuperAction.addElement(
						new SuperAction3(vecSuperAction, vecAnim, vecScriptRun, 
							role, imageManage, 12));						
					//换回原来站位
					if (((role.getBody())&0xFF)>=0x23&&((role.getBody())&0xFF)<=0x3a){
					vecSuperAction.addElement
					(new SuperAction97(vecSuperAction, vecAnim, vecScriptRun, 
						role, imageManage, 12));	
					}
				}
				break;
			}
		}else if (role.getSiteDirect() == 1) { // 朝右
			// Facing right ignores nextX and nextY. The destination lies past the target's right
			// edge (x plus width plus a gap), at a height fixed relative to its vertical middle.
			// No SuperAction97 return action is queued on this side.
			switch( AoeSiteN ){
			case 0:
			case 1:
			case 4:
			case 5:
				// Example: a target at x 100, y 200, width 30 and height 40 gives a destination of
				// 100 + 30 + 22 = 152 and 200 + 20 - 4 = 216.
				vecSuperAction.addElement
					(new SuperAction1(vecSuperAction, vecAnim, vecScriptRun, role, 
						imageManage, 12, 
						n.getX() + n.getWidth() + 22 , 
						n.getY() + (n.getHeight() >> 1) - 4));
				// 被攻击的怪物的动作
				vecSuperAction.addElement
					(new SuperAction17(vecSuperAction, vecScriptEffect, 
						vecAnim, vecFrame, vecScriptRun, role, n, imageManage, 
						damageShow, heroNoShow, AoeSiteN, effect,cir, ActionBoxs));
				// 镰刀轨迹
				vecSuperAction.addElement(
					new SuperAction3(vecSuperAction, vecAnim, vecScriptRun, 
						role, imageManage, 12));						
				break;
			case 2:
				// Slots 2 and 3 use a wider gap of 36 and sit 10 lower than slots 0, 1, 4 and 5
				// (plus 6 instead of minus 4 from the middle).
				vecSuperAction.addElement
					(new SuperAction1(vecSuperAction, vecAnim, vecScriptRun, role, 
						imageManage, 12, 
						n.getX() + n.getWidth() + 36 , 
						n.getY() + (n.getHeight() >> 1) + 6));				
				// 被攻击的怪物的动作
				vecSuperAction.addElement
					(new SuperAction17(vecSuperAction, vecScriptEffect, 
						vecAnim, vecFrame, vecScriptRun, role, n, imageManage, 
						damageShow, heroNoShow, AoeSiteN, effect, cir, ActionBoxs));					
				// 镰刀轨迹
				vecSuperAction.addElement(
					new SuperAction3(vecSuperAction, vecAnim, vecScriptRun, 
						role, imageManage, 12));										
				break;
			case 3:
				vecSuperAction.addElement
					(new SuperAction1(vecSuperAction, vecAnim, vecScriptRun, role, 
						imageManage, 12,
						n.getX() + n.getWidth() + 36 , 
						n.getY() + (n.getHeight() >> 1) + 6));			
				// 被攻击的怪物的动作
				vecSuperAction.addElement
					(new SuperAction17(vecSuperAction, vecScriptEffect, 
						vecAnim, vecFrame, vecScriptRun, role, n, imageManage, 
						damageShow, heroNoShow, AoeSiteN, effect, cir, ActionBoxs));		
				// As on the left side, cir in slot 3 drops the trail, leaving the target reaction
				// as the final action.
				if(!cir){
					// 镰刀轨迹
					vecSuperAction.addElement(
						new SuperAction3(vecSuperAction, vecAnim, vecScriptRun, 
							role, imageManage, 12));										
				}
				break;
			}
		}
	}
	
	/**
	 * 剑刃之舞技能脚本,可带第三个角色
	 */
	@SuppressWarnings("unchecked")
	public Script10( Vector vecRun, Hashtable hashRole,
			Vector vecScriptEffect,
			Vector vecAnim, Vector vecFrame,
			BattleCam cam, ImageManage imageManage, 
			DamageShow damageShow, int roleId, int targetId,
			byte[] heroNoShow, byte AoeSiteN, int[] effect, boolean cir, short[] ActionBoxs, int role3Id ) {		
		// 必须调用该函数
		super( vecRun );

		// Variant that also accepts a third role id; role3Id 0 means there is no third role. In
		// that case every queued action gets the same arguments the single-target constructor
		// would pass, because cir reaches SuperAction17 as mainCir. Each of the three ids is
		// looked up by its decimal string.
		BattleRoleConnect role  = (BattleRoleConnect)hashRole.get(String.valueOf(roleId ));
		BattleRoleConnect n     = (BattleRoleConnect)hashRole.get(String.valueOf(targetId));		
		// n_ext is read only in the third-role branches, so it may be null when role3Id is 0.
		BattleRoleConnect n_ext = (BattleRoleConnect)hashRole.get(String.valueOf(role3Id)); 
		
		// 脚本的动作的角色
		vecRole.addElement(new Integer(roleId )); 
		vecRole.addElement(new Integer(targetId));
		// 有第三个角色时主目标不带cir标记,否则cir只用于主目标
		boolean mainCir;
		// The cir flag is split in two. With a third role, the main target's SuperAction17 gets
		// mainCir false and the caller's cir goes to the third role's SuperAction95. Without one,
		// cir becomes mainCir and the local cir is cleared.
		if( role3Id!=0 ){
			vecRole.addElement(new Integer(role3Id));
			// Forcing slot 4 sends every third-role cast through the shared 0, 1, 4, 5 path, the
			// only path that queues SuperAction95. Slots 2 and 3 below therefore run only when
			// role3Id is 0.
			AoeSiteN = 4;
			mainCir = false;
		}else{
			mainCir = cir;
			cir = false;
		}
		
		// 镜头移动
		vecSuperAction.addElement(new SuperAction57(vecSuperAction, cam, (ShowConnect)role));
		// 一个剑光过程
		vecSuperAction.addElement(new SuperAction81(vecSuperAction, imageManage, "剑刃之舞", vecScriptRun, vecFrame, role));
		// 蓄力特效
		vecSuperAction.addElement(new SuperAction18(vecSuperAction, vecAnim, vecFrame, role ,imageManage));
		
		// 按体型计算位置偏移
		int nextX = 0, nextY = 0;
		// Same body-based offset table as the single-target constructor. The slot read here may
		// already have been forced to 4, so a third-role cast always reads the first group.
		switch( AoeSiteN ){
		case 0:
		case 1:
		case 4:
		case 5:
			if(role.getBody() >= 35 && role.getBody() <= 38){
				nextX = -12;
				nextY = 6;
			}
			else if(role.getBody() >= 39 && role.getBody() <= 42){			
				nextX = -16;
				nextY = 5;
			}
			else if(role.getBody() >= 43 && role.getBody() <= 46){	
				nextX = -16;
				nextY = 6;			
			}
			else if(role.getBody() >= 7 && role.getBody() <= 10){
				nextX = 3;
				nextY = 8;
			}
			else if(role.getBody() >= 11 && role.getBody() <= 14){			
				nextX = 5;
				nextY = 15;
			}
			else if(role.getBody() >= 15 && role.getBody() <= 18){			
				nextX = 5;
				nextY = 6;
			}
			else if(role.getBody() >= 19 && role.getBody() <= 22){			
				nextX = 6;
				nextY = 15;
			}
			else if(role.getBody() >= 23 && role.getBody() <= 26){			
				nextX = 7;
				nextY = 22;
			}
			else if(role.getBody() >= 27 && role.getBody() <= 30){						
				nextX=5;
				nextY=5;
			}
			else if(role.getBody() >= 31){
				role.getBody();
			}
			break;
		case 2:
			if(role.getBody() >= 35 && role.getBody() <= 38){
				nextX = 5;
				nextY = 15;
			}
			else if(role.getBody() >= 39 && role.getBody() <= 42){			
				nextX = -5;
				nextY = 10;
			}
			else if(role.getBody() >= 43 && role.getBody() <= 46){	
				nextX = -2;
				nextY = 7;			
			}
			else if(role.getBody() >= 7 && role.getBody() <= 10){
				nextX = 16;
				nextY = 18;
			}
			else if(role.getBody() >= 11 && role.getBody() <= 14){			
				nextX = 18;
				nextY = 25;
			}
			else if(role.getBody() >= 15 && role.getBody() <= 18){			
				nextX = 15;
				nextY = 10;
			}
			else if(role.getBody() >= 19 && role.getBody() <= 22){			
				nextX = 19;
				nextY = 18;
			}
			else if(role.getBody() >= 23 && role.getBody() <= 26){			
				nextX = 16;
				nextY = 25;
			}
			else if(role.getBody() >= 27 && role.getBody() <= 34){			
				nextX = 19;
				nextY = 13;
			}
			break;
		case 3:
			if(role.getBody() >= 35 && role.getBody() <= 38){
				nextX = 5;
				nextY = 18;
			}
			else if(role.getBody() >= 39 && role.getBody() <= 42){			
				nextX = -5;
				nextY = 10;
			}
			else if(role.getBody() >= 43 && role.getBody() <= 46){	
				nextX = -2;
				nextY = 7;			
			}
			else if(role.getBody() >= 7 && role.getBody() <= 10){
				nextX = 16;
				nextY = 11;
			}
			else if(role.getBody() >= 11 && role.getBody() <= 14){			
				nextX = 18;
				nextY = 18;
			}
			else if(role.getBody() >= 15 && role.getBody() <= 18){			
				nextX = 15;
				nextY = 10;
			}
			else if(role.getBody() >= 19 && role.getBody() <= 22){			
				nextX = 16;
				nextY = 25;
			}
			else if(role.getBody() >= 23 && role.getBody() <= 26){			
				nextX = 16;
				nextY = 25;
			}
			else if(role.getBody() >= 27 && role.getBody() <= 34){			
				nextX = 13;
				nextY = 13;
			}
			break;
		}
		if (role.getSiteDirect() == 0) { // 朝左
			switch( AoeSiteN ){
			case 0:
			case 1:
			case 4:
			case 5:
				//跳到怪物下面
				vecSuperAction.addElement(new SuperAction1(vecSuperAction, vecAnim, vecScriptRun, role, imageManage, 12, nextX + n.getX() - 30 , nextY + n.getY() + (n.getHeight() >> 1) - 42));						
				// With a third role, the main target receives a fresh five-element int array as
				// its effect and null ActionBoxs. The caller's effect, cir and ActionBoxs go
				// instead to SuperAction95 for n_ext, with slot value 2. SuperAction95 is queued
				// after SuperAction17 and before the trail.
				if( role3Id != 0 ){
					// 被攻击的怪物的动作
					vecSuperAction.addElement(new SuperAction17(vecSuperAction, vecScriptEffect, 
							vecAnim, vecFrame, vecScriptRun, role, n, imageManage, damageShow, heroNoShow, AoeSiteN, new int[5], mainCir, null));
					// 第三个角色的动作
					vecSuperAction.addElement(new SuperAction95(vecSuperAction, vecScriptEffect, vecAnim, vecFrame, vecScriptRun, 
							role, n_ext, imageManage, damageShow, heroNoShow, (byte)2, effect, cir, ActionBoxs));						
				}else{
					// 被攻击的怪物的动作
					vecSuperAction.addElement(new SuperAction17(vecSuperAction, vecScriptEffect, 
							vecAnim, vecFrame, vecScriptRun, role, n, imageManage, damageShow, heroNoShow, AoeSiteN, effect, mainCir, ActionBoxs));					
				}
				
				// 镰刀轨迹
				vecSuperAction.addElement(new SuperAction3(vecSuperAction, vecAnim, vecScriptRun, role, imageManage, 12));	
				//换回原来站位
				if (((role.getBody())&0xFF)>=0x23&&((role.getBody())&0xFF)<=0x3a){
					// Same low-byte body check as in the single-target constructor. The return
					// action follows the trail whether or not a third role was hit.
					vecSuperAction.addElement(new SuperAction97(vecSuperAction, vecAnim, 
								vecScriptRun, role, imageManage, 12));	
				}
				break;
			case 2:
				// 同列前上升
				vecSuperAction.addElement(new SuperAction1(vecSuperAction, vecAnim, vecScriptRun, role, imageManage, 12, nextX + n.getX() - 48 , nextY + n.getY() + (n.getHeight() >> 1) - 52));				
				// 被攻击的怪物的动作
				vecSuperAction.addElement(new SuperAction17(vecSuperAction, vecScriptEffect, vecAnim, vecFrame, vecScriptRun, role, n, imageManage, damageShow, heroNoShow, AoeSiteN, effect, mainCir, ActionBoxs));					
				// 镰刀轨迹
				vecSuperAction.addElement(new SuperAction3(vecSuperAction, vecAnim, vecScriptRun, role, imageManage, 12));						
				//换回原来站位
				if (((role.getBody())&0xFF)>=0x23&&((role.getBody())&0xFF)<=0x3a){
					vecSuperAction.addElement(new SuperAction97(vecSuperAction, vecAnim, 
								vecScriptRun, role, imageManage, 12));	
				}
				break;
			case 3:
				// 同列前瞬移于怪前
				vecSuperAction.addElement(new SuperAction1(vecSuperAction, vecAnim, vecScriptRun, role, imageManage, 12, nextX + n.getX() - 48 , nextY + n.getY() + (n.getHeight() >> 1) - 52));				
				// 被攻击的怪物的动作					
				vecSuperAction.addElement(new SuperAction17(vecSuperAction, vecScriptEffect, vecAnim, vecFrame, vecScriptRun, role, n, imageManage, damageShow, heroNoShow, AoeSiteN, effect, mainCir, ActionBoxs));												
				// role3Id is 0 on this path, so mainCir equals the caller's cir, and this mirrors
				// the single-target cut-off for slot 3.
				if(!mainCir){
					// 镰刀轨迹
					vecSuperAction.addElement(new SuperAction3(vecSuperAction, vecAnim, vecScriptRun, role, imageManage, 12));						
					//换回原来站位
					if (((role.getBody())&0xFF)>=0x23&&((role.getBody())&0xFF)<=0x3a){
						vecSuperAction.addElement(new SuperAction97(vecSuperAction, vecAnim, 
									vecScriptRun, role, imageManage, 12));	
					}
				}
				break;
			}
		}else if (role.getSiteDirect() == 1) { // 朝右					
			// The right side again uses fixed gaps from the target's right edge, ignores nextX and
			// nextY, and never queues SuperAction97. The third-role split below matches the left
			// side.
			switch( AoeSiteN ){
			case 0:
			case 1:
			case 4:
			case 5:
				vecSuperAction.addElement(new SuperAction1(vecSuperAction, vecAnim, vecScriptRun, role, imageManage, 12, n.getX() + n.getWidth() + 22 , n.getY() + (n.getHeight() >> 1) - 4));
				if( role3Id != 0 ){
					// 被攻击的怪物的动作
					vecSuperAction.addElement(new SuperAction17(vecSuperAction, vecScriptEffect, vecAnim, vecFrame, vecScriptRun, role, n, imageManage, damageShow, heroNoShow, AoeSiteN, new int[5], mainCir, null));
					// 第三个角色的动作
					vecSuperAction.addElement(new SuperAction95(vecSuperAction, vecScriptEffect, vecAnim, vecFrame, vecScriptRun, role, n_ext, imageManage, damageShow, heroNoShow, (byte)2, effect, cir, ActionBoxs));										
				}else{
					// 被攻击的怪物的动作
					vecSuperAction.addElement(new SuperAction17(vecSuperAction, vecScriptEffect, vecAnim, vecFrame, vecScriptRun, role, n, imageManage, damageShow, heroNoShow, AoeSiteN, effect, mainCir, ActionBoxs));
				}
				// 镰刀轨迹
				vecSuperAction.addElement(new SuperAction3(vecSuperAction, vecAnim, vecScriptRun, role, imageManage, 12));										
				break;
			case 2:
				vecSuperAction.addElement(new SuperAction1(vecSuperAction, vecAnim, vecScriptRun, role, imageManage, 12, n.getX() + n.getWidth() + 36 , n.getY() + (n.getHeight() >> 1) + 6));				
				// 被攻击的怪物的动作
				vecSuperAction.addElement(new SuperAction17(vecSuperAction, vecScriptEffect, vecAnim, vecFrame, vecScriptRun, role, n, imageManage, damageShow, heroNoShow, AoeSiteN, effect, mainCir, ActionBoxs));					
				// 镰刀轨迹
				vecSuperAction.addElement(new SuperAction3(vecSuperAction, vecAnim, vecScriptRun, role, imageManage, 12));										
				break;
			case 3:
				vecSuperAction.addElement(new SuperAction1(vecSuperAction, vecAnim, vecScriptRun, role, imageManage, 12, n.getX() + n.getWidth() + 36 , n.getY() + (n.getHeight() >> 1) + 6));			
				// 被攻击的怪物的动作
				vecSuperAction.addElement(new SuperAction17(vecSuperAction, vecScriptEffect, vecAnim, vecFrame, vecScriptRun, role, n, imageManage, damageShow, heroNoShow, AoeSiteN, effect, mainCir, ActionBoxs));		
				// mainCir true ends the right-facing slot 3 sequence at the target reaction, with
				// no trail queued.
				if(!mainCir){
					// 镰刀轨迹
					vecSuperAction.addElement(new SuperAction3(vecSuperAction, vecAnim, vecScriptRun, role, imageManage, 12));										
				}
				break;
			}
		}
	}
}
