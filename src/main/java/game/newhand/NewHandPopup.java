/*
 * Tutorial overlay that covers the area with a mask, leaves a clear rectangle around one target,
 * marks its corners and shows a caption box with a bobbing arrow pointing at it, plus an exit
 * button. The constructor does all the layout: it widens the target by 8 px on each side, clears
 * that part of the mask and decides where the caption box and arrow go. paint then draws from the
 * stored layout. onLoaded drops the mask so later paints skip it. The exit button ends the
 * tutorial through NewHandState.
 */
package game.newhand;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TiledFrame;
import ui.frame.Widget;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.button.ActionButton;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.ScreenManager;

public class NewHandPopup extends Widget {

    public int screenWidth;
    public int screenHeight;
    public ActionButton exitButton;
    public TiledFrame frame;
    public GameImage cornerImage;
    public ArrowAnimation arrowAnim;
    public int arrowDirection;
    /**
     * Full-screen mask from NewHandState.createMaskPixels, indexed row by row with areaWidth as
     * the row length.
     */
    public int[] pixels;
    public int left;
    public int top;
    public int panelWidth;
    public int panelHeight;
    public RichText titleLabel;

    /**
     * Cycles from 0 to 3, one step per paint, and is added to the arrow's offset so the arrow bobs
     * by up to 3 px.
     */
    public int bobTick;

    public NewHandPopup(String text, int targetX, int targetY, int targetWidth, int targetHeight, int areaWidth, int areaHeight) {
        this.bobTick = 0;
        this.setBounds(this.posX, this.posY, areaWidth, areaHeight, this.anchor);
        this.screenWidth = areaWidth;
        this.screenHeight = areaHeight;
        // The highlight rectangle is the target grown by 8 px on every side, clamped at 0 on the
        // left and top: a target at (4, 20) sized 50x30 gives left 0, top 12 and a size of 66x46.
        this.left = Math.max(0, targetX - 8);
        this.top = Math.max(0, targetY - 8);
        this.panelWidth = targetWidth + 16;
        this.panelHeight = targetHeight + 16;
        this.cornerImage = this.loadImage("angle.png", 5);
        this.exitButton = new ExitButton();
        this.pixels = NewHandState.createMaskPixels();

        // Clear the dark mask over the highlighted area
        for(int row = 0; row < this.panelHeight; ++row) {
            // Columns past the area's right edge stop the inner loop. Rows past the bottom index
            // outside the array and go to the catch, which logs the index and carries on.
            for(int col = 0; col < this.panelWidth && this.left + col < areaWidth; ++col) {
                try {
                    this.pixels[(this.top + row) * areaWidth + this.left + col] = 0;
                } catch (java.lang.Exception e) {
                    e.printStackTrace();
                    System.out.println((this.top + row) * areaWidth + this.left + col + "left:" + this.left + "top:" + this.top + "," + row + "," + col + "," + areaWidth);
                }
            }
        }

        this.titleLabel = new RichText(UiHelper.font24Plain, text, 320, 8);
        this.titleLabel.baseColor = 16777215;
        this.frame = new TiledFrame(ImageCache.acquireImage("rect5.png", 5), this.titleLabel.width3 + 48, this.titleLabel.height3 + 48);
        this.arrowAnim = new ArrowAnimation();

        // Place the caption box below the highlighted area, or above it when it does not fit
        Widget box = this.frame;
        int arrowSpace = this.arrowAnim.width3 + 12;
        int centerX = (this.panelWidth >> 1) + this.left;
        int panelBottom = this.panelHeight + this.top;
        int horizontalAnchor = 8;
        int verticalAnchor = 16;
        int boxX;
        // If the box cannot end at the target's centre without crossing x 8, it goes right-aligned
        // at the area's right edge minus 8 (anchor 8) when wider than left plus 8, and otherwise
        // left-aligned at x 8.
        if(centerX - box.getWidth() < 8) {
            if(box.getWidth() + 8 > this.left + 16) {
                boxX = this.screenWidth - 8;
            } else {
                boxX = 8;
                horizontalAnchor = 4;
            }
        } else {
            // The right edge lands on the target's centre: a centre at 350 with a 200 px box gives
            // a left edge at 150.
            boxX = centerX - box.getWidth();
            horizontalAnchor = 4;
        }

        int boxY;
        int direction;
        // Example: on a 480 px area, a target ending at 400 with a 100 px box and 40 px of arrow
        // space needs 540 px. The box therefore goes above, anchored by its bottom (32), with
        // direction 1.
        if(box.getHeight() + panelBottom + arrowSpace > this.screenHeight) {
            boxY = this.top - arrowSpace;
            verticalAnchor = 32;
            direction = 1;
        } else {
            boxY = panelBottom + arrowSpace;
            direction = 2;
        }

        // Packs the position, the combined anchor and the arrow direction, then applies them to
        // the frame and to arrowDirection.
        int[] layout = new int[]{boxX, boxY, verticalAnchor | horizontalAnchor, direction};
        this.frame.position(layout[0], layout[1], layout[2]);
        this.arrowDirection = layout[3];
    }

    @Override
    public void onLoaded() {
        this.frame.onLoaded();
        // Dropping the mask makes paint stop drawing it.
        this.pixels = null;
    }

    @Override
    public boolean contains(int x, int y) {
        // Edges are exclusive: only points strictly inside the highlight rectangle count.
        return x > this.left && x < this.left + this.panelWidth && y > this.top && y < this.top + this.panelHeight;
    }

    @Override
    public void paint(BitmapGraphics graphics) {
        if(this.pixels != null) {
            graphics.drawPixels(this.pixels, 0, GameCanvas.screenWidth, 0, 0, this.width3, this.height3, true);
        }

        // One copy of the corner image goes at each corner of the highlight; the three drawn
        // through flipper differ only in their last argument.
        graphics.drawImageAnchored(this.cornerImage, this.left, this.top, 20);
        GameCanvas.flipper.drawImage(graphics, this.cornerImage, this.left + this.panelWidth - this.cornerImage.width, this.top, 1);
        GameCanvas.flipper.drawImage(graphics, this.cornerImage, this.left, this.top + this.panelHeight - this.cornerImage.height, 8);
        GameCanvas.flipper.drawImage(graphics, this.cornerImage, this.left + this.panelWidth - this.cornerImage.width, this.top + this.panelHeight - this.cornerImage.height, 4);
        this.frame.paint(graphics);
        this.titleLabel.position(this.frame.getMiddleX(), this.frame.getMiddleY(), 3);
        this.titleLabel.paint(graphics);
        if(this.arrowDirection == 1) {
            // Direction 1 means the box is above the target, so the arrow goes below the box, in
            // the gap toward the target. Direction 2 puts the arrow above the box. In both cases
            // the bob offset moves the arrow away from the box, and each direction sets its own
            // alpha value.
            this.arrowAnim.position(this.left + (this.panelWidth >> 1) - (this.arrowAnim.height3 >> 1), this.frame.getBottom() + 6 + this.bobTick, 20);
            this.arrowAnim.alpha = 2;
            this.arrowAnim.paint(graphics);
        } else if(this.arrowDirection == 2) {
            this.arrowAnim.position(this.left + (this.panelWidth >> 1) - (this.arrowAnim.height3 >> 1), this.frame.getTop() - 6 - this.arrowAnim.width3 - this.bobTick, 20);
            this.arrowAnim.alpha = 8;
            this.arrowAnim.paint(graphics);
        }

        if(this.bobTick < 3) {
            ++this.bobTick;
        } else {
            this.bobTick = 0;
        }

        // The exit button sits 8 px in from the top-right corner of the screen (anchor 24).
        this.exitButton.position(GameCanvas.screenWidth - 8, 8, 24);
        this.exitButton.paint(graphics);
    }

    @Override
    public void pointerPressed(int x, int y) {
        if(this.exitButton.contains(x, y)) {
            this.exitButton.push(true);
        }

    }

    @Override
    public void pointerReleased(int x, int y) {
        // The action runs only if the press started on the button and the release is also on it;
        // push(false) then clears the pressed state in every case.
        if(this.exitButton.pressed && this.exitButton.contains(x, y)) {
            this.exitButton.action();
        }

        this.exitButton.push(false);
    }

    public class ExitButton extends ActionButton {
        public GameImage exitImage;

        public ExitButton() {
            GameImage image = this.loadImage("word_newhand_exit.png", 7);
            this.exitImage = image;
            this.setBounds(this.posX, this.posY, image.width, image.height, this.anchor);
        }

        @Override
        public void action() {
            // Closes the popup by pushing a null screen and marks the tutorial finished with state
            // 3. It sets all four block flags to 2, so isBlocked is false for each and the
            // tutorial's open button creates no blocks. It then saves both the state and the
            // flags.
            SoundEffects.play((byte) 4, 1);
            ScreenManager.pushScreen(null);
            NewHandState.state = 3;
            NewHandState.blockFlags[0] = 2;
            NewHandState.blockFlags[1] = 2;
            NewHandState.blockFlags[2] = 2;
            NewHandState.blockFlags[3] = 2;
            NewHandState.saveState();
            NewHandState.saveBlock();
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            graphics.drawImageAnchored(this.exitImage, this.getMiddleX(), this.getMiddleY(), 3);
        }
    }
}
