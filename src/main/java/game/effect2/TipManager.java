/*
 * Queues floating text tips and shows them one after another in an overlay screen, where each tip
 * rises and fades. The lazily created singleton registers its TipQueue with ScreenManager when
 * constructed. The show methods only append to pending. The overlay's onPaint moves tips from
 * pending to active and drops finished ones.
 */
package game.effect2;

import app.resources.ResourceHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.unit.Unit;
import java.util.Vector;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

public class TipManager {
    public static TipManager instance;
    public TipQueue overlay;

    public TipManager() {
        this.overlay = new TipQueue();
        ScreenManager.setOverlay(this.overlay);
    }

    public static TipManager getInstance() {
        if(instance == null) {
            instance = new TipManager();
        }

        return instance;
    }

    public void showTip(GameImage image, String text) {
        FloatingText tip = new FloatingText(image, text);
        // The tip is centred at half the screen width and two fifths of its height, e.g. (400,
        // 192) on an 800x480 screen.
        tip.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight * 2 / 5, 3);
        this.overlay.pending.add(tip);
    }

    public void showSimpleTip(String text) {
        this.showTip(null, text);
    }

    public void showReward(Unit reward) {
        StringBuilder text = new StringBuilder();
        text.append("获得");
        // The name sits between a markup segment built from the reward's quality colour and a
        // fixed one, inside the 『』 brackets. The amount from xpValue follows it.
        text.append('『').append('¤').append(ResourceHelper.getColorHexByQuality(reward.mode, reward.rank2)).append(reward.name).append("¤FFFFFF");
        text.append("』 x").append(reward.xpValue);
        this.showTip(null, text.toString());
    }

    public class TipQueue extends Screen2 {
        public Vector<FloatingText> pending = new Vector<>();
        public Vector<FloatingText> active = new Vector<>();
        public long lastShowTime;

        @Override
        public void onPaint(BitmapGraphics graphics) {
            for(int index = 0; index < this.active.size(); ++index) {
                FloatingText tip = this.active.elementAt(index);
                // Each paint lifts the tip 2 px before drawing it, so over its 40 paints a tip
                // rises 80 px.
                tip.position(tip.getMiddleX(), tip.getMiddleY() - 2, 3);
                tip.paint(graphics);
                if(tip.finished) {
                    this.active.remove(tip);
                    // Steps back because remove shifts the next tip into this slot.
                    --index;
                }
            }

            // Release queued tips one at a time, at least 300 ms apart
            if(!this.pending.isEmpty()) {
                long now = System.currentTimeMillis();
                if(now - this.lastShowTime > 300L) {
                    FloatingText next = this.pending.firstElement();
                    this.active.add(next);
                    this.pending.remove(next);
                    // lastShowTime starts at 0, so the first queued tip is released on the first
                    // paint.
                    this.lastShowTime = now;
                }
            }

        }
    }
}
