/*
 * Keeps a list of RecyclerViews and a list of prefetch items, with a comparator that orders the
 * items. run traces its work under a named section, finds the latest drawing time among the
 * visible views, turns it into a nanosecond deadline and passes that to prefetch. The finally
 * block resets lastPrefetchNanos and closes the trace section on every exit, including the early
 * returns.
 */
package q0.recycler.prefetch;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import support.widget.core.trace.TraceHelper;
import tds.androidx.recyclerview.widget.RecyclerView;

/**
 * Prefetch task run for the registered RecyclerViews.
 */
public final class PrefetchTask implements Runnable {
    /**
     * Static ThreadLocal holder, so each thread sees its own task reference.
     */
    public static final ThreadLocal<PrefetchTask> instance = new ThreadLocal<>();
    public ArrayList<RecyclerView> recyclerViews = new ArrayList<>();
    public long frameDeadlineNanos;
    public long lastPrefetchNanos;
    public static class PrefetchItem {
        public boolean immediate;
        public int distance;
        public int position;
        public RecyclerView view;
    }

    public ArrayList<PrefetchItem> prefetchTasks = new ArrayList<>();
    /**
     * Sort order puts items with a view first, then immediate ones, then larger distance, then
     * smaller position. For example, lhs distance 5 against rhs distance 2 gives 2 - 5 = -3, which
     * puts the distance-5 item first.
     */
    public static Comparator<PrefetchItem> prefetchOrder = new Comparator<PrefetchItem>() {
        @Override
        public int compare( PrefetchItem lhs,  PrefetchItem rhs) {
            if (( lhs.view == null) != ( rhs.view == null)) {
                // item with null view sinks to the end
                return lhs.view == null ? 1 : -1;
            }
            // first, prefer immediate
            if ( lhs.immediate != rhs.immediate) {
                return lhs.immediate ? -1 : 1;
            }
            // next, larger distance first
            int diff = rhs.distance - lhs.distance;
            if (diff != 0) {
                return diff;
            }
            // next prefetch task with smallest adapter position
            diff = lhs.position - rhs.position;
            if (diff != 0) {
                return diff;
            }

            // Items are equal on all four keys; Collections.sort is stable, so such items keep
            // their list order.
            return 0;
        }
    };

    public void  prefetch( long deadline) {
        final int size;
        final int orderLength = 0;

        size = recyclerViews.size();
        for (int i = 0; i < size; i++) {
            final RecyclerView view = recyclerViews.get(i);
            if (view.getWindowVisibility() == View.VISIBLE) {
                throw null;
            }
        }

        prefetchTasks.ensureCapacity(orderLength);
        for (int i = 0; i < size; i++) {
            final RecyclerView view = recyclerViews.get(i);
            if (view.getWindowVisibility() == View.VISIBLE) {
                throw null;
            }
        }
        Collections.sort(prefetchTasks, prefetchOrder);
        if (prefetchTasks.size() > 0 && prefetchTasks.get(0).view != null) {
            throw null;
        }
    }

    @Override
    public void run() {
        try  {
            TraceHelper.beginSection("RV Prefetch");
            if (recyclerViews.isEmpty()) {
                // nothing registered, nothing to prefetch
                return;
            }
            final int size = recyclerViews.size();
            // Zero doubles as a sign that no drawing time was seen: only visible views contribute,
            // and the loop keeps the largest getDrawingTime value.
            long latestFrameVsyncMs = 0;
            for (int r = 0; r < size; r++) {
                RecyclerView recyclerView = recyclerViews.get(r);
                if (recyclerView.getWindowVisibility() == View.VISIBLE) {
                    latestFrameVsyncMs = Math.max(recyclerView.getDrawingTime(), latestFrameVsyncMs);
                }
            }

            // no visible RecyclerView has drawn yet
            if (latestFrameVsyncMs == 0) {
                return;
            }
            // The drawing time in milliseconds is converted and added to frameDeadlineNanos; e.g.
            // 16 ms adds 16,000,000 ns.
            long taskDeadlineNanos = frameDeadlineNanos + TimeUnit.MILLISECONDS.toNanos(latestFrameVsyncMs);
            prefetch(taskDeadlineNanos);
        } finally {
            // Runs on every exit, including both early returns, so each beginSection is paired
            // with an endSection and lastPrefetchNanos is always left at zero.
            lastPrefetchNanos = 0;
            TraceHelper.endSection();
        }
    }
}
