/*
 * Changes an AppBarLayout behavior so that fling-driven (non-touch) nested scrolling stops once
 * the app bar is fully expanded or fully collapsed. Each scroll callback runs the default handling
 * first and then checks the app bar offset. Touch scrolls are never stopped.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ValtatixFixAppBarLayoutBehavior extends AppBarLayout.Behavior {
    public ValtatixFixAppBarLayoutBehavior() {}
    public ValtatixFixAppBarLayoutBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout child, final View target, final int dxConsumed, final int dyConsumed, final int dxUnconsumed, final int dyUnconsumed, final int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        stopNestedScrollIfNeeded(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout child, final View target, final int dx, final int dy, final int[] consumed, final int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopNestedScrollIfNeeded(dy, child, target, type);
    }

    /**
     * The offset is 0 when the bar is fully expanded and -totalScrollRange when it is fully
     * collapsed. Negative dy moves toward expanding and positive dy toward collapsing. With a
     * range of 200, an offset of -200 and dy of 30, the fling is stopped. At -120 the fling
     * continues.
     */
    private void stopNestedScrollIfNeeded(final int dy, final AppBarLayout child, final View target, final int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            final int currOffset = getTopAndBottomOffset();
            if ((dy < 0 && currOffset == 0) || (dy > 0 && currOffset == -child.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
