/*
 * Activity for a single queue on its own screen, acting as the listener of the queue main fragment
 * it adds. Each listener method turns a request from the fragment into an intent for another
 * screen or into a call. The queue's key arrives in EXTRA_DATA and only goes into the fragment.
 * The queue, history items and statistics arrive later through the listener methods.
 */
package se.valtatix.android.otg.features.queue.main;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.features.history.historydetail.HistoryDetailActivity;
import se.valtatix.android.otg.features.history.historydetail.HistoryDetailFragment;
import se.valtatix.android.otg.features.queue.overview.QueueOverviewActivity;
import se.valtatix.android.otg.features.queue.statistics.QueueStatisticsActivity;
import se.valtatix.android.otg.module.profile.ProfileActivity;
import se.valtatix.android.otg.shared.activity.ActiveCallActivity;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.QueueStatDTO;
import se.valtatix.api.internal.entity.QueueEntityKey;

/**
 * Hosts the QueueMainFragment of the queue whose key comes in EXTRA_DATA, on screens too small for
 * a second pane, and opens the screens the fragment asks for. The fragment has its own toolbar, so
 * the action bar is hidden.
 */
public class QueueMainActivity extends ActiveCallActivity implements QueueMainFragment.QueueMainFragmentListener {
    /**
     * Extra key for the QueueEntityKey. The value is "EXTRA_DATA", unlike the "DATA" key that
     * QueueActivity reads.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_main);
        getSupportActionBar().hide();

        // The fragment finds this activity as its listener when its view is created.
        if (savedInstanceState == null) {
            // Runs only on a first create; after recreation the fragment manager restores the
            // fragment already added, so adding here would give a second one.
            QueueEntityKey queueEntityKey = (QueueEntityKey) getIntent().getSerializableExtra(EXTRA_DATA);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.queue_main_fragment_container, QueueMainFragment.newInstance(queueEntityKey), QueueMainFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        // The offline state is set from SubscriberErrorHandler.isOnline each time the activity
        // resumes, before super.onResume.
        updateOfflineStatus(!SubscriberErrorHandler.isOnline());
        super.onResume();
    }

    @Override
    public void startQueueOverview(QueueEntityKey queueEntityKey) {
        // The overview screen receives only the key, as a Serializable extra.
        Intent intent = new Intent(this, QueueOverviewActivity.class);
        intent.putExtra(QueueOverviewActivity.EXTRA_DATA, queueEntityKey);
        startActivity(intent);
    }

    @Override
    public void openDetailsView(QueueDTO queueDTO, HistoryItem historyItem) {
        // The detail screen gets the history item, the queue as its entity and the QUEUE_HISTORY
        // type. It is started for a result with request code 1.
        Intent intent = new Intent(this, HistoryDetailActivity.class);
        intent.putExtra(HistoryDetailActivity.EXTRA_DATA, historyItem);
        intent.putExtra(HistoryDetailActivity.EXTRA_ENTITY, queueDTO);
        intent.putExtra(HistoryDetailActivity.EXTRA_HISTORYTYPE, HistoryDetailFragment.HistoryType.QUEUE_HISTORY);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens only when all three periods have arrived, as the services tab does.
     */
    @Override
    public void onStartQueueStatisticsOverView(String widgetName, QueueStatDTO day, QueueStatDTO week, QueueStatDTO month) {
        // If any period is still null the tap is ignored, and no statistics screen opens.
        if (day != null && week != null && month != null) {
            Intent intent = new Intent(this, QueueStatisticsActivity.class);
            intent.putExtra(QueueStatisticsActivity.EXTRA_STATS_DAY, day);
            intent.putExtra(QueueStatisticsActivity.EXTRA_STATS_WEEK, week);
            intent.putExtra(QueueStatisticsActivity.EXTRA_STATS_MONTH, month);
            intent.putExtra(QueueStatisticsActivity.EXTRA_WIDGET_NAME, widgetName);
            startActivity(intent);
        }
    }

    @Override
    public void makeCall(NumberDTO number) {
        // Calls from the calls view and from the queue guide both go through callAction.
        callAction(number);
    }

    @Override
    public void makeQueueGuideCall(NumberDTO number) {
        callAction(number);
    }

    /**
     * The queue's profiles are chosen on the profile screen, without the queue login list.
     */
    @Override
    public void showProfileSelector(QueueDTO queueDTO, List<ProfileDTO> selectedProfiles) {
        // Only the queue is passed. The selectedProfiles argument is not put in the intent.
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra(ProfileActivity.EXTRA_DATA, queueDTO);
        // False here turns off the queue list on the profile screen.
        intent.putExtra(ProfileActivity.EXTRA_DATA_SHOW_QUEUE, false);
        startActivity(intent);
    }

    /**
     * These listener methods have empty bodies on this screen.
     */
    @Override
    public void activeCallFABVisibility(boolean visible, int callStatusHeight) {

    }

    @Override
    public void finishedVOIPCall() {

    }

    @Override
    public void publishLiveExtension(ExtensionDTO extension) {

    }
}
