package game.util;

/**
 * State of the map notice: the seconds left on a timed map, as the server sends them with the map
 * data; -1 when the map has no time limit.
 */
public class Notice {
  public static int countdown = -1;
}
