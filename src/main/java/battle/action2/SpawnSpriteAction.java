/*
 * Creates a text BoardBanner up front; on start it appends the banner to effects and registers an
 * addRemoveElementEffect on pending and effects, passing the banner and 30.
 */
package battle.action2;

import app.effect.BoardBanner;
import app.ui2.ArchiveReader;

import java.util.Vector;

public class SpawnSpriteAction extends BaseEffect{

	public Vector pending;
	public Vector effects;
	public BoardBanner sprite;
	
	public SpawnSpriteAction(Vector owner, ArchiveReader archive, String text, 
			Vector pending, Vector effects) {
		super(owner);
		
		this.pending = pending;
		this.effects = effects;
		sprite = new BoardBanner(archive, text);
	}
	
	@Override
	public void start() {
		effects.addElement(sprite);
		this.addRemoveElementEffect(pending, effects, sprite, 30);
	}
}
