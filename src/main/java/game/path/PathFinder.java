/*
 * Finds a four-connected shortest route on a byte map where 0 marks a free cell, in the manner of
 * A*. setMap must run first, because it sizes the per-cell records in nodes and visited. search
 * then keeps expanding the open cell with the lowest F through relax. On reaching the goal,
 * buildPath walks the FROM links back and fills path from start to goal. Arrays are indexed
 * [y][x], with x as the column and y as the row.
 */
package game.path;

import app.util.TextUtil;

import java.util.Vector;

public class PathFinder {
    public int[][] path;

    public int width;
    public int height;
    public byte[][] map;

    /**
     * Slot indices into the five-int record nodes[y][x]: the open flag, step cost, heuristic,
     * their sum, and the back-link direction.
     */
    public static final int OPEN = 0;
    public static final int G = 1;
    public static final int H = 2;
    public static final int F = 3;
    public static final int FROM = 4;

    public static final int INIT_COST = 1;

    // direction of the step leading back towards the parent cell
    public static final int NEXT_STEP_UP = 1;
    public static final int NEXT_STEP_DOWN = 4;
    public static final int NEXT_STEP_LEFT = 3;
    public static final int NEXT_STEP_RIGHT = 2;

    public int openCount;
    public int[][][] nodes;
    public boolean[][] visited;

    public boolean reverseScan;

    public PathFinder() {
    }

    public void setMap(byte[][] map) {
        this.map = map;

        width = map[0].length;
        height = map.length;

        // visited is cleared only here and not by search, so a cell closed during one search stays
        // closed for later searches on the same map.
        visited = new boolean[height][width];

        nodes = new int[height][width][5];
        openCount = 0;

        path = null;
    }

    /**
     * True when the cell (row first) lies on the map and is free, so a search can end there.
     */
    public boolean canReach(int row, int col) {
        return row >= 0 && row < height && col >= 0 && col < width && map[row][col] == 0;
    }

    public final int getF(int x, int y) {
        return nodes[y][x][F];
    }

    public final boolean isOpen(int x, int y) {
        return (nodes[y][x][OPEN] == 1);
    }

    public final void updateParent(int x, int y, int prevX, int prevY) {
        // G becomes the parent's G plus one, so it counts steps from the start; H is recomputed
        // from this cell's row, the parent's row and the column gap between them.
        nodes[y][x][G] = nodes[prevY][prevX][G] + INIT_COST;
        nodes[y][x][H] = TextUtil.distanceOffset(y, prevY, Math.abs(x - prevX));
        nodes[y][x][F] = nodes[y][x][G] + nodes[y][x][H];
    }

    public final void buildPath(Vector path, int x, int y) {
        Step step = null;

        // FROM holds the move from this cell to its parent. The start keeps 0, so the recursion
        // stops there after adding one Step per cell on the route.
        switch (nodes[y][x][FROM]) {
            case NEXT_STEP_LEFT:
                step = new Step(x - 1, y, NEXT_STEP_LEFT);
                break;

            case NEXT_STEP_RIGHT:
                step = new Step(x + 1, y, NEXT_STEP_RIGHT);
                break;

            case NEXT_STEP_UP:
                step = new Step(x, y - 1, NEXT_STEP_UP);
                break;

            case NEXT_STEP_DOWN:
                step = new Step(x, y + 1, NEXT_STEP_DOWN);
                break;
        }

        if (step != null) {
            path.addElement(step);
            buildPath(path, step.x, step.y);
        }
    }

    public final void relax(int prevX, int prevY, int nextX, int nextY, byte direction) {
        // Cells that are off the map, blocked or already expanded are skipped, so expanded cells
        // are never reopened.
        boolean available = (nextX >= 0 && nextX < width && nextY >= 0 && nextY < height && (map[nextY][nextX] == 0) && (!visited[nextY][nextX]));

        if (available) {
            if (!isOpen(nextX, nextY)) {
                open(nextX, nextY);
                nodes[nextY][nextX][FROM] = direction;
                updateParent(nextX, nextY, prevX, prevY);
            } else if (nodes[prevY][prevX][G] + INIT_COST < nodes[nextY][nextX][G]) {
                nodes[nextY][nextX][FROM] = direction;
                updateParent(nextX, nextY, prevX, prevY);
            }
        }
    }

    public final void open(int x, int y) {
        if (!isOpen(x, y)) {
            nodes[y][x][OPEN] = 1;
            openCount++;
        }
    }

    public void search(int startX, int startY, int goalX, int goalY) {
        int minX, minY;
        int min;
        minX = startX;
        minY = startY;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Before the start is opened, every cell gets a G of 1, a heuristic toward the
                // goal and no back-link.
                nodes[i][j][OPEN] = 0;
                nodes[i][j][G] = INIT_COST;
                nodes[i][j][H] = TextUtil.distanceOffset(i, goalY, Math.abs(j - goalX));
                nodes[i][j][F] = nodes[i][j][G] + nodes[i][j][H];
                nodes[i][j][FROM] = 0;
            }
        }

        open(startX, startY);

        // Ends when the current cell is the goal or nothing is left open. If start equals goal,
        // the loop never runs and path holds that one cell.
        while (minX != goalX || minY != goalY) {
            if (openCount == 0) {
                break;
            }

            if (isOpen(minX, minY)) {
                nodes[minY][minX][OPEN] = 0;
                openCount--;
            }

            if (!visited[minY][minX]) {
                visited[minY][minX] = true;
            }

            // The direction passed is the way back: the cell above, at minY-1, returns to its
            // parent by moving down.
            relax(minX, minY, minX, minY - 1, (byte) NEXT_STEP_DOWN);
            relax(minX, minY, minX, minY + 1, (byte) NEXT_STEP_UP);
            relax(minX, minY, minX - 1, minY, (byte) NEXT_STEP_RIGHT);
            relax(minX, minY, minX + 1, minY, (byte) NEXT_STEP_LEFT);

            min = Integer.MAX_VALUE;
            // The strict comparison keeps the first lowest F found, so the forward scan favours
            // top-left cells and the reverse scan favours bottom-right ones.
            if (reverseScan) {
                for (int i = height - 1; i >= 0; i--) {
                    for (int j = width - 1; j >= 0; j--) {
                        if (isOpen(j, i) && min > getF(j, i)) {
                            min = getF(j, i);
                            minX = j;
                            minY = i;
                        }
                    }
                }
            } else {
                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width; j++) {
                        if (isOpen(j, i) && min > getF(j, i)) {
                            min = getF(j, i);
                            minX = j;
                            minY = i;
                        }
                    }
                }
            }
        }

        // If the goal was not reached, path is left as it was, which is null right after setMap.
        if (minX != goalX || minY != goalY) {
            return;
        }

        Vector way = new Vector();
        way.addElement(new Step(goalX, goalY, 0));

        buildPath(way, goalX, goalY);

        int size = way.size();
        path = new int[size][3];
        int max = path.length;
        // way runs from goal to start, so it is read backwards. Example: start (0,0) and goal
        // (1,0) give path {0,0,3},{1,0,0}, where the goal row has direction 0.
        for (int i = 0; i < max; i++) {
            Step step = (Step) way.elementAt(max - i - 1);

            path[i][0] = step.x;
            path[i][1] = step.y;
            path[i][2] = step.direction;
        }
    }

    public class Step {
        public int x;

        public int y;

        public byte direction;

        public Step(int x, int y, int direction) {
            this.x = x;
            this.y = y;
            this.direction = (byte) direction;
        }
    }
}
