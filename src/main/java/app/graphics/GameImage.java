/*
 * Holds an Android Bitmap with its width and height cached at construction. Images are built from
 * assets, encoded bytes or int pixel arrays, created blank, or derived by scaling, rotating or
 * desaturating another bitmap. onLoaded wraps the bitmap in a BitmapGraphics that draws straight
 * into it. recycle frees the bitmap and nulls it but leaves the cached sizes.
 */
package app.graphics;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;

import ysj.main.GameActivity;

public class GameImage
{
    /**
     * Null after recycle or after the no-argument constructor; BitmapGraphics skips drawing when
     * it is null.
     */
    public Bitmap pixels;
    public int width;
    public int height;
    public GameImage()
    {
    }
    
    /**
     * Drawing changes this image's own pixels; a Canvas cannot wrap an immutable bitmap.
     */
    public BitmapGraphics onLoaded() {
        return new BitmapGraphics(pixels);
    }
    
    /**
     * Returns true only when it actually recycled, so a second call returns false; width and
     * height keep their old values.
     */
    public boolean recycle()
    {
        if(pixels != null && !pixels.isRecycled())
        {
            pixels.recycle();
            pixels = null;
            return true;
        }
        return false;
    }
    
    /**
     * A null bitmap, such as a failed decode passed in by fromBytes, throws NullPointerException
     * at getWidth.
     */
    public GameImage(Bitmap pixels)
    {
        this.pixels = pixels;
        width = this.pixels.getWidth();
        height = this.pixels.getHeight();
    }
    	
    public static GameImage createBlank(int wid, int hei)
    {
        // ARGB_4444 stores 4 bits per channel, alpha included.
        return new GameImage(Bitmap.createBitmap(wid, hei, Bitmap.Config.ARGB_4444));
    }
    
    public static GameImage fromBytes(byte bytes[], int offset, int length)
    {
        return new GameImage((Bitmap)BitmapFactory.decodeByteArray(bytes, offset, length));
    }
    
    /**
     * The float casts avoid integer division; for example, 100x50 to 200x25 gives factors 2.0 and
     * 0.5, with filtering on.
     */
    public static GameImage scaled(GameImage image, int targetWidth, int targetHeight) {
        Bitmap bitmap = image.pixels;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) targetWidth / width, (float) targetHeight / height);

        return new GameImage(Bitmap.createBitmap (bitmap, 0, 0, width, height, matrix, true));
    }
    
    public GameImage(String filename) throws IOException {
        AssetManager assetManager = GameActivity.instance.getResources().getAssets();
        InputStream inputStream;

        Bitmap bitmap = null;
        // The first character of the path is dropped, so "/img/a.png" opens "img/a.png" from
        // the assets. A missing file throws to the caller.
        inputStream = assetManager.open(filename.substring(1, filename.length()));
        // A stream that cannot be decoded yields null, and the getWidth call below then throws.
        bitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();

        this.pixels = bitmap;
        this.width = bitmap.getWidth();
        this.height = pixels.getHeight();
    }
    
    /**
     * Saturation 0 removes all color; the result is a new ARGB_8888 bitmap of the same size, and
     * the original stays unchanged.
     */
    public static GameImage grayscale(GameImage image) {
        Bitmap original = image.pixels;
        int width, height;
        height = original.getHeight();
        width = original.getWidth();

        Bitmap gray = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gray);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixColorFilter);
        canvas.drawBitmap(original, 0, 0, paint);
        
        return new GameImage(gray);
    }
    
    public void getPixels(int[] pixels, int offset, int stride, int x, int y, int width, int height) {
        this.pixels.getPixels(pixels, offset, stride, x, y, width, height);
    }
    
    /**
     * true keeps alpha at 4 bits per channel, while false uses RGB_565, which has no alpha; the
     * array needs at least width * height entries.
     */
    public static GameImage fromPixels(int[] pixels, int width, int height, boolean rgba) {
        return new GameImage(rgba ? 
                Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_4444) :
                Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565));
    }
    
    /**
     * The result is sized to the rotated bounds, so 90 degrees on a 40x20 bitmap gives 20x40; this
     * returns a raw Bitmap, not a GameImage.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.setRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, mtx, true);
    }
}
