/*
 * Linear layout manager whose focus-scroll result and auto-measure answer are fixed at
 * construction. Its smooth scrolling lands the target item at the top of the list.
 * smoothScrollToPosition builds an inner scroller that borrows this manager's scroll vector and
 * snaps to start.
 */
package se.valtatix.android.otg.shared.layoutmanagers;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ValtatixLinearManager extends LinearLayoutManager {

    /**
     * Returned unchanged from requestChildRectangleOnScreen; since super is never called, no
     * scroll happens for such requests whichever value is set, and the flag only decides the
     * reported result.
     */
    boolean requestChildReturnVal;
    /**
     * Reported by isAutoMeasureEnabled; true lets the RecyclerView size itself from its children,
     * for example under wrap_content.
     */
    boolean isAutoMeasureEnabled;

    public ValtatixLinearManager(Context context, boolean requestChildReturnVal, boolean isAutoMeasureEnabled) {
        super(context);
        this.requestChildReturnVal = requestChildReturnVal;
        this.isAutoMeasureEnabled = isAutoMeasureEnabled;
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, final Rect rect, boolean immediate, boolean focusedChildVisible) {
        return requestChildReturnVal;
    }

    /*
        Override to smooth scroll at top.
         */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        // A fresh scroller is built on each call, and its target position is set before it is
        // started.
        RecyclerView.SmoothScroller smoothScroller =
                new TopSnappedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return isAutoMeasureEnabled;
    }

    private class TopSnappedSmoothScroller extends LinearSmoothScroller {
        public TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return ValtatixLinearManager.this
                    .computeScrollVectorForPosition(targetPosition);
        }

        /**
         * SNAP_TO_START aligns the target's top edge with the list's top rather than the nearest
         * visible edge.
         */
        @Override
        protected int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }
}
