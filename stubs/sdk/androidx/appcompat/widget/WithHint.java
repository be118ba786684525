// Stand-in for androidx.appcompat's WithHint (its AAR's other classes don't serve the callers, see
// TooltipCompatHandler): called members only.
package androidx.appcompat.widget;

public interface WithHint {
    CharSequence getHint();
}
