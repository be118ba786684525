package HD.screen.shop;

/**
 * Buttons of the function bar: one callback per button, exitEvent for the close button.
 */
public interface ShopFunctionBarEventConnect {

	public void buyEvent();

	public void sellEvent();

	public void exitEvent();
}
