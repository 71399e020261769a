/*
 * Media player row for one voicemail in the history, the voicemail counterpart of the
 * recorded-call player. setup must run first: it binds the VoiceMessage and presenter, and uses
 * the voicemail's unique id in place of a URL to tell whether the presenter is already playing
 * this row. Delete asks the presenter to confirm removing this voicemail, and starting playback
 * marks it as played locally and recolors the parent row.
 */
package se.valtatix.android.otg.features.history.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;

import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.module.mediaplayer.ValtatixMediaplayerInterface;
import se.valtatix.android.otg.module.mediaplayer.ValtatixMediaplayerView;
import se.valtatix.android.otg.module.voicemessage.VoiceMessage;
import se.valtatix.android.otg.module.voicemessage.VoicemessageView;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;

public class ValtatixMediaplayerHistoryView extends ValtatixMediaplayerView{

    private VoicemessageView mVoiceMessageView;
    /**
     * Unique id of this row's voicemail, matched against the identifier in progress callbacks.
     */
    public String mVoicemessageUniqueID;

    public ValtatixMediaplayerHistoryView(Context context) {
        super(context);
    }

    public ValtatixMediaplayerHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    HistoryItem mHistoryItem;

    //expose public mediaplayer instance
    public void setup (
            VoicemessageView voicemessageView,
            ValtatixMediaplayerHistoryView valtatixMediaplayerViewInstance,
            ValtatixMediaplayerInterface mediaplayerInterface,
            HistoryItem historyItem) {

        mVoiceMessageView = voicemessageView;
        mHistoryItem = historyItem;
        mMediaplayerInterface = mediaplayerInterface;

        mValtatixMediaplayerViewInstance = valtatixMediaplayerViewInstance;

        // The item must be a VoiceMessage and the presenter a ValtatixMediaplayerInterfaceHistory,
        // or these casts fail.
        mVoicemessageUniqueID = ((VoiceMessage) mHistoryItem).getVoiceMessageUniqueId();

        String currentDataSource = ((ValtatixMediaplayerInterfaceHistory) mMediaplayerInterface).getVoicemessageUniqueId();
        String newDataSource = ((VoiceMessage) mHistoryItem).getVoiceMessageUniqueId();

        // Rejoins playback only when the presenter is playing this same voicemail; a rebound row
        // showing another one is reset to stopped with its seek bar disabled.
        if(currentDataSource != null && currentDataSource.equals(newDataSource) && ((ValtatixMediaplayerInterfaceHistory) mMediaplayerInterface).isPlayingMedia()) {
            seekBar.setEnabled(true);
            // Registers this view so progress and state updates from the presenter reach it.
            mMediaplayerInterface.setInstanceOfValtatixMediaplayer(this);
        }
        else {
            seekBar.setEnabled(false);
            publishIsStopped();
        }

        // set the length for each item
        if(trackLength != null && mHistoryItem != null) {
            // Shows the stored duration so every row shows a length before playback.
            String timeFormatted = DateFormatHelper.formatDuration(mHistoryItem.getDurationInSeconds()).getString(DateFormatHelper.Duration.FormatType.COLON);
            trackLength.setText(timeFormatted);
        }

        setupListeners();
    }

    @Override
    public void deleteAction()
    {
        // Registers this row before asking for deletion, so the presenter's replies reach it; the
        // delete button's progress is stopped and the row redrawn before the confirmation is
        // requested.
        mMediaplayerInterface.setInstanceOfValtatixMediaplayer(mValtatixMediaplayerViewInstance);
        deleteBtn.stopProgress();
        redraw();
        removeSound();
    }


    @Override
    public void setInstanceAndPlay() {
        // Makes this row the presenter's current player before loading, so playback callbacks
        // reach it.
        mMediaplayerInterface.setInstanceOfValtatixMediaplayer(mValtatixMediaplayerViewInstance);
        ((ValtatixMediaplayerInterfaceHistory) mMediaplayerInterface).loadAndPlay((VoiceMessage) mHistoryItem,speakerOn);
    }

    @Override
    public void removeSound() {
        ((ValtatixMediaplayerInterfaceHistory) mMediaplayerInterface).presentConfirmDeleteItems(((VoiceMessage)mHistoryItem).getVoiceMessageUniqueId());
    }

    //present in localsound colors
    @Override
    public void publishSoundLoadedAndPlaying() {
        super.publishSoundLoadedAndPlaying();

        // Marks the voicemail as played locally and lets the parent row switch to its played
        // colors.
        if(mHistoryItem instanceof VoiceMessage) {
            ((VoiceMessage)mHistoryItem).setLocalSound(true);
            if(mVoiceMessageView != null) {
                mVoiceMessageView.setupColors();
            }
        }
    }

    @Override
    public void publishPlayProgress(int progress, String recordedcallPlaybackURL) {
        // Content comparison: matches when the passed id equals this row's id.
        if(recordedcallPlaybackURL != null && recordedcallPlaybackURL.equals(mVoicemessageUniqueID)) {
            seekBar.setProgress(progress);
        }
    }
}
