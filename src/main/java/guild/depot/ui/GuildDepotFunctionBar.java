/*
 * Wires the guild depot's five-slot bar: createItems supplies the icons and the constructor
 * attaches a listener to every slot but the empty fourth, each forwarding a tap to the matching
 * method of functionBar.
 */
package guild.depot.ui;

import HD.connect.EventConnect;
import HD.screen.guild.GuildDepotFunctionBarEventConnect;
import app.graphics.GameImage;
import ui.bottombar.ButtonGroup;

/**
 * The guild depot's bar: storage, extract, the treasury, an empty slot 3, then exit. Each button
 * calls through functionBar, which must be set before any button acts.
 */
public class GuildDepotFunctionBar extends ButtonGroup {
    public GuildDepotFunctionBarEventConnect functionBar;

    /**
     * Indexes match createItems; items[3] gets no listener since its image is null.
     */
    public GuildDepotFunctionBar() {
        this.items[0].listener = new StorageConnect();
        this.items[1].listener = new ExtractConnect();
        this.items[2].listener = new TreasuryConnect();
        this.items[4].listener = new ExitConnect();
    }

    /**
     * The inner listeners read functionBar only when tapped, so it may be set after construction;
     * a tap while it is still null throws NullPointerException.
     */
    public class StorageConnect implements EventConnect {
        @Override
        public void action() {
            GuildDepotFunctionBar.this.functionBar.storageEvent();
        }
    }

    public class ExtractConnect implements EventConnect {
        @Override
        public void action() {
            GuildDepotFunctionBar.this.functionBar.extractEvent();
        }
    }

    public class TreasuryConnect implements EventConnect {
        @Override
        public void action() {
            GuildDepotFunctionBar.this.functionBar.treasuryEvent();
        }
    }

    public class ExitConnect implements EventConnect {
        @Override
        public void action() {
            GuildDepotFunctionBar.this.functionBar.exitEvent();
        }
    }

    @Override
    public GameImage[] createItems() {
        // Slot order here fixes which listener each icon gets in the constructor.
        return new GameImage[]{
                loadImage("function_icon_storage.png", 5),
                loadImage("function_icon_extract.png", 5),
                loadImage("function_icon_gold.png", 5),
                null,
                loadImage("function_icon_exit.png", 5)
        };
    }
}
