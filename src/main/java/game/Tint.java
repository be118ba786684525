package game;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * A solid colour laid over whatever is drawn with it (the image's shape in that colour); new
 * Tint(0, 0, 0) draws a silhouette.
 */
public class Tint extends PorterDuffColorFilter {

	public Tint(int red, int green, int blue) {
		super(Color.rgb(red, green, blue), PorterDuff.Mode.SRC_ATOP);
	}
}
