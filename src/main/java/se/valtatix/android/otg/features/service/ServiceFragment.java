/*
 * Shows the services screen as a grouped RecyclerView list of queues, refers, conferences, shared
 * voicemails, customer widget channels and teaser items, with an upgrade banner above it, all
 * driven by a ServicePresenter created in onCreate. The presenter sends a full grouped list
 * through publishServiceList and per-type updates through the publishNew...Status callbacks. Each
 * callback compares the incoming list with the presenter's stored one. It then either rebuilds
 * that section and republishes everything, or only redraws the visible rows. onStart initializes
 * the presenter and posts one BLF and banner refresh, and pull-to-refresh repeats both. Tapping an
 * item goes through showDetailView, which opens either a full-screen activity or, when the
 * second-pane criteria are met, a fragment in the second pane.
 */
package se.valtatix.android.otg.features.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.agentchat.chatlist.AgentChatSessionsActivity;
import se.valtatix.android.otg.features.conference.ConferenceActivity;
import se.valtatix.android.otg.features.conference.ConferenceFragment;
import se.valtatix.android.otg.features.contact.ContactCardActivity;
import se.valtatix.android.otg.features.contact.ContactCardFragment;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.features.purchase.FlowFreeUpgradeActivity;
import se.valtatix.android.otg.features.queue.main.QueueMainActivity;
import se.valtatix.android.otg.features.queue.main.QueueMainFragment;
import se.valtatix.android.otg.features.queue.overview.QueueOverviewActivity;
import se.valtatix.android.otg.features.queue.statistics.QueueStatisticsActivity;
import se.valtatix.android.otg.features.settings.PremiumWebview;
import se.valtatix.android.otg.features.sharedvoicemessage.SharedVoiceMessageFragment;
import se.valtatix.android.otg.features.sharedvoicemessage.SharedVoicemessagesActivity;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.fragments.MainActivityFragment;
import se.valtatix.android.otg.shared.holders.LiveCallViewHolder;
import se.valtatix.android.otg.shared.utils.AnalyticsHelper;
import se.valtatix.android.otg.shared.utils.CallHelper;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ChannelDTO;
import se.valtatix.api.internal.dto.ConferenceDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.PurchasableType;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.QueueStatDTO;
import se.valtatix.api.internal.dto.ReferDTO;
import se.valtatix.api.internal.dto.VoicemailDTO;
import se.valtatix.api.internal.entity.QueueEntityKey;

/**
 * Acts both as the presenter's view and as the adapter's click target, which is why
 * initializeAdapter passes this fragment to ServiceAdapter.
 */
public class ServiceFragment extends MainActivityFragment implements ServiceContract.View, PresentableItem.DetailView {

    public static String FRAGMENT_TAG = "SERVICE_FRAGMENT";
    private final Logger LOG = LoggerFactory.getLogger(ServiceFragment.class);
    @BindView(R.id.service_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.upgradebanner)
    RelativeLayout upgradeBanner;
    /**
     * Created in onCreateView, so it stays null until the view exists; onStop checks for null
     * before removing callbacks.
     */
    Handler mPresenteractionHandler = null;
    /**
     * Posted from onStart and does not repost itself, so each start triggers one BLF update and
     * one banner check. It switches to the UI thread for the presenter calls and does nothing once
     * the fragment has no activity.
     */
    Runnable mPresenterActions = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.updateBLFPeriodically();
                        mPresenter.handleLicenseUpgradeBanner();
                    }
                });
            }
        }
    };
    private Unbinder unbinder;
    private ServiceAdapter mAdapter;
    private ServiceContract.Presenter mPresenter;

    public ServiceFragment() {
    }

    /**
     * Dispatches on the concrete item type and passes the wrapped DTO to the matching show method;
     * a null item or any other type does nothing.
     */
    @Override
    public void showDetailView(PresentableItem item) {

        if (item != null && item instanceof QueueItem) {
            showQueue(((QueueItem) item).getQueueDTO());
        } else if (item != null && item instanceof ReferItem) {
            showRefer(((ReferItem) item).getReferDTO());
        } else if (item != null && item instanceof ConferenceItem) {
            showConference(((ConferenceItem) item).getConference());
        } else if (item != null && item instanceof ShareVMItem) {
            showVM(((ShareVMItem) item).getVoicemailDTO());
        } else if (item != null && item instanceof TeaserItem) {
            showTeaserTarget();
        } else if (item != null && item instanceof WidgetChannelItem) {
            showWidgetChannel(((WidgetChannelItem) item).getChannelDTO());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created once per fragment instance, before onCreateView and onStart use
        // it.
        this.mPresenter = new ServicePresenter(this, new ServiceInteractor());
    }

    public static ServiceFragment newInstance() {
        return new ServiceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        // The returned Unbinder is kept so onDestroyView can null the three bound views.
        unbinder = ButterKnife.bind(this, view);

        // Set header title.
        if (valtatixMainToolbar != null) {
            valtatixMainToolbar.setElementsByFragmentType(MainActivityFragment.FragmentType.SERVICES);
        }

        // A Handler created with no arguments uses the current thread's Looper; onCreateView runs
        // on the main thread, so posted work lands there.
        mPresenteractionHandler = new Handler();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(false);
        // The adapter is attached before the presenter can publish, because publishServiceList
        // only installs data when mAdapter is non-null.
        initializeAdapter();

        // Fills the list from cached data straight away, before onStart calls initialize.
        if (this.mPresenter != null) {
            this.mPresenter.initCachedLists();
        }

        //pull-down-to-refresh
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mPresenter != null) {
                    mPresenter.initialize();
                    mPresenter.updateBLFPeriodically();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // After unbinding, the bound views are null: redrawVisibleItems returns early and
        // publishServiceList skips the spinner.
        unbinder.unbind();

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen reloads the lists before the single
        // posted refresh runs.
        this.mPresenter.initialize();
        mPresenteractionHandler.post(mPresenterActions);
    }

    @Override
    public void onStop() {
        // Drops the posted refresh if it has not run yet, so it cannot fire after the fragment
        // stops.
        if (mPresenteractionHandler != null && mPresenterActions != null) {
            mPresenteractionHandler.removeCallbacks(mPresenterActions);
        }
        super.onStop();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
        // Hands the swipe layout to the inherited terminateRefreshing on every pause.
        terminateRefreshing(mSwipeRefreshLayout);
    }


    @Override
    public Context getViewContext() {
        return this.getContext();
    }

    /**
     * May be called off the UI thread: synchronized serializes callers, and the adapter work is
     * posted to the UI thread. groupOrder gives the header order and groupedItems the rows under
     * each group. While a filter is applied, the new data is not installed and only the visible
     * rows are redrawn, so the filtered view stays in place.
     */
    @Override
    public synchronized void publishServiceList(ArrayList<RecyclerViewGroup> groupOrder, HashMap<RecyclerViewGroup, List<PresentableItem>> groupedItems) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null && !mAdapter.isFilterApplied()) {
                    mAdapter.setItems(groupedItems);
                    mAdapter.setGroupOrder(groupOrder);
                    mAdapter.notifyDataSetChanged();
                } else {
                    redrawVisibleItems();
                }
                // The null check covers a callback that arrives after onDestroyView has unbound
                // the layout.
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * If the queue list differs from the presenter's stored one, rebuilds the queue section and
     * republishes the whole list. If it is identical, only status indicators can have changed, so
     * only the visible rows are redrawn instead of calling notifyDataSetChanged.
     */
    @Override
    public synchronized void publishNewQueueBLFStatus(List<QueueDTO> queueList) {
        LOG.debug("BLF Received new Queue update");

        if (!Utils.listsAreIdentical(queueList, mPresenter.getInitialQueueList())) {
            mPresenter.createListsQueue(queueList);
            mPresenter.sortAndPublishList();
        } else {
            redrawVisibleItems(); //blf not updated
        }
    }

    /**
     * Touches only the holders currently laid out, from the first to the last visible position. On
     * an empty list both positions are RecyclerView.NO_POSITION (-1), so the loop runs once with i
     * = -1, gets a null holder, and matches no branch.
     */
    private void redrawVisibleItems() {
        if (mRecyclerView == null) {
            return;
        }

        // The cast holds because onCreateView installs a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForLayoutPosition(i);
            if (viewHolder instanceof ServiceAdapter.QueueViewHolder) {
                ((ServiceAdapter.QueueViewHolder) viewHolder).updateBLF();
            } else if (viewHolder instanceof ServiceAdapter.ShareVMViewHolder) {
                ((ServiceAdapter.ShareVMViewHolder) viewHolder).refresh();
            } else if (viewHolder instanceof ServiceAdapter.ReferViewHolder) {
                ((ServiceAdapter.ReferViewHolder) viewHolder).updateBLF();
            } else if (viewHolder instanceof ServiceAdapter.WidgetChannelViewHolder) {
                ((ServiceAdapter.WidgetChannelViewHolder) viewHolder).update();
            }
            // Checked apart from the else-if chain, so a holder that is also a LiveCallViewHolder
            // gets both its type-specific refresh and its phone icon.
            if (viewHolder instanceof LiveCallViewHolder) {
                ((LiveCallViewHolder) viewHolder).setPhoneIcon();
            }
        }
    }

    /**
     * Must run after ButterKnife has bound mRecyclerView in onCreateView.
     */
    private void initializeAdapter() {
        // Assumes the host is a ValtatixActivity; any other host throws ClassCastException.
        mAdapter = new ServiceAdapter((ValtatixActivity) getActivity(), null, this);
        setFilterable(mAdapter);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Applies the queue callback's compare-then-rebuild-or-redraw rule to shared voicemails.
     */
    @Override
    public synchronized void publishNewVoiceMailStatus(List<VoicemailDTO> voicemails) {
        LOG.debug("BLF Received new Share vm update");
        if (!Utils.listsAreIdentical(voicemails, mPresenter.getInitialVMSList())) {
            mPresenter.createListsSharedVoicemails(voicemails);
            mPresenter.sortAndPublishList();
        } else {
            redrawVisibleItems(); //blf not updated
        }
    }

    /**
     * Applies the same rule to conferences.
     */
    @Override
    public synchronized void publishNewConferenceStatus(List<ConferenceDTO> conferenceDTOS) {
        LOG.debug("BLF Received new Conference update");
        if (!Utils.listsAreIdentical(conferenceDTOS, mPresenter.getInitialConferenceList())) {
            mPresenter.createListsConference(conferenceDTOS);
            mPresenter.sortAndPublishList();
        } else {
            redrawVisibleItems(); //blf not updated
        }
    }

    /**
     * Applies the same rule to refers.
     */
    @Override
    public synchronized void publishNewReferBLFStatus(List<ReferDTO> references) {
        LOG.debug("BLF Received new Refer update");
        if (!Utils.listsAreIdentical(references, mPresenter.getInitialReferList())) {
            mPresenter.createListsRefer(references);
            mPresenter.sortAndPublishList();
        } else {
            redrawVisibleItems(); //blf not updated
        }
    }

    /**
     * Not synchronized, unlike the other publish callbacks. It first updates the services
     * notification count on the main view, if one is attached, and then applies the same compare
     * rule to widget channels.
     */
    @Override
    public void publishNewCustomerWidgetChannelsStatus(List<ChannelDTO> channelDTOS) {
        // Update customerwidget channel count on home screen.
        if (hasMainView()) {
            getMainView().setServiceNotificationCount();
        }

        if (!Utils.listsAreIdentical(channelDTOS, mPresenter.getInitialCustomerWidgetChannels())) {
            mPresenter.createListsCustomerWidgetChannels(channelDTOS);
            mPresenter.sortAndPublishList();
        } else {
            redrawVisibleItems(); //blf not updated
        }
    }

    /**
     * Forwards to the base fragment's subscription handling.
     */
    @Override
    public void removeSubscription(Disposable subscription) {
        super.removeSubscription(subscription);
    }

    @Override
    public void handleSubscription(Disposable subscription) {
        super.handleSubscription(subscription);
    }

    /**
     * Opens an extension's contact card, choosing between single pane and second pane the same way
     * showContactcard does.
     */
    public void showExtension(ExtensionDTO extensionDTO) {
        showContactcard(extensionDTO);
    }

    /**
     * Teaser taps reuse whatever click listener publishFlowFreeUpgradeBanner last set on the
     * banner; if none was set, callOnClick does nothing.
     */
    private void showTeaserTarget() {

        // Trigger the upgrade banner's click handler
        if (upgradeBanner != null) {
            upgradeBanner.callOnClick();
        }
    }

    /**
     * In single-pane layout, starts ContactCardActivity with the data under "DATA" and request
     * code 1. Otherwise it shows a ContactCardFragment in the second pane, with the same key in
     * its arguments.
     */
    private void showContactcard(Serializable data) {

        if (!Utils.criteriaMetForAddingSecondPaneFragment(getActivity())) {

            Intent intent = new Intent(getActivity(), ContactCardActivity.class);
            intent.putExtra("DATA", data);
            startActivityForResult(intent, 1);

        } else {

            Bundle b = new Bundle();
            b.putSerializable("DATA", data);

            ContactCardFragment fragment = new ContactCardFragment();
            fragment.setArguments(b);

            Utils.showSecondPaneFragment(getActivity(), "contactcardfromservicefragment", fragment, ContactCardFragment.FRAGMENT_TAG, true);
        }
    }

    /**
     * Always opens AgentChatSessionsActivity, whatever the pane layout, passing the channel key
     * and the type "OPEN".
     */
    private void showWidgetChannel(ChannelDTO agentWidgetChannel) {

        Intent intent = new Intent(getActivity(), AgentChatSessionsActivity.class);
        intent.putExtra("EXTRA_DATA", agentWidgetChannel.getKey());
        intent.putExtra("EXTRA_TYPE", "OPEN");
        startActivity(intent);

    }

    /**
     * In single pane, only the queue key goes to QueueMainActivity. In the second pane,
     * QueueMainFragment gets the same key plus a listener through which this fragment starts the
     * overview and statistics activities and places calls.
     */
    private void showQueue(QueueDTO queueDTO) {

        if (!Utils.criteriaMetForAddingSecondPaneFragment(getActivity())) {

            Intent intent = new Intent(getActivity(), QueueMainActivity.class);
            intent.putExtra("EXTRA_DATA", queueDTO.getKey());
            startActivity(intent);

        } else {

            QueueMainFragment queueMainFragment = QueueMainFragment.newInstance(queueDTO.getKey());
            queueMainFragment.setMainQueueFragmentListener(new QueueMainFragment.QueueMainFragmentListener() {
                @Override
                public void startQueueOverview(QueueEntityKey queueEntityKey) {
                    Intent intent = new Intent(getActivity(), QueueOverviewActivity.class);
                    intent.putExtra("EXTRA_DATA", queueEntityKey);
                    startActivity(intent);
                }

                @Override
                public void openDetailsView(QueueDTO dto, HistoryItem item) {
                }

                @Override
                public void onStartQueueStatisticsOverView(String widgetName, QueueStatDTO queueDayStat, QueueStatDTO queueWeekStat, QueueStatDTO queueMonthStat) {
                    // The statistics screen opens only when the day, week and month stats are all
                    // present; otherwise the tap does nothing.
                    if (queueDayStat != null && queueWeekStat != null && queueMonthStat != null) {
                        Intent intent = new Intent(getActivity(), QueueStatisticsActivity.class);
                        intent.putExtra("EXTRA_STATS_DAY", queueDayStat);
                        intent.putExtra("EXTRA_STATS_WEEK", queueWeekStat);
                        intent.putExtra("EXTRA_STATS_MONTH", queueMonthStat);
                        intent.putExtra("WIDGET_NAME", widgetName);
                        startActivity(intent);
                    }
                }


                @Override
                public void makeCall(NumberDTO numberDTO) {
                    CallHelper.call(((ValtatixActivity) getActivity()), numberDTO);
                }


                @Override
                public void makeQueueGuideCall(NumberDTO dnCDtoToCall) {
                    CallHelper.call((ValtatixActivity) getActivity(), dnCDtoToCall);
                }

                @Override
                public void showProfileSelector(QueueDTO queueDTO, List<ProfileDTO> profiles) {

                }

            });

            Utils.showSecondPaneFragment(getActivity(), "queuejfaskld", queueMainFragment, QueueMainFragment.FRAGMENT_TAG, true);
        }
    }

    /**
     * Works like showContactcard, but passes the ReferDTO itself as the card data, under its own
     * second-pane back-stack name.
     */
    private void showRefer(ReferDTO referDTO) {

        if (!Utils.criteriaMetForAddingSecondPaneFragment(getActivity())) {

            Intent intent = new Intent(getActivity(), ContactCardActivity.class);
            intent.putExtra("DATA", referDTO);
            startActivityForResult(intent, 1);

        } else {

            Bundle b = new Bundle();
            b.putSerializable("DATA", referDTO);

            ContactCardFragment fragment = new ContactCardFragment();
            fragment.setArguments(b);

            Utils.showSecondPaneFragment(getActivity(), "contactjfaskld", fragment, ContactCardFragment.FRAGMENT_TAG, true);
        }
    }

    /**
     * Returns early when there is no conference or key. In single pane, ConferenceActivity
     * receives the conference looked up in the API client cache by key, not the DTO passed in; in
     * the second pane, ConferenceFragment receives only the key.
     */
    private void showConference(ConferenceDTO conferenceDTO) {

        if (conferenceDTO == null || conferenceDTO.getKey() == null) {
            return;
        }

        if (!Utils.criteriaMetForAddingSecondPaneFragment(getActivity())) {

            Intent intent = new Intent(getActivity(), ConferenceActivity.class);
            intent.putExtra("DATA", ValtatixApplication.getAPIClient().getCache().getConference(conferenceDTO.getKey()));
            startActivityForResult(intent, 1);

        } else {

            Bundle b = new Bundle();
            b.putSerializable("DATA", conferenceDTO.getKey());

            ConferenceFragment fragment = new ConferenceFragment();
            fragment.setArguments(b);
            fragment.addConferenceFragmentListener(new ConferenceFragment.ConferenceFragmentListener() {
                @Override
                public void showInfo(int type, Serializable data) {

                    // Checks the pane criteria again when info is requested. In the second pane,
                    // the contact card is shown with false as the last argument, where the other
                    // second-pane calls pass true.
                    if (Utils.criteriaMetForAddingSecondPaneFragment(getActivity())) {

                        Bundle b = new Bundle();
                        b.putSerializable("DATA", data);

                        ContactCardFragment fragment = new ContactCardFragment();
                        fragment.setArguments(b);

                        Utils.showSecondPaneFragment(getActivity(), "contactcardfromconferencefragment", fragment, ContactCardFragment.FRAGMENT_TAG, false);

                    } else {
                        Intent intent = new Intent(getContext(), ContactCardActivity.class);
                        intent.putExtra("DATA", data);
                        startActivityForResult(intent, 1);
                    }
                }

                @Override
                public void callConference(String id, String pin) {
                    if (id == null || pin == null) {
                        return;
                    }

                    // Builds a number from the conference id and the logged-in country code, then
                    // appends ",," and the PIN; each comma is a dialing pause. For example, if the
                    // built number is N and the PIN is 4321, the dialed string is N,,4321.
                    NumberDTO numberDTO = Utils.createNumberDTO(id, Utils.getLoggedInCountryCode());
                    numberDTO.setNumber(numberDTO.getNumber() + ",," + pin);
                    CallHelper.call((ValtatixActivity) getActivity(), numberDTO);
                    StatisticsHelper.logCallConference();
                }
            });

            Utils.showSecondPaneFragment(getActivity(), "conferencesadf", fragment, ConferenceFragment.FRAGMENT_TAG, true);
        }
    }

    /**
     * Returns early when there is no voicemail or key. In single pane, the whole VoicemailDTO goes
     * to SharedVoicemessagesActivity; in the second pane, SharedVoiceMessageFragment receives only
     * its key.
     */
    private void showVM(VoicemailDTO voicemailDTO) {

        if (voicemailDTO == null || voicemailDTO.getKey() == null) {
            return;
        }

        if (!Utils.criteriaMetForAddingSecondPaneFragment(getActivity())) {

            Intent intent = new Intent(getActivity(), SharedVoicemessagesActivity.class);
            intent.putExtra("DATA", voicemailDTO);
            startActivityForResult(intent, 1);

        } else {

            Bundle b = new Bundle();
            b.putSerializable("DATA", voicemailDTO.getKey());

            SharedVoiceMessageFragment fragment = new SharedVoiceMessageFragment();
            fragment.setArguments(b);

            Utils.showSecondPaneFragment(getActivity(), "voicemailsafd", fragment, SharedVoiceMessageFragment.FRAGMENT_TAG, true);
        }
    }

    /**
     * Visible with a null type returns without touching the banner, which keeps its previous
     * state; visible with any type other than the two handled ones hides it. Each shown type
     * replaces the click listener, which showTeaserTarget also fires.
     */
    @Override
    public void publishFlowFreeUpgradeBanner(boolean visible, PurchasableType type) {
        try {
            if (visible) {
                if (type == null) {
                    return;
                }
                switch (type) {
                    case PREMIUM_QUOTATION:
                        upgradeBanner.setOnClickListener(v -> {
                            // The logged-in extension's contact is read, and the premium query
                            // string built, at click time rather than when the banner is set up.
                            final ContactDTO contactDTO = ValtatixApplication.getLoggedInExtension().getContact();
                            Intent intent = new Intent(getActivity(), PremiumWebview.class);
                            String url = "https://upgrade.example/sv-se/premium-features/" + ContactHelper.createPremiumQueryString(contactDTO);
                            intent.putExtra("URL", url);
                            intent.putExtra("TITLE", getResources().getString(R.string.settings_pbxlicense_upgrade));
                            startActivity(intent);
                            AnalyticsHelper.trackEvent(getResources().getString(R.string.analytics_category_premium_license_upgrade), getString(R.string.analytics_label_click_premium_license_upgrade_banner), getResources().getString(R.string.analytics_action_click_premium_license_upgrade_banner));

                        });
                        upgradeBanner.setVisibility(View.VISIBLE);
                        break;
                    case PEP:
                        upgradeBanner.setOnClickListener(v -> {
                            AnalyticsHelper.trackEvent(getResources().getString(R.string.analytics_category_pro_license_upgrade),getResources().getString(R.string.analytics_label_click_pro_license_upgrade_banner),getResources().getString(R.string.analytics_action_click_pro_license_upgrade_banner));
                            startActivity(new Intent(getActivity(), FlowFreeUpgradeActivity.class));
                        });
                        upgradeBanner.setVisibility(View.VISIBLE);
                        break;
                    default:
                        upgradeBanner.setVisibility(View.GONE);
                        break;
                }
            } else {
                upgradeBanner.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LOG.trace(e.getMessage());
        }
    }

}
