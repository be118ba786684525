/*
 * Hosts a ChatScreen over a dimmed background and forwards all pointer events to it. The static
 * pendingName carries a private-chat target across instances: the String constructor sets it, the
 * int constructor clears it, and the no-argument constructor reuses it.
 */
package app.screen;

import app.game.NetHandlerRegistry;
import game.ui.UiHelper;
import app.chat.ChatScreen;
import app.graphics.BitmapGraphics;
import game.Screen2;

public class InputScene extends Screen2 {
	public ChatScreen panel;
	public String name;

	public static String pendingName;
	public static byte pendingType;

	static public boolean initialized;

	public InputScene() {
		if (pendingName != null) {
			name = pendingName;
		}
	}

	public InputScene(int chatChannel) {
		initialized = true;
		pendingName = null;
	}

	public InputScene(String name) {
		initialized = true;
		pendingName = name;
		this.name = name;
	}

	@Override
	public void onPointerPressed(int x, int y) {
		panel.pointerPressed(x, y);
	}

	@Override
	public void onPointerDragged(int x, int y) {
		panel.pointerDragged(x, y);
	}

	@Override
	public void onPointerReleased(int x, int y) {
		panel.pointerReleased(x, y);
	}

	@Override
	public void onLoaded() {
		// panel is created only here, so pointer and paint calls rely on onLoaded having run
		// first; the chat handler is pointed at this panel's message list.
		panel = new ChatScreen();
		NetHandlerRegistry.chatHandler.chatWindow = panel.messageList;
		if (name != null)
			panel.privateTarget = name;
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		UiHelper.drawDimBackground(g);
		panel.paint(g);
	}

	@Override
	public void onRemoved() {
		panel.clear();
	}
}
