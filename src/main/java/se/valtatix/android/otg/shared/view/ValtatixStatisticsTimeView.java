/*
 * Text view that shows a duration given in seconds, formatted by
 * StatisticsUtils.formatTimeForStatistics.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.util.AttributeSet;

import se.valtatix.android.otg.features.queue.statistics.StatisticsUtils;

public class ValtatixStatisticsTimeView extends ValtatixTextView {
    public ValtatixStatisticsTimeView(Context context) {
        super(context);
    }

    public ValtatixStatisticsTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This float overload formats the number as a time instead of displaying it as plain text.
     */
    public void setText(float seconds) {
        setTime(seconds);
    }

    public void setTime(float seconds) {
        setText(StatisticsUtils.formatTimeForStatistics(seconds));
    }
}
