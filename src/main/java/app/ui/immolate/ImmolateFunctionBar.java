/*
 * A bottom button bar with two live slots: slot 0 forwards to eventListener.immolateEvent and slot
 * 4 to exitEvent, while slots 1 to 3 get no image and no listener here. eventListener must be
 * assigned before either button fires, and ImmolateMainScreen does this right after building the
 * bar.
 */
package app.ui.immolate;

import HD.connect.EventConnect;
import HD.screen.priest.PriestFunctionBarEventConnect;

import app.graphics.GameImage;
import ui.bottombar.ButtonGroup;

public class ImmolateFunctionBar extends ButtonGroup {

    public PriestFunctionBarEventConnect eventListener;

    public class ImmolateEventConnect implements EventConnect {

        public void action() {
            ImmolateFunctionBar.this.eventListener.immolateEvent();
        }
    }

    public class ExitEventConnect implements EventConnect {

        public void action() {
            ImmolateFunctionBar.this.eventListener.exitEvent();
        }
    }

    public ImmolateFunctionBar() {
        this.items[0].listener = new ImmolateEventConnect();
        this.items[4].listener = new ExitEventConnect();
    }

    public GameImage[] createItems() {
        return new GameImage[]{loadImage("function_icon_immolate.png", 5), null, null, null, loadImage("function_icon_exit.png", 5)};
    }
}
