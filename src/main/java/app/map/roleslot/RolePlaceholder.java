/*
 * Keeps only the position, size and anchor passed to its constructor. The role argument is not
 * stored, and paint draws nothing.
 */
package app.map.roleslot;

import HD.battle.connect.RoleConnect;
import HD.ui.map.uiinterface.UIConnect;

import app.graphics.BitmapGraphics;

import ui.frame.Widget;

public class RolePlaceholder extends Widget implements UIConnect {

    public RolePlaceholder(RoleConnect role, int x, int y, int width, int height, int anchor) {
        this.posX = x;
        this.posY = y;
        this.width3 = width;
        this.height3 = height;
        this.anchor = anchor;
    }

    @Override
    public void paint(BitmapGraphics g) {
    }
}
