/*
 * Adapts a three-argument ViewUtils insets listener to the two-argument
 * OnApplyWindowInsetsListener, holding the padding captured at construction.
 */
package q0.insets.compat;

import android.view.View;

import support.widget.core.view.InsetsCompat;

import tds.androidx.core.view.OnApplyWindowInsetsListener;
import tds.com.google.android.material.internal.ViewUtils;

public final class InsetsListenerWrapper implements OnApplyWindowInsetsListener {
    public final ViewUtils.OnApplyWindowInsetsListener delegate;
    public final PaddingState paddingState;

    public InsetsListenerWrapper(ViewUtils.OnApplyWindowInsetsListener delegate, PaddingState paddingState) {
        this.delegate = delegate;
        this.paddingState = paddingState;
    }

    @Override
    public InsetsCompat onApplyWindowInsets(View v, InsetsCompat insets) {
        // A new PaddingState copy is passed on each call, so the delegate can change it without
        // altering the stored padding for later insets passes.
        return delegate.onApplyWindowInsets(v, insets, new PaddingState(paddingState));
    }
}
