package HD.connect;

import java.io.InputStream;

/**
 * Callback handed the unread rest of a server packet.
 */
public interface InputStreamEventConnect {

	public void action(InputStream input);
}
