package app3;

/**
 * One floating hit mark of the battle HUD (BattleHud.hitList): a number and/or tag drawn at x, y.
 * facing picks the sideways drift, age starts negative (the rise) and grows by one per paint,
 * style picks the images (see the battle scene's hit drawing).
 */
public class Popup
{
  public int value;
  public int x;
  public int y;
  public int facing;
  public int age;
  public int style;

  public Popup(int value, int x, int y, int facing, int age, int style)
  {
    this.value = value;
    this.x = x;
    this.y = y;
    this.facing = facing;
    this.age = age;
    this.style = style;
  }

  // A tag only (miss, dodge ...): no value.
  public Popup(int x, int y, int facing, int age, int style)
  {
    this.x = x;
    this.y = y;
    this.facing = facing;
    this.age = age;
    this.style = style;
  }
}
