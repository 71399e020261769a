/*
 * Time card that shows the average wait time for each period. Each average is rounded to a whole
 * number and animated into that period's time view.
 */
package se.valtatix.android.otg.features.queue.statistics;

import android.content.Context;
import android.util.AttributeSet;

import se.valtatix.api.internal.dto.QueueStatDTO;

public class WaitTimeStatisticsCardView extends TimeStatisticsCardView{


    public WaitTimeStatisticsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void updateView(QueueStatDTO dayStats, QueueStatDTO weekStats, QueueStatDTO monthStats) {
        super.updateView(dayStats, weekStats, monthStats);
        if (dayStats!=null)  {
            // For example, 12.5 rounds to 13 through Math.round. A null period leaves its view
            // unchanged, while a null average inside a non-null period throws.
            setStatisticsTimeToValue(true, mDayTime, (int) Math.round(dayStats.getAvgWaitTime().doubleValue()));
        }
        if (weekStats!=null)  {
            setStatisticsTimeToValue(true,mWeekTime, (int)Math.round(weekStats.getAvgWaitTime().doubleValue()));
        }
        if (monthStats!=null)  {
            setStatisticsTimeToValue(true,mMonthTime, (int)Math.round(monthStats.getAvgWaitTime().doubleValue()));
        }
    }
}
