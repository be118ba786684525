package HD.screen.recharge;

/**
 * Buttons of the function bar: one callback per button, exitEvent for the close button.
 */
public interface RechargeFunctionBarEventConnect {

	public void rechargeEvent();

	public void mallEvent();

	public void rmbEvent();

	public void exitEvent();
}
