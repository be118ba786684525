// Stand-in for the outside SDK (androidx.core shaded into the TapTap SDK), which can't be had here:
// one node of vector path data, called members only.
package l.d.f;

import android.graphics.Path;

public class b_2 {
    /** The command letter and its arguments. */
    public char a_6;
    public float[] b;

    public b_2(char type, float[] params) {
        this.a_6 = type;
        this.b = params;
    }

    public b_2(b_2 node) {
        this.a_6 = node.a_6;
        this.b = node.b.clone();
    }

    /** Adds the nodes to path; only absolute and relative move, line and close are drawn. */
    public static void a(b_2[] nodes, Path path) {
        float x = 0, y = 0;
        for (b_2 node : nodes) {
            float[] p = node.b;
            switch (node.a_6) {
                case 'M': x = p[0]; y = p[1]; path.moveTo(x, y); break;
                case 'm': x += p[0]; y += p[1]; path.moveTo(x, y); break;
                case 'L': for (int i = 0; i + 1 < p.length; i += 2) { x = p[i]; y = p[i + 1]; path.lineTo(x, y); } break;
                case 'l': for (int i = 0; i + 1 < p.length; i += 2) { x += p[i]; y += p[i + 1]; path.lineTo(x, y); } break;
                case 'z': case 'Z': path.close(); break;
                default: break;
            }
        }
    }
}
