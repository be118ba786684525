// Stand-in for the outside SDK (androidx.appcompat shaded into the TapTap SDK), which can't be had here:
// the tooltip handler of a view, called members only.
package l.a.o;

import android.view.View;

public class c0_2 {
    /** The handler whose tooltip is pending, and the one showing. */
    public static c0_2 j;
    public static c0_2 k;
    public View a;
    public CharSequence text;

    public c0_2(View view, CharSequence text) {
        this.a = view;
        this.text = text;
    }

    /** Makes handler the pending one. */
    public static void a(c0_2 handler) {
        j = handler;
    }

    /** Hides the tooltip. */
    public void b() {
        if (k == this) {
            k = null;
        }
    }
}
