/*
 * Loads rank text from seven "key#value" files into one shared static table. It also maps rank ids
 * to a title, an RGB colour and a hex colour through fixed id ranges. resolveId turns a kind and a
 * raw id into such a rank id. getInstance and loadAll are separate: creating the instance loads
 * nothing. entries stays null until loadAll runs.
 */
package game.data;

import app.io.PrefixedDataInput;
import app.loading.GameMain;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public class RankInfo
{
    public static RankInfo instance = null;
    public static Hashtable entries;

    public static RankInfo getInstance() {
        if (RankInfo.instance == null) {
            RankInfo.instance = new RankInfo();
        }
        return RankInfo.instance;
    }

    public static void loadAll() {
        // The null check makes loadAll run only once. Because all seven files share entries, a key
        // in a later file overrides the same key from an earlier one.
        if (RankInfo.entries != null) {
            return;
        }
        RankInfo.entries = new Hashtable();
        loadFile("Knight.dat");
        loadFile("Lord.dat");
        loadFile("God.dat");
        loadFile("Captain.dat");
        loadFile("Apostle.dat");
        loadFile("Godking.dat");
        loadFile("Fantasy.dat");
    }

    /**
     * Needs entries to exist already, as loadAll ensures. On a read failure, the lines read so far
     * are still parsed.
     */
    public static void loadFile(final String fileName) {
        final Vector<String> vector = new Vector<String>();
        try {
            final InputStream inputFile = new PrefixedDataInput(GameMain.openInputFile(fileName));
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputFile));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                vector.addElement(line.trim());
            }
            inputFile.close();
            bufferedReader.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Each line holds "key#value"
        for (int i = 0; i < vector.size(); ++i) {
            final String entry = (String)vector.elementAt(i);
            if (entry != null && !entry.equals("")) {
                // Only the first "#" splits the line, so "a#b#c" stores key "a" with value "b#c".
                // Lines with no "#" and empty lines are skipped.
                final int index = entry.indexOf("#");
                if (index != -1) {
                    final String key = entry.substring(0, index);
                    final String value = entry.substring(index + 1);
                    RankInfo.entries.put(key, value);
                }
            }
        }
    }

    public int getArgbColor(final int id) {
        // Setting the top byte makes the colour fully opaque: 6750054, which is 0x66FF66, becomes
        // 0xFF66FF66.
        return this.getRgb(id) | 0xFF000000;
    }

    /**
     * Maps a kind and a raw id to a rank id. For example, kind=4 and rawId=12345 give suffix=345, and
     * 345%100=45, so the result is 16245. A negative rawId keeps its sign through %. An unknown kind
     * gives 0.
     */
    public static int resolveId(final int kind, final int rawId) {
        final int suffix = rawId % 1000;
        switch (kind) {
            case 1: {
                return 20000 + suffix;
            }
            case 2: {
                return 10000 + suffix;
            }
            case 3: {
                return 14000 + suffix;
            }
            case 4: {
                return 16200 + suffix % 100;
            }
            case 5: {
                return 16400 + suffix % 100;
            }
            case 6: {
                return 14500 + suffix % 100;
            }
            case 7: {
                return 16500 + suffix % 100;
            }
            case 8: {
                // Kind 8 yields 16550 to 16559. Only 16550 to 16556 have titles in getTitle and
                // pass isRankTitle.
                return 16550 + suffix % 10;
            }
            case 9: {
                return 30000 + suffix % 100;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Ranges are tested in order, and the first match wins. Ids outside every range and outside
     * the listed single ids give an empty string. hasTitle is true for exactly the ids that get a
     * non-empty result here.
     */
    public String getTitle(final int id) {
        if (id >= 10000 && id < 10050) {
            return "\u9996\u9886";
        }
        // This is tested before the 14000 range. Here the two do not overlap, but getRgb and
        // getHexColor rely on the same order.
        if (id > 14300 && id < 14307) {
            return "\u9b54\u738b";
        }
        if (id >= 14000 && id < 14100) {
            return "\u9886\u4e3b";
        }
        if (id >= 14500 && id < 14550) {
            return "\u795e";
        }
        if (id >= 16100 && id < 16200) {
            return "\u5d29";
        }
        if (id >= 16200 && id < 16300) {
            return "\u7edf\u5e05";
        }
        if (id >= 16300 && id < 16400) {
            return "\u7075";
        }
        if (id >= 16400 && id < 16500) {
            return "\u4f7f\u5f92";
        }
        if (id >= 16500 && id < 16550) {
            return "\u795e\u738b";
        }
        if (id == 14498) {
            return "\u72f1";
        }
        if (id == 15050) {
            return "\u62a4\u536b";
        }
        if (id == 15051) {
            return "\u7279\u4f7f";
        }
        switch (id) {
            case 16550: {
                return "\u8056\u7687";
            }
            case 16551: {
                return "\u5927\u9b54\u5c0e";
            }
            case 16552: {
                return "\u9748\u9b42\u796d\u53f8";
            }
            case 16553: {
                return "\u77ac\u795e";
            }
            case 16554: {
                return "\u589c\u661f\u8005";
            }
            case 16555: {
                return "\u8056\u796d\u53f8";
            }
            case 16556: {
                return "\u5148\u9a45\u8005";
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Follows the same ranges as getHexColor, with equal values; for example, 6750054 is 0x66FF66
     * and the default 16777215 is FFFFFF. The ranges are wider than in getTitle: for example,
     * 12000 gets a colour but no title.
     */
    public int getRgb(final int id) {
        if (id >= 10000 && id < 14000) {
            return 6750054;
        }
        // 14301 to 14306 must be tested before the 14000 to 14500 range, which would otherwise
        // claim them.
        if (id > 14300 && id < 14307) {
            return 14882573;
        }
        if (id >= 14000 && id < 14500) {
            return 2003199;
        }
        if (id >= 14500 && id < 14550) {
            return 10494192;
        }
        if (id >= 16100 && id < 16200) {
            return 2003199;
        }
        if (id >= 16200 && id < 16300) {
            return 3383753;
        }
        if (id >= 16300 && id < 16400) {
            return 16736515;
        }
        if (id >= 16400 && id < 16500) {
            return 11540255;
        }
        if (id >= 16500 && id < 16550) {
            return 10720384;
        }
        // 14498 falls in the 14000 to 14500 range above, while 15050 and 15051 reach the default.
        switch (id) {
            case 16550: {
                return 13789470;
            }
            case 16551: {
                return 16744448;
            }
            case 16552: {
                return 14524637;
            }
            case 16553: {
                return 11546720;
            }
            case 16554: {
                return 2263842;
            }
            case 16555: {
                return 16574153;
            }
            case 16556: {
                return 15569185;
            }
            default: {
                return 16777215;
            }
        }
    }

    public String getHexColor(final int id) {
        if (id >= 10000 && id < 14000) {
            return "66FF66";
        }
        if (id > 14300 && id < 14307) {
            return "E3170D";
        }
        if (id >= 14000 && id < 14500) {
            return "1E90FF";
        }
        if (id >= 14500 && id < 14550) {
            return "A020F0";
        }
        if (id >= 16100 && id < 16200) {
            return "1E90FF";
        }
        if (id >= 16200 && id < 16300) {
            return "33A1C9";
        }
        if (id >= 16300 && id < 16400) {
            return "FF6103";
        }
        if (id >= 16400 && id < 16500) {
            return "B0171F";
        }
        if (id >= 16500 && id < 16550) {
            return "A39480";
        }
        switch (id) {
            case 16550: {
                return "D2691E";
            }
            case 16551: {
                return "FF8000";
            }
            case 16552: {
                return "DDA0DD";
            }
            case 16553: {
                return "B03060";
            }
            case 16554: {
                return "228B22";
            }
            case 16555: {
                return "FCE6C9";
            }
            case 16556: {
                return "ED9121";
            }
            default: {
                return "FFFFFF";
            }
        }
    }

    public boolean hasTitle(final int id) {
        // Each nested test runs only when id is outside every earlier range. An id inside any
        // range skips the inner block and reaches the final return true.
        if (id < 10000 || id >= 10050) {
            if (id <= 14300 || id >= 14307) {
                if (id < 14000 || id >= 14100) {
                    if (id < 14500 || id >= 14550) {
                        if (id < 16100 || id >= 16200) {
                            if (id < 16200 || id >= 16300) {
                                if (id < 16300 || id >= 16400) {
                                    if (id < 16400 || id >= 16500) {
                                        if (id < 16500 || id >= 16550) {
                                            if (id == 14498) {
                                                return true;
                                            }
                                            if (id == 15050) {
                                                return true;
                                            }
                                            if (id == 15051) {
                                                return true;
                                            }
                                            switch (id) {
                                                case 16550:
                                                case 16551:
                                                case 16552:
                                                case 16553:
                                                case 16554:
                                                case 16555:
                                                case 16556: {
                                                    return true;
                                                }
                                                default: {
                                                    return false;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * True only for the seven single ids 16550 to 16556, not for the ranges.
     */
    public boolean isRankTitle(final int id) {
        switch (id) {
            case 16550:
            case 16551:
            case 16552:
            case 16553:
            case 16554:
            case 16555:
            case 16556: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
