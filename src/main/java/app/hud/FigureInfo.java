/*
 * Data for one figure; BustPanel reads its kind, stats and count.
 */
package app.hud;

public class FigureInfo {

    public byte kind;
    /**
     * 视觉数组，下标 2 为半身像
     */
    public int[] stats;

    public byte count;
    public int baseValue;

}
