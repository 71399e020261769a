/*
 * Builds the history screen's lists of logged calls and voice messages and hands them to the view
 * in date groups. Calls come from the API client cache and voice messages from the logged-in
 * extension. createSortedHistoryCallsFromExtension merges both into one date-sorted set in the
 * inherited mSortedItems, and createGroupedMap splits that set into an ordered group list and a
 * per-group item map. refreshHistoryList rebuilds the set, either from cache or after fetching the
 * extension, then runs a callback that groups and publishes for the requested view type. Each
 * asynchronous request removes its earlier subscription from the view before it starts, and
 * fetchLoggedCalls polls for calls and triggers a rebuild whenever the count changes.
 */
package se.valtatix.android.otg.features.history;

import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.module.voicemessage.VoiceMessage;
import se.valtatix.android.otg.module.voicemessage.VoiceMessagePresenter;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.FileUtils;
import se.valtatix.android.otg.shared.utils.LoggedCallsUtils;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.VoiceMessageDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

public class HistoryPresenter extends VoiceMessagePresenter implements HistoryContract.Presenter {

    private HistoryContract.View mView;
    private HistoryContract.Interactor mInteractor;

    /**
     * Groups in display order, one per distinct date label, ordered by where each group's first
     * item appears in the sorted set.
     */
    private ArrayList<RecyclerViewGroup> mGroupOrder;
    /**
     * Items under each group, keyed by the same group instances held in mGroupOrder; each
     * createGroupedMap call replaces this map together with mGroupOrder.
     */
    private HashMap<RecyclerViewGroup, List<PresentableItem>> mItems;

    /**
     * Latest subscription for each request, kept so a new request can first remove the previous
     * one from the view.
     */
    private Disposable getCallhistorySub;
    private Disposable getVoicemessageHistorySub;
    private Disposable completeHistoryAsyncSub;

    /**
     * Periodically re-queries the logged calls from the Valtatix API.
     */
    private Disposable mPeriodicLoggedcallsSubscription;
    private Disposable mExtensionSubscription;

    /**
     * Size of the last polled logged call list; because it starts at zero, the first non-empty
     * poll always counts as a change.
     */
    private int mLoggedCallsCount = 0;
    /**
     * Extension whose voice messages feed the list; taken from the logged-in extension when unset
     * and replaced by each successful fetch.
     */
    private ExtensionDTO mExtensionDTO;

    public HistoryPresenter(HistoryContract.View historyView, HistoryContract.Interactor historyInteractor) {
        super(historyView);
        mInteractor = historyInteractor;
        mView = historyView;
    }

    /**
     * Shows history at once only when the cache already holds logged calls for the logged-in key;
     * an empty or missing cache leaves the view untouched until polling delivers data.
     */
    @Override
    public void initialize() {
        List<LoggedCallDTO> cachedLoggedCalls = ValtatixApplication.getAPIClient().getCache().getLoggedCalls(ValtatixApplication.getLoggedInKey());
        if ( cachedLoggedCalls != null && cachedLoggedCalls.size() > 0 && mView != null) {
            LOG.debug("CachedLoggedCalls size: " + cachedLoggedCalls.size());
            getCompleteHistory(mView.getTypeToBeRefreshed(), true);
            mView.updateEmptyStateByType(false);
        }
    }

    /**
     * Voicemail counts as available whenever the extension carries a voice message list, even an
     * empty one; only a null list means no access.
     */
    private void checkAccessToVoicemail() {
        if (mView != null) {
            if (mExtensionDTO == null) {
                mExtensionDTO = ValtatixApplication.getLoggedInExtension();
            }

            List<VoiceMessageDTO> voiceMessageDTOList = mExtensionDTO.getVoiceMessages();
            mView.setVoicemailAccessStatus((null != voiceMessageDTOList));
        }
    }

    /**
     * Rebuilds the sorted history items, either directly from cache or after fetching the extension.
     */
    private void refreshHistoryList(ExtensionEntityKey key, boolean fromCache, Runnable runnable) {
        // With fromCache the set is rebuilt synchronously from data already held, and the callback
        // is skipped when no context is attached.
        if (fromCache) {
            LOG.debug("refreshHistoryList...");
            createSortedHistoryItemList();
            if(mContext == null) {
                return;
            }
            runnable.run();
        } else {
            // The previous extension request is removed first so the view tracks only the newest
            // fetch.
            mView.removeSubscription(mExtensionSubscription);
            mExtensionSubscription = mInteractor.getExtension(key, new DisposableSingleObserver<ExtensionDTO>() {
                @Override
                public void onSuccess(ExtensionDTO extensionDTO) {
                    // The fetched extension is stored before the rebuild so
                    // createSortedHistoryItemList reads its voice messages.
                    mExtensionDTO = extensionDTO;
                    if(mContext == null) {
                        return;
                    }
                    createSortedHistoryItemList();
                    SubscriberErrorHandler.okRequest(mContext);
                    // okRequest runs between the two context checks, so the context is checked
                    // again before the callback touches the view.
                    if(mContext == null) {
                        return;
                    }
                    runnable.run();
                }

                @Override
                public void onError(Throwable e) {
                    // Without a context the error is dropped; otherwise it is handled and the view
                    // is told the update failed.
                    if (mContext == null) {
                        return;
                    }
                    SubscriberErrorHandler.handleThrowable(mContext, LOG, e);
                    if (mView != null) {
                        mView.updateFailed();
                    }
                }
            });
            mView.handleSubscription(mExtensionSubscription);
        }
    }

    private void createSortedHistoryItemList() {
        if (mExtensionDTO == null) {
            mExtensionDTO = ValtatixApplication.getLoggedInExtension();
        }
        LOG.debug("voicemessages: " + mExtensionDTO.getVoiceMessages());
        // When neither cached calls nor voice messages exist, mSortedItems keeps its previous
        // value instead of becoming empty.
        if (ValtatixApplication.getAPIClient().getCache().getLoggedCalls(mExtensionDTO.getKey()) != null || mExtensionDTO.getVoiceMessages() != null) {
            mSortedItems = createSortedHistoryCallsFromExtension(mExtensionDTO, mContext, true, true);
        }
    }

    /**
     * Merges cached logged calls and the extension's voice messages into a map keyed by start or
     * received time, then lets LoggedCallsUtils sort it. Because the key is a Date, two items at
     * the same instant collapse to one, and a voice message replaces a call with an equal time
     * because voice messages are put second. Calls are wrapped with showRecordings false, so their
     * type is always LOGGED_CALL.
     */
    private Set<HistoryItem> createSortedHistoryCallsFromExtension(ExtensionDTO extension, Context context, boolean voicemails, boolean byDate) {
        Set<HistoryItem> sortedCalls;
        List<LoggedCallDTO> logged = ValtatixApplication.getAPIClient().getCache().getLoggedCalls(extension.getKey());
        List<VoiceMessageDTO> voicemessages = extension.getVoiceMessages();
        Map<Date, HistoryItem> mergedMap = new HashMap<>();

        if (null != logged) {
            for (LoggedCallDTO loggedCallDTO : logged) {
                mergedMap.put(loggedCallDTO.getStartTime(), new LoggedCall(loggedCallDTO, false));
            }
        }

        if (voicemails && voicemessages != null) {
            for (VoiceMessageDTO voiceMessageDTO : voicemessages) {
                VoiceMessage vm = new VoiceMessage(voiceMessageDTO);
                // Flags whether this message's audio already exists as a .wav file in the app
                // cache directory under the message's unique id.
                if (FileUtils.getCachedSound(context.getCacheDir(), vm.getVoiceMessageUniqueId(), ".wav") != null) {
                    vm.setLocalSound(true);
                } else {
                    vm.setLocalSound(false);
                }
                mergedMap.put(vm.getReceivedTime(), vm);
            }
        }
        sortedCalls = LoggedCallsUtils.sortObjectsByDate(mergedMap, byDate);
        return sortedCalls;
    }

    /**
     * Rebuilds the group list and map from scratch. A null type keeps every item; otherwise only
     * items of that type pass, and a non-null callType further keeps only logged calls of that
     * call type. For example, getCallHistory passes LOGGED_CALL and missed, so only missed calls
     * are grouped. A null set leaves both empty.
     */
    private void createGroupedMap(Set<HistoryItem> mSortedHistoryItems, HistoryItem.HistoryItemType type, LoggedCallDTO.LoggedCallType callType) {
        mGroupOrder = new ArrayList<>();
        mItems = new HashMap<>();
        if (mSortedHistoryItems != null) {
            Map<RecyclerViewGroup, RecyclerViewGroup> mappingCollection = new HashMap<>();

            // Ids are collected from every voice message before filtering, so getVoiceMessageCount
            // counts all voice messages even when only calls are shown.
            voiceMessageUniqueIds.clear();

            for (HistoryItem historyItem : mSortedHistoryItems) {
                if (historyItem instanceof VoiceMessage) {
                    LOG.debug("Found voicemessage uid " + ((VoiceMessage) historyItem).getVoiceMessageUniqueId());
                    voiceMessageUniqueIds.add(((VoiceMessage) historyItem).getVoiceMessageUniqueId());
                }

                //filter here.
                if (type == null || (historyItem.getType() == type && (callType == null || ((LoggedCall) historyItem).getLoggedCallType().equals(callType)))) {
                    // Items are grouped by the label DateFormatHelper gives their received time;
                    // contains relies on RecyclerViewGroup equality, so items with an equal label
                    // share one group.
                    RecyclerViewGroup groupIteration = new RecyclerViewGroup(DateFormatHelper.getShortDateForThisWeek(mContext, historyItem.getReceivedTime()));
                    groupIteration.setExpandable(false);

                    //add group to both list and map
                    if (! mGroupOrder.contains(groupIteration)) { // Does not exist yet
                        // mappingCollection keeps the first instance of each group, so the map key
                        // used below is the same object stored in mGroupOrder.
                        mGroupOrder.add(groupIteration);
                        mappingCollection.put(groupIteration, groupIteration);
                    }

                    //create/add to list depending on if group exists
                    if (mItems.containsKey(groupIteration)) {
                        // Within a group, items keep the sorted set's order.
                        mItems.get(groupIteration).add(historyItem);
                    } else {
                        List<PresentableItem> iteration = new LinkedList<>();
                        iteration.add(historyItem);
                        mItems.put(mappingCollection.get(groupIteration), iteration);
                    }
                }
            }
        }
    }

    /**
     * NOREFRESH with items already sorted only regroups them asynchronously. Any other type, or
     * NOREFRESH before anything is sorted, first rebuilds the sorted set and then dispatches by
     * type. On that second path NOREFRESH falls to the default case, so groups are built but
     * nothing is published.
     */
    @Override
    public void getCompleteHistory(final HistoryRefreshSortType type, boolean fromCache) {
        LOG.debug("getCompleteHistory... " + fromCache);
        if (mSortedItems != null && type == HistoryContract.Presenter.HistoryRefreshSortType.NOREFRESH) {
            completeHistoryAsync(); //Just map all the items that already are loaded.
        } else {
            if (ValtatixApplication.getAPIClient() != null) {
                refreshHistoryList(ValtatixApplication.getLoggedInKey(), fromCache, new Runnable() {
                    @Override
                    public void run() {
                        addExtensionAndContactToItems();
                        // The unfiltered grouping is built first; COMBINED publishes it directly,
                        // while CALLS and VOICEMESSAGES regroup with their own filter once their
                        // request completes.
                        createGroupedMap(mSortedItems, null, null);
                        switch (type) {
                            case CALLS:
                                getCallHistory();
                                break;
                            case VOICEMESSAGES:
                                getVoiceMessageHistory();
                                break;
                            case COMBINED:
                                if (mView != null) {
                                    mView.publishCompleteHistory(mGroupOrder, mItems);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    /*Map items that are already loaded*/
    private void completeHistoryAsync() {
        mView.removeSubscription(completeHistoryAsyncSub);
        // Only after the interactor signals completion are the current sorted items grouped,
        // without any filter, and published.
        completeHistoryAsyncSub = mInteractor.getCompleteHistoryAsync(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                createGroupedMap(mSortedItems, null, null);
                if (mView != null) {
                    mView.publishCompleteHistory(mGroupOrder, mItems);
                }
                SubscriberErrorHandler.okRequest(mContext);
            }

            @Override
            public void onError(Throwable e) {
                SubscriberErrorHandler.handleThrowable(mContext, LOG, e);
            }
        }, this);
        mView.handleSubscription(completeHistoryAsyncSub);
    }

    @Override
    public void getCallHistory() {
        mView.removeSubscription(getCallhistorySub);
        getCallhistorySub =
                mInteractor.getCallHistory(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // The calls list publishes only missed logged calls; other call types and
                        // voice messages are filtered out.
                        createGroupedMap(mSortedItems, HistoryItem.HistoryItemType.LOGGED_CALL, LoggedCallDTO.LoggedCallType.missed);
                        if (mView != null) {
                            mView.publishCallHistory(mGroupOrder, mItems);
                        }
                        SubscriberErrorHandler.okRequest(mContext);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Without a context the error is ignored; the view hears of the failure
                        // only when one is attached.
                        if (mContext == null) {
                            return;
                        }
                        SubscriberErrorHandler.handleThrowable(mContext, LOG, e);
                        if (mView != null) {
                            mView.updateFailed();
                        }
                    }
                }, this);
        mView.handleSubscription(getCallhistorySub);
    }

    @Override
    public void getVoiceMessageHistory() {
        mView.removeSubscription(getVoicemessageHistorySub);
        getVoicemessageHistorySub = mInteractor.getVoiceMessageHistory(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                // Only VOICEMESSAGE items are kept, and access status is refreshed before
                // publishing so the view gets both together.
                createGroupedMap(mSortedItems, HistoryItem.HistoryItemType.VOICEMESSAGE, null);
                checkAccessToVoicemail();
                if (mView != null) {
                    mView.publishVoiceMessageHistory(mGroupOrder, mItems);
                }
                SubscriberErrorHandler.okRequest(mContext);
            }

            @Override
            public void onError(Throwable e) {
                SubscriberErrorHandler.handleThrowable(mContext, LOG, e);
            }
        }, this);
        mView.handleSubscription(getVoicemessageHistorySub);
    }

    /**
     * Always refetches the extension, since voice message changes live on it. After a delete, a
     * SINGLE delete also tells the media player view the sound was removed, then the view reloads
     * the extension into the voice message cache. Otherwise the list for the current type is
     * republished; COMBINED uses NOREFRESH, which regroups the freshly sorted items. Any other
     * type, or no view, falls back to voice messages.
     */
    @Override
    public void updateVoiceMessageHistory(final boolean actionDelete,
                                          final VoiceMessageDeleteType voiceMessageDeleteType) {
        if (null != ValtatixApplication.getAPIClient()) {
            refreshHistoryList(ValtatixApplication.getLoggedInKey(), false, new Runnable() {
                @Override
                public void run() {
                    if (actionDelete) {
                        //Only publish delete if deletes single sound
                        if (voiceMessageDeleteType == VoiceMessageDeleteType.SINGLE) {
                            valtatixMediaplayerHistoryView.publishSoundRemoved();
                        }
                        mView.getFullExtensionAndUpdateVoicemessageCache();
                    } else {
                        if (mView != null && mView.getTypeToBeRefreshed().equals(HistoryContract.Presenter.HistoryRefreshSortType.COMBINED)) {
                            getCompleteHistory(HistoryContract.Presenter.HistoryRefreshSortType.NOREFRESH, false);
                        } else if (mView != null && mView.getTypeToBeRefreshed().equals(HistoryContract.Presenter.HistoryRefreshSortType.CALLS)) {
                            getCallHistory();
                        } else {
                            getVoiceMessageHistory();
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts fetching the audio; an unread message is then marked read so the view can update the
     * notification bubble count.
     */
    @Override
    public void loadAndPlay(VoiceMessage voiceMessage, boolean isDownload) {
        getVoiceMessageAudio(voiceMessage.getVoiceMessageUniqueId(), isDownload);
        if (voiceMessage.getVoiceMessageState().equals(VoiceMessageDTO.VoiceMessageState.unread)) {
            voiceMessage.setVoiceMessageState(VoiceMessageDTO.VoiceMessageState.read);
            if (mView != null) {
                mView.publishUpdateNotificationCountBubble();
            }
        }

    }

    /**
     * Polls logged calls with ObservableHelper's retry and repeat policies, both given 5000,
     * subscribing on the io scheduler and observing on the main thread. A rebuild from cache runs
     * only when the list size differs from the last poll, for example 12 calls then 13; a change
     * that keeps the size, such as one call replacing another, is not picked up. An empty list
     * sets the empty state, while null results and errors are ignored.
     */
    @Override
    public void fetchLoggedCalls() {
        mView.removeSubscription(mPeriodicLoggedcallsSubscription);
        mPeriodicLoggedcallsSubscription = mInteractor.getLoggedCalls()
                .retryWhen(flowable -> ObservableHelper.getRetryWhenPolicy(flowable, 5000, mContext))
                .repeatWhen(flowable -> ObservableHelper.getRepeatWhenPolicy(flowable, 5000, mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    if (null != items) {
                        if (mLoggedCallsCount != items.size()) {
                            mLoggedCallsCount = items.size();
                            if (mView != null) {
                                getCompleteHistory(mView.getTypeToBeRefreshed(), true);
                            }
                        }
                        if (items.isEmpty()) {
                            if (mView != null) {
                                mView.updateEmptyStateByType(true);
                            }
                        }
                        SubscriberErrorHandler.okRequest(mContext);
                    }
                }, error -> {
                    //Errors of the periodic polling are ignored.
                });
        mView.handleSubscription(mPeriodicLoggedcallsSubscription);
    }

    /**
     * Counts the ids gathered by the most recent createGroupedMap call.
     */
    @Override
    public int getVoiceMessageCount(){
        return voiceMessageUniqueIds.size();
    }
}
