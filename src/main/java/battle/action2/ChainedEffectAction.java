/*
 * Pairs a move of the acting role with a separate chain built up front on host: a RoleSpawnEffect
 * at the given offset, followed by a MoveAction already marked done. Running start() queues the
 * role's move in children and then hands the whole chain to addEffect.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;
import app.action.spawn.RoleSpawnEffect;
import app.ui2.ArchiveReader;

import java.util.Vector;

public class ChainedEffectAction extends BaseEffect{

	public Vector effects;
	public Vector extra;
	
	public BattleRoleConnect role;
	public ArchiveReader context;
	
	public Vector chain;
	
	public ChainedEffectAction(Vector owner, Vector effects, Vector extra,
			BattleRoleConnect role, BattleRoleConnect host, 
			ArchiveReader context, int offsetX, int offsetY) {
		super(owner);
		
		this.effects = effects;
		this.extra = extra;
		
		this.role = role;
		this.context = context;
		
		// chain is its own vector, so the spawn effect and host move run outside children until
		// addEffect takes the chain.
		chain = new Vector();
		
		chain.addElement(new RoleSpawnEffect(chain, 
				null, host, offsetX, offsetY));
		
		MoveAction run = new MoveAction(chain, effects, extra, host, context, 12);
		run.done = true;
		
		chain.addElement(run);
		
	}
	
	@Override
	public void start() {
		// This MoveAction uses the seven-argument constructor with true, unlike the host move in
		// the chain.
		children.addElement(new MoveAction(children, effects, extra, role,
				context, 12, true));
		
		this.addEffect(children, chain);
	}
}
