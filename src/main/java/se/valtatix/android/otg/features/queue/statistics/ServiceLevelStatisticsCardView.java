/*
 * Card that shows, for each period, the service level measured against a threshold in seconds, as
 * an animated progress bar. The constructor makes the three bars visible.
 */
package se.valtatix.android.otg.features.queue.statistics;

import static se.valtatix.android.otg.features.queue.statistics.StatisticsUtils.getServiceLevel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import se.valtatix.api.internal.dto.QueueStatDTO;

public class ServiceLevelStatisticsCardView extends StatisticsCardView {



    public ServiceLevelStatisticsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDayProgress.setVisibility(View.VISIBLE);
        mWeekProgress.setVisibility(View.VISIBLE);
        mMonthProgress.setVisibility(View.VISIBLE);
    }


    /**
     * This is an overload, not an override. The inherited three-argument updateView is the empty
     * base version, so callers must use this one with a threshold, e.g. 60 for one minute.
     */
    public void updateView(QueueStatDTO dayStats, QueueStatDTO weekStats, QueueStatDTO monthStats, int seconds) {
        super.updateView(dayStats, weekStats, monthStats);
        if (dayStats!=null)  {
            setProgressBarToValue(true,mDayProgress, getServiceLevel(dayStats, seconds));
        }
        if (weekStats!=null)  {
            setProgressBarToValue(true,mWeekProgress, getServiceLevel(weekStats, seconds));
        }
        if (monthStats!=null)  {
            setProgressBarToValue(true,mMonthProgress, getServiceLevel(monthStats, seconds));
        }
    }
}
