package se.valtatix.android.otg.shared.listeners;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that lets through one click and ignores the clicks that follow it within a
 * second, so a double tap does not open the same screen twice.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;
    // Starts one interval back, so the very first click passes even right after boot.
    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onClicked(View view);

    @Override
    public final void onClick(View view) {
        // elapsedRealtime does not jump when the wall clock is changed.
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        // Only clicks that pass reset the timer. Taps at 0, 0.6 and 1.2 s: the first and third
        // pass, the second is ignored.
        mLastClickTime = now;
        onClicked(view);
    }
}
