/*
 * Masks or detects blocked words in player text, using a shared pattern and word list that must be
 * assigned before use. Both methods first strip every space and ampersand, so a banned word split
 * by them still matches.
 */
package app.loading;

import java.util.Vector;
import java.util.regex.Pattern;

public class WordFilter {
	public static Pattern maskPattern;
    public static Vector blockedWords;

    public static String mask(final String text) {
        if (text == null) {
            return "";
        }
        // Every match becomes two asterisks whatever its length, and the result keeps the
        // stripping even where nothing matched.
        return WordFilter.maskPattern.matcher(text.replaceAll(" ", "").replaceAll("&", "")).replaceAll("**");
    }

    public static boolean containsBlocked(final String text) {
        if (text == null) {
            return false;
        }
        final String stripped = text.replaceAll(" ", "").replaceAll("&", "");
        try {
            for (int size = WordFilter.blockedWords.size(), i = 0; i < size; ++i) {
                if (stripped.indexOf((String)WordFilter.blockedWords.elementAt(i)) != -1) {
                    return true;
                }
            }
            return false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
