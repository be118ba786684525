/*
 * Four padding values: start, top, end and bottom. The copy constructor lets InsetsListenerWrapper
 * hand out an independent snapshot for each insets pass.
 */
package q0.insets.compat;

public class PaddingState {
    public int start;
    public int top;
    public int end;
    public int bottom;

    public PaddingState(int start, int top, int end, int bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }

    public PaddingState(PaddingState other) {
        this.start = other.start;
        this.top = other.top;
        this.end = other.end;
        this.bottom = other.bottom;
    }
}
