// Stand-in for the outside SDK (androidx.core shaded into the TapTap SDK), which can't be had here:
// a colour that is a plain colour, a colour state list or a gradient; called members only.
package l.d.e.b;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Shader;

public class a_2 {
    public Shader shader;
    public ColorStateList colors;
    public int color;

    public a_2(Shader shader, ColorStateList colors, int color) {
        this.shader = shader;
        this.colors = colors;
        this.color = color;
    }

    /** Loads the colour state list resource id. */
    public static a_2 a(Resources resources, int id, Resources.Theme theme) {
        ColorStateList colors = resources.getColorStateList(id, theme);
        return new a_2(null, colors, colors.getDefaultColor());
    }
}
