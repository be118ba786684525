package HD.connect;

/**
 * Callback run when a button or dialog is confirmed.
 */
public interface EventConnect {

	public void action();
}
