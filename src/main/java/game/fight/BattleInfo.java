package game.fight;

/**
 * The fight a role on the map is in. Phases 2 and 3 mark a fight that can be picked as target.
 */
public class BattleInfo {
  public Status status = new Status();

  public static class Status {
    public byte phase;
  }
}
