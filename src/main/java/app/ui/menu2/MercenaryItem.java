/*
 * Defines a grid entry that opens a BossSelectScreen and draws itself with its own layout: the
 * left image is enlarged by a quarter, the frame changes when pressed, and both overlay images are
 * placed from the icon's middle.
 */
package app.ui.menu2;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.reward.BossSelectScreen;
import app.util.TextUtil;
import game.sound.SoundEffects;
import game.ScreenManager;
import ui.widget.BattleSkillView;

public class MercenaryItem extends BattleSkillView {
    @Override
    public GameImage createLeftOverlay() {
        GameImage image = loadImage("icon_mercenary.png", 20);
        // Sizes are truncated by the cast: a 33-pixel side becomes 41, from 41.25.
        return GameImage.scaled(image, (int)(image.width * 1.25f), (int)(image.height * 1.25f));
    }

    @Override
    public GameImage createRightOverlay() {
        return loadImage("word_mercenary_illustrated.png", 7);
    }

    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        ScreenManager.pushScreen(new BossSelectScreen());
    }

    @Override
    public void paint(BitmapGraphics g) {
        // A pressed entry shifts the icon one pixel right and down and swaps to the active frame,
        // which is centred on the icon.
        if (pressed) {
            icon.position(getMiddleX() + 1, getMiddleY() + 1, 3);
            frameActive.position(icon.getMiddleX(), icon.getMiddleY(), 3);
            frameActive.paint(g);
        } else {
            icon.position(getMiddleX(), getMiddleY(), 3);
            frameIdle.position(icon.getMiddleX(), icon.getMiddleY(), 3);
            frameIdle.paint(g);
        }
        icon.paint(g);
        if (leftOverlay != null) {
            TextUtil.placeAtMiddleY(icon, -13, leftOverlay, icon.getMiddleX() - 12, 3);
            leftOverlay.paint(g);
        }
        if (rightOverlay != null) {
            TextUtil.placeAtMiddleY(icon, 32, rightOverlay, icon.getMiddleX(), 3);
            rightOverlay.paint(g);
        }
    }
}
