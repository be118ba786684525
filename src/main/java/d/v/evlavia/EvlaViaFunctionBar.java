/*
 * Builds a function bar with icons in slots 0, 1 and 4 and none in slots 2 and 3, then attaches to
 * each icon slot a listener that forwards its press to the matching method on functionBar.
 */
package d.v.evlavia;

import HD.connect.EventConnect;
import HD.screen.evlavia.EvlaViaFunctionBarEventConnect;

import app.graphics.GameImage;
import ui.bottombar.ButtonGroup;

/**
 * 世界BOSS, 功能Bar
 */
public class EvlaViaFunctionBar extends ButtonGroup {

    /**
     * Target of every forwarded action; it is never assigned here, so the owner must set it before
     * any button fires.
     */
    public EvlaViaFunctionBarEventConnect functionBar;

    public EvlaViaFunctionBar() {
        // Slot indexes match the icon order in createItems: challenge, divine, exit.
        this.items[0].listener = new ChallengeEvent();
        this.items[1].listener = new MonsterKingEvent();
        this.items[4].listener = new ExitEvent();
    }

    @Override
    public GameImage[] createItems() {
        return new GameImage[]{
            this.loadImage("function_icon_challenge.png", 5),
            this.loadImage("function_icon_divine.png", 5),
            null,
            null,
            this.loadImage("function_icon_exit.png", 5)
        };
    }

    public class ExitEvent implements EventConnect {

        @Override
        public void action() {
            EvlaViaFunctionBar.this.functionBar.exitEvent();
        }
    }

    public class MonsterKingEvent implements EventConnect {

        @Override
        public void action() {
            EvlaViaFunctionBar.this.functionBar.monsterKingEvent();
        }
    }

    public class ChallengeEvent implements EventConnect {

        @Override
        public void action() {
            EvlaViaFunctionBar.this.functionBar.challengeEvent();
        }
    }
}
