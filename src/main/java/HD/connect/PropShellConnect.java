/*
 * Adds to the multiple-choice contract a held unit, a pushed flag and hit testing.
 */
package HD.connect;

import game.unit.Unit;

public interface PropShellConnect extends MultipleChoiceConnect {

	public void push(boolean push);

	public boolean contains(int x, int y);

	public boolean ispush();

	public Unit getProp();

	public boolean hasSelected();
}
