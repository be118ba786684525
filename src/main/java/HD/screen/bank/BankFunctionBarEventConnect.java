package HD.screen.bank;

/**
 * Buttons of the function bar: one callback per button, exitEvent for the close button.
 */
public interface BankFunctionBarEventConnect {

	public void storageEvent();

	public void extractEvent();

	public void warehouseEvent();

	public void exitEvent();
}
