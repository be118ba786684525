/*
 * Holds two bytes, an int and a long as public fields, with no behaviour.
 */
package game.data;

public class RawRecord
{
    public byte flagA;
    public byte flagB;
    public int count;
    public long value;
}
