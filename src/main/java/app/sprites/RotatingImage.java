package app.sprites;

import android.graphics.Canvas;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

/**
 * Draws an image rotated about a pivot and advances the rotation inside paint, so every paint call
 * is also one animation tick.
 */
public class RotatingImage extends Widget {

    // --- Internal State ---

    // Current rotation angle in degrees
    public int currentAngle;

    // Reference to the image to be rotated
    public GameImage image;

    // Offset for the image's center of rotation
    public int offsetX;
    public int offsetY;

    // --- Animation Parameters ---

    // Degrees to rotate in one cycle before pausing
    public int cycleLength;

    // Degrees rotated so far in the active cycle
    public int cycleCount;

    // Timestamp for when a pause begins
    public long pauseStartTime;

    // Duration of the pause in seconds between cycles
    public byte pauseSeconds;

    // Amount of degrees to rotate per step
    public int rotationStep;

    // Number of frames to wait before rotating again
    public int stepInterval;

    // Counter for the current frame delay
    public int frameCounter;

    // Total number of rotation steps performed
    public int totalRotations;

    // --- Constructor ---

    public RotatingImage(GameImage img, int stepDelay, int angleInc, int pivotX,
            int pivotY, int cycleCount, int pauseDuration) {

        this.image = img;
        this.stepInterval = stepDelay;
        this.rotationStep = angleInc;
        this.offsetX = pivotX;
        this.offsetY = pivotY;
        // Stored as a byte, so pauseDuration must fit in -128..127.
        this.pauseSeconds = (byte)pauseDuration;
        this.cycleLength = cycleCount;

        this.setBounds(this.posX, this.posY, img.width, img.height, this.anchor);
    }

    @Override
    public void onLoaded() {
        // paint reads image.pixels, so it must not run after onLoaded.
        this.image = null;
    }

    // --- Core Methods ---

    @Override
    public void paint(BitmapGraphics g) {
        // Save the current graphics state
        Canvas gameCanvas = g.canvas;
        // save/restore keep the translate and rotate from carrying over to later drawing on the
        // same canvas.
        gameCanvas.save();

        // Translate to the center of the component
        gameCanvas.translate(this.getMiddleX(), this.getMiddleY());

        // Rotate the canvas by the current animation angle
        gameCanvas.rotate(currentAngle);

        // Draw the image with an offset using its pivot point
        gameCanvas
                .drawBitmap(this.image.pixels, -this.offsetX, -this.offsetY, null);

        // Restore the original graphics state
        gameCanvas.restore();

        // --- Animation Logic ---

        if (this.frameCounter < this.stepInterval) {
            // We are still waiting for the next frame to rotate
            this.frameCounter++;
        } else if (this.cycleCount < cycleLength) {
            // Ready to perform the next rotation step
            this.frameCounter = 0; // Reset frame delay

            // Update rotation logic
            this.cycleCount += this.rotationStep;
            // A step fires once every stepInterval + 1 paints. The angle wraps at 360 (330 + 30
            // gives 0), but cycleCount does not wrap, so the cycle ends once it reaches
            // cycleLength, possibly passing it when cycleLength is not a multiple of rotationStep.
            this.currentAngle = (this.currentAngle + this.rotationStep) % 360;
            this.totalRotations++;
        } else {
            // Cycle is complete, start or continue the pause
            if (this.pauseStartTime == 0) {
                // 0 means no pause is running; the first paint after a full cycle records the
                // start.
                this.pauseStartTime = System.currentTimeMillis();
            }

            // Whole seconds only: 1999 ms counts as 1.
            long elapsedTime = (System.currentTimeMillis() - this.pauseStartTime) / 1000;

            // A pauseSeconds of 0 or less ends the pause on the paint that starts it.
            if (elapsedTime >= this.pauseSeconds) {
                // Pause finished, reset for the next cycle
                this.cycleCount = 0;
                // Clearing the timestamp lets the next pause record a fresh start.
                this.pauseStartTime = 0;
            }
        }
    }
}
