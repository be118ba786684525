/*
 * Loads sprite bitmaps from image archives on demand and caches both the open archive readers and
 * tinted copies of their entries. getBitmap keys each archive by part type and the low byte of the
 * action id, opens it through GameMain the first time, and reads a frame entry, tinting it when
 * the action id has bits above the low byte. dispose closes the readers and empties the tables, so
 * archives are reopened on the next request. getActionBytes gives lazy access to the per-type pose
 * tables kept in PoseData.
 */
package effect.anim;

import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import app.loading.GameMain;
import lib.draw.filter.ColorFilter;

public class ImageCache {
    /**
     * Maps the type-plus-action key, such as "35", to its open ArchiveReader.
     */
    public Hashtable images = new Hashtable();
    public Hashtable frames = new Hashtable();

    public GameImage getBitmap(int type, int action, int frame) {
        String prefix = String.valueOf(type);
        ArchiveReader r = null;
        // The key and the file name join the type and the action's low byte as decimal text: type
        // 3 with action 0x0105 gives key "35" and file "35.img".
        if (!this.images.containsKey(prefix + (action & 255))) {
            try {
                InputStream resStream = GameMain.openInputFile(prefix + (action & 255) + ".img");
                r = new ArchiveReader(resStream);
                r.ensureStream();
                this.images.put(prefix + (action & 255), r);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            r = (ArchiveReader) this.images.get(prefix + (action & 255));
        }
        String entryName = String.valueOf(frame) + ".png";
        // The bits above the low byte select a tint; 0 means the entry is used untinted.
        int t = action >>> 8;
        GameImage bitmap = null;
        if (t == 0) {
            bitmap = r.getEntry(entryName);
        } else {
            // Tinted results are cached in the reader's refs under the entry name followed by t,
            // such as "4.png1", so each tint is computed once per reader.
            String key = new StringBuffer().append(entryName).append(t).toString();
            if (r.refs.containsKey(key)) {
                bitmap = (GameImage) r.refs.get(key);
            } else {
                GameImage bitmap2 = r.getEntry(entryName);
                // A missing entry leaves bitmap null and caches nothing.
                if (bitmap2 != null) {
                    // The four bytes of t go to ColorFilter.tint from high to low; since t comes
                    // from shifting an int right by 8, its top byte and so the first argument are
                    // always 0.
                    bitmap = ColorFilter.tint(bitmap2, (byte) ((t >>> 24) & 255), (byte) ((t >>> 16) & 255), (byte) ((t >>> 8) & 255), (byte) (t & 255));
                    r.refs.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    public void dispose() {
        Enumeration e = this.images.elements();
        while (e.hasMoreElements()) {
            // Each reader gets its own try, so one failure is logged and the remaining readers are
            // still closed.
            try {
                ArchiveReader r = (ArchiveReader) e.nextElement();
                if (r.reader != null) {
                    r.reader.close();
                    r.reader = null;
                    System.gc();
                }
                r.clearCache();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.images.clear();
        this.frames.clear();
    }

    /**
     * Returns one frame's byte row of the pose table for part types 1 to 7 and loads that table on
     * first use. Only the low byte of stanceId is used, and all three ids start at 1. Any other
     * type gives null.
     */
    public byte[] getActionBytes(int type, int stanceId, int streamId, int frameId) {
        switch (type) {
            case 1:
                if (PoseData.actionPart1 == null) {
                    PoseData.actionPart1 = PoseData.loadPoses("ActionPart1.txt");
                }
                return PoseData.actionPart1[(stanceId & 255) - 1][streamId - 1][frameId - 1];
            case 2:
                if (PoseData.actionPart2 == null) {
                    PoseData.actionPart2 = PoseData.loadPoses("ActionPart2.txt");
                }
                return PoseData.actionPart2[(stanceId & 255) - 1][streamId - 1][frameId - 1];
            case 3:
                if (PoseData.actionPart3 == null) {
                    PoseData.actionPart3 = PoseData.loadPoses("ActionPart3.txt");
                }
                return PoseData.actionPart3[(stanceId & 255) - 1][streamId - 1][frameId - 1];
            case 4:
                if (PoseData.actionPart4 == null) {
                    PoseData.actionPart4 = PoseData.loadPoses("ActionPart4.txt");
                }
                return PoseData.actionPart4[(stanceId & 255) - 1][streamId - 1][frameId - 1];
            case 5:
                if (PoseData.actionPart5 == null) {
                    PoseData.actionPart5 = PoseData.loadPoses("ActionPart5.txt");
                }
                return PoseData.actionPart5[(stanceId & 255) - 1][streamId - 1][frameId - 1];
            case 6:
                if (PoseData.actionPart6 == null) {
                    PoseData.actionPart6 = PoseData.loadPoses("ActionPart6.txt");
                }
                return PoseData.actionPart6[(stanceId & 255) - 1][streamId - 1][frameId - 1];
            case 7:
                if (PoseData.actionPart7 == null) {
                    PoseData.actionPart7 = PoseData.loadPoses("ActionPart7.txt");
                }
                return PoseData.actionPart7[(stanceId & 255) - 1][streamId - 1][frameId - 1];
            default:
                return null;
        }
    }
}
