package HD.screen.connect;

/**
 * Confirm and cancel callbacks of a yes/no dialog.
 */
public interface ConfirmAndCancelEventConnect {

	public void confirm();

	public void cancel();
}
