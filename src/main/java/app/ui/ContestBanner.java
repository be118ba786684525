/*
 * Draws a pressable banner made of an animated red icon, an image label and a grey hint text laid
 * over a FrameBar, and the hint blinks on and off. The constructor sizes the banner from its three
 * children. paint recomputes every child's position from the banner's current place before
 * drawing, so the owner only has to position the banner itself.
 */
package app.ui;

import app.graphics.BitmapGraphics;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class ContestBanner extends Widget {
    public boolean pressed;
    public byte frameTick;
    public boolean blinkOn; // 깜빡임
    public RedIconAnimator redIcon;
    public TransformedImageItem wordIcon;
    public RichText hintText;
    public FrameBar frame;

    public ContestBanner() {
        this.redIcon = new RedIconAnimator();
        this.wordIcon = new TransformedImageItem(loadImage("wordchang.png", 9));
        this.hintText = new RichText(UiHelper.font16Plain, "（单击此处参赛）");
        this.hintText.baseColor = 0xCCCCCC;

        int totalWidth = redIcon.width3 + wordIcon.width3 + hintText.width3 + 10;
        // The frame bar is made 5 pixels narrower than the banner, which itself has 10 pixels of
        // slack past the three children.
        this.frame = new FrameBar(totalWidth - 5);
        this.setBounds(this.posX, this.posY, totalWidth, frame.height3, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        // While pressed, the frame moves one pixel right and one down. The icon, label and hint
        // take their y from the frame's middle, so they move down with it.
        if (this.pressed) {
            this.frame.position(this.getLeft() + 24, this.getMiddleY() + 1, 6);
        } else {
            this.frame.position(this.getLeft() + 23, this.getMiddleY(), 6);
        }
        this.redIcon.position(this.getLeft(), this.frame.getMiddleY() - 8, 6);
        this.wordIcon.position(this.redIcon.getRight() + 13, this.frame.getMiddleY() + 1, 6);
        this.hintText.position(this.wordIcon.getRight() + 3, this.frame.getMiddleY() + 1, 6);

        this.frame.paint(g);
        this.redIcon.paint(g);
        this.wordIcon.paint(g);

        // frameTick counts paints and is reset to 0 at 10, so blinkOn flips every 10 paints.
        // Because blinkOn starts false, the hint is hidden for paints 1–10, shown for 11–20, and
        // so on.
        this.frameTick++;
        if (this.frameTick % 10 == 0) {
            this.blinkOn ^= true;
            this.frameTick = 0;
        }
        if (this.blinkOn) {
            this.hintText.paint(g);
        }
    }
}
