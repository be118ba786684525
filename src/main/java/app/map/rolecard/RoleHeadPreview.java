/*
 * Renders a RoleCard into its own offscreen bitmap, then draws that bitmap onto the target at 0.7
 * scale, centred on this item's middle. Each paint redraws the card into the bitmap, draws the
 * bitmap scaled, and then clears it for the next frame.
 */
package app.map.rolecard;

import HD.battle.connect.RoleConnect;
import HD.ui.map.player.HeadFrameInterface;

import android.graphics.Matrix;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import app.loading.GameMain;

import ui.pager.SelectableItem;

/**
 * A {@link RoleCard} drawn into an offscreen bitmap, which is then
 * painted scaled down to 0.7.
 */
public class RoleHeadPreview extends SelectableItem implements HeadFrameInterface {
    public RoleCard roleCard;
    public GameImage avatar;

    // Scale applied when drawing the offscreen bitmap.
    public Matrix scaleMatrix;

    public BitmapGraphics avatarGraphics;

    public RoleHeadPreview(RoleConnect role) {
        roleCard = new RoleCard(role, 0, 0, 20);

        scaleMatrix = new Matrix();
        scaleMatrix.setScale(0.7F, 0.7F);

        // The bitmap is 24 pixels larger than the card in each direction, and the card is centred
        // in it, leaving 12 pixels of margin on every side.
        avatar = GameMain.createBitmapImage(roleCard.width3 + 24, roleCard.height3 + 24);
        avatarGraphics = avatar.onLoaded();

        // The item's bounds are the card size scaled by 0.7, without the bitmap's margin.
        setBounds(posX, posY, (int)(roleCard.width3 * 0.7f), (int)(roleCard.height3 * 0.7f), anchor);
    }

    @Override
    public RoleConnect getRole() {
        return roleCard.role;
    }

    @Override
    public void paint(BitmapGraphics g) {
        roleCard.position(avatar.width>>1, avatar.height>>1, 3);
        roleCard.paint(avatarGraphics);

        // Centring example: a 227-pixel-wide bitmap scales to 158.9, which truncates to 158 and
        // halves to 79, so drawing starts 79 pixels left of the middle. The translation is undone
        // right after drawing so later drawing on g is not shifted.
        int x = getMiddleX() - ((int) (avatar.width*0.7F) >> 1);
        int y = getMiddleY() - ((int) (avatar.height*0.7F) >> 1);
        g.translate(x, y);
        g.drawImageWithMatrix(avatar,scaleMatrix);
        g.translate(-x, -y);

        avatarGraphics.clear();
    }
}
