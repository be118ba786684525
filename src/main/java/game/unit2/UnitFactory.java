/*
 * Maps a unit type, which also serves as its level, to a Unit with a fixed offset pair: types 1
 * and 5 use pair 0, types 2 to 4 use pair 1, and other types give null.
 */
package game.unit2;

public class UnitFactory {
    public static int[] offsetX = {0, 0};
    public static int[] offsetY = {-20, -20};

    public static Unit create(int type) {
        switch (type) {
            case 1:
            case 5:
                return new Unit(offsetX[0], offsetY[0], type);

            case 2:
            case 3:
            case 4:
                return new Unit(offsetX[1], offsetY[1], type);
        }

        return null;
    }
}
