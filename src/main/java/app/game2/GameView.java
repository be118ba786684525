/*
 * Draws the game into an offscreen BitmapGraphics at a design resolution, scales it onto the view
 * and sends touches to the current GameScreen. The constructor sets the design size and the scale
 * factors to the real screen in static fields, and copies the design size into GameCanvas. onDraw
 * asks the screen to paint into the buffer, adds the touch marker and debug text, then draws the
 * buffer through its matrix. render and drawBuffer are synchronized on the view, so a paint and a
 * draw of the buffer never overlap.
 */
package app.game2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.view.MotionEvent;
import android.view.View;

import app.data.SettingStore;
import app.graphics.BitmapGraphics;
import app.graphics.GameScreen;
import game.GameCanvas;
import ysj.main.GameActivity;

public class GameView extends View {
    public static float designWidth = 1440.0f;
    public static float designHeight = 960.0f;
    public static float scaleX = 1.0f;
    public static float scaleY = 1.0f;
    public static float zoomX = 1.5f;
    public static float zoomY = 1.5f;
    public BitmapGraphics buffer;
    public boolean initialized;
    public GameScreen graphics;
    public PaintFlagsDrawFilter pfd;
    public TouchState mouse = null;

    public GameView(Context context) {
        super(context);
        // A stored "pixel" setting replaces the design width when both values are positive; its
        // height is replaced again below.
        int[] pixel = getPixel();
        if (pixel != null && pixel[0] > 0 && pixel[1] > 0) {
            designWidth = pixel[0];
            designHeight = pixel[1];
        }
        if (!this.initialized) {
            this.initialized = true;
            GameActivity activity = (GameActivity) context;
            int newWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            int newHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            // Height follows the display's aspect ratio. For example, designWidth 1440 on a
            // 2400×1080 display gives designHeight = 1080·1440/2400 = 648.
            designHeight = (newHeight * designWidth) / newWidth;
            GameCanvas.screenWidth = (short) designWidth;
            GameCanvas.screenHeight = (short) designHeight;
            // Maps design pixels to screen pixels. With the example above and a GameActivity
            // screen of 2400×1080, both factors are 2400/1440 ≈ 1.667.
            scaleX = GameActivity.screenWidth / designWidth;
            scaleY = GameActivity.screenHeight / designHeight;
        }
        // Clears no flags and sets 3, which is bitmap filtering plus anti-aliasing, so the scaled
        // buffer is drawn smoothly.
        this.pfd = new PaintFlagsDrawFilter(0, 3);
        this.buffer = new BitmapGraphics((int) designWidth, (int) designHeight, Bitmap.Config.ARGB_8888);
        // drawBuffer reuses this matrix, so every frame is scaled by scaleX and scaleY.
        this.buffer.matrix.postScale(scaleX, scaleY);
        Bitmap bitmap = this.buffer.bitmap;
        Bitmap t = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), this.buffer.bitmap.getHeight(), this.buffer.matrix, true);
        t.getWidth();
        t.getHeight();
    }

    /**
     * Returns null when there is no "pixel" key; otherwise slots 1 and 2 are the width and height.
     */
    private int[] getPixel() {
        if (!SettingStore.hasKey("pixel")) {
            return null;
        }
        int[] ret = new int[2];
        int x = SettingStore.getInt("pixel", 1);
        int y = SettingStore.getInt("pixel", 2);
        ret[0] = x;
        ret[1] = y;
        return ret;
    }

    public void setGraphics(GameScreen graphics) {
        this.graphics = graphics;
    }

    public GameScreen getGraphics() {
        return this.graphics;
    }

    /**
     * Paints the screen, then the touch marker in red (0xFF0000) when mouse is set. Debug text
     * follows in green: each queued message sits 20 px below the previous one, and the token is
     * shown only when there are no messages.
     */
    public synchronized void render(GameScreen screen) {
        screen.paint(this.buffer);
        this.buffer.setColor(16711680);
        if (this.mouse != null) {
            this.mouse.draw(this.buffer);
        }
        BitmapGraphics g = this.buffer;
        if (GameActivity.messages != null && !GameActivity.messages.isEmpty()) {
            g.setColor(65280);
            for (int i = 0; i < GameActivity.messages.size(); i++) {
                g.drawString((String) GameActivity.messages.elementAt(i), 0, i * 20, 20);
            }
        } else if (GameActivity.token != null) {
            g.setColor(65280);
            g.drawString(GameActivity.token, 0, 0, 20);
        }
        // Resets the clip to twice the design size after the frame is drawn.
        this.buffer.setClip(0, 0, GameCanvas.screenWidth * 2, GameCanvas.screenHeight * 2);
    }

    public final synchronized void drawBuffer(Canvas g) {
        g.drawBitmap(this.buffer.bitmap, this.buffer.matrix, this.buffer.paint);
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(this.pfd);
        // -1 is opaque white, which fills the canvas before the buffer is drawn.
        canvas.drawColor(-1);
        render(this.graphics);
        drawBuffer(canvas);
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        GameActivity.scaleX = event.getPointerCount();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Coordinates are raw view pixels, not divided by scaleX or scaleY. Action values 0, 1 and
        // 2 are down, up and move; any other action, including pointer-indexed ones, is ignored.
        // Returning true keeps the gesture's later events coming.
        switch (event.getAction()) {
            case 0:
                this.graphics.pointerPressed(x, y);
                break;
            case 1:
                this.graphics.pointerReleased(x, y);
                break;
            case 2:
                this.graphics.pointerDragged(x, y);
                break;
        }
        return true;
    }

    public TouchState getMouse() {
        return this.mouse;
    }
}
