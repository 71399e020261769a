/*
 * Operations the recorded-call player row needs from its presenter: loading and playing a call,
 * the current playback URL, playing state and sharing.
 */
package se.valtatix.android.otg.features.history.historydetail;

import se.valtatix.android.otg.features.history.LoggedCall;
import se.valtatix.android.otg.module.mediaplayer.ValtatixMediaplayerInterface;

public interface ValtatixMediaplayerInterfaceRecordedCalls extends ValtatixMediaplayerInterface{

    void loadAndPlay(final LoggedCall loggedCall, final boolean speakerOn);

    /**
     * Compared with a row's URL in setup to decide whether it rejoins playback.
     */
    String getRecordedcallPlaybackUrl();

    boolean isPlayingMedia();

    void shareRecordedCall(LoggedCall loggedCall, RecordedCallsMediaplayerView recordedCallsMediaplayerViewInstance);
}
