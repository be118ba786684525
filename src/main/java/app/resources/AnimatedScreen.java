package app.resources;

import app.graphics.BitmapGraphics;

import game.ScreenManager;
import game.Screen2;

public class AnimatedScreen extends Screen2 {
    public SlidingPanel panel;

    public AnimatedScreen(String title) {
        panel = new SlidingPanel(title);
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        panel.paint(g);
        // Once the slide-out ends, the screen removes itself and clears ResourceHelper.noticeScreen.
        if (panel.finished) {
            ResourceHelper.noticeScreen = null;
            ScreenManager.removeScreen(this);
        }
    }
}
