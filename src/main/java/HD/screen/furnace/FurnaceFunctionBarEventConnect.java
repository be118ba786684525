package HD.screen.furnace;

/**
 * Buttons of the function bar: one callback per button, exitEvent for the close button.
 */
public interface FurnaceFunctionBarEventConnect {

	public void furnaceEvent();

	public void advancedEvent();

	public void OrnamentResetEvent();

	public void exitEvent();
}
