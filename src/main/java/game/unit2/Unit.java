/*
 * Builds a sprite whose frame array size comes from frameLimits by level, and loads numbered
 * images for levels 1 to 3; paint draws nothing.
 */
package game.unit2;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;
import app.util.TextUtil;

public class Unit extends Widget {
    public byte level;
    public GameImage[] frames;
    public byte phase;
    public byte mode;
    public byte[] frameLimits = new byte[]{6, 6, 6, 6, 6};

    public Unit(int x, int y, int level) {
        this.level = (byte) level;
        // level indexes frameLimits from 1, so it must be 1 to 5; each gives six slots.
        frames = new GameImage[frameLimits[level - 1]];

        // Levels 1, 2 and 3 load gan, swen or wen followed by 1 to 6 and .png. Levels 4 and 5
        // leave every slot null, and any level outside 1 to 5 throws
        // ArrayIndexOutOfBoundsException at the array lookup above.
        if (level == 1) {
            for (int i = 0; i < frames.length; i++) {
                frames[i] = loadImage(TextUtil.newBuilderFrom("gan")
                        .append(i + 1)
                        .append(".png")
                        .toString(), 10);
            }
        } else if (level == 2) {
            for (int i = 0; i < frames.length; i++) {
                frames[i] = loadImage(TextUtil.newBuilderFrom("swen")
                        .append(i + 1)
                        .append(".png")
                        .toString(), 10);
            }

        } else if (level == 3) {
            for (int i = 0; i < frames.length; i++) {
                frames[i] = loadImage(TextUtil.newBuilderFrom("wen")
                        .append(i + 1)
                        .append(".png")
                        .toString(), 10);
            }
        }
    }

    @Override
    public void paint(BitmapGraphics g) {
    }
}
