/*
 * Holds one reward option parsed from a network reply, with the multiplier already converted from
 * hundredths.
 */
package app.evlavia.reward;

public class RewardConfig {
    public byte type;
    public byte mode;
    public int id;
    public float multiplier;
}
