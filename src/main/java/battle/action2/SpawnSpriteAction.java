package battle.action2;

import app.effect.BoardBanner;
import app.ui2.ArchiveReader;

import java.util.Vector;

public class SpawnSpriteAction extends BaseEffect{

	public Vector pending;
	public Vector effects;
	public BoardBanner sprite;
	
	public SpawnSpriteAction(Vector p, ArchiveReader d, String str, 
			Vector pending, Vector effects) {
		super(p);
		
		this.pending = pending;
		this.effects = effects;
		sprite = new BoardBanner(d, str);
	}
	
	@Override
	public void start() {
		// The sprite joins effects as soon as start runs. addBannerEffect then gets pending,
		// effects and the value 30.
		effects.addElement(sprite);
		this.addRemoveElementEffect(pending, effects, sprite, 30);
	}
}
