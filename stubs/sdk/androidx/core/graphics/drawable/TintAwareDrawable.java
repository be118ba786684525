// Stand-in for androidx.core's TintAwareDrawable (its AAR's other classes don't serve the callers, see
// androidx.core.graphics.PathParser): marks drawables that tint themselves.
package androidx.core.graphics.drawable;

public interface TintAwareDrawable {
}
