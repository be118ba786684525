package game.battle2.mount;

import game.battle2.RoleSprite;

/**
 * The mount of a role: the sprite that follows the role's cell. While locked is set, the scene
 * takes no touch input.
 */
public class MountState {
  public static boolean locked;

  public RoleSprite sprite;
}
