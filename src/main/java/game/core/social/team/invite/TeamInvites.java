package game.core.social.team.invite;

import java.util.Vector;

/**
 * Team invitations waiting for an answer; dropped when the hero leaves its team.
 */
public class TeamInvites {
  public static Vector pending;
}
