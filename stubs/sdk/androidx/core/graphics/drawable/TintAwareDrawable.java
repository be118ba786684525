// Stand-in for the outside SDK (androidx.core), which can't be had here: marks drawables that tint themselves.
package androidx.core.graphics.drawable;

public interface TintAwareDrawable {
}
