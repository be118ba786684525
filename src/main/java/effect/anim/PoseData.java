package effect.anim;

import app.loading.GameMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The pose tables of the avatar parts, each loaded from its text file on first use and kept for
 * every avatar. A table is indexed [stance - 1][stream - 1][frame - 1] and gives one row of bytes:
 * for the ActionPart tables the image frame, the transform bits and the x and y offsets (a row of
 * five starts with the low byte that replaces the part's); for the Sit tables the image frame, the
 * x and y offsets and the transform bits of each frame of a swaying part.
 */
public class PoseData {
    public static byte[][][][] actionPart1;
    public static byte[][][][] actionPart2;
    public static byte[][][][] actionPart3;
    public static byte[][][][] actionPart4;
    public static byte[][][][] actionPart5;
    public static byte[][][][] actionPart6;
    public static byte[][][][] actionPart7;
    public static byte[][][][] hairSitPoses;
    public static byte[][][][] wingsSitPoses;
    public static byte[][][][] headSitPoses;
    public static byte[][][][] capSitPoses;

    /**
     * Reads a table from the resource file of that name. One row a line, "stance stream frame:"
     * then the row's numbers, all separated by spaces; lines starting with '#' and empty lines are
     * skipped. Each level is as long as its highest index; indices not given stay null.
     */
    public static byte[][][][] loadPoses(String name) {
        byte[][][][] table = new byte[0][][][];
        InputStream in = GameMain.openInputFile(name);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.charAt(0) == '#') {
                    continue;
                }
                int colon = line.indexOf(':');
                String[] key = line.substring(0, colon).trim().split("\\s+");
                String[] values = line.substring(colon + 1).trim().split("\\s+");
                int stance = Integer.parseInt(key[0]);
                int stream = Integer.parseInt(key[1]);
                int frame = Integer.parseInt(key[2]);
                byte[] row = new byte[values.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = (byte) Integer.parseInt(values[i]);
                }
                table = grow(table, stance);
                table[stance - 1] = grow(table[stance - 1], stream);
                table[stance - 1][stream - 1] = grow(table[stance - 1][stream - 1], frame);
                table[stance - 1][stream - 1][frame - 1] = row;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return table;
    }

    // a copy at least size long, keeping the entries
    public static byte[][][][] grow(byte[][][][] a, int size) {
        if (a.length >= size) {
            return a;
        }
        byte[][][][] b = new byte[size][][][];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    public static byte[][][] grow(byte[][][] a, int size) {
        if (a == null) {
            a = new byte[0][][];
        }
        if (a.length >= size) {
            return a;
        }
        byte[][][] b = new byte[size][][];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    public static byte[][] grow(byte[][] a, int size) {
        if (a == null) {
            a = new byte[0][];
        }
        if (a.length >= size) {
            return a;
        }
        byte[][] b = new byte[size][];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }
}
