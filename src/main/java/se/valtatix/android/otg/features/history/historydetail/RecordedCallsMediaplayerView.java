/*
 * Media player row for one recorded call, attaching a LoggedCall's recording to the shared
 * recorded-calls player presenter. setup must run first: it sets the presenter and item, which the
 * play, share and progress methods use. If the presenter is already playing this row's URL, the
 * row rejoins that playback; otherwise it shows as stopped. The base class's delete button is
 * repurposed as a share button, and starting playback marks the call as played locally and
 * recolors the parent row.
 */
package se.valtatix.android.otg.features.history.historydetail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.features.history.LoggedCall;
import se.valtatix.android.otg.module.mediaplayer.ValtatixMediaplayerView;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;

public class RecordedCallsMediaplayerView extends ValtatixMediaplayerView{

    private RecordedcallsView mRecordedCallsView;
    /**
     * Playback URL of this row's recording, compared against the URL in progress callbacks.
     */
    public String mRecordedcallPlaybackUrl;
    HistoryItem mHistoryItem;

    public RecordedCallsMediaplayerView(Context context) {
        super(context);
    }

    public RecordedCallsMediaplayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);

        // Draws the base class's delete button with a grey share icon, matching deleteAction
        // below, which shares instead of deleting.
        deleteBtn.setDrawable(ImageHelperUtils.getDrawableInColor(context,  R.drawable.ic_share_black_24dp, ContextCompat.getColor(context, R.color.app_mid_grey)));
    }

    //expose public mediaplayer instance
    public void setup (
            RecordedcallsView recordedCallsView,
            RecordedCallsMediaplayerView RecordedCallsMediaplayerViewInstance,
            ValtatixMediaplayerInterfaceRecordedCalls recordedCallsPresenter,
            HistoryItem historyItem) {

        mRecordedCallsView = recordedCallsView;
        mHistoryItem = historyItem;
        mMediaplayerInterface = recordedCallsPresenter;

        mValtatixMediaplayerViewInstance = RecordedCallsMediaplayerViewInstance;

        // The item must be a LoggedCall with a recording, or these casts and calls fail.
        mRecordedcallPlaybackUrl = ((LoggedCall) mHistoryItem).getRecording().getPlaybackURL();

        String currentDataSource = ((ValtatixMediaplayerInterfaceRecordedCalls) mMediaplayerInterface).getRecordedcallPlaybackUrl();
        String newDataSource = ((LoggedCall) mHistoryItem).getRecording().getPlaybackURL();

        // Rows are rebound, so a row showing a different recording, or one the presenter is not
        // playing, is reset to stopped with its seek bar disabled.
        if(currentDataSource != null && currentDataSource.equals(newDataSource) && recordedCallsPresenter.isPlayingMedia()) {
            seekBar.setEnabled(true);
            // Registers this view with the presenter so its state and progress updates reach the
            // row that is playing.
            mMediaplayerInterface.setInstanceOfValtatixMediaplayer(this);
        }
        else {
            seekBar.setEnabled(false);
            publishIsStopped();
        }

        // set the length for each item
        if(trackLength != null && mHistoryItem != null) {
            // Shows the call duration, not the loaded track length, so each row shows a length
            // before playback.
            String timeFormatted = DateFormatHelper.formatDuration(mHistoryItem.getDurationInSeconds()).getString(DateFormatHelper.Duration.FormatType.COLON);
            trackLength.setText(timeFormatted);
        }

        // Runs after the state above is set, so listeners start from the rebound state.
        setupListeners();
    }


    @Override
    public void setInstanceAndPlay() {
        // Uses the instance given to setup; RecordedcallsView passes this same view there.
        mMediaplayerInterface.setInstanceOfValtatixMediaplayer(mValtatixMediaplayerViewInstance);
        ((ValtatixMediaplayerInterfaceRecordedCalls) mMediaplayerInterface).loadAndPlay((LoggedCall) mHistoryItem,speakerOn);
    }

    @Override
    public void removeSound() {
        // Removing a recording is turned into sharing it, so deleteAction reaches shareSound
        // through this method.
        shareSound();
    }

    @Override
    protected void deleteAction() {
        removeSound();
    }

    public void shareSound() {
        // Shows progress on the share button while the presenter shares the recording.
        deleteBtn.startProgress();
        redraw();
        ((ValtatixMediaplayerInterfaceRecordedCalls) mMediaplayerInterface).shareRecordedCall((LoggedCall) mHistoryItem,this);

    }

    //present in localsound colors
    @Override
    public void publishSoundLoadedAndPlaying() {
        super.publishSoundLoadedAndPlaying();

        // Marks the call as played locally and lets the parent row switch to its played colors.
        if(mHistoryItem instanceof LoggedCall) {
            ((LoggedCall)mHistoryItem).setLocalSound(true);
            if(mRecordedCallsView != null) {
                mRecordedCallsView.setupColors();
            }
        }
    }

    /**
     * Lets callers recolor the parent row; does nothing if setup has not been given a row.
     */
    public void updateColors() {
        if(mRecordedCallsView != null) {
            mRecordedCallsView.setupColors();
        }
    }

    @Override
    public void publishPlayProgress(int progress, String recordedcallPlaybackURL) {

        // Compares contents, so progress is shown whenever the presenter passes this row's URL.
        if(TextUtils.equals(recordedcallPlaybackURL, mRecordedcallPlaybackUrl)) {
            seekBar.setProgress(progress);
        }
    }
}
