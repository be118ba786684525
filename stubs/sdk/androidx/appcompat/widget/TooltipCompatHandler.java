// Stand-in for androidx.appcompat's TooltipCompatHandler: the real AAR resolves, but the class and the
// members the callers use are private to its package. The tooltip handler of a view, called members only.
package androidx.appcompat.widget;

import android.view.View;

public class TooltipCompatHandler {
    /** The handler whose tooltip is pending, and the one showing. */
    public static TooltipCompatHandler sPendingHandler;
    public static TooltipCompatHandler sActiveHandler;
    public View mAnchor;
    public CharSequence mTooltipText;

    public TooltipCompatHandler(View anchor, CharSequence tooltipText) {
        this.mAnchor = anchor;
        this.mTooltipText = tooltipText;
    }

    /** Makes handler the pending one. */
    public static void setPendingHandler(TooltipCompatHandler handler) {
        sPendingHandler = handler;
    }

    /** Hides the tooltip. */
    public void hide() {
        if (sActiveHandler == this) {
            sActiveHandler = null;
        }
    }
}
