/*
 * Builds a bottom bar of five icon buttons and turns a tap on each into one call on a shared
 * SportsFunctionBarEventConnect listener. Slot order is fixed: createItems fills icons 0 to 4 in
 * the same order that the constructor assigns the tournament, shop, arena, plunder and exit
 * actions. Reordering one list without the other pairs an icon with the wrong action.
 */
package app.battle.team;

import HD.connect.EventConnect;
import HD.screen.sports.SportsFunctionBarEventConnect;

import app.graphics.GameImage;
import ui.bottombar.ButtonGroup;

/**
 * Five button slots: the tournament, its shop, the arena, the plunder field and exit (the order
 * EventMenu's tab numbers follow).
 */
public class MenuScreen extends ButtonGroup {
    /**
     * Must be assigned before any button fires, because every action calls through it without a
     * null check.
     */
    public SportsFunctionBarEventConnect listener;


    public MenuScreen() {
        // items must already hold at least five entries once the ButtonGroup constructor returns,
        // or these assignments fail.
        this.items[0].listener = new TournamentAction();
        this.items[1].listener = new ShopAction();
        this.items[2].listener = new SportsAction();
        this.items[3].listener = new PlunderAction();
        this.items[4].listener = new ExitAction();

    }

    @Override
    public GameImage[] createItems() {
        GameImage[] icons = new GameImage[5];
        icons[0] = this.loadImage("function_icon_challenge.png", 5);
        icons[1] = this.loadImage("function_icon_shop.png", 5);
        icons[2] = this.loadImage("function_icon_sports.png", 5);
        icons[3] = this.loadImage("function_icon_plunder.png", 5);
        icons[4] = this.loadImage("function_icon_exit.png", 5);
        return icons;
    }

    public class ShopAction implements EventConnect {

        @Override
        public void action() {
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

    public class SportsAction implements EventConnect {

        @Override
        public void action() {
            MenuScreen.this.listener.sportsEvent();
        }
    }

    public class PlunderAction implements EventConnect {

        @Override
        public void action() {
            MenuScreen.this.listener.plunderEvent();
        }
    }
}
