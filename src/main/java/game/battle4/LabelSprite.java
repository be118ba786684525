/*
 * Builds a banner label and renders it once into a background bitmap, which paint then draws with
 * an optional fade. The banner is a left cap, a tiled middle bar sized to hold an optional icon
 * plus the text, and a right cap. The first constructor draws the icon shrunk to 75% through a
 * matrix. The other two draw it at full size through drawContent, and the last of them also shifts
 * the content down by offsetY. paint uses the same fade as FadeSprite with a fixed step of 10.
 */
package game.battle4;

import android.graphics.Matrix;
import android.graphics.Paint;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.TiledImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class LabelSprite extends Widget {
    public GameImage icon;
    public TransformedImageItem midPart;
    public GameImage rightPart;
    public Matrix matrix;
    public int iconWidth;
    public int iconHeight;
    public TransformedImageItem leftPart;
    public RichText text;
    public boolean finished;
    public GameImage background;
    public boolean fading;
    public short alpha = 0xFF;
    public TiledImage midBar;
    /**
     * Vertical shift applied by drawContent; only the four-argument constructor sets it, and it
     * does so before drawContent runs.
     */
    public byte offsetY;

    public LabelSprite(String text, int iconId) {
        this.leftPart = new TransformedImageItem(loadImage("caileft.png", 29));
        this.midPart = new TransformedImageItem(loadImage("caimid.png", 29));
        this.rightPart = loadImage("cairight.png", 29);

        this.text = new RichText(UiHelper.font20Style1, text);
        this.text.baseColor = 0xFFFFFF;

        // A missing icon leaves iconWidth and iconHeight at zero, so the layout below shrinks to
        // the caps, the text and a 4-pixel pad.
        this.icon = loadImage(iconId + ".png", 2);
        if (this.icon != null) {
            // Example: a 40 by 40 icon is laid out as 30 by 30, matching the 0.75 matrix scale
            // used to draw it.
            this.iconWidth = (int) (this.icon.width * 0.75f);
            this.iconHeight = (int) (this.icon.height * 0.75f);
        }

        // Example: caps 10 and 12 wide, text 60 and an icon 30 give a total of 116, of which the
        // middle bar covers 94 (icon, text and 4 pixels of padding).
        int totalWidth = this.leftPart.width3 + this.rightPart.width + this.text.width3 + this.iconWidth + 4;
        this.midBar = new TiledImage(this.midPart.image, this.iconWidth + this.text.width3 + 4);
        int startX = (totalWidth - (this.text.width3 + this.iconWidth)) / 2;
        int height = this.midPart.height3;
        // The label is as tall as the taller of the middle bar and the icon.
        if (this.iconHeight > height) {
            height = this.iconHeight;
        }

        this.setBounds(this.posX, this.posY, totalWidth, height, 20);

        this.matrix = new Matrix();
        // The scale is applied before the translate, so the translation below stays in unscaled
        // pixels.
        this.matrix.postScale(0.75f, 0.75f);

        this.background = GameMain.createBitmapImage(this.width3, this.height3);
        BitmapGraphics g = this.background.onLoaded();

        this.leftPart.position(this.getLeft(), this.getMiddleY(), 6);
        this.leftPart.paint(g);

        this.midBar.position(this.leftPart.getRight(), this.getMiddleY(), 6);
        this.midBar.paint(g);

        g.drawImageAnchored(this.rightPart, this.getRight(), this.getMiddleY(), 10);

        if (this.icon == null) {
            this.text.position(this.getMiddleX(), this.getMiddleY(), 3);
        } else {
            // Puts the scaled icon's top-left at the middle bar's left edge and the widget's top.
            this.matrix.postTranslate(this.midBar.getLeft(), this.getTop());
            g.drawImageWithMatrix(this.icon, this.matrix);
            // Text starts 2 pixels right of the icon; the bar's 4-pixel pad leaves 2 more after
            // the text.
            this.text.position(this.midBar.getLeft() + this.iconWidth + 2, this.getMiddleY(), 6);
        }

        this.text.paint(g);
    }

    /**
     * Draws the full banner at the widget's bounds, shifted down by offsetY; the constructors call
     * it on the background bitmap's graphics. The icon here is drawn at full size, and its
     * vertical position does not include offsetY.
     */
    public final void drawContent(BitmapGraphics g) {
        this.leftPart.position(this.getLeft(), this.getMiddleY() + this.offsetY, 6);
        this.leftPart.paint(g);

        this.midBar.position(this.leftPart.getRight(), this.getMiddleY() + this.offsetY, 6);
        this.midBar.paint(g);

        g.drawImageAnchored(this.rightPart, this.getRight(), this.getMiddleY() + this.offsetY, 10);

        if (this.icon == null) {
            this.text.position(this.getMiddleX(), this.getMiddleY() + this.offsetY, 3);
        } else {
            g.drawImageAnchored(this.icon, this.midBar.getLeft(), this.getMiddleY(), 6);
            this.text.position(this.midBar.getLeft() + this.iconWidth + 2, this.getMiddleY() + this.offsetY, 6);
        }

        this.text.paint(g);
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (this.fading) {
            // Same fade as FadeSprite with a step of 10: alpha falls from 255 to 5 over 25 paints,
            // then becomes 0 and finished is set.
            if (this.alpha > 11) {
                this.alpha = (short) (this.alpha - 10);
            }
            if (this.alpha < 10) {
                this.alpha = 0;
                this.finished = true;
            }
            Paint paint = g.paint;
            paint.setAlpha(this.alpha);
            g.drawImageAnchored(this.background, this.getLeft(), this.getTop(), 20);
            // Reset to opaque because everything drawn with g shares this Paint.
            paint.setAlpha(255);
        } else {
            g.drawImageAnchored(this.background, this.getLeft(), this.getTop(), 20);
        }
    }

    public LabelSprite(String text, String iconName, int iconType) {
        this.leftPart = new TransformedImageItem(loadImage("caileft.png", 29));
        this.midPart = new TransformedImageItem(loadImage("caimid.png", 29));
        this.rightPart = loadImage("cairight.png", 29);

        this.text = new RichText(UiHelper.font20Style1, text);
        this.text.baseColor = 0xFFFFFF;

        this.icon = loadImage(iconName, iconType);
        if (this.icon != null) {
            this.iconWidth = this.icon.width;
            this.iconHeight = this.icon.height;
        }

        int totalWidth = this.leftPart.width3 + this.rightPart.width + this.text.width3 + this.iconWidth + 4;
        this.midBar = new TiledImage(this.midPart.image, this.iconWidth + this.text.width3 + 4);
        int startX = (totalWidth - (this.text.width3 + this.iconWidth)) / 2;
        int height = this.midPart.height3;
        if (this.iconHeight > height) {
            height = this.iconHeight;
        }

        this.setBounds(this.posX, this.posY, totalWidth, height, 20);
        this.background = GameMain.createBitmapImage(this.width3, this.height3);
        // Bounds must be set first, because drawContent positions every part from them.
        this.drawContent(this.background.onLoaded());
    }

    public LabelSprite(String text, String iconName, int iconType, int offset) {
        this.offsetY = (byte) offset;

        this.leftPart = new TransformedImageItem(loadImage("caileft.png", 29));
        this.midPart = new TransformedImageItem(loadImage("caimid.png", 29));
        this.rightPart = loadImage("cairight.png", 29);

        this.text = new RichText(UiHelper.font20Style1, text);
        this.text.baseColor = 0xFFFFFF;

        this.icon = loadImage(iconName, iconType);
        if (this.icon != null) {
            this.iconWidth = this.icon.width;
            this.iconHeight = this.icon.height;
        }

        int totalWidth = this.leftPart.width3 + this.rightPart.width + this.text.width3 + this.iconWidth + 4;
        this.midBar = new TiledImage(this.midPart.image, this.iconWidth + this.text.width3 + 4);
        int startX = (totalWidth - (this.text.width3 + this.iconWidth)) / 2;
        int height = this.midPart.height3;
        if (this.iconHeight > height) {
            height = this.iconHeight;
        }

        this.setBounds(this.posX, this.posY, totalWidth, height, 20);
        this.background = GameMain.createBitmapImage(this.width3, this.height3);
        this.drawContent(this.background.onLoaded());
    }
}
