package HD.screen.blessing;

/**
 * Buttons of the function bar: one callback per button, exitEvent for the close button.
 */
public interface BlessingFunctionBarEventConnect {

	public void reshapeEvent();

	public void playerImageEvent();

	public void smeltingEvent();

	public void exitEvent();
}
