/*
 * Shows one queue whose key arrives as a serializable intent extra. Each resume restarts a
 * repeating queue request with all, contact and live data. Every emission re-reads the queue from
 * the API client cache into the list adapter, which is created on the first result and updated
 * afterwards. The action bar title shows the queue description or its formatted number, and the
 * edit area opens QueueInfoActivity. Adapter callbacks open a history detail screen, place a call
 * to a logged call's number, or show a queue member's contact card.
 */
package se.valtatix.android.otg.features.queue.overview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.contact.ContactCardActivity;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.features.history.historydetail.HistoryDetailActivity;
import se.valtatix.android.otg.features.history.historydetail.HistoryDetailFragment;
import se.valtatix.android.otg.features.queue.overview.info.QueueInfoActivity;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.QueueMemberDTO;
import se.valtatix.api.internal.entity.QueueEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

/**
 * Activity class for the queue overview
 * <p>
 * By sending an Intent-parameter QueueEntityKey the activity starts polling for information about the queue using the API.
 * All informationen in the queue will be updated and showed in the adapter
 */
public class QueueOverviewActivity extends ValtatixActivity implements QueueOverviewAdapter.QueueOverviewListener {

    private static final Logger LOG = LoggerFactory.getLogger(QueueOverviewActivity.class);
    public static final String EXTRA_DATA = "EXTRA_DATA"; // key for finding the queue entity

    private Disposable mPeriodicQueueSubscription = null;
    /**
     * Holds the list adapter once setQueueInfo has created it; an empty reference marks the first
     * result.
     */
    private AtomicReference<QueueOverviewAdapter> mQueueCallAdapter = new AtomicReference<>();
    private QueueEntityKey mQueueEntityKey = null;


    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        // Content transitions must be requested before setContentView, which is why this runs
        // first; the screen enters and exits with a slide.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            this.getWindow().requestFeature(android.view.Window.FEATURE_CONTENT_TRANSITIONS);
            this.getWindow().setExitTransition(new Slide());
            this.getWindow().setEnterTransition(new Slide());
        }

        setContentView(R.layout.activity_queue_overview);

        mQueueEntityKey = (QueueEntityKey) getIntent().getSerializableExtra(EXTRA_DATA); // retrieving the passed queue entity

        initActionBar();
    }

    /**
     * Replaces any earlier queue subscription, so calling this on every resume keeps a single
     * poll. Retry and repeat policies get 3000 and this activity. The emitted queue itself is
     * unused, since setQueueInfo reads the cached copy, and each success is reported to
     * SubscriberErrorHandler as an OK request.
     */
    public void startPeriodicubscriptions() {
        removeSubscription(mPeriodicQueueSubscription);

        mPeriodicQueueSubscription = ValtatixApplication.getAPIClient().getQueue(
                new RequestConfig(

                        RequestConfig.RequestParam.ALL,
                        RequestConfig.RequestParam.CONTACT,
                        RequestConfig.RequestParam.LIVE
                ), mQueueEntityKey
        ).retryWhen(flowable -> ObservableHelper.getRetryWhenPolicy(flowable, 3000, this))
                .repeatWhen(flowable -> ObservableHelper.getRepeatWhenPolicy(flowable, 3000, this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(queueDTO -> {

                    setQueueInfo();
                    SubscriberErrorHandler.okRequest(QueueOverviewActivity.this);

                }, throwable -> {

                    SubscriberErrorHandler.handleThrowable(QueueOverviewActivity.this, LOG, throwable);

                });

        handleSubscription(mPeriodicQueueSubscription);

    }


    /**
     * Sets the title to the cached queue's description, falling back to its number as formatted by
     * ContactHelper; with neither, the title view is hidden. It runs only from initActionBar in
     * onCreate, so later polls don't change the title.
     */
    private void updateStatus() {
        QueueDTO mQueueDTO = getAPIClient().getCache().getQueue(mQueueEntityKey);

        View operatorNote = findViewById(R.id.actionbar_operator_note);

        operatorNote.setVisibility(View.GONE);


        String description = null;


        TextView titleText = (TextView) findViewById(R.id.actionbar_lvl2_text);


        if (mQueueDTO.getDescription() != null) {
            description = mQueueDTO.getDescription();
        } else {

            if (mQueueDTO.getNumber() != null) {
                description = ContactHelper.getDisplayNumberFromNumberDTO(mQueueDTO.getNumber());
            }
        }

        if (description != null) {
            titleText.setText(description);
            titleText.setVisibility(View.VISIBLE);
            titleText.setSelected(true);
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the default bar for a custom view with a back button and a tuning icon tinted white;
     * tapping its edit area opens QueueInfoActivity for this queue key.
     */
    protected void initActionBar() {


        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        View customNav = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);

        setupBackButton(customNav);

        ImageView settingsImageView = (ImageView) customNav.findViewById(R.id.actionbar_edit_image);
        settingsImageView.setImageDrawable(ImageHelperUtils.getDrawableInColor(this, R.drawable.ic_tune_black_24dp, getResources().getColor(R.color.white)));

        View editPressArea = customNav.findViewById(R.id.edit_press_area);

        editPressArea.setOnClickListener(view -> {

            Intent i = new Intent(QueueOverviewActivity.this, QueueInfoActivity.class);
            i.putExtra("DATA", mQueueEntityKey);
            startActivity(i);

        });

        editPressArea.setVisibility(View.VISIBLE);

        mActionBar.setCustomView(customNav);
        mActionBar.setDisplayShowCustomEnabled(true);

        // Zeroing the Toolbar's content insets lets the custom view span the full bar width.
        Toolbar parent = (Toolbar) mActionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);

        updateOfflineStatus(!SubscriberErrorHandler.isOnline());


        updateStatus();
    }

    /**
     * Does nothing until the cache holds this queue.
     */
    protected void setQueueInfo() {
        QueueDTO mQueueDTO = getAPIClient().getCache().getQueue(mQueueEntityKey);

        if (mQueueDTO == null) {
            return;
        }

        // Change animations are turned off so the frequent setData updates redraw rows without a
        // cross-fade.
        RecyclerView mQueueMembersRecyclerView = (RecyclerView) findViewById(R.id.queue_overview_queued_calls);

        ((SimpleItemAnimator) mQueueMembersRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The adapter and layout manager are set up only on the first result; later results just
        // pass the newer cached queue to setData.
        if (mQueueCallAdapter.get() == null) {
            mQueueCallAdapter.set(new QueueOverviewAdapter(QueueOverviewActivity.this, mQueueDTO));
            mQueueMembersRecyclerView.setLayoutManager(new LinearLayoutManager(QueueOverviewActivity.this));
            mQueueMembersRecyclerView.setAdapter(mQueueCallAdapter.get());

        } else {
            mQueueCallAdapter.get().setData(mQueueDTO);
        }
    }

    /**
     * Leaves with RESULT_CANCELED and an empty result intent.
     */
    @Override
    public void onBackPressed() {

        Intent result = new Intent();
        setResult(RESULT_CANCELED, result);
        finish();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPeriodicubscriptions();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void openDetailsView(QueueDTO queueDTO, HistoryItem historyItem) {

        // Passes the history item, the queue and the QUEUE_HISTORY type to the detail screen.
        Intent historyDetailIntent = new Intent(QueueOverviewActivity.this, HistoryDetailActivity.class);
        historyDetailIntent.putExtra("EXTRA_DATA", historyItem);
        historyDetailIntent.putExtra("EXTRA_ENTITY", queueDTO);
        historyDetailIntent.putExtra("EXTRA_HISTORY_TYPE", HistoryDetailFragment.HistoryType.QUEUE_HISTORY);
        startActivityForResult(historyDetailIntent, 1);
    }

    @Override
    public void callLoggedCall(LoggedCallDTO loggedCall) {

        // Dials the logged call's number, telling ContactHelper whether a call is already active.
        ContactHelper.performCall(this, loggedCall.getTelephoneNumber().getNumber(), Utils.getHasActiveCall());

    }

    @Override
    public void viewQueueMember(QueueMemberDTO queueMemberDTO) {
        // An answered call without an agent has no member to show.
        if (queueMemberDTO == null)
            return;

        // Builds a minimal ExtensionDTO holding only the member's extension key and contact, which
        // is all the contact card receives.
        ExtensionDTO mExtension = new ExtensionDTO();
        mExtension.setKey(queueMemberDTO.getExtensionKey());
        mExtension.setContact(queueMemberDTO.getContact());

        Intent contactCardIntent = new Intent(this, ContactCardActivity.class);
        contactCardIntent.putExtra("DATA", mExtension);
        startActivity(contactCardIntent);
    }
}
