package game.fight.pick;

import game.battle2.RoleSprite;

/**
 * The role picked as fight target on the map; the scene keeps it only while it stays in view and
 * in a joinable fight.
 */
public class TargetPicker {
  public RoleSprite target;
}
