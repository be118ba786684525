/*
 * Supplies a five-slot button bar whose slot 3 is an empty spacer. Each button's listener forwards
 * to the matching method of functionBar, which FurnaceScreen assigns right after constructing the
 * bar.
 */
package app.screen.furnace;

import HD.connect.EventConnect;
import HD.screen.furnace.FurnaceFunctionBarEventConnect;
import app.graphics.GameImage;
import ui.bottombar.ButtonGroup;

/**
 * 转换界面底部按钮
 * 
 */
public class FurnaceButtonBar extends ButtonGroup {

	public FurnaceButtonBar() {
		// Index 3 is skipped, matching the null spacer in createItems.
		items[0].listener = new FurnaceAction();
		items[1].listener = new AdvancedAction();
		items[2].listener = new ResetAction();
		items[4].listener = new ExitAction();
	}

	@Override
	public GameImage[] createItems() {
		return new GameImage[] { loadImage("function_icon_strengthen.png", 5), // lianhua
				loadImage("function_icon_advanced.png", 5), // jinjie
				loadImage("function_icon_quench.png", 5), // xiaoshi
				null, // spacer
				loadImage("function_icon_exit.png", 5) // tuichu
		};
	}

	public class ExitAction implements EventConnect {

		@Override
		public void action() {
			functionBar.exitEvent();
		}
	}

	public class AdvancedAction implements EventConnect {

		@Override
		public void action() {
			functionBar.advancedEvent();
		}
	}

	public class FurnaceAction implements EventConnect {

		@Override
		public void action() {
			functionBar.furnaceEvent();
		}
	}

	public class ResetAction implements EventConnect {

		@Override
		public void action() {
			functionBar.OrnamentResetEvent();
		}
	} 
	
	/**
	 * Null until its owner assigns it; any listener fired before then has nowhere to forward.
	 */
	public FurnaceFunctionBarEventConnect functionBar;
}
