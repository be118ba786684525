package HD.ui.map.prompt;

/**
 * Callback of a tapped message entry, with the tap position.
 */
public interface friendCon {

	public void action(int x, int y);
}
