/*
 * Closes the guild menu screen that owns the given building slot when its event fires;
 * setBuildings gives one to each building page.
 */
package app.guild;

import HD.connect.EventConnect;
import game.ScreenManager;

public class CloseListener implements EventConnect {

   public final GuildMenuScreen.BuildingListPanel.BuildingSlot slot;


   public CloseListener(GuildMenuScreen.BuildingListPanel.BuildingSlot slot) {
      this.slot = slot;
   }

   @Override
   public void action() {
      ScreenManager.removeScreen(this.slot.screen());
   }
}
