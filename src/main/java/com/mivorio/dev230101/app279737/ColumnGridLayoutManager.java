/*
 * A grid layout manager that, once its RecyclerView is attached, can raise the column count so
 * each column comes close to a reference width. onAttachedToWindow stores a weak reference to the
 * view and applies calculateSpanCount. If the view has no width yet, a one-shot SpanUpdater waits
 * for the next global layout and applies the count then.
 */
package com.mivorio.dev230101.app279737;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Holds null before attach and after detach; calculateSpanCount then returns its input
     * unchanged.
     */
    protected WeakReference<RecyclerView> recyclerViewRef;

    /** The span count given at construction. Each recalculation starts from it. */
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, @SuppressWarnings("SameParameterValue") int spanCount) {
        super(context, spanCount);
        this.spanCount = spanCount;
        recyclerViewRef = new WeakReference<>(null);
    }

    /**
     * Returns the input unless the view has a width and ScreenInfo.usesAdaptiveColumns is true. A
     * zero width defers the work to a SpanUpdater and returns the input for now.
     */
    protected final int calculateSpanCount(int spanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return spanCount;
        }
        if (recyclerView.getWidth() == 0) {
            // width not calculated yet
            ViewTreeObserver vto = recyclerView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new SpanUpdater(recyclerView));
            return spanCount;
        }
        final Context ctx = recyclerView.getContext();
        if (ScreenInfo.usesAdaptiveColumns(ctx)) {
            int width = recyclerView.getWidth();
            int columnWidth = ScreenInfo.getReferenceWidth(ctx) / spanCount; // target width of a column

            // calculate number of columns to get the best column width fit
            int bestSpanCount = spanCount;
            int bestError = Integer.MAX_VALUE;
            int prevError = Integer.MAX_VALUE;
            int i;
            // try the original span count and up to 8 larger ones, never shrink
            for (i = 0; i < 9; ++i) {
                int perfectWidth = width / (spanCount + i);
                int error = Math.abs(perfectWidth - columnWidth);
                if (error < bestError) {
                    bestSpanCount = spanCount + i;
                    bestError = error;
                } else if (error > prevError) {
                    break;
                }
                prevError = error;
            }
            spanCount = bestSpanCount;
        }

        return spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);
        // setSpanCount changes only the grid's count and not the field, so the next recalculation
        // still starts from the constructor value.
        setSpanCount(calculateSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    /**
     * Removes itself on the first global layout, so it runs once, then applies the count to the
     * view's current layout manager, which must be a GridLayoutManager.
     */
    protected final class SpanUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        @SuppressWarnings("deprecation")
        public final void onGlobalLayout() {
            // Before API 16 only the deprecated method name exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            GridLayoutManager layoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
            layoutManager.setSpanCount(calculateSpanCount(spanCount));
        }
    }
}
