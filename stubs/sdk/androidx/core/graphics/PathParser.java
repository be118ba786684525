// Stand-in for androidx.core's PathParser: the real AAR resolves, but PathDataNode's constructors and
// fields are private to its package. One node of vector path data, called members only.
package androidx.core.graphics;

import android.graphics.Path;

public final class PathParser {
    public static class PathDataNode {
        /** The command letter and its arguments. */
        public char mType;
        public float[] mParams;

        public PathDataNode(char type, float[] params) {
            this.mType = type;
            this.mParams = params;
        }

        public PathDataNode(PathDataNode node) {
            this.mType = node.mType;
            this.mParams = node.mParams.clone();
        }

        /** Adds the nodes to path; only absolute and relative move, line and close are drawn. */
        public static void nodesToPath(PathDataNode[] nodes, Path path) {
            float x = 0, y = 0;
            for (PathDataNode node : nodes) {
                float[] p = node.mParams;
                switch (node.mType) {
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
}
