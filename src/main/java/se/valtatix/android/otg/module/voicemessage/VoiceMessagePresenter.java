/*
 * Drives voice message playback and deletion for a history screen. It owns one media player and a
 * sensor handler. The player's listener relays most state changes to whichever row view was last
 * attached through setInstanceOfValtatixMediaplayer, tracks the sensor while playing and untracks
 * it when paused, stopped or finished. Audio is fetched per message id from the API into the cache
 * directory, then prepared and played from the start. Deleting one or all messages goes to the API
 * with ongoingDeletion raised until the result arrives. Stop and destroy detach the view; pause,
 * stop and destroy dispose pending subscriptions.
 */
package se.valtatix.android.otg.module.voicemessage;

import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.history.HistoryContract;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.features.history.mediaplayer.ValtatixMediaplayerHistoryView;
import se.valtatix.android.otg.features.history.mediaplayer.ValtatixMediaplayerInterfaceHistory;
import se.valtatix.android.otg.module.mediaplayer.SensorHandler;
import se.valtatix.android.otg.module.mediaplayer.ValtatixMediaPlayer;
import se.valtatix.android.otg.module.mediaplayer.ValtatixMediaplayerView;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.FileUtils;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.util.RequestConfig;

public class VoiceMessagePresenter implements ValtatixMediaplayerInterfaceHistory {

    protected final static Logger LOG = LoggerFactory.getLogger(VoiceMessagePresenter.class);

    /**
     * Kept so unSubscribe can cancel a pending delete-all; the single-delete subscription is not
     * stored.
     */
    private Disposable deleteAllVoiceMessagesDisposable;

    /**
     * Set again on resume and cleared on stop and destroy, so async callbacks check it before use.
     */
    protected VoiceMessageInterface mView;
    /**
     * Row view bound to the player, which receives the relayed player events; null until the first
     * setInstanceOfValtatixMediaplayer.
     */
    protected ValtatixMediaplayerHistoryView valtatixMediaplayerHistoryView;
    /**
     * Left null in this class; addExtensionAndContactToItems returns early while it is.
     */
    protected Set<HistoryItem> mSortedItems = null;
    /**
     * Only one audio download runs at a time: a new request disposes the previous one.
     */
    protected Disposable fileDisposable;
    private Disposable presenceDisposable;

    protected File mLoadedVoiceMessageFile;
    /**
     * Id of the message tied to the attached row, used to tag progress updates.
     */
    protected String mVoiceMessageUniqueId;

    /**
     * Resolved lazily from the logged-in extension on the first audio request.
     */
    protected ExtensionDTO mExtensionDTO;
    protected Context mContext = ValtatixApplication.getAppContext();

    protected ValtatixMediaPlayer valtatixMediaPlayer;
    private SensorHandler sensorHandler;

    /**
     * Raised while a delete request is in flight, so the stopped callback can report a stop caused
     * by deletion.
     */
    private boolean ongoingDeletion = false;

    /**
     * Ids whose cached .wav files are removed after a delete-all succeeds; this class only reads
     * the list.
     */
    protected ArrayList<String> voiceMessageUniqueIds = new ArrayList<String>();

    public VoiceMessagePresenter(VoiceMessageInterface view) {
        mView = view;
        sensorHandler = new SensorHandler(mContext);
        valtatixMediaPlayer = new ValtatixMediaPlayer();
        // Registered once; each callback reads the current fields, so it keeps working after the
        // view or row is swapped.
        valtatixMediaPlayer.addValtatixMediaPlayerListener(new ValtatixMediaPlayer.ValtatixMediaPlayerListener() {
            @Override
            public void finishedPlaying() {
                untrackSensor();
            }

            @Override
            public void stopped() {
                if(valtatixMediaplayerHistoryView != null) {
                    // A stop during a pending delete is reported through its own call, so the row
                    // can react to the deletion.
                    if(ongoingDeletion) {
                        valtatixMediaplayerHistoryView.publishIsStoppedWhenOngoingDeletion();
                    } else {valtatixMediaplayerHistoryView.publishIsStopped();}
                }
                untrackSensor();
            }

            @Override
            public void paused() {
                if(valtatixMediaplayerHistoryView != null) {
                    valtatixMediaplayerHistoryView.publishIsPaused();
                }
                untrackSensor();
            }

            @Override
            public void soundLoadedAndPlaying() {
                if(valtatixMediaplayerHistoryView != null) {
                    valtatixMediaplayerHistoryView.publishSoundLoadedAndPlaying();
                }
                // Sensor tracking depends on speaker mode; see startTrackingSensor.
                startTrackingSensor();
            }

            @Override
            public void playing() {
                if(valtatixMediaplayerHistoryView != null) {
                    valtatixMediaplayerHistoryView.publishIsPlaying();
                }
                startTrackingSensor();
            }

            @Override
            public void playProgress(int progressInMilliSec) {
                // Progress is pushed only while the view reports this message's row as visible.
                if(valtatixMediaplayerHistoryView != null && mView != null && mView.voicemessagePlayingIsVisible(mVoiceMessageUniqueId)) {
                    valtatixMediaplayerHistoryView.publishPlayProgress(progressInMilliSec, mVoiceMessageUniqueId);
                }
            }

            @Override
            public void soundDuration(int duration) {
                if(valtatixMediaplayerHistoryView != null) {
                    valtatixMediaplayerHistoryView.setSeekbarMaxDuration(duration);
                }
            }
        });
    }

    @Override
    public void onResume(VoiceMessageInterface view) {
        // Sensor tracking resumes if playback is still running, since onPause unregisters it.
        mView = view;

        if(isPlayingMedia()) {
            startTrackingSensor();
        }
    }

    @Override
    public void onDestroy() {
        // The sound and its progress thread are stopped before the view is dropped.
        if(valtatixMediaPlayer != null) {
            valtatixMediaPlayer.stopPlayingSound();
            valtatixMediaPlayer.interruptProgressThread();
        }
        mView = null;
        unSubscribe();
        untrackSensor();
    }

    @Override
    public void onStop() {
        // Same as onDestroy, except the sensor is left as it is.
        if(valtatixMediaPlayer != null) {
            valtatixMediaPlayer.stopPlayingSound();
            valtatixMediaPlayer.interruptProgressThread();
        }
        mView = null;
        unSubscribe();
    }

    @Override
    public void onPause() {
        // Downloads, delete-all and presence polling are cancelled here, but playback is not
        // stopped; only the speakerphone is turned off.
        unSubscribe();
        untrackSensor();

        valtatixMediaPlayer.turnOffSpeakerPhoneIfOn();
    }

    /**
     * Disposing an already disposed subscription has no effect in RxJava, so repeated calls are
     * fine.
     */
    public void unSubscribe() {
        if(deleteAllVoiceMessagesDisposable != null) {
            deleteAllVoiceMessagesDisposable.dispose();
        }

        if(fileDisposable != null) {
            fileDisposable.dispose();
        }

        if(presenceDisposable != null) {
            presenceDisposable.dispose();
        }
    }

    /**
     * Downloads on an IO thread, then on the main thread stores the file and plays it from
     * position 0. A failure is reported to the view and to the row.
     */
    public void getVoiceMessageAudio(final String voiceMessageUniqueId, final boolean loadAndPlayInLoudSpeaker) {

        // getVoiceMessageAudio sets the speaker mode itself, so callers need not set it first.
        valtatixMediaPlayer.setLoudSpeaker(loadAndPlayInLoudSpeaker);

        if (fileDisposable!= null) {
            fileDisposable.dispose();
        }

        if (mExtensionDTO == null) {
            mExtensionDTO = ValtatixApplication.getLoggedInExtension();
        }
        fileDisposable = ValtatixApplication.getAPIClient().getVoiceMessageAudio(mExtensionDTO.getKey(), voiceMessageUniqueId, mContext.getCacheDir())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(file -> {
                // setLoadedVoiceMessage is an overridable hook that also receives the id; here it
                // stores only the file.
                setLoadedVoiceMessage(file, voiceMessageUniqueId);
                valtatixMediaPlayer.prepareAudioFilePlay(mContext, mLoadedVoiceMessageFile, loadAndPlayInLoudSpeaker);
                valtatixMediaPlayer.playSound(0, false, false);
            },
                e -> {
                    // Errors that arrive after the view is detached are dropped silently.
                    if(mView != null && mContext != null) {
                        SubscriberErrorHandler.handleThrowable(mContext, LOG, e);
                        mView.publishVoiceMessageFailedLoading(voiceMessageUniqueId);
                        if (valtatixMediaplayerHistoryView != null) {
                            valtatixMediaplayerHistoryView.publishFailedLoadingFile();
                        }
                    }
                });
    }

    protected void setLoadedVoiceMessage(File file, String voiceMessageUniqueId) {
        mLoadedVoiceMessageFile = file;
    }

    /**
     * For each item, attaches the cached extension for its number. If the contact is missing or
     * has a null type, the phone book is searched by the full E.164 number and the first match is
     * kept.
     */
    @Override
    public void addExtensionAndContactToItems() {
        if (mSortedItems == null) {return;}

        for (HistoryItem item : mSortedItems) {
            item.setExtensionDTO(ValtatixApplication.getAPIClient().getCache().getExtension(item.getNumber()));
            if(item.getContact() == null || item.getContact().getType() == null) {
                // Skipped once a phone-book contact is set, so later calls do not query the phone
                // book again.
                if (item.getPhoneBookContact() == null) {
                    NumberDTO number = item.getNumber();
                    if (number != null && number.getType() == NumberDTO.NumberType.E164) {
                        List<ContactDTO> contacts = ContactHelper.fetchContactFromCompleteNumber(mContext, item.getNumber().getNumber());
                        if (contacts.size() > 0) {
                            ContactDTO phoneBookContact = contacts.get(0);
                            item.setPhoneBookContact(phoneBookContact);
                        }
                    }
                }
            }
       }
    }

    /**
     * Replaces any earlier presence poll: the old disposable is handed to the view for removal
     * before a new one is created and registered.
     */
    @Override
    public void updateBLFPeriodically () {
        LOG.debug("BLF","updateBLFPeriodically");
        // periodically update presence (used for BLF button presence)
        mView.removeSubscription(presenceDisposable);
        // Failures retry and completions repeat through the shared helper policies, each given
        // 5000.
        presenceDisposable = ValtatixApplication.getAPIClient()
                .getExtensions(new RequestConfig(RequestConfig.RequestParam.LIVE))
                .retryWhen(flowable -> ObservableHelper.getRetryWhenPolicy(flowable, 5000, mContext))
                .repeatWhen(flowable -> ObservableHelper.getRepeatWhenPolicy(flowable, 5000, mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(extensionDTO -> {
                    // Only the arrival of fresh extensions is published, not the received data.
                    // Errors reaching the subscriber are ignored.
                    if(mContext != null && mView != null) {
                        mView.publishNewBLFStatus();
                    }
                }, e -> {});
        // Registered with the view so the view's own subscription handling can dispose it.
        mView.handleSubscription(presenceDisposable);
    }

    /**
     * The variant without a message does nothing here.
     */
    @Override
    public void loadAndPlay(boolean loadAndPlayInLoudSpeaker){}

    @Override
    public void loadAndPlay(VoiceMessage voiceMessage, boolean loadAndPlayInLoudSpeaker) {

        valtatixMediaPlayer.setLoudSpeaker(loadAndPlayInLoudSpeaker);

        getVoiceMessageAudio(voiceMessage.getVoiceMessageUniqueId(), loadAndPlayInLoudSpeaker);
    }

    @Override
    public void removeAllVoiceMessages() {

        // Raised before stopping, so the stopped callback reports a stop caused by deletion.
        ongoingDeletion = true;
        valtatixMediaPlayer.stopPlayingSound();

        deleteAllVoiceMessagesDisposable = ValtatixApplication.getAPIClient().deleteAllVoiceMessages(ValtatixApplication.getLoggedInKey())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean requestSucceeded) {
                        // Cached sound files for the known ids are removed locally before the
                        // history refresh; each file delete result is ignored.
                        for(String voiceMessageUniqueId : voiceMessageUniqueIds) {
                            File tempFile = FileUtils.getCachedSound(mContext.getCacheDir(), voiceMessageUniqueId, ".wav");
                            if(tempFile != null) {
                                tempFile.delete();
                            }
                        }
                        // On this path the refresh is always passed true, whatever Boolean the
                        // server returned.
                        updateVoiceMessageHistory(true, HistoryContract.Presenter.VoiceMessageDeleteType.ALL);
                        if(mContext != null) {
                            SubscriberErrorHandler.okRequest(mContext);
                        }
                        ongoingDeletion = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(mView != null) {
                            mView.updateFailed();
                        }
                        // Cleared on both paths, so later stops are reported normally.
                        ongoingDeletion = false;
                    }
                });
    }

    @Override
    public void removeSound(){}

    @Override
    public void removeVoiceMessage(final String voiceMessageUniqueId) {

        ongoingDeletion = true;
        // The id is recorded so the binding and progress refer to the message being deleted.
        mVoiceMessageUniqueId = voiceMessageUniqueId;

        valtatixMediaPlayer.stopPlayingSound();

        if(mLoadedVoiceMessageFile != null) {
            // The file is only scheduled for deletion when the JVM exits, not removed now.
            mLoadedVoiceMessageFile.deleteOnExit();
        }

        if(valtatixMediaplayerHistoryView != null) {
            // The row is told before the request is sent; on error it gets cancelDeleteAction and
            // then publishSoundRemoved.
            valtatixMediaplayerHistoryView.soundWillBeDeleted();
        }

        ValtatixApplication.getAPIClient().deleteVoiceMessage(ValtatixApplication.getLoggedInKey(), voiceMessageUniqueId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        if(valtatixMediaplayerHistoryView != null) {
                            valtatixMediaplayerHistoryView.cancelDeleteAction();
                            valtatixMediaplayerHistoryView.publishSoundRemoved();
                        }

                        if(mView != null) {
                            mView.updateFailed();
                        }

                        ongoingDeletion = false;
                    }

                    @Override
                    public void onSuccess(Boolean requestSucceeded) {
                        // Unlike delete-all, the server's Boolean is passed through to the history
                        // update.
                        updateVoiceMessageHistory(requestSucceeded, HistoryContract.Presenter.VoiceMessageDeleteType.SINGLE);
                        if(mContext != null) {
                            SubscriberErrorHandler.okRequest(mContext);
                        }
                        ongoingDeletion = false;
                    }
                });
    }

    /**
     * Overridable hook; it does nothing in this class.
     */
    public void updateVoiceMessageHistory(boolean requestSucceeded, HistoryContract.Presenter.VoiceMessageDeleteType voiceMessageDeleteType) {
    }

    @Override
    public boolean ongoingDeletion() {
        return ongoingDeletion;
    }

    /**
     * Restarts playback from the seek bar position once a player exists; an attached row view is
     * needed to read that position.
     */
    @Override
    public void onStopTrackingTouch() {
        if (valtatixMediaPlayer.mediaPlayer != null) {
            valtatixMediaPlayer.playSound(valtatixMediaplayerHistoryView.getSeekbarProgress(), true, false);
        }
    }

    @Override
    public void pauseSound() {
        valtatixMediaPlayer.pauseSound();
    }

    @Override
    public void onNotActive() {
        valtatixMediaPlayer.stopPlayingSound();
    }

    /**
     * Same resume path as onStopTrackingTouch, starting from the seek bar position.
     */
    @Override
    public void continueSound() {
        if(valtatixMediaPlayer.mediaPlayer != null) {
            valtatixMediaPlayer.playSound(valtatixMediaplayerHistoryView.getSeekbarProgress(), true, false);
        }
    }

    /**
     * The argument must be a history row, because it is cast. Example: while message A plays,
     * attaching A's row again keeps playback and calls playSound(0, false, true); attaching B's
     * row stops A first.
     */
    @Override
    public void setInstanceOfValtatixMediaplayer(ValtatixMediaplayerView valtatixMediaplayerView) {
        if(valtatixMediaplayerHistoryView != null) {
            // Only compared when a row was already attached; the new row's id must be non-null for
            // equals.
            if (!((ValtatixMediaplayerHistoryView) valtatixMediaplayerView).mVoicemessageUniqueID.equals(mVoiceMessageUniqueId)) {
                mVoiceMessageUniqueId = ((ValtatixMediaplayerHistoryView) valtatixMediaplayerView).mVoicemessageUniqueID;
                valtatixMediaPlayer.stopPlayingSound();
            }
        }

        // Set on every call, including the first one, when no row was attached yet.
        mVoiceMessageUniqueId = ((ValtatixMediaplayerHistoryView) valtatixMediaplayerView).mVoicemessageUniqueID;
        valtatixMediaplayerHistoryView = (ValtatixMediaplayerHistoryView) valtatixMediaplayerView;

        if(isPlayingMedia()) {
            valtatixMediaPlayer.playSound(0, false, true);
        }
    }

    /**
     * Sensor tracking is re-evaluated because the speaker mode decides whether it runs.
     */
    @Override
    public void audioSettingsChanged(boolean loudSpeakerOn) {
        valtatixMediaPlayer.setSpeakerSound(mContext, loudSpeakerOn);
        startTrackingSensor();
    }

    @Override
    public String getVoicemessageUniqueId() {
       return mVoiceMessageUniqueId;
    }

    @Override
    public boolean isPlayingMedia(){
        return valtatixMediaPlayer.isPlayingMedia();
    }

    /**
     * The sensor is registered only when playing through the earpiece; on loudspeaker it is
     * unregistered.
     */
    private void startTrackingSensor() {
        if(valtatixMediaPlayer.getLoudSpeaker()) {
            sensorHandler.unregisterSensor();
        } else {
            sensorHandler.registerSensor();
        }
    }

    private void untrackSensor() {
        sensorHandler.unregisterSensor();
    }

    /**
     * Forwards to the row only while one is attached.
     */
    @Override
    public void cancelDeleteAction() {
        if(valtatixMediaplayerHistoryView != null) {
            valtatixMediaplayerHistoryView.cancelDeleteAction();
        }
    }

    @Override
    public void presentConfirmDeleteItems(String voiceMessageUniqueId){
        if(mView != null) {
            mView.presentConfirmDeleteItems(voiceMessageUniqueId);
        }
    }
}
