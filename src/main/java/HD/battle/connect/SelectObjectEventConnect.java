/*
 * Callbacks for a selection step, exposing its skill item and a role table.
 */
package HD.battle.connect;

import game.mail.ItemAttribute;

import java.util.Hashtable;

public interface SelectObjectEventConnect {

	public void action();

	public void end();

	public ItemAttribute getSkill();
	
	public Hashtable getHtRole();
}
