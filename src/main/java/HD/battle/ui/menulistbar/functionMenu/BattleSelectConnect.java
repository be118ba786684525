package HD.battle.ui.menulistbar.functionMenu;

/**
 * A selectable battle menu entry or target, remembered per menu between turns.
 */
public interface BattleSelectConnect {

	public int getId();

	public int getX();

	public int getY();

	public int getSite();

	public void push(boolean pushed);
}
