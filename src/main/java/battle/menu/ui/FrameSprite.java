/*
 * Button base for entry frames; its paintBack, paintFront and action are empty hooks that
 * SkillFrameSprite overrides.
 */
package battle.menu.ui;

import ui.button.ActionButton;
import app.graphics.BitmapGraphics;

public class FrameSprite extends ActionButton {

    public void paintBack(BitmapGraphics g) {
    }

    @Override
    public void action() {
    }

    public void paintFront(BitmapGraphics g) {
    }

    @Override
    public void paint(BitmapGraphics g) {
        throw null;
    }
}
