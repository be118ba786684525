package HD.screen.priest;

/**
 * Buttons of the function bar: one callback per button, exitEvent for the close button.
 */
public interface PriestFunctionBarEventConnect {

	public void immolateEvent();

	public void exitEvent();
}
