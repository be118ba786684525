package HD.screen.evlavia;

/**
 * Buttons of the function bar: one callback per button, exitEvent for the close button.
 */
public interface EvlaViaFunctionBarEventConnect {

	public void challengeEvent();

	public void monsterKingEvent();

	public void exitEvent();
}
