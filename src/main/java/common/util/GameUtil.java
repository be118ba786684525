package common.util;

/**
 * Names of the quality grades, 0 to 4, in the order of the quality colours (white, green, blue,
 * purple, orange). Other grades have no name.
 */
public class GameUtil {

    public static String qualityName(int quality) {
        switch (quality) {
            case 0:
                return "普通";
            case 1:
                return "优秀";
            case 2:
                return "精良";
            case 3:
                return "史诗";
            case 4:
                return "传说";
            default:
                return "";
        }
    }
}
