package game.core.ui.hud.team;

/**
 * The team page of the HUD menus, created once the hero is in a team.
 */
public class TeamPage {
}
