/*
 * One-shot listener: when the view first attaches to a window it unregisters itself, then calls
 * ViewCompat.k on the view; detach does nothing.
 */
package q0.insets.compat;

import android.view.View;

import tds.androidx.core.view.ViewCompat;

public final class AttachListener implements View.OnAttachStateChangeListener {

    @Override
    public void onViewAttachedToWindow(View v) {
        v.removeOnAttachStateChangeListener(this);
        ViewCompat.k(v);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
