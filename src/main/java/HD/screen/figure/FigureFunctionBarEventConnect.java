package HD.screen.figure;

/**
 * Buttons of the function bar: one callback per button, exitEvent for the close button.
 */
public interface FigureFunctionBarEventConnect {

	public void stateEvent();

	public void appendageEvent();

	public void jobEvent();

	public void runeEvent();

	public void exitEvent();
}
