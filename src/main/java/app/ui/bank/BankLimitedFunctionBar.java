/*
 * Supplies the reduced bank bar: the same five-slot layout as the full bar, but only slots 0, 1
 * and 4 carry icons and listeners, forwarding to storageEvent, extractEvent and exitEvent, so
 * warehouseEvent cannot be triggered from it. The handler is read at tap time and has to be set
 * before the first tap.
 */
package app.ui.bank;

import HD.connect.EventConnect;
import HD.screen.bank.BankFunctionBarEventConnect;
import app.graphics.GameImage;
import ui.bottombar.ButtonGroup;

public class BankLimitedFunctionBar extends ButtonGroup {
    public BankFunctionBarEventConnect handler;

    public BankLimitedFunctionBar() {
        this.items[0].listener = new BankLimitedStorageConnect();
        this.items[1].listener = new BankLimitedExtractConnect();
        this.items[4].listener = new BankLimitedExitConnect();
    }

    public class BankLimitedStorageConnect implements EventConnect {

        public BankLimitedStorageConnect() {
        }

        @Override
        public void action() {
            BankLimitedFunctionBar.this.handler.storageEvent();
        }
    }

    public class BankLimitedExtractConnect implements EventConnect {

        public BankLimitedExtractConnect() {
        }

        @Override
        public void action() {
            BankLimitedFunctionBar.this.handler.extractEvent();
        }
    }

    public class BankLimitedExitConnect implements EventConnect {

        public BankLimitedExitConnect() {
        }

        @Override
        public void action() {
            BankLimitedFunctionBar.this.handler.exitEvent();
        }
    }

    @Override
    public GameImage[] createItems() {
        // The two null entries keep storage, extract and exit in the same slots as on the full
        // bar.
        return new GameImage[]{
                loadImage("function_icon_storage.png", 5),
                loadImage("function_icon_extract.png", 5),
                null,
                null,
                loadImage("function_icon_exit.png", 5)
        };
    }
}
