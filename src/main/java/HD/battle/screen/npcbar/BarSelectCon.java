package HD.battle.screen.npcbar;

/**
 * Told the code of the role picked in the role select bar.
 */
public interface BarSelectCon {

	public void SelectAction(int code);
}
