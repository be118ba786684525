/*
 * Shows a short message, optionally with an icon, on a panel that stays fully opaque for a while
 * and then fades out. TipManager's queue moves and paints these tips. The constructor sizes the
 * icon, panel and widget bounds once. Each paint call repositions every part relative to the
 * widget's middle, so a caller moves the whole tip just by repositioning it. Each paint also
 * spends some alpha, and finished turns true once the alpha runs out.
 */
package game.effect2;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import game.ui.RichText;
import game.ui.UiHelper;

public class FloatingText extends Widget {
    public RichText textLabel;
    public TransformedImageItem icon;
    /**
     * Starts above 255 so the tip holds full opacity before fading. Paints 1 to 15 draw at 255 and
     * paint 16 draws at 250. The 40th paint brings alpha to 0 and sets finished.
     */
    public int alpha = 400;
    public ShapeWidget panel;
    public boolean finished;
    /**
     * Shared by every instance and loaded on first use, or loaded again if its pixel data is gone.
     */
    public static GameImage bgImage;

    public FloatingText(GameImage image, String text) {
        float scale;
        if(image != null) {
            float width = (float)image.width;
            float height = (float)image.height;
            // The larger of the two ratios wins, so the shorter side becomes 28 px: a 56x14 image
            // gets scale 2 and becomes 112x28.
            scale = 28.0F / width;
            float heightScale = 28.0F / height;
            if(scale <= heightScale) {
                scale = heightScale;
            }

            int scaledWidth = (int)((float)image.width * scale);
            int scaledHeight = (int)((float)image.height * scale);
            image = GameImage.scaled(image, scaledWidth, scaledHeight);
            this.icon = new TransformedImageItem(image, 0, 0, 20);
        }

        if(bgImage == null || bgImage.pixels == null) {
            bgImage = this.loadImage("ui_timg.png", 5);
        }

        this.textLabel = new RichText(UiHelper.font18Plain, text);
        this.textLabel.baseColor = 16777215;
        // The panel is 28 px tall unless the text is taller, in which case it is the text height
        // plus 6; its width is the text width plus 96.
        int panelHeight = 28;
        if(this.textLabel.height3 > panelHeight) {
            panelHeight = this.textLabel.height3 + 6;
        }

        this.panel = new ShapeWidget(this.textLabel.width3 + 96, panelHeight, -1728053248);
        this.panel.cornerX = 3;
        this.panel.cornerY = 3;
        this.panel.shape = (byte)1;
        // The widget takes the panel's size while keeping its current position and anchor.
        this.setBounds(this.posX, this.posY, this.panel.width3, this.panel.height3, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics graphics) {
        int currentAlpha = Math.min(255, this.alpha);
        graphics.paint.setAlpha(currentAlpha);
        this.panel.position(this.getMiddleX(), this.getMiddleY(), 3);
        this.panel.paint(graphics);
        // Draws bgImage past the panel's right edge plus 8 (anchor 36) and a drawRegion copy with
        // transform 2 past its left edge minus 8 (anchor 40), both on the panel's bottom line.
        graphics.drawImageAnchored(bgImage, this.panel.getRight() + 8, this.panel.getBottom(), 36);
        graphics.drawRegion(bgImage, 0, 0, bgImage.width, bgImage.height, 2, this.panel.getLeft() - 8, this.panel.getBottom(), 40);
        this.textLabel.alpha = Math.min(255, this.alpha);
        this.textLabel.position(this.getMiddleX(), this.getMiddleY(), 3);
        this.textLabel.paint(graphics);
        if(this.icon != null) {
            this.icon.position(this.textLabel.getLeft() - 4, this.panel.getMiddleY(), 10);
            this.icon.paint(graphics);
        }

        // Restores full opacity so that drawing after this tip is not faded.
        graphics.paint.setAlpha(255);
        this.alpha = Math.max(0, this.alpha - 10);
        if(this.alpha <= 0) {
            this.finished = true;
        }

    }
}
