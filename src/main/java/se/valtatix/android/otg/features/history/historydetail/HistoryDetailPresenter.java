/*
 * Drives the detail screen for one selected history item. It loads personal or queue logged calls
 * and keeps only those matching the item's contact numbers or its own number, or, when there is no
 * number, the calls that carry none. It then sorts them by date, groups them under short date
 * labels and hands the groups and a scroll position to the view. Cached calls can be published
 * through getLoggedCallsFromCache, and getLoggedCalls later republishes network results through
 * the same path. It also downloads recorded calls into a per-call cache folder to play them on one
 * shared player or share them, and switches a sensor with the playback state.
 */
package se.valtatix.android.otg.features.history.historydetail;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.features.history.LoggedCall;
import se.valtatix.android.otg.module.mediaplayer.SensorHandler;
import se.valtatix.android.otg.module.mediaplayer.ValtatixMediaPlayer;
import se.valtatix.android.otg.module.mediaplayer.ValtatixMediaplayerView;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.FileUtils;
import se.valtatix.android.otg.shared.utils.LoggedCallsUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.QueueDTO;

public class HistoryDetailPresenter implements HistoryDetailContract.Presenter, ValtatixMediaPlayer.ValtatixMediaPlayerListener {
    private static final Logger LOG = LoggerFactory.getLogger(HistoryDetailPresenter.class);

    private HistoryDetailContract.View mView;
    private HistoryDetailContract.Interactor mInteractor;
    /**
     * Decides in getLoggedCallsFromCache and getLoggedCalls whether queue or personal calls are
     * read; the queue branches also need mQueueDTO to be set.
     */
    private HistoryDetailFragment.HistoryType mHistoryType;
    private QueueDTO mQueueDTO;

    /**
     * Filtered, date-sorted calls from the last publish; stays null until the first one, which
     * addExtensionAndContactToItems checks for.
     */
    private Set<HistoryItem> mSortedItems = null;
    /**
     * Read from the view at construction and set to null in onDestroy; callbacks that test it then
     * skip their work.
     */
    private Context mContext;
    private HistoryItem mHistoryItem;
    /**
     * Received time of the selected item; createGroupedMap compares each call's time with it to
     * find the row to scroll to.
     */
    private Date selectedHistoryItemDate;
    /**
     * Each subscription is removed from the view before being replaced and handed to the view
     * afterwards, so one request of each kind is tracked at a time.
     */
    private Disposable mLoggedPersonalCallsSubscription, presenceSubscription, fileSubscription;
    /**
     * The recorded-call view that currently owns playback; player callbacks report to it and
     * seekbar positions are read from it.
     */
    private RecordedCallsMediaplayerView mRecordedCallsMediaplayerView;
    /**
     * View whose recording is being downloaded for sharing; set to null once the share or its
     * failure has been shown on it.
     */
    private RecordedCallsMediaplayerView recordedCallsMediaplayerViewSharing;
    private File mLoadedRecordedCall;
    /**
     * Playback URL of the active recorded-call view, compared when another view becomes active and
     * passed to the view to check that progress is still visible.
     */
    private String mRecordedcallPlaybackUrl;
    private Disposable mLoggedQueueCallsSubscription;

    /**
     * Flat adapter position of the selected call, counting one row per date header; stays 0 if no
     * call matches.
     */
    private int positionToScrollTo = 0;

    /**
     * Date groups in first-seen order, so the groups follow the order of the sorted calls.
     */
    private ArrayList<RecyclerViewGroup> mGroupOrder;
    private HashMap<RecyclerViewGroup, List<PresentableItem>> mItems;
    /**
     * One player shared by every recorded-call view on this screen.
     */
    private ValtatixMediaPlayer valtatixMediaPlayer;
    private SensorHandler sensorHandler;

    /**
     * Registers the sensor again only while sound is still playing, because onPause always
     * unregisters it.
     */
    @Override
    public void onResume() {
        if (isPlayingMedia()) {
            startTrackingSensor();
        }
    }

    /**
     * Clearing mContext makes pending call-list and download callbacks skip their work; the
     * player's progress thread is interrupted and the sensor released.
     */
    @Override
    public void onDestroy() {
        mContext = null;
        valtatixMediaPlayer.interruptProgressThread();
        untrackSensor();
    }

    @Override
    public void onPause() {
        untrackSensor(); //Stop sensor if fragment is paused
        valtatixMediaPlayer.turnOffSpeakerPhoneIfOn(); //Stop speakerphone
    }

    /**
     * This overload takes no call, so there is nothing to download; playback starts through
     * loadAndPlay with a LoggedCall.
     */
    @Override
    public void loadAndPlay(boolean loudSpeaker) {
        //No actions
    }

    /**
     * Registers itself as listener on a new player, so playback state changes arrive in the
     * callbacks at the end of this class; the context is read from the view once here.
     */
    public HistoryDetailPresenter(
            HistoryDetailContract.View view,
            HistoryDetailContract.Interactor interactor,
            HistoryDetailFragment.HistoryType type,
            HistoryItem historyItem, QueueDTO queueDTO) {
        mView = view;
        mInteractor = interactor;
        mHistoryType = type;
        mQueueDTO = queueDTO;
        mContext = mView.getViewContext();
        mHistoryItem = historyItem;

        sensorHandler = new SensorHandler(mContext);
        valtatixMediaPlayer = new ValtatixMediaPlayer();
        valtatixMediaPlayer.addValtatixMediaPlayerListener(this);
    }

    /**
     * Rebuilds mGroupOrder and mItems: each call goes under a group labelled with its short date,
     * and items of another type are skipped unless they are recorded calls. positionToScrollTo is
     * headers seen plus items seen minus one; with rows H, a, b, H, c the call c gives 2 + 3 - 1 =
     * 4.
     */
    private void createGroupedMap(Set<HistoryItem> sortedItems, HistoryItem.HistoryItemType type) {
        mGroupOrder = new ArrayList<>();
        mItems = new HashMap<>();

        // Maps each group to the first instance added, so every item of one date is stored under
        // the same key object; its size is the number of header rows so far.
        HashMap<RecyclerViewGroup, RecyclerViewGroup> groupsAdded = new HashMap<>();
        int nbrGroupItems = 0;

        for (HistoryItem pc : sortedItems) {
            // A null type keeps every item.
            if (type != null && pc.getType() != type && pc.getType() != HistoryItem.HistoryItemType.RECORDED_CALL) {
                continue;
            }
            // The cast holds for lists built here, since both sorted-set builders create only
            // LoggedCall objects.
            LoggedCall loggedCall = (LoggedCall) pc;
            // Flags calls whose recording is already in the cache folder, so the view can show it
            // as available locally.
            if(loggedCall.getRecording() != null){
                setHasLocalSound(loggedCall);
            }
            // contains and the map lookups compare groups with equals and hashCode, so items share
            // a group only when those treat equal labels as equal.
            RecyclerViewGroup group = new RecyclerViewGroup(DateFormatHelper.getShortDateForThisWeek(mContext, pc.getReceivedTime()));
            group.setExpandable(false);

            if (!mGroupOrder.contains(group)) {
                mGroupOrder.add(group);
                groupsAdded.put(group, group);
            }

            // A later item of a known date is appended to that group's list.
            if (mItems.containsKey(group)) {
                mItems.get(group).add(pc);
                nbrGroupItems++;
                if (selectedHistoryItemDate.equals(pc.getReceivedTime())) {
                    positionToScrollTo = groupsAdded.size() + nbrGroupItems - 1;
                }

            } else {
                // The first item of a new date creates the list under the key stored in
                // groupsAdded.
                List<PresentableItem> groupItem = new LinkedList<>();
                groupItem.add(pc);
                mItems.put(groupsAdded.get(group), groupItem);
                nbrGroupItems++;
                if (groupsAdded != null) {
                    if (selectedHistoryItemDate.equals(pc.getReceivedTime())) {
                        positionToScrollTo = groupsAdded.size() + nbrGroupItems - 1;
                    }
                }
            }
        }
    }

    /**
     * Looks for an .mp3 under the same folder and file name that getSoundFile downloads to, so a
     * recording fetched once counts as local on later rebuilds. It only ever sets the flag to
     * true.
     */
    private void setHasLocalSound(LoggedCall loggedCall) {
        File uniqueDirForRecordedcall = getUniqueDirectoryForRecordedCall(loggedCall);
        File soundFile = FileUtils.getCachedSound(uniqueDirForRecordedcall, getNiceNameForFile(loggedCall), ".mp3");
        if(soundFile != null){
            loggedCall.setLocalSound(true);
        }
    }

    /**
     * Takes the contact branch only when the item's contact has a mobile or fixed number of type
     * E164, matching calls against either number; otherwise it matches on the item's own number.
     * When neither applies nothing is published and the previous list stays.
     */
    public void sortAndPublishCallHistory(List<LoggedCallDTO> objectList, HistoryItem historyItem) {
        if (historyItem != null && historyItem.getContact() != null &&
                ((historyItem.getContact().getMobile() != null && historyItem.getContact().getMobile().getType() == NumberDTO.NumberType.E164) ||
                        (historyItem.getContact().getFixed() != null && historyItem.getContact().getFixed().getType() == NumberDTO.NumberType.E164))) {
            selectedHistoryItemDate = historyItem.getReceivedTime();
            mSortedItems = createSortedHistoryCallsFromContact(objectList, historyItem.getContact(), false);
            // Extensions and phone-book contacts are attached before grouping, so the published
            // items already carry them.
            addExtensionAndContactToItems();
            createGroupedMap(mSortedItems, HistoryItem.HistoryItemType.LOGGED_CALL);
            if (mView != null) {
                mView.publishListItems(mGroupOrder, mItems, positionToScrollTo);
            }
        } else if (historyItem.getNumber() != null) {
            selectedHistoryItemDate = historyItem.getReceivedTime();
            mSortedItems = createSortedHistoryCallsFromNumber(objectList, historyItem.getNumber(), false);
            addExtensionAndContactToItems();
            createGroupedMap(mSortedItems, HistoryItem.HistoryItemType.LOGGED_CALL);
            if (mView != null) {
                mView.publishListItems(mGroupOrder, mItems, positionToScrollTo);
            }
        }

    }

    /**
     * Calls are keyed by start time, so calls starting at the same instant collapse into one, the
     * later in the list winning. This also folds the second copy added when a call matches both
     * the fixed and the mobile number.
     */
    private Set<HistoryItem> createSortedHistoryCallsFromContact(List<LoggedCallDTO> objectList, ContactDTO contactDTO, boolean reveresedOrder) {
        List<LoggedCallDTO> list = getLoggedCallsForNumber(objectList, contactDTO.getFixed(), contactDTO.getMobile());
        Map<Date, HistoryItem> callsMap = new HashMap<Date, HistoryItem>();

        if (list != null) {
            for (LoggedCallDTO loggedCall : list) {
                callsMap.put(loggedCall.getStartTime(), new LoggedCall(loggedCall, true));
            }
        }

        return LoggedCallsUtils.sortObjectsByDate(callsMap, reveresedOrder);
    }

    /**
     * A null or empty number switches from number matching to the calls that carry no number at
     * all.
     */
    private Set<HistoryItem> createSortedHistoryCallsFromNumber(List<LoggedCallDTO> objectList, NumberDTO numberDTO, boolean reveresedOrder) {
        List<LoggedCallDTO> list;
        if (numberDTO == null || numberDTO.getNumber() == null || numberDTO.getNumber().isEmpty()) {
            list = getHiddenCalls(objectList);
        } else {
            list = getLoggedCallsForNumber(objectList, numberDTO);
        }
        Map<Date, HistoryItem> callsMap = new HashMap<Date, HistoryItem>();

        for (LoggedCallDTO loggedCall : list) {
            callsMap.put(loggedCall.getStartTime(), new LoggedCall(loggedCall, true));
        }

        return LoggedCallsUtils.sortObjectsByDate(callsMap, reveresedOrder);
    }

    /**
     * Locks the caller's list while scanning it, so code synchronizing on the same list cannot
     * change it mid-loop. Each call is tested against every given number, skipping null ones, and
     * is added once per match, so a call matching both a fixed and a mobile number appears twice.
     */
    private List<LoggedCallDTO> getLoggedCallsForNumber(List<LoggedCallDTO> objectList, NumberDTO... numberDTOs) {
        synchronized (objectList) {
            List<LoggedCallDTO> list = new LinkedList<>();
            if (objectList != null) {
                for (LoggedCallDTO loggedCall : objectList) {
                    for (NumberDTO numberDTO : numberDTOs) {
                        if (numberDTO != null && Utils.checkIfNumberDTOMatchesNumberinNumberDTO(loggedCall.getTelephoneNumber(), numberDTO)) {
                            list.add(loggedCall);
                        }
                    }
                }
                return list;
            } else {
                return null;
            }
        }
    }

    /**
     * Keeps calls whose plain number string is null or empty and whose telephone-number object
     * holds no number either, locking the list the same way as getLoggedCallsForNumber.
     */
    private List<LoggedCallDTO> getHiddenCalls(List<LoggedCallDTO> objectList) {
        synchronized (objectList) {
            List<LoggedCallDTO> list = new LinkedList<>();
            if (objectList != null) {
                for (LoggedCallDTO loggedCall : objectList) {
                    if (!((loggedCall.getNumber() != null && !loggedCall.getNumber().isEmpty()) || ContactHelper.checkIfNumberDTOhasNumber(loggedCall.getTelephoneNumber()))) {
                        list.add(loggedCall);
                    }
                }
                return list;
            } else {
                return null;
            }
        }
    }

    /**
     * Drops the previous presence subscription before starting a new one, so repeated calls do not
     * stack periodic updates. Each update only tells the view to refresh; the presences themselves
     * are not passed on.
     */
    @Override
    public void updateBLFPeriodically() {
        LOG.error("BLF", "updateBLFPeriodically");

        mView.removeSubscription(presenceSubscription);
        presenceSubscription = mInteractor.updateBLFPeriodically(mView.getViewContext(), presences -> {
            if (mView != null) {
                mView.publishNewBLFStatus();
                SubscriberErrorHandler.okRequest(mContext);
            }
        });

        mView.handleSubscription(presenceSubscription);
    }

    /**
     * The extension comes from the API client's cache by number. A device phone-book lookup runs
     * only for items with no typed contact and no phone-book contact yet, and only for E164
     * numbers; the first match is used.
     */
    public void addExtensionAndContactToItems() { //Get extensions for objects in the list
        if (mSortedItems != null) {
            for (HistoryItem historyItem : mSortedItems) {
                historyItem.setExtensionDTO(ValtatixApplication.getAPIClient().getCache().getExtension(historyItem.getNumber()));

                if ((historyItem.getContact() == null || historyItem.getContact().getType() == null) && historyItem.getPhoneBookContact() == null) {
                    if (historyItem.getNumber() != null && historyItem.getNumber().getType() == NumberDTO.NumberType.E164) {
                        List<ContactDTO> contact = ContactHelper.fetchContactFromCompleteNumber(mContext, historyItem.getNumber().getNumber());
                        if (contact.size() > 0) {
                            historyItem.setPhoneBookContact(contact.get(0));
                        }
                    }
                }
            }
        }
    }

    /**
     * Publishes cached calls at once. In queue history with no queue the list stays empty, and an
     * empty list publishes nothing, so the screen waits for getLoggedCalls. Every type other than
     * the queue type reads personal calls.
     */
    @Override
    public void getLoggedCallsFromCache() {
        List<LoggedCallDTO> loggedCallsFromCache = new LinkedList<LoggedCallDTO>();
        switch (mHistoryType) {
            case QUEUE_HISTORY:
                if (mQueueDTO != null) {
                    loggedCallsFromCache = mInteractor.getLoggedQueueCallsFromCache(mQueueDTO.getKey());
                }
                break;
            case PERSONAL_HISTORY:
            default:
                loggedCallsFromCache = mInteractor.getLoggedPersonalCallsFromCache();
                break;
        }
        if (loggedCallsFromCache.size() > 0) {
            sortAndPublishCallHistory(loggedCallsFromCache, mHistoryItem);
        }
    }

    /**
     * fromTime and toTime only bound the personal request; the queue request gets neither. Only
     * the personal branch shows the fetch-in-progress state, although both subscribers end it, and
     * a type matching neither case starts no request.
     */
    @Override
    public void getLoggedCalls(Date fromTime, Date toTime) {
        switch (mHistoryType) {
            case QUEUE_HISTORY:
                if (mQueueDTO != null) {
                    mView.removeSubscription(mLoggedQueueCallsSubscription);
                    // Each queue request gets a fresh subscriber, and its results go through the
                    // same handling as personal calls.
                    mLoggedQueueCallsSubscription = mInteractor.getLoggedQueueCalls(mQueueDTO, newLoggedCallsSubscriber());
                    mView.handleSubscription(mLoggedQueueCallsSubscription);
                }
                break;
            case PERSONAL_HISTORY:
                mView.removeSubscription(mLoggedPersonalCallsSubscription);
                mView.fetchMorePersonalLoggedCallsInProgress();
                mLoggedPersonalCallsSubscription = mInteractor.getLoggedPersonalCalls(
                        newLoggedCallsSubscriber(),
                        fromTime,
                        toTime);
                mView.handleSubscription(mLoggedPersonalCallsSubscription);
                break;
        }
    }

    /**
     * Handles both queue and personal results. After onDestroy sets mContext to null the result is
     * ignored. A null or empty list keeps the previous items, but the view is still told the fetch
     * is done.
     */
    private void personalCallsOnNextAction(List<LoggedCallDTO> loggedCallDTOList) {
        if (mContext != null) {
            SubscriberErrorHandler.okRequest(mContext);
            if (loggedCallDTOList != null && loggedCallDTOList.size() > 0) {
                sortAndPublishCallHistory(loggedCallDTOList, mHistoryItem);
            }
            if (mView != null) {
                mView.fetchMorePersonalLoggedCallsDone();
            }
        }
    }

    /**
     * A new subscriber for each request, as a disposed one cannot be subscribed again.
     */
    private DisposableSubscriber<List<LoggedCallDTO>> newLoggedCallsSubscriber() {
        return new DisposableSubscriber<List<LoggedCallDTO>>() {
            @Override
            public void onNext(List<LoggedCallDTO> loggedCallDTOList) {
                personalCallsOnNextAction(loggedCallDTOList);
            }

            // A failure shows the update error and ends the fetch-in-progress state without
            // touching the list already shown.
            @Override
            public void onError(Throwable t) {
                SubscriberErrorHandler.handleThrowable(mContext, LOG, t);
                if (mView != null) {
                    mView.publishUpdateFailed();
                    mView.fetchMorePersonalLoggedCallsDone();
                }
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Downloads a recording with the session token stored under tvx-session into the call's cache
     * folder, working on the io scheduler and delivering on the main thread. With shareFile the
     * file is shared and the sharing view reset; otherwise the file is kept and played from
     * position 0.
     */
    public void getSoundFile(LoggedCall loggedCall, boolean loudSpeaker, boolean shareFile) {
        String soundUrl = loggedCall.getRecording().getPlaybackURL();
        String token = Utils.getMultiProcessSharedPreferences(mContext).getString("tvx-session", null);
        Flowable<File> downloadSound = ValtatixApplication.getAPIClient().getRecordedCallSound(token, getUniqueDirectoryForRecordedCall(loggedCall), getNiceNameForFile(loggedCall), soundUrl);

        // The previous download subscription is removed first, so the view tracks only the latest
        // download.
        mView.removeSubscription(fileSubscription);
        fileSubscription = downloadSound
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        file -> {
                            if(shareFile){
                                // The file is now cached, so the call is flagged local before the
                                // sharing view is refreshed.
                                setHasLocalSound(loggedCall);
                                shareFile(file, loggedCall);
                                if(recordedCallsMediaplayerViewSharing != null){
                                    recordedCallsMediaplayerViewSharing.publishSoundRemoved(); //Remove Sound from recorded call view being shared
                                    recordedCallsMediaplayerViewSharing.updateColors();
                                    recordedCallsMediaplayerViewSharing = null;
                                }
                            } else {
                                // Stored first so prepareAudioFilePlay reads the file that just
                                // finished downloading.
                                setLoadedSoundFile(file);
                                valtatixMediaPlayer.prepareAudioFilePlay(mContext, mLoadedRecordedCall, loudSpeaker);
                                valtatixMediaPlayer.playSound(0, false, false);
                            }
                            SubscriberErrorHandler.okRequest(mContext);
                        },
                        t -> {
                            // Nothing is reported after onDestroy. A failed play download is shown
                            // on the active view; otherwise the sharing view, if any, is reset.
                            if (mContext != null) {
                                SubscriberErrorHandler.handleThrowable(mContext, LOG, t);
                                if (mView != null) {
                                    mView.publishUpdateFailed();
                                }
                                if(!shareFile && mRecordedCallsMediaplayerView != null){
                                    mRecordedCallsMediaplayerView.publishFailedLoadingFile();
                                } else if(recordedCallsMediaplayerViewSharing != null) {
                                    recordedCallsMediaplayerViewSharing.publishSoundRemoved(); //Remove Sound from recorded call view being shared
                                    recordedCallsMediaplayerViewSharing = null;
                                }
                            }
                        }
                );
        mView.handleSubscription(fileSubscription);
    }

    /**
     * One subfolder of the external cache per call key, so recordings of different calls never
     * share a folder even when their file names match; it is created when absent.
     */
    private File getUniqueDirectoryForRecordedCall(LoggedCall loggedCall){
        String extenalCacheDir = loggedCall.mLoggedCallDTO.getKey().getKey();
        File localCacheDir = new File(mContext.getExternalCacheDir(), extenalCacheDir);
        localCacheDir.setWritable(true);
        if(!localCacheDir.exists()){
            localCacheDir.mkdirs();
        }
        return localCacheDir;
    }

    /**
     * The authority must be the package name plus .provider to match the app's FileProvider, and
     * the read-permission flag lets the chosen app open the content URI. A file that no longer
     * exists is not shared and nothing is reported.
     */
    private void shareFile(File loadedFile, LoggedCall loggedCall) {
        if(loadedFile.exists()){
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setType("audio/mp3");

            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mView.getViewContext(), mView.getViewContext().getPackageName()+".provider", loadedFile));
            mContext.startActivity(Intent.createChooser(share, "Share recorded call with:"));
        }
    }

    /**
     * Contact name plus formatted received time when a contact is known, else the call key. Both
     * the download and the local-cache check use this name, so changing it hides earlier
     * downloads.
     */
    private String getNiceNameForFile(LoggedCall loggedCall) {
        if (loggedCall.getContact() != null) {
            String userName = Utils.getPresentationNameFromContact(loggedCall.getContact());
            if (loggedCall.getReceivedTime() != null) {
                userName = userName + " " + DateFormatHelper.formatDateToFORMAT_NICEDATEANDTIME(loggedCall.getReceivedTime());
            }
            return userName;
        } else {
            return loggedCall.mLoggedCallDTO.getKey().getKey();
        }
    }

    protected void setLoadedSoundFile(File file) {
        mLoadedRecordedCall = file;
    }

    //Player logic
    @Override
    public void loadAndPlay(LoggedCall loggedCall, boolean loudSpeaker) {
        // The loudspeaker choice is stored on the player before the download; startTrackingSensor
        // later reads it to decide whether the sensor runs.
        valtatixMediaPlayer.setLoudSpeaker(loudSpeaker);
        getSoundFile(loggedCall, loudSpeaker, false);
    }

    @Override
    public void shareRecordedCall(LoggedCall loggedCall, RecordedCallsMediaplayerView recordedCallsMediaplayerViewSharing) {
        // Kept so the download callbacks can reset this view when sharing finishes or fails.
        this.recordedCallsMediaplayerViewSharing = recordedCallsMediaplayerViewSharing;
        getSoundFile(loggedCall,false, true);
    }

    @Override
    public String getRecordedcallPlaybackUrl() {
        return mRecordedcallPlaybackUrl;
    }

    @Override
    public boolean isPlayingMedia() {
        // False before any file has been prepared, while the player has no MediaPlayer yet.
        return valtatixMediaPlayer.mediaPlayer != null && valtatixMediaPlayer.mediaPlayer.isPlaying();
    }

    @Override
    public void onStopTrackingTouch() {
        // Ignored before any file has been loaded.
        if(valtatixMediaPlayer.mediaPlayer != null){
            // Playback resumes from the seekbar position of the active view, which must already be
            // set by setInstanceOfValtatixMediaplayer.
            valtatixMediaPlayer.playSound(mRecordedCallsMediaplayerView.getSeekbarProgress(), true, false);
        }
    }

    @Override
    public void unSubscribe() {
        //No actions
    }

    @Override
    public void pauseSound() {
        valtatixMediaPlayer.pauseSound();
    }

    @Override
    public void continueSound() {
        // Like onStopTrackingTouch, resumes at the active view's seekbar position and needs an
        // active view to be set first.
        if(valtatixMediaPlayer.mediaPlayer != null){
            valtatixMediaPlayer.playSound(mRecordedCallsMediaplayerView.getSeekbarProgress(), true, false);
        }
    }

    @Override
    public void onNotActive() {
        valtatixMediaPlayer.stopPlayingSound();
    }

    @Override
    public void audioSettingsChanged(boolean soundOn) {
        // startTrackingSensor then reads the player's loudspeaker flag to register or unregister
        // the sensor.
        valtatixMediaPlayer.setSpeakerSound(mContext, soundOn);
        startTrackingSensor();
    }

    @Override
    public void setInstanceOfValtatixMediaplayer(ValtatixMediaplayerView mediaPlayer) {
        //Set current instance as active and save corresponding object for that instance
        if(mRecordedCallsMediaplayerView != null){
            // Switching to a view with a different playback URL stops the current sound; selecting
            // the same recording again leaves it playing.
            RecordedCallsMediaplayerView mediaplayerView = (RecordedCallsMediaplayerView) mediaPlayer;
            if(!mediaplayerView.mRecordedcallPlaybackUrl.equals(mRecordedcallPlaybackUrl)){ //Set the correct URL for current instance
                mRecordedcallPlaybackUrl = mediaplayerView.mRecordedcallPlaybackUrl;
                valtatixMediaPlayer.stopPlayingSound();
            }
        }

        RecordedCallsMediaplayerView mediaplayerView = (RecordedCallsMediaplayerView) mediaPlayer;
        mRecordedcallPlaybackUrl = mediaplayerView.mRecordedcallPlaybackUrl;
        mRecordedCallsMediaplayerView = mediaplayerView; //Set instance in presenter

        // Still playing here means the same recording, which is then signalled to the newly active
        // view.
        if(isPlayingMedia()){
            valtatixMediaPlayer.playSound(0, false, true); //Start sound on current instance
        }
    }

    private void startTrackingSensor(){
        // Loudspeaker playback releases the sensor; any other playback registers it.
        if(valtatixMediaPlayer.getLoudSpeaker()){ //Stop sensor
            sensorHandler.unregisterSensor();
        } else { //Start sensor
            sensorHandler.registerSensor();
        }
    }

    private void untrackSensor(){
        sensorHandler.unregisterSensor();
    }

    @Override
    public void removeSound() {
        //Not to be triggered in Presenter
    }

    @Override
    public boolean ongoingDeletion() {
        // Always false in this presenter, so stopped always shows the plain stopped state.
        return false; //Not to be triggered in Presenter
    }

    /**
     * Success and failure both check mView before reporting, and the contact returned by the
     * request is passed to the view.
     */
    @Override
    public void removeContact(ContactDTO contactDTO) {
        mInteractor.removeContact(contactDTO, new DisposableSingleObserver<ContactDTO>() {
            @Override
            public void onSuccess(ContactDTO contactDTO) {
                if (mView != null) {
                    SubscriberErrorHandler.okRequest(mView.getViewContext());
                    mView.publishContactRemoved(contactDTO);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mView != null) {
                    SubscriberErrorHandler.handleThrowable(mView.getViewContext(), LOG, e);
                    mView.publishRemoveContactFailed();
                }
            }
        });
    }

    @Override
    public void addContact(ContactDTO contactDTO) {
        mInteractor.addContact(contactDTO, new DisposableSingleObserver<ContactDTO>() {
            @Override
            public void onSuccess(ContactDTO _contact) {
                // Unlike removeContact, the request is reported as OK through mContext before
                // mView is checked.
                SubscriberErrorHandler.okRequest(mContext);
                if (mView != null) {
                    mView.publishContactAdded(_contact);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mView != null) {
                    SubscriberErrorHandler.handleThrowable(mView.getViewContext(), LOG, e);
                    mView.publishAddContactFailed();
                }
            }
        });
    }

    /**
     * From here on the player callbacks forward each state to the active view when one is set,
     * turning the sensor off when sound ends, stops or pauses and on when it plays.
     */
    @Override
    public void finishedPlaying() {
        untrackSensor();
    }

    @Override
    public void stopped() {
        if(mRecordedCallsMediaplayerView != null){
            if(ongoingDeletion()){
                mRecordedCallsMediaplayerView.publishIsStoppedWhenOngoingDeletion();
            } else {
                mRecordedCallsMediaplayerView.publishIsStopped();
            }
        }
        untrackSensor();
    }

    @Override
    public void paused() {
        if(mRecordedCallsMediaplayerView != null){
            mRecordedCallsMediaplayerView.publishIsPaused();
        }
        untrackSensor();
    }

    @Override
    public void soundLoadedAndPlaying() {
        if(mRecordedCallsMediaplayerView != null){
            mRecordedCallsMediaplayerView.publishSoundLoadedAndPlaying();
        }
        startTrackingSensor();
    }

    @Override
    public void playing() {
        if(mRecordedCallsMediaplayerView != null){
            mRecordedCallsMediaplayerView.publishIsPlaying();
        }
        startTrackingSensor();
    }

    @Override
    public void playProgress(int progress) {
        // Progress reaches the view only while the view reports the sound for the current URL as
        // visible.
        if(mRecordedCallsMediaplayerView != null && mView != null && mView.soundPlayingIsVisible(mRecordedcallPlaybackUrl)) {
            mRecordedCallsMediaplayerView.publishPlayProgress(progress, mRecordedcallPlaybackUrl);
        }
    }

    @Override
    public void soundDuration(int duration) {
        // Sets the seekbar maximum, so the progress values and the positions read back from it
        // share one scale.
        if(mRecordedCallsMediaplayerView != null){
            mRecordedCallsMediaplayerView.setSeekbarMaxDuration(duration);
        }
    }
}
