package HD.screen.item;

/**
 * Buttons of the function bar: one callback per button, exitEvent for the close button.
 */
public interface ItemFunctionBarEventConnect {

	public void propEvent();

	public void createEvent();

	public void mallEvent();

	public void treasureEvent();

	public void exitEvent();
}
