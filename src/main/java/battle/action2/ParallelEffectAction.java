/*
 * Applies one skill hit to several targets. The first constructor adds an InjureAction per target
 * straight to children, leaving runs empty, so start() queues nothing. The second builds a
 * HitAction per target in runs and, for each index whose lift id is nonzero, a SkillAction3 aimed
 * at the role that lift names. That sub-run carries the damage, and start() later queues each run
 * and its sub-run with the same random delay group.
 */
package battle.action2;

import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import app.ui2.ArchiveReader;
import app3.BattleHud;
import app3.MathUtils;

import java.util.Hashtable;
import java.util.Vector;

public class ParallelEffectAction extends BaseEffect{

	public RunConnect[] runs;

	public ParallelEffectAction(Vector owner, Hashtable roles, 
			Vector roleList, Vector spriteList, Vector messageList, ArchiveReader archive, BattleHud hud,
			int casterId, int[] ids, byte[] hitTypes, byte[] modes, int[] damages, byte skillId, boolean[] deaths,
			byte side) {
		super(owner);
		runs = new RunConnect[0];
		// Each target draws its own group between 5 and ids.length*5; with 3 targets each lies
		// between 5 and 15, so hits are staggered.
		int[] groups = new int[ids.length];
		for(int i=0; i<ids.length; i++) {
			
			groups[i] = MathUtils.randomInRange(5, ids.length*5);
			
			// hitTypes, modes, damages and deaths are read at each target's index and must be at
			// least as long as ids.
			children.addElement(new InjureAction(
					children, roleList, spriteList, messageList, (BattleRoleConnect)roles.get(String.valueOf(casterId)),
					(BattleRoleConnect)roles.get(String.valueOf(ids[i])),
					archive, hud, hitTypes[i], modes[i], damages[i], skillId, deaths[i], true, side, groups[i]));
		}
	}
	
	/**
	 * flags holds the lift ids from the second constructor and stays null after the first, which
	 * turns off the sub-run branch in start().
	 */
	public int[] flags;
	public RunConnect[] subRuns;
	
	@Override
	public void start() {
		int[] groups = new int[runs.length];
		for(int i=0; i<runs.length; i++) {
			groups[i] = MathUtils.randomInRange(5, runs.length*5);
			
			this.addRunEffect(children, runs[i], groups[i], false);
			
			// flags is indexed by the run index, so it must be at least as long as runs; a nonzero
			// entry means a sub-run was built at that index.
			if(flags != null && flags.length > 0 && flags[i] != 0) {
				if(subRuns[i] != null) {
					// The sub-run shares its main run's group, so both are queued with the same
					// delay.
					this.addRunEffect(children, subRuns[i], groups[i], false);
				}
			}
		}
	}
	
	/**
	 * lifts is read at every target index and also drives its own loops, so it, modes, deaths,
	 * damages and hitTypes must be at least as long as ids.
	 */
	public ParallelEffectAction(Vector owner, Hashtable roles, 
			Vector roleList, Vector spriteList, Vector messageList, ArchiveReader archive, BattleHud hud,
			int casterId, int[] ids, byte[] hitTypes, byte[] modes, int[] damages, byte skillId, boolean[] deaths,
			int[] lifts, 
			byte side) {
		super(owner);
			
		this.flags = lifts;
		
		this.runs = new RunConnect[ids.length];
		
		BattleRoleConnect[] subs = new BattleRoleConnect[lifts.length];
		boolean[] subDeaths = new boolean[lifts.length];
		
		for(int i=0; i<lifts.length; i++) {
			if(lifts[i] != 0) {
				subs[i] = (BattleRoleConnect)roles.get(String.valueOf(lifts[i]));
				subDeaths[i] = deaths[i];
				
				// This writes into the caller's deaths and modes. It must come before the runs loop
				// reads them; the original deaths entry is kept in subDeaths for the sub-run.
				deaths[i] = false;
				modes[i] = 4;
			} 
		}
		
		for(int i=0; i<ids.length; i++) {
			int sub = 0;
			// A lifted target's main hit carries zero damage, because the full amount goes to the
			// sub-run built below.
			if(lifts[i] == 0) {
				sub = damages[i];
			}
			
			runs[i] = new HitAction(children, roleList, spriteList, messageList, children,
					(BattleRoleConnect)roles.get(String.valueOf(casterId)),
					(BattleRoleConnect)roles.get(String.valueOf(ids[i])), archive, hud, hitTypes[i], modes[i], sub, skillId, deaths[i], true,
					side);
		}
		
		subRuns = new RunConnect[lifts.length];
		for(int i=0; i<lifts.length; i++) {
			if(lifts[i] != 0) {
				// spread the value over the parts, the remainder goes to the first one
				int remainder = damages[i] % 1;
				int[] parts = new int[1];
				for(int k=0; k<1; k++) {
					int part = damages[i] / 1;
					if(remainder > 0) {
						if(k == 0) {
							part += remainder;
						}
					}
					
					parts[k] = part;
				}
				
				byte kind = hitTypes[i];
				
				// The sub-run hits subs[i], the role named by the lift id, using mode 2 and the
				// death flag saved before deaths[i] was cleared.
				subRuns[i] = new SkillAction3(children, roleList, spriteList, messageList, children, (BattleRoleConnect)roles.get(String.valueOf(casterId)),
						subs[i], archive, hud, hitTypes[i], (byte)2, parts, subDeaths[i], (byte)39, (short)0);
			}
		}
	}
}
