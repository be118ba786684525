/*
 * Bottom bar with five button slots. Slots 0, 1 and 4 get icons and listeners, and each listener
 * forwards its press to connect as reshapeEvent, playerImageEvent or exitEvent. connect must be
 * set before any of these buttons is pressed, because every listener dereferences it.
 */
package app.blessing;

import HD.connect.EventConnect;
import HD.screen.blessing.BlessingFunctionBarEventConnect;

import app.graphics.GameImage;
import ui.bottombar.ButtonGroup;

public class BlessingFunctionBar extends ButtonGroup {
    public BlessingFunctionBarEventConnect connect;

    public BlessingFunctionBar() {
        super();
        // Listener indices match the non-null icons returned by createItems. Slots 2 and 3 get no
        // listener here.
        this.items[0].listener = new ReshapeConnect();
        this.items[1].listener = new PlayerImageConnect();
        this.items[4].listener = new ExitConnect();
    }

    @Override
    public GameImage[] createItems() {
        return new GameImage[] {
                super.loadImage("function_icon_reshape.png", 5),
                super.loadImage("function_icon_design.png", 5),
                null,
                null,
                super.loadImage("function_icon_exit.png", 5) };
    }

    public class ExitConnect implements EventConnect {
        @Override
        public void action() {
            BlessingFunctionBar.this.connect.exitEvent();
        }

        private ExitConnect() {
        }
    }

    public class ReshapeConnect implements EventConnect {
        @Override
        public void action() {
            BlessingFunctionBar.this.connect.reshapeEvent();
        }

        private ReshapeConnect() {
        }
    }

    public class PlayerImageConnect implements EventConnect {
        @Override
        public void action() {
            BlessingFunctionBar.this.connect.playerImageEvent();
        }

        private PlayerImageConnect() {
        }
    }

}
