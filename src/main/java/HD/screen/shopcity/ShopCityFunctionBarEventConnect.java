package HD.screen.shopcity;

/**
 * Buttons of the function bar: one callback per button, exitEvent for the close button.
 */
public interface ShopCityFunctionBarEventConnect {

	public void shopCityEvent();

	public void exchangeShopEvent();

	public void honorShopEvent();

	public void mysticShopEvent();

	public void exitEvent();
}
