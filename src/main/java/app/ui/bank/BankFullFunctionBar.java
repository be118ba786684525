/*
 * Supplies a five-slot button group whose slots 0, 1, 2 and 4 forward taps to the handler's
 * storageEvent, extractEvent, warehouseEvent and exitEvent. Slot 3 has no icon and no listener.
 * Each listener reads handler only when tapped, so the owner can assign it after construction but
 * must do so before any tap.
 */
package app.ui.bank;

import HD.connect.EventConnect;
import HD.screen.bank.BankFunctionBarEventConnect;
import app.graphics.GameImage;
import ui.bottombar.ButtonGroup;

public class BankFullFunctionBar extends ButtonGroup {
    public BankFunctionBarEventConnect handler;

    public BankFullFunctionBar() {
        this.items[0].listener = new BankFullStorageConnect();
        this.items[1].listener = new BankFullExtractConnect();
        this.items[2].listener = new BankFullWarehouseConnect();
        // items must already hold at least five entries here; only listeners are set, and the
        // entry at index 3 is left untouched.
        this.items[4].listener = new BankFullExitConnect();
    }

    public class BankFullStorageConnect implements EventConnect {

        public BankFullStorageConnect() {
        }

        @Override
        public void action() {
            BankFullFunctionBar.this.handler.storageEvent();
        }
    }

    public class BankFullExtractConnect implements EventConnect {

        public BankFullExtractConnect() {
        }

        @Override
        public void action() {
            BankFullFunctionBar.this.handler.extractEvent();
        }
    }

    public class BankFullWarehouseConnect implements EventConnect {

        public BankFullWarehouseConnect() {
        }

        @Override
        public void action() {
            BankFullFunctionBar.this.handler.warehouseEvent();
        }
    }

    public class BankFullExitConnect implements EventConnect {

        public BankFullExitConnect() {
        }

        @Override
        public void action() {
            BankFullFunctionBar.this.handler.exitEvent();
        }
    }

    @Override
    public GameImage[] createItems() {
        // Positions must match the listener slots in the constructor; the military icon sits in
        // slot 2, which fires warehouseEvent.
        return new GameImage[]{
                loadImage("function_icon_storage.png", 5),
                loadImage("function_icon_extract.png", 5),
                loadImage("function_icon_military.png", 5),
                null,
                loadImage("function_icon_exit.png", 5)
        };
    }
}
