// Stand-in for androidx.core's WrappedDrawableApi14: the real AAR resolves, but the class is private to
// its package. A drawable that wraps another so it can be tinted; it draws the wrapped one.
package androidx.core.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class WrappedDrawableApi14 extends Drawable {
    public Drawable mDrawable;

    public WrappedDrawableApi14(Drawable drawable) {
        this.mDrawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        this.mDrawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        this.mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.mDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return this.mDrawable.getOpacity();
    }
}
