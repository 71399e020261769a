/*
 * Shows queue statistics for three periods. The day, week and month QueueStatDTO objects and an
 * optional widget name are read from the launching intent's extras. They are passed to five card
 * views: answer ratio, average wait time, average talk time, and service level at one and two
 * minutes. Each card is given its widget type and texts through init, then its figures through
 * updateView. One shared listener is registered on every card, so a star change on any card makes
 * all five re-read their starred state. Starring one card can replace another card's star, because
 * they all store under the same widget key.
 */
package se.valtatix.android.otg.features.queue.statistics;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.queue.widget.WidgetConfiguration;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.api.internal.dto.QueueStatDTO;

public class QueueStatisticsActivity extends ValtatixActivity {
    /**
     * Stays null when the extra is absent; every card then hides its star checkbox, because init
     * only shows it for a non-null widget id.
     */
    private String mWidgetName;

    public static final String EXTRA_STATS_DAY = "EXTRA_STATS_DAY";
    public static final String EXTRA_STATS_WEEK = "EXTRA_STATS_WEEK";
    public static final String EXTRA_STATS_MONTH = "EXTRA_STATS_MONTH";

    public static final String EXTRA_WIDGET_NAME = "WIDGET_NAME";

    /**
     * Each period stays null when the intent has no extras or lacks that key; the cards skip null
     * periods and leave those views unchanged.
     */
    QueueStatDTO mQueueStatsDTODay;
    QueueStatDTO mQueueStatsDTOWeek;
    QueueStatDTO mQueueStatsDTOMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_statistics);
        mActionBar = getSupportActionBar();
        // The default home, icon and title are switched off so that only the custom layout set
        // below is shown in the action bar.
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        // Inflated without a parent; it is attached to the action bar only by setCustomView
        // further down.
        final View actionBarCustomLayout = getLayoutInflater().inflate(
                R.layout.actionbar_custom_layout, null);
        setupBackButton(actionBarCustomLayout);
        TextView customTitle = (TextView) actionBarCustomLayout
                .findViewById(R.id.actionbar_lvl2_text);
        customTitle.setText(getString(R.string.statistics));
        TextView operatorNote = (TextView) actionBarCustomLayout
                .findViewById(R.id.actionbar_operator_note);
        operatorNote.setVisibility(View.GONE);
        // INVISIBLE rather than GONE, so the edit area keeps its space in the custom layout but
        // cannot be seen.
        actionBarCustomLayout
                .findViewById(R.id.edit_press_area)
                .setVisibility(View.INVISIBLE);
        mActionBar.setCustomView(actionBarCustomLayout);
        mActionBar.setDisplayShowCustomEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each value is cast directly, so an extra of another type under one of these keys
            // throws ClassCastException here.
            mQueueStatsDTODay = (QueueStatDTO)extras.get(EXTRA_STATS_DAY);
            mQueueStatsDTOWeek = (QueueStatDTO)extras.get(EXTRA_STATS_WEEK);
            mQueueStatsDTOMonth = (QueueStatDTO)extras.get(EXTRA_STATS_MONTH);
            if (extras.get(EXTRA_WIDGET_NAME)!=null) {
                mWidgetName = (String)extras.get(EXTRA_WIDGET_NAME);
            }
        }

        // For each card, init sets its header, sub-header, type and star checkbox, and updateView
        // then fills in the day, week and month figures.
        final RatioStatisticsCardView answerRatio = (RatioStatisticsCardView) findViewById(R.id.answer_ratio);
        answerRatio.init(mWidgetName, WidgetConfiguration.TYPE.ANSWER_RATIO, getString(R.string.queue_statistics_answer_ratio), getString(R.string.queue_statistics_answer_ratio_description));
        answerRatio.updateView(mQueueStatsDTODay, mQueueStatsDTOWeek, mQueueStatsDTOMonth);

        final WaitTimeStatisticsCardView waitTime = (WaitTimeStatisticsCardView) findViewById(R.id.avg_waiting_time);
        waitTime.init(mWidgetName, WidgetConfiguration.TYPE.AVG_WAIT_TIME, getString(R.string.queue_statistics_average_wait_time), getString(R.string.queue_statistics_average_wait_time_description));
        waitTime.updateView(mQueueStatsDTODay, mQueueStatsDTOWeek, mQueueStatsDTOMonth);

        final TalkTimeStatisticsCardView talkTime = (TalkTimeStatisticsCardView) findViewById(R.id.avg_talk_time);
        talkTime.init(mWidgetName, WidgetConfiguration.TYPE.AVG_TALK_TIME, getString(R.string.queue_statistics_average_talk_time), getString(R.string.queue_statistics_average_talk_time_description));
        talkTime.updateView(mQueueStatsDTODay, mQueueStatsDTOWeek, mQueueStatsDTOMonth);

        final ServiceLevelStatisticsCardView serviceLevel1 = (ServiceLevelStatisticsCardView) findViewById(R.id.servicelevel_1);
        // The minute count in the texts must match the threshold in seconds passed to updateView:
        // 1 minute here matches 60 seconds.
        serviceLevel1.init(mWidgetName, WidgetConfiguration.TYPE.SERVICE_LEVEL_1_MIN, getString(R.string.queue_statistics_service_level_min, 1), getString(R.string.queue_statistics_service_level_description, 1));
        serviceLevel1.updateView(mQueueStatsDTODay, mQueueStatsDTOWeek, mQueueStatsDTOMonth, 60);

        final ServiceLevelStatisticsCardView serviceLevel2 = (ServiceLevelStatisticsCardView) findViewById(R.id.servicelevel_2);
        // Same pattern as above, but for two minutes, which is 120 seconds.
        serviceLevel2.init(mWidgetName, WidgetConfiguration.TYPE.SERVICE_LEVEL_2_MIN, getString(R.string.queue_statistics_service_level_min, 2), getString(R.string.queue_statistics_service_level_description, 2));
        serviceLevel2.updateView(mQueueStatsDTODay, mQueueStatsDTOWeek, mQueueStatsDTOMonth, 120);

        // Both arguments are ignored. Every card re-reads preferences, because one card's star
        // write can change what the others should show.
        final StatisticsCardView.StarredChangeListener starredChangeListener=  (card, starred) -> {
            answerRatio.updateCheckedStatus();
            waitTime.updateCheckedStatus();
            talkTime.updateCheckedStatus();
            serviceLevel1.updateCheckedStatus();
            serviceLevel2.updateCheckedStatus();
        };

        // The same listener instance is added to each card; a card's own duplicate check means
        // adding it twice is harmless.
        answerRatio.addStarredChangedListener(starredChangeListener);
        waitTime.addStarredChangedListener(starredChangeListener);
        talkTime.addStarredChangedListener(starredChangeListener);
        serviceLevel1.addStarredChangedListener(starredChangeListener);
        serviceLevel2.addStarredChangedListener(starredChangeListener);
    }
}
