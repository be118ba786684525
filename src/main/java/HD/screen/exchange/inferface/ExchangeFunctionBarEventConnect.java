package HD.screen.exchange.inferface;

/**
 * Buttons of the function bar: one callback per button, exitEvent for the close button.
 */
public interface ExchangeFunctionBarEventConnect {

	public void auctionEvent();

	public void consignEvent();

	public void recordEvent();

	public void exitEvent();
}
