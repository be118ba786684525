package common.util.layout.grid;

/**
 * Cell positions of a grid laid out row by row.
 */
public final class GridMath {
    private GridMath() {
    }

    /** The left edge of cell i in a grid of the given columns and cell width that starts at left. */
    public static int cellX(int i, int columns, int cellWidth, int left) {
        return left + i % columns * cellWidth;
    }
}
