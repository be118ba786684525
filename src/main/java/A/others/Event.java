package A.others;

/**
 * Callback run when a menu entry or button is used.
 */
public interface Event {

	public void event();
}
