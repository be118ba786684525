/*
 * Plain data record of one sprite frame's delay, frame index, cell offsets, type, mode, layer and
 * position.
 */
package game.sprite;

public class FrameInfo {
    public short delay;
    public byte frameIndex;
    public byte offsetCol;
    public byte offsetRow;
    public byte type;
    public byte mode;
    public byte layer;
    public int x;
    public int y;
}
