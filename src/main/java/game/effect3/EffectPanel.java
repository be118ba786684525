/*
 * Paints an optional MissEffect at the screen centre, 20 pixels above the middle, on each paint;
 * onLoaded forwards the call to the effect once and then drops it, which stops painting.
 */
package game.effect3;

import app.graphics.BitmapGraphics;
import ui.frame.Widget;
import game.GameCanvas;

public class EffectPanel extends Widget {
    public MissEffect effect;

    @Override
    public void onLoaded() {
        if (effect != null) {
            effect.onLoaded();
            effect = null;
        }
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (effect != null) {
            effect.position(GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 20, 3);
            effect.paint(g);
        }
    }
}
