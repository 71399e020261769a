/*
 * Time card that shows the average talk time for each period. Each average is rounded to a whole
 * number and animated into that period's time view.
 */
package se.valtatix.android.otg.features.queue.statistics;

import android.content.Context;
import android.util.AttributeSet;

import se.valtatix.api.internal.dto.QueueStatDTO;

public class TalkTimeStatisticsCardView extends TimeStatisticsCardView{


    public TalkTimeStatisticsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void updateView(QueueStatDTO dayStats, QueueStatDTO weekStats, QueueStatDTO monthStats) {
        super.updateView(dayStats, weekStats, monthStats);
        if (dayStats!=null)  {
            // For example, an average of 42.6 rounds to 43 and is shown as 43.0. A non-null period
            // whose average talk time is null throws at doubleValue.
            setStatisticsTimeToValue(true,mDayTime, (int)Math.round(dayStats.getAvgTalkTime().doubleValue()));
        }
        if (weekStats!=null)  {
            setStatisticsTimeToValue(true,mWeekTime, (int)Math.round(weekStats.getAvgTalkTime().doubleValue()));
        }
        if (monthStats!=null)  {
            setStatisticsTimeToValue(true,mMonthTime, (int)Math.round(monthStats.getAvgTalkTime().doubleValue()));
        }
    }
}
