/*
 * Drives the service screen. It turns the API client's cached queues, refers, conferences, shared
 * voicemails and widget channels into list items, sorts them into titled groups and publishes
 * those groups to the view. It also keeps one subscription per type that republishes fresh cache
 * contents each time the interactor's streams emit. The item lists are static, so every presenter
 * instance reads and sorts the same lists, and the group map given to the view holds those lists
 * themselves, not copies. initialize fills the lists, refreshes the upgrade teaser and publishes,
 * in that order; initCachedLists publishes whatever the lists hold without sorting.
 */
package se.valtatix.android.otg.features.service;

import android.content.Context;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ChannelDTO;
import se.valtatix.api.internal.dto.ConferenceDTO;
import se.valtatix.api.internal.dto.PurchasableType;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.ReferDTO;
import se.valtatix.api.internal.dto.VoicemailDTO;

public class ServicePresenter implements ServiceContract.Presenter {

	private static final Logger LOG = LoggerFactory.getLogger(ServicePresenter.class);

	/**
	 * Both are set only in the constructor. mView receives every publish and is handed each
	 * Disposable created in updateBLFPeriodically.
	 */
	private ServiceContract.View mView;
	private ServiceContract.Interactor mInteractor;

	// Disposables used for subscriptions to presence data
	private Disposable mQueuePresenceSubscription;
	private Disposable mReferPresenceSubscription;
	private Disposable mConferenceSubscription;
	private Disposable mSharedVMSubscription;
	private Disposable mCustomerWidgetChannelsSubscription;

	// Generated lists only for easier access. These should not be used without
	// handling references! mGroupedItems is the actual list used for display!

	private List<QueueDTO> mInitialQueueList = null;
	/**
	 * Per-instance copies of the last non-null DTO lists, returned by the getInitial* methods;
	 * they stay null until the matching createLists* call receives a list.
	 */
	private List<ReferDTO> mInitialReferList = null;
	private List<ConferenceDTO> mInitialConferenceList = null;
	private List<VoicemailDTO> mInitialVMSList = null;
	private List<ChannelDTO> mInitialCustomerWidgetChannelList = null;

	/**
	 * Static, so only the first presenter ever constructed allocates the empty lists; later
	 * presenters share whatever that one, or any createLists* call since, left in place.
	 */
	private static boolean listsInitiated = false;
	private static List<PresentableItem> mQueues;
	private static List<PresentableItem> mRefers;
	private static List<PresentableItem> mConferences;
	private static List<PresentableItem> mSharedVoiceMails;
	private static List<PresentableItem> mCustomerWidgetChannels;
	/**
	 * Holds the single teaser row shown instead of shared voicemails. Only
	 * handleLicenseUpgradeBanner rebuilds it; otherwise it keeps its last contents, and it starts
	 * as an empty list.
	 */
	private static List<PresentableItem> mSharedTeasers;

	// Used when displaying the list
	private HashMap<RecyclerViewGroup, List<PresentableItem>> mGroupedItems = new HashMap<>();
	/**
	 * Display order of the groups, each of which keys into mGroupedItems. Both are cleared and
	 * rebuilt under LOCK.
	 */
	private ArrayList<RecyclerViewGroup> mGroupOrder = new ArrayList<>();

	/**
	 * Static like the lists, so sortAndGroupItems and initCachedLists are serialised across all
	 * presenter instances. The createLists* methods that replace the lists do not take it.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Constructor for ServicePresenter.
	 *
	 * @param view
	 * @param interactor
	 */
	public ServicePresenter(ServiceContract.View view, ServiceContract.Interactor interactor) {
		mView = view;
		mInteractor = interactor;

		// Starting with empty lists rather than null lets the grouping code treat "no data yet" as
		// simply empty.
		if(!listsInitiated) {
			// initialize lists and "caches"
			mConferences = new ArrayList<>();
			mQueues = new ArrayList<>();
			mRefers = new ArrayList<>();
			mSharedVoiceMails = new ArrayList<>();
			mCustomerWidgetChannels = new ArrayList<>();
			mSharedTeasers = new ArrayList<>();
			listsInitiated = true;
		}
	}

	@Override
	public List<QueueDTO> getInitialQueueList() {
		// Returns the copy made by the last createListsQueue call, or null before any call or
		// after a null input.
		return mInitialQueueList;
	}

	@Override
	public List<ReferDTO> getInitialReferList() {
		return mInitialReferList;
	}

	@Override
	public List<ConferenceDTO> getInitialConferenceList() {
		return mInitialConferenceList;
	}

	@Override
	public List<VoicemailDTO> getInitialVMSList() {
		return mInitialVMSList;
	}

	@Override
	public List<ChannelDTO> getInitialCustomerWidgetChannels() {
		return mInitialCustomerWidgetChannelList;
	}

	/**
	 * Use to create / recreate the lists used for presenting the services
	 */
	private void sortAndGroupItems() {
		synchronized (LOCK) {

			// Group titles cannot be loaded without a view context. Returning here leaves the
			// previous groups in place, and sortAndPublishList still publishes them.
			if(mView == null){
				return;
			}

			Context context = mView.getViewContext();

			if(context == null) {
				return;
			}

			// Rebuilding every group on each call drops any group whose list has since become
			// empty.
			mGroupedItems.clear();
			mGroupOrder.clear();

			// Create the groups in which items are placed
			ServiceGroup conferenceGroup = new ServiceGroup(
				context.getString(R.string.title_my_services)
			);

			// Only queues get a QueueServiceGroup and, below, the QUEUE_SORT comparator; every
			// other type sorts by NAME.
			ServiceGroup queueGroup = new QueueServiceGroup(
				context.getString(R.string.title_queues));

			ServiceGroup referGroup = new ServiceGroup(
				context.getString(R.string.title_refers));

			ServiceGroup sharedVMGroup = new ServiceGroup(
				context.getString(R.string.title_shared_vms)
			);

			ServiceGroup customerWidgetChannelGroup = new ServiceGroup(
				context.getString(R.string.title_widget_channel)
			);

			ServiceGroup sharedVMTeaserGroup = new ServiceGroup(
					context.getString(R.string.title_teaser_services)
			);

			// Each non-empty list is sorted in place, which reorders the shared static list
			// itself, and its group is shown expanded and not collapsible. Groups are appended in
			// a fixed order: conferences, refers, queues, then shared voicemails or the teaser,
			// then widget channels. An empty list gets no group.
			if (mConferences != null && mConferences.size() > 0) {
				Collections.sort(mConferences, ServiceComparators.SortMode.NAME.getComparator());
				conferenceGroup.setHidden(false);
				conferenceGroup.setExpandable(false);
				conferenceGroup.setVisible(true);
				conferenceGroup.setExpanded(true);
				mGroupOrder.add(conferenceGroup);
				mGroupedItems.put(conferenceGroup, mConferences);
			}

			if (mRefers != null && mRefers.size() > 0) {
				Collections.sort(mRefers, ServiceComparators.SortMode.NAME.getComparator());
				referGroup.setHidden(false);
				referGroup.setExpandable(false);
				referGroup.setVisible(true);
				referGroup.setExpanded(true);
				mGroupOrder.add(referGroup);
				mGroupedItems.put(referGroup, mRefers);
			}

			if (mQueues != null && mQueues.size() > 0) {
				Collections.sort(mQueues, ServiceComparators.SortMode.QUEUE_SORT.getComparator());
				queueGroup.setHidden(false);
				queueGroup.setExpandable(false);
				queueGroup.setVisible(true);
				queueGroup.setExpanded(true);
				mGroupOrder.add(queueGroup);
				mGroupedItems.put(queueGroup, mQueues);
			}

			if (mSharedVoiceMails != null && mSharedVoiceMails.size() > 0) {
				Collections.sort(mSharedVoiceMails, ServiceComparators.SortMode.NAME.getComparator());
				sharedVMGroup.setHidden(false);
				sharedVMGroup.setExpandable(false);
				sharedVMGroup.setVisible(true);
				sharedVMGroup.setExpanded(true);
				mGroupOrder.add(sharedVMGroup);
				mGroupedItems.put(sharedVMGroup, mSharedVoiceMails);
			} else if (mSharedTeasers != null) {
				sharedVMTeaserGroup.setHidden(false);
				sharedVMTeaserGroup.setExpandable(false);
				sharedVMTeaserGroup.setVisible(true);
				sharedVMTeaserGroup.setExpanded(true);
				mGroupOrder.add(sharedVMTeaserGroup);
				mGroupedItems.put(sharedVMTeaserGroup, mSharedTeasers);
			}

			if (mCustomerWidgetChannels != null && mCustomerWidgetChannels.size() > 0) {
				Collections.sort(mCustomerWidgetChannels, ServiceComparators.SortMode.NAME.getComparator());
				customerWidgetChannelGroup.setHidden(false);
				customerWidgetChannelGroup.setExpandable(false);
				customerWidgetChannelGroup.setVisible(true);
				customerWidgetChannelGroup.setExpanded(true);
				mGroupOrder.add(customerWidgetChannelGroup);
				mGroupedItems.put(customerWidgetChannelGroup, mCustomerWidgetChannels);
			}
		}
	}

	@Override
	public void initCachedLists() {
		synchronized (LOCK) {

			if(mView == null){
				return;
			}

			Context context = mView.getViewContext();

			// With no context the rebuild is skipped, but the view below still receives the
			// previous groups.
			if(context != null){
				mGroupedItems.clear();
				mGroupOrder.clear();

				// Create the groups in which items are placed
				final ServiceGroup conferenceGroup = new ServiceGroup(
						context.getString(R.string.title_my_services)
				);

				final QueueServiceGroup queueGroup = new QueueServiceGroup(
					context.getString(R.string.title_queues));

				final ServiceGroup referGroup = new ServiceGroup(
						context.getString(R.string.title_refers));

				final ServiceGroup sharedVMGroup = new ServiceGroup(
						context.getString(R.string.title_shared_vms)
				);

				final ServiceGroup customerWidgetChannelGroup = new ServiceGroup(
						context.getString(R.string.title_widget_channel)
				);

				final ServiceGroup sharedVMTeaserGroup = new ServiceGroup(
						context.getString(R.string.title_teaser_services)
				);

				// Unlike sortAndGroupItems, this adds all six groups whether or not their lists
				// are empty. It sorts nothing and sets no visibility or expansion flags, so the
				// voicemail and teaser groups both appear.
				mGroupOrder.add(conferenceGroup);
				mGroupedItems.put(conferenceGroup, mConferences);
				mGroupOrder.add(referGroup);
				mGroupedItems.put(referGroup, mRefers);
				mGroupOrder.add(queueGroup);
				mGroupedItems.put(queueGroup, mQueues);
				mGroupOrder.add(sharedVMGroup);
				mGroupedItems.put(sharedVMGroup, mSharedVoiceMails);
				mGroupOrder.add(sharedVMTeaserGroup);
				mGroupedItems.put(sharedVMTeaserGroup, mSharedTeasers);
				mGroupOrder.add(customerWidgetChannelGroup);
				mGroupedItems.put(customerWidgetChannelGroup, mCustomerWidgetChannels);
			}

			if (mView != null)
				mView.publishServiceList(
						mGroupOrder,
						mGroupedItems
				);
		}
	}

	@Override
	public void initialize() {
		// Reading the API client's cache and building items runs on the main thread, since it
		// publishes to the view. Errors are passed to the subscriber error handler.
		Completable.fromCallable(() -> {
			createLists(getDataService().getCache().getQueues(),
					getDataService().getCache().getRefers(),
					getDataService().getCache().getConferences(),
					getDataService().getCache().getVoicemails(),
					getDataService().getCache().getCustomerWidgetChannels());
			// The value only satisfies Callable; the Completable discards it.
			return true;
		})
		.subscribeOn(AndroidSchedulers.mainThread())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(() -> { }, t -> SubscriberErrorHandler.handleThrowable(
				getViewContextOrNull(),
				LOG,
				t
		));
	}

	/**
	 * Builds queue list items as wrappers to existing queues
	 * @param queues
	 */
	@Override
	public void createListsQueue(List<QueueDTO> queues) {
		// A null input leaves the shared item list untouched, so the earlier queue rows stay,
		// while the instance copy becomes null. An empty input replaces the rows with an empty
		// list.
		if (queues != null) {
			mQueues = new LinkedList<>();
			for (QueueDTO q : queues) {
				mQueues.add(new QueueItem(q));
			}
			// A new ArrayList holding the same DTO references, so later changes to the caller's
			// list do not reach it, while changes to the DTOs do.
			mInitialQueueList = new ArrayList<>(queues);
		} else {
			mInitialQueueList = null;
		}
	}

	/**
	 * Builds refer list items as wrappers to existing refers
	 * @param refers
	 */
	@Override
	public void createListsRefer(List<ReferDTO> refers) {
		// Same null handling as createListsQueue.
		if (refers != null) {
			mRefers = new LinkedList<>();
			for (ReferDTO r : refers) {
				mRefers.add(new ReferItem(r));
			}
			mInitialReferList = new ArrayList<>(refers);
		} else {
			mInitialReferList = null;
		}
	}

	/**
	 * Builds conference list items as wrappers to existing conferences
	 * @param conferences
	 */
	@Override
	public void createListsConference(List<ConferenceDTO> conferences) {
		// Same null handling as createListsQueue.
		if (conferences != null) {
			mConferences = new LinkedList<>();
			for (ConferenceDTO c : conferences) {
				mConferences.add(new ConferenceItem(c));
			}
			mInitialConferenceList = new ArrayList<>(conferences);
		} else {
			mInitialConferenceList = null;
		}
	}

	/**
	 * Builds shared voice mail list items as wrappers to existing voice mails
	 * @param vms
	 */
	@Override
	public void createListsSharedVoicemails(List<VoicemailDTO> vms) {
		// Same null handling as createListsQueue. The teaser is re-evaluated afterwards, even for
		// null input, because it depends on whether voicemail rows exist.
		if (vms != null) {
			mSharedVoiceMails = new LinkedList<>();
			for (VoicemailDTO v : vms) {
				mSharedVoiceMails.add(new ShareVMItem(v));
			}
			mInitialVMSList = new ArrayList<>(vms);
		} else {
			mInitialVMSList = null;
		}

		// handle appearance of the upgrade banner and also clearance if shared vm is present
		handleLicenseUpgradeBanner();

	}

	/**
	 * Builds widget channel list items as wrappers to existing channels
	 * @param channels customer widget channels
	 */
	@Override
	public void createListsCustomerWidgetChannels(List<ChannelDTO> channels) {
		// Same null handling as the other builders; no teaser depends on this list.
		if (channels != null) {
			mCustomerWidgetChannels = new LinkedList<>();
			for (ChannelDTO c : channels) {
				mCustomerWidgetChannels.add(new WidgetChannelItem(c));
			}
			mInitialCustomerWidgetChannelList = new ArrayList<>(channels);
		} else {
			mInitialCustomerWidgetChannelList = null;
		}

	}

	/**
	 * Here we decide if the shared vm is available or not and show the upgrade teaser
	 */
	@Override
	public void handleLicenseUpgradeBanner() {
		// Locks on the view object rather than LOCK. With no view nothing happens, and the teaser
		// list is left as it was.
		if ( mView != null ){
			synchronized (mView){

				// first clean the display
				mView.publishFlowFreeUpgradeBanner(false, null);

				// The PEP purchase is checked before premium. When neither applies, the banner
				// stays hidden and mSharedTeasers keeps whatever it held before.
				if (Utils.canBuyPep()) {

					boolean showTeaserShare = false;
					// only show the teaser when there are no shared voicemails
					if (mSharedVoiceMails == null || (mSharedVoiceMails != null && mSharedVoiceMails.size() < 1)) {
						// Any voicemail row suppresses the teaser. A fresh list with exactly one
						// TeaserItem replaces the old one, so repeated calls never stack teasers.
						mSharedTeasers = new LinkedList<>();

						mSharedTeasers.add(
								new TeaserItem(
										mView.getViewContext().getResources().getString(R.string.title_shared_vm),
										mView.getViewContext().getString(R.string.flow_upgrade_voicemail_teaser_subtitle)
								)
						);
						showTeaserShare = true;
					}

					// Only true when the teaser list was just rebuilt, so the banner and the
					// teaser row appear together.
					if(showTeaserShare) {
						mView.publishFlowFreeUpgradeBanner(true, PurchasableType.PEP);
					}

				} else if (Utils.canByPremium()) {
					// only show the teaser when there are no shared voicemails
					if (mSharedVoiceMails == null || (mSharedVoiceMails != null && mSharedVoiceMails.size() < 1)) {
						mSharedTeasers = new LinkedList<>();

						mSharedTeasers.add(
								new TeaserItem(
										mView.getViewContext().getResources().getString(R.string.title_shared_vm),
										mView.getViewContext().getString(R.string.flow_upgrade_voicemail_teaser_subtitle)
								)
						);

						// Same teaser as the PEP branch, offered as PREMIUM_QUOTATION instead.
						mView.publishFlowFreeUpgradeBanner(true, PurchasableType.PREMIUM_QUOTATION);
					}


				}
			}
		}

	}

	/**
	 * Triggers sorting and categorization of items, then publishes
	 */
	@Override
	public void sortAndPublishList() {
		// If sortAndGroupItems returns early for lack of a context, the previous groups are
		// published again.
		if(mView != null) {
			sortAndGroupItems();
			mView.publishServiceList(mGroupOrder, mGroupedItems);
		}
	}

	/**
	 * Helper method for initializing the items
	 * @param queues
	 * @param refers
	 * @param conferences
	 * @param vouceMails
	 * @param channels
	 */
	private void createLists (List<QueueDTO> queues,
	                          List<ReferDTO> refers,
	                          List<ConferenceDTO> conferences,
	                          List<VoicemailDTO> vouceMails,
	                          List<ChannelDTO> channels){
		// Every list is replaced before sortAndPublishList runs, and the voicemail step refreshes
		// the teaser before grouping chooses between voicemail and teaser rows.
		createListsQueue(queues);
		createListsRefer(refers);
		createListsConference(conferences);
		createListsSharedVoicemails(vouceMails);
		createListsCustomerWidgetChannels(channels);

		sortAndPublishList();
	}

	/**
	 * Lets error handlers run after the view is gone; they then receive null instead of a context.
	 */
	private Context getViewContextOrNull(){
		return mView == null ? null : mView.getViewContext();
	}

	/*
		Unsubscribes the presence listeners and then re-subscribes them
	 */
	@Override
	public void updateBLFPeriodically() {

		// For each stream, the old Disposable is removed from the view before the new one replaces
		// it, so calling this again restarts the streams instead of adding duplicates.
		mView.removeSubscription(mQueuePresenceSubscription);
		mQueuePresenceSubscription = mInteractor.getQueues(new DisposableSubscriber<List<QueueDTO>>() {
			@Override
			public void onComplete() {
			}

			@Override
			public void onError(Throwable t) {
				// Errors arrive only after the retry policy has given up. This subscriber is then
				// finished, and the stream restarts only when this method is called again.
				SubscriberErrorHandler.handleThrowable(
						getViewContextOrNull(),
						LOG,
						t
				);
			}

			@Override
			public void onNext(List<QueueDTO> queueDTOs) {
				// Ignores the emitted list and publishes whatever queues the API client's cache
				// holds at that moment, after reporting the successful request through okRequest.
				if (mView != null) {
					SubscriberErrorHandler.okRequest(mView.getViewContext());
					mView.publishNewQueueBLFStatus(getDataService().getCache().getQueues());
				}
			}
		});

		mView.handleSubscription(mQueuePresenceSubscription);

		// dispose of old subscription first
		mView.removeSubscription(mReferPresenceSubscription);

		// create a new subscription
		mReferPresenceSubscription =  mInteractor.getRefers(new DisposableSubscriber<List<ReferDTO>>() {
			@Override
			public void onComplete() {

			}

			@Override
			public void onError(Throwable t) {
				SubscriberErrorHandler.handleThrowable(
						getViewContextOrNull(),
						LOG,
						t
				);

			}

			@Override
			public void onNext(List<ReferDTO> referDTOs) {
				if (mView != null) {
					SubscriberErrorHandler.okRequest(mView.getViewContext());
					// As with queues, the cache's refers are published instead of the emitted
					// list.
					mView.publishNewReferBLFStatus(getDataService().getCache().getRefers());
				}
			}
		});

		mView.handleSubscription(mReferPresenceSubscription);

		// dispose of old subscription first
		mView.removeSubscription(mConferenceSubscription);

		// create a new subscription
		mConferenceSubscription =  mInteractor.getConferences(new DisposableSubscriber<List<ConferenceDTO>>() {
			@Override
			public void onComplete() {

			}

			@Override
			public void onError(Throwable t) {

				SubscriberErrorHandler.handleThrowable(
						getViewContextOrNull(),
						LOG,
						t
				);
			}

			@Override
			public void onNext(List<ConferenceDTO> conferenceDTOs) {
				if (mView != null) {
					SubscriberErrorHandler.okRequest(mView.getViewContext());
					// Conferences are likewise published from the cache.
					mView.publishNewConferenceStatus(getDataService().getCache().getConferences());
				}
			}
		});

		mView.handleSubscription(mConferenceSubscription);

		// if the user is admin (or unknown, including no logged-in extension) then we also fetch the shared voicemails and present them
		if( ValtatixApplication.getLoggedInExtension() == null || ValtatixApplication.getLoggedInExtension().getAdmin() == null || ValtatixApplication.getLoggedInExtension().getAdmin() ) {

			// dispose of old subscription first
			mView.removeSubscription(mSharedVMSubscription);

			// create a new subscription
			mSharedVMSubscription =  mInteractor.getVoicemails(new DisposableSubscriber<List<VoicemailDTO>>() {
				@Override
				public void onComplete() {

				}

				@Override
				public void onError(Throwable t) {

					SubscriberErrorHandler.handleThrowable(
							getViewContextOrNull(),
							LOG,
							t
					);

				}

				@Override
				public void onNext(List<VoicemailDTO> voicemailDTOs) {
					if (mView != null) {
						SubscriberErrorHandler.okRequest(mView.getViewContext());
						mView.publishNewVoiceMailStatus(getDataService().getCache().getVoicemails());
					}
				}
			});

			mView.handleSubscription(mSharedVMSubscription);

		}

		// dispose of old subscription first
		mView.removeSubscription(mCustomerWidgetChannelsSubscription);

		// create a new subscription
		mCustomerWidgetChannelsSubscription =  mInteractor.getCustomerWidgetChannels(new DisposableSubscriber<List<ChannelDTO>>() {
			@Override
			public void onComplete() {

			}

			@Override
			public void onError(Throwable t) {

				SubscriberErrorHandler.handleThrowable(
						getViewContextOrNull(),
						LOG,
						t
				);

			}

			@Override
			public void onNext(List<ChannelDTO> customerWidgetChannels) {
				if (mView != null) {
					SubscriberErrorHandler.okRequest(mView.getViewContext());
					// Widget channels are published from the cache, as the other streams are.
					mView.publishNewCustomerWidgetChannelsStatus(getDataService().getCache().getCustomerWidgetChannels());
				}
			}
		});

		mView.handleSubscription(mCustomerWidgetChannelsSubscription);

	}

	/**
	 * Every cache read goes through the application-wide client, so all presenters see the same
	 * cache.
	 */
	private APIClient getDataService() {
		return ValtatixApplication.getAPIClient();
	}
}
