package HD.screen.tower;

/**
 * Buttons of the function bar: one callback per button, exitEvent for the close button.
 */
public interface TowerFunctionBarEventConnect {

	public void infoEvent();

	public void shopEvent();

	public void exitEvent();
}
