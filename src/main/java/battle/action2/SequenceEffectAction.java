package battle.action2;

import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import app.ui2.ArchiveReader;
import app3.BattleHud;
import app3.MathUtils;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One effect runner per target id; each target's start is pushed back by a random group value.
 */
public class SequenceEffectAction extends BaseEffect{
	
	public RunConnect[] runs;

	/**
	 * Each target gets a SkillEffectRunner added straight to children, so runs stays empty and
	 * start() queues nothing. The per-target arrays must be at least as long as ids.
	 */
	public SequenceEffectAction(Vector p, Hashtable list, 
			Vector list2, Vector list3, Vector list4, ArchiveReader d, BattleHud v,
			int g, int[] ids, byte[] s2, byte[] s3, int[] ii2, byte p2, boolean[] ss3,
			byte side) {
		super(p);
		runs = new RunConnect[0];
		int[] groups = new int[ids.length];
		for(int i=0; i<ids.length; i++) {
			
			// The range grows with the target count: two targets draw from 5 to 10.
			groups[i] = MathUtils.randomInRange(5, ids.length*5);
			
			children.addElement(new SkillEffectRunner(
					children, list2, list3, list4, (BattleRoleConnect)list.get(String.valueOf(g)),
					(BattleRoleConnect)list.get(String.valueOf(ids[i])),
					d, v, s2[i], s3[i], ii2[i], p2, ss3[i], true, side, groups[i]));
		}
	}
	
	public int[] flags;
	public RunConnect[] subRuns;
	
	@Override
	public void start() {
		int[] groups = new int[runs.length];
		for(int i=0; i<runs.length; i++) {
			groups[i] = MathUtils.randomInRange(5, runs.length*5);
			
			// Each run is queued; a flagged sub-run shares its run's group and so starts with it.
			this.addRunEffect(children, runs[i], groups[i], false);
			
			if(flags != null && flags.length > 0 && flags[i] != 0) {
				if(subRuns[i] != null) {
					this.addRunEffect(children, subRuns[i], groups[i], false);
				}
			}
		}
	}
	
	/**
	 * lifts is read at every target index and also drives its own loops, so it and the other
	 * arrays must be at least as long as ids.
	 */
	public SequenceEffectAction(Vector p, Hashtable list, 
			Vector list2, Vector list3, Vector list4, ArchiveReader d, BattleHud v,
			int g, int[] ids, byte[] s2, byte[] s3, int[] ii2, byte p2, boolean[] ss3,
			int[] lifts, 
			byte side) {
		super(p);
			
		this.flags = lifts;
		
		this.runs = new RunConnect[ids.length];
		
		BattleRoleConnect[] subs = new BattleRoleConnect[lifts.length];
		boolean[] fliped = new boolean[lifts.length];
		
		for(int i=0; i<lifts.length; i++) {
			if(lifts[i] != 0) {
				subs[i] = (BattleRoleConnect)list.get(String.valueOf(lifts[i]));
				fliped[i] = ss3[i];
				
				// This writes into the caller's ss3 and s3. It must come before the runs loop
				// reads them; the original ss3 is kept in fliped for the sub-run.
				ss3[i] = false;
				s3[i] = 4;
			} 
		}
		
		for(int i=0; i<ids.length; i++) {
			int sub = 0;
			// A lifted target's run carries 0, and its value moves to the sub-run.
			if(lifts[i] == 0) {
				sub = ii2[i];
			}
			
			runs[i] = new QueuedEffect(
					children, list2, list3, list4, children, (BattleRoleConnect)list.get(String.valueOf(g)),
					(BattleRoleConnect)list.get(String.valueOf(ids[i])), d, v, s2[i], s3[i], sub, p2, ss3[i], true,
					side);
		}
		
		subRuns = new RunConnect[lifts.length];
		for(int i=0; i<lifts.length; i++) {
			if(lifts[i] != 0) {
				// spread the value over the parts, the remainder goes to the first one
				int devo = ii2[i] % 1;
				int[] hs = new int[1];
				for(int k=0; k<1; k++) {
					int h2 = ii2[i] / 1;
					if(devo > 0) {
						if(k == 0) {
							h2 += devo;
						}
					}
					
					hs[k] = h2;
				}
				
				byte kind = s2[i];
				
				// The sub-run aims at the role found by lifts[i], not ids[i].
				subRuns[i] = new SkillAction3(children, list2, list3, list4, children, (BattleRoleConnect)list.get(String.valueOf(g)),
						subs[i], d, v, s2[i], (byte)2, hs, fliped[i], (byte)39, (short)0);
			}
		}
	}
}
