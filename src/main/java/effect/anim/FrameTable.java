package effect.anim;

/**
 * The frames of each avatar action (EffectAnimation's level, 1-based: 1 to 8 the facings, 9 on the
 * standing and battle actions up to 37). frameIds packs each frame as EffectAnimation reads it:
 * bits 16-19 the flag, 12-15 the draw order, 8-11 the stream, 4-7 the frame in the pose tables,
 * 0-3 the transform; frameOffsets holds each frame's x and y shift.
 */
public class FrameTable {
    public static final int ACTIONS = 37;
    public static final int[][] frameIds = new int[ACTIONS][];
    public static final byte[][][] frameOffsets = new byte[ACTIONS][][];

    static {
        // Every action plays two frames of stream 1, facing front, in place.
        for (int i = 0; i < ACTIONS; i++) {
            frameIds[i] = new int[]{0x0110, 0x0120};
            frameOffsets[i] = new byte[][]{{0, 0}, {0, 0}};
        }
    }
}
