/*
 * Shows and edits the voice messages of one shared voicemail box. updateVoicemail fetches the
 * voicemail by key, and getVoiceMessageHistory stores its message list, turns it into items
 * ordered newest first, groups them by short date label into mGroupOrder and mItems, and publishes
 * both to the view. removeVoiceMessage deletes a message on the server and, on success,
 * republishes the stored list without it. getVoiceMessageAudio downloads one message's audio and
 * plays it. The view, context, media player, loaded file and audio subscription come from the base
 * VoiceMessagePresenter.
 */
package se.valtatix.android.otg.features.sharedvoicemessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.history.HistoryContract;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.module.voicemessage.VoiceMessage;
import se.valtatix.android.otg.module.voicemessage.VoiceMessageInterface;
import se.valtatix.android.otg.module.voicemessage.VoiceMessagePresenter;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.FileUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.VoiceMessageDTO;
import se.valtatix.api.internal.dto.VoicemailDTO;
import se.valtatix.api.internal.entity.VoicemailEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

public class SharedVoicemessagesPresenter extends VoiceMessagePresenter {

    /**
     * Holds the items of each date group; its keys are the same instances held in mGroupOrder.
     */
    private HashMap<RecyclerViewGroup, List<PresentableItem>> mItems;
    private ArrayList<RecyclerViewGroup> mGroupOrder;
    /**
     * Holds the last published list. Removals filter against it, so getVoiceMessageHistory must
     * have run before any removal.
     */
    private List<VoiceMessageDTO> originalVoiceMessages;
    private VoicemailDTO mVoicemailDTO;
    /**
     * Holds the current fetch from updateVoicemail; it is removed from the view before a new fetch
     * replaces it.
     */
    Disposable mVoicemessageSubscription;

    public SharedVoicemessagesPresenter(VoiceMessageInterface view, VoicemailDTO voicemail) {
        super(view);
        mVoicemailDTO = voicemail;
    }

    @Override
    public void updateVoiceMessageHistory(boolean finishedRemovingSound, HistoryContract.Presenter.VoiceMessageDeleteType type) {
        // The sound-removed signal goes out only after a finished single delete. The list is
        // filtered on mVoiceMessageUniqueId, the id removeVoiceMessage stored, and republished in
        // every case.
        if (finishedRemovingSound && type == HistoryContract.Presenter.VoiceMessageDeleteType.SINGLE) {
            valtatixMediaplayerHistoryView.publishSoundRemoved();
        }
        List<VoiceMessageDTO> filteredVoiceMessages = new ArrayList<>();
        for (VoiceMessageDTO voiceMessage : originalVoiceMessages) {
            if (!voiceMessage.getUniqueId().equals(mVoiceMessageUniqueId)) {
                filteredVoiceMessages.add(voiceMessage);
            }
        }
        getVoiceMessageHistory(filteredVoiceMessages);

        if (mView != null) {
            mView.requestServiceNotificationCount();
        }
    }

    /**
     * Drops the message with the given id from the stored list and republishes the rest; the
     * server is not contacted here.
     */
    public void removeVoiceMessageLocal(String uniqueVoiceMessageId) {
        if (valtatixMediaplayerHistoryView != null) {
            valtatixMediaplayerHistoryView.publishSoundRemoved();
        }

        List<VoiceMessageDTO> filteredVoiceMessages = new ArrayList<>();
        for (VoiceMessageDTO voiceMessage : originalVoiceMessages) {
            if (!voiceMessage.getUniqueId().equals(uniqueVoiceMessageId)) {
                filteredVoiceMessages.add(voiceMessage);
            }
        }
        getVoiceMessageHistory(filteredVoiceMessages);
    }

    @Override
    public void removeVoiceMessage(String uniqueVoiceMessageId) {
        // Stored in the field so that the success callback and updateVoiceMessageHistory filter on
        // the same id.
        mVoiceMessageUniqueId = uniqueVoiceMessageId;
        valtatixMediaPlayer.stopPlayingSound();
        if (mLoadedVoiceMessageFile != null) {
            // deleteOnExit only schedules deletion for when the JVM ends; the cached file stays on
            // disk for now.
            mLoadedVoiceMessageFile.deleteOnExit();
        }

        ValtatixApplication.getAPIClient().deleteSharedVoiceMessage(mVoicemailDTO.getKey(), uniqueVoiceMessageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        removeVoiceMessageLocal(mVoiceMessageUniqueId);
                        if (mContext != null) {
                            SubscriberErrorHandler.okRequest(mContext);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the player view is still reset and the list stays as it was;
                        // the view is told the update failed.
                        if (valtatixMediaplayerHistoryView != null) {
                            valtatixMediaplayerHistoryView.publishSoundRemoved();
                        }
                        if (mView != null) {
                            mView.updateFailed();
                        }
                    }
                });
    }

    @Override
    public void onResume(VoiceMessageInterface view) {
        super.onResume(view);
        updateBLFPeriodically();
    }

    public void getVoiceMessageHistory(
        List<VoiceMessageDTO> originalVoiceMessages) {

        this.originalVoiceMessages = originalVoiceMessages;
        mSortedItems = createVoicemessagesItemList(originalVoiceMessages);
        addExtensionAndContactToItems();

        createGroupedMap(mSortedItems, HistoryItem.HistoryItemType.VOICEMESSAGE);
        if (mView != null) {
            mView.publishVoiceMessageHistory(mGroupOrder, mItems);
        }
    }

    /**
     * Wraps each DTO in a VoiceMessage, flags whether its .wav is already in the cache directory,
     * and orders the messages by received time, newest first. Messages are keyed by their received
     * Date, so two with the same time collapse into the one put last. Example: times 10:00, 12:00
     * and 11:00 come out as 12:00, 11:00, 10:00.
     */
    private Set<HistoryItem> createVoicemessagesItemList(List<VoiceMessageDTO> voiceMessages) {
        Map<Date, HistoryItem> sorted = new HashMap<>();

        for (VoiceMessageDTO voiceMessage : voiceMessages) {

            VoiceMessage voiceMessageFinal = new VoiceMessage(voiceMessage);
            File localFile = FileUtils.getCachedSound(mContext.getCacheDir(), voiceMessageFinal.getVoiceMessageUniqueId(), ".wav");
            if (localFile != null) {
                voiceMessageFinal.setLocalSound(true);
            } else {
                voiceMessageFinal.setLocalSound(false);
            }
            sorted.put(voiceMessageFinal.getReceivedTime(), voiceMessageFinal);
        }
        // The reversed comparator gives descending dates, and the LinkedHashSet below keeps that
        // order.
        Map<Date, HistoryItem> treeSorted = new TreeMap<>((o1, o2) -> o2.compareTo(o1));
        treeSorted.putAll(sorted);
        return new LinkedHashSet<>(treeSorted.values());
    }

    /**
     * Adds items from the given item set to groups and assigns values
     * to mGroupOrder and mItems.
     * If HistoryItemType is present then only the HistoryItems of that type, and voice messages, will be added to the groups.
     *
     * @param items All items to be added to groups
     * @param type  The type to filter on (can be null for no filtering)
     */
    private void createGroupedMap(Set<HistoryItem> items, HistoryItem.HistoryItemType type) {
        mGroupOrder = new ArrayList<>();
        mItems = new HashMap<>();

        // Maps each group to the first equal instance seen, so every mItems key is the same object
        // as the matching entry in mGroupOrder.
        Map<RecyclerViewGroup, RecyclerViewGroup> correctHashGroup = new HashMap<>();
        for (HistoryItem item : items) {
            // When VOICEMESSAGE is passed as the type, as getVoiceMessageHistory does, only voice
            // message items pass this check.
            if (type != null &&
                item.getType() != type &&
                item.getType() != HistoryItem.HistoryItemType.VOICEMESSAGE) {
                continue;
            }
            // A new group is built for each item. contains and the map lookups rely on
            // RecyclerViewGroup equality to merge it with an earlier equal group. Because items
            // arrive newest first, groups are added in order of first appearance.
            RecyclerViewGroup group = new RecyclerViewGroup(DateFormatHelper.getShortDateForThisWeek(mContext, item.getReceivedTime()));
            group.setExpandable(false);
            if (!mGroupOrder.contains(group)) {
                mGroupOrder.add(group);
                correctHashGroup.put(group, group);
            }
            if (mItems.containsKey(group)) {
                mItems.get(group).add(item);
            } else {
                List<PresentableItem> list = new LinkedList<>();
                list.add(item);
                mItems.put(correctHashGroup.get(group), list);
            }
        }
    }

    @Override
    public void getVoiceMessageAudio(String uniqueId, boolean startOnSpeaker) {

        // Drops the previous audio subscription from the view before starting a new download.
        mView.removeSubscription(fileDisposable);

        DisposableSingleObserver<File> observer = new DisposableSingleObserver<File>() {
            @Override
            public void onError(Throwable e) {
                // Nothing is reported once the view or the context has been released.
                if (mView == null || mContext == null) {
                    return;
                }
                SubscriberErrorHandler.handleThrowable(mContext, LOG, e);
                mView.publishVoiceMessageFailedLoading(uniqueId);
            }

            @Override
            public void onSuccess(File file) {
                setLoadedVoiceMessage(file, uniqueId);
                // Playback starts from position 0 right after the file is set as the loaded
                // message.
                valtatixMediaPlayer.prepareAudioFilePlay(mContext, mLoadedVoiceMessageFile, startOnSpeaker);
                valtatixMediaPlayer.playSound(0, false, false);
            }
        };

        if (mExtensionDTO == null) {
            mExtensionDTO = ValtatixApplication.getLoggedInExtension();
        }

        // The audio is fetched on the io scheduler into the cache directory and delivered on the
        // main thread, and the view holds the disposable.
        fileDisposable = ValtatixApplication.getAPIClient().getSharedVoiceMessageAudio(mVoicemailDTO.getKey(), uniqueId, mContext.getCacheDir())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
        mView.handleSubscription(fileDisposable);
    }

    public void updateVoicemail(VoicemailEntityKey voicemailEntityKey) {
        // A null key leaves the current list and subscription untouched.
        if (voicemailEntityKey == null) {
            return;
        }

        // Releases the earlier fetch from the view before replacing the field.
        mView.removeSubscription(mVoicemessageSubscription);

        mVoicemessageSubscription = ValtatixApplication.getAPIClient().getVoicemail(new RequestConfig(RequestConfig.RequestParam.CONTACT), voicemailEntityKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(voicemailDTO -> {
                    // A response without a voicemail or without a message list keeps the shown
                    // list as it is.
                    if (voicemailDTO == null || voicemailDTO.getVoiceMessages() == null) {
                        return;
                    }

                    getVoiceMessageHistory(voicemailDTO.getVoiceMessages());
                }, throwable -> {
                    if (mContext != null) {
                        SubscriberErrorHandler.handleThrowable(mContext, LOG, throwable);
                    }
                });
        mView.handleSubscription(mVoicemessageSubscription);
    }
}
