/*
 * A bar of five function buttons. Their images come from createItems, and their listeners forward
 * each press to the matching method of functionBarEvents.
 */
package app.hud;

import HD.connect.EventConnect;
import HD.screen.figure.FigureFunctionBarEventConnect;
import app.graphics.GameImage;
import ui.bottombar.ButtonGroup;

public class FunctionBarPanel extends ButtonGroup {

    public FigureFunctionBarEventConnect functionBarEvents;

    public FunctionBarPanel() {

        // The listener at each index pairs with the image at the same index in createItems, so
        // reordering one list needs the same change in the other.
        items[0].listener = new StateEvent();
        items[1].listener = new JobEvent();
        items[2].listener = new RuneEvent();
        items[3].listener = new AppendageEvent();
        items[4].listener = new ExitEvent();

    }

    @Override
    public GameImage[] createItems() {
        return new GameImage[]{
                loadImage("function_icon_state.png", 5),
                loadImage("function_icon_career.png", 5),
                loadImage("function_icon_destiny.png", 5),
                loadImage("function_icon_appendage.png", 5),
                loadImage("function_icon_exit.png", 5)
        };
    }

    /**
     * These inner classes read functionBarEvents only when a button fires, so the field must be
     * assigned by then; nothing in this class sets it.
     */
    public class StateEvent implements EventConnect {
        @Override
        public void action() {
            functionBarEvents.stateEvent();
        }
    }

    public class JobEvent implements EventConnect {
        @Override
        public void action() {
            functionBarEvents.jobEvent();
        }
    }

    public class RuneEvent implements EventConnect {
        @Override
        public void action() {
            functionBarEvents.runeEvent();
        }
    }

    public class AppendageEvent implements EventConnect {
        @Override
        public void action() {
            functionBarEvents.appendageEvent();
        }
    }

    public class ExitEvent implements EventConnect {
        @Override
        public void action() {
            functionBarEvents.exitEvent();
        }
    }

}
