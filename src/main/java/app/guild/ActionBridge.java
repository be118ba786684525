/*
 * Event callback that, when fired, resets the GuildPanel2 reached from the mercenary grid it was
 * given, through that grid's layout and panel.
 */
package app.guild;

import HD.connect.EventConnect;

public class ActionBridge
  implements EventConnect
{
  public final GuildPanel2.MercenaryPanel.MercenaryLayout.MercenaryGrid menu;

  public ActionBridge(GuildPanel2.MercenaryPanel.MercenaryLayout.MercenaryGrid grid)
  {
    this.menu = grid;
  }

  @Override
  public void action()
  {
    GuildPanel2.reset(this.menu.layout.panel.guildPanel);
  }
}
