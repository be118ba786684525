/*
 * Holds an integer grid with its source MapView, two empty Vectors for open and closed lists, and
 * a Node type recording a cell's row, column, kind, heuristic and cost.
 */
package game.path;

import battle2.MapView;

import java.util.Vector;

public class GridMap {
    public int[][] grid;

    public Vector openList;

    public Vector closedList;

    public byte mark;

    public MapView source;

    public GridMap(MapView source, int[][] grid) {
        openList = new Vector();
        closedList = new Vector();

        this.source = source;
        this.grid = grid;
    }

    public class Node {
        public int row;
        public int col;

        public short heuristic;

        public short cost;

        public byte kind;

        public Node(int kind, int row, int col, int heuristic, int cost) {
            this.row = row;
            this.col = col;

            this.kind = (byte) kind;

            // Heuristic and cost are narrowed to short, so values past 32767 wrap around.
            this.heuristic = (short) heuristic;
            this.cost = (short) cost;
        }
    }
}
