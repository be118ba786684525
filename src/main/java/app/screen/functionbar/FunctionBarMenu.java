/*
 * Builds a function bar of four icon buttons (recharge, mall, secret, exit) and routes each press
 * to the matching method of an externally assigned RechargeFunctionBarEventConnect. The
 * constructor attaches one inner-class listener per filled slot, and every listener just forwards
 * action() to rechargeFunctionBar, so that field must be set before any button is pressed.
 */
package app.screen.functionbar;

import HD.connect.EventConnect;
import HD.screen.recharge.RechargeFunctionBarEventConnect;
import ui.bottombar.ButtonGroup;
import app.graphics.GameImage;

public class FunctionBarMenu extends ButtonGroup  {

	/**
	 * Listener indices follow the array positions in createItems; index 3 gets no listener,
	 * matching its null image.
	 */
	public FunctionBarMenu() {
		items[0].listener = new RechargeEvent();
		items[1].listener = new MallEvent();
		items[2].listener = new RmbEvent();
		items[4].listener = new ExitEvent();
	}

	/**
	 * Not set in this class, and each event class below dereferences it on every press.
	 */
	public RechargeFunctionBarEventConnect rechargeFunctionBar;

    public class RechargeEvent implements EventConnect {@Override public void action() {rechargeFunctionBar.rechargeEvent();}}
    public class MallEvent     implements EventConnect {@Override public void action() {rechargeFunctionBar.mallEvent();}}
    public class RmbEvent      implements EventConnect {@Override public void action() {rechargeFunctionBar.rmbEvent();}}
    public class ExitEvent     implements EventConnect {@Override public void action() {rechargeFunctionBar.exitEvent();}}

	@Override public GameImage[] createItems() {
		// slot 3 stays empty
		return new GameImage[] {
			loadImage("function_icon_recharge.png", 5),
			loadImage("function_icon_mall.png", 5),
			loadImage("function_icon_secret.png", 5),
			null,
			loadImage("function_icon_exit.png", 5),
		};
	}

}
