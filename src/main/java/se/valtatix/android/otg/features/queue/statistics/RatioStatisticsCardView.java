/*
 * Card that shows the answered ratio for each period as an animated progress bar with a subtitle.
 * The constructor makes the three progress bars visible; the value and text come from the
 * StatisticsUtils helpers.
 */
package se.valtatix.android.otg.features.queue.statistics;

import static se.valtatix.android.otg.features.queue.statistics.StatisticsUtils.getAnsweredRatio;
import static se.valtatix.android.otg.features.queue.statistics.StatisticsUtils.getAnsweredRatioString;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import se.valtatix.api.internal.dto.QueueStatDTO;

public class RatioStatisticsCardView extends StatisticsCardView {
    public RatioStatisticsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDayProgress.setVisibility(View.VISIBLE);
        mWeekProgress.setVisibility(View.VISIBLE);
        mMonthProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateView(QueueStatDTO dayStats, QueueStatDTO weekStats, QueueStatDTO monthStats) {
        super.updateView(dayStats, weekStats, monthStats);
        // A null period is skipped, so its bar keeps its current progress and subtitle; each of
        // the other periods animates from 0 to its ratio.
        if (dayStats!=null)  {
            setProgressBarToValue(true,mDayProgress, getAnsweredRatio(dayStats));
            mDayProgress.setSubTitle(getAnsweredRatioString(dayStats));
        }
        if (weekStats!=null)  {
            setProgressBarToValue(true,mWeekProgress, getAnsweredRatio(weekStats));
            mWeekProgress.setSubTitle(getAnsweredRatioString(weekStats));
        }
        if (monthStats!=null)  {
            setProgressBarToValue(true,mMonthProgress, getAnsweredRatio(monthStats));
            mMonthProgress.setSubTitle(getAnsweredRatioString(monthStats));
        }
    }
}
