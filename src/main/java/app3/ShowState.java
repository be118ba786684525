/*
 * Holds one stage's ShowConnect plus a screen offset that is static and shared by all instances.
 */
package app3;

import battle.ShowConnect;

public class ShowState
{
  public static int offsetX;
  public static int offsetY;
  public ShowConnect connect;
}
