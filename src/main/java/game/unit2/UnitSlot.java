/*
 * Pairs a Unit with a position that callers fill in.
 */
package game.unit2;

public class UnitSlot {
    public int posX;
    public int posY;
    public Unit sprite;

    public UnitSlot(Unit sprite) {
        this.sprite = sprite;
    }
}
