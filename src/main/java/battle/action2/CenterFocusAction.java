/*
 * Moves a view target smoothly onto a point by swapping in a private ShowSprite as the target's
 * anchor and letting a PointChase drive it. The constructor only stores its inputs; start() does
 * the swap and queues the chase.
 */
package battle.action2;

import battle.ShowConnect;
import app.battle.action.spawn.PointChase;
import app.battle.action.track.SetShowEnd;
import app3.ShowSprite;
import app3.ShowState;

import java.util.Vector;

public class CenterFocusAction extends BaseEffect{

	public ShowSprite focus;
	public ShowState target;
	public ShowConnect showConnect;
	public int duration = 15;
	
	public byte phase;
	
	public CenterFocusAction(Vector owner, ShowState target, ShowConnect showConnect, int duration) {
		super(owner);
		
		this.target = target;
		this.showConnect = showConnect;
		
		this.duration = duration;
		
		focus = new ShowSprite();
		
		phase = 0;
	}
	
	@Override
	public void start() {
		// phase is set to 0 by the constructor, and start() throws whenever it equals 1.
		if(phase == 1) {
			throw new NullPointerException();
		}
		// The current center must be copied before target.connect is replaced below, or the chase
		// would start from the focus sprite's default position.
		focus.centerX = target.connect.getCenterX();
		focus.centerY = target.connect.getCenterY();
		
		target.connect = focus;
		
		SetShowEnd function = new SetShowEnd(target, showConnect);
		// The chase moves focus over duration, and the SetShowEnd built from target and
		// showConnect is passed in as its function.
		PointChase chase = new PointChase(children, function, focus, showConnect, duration);
		
		this.children.addElement(chase);
	}
}
