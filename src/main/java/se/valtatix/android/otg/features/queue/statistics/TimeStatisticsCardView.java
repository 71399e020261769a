/*
 * Intermediate card that shows the three time views in place of progress bars. Its updateView only
 * delegates to the empty base method, so subclasses supply the values.
 */
package se.valtatix.android.otg.features.queue.statistics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import se.valtatix.api.internal.dto.QueueStatDTO;

public class TimeStatisticsCardView extends StatisticsCardView {

    public TimeStatisticsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDayTime.setVisibility(View.VISIBLE);
        mWeekTime.setVisibility(View.VISIBLE);
        mMonthTime.setVisibility(View.VISIBLE);
    }

    /**
     * The override adds nothing; subclasses such as the wait and talk time cards call it before
     * setting their own times.
     */
    @Override
    public void updateView(QueueStatDTO dayStats, QueueStatDTO weekStats, QueueStatDTO monthStats) {
        super.updateView(dayStats, weekStats, monthStats);
    }
}
