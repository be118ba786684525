/*
 * Paints a two-pixel white frame around the whole screen and a white text label that blinks,
 * driven by a byte counter advanced on each paint call.
 */
package battle.automove;

import game.ui.RichText;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;

import game.GameCanvas;

public class BannerPanel {
    public byte tick;
    public RichText label;

    public BannerPanel(String string) {
        this.label = new RichText(UiHelper.font24Style3, string, 20, 20, 20);
        this.label.baseColor = 0xFFFFFF;
    }

    public void paint(BitmapGraphics bitmapGraphics) {
        bitmapGraphics.setColor(0xFFFFFF);
        bitmapGraphics.strokeRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        bitmapGraphics.strokeRect(1, 1, GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2);
        // Trace: frames with tick 0 to 10 draw the label, which is 11 frames; from tick 11 the
        // tick advances by two per frame (11, 13, 15, 17, 19), and when the value read is 20 it
        // resets to 0, so 5 frames are hidden.
        byte previous = this.tick;
        this.tick = (byte)(this.tick + 1);
        if (previous <= 10) {
            this.label.paint(bitmapGraphics);
        } else {
            // hidden phase of the blink; the counter wraps after it
            byte current = this.tick;
            this.tick = (byte)(current + 1);
            if (current > 19) {
                this.tick = 0;
            }
        }
    }
}
