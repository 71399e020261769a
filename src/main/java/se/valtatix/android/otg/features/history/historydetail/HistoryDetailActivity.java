/*
 * Hosts the detail view for one call-history entry. On first creation it reads the serialized
 * HistoryItem, an optional QueueDTO and the HistoryDetailFragment.HistoryType from the launching
 * intent, and hands all three to HistoryDetailFragment.newInstance. On each resume it reports the
 * offline state before calling the superclass. Back navigation finishes the activity with a
 * cancelled result.
 */
package se.valtatix.android.otg.features.history.historydetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.shared.activity.ActiveCallActivity;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.QueueDTO;

public class HistoryDetailActivity extends ActiveCallActivity {

    private final Logger LOG = LoggerFactory.getLogger(HistoryDetailActivity.class);

    /**
     * Intent extra keys read in onCreate: the history type, the HistoryItem to show and an
     * optional QueueDTO.
     */
    public static final String EXTRA_HISTORYTYPE = "EXTRA_HISTORY_TYPE";
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String EXTRA_ENTITY = "EXTRA_ENTITY";

    private HistoryItem mHistoryItem;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callhistorydetail_activity);
        ButterKnife.bind(this);

        // If the extra is absent the item is null, and that null is passed on to the fragment
        // unchanged.
        mHistoryItem = (HistoryItem)getIntent().getSerializableExtra(EXTRA_DATA);

        QueueDTO queue = null;
        // Without an entity extra the queue stays null, so the fragment gets a null queue rather
        // than a missing argument.
        if (getIntent().hasExtra(EXTRA_ENTITY))
        {
            queue = (QueueDTO)getIntent().getSerializableExtra(EXTRA_ENTITY);
        }


        HistoryDetailFragment.HistoryType historyType = (HistoryDetailFragment.HistoryType)getIntent().getSerializableExtra(EXTRA_HISTORYTYPE);

        // The fragment is added only on first creation; after a configuration change the
        // restored fragment is reused.
        if (savedInstanceState == null)
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.callhistorydetail_fragmentcontainer, HistoryDetailFragment.newInstance(historyType, mHistoryItem, queue));

            ft.commit();
        }
    }

    @Override
    protected void onResume()
    {
        // The flag passed is the inverse of isOnline, so true means offline; it is set before
        // super.onResume runs.
        updateOfflineStatus(!SubscriberErrorHandler.isOnline());
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed () {
        Intent returnIntent = new Intent();
        // An empty intent goes back with RESULT_CANCELED, so the caller always sees a cancelled
        // result when the user leaves with back.
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    public void finishedVOIPCall() {

    }

    @Override
    public void activeCallFABVisibility(boolean visible, int theCallState) {

    }

    @Override
    public void publishLiveExtension(ExtensionDTO extensionDTO) {

    }
}
