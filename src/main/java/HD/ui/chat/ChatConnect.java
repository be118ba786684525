package HD.ui.chat;

/**
 * Actions of chat links: item info, private chat with a player, NPC info.
 */
public interface ChatConnect {

	public void ClickItemInfo(String name, int code);

	public void ClickPrivate(String name);

	public void ClickNpcInfo(int code);
}
