/*
 * Bottom button bar for the fusion screen: createItems supplies icons for five slots, and the
 * constructor attaches a listener to each slot that has one. Each listener forwards a tap to one
 * method of the events object, so the owner must set events before any button can fire.
 */
package app.fusion.bar;

import HD.connect.EventConnect;
import HD.screen.fashion.FashionFunctionBarEventConnect;

import app.graphics.GameImage;
import ui.bottombar.ButtonGroup;

/**
 * 功能条.
 */
public class FusionFunctionBar extends ButtonGroup {

	public FashionFunctionBarEventConnect events;

	public FusionFunctionBar() {

		items[0].listener = new FusionConnect();

		items[1].listener = new EvolutionConnect();

		items[2].listener = new ResetConnect();

		// Slot 3 has a null icon in createItems and is given no listener.
		items[4].listener = new ExitConnect();

	}

	@Override
	public GameImage[] createItems() {
		GameImage[] imgs = {
				loadImage("function_icon_fusion.png", 5),
				loadImage("function_icon_evolution.png", 5),
				loadImage("function_icon_aprecall.png", 5),
				null,
				loadImage("function_icon_exit.png", 5), };
		return imgs;
	}

	public class FusionConnect implements EventConnect {

		@Override
		public void action() {
			events.fusionEvent();
		}

	}

	public class EvolutionConnect implements EventConnect {

		@Override
		public void action() {
			events.evolutionEvent();
		}

	}

	public class ResetConnect implements EventConnect {

		@Override
		public void action() {
			events.resetEvent();
		}

	}

	public class ExitConnect implements EventConnect {

		@Override
		public void action() {
			events.exitEvent();
		}

	}

}
