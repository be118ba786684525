package HD.screen.sports;

/**
 * Buttons of the function bar: one callback per button, exitEvent for the close button.
 */
public interface SportsFunctionBarEventConnect {

	public void sportsEvent();

	public void tournamentEvent();

	public void plunderEvent();

	public void rankEvent();

	public void shopEvent();

	public void exitEvent();
}
