/*
 * Shows the time elapsed since a start date as a colon-formatted duration, refreshed once a
 * second. A runnable posted on the view's own queue reads mDate, renders the difference and posts
 * itself again. Clearing mDate through setStartDate(null), stopTimer or detaching ends the loop at
 * its next tick.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Date;

import se.valtatix.android.otg.shared.utils.DateFormatHelper;

public class ValtatixTimeCounter extends ValtatixTextView {
    private Date mDate;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The date is copied once so the null check and the subtraction use the same value;
            // for example, a difference of 65300 ms is passed on as 65 seconds.
            Date prevDate = mDate;
            if (prevDate != null) {
                Date currentDate = new Date(System.currentTimeMillis());
                long diff = currentDate.getTime() - prevDate.getTime();

                DateFormatHelper.Duration dur = DateFormatHelper.formatDuration((int) (diff / 1000));
                setText(dur.getString(DateFormatHelper.Duration.FormatType.COLON));
                postDelayed(this, 1000);
            }
        }
    };

    public ValtatixTimeCounter(Context context) {
        super(context);
    }

    public ValtatixTimeCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartDate(Date date) {
        if (date != null) {
            // Setting the same instant again leaves the running loop alone instead of restarting
            // it.
            if (mDate != null) {
                if (mDate.getTime() != date.getTime()) {
                    mDate = date;
                    startTimer();
                }
            }
            else {
                mDate = date;
                startTimer();
            }

        }
        else {
            // Null ends the loop at its next tick and blanks the text at once.
            mDate = date;
            setText("");
        }
    }

    public void stopTimer() {
        // The last shown text stays in place; only the next tick stops.
        mDate = null;
    }

    private void startTimer() {
        // Only one tick loop may be pending at a time
        removeCallbacks(mRunnable);
        post(mRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDate = null;
    }
}
