/*
 * Bottom button bar for the exchange screen. The constructor attaches a listener to four of its
 * five buttons, and each listener forwards to one callback on eventConnect. Index 3 has no image
 * and no listener. eventConnect must be assigned before any of the four buttons fires.
 */
package exchange.ui;

import HD.connect.EventConnect;
import HD.screen.exchange.inferface.ExchangeFunctionBarEventConnect;

import app.graphics.GameImage;
import ui.bottombar.ButtonGroup;

// 交易大厅的功能按钮栏。
public class ExchangeFunctionBar extends ButtonGroup {

	public ExchangeFunctionBarEventConnect eventConnect;

	public ExchangeFunctionBar() {
		items[0].listener = new AuctionEvent();
		items[1].listener = new ConsignEvent();
		items[2].listener = new RecordEvent();
		items[4].listener = new ExitEvent();
	}

	@Override
	public GameImage[] createItems() {
		// Array positions match the listener indices in the constructor; the null at index 3
		// leaves that slot without an icon.
		return new GameImage[] {
				loadImage("function_icon_auction.png", 5), loadImage("function_icon_consign.png", 5),
				loadImage("function_icon_record.png", 5), null, loadImage("function_icon_exit.png", 5) };
	}

	public class AuctionEvent implements EventConnect {

		@Override
		public void action() {
			eventConnect.auctionEvent();
		}
	}

	public class ConsignEvent implements EventConnect {

		@Override
		public void action() {
			eventConnect.consignEvent();
		}
	}

	public class RecordEvent implements EventConnect {

		@Override
		public void action() {
			eventConnect.recordEvent();
		}
	}

	public class ExitEvent implements EventConnect {

		@Override
		public void action() {
			eventConnect.exitEvent();
		}
	}
}
