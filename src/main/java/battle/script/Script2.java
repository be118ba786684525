/*
 * Turns one attack by one role on another into an ordered run of SuperAction objects appended to
 * the inherited vecSuperAction, and appends the ids of the roles involved to the inherited
 * vecRole. Each full constructor looks both roles up in htRole by the decimal text of their ids
 * and may queue a camera step (SuperAction57) and a SuperAction81 given a name string. It then
 * queues a SuperAction1 aimed at a point built from the target's bounds and the attacker's side, a
 * SuperAction4 carrying the damage outcome, a SuperAction3 and, on side 0 for body values 35 to
 * 58, a SuperAction97. Two full constructors take skillName and timesLive, while the other two
 * take neither and shift the side-0 point by an offset table keyed on the attacker's body. One
 * constructor of each pair also takes a pet id that moves the damage onto the pet. Three shorthand
 * constructors supply a zero delay, and getScriptNo reports 2.
 */
package battle.script;

import battle.BattleCam;
import battle.DamageShow;
import battle.ShowConnect;
import battle.effect2.ZData;
import battle.superaction.BattleRoleConnect;
import battle.superaction.SuperAction1;
import battle.superaction.SuperAction3;
import battle.superaction.SuperAction4;
import battle.superaction.SuperAction57;
import battle.superaction.SuperAction81;
import battle.superaction.SuperAction87;
import battle.superaction.SuperAction94;
import battle.superaction.SuperAction97;

import torleNia.ImageManage;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The constructors only append to inherited collections, so the order of the addElement calls is
 * the order of the steps in vecSuperAction. Each SuperAction constructor is also handed
 * vecSuperAction itself.
 */
public class Script2 extends Script{

	
	/**
	 * This value is a final field initialized inline, so every instance holds 2, and getScriptNo
	 * returns it.
	 */
	public final int scriptNo=2;
	
	
	
	/**
	 * This is the skill variant. It always queues a SuperAction81 and then a SuperAction87 holding
	 * timesLive, before the position-dependent steps. getSiteDirect is called on the attacker with
	 * no null check, so attackId must be present in htRole. The target's position is read in every
	 * branch that queues SuperAction1.
	 */
	public Script2(Vector vecAllScript,Hashtable htRole,Vector vecEffect,Vector vecDrawPos,Vector vecNumber
			,BattleCam battleCam,ImageManage imageManage,DamageShow damageShow
			,int attackId,int injureId,byte state,byte action,int damage,boolean isDead,boolean isShowCam,boolean pm,byte type,
			String skillName,int timesLive
			,ZData[] lives,short delay){
		super(vecAllScript);
		
		// htRole is keyed by strings, so attackId 15 is looked up as "15". A role stored under an
		// Integer key would not be found.
		BattleRoleConnect initiativeRole=(BattleRoleConnect)htRole.get(attackId+"");
		BattleRoleConnect beInjureRole=(BattleRoleConnect)htRole.get(injureId+"");  
		// Ids are recorded in attacker, target order. The pet variants add the pet id as a third
		// entry.
		vecRole.addElement(new Integer(attackId));
		vecRole.addElement(new Integer(injureId));
		// The attacker is cast to ShowConnect only when isShowCam is true. In that case it must
		// also implement ShowConnect, or the cast throws ClassCastException.
		if(isShowCam){
			vecSuperAction.addElement(new SuperAction57(vecSuperAction,battleCam,(ShowConnect)initiativeRole));			
		}
		// Only states 4 and 5 consult pm. For them, pm swaps skillName for the fixed 破魔 label, and
		// every other state uses skillName whatever pm is.
		if(state==4||state==5){
			if(pm){
				vecSuperAction.addElement(new SuperAction81(vecSuperAction,imageManage,"破魔",vecScriptRun,vecNumber,initiativeRole));	
			}else{
				vecSuperAction.addElement(new SuperAction81(vecSuperAction,imageManage,skillName,vecScriptRun,vecNumber,initiativeRole));	
			}
		}else{
			vecSuperAction.addElement(new SuperAction81(vecSuperAction,imageManage,skillName,vecScriptRun,vecNumber,initiativeRole));	
		}
		// SuperAction87 always sits between the SuperAction81 step and the SuperAction1 step in
		// this variant.
		vecSuperAction.addElement(new SuperAction87(vecSuperAction,timesLive));
		// Side direction decides which side of the target the SuperAction1 point is on. A value
		// other than 0 or 1 leaves only the camera, name and timesLive steps queued.
		if(initiativeRole.getSiteDirect()==0){
			
			// Actions 0, 1, 4 and 5 share one layout. Actions 2 and 3 use a point 18 smaller in x
			// and 10 smaller in y, and any other action value queues nothing more.
			if(action==0||action==1||action==4||action==5){ 
				// The point is 30 left of the target's x and 42 above its vertical middle. For
				// example, a target at x=100, y=50 with height 40 gives (70, 28), because 40>>1 is
				// 20.
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()-30
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)-42));
				// SuperAction4 receives the whole outcome for the target: state, action, damage,
				// isDead, type, lives and delay.
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,isDead,type,lives,delay));
				vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));
				// Only the low eight bits of the body value are tested here, so bodies 35 through
				// 58 add a SuperAction97 after SuperAction3. The side-1 branches never add it.
				if(((initiativeRole.getBody())&0xff)>=35&&((initiativeRole.getBody())&0xff)<=58){
					vecSuperAction.addElement(new SuperAction97(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));	
				}
			}else if(action==2){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()-48
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)-52));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,isDead,type,lives,delay));
				vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));
				if(((initiativeRole.getBody())&0xff)>=35&&((initiativeRole.getBody())&0xff)<=58){
					vecSuperAction.addElement(new SuperAction97(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));	
				}
			}else if(action==3){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()-48
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)-52));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,isDead,type,lives,delay));
				// When action 3 ends with the target dead, SuperAction3 and SuperAction97 are left
				// out, so the queue stops at SuperAction4.
				if(!isDead){
					vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));	
					if(((initiativeRole.getBody())&0xff)>=35&&((initiativeRole.getBody())&0xff)<=58){
						vecSuperAction.addElement(new SuperAction97(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));	
					}
				}
			}
		}else if(initiativeRole.getSiteDirect()==1){
			// On side 1 the point lies right of the target's box: its x plus width plus 16, and 4
			// above its middle. For example, x=200, width 32, y=60 and height 48 give (248, 80).
			if(action==0||action==1||action==4||action==5){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()+beInjureRole.getWidth()+16
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)-4));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,isDead,type,lives,delay));
				vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));			
			}else if(action==2){
				// Actions 2 and 3 on this side move the point 20 further right and 10 further
				// down. The same target gives (268, 90).
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()+beInjureRole.getWidth()+36
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)+6));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,isDead,type,lives,delay));
				vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));			
			}else if(action==3){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()+beInjureRole.getWidth()+36
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)+6));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,isDead,type,lives,delay));
				// As on side 0, a dead target after action 3 means no SuperAction3 is queued.
				if(!isDead){
					vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));
				}					
			}
		}
	}
	
	
	
	/**
	 * This is the skill variant with a pet. petId 0 means no pet and gives the same step layout as
	 * the first constructor. A non-zero petId keeps the target alive, strips its damage and hands
	 * damage and death to the pet through SuperAction94.
	 */
	public Script2(Vector vecAllScript,Hashtable htRole,Vector vecEffect,Vector vecDrawPos,Vector vecNumber
			,BattleCam battleCam,ImageManage imageManage,DamageShow damageShow
			,int attackId,int injureId,byte state,byte action,int damage,boolean isDead,boolean isShowCam,boolean pm,byte type,
			String skillName,int timesLive
			,ZData[] lives,short delay,int petId){
		super(vecAllScript);
		
		BattleRoleConnect initiativeRole=(BattleRoleConnect)htRole.get(attackId+"");
		BattleRoleConnect beInjureRole=(BattleRoleConnect)htRole.get(injureId+"");
		// pet stays null when petId is 0, and it is only used in branches guarded by petId!=0.
		BattleRoleConnect pet=null;
		// injureDead holds the target's death flag. After the split below, isDead only matters as
		// the pet's death flag.
		boolean injureDead;
		vecRole.addElement(new Integer(attackId));
		vecRole.addElement(new Integer(injureId));
		// with a pet, the target takes no damage and the pet takes the hit
		if(petId!=0){
			pet=(BattleRoleConnect)htRole.get(petId+"");
			vecRole.addElement(new Integer(petId));
			// Forcing action to 4 sends every pet case through the 0/1/4/5 branches, which are the
			// only ones that check petId. For example, petId 7 with action 2 still uses the
			// -30/-42 point.
			action=4;
			injureDead=false;
		}else{
			// Without a pet, the caller's death flag moves into injureDead, which every
			// SuperAction4 call below reads.
			injureDead=isDead;
			isDead=false;
		}
		if(isShowCam){
			vecSuperAction.addElement(new SuperAction57(vecSuperAction,battleCam,(ShowConnect)initiativeRole));			
		}
		if(state==4||state==5){
			if(pm){
				vecSuperAction.addElement(new SuperAction81(vecSuperAction,imageManage,"破魔",vecScriptRun,vecNumber,initiativeRole));	
			}else{
				vecSuperAction.addElement(new SuperAction81(vecSuperAction,imageManage,skillName,vecScriptRun,vecNumber,initiativeRole));	
			}
		}else{
			vecSuperAction.addElement(new SuperAction81(vecSuperAction,imageManage,skillName,vecScriptRun,vecNumber,initiativeRole));
		}
		vecSuperAction.addElement(new SuperAction87(vecSuperAction,timesLive));
		if(initiativeRole.getSiteDirect()==0){
			
			if(action==0||action==1||action==4||action==5){ 
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()-30
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)-42));
				if(petId!=0){
					// The target's SuperAction4 gets damage 0 and injureDead false. The real
					// damage and isDead go to SuperAction94 for the pet, with the fixed action
					// code 2, the inherited orderType rather than the type parameter, and two
					// trailing zeros.
					vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,0,injureDead,type,lives,delay));
					vecSuperAction.addElement(new SuperAction94(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,pet,imageManage,damageShow,state,(byte)2,damage,isDead,orderType,lives,delay,0,0)); 
				}else{
					vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,injureDead,type,lives,delay));
				}
				vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));
				if(((initiativeRole.getBody())&0xff)>=35&&((initiativeRole.getBody())&0xff)<=58){
					vecSuperAction.addElement(new SuperAction97(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));	
				}
			}else if(action==2){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()-48
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)-52));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,injureDead,type,lives,delay));
				vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));
				if(((initiativeRole.getBody())&0xff)>=35&&((initiativeRole.getBody())&0xff)<=58){
					vecSuperAction.addElement(new SuperAction97(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));	
				}
			}else if(action==3){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()-48
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)-52));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,injureDead,type,lives,delay));
				// Here injureDead always equals the caller's isDead, because a pet forces action 4
				// and can never reach the action-3 branch.
				if(!injureDead){
					vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));	
					if(((initiativeRole.getBody())&0xff)>=35&&((initiativeRole.getBody())&0xff)<=58){
						vecSuperAction.addElement(new SuperAction97(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));	
					}
				}
			}
		}else if(initiativeRole.getSiteDirect()==1){
			if(action==0||action==1||action==4||action==5){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()+beInjureRole.getWidth()+16
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)-4));
				// This is the same pet split as on side 0. SuperAction94 is queued right after the
				// zero-damage SuperAction4 and before SuperAction3.
				if(petId!=0){
					vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,0,injureDead,type,lives,delay));
					vecSuperAction.addElement(new SuperAction94(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,pet,imageManage,damageShow,state,(byte)2,damage,isDead,orderType,lives,delay,0,0)); 
				}else{
					vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,injureDead,type,lives,delay));
				}
				vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));			
			}else if(action==2){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()+beInjureRole.getWidth()+36
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)+6));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,injureDead,type,lives,delay));
				vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));
			}else if(action==3){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()+beInjureRole.getWidth()+36
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)+6));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,injureDead,type,lives,delay));
				// This is reached only without a pet, so a dead target skips SuperAction3 just as
				// in the first constructor.
				if(!injureDead){
					vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));
				}					
			}										
		}	
	}
	
	
	
	/**
	 * This is the variant with no skill name or timesLive, so no SuperAction87 is queued. A
	 * SuperAction81 is queued only for state 4 or 5 with pm (label 破魔) or for state 6 (label 偷窃);
	 * otherwise there is none. The side-0 point is shifted by an offset (x, y) chosen from the
	 * attacker's body value and the action.
	 */
	public Script2(Vector vecAllScript,Hashtable htRole,Vector vecEffect,Vector vecDrawPos,Vector vecNumber
			,BattleCam battleCam,ImageManage imageManage,DamageShow damageShow
			,int attackId,int injureId,byte state,byte action,int damage,boolean isDead,boolean isShowCam,boolean pm,byte type
			,ZData[] lives,short delay){
		super(vecAllScript);
		BattleRoleConnect initiativeRole=(BattleRoleConnect)htRole.get(attackId+"");
		BattleRoleConnect beInjureRole=(BattleRoleConnect)htRole.get(injureId+"");
		vecRole.addElement(new Integer(attackId));
		vecRole.addElement(new Integer(injureId));
		if(isShowCam){
			vecSuperAction.addElement(new SuperAction57(vecSuperAction,battleCam,(ShowConnect)initiativeRole));			
		}
		if(state==4||state==5){ 
			if(pm){
				vecSuperAction.addElement(new SuperAction81(vecSuperAction,imageManage,"破魔",vecScriptRun,vecNumber,initiativeRole));	
			}
		}else if(state==6){
			vecSuperAction.addElement(new SuperAction81(vecSuperAction,imageManage,"偷窃",vecScriptRun,vecNumber,initiativeRole));	
		}  
		// landing offset of the attacker by body type, used on the left side only
		int x=8;
		// The starting values 8 and 14 survive for body ranges that set only one axis. For
		// example, action 0 with body 9 sets y=8 and keeps x=8.
		int y=14;
		// Bodies 0 to 6 and 47 upward fall through to (0, 0). These range tests compare the raw
		// getBody() value, unlike the masked test used for SuperAction97.
		if(action==0||action==1||action==4||action==5){ 
			if(initiativeRole.getBody()>=35&&initiativeRole.getBody()<=38){
				y=13;
				x=-10;
			}else if(initiativeRole.getBody()>=39&&initiativeRole.getBody()<=42){
				y=8;
				x=-10;
			}else if(initiativeRole.getBody()>=43&&initiativeRole.getBody()<=46){
				y=8;
				x=-12;
			}else if(initiativeRole.getBody()>=7&&initiativeRole.getBody()<=10){
				y=8;
			}else if(initiativeRole.getBody()>=11&&initiativeRole.getBody()<=14){
				y=15;
			}else if(initiativeRole.getBody()>=15&&initiativeRole.getBody()<=18){
				y=8;
			}else if(initiativeRole.getBody()>=19&&initiativeRole.getBody()<=22){
				y=20;
				x=5;
			}else if(initiativeRole.getBody()>=23&&initiativeRole.getBody()<=26){
				y=13;				
			}else if(initiativeRole.getBody()>=27&&initiativeRole.getBody()<=30){
				y=8;
				x=13;
			}else if(initiativeRole.getBody()>=31&&initiativeRole.getBody()<=34){
				y=8;				
			}else{
				x=0;
				y=0;
			}
		}else if(action==2){
			// For action 2, bodies 39 to 46 share one offset and bodies 27 to 34 share another.
			if(initiativeRole.getBody()>=35&&initiativeRole.getBody()<=38){
				y=15;
				x=-1;
			}else if(initiativeRole.getBody()>=39&&initiativeRole.getBody()<=42||initiativeRole.getBody()>=43&&initiativeRole.getBody()<=46){
				y=7;
				x=-6;
			}else if(initiativeRole.getBody()>=7&&initiativeRole.getBody()<=10){
				y=16;
				x=16;
			}else if(initiativeRole.getBody()>=11&&initiativeRole.getBody()<=14){
				y=19;
				x=16;
			}else if(initiativeRole.getBody()>=15&&initiativeRole.getBody()<=18){
				y=12;
				x=16;
			}else if(initiativeRole.getBody()>=19&&initiativeRole.getBody()<=22){
				y=20;
				x=16;
			}else if(initiativeRole.getBody()>=23&&initiativeRole.getBody()<=26){
				y=21;
				x=16;
			}else if(initiativeRole.getBody()>=27&&initiativeRole.getBody()<=34){
				y=16;
				x=21;
			}else{
				x=0;
				y=0;
			}
		}else if(action==3){
			// For action 3, bodies 35 to 38 change only x, so y keeps its starting 14.
			if(initiativeRole.getBody()>=35&&initiativeRole.getBody()<=38){
				x=-7;
			}else if(initiativeRole.getBody()>=39&&initiativeRole.getBody()<=42||initiativeRole.getBody()>=43&&initiativeRole.getBody()<=46){
				y=8;
				x=-13;
			}else if(initiativeRole.getBody()>=7&&initiativeRole.getBody()<=10){
				y=16;
				x=16;
			}else if(initiativeRole.getBody()>=11&&initiativeRole.getBody()<=14){
				y=19;
				x=16;
			}else if(initiativeRole.getBody()>=15&&initiativeRole.getBody()<=18){
				y=12;
				x=16;
			}else if(initiativeRole.getBody()>=19&&initiativeRole.getBody()<=22){
				y=20;
				x=16;
			}else if(initiativeRole.getBody()>=23&&initiativeRole.getBody()<=26){
				y=21;
				x=16;
			}else if(initiativeRole.getBody()>=27&&initiativeRole.getBody()<=34){
				y=16;
				x=21;
			}else{
				x=0;
				y=0;
			}
		}else{
			// Other actions reset the offset to zero, and none of the branches below queue steps
			// for them anyway.
			x=0;
			y=0;
		}
		if(initiativeRole.getSiteDirect()==0){ 

			if(action==0||action==1||action==4||action==5){ 
				// For example, action 0 with body 20 falls in the 19-to-22 range, giving x=5 and
				// y=20. With a target at x=100, y=50 and height 40, the point is (100-30+5,
				// 50+20-42+20) = (75, 48).
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()-30+x
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)-42+y));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,isDead,type,lives,delay));
				vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));
				if(((initiativeRole.getBody())&0xff)>=35&&((initiativeRole.getBody())&0xff)<=58){
					vecSuperAction.addElement(new SuperAction97(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));	
				}
			}else if(action==2){
				// With action 2, body 30 (x=21, y=16) and the same target, the point is
				// (100-48+21, 50+20-52+16) = (73, 34).
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()-48+x
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)-52+y));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,isDead,type,lives,delay));
				vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));
				if(((initiativeRole.getBody())&0xff)>=35&&((initiativeRole.getBody())&0xff)<=58){
					vecSuperAction.addElement(new SuperAction97(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));	
				}
			}else if(action==3){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()-48+x
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)-52+y));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,isDead,type,lives,delay));
				// A dead target after action 3 skips SuperAction3 and SuperAction97.
				if(!isDead){
					vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));
					if(((initiativeRole.getBody())&0xff)>=35&&((initiativeRole.getBody())&0xff)<=58){
						vecSuperAction.addElement(new SuperAction97(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));	
					}	
				}
			}
		}else if(initiativeRole.getSiteDirect()==1){ 
			// The side-1 points match the skill variant exactly, because the offset computed above
			// is not added here.
			if(action==0||action==1||action==4||action==5){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()+beInjureRole.getWidth()+16
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)-4));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,isDead,type,lives,delay));
				vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));			
			}else if(action==2){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()+beInjureRole.getWidth()+36
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)+6));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,isDead,type,lives,delay));
				vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));
			}else if(action==3){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()+beInjureRole.getWidth()+36
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)+6));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,isDead,type,lives,delay));
				if(!isDead){
					vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));
				}
			}
		}
	}
	
	
	
	/**
	 * This combines the offset table and fixed labels of the previous constructor with the pet
	 * split of the second. The offset is looked up after a pet has forced action to 4.
	 */
	public Script2(Vector vecAllScript,Hashtable htRole,Vector vecEffect,Vector vecDrawPos,Vector vecNumber
			,BattleCam battleCam,ImageManage imageManage,DamageShow damageShow
			,int attackId,int injureId,byte state,byte action,int damage,boolean isDead,boolean isShowCam,boolean pm,byte type
			,ZData[] lives,short delay,int petId){
		super(vecAllScript);
		
		BattleRoleConnect initiativeRole=(BattleRoleConnect)htRole.get(attackId+"");
		BattleRoleConnect beInjureRole=(BattleRoleConnect)htRole.get(injureId+"");
		BattleRoleConnect pet=null;
		boolean injureDead;
		vecRole.addElement(new Integer(attackId));
		vecRole.addElement(new Integer(injureId));
		// with a pet, the target takes no damage and the pet takes the hit
		if(petId!=0){
			pet=(BattleRoleConnect)htRole.get(petId+"");
			vecRole.addElement(new Integer(petId));
			// Because action becomes 4 before the offset lookup, a pet case always reads the
			// 0/1/4/5 column of the table below, whatever action the caller passed.
			action=4;
			injureDead=false;
		}else{
			injureDead=isDead;
			isDead=false;
		}
		if(isShowCam){
			vecSuperAction.addElement(new SuperAction57(vecSuperAction,battleCam,(ShowConnect)initiativeRole));			
		}
		if(state==4||state==5){ 
			if(pm){
				vecSuperAction.addElement(new SuperAction81(vecSuperAction,imageManage,"破魔",vecScriptRun,vecNumber,initiativeRole));	
			}
		}else if(state==6){
			vecSuperAction.addElement(new SuperAction81(vecSuperAction,imageManage,"偷窃",vecScriptRun,vecNumber,initiativeRole));	
		}  
		// landing offset of the attacker by body type, used on the left side only
		int x=8;
		int y=14;
		// The body ranges and offsets match the previous constructor's table. For action 3 with
		// bodies 35 to 38, y is set to 14 explicitly, which equals its starting value.
		if(action==0||action==1||action==4||action==5){ 
			if(initiativeRole.getBody()>=35&&initiativeRole.getBody()<=38){
				y=13;
				x=-10;
			}else if(initiativeRole.getBody()>=39&&initiativeRole.getBody()<=42){
				y=8;
				x=-10;
			}else if(initiativeRole.getBody()>=43&&initiativeRole.getBody()<=46){
				y=8;
				x=-12;
			}else if(initiativeRole.getBody()>=7&&initiativeRole.getBody()<=10){
				y=8;
			}else if(initiativeRole.getBody()>=11&&initiativeRole.getBody()<=14){
				y=15;
			}else if(initiativeRole.getBody()>=15&&initiativeRole.getBody()<=18){
				y=8;
			}else if(initiativeRole.getBody()>=19&&initiativeRole.getBody()<=22){
				y=20;
				x=5;
			}else if(initiativeRole.getBody()>=23&&initiativeRole.getBody()<=26){
				y=13;
			}else if(initiativeRole.getBody()>=27&&initiativeRole.getBody()<=30){
				y=8;
				x=13;
			}else if(initiativeRole.getBody()>=31&&initiativeRole.getBody()<=34){
				y=8;
			}else{
				x=0;
				y=0;
			}
		}else if(action==2){
			if(initiativeRole.getBody()>=35&&initiativeRole.getBody()<=38){
				y=15;
				x=-1;
			}else if(initiativeRole.getBody()>=39&&initiativeRole.getBody()<=42||initiativeRole.getBody()>=43&&initiativeRole.getBody()<=46){
				y=7;
				x=-6;
			}else if(initiativeRole.getBody()>=7&&initiativeRole.getBody()<=10){
				y=16;
				x=16;
			}else if(initiativeRole.getBody()>=11&&initiativeRole.getBody()<=14){
				y=19;
				x=16;
			}else if(initiativeRole.getBody()>=15&&initiativeRole.getBody()<=18){
				y=12;
				x=16;
			}else if(initiativeRole.getBody()>=19&&initiativeRole.getBody()<=22){
				y=20;
				x=16;
			}else if(initiativeRole.getBody()>=23&&initiativeRole.getBody()<=26){
				y=21;
				x=16;
			}else if(initiativeRole.getBody()>=27&&initiativeRole.getBody()<=34){
				y=16;
				x=21;
			}else{
				x=0;
				y=0;
			}
		}else if(action==3){
			if(initiativeRole.getBody()>=35&&initiativeRole.getBody()<=38){
				y=14;
				x=-7;
			}else if(initiativeRole.getBody()>=39&&initiativeRole.getBody()<=42||initiativeRole.getBody()>=43&&initiativeRole.getBody()<=46){
				y=8;
				x=-13;
			}else if(initiativeRole.getBody()>=7&&initiativeRole.getBody()<=10){
				y=16;
				x=16;
			}else if(initiativeRole.getBody()>=11&&initiativeRole.getBody()<=14){
				y=19;
				x=16;
			}else if(initiativeRole.getBody()>=15&&initiativeRole.getBody()<=18){
				y=12;
				x=16;
			}else if(initiativeRole.getBody()>=19&&initiativeRole.getBody()<=22){
				y=20;
				x=16;
			}else if(initiativeRole.getBody()>=23&&initiativeRole.getBody()<=26){
				y=21;
				x=16;
			}else if(initiativeRole.getBody()>=27&&initiativeRole.getBody()<=34){
				y=16;
				x=21;
			}else{
				x=0;
				y=0;
			}
		}else{
			x=0;
			y=0;
		}
		if(initiativeRole.getSiteDirect()==0){ 

			if(action==0||action==1||action==4||action==5){ 
				// x+(getX()-30) is the same value as getX()-30+x in the previous constructor. Body
				// 20 and a target at x=100 still give 75.
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,x+(beInjureRole.getX()-30)
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)-42+y));
				if(petId!=0){
					// With a pet, the target gets zero damage and stays alive, while SuperAction94
					// carries the damage, the pet's death flag and orderType for the pet.
					vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,0,injureDead,type,lives,delay));
					vecSuperAction.addElement(new SuperAction94(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,pet,imageManage,damageShow,state,(byte)2,damage,isDead,orderType,lives,delay,0,0)); 
				}else{
					vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,injureDead,type,lives,delay));
				}
				vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));
				if(((initiativeRole.getBody())&0xff)>=35&&((initiativeRole.getBody())&0xff)<=58){
					vecSuperAction.addElement(new SuperAction97(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));	
				}
			}else if(action==2){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,x+(beInjureRole.getX()-48)
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)-52+y));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,injureDead,type,lives,delay));
				vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));
				if(((initiativeRole.getBody())&0xff)>=35&&((initiativeRole.getBody())&0xff)<=58){
					vecSuperAction.addElement(new SuperAction97(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));	
				}
			}else if(action==3){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,x+(beInjureRole.getX()-48)
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)-52+y));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,injureDead,type,lives,delay));
				// Only a pet-free call reaches action 3, so injureDead here is the caller's
				// isDead.
				if(!injureDead){
					vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));
					if(((initiativeRole.getBody())&0xff)>=35&&((initiativeRole.getBody())&0xff)<=58){
						vecSuperAction.addElement(new SuperAction97(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));	
					}	
				}
			}
		}else if(initiativeRole.getSiteDirect()==1){ 

			if(action==0||action==1||action==4||action==5){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()+beInjureRole.getWidth()+16
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)-4));
				if(petId!=0){
					vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,0,injureDead,type,lives,delay));
					vecSuperAction.addElement(new SuperAction94(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,pet,imageManage,damageShow,state,(byte)2,damage,isDead,orderType,lives,delay,0,0)); 
				}else{
					vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,injureDead,type,lives,delay));
				}
				vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));			
			}else if(action==2){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()+beInjureRole.getWidth()+36
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)+6));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,injureDead,type,lives,delay));
				vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));
			}else if(action==3){
				vecSuperAction.addElement(new SuperAction1(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12,beInjureRole.getX()+beInjureRole.getWidth()+36
						,beInjureRole.getY()+(beInjureRole.getHeight()>>1)+6));
				vecSuperAction.addElement(new SuperAction4(vecSuperAction,vecEffect,vecDrawPos,vecNumber,vecScriptRun,initiativeRole,beInjureRole,imageManage,damageShow,state,action,damage,injureDead,type,lives,delay));
				// A dead target after action 3 leaves out SuperAction3 on this side as well.
				if(!injureDead){
					vecSuperAction.addElement(new SuperAction3(vecSuperAction,vecDrawPos,vecScriptRun,initiativeRole,imageManage,12));
				}
			}										
		}
	}
	
	
	
	/**
	 * The cast to short picks the (lives, short delay) overload. A plain int 0 would instead match
	 * the overload whose last parameter is int petId.
	 */
	public Script2(Vector vecAllScript,Hashtable htRole,Vector vecEffect,Vector vecDrawPos,Vector vecNumber
			,BattleCam battleCam,ImageManage imageManage,DamageShow damageShow
			,int attackId,int injureId,byte state,byte action,int damage,boolean isDead,boolean isShowCam,boolean pm,byte type
			,ZData[] lives){
		this(vecAllScript,htRole,vecEffect,vecDrawPos,vecNumber
				,battleCam,imageManage,damageShow
				,attackId,injureId,state,action,damage,isDead,isShowCam,pm,type
				,lives,(short)0);
	}
	
	/**
	 * This forwards to the skill variant with delay 0 and no pet.
	 */
	public Script2(Vector vecAllScript,Hashtable htRole,Vector vecEffect,Vector vecDrawPos,Vector vecNumber
			,BattleCam battleCam,ImageManage imageManage,DamageShow damageShow
			,int attackId,int injureId,byte state,byte action,int damage,boolean isDead,boolean isShowCam,boolean pm,byte type,
			String skillName,int timesLive
			,ZData[] lives){
		this(vecAllScript,htRole,vecEffect,vecDrawPos,vecNumber
				,battleCam,imageManage,damageShow
				,attackId,injureId,state,action,damage,isDead,isShowCam,pm,type,skillName,timesLive
				,lives,(short)0);
	}
	
	/**
	 * This forwards to the offset-table pet variant with delay 0. The (short)0 places the zero in
	 * the delay slot so that petId lands in the final int parameter.
	 */
	public Script2(Vector vecAllScript,Hashtable htRole,Vector vecEffect,Vector vecDrawPos,Vector vecNumber
			,BattleCam battleCam,ImageManage imageManage,DamageShow damageShow
			,int attackId,int injureId,byte state,byte action,int damage,boolean isDead,boolean isShowCam,boolean pm,byte type
			,ZData[] lives,int petId){
		this(vecAllScript,htRole,vecEffect,vecDrawPos,vecNumber
				,battleCam,imageManage,damageShow
				,attackId,injureId,state,action,damage,isDead,isShowCam,pm,type
				,lives,(short)0,petId);
	}

	/**
	 * Returns the constant 2 held in scriptNo.
	 */
	@Override
	public int getScriptNo() {
		return scriptNo;
	}

}
