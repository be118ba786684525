// Stand-in for the outside SDK (androidx.appcompat), which can't be had here: called members only.
package androidx.appcompat.widget;

public interface WithHint {
    CharSequence getHint();
}
