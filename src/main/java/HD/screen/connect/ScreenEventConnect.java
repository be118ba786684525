package HD.screen.connect;

/**
 * The screen that hosts a sub-screen: reload after a change, and the code of the item it works on.
 */
public interface ScreenEventConnect {

	public void reload();

	public int getCode();
}
