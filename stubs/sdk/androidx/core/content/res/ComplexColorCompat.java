// Stand-in for androidx.core's ComplexColorCompat: the real AAR resolves, but its constructor is
// private. A colour that is a plain colour, a colour state list or a gradient; called members only.
package androidx.core.content.res;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Shader;

public final class ComplexColorCompat {
    public Shader mShader;
    public ColorStateList mColorStateList;
    public int mColor;

    public ComplexColorCompat(Shader shader, ColorStateList colorStateList, int color) {
        this.mShader = shader;
        this.mColorStateList = colorStateList;
        this.mColor = color;
    }

    /** Loads the colour state list resource id. */
    public static ComplexColorCompat inflate(Resources resources, int id, Resources.Theme theme) {
        ColorStateList colors = resources.getColorStateList(id, theme);
        return new ComplexColorCompat(null, colors, colors.getDefaultColor());
    }
}
