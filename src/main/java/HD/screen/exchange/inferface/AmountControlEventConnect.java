package HD.screen.exchange.inferface;

/**
 * Listener of the amount keypad: each key press sets the number, confirm ends the entry.
 */
public interface AmountControlEventConnect {

	public void confirm();

	public void setNumber(int number);
}
