package app.battle.team;

import HD.connect.EventConnect;
import HD.screen.sports.SportsFunctionBarEventConnect;

import app.graphics.GameImage;
import ui.bottombar.ButtonGroup;

/**
 * Five button slots, of which only 0, 1 and 4 get an icon and an action. Slots 2 and 3 stay empty.
 */
public class MenuScreen extends ButtonGroup {
    public SportsFunctionBarEventConnect listener;


    public MenuScreen() {
        this.items[0].listener = new TournamentAction();
        this.items[1].listener = new ShopAction();
        this.items[4].listener = new ExitAction();

    }

    @Override
    public GameImage[] createItems() {
        GameImage[] icons = new GameImage[5];
        icons[0] = this.loadImage("function_icon_challenge.png", 5);
        icons[1] = this.loadImage("function_icon_shop.png", 5);
        icons[4] = this.loadImage("function_icon_exit.png", 5);
        return icons;
    }

    public class ShopAction implements EventConnect {

        @Override
        public void action() {
            // Each action only forwards to listener, so listener must be set before any button can
            // be pressed.
            MenuScreen.this.listener.shopEvent();
        }
    }

    public class ExitAction implements EventConnect {

        @Override
        public void action() {
            MenuScreen.this.listener.exitEvent();
        }
    }

    public class TournamentAction implements EventConnect {

        @Override
        public void action() {
            MenuScreen.this.listener.tournamentEvent();
        }
    }
}
