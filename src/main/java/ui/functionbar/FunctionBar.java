/*
 * Five-button function bar that forwards each button press to eventConnect. Listeners are assigned
 * by index in the same order as the images from createItems: prop, create, secret, mall, exit.
 * These indices match the type numbers that FunctionBarPanel passes to selectIndex.
 */
package ui.functionbar;

import HD.connect.EventConnect;
import HD.screen.item.ItemFunctionBarEventConnect;

import app.graphics.GameImage;
import ui.bottombar.ButtonGroup;

public class FunctionBar extends ButtonGroup {

	public FunctionBar() {
		items[0].listener = new PropEventConnect2();
		items[1].listener = new CreateEventConnect();
		items[2].listener = new TreasureEventConnect();
		items[3].listener = new MallEventConnect();
		items[4].listener = new ExitEventConnect();
	}

	@Override
	public GameImage[] createItems() {
		return new GameImage[] { loadImage("function_icon_prop.png", 5), loadImage("function_icon_create.png", 5),
				loadImage("function_icon_secret.png", 5), loadImage("function_icon_mall.png", 5),
				loadImage("function_icon_exit.png", 5) };
	}

	/**
	 * Must be set by the owner after construction and before any button fires; each inner listener
	 * calls one method on it.
	 */
	public ItemFunctionBarEventConnect eventConnect;

	public class PropEventConnect2 implements EventConnect {
		public void action() {
			eventConnect.propEvent();
		}
	}

	public class CreateEventConnect implements EventConnect {
		public void action() {
			eventConnect.createEvent();
		}
	}

	public class TreasureEventConnect implements EventConnect {
		public void action() {
			eventConnect.treasureEvent();
		}
	}

	public class MallEventConnect implements EventConnect {
		public void action() {
			eventConnect.mallEvent();
		}
	}

	public class ExitEventConnect implements EventConnect {
		public void action() {
			eventConnect.exitEvent();
		}
	}

}
