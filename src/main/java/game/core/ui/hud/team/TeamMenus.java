package game.core.ui.hud.team;

/**
 * The HUD's team menus; teamPage exists once the hero has joined a team.
 */
public class TeamMenus {
  public static TeamPage teamPage;
}
