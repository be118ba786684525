package HD.connect;

/**
 * Told where the item info panel was tapped when it closes.
 */
public interface ItemInfoScreenEvent {

	public void closeAction(int x, int y);
}
