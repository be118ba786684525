package HD.screen.fashion;

/**
 * Buttons of the function bar: one callback per button, exitEvent for the close button.
 */
public interface FashionFunctionBarEventConnect {

	public void fusionEvent();

	public void evolutionEvent();

	public void resetEvent();

	public void exitEvent();
}
