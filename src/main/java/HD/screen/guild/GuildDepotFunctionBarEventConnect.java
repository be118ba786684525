package HD.screen.guild;

/**
 * Buttons of the function bar: one callback per button, exitEvent for the close button.
 */
public interface GuildDepotFunctionBarEventConnect {

	public void storageEvent();

	public void extractEvent();

	public void treasuryEvent();

	public void exitEvent();
}
