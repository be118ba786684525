/*
 * Bottom button bar for the tower panel, with info, shop and exit buttons in slots 0, 1 and 4;
 * slots 2 and 3 have no image or listener. Each listener looks up eventConnect only when tapped,
 * so the owner can set it after construction, as TowerPanel does.
 */
package app.ui.towerbar;

import HD.connect.EventConnect;
import HD.screen.tower.TowerFunctionBarEventConnect;

import app.graphics.GameImage;

import ui.bottombar.ButtonGroup;

public class TowerFunctionBar extends ButtonGroup {
	public TowerFunctionBarEventConnect eventConnect;

	public class InfoConnect2 implements EventConnect {
		@Override
		public void action() {
			eventConnect.infoEvent();
		}
	};

	public class ShopConnect implements EventConnect {
		@Override
		public void action() {
			eventConnect.shopEvent();
		}
	};

	public class ExitConnect implements EventConnect {
		@Override
		public void action() {
			eventConnect.exitEvent();
		}
	};

	public TowerFunctionBar() {
		items[0].listener = new InfoConnect2();
		items[1].listener = new ShopConnect();
		items[4].listener = new ExitConnect();
	}

	@Override
	public GameImage[] createItems() {
		return new GameImage[] { 
				loadImage("function_icon_info.png", 5),
				loadImage("function_icon_shop.png", 5), 
				null, 
				null,
				loadImage("function_icon_exit.png", 5), };
	}

}
